/*
 * Response for the free text attached to one category of a question, read and written through the
 * user-logic additional-answer calls keyed by the category's answer index plus one, as a string.
 * When the owning question's parent is a topic question, the choice variants that also take the
 * topic index are used. GetValue and SetValue are overridden, so the base class's filters, code
 * flag and catch-prop argument have no effect here.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

public class DimResponseOtherSpecify extends DimResponse implements IResponse
{

	public DimResponseOtherSpecify(DimQuestion inQuestion, DimCategory inCategory)
	{
		super(inQuestion);
		mCategory = inCategory;
	}

	private DimCategory mCategory;

	@Override
	public RunnerOperand GetValue(boolean inTakeNullIntoAccount, boolean inAllowCode, DimCategories inFilterWith)
	{
		String otherSpecVal;
		if (mQuestion.getParentQuestion() instanceof DimQuestionTopic)
		{
			// The category's answer index is shifted by one and converted to text, so index 2 is
			// passed as "3".
			otherSpecVal = getUL().ChoiceAdditionalAnswerTextIter(this.getUserQIdx(), ((DimQuestionTopic) mQuestion.getParentQuestion()).getUserTopicIndex(), XMLConvert.ToString(mCategory.getIAnswer().getIndex() + 1), mQuestion.getUserIterationValue());
		}
		else
		{
			otherSpecVal = getUL().AdditionalAnswerTextIter(this.getUserQIdx(), XMLConvert.ToString(mCategory.getIAnswer().getIndex() + 1), mQuestion.getUserIterationValue());
		}
		RunnerOperand retVal = new RunnerOperand(getRunner(), otherSpecVal);
		return retVal;
	}

	@Override
	public final void SetValue(RunnerOperand inValue, DimCategories inFilterWith, boolean inIsCodesValue, boolean inIsCatchProp)
	{
		// As in the base class, the dirty flag is set before the value is checked.
		this.mIsDirty = true;
		if (inValue.getScriptable() != null)
		{
			IDimScriptable baseScriptable = inValue.getScriptable().getBaseScriptable();
			if (baseScriptable instanceof ScriptableDvar)
			{
				DVar val = ((ScriptableDvar) baseScriptable).getDVar();
				String sVal;
				// A null or empty DVar is written as an empty string, clearing the text.
				if (DVar.IsNullOrEmpty(val))
				{
					sVal = "";
				}
				else
				{
					sVal = val.toString();
				}

				if (mQuestion.getParentQuestion() instanceof DimQuestionTopic)
				{
					getUL().SetSelectedAnswerChoiceAdditionalTextOverrideIter(this.getUserQIdx(), ((DimQuestionTopic) mQuestion.getParentQuestion()).getUserTopicIndex(), XMLConvert.ToString(mCategory.getIAnswer().getIndex() + 1), sVal, mQuestion.getUserIterationValue());
				}
				else
				{
					getUL().SetSelectedAnswerAdditionalTextOverrideIter(this.getUserQIdx(), XMLConvert.ToString(mCategory.getIAnswer().getIndex() + 1), sVal, mQuestion.getUserIterationValue());
				}
			}
			else
			{
				// Messages here are reported without the question, unlike the base class.
				getRunner().DoEmulatorMessage("Not supported value type - " + baseScriptable);
			}
		}
		else
		{
			getRunner().DoEmulatorMessage("scriptable value is null");
		}

	}

}
