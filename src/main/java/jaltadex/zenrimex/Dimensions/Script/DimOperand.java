/*
 * Represents an operand of a script operation: either a scalar converted from a typed V element,
 * or a nested array of operands read from an Array element. Each array member is parsed
 * recursively from its own subtree. The parsing constructor walks the reader until END_DOCUMENT,
 * and the object constructor wraps a value that is already known.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;

public class DimOperand
{
	public Object Value;
	/**
	 * Stays null when no Array element is read or the Array element has no children, because the
	 * list is only created on the first child. It is package-private and read elsewhere through
	 * getArray.
	 */
	DimOperand[] Array;

	public DimOperand[] getArray()
	{
		return Array;
	}

	public DimOperand(XmlReader inReader) throws Exception
	{
		while (true)
		{
			inReader.next();

			if (inReader.getEventType() == XmlReader.START_TAG)
			{
				String Name = inReader.getName();
				if (Name.equalsIgnoreCase("V")) this.Value = HandleObject(inReader);
				else if (Name.equalsIgnoreCase("Array"))
				{
					XmlReader SubReader = inReader.ReadSubtree();

					ArrayList<DimOperand> ArrayOperands = null;
					while (true)
					{
						SubReader.next();

                        if (SubReader.getEventType() == XmlReader.START_TAG)
						{
                            if (ArrayOperands == null) ArrayOperands = new ArrayList<DimOperand>();

							// Each child element is parsed from its own subtree, and CloseSubtree
							// then moves the outer reader past it, so arrays can nest to any
							// depth.
							ArrayOperands.add(new DimOperand(SubReader.ReadSubtree()));
                            SubReader.CloseSubtree();
						}
                        if (SubReader.getEventType() == XmlReader.END_DOCUMENT)
                        {
                            break;
                        }
					}
					inReader.CloseSubtree();
					// Converting the list to an array keeps the children in document order.
					if (ArrayOperands != null) Array = ArrayOperands.toArray(new DimOperand[] {});
				}
			}
			if (inReader.getEventType() == XmlReader.END_DOCUMENT)
			{
				break;
			}
		}

	}

    public DimOperand(Object o)
    {
        this.Value = o;
    }

    @Override
    public String toString()
    {
        StringBuilder retVal = new StringBuilder();
        // Value takes priority over Array, so an operand with both prints only Value. An array
        // holding 1 and 2 prints as {1, 2}.
        if (this.Value != null)
            retVal.append(this.Value.toString());
        else if (this.Array != null)
        {
            boolean first = true;
            retVal.append("{");
            for(DimOperand op : this.Array)
            {
                if (first)
                    first = false;
                else
                    retVal.append(", ");
                retVal.append(op.toString());
            }
            retVal.append("}");
        }
        else
            retVal.append("<Null Operand>");
        return retVal.toString();
    }
	private Object HandleObject(XmlReader inReader) throws Exception
	{
		Object retVal = null;
        // The element text is read before the try, so the reader moves on even when the conversion
        // fails.
        String type = inReader.getAttributeValue("xsi:type");
        String val = inReader.ReadElementContentAsString();
		try
		{
            // A missing xsi:type makes this first equalsIgnoreCase throw NullPointerException; the
            // catch turns that into the raw text plus a logged error. Unknown type names also
            // return the raw text, but without an error.
            if (type.equalsIgnoreCase("xsd:int") || type.equalsIgnoreCase("xsd:integer")) return XMLConvert.ToInt(val);
            else if (type.equalsIgnoreCase("xsd:byte")) return Byte.parseByte(val);
            else if (type.equalsIgnoreCase("xsd:short")) return XMLConvert.ToShort(val);
            else if (type.equalsIgnoreCase("xsd:decimal") || type.equalsIgnoreCase("xsd:double") || type.equalsIgnoreCase("xsd:float")) return XMLConvert.ToDecimal(val);
            else if (type.equalsIgnoreCase("xsd:long")) return XMLConvert.ToLong(val);
            else if (type.equalsIgnoreCase("xsd:boolean")) return Boolean.parseBoolean(val);
            else if (type.equalsIgnoreCase("xsd:date") || type.equalsIgnoreCase("xsd:time") || type.equalsIgnoreCase("xsd:dateTime")) return XMLConvert.MultiParse(val);
            else retVal = val;
		}
		catch (Exception ex)
		{
			// Any conversion failure falls back to the unconverted text. For example, xsd:byte
			// with text 300 overflows Byte.parseByte, so the string "300" is returned. xsd:boolean
			// never fails: any text except true (ignoring case) becomes false.
			retVal = val;
            Logger.LogError(R.string.ERROR_DIM001E,Utils.GetException(ex));
		}
		return retVal;
	}
}
