package jaltadex.zenrimex.compatability;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Forward-only XML reader in the manner of .NET's XmlReader, over an XmlPullParser. Namespaces are
 * not processed, so names keep their prefixes ("xsi:type").
 * <p>
 * ReadSubtree returns a reader that shares the parser but ends at the current element: on that
 * element's end tag it reports END_DOCUMENT and next no longer moves. Reading through the subtree
 * reader therefore also moves this reader.
 * <p>
 * ReadElementContentAsString and nextText leave the reader ON the element's end tag, so a loop
 * that calls next afterwards lands on the following node.
 */
public class XmlReader
{
	public static final int START_TAG = XmlPullParser.START_TAG;
	public static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;

	private static XmlPullParserFactory sFactory;

	protected XmlPullParser mParser;
	/** The input this reader opened or was given; Close closes it. Null for subtree readers. */
	private Closeable mInput;
	/** Depth of the subtree's root element, or 0 when this reader covers the whole document. */
	private int mRootDepth;

	/**
	 * A reader with no input yet.
	 */
	public XmlReader() throws XmlPullParserException
	{
		mParser = CreateParser();
	}

	/**
	 * Opens the file; Close closes it.
	 */
	public XmlReader(File inFile) throws XmlPullParserException, IOException
	{
		this(new FileInputStream(inFile));
	}

	/**
	 * The encoding is taken from the byte order mark or the XML declaration, UTF-8 when neither
	 * gives one.
	 */
	public XmlReader(InputStream inXML) throws XmlPullParserException
	{
		this(inXML, null);
	}

	public XmlReader(InputStream inXML, String inEncoding) throws XmlPullParserException
	{
		mParser = CreateParser();
		mParser.setInput(inXML, inEncoding);
		mInput = inXML;
	}

	public XmlReader(String inXML) throws XmlPullParserException
	{
		mParser = CreateParser();
		StringReader reader = new StringReader(inXML);
		mParser.setInput(reader);
		mInput = reader;
	}

	public XmlReader(byte[] inXML) throws XmlPullParserException
	{
		this(new ByteArrayInputStream(inXML));
	}

	/**
	 * Subtree reader: shares inParent's parser, which must be on a start tag.
	 */
	private XmlReader(XmlReader inParent)
	{
		mParser = inParent.mParser;
		mRootDepth = mParser.getDepth();
	}

	private static synchronized XmlPullParser CreateParser() throws XmlPullParserException
	{
		if (sFactory == null)
		{
			sFactory = XmlPullParserFactory.newInstance();
			sFactory.setNamespaceAware(false);
		}
		return sFactory.newPullParser();
	}

	/**
	 * True when a subtree reader has reached (or passed) its root's end tag, or when the document
	 * has ended.
	 */
	private boolean IsAtEnd() throws XmlPullParserException
	{
		int type = mParser.getEventType();
		if (type == XmlPullParser.END_DOCUMENT)
			return true;
		if (mRootDepth == 0)
			return false;
		int depth = mParser.getDepth();
		return depth < mRootDepth || (type == XmlPullParser.END_TAG && depth == mRootDepth);
	}

	/**
	 * True when this subtree reader is still on its own root and the root is written as an empty
	 * tag (&lt;X/&gt;), so it holds nothing to search.
	 */
	private boolean IsOnEmptyRoot() throws XmlPullParserException
	{
		return mRootDepth != 0 && mParser.getEventType() == XmlPullParser.START_TAG
				&& mParser.getDepth() == mRootDepth && mParser.isEmptyElementTag();
	}

	public int getEventType() throws XmlPullParserException
	{
		return IsAtEnd() ? XmlPullParser.END_DOCUMENT : mParser.getEventType();
	}

	/**
	 * Moves to the next node. A subtree reader at its end stays there.
	 */
	public int next() throws XmlPullParserException, IOException
	{
		if (!IsAtEnd())
			mParser.next();
		return getEventType();
	}

	/**
	 * Skips whitespace to the next start or end tag; anything else there throws.
	 */
	public int nextTag() throws XmlPullParserException, IOException
	{
		return mParser.nextTag();
	}

