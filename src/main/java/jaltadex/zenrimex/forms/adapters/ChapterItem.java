/*
 * Wraps a chapter for a table-of-contents list. A flagged item shows the literal text GO, and any
 * other item shows the chapter's translated name.
 */
package jaltadex.zenrimex.forms.adapters;

import jaltadex.zenrimex.logic.Chapter;

import java.util.ArrayList;

public class ChapterItem {

	boolean mIsGo = false;
	Chapter mChapter;
	
	public ChapterItem(Chapter inC) {
		mIsGo = false;
		mChapter = inC;
	}

	public ChapterItem(Chapter inC, boolean inIsGO) {
		mIsGo = inIsGO;
		mChapter = inC;
	}

	public Chapter getChapter()
	{
		return mChapter;
	}
	
	public CharSequence getText() {
		return mIsGo ? "GO" : mChapter.getTranslateName();
	}
	public ArrayList<ChapterItem> CreateSubItemArray()
	{
		ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
		for (Chapter c : mChapter.getChapters())
			if (c.getShowInTOC())
				list.add(new ChapterItem(c, false));
		// When there are visible sub-chapters, a GO item for this same chapter goes first in the
		// list. When there are none, null is returned instead of an empty list.
		if (list.size() != 0)
			list.add(0,new ChapterItem(mChapter,true));
		else
			list = null;
		return list;
	}

	public boolean IsGo()
	{
		return mIsGo;
	}

}
