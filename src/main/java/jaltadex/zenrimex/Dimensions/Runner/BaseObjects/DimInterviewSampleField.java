/*
 * Holds one named sample field: a name fixed when the field is built and a value of any type that
 * starts as null. The value can be replaced at any time, and Value is reported to the runner as
 * the default member.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewSampleField;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

/**
 * Implementation of Dimensions IInterviewSampleField
 *
 */
public class DimInterviewSampleField extends DimBaseObject implements IInterviewSampleField
{
	public DimInterviewSampleField(DimBaseObject inBaseObject, String inName)
	{
		super(inBaseObject);
		mName = inName;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] args)
	{
		return "Value";
	}

	@Override
	public final String getName()
	{
		return mName;
	}

	private String mName;

	private Object mValue;

	@Override
	public Object getValue()
	{
		return mValue;
	}

	@Override
	public void setValue(Object value)
	{
		mValue = value;
	}
}
