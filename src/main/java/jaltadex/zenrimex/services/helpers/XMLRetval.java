/*
 * Wraps a server response, plain or Base64 gzip, and extracts named values from it. The
 * constructor parses the authentication header at once, so a malformed header fails at
 * construction. Each later lookup builds a fresh reader over the whole stored text and uses the
 * first element with the given name.
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.logic.Survey;

import java.util.ArrayList;

public class XMLRetval {
	private static final String RETVAL = "retval";
	private String mXml;
	private boolean mIsDecompressed;
	private AuthInfoHeader mInfoHeader;

	public XMLRetval(String inXML, boolean inIsDecompressed) throws Exception {
		mXml = inXML;
		mIsDecompressed = inIsDecompressed;
		// The header is parsed once here, and GetAuthInfoHeader only returns it.
		mInfoHeader = new AuthInfoHeader(mXml, mIsDecompressed);
	}
	public boolean GetIsDecompressed() {
		return mIsDecompressed;
	}

	public String GetRawXml() {
		return mXml;
	}
	public int length() {
		return mXml.length();
	}
	public AuthInfoHeader GetAuthInfoHeader() throws Exception
	{
		return mInfoHeader;
	}
	private XmlReader GetReader() throws Exception
	{
		XmlReader reader;
		if (mIsDecompressed)
			reader = new XmlReader(mXml);
		else
			reader = new XmlReader(Survey.GZipHelper.DecompressFromBase64ToStream(mXml),"UTF-8");
		return reader;
	}
	
	public String GetRetval() throws Exception
	{
		return GetParam(RETVAL);
	}
	
	public String GetParam(String inProperty) throws Exception
	{
		// An absent element gives "" rather than null.
		String retVal = "";
		XmlReader reader = GetReader();
		if (reader.ReadToFollowing(inProperty)) 
		{
			retVal = reader.ReadElementContentAsString();
		}
		return retVal;
	}
	public ArrayList<String> GetParamArray(String inProperty) throws Exception
	{
		// Null when the element is absent, and an empty list when it has no child elements.
		// Otherwise the list holds the text of the child start tags met in its subtree.
		ArrayList<String> retVal = null;
		XmlReader reader = GetReader();
		if (reader.ReadToFollowing(inProperty)) 
		{
			retVal = new ArrayList<String>();
			reader = reader.ReadSubtree();
			// event type 2 is a start tag, 1 the end of the document
			do 
			{	reader.next();
				if (reader.getEventType() == 2)
					retVal.add(reader.ReadElementContentAsString());
			} while (reader.getEventType() != 1);
		}
		return retVal;
	}


	@Override
	public String toString() {
		return mXml;
	}

}
