/*
 * Lets a caller read one element's subtree as if it were a whole document. ReadSubtree pushes the
 * current tag name, next and getEventType report END_DOCUMENT at that element's closing tag, and
 * CloseSubtree pops it. Calls must pair, and nested subtrees stack.
 */
package jaltadex.zenrimex.compatability;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlStackReader extends XmlReader
{
	protected Stack<String> mTags = new Stack<String>();
	
	public XmlStackReader() throws Exception
	{
		super();
	}
	public XmlStackReader(File inFile) throws Exception
	{
		super(inFile);
	}

	public XmlStackReader(FileInputStream inFile) throws Exception
	{
		super(inFile);
	}

	public XmlStackReader(InputStream inXML) throws Exception
	{
		super(inXML);
	}

	public XmlStackReader(InputStream inXML, String inEncoding) throws Exception
	{
		super(inXML, inEncoding);
	}

	public XmlStackReader(String inXML) throws Exception
	{
		super(inXML);
	}

	public XmlStackReader(byte[] inXML) throws Exception
	{
		super(inXML);
	}
	
	public XmlStackReader ReadSubtree() throws Exception
	{
		// Must be called on a start tag, because the name pushed is the one whose end tag closes
		// the subtree.
		mTags.push(mParser.getName());
		return this;
	}
	
	// The closing tag of the current subtree is reported as the end of the document
	public int getEventType() throws XmlPullParserException
	{
		// The match uses the name alone and ignores case, and only the innermost pushed tag is
		// checked.
		if (mParser.getEventType() == XmlPullParser.END_TAG && 
			   !mTags.empty() && mTags.peek().equalsIgnoreCase(mParser.getName()))
			return XmlPullParser.END_DOCUMENT;
		else
			return mParser.getEventType();
	}

	public int next() throws XmlPullParserException, IOException
	{
		mParser.next();

		return getEventType();
	}
 
	/**
	 * Stack.pop throws EmptyStackException if there was no matching ReadSubtree.
	 */
	public void CloseSubtree()
	{
		// Pop the "popped" tag
		mTags.pop();
	}

}
