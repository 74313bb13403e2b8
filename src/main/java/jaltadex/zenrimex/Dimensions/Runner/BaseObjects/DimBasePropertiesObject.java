/*
 * Adds a lazily created property collection to a base object, with Item as the default member so
 * bare indexed access routes to getItem or an indexer. Subclasses supply the collection through
 * DoCreateProps, which is called on first access and then cached.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperty;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.RefObject;

public abstract class DimBasePropertiesObject extends DimBaseObject {

	public DimBasePropertiesObject(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public DimBasePropertiesObject(DimBaseObject inObject)
	{
		super(inObject);
	}
	
	
	private DimProperties mProperties;
	public  Object getProperties()
	{
		return this.getInnerProperties();
	}
	
	public DimProperties getInnerProperties() {
		if (mProperties == null) {
			mProperties = DoCreateProps();
		}
		return mProperties;
	}

	protected abstract DimProperties DoCreateProps();

	public boolean GetPropertyValue(String inKey, RefObject<Object> outVal) {
		RefObject<IProperty> p = new RefObject<IProperty>((IProperty)null);

		// The output is cleared first, so the result is true only when the key exists and its
		// property value is non-null; a stored null reads the same as a missing key.
		outVal.argvalue = null;
		if (getInnerProperties().TryGetValue(inKey, p) && p.argvalue != null) {
			outVal.argvalue = p.argvalue.getValue();
		}
		return (outVal.argvalue != null);
	}

	@Override
	public DimSaveableData Save() {
		DimSaveableData retVal = super.Save();
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}
}
