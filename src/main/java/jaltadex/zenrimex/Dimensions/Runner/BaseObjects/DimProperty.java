package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperty;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimProperty extends DimBaseObject implements IProperty {
	
	private String mName;
	private Object mValue;
	
	public DimProperty(DimScriptRunner inRunner, String inName, Object inValue) {
		super(inRunner);
		this.mName = inName;
		this.mValue = inValue;
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	/**
	 * Any member access that does not name a member resolves to Value, whatever the arguments.
	 */
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Value";
	}

	public void CopyTo(IProperty inProperty) {
		inProperty.setName(this.mName);
		inProperty.setValue(this.mValue);
	}
	/**
	 * The value may be any object or null. The copy refers to the same
	 * value object rather than a clone of it.
	 */
	public IProperty getCopy() {
		return new DimProperty(getRunner(), getName(), getValue());
	}
	@Override
	public String toString() {
		return String.format("[%1$s]:[%2$s]", this.mName, this.mValue);
	}

}
