/*
 * Adds a function's name, parameter list and variable list to the script body that DimScript
 * parses. These come from the same element stream through the HandleOtherTag hook.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlReader;

import java.util.ArrayList;

public class DimFunction extends DimScript
{

	/**
	 * These fields have no initializers, so the values HandleOtherTag writes during the super
	 * constructor are not reset afterwards. Giving them an initializer would wipe those values.
	 */
	public String FunctionName;
	public String[] Parameters;
	public String[] Variables;

	public DimFunction(XmlReader inReader) throws Exception
	{
		super(inReader);
	}

	@Override
	protected void HandleOtherTag(XmlReader inReader, String inName) throws Exception
	{
		super.HandleOtherTag(inReader,inName);
		if (inName.equalsIgnoreCase("FunctionName")) this.FunctionName = inReader.ReadElementContentAsString();
		else if (inName.equalsIgnoreCase("Parameters"))
		{
            ArrayList<String> params = DimScriptDocument.ReadStringArrayList(inReader);
            // An empty list gives a zero-length array, while a missing Parameters or Variables tag
            // leaves the field null.
            this.Parameters = params.toArray(new String[]{});

		}
        else if (inName.equalsIgnoreCase("Variables"))
        {
            ArrayList<String> params = DimScriptDocument.ReadStringArrayList(inReader);
            this.Variables = params.toArray(new String[]{});
        }

	}

    @Override
    public String toString()
    {
        return String.format("Function: %1$s(%2$s)",this.FunctionName, DotNetToJavaStringHelper.join(", ",this.Parameters));
    }
}
