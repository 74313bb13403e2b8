/*
 * Declares a serial link contract. It covers opening a named port, with an optional init command,
 * flags or both, and closing it. The link and file output each pause and resume separately. Data
 * goes out as a plain string, a hex string, a byte array or slice, or a file path. Reads are
 * bounded by a timeout and a maximum length.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ISerial 
{
		 String getPort();
		 boolean Open(String port);
		 boolean Open(String port, eSerialStartFlags flags);
		 boolean Open(String port, String initCmd);
		 boolean Open(String port, String initCmd , eSerialStartFlags flags);
	     boolean Pause();
	     boolean Resume();
	     boolean PauseFile();
	     boolean ResumeFile();
	     boolean Close();
	     boolean WriteString(String data);
	     boolean WriteHexString(String data);
	     boolean WriteBytes(byte[] data);
	     /**
	      * Index and count pick a slice of data instead of sending the whole array.
	      */
	     boolean WriteBytes(byte[] data, int index, int count);
	     boolean WriteFile(String path);
	     boolean ClearFile();
	     boolean getIsOpen();
	     boolean getIsPaused();
	     boolean getIsFilePaused();
	     int getFilePosition();
	     byte[] ReadBytes(int timeout, int maxLength); 
	     /**
	      * Same bounds as the plain read, plus an end byte passed alongside the timeout and
	      * maximum length.
	      */
	     byte[] ReadBytes(byte endChar, int timeout, int maxLength);
	     String ReadHexString(int timeout, int maxLength);
	     String ReadHexString(byte endChar, int timeout, int maxLength);
}
