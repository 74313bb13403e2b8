/*
 * Exposes the document's category map to scripts and parses category expressions into
 * ScriptableCategories. Count and the name/value lookups read the map taken from the runner's
 * document at construction. FromGeneralString strips an outer brace pair, splits on commas and
 * turns each piece into a ScriptableDvar, using the number itself or the value the map gives for
 * the name. Add and AutoAssignValues throw.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ICategoryMap;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.Dimensions.Script.DimCategoryMapDoc;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.NotSupportedException;

import java.util.ArrayList;

/** Implementation of the category map object
 */
public class DimCategoryMap extends DimBaseObject implements ICategoryMap
{
	//#region Ctor
	public DimCategoryMap(DimScriptRunner inRunner)
		{
		super(inRunner);
		// Captured once; every later lookup reads this same map object.
		mDoc = inRunner.getDocument().getCatMap();
		}
	//#endregion

	//#region Private members
	DimCategoryMapDoc mDoc;
	//#endregion

	//#region Overrides
	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{return "Count";
		}
	//#endregion

	//#region ICategoryMap members
	@Override
	public final int getCount()
		{return mDoc.getCount();
		} 

	@Override
	public final void Add(String inName, int inValue)
		{throw new NotImplementedException();		
		}

	@Override
	public final void AutoAssignValues()
		{throw new NotImplementedException("AutoAssignValues is not supported");
		}

	/**
		* Parses a general string input which is a comma separated list of values and strings (labels)
		*/
	public final ScriptableCategories FromGeneralString(String inCategoryExpression, boolean inAllowNoBraces)
		{
		ScriptableCategories retVal;
		// array string
		if (inCategoryExpression.startsWith("{") && inCategoryExpression.endsWith("}"))
			{
			// Drops the first and last character: "{1,2}" has length 5, so substring(1, 4) gives
			// "1,2"; "{}" gives an empty string, which yields no categories.
			retVal = FromGeneralStringInner(inCategoryExpression.substring(1, inCategoryExpression.length() + 1 - 2));
			}
		else
			{
			// A brace-less expression is accepted only when the caller allows it; otherwise
			// NotSupportedException names the expression.
			if (!inAllowNoBraces)
				{throw new NotSupportedException (String.format("Category expression is not valid, Expression[%1$s]", inCategoryExpression));
				} 
			retVal = FromGeneralStringInner(inCategoryExpression);
			}
		return retVal;
		}

	private ScriptableCategories FromGeneralStringInner(String inCategoryExpression)
		{
		ArrayList<ScriptableDvar> scriptables = new ArrayList<ScriptableDvar>();
		// A limit of -1 keeps trailing empty pieces, so "1,,2," yields four pieces; the empty ones
		// are dropped in the catch branch.
		String [] categories = inCategoryExpression.split("[,]",-1);
		for (String category : categories)
			{
			// A piece such as " 2 " parses to 2; " yes " fails to parse and is looked up by its
			// trimmed name instead.
			try
				{long catValue = Long.parseLong(category.trim());

				scriptables.add(new ScriptableDvar(getRunner(), catValue));
				}
			catch (Exception ex1)
				{
				// when delimited value as int fails, attempt to treat it as a string
				if (!DotNetToJavaStringHelper.isNullOrEmpty(category.trim()))
					{
					// search for this string
					scriptables.add(new ScriptableDvar(getRunner(), mDoc.get_NameToValue(category.trim())));
					}
				}
			}
		// Categories keep the order in which they appear in the expression.
		return new ScriptableCategories(getRunner(), scriptables.toArray(new ScriptableDvar[0]));
		}
	@Override
	public final String get_ItemName(int Index)
		{
		return mDoc.get_ItemName(Index);
		}

	@Override
	public final int get_ItemValue(int Index)
		{
		return mDoc.get_ItemValue(Index);
		}

	@Override
	public final int get_NameToValue(String Name)
		{
		return mDoc.get_NameToValue(Name);
		}

	@Override
	public final String get_ValueToName(int Value)
		{
		return mDoc.get_ValueToName(Value);
		}
	//#endregion
	}
