/*
 * Holds the execution engine's shared working state as public fields: jump-target flags by
 * question and by chapter ID, selected questions, chapter intro and closer lookups, random-group
 * details, and the navigation data behind its getter and setter.
 */
package jaltadex.zenrimex.execute_engine;

import java.util.ArrayList;
import java.util.HashMap;

public class ExecuteEngineData {
	public HashMap<Integer, Boolean> mJumpToQuestions;
	public HashMap<Integer, Boolean> mJumpToChapterIds;
	public ArrayList mSelectedQuestions;
	public int mChapterIntroIdx;
	public boolean mIncludeExcluded;
	/**
	 * Pairs an execute chapter with its RandomizeCyclic flag. Instances are looked up by string
	 * key in mChapterQuestionRandomGroupInfo.
	 */
	public static class ChapterQuestionRandomGroupInfo {
		public ExecuteChapter Chapter;
		public boolean RandomizeCyclic;
	}
	public HashMap<String, ChapterQuestionRandomGroupInfo> mChapterQuestionRandomGroupInfo;
	public HashMap<Integer, ExecuteChapter> mChapterIDsToExecuteChapters;
	public int mInternalRandomGroup;
	public HashMap<Integer, Integer> mChapterIntros;
	public HashMap<Integer, ExecuteQuestion> mChapterClosers;
	private NavigationData mNavigationData;
	public NavigationData getNavigationData() {
		return mNavigationData;
	}

	public void setNavigationData(NavigationData value) {
		mNavigationData = value;
	}



}
