/*
 * Carries a web method's parameters as a JSON object together with the method name. The body is
 * always sent uncompressed, as the UTF-8 bytes of the JSON text.
 */
package jaltadex.zenrimex.services.helpers;

import android.annotation.SuppressLint;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class JSONParams extends JSONObject implements IWebMethodParams {


	public JSONParams(String inMethodName) throws Exception {
		super();
		mMethod = inMethodName;
	}
	
	private final String mMethod;


	@Override
	public String toString() {
		// GetStringData calls JSONObject's own toString, so routing through it here does not
		// recurse.
		return this.GetStringData();
	}
	@Override
	public String GetStringData() {
		return super.toString();
	}
	@Override
	public int length() {
		// Counts name/value pairs, not characters; two distinct put calls give 2.
		return super.length();
	}
	@Override
	public boolean GetIsCompressed() {
		return false;
	}
	@SuppressLint("NewApi")
	@Override
	public byte[] GetByteData() {
		return this.toString().getBytes(Charset.forName("UTF-8"));
	}
	@Override
	public String getMethodName() {
		return mMethod;
	}
	@Override
	public String getEncoding() {
		return "UTF-8";
	}
}
