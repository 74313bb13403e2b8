/*
 * A collection of sample fields, keyed by the string form of a key object. getItem creates and
 * stores a field for any key it has not seen, so it never returns null and makes the record grow.
 * FindItemByKey only reads, and returns null when the key is absent. Index lookup is not
 * supported: getSupportsIndex is false and FindItemByIndex returns null.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.IFindable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewSampleField;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewSampleRecord;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;

import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Dictionary of IInterviewSampleField
 */
public class DimInterviewSampleRecord extends DimBasePropertiesObject implements IInterviewSampleRecord, IFindable
{
	public DimInterviewSampleRecord(DimBaseObject inBaseObject)
	{
		super(inBaseObject);
	}

	/**
	 * A HashMap does not keep insertion order, so iterator() gives the fields in no defined order,
	 * and getCount is the number of distinct key strings.
	 */
	private HashMap<String, IInterviewSampleField> mFields = new HashMap<String, IInterviewSampleField>();

	@Override
	protected DimProperties DoCreateProps()
	{
		return new DimProperties(getRunner());
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] args)
	{
		return "Item";
	}

	@Override
	public final int getCount()
	{
		return mFields.size();
	}

	@Override
	public final Iterator<IInterviewSampleField> iterator()
	{
		return mFields.values().iterator();
	}

	@Override
	public final IInterviewSampleField getItem(Object Index)
	{
		// Keys are compared by toString, so getItem(5) and getItem("5") return the same field. A
		// null Index throws NullPointerException.
		IInterviewSampleField retVal = mFields.get(Index.toString());
		if (retVal == null)
		{
			// The new field's value is null until a script sets it.
			retVal = new DimInterviewSampleField(this, Index.toString());
			mFields.put(Index.toString(), retVal);
		}
		return retVal;
	}

	public boolean getSupportsKey()
	{
		return true;
	}

	public boolean getSupportsIndex()
	{
		return false;
	}

	public Object FindItemByKey(ScriptableDvar inKey)
	{
		IInterviewSampleField retVal = null;
		// The check on an empty map only skips the lookup; the result for an absent key is null
		// either way.
		if (mFields.size() > 0)
		{
			if (mFields.containsKey(inKey.toString()))
			{
				retVal = mFields.get(inKey.toString());
			}
		}
		return retVal;
	}

	public Object FindItemByIndex(long inKey)
	{
		return null;
	}
}
