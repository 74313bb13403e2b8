/*
 * A script operation that also records its position, read from a "Pos" element.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

public class DimScriptOp extends DimOperation {

	public int Pos;
	
	public DimScriptOp(XmlReader inReader) throws Exception {
		super(inReader);
	}

	@Override
	protected void HandleOtherTag(XmlReader inReader, String inName) throws Exception {
		// The base class handles its tags first; only then is "Pos" parsed as an integer here.
		super.HandleOtherTag(inReader, inName);
		if (inName.equalsIgnoreCase("Pos")){
			this.Pos = Integer.parseInt(inReader.ReadElementContentAsString());
			return;
		}
		
	}
	
	@Override
	public String toString() {
		// Prefixes the base text with the position, such as "12 - ...".
		return Pos + " - " + super.toString();
	}

}