	/**
	 * On a start tag, returns the element's text and leaves the reader on its end tag.
	 */
	public String nextText() throws XmlPullParserException, IOException
	{
		return mParser.nextText();
	}

	public String getName()
	{
		return mParser.getName();
	}

	/**
	 * Null when the current start tag has no such attribute.
	 */
	public String getAttributeValue(String inName)
	{
		return mParser.getAttributeValue(null, inName);
	}

	/**
	 * An empty or null namespace matches any attribute with that name.
	 */
	public String getAttributeValue(String inNamespace, String inName)
	{
		if (inNamespace != null && inNamespace.length() == 0)
			inNamespace = null;
		return mParser.getAttributeValue(inNamespace, inName);
	}

	/**
	 * Moves to the next start tag named inName and returns true. Returns true at once when the
	 * reader is already on such a start tag. Returns false at the end of the document, or of the
	 * subtree for a subtree reader. A subtree reader still on an empty root (&lt;X/&gt;) returns
	 * false without moving, so one next() then steps past that element.
	 */
	public boolean ReadToFollowing(String inName) throws XmlPullParserException, IOException
	{
		return Seek(inName, null) != null;
	}

	/**
	 * Like ReadToFollowing(String) for any of the names; returns the name found, or null.
	 */
	public String ReadToFollowing(HashSet<String> inNames) throws XmlPullParserException, IOException
	{
		return Seek(null, inNames);
	}

	/**
	 * Looks for inName, or for any of inNames when inName is null.
	 */
	private String Seek(String inName, HashSet<String> inNames) throws XmlPullParserException, IOException
	{
		if (IsAtEnd() || IsOnEmptyRoot())
			return null;
		int type = mParser.getEventType();
		while (true)
		{
			if (type == XmlPullParser.START_TAG)
			{
				String name = mParser.getName();
				if (inName != null ? inName.equals(name) : inNames.contains(name))
					return name;
			}
			type = mParser.next();
			if (IsAtEnd())
				return null;
		}
	}

	/**
	 * Returns a reader limited to the current element (see the class comment). The reader must be
	 * on a start tag.
	 */
	public XmlReader ReadSubtree() throws Exception
	{
		if (mParser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException("ReadSubtree must be called on a start tag");
		return new XmlReader(this);
	}

	/**
	 * Nothing to do here: a subtree reader ends by itself at its root's end tag. XmlStackReader
	 * overrides this.
	 */
	public void CloseSubtree()
	{
	}

	/**
	 * On a start tag, returns the element's text (entities resolved, comments skipped) and leaves
	 * the reader on the element's end tag. An element with child elements throws, with the reader
	 * left on the first child's start tag.
	 */
	public String ReadElementContentAsString() throws XmlPullParserException, IOException
	{
		if (mParser.getEventType() != XmlPullParser.START_TAG)
			throw new XmlPullParserException("ReadElementContentAsString: not on a start tag", mParser, null);
		String name = mParser.getName();
		StringBuilder text = new StringBuilder();
		while (true)
		{
			int type = mParser.next();
			if (type == XmlPullParser.TEXT)
				text.append(mParser.getText());
			else if (type == XmlPullParser.END_TAG)
				return text.toString();
			else if (type == XmlPullParser.START_TAG)
				throw new XmlPullParserException("Element " + name + " holds child elements", mParser, null);
			else if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Element " + name + " is not closed", mParser, null);
		}
	}

	/**
	 * On a start tag whose text is Base64, writes the decoded bytes to inFile (replacing it) and
	 * leaves the reader on the end tag.
	 */
	public void ReadToFile(File inFile) throws XmlPullParserException, IOException
	{
		String base64 = ReadElementContentAsString();
		OutputStream out = new FileOutputStream(inFile);
		try
		{
			out.write(Base64.getUUBytes(base64));
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Closes the input this reader was created over. On a subtree reader it skips to the end of
	 * the subtree instead, leaving the outer reader on the subtree's end tag.
	 */
	public void Close() throws XmlPullParserException, IOException
	{
		if (mRootDepth != 0)
		{
			while (!IsAtEnd())
				mParser.next();
		}
		else if (mInput != null)
		{
			mInput.close();
		}
	}
}
