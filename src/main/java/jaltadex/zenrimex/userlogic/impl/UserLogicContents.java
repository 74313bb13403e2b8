package jaltadex.zenrimex.userlogic.impl;

import jaltadex.zenrimex.compatability.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The survey's user logic package (Survey column ULSource): the handler records (HData) that tie
 * questions, chapters and snippets to script functions, and the script source. JSUserLogic.Init
 * indexes Items and evaluates SourceFile when set, else Source.
 */
public class UserLogicContents
{
	public ArrayList<HData> Items = new ArrayList<HData>();
	/** The script text; null when the package holds none. */
	public String Source;
	/** A file holding the script text instead of Source; CreateFromXML leaves it null. */
	public String SourceFile;

	private static final String kHDataTag = "HData";
	private static final String kSourceTag = "Source";

	/**
	 * Reads the compressed package: Base64 text of the gzipped XML (Base64 text of plain XML, or
	 * the XML itself, is read too). Every HData element, at any depth, becomes an item (read with
	 * HData.Deserialize; JSUserLogic calls Fix). The script is the text of the element Source;
	 * when there is none, the longest text of a root child element that holds
	 * only text. Text that is not XML at all is taken as the script, with no items.
	 */
	public static UserLogicContents CreateFromXML(String inCompressed) throws IOException, XmlPullParserException
	{
		UserLogicContents retVal = new UserLogicContents();
		byte[] xml;
		String trimmed = inCompressed.trim();
		if (trimmed.startsWith("<"))
		{
			xml = trimmed.getBytes(Charset.forName("UTF-8"));
		}
		else
		{
			// decode also unzips when the data is gzip
			xml = Base64.decode(trimmed);
		}

		if (!LooksLikeXml(xml))
		{
			retVal.Source = new String(xml, Charset.forName("UTF-8"));
			return retVal;
		}

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(xml), null);

		String longestText = null;
		// text of the root child element being read; null when the parser is not in one, or
		// when that element holds other elements
		StringBuilder childText = null;
		int e = parser.next();
		while (e != XmlPullParser.END_DOCUMENT)
		{
			switch (e)
			{
				case XmlPullParser.START_TAG:
					if (kHDataTag.equals(parser.getName()))
					{
						// Deserialize reads up to and including the HData end tag
						HData data = new HData();
						data.Deserialize(parser);
						retVal.Items.add(data);
						childText = null;
					}
					else if (kSourceTag.equals(parser.getName()))
					{
						// nextText leaves the parser on the end tag
						retVal.Source = parser.nextText();
						childText = null;
					}
					else if (parser.getDepth() == 2)
					{
						childText = new StringBuilder();
					}
					else
					{
						childText = null;
					}
					break;
				case XmlPullParser.TEXT:
					if (childText != null)
					{
						childText.append(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (childText != null && parser.getDepth() == 2)
					{
						String text = childText.toString();
						if (text.trim().length() > 0 && (longestText == null || text.length() > longestText.length()))
						{
							longestText = text;
						}
						childText = null;
					}
					break;
				default:
					break;
			}
			e = parser.next();
		}

		if (retVal.Source == null)
		{
			retVal.Source = longestText;
		}
		return retVal;
	}

	/**
	 * True when the first character after a byte order mark and white space is '&lt;'.
	 */
	private static boolean LooksLikeXml(byte[] inData)
	{
		int i = 0;
		if (inData.length >= 3 && inData[0] == (byte) 0xEF && inData[1] == (byte) 0xBB && inData[2] == (byte) 0xBF)
		{
			i = 3;
		}
		while (i < inData.length && Character.isWhitespace((char) inData[i]))
		{
			i++;
		}
		return i < inData.length && inData[i] == '<';
	}
}
