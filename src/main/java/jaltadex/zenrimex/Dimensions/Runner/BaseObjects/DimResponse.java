/*
 * Adapts one question's answer to the script runner's Response object, translating between script
 * values (a single DVar or a ScriptableCategories set) and the user-logic answer store, addressed
 * by the shifted question index, an optional topic index and the question's iteration value. Reads
 * go through GetValue, which calls MegaGetAnswer and turns code answers into a category list.
 * Writes go through SetValue, which maps categorical values to 1-based answer indexes via
 * FindAnswerUserIndexByDVar before calling MegaSetAnswer. Value, Coded and RawValue differ in the
 * filter and whether codes are allowed; some properties only report themselves as not implemented.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.DataTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponses;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IValue;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.NotSupportedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;

import java.util.ArrayList;

public class DimResponse extends DimBaseObject implements IResponse
{
	protected DimQuestion mQuestion;
	/**
	 * Set to true on every SetValue call, whether or not the answer was actually stored.
	 */
	protected boolean mIsDirty;
	protected RunnerOperand mDefault;
	protected RunnerOperand mInitial;
	/**
	 * Created on first use by getOther and reused afterwards.
	 */
	protected DimResponses mOther;

	public DimResponse(DimQuestion inQuestion)
	{
		super(inQuestion);
		mQuestion = inQuestion;
	}

	public final DimQuestion getQuestion()
	{
		return mQuestion;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		return "Value";
	}

	@Override
	protected RunnerOperand CallGetDefaultMember(RunnerOperand[] inArgs)
	{
		return new RunnerOperand(getRunner(), getValue());
	}

	@Override
	protected void CallSetDefaultMember(RunnerOperand inValue, RunnerOperand[] inArgs)
	{
		// Assigning the default member behaves like assigning Value, filtered by the question's
		// inner categories.
		SetValue(inValue, getCatsToFilter(), false, false);
	}

	protected IUserAccessiable getUL()
	{
		return getRunner().getEngine().getUserAccesiableUserLogic();
	}

	protected int getUserQIdx()
	{
		// The user-logic calls get the execute question's index plus one, so an index of 4 is
		// passed as 5.
		return mQuestion.getExecuteQuestion().getmIdx() + 1;
	}

	protected boolean getHasCodes()
	{
		return mQuestion.getExecuteQuestion().getLogicQuestion().getHasCodes();
	}

	public final boolean getIsCategorical()
	{
		return mQuestion.getExecuteQuestion().getLogicQuestion().getIsCategorical();
	}

	public final String getLabel()
	{
		String retVal = "";
		// The label stays empty unless the question is categorical and its answer is not null.
		if (getIsCategorical() && mQuestion.getExecuteQuestion().getWasAnsweredNotNull())
		{
			retVal = getUL().SelectedAnswerTextIter(getUserQIdx(), mQuestion.getUserIterationValue());
		}

		return retVal;
	}

	public final Object getCoded()
	{
		// Null answers are taken into account only when the question has no non-null answer and
		// the override flag is off.
		return GetCoded(!mQuestion.getExecuteQuestion().getWasAnsweredNotNull()
				&& !mQuestion.getTakeNullIntoAccountOverride());
	}

	public final void setCoded(Object o)
	{
		// An operand is unwrapped to its scriptable; only category sets are stored, and any other
		// value is ignored without a message.
		if (o instanceof RunnerOperand)
			o = ((RunnerOperand) o).getScriptable();
		if (o instanceof ScriptableCategories)

			SetValue(new RunnerOperand(getRunner(), o), getCodesToFilter(), true, false);
	}

	DimCategories getCodesToFilter()
	{
		// A filter is used only for categorical questions that have codes; otherwise null is
		// passed as the filter.
		return getIsCategorical() && getHasCodes() ? mQuestion.getInnerCodes() : null;
	}

	DimCategories getCatsToFilter()
	{
		return getIsCategorical() && getHasCodes() ? mQuestion.getInnerCategories()
				: null;
	}

	public Object getValue()
	{
		return GetValue(!mQuestion.getExecuteQuestion().getWasAnsweredNotNull()
				&& !mQuestion.getTakeNullIntoAccountOverride(), getIsCategorical(),
				getCatsToFilter());
	}

	public void setValue(Object value)
	{
		SetValue(new RunnerOperand(getRunner(), value), getCatsToFilter(), false,
				false);
	}

	public void SetValueAsCatchProp(Object value)
	{
		SetValue(new RunnerOperand(getRunner(), value), getCatsToFilter(), false,
				true);
	}

	public Object getRawValue()
	{
		// RawValue always allows codes and passes no filter.
		return GetValue(!mQuestion.getExecuteQuestion().getWasAnsweredNotNull()
				&& !mQuestion.getTakeNullIntoAccountOverride(), true, null);
	}

	public void setRawValue(Object value)
	{
		SetValue(new RunnerOperand(getRunner(), value), null, false, false);
	}

	/**
	 * Categorical questions with codes always return the code-filtered value; non-categorical ones
	 * do so only when IsCodesAnswerIter reports a code answer. Every other case returns an empty
	 * category list rather than null.
	 */
	public final RunnerOperand GetCoded(boolean inTakeNullIntoAccount)
	{
		boolean isBlank = true;
		RunnerOperand retVal = null;
		if (getHasCodes())
		{
			if (getIsCategorical())
			{
				retVal = GetValue(inTakeNullIntoAccount, true, getCodesToFilter());
				isBlank = false;
			}
			else if (getUL().IsCodesAnswerIter(getUserQIdx(),
					mQuestion.getUserIterationValue(), inTakeNullIntoAccount))
			{
				retVal = GetValue(inTakeNullIntoAccount, true, getCodesToFilter());
				isBlank = false;
			}
		}
		if (isBlank)
			retVal = new RunnerOperand(new ScriptableCategories(getRunner(),
					new ScriptableDvar[]
					{}));
		return retVal;
	}

	public RunnerOperand GetValue(boolean inTakeNullIntoAccount,
			boolean inAllowCode, DimCategories inFilterWith)
	{
		Integer topicIndex = null;
		boolean isTopicVisible = true;
		// Topic questions pass their user topic index to MegaGetAnswer; other questions pass null.
		if (this.mQuestion instanceof DimQuestionTopic)
		{
			topicIndex = ((DimQuestionTopic) this.mQuestion).getUserTopicIndex();
			isTopicVisible = true;
		}

		RunnerOperand retVal;
		boolean isCode = false;
		// The RefObject carries MegaGetAnswer's second output, whether the stored answer is a code
		// list.
		RefObject<Boolean> isCodeRef = new RefObject<Boolean>(isCode);
		DVar[] vals = getUL().MegaGetAnswer(getUserQIdx(), inTakeNullIntoAccount,
				topicIndex, null, true, mQuestion.getUserIterationValue(), isCodeRef);
		// Code answers become a category list when codes are allowed, otherwise a ScriptableDvar
		// holding null; a plain answer must come back as exactly one DVar, and any other count
		// throws NotSupportedException.
		if (isCodeRef.argvalue)
		{
			if (inAllowCode)
			{
				if (isTopicVisible)
				{

					// Each returned DVar is wrapped in a ScriptableDvar, and the resulting set is
					// passed through RemoveNotFound with the filter before being returned.
					ScriptableDvar[] scriptables = new ScriptableDvar[vals.length];
					for (int i = 0; i < vals.length; i++)
					{
						scriptables[i] = new ScriptableDvar(getRunner(), vals[i]);
					}
					ScriptableCategories sc = new ScriptableCategories(getRunner(),
							scriptables);
					//override return value - return the list of categories
					sc.RemoveNotFound(inFilterWith);
					retVal = new RunnerOperand(sc);
				}
				else
				{
					retVal = new RunnerOperand(new ScriptableCategories(getRunner()));
				}
			}
			else
			{
				retVal = new RunnerOperand(new ScriptableDvar(getRunner(), null));
			}
		}
		else
		{
			if (isTopicVisible)
			{
				if (vals.length != 1)
					throw new NotSupportedException("Incorrect return value");
				retVal = new RunnerOperand(getRunner(), vals[0]);
			}
			else
			{
				retVal = new RunnerOperand(new ScriptableDvar(getRunner(), null));
			}
		}
		return retVal;
	}

	public void SetValue(RunnerOperand inValue, DimCategories inFilterWith,
			boolean inIsCodesValue, boolean inIsCatchProp)
	{
		boolean wasSet = false;
		// The dirty flag is set before the value is checked, so rejected writes still mark the
		// response dirty.
		mIsDirty = true;
		if (inValue != null && inValue.getScriptable() != null)
		{
			IDimScriptable baseScriptable = inValue.getScriptable().getBaseScriptable();
			Integer topicIndex = null;
			if (mQuestion instanceof DimQuestionTopic)
			{
				topicIndex = ((DimQuestionTopic) mQuestion).getUserTopicIndex();
			}
			if (baseScriptable instanceof ScriptableDvar)
			{
				DVar val = ((ScriptableDvar) baseScriptable).getDVar();
				// A non-null value for a categorical question is first mapped to a 1-based answer
				// index; with no match a message is emitted and nothing is stored. Other values go
				// straight to MegaSetAnswer.
				if (getIsCategorical() && val != null)
				{

					RefObject<DVar> index = new RefObject<DVar>(null);
					if (FindAnswerUserIndexByDVar(val, index))
					{
						wasSet = getUL()
								.MegaSetAnswer(getUserQIdx(), topicIndex, null,
										mQuestion.getUserIterationValue(), null, false,
										index.argvalue);
					}
					else
					{
						getRunner().DoEmulatorMessage(mQuestion,
								"Not setting response, no categorical answers found");
					}
				}
				else
				{
					wasSet = getUL().MegaSetAnswer(getUserQIdx(), topicIndex, null,
							mQuestion.getUserIterationValue(), null, false, val);
				}
			}
			else if (baseScriptable instanceof ScriptableCategories)
			{
				ScriptableCategories sc = (ScriptableCategories) baseScriptable;
				sc.RemoveNotFound(inFilterWith);
				DVar[] vals = sc.ToDVars();
				// Coded questions that are not categorical take the category values directly, with
				// the codes flag set to true.
				if (getHasCodes() && !getIsCategorical())
				{
					wasSet = getUL().MegaSetAnswer(getUserQIdx(), topicIndex, null,
							mQuestion.getUserIterationValue(), null, true, vals);
				}
				else
				{
					// Each category is mapped to an answer index and unmatched ones are skipped;
					// if none match, a text question stores the set's string form instead, and any
					// other question only gets a message.
					ArrayList<DVar> indexes = new ArrayList<DVar>();

					RefObject<DVar> index = new RefObject<DVar>(null);
					for (int i = 0; i < vals.length; i++)
					{
						if (FindAnswerUserIndexByDVar(vals[i], index))
						{
							indexes.add(index.argvalue);
						}
					}
					if (indexes.size() > 0)
					{
						wasSet = getUL().MegaSetAnswer(getUserQIdx(), topicIndex, null,
								mQuestion.getUserIterationValue(), null, false,
								indexes.toArray(new DVar[indexes.size()]));
					}
					else if (mQuestion.getExecuteQuestion().getLogicQuestion()
							.getIsTextQuestion())
					{
						wasSet = getUL().MegaSetAnswer(getUserQIdx(), topicIndex, null,
								mQuestion.getUserIterationValue(), null, false,
								DVar.Create(baseScriptable.toString()));
					}
					else
					{
						getRunner().DoEmulatorMessage(mQuestion,
								"Not setting response, no categorical answers found");
					}
				}
			}
			else
			{
				getRunner().DoEmulatorMessage(mQuestion,
						"Not setting response, not supported value type - "
								+ baseScriptable);
			}
		}
		else
		{
			getRunner().DoEmulatorMessage(mQuestion,
					"Not setting response, scriptable value is null");
		}
		// Catch-prop marking happens only after a successful store and uses the unshifted question
		// index with the preset iteration value.
		if (wasSet && inIsCatchProp)
		{
			getRunner()
					.getEngine()
					.SetSubjectAnswerCatchProp(
							mQuestion.getExecuteQuestion().getmIdx(),
							mQuestion.getExecuteQuestion()
									.getPreSetIterationValue(), true);
		}
	}

	/**
	 * Resolves a value to a 1-based answer index in outIndex and returns whether it succeeded.
	 * Numeric values are treated as external codings. Other values are matched by short ID after
	 * brace removal; a Bool on a logical question maps true to 1 and false to 2, and a failed
	 * short-ID match falls back to reading the value as an integer coding.
	 */
	protected boolean FindAnswerUserIndexByDVar(DVar inValue,
			RefObject<DVar> outIndex)
	{
		boolean retVal = false;
		outIndex.argvalue = null;
		if (inValue.getIsNumericType())
		{
			// interpret as external value
			IAnswer a = FindAnswerByCoding(inValue.CastToInt());
			if (a != null)
			{
				outIndex.argvalue = DVar.Create(a.getIndex() + 1);
				retVal = true;
			}
		}
		else
		{
			// interpret as dimensionsname
			RefObject<Answer> a = new RefObject<Answer>(null);
			String sVal = inValue.toString();
			if (sVal.startsWith("{"))
				sVal = sVal.replace("{", "").replace("}", "");
			if (mQuestion.getExecuteQuestion().getLogicQuestion().getDimIsLogical()
					&& inValue.getType() == DVar.eVT.Bool)
			{
				// for logicals return index or matching boolean
				outIndex.argvalue = DVar.Create(((Boolean) inValue.getValue()) ? 1 : 2);
				retVal = true;
			}
			else
			{
				if (mQuestion.getExecuteQuestion().getLogicQuestion().getAnswers()
						.GetAnswerByShortID(sVal, a)
						&& a != null)
				{
					outIndex.argvalue = DVar.Create(a.argvalue.getIndex() + 1);
					retVal = true;
				}
				else
				{
					// try interpreting as external value
					RefObject<Integer> value = new RefObject<Integer>(null);
					if (!inValue.getIsEmpty() && inValue.SafeToInt(value))
					{
						IAnswer ans = FindAnswerByCoding(inValue.CastToInt());
						if (ans != null)
						{
							outIndex.argvalue = DVar.Create(ans.getIndex() + 1);
							retVal = true;
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * With a scale ID other than -1, the coding is turned into a name through the MDM category map
	 * and only the part after the last dot is looked up, so "Scale.Good" is searched as "Good";
	 * otherwise the coding is looked up directly. A lookup result of -1 returns null.
	 */
	private IAnswer FindAnswerByCoding(int inCoding)
	{
		int idx;
		if (mQuestion.getExecuteQuestion().getLogicQuestion().getScaleID() != -1)
		{
			String realName = getRunner().getIOM().getMDM().getCategoryMap()
					.get_ValueToName(inCoding);
			int index = realName.lastIndexOf('.');
			if (index != -1)
				idx = mQuestion.getExecuteQuestion().getLogicQuestion().getAnswers()
						.FindByDimensionsName(realName.substring(index + 1));
			else
				idx = mQuestion.getExecuteQuestion().getLogicQuestion().getAnswers()
						.FindByDimensionsName(realName);
		}
		else
			idx = mQuestion.getExecuteQuestion().getLogicQuestion().getAnswers()
					.FindByCoding(inCoding);
		return (idx != -1) ? mQuestion.getExecuteQuestion()
				.getLogicQuestion().getAnswers().get(idx) : null;
	}

	public DataTypeConstants getDataType()
	{
		// Reports the property as not implemented and returns mtNone.
		getRunner().DoEmulatorNotImplemented("DimResponse", "DataType");
		return DataTypeConstants.mtNone;
	}

	public void setDataType(DataTypeConstants inValue)
	{
		getRunner().DoEmulatorNotImplemented("DimResponse", "DataType");
	}

	public final Object getDefault()
	{
		return mDefault;
	}

	/**
	 * Operands are stored as given; any other value is wrapped with the runner first. setInitial
	 * follows the same rule.
	 */
	public final void setDefault(Object value)
	{
		if (value instanceof RunnerOperand)
		{
			mDefault = (RunnerOperand) value;
		}
		else
		{
			mDefault = new RunnerOperand(getRunner(), value);
		}
	}

	public final RunnerOperand getInitial()
	{
		return mInitial;
	}

	public final void setInitial(Object value)
	{
		if (value instanceof RunnerOperand)
		{
			mInitial = (RunnerOperand) value;
		}
		else
		{
			mInitial = new RunnerOperand(getRunner(), value);
		}
	}

	public final boolean getIsDirty()
	{
		return mIsDirty;
	}

	public final void setIsDirty(boolean value)
	{
		mIsDirty = value;
	}

	public String getName()
	{
		getRunner().DoEmulatorNotImplemented("DimResponse", "Name");
		return "";
	}

	/**
	 * Lazily builds one responses collection over this question and returns the same instance on
	 * later calls.
	 */
	public IResponses getOther()
	{
		if (mOther == null)
		{
			mOther = new DimResponses(mQuestion);
		}
		return mOther;
	}

	public IBlackHole getValueObj()
	{
		getRunner().DoEmulatorNotImplemented("DimResponse", "ValueObj");
		return new DimBlackHole(getRunner(), "ValueObj");
	}

	public void setValueObj(IValue inValue)
	{
		getRunner().DoEmulatorNotImplemented("DimResponse", "ValueObj");
	}
}
