/*
 * Represents one topic of a grid question as a question, sharing the parent's ExecuteQuestion and
 * using the category's properties. PreAsk records the invisible topics and shows only this topic,
 * and DoAsk snapshots the current subject answer. PostAsk makes all topics visible, re-hides the
 * recorded ones and adds a non-empty snapshot as the previous answer. Before validation, it copies
 * a multi-topic other-specify value into the question named by a category property.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.SubjectAnswer;

import java.util.ArrayList;
import java.util.Iterator;

public class DimQuestionTopic extends DimQuestion
{

	public DimQuestionTopic(DimScriptRunner inRunner, DimQuestionGrid inParentQuestion, DimCategory inCategory)
	{
		// This constructor names the topic after the category's answer variable; the other takes
		// an explicit name.
		super(inRunner, inParentQuestion, inCategory.getIAnswer().getVariableName(), null);
		this.mCategory = inCategory;
	}

	public DimQuestionTopic(DimScriptRunner inRunner, DimQuestion inParentQuestion, DimCategory inCategory, String inName)
	{
		super(inRunner, inParentQuestion, inName, null);
		this.mCategory = inCategory;
	}

	public ExecuteQuestion getExecuteQuestion()
	{
		return this.mParentQuestion.getExecuteQuestion();
	}

	private DimCategory mCategory;
	private DimResponse mResponse;
	private SubjectAnswer mPrevious;

	public final int getUserTopicIndex()
	{
		// 1-based topic index for user logic; answer index 0 gives 1.
		return this.mCategory.getIAnswer().getIndex() + 1;
	}

	public IResponse getResponse()
	{
		if (mResponse == null)
		{
			mResponse = new DimResponse(this);
		}
		return mResponse;
	}

	public final boolean getVisible()
	{
		return ((DimCategories) this.mParentQuestion.getCategories()).IsVisible(this.mCategory);
	}

	@Override
	public DimProperties getInnerProperties()
	{
		return this.mCategory.getInnerProperties();
	}

	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		// With no arguments the default member is Response; with arguments it is Item.
		return (inArgs == null) || (inArgs.length == 0) ? "Response" : "Item";
	}

	public QuestionTypes getQuestionType()
	{
		return QuestionTypes.qtBlock;
	}

	@Override
	public String getQuestionName()
	{
		return this.mCategory.getName();
	}

	public String toString()
	{
		return String.format("DimQuestionTopic - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}

	@Override
	public boolean getWasAnswered()
	{
		// Asks user logic whether the 1-based question and topic pair has an answer.
		return this.getRunner().getEngine().getUserAccesiableUserLogic().AnsweredChoice(this.getExecuteQuestion().getmIdx() + 1, this.getUserTopicIndex());
	}

	@Override
	void WakeUpLazyLoading()
	{
		super.WakeUpLazyLoading();
	}

	@Override
	public DimCategories getInnerCodes()
	{
		if (this.mCodes == null)
		{
			// For a categorical logic question the last argument is true; otherwise it is null.
			if (this.getExecuteQuestion().getLogicQuestion().getIsCategorical())
			{
				this.mCodes = new DimCategories(this, false, true, Boolean.valueOf(true));
			}
			else
			{
				this.mCodes = new DimCategories(this, false, true, null);
			}
		}
		return this.mCodes;
	}

	@Override
	public void PreAsk()
	{
		super.PreAsk();

		this.getRunner().getEngine().BlockEmuLog(true);
		try
		{
			ArrayList<Integer> temp = this.getExecuteQuestion().getInvisibleTopicIndices();
			// Copied into an array so PostAsk can restore it after the visibility changes below.
			this.mPreviousInvisibleTopics = temp.toArray(new Integer[temp.size()]);

			// show only this topic while it is asked
			this.getExecuteQuestion().SetVisibleTopic(-1, false, true);
			// This uses the zero-based answer index, unlike the 1-based getUserTopicIndex.
			this.getExecuteQuestion().SetVisibleTopic(this.mCategory.getIAnswer().getIndex(), true, true);

		}
		finally
		{
			this.getRunner().getEngine().BlockEmuLog(false);
		}

	}
	private Integer[] mPreviousInvisibleTopics;

	@Override
	public void DoAsk(Boolean inAllowSuperGrid)
	{
		// Cloned so that answers given during the ask do not alter the snapshot.
		this.mPrevious = this.getExecuteQuestion().getCurrSubjectAnswer().clone();

		this.getRunner().Ask(this);
	}

	@Override
	public void PostAsk()
	{
		super.PostAsk();
		this.getRunner().getEngine().BlockEmuLog(true);
		try
		{
			// This relies on PreAsk having recorded mPreviousInvisibleTopics. All topics are shown
			// first, then those recorded are hidden again.
			this.getExecuteQuestion().SetVisibleTopic(-1, true, true);
			// restore the same invisible topics again...
			for (int qIndex : this.mPreviousInvisibleTopics)
			{
				this.getExecuteQuestion().SetVisibleTopic(qIndex, false, true);

			}

		}
		finally
		{
			this.getRunner().getEngine().BlockEmuLog(false);
		}

		// Only a non-empty snapshot is added as a previous answer.
		if ((this.mPrevious != null) && (this.mPrevious.IsEmpty() == false))
		{
			this.getExecuteQuestion().getCurrSubjectAnswer().AddPrevious(this.getExecuteQuestion().getTopics(), this.mPrevious);
		}
	}

	@Override
	protected void DoPrepValidate()
	{
		super.DoPrepValidate();
		this.HandleOtherSpecDependencies();
	}

	void HandleOtherSpecDependencies()
	{
		// Applies only to categories that are other-specify but not an answer.
		if (!this.mCategory.getIAnswer().getIsAnswer() && this.mCategory.getIAnswer().getIsOtherSpecify())
		{
			RefObject<Object> val = new RefObject<Object>(null);
			if (this.mCategory.getIAnswer().getProperties().TryGetValue(eDimProps_AnswerRuntime.Jaltadex_Multi_Topic_Other.toString(), val))
			{
				// The property value names a question in the IOM, which receives this topic's
				// other-specify value by answer ID. Any exception from the lookup or the
				// assignment is ignored so validation goes on.
				if (val.argvalue instanceof String)
				{
					SubjectAnswer.MultiTopicOtherSpecifyData otherSpec = this.getExecuteQuestion().getCurrSubjectAnswer().GetOtherSpecAnswersTopicChoices(this.getExecuteQuestion().getLogicQuestion());
					try
					{
						IQuestion ques = this.getRunner().getIOM().getQuestions().getItem(val.argvalue);
						if (ques != null)
						{
							ques.getResponse().setValue(otherSpec.GetTopicValue(this.mCategory.getIAnswer().getID()));
						}
					}
					catch (Exception e)
					{
						;
					}

				}
			}

		}
	}

	protected DimCategories CreateCategories()
	{
		DimCategories retVal = super.CreateCategories();
		if (this.mParentQuestion != null)
		{
			// The parent is cast to DimQuestionGrid, and its answer categories become the order
			// buddy.
			retVal.SetOrderBuddy(((DimQuestionGrid) this.mParentQuestion).getAnswerCats());
		}
		return retVal;
	}

	@Override
	public boolean getMustAnswer()
	{
		// Required only when the base says so and at least one ordered child question is required;
		// with no child questions the result is false.
		boolean retVal = false;
		if (super.getMustAnswer())
		{
			for (Object ques : this.getQuestionsOrdered())
			{
				if (((DimQuestion) ques).getMustAnswer())
				{
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
}
