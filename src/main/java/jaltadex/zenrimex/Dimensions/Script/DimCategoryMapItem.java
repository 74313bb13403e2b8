/*
 * Reads one category's Name and integer Value from child elements whose names match
 * case-insensitively, and skips any other tag.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

public class DimCategoryMapItem
{

	public String Name;
	public int Value;

	public DimCategoryMapItem(XmlReader inReader) throws Exception
	{
		// Only END_DOCUMENT stops this loop, so the reader must be limited to this item's subtree,
		// or the rest of the input is consumed.
		while (true)
		{
			inReader.next();

            if (inReader.getEventType() == XmlReader.START_TAG)
			{
				String Name = inReader.getName();
				// A Value whose text is not an integer throws NumberFormatException out of the
				// constructor.
				if (Name.equalsIgnoreCase("Name")) this.Name = inReader.ReadElementContentAsString();
				else if (Name.equalsIgnoreCase("Value")) this.Value = Integer.parseInt(inReader.ReadElementContentAsString());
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
        return String.format("Category: %1$s - %2$s",this.Name,this.Value);
    }
}
