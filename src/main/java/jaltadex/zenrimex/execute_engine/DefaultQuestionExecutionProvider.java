/*
 * Supplies per-question display and validation settings by reading most of them from the wrapped
 * ExecuteQuestion's logic question and returning fixed defaults for the rest. The two-argument
 * constructor also takes the super-grid, sub-question and dual-screen flags from another provider
 * and sends iteration-value lookups to it. Those three flags and the iteration value are nullable
 * overrides: a value set through a setter wins over the one derived from the question or its
 * chapter. The methods that return constants or do nothing keep this provider's default behaviour.
 */
package jaltadex.zenrimex.execute_engine;

import android.text.Html;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.eQuestionType;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class DefaultQuestionExecutionProvider implements IQuestionExecutionProvider {
	private ExecuteQuestion mQuestion;
	public DefaultQuestionExecutionProvider(ExecuteQuestion inQuestion) {
		mQuestion = inQuestion;
	}

	/**
	 * Optional second provider; when set, getIterationValue is answered by it instead of by this
	 * object's own state.
	 */
	IQuestionExecutionProvider mOther;

	public DefaultQuestionExecutionProvider(ExecuteQuestion inQuestion, IQuestionExecutionProvider inOther) {
		this(inQuestion);
		mOther = inOther;
		// The other provider's flag getters run once, here, and their results are stored as
		// explicit overrides. Later changes in the other provider are not seen, and the
		// chapter-based super-grid check below is bypassed.
		mIsSuperGridQuestion = inOther.getIsSuperGridQuestion();
		mIsSuperGridSubQuestion = inOther.getIsSuperGridSubQuestion();
		mIsDualScreen = inOther.getIsDualScreen();
	}

	public double getRangeMax() {
		return mQuestion.getLogicQuestion().getRangeMax();
	}

	public double getRangeMin() {
		return mQuestion.getLogicQuestion().getRangeMin();
	}

	private String mIterationValue;

	public String getIterationValue() {
		// Precedence: the other provider's value first, then a value set through
		// setIterationValue, and only then the chapter's GetIterationValue(-1).
		return mOther != null ? mOther.getIterationValue() : mIterationValue != null ? mIterationValue : mQuestion
				.getChapter().GetIterationValue(-1);
	}

	public void setIterationValue(String inValue) {
		mIterationValue = inValue;
	}

	public boolean getAllowNull() {
		return mQuestion.getLogicQuestion().getAllowNull();
	}

	public int getNumOfColumns() {
		return mQuestion.getLogicQuestion().getNumOfColumns();
	}

	public int getmIdx() {
		return mQuestion.getLogicQuestion().getmIdx();
	}

	/**
	 * Null means not set, which lets getIsSuperGridQuestion fall back to the chapter setting.
	 */
	private Boolean mIsSuperGridQuestion;

	public void setIsSuperGridQuestion(boolean inValue) {
		mIsSuperGridQuestion = inValue;
	}

	public boolean getIsSuperGridQuestion() {
		// With no override, a question counts as super-grid only if it has a chapter, that chapter
		// is a super grid, and the question is not marked as a super-grid sub-question. For
		// example, in a super-grid chapter, setIsSuperGridSubQuestion(true) makes this return
		// false.
		return mIsSuperGridQuestion != null ? mIsSuperGridQuestion.booleanValue() : mQuestion.getLogicQuestion()
				.getChapter() != null
				&& mQuestion.getLogicQuestion().getChapter().getSuperGrid() && !getIsSuperGridSubQuestion();
	}

	public boolean getShouldCheckErrorsOnStart() {
		return false;
	}

	private Boolean mIsSuperGridSubQuestion;

	public void setIsSuperGridSubQuestion(boolean inValue) {
		mIsSuperGridSubQuestion = inValue;
	}

	public boolean getIsSuperGridSubQuestion() {
		// A sub-question flag that was never set reads as false.
		return mIsSuperGridSubQuestion != null ? mIsSuperGridSubQuestion.booleanValue() : false;
	}

	private Boolean mIsDualScreen;

	public boolean getIsDualScreen() {
		return mIsDualScreen != null ? mIsDualScreen.booleanValue() : false;
	}

	public void setIsDualScreen(boolean inValue) {
		mIsDualScreen = inValue;
	}

	public LinkedHashSet<String> getEnteredIterations() {
		return mQuestion.getChapter().getEnteredIterations();
	}

	public int getRepeatHeader() {
		return mQuestion.getLogicQuestion().getTopicHeaderRepeat();
	}

	public String getColumnTextForSuperGrid() {

		// Multi-select questions rendered as text highlighting use the highlighting pre-text as
		// the column text. Every other question uses the final display text.
		return mQuestion.getLogicQuestion().getQuestionType() == eQuestionType.eqtMultiSelect
				&& mQuestion.getLogicQuestion().getRenderAsTextHighlighting() ? mQuestion.getTextHighlightingFinalPreText() : mQuestion.getFinalDisplayText();
	};

    public boolean getForceHTML() {
        return false;
    };

	public Html.TagHandler getTagHandler() {
		return null;
	};

	public boolean getDoNotShowGridHeader() {
		return mQuestion.getLogicQuestion().getDoNotShowGridHeader();
	};

	public String getTwoStatementsDelimiter() {
		return "^^^";
	};

	public Object getDimQuestion() {
		return null;
	};

	public String Format(String inText) {
		return inText;
	};

	private boolean mAskedAsChild;

	public void setAskedAsChild(boolean inValue) {
		mAskedAsChild = inValue;
	};

	public boolean getAskedAsChild() {
		return mAskedAsChild;
	};

	public boolean ReadOnly(IAnswer inAnswer) {
		// Unlike NotSelectable, this method accepts a null answer and returns false for it.
		return inAnswer != null && inAnswer.getNotSelectable();
	};

	public boolean NotSelectable(IAnswer inAnswer) {
		return inAnswer.getNotSelectable();
	};

    public boolean NotSelectable2(IAnswer inTopic, IAnswer inAnswer) {
        // inAnswer must be non-null. The answer is blocked if it is itself not selectable, if the
        // topic is not selectable, or if the question's invisible-topic map lists the answer's
        // index under the topic's index. For example, a map with 2 → [5] blocks answer 5 under
        // topic 2.
        return inAnswer.getNotSelectable() || (inTopic != null && inTopic.getNotSelectable() ||
            (inTopic != null && mQuestion.getInvisibleTopicAnswersIndices() != null && mQuestion.getInvisibleTopicAnswersIndices().containsKey(inTopic.getIndex()) && mQuestion.getInvisibleTopicAnswersIndices().get(inTopic.getIndex()) != null && ((ArrayList) mQuestion.getInvisibleTopicAnswersIndices().get(inTopic.getIndex())).contains(inAnswer.getIndex())));
    }

	public float getTopicPercentage() {
		float retVal;
		// Only a positive percentage on the question is used. Zero or a negative value falls
		// through to the default.
		if (mQuestion.getLogicQuestion().getTopicPercentage() > 0) {
			retVal = mQuestion.getLogicQuestion().getTopicPercentage();
		} else {
			switch (mQuestion.getLogicQuestion().getQuestionType()) {
			}
			// Default topic width when none is set on the question
			retVal = 27;
		}
		return retVal;
	}

	public boolean getShowSingleAsCheckbox() {
		return false;
	};

	public boolean getDoNotRenderAnswers() {
		return false;
	};

	public boolean getDoNotRenderText() {
		return mQuestion.getLogicQuestion().getDoNotRenderText();
	};

	public void AttachUIQuestion() {
	};

	public void DetachUIQuestion(boolean inFromRender) {
	};

	public int getDisplayColor() {
		return mQuestion.getLogicQuestion().getDisplayColor();
	};

	public boolean getUseBold() {
		// The question stores a "no bold" flag, so the result is inverted here: bold is on unless
		// that flag is set.
		return !mQuestion.getLogicQuestion().getNoUseBold();
	};

	public boolean getUseItalic() {
		return mQuestion.getLogicQuestion().getUseItalic();
	};

	public boolean getUseUnderline() {
		return mQuestion.getLogicQuestion().getUseUnderline();
	};

	public String getFullName() {
		return mQuestion.getLogicQuestion().getShortID();
	};

	public boolean LabelHidden(IAnswer inAnswer) {
		return false;
	};

	public boolean LabelHidden(IAnswer inTopic, IAnswer inAnswer) {
		return false;
	};

	public boolean getClearInvisible() {
		return mQuestion.getLogicQuestion().getEffectiveClearInvisible();
	};

	public boolean getLimitFreeText() {
		return mQuestion.getLogicQuestion().getLimitFreeText();
	};

	public boolean getLimitFreeTextMin() {
		return mQuestion.getLogicQuestion().getLimitFreeTextMin();
	};

	public int getFreeTextLimit() {
		return mQuestion.getLogicQuestion().getFreeTextLimit();
	};

	public int getFreeTextLimitMin() {
		return mQuestion.getLogicQuestion().getFreeTextLimitMin();
	};

	public boolean getShortNumericTextbox() {
		return false;
	}

	public void NotifyNullStateChange(int inIndex, boolean inIsNull) {
	}

	public int getNumericPrecision() {
		return mQuestion.getLogicQuestion().getNumericPrecision();
	}

	public int getNumericScale() {
		return mQuestion.getLogicQuestion().getNumericScale();
	}

	public String getBeforeText() {
		return mQuestion.getLogicQuestion().getTranslatedBeforeText();
	}

	public String getAfterText() {
		return mQuestion.getLogicQuestion().getTranslatedAfterText();
	}

	public String GetIterationName(String inIterationValue) {
		// Takes the last iteration ID out of the combined iteration value and asks the logic
		// chapter for that iteration's name.
		int IterID = Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(inIterationValue);

		return mQuestion.getLogicChapter().GetIterationName(IterID, "", false, true);
	}

    public Guid getHeaderAttachment() {
        return mQuestion.getLogicQuestion().getHeaderAttachment();
    }

    public int getAnswerPanelWidthPercent() {
        return mQuestion.getLogicQuestion().getAnswerPanelWidthPercent();
    }
}
