/*
 * Keeps a case-insensitive, name-keyed set of questions and exposes it to the script runner as an
 * indexable collection whose default member is "Item". Questions are registered through Add under
 * their variable name. A member lookup by question name returns the question itself or, when an
 * argument is given, forwards a member access to that question. Save and Restore handle the base
 * object first and then recurse into each question keyed by its full name, so questions must be
 * added before Restore for their saved state to be read back.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestions;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.Iterator;
import java.util.TreeMap;

public class DimQuestions extends DimBaseObject implements IQuestions
{
	/**
	 * Keys compare ignoring case, so "Q1" and "q1" are the same entry and adding a second question
	 * with an equal name replaces the first; iteration follows this sorted key order.
	 */
	TreeMap<String, IQuestion> mQuestions = new TreeMap<String, IQuestion>(String.CASE_INSENSITIVE_ORDER);

	public DimQuestions(DimScriptRunner inRunner)
	{
		super(inRunner);

	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		return "Item";
	}

	@Override
	public RunnerOperand CallGetMember(String inMember, RunnerOperand... inArgs)
	{
		RunnerOperand operand;
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inMember))
		{
			if (mQuestions.containsKey(inMember))
			{
				// Add is the only method here that stores entries, and it accepts only
				// DimQuestion, so the cast holds for entries added through it.
				DimQuestion ques = (DimQuestion) mQuestions.get(inMember); 
				if (inArgs != null && inArgs.length > 0)
				{
					// A question passed as the argument supplies its base scriptable's string form
					// as the member name; any other argument supplies its own string form.
					if (inArgs[0].getScriptable() instanceof DimQuestion)
					{
						operand = ques.CallGetMember(inArgs[0].getScriptable().getBaseScriptable().toString(), null);
					}
					else
					{
						operand = ques.CallGetMember(inArgs[0].toString(), null);
					}
				}
				else
				{
					operand = new RunnerOperand(ques);
				}
			}
			else
			{
				// Names that are not registered questions fall back to the base member lookup.
				operand = super.CallGetMember(inMember, inArgs);				
			}
		}
		else
		{
			operand = super.CallGetMember(inMember, inArgs);	
		}
		return operand;
	}

	@Override
	public boolean getSupportsIndexer()
	{
		return true;
	}

	@Override
	protected Object CallGetIndexer(RunnerOperand[] args)
	{
		// Only the first index argument is used; getItem looks it up by its string form, so an
		// unknown name yields null rather than an error.
		return getItem(args[0]);
	}

	@Override
	public int getCount()
	{
		return mQuestions.size();
	}

	@Override
	public IQuestion getItem(Object Index)
	{
		return mQuestions.get(Index.toString());
	}

	@Override
	public Iterator<IQuestion> iterator()
	{
		return mQuestions.values().iterator();
	}

	public void Add(DimQuestion ques)
	{
		mQuestions.put(ques.getVarName(), ques);
	}

	@Override
	public DimSaveableData Save()
	{
		DimSaveableData retVal = super.Save();
		// An empty collection saves only the base object's data.
		if (mQuestions != null && mQuestions.size() > 0)
		{
			for (IQuestion question : mQuestions.values())
			{
				//recursive call
				retVal.setItem(question.getQuestionFullName(), ((DimQuestion) question).Save());
			}
		}
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation)
	{
		super.Restore(inRestoreInformation);
		// Only questions already in the map are restored, each from the entry saved under its full
		// name after passing through GetSafe.
		if (mQuestions != null && mQuestions.size() > 0)
		{
			for (IQuestion question : mQuestions.values())
			{
				((DimQuestion) question).Restore(DimSaveableData.GetSafe((DimSaveableData) inRestoreInformation.getItem(question.getQuestionFullName())));
			}
		}
	}
}
