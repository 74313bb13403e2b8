/*
 * Exposes an other-specify category of a parent question as a question of its own, so scripts can
 * read, set and validate the text typed for it. It has no engine question of its own: it borrows
 * the parent's ExecuteQuestion and the category's properties. Its response and validation are
 * created lazily and tied to the category, and once a validation exists its range, precision and
 * flags override the category's own settings. Asking runs PreAsk, DoAsk, PostAsk, with every
 * user-logic call bracketed by blocked emulation logging. Question and answer indices are shifted
 * to 1-based before they reach user logic.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

/**
 * Question object for an other-specify category, so that scripts can access the category as a question.
 */
public class DimQuestionOtherSpecify extends DimQuestion
{

	/**
	 * @param inRunner
	 *            What Runner it is associated with
	 * @param inParentQuestion
	 *            Question the other-specify category belongs to
	 * @param inCategory
	 *            the other-specify category
	 */
	public DimQuestionOtherSpecify(DimScriptRunner inRunner, DimQuestion inParentQuestion, DimCategory inCategory)
	{
		// The question is named after the category's answer variable name, not a name of its own.
		super(inRunner, inParentQuestion, inCategory.getIAnswer().getVariableName(), null);
		this.mCategory = inCategory;
	}

	public ExecuteQuestion getExecuteQuestion()
	{
		// Because the parent's engine question is returned, mIdx and every user-logic call address
		// the parent question.
		return this.mParentQuestion.getExecuteQuestion();
	}

	private DimCategory mCategory;

	public final int getUserAnswerIndex()
	{
		// Converts the zero-based answer index to the 1-based form user logic expects, e.g. index
		// 2 becomes 3.
		return this.mCategory.getIAnswer().getIndex() + 1;
	}
	private DimResponse mResponse;

	public IResponse getResponse()
	{
		// Created on first use and cached, so every caller shares one response object.
		if (mResponse == null)
		{
			mResponse = new DimResponseOtherSpecify(this, this.mCategory);
		}
		return mResponse;
	}

	public final boolean getVisible()
	{
		// Visibility is decided by the parent's category collection, which is cast to
		// DimCategories.
		return ((DimCategories) this.mParentQuestion.getCategories()).IsVisible(this.mCategory);
	}

	@Override
	public DimProperties getInnerProperties()
	{
		return this.mCategory.getInnerProperties();
	}

	@Override
	public RunnerOperand CallGetMember(String inMember, RunnerOperand ... inArgs)
	{
		// A member name equal, ignoring case, to the logic question's inner question variable name
		// resolves to this object itself; null, empty or other names go to the base lookup.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inMember) && this.getExecuteQuestion().getLogicQuestion().getDimensionsInnerQuestionVarName().equalsIgnoreCase(inMember))
		{
			return new RunnerOperand(this);
		}
		return super.CallGetMember(inMember, inArgs);
	}

	@Override
	public final DimQuestionOtherSpecify getItem(Object Index)
	{
		// Every index returns this same object.
		return this;
	}

