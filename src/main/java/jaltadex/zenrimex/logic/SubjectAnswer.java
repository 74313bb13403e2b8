/*
 * Holds one subject's answer to one survey question and converts it between a stored text form and
 * typed views. The text _mData is what gets persisted. Typed arrays (ints, decimals, strings,
 * per-topic int or decimal lists, value/display pairs) are parsed from it lazily. When a setter
 * fills one of those arrays, _mData is emptied, and getmData later serializes that array back into
 * _mData and drops the array. Additional text and answer comment follow the same split with their
 * own item arrays. Index-based column accessors move 21 fields to and from database columns, and
 * the nested classes read and write other-specify texts, value/display lists and topic-ordered
 * choice lookups.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils.KeyValuePair;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column index i, sTypes[i], sNames[i] and the i-th Fields constant all describe the same column.
 * Index 2 is the data text, index 11 the timestamp, and so on up to index 20.
 */
public class SubjectAnswer extends SurveyObject {
	/**
	 * Sentinel for an empty decimal slot. AddPrevious treats a MultiDecimal slot holding exactly
	 * this value as unanswered and fills it from the previous answer.
	 */
	public static final double kMissingDecimal = -99999.0;
	/**
	 * Written after each string choice, additional choice or comment item, so ["a","b"] stored as
	 * string choices becomes "a_*%*_b_*%*_". ValueDisplays uses the same text as its kAnswerDelim.
	 */
	protected static final String kAdditionalChoicesDelim = "_*%*_";
	/**
	 * Separates numbers inside one list, and the writers leave a trailing comma: [4,9] becomes
	 * "4,9,". SplitChoices drops that last empty part because String.split discards trailing empty
	 * strings.
	 */
	protected static final String kChoicesDelim = ",";
	/**
	 * Separates topics in the per-topic lists, so [[1,2],null,[3]] is written "1,2;;3".
	 */
	protected static final String kChoicesMultiDelim = ";";

	public static final Date kMinAnswerDate = new Date(1602, 1, 1);
	/**
	 * Debug trail of data changes. It is created only when GenInfoBase.getDbgSbjAns() is true
	 * during construction, and setmData appends to it only while it is non-null.
	 */
	private ArrayList<String> mDbgList = null;
	/**
	 * Column types by index, parallel to sNames and to the Fields order; both arrays are filled
	 * once in the static block.
	 */
	private static Class[] sTypes;
	private static String[] sNames;
	/**
	 * Cached counts where 0 doubles as "not yet counted", so the getNumOf... getters recount
	 * whenever the cache holds 0.
	 */
	protected int mNumOfChoices = 0;
	protected int mNumOfAdditionalChoices = 0;
	protected int mNumOfAdditionalComments = 0;
	protected int mNumOfStringChoices = 0;
	public int mSubjectID = -1;
	protected int mAnswerIdx = -1;
	/**
	 * Persisted answer text. An empty value here together with a non-null typed array means the
	 * array holds the current answer and getmData will serialize it.
	 */
	protected String _mData = "";
	private int mQuestionID = -1;
	/**
	 * Starts true and is changed only by setIsNullAnswer, Init, ClearObject, Reset(true) and
	 * column loads, never by the data setters.
	 */
	private boolean mIsNullAnswer = true;
	private int mDeleted = 0;
	/**
	 * Packs two counters: the low 16 bits hold a duration and the bits above hold a visit count.
	 * -1 means never set and reads back as no duration.
	 */
	private int mPrevQuesIdx = -1;
	private boolean mVisited = false;
	private eAnswerType mAnswerType = eAnswerType.None;
	private String mAdditionalText = "";
	/**
	 * Parsed views of _mData, or pending values set directly. Each setter empties _mData but
	 * leaves the other arrays alone. getmData serializes the first non-null one in this order:
	 * ints, decimals, strings, multi ints, multi decimals, value display.
	 */
	private Integer[] mChoices = null;
	private Double[] mDecChoices = null;
	private String[] mStringChoices = null;
	/**
	 * Item views of mAdditionalText and of mAnswerComment, split on kAdditionalChoicesDelim.
	 * Setting items empties the matching text, so its getter rebuilds the text from the items.
	 */
	private String[] mAdditonalChoices = null;
	private String[] mAdditonalComments = null;
	private Integer[][] mMultiChoices = null;
	private Double[][] mMultiDecimals = null;
	private ValueDisplays mValueDisplay = null;
	/**
	 * Bit set of eAnswerFlags values, persisted as column 10.
	 */
	private int mFlags = 0;
	/**
	 * Utils.MinSQLTime means no timestamp here; GetColumnData writes null for it.
	 */
	protected Date mTimeStamp = Utils.MinSQLTime;
	/**
	 * Counts toward getHasData even when the current data is empty.
	 */
	protected String mOldData = null;
	protected int mIterationIdx = -1;
	/**
	 * Iteration unique row id
	 */
	protected int mIterationID = -1;
	/**
	 * Iteration value (main key)
	 */
	protected String mIterationValue = "";
	/**
	 * Iteration name
	 */
	protected String mIterationName = "";
	/**
	 * single answer comment
	 */
	protected String mAnswerComment = "";

	/**
	 * topic order index for the question, inorder to present the answers by the sent topics order and not by the question order
	 */
	protected String mTopicsOrder = "";

	/**
	 * scale definition id link to ScaleItem to help identify the scale.
	 */
	protected int mScaleID = -1;

	/**
	 * topic scale id link to TopicScale to help identify the specific topic
	 */
	protected int mTopicScaleID = -1;
	/**
	 * Cache mapping topic ID to position, built from mTopicsOrder by getTopicsProperOrder. Every
	 * path that changes mTopicsOrder sets this back to null so it is rebuilt.
	 */
	private Hashtable<Integer, Integer> mTopicsOrderDic = null;
	/**
	 * Longest single-topic list in the multi-ID choices. It is kept up to date by
	 * setChoicesMultiIDs, the multi parser and GenerateDataFromMultiChoices.
	 */
	private int mHighestNumOfMultiChoices = 0;

	/**
	 * Bit values 1, 2, 4, 8, 16 and 32 that are combined in mFlags; DoNotUseForScore together with
	 * HasCode gives 17.
	 */
	public enum eAnswerFlags {
		None(0), DoNotUseForScore(1 << 0), DoNotReportComment(1 << 1), DoNotReportOtherSpec(1 << 2), SetOnVersionChange(1 << 3), HasCode(1 << 4), IsCatchProp(1 << 5);

		private static HashMap<Integer, eAnswerFlags> mappings;

		/**
		 * Creates the map on first use because Java builds enum constants before initializing the
		 * enum's other static fields, so a field initializer isn't yet available in the
		 * constructor. mappings has no initializer, so the entries put during construction are not
		 * overwritten afterwards.
		 */
		private static synchronized HashMap<Integer, eAnswerFlags> getMappings() {
			if (mappings == null) {
				mappings = new HashMap<Integer, eAnswerFlags>();
			}
			return mappings;
		}

		private int intValue;

		/**
		 * Registers each constant in the shared map as it is built, so forValue can look it up by
		 * its bit value.
		 */
		private eAnswerFlags(int value) {
			intValue = value;
			getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		/**
		 * Returns null for any value that isn't exactly one defined flag, such as 3.
		 */
		public static eAnswerFlags forValue(int value) {
			return getMappings().get(value);
		}
	}

	static {
		// Adding a column means growing both arrays and all three switches (GetColumnData,
		// SetColumnData, _SetColumnDataByEnum) together, keeping the same index.
		sTypes = new Class[21];
		sTypes[0] = Integer.class;
		sTypes[1] = Integer.class;
		sTypes[2] = String.class;
		sTypes[3] = Integer.class;
		sTypes[4] = Boolean.class;
		sTypes[5] = Integer.class;
		sTypes[6] = Integer.class;
		sTypes[7] = Boolean.class;
		sTypes[8] = Integer.class;
		sTypes[9] = String.class;
		sTypes[10] = Integer.class;
		sTypes[11] = Date.class;
		sTypes[12] = String.class;
		sTypes[13] = Integer.class;
		sTypes[14] = Integer.class; // Iteration ID
		sTypes[15] = String.class; // Iteration value
		sTypes[16] = String.class; // Iteration name
		sTypes[17] = String.class; // comment
		sTypes[18] = String.class; // topic order
		sTypes[19] = Integer.class; // scaleID
		sTypes[20] = Integer.class; // topicScaleID

		sNames = new String[21];
		// Column names are the Fields constant names, so renaming a constant renames its column.
		sNames[0] = Fields.SubjectID.toString();
		sNames[1] = Fields.AnswerIdx.toString();
		sNames[2] = Fields.Data.toString();
		sNames[3] = Fields.QuestionID.toString();
		sNames[4] = Fields.IsNullAnswer.toString();
		sNames[5] = Fields.Deleted.toString();
		sNames[6] = Fields.PrevQuesIdx.toString();
		sNames[7] = Fields.Visited.toString();
		sNames[8] = Fields.AnswerType.toString();
		sNames[9] = Fields.AdditionalText.toString();
		sNames[10] = Fields.Flags.toString();
		sNames[11] = Fields.TimeStamp.toString();
		sNames[12] = Fields.OldData.toString();
		sNames[13] = Fields.IterationIdx.toString();
		sNames[14] = Fields.IterationID.toString();
		sNames[15] = Fields.IterationValue.toString();
		sNames[16] = Fields.IterationName.toString();
		sNames[17] = Fields.AnswerComment.toString();
		sNames[18] = Fields.TopicsOrder.toString();
		sNames[19] = Fields.ScaleID.toString();
		sNames[20] = Fields.TopicScaleID.toString();

	}

	/**
	 * Order mirrors the column indexes. _SetColumnDataByEnum casts its argument to this type, so
	 * callers must pass these constants.
	 */
	private enum Fields {
		SubjectID, AnswerIdx, Data, QuestionID, IsNullAnswer, Deleted, PrevQuesIdx, Visited, AnswerType, AdditionalText, Flags, TimeStamp, OldData, IterationIdx, IterationID, IterationValue, IterationName, AnswerComment, TopicsOrder, ScaleID, TopicScaleID
	}

	public SubjectAnswer() {
		InitDbg();
	}

	public SubjectAnswer(int inQuesID) {
		mQuestionID = inQuesID;
		InitDbg();
	}

	/**
	 * mDbgList is still null while InitFromCursor runs, so nothing done during the load is logged.
	 */
	public SubjectAnswer(Cursor inCursor) {
		InitFromCursor(inCursor);
		InitDbg();
	}

	/**
	 * setmData runs with inSetTimestamp false and before InitDbg, so the initial value keeps the
	 * MinSQLTime timestamp and is not logged.
	 */
	public SubjectAnswer(String inInitValue, int inQuesID) {
		setmData(inInitValue, false);
		mQuestionID = inQuesID;
		InitDbg();
	}

	/**
	 * Delegates with null, so a fresh answer for the same question is allocated as the copy.
	 */
	public SubjectAnswer clone() {
		return clone(null);
	}

	/**
	 * Resets every field to its initial value except mPrevQuesIdx, which becomes 0 instead of -1.
	 * mDbgList is kept.
	 */
	@Override
	public void ClearObject() {

		mNumOfChoices = 0;
		mNumOfAdditionalChoices = 0;
		mNumOfAdditionalComments = 0;
		mNumOfStringChoices = 0;
		mSubjectID = -1;
		mAnswerIdx = -1;
		_mData = "";
		mQuestionID = -1;
		mIsNullAnswer = true;
		mDeleted = 0;
		mPrevQuesIdx = 0;
		mVisited = false;
		mAnswerType = eAnswerType.None;
		mAdditionalText = "";
		mChoices = null;
		mDecChoices = null;
		mStringChoices = null;
		mAdditonalChoices = null;
		mAdditonalComments = null;
		mMultiChoices = null;
		mMultiDecimals = null;
		mValueDisplay = null;
		mFlags = 0;
		mTimeStamp = Utils.MinSQLTime;
		mOldData = null;
		mIterationIdx = -1;
		mIterationID = -1;
		mIterationValue = "";
		mIterationName = "";

		mAnswerComment = "";
		mTopicsOrder = "";
		mScaleID = -1;
		mTopicScaleID = -1;
		mTopicsOrderDic = null;
		mHighestNumOfMultiChoices = 0;
	}

