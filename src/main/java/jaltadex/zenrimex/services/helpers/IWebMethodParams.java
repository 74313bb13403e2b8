/*
 * Request body contract: text and bytes, method name, compression flag, encoding and length.
 */
package jaltadex.zenrimex.services.helpers;

public interface IWebMethodParams {
	String GetStringData();
	byte[] GetByteData();
	String getMethodName();
	boolean GetIsCompressed();
	String getEncoding();
	int length();
}
