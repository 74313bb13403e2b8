/*
 * Holds a label name and its integer position, read from the N and P attributes of the current
 * element; a non-numeric P throws NumberFormatException.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

public class DimLabelPosition
{
	
	public String Name;
	public int Position;

	public DimLabelPosition(XmlReader inReader)
	{
        this.Name = inReader.getAttributeValue("N");
        this.Position = Integer.parseInt(inReader.getAttributeValue("P"));
    }

    @Override
    public String toString()
    {
        return String.format("LabelPosition: [%1$s][%2$s)]",this.Name,this.Position);
    }
}
