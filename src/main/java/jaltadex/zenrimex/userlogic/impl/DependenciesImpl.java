/*
 * Keeps the question index and chapter ID arrays given to its constructor and returns those same
 * array references from its two getters.
 */
package jaltadex.zenrimex.userlogic.impl;

import jaltadex.zenrimex.userlogic.interfaces.IDependencies;

public class DependenciesImpl implements IDependencies
{
	private int[] mQuestions;
	private int[] mChapters;
	
	public DependenciesImpl(int[] inQuestions, int[] inChapters)
	{
		mQuestions = inQuestions;
		mChapters = inChapters;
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

}
