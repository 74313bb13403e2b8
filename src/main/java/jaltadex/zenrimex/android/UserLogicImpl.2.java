package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ItemVisibleRef;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.eQResponseType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.ArrayList;
import java.util.regex.Pattern;
import org.mozilla.javascript.NativeObject;

/**
 * Exposes survey answers and visibility to user logic. Question, choice and topic indexes are
 * 1-based on this side and are converted before each mSurvey call.
 */
public class UserLogicImpl extends NativeObject 
				implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

	IUserLogicSurveyInterface mSurvey;

	@Override
	public final int GetNumOfTopicsNotAboveValue(int inQuesIdx, int inMaxValue) {
		int retVal = 0;
		int topicCount = GetTopicCount(inQuesIdx);
		// mSurvey takes 0-based question indexes, while topics here stay 1-based.
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx - 1);
		for (int i = 1; i <= topicCount; i++) {
			if (IsTopicVisible(inQuesIdx, i)) {
				switch (currQuesType) {
				case eqtMultiTopicsSelect:
					{
						int[] choices = InnerAnswerChoices(inQuesIdx, i, null, null);
						boolean found = false;
						// A topic is rejected as soon as one choice exceeds inMaxValue. A topic
						// with no choices, including an unanswered one (empty array), still
						// counts.
						for (int j = 0; !found && j < choices.length; j++) {
							if (choices[j] > inMaxValue) {
								found = true;
							} else {
								found = false;
							}
						}
						if (!found) {
							retVal++;
						}
					}
					break;
				default:
					if (this.AnswerChoice(inQuesIdx, i).CastToInt() <= inMaxValue) {
						retVal++;
					}
					break;
				}
			}
		}
		return retVal;
	}

	
	@Override
	public final int GetNumOfTopicsNotBelowValue(int inQuesIdx, int inMinValue) {
		int retVal = 0;
		int topicCount = GetTopicCount(inQuesIdx);
		eULQuestionType currQuesType = this.mSurvey.GetQuestionType(inQuesIdx - 1);
		for (int i = 1; i <= topicCount; i++) {
			if (IsTopicVisible(inQuesIdx, i)) {
				switch (currQuesType) {
				case eqtMultiTopicsSelect:
					{
						int[] choices = InnerAnswerChoices(inQuesIdx, i, null, null);
						boolean found = false;
						// Mirror of the check above: one choice below inMinValue rejects the
						// topic, and empty choices count.
						for (int j = 0; !found && j < choices.length; j++) {
							if (choices[j] < inMinValue) {
								found = true;
							} else {
								found = false;
							}
						}
						if (!found) {
							retVal++;
						}
					}
					break;
				default:
					if (this.AnswerChoice(inQuesIdx, i).CastToInt() >= inMinValue) {
						retVal++;
					}
					break;
				}
			}
		}
		return retVal;
	}

	 


	@Override
	public final int GetNextCyclicArrayPosition(int[] inArray, int inCurrPos) {
		int notFound = -1;
		int idx = 0;

		// A non-positive inCurrPos returns the first element. A value that is missing, or last in
		// the array, returns -1. For example, in [3,4,1,2] the value 4 returns 1, and the value 2
		// returns -1.
		if (inCurrPos > 0) {
			idx = Utils.IndexOf(inArray, inCurrPos);
			if (idx != notFound) {
				idx++;
			}
		}
		return (idx >= 0 && idx < inArray.length ? inArray[idx] : notFound);
	}

	@Override
	public final int[] CreateRandomCyclicArray(int inSize) {
		// nextInt gives 0..inSize-1, so the +1 makes the start 1-based.
		int rnd = this.getRandomGenerator().nextInt(inSize);
		int[] retVal = CreateCyclicArray(inSize, rnd+1);
		if (retVal != null) {
			Trace("CreateRandomCyclicArray(inSize={0}) = [{1}]", DVar.Create(inSize), DVar.Create(IntArrayToString(retVal)));
		}
		return retVal;
	}
	
	@Override
	public final int[] CreateCyclicArray(int inSize, int inStart) {
		int[] retVal = new int[inSize];
		int offset = inStart - 1;
		for (int pos = 0; pos < inSize; pos++) {
			// The result rotates 1..inSize to begin at inStart. For example, size 4 and start 3
			// give offset 2 and [3,4,1,2].
			retVal[pos] = ((offset + pos) % inSize) + 1;
		}
		return retVal;
	}

	@Override
	public final int[] CreateRandomArray(int inSize) {
		int[] retVal = mSurvey.CreateRandomPositionArray(inSize, 1, false);
		if(retVal != null) {
			Trace("CreateRandomArray(inSize={0}) = [{1}]", DVar.Create(inSize), DVar.Create(IntArrayToString(retVal)));
		}
		return retVal;
	}

	@Override
	public final int[] CreateRandomArray(int inSize, int inMinValue, int inMaxValue) {
		int[] retVal;
		// size is the count of values in the inclusive range. For example, min 5 and max 9 give 5,
		// and inSize 3 keeps the first 3 of the shuffled range. A range smaller than inSize yields
		// an empty array, never null.
		int size = inMaxValue - inMinValue + 1;
		if (size >= inSize) {
			int[] arr = mSurvey.CreateRandomPositionArray(size, inMinValue, false);
			retVal = new int[inSize];
			System.arraycopy(arr, 0,  retVal, 0, inSize);
		} else {
			retVal = new int[0];
		}
		if(retVal != null) {
			Trace("CreateRandomArray(inSize={0},inMinValue={1}, inMaxValue={2}) = [{3}]", DVar.Create(inSize),DVar.Create(inMinValue), DVar.Create(inMaxValue), DVar.Create(IntArrayToString(retVal)));
		}
		return retVal;
	}

	/**
	 * Keeps inArray's order and then appends each missing value from 1..inLength in ascending
	 * order. For example, [3,1] with length 4 gives [3,1,2,4]. It expects distinct values from 1
	 * to inLength and no more than inLength of them.
	 */
	@Override
	public final int[] ExpandSeqArray(int[] inArray, int inLength) {
		int[] retVal, newArr;
		int currPos = 0;
		newArr = new int[inLength];
		for (int i = 0; i < inArray.length; i++) {
			newArr[i] = inArray[i];
		}

		currPos = inArray.length;
		for (int i = 1; i <= newArr.length; i++) {
			if (Utils.IndexOf(inArray, i) == -1) {
				newArr[currPos++] = i;
			}
		}
		retVal = newArr;
		if (currPos != inLength) {
			retVal = null;
		}
		return retVal;
	}

	@Override
	public final int[] RandomizeArray(int[] inArray) {
		
		int[] retVal = mSurvey.RandomizeArray(inArray);
		if(retVal != null && inArray != null) {
			Trace("RandomizeArray(inArray=[{0}]) = [{1}]", DVar.Create(IntArrayToString(inArray)), DVar.Create(IntArrayToString(retVal)));
		}
		return retVal;
	}

	@Override
	public final String IntArrayToString(int[] inArray) {
		return this.mSurvey.IntArrayToString(inArray);
	}

	@Override
	public final int[] StringToIntArray(String inString) {
		return this.mSurvey.StringToIntArray(inString);
	}

	@Override
	public ItemVisibleRef AVRef(int inAnsIdx, String inValues) {
		ItemVisibleRef retVal = new ItemVisibleRef(); 
		retVal.ItemIdx = inAnsIdx;
		retVal.Values = inValues;
		return retVal;
	}

	@Override
	public ItemVisibleRef AVPosRef(String inValues) {
		ItemVisibleRef retVal = new ItemVisibleRef(); 
		retVal.ItemIdx = -1;
		// Positional refs are stored uppercased because FindMatches compares them against the
		// uppercased value.
		retVal.Values = inValues.toUpperCase();
		return retVal;
	}

	@Override
	public ItemVisibleRef TVRef(int inTopicIdx, String inValues) {
		ItemVisibleRef retVal = new ItemVisibleRef(); 
		retVal.ItemIdx = inTopicIdx;
		retVal.Values = inValues;
		return retVal;
	}

	@Override
	public ItemVisibleRef TVPosRef(String inValues) {
		ItemVisibleRef retVal = new ItemVisibleRef(); 
		retVal.ItemIdx = -1;
		retVal.Values = inValues.toUpperCase();
		return retVal;
	}
	
	@Override
	public void SetMultiTopicsVisible(int inQuesIdx, DVar inValue, ItemVisibleRef... inAVRefs)	{
		SetMultiTopicsVisible(inQuesIdx, inValue, true, true, inAVRefs);
	}

	@Override
	public void SetMultiTopicsVisible(int inQuesIdx, DVar inValue, boolean inShow, ItemVisibleRef... inAVRefs)	{
		SetMultiTopicsVisible(inQuesIdx, inValue, inShow, true, inAVRefs);
	}

	@Override
	public void SetMultiTopicsVisible(int inQuesIdx, DVar inValue, boolean inShow, boolean inReset, ItemVisibleRef... inAVRefs)	{

		try {
			int i = inQuesIdx - 1;
			// The reset sets every topic to the opposite of inShow before the matches get inShow.
			// So with inShow true, only matching topics stay visible. Swapping the two steps would
			// undo the matches.
			if (inReset) {
				mSurvey.SetTopicVisible(i, -1, !inShow) ; // Hide/Show All
			}
			int[] toShow = FindMatches(inValue, inAVRefs);
			mSurvey.SetTopicsVisible(i, toShow, inShow) ;

		} catch (Exception e) {
		}
	}

	@Override
	public void SetMultiAnswersVisible(int inQuesIdx, DVar inValue, ItemVisibleRef... inAVRefs) {
		SetMultiAnswersVisible(inQuesIdx, inValue, true, true, inAVRefs);
	}

	@Override
	public void SetMultiAnswersVisible(int inQuesIdx, DVar inValue, boolean inShow, ItemVisibleRef... inAVRefs) {
		SetMultiAnswersVisible(inQuesIdx, inValue, inShow, true, inAVRefs);
	}

	@Override
	public void SetMultiAnswersVisible(int inQuesIdx, DVar inValue, boolean inShow, boolean inReset, ItemVisibleRef... inAVRefs)	{

		try {
			int i = inQuesIdx - 1;
			// Same order as for topics: flip all answers first, then apply inShow to the matches
			// only.
			if (inReset) {
				mSurvey.SetAnserVisible(i, -1, !inShow); // Hide/Show All
			}
			int[] toShow = FindMatches(inValue, inAVRefs);
			mSurvey.SetAnsersVisible(i, toShow, inShow);
		} catch (Exception e) {
		}
	}

	/**
	 * Positional refs (ItemIdx -1) yield their 0-based place in the argument list; explicit refs
	 * turn their 1-based ItemIdx into 0-based. For example, a positional ref third in the list
	 * that matches adds 2.
	 */
	private static int[] FindMatches(DVar inValue, ItemVisibleRef[] inAVRefs)	{
		Pattern reg = Pattern.compile("\\W+",Pattern.CASE_INSENSITIVE);
		ArrayList<Integer> toShow = new ArrayList<Integer>();
		String str = inValue.ToString().toUpperCase();
		int pos = 0;
		for (ItemVisibleRef avr : inAVRefs) {
			boolean add = IsMatch(reg, true, avr.Values, str);
			if(add) {
				if(avr.ItemIdx == -1) {
					toShow.add(pos);
				} else {
					toShow.add(avr.ItemIdx - 1);
				}
			}
			pos++;
		}
		return Utils.ToIntArray(toShow);
	}


	/* ANSWERS - ChoiceIdx 1-based */

	@Override
	public final DVar AnswerChoice(int inQuesIdx, int inChoiceIdx) {
		return InnerAnswerChoice(inQuesIdx, inChoiceIdx, null, null);
	}
	
	@Override
	public final DVar AnswerChoiceIter(int inQuesIdx, int inChoiceIdx, int inIterIdx) {
		return InnerAnswerChoice(inQuesIdx, inChoiceIdx, inIterIdx, null);
	}

	@Override
	public final boolean AnsweredChoice(int inQuesIdx, int inChoiceIdx) {
		return InnerAnsweredChoice(inQuesIdx, inChoiceIdx, null, null);
	}

	@Override
	public final boolean AnsweredChoiceIter(int inQuesIdx, int inChoiceIdx, int inIterIdx) {
		return InnerAnsweredChoice(inQuesIdx, inChoiceIdx, inIterIdx, null);
	}

	@Override
	public final boolean AnsweredChoiceIter(int inQuesIdx, int inChoiceIdx, String inIterationValue) {
		return InnerAnsweredChoice(inQuesIdx, inChoiceIdx, null, inIterationValue);
	}

	/**
	 * inQuesIdx and inChoiceIdx are 1-based. Any exception, including a choice index below 1, ends
	 * in an empty DVar, so the result is never null.
	 */
	private DVar InnerAnswerChoice(int inQuesIdx, int inChoiceIdx, Integer inUserIterIdx, String inFullIteration) {
		DVar retVal = null;
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		int i = inQuesIdx - 1;
		int cIdx = inChoiceIdx - 1;

		try {

			String answerString = mSurvey.GetSubjectAnswerData(i, iterID);
			if (answerString != null) {
				eQResponseType respType = mSurvey.GetResponseType(i) ;
				switch (respType) {
				case MultiIDs:
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);
					if (answerChoices !=null) {
						if (cIdx < answerChoices.length) {
							// Stored IDs are 0-based, so they are shifted to the 1-based codes
							// user logic sees. Numeric and text values are returned as stored.
							retVal = DVar.Create(answerChoices[cIdx] + 1);
						}
					}
					break;
				case MultiNums:
					{
						int[] answerChoices2 = mSurvey.SubjectAnswerChoicesNumeric(i, iterID, false);
						if (answerChoices2 != null) {
							if (cIdx < answerChoices2.length) {
								retVal = DVar.Create(answerChoices2[cIdx]);
							}
						}
					}
					break;
				case MultiDecimals:
					{
						double[] answerChoices3 = mSurvey.SubjectAnswerChoicesDecimal(i, iterID, false);
						if (answerChoices3 != null) {
							if (cIdx < answerChoices3.length) {
								retVal = DVar.Create(answerChoices3[cIdx]);
							}
						}
					}
					break;
				case MultiTexts:
					{
						String[] answerChoices4 = mSurvey.SubjectAnswerChoicesString(i, iterID, false);
						if (answerChoices4 != null) {
							if (cIdx < answerChoices4.length) {
								retVal = DVar.Create(answerChoices4[cIdx]);
							}
						}
					}
					break;
				case ValueDisplay:
					{
						RefObject<ListSourceAnswer[]> valueDisplay = new RefObject<ListSourceAnswer[]>(null);
						mSurvey.SubjectAnswerValueDisplay(i, iterID, valueDisplay);
						if (valueDisplay.argvalue != null) {
							if (cIdx < valueDisplay.argvalue.length) {
								// For an other-specify entry that is not the key, the value holds
								// an answer ID. A value that does not parse as an int falls
								// through to the empty result.
								if (valueDisplay.argvalue[cIdx].getIsOtherSpecify() && !valueDisplay.argvalue[cIdx].getIsOtherSpecifyKey()) {
									// look up the answer code by the ID held in the value
									retVal = DVar.Create(this.mSurvey.GetAnswerCodeByID(i,	Integer.parseInt(valueDisplay.argvalue[cIdx].getValue())));
								} else {
									retVal = DVar.Create(valueDisplay.argvalue[cIdx].getValue());
								}
							}
						}
					}
					break;
				default:
					// Passes the question index 1-based again.
					retVal = InnerAnswer(i + 1, inUserIterIdx, inFullIteration);
					break;
				}
			}
		} catch (Exception e) {	 
		}

		if (retVal == null) { // No Answer
			retVal = DVar.Create();
		}
		return retVal;
	}

	/**
	 * There is no catch here, unlike InnerAnswerChoice, so exceptions from mSurvey reach the
	 * caller.
	 */
	private boolean InnerAnsweredChoice(int inQuesIdx, int inChoiceIdx, Integer inUserIterIdx, String inFullIteration) {
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		int i = inQuesIdx - 1;
		int cIdx = inChoiceIdx - 1;
		int[] answerChoices;
		eULQuestionType qType = mSurvey.GetQuestionType(i);
		String topicAnswer;
		boolean answered = false;

		switch (qType) {
		case eqtMultiTopics:
			answerChoices = this.mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);
			// Each type has its own marker for an empty topic: ID -1, a decimal not above -99999,
			// an empty string, a value above the range maximum, or a null choice row.
			answered = (answerChoices != null && answerChoices.length > cIdx && answerChoices[cIdx] > -1);
			break;
		case eqtMultiNumeric:
			double[] answerChoices3 = mSurvey.SubjectAnswerChoicesDecimal(i, iterID, false);
			answered = (answerChoices3 != null && answerChoices3.length > cIdx && answerChoices3[cIdx] > -99999);
			break;
		case eqtMultiText:
			String[] answerChoices4 = mSurvey.SubjectAnswerChoicesString(i, iterID, false);
			topicAnswer = (answerChoices4 != null && answerChoices4.length > cIdx ? answerChoices4[cIdx] : null);
			answered = !DotNetToJavaStringHelper.isNullOrEmpty(topicAnswer);
			break;
		case eqtMatrix:
			{
				// These defaults stand if GetRange leaves the refs untouched. Only the maximum
				// takes part in the test.
				RefObject<Integer> refMin = new RefObject<Integer>(0);
				RefObject<Integer> refMax = new RefObject<Integer>(Integer.MAX_VALUE);
				mSurvey.GetRange(i, refMin, refMax);
				int[] answerChoices2 = mSurvey.SubjectAnswerChoicesNumeric(i, iterID, false);
				answered = (answerChoices2 != null && answerChoices2.length > cIdx && answerChoices2[cIdx] <= refMax.argvalue)	;
			}
			break;
		case eqtMultiTopicsSelect:
			{
				int[][] answerChoices2 = mSurvey.SubjectAnswerChoicesMultiIDs(i, iterID, false);
				int[] topicChoices = null;
				if(answerChoices2 != null && answerChoices2.length > cIdx) {
					topicChoices = answerChoices2[cIdx];
				}
				answered = (topicChoices != null);
			}
			break;
		case eqtPositionTopicsOnImage:
			answered = (GetTopicPositioningOnImageInner(i+1, inFullIteration, inUserIterIdx, cIdx+1) != null);
			break;
		default:
			break;
		}
		return answered;
	}

	// internal use
	int[] InnerAnswerChoices(int inQuesIdx,	int inChoiceIdx, Integer inUserIterIdx,	String inFullIteration) {
		int[] retVal = null;
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

		try {
			int i = inQuesIdx - 1;
			int cIdx = inChoiceIdx - 1;
			String answerString = mSurvey.GetSubjectAnswerData(i, iterID);
			if (answerString != null) {
				eQResponseType respType = mSurvey.GetResponseType(i) ;
				switch (respType) {
				case MultiMultiIDs:
					int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(i, iterID, false);
					if (answerChoices !=null) {
						if (cIdx < answerChoices.length) {
							int[] choices = answerChoices[cIdx];
							if (choices != null && choices.length > 0) {
								retVal = new int[choices.length];
								for (int k = 0; k < choices.length; k++) {
									retVal[k] = choices[k] + 1; 
								}
							} 
						}
					}
					break;
				default:
					retVal = null;
					break;
				}
			}
		} catch ( Exception e) {
		}
		if (retVal == null) {
			retVal = new int[0];
		}
		return retVal;
	}

	/* Answers - different index base (0 vs 1) */

	private int[][] IntArrayAnswerChoiceUserIndexMultiInt(int inQuesIdx) {
		// Rows stay 0-based here. IntArrayAnswerChoiceUserIndexChoice converts them one topic at a
		// time.
		int[][] retVal = (int[][])null;
		try {
			int i = inQuesIdx - 1;
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null) {
				eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
				switch (currQuesType) {
				case eqtMultiTopicsSelect:
					retVal = mSurvey.SubjectAnswerChoicesMultiIDs(i, null, false);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	private int[]  IntAnswerChoiceUserIndexInt(int inQuesIdx) {
		int[] retVal = null;
		try {
			int i = inQuesIdx - 1;
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null) {
				eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
				switch (currQuesType) {
				case eqtCounters:
				case eqtMatrix:
					// Counter and matrix values are numbers, not IDs, so they are not shifted.
					retVal = mSurvey.SubjectAnswerChoicesNumeric(i, null, false);
					break;
				case eqtMultiTopics:
				case eqtMultiSelect:
				case eqtRating:
				case eqtMassiveMultiSelect:
					retVal = mSurvey.SubjectAnswerChoicesIDs(i, null, false);
					if(retVal != null) {
						for (int pos=0; pos < retVal.length; pos++) {
							// -1 marks an unanswered topic and is kept. All other IDs become
							// 1-based.
							if (retVal[pos] != -1) {
								retVal[pos]++;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	private double[] IntAnswerChoiceUserIndexDecimal(int inQuesIdx) {
		double[] retVal = null;
		try {
			int i = inQuesIdx - 1;
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null) {
				eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
				// Returns null for every question type except multi-numeric.
				switch (currQuesType) {
				case eqtMultiNumeric:
					retVal = mSurvey.SubjectAnswerChoicesDecimal(i, null, false);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * The row is incremented in place. Converting the same row twice would shift its IDs by 2.
	 */
	private static int[] IntArrayAnswerChoiceUserIndexChoice(int[][] answerChoices, int inChoiceIdx) {
		int[] retVal = null;
		int i = inChoiceIdx - 1;
		if (answerChoices != null) {
			try {
				if (i < answerChoices.length) {
					retVal = answerChoices[i];
					if(retVal != null) {
						for (int pos=0; pos < retVal.length; pos++) {
							retVal[pos]++;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	private int IntAnswerChoiceUserIndexSingleChoice(int inQuesIdx) {
		int retVal = -1;
		int i = inQuesIdx - 1;
		try {
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null) {
				// The answer data is a 0-based index. Missing or non-numeric data, as well as -1,
				// returns -1.
				retVal = Integer.parseInt(answerString);
				if(retVal != -1) {
					retVal++;
				}
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	
}
