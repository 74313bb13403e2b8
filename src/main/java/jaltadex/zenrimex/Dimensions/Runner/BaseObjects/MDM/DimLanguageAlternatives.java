/*
 * Keeps the alternative texts of one language as an ordered, mutable list of strings. Item and
 * Remove cast the Object index to Integer, so a non-Integer index throws ClassCastException and an
 * out-of-range one throws IndexOutOfBoundsException.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ILanguageAlternatives;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// The alternative texts of a language
/// </summary>
public class DimLanguageAlternatives extends DimBaseObject implements ILanguageAlternatives 
{
	
	public DimLanguageAlternatives(DimScriptRunner inRunner)
		{
		super(inRunner);
		}

	private ArrayList<String> mAlternatives = new ArrayList<String>();

	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{throw new NotImplementedException();
		}

	@Override
	public final int getCount()
		{return mAlternatives.size();
		}

	@Override
	public final String getItem(Object index)
		{return mAlternatives.get((Integer)index);
		}

	@Override
	public final void Add(String inAlt)
		{mAlternatives.add(inAlt);
		}

	@Override
	public final void Add(String inAlt, int inIndex)
		{mAlternatives.add(inIndex, inAlt);
		}

	@Override
	public final void Remove(Object inToRemove)
		{mAlternatives.remove(((Integer)inToRemove).intValue());
		}

	@Override
	public final Iterator<String> iterator()
		{return mAlternatives.iterator();
		}
	
}