	public String toString()
	{
		return String.format("DimQuestionOtherSpecify - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}

	@Override
	public String getQuestionName()
	{
		return this.mCategory.getName();
	}

	@Override
	public boolean getWasAnswered()
	{
		// Answered means the runner's IsEmpty reports the response's scriptable value as
		// non-empty.
		return !this.getRunner().getGlobalFunctions().IsEmpty(((RunnerOperand) this.getResponse().getValue()).getScriptable());
	}

	public boolean getWasChosen()
	{
		{
			// Under a topic, the check also passes the 1-based topic index to ContainsChoice;
			// otherwise Contains is used. Both receive the 1-based question index mIdx + 1 and
			// this answer's 1-based index.
			return (this.getParentQuestion() instanceof DimQuestionTopic ? this.getRunner().getEngine().getUserAccesiableUserLogic().ContainsChoice(this.getExecuteQuestion().getmIdx() + 1, ((DimQuestionTopic) this.getParentQuestion()).getUserTopicIndex(), DVar.Create(this.getUserAnswerIndex())) : this.getRunner().getEngine().getUserAccesiableUserLogic().Contains(this.getExecuteQuestion().getmIdx() + 1, DVar.Create(this.getUserAnswerIndex())));
		}

	}

	@Override
	public void PreAsk()
	{
		// The initial value is copied only when one is defined and nothing is stored yet, so an
		// existing answer is never overwritten.
		if (this.getResponse().getInitial() != null)
		{
			if (this.getWasAnswered() == false)
			{
				this.getResponse().setRawValue(this.getResponse().getInitial());
			}
		}
		// The try/finally re-enables emulation logging even if the visibility call throws.
		this.getRunner().getEngine().BlockEmuLog(true);
		try
		{
			this.getRunner().getEngine().getUserAccesiableUserLogic().SetAnswerVisible(this.getExecuteQuestion().getmIdx() + 1, true, true, Integer.valueOf(this.getUserAnswerIndex()));
		}
		finally
		{
			this.getRunner().getEngine().BlockEmuLog(false);
		}
	}

	@Override
	public void DoAsk(Boolean inAllowSuperGrid)
	{
		this.getRunner().Ask(this);
	}

	@Override
	public void PostAsk()
	{
		// The base PostAsk runs before visibility is reset.
		super.PostAsk();
		this.getRunner().getEngine().BlockEmuLog(true);
		try
		{
			this.getRunner().getEngine().getUserAccesiableUserLogic().SetAnswerVisible(this.getExecuteQuestion().getmIdx() + 1, true);
		}
		finally
		{
			this.getRunner().getEngine().BlockEmuLog(false);
		}
	}

	@Override
	protected DimValidation getInnerValidation()
	{
		// The range getters read mValidation directly, so until this runs they fall back to the
		// category's values.
		if (this.mValidation == null)
		{
			this.mValidation = new DimValidationOtherSpecify(this, this.mCategory);
		}
		return this.mValidation;
	}

	@Override
	public double getRangeMax()
	{
		// A MaxValue set on the validation wins and is converted with ToDec; otherwise the
		// category's other-specify maximum is used.
		return (this.mValidation != null) && (this.mValidation.getMaxValue() != null) ? ((ScriptableDvar) this.mValidation.getMaxValue()).getDVar().ToDec() : this.mCategory.getIAnswer().getOtherSpecRangeMax();
	}

	@Override
	public double getRangeMin()
	{
		return (this.mValidation != null) && (this.mValidation.getMinValue() != null) ? ((ScriptableDvar) this.mValidation.getMinValue()).getDVar().ToDec() : this.mCategory.getIAnswer().getOtherSpecRangeMin();
	}

	public boolean getLimitRangeMin()
	{
		// Once a validation exists its flag is used even if it was never set, and the category's
		// enable flag is ignored.
		return this.mValidation != null ? ((DimValidationOtherSpecify) this.mValidation).getLimitRangeMin() : this.mCategory.getIAnswer().getOtherSpecRangeMinEnable();
	}

	public boolean getLimitRangeMax()
	{
		return this.mValidation != null ? ((DimValidationOtherSpecify) this.mValidation).getLimitRangeMax() : this.mCategory.getIAnswer().getOtherSpecRangeMaxEnable();
	}

	@Override
	public boolean getMustAnswer()
	{
		// An explicit mMustAnswer wins; otherwise both the global must-answer setting and a
		// category that disallows null are required.
		return this.mMustAnswer != null ? this.mMustAnswer : this.getRunner().getIOM().getMustAnswer() && (this.mCategory.getIAnswer().getOtherSpecAllowNull() == false);
	}

	@Override
	public int getNumericPrecision()
	{
		// Precision and scale follow the same rule: validation first, then the category's
		// other-specify values.
		return this.mValidation != null ? this.mValidation.getPrecision() : this.mCategory.getIAnswer().getOtherSpecNumericPrecision();
	}

	@Override
	public int getNumericScale()
	{
		return this.mValidation != null ? this.mValidation.getScale() : this.mCategory.getIAnswer().getOtherSpecNumericScale();
	}
}
