/*
 * Holds question indices, chapter IDs and other jump results passed to the constructor, and
 * returns each array from its getter as the same reference rather than a copy, so a change made
 * through either side is seen by both.
 */
package jaltadex.zenrimex.userlogic.impl;

import jaltadex.zenrimex.userlogic.interfaces.IDestinationOptions;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;

public class DestinationOptionsImpl implements IDestinationOptions
{
	private int[] mQuestions;
	private int[] mChapters;
	private eJumpQuestionResult[] mOthers;
	
	public DestinationOptionsImpl(int[] inQuestions, int[] inChapters, eJumpQuestionResult[] inOthers)
	{
		mQuestions = inQuestions;
		mChapters = inChapters;
		mOthers = inOthers;
	}
	@Override
	public int[] getQuestionIndices()
	{
		return mQuestions;
	}

	@Override
	public int[] getChapterIDs()
	{
		return mChapters;
	}

	@Override
	public eJumpQuestionResult[] getOtherOptions()
	{
		return mOthers;
	}

}