	/**
	 * Copies identity, state and metadata fields plus the text forms only. Before copying, any
	 * pending typed array on this answer is serialized into _mData, and additional items and
	 * comment items into their texts. That nulls those arrays on the source too. The copy then
	 * parses its own arrays lazily, so the two answers never share an array, and its topic
	 * dictionary is rebuilt from mTopicsOrder on demand.
	 */
	public SubjectAnswer clone(SubjectAnswer myCopy) {
		if (myCopy == null)
			myCopy = new SubjectAnswer(mQuestionID);
		myCopy.mNumOfChoices = mNumOfChoices;
		myCopy.mNumOfAdditionalChoices = mNumOfAdditionalChoices;
		myCopy.mNumOfAdditionalComments = mNumOfAdditionalComments;
		myCopy.mSubjectID = mSubjectID;
		myCopy.mAnswerIdx = mAnswerIdx;
		myCopy.mQuestionID = mQuestionID;
		myCopy.mIsNullAnswer = mIsNullAnswer;
		myCopy.mDeleted = mDeleted;
		myCopy.mPrevQuesIdx = mPrevQuesIdx;
		myCopy.mVisited = mVisited;
		myCopy.mAnswerType = mAnswerType;
		myCopy.mFlags = mFlags;
		myCopy.mTimeStamp = mTimeStamp;
		myCopy.mOldData = mOldData == null ? null : mOldData;
		myCopy.mIterationIdx = mIterationIdx;
		myCopy.mIterationID = mIterationID;
		myCopy.mIterationValue = mIterationValue;
		myCopy.mIterationName = mIterationName;
		myCopy.mTopicsOrder = mTopicsOrder;
		myCopy.mTopicsOrderDic = null;
		myCopy.mScaleID = mScaleID;
		myCopy.mTopicScaleID = mTopicScaleID;

		// Same serialization order as getmData. Once one step produces non-empty text, the
		// remaining checks fail because _mData is no longer empty.
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mChoices != null) {
			GenerateDataFromChoices();
		}

		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mDecChoices != null) {
			GenerateDataFromDecChoices();
		}

		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mStringChoices != null) {
			GenerateDataFromStringChoices();
		}

		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mMultiChoices != null) {
			GenerateDataFromMultiChoices();
		}

		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mMultiDecimals != null) {
			GenerateDataFromMultiDecimals();
		}

		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mValueDisplay != null) {
			GenerateDataFromValueDisplay();
		}

		// Copied only after the flush, so values that existed only as arrays still reach the copy.
		myCopy._mData = new String(_mData);

		// Pending item arrays are folded into the text and the comment here because only those two
		// strings are copied below.
		if (DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "") && mAdditonalChoices != null) {
			GenerateAdditionalTextFromAdditionalChoices();
		}

		if (DotNetToJavaStringHelper.stringsEqual(mAnswerComment, "") && mAdditonalComments != null) {
			GenerateAnswerCommentFromAdditionalComments();
		}

		if (mAdditionalText != null)
			myCopy.mAdditionalText = new String(mAdditionalText);

		if (mAnswerComment != null)
			myCopy.mAnswerComment = mAnswerComment;

		return myCopy;
	}

	/**
	 * Overload without an iteration: iteration ID -1 and a null iteration value.
	 */
	public void Init(int inQuestionID, int inSubjectID, String inData, String inAdditionalData, String inAnswerComment, boolean inIsNullAns, int inScaleID, int inTopicScaleID) {
		Init(inQuestionID, inSubjectID, inData, inAdditionalData, inAnswerComment, inIsNullAns, inScaleID, inTopicScaleID, -1, null);
	}

	/**
	 * Assigns the raw strings directly, bypassing setmData, so there is no timestamp and no debug
	 * entry. All typed caches are cleared, so the next reads parse inData, inAdditionalData and
	 * inAnswerComment.
	 */
	public void Init(int inQuestionID, int inSubjectID, String inData, String inAdditionalData, String inAnswerComment, boolean inIsNullAns, int inScaleID, int inTopicScaleID,
			int iterationId, String inFullIteration) {
		mQuestionID = inQuestionID;
		mSubjectID = inSubjectID;
		_mData = inData;
		mAdditionalText = inAdditionalData;
		mIsNullAnswer = inIsNullAns;
		mChoices = null;
		mDecChoices = null;
		mStringChoices = null;
		mMultiChoices = null;
		mMultiDecimals = null;
		mAdditonalChoices = null;
		mAdditonalComments = null;
		mValueDisplay = null;
		mAnswerComment = inAnswerComment;
		setScaleID(inScaleID);
		setTopicScaleID(inTopicScaleID);
		mIterationID = iterationId;
		mIterationValue = inFullIteration;
	}

	public int getAnswerIdx() {
		return mAnswerIdx;
	}

	public void setAnswerIdx(int value) {
		mAnswerIdx = value;
	}

	/**
	 * Stored as an int so that column 5 persists as an Integer; Utils.IntToBool converts it on
	 * read.
	 */
	public boolean getDeleted() {
		return Utils.IntToBool(mDeleted);
	}

	public void setDeleted(boolean value) {
		mDeleted = Utils.BoolToInt(value);
	}

	public boolean getIsNullAnswer() {
		return mIsNullAnswer;
	}

	public void setIsNullAnswer(boolean value) {
		mIsNullAnswer = value;
	}

	public int getPrevQuesIdx() {
		return mPrevQuesIdx;
	}

	public void setPrevQuesIdx(int value) {
		mPrevQuesIdx = value;
	}

	/**
	 * Duration info is kept only for positive values of mPrevQuesIdx.
	 */
	public boolean HasDuration() {
		return mPrevQuesIdx > 0;
	}

	/**
	 * Duration is kept in the low 16 bits of mPrevQuesIdx.
	 */
	public int getDuration() {
		// With mPrevQuesIdx = 196648, which is (3 << 16) + 40, this returns 40.
		return HasDuration() ? mPrevQuesIdx & 0xFFFF : 0;
	}

	public void setDuration(int inDuration) {
		// Keeps the visit bits and replaces the low bits. A duration above 0xFFFF carries into the
		// visit count: 70000 adds one visit plus 4464. Starting from -1, the masked part is
		// -65536, so the result stays negative and HasDuration stays false.
		mPrevQuesIdx = (mPrevQuesIdx & ~0xFFFF) + inDuration;
	}

	/**
	 * How many times this question was visited, kept above the low 16 bits of mPrevQuesIdx.
	 */
	public int getVisits() {
		// Arithmetic shift of the packed value: 196648 >> 16 is 3.
		return HasDuration() ? (mPrevQuesIdx >> 16) : 0;
	}

	public void setVisits(int inVisits) {
		// Rebuilds the packed value from the current duration. Duration 40 with 3 visits gives 40
		// + 196608 = 196648. When HasDuration is false, the duration part used is 0.
		mPrevQuesIdx = getDuration() + (inVisits << 16);
	}

	public int getQuestionID() {
		return mQuestionID;
	}

	public void setQuestionID(int value) {
		mQuestionID = value;
	}

	public boolean getVisited() {
		return mVisited;
	}

	public void setVisited(boolean value) {
		mVisited = value;
	}

	public Date getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(Date value) {
		mTimeStamp = value;
	}

	public String getOldData() {
		return mOldData;
	}

	public void setOldData(String value) {
		mOldData = value;
	}

	public int getFlags() {
		return mFlags;
	}

	public int getIterationIdx() {
		return mIterationIdx;
	}

	public void setIterationIdx(int value) {
		mIterationIdx = value;
	}

	public int getIterationID() {
		return mIterationID;
	}

	public void setIterationID(int value) {
		mIterationID = value;
	}

	public String getIterationValue() {
		return mIterationValue;
	}

	public void setIterationValue(String value) {
		mIterationValue = value;
	}

	public String getIterationName() {
		return mIterationName;
	}

	public void setIterationName(String value) {
		mIterationName = value;
	}

	/**
	 * Parses mTopicsOrder, a comma list of topic IDs, once into a map from topic ID to position:
	 * "12,7,30," gives {12:0, 7:1, 30:2}. Returns null when no order is set. A duplicated ID keeps
	 * its last position.
	 */
	Hashtable<Integer, Integer> getTopicsProperOrder() {
		if (mTopicsOrderDic == null && !DotNetToJavaStringHelper.isNullOrEmpty(mTopicsOrder)) {
			RefObject<Integer> numOfChoices = new RefObject<Integer>(null);
			Integer[] properOrder = SplitChoices(mTopicsOrder, numOfChoices);
			mTopicsOrderDic = new Hashtable<Integer, Integer>(numOfChoices.argvalue);
			for (int k = 0; k < numOfChoices.argvalue; k++) {
				mTopicsOrderDic.put(properOrder[k], k);
			}
		}
		return mTopicsOrderDic;
	}

	/**
	 * Picks the slot in the answer arrays that holds a topic. With no order, or an order listing
	 * fewer topics than inCountOfAnswers, the topic's own index is used. Otherwise its position in
	 * the order is used, and a topic missing from the order gets the map size, one past the last
	 * slot. Example: order "12,7," with 2 answers maps topic 7 to 1 and topic 99 to 2, which
	 * Choices.GetProperChoice treats as out of range.
	 */
	public int GetTopicProperIndex(Topic inTopic, int inCountOfAnswers) {

		RefObject<Integer> retVal = new RefObject<Integer>(null);

		// If the dictionary is null, that indicate the content of the answers should be as the topics index
		Hashtable<Integer, Integer> local = getTopicsProperOrder();
		if (local == null || local.size() < inCountOfAnswers) {
			retVal.argvalue = inTopic.getIndex();
		} else {
			if (!Utils.TryGetValue(local, inTopic.getID(), retVal)) {
				retVal.argvalue = getTopicsProperOrder().size();
			}
		}
		return retVal.argvalue;
	}

	public String getTopicsOrder() {
		return mTopicsOrder;
	}

	/**
	 * Drops the cached dictionary so the next lookup parses the new order.
	 */
	public void setTopicsOrder(String value) {
		mTopicsOrder = value;
		mTopicsOrderDic = null;
	}

	public int getScaleID() {
		return mScaleID;
	}

	public void setScaleID(int value) {
		mScaleID = value;
	}

	public int getTopicScaleID() {
		return mTopicScaleID;
	}

	public void setTopicScaleID(int value) {
		mTopicScaleID = value;
	}

	public boolean getDoNotUseForScore() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.DoNotUseForScore.getValue());
	}

	/**
	 * UpdateFlags takes its value through a RefObject, so mFlags is boxed, updated and copied
	 * back. Every flag setter below follows the same pattern.
	 */
	public void setDoNotUseForScore(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.DoNotUseForScore.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	public boolean getDoNotReportComment() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.DoNotReportComment.getValue());
	}

	public void setDoNotReportComment(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.DoNotReportComment.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	public boolean getDoNotReportOtherSpec() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.DoNotReportOtherSpec.getValue());
	}

	public void setDoNotReportOtherSpec(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.DoNotReportOtherSpec.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	public boolean getHasCode() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.HasCode.getValue());
	}

	public void setHasCode(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.HasCode.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	public boolean getIsCatchProp() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.IsCatchProp.getValue());
	}

	public void setIsCatchProp(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.IsCatchProp.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	public boolean getSetOnVersionChange() {
		return Utils.IsFlagSet(mFlags, eAnswerFlags.SetOnVersionChange.getValue());
	}

	public void setSetOnVersionChange(boolean value) {
		RefObject<Integer> flagsRef = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(flagsRef, eAnswerFlags.SetOnVersionChange.getValue(), value);
		mFlags = flagsRef.argvalue;
	}

	/**
	 * When _mData is empty, serializes the first non-null typed array into it (ints, decimals,
	 * strings, multi ints, multi decimals, value display), and each GenerateDataFrom... step nulls
	 * its array. An array obtained earlier from a ...Orig getter no longer belongs to this answer
	 * after this runs, and the next typed read parses _mData again.
	 */
	private String getmData() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mChoices != null) {
			GenerateDataFromChoices();
		}
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mDecChoices != null) {
			GenerateDataFromDecChoices();
		}
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mStringChoices != null) {
			GenerateDataFromStringChoices();
		}
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mMultiChoices != null) {
			GenerateDataFromMultiChoices();
		}
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mMultiDecimals != null) {
			GenerateDataFromMultiDecimals();
		}
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "") && mValueDisplay != null) {
			GenerateDataFromValueDisplay();
		}
		return _mData;
	}

	private void setmData(String value) {
		setmData(value, true);
	}

	/**
	 * The single path for replacing the data text outside the typed setters. It logs the old and
	 * new values when debugging, optionally stamps the current time, and nulls every typed array
	 * so each is reparsed from the new text.
	 */
	@SuppressWarnings("null")
	private void setmData(String value, boolean inSetTimestamp) {
		// Any exception while formatting the entry is swallowed, so debug logging cannot stop a
		// data change.
		if (mDbgList != null) {
			try {
				String s = "";
				s = String.format("T:%s OLD:[%s] New[%s]", System.currentTimeMillis(), _mData != null ? _mData : "NILL", value != null ? value : "NILL");
				mDbgList.add(s);
			} catch (Exception e) {
			}
		}
		if (inSetTimestamp)
			mTimeStamp = new Date();
		_mData = value;
		mChoices = null; // Reset all the answers objects that represents the
							// values
		mDecChoices = null;
		mStringChoices = null;
		mMultiChoices = null;
		mMultiDecimals = null;
		mValueDisplay = null;
	}

	/**
	 * True when the answer data, old data, additional text or comment is non-empty. It may
	 * serialize pending typed arrays as a side effect through IsEmpty.
	 */
	public boolean getHasData() {
		return (!IsEmpty()) || ((mOldData != null) && !DotNetToJavaStringHelper.stringsEqual(mOldData, "")) || ((mAdditionalText != null) && !DotNetToJavaStringHelper.stringsEqual(mAdditionalText, ""))
				|| ((mAnswerComment != null) && !DotNetToJavaStringHelper.stringsEqual(mAnswerComment, ""));

	}

	public String getAnsForCodeGen() {
		return getmData();
	}

	public void setAnsForCodeGen(String value) {
		setmData(value);
	}

	public String getTextAnswer() {
		return getmData();
	}

	public void setTextAnswer(String value) {
		setAnswerType(eAnswerType.String);
		setmData(value);
	}

	public String getPositionTopicsOnImageAnswer() {
		return getmData();
	}

	public void setPositionTopicsOnImageAnswer(String inJson) {
		setAnswerType(eAnswerType.PositionTopicsOnImage);
		setmData(inJson);
	}

	/**
	 * Calls getmData, so pending arrays are serialized first. An empty Integer[] serializes to ""
	 * and still counts as empty.
	 */
	public boolean IsEmpty() {
		return DotNetToJavaStringHelper.stringsEqual(getmData(), "") || getmData() == null;
	}

	public java.util.Date getDateTimeAnswer() {
		return GetDateTime();
	}

	/**
	 * Stores the date as the decimal text of Utils.ToNETFileTime. GetDateTime reads it back
	 * through Utils.FromNETFileTime because that text contains neither '/' nor ':'.
	 */
	public void setDateTimeAnswer(java.util.Date value) {
		setAnswerType(eAnswerType.DateTime);
		setmData(Long.toString(Utils.ToNETFileTime(value, true)));
	}

	public void setDateTimeAnswer(long inmillis) {
		setAnswerType(eAnswerType.DateTime);
		setmData(Long.toString(Utils.ToNETFileTime(inmillis)));
	}

	public double getDecAnswer() {
		return XMLConvert.ToDecimal(getmData());
	}

	/**
	 * Whole values are written as integers, so 3.0 becomes "3", while 2.5 goes through
	 * XMLConvert.ToString. If that conversion throws, Double.toString is used. Values beyond the
	 * long range cast to Long.MAX_VALUE or Long.MIN_VALUE, differ from the cast, and so also take
	 * the XMLConvert path.
	 */
	public void setDecAnswer(double value) {
		setAnswerType(eAnswerType.Decimal);
		try {
			// Whole values are written without a decimal part.
			if (value != (long) value)
				setmData(XMLConvert.ToString(value));
			else
				setmData(Long.toString((long) value));
		} catch (Exception e) {
			setmData(Double.toString(value));
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on empty data or on list text such as "4,9,".
	 */
	public int getNumAnswer() {
		return Integer.parseInt(getmData());
	}

	public void setNumAnswer(int value) {
		setAnswerType(eAnswerType.Int);
		setmData(new Integer(value).toString());
	}

	public int getIDAnswer() {
		return getNumAnswer();
	}

	/**
	 * setNumAnswer sets the type to Int and the next line overrides it, so these two calls must
	 * stay in this order.
	 */
	public void setIDAnswer(int value) {
		setNumAnswer(value);
		setAnswerType(eAnswerType.Answer);
	}

	public eAnswerType getAnswerType() {
		return mAnswerType;
	}

	public void setAnswerType(eAnswerType value) {
		mAnswerType = value;
	}

	/**
	 * Set additional text, converting to invariant format if available.
	 * 
	 * @param inText
	 * @param inConvertToLocal
	 *            - Indication that the doubles has the local culture decimal separator, and should be converted to invariant culture in order to parse back easy
	 */
	public void setAdditionalText(String inText, boolean inConvertToLocal) {
		// Normalizes first, then stores through setAdditionalText(String), which also drops
		// mAdditonalChoices.
		setAdditionalText(HandleAdditionalText_ConvertToInvariant(inText, inConvertToLocal));
	}

	public String getAdditionalTextRaw() {
		return mAdditionalText;
	}

	public String getAdditionalText(Question inQuestion) {
		return getAdditionalText(inQuestion, null);
	}

	/**
	 * Returns the stored text as is unless it is non-empty. In that case it parses the
	 * other-specify data and returns its plain text. List-source questions use the value-display
	 * form, with the conversion flag defaulting to false. Other questions use the choice form,
	 * where a null override lets each answer's numeric setting decide. Pending additional items
	 * are folded into the text first.
	 */
	public String getAdditionalText(Question inQuestion, Boolean inConvertToLocalOverride) {
		String retVal = mAdditionalText;
		if (DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "") && mAdditonalChoices != null) {
			GenerateAdditionalTextFromAdditionalChoices();
		}
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mAdditionalText)) {
			if (inQuestion.getQuestionType() == eQuestionType.eqtListSource) {
				retVal = GetOtherSpecAnswersValueDisplay(inQuestion, (inConvertToLocalOverride != null ? inConvertToLocalOverride.booleanValue() : false)).GetPlainText(this);
			} else {
				retVal = GetOtherSpecAnswersChoices(inQuestion, inConvertToLocalOverride).GetPlainText(this);
			}
		}
		return retVal;
	}

	/**
	 * Normalizes a numeric text through the local decimal format.<br>
	 * Doesn't convert if it can't be parsed as a double.<br>
	 * 
	 * @param inText
	 * @param inConvertToLocal
	 * @return
	 */
	static String HandleAdditionalText_ConvertToInvariant(String inText, boolean inConvertToLocal) {
		String retVal = inText;
		// With a local comma separator, "3,5" is parsed by the local format to 3.5 and rewritten
		// by XMLConvert.ToString. "3.5" has no comma and goes through Double.parseDouble. "abc"
		// throws and is returned unchanged. A false flag or an empty text is also returned as is.
		if (inConvertToLocal && !DotNetToJavaStringHelper.isNullOrEmpty(inText)) {
			try {
				char separator = XMLConvert.GetLocalFormat().getDecimalFormatSymbols().getDecimalSeparator();
				if (inText.contains(String.valueOf(separator))) {
					retVal = XMLConvert.ToString(XMLConvert.GetLocalFormat().parse(inText).doubleValue());
				} else {
					retVal = XMLConvert.ToString(Double.parseDouble(inText));
				}
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Normalizes a numeric text through the local decimal format.<br>
	 * Doesn't convert if it can't be parsed as a double.<br>
	 * 
	 * @param inText
	 * @param inConvertToLocal
	 * @return
	 */
	static String HandleAdditionalText_ConvertToLocal(String inText, boolean inConvertToLocal) {
		String retVal = inText;
		// Runs the same steps as HandleAdditionalText_ConvertToInvariant: a local-format parse
		// when the text contains the local separator, Double.parseDouble otherwise,
		// XMLConvert.ToString for the result, and the input unchanged on failure.
		if (inConvertToLocal && !DotNetToJavaStringHelper.isNullOrEmpty(inText)) {
			try {
				char separator = XMLConvert.GetLocalFormat().getDecimalFormatSymbols().getDecimalSeparator();
				if (inText.contains(String.valueOf(separator))) {
					retVal = XMLConvert.ToString(XMLConvert.GetLocalFormat().parse(inText).doubleValue());
				} else {
					retVal = XMLConvert.ToString(Double.parseDouble(inText));
				}
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Replaces the text and drops the item array, so the items are re-split from the new text on
	 * the next read.
	 */
	public void setAdditionalText(String value) {
		mAdditionalText = value;
		mAdditonalChoices = null;
	}

	/**
	 * The stored additional text as is, built from the additional choices when only they are set.
	 */
	public String getAdditionalText() {
		if (DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "") && mAdditonalChoices != null) {
			GenerateAdditionalTextFromAdditionalChoices();
		}
		return mAdditionalText;
	}

	/**
	 * Reads the per-topic JSON form; text without that form's prefix gives an empty data set.
	 */
	public MultiTopicOtherSpecifyData GetOtherSpecAnswersTopicChoices(Question inQuestion) {
		return MultiTopicOtherSpecifyData.CreateFromString(inQuestion, mAdditionalText);
	}

	public void SetOtherSpecAnswersTopicChoices(MultiTopicOtherSpecifyData inOtherSpecify) {
		setAdditionalText(inOtherSpecify.toString());
	}

	public MultiOtherSpecifyDataChoices GetOtherSpecAnswersChoices(Question inQuestion) {
		return GetOtherSpecAnswersChoices(inQuestion, null);
	}

	/**
	 * A null inConvertToLocal lets each other-specify answer's numeric setting decide the
	 * conversion. The selected choice IDs are passed so that a plain single text can be attached
	 * to the selected other-specify answer.
	 */
	public MultiOtherSpecifyDataChoices GetOtherSpecAnswersChoices(Question inQuestion, Boolean inConvertToLocal) {
		return MultiOtherSpecifyData.CreateFromString(inQuestion, mAdditionalText, inConvertToLocal, getChoicesIDsOrig());
	}

	public void SetOtherSpecAnswersChoices(MultiOtherSpecifyDataChoices inOtherSpecify) {
		// ToString needs this answer to find the selected other-specify choice when the question
		// stores a single text.
		setAdditionalText(inOtherSpecify.ToString(this));
	}

	public MultiOtherSpecifyDataValueDisplay GetOtherSpecAnswersValueDisplay(Question inQuestion) {
		return GetOtherSpecAnswersValueDisplay(inQuestion, false);
	}

	public MultiOtherSpecifyDataValueDisplay GetOtherSpecAnswersValueDisplay(Question inQuestion, Boolean inConvertToLocal) {
		// Passes the parsed value display so a plain text can be keyed to the first other-specify
		// entry.
		return MultiOtherSpecifyData.CreateFromString(inQuestion, mAdditionalText, inConvertToLocal, getValueDisplay());
	}

	public void SetOtherSpecAnswersValueDisplay(MultiOtherSpecifyDataValueDisplay inOtherSpecify) {
		setAdditionalText(inOtherSpecify.ToString(this));
	}

	/**
	 * Joins any pending comment items into mAnswerComment before returning it.
	 */
	public String getAnswerComment() {
		if (DotNetToJavaStringHelper.stringsEqual(mAnswerComment, "") && mAdditonalComments != null) {
			GenerateAnswerCommentFromAdditionalComments();
		}
		return mAnswerComment;
	}

	public void setAnswerComment(String value) {
		mAnswerComment = value;
		mAdditonalComments = null;
	}

	/**
	 * The debug setting is read only here, at construction. Reset(true) restarts an existing list
	 * but never creates one.
	 */
	private void InitDbg() {
		if (GenInfoBase.getDbgSbjAns()) {
			mDbgList = new ArrayList<String>();
		}
	}

	/**
	 * this(...) stores the question ID and already calls InitDbg; the second call replaces that
	 * list with a new empty one.
	 */
	public SubjectAnswer(Question inQuestion) {
		this(inQuestion.getID());
		InitDbg();
	}

	/**
	 * When the cache is 0 and the data is non-empty, counts by parsing the integer choices, so
	 * "4,9," gives 2.
	 */
	public int getNumOfChoices() {
		if (mNumOfChoices == 0 && !DotNetToJavaStringHelper.stringsEqual(getmData(), "")) {
			mNumOfChoices = getChoicesNumsOrig().length;
		}
		return mNumOfChoices;
	}

	public int getNumOfStringChoices() {
		if (mNumOfStringChoices == 0 && !DotNetToJavaStringHelper.stringsEqual(getmData(), "")) {
			mNumOfStringChoices = getChoicesStringOrig().length;
		}
		return mNumOfStringChoices;
	}

	/**
	 * Reads mAdditionalText straight from the field, so pending additional items are not folded in
	 * before counting.
	 */
	public int getNumOfAdditonalChoices() {
		if (mNumOfAdditionalChoices == 0 && !DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "")) {
			mNumOfAdditionalChoices = getAdditionalChoicesOrig().length;
		}
		return mNumOfAdditionalChoices;
	}

	public int getNumOfAdditionalComments() {
		if (mNumOfAdditionalComments == 0 && !DotNetToJavaStringHelper.stringsEqual(mAnswerComment, "")) {
			mNumOfAdditionalComments = getAdditonalCommentsOrig().length;
		}
		return mNumOfAdditionalComments;
	}

	public void Reset() {
		Reset(false);
	}

	/**
	 * Clears the answer content, additional text and typed caches but keeps the question, subject,
	 * iteration value, comment and timestamp; setmData runs without stamping the time. inFullReset
	 * also clears flags, scale IDs, topic order, iteration ID, index and name, type, null and
	 * visited states, comment and old data.
	 */
	public void Reset(boolean inFullReset) {
		mHighestNumOfMultiChoices = 0;
		mNumOfChoices = 0;
		mNumOfStringChoices = 0;
		mNumOfAdditionalChoices = 0;
		mNumOfAdditionalComments = 0;
		setmData("", false);
		mAdditionalText = "";
		mChoices = null;
		mDecChoices = null;
		mStringChoices = null;
		mMultiChoices = null;
		mMultiDecimals = null;
		mAdditonalChoices = null;
		mValueDisplay = null;
		setHasCode(false);
		// A never-set packed counter becomes 0, so later setDuration and setVisits start from a
		// non-negative base.
		if (mPrevQuesIdx == -1)
			mPrevQuesIdx = 0;

		if (inFullReset) {
			mFlags = 0;
			mScaleID = -1;
			mTopicScaleID = -1;
			mTimeStamp = Utils.MinSQLTime;
			mTopicsOrder = "";
			mTopicsOrderDic = null;
			mAnswerIdx = -1;
			mAnswerType = eAnswerType.None;
			setIterationID(-1);
			// Copies the -1 just set, so the iteration index and ID both end at -1.
			setIterationIdx(getIterationID());
			setIterationName("");
			setIsNullAnswer(true);
			setVisited(false);
			mAnswerComment = "";
			mOldData = null;
			mAdditonalComments = null;

			// Only an existing debug list is restarted. Its history is dropped, leaving a single
			// FULL RESET entry.
			if (mDbgList != null) {
				mDbgList = new ArrayList<String>();
				String s = String.format("T:%s FULL RESET", System.currentTimeMillis());

				mDbgList.add(s);
			}
		}
	}

	/**
	 * Searches every topic's list, skipping null topics.
	 */
	public boolean ExistChoiceMultiID(int inChoiceID) {
		boolean z;
		z = false;

		Integer[][] choiceMultiIDs = getChoicesMultiIDsOrig();
		for (Integer[] topic : choiceMultiIDs) {
			if (topic != null && Utils.Contains(topic, inChoiceID)) {
				z = true;
				break;
			}
		}
		return z;
	}

	/**
	 * Looks up by raw array position, not by the topic order. A position past the end, or a null
	 * topic, returns false.
	 */
	public boolean ExistChoiceMultiIDForTopicIndex(int inTopicIndex, int inChoiceID) {
		final Integer[][] choiceMultiIDs = getChoicesMultiIDsOrig();
		if (choiceMultiIDs.length > inTopicIndex) {
			final Integer[] choiceIDs = choiceMultiIDs[inTopicIndex];
			if (choiceIDs != null) {
				return Utils.Contains(choiceIDs, inChoiceID);
			}
		}
		return false;
	}

	/**
	 * Resolves the topic through the topic order (GetTopicProperIndex) before searching its list.
	 */
	public boolean ExistChoiceMultiIDForTopic(Topic inTopic, int inChoiceID) {
		Integer[] choiceIDs = getChoicesMultiIDs().GetProperChoice(inTopic);
		if (choiceIDs != null) {
			return Utils.Contains(choiceIDs, inChoiceID);
		}
		return false;
	}

	public boolean ExistChoiceID(int inChoiceID) {
		Integer[] choiceIDs = getChoicesIDsOrig();
		return Utils.Contains(choiceIDs, inChoiceID);
	}

	public boolean ExistChoiceDec(double inChoice) {
		Double[] choices = getChoicesDecOrig();
		return Utils.Contains(choices, inChoice);
	}

	public boolean ExistChoiceString(String inChoice) {
		String[] choices = getChoicesStringOrig();
		return Utils.Contains(choices, inChoice);
	}

	public boolean ExistValueDisplay(String inValue) {
		return getValueDisplay().ExistValueDisplay(inValue);
	}

	public boolean ExistValueDisplayOtherSpecify(int inValue) {
		return getValueDisplay().ExistValueDisplayOtherSpecify(inValue);
	}

	public boolean ExistValueDisplayOtherSpecifyKey(String inValue) {
		return getValueDisplay().ExistValueDisplayOtherSpecifyKey(inValue);
	}

	public boolean ExistChoiceNum(int inChoice) {
		Integer[] choiceNums = getChoicesNumsOrig();
		return Utils.Contains(choiceNums, inChoice);
	}

	public boolean ExistAdditionalChoice(String inChoice) {
		return Utils.Contains(getAdditionalChoicesOrig(), inChoice);
	}

	/**
	 * When the cached maximum is 0 and the data text is empty, rebuilds it by passing the parsed
	 * lists back through setChoicesMultiIDs. That call also sets the type to MultiMultiAnswer and
	 * stamps the current time.
	 */
	public int getHighestNumOfMultiChoices() {
		if (mHighestNumOfMultiChoices == 0 && DotNetToJavaStringHelper.isNullOrEmpty(_mData))
		{
			// Recalculate the highest number of choices from the current multi choices
			setChoicesMultiIDs(getChoicesMultiIDsOrig());
		}
		return mHighestNumOfMultiChoices;
	}

	/**
	 * Parses _mData only when the decimal cache is null, then returns the cached array itself.
	 * Writing into the returned array changes the pending answer.
	 */
	private Double[] getChoicesDecOrig() {
		GenerateDecChoicesFromData();
		return mDecChoices;
	}

	public Choices<Double> getChoicesDec() {
		return new Choices<Double>(this, getChoicesDecOrig());
	}

	public void setChoicesDec(double[] value) {
		setChoicesDec(Utils.ToDoubleArray(value));
	}

	/**
	 * Stores the array itself, not a copy, empties _mData so getmData rebuilds it, and stamps the
	 * current time. A null array gives a count of 0.
	 */
	public void setChoicesDec(Double[] value) {
		setAnswerType(eAnswerType.MultiDecimal);
		mDecChoices = value;
		mNumOfChoices = value != null ? value.length : 0;
		mTimeStamp = new Date();
		_mData = "";
	}

	private Integer[][] getChoicesMultiIDsOrig() {
		GenerateChoicesMultiIDsFromData();
		return mMultiChoices;
	}

	public Choices<Integer[]> getChoicesMultiIDs() {
		return new Choices<Integer[]>(this, getChoicesMultiIDsOrig());
	}

	/**
	 * Also records the longest non-null topic list: [[1,2,3],null,[4]] gives 3.
	 */
	public void setChoicesMultiIDs(Integer[][] value) {
		setAnswerType(eAnswerType.MultiMultiAnswer);
		mMultiChoices = value;
		mHighestNumOfMultiChoices = 0;
		if (value != null) {
			for (Integer[] topic : value) {
				if (topic != null) {
					mHighestNumOfMultiChoices = Math.max(mHighestNumOfMultiChoices, topic.length);
				}
			}
		}
		mTimeStamp = new Date();
		_mData = "";
	}

	/**
	 * Boxes each row and keeps null rows as null, so topic positions do not shift.
	 */
	public void setChoicesMultiIDs(int[][] value) {
		Integer[][] temp = null;
		if (value != null) {
			temp = new Integer[value.length][];
		}
		if (value != null) {
			int idx = 0;
			for (int[] topic : value) {
				if (topic != null) {
					temp[idx++] = Utils.ToIntegerArray(topic);
				} else {
					temp[idx++] = null;
				}
			}
		}
		setChoicesMultiIDs(temp);
	}

	private Double[][] getChoicesMultiDecimalsOrig() {
		GenerateChoicesMultiDecimalsFromData();
		return mMultiDecimals;
	}

	public Choices<Double[]> getChoicesMultiDecimals() {
		return new Choices<Double[]>(this, getChoicesMultiDecimalsOrig());
	}

	/**
	 * Here mNumOfChoices counts topics, not values.
	 */
	public void setChoicesMultiDecimals(Double[][] value) {
		setAnswerType(eAnswerType.MultiMultiDecimal);
		mMultiDecimals = value;
		mNumOfChoices = value != null ? value.length : 0;
		mTimeStamp = new Date();
		_mData = "";
	}

	public void setChoicesMultiDecimals(double[][] value) {
		Double[][] temp = null;
		if (value != null) {
			temp = new Double[value.length][];
		}
		if (value != null) {
			int idx = 0;
			for (double[] topic : value) {
				if (topic != null) {
					temp[idx++] = Utils.ToDoubleArray(topic);
				} else {
					temp[idx++] = null;
				}
			}
		}
		setChoicesMultiDecimals(temp);
	}

	public ValueDisplays getValueDisplay() {
		GenerateValueDisplayFromData();
		return mValueDisplay;
	}

	/**
	 * Stores a copy made by Clone, so later edits to inValue do not change this answer.
	 */
	public void setValueDisplay(ValueDisplays inValue) {
		setAnswerType(eAnswerType.ValueDisplay);
		mValueDisplay = inValue.Clone();

		mTimeStamp = new Date();
		_mData = "";
	}

	/**
	 * Loops through the old answer and the new answer. If the new answer doesn't have data, and old one has, the old anser's data will be copied.
	 * 
	 * @param inTopics
	 *            - the topics to loop through.
	 * @param inPrevious
	 *            - the old answer
	 */
	public void AddPrevious(Topics inTopics, SubjectAnswer inPrevious) {
		// Only the five list types are merged; any other answer type is left as it is. Each merge
		// writes its result back through the matching setter, so the array comes out in topic
		// index order, _mData is rebuilt and the timestamp renewed.
		switch (getAnswerType()) {
		case MultiString:
			setStringChoices(AddPrevious(String.class, inTopics, inPrevious.getChoicesString(), getChoicesString(), ""));
			break;

		case MultiDecimal:
			setChoicesDec(AddPrevious(Double.class, inTopics, inPrevious.getChoicesDec(), getChoicesDec(), SubjectAnswer.kMissingDecimal));
			break;

		case MultiInt:
			setChoicesNums(AddPrevious(Integer.class, inTopics, inPrevious.getChoicesNums(), getChoicesNums(), -1));
			break;

		case MultiAnswer:
			setChoicesIDs(AddPrevious(Integer.class, inTopics, inPrevious.getChoicesIDs(), getChoicesIDs(), -1));
			break;

		case MultiMultiAnswer:
			setChoicesMultiIDs(AddPrevious(Integer[].class, inTopics, inPrevious.getChoicesMultiIDs(), getChoicesMultiIDs(), null));
			break;
		}
	}

	/**
	 * Both lists are laid out by topic index, with inDefault for topics that have no slot. A new
	 * slot that is null or equals inDefault takes the old value: with default -1, old [5,6,7] and
	 * new [-1,8,-1] give [5,8,7]. For Integer[] the default is null, so only null topics are
	 * filled.
	 */
	private <T> T[] AddPrevious(Class<T> inClass, Topics inTopics, Choices<T> inOld, Choices<T> inNew, T inDefault) {
		T[] sortedOld = inOld.GetSortedData(inClass, inTopics, inDefault);
		T[] sortedNew = inNew.GetSortedData(inClass, inTopics, inDefault);
		for (int i = 0; i < sortedNew.length; i++) {
			if (sortedNew[i] == null || sortedNew[i].equals(inDefault)) {
				sortedNew[i] = sortedOld[i];
			}
		}
		return sortedNew;
	}

	/**
	 * Number choices and ID choices share mChoices and this parser.
	 */
	public Integer[] getChoicesNumsOrig() {
		GenerateChoicesFromData();
		return mChoices;
	}

	public Choices<Integer> getChoicesNums() {
		return new Choices<Integer>(this, getChoicesNumsOrig());
	}

	public void setChoicesNums(int[] value) {
		setChoicesNums(Utils.ToIntegerArray(value));
	}

	public void setChoicesNums(Integer[] value) {
		setAnswerType(eAnswerType.MultiInt);
		mChoices = value;
		mNumOfChoices = value != null ? value.length : 0;
		mTimeStamp = new Date();
		_mData = "";
	}

	public Integer[] getChoicesIDsOrig() {
		return getChoicesNumsOrig();
	}

	public Choices<Integer> getChoicesIDs() {
		return new Choices<Integer>(this, getChoicesIDsOrig());
	}

	public void setChoicesIDs(int[] value) {
		setChoicesIDs(Utils.ToIntegerArray(value));
	}

	/**
	 * ID choices and number choices share mChoices and the same text form; only the answer type,
	 * set last, tells them apart.
	 */
	public void setChoicesIDs(Integer[] value) {
		setChoicesNums(value);
		setAnswerType(eAnswerType.MultiAnswer);
	}

	private String[] getChoicesStringOrig() {
		GenerateStringChoicesFromData();
		return mStringChoices;
	}

	public Choices<String> getChoicesString() {
		return new Choices<String>(this, getChoicesStringOrig());
	}

	/**
	 * Keeps the array itself. mNumOfStringChoices is set later, when GenerateDataFromStringChoices
	 * serializes the array.
	 */
	public void setStringChoices(String[] value) {
		setAnswerType(eAnswerType.MultiString);
		mStringChoices = value;
		mTimeStamp = new Date();
		_mData = "";
	}

	private String[] getAdditionalChoicesOrig() {
		GenerateAdditionalChoicesFromAdditionalText();
		return mAdditonalChoices;
	}

	public Choices<String> getAdditionalChoices() {
		return new Choices<String>(this, getAdditionalChoicesOrig());
	}

	/**
	 * Copies the elements into a new array, so the caller's array is not shared; null clears the
	 * items. The text is emptied so getAdditionalText rebuilds it from these items.
	 */
	public void setAdditionalChoices(String[] value) {
		if (value != null) {
			mAdditonalChoices = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				mAdditonalChoices[i] = value[i];
			}
		} else
		{
			mAdditonalChoices = value;
		}

		mAdditionalText = "";

	}

	private String[] getAdditonalCommentsOrig() {
		GenerateAdditionalCommetsFromAnswerComment();
		return mAdditonalComments;
	}

	public Choices<String> getAdditonalComments() {
		return new Choices<String>(this, getAdditonalCommentsOrig());
	}

	/**
	 * Same copy-and-empty rule as setAdditionalChoices, applied to the comment items and
	 * mAnswerComment.
	 */
	public void setAdditonalComments(String[] value) {
		if (value != null) {
			mAdditonalComments = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				mAdditonalComments[i] = value[i];
			}
		} else
		{
			mAdditonalComments = value;
		}

		mAnswerComment = "";
	}

	/**
	 * Splits on commas, keeping trailing empty parts, then skips empty parts and any part that
	 * XMLConvert.MultiParseDouble rejects by throwing. The count is the number of parsed values,
	 * so "1.5,2," gives two values. Null or empty input gives an empty array and 0.
	 */
	public static Double[] SplitDecChoices(String inData, RefObject<Integer> outNumOfChoices) {
		Double[] retVal;
		if (inData != null && !DotNetToJavaStringHelper.stringsEqual(inData, "")) {
			String[] split = inData.split(kChoicesDelim, -1);
			ArrayList<Double> list = new ArrayList<Double>();
			for (String strChoice : split) {
				try {
					if (!DotNetToJavaStringHelper.stringsEqual(strChoice, "")) {
						list.add(XMLConvert.MultiParseDouble(strChoice));
					}
				} catch (Exception e) {
				}
			}
			retVal = new Double[list.size()];
			retVal = list.toArray(retVal);
			outNumOfChoices.argvalue = retVal.length;
		} else {
			outNumOfChoices.argvalue = 0;
			retVal = new Double[0];
		}
		return retVal;
	}

	/**
	 * Splits on kAdditionalChoicesDelim through Utils.SplitStringWithSepartorAfterSuffix. Null or
	 * empty input gives an empty array and 0.
	 */
	public static String[] SplitStrChoices(String inData, RefObject<Integer> outNumOfChoices) {
		String[] retVal;
		if (inData != null && !DotNetToJavaStringHelper.stringsEqual(inData, "")) {
			retVal = Utils.SplitStringWithSepartorAfterSuffix(inData, kAdditionalChoicesDelim);
			outNumOfChoices.argvalue = retVal.length;
		} else {
			outNumOfChoices.argvalue = 0;
			retVal = new String[0];
		}
		return retVal;
	}

	/**
	 * Topics are split on ';' and numbers on ','; an empty topic part becomes null. String.split
	 * drops trailing empty parts, so "1;2;;" reads back as two topics.
	 */
	public static Double[][] SplitChoicesMultiDecimals(String inData) {
		Double[][] retVal;
		if (DotNetToJavaStringHelper.isNullOrEmpty(inData)) {
			retVal = new Double[0][];
		} else {
			String[] topics = inData.split(kChoicesMultiDelim);
			ArrayList<Double[]> topicsList = new ArrayList<Double[]>();
			for (String topic : topics) {
				try {
					if (!DotNetToJavaStringHelper.isNullOrEmpty(topic)) {
						topicsList.add(SplitChoicesDecimal(topic));
					} else {
						topicsList.add(null);
					}
				} catch (Exception e) {
				}
			}
			retVal = new Double[topicsList.size()][];
			retVal = topicsList.toArray(retVal);
		}
		return retVal;
	}

	/**
	 * Same layout as SplitChoicesMultiDecimals: "1,2;;3" gives [[1,2],null,[3]] with a highest
	 * count of 2. Both counters are unboxed by Math.max and Math.min, so callers must seed them
	 * with numbers. The highest counter keeps its seed when the seed is larger.
	 */
	public static Integer[][] SplitChoicesMulti(String inData, RefObject<Integer> outHighestNumOfChoices, RefObject<Integer> outLowestNumOfChoices) {
		Integer[][] retVal;
		if (DotNetToJavaStringHelper.isNullOrEmpty(inData)) {
			outHighestNumOfChoices.argvalue = 0;
			outLowestNumOfChoices.argvalue = 0;
			retVal = new Integer[0][];
		} else {
			String[] topics = inData.split(kChoicesMultiDelim);
			ArrayList<Integer[]> topicsList = new ArrayList<Integer[]>();
			RefObject<Integer> outChoiceCount = new RefObject<Integer>(null);
			for (String topic : topics) {
				try {
					if (!DotNetToJavaStringHelper.isNullOrEmpty(topic)) {
						topicsList.add(SplitChoices(topic, outChoiceCount));
						outHighestNumOfChoices.argvalue = Math.max(outHighestNumOfChoices.argvalue, outChoiceCount.argvalue);
						outLowestNumOfChoices.argvalue = Math.min(outLowestNumOfChoices.argvalue, outChoiceCount.argvalue);
					} else {
						topicsList.add(null);
					}
				} catch (Exception e) {
				}
			}
			retVal = new Integer[topicsList.size()][];
			retVal = topicsList.toArray(retVal);
		}
		return retVal;
	}

	/**
	 * Parts are trimmed, so " 4, 9," as written by AddChoiceNum reads as [4,9]. Empty and
	 * non-integer parts are skipped silently, and the count reports only parsed values.
	 */
	public static Integer[] SplitChoices(String inData, RefObject<Integer> outNumOfChoices) {
		Integer[] retVal;
		if (inData != null && !DotNetToJavaStringHelper.stringsEqual(inData, "")) {
			String[] split = inData.split(kChoicesDelim);
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (String strChoice : split) {
				try {
					if (!DotNetToJavaStringHelper.stringsEqual(strChoice, "")) {
						int parsed = Integer.parseInt(strChoice.trim());
						list.add(new Integer(parsed));
					}
				} catch (Exception e) {
				}
			}
			retVal = new Integer[list.size()];
			retVal = list.toArray(retVal);
			outNumOfChoices.argvalue = retVal.length;
		} else {
			outNumOfChoices.argvalue = 0;
			retVal = new Integer[0];
		}
		return retVal;
	}

	/**
	 * Like SplitChoices but parses with Double.parseDouble and reports no count;
	 * SplitChoicesMultiDecimals uses it once per topic.
	 */
	public static Double[] SplitChoicesDecimal(String inData) {
		Double[] retVal;
		if (inData != null && !DotNetToJavaStringHelper.stringsEqual(inData, "")) {
			String[] split = inData.split(kChoicesDelim);
			ArrayList<Double> list = new ArrayList<Double>();
			for (String strChoice : split) {
				try {
					if (!DotNetToJavaStringHelper.stringsEqual(strChoice, "")) {
						double parsed = Double.parseDouble(strChoice.trim());
						list.add(new Double(parsed));
					}
				} catch (Exception e) {
				}
			}
			retVal = new Double[list.size()];
			retVal = list.toArray(retVal);
		} else {
			retVal = new Double[0];
		}
		return retVal;
	}

	/**
	 * The ...FromData methods are the read direction. Each fills its own cache from _mData only
	 * when that cache is null, so a cache set by a setter (with _mData emptied) is kept instead of
	 * being replaced by a parse of the empty text.
	 */
	protected void GenerateDecChoicesFromData() {
		if (mDecChoices == null) {
			RefObject<Integer> numOfChoicesRef = new RefObject<Integer>(mNumOfChoices);
			mDecChoices = SplitDecChoices(_mData, numOfChoicesRef);
			mNumOfChoices = numOfChoicesRef.argvalue;
		}
	}

	/**
	 * Seeds the highest count with the cached value and the lowest with Integer.MAX_VALUE; only
	 * the highest count is kept.
	 */
	protected void GenerateChoicesMultiIDsFromData() {
		if (mMultiChoices == null) {
			RefObject<Integer> highestRef = new RefObject<Integer>(mHighestNumOfMultiChoices);
			RefObject<Integer> lowestRef = new RefObject<Integer>(Integer.MAX_VALUE);
			mMultiChoices = SplitChoicesMulti(_mData, highestRef, lowestRef);
			mHighestNumOfMultiChoices = highestRef.argvalue;
		}
	}

	/**
	 * Stores the number of topics in mNumOfChoices.
	 */
	protected void GenerateChoicesMultiDecimalsFromData() {
		if (mMultiDecimals == null) {
			mMultiDecimals = SplitChoicesMultiDecimals(_mData);
			mNumOfChoices = mMultiDecimals.length;
		}
	}

	protected void GenerateChoicesFromData() {
		if (mChoices == null) {
			RefObject<Integer> numOfChoicesRef = new RefObject<Integer>(mNumOfChoices);
			mChoices = SplitChoices(_mData, numOfChoicesRef);
			mNumOfChoices = numOfChoicesRef.argvalue;
		}
	}

	/**
	 * Builds a fresh ValueDisplays from _mData; an empty text gives an empty map.
	 */
	private void GenerateValueDisplayFromData() {
		if (mValueDisplay == null) {
			mValueDisplay = new ValueDisplays(_mData);
		}
	}

	protected void GenerateStringChoicesFromData() {
		if (mStringChoices == null) {
			if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
				mNumOfStringChoices = 0;
				mStringChoices = new String[0];
			} else {
				mStringChoices = Utils.SplitStringWithSepartorAfterSuffix(_mData,kAdditionalChoicesDelim);  

				mNumOfStringChoices = mStringChoices.length;
			}
		}
	}

	protected void GenerateAdditionalChoicesFromAdditionalText() {
		if (mAdditonalChoices == null) {
			if (DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "")) {
				mNumOfAdditionalChoices = 0;
				mAdditonalChoices = new String[0];
			} else {
				mAdditonalChoices = Utils.SplitStringWithSepartorAfterSuffix(mAdditionalText,kAdditionalChoicesDelim);
				mNumOfAdditionalChoices = mAdditonalChoices.length;
			}
		}
	}

	protected void GenerateAdditionalCommetsFromAnswerComment() {
		if (mAdditonalComments == null) {
			if (DotNetToJavaStringHelper.stringsEqual(mAnswerComment, "")) {
				mNumOfAdditionalComments = 0;
				mAdditonalComments = new String[0];
			} else {
				mAdditonalComments = Utils.SplitStringWithSepartorAfterSuffix(mAnswerComment,kAdditionalChoicesDelim);
				mNumOfAdditionalComments = mAdditonalComments.length;
			}
		}
	}

	/**
	 * The GenerateDataFrom... methods are the write direction. When _mData is empty they serialize
	 * their array into it and null the array: [4,9] becomes "4,9," with a count of 2. When _mData
	 * already has text they do nothing and the array stays.
	 */
	protected void GenerateDataFromChoices() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			mNumOfChoices = 0;
			if (mChoices != null) {
				_mData = BuildString(mChoices);
				mNumOfChoices = mChoices.length;
			}
			mChoices = null;
		}
	}

	protected void GenerateDataFromDecChoices() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			mNumOfChoices = 0;
			if (mDecChoices != null) {
				_mData = BuildString(mDecChoices);
				mNumOfChoices = mDecChoices.length;
			}
			mDecChoices = null;
		}
	}

	/**
	 * Each value is written with XMLConvert.ToString followed by a comma, including the last one.
	 * An empty array gives "", and a null array throws NullPointerException on its length.
	 */
	public static String BuildString(Double[] inData)
	{
		StringBuilder sb = new StringBuilder(inData.length * 3);
		for (Double choice : inData) {
			sb.append(XMLConvert.ToString(choice));
			sb.append(kChoicesDelim);

		}
		return sb.toString();
	}

	/**
	 * Uses each Integer's string form, so a null element is written as "null", which SplitChoices
	 * later skips as unparsable.
	 */
	public static String BuildString(Integer[] inData) {
		StringBuilder sb = new StringBuilder(inData.length * 3);
		for (Integer choice : inData) {
			sb.append(choice);
			sb.append(kChoicesDelim);
		}
		return sb.toString();
	}

	/**
	 * A null element is written as an empty item so positions are kept: ["a",null] becomes
	 * "a_*%*__*%*_".
	 */
	protected void GenerateDataFromStringChoices() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			mNumOfStringChoices = 0;
			if (mStringChoices != null) {
				StringBuilder sb = new StringBuilder();
				for (String choice : mStringChoices) {
					if (choice == null) {
						sb.append(String.format("%1$s%2$s", "", kAdditionalChoicesDelim));
					} else {
						sb.append(String.format("%1$s%2$s", choice, kAdditionalChoicesDelim));
					}
				}
				_mData = sb.toString();
				mNumOfStringChoices = mStringChoices.length;
			}
			mStringChoices = null;
		}
	}

	/**
	 * Joins topics with ';' and values with ',' without a trailing delimiter; a null topic leaves
	 * an empty part. [[1,2],null,[3]] gives "1,2;;3" and records 2 as the highest list length.
	 */
	private void GenerateDataFromMultiChoices() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			mHighestNumOfMultiChoices = 0;
			if (mMultiChoices != null) {
				boolean isFirstTopic = true;
				StringBuilder sb = new StringBuilder();
				for (Integer[] topic : mMultiChoices) {
					boolean isFirstAnswer = true;
					if (!isFirstTopic) {
						sb.append(kChoicesMultiDelim);
					} else {
						isFirstTopic = false;
					}
					if (topic != null) {
						for (Integer choice : topic) {
							if (!isFirstAnswer) {
								sb.append(String.format("%1$s%2$s", kChoicesDelim, choice));
							} else {
								sb.append(choice);
								isFirstAnswer = false;
							}
						}
						mHighestNumOfMultiChoices = Math.max(mHighestNumOfMultiChoices, topic.length);
					}
				}
				_mData = sb.toString();
			}
			mMultiChoices = null;
		}
	}

	/**
	 * Same layout as GenerateDataFromMultiChoices, with XMLConvert.ToString for each value;
	 * mNumOfChoices is not touched.
	 */
	private void GenerateDataFromMultiDecimals() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			if (mMultiDecimals != null) {
				boolean isFirstTopic = true;
				StringBuilder sb = new StringBuilder();
				for (Double[] topic : mMultiDecimals) {
					boolean isFirstAnswer = true;
					if (!isFirstTopic) {
						sb.append(kChoicesMultiDelim);
					} else {
						isFirstTopic = false;
					}
					if (topic != null) {
						for (Double choice : topic) {
							if (!isFirstAnswer) {
								sb.append(String.format("%1$s%2$s", kChoicesDelim, XMLConvert.ToString(choice)));
							} else {
								sb.append(XMLConvert.ToString(choice));
								isFirstAnswer = false;
							}
						}
					}
				}
				_mData = sb.toString();
			}
			mMultiDecimals = null;
		}
	}

	/**
	 * Delegates to ValueDisplays.GenerateData, which writes one key/display entry per map entry in
	 * insertion order.
	 */
	protected void GenerateDataFromValueDisplay() {
		if (DotNetToJavaStringHelper.stringsEqual(_mData, "")) {
			if (mValueDisplay != null) {
				_mData = mValueDisplay.GenerateData();
			}
			mValueDisplay = null;
		}
	}

	/**
	 * Joins the items with kAdditionalChoicesDelim through the helper's join, then appends one
	 * more delimiter only when there are two or more items, so a single item gets no trailing
	 * delimiter. An empty array leaves the text "" and the count 0.
	 */
	protected void GenerateAdditionalTextFromAdditionalChoices() {
		if (DotNetToJavaStringHelper.stringsEqual(mAdditionalText, "")) {
			mAdditionalText = "";
			mNumOfAdditionalChoices = 0;
			if (mAdditonalChoices != null) {
				if (mAdditonalChoices.length > 0) {
					mNumOfAdditionalChoices = mAdditonalChoices.length;
					mAdditionalText = DotNetToJavaStringHelper.join(kAdditionalChoicesDelim, mAdditonalChoices, 0, mNumOfAdditionalChoices);
					if (mNumOfAdditionalChoices > 1) {
						mAdditionalText += kAdditionalChoicesDelim;
					}
				}
			}
			mAdditonalChoices = null;
		}
	}

	/**
	 * Same rule as GenerateAdditionalTextFromAdditionalChoices, for comment items joined through
	 * Utils.Join.
	 */
	protected void GenerateAnswerCommentFromAdditionalComments() {
		if (DotNetToJavaStringHelper.stringsEqual(mAnswerComment, "")) {
			mNumOfAdditionalComments = 0;
			if (mAdditonalComments != null) {
				if (mAdditonalComments.length > 0) {
					mNumOfAdditionalComments = mAdditonalComments.length;
					mAnswerComment = Utils.Join(kAdditionalChoicesDelim, mAdditonalComments, 0, mNumOfAdditionalComments);

					if (mNumOfAdditionalComments > 1) {
						mAnswerComment += kAdditionalChoicesDelim;
					}
				}
			}
			mAdditonalComments = null;
		}
	}

	/**
	 * Builds an int[] from the data text with its own parsing, independent of the mChoices cache,
	 * and overwrites mNumOfChoices with the slot count it uses.
	 */
	public int[] getChoicesOld() {
		int[] choices;
		if (DotNetToJavaStringHelper.stringsEqual(getmData(), "")) {
			choices = new int[0];
			mNumOfChoices = 0;
		} else {
			mNumOfChoices = getmData().split(kChoicesDelim).length - 1;
			choices = new int[mNumOfChoices];
			if (mNumOfChoices > 0) {
				int i = 0;
				for (String strChoice : getmData().split(kChoicesDelim, -1)) {
					try {
						if (!DotNetToJavaStringHelper.stringsEqual(strChoice, "")) {
							choices[i] = Integer.parseInt(strChoice);
						}
						i++;
					} catch (Exception e) {
					}
				}
			}
		}
		return choices;
	}

	/**
	 * Writes each value as " n," (the same form AddChoiceNum uses) through setmData, which stamps
	 * the time. The first setmData("") is logged as its own debug entry.
	 */
	public void setChoicesOld(int[] value) {
		setmData("");
		StringBuilder sb = new StringBuilder(value.length * 3);
		for (int choice : value) {
			sb.append(String.format(" %1$s%2$s", choice, kChoicesDelim));
		}
		setmData(sb.toString());
		mNumOfChoices = value.length;

	}

	/**
	 * Choice values are stored as milliseconds, so 1500 becomes 1.5. An index past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double GetStopperTime(int inStopperIndex) {
		return getChoicesNumsOrig()[inStopperIndex] / 1000.0;
	}

	/**
	 * Writes into the cached array; the repeated ...Orig calls return that same array while the
	 * cache is set. The array is then handed back to the setter, which empties _mData so the
	 * change gets serialized, sets the type to MultiInt and stamps the time. An index past the end
	 * is ignored.
	 */
	public void SetChoiceNum(int inChoiceIdx, int inChoice) {
		if (getChoicesNumsOrig().length > inChoiceIdx) {
			getChoicesNumsOrig()[inChoiceIdx] = inChoice;
			setChoicesNums(getChoicesNumsOrig());
		}
	}

	public void SetChoiceDec(int inChoiceIdx, double inChoice) {
		if (getChoicesDecOrig().length > inChoiceIdx) {
			getChoicesDecOrig()[inChoiceIdx] = inChoice;
			setChoicesDec(getChoicesDecOrig());
		}
	}

	/**
	 * Same pattern as SetChoiceNum, ending with the type set to MultiAnswer.
	 */
	public void SetChoiceID(int inChoiceIdx, int inChoiceID) {
		if (getChoicesIDsOrig().length > inChoiceIdx) {
			getChoicesIDsOrig()[inChoiceIdx] = inChoiceID;
			setChoicesIDs(getChoicesIDsOrig());
		}
	}

	/**
	 * Same pattern; setChoicesMultiIDs also recomputes the longest topic list.
	 */
	public void SetChoiceMultiID(int inChoiceIdx, Integer[] inChoiceID) {
		if (getChoicesMultiIDsOrig().length > inChoiceIdx) {
			getChoicesMultiIDsOrig()[inChoiceIdx] = inChoiceID;
			setChoicesMultiIDs(getChoicesMultiIDsOrig());
		}
	}

	public void SetStringChoice(int inChoiceIdx, String inStringChoice) {
		if (getChoicesStringOrig().length > inChoiceIdx) {
			getChoicesStringOrig()[inChoiceIdx] = inStringChoice;
			setStringChoices(getChoicesStringOrig());
			
		}
	}

	/**
	 * setAdditionalChoices copies the array and empties mAdditionalText, so the change reaches the
	 * text on the next read.
	 */
	public void SetAdditionalChoice(int inChoiceIdx, String inChoice) {
		if (getAdditionalChoicesOrig().length > inChoiceIdx) {
			getAdditionalChoicesOrig()[inChoiceIdx] = inChoice;
			setAdditionalChoices(getAdditionalChoicesOrig());
		}
	}

	/**
	 * Appends to the serialized text, after getmData has flushed any pending array, rather than to
	 * the array. setmData then clears every cache.
	 */
	public void AddStringChoice(String inStringChoice) {
		setAnswerType(eAnswerType.MultiString);
		setmData(getmData() + String.format("%1$s%2$s", inStringChoice, kAdditionalChoicesDelim));
		mNumOfStringChoices++;
	}

	/**
	 * Writes " n,"; SplitChoices trims off the leading space.
	 */
	public void AddChoiceNum(int inChoice) {
		setAnswerType(eAnswerType.MultiInt);
		setmData(getmData() + String.format(" %1$s%2$s", inChoice, kChoicesDelim));
		mNumOfChoices++;
	}

	/**
	 * Appends one encoded entry to the text; getValueDisplay reparses it on the next read.
	 */
	public void AddValueDisplay(String inValue, String inDisplay) {
		setAnswerType(eAnswerType.ValueDisplay);
		setmData(getmData() + ValueDisplays.GenerateValueDisplayString(inValue, inDisplay));
	}

	public void AddValueDisplayOtherSpecify(String inValue, String inDisplay) {
		setAnswerType(eAnswerType.ValueDisplay);
		setmData(getmData() + ValueDisplays.GenerateOtherSpecifyString(inValue, inDisplay));
	}

	public void AddValueDisplayOtherSpecifyKey(String inValue, String inDisplay) {
		setAnswerType(eAnswerType.ValueDisplay);
		setmData(getmData() + ValueDisplays.GenerateOtherSpecifyKeyString(inValue, inDisplay));
	}

	public void AddChoiceID(int inChoice) {
		setAnswerType(eAnswerType.MultiAnswer);
		setmData(getmData() + String.format(" %1$s%2$s", inChoice, kChoicesDelim));
		mNumOfChoices++;
	}

	/**
	 * Init empty Choices IDs for multi
	 * 
	 * @param inNumOfChoices
	 */
	public void InitChoicesIds(int inNumOfChoices, String inTopicsOrder) {
		// Save the topic order for the topic answer per ans is set
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inTopicsOrder)) {
			// An empty order keeps the existing one; a new order drops the cached dictionary. The
			// other Init... methods below apply the same rule.
			mTopicsOrder = inTopicsOrder;
			mTopicsOrderDic = null;
		}
		// -1 marks an unanswered slot. AddPrevious uses it as the default for MultiAnswer and
		// MultiInt and fills such slots from the previous answer.
		Integer[] choices = new Integer[inNumOfChoices];
		for (int i = 0; i < inNumOfChoices; i++) {
			choices[i] = -1;
		}
		setChoicesIDs(choices);
	}

	/**
	 * Init empty Choices Multi IDs for multi
	 * 
	 * @param inNumOfChoices
	 */
	public void InitChoicesMultiIDs(int inNumOfChoices, String inTopicsOrder) {
		// Save the topic order for the topic answer per ans is set
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inTopicsOrder)) {
			mTopicsOrder = inTopicsOrder;
			mTopicsOrderDic = null;
		}
		// Every topic starts null, which AddPrevious fills from the previous answer.
		Integer[][] choices = new Integer[inNumOfChoices][];
		for (int i = 0; i < inNumOfChoices; i++) {
			choices[i] = null;
		}
		setChoicesMultiIDs(choices);
	}

	/**
	 * Init empty Choices Nums
	 * 
	 * @param inNumOfChoices
	 * @param inValue
	 */
	public void InitChoicesNums(int inNumOfChoices, int inValue, String inTopicsOrder) {
		// Save the topic order for the topic answer per ans is set
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inTopicsOrder)) {
			mTopicsOrder = inTopicsOrder;
			mTopicsOrderDic = null;
		}
		Integer[] choices = new Integer[inNumOfChoices];
		for (int i = 0; i < inNumOfChoices; i++) {
			choices[i] = inValue;
		}
		setChoicesNums(choices);
	}

	/**
	 * Init empty Choices Dec
	 * 
	 * @param inNumOfChoices
	 * @param inValue
	 */
	public void InitChoicesDec(int inNumOfChoices, double inValue, String inTopicsOrder) {
		// Save the topic order for the topic answer per ans is set
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inTopicsOrder)) {
			mTopicsOrder = inTopicsOrder;
			mTopicsOrderDic = null;
		}
		Double[] choices = new Double[inNumOfChoices];
		for (int i = 0; i < inNumOfChoices; i++) {
			choices[i] = inValue;
		}
		setChoicesDec(choices);
	}

	/**
	 * Init empty Choices StringChoices
	 * 
	 * @param inNumOfChoices
	 * @param inValue
	 */
	public void InitStringChoices(int inNumOfChoices, String inValue, String inTopicsOrder) {
		// Save the topic order for the topic answer per ans is set
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inTopicsOrder)) {
			mTopicsOrder = inTopicsOrder;
			mTopicsOrderDic = null;
		}
		// The array is set first and then filled through getChoicesStringOrig, which returns that
		// same array because the cache is non-null.
		setStringChoices(new String[inNumOfChoices]);
		for (int i = 0; i < inNumOfChoices; i++) {
			getChoicesStringOrig()[i] = inValue;
		}
		mNumOfStringChoices = inNumOfChoices;
		setAnswerType(eAnswerType.MultiString);
	}

	/**
	 * Init empty Choices AdditionalChoices
	 * 
	 * @param inNumOfChoices
	 * @param inValue
	 */
	public void InitAdditionalChoices(int inNumOfChoices, String inValue) {
		// setAdditionalChoices stores a copy of the new all-null array; the loop then fills that
		// stored copy through getAdditionalChoicesOrig.
		setAdditionalChoices(new String[inNumOfChoices]);
		for (int i = 0; i < inNumOfChoices; i++) {
			getAdditionalChoicesOrig()[i] = inValue;
		}
		mNumOfAdditionalChoices = inNumOfChoices;
	}

	/**
	 * Returns the serialized form, flushing pending arrays first.
	 */
	@Override
	public String toString() {
		return getmData();
	}

	public String ToFormatedString() {
		return getmData();
	}

	/**
	 * Returns "" for empty or unparsable data, since GetDateTime then yields MinSQLTime.
	 * DateAndTime uses Date.toString.
	 */
	public String GetDateTime(eDateTimeFormat inFormat) {
		Date dt = GetDateTime();
		String retVal = "";
		if (!dt.equals(Utils.MinSQLTime)) {
			switch (inFormat) {
			case OnlyDate:
				retVal = Utils.ToShortDateString(dt);
				break;
			case OnlyTime:
				retVal = Utils.ToLongTimeString(dt);
				break;
			case DateAndTime:
				retVal = dt.toString();
				break;
			}
		}
		return retVal;
	}

	/**
	 * Tries three stored forms. Text containing '/' is a slash date: a first part of "07" or "7"
	 * is read as the month, and any other first part as the day. Text containing ':' goes to
	 * Date.parse. Anything else is a Utils.ToNETFileTime number. Any runtime exception leaves
	 * MinSQLTime as the result.
	 */
	private Date GetDateTime() {
		Date retVal = Utils.MinSQLTime;
		if (!IsEmpty()) {
			try {
				if (getmData().indexOf('/') != -1) // Old answer format
				{
					// dd/mm/yyyy
					final String[] dateParts = getmData().split("[/]", -1); // Split with no limit on result
					// (to get trailing empty strings)
					if (DotNetToJavaStringHelper.stringsEqual(dateParts[0], "07") || DotNetToJavaStringHelper.stringsEqual(dateParts[0], "7")) {
						// Assume mm/dd/yyyy
						retVal = new Date(Integer.parseInt(dateParts[2]) - 1900, Integer.parseInt(dateParts[0]) - 1, Integer.parseInt(dateParts[1]));
					} else {
						// Assume dd/mm/yyyy
						retVal = new Date(Integer.parseInt(dateParts[2]) - 1900, Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
					}
				} else {
					if (getmData().indexOf(':') != -1) // Text date with a time part
					{
						// Date.parse is the platform's deprecated text parser and returns
						// milliseconds since 1970.
						retVal = new Date(Date.parse(getmData()));
					} else {
						retVal = Utils.FromNETFileTime(Long.parseLong(getmData()), true);
					}
				}
			} // Parsing may throw runtime exceptions.
			catch (RuntimeException ex) {
				ex.toString();
			}
		}

		return retVal;

	}

	public String GetXMLObjectName() {
		return "Answer";
	}

	public String GetXMLObjectCollectionName() {
		return "Answers";
	}

	/**
	 * Column 2 is read through getmData and column 9 through getAdditionalText, so pending arrays
	 * are serialized before storing. Sentinels become null: a MinSQLTime timestamp, iteration ID
	 * -1, and an empty iteration value, name, comment or topic order. An unknown index gives null.
	 */
	public Object GetColumnData(int inIdx) {
		Object retVal = null;
		switch (inIdx) {
		case 0:
			retVal = mSubjectID;
			break;
		case 1:
			retVal = getAnswerIdx();
			break;
		case 2:
			retVal = getmData();
			break;
		case 3:
			retVal = mQuestionID;
			break;
		case 4:
			retVal = getIsNullAnswer();
			break;
		case 5:
			retVal = mDeleted;
			break;
		case 6:
			retVal = mPrevQuesIdx;
			break;
		case 7:
			retVal = getVisited();
			break;
		case 8:
			retVal = getAnswerType().getValue();
			break;
		case 9:
			retVal = getAdditionalText();
			break;
		case 10:
			retVal = mFlags;
			break;
		case 11:
			if (mTimeStamp.equals(Utils.MinSQLTime)) {
				retVal = null;
			} else {
				retVal = mTimeStamp;
			}
			break;
		case 12:
			retVal = mOldData;
			break;
		case 13:
			retVal = getIterationIdx();
			break;
		case 14:
			if (getIterationID() == -1) {
				retVal = null;
			} else {
				retVal = getIterationID();
			}
			break;
		case 15:
			if (DotNetToJavaStringHelper.stringsEqual(getIterationValue(), "")) {
				retVal = null;
			} else {
				retVal = getIterationValue();
			}
			break;
		case 16:
			if (DotNetToJavaStringHelper.stringsEqual(getIterationName(), "")) {
				retVal = null;
			} else {
				retVal = getIterationName();
			}
			break;
		case 17:
			if (DotNetToJavaStringHelper.stringsEqual(getAnswerComment(), "")) {
				retVal = null;
			} else {
				retVal = getAnswerComment();
			}
			break;
		case 18:
			if (DotNetToJavaStringHelper.stringsEqual(getTopicsOrder(), "")) {
				retVal = null;
			} else {
				retVal = getTopicsOrder();
			}
			break;
		case 19:
			retVal = getScaleID();
			break;
		case 20:
			retVal = getTopicScaleID();
			break;
		}

		return retVal;

	}

	/**
	 * Column 2 goes through setmData without a timestamp, so loading keeps the stored time.
	 * Columns 0, 1, 3 to 8 and 10 cast and unbox unconditionally, so a value of another type or a
	 * null throws. Columns 9 and 11 to 20 ignore values of the wrong type, such as a database
	 * null. Returns false only for an unknown index.
	 */
	public boolean SetColumnData(int inIdx, Object inData) {
		boolean retVal = true;
		switch (inIdx) {
		case 0:
			mSubjectID = (Integer) inData;
			break;
		case 1:
			setAnswerIdx((Integer) inData);
			break;
		case 2:
			setmData((String) inData, false);
			break;
		case 3:
			mQuestionID = (Integer) inData;
			break;
		case 4:
			setIsNullAnswer((Boolean) inData);
			break;
		case 5:
			mDeleted = (Integer) inData;
			break;
		case 6:
			mPrevQuesIdx = (Integer) inData;
			break;
		case 7:
			setVisited((Boolean) inData);
			break;
		case 8:
			// Utils.SafeValueOf converts the stored int back to eAnswerType, with eAnswerType.None
			// passed as its default.
			setAnswerType(Utils.SafeValueOf(eAnswerType.None, ((Integer) inData).intValue()));
			break;
		case 9:
			if (inData instanceof String) {
				setAdditionalText((String) inData);
			}
			break;
		case 10:
			mFlags = (Integer) inData;
			break;
		case 11:
			if (inData instanceof Date) {
				mTimeStamp = (Date) inData;
			}
			break;
		case 12:
			if (inData instanceof String) {
				mOldData = (String) inData;
			}
			break;
		case 13:
			if (inData instanceof Integer) {
				mIterationIdx = (Integer) inData;
			}
			break;
		case 14:
			if (inData instanceof Integer) {
				setIterationID((Integer) inData);
			}
			break;
		case 15:
			if (inData instanceof String) {
				setIterationValue((String) inData);
			}
			break;
		case 16:
			if (inData instanceof String) {
				setIterationName((String) inData);
			}
			break;
		case 17:
			if (inData instanceof String) {
				setAnswerComment((String) inData);
			}
			break;
		case 18:
			if (inData instanceof String) {
				setTopicsOrder((String) inData);
			}
			break;
		case 19:
			if (inData instanceof Integer) {
				setScaleID((Integer) inData);
			}
			break;
		case 20:
			if (inData instanceof Integer) {
				setTopicScaleID((Integer) inData);
			}
			break;
		default:
			retVal = false;
			break;
		}

		return retVal;

	}

	/**
	 * Always 21, the length of sTypes.
	 */
	public int GetNumOfCols() {
		return sTypes.length;
	}

	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}

	/**
	 * Parses text: ints with Integer.parseInt, which throws NumberFormatException on bad text,
	 * booleans with Boolean.parseBoolean, which yields false for anything but "true" in any case,
	 * and the timestamp with the deprecated Date(String) parser. Fields are assigned directly, so
	 * Data and AdditionalText skip setmData and setAdditionalText. That means no timestamp, no
	 * debug entry, and existing typed caches are not cleared.
	 */
	public void _SetColumnDataByEnum(Enum inField, String inValue) {
		Fields inLocalField = (Fields) inField;
		switch (inLocalField) {
		case SubjectID:
			mSubjectID = Integer.parseInt(inValue);
			break;

		case AnswerIdx:
			mAnswerIdx = Integer.parseInt(inValue);
			break;

		case Data:
			_mData = inValue;
			break;

		case QuestionID:
			mQuestionID = Integer.parseInt(inValue);
			break;

		case IsNullAnswer:
			mIsNullAnswer = Boolean.parseBoolean(inValue);
			break;

		case Deleted:
			mDeleted = Integer.parseInt(inValue);
			break;

		case PrevQuesIdx:
			mPrevQuesIdx = Integer.parseInt(inValue);
			break;

		case Visited:
			mVisited = Boolean.parseBoolean(inValue);
			break;

		case AnswerType:
			mAnswerType = Utils.SafeValueOf(eAnswerType.None, inValue);
			break;

		case AdditionalText:
			mAdditionalText = inValue;
			break;

		case Flags:
			mFlags = Integer.parseInt(inValue);
			break;

		case TimeStamp:
			mTimeStamp = new Date(inValue);
			break;

		case OldData:
			mOldData = inValue;
			break;

		case IterationIdx:
			mIterationIdx = Integer.parseInt(inValue);
			break;

		case IterationID:
			mIterationID = Integer.parseInt(inValue);
			break;

		case IterationValue:
			mIterationValue = inValue;
			break;

		case IterationName:
			mIterationName = inValue;
			break;

		case AnswerComment:
			mAnswerComment = inValue;
			break;

		case TopicsOrder:
			mTopicsOrder = inValue;
			mTopicsOrderDic = null;
			break;

		case ScaleID:
			mScaleID = Integer.parseInt(inValue);
			break;

		case TopicScaleID:
			mTopicScaleID = Integer.parseInt(inValue);
			break;
		}
	}

	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	/**
	 * Entries are joined with newlines, or "NULL" is returned when debugging was off at
	 * construction.
	 */
	public String getDbg() {
		return mDbgList != null ? Utils.ArrayToString("\n", mDbgList) : "NULL";
	}

	public boolean getAnswerHasNoAnswer() {
		return this.IsEmpty() || this.IsEmptyJSON();
	}

	/**
	 * Only PositionTopicsOnImage answers can be JSON-empty. For them the result starts true and
	 * becomes false only when the loaded answer has at least one topic; if loading throws, it
	 * stays true. Every other type gives false.
	 */
	boolean IsEmptyJSON() {
		boolean retVal = false;
		try {
			if (getAnswerType() == eAnswerType.PositionTopicsOnImage) {
				retVal = true;
				PositionTopicsOnImageAnswer answer = PositionTopicsOnImageAnswer.LoadFromSubjectAnswer(this);
				if (answer != null) {
					if (answer.Topics != null && answer.Topics.size() != 0) {
						retVal = false;
					} else {
						retVal = true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * Other-specify texts per topic, mapping topic ID to a map of answer ID to text, where answer
	 * ID -1 holds the topic's own text. It is stored in the additional text as
	 * kTopicMultiOtherSpecPrefix followed by a JSON object of objects.
	 */
	public static class MultiTopicOtherSpecifyData {
		protected static final String kTopicMultiOtherSpecPrefix = "_*!^!*_";
		private final Question mQuestion;

		/**
		 * May be null until first use; getData then creates an empty map.
		 */
		private HashMap<Integer, HashMap<Integer, String>> mData;

		public HashMap<Integer, HashMap<Integer, String>> getData() {
			if (mData == null) {
				mData = new HashMap<Integer, HashMap<Integer, String>>();
			}
			return mData;
		}

		public MultiTopicOtherSpecifyData(Question inQuestion) {
			this(inQuestion, null);
		}

		public MultiTopicOtherSpecifyData(Question inQuestion, HashMap<Integer, HashMap<Integer, String>> inData) {
			mQuestion = inQuestion;
			mData = inData;
		}

		/**
		 * Text without the prefix, or JSON that fails to parse, gives null data, which getData
		 * later turns into an empty map. A value is normalized with
		 * HandleAdditionalText_ConvertToLocal when the current numeric flag is set. That flag
		 * starts from the question, is replaced whenever an other-specify answer is found, and is
		 * not reset between entries.
		 */
		public static MultiTopicOtherSpecifyData CreateFromString(Question inQuestion, String inAdditionalText) {
			HashMap<Integer, HashMap<Integer, String>> data = null;
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inAdditionalText) && inAdditionalText.startsWith(kTopicMultiOtherSpecPrefix)) {
				String json = inAdditionalText.substring(kTopicMultiOtherSpecPrefix.length());
				try {
					boolean isOtherSpecifyNumeric = inQuestion.getIsOtherSpecifyNumeric();
					JSONObject jObj = new JSONObject(json);
					data = new HashMap<Integer, HashMap<Integer, String>>();
					Iterator<String> iterTopics = jObj.keys();
					while (iterTopics.hasNext()) {
						String topicID = iterTopics.next();
						JSONObject topicObj = jObj.getJSONObject(topicID);
						HashMap<Integer, String> topic = new HashMap<Integer, String>();
						Iterator<String> iterAnswers = topicObj.keys();
						while (iterAnswers.hasNext()) {
							String answerIDString = iterAnswers.next();
							// -1 identifies the topic itself rather than one of its answers
							int answerID = XMLConvert.ToInt(answerIDString);
							IAnswer ans = (IAnswer) (answerID != -1 ? inQuestion.getAnswers().FindByID(answerID) : inQuestion.getTopics().GetTopicByID(answerID));
							if (ans != null) {
								if (ans.getIsOtherSpecify()) {
									isOtherSpecifyNumeric = inQuestion.getIsOtherSpecifyNumeric(ans);
								}
							}
							topic.put(answerID, HandleAdditionalText_ConvertToLocal(topicObj.getString(answerIDString), isOtherSpecifyNumeric));
						}
						data.put(XMLConvert.ToInt(topicID), topic);

					}
				} catch (Exception e) {
					data = null;
				}
			}
			return new MultiTopicOtherSpecifyData(inQuestion, data);
		}

		public void ClearTopic(int inTopicID) {
			getData().remove(inTopicID);
		}

		/**
		 * Topic-level values live under answer ID -1.
		 */
		public boolean HasTopicValue(int inTopicID) {
			return HasValue(inTopicID, -1);
		}

		public String GetTopicValue(int inTopicID) {
			return GetValue(inTopicID, -1);
		}

		public void SetTopicValue(int inTopicID, String inValue) {
			SetValue(inTopicID, -1, inValue);
		}

		public boolean HasValue(int inTopicID, int inAnswerID) {
			return getData().containsKey(inTopicID) && getData().get(inTopicID).containsKey(inAnswerID);
		}

		public String GetValue(int inTopicID, int inAnswerID) {
			String retVal = "";
			if (getData().containsKey(inTopicID)) {
				if (getData().get(inTopicID).containsKey(inAnswerID)) {
					retVal = getData().get(inTopicID).get(inAnswerID);
				}
			}
			return retVal;
		}

		/**
		 * Creates the topic's map on first use. An empty value is stored, but toString leaves it
		 * out.
		 */
		public void SetValue(int inTopicID, int inAnswerID, String inValue) {
			HashMap<Integer, String> topic;
			if (getData().containsKey(inTopicID)) {
				topic = getData().get(inTopicID);
			} else {
				topic = new HashMap<Integer, String>();
				getData().put(inTopicID, topic);
			}
			topic.put(inAnswerID, inValue);
		}

		public void ClearValue(int inTopicID, int inAnswerID) {
			if (getData().containsKey(inTopicID)) {
				if (getData().get(inTopicID).containsKey(inAnswerID)) {
					getData().get(inTopicID).remove(inAnswerID);
				}
			}
		}

		/**
		 * Builds JSON from non-empty values only. A topic without any is omitted, and when nothing
		 * remains the result is "" rather than a bare prefix. Values are normalized with
		 * HandleAdditionalText_ConvertToInvariant under the same carried-over numeric flag as
		 * CreateFromString. A JSONException skips only that entry.
		 */
		@Override
		public String toString() {
			String retVal = "";
			if (!getData().isEmpty()) {
				boolean any = false;
				JSONObject j = new JSONObject();
				JSONObject jTopic;
				boolean includeTopic;
				boolean isOtherSpecifyNumeric = mQuestion.getIsOtherSpecifyNumeric();
				for (HashMap.Entry<Integer, HashMap<Integer, String>> topic : getData().entrySet()) {
					jTopic = new JSONObject();
					includeTopic = false;
					for (HashMap.Entry<Integer, String> answer : topic.getValue().entrySet()) {
						try {
							if (!DotNetToJavaStringHelper.isNullOrEmpty(answer.getValue())) {
								final IAnswer ans = (IAnswer) (answer.getKey() != -1 ? mQuestion.getAnswers().FindByID(answer.getKey()) : mQuestion.getTopics().GetTopicByID(answer.getKey()));
								if (ans != null) {
									if (ans.getIsOtherSpecify()) {
										isOtherSpecifyNumeric = mQuestion.getIsOtherSpecifyNumeric(ans);
									}
								}
								jTopic.put(XMLConvert.ToString(answer.getKey()), HandleAdditionalText_ConvertToInvariant(answer.getValue(), isOtherSpecifyNumeric));
								includeTopic = true;
								any = true;
							}
						} catch (JSONException e) {
						}
					}
					if (includeTopic) {
						try {
							j.put(XMLConvert.ToString(topic.getKey()), jTopic);
						} catch (JSONException e) {
						}
					}
				}
				if (any) {
					retVal = kTopicMultiOtherSpecPrefix + j.toString();
				}
			}
			return retVal;
		}
	}

	/**
	 * Map of answer ID to text, used for questions that are not list source.
	 */
	public static class MultiOtherSpecifyDataChoices extends MultiOtherSpecifyData {

		public MultiOtherSpecifyDataChoices(Question inQuestion) {
			super(inQuestion);
		}

		/**
		 * inData, when given, replaces the map made by the base constructor. A null inData keeps
		 * the base's map, which is null for a null or list-source question.
		 */
		public MultiOtherSpecifyDataChoices(Question inQuestion, HashMap<Integer, String> inData, String inDefaultValue) {
			super(inQuestion, inDefaultValue);
			if (inData != null) {
				mData = inData;
			}
		}

		public String get(int inAnswerID) {
			return mData.get(inAnswerID);
		}

		/**
		 * Any explicit value clears the fallback text, so unknown IDs then read as "" through
		 * GetValueOrDefault.
		 */
		public String put(int inAnswerID, String inValue) {
			mDefaultValue = "";
			return mData.put(inAnswerID, inValue);
		}

		public HashMap<Integer, String> getDataRaw() {
			return mData;
		}

		public boolean containsKey(int inAnswerID) {
			return mData.containsKey(inAnswerID);
		}

		/**
		 * Found key: its value and true. Missing key: mDefaultValue and false. No map at all:
		 * mDefaultValue and true.
		 */
		@SuppressWarnings("rawtypes")
		public boolean TryGetValue(int inAnswerID, RefObject<String> outValue) {
			boolean z = true;
			outValue.argvalue = null;
			if (mData != null) {
				if (mData.containsKey(inAnswerID)) {
					outValue.argvalue = mData.get(inAnswerID);
				} else {
					outValue.argvalue = mDefaultValue;
					z = false;
				}
			} else {
				outValue.argvalue = mDefaultValue;
			}
			return z;
		}

		public String GetValueOrDefault(int inAnswerID) {
			RefObject<String> value = new RefObject<String>(null);
			TryGetValue(inAnswerID, value);
			return value.argvalue;
		}

		public void remove(int inAnswerID) {
			mData.remove(inAnswerID);
		}
	}

	/**
	 * Map keyed by answer identifier text or other-specify ID text, used for list-source
	 * questions.
	 */
	public static class MultiOtherSpecifyDataValueDisplay extends MultiOtherSpecifyData {
		public MultiOtherSpecifyDataValueDisplay(Question inQuestion, HashMap<String, String> inData, String inDefaultValue) {
			super(inQuestion, inDefaultValue);
			if (inData != null) {
				mDataValueDisplay = inData;
			}
		}

		/**
		 * A missing key gives false and leaves outValue null; only a missing map yields
		 * mDefaultValue, together with true.
		 */
		@SuppressWarnings("rawtypes")
		public boolean TryGetValue(String inAnswerIdentifier, RefObject<String> outValue) {
			boolean z = true;
			outValue.argvalue = null;
			if (mDataValueDisplay != null) {
				if (mDataValueDisplay.containsKey(inAnswerIdentifier)) {
					outValue.argvalue = mDataValueDisplay.get(inAnswerIdentifier);
				} else {
					z = false;
				}
			} else {
				outValue.argvalue = mDefaultValue;
			}
			return z;
		}

		public String get(String inKey) {
			return mDataValueDisplay.get(inKey);
		}

		public String put(String inKey, String inValue) {
			mDefaultValue = "";
			return mDataValueDisplay.put(inKey, inValue);
		}

		public boolean containsKey(String inAnswerIdentifier) {
			return mDataValueDisplay.containsKey(inAnswerIdentifier);
		}

		public HashMap<String, String> getDataRaw() {
			return mDataValueDisplay;
		}
	}

	/**
	 * Base for reading and writing other-specify texts attached to chosen answers. It holds either
	 * the ID map or the value-display map, chosen by question type at construction, plus a
	 * fallback text for a single unattached value.
	 */
	public static class MultiOtherSpecifyData {
		protected static final String kMultiOtherSpecPrefix = "_*!!*_";

		/**
		 * Additional prefixes accepted when reading; ToString always writes kMultiOtherSpecPrefix.
		 */
		protected static final String kMultiOtherSpecPrefix_BAD = "¶¶¶";
		protected static final String kMultiOtherSpecPrefix_ULTRA_BAD = "\uFFFD\uFFFD\uFFFD";
		protected Question mQuestion;
		/**
		 * Will contain the value for single other specify where there are no choices selected or the value display if has one only. Otherwise will contain an empty string.
		 */
		protected String mDefaultValue;
		protected HashMap<String, String> mDataValueDisplay;
		protected HashMap<Integer, String> mData;

		public MultiOtherSpecifyData(Question inQuestion) {
			this(inQuestion, "");
		}

		public MultiOtherSpecifyData(Question inQuestion, String inDefaultValue) {
			mQuestion = inQuestion;
			mDefaultValue = inDefaultValue;

			// A null question gets the value-display map.
			if (inQuestion == null || inQuestion.getQuestionType() == eQuestionType.eqtListSource) {
				mDataValueDisplay = new HashMap<String, String>();
			} else {
				mData = new HashMap<Integer, String>();
			}
		}

		static MultiOtherSpecifyDataChoices CreateFromString(Question inQuestion, String inAdditionalText, Boolean inConvertToLocal, Integer[] inChoicesIDs) {
			return (MultiOtherSpecifyDataChoices) CreateFromString(inQuestion, inAdditionalText, inConvertToLocal, inChoicesIDs, null);
		}

		static MultiOtherSpecifyDataValueDisplay CreateFromString(Question inQuestion, String inAdditionalText, Boolean inConvertToLocal, ValueDisplays inValueDisplay) {
			return (MultiOtherSpecifyDataValueDisplay) CreateFromString(inQuestion, inAdditionalText, inConvertToLocal, null, inValueDisplay);
		}

		/**
		 * Handles two input forms. Text starting with one of the three prefixes is a JSON object.
		 * For list source, its keys and values are kept as is. Otherwise keys become answer IDs
		 * and values are converted according to inIsLocalThreadFreeCulture: null converts by each
		 * answer's numeric setting, true always converts, false keeps the value. Any other
		 * non-empty text is a single value attached to the first other-specify entry found, and it
		 * stays the default when none is found.
		 */
		@SuppressWarnings("rawtypes")
		private static MultiOtherSpecifyData CreateFromString(Question inQuestion, String inAdditionalText, Boolean inIsLocalThreadFreeCulture, Integer[] inChoicesIDs, ValueDisplays inValueDisplay) {
			HashMap<Integer, String> dataRegular = null;
			HashMap<String, String> dataValueDisplay = null;
			String prefix = "";
			RefObject<String> outOtherSpecifyValue = new RefObject<String>(null);
			RefObject<Integer> outOtherSpecifyAnswerID = new RefObject<Integer>(null);
			String defaultValue = "";
			boolean isListSource;
			if (inQuestion.getQuestionType() == eQuestionType.eqtListSource) {
				isListSource = true;
			} else {
				isListSource = false;
			}
			boolean isOtherSpecifyNumeric = inQuestion.getIsOtherSpecifyNumeric();
			if (isListSource) {
				dataValueDisplay = new HashMap<String, String>();
			} else {
				dataRegular = new HashMap<Integer, String>();
			}
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inAdditionalText)) {
				if (inAdditionalText.startsWith(kMultiOtherSpecPrefix)) {
					prefix = "_*!!*_";
				} else if (inAdditionalText.startsWith(kMultiOtherSpecPrefix_BAD)) {
					prefix = "¶¶¶";

				} else if (inAdditionalText.length() >= kMultiOtherSpecPrefix_ULTRA_BAD.length() && inAdditionalText.charAt(0) == kMultiOtherSpecPrefix_ULTRA_BAD.charAt(0)
						&& inAdditionalText.charAt(1) == kMultiOtherSpecPrefix_ULTRA_BAD.charAt(1) && inAdditionalText.charAt(2) == kMultiOtherSpecPrefix_ULTRA_BAD.charAt(2)) {
					prefix = kMultiOtherSpecPrefix_ULTRA_BAD;
				}
			}
			if (!DotNetToJavaStringHelper.isNullOrEmpty(prefix)) {
				String json = inAdditionalText.substring(prefix.length());
				// A parse error stops reading, but entries read before it are kept.
				try {
					RefObject<Answer> ans = new RefObject<Answer>(null);
					JSONObject jObj = new JSONObject(json);
					Iterator<String> iter = jObj.keys();
					while (iter.hasNext()) {
						String prop = iter.next();
						if (isListSource) {
							dataValueDisplay.put(prop, jObj.getString(prop));
						} else {
							int ansID = XMLConvert.ToInt(prop);
							if (inIsLocalThreadFreeCulture == null) {
								if (inQuestion.getAnswers().FindByID(ansID, ans) != -1) {
									if (ans.argvalue.getIsOtherSpecify()) {
										isOtherSpecifyNumeric = inQuestion.getIsOtherSpecifyNumeric(ans.argvalue);
									}
								}

								dataRegular.put(ansID, HandleAdditionalText_ConvertToLocal(jObj.getString(prop), isOtherSpecifyNumeric));
							} else if (inIsLocalThreadFreeCulture) {
								// Invariant answer
								dataRegular.put(ansID, HandleAdditionalText_ConvertToLocal(jObj.getString(prop), true));
							} else {
								// Local answer
								dataRegular.put(ansID, jObj.getString(prop));
							}
						}
					}
				} catch (Exception e) {
				}
			} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inAdditionalText)) {
				if (isListSource) {
					defaultValue = HandleAdditionalText_ConvertToLocal(inAdditionalText, isOtherSpecifyNumeric);
					for (HashMap.Entry<String, String> kvp : inValueDisplay.getValueDisplay().entrySet()) {
						if (ValueDisplays.IsValueDisplayOtherSpecify(kvp.getKey(), outOtherSpecifyAnswerID)) {
							dataValueDisplay.put(outOtherSpecifyAnswerID.argvalue.toString(), defaultValue);
							defaultValue = "";
							break;
						} else if (ValueDisplays.IsValueDisplayOtherSpecifyKey(kvp.getKey(), outOtherSpecifyValue)) {
							dataValueDisplay.put(outOtherSpecifyValue.argvalue, defaultValue);
							defaultValue = "";
							break;
						}
					}
				} else {
					// With text "Blue" and selected choices [3, 8], where only 8 is other-specify,
					// the result is {8: "Blue"} with an empty default. With no such choice, the
					// text stays as the default.
					defaultValue = HandleAdditionalText_ConvertToLocal(inAdditionalText, isOtherSpecifyNumeric && ((inIsLocalThreadFreeCulture == null) || inIsLocalThreadFreeCulture));
					if (inChoicesIDs != null && inChoicesIDs.length > 0) {
						RefObject<Answer> ans = new RefObject<Answer>(null);
						for (int answerID : inChoicesIDs) {
							if (inQuestion.getAnswers().FindByID(answerID, ans) != -1) {
								// The single value belongs to the first selected other specify answer
								if (ans.argvalue.getIsOtherSpecify()) {
									if (inIsLocalThreadFreeCulture == null || inIsLocalThreadFreeCulture) {
										isOtherSpecifyNumeric = inQuestion.getIsOtherSpecifyNumeric(ans.argvalue);
										defaultValue = HandleAdditionalText_ConvertToLocal(inAdditionalText, isOtherSpecifyNumeric); // Convert to local culture
									}
									dataRegular.put(answerID, defaultValue);
									defaultValue = "";
									break;
								}
							}
						}
					}
				}
			}
			return isListSource ? new MultiOtherSpecifyDataValueDisplay(inQuestion, dataValueDisplay, defaultValue) : new MultiOtherSpecifyDataChoices(inQuestion, dataRegular, defaultValue);
		}

		/**
		 * With the ID map, walks the answer's selected IDs in stored order and collects the texts
		 * whose ID is selected, stopping once it has as many as the map holds. Selected [8,3] with
		 * {3:"a", 8:"b"} collects ["b","a"], which are joined with ", ". With the value-display
		 * map, all texts are taken in HashMap order. Otherwise the fallback text is returned.
		 */
		public String GetPlainText(SubjectAnswer inSubjectAnswer) {
			String s;
			if (mData != null && mData.size() > 0) {
				Integer[] choices = inSubjectAnswer.getChoicesIDsOrig();
				ArrayList<String> vals = new ArrayList<String>();
				for (int i = 0; i < choices.length && vals.size() < mData.size(); i++) {
					if (mData.containsKey(choices[i])) {
						vals.add(mData.get(choices[i]));
					}
				}
				s = DotNetToJavaStringHelper.join(", ", vals.toArray(new String[vals.size()]));
			} else if (mDataValueDisplay != null && mDataValueDisplay.size() > 0) {
				int i = 0;
				String[] vals = new String[mDataValueDisplay.size()];
				for (String val : mDataValueDisplay.values()) {
					vals[i++] = val;
				}
				s = DotNetToJavaStringHelper.join(", ", vals);
			} else {
				s = mDefaultValue;
			}
			return s;
		}

		/**
		 * Serializes without a SubjectAnswer, which only the JSON path can work without.
		 */
		@Override
		public String toString() {
			return ToString(null);
		}

		/**
		 * Writes the JSON form (prefix plus object) when the question has multiple other-specify
		 * answers or getRunAsDimensions is set, normalizing each value with
		 * HandleAdditionalText_ConvertToInvariant. Otherwise it writes a single plain text. The
		 * identifier is the first value-display entry if it is other-specify, or the ID of the
		 * first selected other-specify choice, and GetDefaultValue picks the text for it. Without
		 * an identifier the result is "".
		 */
		@SuppressWarnings("rawtypes")
		public String ToString(SubjectAnswer inSubjectAnswer) {
			String text = "";
			boolean isOtherSpecifyNumeric = mQuestion.getIsOtherSpecifyNumeric();

			if (mQuestion.getHasMultipleOtherSpec() || mQuestion.getSurvey().getRunAsDimensions()) {
				JSONObject j = new JSONObject();

				if (mQuestion.getQuestionType() == eQuestionType.eqtListSource) {
					for (Map.Entry<String, String> kvp : mDataValueDisplay.entrySet()) {
						try {
							j.put(kvp.getKey(), HandleAdditionalText_ConvertToInvariant(kvp.getValue(), isOtherSpecifyNumeric));
						} catch (JSONException e) {
						}
					}
				} else {
					for (HashMap.Entry<Integer, String> kvp : mData.entrySet()) {
						try {
							Answer ans = mQuestion.getAnswers().FindByID(kvp.getKey());
							if (ans != null) {
								if (ans.getIsOtherSpecify()) {
									isOtherSpecifyNumeric = mQuestion.getIsOtherSpecifyNumeric(ans);
								}
							}

							j.put(XMLConvert.ToString(kvp.getKey()), HandleAdditionalText_ConvertToInvariant(kvp.getValue(), isOtherSpecifyNumeric));
						} catch (JSONException e) {
						}
					}
				}

				text = kMultiOtherSpecPrefix + j.toString();
			} else {
				Object identifier = null;
				// Single other specify: identifier is the answer value (list source) or the answer ID
				try {
					if (mQuestion.getQuestionType() == eQuestionType.eqtListSource) {
						RefObject<String> answerValue = new RefObject<String>(null);
						RefObject<String> answerDisplay = new RefObject<String>(null);
						RefObject<Boolean> isOtherSpecify = new RefObject<Boolean>(null);
						if (inSubjectAnswer.getValueDisplay().GetSingleValueDisplay(answerValue, answerDisplay, isOtherSpecify)) {
							if (isOtherSpecify.argvalue) {
								identifier = answerValue.argvalue;
							}
						}
					} else {
						Choices<Integer> choicesIDs = inSubjectAnswer.getChoicesIDs();
						if (choicesIDs != null) {
							if (choicesIDs.getUnsortedData() != null && choicesIDs.getUnsortedData().length > 0) {
								for (int choice : choicesIDs.getUnsortedData()) {
									Answer ans = mQuestion.getAnswers().FindByID(choice);
									if (ans != null && ans.getIsOtherSpecify()) {
										// The first selected other specify answer is used
										isOtherSpecifyNumeric = mQuestion.getIsOtherSpecifyNumeric(ans);

										identifier = ans.getID();

										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}

				if (identifier != null) {
					text = HandleAdditionalText_ConvertToInvariant(GetDefaultValue(identifier), isOtherSpecifyNumeric);
				}
			}

			return text;
		}

		public String getDefaultValue() {
			return GetDefaultValue(null);
		}

		/**
		 * Prefers the ID map, then the value-display map, then mDefaultValue. In a non-empty map
		 * it returns the text for a matching identifier of the right type, otherwise the map's
		 * first value in iteration order.
		 */
		private String GetDefaultValue(Object inIdentifier) {
			return mData != null && mData.size() > 0 ? inIdentifier instanceof Integer && mData.containsKey((Integer) inIdentifier) ? mData.get((Integer) inIdentifier) : mData.size() > 0 ? mData
					.values().iterator().next() : "" : mDataValueDisplay != null && mDataValueDisplay.size() > 0 ? inIdentifier instanceof String && mDataValueDisplay.containsKey((String) inIdentifier) ? mDataValueDisplay
					.get(inIdentifier) : mDataValueDisplay.size() > 0 ? mDataValueDisplay.values().iterator().next() : "" : mDefaultValue;
		}
	}

	/**
	 * Ordered pairs of answer value and display text. The LinkedHashMap keeps insertion order,
	 * which GenerateData and GetSingleValueDisplay depend on. Other-specify entries are keyed
	 * kOtherSpecifyDelim plus an answer ID, or kOtherSpecifyKeyDelim plus a key.
	 */
	public static class ValueDisplays {
		protected static final String kValueDisplayDelim = "_*^*_";
		protected static final String kAnswerDelim = "_*%*_";
		// Prefix marking an other specify answer ID in the value display keys
		protected static final String kOtherSpecifyDelim = "_*!*_";

		protected static final String kOtherSpecifyKeyDelim = "_*+*_";

		private LinkedHashMap<String, String> mValueDisplay;

		public LinkedHashMap<String, String> getValueDisplay() {
			return mValueDisplay;
		}

		public ValueDisplays() {
			mValueDisplay = new LinkedHashMap<String, String>();
		}

		/**
		 * Splits entries on kValueDisplayDelim and each entry on kAnswerDelim; an entry without a
		 * display part maps to "".
		 */
		public ValueDisplays(String inData) {
			mValueDisplay = new LinkedHashMap<String, String>();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inData)) {
				String[] displayValues = MySplitString(inData, kValueDisplayDelim, false);
				for (String displayValue : displayValues) {
					String[] vals = MySplitString(displayValue, kAnswerDelim, true);
					if (vals.length == 1) {
						mValueDisplay.put(vals[0], "");
					} else {
						mValueDisplay.put(vals[0], vals[1]);
					}
				}
			}
		}

		/**
		 * Wraps the given map without copying it.
		 */
		public ValueDisplays(LinkedHashMap<String, String> inValueDisplay) {
			mValueDisplay = inValueDisplay;
		}

		/**
		 * Each item is ((value, display), (isOtherSpecify, isKey)). An other-specify item that is
		 * not a key must hold an integer, because it is parsed with Integer.parseInt.
		 */
		public ValueDisplays(ArrayList<KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>> inValueDisplay) {
			mValueDisplay = new LinkedHashMap<String, String>(inValueDisplay.size());
			for (KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>> kvp : inValueDisplay) {
				if (kvp.getValue().getKey()) {
					// Other specify. Check whether it's number or key
					if (kvp.getValue().getValue()) {
						AddOtherSpecifyKey(kvp.getKey().getKey(), kvp.getKey().getValue());
					} else {
						AddOtherSpecify(Integer.parseInt(kvp.getKey().getKey()), kvp.getKey().getValue());
					}
				} else {
					AddValueDisplay(kvp.getKey().getKey(), kvp.getKey().getValue());
				}

			}
		}

		/**
		 * Inverse of the list constructor. Other-specify ID entries give (true, false) with the
		 * bare ID as value, other-specify key entries give (true, true), and plain entries give
		 * (false, false).
		 */
		public void GetAsKeyCollection(RefObject<ArrayList<KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>>> outValueDisplay) {
			outValueDisplay.argvalue = new ArrayList<KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>>(mValueDisplay.size());
			RefObject<Integer> otherSpecifyID;
			RefObject<String> otherSpecifyKey;
			for (HashMap.Entry<String, String> kvp : mValueDisplay.entrySet()) {
				otherSpecifyID = new RefObject<Integer>(null);
				otherSpecifyKey = new RefObject<String>(null);
				if (IsValueDisplayOtherSpecify(kvp.getKey(), otherSpecifyID)) {
					// this is other specify number id
					outValueDisplay.argvalue.add(new KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>(new KeyValuePair<String, String>(otherSpecifyID.argvalue.toString(), kvp
							.getValue()), new KeyValuePair<Boolean, Boolean>(true, false)));
				} else if (IsValueDisplayOtherSpecifyKey(kvp.getKey(), otherSpecifyKey)) {
					// this is other specify Key
					outValueDisplay.argvalue.add(new KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>(new KeyValuePair<String, String>(otherSpecifyKey.argvalue, kvp.getValue()),
							new KeyValuePair<Boolean, Boolean>(true, true)));
				} else {
					// This is regular answer identifier
					outValueDisplay.argvalue.add(new KeyValuePair<KeyValuePair<String, String>, KeyValuePair<Boolean, Boolean>>(new KeyValuePair<String, String>(kvp.getKey(), kvp.getValue()),
							new KeyValuePair<Boolean, Boolean>(false, false)));
				}
			}
		}

		/**
		 * Returns the first value display in the list
		 * 
		 * @param outValue
		 *            - Will contain the AnswerIdentifier or the Answer ID for the first answer otherwise empty
		 * @param outDisplay
		 *            - Will contain the DisplayText for the answer otherwise empty
		 * @param outIsOtherSpecify
		 *            - Will indicate that the outValue represents other specify
		 * @return false if nothing is set true if anything is set
		 */
		public boolean GetSingleValueDisplay(RefObject<String> outValue, RefObject<String> outDisplay, RefObject<Boolean> outIsOtherSpecify) {
			RefObject<Integer> otherSpecifyAnswerID;
			RefObject<String> otherSpecifyValue;
			Boolean retVal = false;
			outValue.argvalue = null;
			outDisplay.argvalue = null;
			outIsOtherSpecify.argvalue = false;
			try {
				if (mValueDisplay.size() > 0) {

					// Only the first entry is read. For an other-specify entry, outValue becomes
					// the answer ID or key without its prefix.
					for (HashMap.Entry<String, String> kvp : mValueDisplay.entrySet()) {
						outValue.argvalue = kvp.getKey();
						outDisplay.argvalue = kvp.getValue();
						otherSpecifyAnswerID = new RefObject<Integer>(null);
						otherSpecifyValue = new RefObject<String>(null);
						outIsOtherSpecify.argvalue = IsValueDisplayOtherSpecify(kvp.getKey(), otherSpecifyAnswerID);
						if (outIsOtherSpecify.argvalue) {
							// For other specify change the outValue to be the Answer ID
							outValue.argvalue = otherSpecifyAnswerID.argvalue.toString();
						} else {
							outIsOtherSpecify.argvalue = IsValueDisplayOtherSpecifyKey(kvp.getKey(), otherSpecifyValue);
							if (outIsOtherSpecify.argvalue) {
								outValue.argvalue = otherSpecifyValue.argvalue;
							}
						}

						break;
					}
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception e) {
			}
			return retVal;
		}

		/**
		 * "_*!*_7" gives true and 7; the prefix followed by non-digits throws
		 * NumberFormatException.
		 */
		public static boolean IsValueDisplayOtherSpecify(String inValue, RefObject<Integer> outOtherSpecifyAnswerID) {
			boolean retVal = false;
			outOtherSpecifyAnswerID.argvalue = -1;
			if (inValue.startsWith(kOtherSpecifyDelim)) {
				retVal = true;
				outOtherSpecifyAnswerID.argvalue = Integer.parseInt(inValue.substring(kOtherSpecifyDelim.length()));
			}
			return retVal;
		}

		public static boolean IsValueDisplayOtherSpecifyKey(String inValue, RefObject<String> outOtherSpecifyKey) {
			boolean retVal = false;
			outOtherSpecifyKey.argvalue = null;
			if (inValue.startsWith(kOtherSpecifyKeyDelim)) {
				retVal = true;
				outOtherSpecifyKey.argvalue = inValue.substring(kOtherSpecifyKeyDelim.length());
			}
			return retVal;
		}

		public boolean ExistValueDisplay(String inValue) {
			return mValueDisplay.containsKey(inValue);
		}

		public boolean ExistValueDisplayOtherSpecify(int inValue) {
			return mValueDisplay.containsKey(String.format("%1$s%2$s", kOtherSpecifyDelim, inValue));
		}

		public boolean ExistValueDisplayOtherSpecifyKey(String inValue) {
			return mValueDisplay.containsKey(String.format("%1$s%2$s", kOtherSpecifyKeyDelim, inValue));
		}

		/**
		 * {"5":"Five"} is written as "5_*%*_Five_*^*_", one such block per entry.
		 */
		public String GenerateData() {
			StringBuilder sb = new StringBuilder();
			for (HashMap.Entry<String, String> kvp : mValueDisplay.entrySet()) {
				sb.append(String.format("%1$s%2$s%3$s%4$s", kvp.getKey(), kAnswerDelim, kvp.getValue(), kValueDisplayDelim));
			}
			return sb.toString();
		}

		public void RemoveOtherSpecify(int inValue) {
			mValueDisplay.remove(String.format("%1$s%2$s", kOtherSpecifyDelim, inValue));
		}

		public void RemoveOtherSpecifyKey(String inValue) {
			mValueDisplay.remove(String.format("%1$s%2$s", kOtherSpecifyKeyDelim, inValue));
		}

		public void RemoveValueDisplay(String inValue) {
			mValueDisplay.remove(inValue);
		}

		public void AddValueDisplay(String inValue, String inDisplay) {
			mValueDisplay.put(inValue, inDisplay);
		}

		public void AddOtherSpecify(int inValue, String inDisplay) {
			mValueDisplay.put(String.format("%1$s%2$s", kOtherSpecifyDelim, inValue), inDisplay);
		}

		public void AddOtherSpecifyKey(String inValue, String inDisplay) {
			mValueDisplay.put(String.format("%1$s%2$s", kOtherSpecifyKeyDelim, inValue), inDisplay);
		}

		static String GenerateValueDisplayString(String inValue, String inDisplay) {
			return String.format("%1$s%2$s%3$s%4$s", inValue, kAnswerDelim, inDisplay, kValueDisplayDelim);
		}

		/**
		 * Puts kOtherSpecifyDelim in front: value "7" with display "Other" gives
		 * "_*!*_7_*%*_Other_*^*_".
		 */
		static String GenerateOtherSpecifyString(String inValue, String inDisplay) {
			return String.format("%5$s%1$s%2$s%3$s%4$s", inValue, kAnswerDelim, inDisplay, kValueDisplayDelim, kOtherSpecifyDelim);
		}

		static String GenerateOtherSpecifyKeyString(String inValue, String inDisplay) {
			return String.format("%5$s%1$s%2$s%3$s%4$s", inValue, kAnswerDelim, inDisplay, kValueDisplayDelim, kOtherSpecifyKeyDelim);
		}

		/**
		 * Copies the entries into a new map in the same order, so later edits to either map do not
		 * affect the other.
		 */
		public ValueDisplays Clone() {
			ValueDisplays retVal = new ValueDisplays();
			for (HashMap.Entry<String, String> kvp : mValueDisplay.entrySet()) {
				retVal.getValueDisplay().put(kvp.getKey(), kvp.getValue());
			}
			return retVal;
		}

		private String[] MySplitString(String inString, String inSepartor, boolean inIncludeEnd) {
			return inIncludeEnd ? Utils.SplitStringWithoutSepartorAfterSuffix(inString, inSepartor, true) : Utils.SplitStringWithSepartorAfterSuffix(inString, inSepartor);
		}

		/**
		 * Indicates that the items in the hasmap has other specific answers
		 * 
		 * @param inOtherAnswerID
		 *            - The ID of the answer to check, use -1 to check if any
		 * @param inOtherAnswerKey
		 *            - The key of the answer to check, use null to check if any
		 * @return
		 */
		public boolean HasOtherSpec(int inOtherAnswerID, String inOtherAnswerKey) {
			// With -1 and an empty key, reports whether any entry is other-specify. Otherwise it
			// checks the given ID, or the key when the ID is -1. An empty map gives false.
			boolean retVal = false;
			try {
				if (mValueDisplay.size() > 0) {
					RefObject<Integer> otherSpecifyID = new RefObject<Integer>(null);
					RefObject<String> otherSpecifyKey = new RefObject<String>(null);
					if (inOtherAnswerID == -1 && DotNetToJavaStringHelper.isNullOrEmpty(inOtherAnswerKey)) {
						for (HashMap.Entry<String, String> kvp : mValueDisplay.entrySet()) {
							retVal = IsValueDisplayOtherSpecify(kvp.getKey(), otherSpecifyID);
							if (retVal) {
								break;
							} else {
								retVal = IsValueDisplayOtherSpecifyKey(kvp.getKey(), otherSpecifyKey);
								if (retVal) {
									break;
								}
							}
						}
					} else {
						if (inOtherAnswerID != -1) {
							retVal = ExistValueDisplayOtherSpecify(inOtherAnswerID);
						} else {
							retVal = ExistValueDisplayOtherSpecifyKey(inOtherAnswerKey);
						}
					}
				}
			} catch (Exception e) {
			}

			return retVal;
		}
	}

	/**
	 * Wraps a typed choice array together with its answer, so topic lookups follow the answer's
	 * topic order. It holds the array itself, the same one the ...Orig getters return.
	 */
	public static class Choices<T> {
		private final SubjectAnswer mSubjectAnswer;
		private T[] mChoices;

		public Choices(SubjectAnswer inSubjectAnswer, T[] inChoices) {
			mChoices = inChoices;
			mSubjectAnswer = inSubjectAnswer;
		}

		public T GetProperChoice(Topic inTopic) {
			return GetProperChoice(inTopic, null, new RefObject<Integer>(null));
		}

		public T GetProperChoice(Topic inTopic, RefObject<Integer> outProperIndex) {
			return GetProperChoice(inTopic, null, outProperIndex);
		}

		/**
		 * Takes the slot from GetTopicProperIndex and returns inDefaultValue when that slot is
		 * past the end, as it is for a topic missing from the order.
		 */
		public T GetProperChoice(Topic inTopic, T inDefaultValue) {
			int i = mChoices != null ? mChoices.length : -1;
			int topicProperIndex = mSubjectAnswer.GetTopicProperIndex(inTopic, i);
			return topicProperIndex < mChoices.length ? mChoices[topicProperIndex] : inDefaultValue;
		}

		/**
		 * Same lookup, also reporting the slot that was used.
		 */
		public T GetProperChoice(Topic inTopic, T inDefaultValue, RefObject<Integer> outProperIndex) {
			int i = mChoices != null ? mChoices.length : -1;
			outProperIndex.argvalue = mSubjectAnswer.GetTopicProperIndex(inTopic, i);
			return outProperIndex.argvalue < mChoices.length ? mChoices[outProperIndex.argvalue] : inDefaultValue;
		}

		/**
		 * Lays the choices out by topic index. Each topic's getIndex must be below
		 * inTopics.size(), and topics without a slot get inDefault.
		 */
		public T[] GetSortedData(Class<T> inClass, Topics inTopics, T inDefault) {
			T[] retVal = (T[]) Array.newInstance(inClass, inTopics.size());
			for (Topic topic : inTopics) {
				retVal[topic.getIndex()] = GetProperChoice(topic, inDefault);
			}
			return retVal;
		}

		public T[] getUnsortedData() {
			return mChoices;
		}

		public int getLength() {
			return mChoices.length;
		}

		/**
		 * Returns false for a missing array instead of throwing as getLength does.
		 */
		public boolean ExistsChoice(T inChoice) {
			return mChoices != null && Utils.Contains(mChoices, inChoice);
		}
	}

}
