/*
 * Reads one HData element from an XML pull parser into public fields. Deserialize walks events
 * until the closing HData tag. Simple elements set a pending eTag so the next text event fills the
 * matching field. List elements hand the parser to DeserializeArray or DeserializeArrayString,
 * which consume up to their own closing tag. Fix should run after Deserialize, because a list
 * element absent from the XML leaves its array null.
 */
package jaltadex.zenrimex.userlogic.impl;

import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.eChapterHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.eSnippetType;
import jaltadex.zenrimex.userlogic.interfaces.eULSkipBehavior;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HData
{
	public eHandlerType HTp;
    public String Key;
    public String Name;
    public String DispName;
    public eSnippetType STp;
    public eChapterHandlerType CTp;
    public eQuestionHandlerType QTp;
    public eULSkipBehavior Behv;
    public int[] QDep;
    public int[] CDep;
    public int[] QJmp;
    public int[] CJmp;
    public eJumpQuestionResult[] OJmp;

    /**
     * Starts with parser.next(), so the event the parser sits on when called is not examined. Tag
     * names are matched case-sensitively and unknown tags are ignored.
     */
    public void Deserialize(XmlPullParser parser)
    {
		try
		{
			int e = parser.next();
	    	eTag currTag = eTag.None;
	    	while (e != XmlPullParser.END_DOCUMENT)
	    	{
	    		switch (e)
	    		{	
		    		case XmlPullParser.START_TAG:
	    				// Cleared on every start tag so text inside an unrecognised element is not
	    				// written into the field of an earlier one.
	    				currTag = eTag.None;
		    			String tag = parser.getName();
		    			if (tag.compareTo("QDep") == 0)
		    			{
			    			// deserialize array of int
		    				QDep = DeserializeArray(tag, parser);
		    			}
		    			else if (tag.compareTo("CDep") == 0)
		    			{
			    			// deserialize array of int
		    				CDep = DeserializeArray(tag, parser);
		    			}
		    			else if (tag.compareTo("QJmp") == 0)
		    			{
			    			// deserialize array of int
		    				QJmp = DeserializeArray(tag, parser);
		    			}
		    			else if (tag.compareTo("CJmp") == 0)
		    			{
			    			// deserialize array of int
		    				CJmp = DeserializeArray(tag, parser);
		    			}
		    			else if (tag.compareTo("OJmp") == 0)
		    			{
		    				ArrayList<eJumpQuestionResult> eList = new ArrayList<eJumpQuestionResult>();
			    			// deserialize array of enum values
		    				DeserializeArrayString(tag, parser, eList, eJumpQuestionResult.class);
		    				OJmp = eList.toArray(new eJumpQuestionResult[eList.size()]);
		    			}
		    			else if (tag.compareTo("HTp") == 0)
		    				currTag = eTag.HTp;
		    			else if (tag.compareTo("Key") == 0)
		    				currTag = eTag.Key;
		    			else if (tag.compareTo("Name") == 0)
		    				currTag = eTag.Name;
		    			else if (tag.compareTo("DispName") == 0)
		    				currTag = eTag.DispName;
		    			else if (tag.compareTo("STp") == 0)
		    				currTag = eTag.STp;
		    			else if (tag.compareTo("CTp") == 0)
		    				currTag = eTag.CTp;
		    			else if (tag.compareTo("QTp") == 0)
		    				currTag = eTag.QTp;
		    			else if (tag.compareTo("Behv") == 0)
		    				currTag = eTag.Behv;
		    			break;
		    		case XmlPullParser.TEXT:
		    			if (currTag != eTag.None)
		    			{
			    			switch (currTag)
			    			{
			    				case HTp:
			    					// valueOf needs the exact constant name; any other text,
			    					// including surrounding whitespace, throws
			    					// IllegalArgumentException, which neither catch block handles.
			    					HTp = eHandlerType.valueOf(parser.getText());
			    					break;
			    				case Key:
			    					Key = parser.getText();
			    					break;
			    				case Name:
			    					Name = parser.getText();
			    					break;
			    				case DispName:
			    					DispName = parser.getText();
			    					break;
			    				case STp:
			    					STp = eSnippetType.valueOf(parser.getText());
			    					break;
			    				case CTp:
			    					CTp = eChapterHandlerType.valueOf(parser.getText());
			    					break;
			    				case QTp:
			    					QTp = eQuestionHandlerType.valueOf(parser.getText());
			    					break;
			    				case Behv:
			    					Behv = eULSkipBehavior.valueOf(parser.getText());
			    					break;
			    			}
		    			}
		    			break;
		    		case XmlPullParser.END_TAG:
	    				// Cleared so whitespace between a closing tag and the next opening tag is
	    				// not assigned to the field just read.
	    				currTag = eTag.None;
		    			if (parser.getName().compareTo("HData") == 0)
		    			{
		    				// finished reading this HData element
		    				return;
		    			}
		    			break;
		    			
		    		default:
		    			break;
	    		}
	    		// read next
	    		e = parser.next();
	    	}
		}
		catch (XmlPullParserException e1)
		{
			// A parse or read failure is printed and ends deserialization; fields set before it
			// keep their values.
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
    }
    
    /**
     * One instance serves all four int fields of every object, since a zero-length array has no
     * element that could be changed.
     */
    static final int[] sEmptyIntArray = new int[0];
    static final eJumpQuestionResult[] sEmptyJQRArray = new eJumpQuestionResult[0];
    
    /**
     * Collects every non-blank text event, including text inside nested child elements, until the
     * end tag named inTagName; for example <QDep><v>3</v><v>7</v></QDep> gives {3, 7}. The closing
     * tag is consumed, so the caller resumes after it.
     */
    static int[] DeserializeArray(String inTagName, XmlPullParser parser)
    {
    	ArrayList<Integer> list = new ArrayList<Integer>();
    	try
		{
			int e = parser.next();
	    	while (e != XmlPullParser.END_DOCUMENT)
	    	{
	    		switch (e)
	    		{	
		    		case XmlPullParser.TEXT:
		    			{
		    				// skip whitespace-only text
		    				String text = parser.getText();
		    				// Text that starts or ends with a space and is blank after trimming,
		    				// such as indentation, is skipped instead of parsed.
		    				if (text.startsWith(" ") | text.endsWith(" "))
		    				{
		    					if (text.trim().length() == 0)
		    						break;
		    				}
		    				list.add(Integer.parseInt(text));
		    			}
		    			break;
		    		case XmlPullParser.END_TAG:
		    			if (parser.getName().compareTo(inTagName) == 0)
		    			{
		    				// finished - exit method
		    				return Utils.ToIntArray(list);
		    			}
		    			break;
		    			
		    		default:
		    			break;
	    		}
	    		// read next
	    		e = parser.next();
	    	}
		}
		catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// Reached after a caught exception or at end of document without the closing tag; returns
		// the values read so far.
		return Utils.ToIntArray(list);
    }

    /**
     * Same walk as DeserializeArray, but converts each text to an inClass constant by name and
     * appends it to the caller's ioList, keeping anything already in it.
     */
    static <T extends Enum<T>> void DeserializeArrayString(String inTagName, XmlPullParser parser, ArrayList<T> ioList, Class<T> inClass)
    {
    	try
		{
			int e = parser.next();
	    	while (e != XmlPullParser.END_DOCUMENT)
	    	{
	    		switch (e)
	    		{	
		    		case XmlPullParser.TEXT:
		    			{
		    				// skip whitespace-only text
		    				String text = parser.getText();
		    				if (text.startsWith(" ") | text.endsWith(" "))
		    				{
		    					if (text.trim().length() == 0)
		    						break;
		    				}
		    				T val = Enum.valueOf(inClass, text);
		    				ioList.add(val);
		    			}
		    			break;
		    		case XmlPullParser.END_TAG:
		    			if (parser.getName().compareTo(inTagName) == 0)
		    			{
		    				// finished - exit method
		    				return;
		    			}
		    			break;
		    			
		    		default:
		    			break;
	    		}
	    		// read next
	    		e = parser.next();
	    	}
		}
		catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
    }
    
    /**
     * Replaces each null array with a shared empty one so later code can take lengths and loop
     * without null checks; arrays already read are left as they are.
     */
    public void Fix()
    {
        if (QDep == null)
        {
            QDep = sEmptyIntArray;
        }
        if (CDep == null)
        {
            CDep = sEmptyIntArray;
        }
        if (QJmp == null)
        {
            QJmp = sEmptyIntArray;
        }
        if (CJmp == null)
        {
            CJmp = sEmptyIntArray;
        }
        if (OJmp == null)
        {
            OJmp = sEmptyJQRArray;
        }
    }

    /**
     * Which scalar field the next text event should fill; None means the text is ignored.
     */
    private enum eTag
    {
    	None, HTp, Key, Name, DispName, STp, CTp, QTp, Behv 
    }
}
