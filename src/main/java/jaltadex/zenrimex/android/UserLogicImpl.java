package jaltadex.zenrimex.android;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.SurveyQuestion;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.Random;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

public class UserLogicImpl extends NativeObject implements IUserAccessiable,
		IExecutionMgr,
		ILanguageMgr,
		IChildMgr
{

	static final double kMissingDecimal = -99999.0;

	public final class MyStringDummy {
		/**
		 * @return an empty string
		 */
		public String getEmpty() {
			return "";
		}
	}

	public final static Pattern kEMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	public void StopS() {
		// doesn't return.
		Context cx = Context.enter();
		try {
			// When the continuation is resumed, execution restarts from this point, as the side
			// comment says.
			ContinuationPending pending = cx.captureContinuation(); // when
																	// restarting,
																	// the
																	// restoring
																	// code
																	// starts
																	// here and
																	// returns
																	// throw
																	// ContinuationPending
			pending.setApplicationState(1); // 1= StopS
			// Application state 1 marks this continuation as a StopS request for whoever catches
			// it.
			throw pending; // always throws
		} finally {
			// This balances Context.enter() even though the try block always exits by throwing.
			Context.exit();
		}
	}

	IUserLogicSurveyInterface mSurvey;

	/**
	 * Binds the survey and, when enabled, exposes each question as a
	 * read-only property named after its variable.
	 * 
	 * @param inSurvey
	 */
	public void Init(IUserLogicSurveyInterface inSurvey) {
		mSurvey = inSurvey;
		// map symbols to user question
		try {
			if (inSurvey.getEnableQuestionSymbols()) {
				for (SurveyQuestion q : mSurvey.getQuestions()) {
					// Each question gets its own try, so one bad variable name does not stop the
					// other symbols from being defined.
					try {
						this.defineProperty(q.getVariableName(), q,
								ScriptableObject.READONLY);
					} catch (Exception ex) {
						// don't stop application startup
						Logger.LogError("Error defining question symbol property for "
								+ q.getVariableName() + ": " + ex.toString());
					}
				}
			}
		} catch (Exception ex) {
			// This catches failures in reading the flag or the question list. Init then keeps
			// mSurvey bound with no symbols.
			Logger.LogError("Error defining question symbol properties: "
					+ ex.toString());
		}

	}

	private static final long serialVersionUID = -894453233672030743L;

	private Random mRand;
	MyStringDummy mStringDummy = new MyStringDummy();

	// Current question Index
	int mQuestionIndex = -1;

	@Override
	public final DVar Answer(int inQuesIdx) {
		DVar retVal = InnerAnswer(inQuesIdx, null, null);
		return retVal;
	}

	@Override
	public final DVar AnswerIter(int inQuesIdx, int inIterIdx) {
		DVar retVal = InnerAnswer(inQuesIdx, inIterIdx, null);
		return retVal;
	}

	/**
	 * Rhino coerces the script array element by element into DVar objects.
	 */
	public final DVar[] ToDVarArray(NativeArray inArray) {
		DVar[] retVal = (DVar[]) NativeJavaObject.coerceType(DVar[].class, inArray);
		return retVal;
	}

	private DVar InnerAnswer(int inQuesIdx, Integer inUserIterIdx,
			String inFullIteration) {
		DVar retVal = null;

		// The iteration ID is computed while inQuesIdx is still 1-based, before the decrement
		// below.
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

		if (mSurvey != null) {
			// to 0 based index
			inQuesIdx--;

			try {
				if (mSurvey.WasAnswered(inQuesIdx, iterID, null)) {
					String answerString = mSurvey.GetSubjectAnswerData(
							inQuesIdx, iterID);
					if (answerString != null) {

						eULQuestionType currQuesType = mSurvey
								.GetQuestionType(inQuesIdx);
						switch (currQuesType) {
						case eqtNoQuestion:
						case eqtExpression:
							retVal = DVar.Create(answerString);
							break;
						case eqtNumeric:
							if (mSurvey.IsCodesAnswer(inQuesIdx, iterID, null)) {
								retVal = DVar.Create(mSurvey
										.GetAnswerCodeByID(inQuesIdx, Integer
												.parseInt(answerString)));
							} else {
								retVal = DVar.Create(XMLConvert
										.ToDecimal(answerString));
							}
							break;
						case eqtScale:
							retVal = DVar.Create(Integer
									.parseInt(answerString));
							break;
						case eqtFreeText:
							if (mSurvey.IsCodesAnswer(inQuesIdx, iterID, null)) {
								retVal = DVar.Create(mSurvey
										.GetAnswerCodeByID(inQuesIdx, Integer
												.parseInt(answerString)));
							} else {
								retVal = DVar.Create(answerString);
							}
							break;
						case eqtDateTime:
							if (mSurvey.IsCodesAnswer(inQuesIdx, iterID, null)) {
								retVal = DVar.Create(mSurvey
										.GetAnswerCodeByID(inQuesIdx, Integer
												.parseInt(answerString)));
							} else {
								// Codes-less date answers are stored as a long, which
								// FromNETFileTime converts.
								retVal = DVar.Create(Utils.FromNETFileTime(
										Long.parseLong(answerString), true));
							}
							break;
						case eqtYesNo:
							retVal = DVar.Create(answerString);
							break;
						case eqtAmerican:
							// The stored value is 0-based and is returned 1-based, so a stored "0"
							// yields 1.
							retVal = DVar.Create(Integer
									.parseInt(answerString) + 1);
							break;
						case eqtListSource:
							// only single selection list-source can be used in
							// answer
							RefObject<Integer> outMin = new RefObject<Integer>(
									null);
							RefObject<Integer> outMax = new RefObject<Integer>(
									null);
							mSurvey.GetRange(inQuesIdx, outMin, outMax);
							// An answer is produced only when the maximum is 1 and exactly one
							// value is stored. Otherwise the result stays null and becomes an
							// empty value.
							if (outMax.argvalue == 1) {
								RefObject<ListSourceAnswer[]> valueDisplay = new RefObject<ListSourceAnswer[]>(
										null);
								mSurvey.SubjectAnswerValueDisplay(inQuesIdx,
										iterID, valueDisplay);
								if (valueDisplay.argvalue != null
										&& valueDisplay.argvalue.length == 1) {
									// An other-specify entry that is not the key stores an answer
									// ID, which is converted to its code. Any other entry returns
									// its value as stored.
									if (valueDisplay.argvalue[0]
											.getIsOtherSpecify()
											&& !valueDisplay.argvalue[0]
													.getIsOtherSpecifyKey()) {
										retVal = DVar
												.Create(mSurvey
														.GetAnswerCodeByID(
																inQuesIdx,
																Integer
																		.parseInt(valueDisplay.argvalue[0]
																				.getValue())));
									} else {
										retVal = DVar
												.Create(valueDisplay.argvalue[0]
														.getValue());
									}
								}
							}
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception er) {
				// may have issues with out of range / or other exceptions
			}
		}

		if (retVal == null) {
			// no answer: return an empty value
			retVal = DVar.Create();
		}
		return retVal;
	}

	/** Whether the question was answered using codes. */
	@Override
	public boolean IsCodesAnswer(int inQuesIdx) {
		return InnerIsCodesAnswer(inQuesIdx, null, null, null);
	}

	/** Whether the question was answered using codes. */
	@Override
	public boolean IsCodesAnswerIter(int inQuesIdx, int inIter) {
		return InnerIsCodesAnswer(inQuesIdx, inIter, null, null);
	}

	/** Whether the question was answered using codes. */
	@Override
	public boolean IsCodesAnswerIter(int inQuesIdx, String inFullIteration) {
		return InnerIsCodesAnswer(inQuesIdx, null, inFullIteration, null);
	}

	/** Whether the question was answered using codes. */
	@Override
	public boolean IsCodesAnswerIter(int inQuesIdx, String inFullIteration,
			Boolean inTakeNullIntoAccount) {
		return InnerIsCodesAnswer(inQuesIdx, null, inFullIteration,
				inTakeNullIntoAccount);
	}

	boolean InnerIsCodesAnswer(int inQuesIdx, Integer inUserIterIdx,
			String inFullIteration, Boolean inTakeNullIntoAccount) {
		boolean retVal = false;

		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

		IUserLogicSurveyInterface mSurvey = this.mSurvey;
		try {
			if (mSurvey != null) {
				// to 0 based index
				inQuesIdx--;
				if (this.mSurvey.WasAnswered(inQuesIdx, iterID,
						inTakeNullIntoAccount)) {
					eULQuestionType currQuesType = this.mSurvey
							.GetQuestionType(inQuesIdx);
					// Only numeric, free-text and date questions can hold a codes answer; every
					// other type reports false.
					switch (currQuesType) {
					case eqtNumeric:
					case eqtFreeText:
					case eqtDateTime:
						retVal = this.mSurvey.IsCodesAnswer(inQuesIdx, iterID,
								inTakeNullIntoAccount);
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception er) {
			// may have issues with out of range / or other exceptions
		}

		return retVal;
	}

	/**
	 * set the answer code of a "answer by ID" question
	 */
	@Override
	public boolean SetAnswerCode(int inQuesIdx, String inCode) {
		boolean retVal = SetAnswerCodeInner(inQuesIdx, inCode, null, null);
		return retVal;
	}

	/**
	 * set the answer code of a "answer by ID" question
	 */
	@Override
	public boolean SetAnswerCodeIter(int inQuesIdx, String inCode,
			int inIteration) {
		boolean retVal = SetAnswerCodeInner(inQuesIdx, inCode, inIteration,
				null);
		return retVal;
	}

	/**
	 * set the answer code of a "answer by ID" question
	 */
	@Override
	public boolean SetAnswerCodeIter(int inQuesIdx, String inCode,
			String inFullIteration) {
		boolean retVal = SetAnswerCodeInner(inQuesIdx, inCode, null,
				inFullIteration);
		return retVal;
	}

	private boolean SetAnswerCodeInner(int inQuesIdx, String inCode,
			Integer inUserIterIdx, String inFullIteration) {
		boolean retVal = false;

		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

		// to 0 based index
		inQuesIdx--;

		// A null or empty code clears the answer and reports success, whatever the question type
		// is.
		if (DotNetToJavaStringHelper.isNullOrEmpty(inCode)) {
			mSurvey.ClearWasAnswered(inQuesIdx, iterID);
			retVal = true;
		} else {
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			switch (currQuesType) {
			case eqtNumeric:
			case eqtFreeText:
			case eqtDateTime:
				RefObject<Boolean> isOk = new RefObject<Boolean>(null);
				int ansID = mSurvey.GetAnswerIDByCode(inQuesIdx, inCode, isOk);
				// An unknown code leaves the answer unchanged and the method returns false.
				if (isOk.argvalue) {
					mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx,
							new int[] { ansID }, null, iterID);
					retVal = true;
				}
				break;
			default:
				break;
			}
		}

		return retVal;

	}

	int mChapterID = -1;

	public IChapterInfo getCurrChapter() {
		IChapterInfo retVal = null;
		// the current question's chapter, else the set chapter, else the
		// chapter of the first showing question
		if (mQuestionIndex != -1) {
			retVal = mSurvey.GetQuestionChapter(mQuestionIndex);
		} else if (mChapterID != -1) {
			retVal = mSurvey.GetChapterUsingID(mChapterID);
		} else {
			// A null result means no current question, no chapter ID and no question showing.
			int firstQ = mSurvey.GetFirstQuestionShowing();
			if (firstQ > -1) {
				retVal = mSurvey.GetQuestionChapter(firstQ);
			}
		}
		return retVal;
	}

	public MyStringDummy getstring() {
		return mStringDummy;
	}

	int mIterationID = -1;

	public int getCurrQues() {
		// 1 based index of the current question, or of the first showing
		// question when no current question is set
		int retVal = -1;
		// This returns -1 when no survey is bound or when no question is showing.
		if (mSurvey != null) {
			if (mQuestionIndex == -1) {
				retVal = mSurvey.GetFirstQuestionShowing();
				if (retVal > -1) {
					retVal++;
				}
			} else {
				retVal = mQuestionIndex + 1;
			}
		}
		return retVal;
	}

	public void SetChapterID(int inChapterID) {
		mChapterID = inChapterID;
	}

	public int GetQuesIdx() {
		return mQuestionIndex;
	}

	public void SetQuesIdx(int inQuestionIdx) {
		mQuestionIndex = inQuestionIdx;
	}

	public void SetIterationID(int inIterationID) {
		mIterationID = inIterationID;
	}

	/**
	 * Keeps looping over a specifically ordered array of numbers This function
	 * checks the next value inside an array of cyclic values, following the one
	 * passed, working like a clock with start/end values and a changing order
	 * 
	 * @param ioResult
	 *            set to eJumpQuestionResult.ejqrIndex
	 * @param ioIdx
	 *            new idx or inJumpAtEnd if in-cyclic array
	 * 
	 */
	@Override
	public final boolean DoCyclicJump(int[] inArrayQ, int inStart, int inEnd,
			int inJumpAtEnd, RefObject<eJumpQuestionResult> ioResult,
			RefObject<Integer> ioIdx) {
		boolean retVal = false;

		// Outside the inStart..inEnd range this returns false and leaves ioResult and ioIdx
		// untouched.
		if (getCurrQues() >= inStart && getCurrQues() <= inEnd) {
			int[] order = inArrayQ;

			// Start in the current question place, so that it is easy to get
			// the next place
			int place = GetNextCyclicArrayPosition(order, getCurrQues()
					- inStart);

			ioResult.argvalue = eJumpQuestionResult.ejqrIndex;
			if (place != -1) {
				ioIdx.argvalue = inStart + place;
			} else {
				// if there is no match for the current place inside the array
				// then we will always jump to end value
				ioIdx.argvalue = inJumpAtEnd;
			}
			retVal = true;

		}
		return retVal;

	}

	// //// Custom Numeric functions ///
	/**
	 * Return the sum of all the answers, adding each choice value to the sum.
	 */
	@Override
	public final int SumMulti(int inQuesIdx) {
		// The trailing 0 binds to the varargs parameter, so this sums with offset 0 and ignores
		// answers equal to 0. The two-argument overload passes null instead and ignores nothing.
		return SumMulti(inQuesIdx, 0, 0);
	}

	/** Return the sum of all the answers, adding each choice value plus an offset (starting at 0), to the sum. */
	@Override
	public final int SumMulti(int inQuesIdx, int inOffset) {
		return SumMulti(inQuesIdx, inOffset, (int[]) null);
	}

	/** Return the sum of all the answers, adding each choice value plus an offset (starting at 0), to the sum. */
	@Override
	public final int SumMulti(int inQuesIdx, int inOffset, int... inIgnoreAnswers) {
		int retVal = 0;
		try {
			// A null or empty stored answer leaves the sum at 0.
			inQuesIdx--; // to 0 based index
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			double[] answerChoices;
			int[] answerChoices2;
			int[] answerChoices3;
			int i;
			String answerString = mSurvey.GetSubjectAnswerData(inQuesIdx, null);
			if (answerString != null) {
				if (answerString.length() > 0) {
					switch (currQuesType) {
					case eqtMatrix:
						int min = 0;
						int max = 0;
						answerChoices2 = mSurvey.SubjectAnswerChoicesNumeric(
								inQuesIdx, null, false);
						if (answerChoices2 != null) {
							RefObject<Integer> tempRef_min = new RefObject<Integer>(
									min);
							RefObject<Integer> tempRef_max = new RefObject<Integer>(
									max);
							mSurvey.GetRange(inQuesIdx, tempRef_min,
									tempRef_max);
							min = tempRef_min.argvalue;
							max = tempRef_max.argvalue;
							for (i = 0; i < answerChoices2.length; i++) {
								// Adding the in-range values to the sum
								if (!(answerChoices2[i] == -1)
										&& (answerChoices2[i] >= min)
										&& (answerChoices2[i] <= max)) {
									// The ignore list is matched against the raw value, before
									// inOffset is added. For example, choices {1, 3} with offset 1
									// and no ignore list give 2 + 4 = 6.
									if (inIgnoreAnswers == null
											|| Utils.IndexOf(
													inIgnoreAnswers,
													answerChoices2[i]) == -1) {
										retVal = retVal
												+ (answerChoices2[i] + inOffset);
									}
								}
							}
						}
						break;
					case eqtMultiNumeric:
						answerChoices = mSurvey.SubjectAnswerChoicesDecimal(
								inQuesIdx, null, false);
						if (answerChoices != null) {
							for (i = 0; i < answerChoices.length; i++) {
								// Adding the value to the sum, skipping
								// empty and missing values
								if (!(answerChoices[i] == -1)
										&& !(answerChoices[i] == kMissingDecimal)) {
									if (inIgnoreAnswers == null
											|| Utils.IndexOf(
													inIgnoreAnswers,
													(int) answerChoices[i]) == -1) {
										// The cast truncates decimals, so 2.7 counts as 2, both
										// for the ignore check and for the sum.
										retVal = retVal
												+ ((int) answerChoices[i] + inOffset);
									}
								}
							}
						}
						break;
					case eqtCounters:
						answerChoices2 = mSurvey.SubjectAnswerChoicesNumeric(
								inQuesIdx, null, false);
						if (answerChoices2 != null) {
							for (i = 0; i < answerChoices2.length; i++) {
								// Adding the value to the sum
								if (!(answerChoices2[i] == -1)) {
									if (inIgnoreAnswers == null
											|| Utils.IndexOf(inIgnoreAnswers,
													answerChoices2[i]) == -1) {
										retVal = retVal
												+ (answerChoices2[i] + inOffset);
									}
								}
							}
						}
						break;
					case eqtMultiTopics:
						// the AnswerChoicesIDs return the choices as 0 based
						// while
						// the Topics are 1 based, so we will +1 to the Choice ID
						answerChoices3 = mSurvey.SubjectAnswerChoicesIDs(
								inQuesIdx, null, false);
						for (i = 0; i < answerChoices3.length; i++) {
							// Adding the value to the sum
							if (!(answerChoices3[i] == -1)) {
								if (inIgnoreAnswers == null
										|| Utils.IndexOf(inIgnoreAnswers,
												answerChoices3[i] + 1) == -1) {
									// Choice IDs are 0-based and topics are 1-based. For example,
									// ID 0 adds 1 + inOffset.
									retVal = retVal
											+ (answerChoices3[i] + 1 + inOffset);
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (RuntimeException er) {
			// may have issues with out of range questions
		}

		return retVal;
	}

	/** Checks whether all visible topics are containing the values. */
	@Override
	public final boolean CheckTopicsValues(int inQuesIdx, int... inValues) {
		boolean retVal;
		// Null or empty inValues always yields false. With values given and no visible topic, the
		// result is true.
		if (inValues != null && inValues.length > 0) {
			retVal = true;
		} else {
			retVal = false;
		}
		int topicCount = GetTopicCount(inQuesIdx);
		// Topics are numbered from 1, and the loop stops at the first visible topic that fails.
		for (int i = 1; (retVal && i <= topicCount); i++) {
			if (this.IsTopicVisible(inQuesIdx, i)) {
				retVal &= (Utils.IndexOf(inValues,
						AnswerChoice(inQuesIdx, i).CastToInt()) != -1);
			}
		}
		return retVal;

	}

	/** Checks whether all visible topics are not containing the values. */
	@Override
	public final boolean CheckTopicsNotValues(int inQuesIdx, int... inValues) {
		boolean retVal;
		// As in CheckTopicsValues, a null or empty inValues yields false.
		if (inValues != null && inValues.length > 0) {
			retVal = true;
		} else {
			retVal = false;
		}
		int topicCount = GetTopicCount(inQuesIdx);
		for (int i = 1; (retVal && i <= topicCount); i++) {
			if (this.IsTopicVisible(inQuesIdx, i)) {
				retVal &= (Utils.IndexOf(inValues,
						AnswerChoice(inQuesIdx, i).CastToInt()) == -1);
			}
		}
		return retVal;
	}

	/** Get the number of visible topics containing the values. */
	@Override
	public final int GetNumOfTopicsWithValues(int inQuesIdx, int... inValues) {
		int retVal = 0;
		if (inValues != null && inValues.length > 0) {
			int topicCount = GetTopicCount(inQuesIdx);
			// GetQuestionType takes a 0-based index, while the topic helpers take the 1-based
			// inQuesIdx.
			eULQuestionType currQuesType = mSurvey
					.GetQuestionType(inQuesIdx - 1);
			int[] choices;
			for (int i = 1; i <= topicCount; i++) {
				if (IsTopicVisible(inQuesIdx, i)) {
					switch (currQuesType) {
					case eqtMultiTopicsSelect:
						choices = InnerAnswerChoices(inQuesIdx, i, null, null);
						// A multi-select topic counts once, even when several of its choices
						// match.
						for (int choice : choices) {
							if (Utils.Contains(inValues, choice)) {
								retVal++;
								break;
							}
						}
						break;
					default:
						if (Utils.IndexOf(inValues,
								AnswerChoice(inQuesIdx, i).CastToInt()) != -1) {
							retVal++;
						}
						break;
					}
				}
			}
		}
		return retVal;
	}

	/** Get the number of visible topics not containing the values. */
	@Override
	public final int GetNumOfTopicsWithNotValues(int inQuesIdx, int... inValues) {
		int retVal = 0;
		if (inValues != null && inValues.length > 0) {
			int topicCount = GetTopicCount(inQuesIdx);
			eULQuestionType currQuesType = mSurvey
					.GetQuestionType(inQuesIdx - 1);
			int[] choices;
			for (int i = 1; i <= topicCount; i++) {
				if (IsTopicVisible(inQuesIdx, i)) {
					switch (currQuesType) {
					case eqtMultiTopicsSelect:
						choices = InnerAnswerChoices(inQuesIdx, i, null, null);
						boolean found = false;
						// A multi-select topic counts only when none of its choices is in
						// inValues.
						for (int choice : choices) {
							if (Utils.Contains(inValues, choice)) {
								found = true;
								break;
							}
						}
						if (!found) {
							retVal++;
						}
						break;
					default:
						if (Utils.IndexOf(inValues,
								AnswerChoice(inQuesIdx, i).CastToInt()) == -1) {
							retVal++;
						}
						break;
					}
				}
			}
		}
		return retVal;
	}

	/** Checks whether all visible topics are containing values at most the inMaxValue value. */
	@Override
	public final boolean CheckTopicsMaxValue(int inQuesIdx, int inMaxValue) {
		boolean retVal = true;
		int topicCount = GetTopicCount(inQuesIdx);
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx - 1);
		int[] choices;
		// With no visible topic the result is true. The loop ends at the first topic over the
		// limit.
		for (int i = 1; (retVal && (i <= topicCount)); i++) {

			if (IsTopicVisible(inQuesIdx, i)) {
				switch (currQuesType) {
				case eqtMultiTopicsSelect:
					choices = InnerAnswerChoices(inQuesIdx, i, null, null);
					// Every chosen value of a multi-select topic must be within the limit. A topic
					// with no choices passes.
					for (int j = 0; retVal && j < choices.length; j++) {
						if (choices[j] <= inMaxValue) {
							retVal = true;
						} else {
							retVal = false;
						}
					}
					break;
				default:
					if (AnswerChoice(inQuesIdx, i).CastToInt() <= inMaxValue) {
						retVal = true;
					} else {
						retVal = false;
					}
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Checks whether all visible topics are containing values at least the
	 * inMinValue value.
	 */
	@Override
	public final boolean CheckTopicsMinValue(int inQuesIdx, int inMinValue) {
		boolean retVal = true;
		int topicCount = GetTopicCount(inQuesIdx);
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx - 1);
		int[] choices;
		for (int i = 1; (retVal && (i <= topicCount)); i++) {

			if (IsTopicVisible(inQuesIdx, i)) {
				switch (currQuesType) {
				case eqtMultiTopicsSelect:
					choices = InnerAnswerChoices(inQuesIdx, i, null, null);
					// Every chosen value of a multi-select topic must reach the minimum. A topic
					// with no choices passes.
					for (int j = 0; retVal && j < choices.length; j++) {
						if (choices[j] >= inMinValue) {
							retVal = true;
						} else {
							retVal = false;
						}
					}
					break;
				default:
					if (AnswerChoice(inQuesIdx, i).CastToInt() >= inMinValue) {
						retVal = true;
					} else {
						retVal = false;
					}
					break;
				}
			}
		}
		return retVal;
	}

}
