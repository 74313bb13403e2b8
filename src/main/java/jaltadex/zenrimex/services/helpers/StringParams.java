/*
 * Wraps a ready-made string as a request body that is never compressed and is encoded as UTF-8.
 */
package jaltadex.zenrimex.services.helpers;

import java.nio.charset.Charset;

public class StringParams implements IWebMethodParams {

	private final String mData;

	public StringParams(String inData) throws Exception {
		mData = inData;
	}

	@Override
	public String toString() {
		return this.GetStringData();
	}
	@Override
	public String GetStringData() {
		return mData;
	}
	@Override
	public int length() {
		// Counts UTF-16 chars, which can be fewer than the bytes GetByteData returns; "é" gives 1
		// here but 2 bytes.
		return mData.length();
	}
	@Override
	public boolean GetIsCompressed() {
		return false;
	}
	@Override
	public byte[] GetByteData() {
		return mData.getBytes(Charset.forName("UTF-8"));
	}
	@Override
	public String getMethodName() {
		return mData;
	}
	@Override
	public String getEncoding() {
		// The same UTF-8 as GetByteData.
		return "UTF-8";
	}
}
