/*
 * Holds one custom action's numeric ID and its action and check function names, read from the ID,
 * AF and CF attributes of the current element without moving the reader.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

public class DimCustomAction
{
	
	public int ID;
	public String ActionFunction;
	public String CheckFunction;

	public DimCustomAction(XmlReader inReader)
	{
        // A missing or non-numeric ID attribute throws NumberFormatException.
        this.ID = Integer.parseInt(inReader.getAttributeValue("ID"));
        this.ActionFunction = inReader.getAttributeValue("AF");
        this.CheckFunction = inReader.getAttributeValue("CF");
	}

    @Override
    public String toString()
    {
        return String.format("CustomAction: %1$s",this.ActionFunction);
    }
}
