/*
 * Represents one script operation: its source line, its opcode and an ordered operand array, read
 * from the child elements of its subtree until END_DOCUMENT. Unrecognized tags go to the
 * overridable HandleOtherTag, which does nothing in this class.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

public class DimOperation
{
	
	public int Line;
    public eDimOpCode OpCode;
	public boolean IsNewStatement;
	public DimOperand[] Operands;

	public DimOperation(XmlReader inReader) throws Exception
	{
        // The opcode defaults to the value for 0 when neither Cd (opcode by name) nor dC (opcode
        // by number) appears. If both appear, the later one wins.
        this.OpCode = eDimOpCode.forValue(0);
		while (true)
		{
			inReader.next();

            if (inReader.getEventType() == XmlReader.START_TAG)
			{
				String Name = inReader.getName();

				if (Name.equalsIgnoreCase("Line")) this.Line = Integer.parseInt(inReader.ReadElementContentAsString());
				else if (Name.equalsIgnoreCase("Cd")) this.OpCode = eDimOpCode.valueOf(inReader.ReadElementContentAsString());
                else if (Name.equalsIgnoreCase("dC")) this.OpCode = eDimOpCode.forValue(Integer.parseInt(inReader.ReadElementContentAsString()));
				else if (Name.equalsIgnoreCase("Opr"))
				{
                    {
                        // The array grows by exactly one slot per Opr element, so document order
                        // is kept. The first Opr turns null into a length-1 array, and a third
                        // copies two entries into a length-3 array. With no Opr the field stays
                        // null.
                        if (Operands == null)
                        {
                            Operands = new DimOperand[]{};
                        }
                        DimOperand[] newArray = new DimOperand[Operands.length + 1];
                        System.arraycopy(Operands,0,newArray,0,Operands.length);
                        Operands = newArray;
                        // The operand reads only its own subtree, and CloseSubtree then moves this
                        // reader past it.
                        Operands[Operands.length-1] = new DimOperand(inReader.ReadSubtree());
                        inReader.CloseSubtree();
                    }
				}
				else
				{
					HandleOtherTag(inReader, Name);
				}
			}
            if (inReader.getEventType() == XmlReader.END_DOCUMENT)
            {
                break;
            }
		}
	}

	protected void HandleOtherTag(XmlReader inReader, String inName) throws Exception
	{
	}

    @Override
    public String toString()
    {
        StringBuilder retVal = new StringBuilder();
        retVal.append(String.format("Op[%1$s]\t Line[%2$s]",this.OpCode,this.Line));
        // Prints the opcode and line, then each operand on its own indented line, or a marker that
        // tells a null operand array from an empty one.
        if (this.Operands != null)
        {
            if (this.Operands.length == 0)
                retVal.append(" - empty Operands");
            else
            {
                for(DimOperand op : this.Operands)
                {
                    retVal.append(String.format("\n\t %1$s",op.toString()));
                }
            }
        }
        else
            retVal.append(" - Null Operands");
        return retVal.toString();
    }
}
