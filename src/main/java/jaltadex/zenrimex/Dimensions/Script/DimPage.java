/*
 * Represents a script page: its name, the ordered names of its questions and its per-language
 * texts. These are read from the Name, Questions and T child elements until the reader reports
 * END_DOCUMENT. The nested CompoundLanguageText type turns the T element into one entry per CLT
 * element, each with a language id and plain and HTML text.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlReader;

import java.util.ArrayList;

public class DimPage
{
	
	public String Name;
	/**
	 * Questions and Texts stay null when their tags are absent from the page element.
	 */
	public ArrayList<String> Questions;
	public ArrayList<CompoundLanguageText> Texts;

	public DimPage(XmlReader inReader) throws Exception
	{
		while (true)
		{
			inReader.next();

            if (inReader.getEventType() == XmlReader.START_TAG)
			{
				String Name = inReader.getName();
				if (Name.equalsIgnoreCase("Name")) this.Name = inReader.ReadElementContentAsString();
				else if (Name.equalsIgnoreCase("Questions")) this.Questions = DimScriptDocument.ReadStringArrayList(inReader);
                else if (Name.equalsIgnoreCase("T")) this.Texts = CompoundLanguageText.ReadStringList(inReader);

			}
            if (inReader.getEventType() == XmlReader.END_DOCUMENT)
            {
                break;
            }
		}
	}
    @Override
    public String toString()
    {
        return String.format("Page: %1$s { %2$s }",this.Name,
                DotNetToJavaStringHelper.join(", ",this.Questions.toArray(new String[this.Questions.size()])));
    }

	public static class CompoundLanguageText
	{

		public int LangID;
		public String Text;
		public String TextHTML;
		/**
		 * Walks the T element's subtree. For each start tag it meets, it takes the element name
		 * and the LI, T and H attributes from inReader, and only elements named CLT become
		 * entries.
		 */
		public static ArrayList<CompoundLanguageText> ReadStringList(XmlReader inReader) throws Exception
		{
			ArrayList<CompoundLanguageText> retVal = new ArrayList<CompoundLanguageText>();
			XmlReader inner = inReader.ReadSubtree();
            try{
                while (true)
                {
                    inner.next();

                    if (inner.getEventType() == XmlReader.START_TAG)
                    {

                        if (inReader.getName().equalsIgnoreCase("CLT"))
                        {
                            CompoundLanguageText Curr = new CompoundLanguageText();
                            // LI must be an integer; a bad value throws NumberFormatException,
                            // which the catch below handles.
                            Curr.LangID = Integer.parseInt(inReader.getAttributeValue("LI"));
                            Curr.Text = inReader.getAttributeValue("T");
                            Curr.TextHTML = inReader.getAttributeValue("H");
                            retVal.add(Curr);
                        }
                    }
                    if (inner.getEventType() == XmlReader.END_DOCUMENT)
                    {
                        break;
                    }
                }
            }catch (Throwable ee)
            {
                // The error is discarded, so the entries gathered before it are returned, and the
                // CloseSubtree below still runs.
                ee.toString();
            }
            inReader.CloseSubtree();
			return retVal;
		}
	}
}
