/*
 * Starts and stops capture, reports capturing state, and exposes a PII flag.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IVideoRec {

    boolean StartCapturing(boolean isPII);

    boolean getCapturing();

    boolean StopCapturing();

    boolean getIsPII();
    void setIsPII(boolean value);
}
