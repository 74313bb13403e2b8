package jaltadex.zenrimex.execute_engine;

import android.text.Html;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.IAnswer;

import java.util.LinkedHashSet;

/**
 * Per-question settings and hooks used while a question is executed and rendered.
 */
public abstract interface IQuestionExecutionProvider {
	// Apply formatting
	String Format(String inString);

	// Clean iteration name
	String GetIterationName(String inIteration);

	// Notify the UI on a null state change
	void NotifyNullStateChange(int inQuestionID, boolean inIsNull);

	// Return true if the answer label should be hidden
	boolean LabelHidden(IAnswer inAnswer);

	// Return true if the answer label should be hidden, with topic
	boolean LabelHidden(IAnswer inAnswer, IAnswer inTopic);

	// same as NotSelectable, with topic
	boolean NotSelectable2(IAnswer inAnswer, IAnswer inTopic);

	// Return true if the answer is not selectable
	boolean NotSelectable(IAnswer inAnswer);

	// Return true if the field is read-only
	boolean ReadOnly(IAnswer inAnswer);

	boolean getAskedAsChild();

	Guid getHeaderAttachment();

	void AttachUIQuestion();

	void DetachUIQuestion(boolean inCheck);

	void setAskedAsChild(boolean mAskedAsChild);

	int getAnswerPanelWidthPercent();

	boolean getIsDualScreen();

	void setIsDualScreen(boolean inIsDualScreen);

	boolean getUseBold();

	boolean getUseItalic();

	int getDisplayColor();

	boolean getUseUnderline();

	boolean getShouldCheckErrorsOnStart();

	// allow answers to be left unchecked (single choice)
	boolean getAllowNull();

	boolean getDoNotRenderAnswers();

	String getTwoStatementsDelimiter();

	boolean getDoNotRenderText();

	String getBeforeText();

	String getAfterText();

	boolean getForceHTML();

	boolean getClearInvisible();

	/**
	 * A LinkedHashSet keeps iteration values in the order they were first added. Duplicates are
	 * ignored.
	 */
	LinkedHashSet<String> getEnteredIterations();

	String getFullName();

	String getIterationValue();

	void setIterationValue(String inValue);

	int getRepeatHeader();

	boolean getLimitFreeText();

	int getFreeTextLimit();

	boolean getLimitFreeTextMin();

	int getFreeTextLimitMin();

	boolean getDoNotShowGridHeader();

	Object getDimQuestion();

	String getColumnTextForSuperGrid();

	boolean getShortNumericTextbox();

	// returns the number of columns
	int getNumOfColumns();

	boolean getShowSingleAsCheckbox();

	float getTopicPercentage();

	int getNumericPrecision();

	int getNumericScale();

	double getRangeMin();

	double getRangeMax();

	/**
	 * True for the question heading a super-grid set.
	 */
	boolean getIsSuperGridQuestion();

	void setIsSuperGridQuestion(boolean mIsSuperGrid);

	// question is part of a super-grid set
	boolean getIsSuperGridSubQuestion();

	void setIsSuperGridSubQuestion(boolean mIsSuperGridSubQuestion);

	Html.TagHandler getTagHandler();

	int getmIdx();
}
