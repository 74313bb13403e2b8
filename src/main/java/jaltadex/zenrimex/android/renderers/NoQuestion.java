/*
 * Stands for a question with no input: it renders nothing, always counts as answered with null
 * allowed, and stamps the answer time on each validity check.
 */
package jaltadex.zenrimex.android.renderers;

import jaltadex.zenrimex.logic.Question;

import java.util.Date;

public class NoQuestion extends AndroidQuestion
{

	public NoQuestion(Question inQuestion)
	{
		super(inQuestion);

		mLogicQuestion.setAllowNull(true);

	}

	@Override
	public void Render()
	{
		// nothing to do

	}

	@Override
	protected boolean getSpecificWasAnsweredCorrectly()
	{
		getCurrSubjectAnswer().setTimeStamp(new Date());
		return true;
	}

	@Override
	public boolean getWasAnswered()
	{
		return true;
	}

	@Override
	protected int getAttachViewerHeight()
	{
		return getAPanelHeightPixel();
	}

}
