/*
 * Keeps all texts of one survey and looks them up by language, item, parent, type and sub type.
 * Lookups either scan the whole list or use a per-language table of key strings built on first
 * request. Remove empties that cache and AddNew turns caching off, because Add does not update it.
 */
package jaltadex.zenrimex.logic;

import java.util.ArrayList;
import java.util.Hashtable;

public class SurveyTexts extends SurveyObjectCollection<SurveyText> {

	public static boolean IsTextStored(int inCurrLangID, eSurveyTextItemType inType, int inItemSubType) {
		boolean retVal = true;
		// Any language other than -1, and the Survey and BucketMessage types, count as stored;
		// with language -1 only Question texts of the BeforeText or AfterText sub type do. So (-1,
		// Question, BeforeText) gives true and (-1, Question, any other sub type) gives false.
		if (inCurrLangID == -1 && inType != eSurveyTextItemType.Survey && inType != eSurveyTextItemType.BucketMessage) {
			retVal = false;
			if (inType == eSurveyTextItemType.Question) {
				switch (eSurveyTextSubType.forValue(inItemSubType)) {
				case BeforeText:
				case AfterText:
					retVal = true;
					break;
				default:
					break;
				}
			}
		}
		return retVal;
	}

	public static String sTableName = "SurveyTexts";

	/**
	 * Maps a language ID to a table from GetItemKey strings to the texts of that language.
	 */
	private Hashtable<Integer, Hashtable<String, SurveyText>> mTextsCache = new Hashtable<Integer, Hashtable<String, SurveyText>>();

	private Survey mSurvey;
	private boolean mUseCache = true;

	public SurveyTexts(Survey inSurvey) {
		mSurvey = inSurvey;
	}

	public boolean getUseCache() {
		return mUseCache;
	}

	public void setUseCache(boolean value) {
		mUseCache = value;
	}

	@Override
	public void Add(SurveyText inText) {
		super.Add(inText);
		inText.setSurveyID(mSurvey.getID());
	}

	public SurveyText AddNew() {
		// Add leaves the cache unchanged, so a language table built earlier would miss the new
		// text; switching to a full scan makes it findable. Caching stays off until
		// setUseCache(true).
		mUseCache = false;
		SurveyText retVal = new SurveyText(mSurvey);
		Add(retVal);
		return retVal;
	}

	@Override
	public void Remove(SurveyText inText) {
		super.Remove(inText);
		// Clears every language, so the next cached lookup rebuilds its language table from the
		// list.
		mTextsCache.clear();
	}

	public void RemoveByLangID(int inLangID) {
		ArrayList<SurveyText> toRemove = new ArrayList<SurveyText>();

		// Matches are gathered first and removed afterwards so the collection is not changed while
		// it is being iterated.
		for (SurveyText text : this) {
			if (text.getLangID() == inLangID) {
				toRemove.add(text);
			}
		}
		for (SurveyText t : toRemove) {
			this.Remove(t);
		}
	}

	/**
	 * Matches on type, parent and item ID across all languages; the language plays no part.
	 */
	public void RemoveByLangByTypeParentID(eSurveyTextItemType inType, int inParentID, int inItemID) {
		ArrayList<SurveyText> toRemove = new ArrayList<SurveyText>();

		for (SurveyText text : this) {
			if (text.getItemType() == inType && text.getParentItemID() == inParentID && text.getItemID() == inItemID) {
				toRemove.add(text);
			}
		}
		for (SurveyText t : toRemove) {
			this.Remove(t);
		}
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected SurveyText CreateNewObject() {
		return new SurveyText(mSurvey);
	}

	@Override
	protected String GetSelectStatment() {
		return String.format("SurveyID = '%1$s'", mSurvey.getID());
	}

	public SurveyText GetText(int inLangID, int inItemID, int inItemParentID, eSurveyTextItemType inItemType,
			int inItemSubType) {
		SurveyText retVal = null;

		if (!mUseCache) {
			// Without the cache, search the whole collection
			for (SurveyText text : this) {
				if (text.getLangID() == inLangID && text.getItemID() == inItemID
						&& text.getParentItemID() == inItemParentID && text.getItemType() == inItemType
						&& text.getSubType() == inItemSubType) {
					retVal = text;
					break;
				}
			}
		} else {
			// If two texts share one key, the cached table holds the last one put, while the full
			// scan returns the first.
			if (!mTextsCache.containsKey(inLangID)) {
				GenerateLangCache(inLangID);
			}
			Hashtable<String, SurveyText> langCache = mTextsCache.get(inLangID);
			String itemKey = GetItemKey(inLangID, inItemID, inItemParentID, inItemType, inItemSubType);
			if (langCache.containsKey(itemKey)) {
				retVal = langCache.get(itemKey);
			}
		}

		return retVal;
	}

	private String GetItemKey(int inLangID, int inItemID, int inItemParentID, eSurveyTextItemType inItemType,
			int inItemSubType) {
		// Joins the five values with underscores, so language 2, item 5, parent 1, type value 3
		// and sub type 0 give "2_5_1_3_0".
		return new Integer(inLangID).toString() + "_" + new Integer(inItemID).toString() + "_"
				+ new Integer(inItemParentID).toString() + "_" + new Integer(inItemType.getValue()).toString()
				+ "_" + new Integer(inItemSubType).toString();
	}

	private void GenerateLangCache(int inLangID) {
		if (mTextsCache.containsKey(inLangID)) {
			mTextsCache.remove(inLangID);
		}
		Hashtable<String, SurveyText> langCache = new Hashtable<String, SurveyText>();
		mTextsCache.put(inLangID, langCache);
		for (SurveyText item : this) {
			if (item.getLangID() == inLangID) {
				langCache.put(
						GetItemKey(item.getLangID(), item.getItemID(), item.getParentItemID(), item.getItemType(),
								item.getSubType()), item);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// GetAllTexts
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	public SurveyText[] GetAllTexts(int inItemID, int inItemParentID, eSurveyTextItemType inItemType) {
		ArrayList<SurveyText> retVal = new ArrayList<SurveyText>();

		// Matches texts of every language; the result is an empty array when none match.
		for (SurveyText text : this) {
			if (text.getItemID() == inItemID && text.getParentItemID() == inItemParentID
					&& text.getItemType() == inItemType) {
				retVal.add(text);
			}
		}

		return retVal.toArray(new SurveyText[retVal.size()]);
	}

	public SurveyText[] GetAllTexts(int inItemParentID, eSurveyTextItemType inItemType) {
		ArrayList<SurveyText> retVal = new ArrayList<SurveyText>();

		for (SurveyText text : this) {
			if (text.getParentItemID() == inItemParentID && text.getItemType() == inItemType) {
				retVal.add(text);
			}
		}

		return retVal.toArray(new SurveyText[retVal.size()]);
	}
}
