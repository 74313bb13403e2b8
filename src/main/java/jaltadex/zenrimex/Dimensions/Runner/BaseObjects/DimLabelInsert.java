/*
 * Holds one named label insert whose text starts out equal to its name. DimLabel.getText replaces
 * a placeholder only when the insert's text differs from its name. Save writes the text only when
 * it differs and writes null otherwise; Restore maps null back to the name, so an insert that was
 * never set comes back unset.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabelInsert;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

/**
 * Implementation for Dimensions ILabelInsert
 *
 */

public class DimLabelInsert extends DimBaseObject implements ILabelInsert
{
	public DimLabelInsert(DimLabelInserts inInserts, String inName)
	{
		super(inInserts);
		mName = inName;
		mText = inName;
		mInserts = inInserts;
	}

	protected String GetDefaultMember(RunnerOperand[] args)
	{
		return "Text";
	}

	@Override
	public final String getName()
	{
		return mName;
	}

	private DimLabelInserts mInserts;

	private String mName;

	private String mText;

	public final String getText()
	{
		return mText;
	}

	public final void setText(String value)
	{
		mText = value;
	}

	public DimSaveableData Save()
	{
		DimSaveableData retVal = super.Save();
		// For an insert named "Brand" with text "Brand", null is saved. With text "Acme", "Acme"
		// is saved.
		retVal.setObject(!DotNetToJavaStringHelper.stringsEqual(mText, mName) ? mText : null);
		return retVal;
	}

	public void Restore(DimSaveableData inRestoreInformation)
	{
		DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
		// The saved object is cast to String, so any other type stored here throws
		// ClassCastException.
		mText = (data.getObject() != null ? (String) data.getObject() : mName);
	}

}
