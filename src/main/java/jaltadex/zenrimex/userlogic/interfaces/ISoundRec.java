/*
 * Declares a sound recorder with start and stop calls, a stop variant that returns a name string,
 * and a stop-all call. It also has visibility and PII flags that can be set, and duration and
 * recording-state getters.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ISoundRec 
{
    boolean StartRecording();
    boolean StopRecording();
    String StopRecordingAndGetName(); 
    void StopAll();
    boolean getVisible() ;
    void setVisible(boolean value) ;
    
    int getDuration() ;
    boolean getRecording() ;
    boolean getIsPII() ;
    void setIsPII(boolean value) ;    
}
