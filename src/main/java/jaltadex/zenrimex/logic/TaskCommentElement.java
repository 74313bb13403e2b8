/*
 * Holds one task comment (text, UTC date, origin code and user name) and converts it to and from a
 * compact XML form. ToXmlElement writes a single C element with attributes D (date), U (user) and
 * O (origin) and the text as its body, and FromXml reads such markup back into a list with one
 * element per start tag.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentElement
{
    // Fields
    private String mCommentText;
    /**
     * Stays null until SetDateUTC or FromXml assigns it.
     */
    private java.util.Date mDateUTC;
    private int mOrigin;
    private String mUserName;
    // Methods
    public java.util.Date GetDateUTC()
    {
        java.util.Date DateConverted;
        if (mDateUTC != null)
        {
            DateConverted = mDateUTC;
            if (DateConverted == null)
            {
                DateConverted = mDateUTC;
            }
        }
        else
        {
            DateConverted = new java.util.Date(0);
        }
        return DateConverted;
    }

    public void SetDateUTC(java.util.Date DateUTC)
    {
        mDateUTC = DateUTC;
    }

    public String GetUserName()
    {
        return mUserName;
    }

    public void SetUserName(String UserName)
    {
        mUserName = UserName;
    }

    public int GetOrigin()
    {
        return mOrigin;
    }

    public void SetOrigin(int Origin)
    {
        mOrigin = Origin;
    }

    public String GetCommentText()
    {
        return mCommentText;
    }

    public void SetCommentText(String CommentText)
    {
        mCommentText = CommentText;
    }

    /**
     * Serializes mDateUTC directly, not the epoch fallback from GetDateUTC, and writes the
     * attributes in the order D, U, O before the text body.
     */
    public String ToXmlElement() throws Exception
    {
        XmlWriter writer = new XmlWriter();
        writer.startTag( "C");
        writer.attribute("D", XMLConvert.DateToStringUTC(mDateUTC));
        writer.attribute("U", mUserName);
        writer.attribute("O", Integer.toString(mOrigin));
        writer.text(mCommentText);
        writer.endTag("C");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Walks the parser events until END_DOCUMENT. Every START_TAG, whatever its name, becomes one
     * element: U is read as is, O through Integer.parseInt (a missing or non-numeric O throws), D
     * through XMLConvert.StringToDate, and nextText takes the body. Example: an element with D
     * set, U="a", O="2" and body "hi" yields one element with origin 2 and text "hi".
     */
    public static List<TaskCommentElement> FromXml(String inXML) throws Exception
    {
        XmlReader reader = new XmlReader( inXML );
        List<TaskCommentElement> retVal = new ArrayList<TaskCommentElement>();
        do
        {
            // Tested before the start-tag check, so input that reaches END_DOCUMENT at once gives
            // an empty list.
            if (reader.getEventType() == XmlPullParser.END_DOCUMENT) break;

            if (reader.getEventType() == XmlPullParser.START_TAG )
            {
                TaskCommentElement element = new TaskCommentElement();
                element.mUserName = reader.getAttributeValue("U");
                element.mOrigin = Integer.parseInt(reader.getAttributeValue("O"));
                element.mDateUTC = XMLConvert.StringToDate(reader.getAttributeValue("D"));
                element.mCommentText = reader.nextText();
                retVal.add( element);
            }
            reader.next();
        }
        while (true);
        return retVal;
    }
}
