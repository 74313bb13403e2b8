package jaltadex.zenrimex.compatability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes XML through an XmlSerializer into a string, into gzip bytes, or into a caller's stream.
 * Add writes one element holding a value as text. endDocument closes every open element and
 * finishes the output.
 * <p>
 * While ShouldEscapeTags is on, tags are written as text, so the XML they form becomes the escaped
 * text content of the element open at that time.
 */
public class XmlWriter
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String ARRAY_STRING_ITEM = "string";
	/** A multiple of 3, so each block encodes to Base64 without padding. */
	private static final int FILE_BLOCK = 3 * 16 * 1024;

	private static XmlPullParserFactory sFactory;

	private XmlSerializer mSerializer;
	/** The UTF-8 text, or the gzip bytes when compressed; null over a caller's stream. */
	private ByteArrayOutputStream mBufferOutput;
	/** The stream the serializer writes to when it must be closed by endDocument, or null. */
	private OutputStream mStreamOutput;
	private boolean mIsCompressed;
	private boolean mShouldEscapeTags;
	private boolean mEnded;
	/** An escaped start tag still open for attributes ("&lt;name a=..."), or null. */
	private StringBuilder mPendingEscapedTag;

	/**
	 * Writes into a string, read back by toString.
	 */
	public XmlWriter() throws XmlPullParserException, IOException
	{
		this(false, false);
	}

	/**
	 * inIsCompressed writes gzip bytes, read back by GetByteData. inIndent puts each element on
	 * its own indented line.
	 */
	public XmlWriter(boolean inIsCompressed, boolean inIndent) throws XmlPullParserException, IOException
	{
		mSerializer = CreateSerializer();
		mIsCompressed = inIsCompressed;
		// Written as UTF-8 bytes even for text: the serializer writes characters outside ASCII
		// as character references when it does not know the output is Unicode.
		mBufferOutput = new ByteArrayOutputStream();
		if (inIsCompressed)
		{
			mStreamOutput = new GZIPOutputStream(mBufferOutput);
			mSerializer.setOutput(mStreamOutput, "UTF-8");
		}
		else
		{
			mSerializer.setOutput(mBufferOutput, "UTF-8");
		}
		if (inIndent)
			mSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	}

	/**
	 * Writes UTF-8 into inStream; endDocument flushes and closes it.
	 */
	public XmlWriter(OutputStream inStream) throws XmlPullParserException, IOException
	{
		mSerializer = CreateSerializer();
		mStreamOutput = inStream;
		mSerializer.setOutput(inStream, "UTF-8");
	}

	private static synchronized XmlSerializer CreateSerializer() throws XmlPullParserException
	{
		if (sFactory == null)
			sFactory = XmlPullParserFactory.newInstance();
		return sFactory.newSerializer();
	}

	/**
	 * Writes the XML declaration; it must come before anything else.
	 */
	public void startDocument(String inEncoding, boolean inStandalone) throws IOException
	{
		mSerializer.startDocument(inEncoding, Boolean.valueOf(inStandalone));
	}

	public void startTag(String inName) throws IOException
	{
		startTag("", inName);
	}

	public void startTag(String inNamespace, String inName) throws IOException
	{
		if (mShouldEscapeTags)
		{
			ClosePendingEscapedTag();
			mPendingEscapedTag = new StringBuilder("<").append(inName);
		}
		else
		{
			mSerializer.startTag(inNamespace, inName);
		}
	}

	public void endTag(String inName) throws IOException
	{
		endTag("", inName);
	}

	public void endTag(String inNamespace, String inName) throws IOException
	{
		if (mShouldEscapeTags)
		{
			if (mPendingEscapedTag != null)
			{
				String tag = mPendingEscapedTag.append(" />").toString();
				mPendingEscapedTag = null;
				mSerializer.text(tag);
			}
			else
			{
				mSerializer.text("</" + inName + ">");
			}
		}
		else
		{
			mSerializer.endTag(inNamespace, inName);
		}
	}

	/**
	 * Must follow startTag before any text or child element.
	 */
	public void attribute(String inName, String inValue) throws IOException
	{
		CheckXmlChars(inValue);
		if (mShouldEscapeTags)
		{
			if (mPendingEscapedTag == null)
				throw new IllegalStateException("attribute must follow startTag");
			mPendingEscapedTag.append(' ').append(inName).append("=\"").append(EscapeXml(inValue, true)).append('"');
		}
		else
		{
			mSerializer.attribute(null, inName, inValue);
		}
	}

	/**
	 * Throws IllegalArgumentException, with nothing written, when inText holds a character XML
	 * does not allow (a control character other than tab, CR and LF, U+FFFE, U+FFFF or a lone
	 * surrogate).
	 */
	public void text(String inText) throws IOException
	{
		CheckXmlChars(inText);
		if (mShouldEscapeTags)
		{
			ClosePendingEscapedTag();
			mSerializer.text(EscapeXml(inText, false));
		}
		else
		{
			mSerializer.text(inText);
		}
	}

	public boolean GetShouldEscapeTags()
	{
		return mShouldEscapeTags;
	}

	public void SetShouldEscapeTags(boolean inShouldEscapeTags) throws IOException
	{
		ClosePendingEscapedTag();
		mShouldEscapeTags = inShouldEscapeTags;
	}

	private void ClosePendingEscapedTag() throws IOException
	{
		if (mPendingEscapedTag != null)
		{
			String tag = mPendingEscapedTag.append('>').toString();
			mPendingEscapedTag = null;
			mSerializer.text(tag);
		}
	}

	private static String EscapeXml(String inText, boolean inIsAttribute)
	{
		StringBuilder sb = new StringBuilder(inText.length() + 16);
		for (int i = 0; i < inText.length(); i++)
		{
			char c = inText.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"' && inIsAttribute)
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static void CheckXmlChars(String inText)
	{
		if (inText == null)
			return;
		for (int i = 0; i < inText.length(); i++)
		{
			char c = inText.charAt(i);
			boolean valid;
			if (Character.isHighSurrogate(c))
			{
				valid = i + 1 < inText.length() && Character.isLowSurrogate(inText.charAt(i + 1));
				i++;
			}
			else
			{
				valid = (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || c == '\t' || c == '\n' || c == '\r';
			}
			if (!valid)
				throw new IllegalArgumentException(String.format("Character U+%04X is not allowed in XML", (int) c));
		}
	}

	/**
	 * Writes &lt;inName&gt;inValue&lt;/inName&gt;; a null value gives an empty element.
	 */
	public void Add(String inName, String inValue) throws IOException
	{
		startTag(inName);
		if (inValue != null)
			text(inValue);
		endTag(inName);
	}

	public void Add(String inName, int inValue) throws IOException
	{
		Add(inName, Integer.toString(inValue));
	}

	public void Add(String inName, long inValue) throws IOException
	{
		Add(inName, Long.toString(inValue));
	}

	/**
	 * Written in invariant form without exponent ("0.0001", "12"); NaN and infinities as "NaN",
	 * "INF", "-INF".
	 */
	public void Add(String inName, double inValue) throws IOException
	{
		String value;
		if (Double.isNaN(inValue))
			value = "NaN";
		else if (Double.isInfinite(inValue))
			value = inValue > 0 ? "INF" : "-INF";
		else
			value = new BigDecimal(Double.toString(inValue)).stripTrailingZeros().toPlainString();
		Add(inName, value);
	}

	/**
	 * Written as "true" or "false".
	 */
	public void Add(String inName, boolean inValue) throws IOException
	{
		Add(inName, inValue ? "true" : "false");
	}

	public void Add(String inName, Guid inValue) throws IOException
	{
		Add(inName, inValue == null ? null : inValue.toString());
	}

	/**
	 * Written as Base64.
	 */
	public void Add(String inName, byte[] inValue) throws IOException
	{
		Add(inName, inValue == null ? null : Base64.encodeBytes(inValue));
	}

	/**
	 * Writes the file's content as Base64, reading it block by block.
	 */
	public void Add(String inName, File inFile) throws IOException
	{
		startTag(inName);
		InputStream in = new FileInputStream(inFile);
		try
		{
			byte[] block = new byte[FILE_BLOCK];
			int filled;
			do
			{
				filled = 0;
				int read;
				while (filled < block.length && (read = in.read(block, filled, block.length - filled)) > 0)
					filled += read;
				if (filled > 0)
					text(Base64.encodeBytesPart(block, filled));
			}
			while (filled == block.length);
		}
		finally
		{
			in.close();
		}
		endTag(inName);
	}

	/**
	 * Like Add(String, String), with an xmlns attribute naming inNamespace as the element's
	 * default namespace.
	 */
	public void Add(String inNamespace, String inName, String inValue) throws IOException
	{
		startTag(inName);
		if (inNamespace != null && inNamespace.length() > 0)
			attribute("xmlns", inNamespace);
		if (inValue != null)
			text(inValue);
		endTag(inName);
	}

	public void Add(String inNamespace, String inName, int inValue) throws IOException
	{
		Add(inNamespace, inName, Integer.toString(inValue));
	}

	public void Add(String inNamespace, String inName, boolean inValue) throws IOException
	{
		Add(inNamespace, inName, inValue ? "true" : "false");
	}

	/**
	 * Writes &lt;inName&gt; with one &lt;string&gt; element per value; a null list gives an empty
	 * element.
	 */
	public void AddArray(String inName, List<String> inValues) throws IOException
	{
		AddArray(inName, inValues, ARRAY_STRING_ITEM);
	}

	/**
	 * Writes &lt;inName&gt; with one inItemName element per value, holding the value's text.
	 */
	public void AddArray(String inName, List<?> inValues, String inItemName) throws IOException
	{
		startTag(inName);
		if (inValues != null)
		{
			for (Object value : inValues)
				Add(inItemName, value == null ? null : value.toString());
		}
		endTag(inName);
	}

	/**
	 * Adds the last value and ends the document, closing every open element.
	 */
	public void AddLast(String inName, String inValue) throws IOException
	{
		Add(inName, inValue);
		endDocument();
	}

	public void AddLast(String inName, int inValue) throws IOException
	{
		Add(inName, inValue);
		endDocument();
	}

	public void AddLast(String inName, boolean inValue) throws IOException
	{
		Add(inName, inValue);
		endDocument();
	}

	public void AddLast(String inName, byte[] inValue) throws IOException
	{
		Add(inName, inValue);
		endDocument();
	}

	/**
	 * Closes every open element and finishes the output: the gzip data is completed, a caller's
	 * stream is flushed and closed. Later calls do nothing.
	 */
	public void endDocument() throws IOException
	{
		if (mEnded)
			return;
		ClosePendingEscapedTag();
		mSerializer.endDocument();
		if (mStreamOutput != null)
			mStreamOutput.close();
		mEnded = true;
	}

	public boolean GetIsCompressed()
	{
		return mIsCompressed;
	}

	/**
	 * The gzip bytes when compressed (ending the document first if needed), otherwise the text as
	 * UTF-8.
	 */
	public byte[] GetByteData()
	{
		try
		{
			if (mIsCompressed)
			{
				endDocument();
				return mBufferOutput.toByteArray();
			}
			return GetText().getBytes(UTF8);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Characters of text, or bytes of gzip data when compressed.
	 */
	public int length()
	{
		return mIsCompressed ? GetByteData().length : GetText().length();
	}

	/**
	 * The XML written so far; for a compressed writer, the ended document unzipped. Empty for a
	 * writer over a caller's stream.
	 */
	@Override
	public String toString()
	{
		return GetText();
	}

	private String GetText()
	{
		try
		{
			if (mIsCompressed)
			{
				InputStream in = new GZIPInputStream(new ByteArrayInputStream(GetByteData()));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				return new String(out.toByteArray(), UTF8);
			}
			if (mBufferOutput == null)
				return "";
			mSerializer.flush();
			return new String(mBufferOutput.toByteArray(), UTF8);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
