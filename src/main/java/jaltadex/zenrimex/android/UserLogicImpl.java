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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.execute_engine.MapMarkerImpl;
import jaltadex.zenrimex.execute_engine.VariableInfo;
import jaltadex.zenrimex.execute_engine.WebServiceOptionsImpl;
import jaltadex.zenrimex.logic.PositionTopicsOnImageAnswer;
import jaltadex.zenrimex.logic.TopicOnImagePositioning;
import jaltadex.zenrimex.userlogic.interfaces.AnswerWithAdditionalText;
import jaltadex.zenrimex.userlogic.interfaces.DVarBool;
import jaltadex.zenrimex.userlogic.interfaces.DVarDateTime;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.DVarStr;
import jaltadex.zenrimex.userlogic.interfaces.DisplayInfo;
import jaltadex.zenrimex.userlogic.interfaces.IBaseSubjectProps;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;
import jaltadex.zenrimex.userlogic.interfaces.IDownloadMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExtendScreenMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IFileMonitors;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ILocationProps;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;
import jaltadex.zenrimex.userlogic.interfaces.IPropsCollection;
import jaltadex.zenrimex.userlogic.interfaces.IQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.ISerial;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRec;
import jaltadex.zenrimex.userlogic.interfaces.ISubjectProps;
import jaltadex.zenrimex.userlogic.interfaces.ITable;
import jaltadex.zenrimex.userlogic.interfaces.ITableRow;
import jaltadex.zenrimex.userlogic.interfaces.ITask;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;
import jaltadex.zenrimex.userlogic.interfaces.ITopBanner;
import jaltadex.zenrimex.userlogic.interfaces.ITopicOnImagePositioning;
import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;
import jaltadex.zenrimex.userlogic.interfaces.IULValues;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRec;
import jaltadex.zenrimex.userlogic.interfaces.IWebServiceOptions;
import jaltadex.zenrimex.userlogic.interfaces.ItemVisibleRef;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceImpl;
import jaltadex.zenrimex.userlogic.interfaces.eAskButtons;
import jaltadex.zenrimex.userlogic.interfaces.eAskResult;
import jaltadex.zenrimex.userlogic.interfaces.eDateType;
import jaltadex.zenrimex.userlogic.interfaces.eExtraLabel;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import jaltadex.zenrimex.userlogic.interfaces.ePageType;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import jaltadex.zenrimex.userlogic.interfaces.eQResponseType;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import jaltadex.zenrimex.userlogic.interfaces.eULSurveyMode;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import org.mozilla.javascript.Helper;
import org.mozilla.javascript.json.JsonParser;

public class UserLogicImpl extends JSMethodScope implements IUserAccessiable,
		IExecutionMgr,
		ILanguageMgr,
		IChildMgr
{

	static final double kMissingDecimal = -99999.0;

  public final class MyStringDummy {

    @SuppressWarnings("unused")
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

	/**
	 * AnswerCode, InnerAnswerText and InnerAdditionalValue tolerate a null mSurvey and return an
	 * empty result. The other methods dereference it directly.
	 */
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

	/**
	 * Starts at -1 and is passed unchanged to CancelSubject, FilterSubject, StopSubject,
	 * StopSubjectWithMessage, SubmitSubject and MoveToChildSurvey.
	 */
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
		DVar[] retVal = (DVar[]) JSConvert.coerceType(DVar[].class, inArray);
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

    /**
     * -1 means no specific iteration is bound. Readers then fall back to the survey's current
     * iteration.
     */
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
			answered = (answerChoices3 != null && answerChoices3.length > cIdx && answerChoices3[cIdx] > kMissingDecimal);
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

	

	/**
	 * Takes a 1-based choice position, so inChoiceIdx 3 reads answerChoices[2]. Returns -1 when
	 * the array is null, when the position is past the end, or when the slot holds the missing
	 * marker.
	 */
	private static int IntAnswerChoiceUserIndexChoice(double[] answerChoices, int inChoiceIdx) {
		int retVal = -1;
		int i = inChoiceIdx - 1;
		if (answerChoices != null && i < answerChoices.length) {
			// -99999.0 marks a missing value
			if (answerChoices[i] != kMissingDecimal) {
				retVal = (int) answerChoices[i];
			} else {
				retVal = -1;
			}
		}
		return retVal;
	}

	/**
	 * Same 1-based lookup as the double overload, without the missing-value marker. Returns -1 for
	 * a null array or a position past the end.
	 */
	private static int IntAnswerChoiceUserIndexChoice(int[] answerChoices, int inChoiceIdx) {
		int retVal = -1;
		// To zero base
		int i = inChoiceIdx - 1;
		if (answerChoices != null && i < answerChoices.length) {
			retVal = answerChoices[i];
		}
		return retVal;
	}

	@Override
	public int AnswerChoiceIdx(int inQuesIdx, String inAnswerText) {
		return GetAnswerChoiceIdx(inQuesIdx + 1, inAnswerText);
	}

	@Override
	public int AnswerChoiceIdxByCode(int inQuesIdx, String inAnswerText) {
		return GetAnswerChoiceIdxByCode(inQuesIdx + 1, inAnswerText);
	}

	@Override
	public String AnswerCode(int inQuesIdx, int inAnswerIdx) {
		// A null code, an exception from mSurvey, or a null mSurvey all come back as "", never
		// null.
		String retVal = null;
		int i = inQuesIdx - 1;
		int i1 = inAnswerIdx - 1;
		if (mSurvey != null) {
			try {
				retVal = mSurvey.GetAnswerCode(i, i1);
			} catch (Exception e) {
			}
		}
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	@Override
	final public boolean HasOtherSpec(int inQuesIdx) {
		return mSurvey.HasOtherSpec(inQuesIdx - 1);
	}

	@Override
	final public boolean IsOtherSpec(int inQuesIdx, int inAnsIdx) {
		return mSurvey.IsOtherSpec(inQuesIdx - 1, inAnsIdx - 1);
	}

	@Override
	public String SelectedAnswerText(int inQuesIdx) {
		return InnerSelectedAnswerText(inQuesIdx, (Integer) null, (String) null, false);
	}

	@Override
	public String SelectedAnswerTextIter(int inQuesIdx, int inIter) {
		return InnerSelectedAnswerText(inQuesIdx, (Integer) inIter, (String) null, false);
	}

	@Override
	public String SelectedAnswerText(int inQuesIdx, boolean inUseOtherSpecText) {
		return InnerSelectedAnswerText(inQuesIdx, (Integer) null, (String) null, inUseOtherSpecText);
	}

	@Override
	public String SelectedAnswerTextIter(int inQuesIdx, int inIter, boolean inUseOtherSpecText) {
		return InnerSelectedAnswerText(inQuesIdx, (Integer) inIter, (String) null, inUseOtherSpecText);
	}

	String InnerSelectedAnswerText(int inQuesIdx, Integer inUserIterIdx, String inFullIteration,
			boolean inUseOtherSpecText) {
		String retVal = "";
		// Any exception in any branch is swallowed and the result stays "". Each case assigns
		// retVal only after its text is fully built, so a failure part way returns "" rather than
		// partial text. Types not listed here also return "".
		try {
			int currChoiceIdx;
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx - 1);
			switch (currQuesType) {
			case eqtAmerican:
				// The stored answer of this type is a 1-based answer index, which InnerAnswerText
				// turns into display text.
				retVal = InnerAnswerText(inQuesIdx, InnerAnswer(inQuesIdx, inUserIterIdx, inFullIteration).CastToInt(),
						inUserIterIdx, inFullIteration, inUseOtherSpecText);
				break;

				case eqtNumeric:
				case eqtYesNo:
				case eqtFreeText:
				case eqtExpression:
				case eqtScale:
				case eqtDateTime:
					retVal = InnerAnswer(inQuesIdx, inUserIterIdx, inFullIteration).ToString();
					break;
				case eqtListSource:
					ListSourceAnswer[] valueDisplay;
					int i;
					String s = "";
					// List-source answers are read per iteration, so the iteration ID must be
					// resolved before the lookup.
					String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
					
					RefObject<ListSourceAnswer[]> valueDisplayRef = new RefObject<ListSourceAnswer[]>(null);	
					mSurvey.SubjectAnswerValueDisplay(inQuesIdx - 1,iterID, valueDisplayRef);
					valueDisplay = valueDisplayRef.argvalue;
					
					if (valueDisplay != null) {
						for (i = 0; i < valueDisplay.length; i++) {
							// Entries are joined with ", ". The separator is added even when an
							// entry later contributes no text.
							if (i != 0) {
								s += ", ";
							}
							if( valueDisplay[i].getIsOtherSpecify())
							{
								// The other-specify key entry shows the typed-in text only when
								// inUseOtherSpecText is set. Otherwise it shows its list display.
								if( valueDisplay[i].getIsOtherSpecifyKey()) {
									if( inUseOtherSpecText )
										s += InnerAdditionalValue(inQuesIdx, (Integer)null, inUserIterIdx, inFullIteration);
									else
										s += valueDisplay[i].getDisplay();
								}
								else {
									Boolean isOK = true;
									RefObject<Boolean> outIsOK = new RefObject<Boolean>(null);
									// Non-key other-specify entries carry a numeric answer ID as
									// their value. Text that is not an integer throws, and the
									// whole call returns "".
									int currAnsIdx = mSurvey.GetAnswerIdxByID(inQuesIdx - 1,Integer.parseInt(valueDisplay[i].getValue()), outIsOK);
									isOK = outIsOK.argvalue;
									// GetAnswerIdxByID returns a 0-based index, so currAnsIdx+1
									// converts it back to the 1-based form InnerAnswerText
									// expects. When the ID is not found, the entry adds nothing.
									if( isOK)
									{
										if( inUseOtherSpecText)
											s += InnerAdditionalAnswerText(inQuesIdx, (Integer)null, null, inUserIterIdx, inFullIteration);
										else
											s += InnerAnswerText(inQuesIdx, currAnsIdx+1, inUserIterIdx, inFullIteration,inUseOtherSpecText);										
									}
								}
							}
							else
								s += valueDisplay[i].getDisplay();
						}
					}
					retVal = s;
					break;
				case eqtMultiNumeric:
				case eqtCounters:
				case eqtMatrix:
				case eqtMultiText:
				case eqtStopper: {
						int i1;
						String s1 = "";
						// Choice positions are 1-based. The count is re-read on every pass of the
						// loop.
						for (i1 = 1; i1 <= InnerNumOfSelectedChoices(inQuesIdx, inUserIterIdx, inFullIteration); i1++) {
							if (i1 != 1) {
								s1 += ", ";
							}
							s1 += InnerAnswerChoice(inQuesIdx, i1, inUserIterIdx, inFullIteration).ToString();
						}
						retVal = s1;
					}
					break;
				case eqtMultiTopics:
				case eqtMultiSelect:
				case eqtRating: {
						int i2;
						String s2 = "";
						for (i2 = 1; i2 <= InnerNumOfSelectedChoices(inQuesIdx, inUserIterIdx, inFullIteration); i2++) {
							if (i2 != 1) {
								s2 += ", ";
							}
							// For these types each selected choice holds a 1-based answer index,
							// which is mapped to its text.
							currChoiceIdx = InnerAnswerChoice(inQuesIdx, i2, inUserIterIdx, inFullIteration).CastToInt();
							s2 += InnerAnswerText(inQuesIdx, currChoiceIdx, inUserIterIdx, inFullIteration,
									inUseOtherSpecText);
						}
						retVal = s2;
					}
					break;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	@Override
	public String SelectedAnswerChoiceText(int inQuesIdx, int inChoiceIdx) {
		return InnerSelectedAnswerChoiceTextIter(inQuesIdx, inChoiceIdx, (Integer) null, (String) null);
	}

	@Override
	public String SelectedAnswerChoiceTextIter(int inQuesIdx, int inChoiceIdx, int inIter) {
		return InnerSelectedAnswerChoiceTextIter(inQuesIdx, inChoiceIdx, (Integer) inIter, (String) null);
	}

	String InnerSelectedAnswerChoiceTextIter(int inQuesIdx, int inChoiceIdx, Integer inUserIterIdx, String inFullIteration) {
		String retVal = "";
		try {
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx - 1);
			switch (currQuesType) {
			case eqtAmerican:
				retVal = AnswerText(inQuesIdx, InnerAnswer(inQuesIdx, inUserIterIdx, inFullIteration).CastToInt());
				break;
			case eqtNumeric:
			case eqtYesNo:
			case eqtFreeText:
			case eqtExpression:
			case eqtScale:
			case eqtDateTime:
				retVal = InnerAnswer(inQuesIdx, inUserIterIdx, inFullIteration).ToString();
				break;
			case eqtListSource:
				ListSourceAnswer[] valueDisplay;
				String iter;
				int choiceUserIndex;
				RefObject<ListSourceAnswer[]> r = new RefObject<ListSourceAnswer[]>(null);
				iter = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
				choiceUserIndex = inChoiceIdx - 1;
				mSurvey.SubjectAnswerValueDisplay(inQuesIdx - 1, iter, r);
				valueDisplay = r.argvalue;
				// Only the upper bound is checked here. A choice position past the end leaves "".
				if (valueDisplay != null && choiceUserIndex < valueDisplay.length) {
					// A non-key other-specify entry shows its matching answer's text and never the
					// typed-in text. Every other entry shows its list display.
					if (valueDisplay[choiceUserIndex].getIsOtherSpecify() && !valueDisplay[choiceUserIndex].getIsOtherSpecifyKey()) {
						Boolean isOK = true;
						RefObject<Boolean> outIsOK= new RefObject<Boolean>(null);
						int currAnsIdx = mSurvey.GetAnswerIdxByID(inQuesIdx - 1, Integer.parseInt(valueDisplay[choiceUserIndex].getValue()),outIsOK);
						isOK = outIsOK.argvalue;
						if (isOK) {
							retVal = InnerAnswerText(inQuesIdx, currAnsIdx + 1, inUserIterIdx, inFullIteration, false);
						}
					} else {
						retVal = valueDisplay[choiceUserIndex].getDisplay();
					}
				}
				break;
			case eqtMultiNumeric:
			case eqtCounters:
			case eqtMatrix:
			case eqtMultiText:
			case eqtStopper:
				retVal = InnerAnswerChoice(inQuesIdx, inChoiceIdx, inUserIterIdx, inFullIteration).ToString();
				break;
			case eqtMultiTopics:
			case eqtMultiSelect:
			case eqtRating:
				retVal = AnswerText(inQuesIdx, InnerAnswerChoice(inQuesIdx, inChoiceIdx, inUserIterIdx, inFullIteration).CastToInt());
				break;
			case eqtMultiTopicsSelect:
				// This type stores several answer indices per choice, and they are joined into one
				// string.
				retVal = InnerAnswerText(inQuesIdx, InnerAnswerChoices(inQuesIdx, inChoiceIdx, inUserIterIdx, inFullIteration), inUserIterIdx, false);
				break;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	@Override
	public String SelectedAnswerCode(int inQuesIdx) {
		// The stored answer is taken as a 1-based answer index and its code is looked up. An empty
		// answer ends up as "".
		return AnswerCode(inQuesIdx, Answer(inQuesIdx).CastToInt());
	}

	@Override
	public String SelectedAnswerChoiceCode(int inQuesIdx, int inChoiceIdx) {
		return AnswerCode(inQuesIdx, AnswerChoice(inQuesIdx, inChoiceIdx).CastToInt());
	}

	@Override
	public String AnswerText(int inQuesIdx, int inAnswerIdx) {
		return InnerAnswerText(inQuesIdx, inAnswerIdx, (Integer) null, (String) null, false);
	}

	/**
	 * A null or empty array gives "". Texts are joined with ", " and read without a full iteration
	 * ID.
	 */
	public String InnerAnswerText(int inQuesIdx, int[] inAnswerIdx, Integer inUserIterIdx, boolean inUseOtherSpecText) {
		StringBuilder sb = new StringBuilder();
		Boolean isFirst = true;
		if( inAnswerIdx != null && inAnswerIdx.length > 0) {
			for (int answerIdx: inAnswerIdx) {
				if( isFirst) {
					isFirst = false;
				}
				else {
					sb.append(", ");
				}
				sb.append(InnerAnswerText(inQuesIdx, answerIdx, inUserIterIdx, (String)null, inUseOtherSpecText));
			}
		}
		return sb.toString();
	}
	
	public String InnerAnswerText(int inQuesIdx, int inAnswerIdx, Integer inUserIterIdx, String inFullIteration, boolean inUseOtherSpecText) {
		String retVal = null;
		int i = inQuesIdx - 1;
		// To zero base
		int i1 = inAnswerIdx - 1;
		if (mSurvey != null) {
			try {
				// i + 1 and i1 + 1 restore the 1-based indices, because InnerAdditionalValue
				// subtracts 1 again.
				if (inUseOtherSpecText && mSurvey.IsOtherSpec(i, i1)) {
					retVal = InnerAdditionalValue(i + 1, i1 + 1, inUserIterIdx, inFullIteration).ToString();
				} else {
					retVal = mSurvey.GetAnswerDisplayText(i, i1);
				}
			} catch (Exception e) {
			}
		}
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	@Override
	public String AdditionalText(int inQuesIdx) {
		return InnerAdditionalValue(inQuesIdx, (Integer) null, (Integer) null, (String) null).ToString();
	}

	@Override
	public String AdditionalTextIter(int inQuesIdx, int inIter) {
		return InnerAdditionalValue(inQuesIdx, (Integer) null, (Integer) inIter, (String) null).ToString();
	}

	@Override
	public DVar AdditionalValue(int inQuesIdx) {
		return InnerAdditionalValue(inQuesIdx, (Integer) null, (Integer) null, (String) null);
	}

	@Override
	public DVar AdditionalValueIter(int inQuesIdx, int inIter) {
		return InnerAdditionalValue(inQuesIdx, (Integer) null, (Integer) inIter, (String) null);
	}

	/**
	 * inAnswerIdx null reads the question-level other-specify text. Otherwise it reads the text
	 * for that answer. Never returns null: a failure gives an empty DVar.
	 */
	DVar InnerAdditionalValue(int inQuesIdx, Integer inAnswerIdx, Integer inUserIterIdx, String inFullIteration) {
		DVar retVal = null;
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		int i = inQuesIdx - 1;
		String answerIdentifier = null;
		// To zero base
		if (inAnswerIdx != null) {
			// The answer identifier is the 0-based index as text, so answer 3 becomes "2".
			answerIdentifier = XMLConvert.ToString((inAnswerIdx - 1));
		}
		if (mSurvey != null) {
			try {
				String val = mSurvey.GetSubjectAnswerOtherSpec(i, (Integer) null, answerIdentifier, iterID);
				retVal = DVar.Create(val);
			} catch (Exception e) {
			}
		}
		if (retVal == null) {
			retVal = DVar.Create();
		}
		return retVal;
	}

	@Override
	public void AppendSurveyorComment(String inAddition) {
		mSurvey.AppendSurveyorComment(inAddition);
	}

	@Override
	final public boolean AreAllAnswersVisible(int inQuesIdx) {
		// -1 as the answer index asks about all answers of the question at once.
		return mSurvey.IsAnswerVisible(inQuesIdx - 1, -1);
	}

	@Override
	final public boolean IsAnyAnswerVisible(int inQuesIdx) {
		return mSurvey.AnyAnswerVisible(inQuesIdx - 1);
	}

	final public void ClearWasAnswered(int inQuesIdx) {
		ClearWasAnsweredInner(inQuesIdx, (Integer) null, (String) null);
	}

	final public void ClearWasAnsweredIter(int inQuesIdx, int inIter) {
		ClearWasAnsweredInner(inQuesIdx, (Integer) inIter, (String) null);
	}

	final public void ClearWasAnsweredIter(int inQuesIdx, String inFullIteration) {
		ClearWasAnsweredInner(inQuesIdx, (Integer) null, inFullIteration);
	}

	@Override
	public eAskResult Ask(String inPrompt, eAskButtons inButtons) {
		return null;
	}

	@Override
	public eAskResult Ask(DVar inPrompt, eAskButtons inButtons) {
		return null;
	}

	@Override
	public boolean AttachCopy(String inFilePath) {
		return AttachCopy(inFilePath, (String) null, (String) null, false);
	}

	@Override
	public boolean AttachCopy(String inFilePath, String inDesc, String inName, boolean inLinkToQuestion) {
		RefObject<String> error = new RefObject<String>("");
		// The second argument selects copying (true here) over attaching the file in place (false
		// in AttachFile). A failure is recorded as the survey's last error as well as returned.
		boolean retVal = mSurvey.AttachFileToSubject(UILogic.FixLocalPath(inFilePath), true, inDesc, inName, inLinkToQuestion,
				"UserLogic AttachCopy", error);
		if (!retVal) {
			mSurvey.SetLastError("Error in AttachCopy: " + error.argvalue);
		}
		return retVal;
	}

	@Override
	public boolean AttachFile(String inFilePath) {
		return AttachFile(inFilePath, (String) null, (String) null, false);
	}

	@Override
	public boolean AttachFile(String inFilePath, String inDesc, String inName, boolean inLinkToQuestion) {
		RefObject<String> error = new RefObject<String>("");
		boolean retVal = mSurvey.AttachFileToSubject(UILogic.FixLocalPath(inFilePath), false, inDesc, inName, inLinkToQuestion,
				"UserLogic AttachFile", error);
		if (!retVal) {
			mSurvey.SetLastError("Error in AttachFile: " + error.argvalue);
		}
		return retVal;
	}

	@Override
	public boolean AttachLink(String inLink, String inDesc, String inName, boolean inLinkToQuestion, String inExt) {
		RefObject<String> error = new RefObject<String>("");
		boolean retVal = mSurvey.AttachLinkToSubject(inLink, inDesc, inName, inLinkToQuestion, -1, inExt, "UserLogic attaching link",
				error);
		if (!retVal) {
			mSurvey.SetLastError("Error in AttachLink: " + error.argvalue);
		}
		return retVal;
	}

	@Override
	public boolean AttachUserCopy(String inPrompt) {
		return InnerAttachUser(true, inPrompt, (String) null, (String) null, false, "UserLogic Attach Copy");
	}

	@Override
	public boolean AttachUserFile(String inPrompt) {
		return InnerAttachUser(false, inPrompt, (String) null, (String) null, false, "UserLogic Attach File");
	}

	@Override
	public boolean AttachUserFile(String inPrompt, String inDesc, String inName, boolean inLinkToQuestion) {
		return InnerAttachUser(false, inPrompt, inDesc, inName, inLinkToQuestion, "UserLogic Attach File");
	}

	@Override
	public boolean AttachUserCopy(String inPrompt, String inDesc, String inName, boolean inLinkToQuestion) {
		return InnerAttachUser(true, inPrompt, inDesc, inName, inLinkToQuestion, "UserLogic Attach Copy");
	}

	boolean InnerAttachUser(boolean inCopy, String inPrompt, String inDesc, String inName, boolean inLinkToQuestion,
			String inExtraInfo) {
		boolean retVal;
		RefObject<String> error = new RefObject<String>("");
		retVal = mSurvey.AttachWithPrompt(inCopy, inPrompt, inDesc, inName, inLinkToQuestion, inExtraInfo, error);
		return retVal;
	}

	@Override
	public boolean BrowseTo(String inURL) {
		return (mSurvey.BrowseTo(inURL));
	}

	public void RedirecTo(String inURL) {
		mSurvey.RedirectTo(inURL, -1);
	}

	public void RedirectTo(String inURL, int inQuestionIndexToReturnTo) {
		// -1 means "no return question" and is passed through unchanged. Any other value is
		// 1-based, so 5 becomes 4.
		int i = (inQuestionIndexToReturnTo != -1) ? inQuestionIndexToReturnTo - 1 : inQuestionIndexToReturnTo;
		mSurvey.RedirectTo(inURL, i);
	}

	@Override
	public void ClearAnswer(int inQuesIdx) {
		ClearAnswerInner(inQuesIdx, (Integer) null, (String) null);
	}

	@Override
	public void ClearAnswerIter(int inQuesIdx, int inIter) {
		ClearAnswerInner(inQuesIdx, (Integer) inIter, (String) null);
	}

	void ClearAnswerInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration) {
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		mSurvey.ClearAnswer(inQuesIdx - 1, iterID);
	}

	@Override
	public boolean CloseGPS() {
		return(mSurvey.CloseGPS());
	}

	@Override
	public final boolean Contains(int inQuesIdx, Object inValue) {
		return InnerContains(inQuesIdx, inValue, (Integer) null, (String) null, false);
	}

	@Override
	public final boolean ContainsIter(int inQuesIdx, Object inValue, int inIter) {
		return InnerContains(inQuesIdx, inValue, (Integer) inIter, (String) null, false);
	}

	@Override
	public final boolean ContainsOneOf(int inQuesIdx, Object... inValues) {
		boolean retVal = false;
		// Values are checked in order and the loop stops at the first match. An empty list returns
		// false.
		for (Object val : inValues) {
			retVal = InnerContains(inQuesIdx, val, (Integer) null, (String) null, false);
			if (retVal) {
				break;
			}
		}
		return retVal;
	}
 
	@Override
	public final boolean ContainsIterOneOf(int inQuesIdx, int inIter, Object... inValues) {
		boolean retVal = false;
		for (Object val : inValues) {
			retVal = InnerContains(inQuesIdx, val, (Integer) inIter, (String) null, false);
			if (retVal) {
				break;
			}
		}
		return retVal;
	}

	// Checks every possible full iteration of the question and stops at the first one that contains the value
	@Override
	public final boolean ContainsAnyIter(int inQuesIdx, Object inValue) {
		boolean retVal = false;
		// An empty iteration list returns false. Each iteration is passed as a full iteration ID
		// with the flag set, not as a user iteration number.
		String[] iterations = mSurvey.GetAllPossibleIterations(inQuesIdx - 1);
		for (String iterId : iterations) {
			if (InnerContains(inQuesIdx, inValue, (Integer) null, iterId, true)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

    /**
     * Returns true only when the stored answer holds the given value. For array values every
     * element must match. A null value or a missing answer gives false, and so does a value type
     * that the question type's branch does not handle.
     */
    private boolean InnerContains(int InQuesIdx, Object InOValue, Integer InUserIterIdx, String strFullIteration, boolean InIsFullIterProper) {
        String strIterID;
        if (InIsFullIterProper) {
            strIterID = strFullIteration;
        } else {
            // GetIterID still receives the 1-based index, because the decrement comes only after
            // this call.
            strIterID = GetIterID(InQuesIdx, InUserIterIdx, strFullIteration);
        }
        boolean RetVal;
        // From here on InQuesIdx is 0-based. Helpers that expect a 1-based index get InQuesIdx +
        // 1.
        InQuesIdx--;
        String strActualSubjectAnswers = mSurvey.GetSubjectAnswerData(InQuesIdx, strIterID);
        if (strActualSubjectAnswers != null && InOValue != null) {
            RetVal = false;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(InQuesIdx);
            DVar paramVar = DVar.Create(InOValue);

            boolean isValInt = paramVar.SupportType(DVar.eVT.Int, true);
            boolean isValStringArray = InOValue instanceof String[];
            boolean isValIntArray = InOValue instanceof int[];
            boolean isValDec = InOValue instanceof Double;
            boolean isValDecArray = InOValue instanceof double[];
            boolean isValString = InOValue instanceof String;

            // The -1 placeholder is read only under isValInt.
            int intVal = isValInt ? ((DVarInt) paramVar.GetAsType(DVar.eVT.Int)).getIntValue() : -1;
            switch (currQuesType) {
                case eqtAmerican:
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                    if (isValInt) {
                        // Script values are 1-based choice numbers and mSurvey takes 0-based IDs,
                        // so choice 3 is passed as 2.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, intVal - 1, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, tt - 1, strIterID);
                            // Stops at the first miss. An empty array never runs the loop and
                            // leaves RetVal false.
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            // The cast truncates before the shift, so 2.9 becomes 2 and is passed
                            // as 1.
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, (int) tt - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValString) {
                        // GetAnswerChoiceIdx returns a 1-based index only when the text resolves,
                        // hence the -1 that follows.
                        int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, (String) InOValue);
                        RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, Idx - 1, strIterID);
                    } else if (isValStringArray) {
                        // Has to contain all of the values
                        for (String val : (String[]) InOValue) {
                            int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, val);
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, Idx - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtNumeric:
                case eqtMultiNumeric:
                    if (isValInt) {
                        // Numeric answers are compared by value, with no -1 shift.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, intVal, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDec) {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, (Double) InOValue, strIterID);
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtExpression:
                case eqtYesNo:
                case eqtFreeText:
                    // This is a plain substring test on the raw answer data, so any occurrence of
                    // the value's text counts.
                    if (strActualSubjectAnswers.indexOf(InOValue.toString()) != -1) {
                        RetVal = true;
                    } else {
                        RetVal = false;
                    }
                    break;
                case eqtScale:
                case eqtCounters:
                case eqtMatrix:
                case eqtMassiveMultiSelect:
                case eqtStopper:
                    if (isValInt) {
                        // Unlike choice IDs, these values are passed without the -1 shift.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, intVal, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, (int) tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtListSource:
                    if (isValInt) {
                        RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, Integer.toString(intVal), strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, Integer.toString(tt), strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValStringArray) {
                        // support multiple answers - listsource
                        // Has to contain all of the values
                        for (String tt : (String[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else {
                        // Any other value type is compared by its toString() text.
                        RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, InOValue.toString(), strIterID);
                    }
                    break;
                case eqtMultiTopicsSelect:
                    if (isValInt) {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, intVal - 1, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, tt - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, (int) tt - 1,
                                    strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValString) {
                        int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, (String) InOValue);
                        RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, Idx - 1, strIterID);
                    } else if (isValStringArray) {
                        // Has to contain all of the values
                        for (String val : (String[]) InOValue) {
                            int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, val);
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, Idx - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtMultiText:
                    if (isValStringArray) {
                        // Has to contain all of the values
                        for (String tt : (String[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceString(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceString(InQuesIdx, InOValue.toString(), strIterID);
                    }
                    break;
                default:
                    // Question types not listed here never match.
                    RetVal = false;
                    break;
            }
        } else
            RetVal = false;

        return RetVal;
    }

    @Override
    public int GetAnswerChoiceIdx(int InQuesIdx, String InAnswerText) {
        int RetVal = -1;
        try {
            RefObject<Boolean> blnAllGood = new RefObject<Boolean>(false);
            // GetAnswerIdx takes a 0-based question index and returns a 0-based answer index. On
            // success it is raised to 1-based, so answer 0 becomes 1. If the lookup does not
            // report success, its raw result is returned unchanged.
            RetVal = mSurvey.GetAnswerIdx(InQuesIdx - 1, InAnswerText, blnAllGood);
            if (blnAllGood.argvalue)
                RetVal++;
        } catch (Exception e) {
        }

        return RetVal;
    }

    @Override
    public int GetAnswerChoiceIdxByCode(int InQuesIdx, String InAnswerCode) {
        int RetVal = -1;
        try {
            // The flag starts as null rather than false. If the lookup leaves it null, unboxing on
            // the next check throws. That exception is caught, and the raw lookup result is
            // returned without the increment.
            RefObject<Boolean> blnAllGood = new RefObject<Boolean>(null);

            // If the lookup itself throws, the method returns -1.
            RetVal = mSurvey.GetAnswerIdxByCode(InQuesIdx - 1, InAnswerCode, blnAllGood);
            if (blnAllGood.argvalue)
                RetVal++;
        } catch (Exception e) {
        }

        return RetVal;
    }

    @Override
    public final boolean NotContains(int InQuesIdx, Object InValue) {

        // This is the exact negation of Contains, so every case where Contains is false counts as
        // "not contains".
        return !Contains(InQuesIdx, InValue);
    }

    @Override
    public final boolean NotContainsIter(int InQuesIdx, Object InValue, int InIter) {

        return !ContainsIter(InQuesIdx, InValue, InIter);
    }

    /**
     * This overloads equals by parameter list and does not override Object.equals. It passes no
     * iteration.
     */
    public final boolean equals(int InQuesIdx, Object InValue) {

        return InnerEquals(InQuesIdx, InValue, null, null, false);
    }

    public final boolean EqualsIter(int InQuesIdx, Object InValue, int InIter) {

        // InIter is boxed to the Integer iteration argument. The plain equals passes null there
        // instead.
        return InnerEquals(InQuesIdx, InValue, InIter, null, false);
    }

    private boolean CompareListSourceAnswer(int InQuesIdx, ListSourceAnswer InValueDisplay, String InOtherValue) {
        boolean RetVal;
        // an "other specify" value is compared through the answer code of its ID
        if (InValueDisplay.getIsOtherSpecify() && !InValueDisplay.getIsOtherSpecifyKey()) {
            // Integer.parseInt throws NumberFormatException when the stored value is not a decimal
            // integer.
            String strValDis = mSurvey.GetAnswerCodeByID(InQuesIdx, Integer.parseInt(InValueDisplay.getValue()));
            RetVal = DotNetToJavaStringHelper.stringsEqual(strValDis, InOtherValue);
        } else {
            RetVal = DotNetToJavaStringHelper.stringsEqual(InValueDisplay.getValue(), InOtherValue);
        }
        return RetVal;
    }


	/**
	 * Compares the stored answer of a 1-based question with a script value, choosing the rule by
	 * response type and question type. A combination not handled leaves the result false. Array
	 * values match only with the same length and the same order, element by element, so the same
	 * choices in another order do not match.
	 */
	public final boolean InnerEquals(int inQuesIdx, Object inOValue,
			java.lang.Integer inUserIterIdx, String inFullIteration,
			boolean inIsFullIterProper) {
		boolean retVal = false;
		String iterID = inFullIteration;
		if (!inIsFullIterProper) {
			// GetIterID is given the 1-based index, so this must run before the decrement below.
			// When the caller marks inFullIteration as proper, it is used as the iteration ID
			// unchanged.
			iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		}
		// From here on the index is 0-based, as mSurvey expects.
		inQuesIdx--;
		String ansString = mSurvey.GetSubjectAnswerData(inQuesIdx, iterID);
		// An unanswered question equals nothing, including null.
		if (ansString == null) {
			return false;
		}
		retVal = false;
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
		DVar answerValue = DVar.Create(ansString);
		DVar paramVar = DVar.Create(inOValue);
		boolean isValString = paramVar.SupportType(DVar.eVT.Str, true);
		boolean isValInt = paramVar.SupportType(DVar.eVT.Int, true);
		boolean isValDecArray = inOValue instanceof double[];
		boolean isValIntArray = inOValue instanceof int[];
		boolean isValStringArray = inOValue instanceof String[];
		boolean isValDateTime = paramVar.SupportType(DVar.eVT.DaTi, false);
		// -1 is only a placeholder; every use of intVal is guarded by isValInt.
		int intVal = isValInt ? ((DVarInt) paramVar.GetAsType(DVar.eVT.Int))
				.getIntValue() : -1;
		// MinSQLTime is only a placeholder; valDateTime is read only when isValDateTime is true.
		java.util.Date valDateTime = Utils.MinSQLTime;
		if (isValDateTime) {
			valDateTime = ((DVarDateTime) paramVar.GetAsType(DVar.eVT.DaTi))
					.getDateTimeValue();
		}

		switch (mSurvey.GetResponseType(inQuesIdx)) {
		case MultiIDs: {
			int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx,
					iterID, false);
			int choiceOffset;
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			case eqtMultiTopics:
				// Script values are 1-based choice numbers and stored IDs are 0-based, so {1,3}
				// matches stored {0,2}.
				choiceOffset = 1;

				if (isValIntArray && answerChoices != null
						&& answerChoices.length == ((int[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((int[]) inOValue)[choiceIdx]
								- choiceOffset) {
							retVal = false;
							break;
						}
					}
				} else if (isValDecArray && answerChoices != null
						&& answerChoices.length == ((double[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((double[]) inOValue)[choiceIdx]
								- choiceOffset) {
							retVal = false;
							break;
						}
					}
				}
				break;
			case eqtMultiSelect:
			case eqtRating:
				choiceOffset = 1;

				// A single number matches only when exactly one choice is stored. For example, 3
				// matches stored [2] but not [2,4].
				if (isValInt && answerChoices != null) {
					if (answerChoices.length == 1
							&& answerChoices[0] == intVal - choiceOffset) {
						retVal = true;
					} else {
						retVal = false;
					}
				} else if (isValIntArray) {
					if (isValIntArray && answerChoices != null
							&& answerChoices.length == ((int[]) inOValue).length) {
						retVal = true;
						for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
							if (answerChoices[choiceIdx] != ((int[]) inOValue)[choiceIdx]
									- choiceOffset) {
								retVal = false;
								break;
							}
						}
					}
				} else if (isValDecArray) {
					if (isValDecArray && answerChoices != null
							&& answerChoices.length == ((double[]) inOValue).length) {
						retVal = true;
						for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
							if (answerChoices[choiceIdx] != ((double[]) inOValue)[choiceIdx]
									- choiceOffset) {
								retVal = false;
								break;
							}
						}
					}
				}
				break;
			}
			break;
		}
		case MultiNums: {
			int[] answerChoices = mSurvey.SubjectAnswerChoicesNumeric(
					inQuesIdx, iterID, false);
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			// Counter values are compared as stored, with no choice offset.
			case eqtCounters:
				if (isValIntArray && answerChoices != null
						&& answerChoices.length == ((int[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((int[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				} else if (isValDecArray && answerChoices != null
						&& answerChoices.length == ((double[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((double[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				}
				break;
			case eqtMassiveMultiSelect:
			case eqtMatrix:
			case eqtStopper:

				if (isValIntArray && answerChoices != null
						&& answerChoices.length == ((int[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((int[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				} else if (isValDecArray && answerChoices != null
						&& answerChoices.length == ((double[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((double[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				}
				break;
			}
			break;
		}
		case MultiDecimals: {
			double[] answerChoices = mSurvey.SubjectAnswerChoicesDecimal(
					inQuesIdx, iterID, false);
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			case eqtMultiNumeric:
				if (isValIntArray && answerChoices != null
						&& answerChoices.length == ((int[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((int[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				} else if (isValDecArray && answerChoices != null
						&& answerChoices.length == ((double[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						if (answerChoices[choiceIdx] != ((double[]) inOValue)[choiceIdx]) {
							retVal = false;
							break;
						}
					}
				}
				break;
			}
			break;
		}
		case Single: {
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			case eqtNumeric:
			case eqtYesNo:
			case eqtFreeText:
			case eqtExpression:
			case eqtScale:
				// Plain value equality through DVar, with no offset.
				retVal = DVar.OpEquality(paramVar, answerValue);
				break;
			// The stored answer is 0-based, so a script value of 2 matches a stored "1".
			// Non-integer values never match.
			case eqtAmerican:
				if (isValInt) {
					retVal = DVar.OpEquality(answerValue,
							DVar.Create(intVal - 1));
				}
				break;
			case eqtDateTime:
				if (isValDateTime) {
					try {
						// Date answers are stored as a .NET file-time number. An unparsable string
						// is swallowed and leaves the result false.
						long answerLong = Long.parseLong(ansString);
						java.util.Date answerDate = Utils.FromNETFileTime(answerLong,
								true);
						retVal = valDateTime.equals(answerDate);
					} catch (RuntimeException ex) {
						ex.toString();
					}
				}
				break;
			}
			break;
		}
		case MultiTexts: {
			String[] answerChoices = mSurvey.SubjectAnswerChoicesString(
					inQuesIdx, iterID, false);
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			case eqtMultiText:
				if (isValStringArray && answerChoices != null
						&& answerChoices.length == ((String[]) inOValue).length) {
					retVal = true;
					for (int choiceIdx = 0; choiceIdx < answerChoices.length; choiceIdx++) {
						// Text answers match regardless of case, but position by position.
						if (answerChoices[choiceIdx].compareToIgnoreCase(((String[]) inOValue)[choiceIdx]) != 0) {
							retVal = false;
							break;
						}
					}
				}
				break;
			}
			break;
		}
		case ValueDisplay: {
			switch (currQuesType) {
			default:
				retVal = false;
				break;
			case eqtListSource: {
				// SubjectAnswerValueDisplay fills valueDisplay.argvalue; the single-value branches
				// below read its length without a null check.
				RefObject<ListSourceAnswer[]> valueDisplay = new RefObject(null);
				mSurvey.SubjectAnswerValueDisplay(inQuesIdx, iterID,
						valueDisplay);
				if (isValString) {
					// A single string or number matches only when exactly one list item is
					// selected.
					if (valueDisplay.argvalue.length == 1
							&& CompareListSourceAnswer(inQuesIdx,
									valueDisplay.argvalue[0], paramVar.ToStr())) {
						retVal = true;
					} else {
						retVal = false;
					}
				} else if (isValInt) {
					if (valueDisplay.argvalue.length == 1
							&& CompareListSourceAnswer(inQuesIdx,
									valueDisplay.argvalue[0],
									Integer.toString(intVal))) {
						retVal = true;
					} else {
						retVal = false;
					}
				} else if (isValStringArray) {
					if (valueDisplay.argvalue != null
							&& valueDisplay.argvalue.length == ((String[]) inOValue).length) {
						retVal = true;
						for (int choiceIdx = 0; choiceIdx < ((String[]) inOValue).length; choiceIdx++) {
							if (!CompareListSourceAnswer(inQuesIdx,
									valueDisplay.argvalue[choiceIdx],
									((String[]) inOValue)[choiceIdx])) {
								retVal = false;
								break;
							}
						}
					}
				} else if (isValIntArray) {
					if (valueDisplay.argvalue != null
							&& valueDisplay.argvalue.length == ((int[]) inOValue).length) {
						retVal = true;
						for (int choiceIdx = 0; choiceIdx < ((int[]) inOValue).length; choiceIdx++) {
							if (!CompareListSourceAnswer(inQuesIdx,
									valueDisplay.argvalue[choiceIdx],
									Integer.toString(((int[]) inOValue)[choiceIdx]))) {
								retVal = false;
								break;
							}
						}
					}
				}
				break;
			}
			}
			break;
		}
		}
		return retVal;
	}

	@Override
	public final boolean EqualsAnyIter(int inQuesIdx, Object inValue) {
		boolean retVal = false;
		// GetAllPossibleIterations takes the 0-based index. InnerEquals takes the 1-based one and
		// decrements it itself.
		String[] iterations = mSurvey.GetAllPossibleIterations(inQuesIdx - 1);
		for (String iterId : iterations) {
			// Each iterId is already a full iteration ID, so it is passed as proper and GetIterID
			// is skipped.
			if (InnerEquals(inQuesIdx, inValue, null, iterId, true)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	@Override
	public final boolean Answered(int inQuesIdx) {
		// Passing null for the null-handling flag leaves its meaning to mSurvey.WasAnswered.
		return InnerAnswered(inQuesIdx, null, null, null);
	}

	@Override
	public final boolean Answered(int inQuesIdx, boolean inNullDoesNotCount) {
		return InnerAnswered(inQuesIdx, null, null, inNullDoesNotCount);
	}

	@Override
	public final boolean NotAnswered(int inQuesIdx) {
		return !Answered(inQuesIdx);
	}

	@Override
	public final boolean AnsweredIter(int inQuesIdx, int inIterIdx) {
		return InnerAnswered(inQuesIdx, inIterIdx, null, null);
	}

	@Override
	public final boolean AnsweredIter(int inQuesIdx, int inIterIdx,
			boolean inNullDoesNotCount) {
		return InnerAnswered(inQuesIdx, inIterIdx, null, inNullDoesNotCount);
	}

	@Override
	public final boolean NotAnsweredIter(int inQuesIdx, int inIterIdx) {
		return !AnsweredIter(inQuesIdx, inIterIdx);
	}

	/**
	 * Converts the 1-based question index for mSurvey. The iteration ID is resolved from the
	 * 1-based index.
	 */
	private boolean InnerAnswered(int inQuesIdx, java.lang.Integer inUserIterIdx,
			String inFullIteration, Boolean inNullDoesNotCount) {
		return mSurvey.WasAnswered(inQuesIdx - 1,
				GetIterID(inQuesIdx, inUserIterIdx, inFullIteration),
				inNullDoesNotCount);
	}

	@Override
	public boolean AnsweredAnyIter(int inQuesIdx) {
		return InnerAnsweredAnyIter(inQuesIdx, null);
	}

	@Override
	public boolean AnsweredAnyIter(int inQuesIdx, boolean inTakeNullIntoAccount) {
		return InnerAnsweredAnyIter(inQuesIdx, inTakeNullIntoAccount);
	}

	private boolean InnerAnsweredAnyIter(int inQuesIdx,
			Boolean inTakeNullIntoAccount) {
		// A null flag is passed through for mSurvey to interpret.
		return mSurvey.WasAnsweredAnyIteration(inQuesIdx - 1,
				inTakeNullIntoAccount);
	}

	@Override
	public final boolean ContainsSpecificRate(int inQuesIdx, int inValue,
			int inTopicIdx) {
		return InnerContainsSpecificRate(inQuesIdx, inValue, inTopicIdx, null,
				null);
	}

	@Override
	public final boolean ContainsSpecificRateIter(int inQuesIdx, int inValue,
			int inTopicIdx, int inIter) {
		return InnerContainsSpecificRate(inQuesIdx, inValue, inTopicIdx, inIter,
				null);
	}

	/**
	 * inTopicIdx is 1-based and decremented here. inValue stays 1-based and is shifted where it is
	 * used, except for MultiNums, where it is compared raw.
	 */
	private boolean InnerContainsSpecificRate(int inQuesIdx, int inValue,
			int inTopicIdx, java.lang.Integer inUserIterIdx, String inFullIteration) {
		String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
		inQuesIdx--;
		inTopicIdx--;
		boolean retVal = false;

		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
		switch (mSurvey.GetResponseType(inQuesIdx)) {
		case MultiIDs: {
			int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx,
					iterID, false);
			// For rating, position inValue-1 holds the 0-based topic at that rank. Value 2 and
			// topic 3 match when answerChoices[1] == 2.
			if (currQuesType == eULQuestionType.eqtRating) {
				if (answerChoices.length > inValue - 1) {
					if (answerChoices[inValue - 1] == inTopicIdx) {
						retVal = true;
					} else {
						retVal = false;
					}
				}
			} else if (currQuesType == eULQuestionType.eqtMultiTopics) {
				if (answerChoices.length > inTopicIdx) {
					if (answerChoices[inTopicIdx] == inValue - 1) {
						retVal = true;
					} else {
						retVal = false;
					}
				}
			}
			break;
		}
		case MultiNums: {
			int[] answerChoices = mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx,
					iterID, false);
			// Numeric answers per topic are compared with inValue as given.
			if (answerChoices != null && answerChoices.length > inTopicIdx) {
				if (answerChoices[inTopicIdx] == inValue) {
					retVal = true;
				} else {
					retVal = false;
				}
			}
			break;
		}
		case Single: {
			retVal = false;
			break;
		}
		case MultiMultiIDs: {
			int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(
					inQuesIdx, iterID, false);
			switch (currQuesType) {
			// True when the topic's selected IDs include inValue-1. A topic with no selection
			// gives false.
			case eqtMultiTopicsSelect:
				if (answerChoices.length > inTopicIdx
						&& answerChoices[inTopicIdx] != null) {
					retVal = Utils.Contains(answerChoices[inTopicIdx],
							inValue - 1);
				}
				break;
			}
		}
		}
		return retVal;
	}

	@Override
	public final boolean NotContainsSpecificRate(int inQuesIdx, int inTopicIdx,
			int inValue) {
		// Exact negation of ContainsSpecificRate with the same arguments in the same positions.
		return !ContainsSpecificRate(inQuesIdx, inTopicIdx, inValue);
	}

	@Override
	public final boolean NotContainsSpecificRateIter(int inQuesIdx, int inTopicIdx,
			int inValue, int inIter) {
		return !ContainsSpecificRateIter(inQuesIdx, inTopicIdx, inValue, inIter);
	}

	@Override
	public String CreateAttachment() {
		return CreateAttachment(null);
	}

	@Override
	public String CreateAttachment(String inDir) {
		return CreateAttachment(inDir, null, null, false);
	}

	@Override
	public String CreateAttachment(String inDesc, String inName) {
		return CreateAttachment(null, inDesc, inName, false);
	}

	@Override
	public String CreateAttachment(String inDir, String inDesc, String inName,
			boolean inLinkToQuestion) {
		// The path is returned whether or not attaching succeeds; the error text is not read.
		String path = mSurvey.CreateFile(inDir);
		RefObject<String> error = new RefObject("");
		mSurvey.AttachFileToSubject(path, false, inDesc, inName,
				inLinkToQuestion, "UserLogic CreateAttachment", error);
		return path;
	}

	@Override
	public ISimpleCoordinates CreateCoords(double inLatitude, double inLongitude) {
		// CreateCoords takes latitude first but mSurvey.CreateCoordinates takes longitude first,
		// so the order is swapped here.
		return mSurvey.CreateCoordinates(inLongitude, inLatitude, null);
	}

	@Override
	public ISimpleCoordinates CreateCoords(int inLatDegrees, int inLatMinutes,
			double inLatSeconds, int inLongDegrees, int inLongMinutes,
			double inLongSeconds) {
		// Longitude parts go first for the same reason.
		return mSurvey.CreateCoordinates(inLongDegrees, inLongMinutes,
				inLongSeconds, inLatDegrees, inLatMinutes, inLatSeconds, null);
	}

	@Override
	public ISimpleCoordinates CreateCoords(double inLatitude, double inLongitude,
			String inAddress) {
		return mSurvey.CreateCoordinates(inLongitude, inLatitude, inAddress);
	}

	@Override
	public ISimpleCoordinates CreateCoords(int inLatDegrees, int inLatMinutes,
			double inLatSeconds, int inLongDegrees, int inLongMinutes,
			double inLongSeconds, String inAddress) {
		return mSurvey.CreateCoordinates(inLongDegrees, inLongMinutes,
				inLongSeconds, inLatDegrees, inLatMinutes, inLatSeconds,
				inAddress);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(double inLongitude,
			double inLatitude) {
		// CreateCoordinates is already longitude-first and passes the arguments through unchanged.
		return mSurvey.CreateCoordinates(inLongitude, inLatitude, null);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(int inLongDegrees,
			int inLongMinutes, double inLongSeconds, int inLatDegrees,
			int inLatMinutes, double inLatSeconds) {
		return mSurvey.CreateCoordinates(inLongDegrees, inLongMinutes,
				inLongSeconds, inLatDegrees, inLatMinutes, inLatSeconds, null);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(double inLongitude,
			double inLatitude, String inAddress) {
		return mSurvey.CreateCoordinates(inLongitude, inLatitude, inAddress);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(int inLongDegrees,
			int inLongMinutes, double inLongSeconds, int inLatDegrees,
			int inLatMinutes, double inLatSeconds, String inAddress) {
		return mSurvey.CreateCoordinates(inLongDegrees, inLongMinutes,
				inLongSeconds, inLatDegrees, inLatMinutes, inLatSeconds,
				inAddress);
	}

	@Override
	public IListSource CreateEmptyList() {
		return new ListSourceImpl();
	}

	@Override
	public String CreateGUID() {
		return new Guid().toString();
	}

	@Override
	public Guid CreateGUIDFromString(String inGuid) {
		return new Guid(inGuid);
	}

	@Override
	public DVar CreateDate(String inDate) {
		return Date(inDate);
	}

	public DVar CreateJustDate(String inValue) {
		// Parses like Date and keeps only the date part.
		return Date(inValue).getDatePart();
	}

	public jaltadex.zenrimex.userlogic.interfaces.DVar CreateJustTime(
			String inValue) {
		// Parses like Date and keeps only the time part.
		return Date(inValue).getTimePart();
	}

	public jaltadex.zenrimex.userlogic.interfaces.DVar CreateDateAndTime(
			String inValue) {
		return Date(inValue);
	}

	@Override
	public DVar Date(String inDate) {
		DVar retVal = null;
		try {
			java.util.Date d = XMLConvert.MultiParse(inDate);
			if (d != null) {
				retVal = DVar.Create(d);
			} else {
				retVal = DVar.Create();
			}
		} catch (Exception e) {
			retVal = DVar.Create();
		}
		return retVal;
	}

	@Override
	public void DoCustomAction(String inActionName) {
		mSurvey.DoCustomAction(inActionName);
	}

	@Override
	public boolean Equals(int inQuesIdx, Object inValue) {
		return InnerEquals(inQuesIdx, inValue, null, null, false);
	}

	@Override
	public DVar ExtFunc(String inAttahmentName, int inFunctionCode,
			DVar... inParams) {
		return null;
	}

	@Override
	public DVar[] ExtFuncArray(String inAttahmentName, int inFunctionCode,
			DVar... inParams) {
		return null;
	}

	@Override
	public DVar ExternParam(String inParamName) {
		DVar retVal = null;
		RefObject<String> outParam = new RefObject(null);
		if (mSurvey.GetExternParam(inParamName, outParam)) {
			retVal = DVar.Create(outParam.argvalue);
		}
		if (retVal == null) {
			retVal = DVar.Create();
		}
		return retVal;
	}

  @Override
  public IVariables getOutputParams()
    {
    return mSurvey.getOutputParams();
    }

  @Override
  public IVariablesRO getInputParams()
    {
    return mSurvey.getInputParams();
    }

  @Override
  public IVariables CreateVars()
    {
    return mSurvey.CreateVars();
    }

  // region Fill from List

  @Override
  public int FillFromAttachment(IListSource ioList, String inAttahmentName, String inDBPass, String inTable,
    String inTextExp, String inValExp, String inWhere, String inOrder)
    {
    // This is the short form of FillFromAttachment: no group, with default grouping enabled.
    return FillFromAttachment(ioList, inAttahmentName, inDBPass, inTable, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromAttachment(IListSource ioList, String inAttahmentName, String inDBPass, String inTable,
    String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    // -1 is the result whenever the fill throws. Script errors are reported to the survey rather
    // than thrown back to the script.
    int retVal = -1;
    try
      {
      // If mSurvey is null, this call throws, the catch skips reporting, and -1 is returned with
      // no message.
      retVal = mSurvey.FillListFromDBAttachment(ioList, inAttahmentName, inDBPass, inTable, inTextExp, inValExp, inWhere, inOrder,
        inGroup, inDefaultGroupBy);
      }
    catch (Exception ex)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromAttachment[%1$s], Error[%2$s]", inAttahmentName, Utils.GetExceptionMessage(ex)), Utils.GetException(ex));
        }
      }
    return retVal;
    }

  @Override
  public int FillFromLocationGroup(IListSource ioList, String inGroup)
    {
    // The group expression is used as both the text and the value expression.
    return FillFromLocation(ioList, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inWhere, String inOrder)
    {
    return FillFromLocation(ioList, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inTextExp, String inValExp, String inWhere, String inOrder)
    {
    return FillFromLocation(ioList, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromLocation(ioList, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception ex)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromLocation, Error[%1$s]", Utils.GetExceptionMessage(ex)), Utils.GetException(ex));
        }
      }
    return retVal;
    }

  @Override
  public int FillFromLocation(IListSource ioList)
    {
    // This fills from all locations: no expressions, filter, order or group, with default grouping
    // enabled.
    return FillFromLocation(ioList, null, null, null, null, null, true);
    }

  @Override
  public int FillFromLocationFilter(IListSource ioList, String inColumn, DVar inCompare)
    {
    return FillFromLocationFilter(ioList, null, null, inColumn, inCompare);
    }

  @Override
  public int FillFromLocationFilter(IListSource ioList, String inTextExp, String inValExp, String inColumn,
    DVar inCompare)
    {
    // This builds a filter such as Name = 'O''Hara'. Only the compared value is escaped; the
    // column name is inserted as given. inCompare must not be null: it is dereferenced here,
    // before the try in FillFromLocation, so the exception reaches the caller instead of
    // ReportScriptError.
    return FillFromLocation(ioList, inTextExp, inValExp, DotNetToJavaStringHelper.NETStyleStringFormat("{0} = '{1}'", inColumn, MakeSafeSQL(inCompare.ToString())), (String) null);
    }

  /**
   * Doubles every single quote so the value stays inside the quoted SQL literal, for example
   * O'Hara becomes O''Hara. A null or empty string is returned as is.
   */
  protected String MakeSafeSQL(String inText)
    {
    String retVal = inText;
    if (!DotNetToJavaStringHelper.isNullOrEmpty(retVal))
      {
      retVal = retVal.replace("'", "''");
      }
    return retVal;
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName)
    {
    return FillFromStore(ioList, inStoreName, null, null, null, null, null, true);
    }

  @Override
  public final int FillFromStoreFilter(IListSource ioList, String inStoreName, String inColumn, DVar inCompare)
    {
    return FillFromStoreFilter(ioList, inStoreName, null, null, inColumn, inCompare);
    }

  @Override
  public final int FillFromStoreFilter(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inColumn, DVar inCompare)
    {
    // This uses the same filter shape as FillFromLocationFilter, and the same rule that a null
    // inCompare throws here rather than being reported.
    return FillFromStore(ioList, inStoreName, inTextExp, inValExp, String.format("%1$s = '%2$s'", inColumn, MakeSafeSQL(inCompare.toString())), (String) null);
    }

  @Override
  public final int FillFromStoreGroup(IListSource ioList, String inStoreName, String inGroup)
    {
    // The group is passed as both the text and the value expression, as in FillFromLocationGroup.
    return FillFromStore(ioList, inStoreName, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inWhere, String inOrder)
    {
    return FillFromStore(ioList, inStoreName, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inWhere, String inOrder)
    {
    return FillFromStore(ioList, inStoreName, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromStore(ioList, inStoreName, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromStore[%1$s], Error[%2$s]", inStoreName, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromStore(IListSource ioList, int inStoreID, String inSubStore, String inTextExp,
    String inValExp, String inWhere, String inOrder)
    {
    // The store-ID form takes no default-grouping flag. Here the group is left null.
    return FillFromStore(ioList, inStoreID, inSubStore, inTextExp, inValExp, inWhere, inOrder, null);
    }

  @Override
  public final int FillFromStore(IListSource ioList, int inStoreID, String inSubStore, String inTextExp,
    String inValExp, String inWhere, String inOrder, String inGroup)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromStore(ioList, inStoreID, inSubStore, inTextExp, inValExp, inWhere, inOrder, inGroup);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromStore[%1$s], Error[%2$s]", inStoreID, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList)
    {
    return FillFromSubjectStore(ioList, null, null, null, null, null, true);
    }

  @Override
  public final int FillFromSubjectStoreFilter(IListSource ioList, String inColumn, DVar inCompare)
    {
    return FillFromSubjectStoreFilter(ioList, null, null, inColumn, inCompare);
    }

  @Override
  public final int FillFromSubjectStoreFilter(IListSource ioList, String inTextExp, String inValExp, String inColumn,
    DVar inCompare)
    {
    return FillFromSubjectStore(ioList, inTextExp, inValExp, String.format("%1$s = '%2$s'", inColumn, MakeSafeSQL(inCompare.toString())), (String) null);
    }

  @Override
  public final int FillFromSubjectStoreGroup(IListSource ioList, String inGroup)
    {
    // The group is passed as both the text and the value expression, as in FillFromLocationGroup.
    return FillFromSubjectStore(ioList, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inWhere, String inOrder)
    {
    return FillFromSubjectStore(ioList, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inTextExp, String inValExp, String inWhere,
    String inOrder)
    {
    return FillFromSubjectStore(ioList, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inTextExp, String inValExp, String inWhere,
    String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromSubjectStore(ioList, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromSubjectStore, Error[%1$s]", Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromUL(IListSource ioList, String inListName)
    {
    int retVal = -1;
    try
      {
      // mQuestionIndex is -1 when the handler is not bound to a question.
      retVal = mSurvey.FillListFromUL(ioList, inListName, mQuestionIndex);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromUL[%1$s], Error[%2$s]", inListName, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  // endregion Fill from List

  @Override
  public final int QRef(int inQuesIdx)
    {
    // Script question references are already 1-based, so QRef returns its argument unchanged.
    return inQuesIdx;
    }

  @Override
  public int VRef(String inVariableName)
    {
    int idx = mSurvey.GetQuestionIndexByVariableName(inVariableName);
    // The survey uses 0-based indices, while script callers use 1-based ones, so 0 becomes 1. A -1
    // (not found) is passed through unchanged rather than turned into 0.
    return idx != -1 ? idx + 1 : -1;
    }

  @Override
  public String VarName(int inQuesIdx)
    {
    // This converts the 1-based script index to the survey's 0-based index. Every index call into
    // mSurvey in this class follows the same rule.
    return mSurvey.GetQuestionVarName(inQuesIdx - 1);
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, int... inQuesIndices)
    {
    // The short filter forms show items and reset first.
    FilterAnswersByAnswers(inQuesIdx, true, true, inQuesIndices);
    }

  @Override
  public void FilterTopicsByAnswers(int inQuesIdx, int... inQuesIndices)
    {
    FilterTopicsByAnswers(inQuesIdx, true, true, inQuesIndices);
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, boolean inShow, int... inQuesIndices)
    {
    FilterAnswersByAnswers(inQuesIdx, inShow, true, inQuesIndices);
    }

  @Override
  public final void FilterTopicsByAnswers(int inQuesIdx, boolean inShow, int... inQuesIndices)
    {
    FilterTopicsByAnswers(inQuesIdx, inShow, true, inQuesIndices);
    }

  /**
   * The chosen value of each source question is used directly as the index of the answer or topic
   * to change in inQuesIdx. Source questions that are not answered, or whose type is not listed in
   * the switch, are skipped.
   */
  public final void FilterByAnswers(int inQuesIdx, boolean inShow, boolean inReset, boolean inFilterAnswers,
    int... inQuesIndices)
    {
    // The reset must run before the loop. Every item is first set to the opposite of inShow, so
    // afterwards only the items picked by the sources end up with inShow. Without the reset, only
    // the picked items change and all others keep their earlier state.
    if (inReset)
      {
      if (inFilterAnswers)
        {
        SetAnswerVisible(inQuesIdx, !inShow);
        }
      else
        {
        SetTopicVisible(inQuesIdx, !inShow);
        }

      }

    for (int que : inQuesIndices)
      {
      int selected = -1;
      if (Answered(que, true))
        {
        eULQuestionType currQuesType = mSurvey.GetQuestionType(que - 1);
        switch (currQuesType)
          {
          case eqtAmerican:
            // Exceptions are swallowed for each choice, so one bad choice does not stop the rest
            // from being applied.
            try
              {
              selected = IntAnswerChoiceUserIndexSingleChoice(que);
              if (selected != -1)
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, selected, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, selected, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            break;
          case eqtMultiNumeric:
            // Only the work for each choice is guarded. An exception while reading the answer
            // array itself leaves the method.
            double[] choices = IntAnswerChoiceUserIndexDecimal(que);
            for (int i = 0; i < choices.length; i++)
              {
              try
                {
                // Choices are requested by 1-based position. A result of -1 means no usable choice
                // at that position and is skipped.
                selected = IntAnswerChoiceUserIndexChoice(choices, i + 1);
                if (selected != -1)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisible(inQuesIdx, selected, inShow);
                    }
                  else
                    {
                    SetTopicVisible(inQuesIdx, selected, inShow);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          case eqtMultiTopics:
          case eqtMultiSelect:
          case eqtRating:
            int[] choices2 = IntAnswerChoiceUserIndexInt(que);
            for (int i = 0; i < choices2.length; i++)
              {
              try
                {
                selected = IntAnswerChoiceUserIndexChoice(choices2, i + 1);
                if (selected != -1)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisible(inQuesIdx, selected, inShow);
                    }
                  else
                    {
                    SetTopicVisible(inQuesIdx, selected, inShow);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          case eqtMultiTopicsSelect:
            int[][] choices3 = IntArrayAnswerChoiceUserIndexMultiInt(que);
            for (int i = 0; i < choices3.length; i++)
              {
              try
                {
                int[] selectedValues = null;
                selectedValues = IntArrayAnswerChoiceUserIndexChoice(choices3, i + 1);
                // All values selected for one topic are applied in a single call.
                if (selectedValues != null && selectedValues.length > 0)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisibleInner(inQuesIdx, inShow, false, selectedValues);
                    }
                  else
                    {
                    SetTopicVisibleInner(inQuesIdx, inShow, false, selectedValues);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          default:
            break;
          }
        }
      }
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, boolean inShow, boolean inReset, int... inQuesIndices)
    {
    FilterByAnswers(inQuesIdx, inShow, inReset, true, inQuesIndices);
    }

  @Override
  public final void FilterTopicsByAnswers(int inQuesIdx, boolean inShow, boolean inReset, int... inQuesIndices)
    {
    FilterByAnswers(inQuesIdx, inShow, inReset, false, inQuesIndices);
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, int inSourceIdx, int... inValues)
    {
    // The short filter forms show items and reset first.
    FilterAnswersByTopics(inQuesIdx, true, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, int inSourceIdx, int... inValues)
    {
    FilterTopicsByTopics(inQuesIdx, true, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, boolean inShow, int inSourceIdx, int... inValues)
    {
    FilterAnswersByTopics(inQuesIdx, inShow, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, boolean inShow, int inSourceIdx, int... inValues)
    {
    FilterTopicsByTopics(inQuesIdx, inShow, true, inSourceIdx, inValues);
    }

  /**
   * Unlike FilterByAnswers, the target index here is the source topic's position (i + 1), not the
   * chosen value. The chosen value is only tested against inValues. So if topic 2 of the source
   * holds a value listed in inValues, item 2 of inQuesIdx gets inShow.
   */
  public void FilterByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, boolean inFilterAnswers,
    int... inValues)
    {
    //. Reset
    if (inReset)
      {
      if (inFilterAnswers)
        {
        SetAnswerVisible(inQuesIdx, !inShow);
        }
      else
        {
        SetTopicVisible(inQuesIdx, !inShow);
        }
      }

    // With a null inValues, or an unanswered source, only the reset above takes effect.
    if (Answered(inSourceIdx, true) && inValues != null)
      {
      // Values are held in a set for lookups inside the per-topic loops. Duplicate values in
      // inValues collapse.
      HashSet<Integer> inValuesDic = new HashSet<Integer>(inValues.length);
      for (int val : inValues)
        {
        inValuesDic.add(val);
        }
      eULQuestionType currQuesType = mSurvey.GetQuestionType(inSourceIdx - 1);
      switch (currQuesType)
        {
        case eqtMultiNumeric:
          double[] choices = IntAnswerChoiceUserIndexDecimal(inSourceIdx);
          for (int i = 0; i < choices.length; i++)
            {
            try
              {
              int selected = IntAnswerChoiceUserIndexChoice(choices, i + 1);
              if (selected != -1 && inValuesDic.contains(selected))
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, i + 1, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, i + 1, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        case eqtMultiText:
        case eqtCounters:
        case eqtMatrix:
        case eqtMultiTopics:
          int[] choices2 = IntAnswerChoiceUserIndexInt(inSourceIdx);
          for (int i = 0; choices2 != null && i < choices2.length; i++)
            {
            try
              {
              int selected = IntAnswerChoiceUserIndexChoice(choices2, i + 1);
              if (selected != -1 && inValuesDic.contains(selected))
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, i + 1, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, i + 1, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        case eqtMultiTopicsSelect:
          int[][] choices3 = IntArrayAnswerChoiceUserIndexMultiInt(inSourceIdx);
          for (int i = 0; i < choices3.length; i++)
            {
            try
              {
              int[] selectedValues = null;
              selectedValues = IntArrayAnswerChoiceUserIndexChoice(choices3, i + 1);
              if (selectedValues != null && selectedValues.length > 0)
                {
                // Stop at the first matching value so that each topic is set once, even when
                // several of its values match.
                for (int select : selectedValues)
                  {
                  if (inValuesDic.contains(select))
                    {
                    if (inFilterAnswers)
                      {
                      SetAnswerVisible(inQuesIdx, i + 1, inShow);
                      }
                    else
                      {
                      SetTopicVisible(inQuesIdx, i + 1, inShow);
                      }
                    break;
                    }
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        default:
          break;
        }
      }
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, int... inValues)
    {
    FilterByTopics(inQuesIdx, inShow, inReset, inSourceIdx, true, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, int... inValues)
    {
    FilterByTopics(inQuesIdx, inShow, inReset, inSourceIdx, false, inValues);
    }

  // region Locations

  @Override
  public ILocationProps FindLocationByID(int inLocationID)
    {
    ILocationProps retVal = null;
    // Returns null when there is no survey or when the row lookup or wrapping throws.
    if (mSurvey != null)
      {
      try
        {
        DataRow row = mSurvey.GetLocationRowByID(inLocationID);
        retVal = new LocationPropImpl(row);
        }
      catch (Exception ex)
        {
        }
      }
    return retVal;
    }

  // endregion Locations

  // region Questions & Answers

  @Override
  public int GetAnswerCount(int inQuesIdx)
    {
    // false is always passed here; counts from the other setting are not reachable through this
    // method.
    return mSurvey.GetAnswerCount(inQuesIdx - 1, false);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx)
    {
    // null marks the maximum size and the iteration as not given.
    return DoGetAnswers(inQuesIdx, null, false, null, null);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, null, inRandom, null, null);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx, int inMaxSize, boolean inRandom)
    {
    // inMaxSize is boxed here, so it is always passed as given, even when it is 0 or negative.
    return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, null, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter)
    {
    return DoGetAnswers(inQuesIdx, null, false, inIter, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, null, inRandom, inIter, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter, int inMaxSize, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, inIter, null);
    }

  // endregion Questions & Answers

  static class TableImpl implements ITable {
    DataTable mTable;

    public TableImpl(DataTable inTbl) {
      mTable = inTbl;
    }

    /**
     * Column lookups by name and by position go straight to the DataTable with no fallback.
     */
    public int GetColumnIndex(String inColumnName) {
      return mTable.GetColumn(inColumnName).getOrdinal();
    }

    public String GetColumnName(int inColumnIdx) {
      return mTable.GetColumn(inColumnIdx).getName();
    }

    public int getColumnCount() {
      return mTable.getColumnCount();
    }

    /**
     * The row index arrives as a string and is parsed with Integer.parseInt, so non-numeric text
     * throws NumberFormatException. Unlike question indexes, it is passed on unshifted.
     */
    public ITableRow ginItem(String idx) {
      return mTable.GetRow(Integer.parseInt(idx));
    }

    public int getRowCount() {
      return mTable.getRowCount();
    }

  }

  /**
   * A non-static inner class, so creating it needs an enclosing UserLogicImpl instance.
   */
  public class SubjectPropImpl extends PropCollectionImpl implements ISubjectProps {

    public SubjectPropImpl(DataRow inRow) {
      super(inRow);
    }

    /**
     * Reads the reserved "__STG_ID" column. Returns "" when there is no row or the lookup throws.
     */
    public final String getID() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_ID").toString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Reads the reserved "__STG_NAME" column, with the same "" fallback.
     */
    public final String getName() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_NAME").toString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }
  }

	/**
	 * Returns the chosen answer IDs of the question as 1-based values, or an empty array when
	 * nothing is answered. Randomizing happens before truncation, so inMaxSize picks a random
	 * subset. For example, with 5 answers and inMaxSize 3, the first 3 of the shuffled array are
	 * returned.
	 */
	private int[] DoGetAnswers(int inQuesIdx, Integer inMaxSize, boolean inRandom, Integer inIter,
			String inFullIteration) {
		String iter = GetIterID(inQuesIdx, inIter, inFullIteration);
		int i = inQuesIdx - 1;
		int[] answers = mSurvey.SubjectAnswerChoicesIDs(i, iter, false);
		int[] retVal;
		if (answers != null && answers.length > 0) {
			if (inRandom) {
				answers = mSurvey.RandomizeArray(answers);
			}
			if (inMaxSize != null && inMaxSize != null) {
				inMaxSize = Math.min(answers.length, inMaxSize);
				retVal = new int[inMaxSize];
				System.arraycopy(answers, 0, retVal, 0, inMaxSize);
			} else {
				retVal = answers;
			}

			// Shift the 0-based IDs to 1-based for scripts; -1 entries are kept as -1.
			for (int j = 0; j < retVal.length; j++) {
				if (retVal[j] != -1) {
					retVal[j]++;
				}
			}
		} else {
			retVal = new int[0];
		}
		// Only randomized calls are traced, so the chosen order can be seen afterwards.
		if (inRandom && retVal != null) {
			Trace("DoGetAnswers(inQuesIdx={0}, inMaxSize={1}, inRandom={2},inIter={3}, inFullIteration={4})=[{5}]",
					DVar.Create(i + 1), DVar.Create(inMaxSize), DVar.Create(inRandom), DVar.Create(inIter),
					DVar.Create(inFullIteration), DVar.Create(IntArrayToString(retVal)));
		}

		return retVal;
	}

	/**
	 * A null or empty array gives false.
	 */
	public final boolean InArray(int inValue, int[] inArray) {
		return inArray != null && inArray.length > 0 && Utils.IndexOf(inArray, inValue) != -1;
	}

	/**
	 * Stops at the first equal element; a null array gives false.
	 */
	public final boolean InArray(DVar inValue, DVar... inArray) {
		boolean retVal = false;
		if (inArray != null) {
			for (int i = 0; !retVal && i < inArray.length; i++) {
				retVal = inValue.equals(inArray[i]);
			}
		}
		return retVal;
	}

	public final int[] CreateIntArray(int... inParams) {
		return inParams;
	}

	public final DVar[] CreateArray(DVar... inParams) {
		return inParams;
	}

	public final int IndexOfInt(int inValue, int... inArray) {
		return Utils.IndexOf(inArray, inValue);
	}

	/**
	 * Returns the index of the first equal element, or -1.
	 */
	public final int IndexOf(DVar inValue, DVar... inArray) {
		int retVal = -1;
		for (int i = 0; i < inArray.length; i++) {
			if (inValue.equals(inArray[i])) {
				retVal = i;
				break;
			}
		}
		return retVal;
	}

	public int GetAttachedFilesCount() {
		return mSurvey.GetAttachedFilesCount();
	}

	public String[] GetAttachedFiles() {
		return mSurvey.GetAttachments();
	}

	public String[] GetAttachedFilesNames() {
		return mSurvey.GetAttachmentNames();
	}

	public String GetAttachment(String inAttachmentName) {
		return mSurvey.GetAttachmentFileName(inAttachmentName);
	}
	public String GetAttachmentID(String inAttachmentName) {
		return mSurvey.GetAttachmentID(inAttachmentName);
	}
	public boolean HasAttachment(String inAttachmentName) {
		return mSurvey.HasAttachment(inAttachmentName);
	}

	public String GetAttachmentByName(String inName) {
		return mSurvey.GetAttachmentByName(inName);
	}

	public IBaseSubjectProps GetBaseSubjectProps() {
		return null;
	}

	public IChapterInfo QuestionChapter(int inQuesIdx) {
		return mSurvey.GetQuestionChapter(inQuesIdx - 1);
	}

	public IChapterInfo GetChapter(int inChapterIdx) {
		return mSurvey.GetChapter(inChapterIdx - 1);
	}

	public IChapterInfo GetRootChapter() {
		return mSurvey.GetRootChapter();
	}

	public IChapterInfo[] GetAllChapters() {
		return mSurvey.GetAllChapters();
	}

	public int[] GetAllQuestions() {
		return mSurvey.GetAllQuestions();
	}

	/**
	 * @param inChapterIndex
	 *            - 1 Based
	 */
	public final int[] GetChapterIterations(int inChapterIndex) {
		int[] retVal = null;
		IChapterInfo chapter = mSurvey.GetChapter(inChapterIndex - 1);
		if (chapter != null) {
			retVal = chapter.GetIterations();
		}
		return retVal;
	}

	public final int[] GetQuestionIterations(int inQuesIdx) {
		return GetChapterIterations(mSurvey.GetQuestionChapter(inQuesIdx - 1).getIdx());
	}

	/**
	 * @param inChapterIndex
	 *            1 Based
	 */
	public final String[] GetChapterIterationsNames(int inChapterIndex) {
		String[] retVal = null;
		IChapterInfo chapter = mSurvey.GetChapter(inChapterIndex - 1);
		if (chapter != null) {
			retVal = chapter.GetIterationsNames();
		}
		return retVal;
	}

	public final String[] GetQuestionIterationsNames(int inQuesIdx) {
		return GetChapterIterationsNames(mSurvey.GetQuestionChapter(inQuesIdx - 1).getIdx());
	}

	public ISubjectProps GetExternalSubjectProps(int inStoreID, String inSubStore, String inUserUnique) {
		return null;
	}

	public IGPSInfo GetGPSInfo() {
		return mSurvey.GetGPSInfo();
	}

	public ICoordinates GetGPSLocation() {
		return mSurvey.GetGPSCoordinates();
	}

	/**
	 * Returns null when there is no survey or reading the location row fails.
	 */
	public ILocationProps GetLocationProps() {

		ILocationProps retVal = null;

		if (mSurvey != null) {
			try {
				DataRow row = mSurvey.GetLocationRow();
				retVal = new LocationPropImpl(row);
			} catch (Exception e) {
			}
		}

		return retVal;
	}

	/**
	 * Lists chapters that are not the root, not the current chapter, not marked never-shown, and
	 * not completed. When there is no current chapter, -1 is used as its ID. An exception returns
	 * whatever was collected up to that point.
	 */
	public IChapterInfo[] GetNotCompletedChapters() {
		ArrayList<IChapterInfo> list = new ArrayList<IChapterInfo>();
		try {
			IChapterInfo[] chapteres = this.GetAllChapters();
			int i = (this.getCurrChapter() != null) ? this.getCurrChapter().getID() : -1;
			for (IChapterInfo info : chapteres) {
				if ((info.getIsRoot() == false) && (info.getID() != i) && (info.getWillNeverBeShown() == false)
						&& (info.getCompleted() == false)) {
					list.add(info);
				}
			}
		} catch (Exception e) {
		}
		return list.toArray(new IChapterInfo[list.size()]);
	}

	/**
	 * Names are joined with CRLF; no chapters gives an empty string.
	 */
	public String GetNotCompletedChaptersAsString() {
		IChapterInfo[] chapters = GetNotCompletedChapters();
		String s = "";
		for (IChapterInfo info : chapters) {
			s = (s.length() == 0) ? info.getName() : s.concat("\r\n").concat(info.getName());
		}
		return s;
	}

	public String GetPageText(ePageType inPage) {
		return null;

	}

	public IExternalQuotaMgr GetQuotasForSurvey(Guid inSurveyID) {
		return null;

	}

	public ISerial GetSerial(String inPort) {
		return null;
	}

	/**
	 * Returns null when there is no survey, no subject row, or the row cannot be read.
	 */
	public ISubjectProps GetSubjectProps() {

		ISubjectProps retVal = null;

		if (mSurvey != null) {
			try {
				DataRow row = mSurvey.GetSubjectRow();
				if (row != null) {
					retVal = new SubjectPropImpl(row);
				}
			} catch (Exception e) {
			}
		}

		return retVal;
	}

	public ITable GetTableFromAttachment(String inAttachmentName, String inDBPass, String inTable, String inColumns,
			String inWhere, String inOrder) {
		return GetTableFromAttachment(inAttachmentName, inDBPass, inTable, inColumns, inWhere, inOrder, null);
	}

	/**
	 * Returns null both when no table comes back and when the query throws, so callers cannot tell
	 * the two apart.
	 */
	public ITable GetTableFromAttachment(String inAttachmentName, String inDBPass, String inTable, String inColumns,
			String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBAttachment(inAttachmentName, inDBPass, inTable, inColumns, inWhere, inOrder,
					inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}

		} catch (Exception e) {
		}
		return retVal;
	}

	public ITable GetTableFromLocation() {
		return GetTableFromLocation(null, null, null, null);
	}

	public ITable GetTableFromLocation(String inColumns, String inWhere, String inOrder) {
		return GetTableFromLocation(inColumns, inWhere, inOrder, null);
	}

	public ITable GetTableFromLocation(String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBLocation(inColumns, inWhere, inOrder, inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public ITable GetTableFromStore(String inStoreName) {
		return GetTableFromStore(inStoreName, null, null, null, null);
	}

	public ITable GetTableFromStore(String inStoreName, String inColumns, String inWhere, String inOrder) {
		return GetTableFromStore(inStoreName, inColumns, inWhere, inOrder, null);
	}

	public ITable GetTableFromStore(String inStoreName, String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {
           DataTable tbl =mSurvey.GetDBStore(inStoreName, inColumns, inWhere, inOrder, inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}

		} catch (Exception e) {
		}
		return retVal;
	}

	public final ITable GetTableFromSubjectStore() {
		return GetTableFromSubjectStore(null, null, null, null);
	}

	public final ITable GetTableFromSubjectStore(String inColumns, String inWhere, String inOrder) {
		return GetTableFromSubjectStore(inColumns, inWhere, inOrder, null);
	}

	public final ITable GetTableFromSubjectStore(String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBSubjectStore(inColumns, inWhere, inOrder, inGroup);
			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public int GetTopicCount(int inQuesIdx) {
		return mSurvey.GetTopicCount(inQuesIdx - 1, false);
	}

	public int GetVisibleAnswerCount(int inQuesIdx) {
		return mSurvey.GetAnswerCount(inQuesIdx - 1, true);
	}

	public int GetVisibleTopicCount(int inQuesIdx) {
		return mSurvey.GetTopicCount(inQuesIdx - 1, true);
	}

	public boolean HasRepeatAnswers(int inQuesIdx) {
		return HasRepeatAnswers(inQuesIdx, null);
	}

	/**
	 * Reports whether the same answer choice is selected in more than one topic. It returns false
	 * for other question types, for an empty answer, and on any RuntimeException. Ignored answers
	 * are 1-based answer IDs for the topic types, but actual scale values for eqtMatrix.
	 */
	public boolean HasRepeatAnswers(int inQuesIdx, int... inIgnoreAnswers) {
		boolean retVal = false;
		try {
			int i = inQuesIdx - 1;
			eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null && answerString.length() > 0) {
				switch (currQuesType) {
				case eqtMultiTopics: {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, null, false);
					int ansCount = mSurvey.GetAnswerCount(i, false);
					int[] arr = new int[ansCount];
					for (int j = 0; j < answerChoices.length; j++) {

						// IDs outside 0..ansCount-1 are skipped, so the count array index stays in
						// bounds.
						if (answerChoices[j] != -1 && answerChoices[j] < ansCount) {
							arr[answerChoices[j]]++;
						}
					}
					boolean hasDupl = false;
					for (int j = 0; !hasDupl && j < ansCount; j++) {
						if (inIgnoreAnswers == null || Utils.IndexOf(inIgnoreAnswers, j + 1) == -1) {
							if (arr[j] > 1) {
								hasDupl = true;
							} else {
								hasDupl = false;
							}
						}
					}
					retVal = hasDupl;
					break;
				}
				// Counts numeric answers within the question's range; values outside it are not
				// counted. For example, with min=1 and max=5, count is 5 and a value of 3 is
				// tallied in arr[2].
				case eqtMatrix: {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesNumeric(i, null, false);
					if (answerChoices != null) {
						int min = 0;
						int max = 0;
						RefObject<Integer> minRef = new RefObject<Integer>(min);
						RefObject<Integer> maxRef = new RefObject<Integer>(max);
						mSurvey.GetRange(i, minRef, maxRef);
						min = minRef.argvalue;
						max = maxRef.argvalue;
						int count = max - min + 1;
						int[] arr = new int[count];
						for (int j = 0; j < answerChoices.length; j++) {
							if (answerChoices[j] != -1 && answerChoices[j] >= min && answerChoices[j] <= max) {
								arr[answerChoices[j] - min]++;
							}
						}
						boolean hasDupl = false;
						for (int j = 0; !hasDupl && j < count; j++) {
							if (inIgnoreAnswers == null || Utils.IndexOf(inIgnoreAnswers, (j + min)) == -1) {
								if (arr[j] > 1) {
									hasDupl = true;
								} else {
									hasDupl = false;
								}
							}
						}
						retVal = hasDupl;
					}
					break;
				}
				// Each topic may hold several choices, so counts are summed over all topics before
				// checking for duplicates.
				case eqtMultiTopicsSelect: {
					int[][] answerChoicesMulti = mSurvey.SubjectAnswerChoicesMultiIDs(i, null, false);
					int ansCount = mSurvey.GetAnswerCount(i, false);
					int[] arr = new int[ansCount];
					for (int[] answerChoices : answerChoicesMulti) {
						if (answerChoices != null && answerChoices.length > 0) {
							for (int j = 0; j < answerChoices.length; j++) {

								if (answerChoices[j] != -1 && answerChoices[j] < ansCount) {
									arr[answerChoices[j]]++;
								}
							}
						}
					}
					boolean hasDupl = false;
					for (int j = 0; !hasDupl && j < ansCount; j++) {
						if (inIgnoreAnswers == null || !Utils.Contains(inIgnoreAnswers, j + 1)) {
							if (arr[j] > 1) {
								hasDupl = true;
							} else {
								hasDupl = false;
							}
						}
					}
					retVal = hasDupl;
					break;
				}
					// Ignore all other question types
				default:
					break;
				}
			}
		} catch (RuntimeException e) {
			// do nothing & return false

		}
		return retVal;
	}

	public boolean IsAllDigits(String inTest) {
		return DVar.DoIsAllDigits(inTest);
	}

	/**
	 * @param inQuesIdx
	 *            - 1 Based Question idx
	 * @param inAnswerIdx
	 *            - 1 Based answer idx
	 */
	public boolean IsAnswerVisible(int inQuesIdx, int inAnswerIdx) {
		return mSurvey.IsAnswerVisible(inQuesIdx - 1, inAnswerIdx - 1);
	}

	public boolean IsAnswerHeader(int inQuesIdx, int inAnswerIdx) {
		return mSurvey.IsAnswerHeader(inQuesIdx - 1, inAnswerIdx - 1);
	}

	public final boolean AreAllTopicsVisible(int inQuesIdx) {
		return mSurvey.IsTopicVisible(inQuesIdx - 1, -1);
	}

	public final boolean IsAnyTopicVisible(int inQuesIdx) {
		return mSurvey.AnyTopicVisible(inQuesIdx - 1);
	}

	public boolean IsChapterVisible(int inChapterIdx) {
		return mSurvey.GetChapterVisiblity(inChapterIdx - 1);
	}

	/**
	 * A null input makes the matcher throw; that exception is caught and the result is false.
	 */
	public boolean IsEMail(String inEmail) {
		boolean z = false;
		try {
			z = kEMAIL_ADDRESS.matcher(inEmail).matches();
		} catch (Exception e) {
		}
		return z;
	}

	public boolean IsMatch(String inValues, DVar inMatch) {
		return IsMatch(inValues, inMatch, true);
	}

	public boolean IsMatch(String inValues, DVar inMatch, boolean inMatchEmpty) {
		return IsMatch(null, inMatchEmpty, inValues, inMatch.ToString());
	}

	/**
	 * Returns inMatchEmpty when inValues is null or empty. Otherwise it checks whether inMatch is
	 * the whole value or one of the tokens split on runs of non-word characters, ignoring case.
	 * For example, with inValues "red, blue", "blue" matches, but "lu" passes the substring test
	 * and then fails the token test. The substring test is case-sensitive, so a value differing
	 * only in case never reaches the case-insensitive comparisons.
	 */
	private static boolean IsMatch(Pattern inRegEx, boolean inMatchEmpty, String inValues, String inMatch) {
		boolean add = false;
		if (inRegEx == null) {
			// Public callers always pass null, so the pattern is compiled on every call.
			inRegEx = Pattern.compile("\\W+", Pattern.CASE_INSENSITIVE);
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(inValues)) {
			add = inMatchEmpty;
		} else if (inValues.indexOf(inMatch) != -1) {
			if (inMatch.equalsIgnoreCase(inValues)) {
				add = true;
			} else {
				String[] arr = inRegEx.split(inValues);
				if (Utils.IndexOfIgnoreCase(arr, inMatch) != -1) {
					add = true;
				}
			}
		}
		return add;
	}

	/**
	 * True when the other-specify answer is selected and its trimmed typed text equals, ignoring
	 * case, the text of another selected answer. Answer indices are 1-based.
	 */
	public boolean IsOtherSpecRepeated(int inQuesIdx, int inOtherSpec) {
		boolean retVal = false;
		if (Contains(inQuesIdx, inOtherSpec)) {
			String addText = AdditionalText(inQuesIdx);
			if (!IsNullOrEmpty(addText)) {
				addText = addText.trim();
				for (int i = 1; i <= GetAnswerCount(inQuesIdx); i++) {
					if (i != inOtherSpec && Contains(inQuesIdx, i) && (AnswerText(inQuesIdx, i).compareToIgnoreCase(addText) == 0)) {
						return true;
					}
				}
			}
		}
		return retVal;
	}
    /**
     * Checks if the Programming is running on the specified Plaform
     *
     * @param inPlatform the specified Plaform
     * @return true if the Programming is running on the specified Plaform
     */
    @Override
    public boolean IsPlatform(ePlatform inPlatform) {
        // This is a bit-flag test. It returns true for any platform value that includes the
        // Android bit, including combined values.
        return (inPlatform.getValue() & ePlatform.Android.getValue()) != 0;
    }
    /**
     * Check if the question is set to be included in scores calculation
     * @param inQuesIdx Question order index
     * @return true if the question is set to be included in scores calculation
     */
    @Override
    public boolean IsQuestionScored(int inQuesIdx) {
        // The question index is 1-based in scripts and 0-based in mSurvey.
        return mSurvey.IsQuestionIncludedInScores(inQuesIdx - 1);
    }

    /**
     * Checks if a Text matches a Regular Expression
     *
     * @param inRegEx a Regular Expression
     * @param inText  the Text
     * @return true if a Text matches a Regular Expression
     */
    @Override
    public boolean IsRegEx(String inRegEx, String inText) {
        boolean retVal = false;
        try {
            // matches() requires the whole text to match, so "a+" against "aab" is false. An
            // invalid pattern or a null text throws, which is caught and reported as false.
            Pattern p = Pattern.compile(inRegEx);
            Matcher m = p.matcher(inText);
            retVal = m.matches();

        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Checks if the Question's Topic is visible on the screen
     *
     * @param inQuesIdx  Question order index
     * @param inTopicIdx Topic order index
     * @return true if the Question's Topic is visible on the screen
     */
    @Override
    public boolean IsTopicVisible(int inQuesIdx, int inTopicIdx) {
        // Both the question and the topic indexes are converted from 1-based to 0-based.
        return mSurvey.IsTopicVisible(inQuesIdx - 1, inTopicIdx - 1);
    }

    /**
     * Checks if the Question's Topic is a header
     *
     * @param inQuesIdx  Question order index
     * @param inTopicIdx Topic order index
     * @return true if the Question's Topic is a header
     */

    @Override
    public boolean IsTopicHeader(int inQuesIdx, int inTopicIdx) {
        return mSurvey.IsTopicHeader(inQuesIdx - 1, inTopicIdx - 1);
    }

    /**
     * Not supported on this platform
     *
     * @param inPropName Subject's Property's Name
     * @param inValue    Subject's Property's Value to check against
     * @return always false
     */
    @Override
    public boolean NotSubjectPropEquals(String inPropName, Object inValue) {
        return false;
    }

    /**
     * Returns the number of Answer-Choices of a Question that has Answers that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @return the number of Answer-Choices of a Question that has Answers that are written in advance
     */
    @Override
    public int NumOfChoices(int inQuesIdx) {
        // This counts all choice slots of the question, answered or not, and reads the answer
        // without an iteration ID. Question types not listed below, and any exception, give 0.
        int retVal = 0;
        try {
            int i = inQuesIdx - 1;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            switch (currQuesType) {
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                case eqtMassiveMultiSelect:
                    int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, null, false);

                    if (answerChoices != null)
                        retVal = answerChoices.length;
                    break;
                case eqtListSource:
                    // The list-source answer is returned through a RefObject out-parameter and
                    // read back after the call. A null result counts as 0 choices.
                    ListSourceAnswer valueDisplayOUT[] = null;
					RefObject<ListSourceAnswer[]> refValueDisplayOUT = new RefObject<ListSourceAnswer[]>(valueDisplayOUT);
					mSurvey.SubjectAnswerValueDisplay(i, null, refValueDisplayOUT);
					valueDisplayOUT = refValueDisplayOUT.argvalue;
                    if (valueDisplayOUT != null)
                        retVal = valueDisplayOUT.length;
                    break;
                case eqtMultiTopicsSelect:
                    int[][] answerMultiChoices = mSurvey.SubjectAnswerChoicesMultiIDs(i, null, false);

                    if (answerMultiChoices != null)
                        retVal = answerMultiChoices.length;
                    break;
                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                    int[] answerNumChoices = mSurvey.SubjectAnswerChoicesNumeric(i, null, false);

                    if (answerNumChoices != null)
                        retVal = answerNumChoices.length;
                    break;
                case eqtMultiNumeric:
                    double[] answerDecChoices = mSurvey.SubjectAnswerChoicesDecimal(i, null, false);

                    if (answerDecChoices != null)
                        retVal = answerDecChoices.length;
                    break;
                case eqtMultiText:
                    String[] answerStringChoices = mSurvey.SubjectAnswerChoicesString(i, null, false);

                    if (answerStringChoices != null)
                        retVal = answerStringChoices.length;
                    break;
            }
        } catch (Exception e) {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Returns the number of Choices selected of a Question that has Answer Choices that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @return the number of choices selected
     */
    @Override
    public int NumOfSelectedChoices(int inQuesIdx) {
        // A null iteration reads the answer without an iteration ID.
        return InnerNumOfSelectedChoices(inQuesIdx, null, null);
    }

    /**
     * Returns the number of Choices selected of a Question that has Answer Choices that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @param inIter    Iteration Index
     * @return the number of choices selected
     */
    @Override
    public int NumOfSelectedChoicesIter(int inQuesIdx, int inIter) {
        return InnerNumOfSelectedChoices(inQuesIdx, inIter, null);
    }

    int InnerNumOfSelectedChoices(int inQuesIdx, Integer inUserIterIdx, String inFullIteration) {
        int retVal = 0;
        // The iteration ID is resolved before the try, so an exception from GetIterID is not
        // converted to 0.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        try {
            int i = inQuesIdx - 1;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            switch (currQuesType) {
                // A single-choice answer is counted by its array length, so it gives 0 or 1
                // depending on whether an ID is stored.
                case eqtAmerican:
                    int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);

                    if (answerChoices != null)
                        retVal = answerChoices.length;
                    break;

                case eqtListSource:
                    ListSourceAnswer valueDisplayOUT[] = null;
					RefObject<ListSourceAnswer[]> refValueDisplayOUT = new RefObject<ListSourceAnswer[]>(valueDisplayOUT);
					mSurvey.SubjectAnswerValueDisplay(i, iterID, refValueDisplayOUT);
					valueDisplayOUT = refValueDisplayOUT.argvalue;
                    if (valueDisplayOUT != null)
                        retVal = valueDisplayOUT.length;
                    break;
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                case eqtMassiveMultiSelect:
                    answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);
                    // Only entries other than -1 count as selected, because -1 marks an unmatched
                    // or empty slot. For example, {4, -1, 7} gives 2.
                    if (answerChoices != null)
                        for (int x = 0; x < answerChoices.length; x++)
                            retVal += (answerChoices[x] == -1 ? 0 : 1);
                    break;

                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                    int[] answerNumeric = mSurvey.SubjectAnswerChoicesNumeric(i, iterID, false);
                    if (answerNumeric != null)
                        for (int x = 0; x < answerNumeric.length; x++)
                            retVal += (answerNumeric[x] == -1 ? 0 : 1);
                    break;

                case eqtMultiNumeric:
                    double[] answerDecimal = mSurvey.SubjectAnswerChoicesDecimal(i, iterID, false);
                    if (answerDecimal != null)
                        for (int x = 0; x < answerDecimal.length; x++)
                            retVal += (answerDecimal[x] == kMissingDecimal ? 0 : 1);
                    break;

                case eqtMultiText:
                    String[] answerString = mSurvey.SubjectAnswerChoicesString(i, iterID, false);
                    if (answerString != null)
                        for (int x = 0; x < answerString.length; x++)
                            retVal += DotNetToJavaStringHelper.isNullOrEmpty(answerString[x]) ? 0 : 1;
                    break;
            }
        } catch (Exception e) {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * @infodoc Returns True if AirPlane mode is on in device
     * @code-nosample
     */
    @Override
    public boolean getIsAirplaneModeEnabled() {
        return mSurvey.getIsAirplaneModeEnabled();
    }

    /**
     * @infodoc Returns True if Location Services is enabled on the device
     * @remarks  If this method retuns <b>false</b>, you may prompt the user to open Location Services using the following method: <br/><br/>
     Me.ShowLocationServicesSettings<br/><br/>
     * @code-nosample
     */
    @Override
    public boolean getIsLocationServicesEnabled() {
        return mSurvey.getIsLocationServicesEnabled();
    }

    /**
     * @infodoc Shows the Location Services settings
     * @remarks  More details can be found under the <b>getIsLocationServicesEnabled</b> method.
     * @code-nosample
     */
    @Override
    public void ShowLocationServicesSettings() {
        mSurvey.ShowLocationServicesSettings();
    }

    /**
     * @infodoc Attempt to open GPS automatically.
     */
    @Override
    public boolean OpenGPS() {
        return mSurvey.OpenGPS();
    }

    /**
     * @infodoc Opens a prompt (message-box) in runtime
     * @param inPrompt A String text for the prompt text
     */
    @Override
    public void Prompt(String inPrompt) {
        mSurvey.Prompt(inPrompt);
    }

    /**
     * @infodoc Opens a prompt (message-box) in runtime
     * @param inPrompt A DVar object
     */
    @Override
    public void Prompt(DVar inPrompt) {
        mSurvey.Prompt(inPrompt.ToString());
    }

    /**
     * The generator is created lazily and then shared by every Random call on this instance.
     */
    private Random getRandomGenerator() {
        if (mRand == null)
            mRand = new Random();
        return mRand;
    }

    /**
     * @infodoc Generates 0-Based random integer, has no relation to any question in the survey, easiest usage: i = Random(10)+1
     * @returns 0-Based random integer
     */
    @Override
    public final int Random(int inMax) {
        int retVal = 0;
        // Random.nextInt throws IllegalArgumentException when inMax is zero or negative. For inMax
        // 10 the result is 0 to 9, hence the Random(10)+1 idiom.
        retVal = getRandomGenerator().nextInt(inMax);
        // Each draw is traced with its bound and result.
        Trace("Random(inMax={0}) = {1}", DVar.Create(inMax), DVar.Create(retVal));
        return retVal;
    }

    /**
     * Randomizes the Question's Answer-Choices
     *
     * @param inQuesIdx Question Order
     * @return the new Order of the Answer Choices
     */
    @Override
    public int[] RandomizeAnswers(int inQuesIdx) {
        return RandomizeAnswers(inQuesIdx, null);
    }

    /**
     * Randomizes the Question's Answer-Choices
     *
     * @param inQuesIdx     Question Order
     * @param inRandomArray Part of the Question's Answer-Choices to Ranomize
     * @return the new Order of the Answer Choices
     */
    @Override
    public int[] RandomizeAnswers(int inQuesIdx, int[] inRandomArray) {
        // A null inRandomArray is what the one-argument overload passes.
        return mSurvey.RandomizeAnswers(inQuesIdx - 1, inRandomArray, false);
    }

    /**
     * Randomizes the Question's Topics
     *
     * @param inQuesIdx Question Order
     * @return the new Order of the Topics
     */
    @Override
    public int[] RandomizeTopics(int inQuesIdx) {
        return RandomizeTopics(inQuesIdx, null);
    }

    /**
     * Randomizes the Question's Topics
     *
     * @param inQuesIdx     Question Order
     * @param inRandomArray Part of the Question's Topics to Ranomize
     * @return the new Order of the Topics
     */
    @Override
    public int[] RandomizeTopics(int inQuesIdx, int[] inRandomArray) {
        // A null inRandomArray is what the one-argument overload passes.
        return mSurvey.RandomizeTopics(inQuesIdx - 1, inRandomArray, false);
    }

    /**
     * @infodoc Removes an attachment from the survey
     * @param inFile document parameter
     */
    @Override
    public void RemoveAttachment(String inFile) {
        // The fixed text is passed along with the file as the reason for removal.
        mSurvey.RemoveAttachment(inFile, "UserLogic removing attachment");
    }

    /**
     * @infodoc Removes an attachment by its friendly name
     * @param inName document parameter
     */
    @Override
    public void RemoveAttachmentByName(String inName) {
        String file = GetAttachmentByName(inName);
        // A name with no matching attachment (null or empty file) does nothing.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(file)) {
            RemoveAttachment(file);
        }
    }

    /**
     * @infodoc Resets a question
     * @param inQuesIdx document parameter
     */
    @Override
    public void ResetQuestion(int inQuesIdx) {
        mSurvey.ResetQuestion(inQuesIdx - 1);
    }

    @Override
    public boolean RunFile(String inFile, String inParams) {
        // Does nothing on this platform and always returns false.
        return false;
    }

    /**
     * @infodoc Runs a process
     * @param inFile   filename
     * @param inParams command line parameters
     */
    @Override
    public boolean RunProcess(String inFile, String inParams) {
        return mSurvey.RunProcess(inFile, inParams);
    }

    /**
     * @infodoc Sets answer to a question
     * @param inQuesIdx document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswer(int inQuesIdx, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, null, null, inValues);
    }

    /**
     * @infodoc  Sets answer to an iteration of a question
     * @param inQuesIdx document parameter
     * @param inIterIdx document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerIter(int inQuesIdx, int inIterIdx, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, inIterIdx, null, null, inValues);
    }

    /**
     * @infodoc  Sets answer to a question along with an additional answer
     * @param inQuesIdx document parameter
     * @param inData document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerWithAdditional(int inQuesIdx, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, null, inData, inValues);
    }

    /**
     * @infodoc  Sets answer to an iteration of a question along with an additional answer
     * @param inQuesIdx document parameter
     * @param inIterIdx document parameter
     * @param inData document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerWithAdditionalIter(int inQuesIdx, int inIterIdx, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, inIterIdx, null, inData, inValues);
    }

    /**
     * The iteration is resolved from the 1-based index and the answer flag is cleared at the
     * 0-based one. This always reports true.
     */
    private boolean ClearWasAnsweredInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration) {
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        mSurvey.ClearWasAnswered(inQuesIdx - 1, iterID);
        return true;
    }

    private boolean SetAnswerInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration, String inAdditionalData, DVar... inValues) {
        boolean retVal = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        int i = inQuesIdx - 1;
        // no values passed: clear the question

        if (inValues == null || inValues.length == 0) {
            mSurvey.ClearWasAnswered(i, iterID);
            retVal = true;
        }
        else {
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            boolean isSingle = (inValues.length == 1);
            boolean isMutli = (inValues.length >= 0);
            boolean hasAnswer = false; // will be set to true if the values were parsed and assigned to the variables below
            double singleDecimal = 0;
            String singleTextInput = null;
            int[] multiChoiceID = null;
            int[] multiChoiceNum = null; // used for counters and matrix question types
            double[] multiChoiceDec = null;
            String[] multiChoiceString = null;
            switch (currQuesType) {
                case eqtAmerican:
                    if (isSingle) {
                        int ansIdx = GetAnswerIndexFromValue(i, inValues[0]);
                        if (ansIdx != -1) // -1 when the choice could not be found
                        {
                            // The index travels as text so that singleTextInput also serves as the
                            // "has a value" marker. It is parsed back to an int when the choice ID
                            // is written.
                            singleTextInput = Integer.toString(ansIdx);
                            hasAnswer = true;
                        }
                    }
                    break;

                case eqtNumeric:
                    if (isSingle) {
                        // GetAsType returns null when the value cannot be converted. In that case
                        // hasAnswer stays false and the failure is traced instead of written.
                        DVarDec val = (DVarDec) inValues[0].GetAsType(DVar.eVT.Deci);
                        if (val != null)
                        {
                            try {
                                // A failed cast is swallowed and leaves hasAnswer false.
                                singleDecimal = (Double) val.getValue();
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtYesNo:
                    if (isSingle) {
                        DVar val = inValues[0];
                        if (val instanceof DVarBool) {
                            // true maps to the answer at position 0 and false to position 1. An
                            // integer is used directly as the answer position. Any other DVar type
                            // leaves singleTextInput null, so the call is traced as a failure.
                            singleTextInput = mSurvey.GetAnswerCode(i, ((Boolean) val.getValue()).booleanValue() ? 0 : 1);
                        }
                        else if (val instanceof DVarInt) {
                            singleTextInput = mSurvey.GetAnswerCode(i, (Integer) val.getValue());
                        }

                        if (singleTextInput != null) {
                            hasAnswer = true;
                        }
                    }
                    break;

                case eqtFreeText:
                    if (isSingle) {
                        hasAnswer = true;
                        singleTextInput = inValues[0].toString();
                    }
                    break;

                case eqtNoQuestion:
                // These types take the first value's text as is. Any extra values are ignored,
                // because isSingle is not checked here.
                case eqtExpression: // any single solid data is allowed, skip any formatting
                    hasAnswer = true;
                    singleTextInput = inValues[0].toString();
                    break;

                case eqtScale:
                    if (isSingle) {
                        DVarInt val = (DVarInt) inValues[0].GetAsType(DVar.eVT.Int);
                        if (val != null)
                        {
                            try {
                                // A failed cast is swallowed and leaves hasAnswer false.
                                Integer scale = (Integer) val.getValue();
                                singleTextInput = scale.toString();
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtDateTime:
                    if (isSingle) {
                        DVarDateTime val = (DVarDateTime) inValues[0].GetAsType(DVar.eVT.DaTi);
                        if (val != null)
                        {
                            try {
                                Date det = mSurvey.FixTime((Date) val.getValue());
                                // .NET file time
                                singleTextInput = Long.toString(Utils.ToNETFileTime(det, true));
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtListSource:
                case eqtMultiText:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceString = new String[inValues.length];
                        for (DVar var : inValues)
                        {
                            // Empty values are stored as "" so that each value keeps its position
                            // in the array.
                            multiChoiceString[idx++] = !DVar.IsNullOrEmpty(var) ? var.toString() : "";
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMultiNumeric:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceDec = new double[inValues.length];
                        for (DVar var : inValues)
                        {
                            Double val = DVar.SafeDec(var);
                            if (val != null)
                                multiChoiceDec[idx++] = val;
                            else
                                multiChoiceDec[idx++] = kMissingDecimal;
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtCounters:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceNum = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            Integer val = DVar.SafeInt(var);
                            if (val != null)
                                multiChoiceNum[idx++] = val;
                            else
                                multiChoiceNum[idx++] = -1;
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMultiTopics:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceID = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            // A value with no matching choice keeps its slot, holding whatever
                            // GetAnswerIndexFromValue returned for it.
                            multiChoiceID[idx++] = GetAnswerIndexFromValue(i, var);
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMatrix:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceNum = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            Integer val = DVar.SafeInt(var);
                            if (val != null)
                                multiChoiceNum[idx++] = val;
                            else {
                                RefObject<Integer> min = new RefObject<Integer>(0), max = new RefObject<Integer>(0);
                                mSurvey.GetRange(i, min, max);
                                // A missing matrix value is stored as the range maximum plus one,
                                // so it falls outside the valid codes. For a range of 1 to 5 an
                                // empty entry is written as 6.
                                multiChoiceNum[idx++] = max.argvalue + 1; // no value: use the code just past the range maximum
                            }
                        }
                        hasAnswer = true;
                    }
                    break;
                case eqtMultiSelect:
                case eqtRating:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceID = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            multiChoiceID[idx++] = GetAnswerIndexFromValue(i, var);
                        }
                        hasAnswer = true;
                    }
                    break;
            }

            if (hasAnswer) {
                // set the data into the struct
                if (currQuesType == eULQuestionType.eqtAmerican && singleTextInput != null) {
                    mSurvey.SetSubjectAnswerChoicesIDs(i, new int[]{Integer.parseInt(singleTextInput)}, inAdditionalData, iterID);
                    retVal = true;
                }
                else if (currQuesType == eULQuestionType.eqtNumeric) {
                    mSurvey.SetSubjectAnswerChoicesDecimal(i, new double[]{singleDecimal}, iterID);
                    retVal = true;
                }
                else {
                    // single values are set as a single string
                    if (isSingle && singleTextInput != null) {
                        mSurvey.SetSubjectAnswerData(i, singleTextInput, inAdditionalData, iterID);
                        retVal = true;
                    }
                }

                // This write runs after the single-value write above. The response type decides
                // which array is stored, not the question type, and only an array the switch above
                // actually built is written. A question whose response type has no matching array
                // gets no multi-value write.
                if (isMutli) {
                    switch (mSurvey.GetResponseType(i)) {
                        case MultiIDs:
                            if (multiChoiceID != null) {
                                mSurvey.SetSubjectAnswerChoicesIDs(i, multiChoiceID,inAdditionalData,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiNums:
                            if (multiChoiceNum != null) {
                                mSurvey.SetSubjectAnswerChoicesNumeric(i, multiChoiceNum,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiDecimals:
                            if (multiChoiceDec != null) {
                                mSurvey.SetSubjectAnswerChoicesDecimal(i,multiChoiceDec,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiTexts:
                            if (multiChoiceString != null) {
                                mSurvey.SetSubjectAnswerChoicesString(i, multiChoiceString,iterID);
                                retVal = true;
                            }
                            break;
                        case ValueDisplay:
                            if (multiChoiceString != null) {
                                mSurvey.SetSubjectAnswerValueDisplay(i, multiChoiceString,inAdditionalData,iterID);
                                retVal = true;
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
            else {
                // Nothing is written when no value could be parsed for this question type. The
                // values are logged and false is returned.
                mSurvey.Trace(String.format("Could not set Answer of Question[%1$s] using Values[%2$s]", mSurvey.GetQuestionVarName(i), JoinDVarForDisplay(inValues)));
            } // if (hasAnswer)
        }
        return retVal;
    } // SetAnswerInner

    /**
     * Returns null for a null array. String values are quoted and null entries leave an empty
     * slot. For example, (Str a, Int 2, null) gives "a", 2, followed by a trailing comma and
     * space.
     */
    public static String JoinDVarForDisplay(DVar... inParams) {
		StringBuilder result = new StringBuilder();

		if (inParams == null)
			return null;

		for (int index=0; index<inParams.length; index++){
			if (index > 0)
				result.append(", ");
			if (inParams[index] != null)
			{
				if (inParams[index].getType() == DVar.eVT.Str)
				{
					result.append("\"").append(inParams[index]).append("\"");
				}
				else
				{
					result.append(inParams[index]);
				}
			}
		}

		return result.toString();
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswer(int inQuesIdx, String inValue, String inDisplay) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, null, null);
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @param inIteration document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswerIter(int inQuesIdx, String inValue, String inDisplay, int inIteration) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, inIteration, null);
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @param inFullIteration document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswerIter(int inQuesIdx, String inValue, String inDisplay, String inFullIteration) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, null, inFullIteration);
    }

    private boolean AddExternalListAnswerInner(int inQuesIdx, String inValue, String inDisplay, Integer inUserIterIdx, String inFullIteration) {
        boolean result = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        int i = inQuesIdx - 1;
        eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only List-Source questions accept external answers. Other types are left unchanged and
        // return false.
        if (currQuesType == eULQuestionType.eqtListSource) {
            mSurvey.AddSubjectAnswerValueDisplay(i, inValue, inDisplay, iterID);
            result = true;
        }
        return result;
    }


    /**
     * Units for TimeDiff; only Days and Hours are used by the wrappers in this class.
     */
    enum eDiffType {
        MilliSeconds,
        Seconds,
        Minutes,
        Hours,
        Days,
        Months,
        Years
    }
    
    @Override
    public boolean AddExternalListAnswerOtherSpecify (int inQuesIdx , String inAnswerCode , String inOtherSpecify ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, null, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter (int inQuesIdx , String inAnswerCode , String inOtherSpecify, int inIteration ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, inIteration, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter (int inQuesIdx , String inAnswerCode , String inOtherSpecify, String inFullIteration ) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inAnswerCode, inOtherSpecify, null, inFullIteration);
    }
    
    private boolean AddExternalListAnswerOtherSpecifyInner (int inQuesIdx , String inAnswerCode , String inOtherSpecify, Integer inUserIterIdx, String inFullIteration) {
        boolean retVal = false;
        // GetIterID must run before the decrement below, because it receives the caller's 1-based
        // question index.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        inQuesIdx--;
        eULQuestionType currQuesType = this.mSurvey.GetQuestionType(inQuesIdx);
        // Only list-source questions accept the answer. Any other type returns false without
        // touching the survey.
        if (currQuesType == eULQuestionType.eqtListSource) {
            // Starts as null and is unboxed on the next check, so GetAnswerIDByCode has to assign
            // it on every path.
            RefObject<Boolean> isOk = new RefObject<Boolean>(null);
            int AnswerID = this.mSurvey.GetAnswerIDByCode(inQuesIdx, inAnswerCode, isOk);
            if (isOk.argvalue) {
                mSurvey.AddSubjectAnswerValueDisplayOtherSpecify(inQuesIdx, AnswerID, inOtherSpecify, iterID);
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecify(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, null, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, int inIteration) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, inIteration, null);
    }

    @Override
    public boolean AddExternalListAnswerOtherSpecifyIter(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, String inFullIteration) {
        return AddExternalListAnswerOtherSpecifyInner(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, null, inFullIteration);
    }
    
    /**
     * Unlike the code-based overload, this one does no answer-ID lookup. The value key and display
     * text go to the survey as given.
     */
    private boolean AddExternalListAnswerOtherSpecifyInner(int inQuesIdx, String inValueKey, String inDisplay,
            String inOtherSpecify, Integer inUserIterIdx, String inFullIteration) {
        boolean retVal = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        inQuesIdx--;
        eULQuestionType currQuesType = this.mSurvey.GetQuestionType(inQuesIdx);
        if (currQuesType == eULQuestionType.eqtListSource) {
            mSurvey.AddSubjectAnswerValueDisplayOtherSpecify(inQuesIdx, inValueKey, inDisplay, inOtherSpecify, iterID);
            retVal = true;
        }
        return retVal;
    }

    
    public boolean SetAnswerMatchByCoding (int inQuesIdx , int inValue ) {
        return SetAnswerMatchByCoding(inQuesIdx, inValue, true, true);
    }

    /**
     * Picks the first answer, in walk order, whose numeric code is <= inValue. With codes 10,20,30
     * and value 25, top-to-bottom selects answer 1 (10). Bottom-to-top checks 30 first, then
     * selects answer 2 (20). Indexes stay 1-based here because they go to this class's own
     * helpers.
     */
    public boolean SetAnswerMatchByCoding (int inQuesIdx , int inValue , boolean inMatchTopToBottom , boolean inDefaultToLastAnswer ) {
        boolean set = false;
        int start = inMatchTopToBottom ? 1 : GetAnswerCount(inQuesIdx);
        // The end bound is exclusive and is tested with !=, so top-to-bottom stops after the last
        // answer and bottom-to-top stops after answer 1.
        int end = inMatchTopToBottom ? (GetAnswerCount(inQuesIdx) + 1) : 0;
        // The fallback is the last index the walk would visit: the final answer going down, answer
        // 1 going up.
        int lastAnswer = inMatchTopToBottom ? GetAnswerCount(inQuesIdx) : 1;
        int delta = inMatchTopToBottom ? 1 : -1;

        for (int idx = start; idx != end; idx += delta) {
            // Answer codes must parse as integers. A NumberFormatException is not caught here.
            int curr = Integer.parseInt(this.AnswerCode(inQuesIdx, idx));
            if (inValue >= curr) {
                SetAnswer(inQuesIdx, DVar.Create(idx));
                set = true;
                break;
            }
        }
        // The true return only reports a real match. A fallback selection still returns false.
        if (!set && inDefaultToLastAnswer && lastAnswer > 0) {
            SetAnswer(inQuesIdx, DVar.Create(lastAnswer));
        }
        return set;
    }

    public void SetAnswerText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetAnswerDisplayText(inQuesIdx, inTopicIdx, inText);
        } catch (Exception err) {
        }
    }

    public void SetAnswerTextFormat(int inQuesIdx, int inAnswerIdx,
            DVar... inValues) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.SetAnswerDisplayTextFormat(inQuesIdx, inAnswerIdx, inValues);
        } catch (Exception err) {
        }
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, null, null);
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , boolean inPlainText) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, inPlainText, null);
    }

    public String GetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , boolean inPlainText , int inLanguageID) {
        return DoGetAnswerOriginalText(inQuesIdx, inAnswerIdx, inPlainText, inLanguageID);
    }

    /**
     * Omitted options reach mSurvey as null rather than as a chosen default.
     */
    private String DoGetAnswerOriginalText (int inQuesIdx , int inAnswerIdx , Boolean inPlainText , Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        inAnswerIdx--;
        try {
            retVal = mSurvey.GetAnswerText(inQuesIdx, inAnswerIdx,
                    inPlainText, inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void ResetAnswerText(int inQuesIdx) {
        inQuesIdx--;
        try {
            // -1 is passed in place of an answer index for the whole-question overload.
            mSurvey.ResetAnswerText(inQuesIdx, -1);
        } catch (Exception err) {
        }
    }

    public void ResetTopicText(int inQuesIdx) {
        inQuesIdx--;
        try {
            mSurvey.ResetTopicText(inQuesIdx, -1);
        } catch (Exception err) {
        }
    }

    public void ResetAnswerText(int inQuesIdx, int inAnswerIdx) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.ResetAnswerText(inQuesIdx, inAnswerIdx);
        } catch (Exception err) {
        }
    }

    public void ResetTopicText(int inQuesIdx, int inTopicIdx) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.ResetTopicText(inQuesIdx, inTopicIdx);
        } catch (Exception err) {
        }
    }

    public void AppendAnswerText (int inQuesIdx , int inAnswerIdx , String inText ) {
        inQuesIdx--;
        inAnswerIdx--;
        try {
            mSurvey.AppendAnswerText(inQuesIdx, inAnswerIdx, inText);
        } catch (Exception err) {
        }
    }

    public void SetTopicTextFormat(int inQuesIdx, int inTopicIdx,
            DVar... inValues) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetTopicDisplayTextFormat(inQuesIdx, inTopicIdx, inValues);
        } catch (Exception err) {
        }
    }

    public void SetTopicText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            mSurvey.SetTopicDisplayText(inQuesIdx, inTopicIdx, inText);
        } catch (Exception err) {
        }
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx) {
        return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, null, null);
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx , boolean inPlainText) {
        return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, inPlainText, null);
    }

    public String GetTopicOriginalText (int inQuesIdx , int inTopicIdx , boolean inPlainText , int inLanguageID) {
       return DoGetTopicOriginalText(inQuesIdx, inTopicIdx, inPlainText, inLanguageID);
    }

    private String DoGetTopicOriginalText (int inQuesIdx , int inTopicIdx , Boolean inPlainText , Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        inTopicIdx--;
        try {
            retVal = mSurvey.GetTopicText(inQuesIdx, inTopicIdx, inPlainText,
                    inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String TopicText(int inQuesIdx, int inTopicIdx) {
        String retVal = "";
        inQuesIdx--;
        inTopicIdx--;
        try {
            retVal = mSurvey.GetTopicDisplayText(inQuesIdx, inTopicIdx);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void AppendTopicText(int inQuesIdx, int inTopicIdx, String inText) {
        inQuesIdx--;
        inTopicIdx--;
        try {
            // This builds on the current display text, not the original text, and joins with a
            // single space. Repeated calls keep appending.
            String text = mSurvey.GetTopicDisplayText(inQuesIdx, inTopicIdx);
            text += (" " + inText);
            mSurvey.SetTopicDisplayText(inQuesIdx, inTopicIdx, text);
        } catch (Exception err) {
        }
    }

    public void SetAnswerVisible(int inQuesIdx, boolean inVisible) {
        mSurvey.SetAnserVisible(inQuesIdx - 1, -1, inVisible);
    }

    public void SetAnswerVisible(int inQuesIdx, int inAnswerIdx,
            boolean inVisible) {
        mSurvey.SetAnserVisible(inQuesIdx - 1, inAnswerIdx - 1, inVisible);
    }

    public void SetAnswerVisible(int inQuesIdx, boolean inShow,
            boolean inReset, Integer... inArray) {
        // The reset runs first, while inQuesIdx is still 1-based, because the two-argument
        // overload does its own decrement. It sets every answer to the opposite of inShow, and the
        // listed answers are then set to inShow.
        if (inReset) {
            SetAnswerVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            // Elements are unboxed, so a null entry in inArray throws.
            for (Integer ans : inArray) {
                mSurvey.SetAnserVisible(inQuesIdx, ans - 1, inShow);
            }
        }
    }

    /**
     * Same behavior as the Integer... overload, for callers that hold a primitive int array.
     */
    private void SetAnswerVisibleInner(int inQuesIdx, boolean inShow,
            boolean inReset, int... inArray) {
        if (inReset) {
            SetAnswerVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer ans : inArray) {
                mSurvey.SetAnserVisible(inQuesIdx, ans - 1, inShow);
            }
        }
    }

    public void SetTopicVisible(int inQuesIdx, boolean inShow,
            boolean inReset, Integer... inArray) {
        // As with answers, the reset must precede the decrement because SetTopicVisible(int,
        // boolean) subtracts one itself.
        if (inReset) {
            SetTopicVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer top : inArray) {
                mSurvey.SetTopicVisible(inQuesIdx, top - 1, inShow);
            }
        }
    }

    public void SetTopicVisibleInner (int inQuesIdx, boolean inShow,
            boolean inReset, int... inArray) {
        if (inReset) {
            SetTopicVisible(inQuesIdx, !inShow);
        }
        inQuesIdx--;
        if (inArray != null && inArray.length > 0) {
            for (Integer top : inArray) {
                mSurvey.SetTopicVisible(inQuesIdx, top - 1, inShow);
            }
        }
    }
    public void SetChapterVisible(int inChapterIdx, boolean inVisible) {
        mSurvey.SetChapterVisiblity(inChapterIdx - 1, inVisible);
    }

    public void SetPageText(ePageType inPage, String inText) {
    }

    public void SetPageTextFormat(ePageType inPage, DVar... inValues) {
    }

    public void SetQuestionScored(int inQuesIdx, boolean inIncluded) {
        mSurvey.SetQuestionIncludedInScores(inQuesIdx - 1, inIncluded);
    }

    /**
     * Location IDs are passed through unchanged. They are identifiers, not 1-based positions.
     */
    public void SetSubjectLocationID(int inLocationID,
            int inLocationStoreID) {
        mSurvey.SetSubjectLocationID(inLocationID, inLocationStoreID);
    }

    public void SetSubjectLocationID(int inLocationID) {
        // -1 is passed as the store ID when none is given.
        SetSubjectLocationID(inLocationID, -1);
    }

    public void SetText(int inQuesIdx, String inText) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionDisplayText(inQuesIdx, inText);
        } catch (Exception err) {
        }

    }

    public String GetText(int inQuesIdx) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionDisplayText(inQuesIdx);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetOriginalText(int inQuesIdx) {
        return DoGetOriginalText(inQuesIdx, null, null);
    }

    public String GetOriginalText(int inQuesIdx, boolean inPlainText) {
        return DoGetOriginalText(inQuesIdx, inPlainText, null);
    }

    public String GetOriginalText(int inQuesIdx, boolean inPlainText,
            int inLanguageID) {
       return DoGetOriginalText(inQuesIdx, inPlainText, inLanguageID);
    }

    private String DoGetOriginalText(int inQuesIdx, Boolean inPlainText,
            Integer inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionText(inQuesIdx, inPlainText,
                    inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String CreateQRCode(String inData, int inWidth, int inHeight) {
        return mSurvey.CreateQRCode(inData, inWidth, inHeight);
    }

    public void SetTextFormat(int inQuesIdx, DVar... inValues) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionDisplayTextFormat(inQuesIdx, inValues);
        } catch (Exception err) {
        }
    }

    public void SetExtraLabelText(int inQuesIdx, int inExtraLabel, String inText) {
        inQuesIdx--;
        try {
            // Any exception from eExtraLabel.forValue or from the survey call is swallowed,
            // leaving the label unchanged.
            mSurvey.SetQuestionExtraLabelDisplayText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inText);
        } catch (Exception err) {
        }
    }

    public void SetExtraLabelTextFormat(int inQuesIdx, int inExtraLabel,
            DVar... inValues) {
        inQuesIdx--;
        try {
            mSurvey.SetQuestionExtraLabelDisplayTextFormat(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inValues);
        } catch (Exception err) {
        }
    }

    public String GetExtraLabelText(int inQuesIdx, int inExtraLabel) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionExtraLabelDisplayText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel));
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetExtraLabelOriginalText(int inQuesIdx, int inExtraLabel) {
        String retVal = "";
        inQuesIdx--;
        try {
            // A null language ID is passed when the caller names no language.
            retVal = mSurvey.GetQuestionExtraLabelText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), null);
        } catch (Exception err) {
        }
        return retVal;
    }

    public String GetExtraLabelOriginalText(int inQuesIdx, int inExtraLabel,
            int inLanguageID) {
        String retVal = "";
        inQuesIdx--;
        try {
            retVal = mSurvey.GetQuestionExtraLabelText(inQuesIdx,
                    eExtraLabel.forValue(inExtraLabel), inLanguageID);
        } catch (Exception err) {
        }
        return retVal;
    }

    public void SetTopicVisible(int inQuesIdx, boolean inVisible) {
        mSurvey.SetTopicVisible(inQuesIdx - 1, -1, inVisible);
    }

    public void SetTopicVisible(int inQuesIdx, int inTopicIdx,
            boolean inVisible) {
        mSurvey.SetTopicVisible(inQuesIdx - 1, inTopicIdx - 1, inVisible);
    }

    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            boolean inVisible, boolean inReset, Integer... inArray) {
        // Here the decrement happens before the reset, so the reset calls mSurvey directly with
        // 0-based indexes and -1 for the answer.
        inQuesIdx--;
        inTopicIdx--;
        if (inReset) {
            this.mSurvey.SetTopicAnswerVisible(inQuesIdx, inTopicIdx, -1,
                    !inVisible);
        }
        if (inArray != null && inArray.length > 0) {
            // Each Integer is unboxed into ans, so null entries throw.
            for (int ans : inArray) {
                this.mSurvey.SetTopicAnswerVisible(inQuesIdx, inTopicIdx,
                        ans - 1, inVisible);
            }
        }

    }

    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            int inAnswerIdx, boolean inVisible) {
        this.mSurvey.SetTopicAnswerVisible(inQuesIdx - 1, inTopicIdx - 1,
                inAnswerIdx - 1, inVisible);
    }

    public boolean IsTopicAnswerVisible(int inQuesIdx, int inTopicIdx,
            int inAnswerIdx) {
        return this.mSurvey.IsTopicAnswerVisible(inQuesIdx - 1, inTopicIdx - 1, inAnswerIdx - 1);
    }

    public void Sleep(int inMilliSeconds) {
    }

    public void SortAnswers(int inQuesIdx) {
        mSurvey.SortAnswers(inQuesIdx - 1, false);
    }

    public void SortAnswers(int inQuesIdx, boolean inDesc) {
        mSurvey.SortAnswers(inQuesIdx - 1, inDesc);
    }

    public void SortTopics(int inQuesIdx) {
        mSurvey.SortTopics(inQuesIdx - 1, false);
    }

    public void SortTopics(int inQuesIdx, boolean inDesc) {
        mSurvey.SortTopics(inQuesIdx - 1, inDesc);
    }

    @Override
    public DVar StoreFunc(int inStoreID, int inFuncCode, DVar... inParams) {
        return null;
    }

    @Override
    public DVar SubjectProp(String inPropName) {
        // Never returns null. A missing survey, a missing subject row or a failed lookup all
        // produce the empty DVar from DVar.Create().
        DVar retVal = null;
        if (this.mSurvey != null) {
            try {
                DataRow row = this.mSurvey.GetSubjectRow();
                if (row != null) {
                    retVal = DVar.Create(row.ginItem(inPropName));
                }
            } catch (Exception err) {
            }
        }
        if (retVal == null) {
            retVal = DVar.Create();
        }
        return retVal;
    }

    @Override
    public boolean SubjectPropEquals(String inPropName, Object inValue) {
        boolean retVal = false;
        return retVal;
    }

    public double TimeDiffDays(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Days);
    }

    public double TimeDiffHours(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Hours);
    }

    // --------------------------------------------------------
    // ------------ INNER STRUCTURES ---------------------------
    // --------------------------------------------------------

    // ----------------------------
    // ------ DATE and Time ------------
    // ---------------------------


    @Override
    public double TimeDiffMilliSeconds(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.MilliSeconds);
    }

    @Override
    public double TimeDiffMinutes(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Minutes);
    }

    @Override
    public double TimeDiffSeconds(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Seconds);
    }

    @Override
    public double TimeDiffMonths(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Months);
    }

    @Override
    public double TimeDiffYears(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Years);
    }

    private double TimeDiff(DVar inDate1, DVar inDate2, eDiffType inDiff) {
        // Any exception, including a value that does not convert to a date-time or a null date,
        // leaves the result at -1. A real difference of -1 returns the same value.
        double retVal = -1;

        try {
            DVarDateTime val1 = (DVarDateTime) inDate1.AsType(DVar.eVT.DaTi);
            DVarDateTime val2 = (DVarDateTime) inDate2.AsType(DVar.eVT.DaTi);
            Date dt1 = val1.getDateTimeValue();
            Date dt2 = val2.getDateTimeValue();
            // ms difference
            double span = dt1.getTime() - dt2.getTime();
            switch (inDiff) {
                case MilliSeconds:
                    retVal = span;
                    break;
                case Seconds:
                    retVal = span / 1000;
                    break;
                case Minutes:
                    retVal = span / (60 * 1000);
                    break;
                case Hours:
                    retVal = span / (60 * 60 * 1000);
                    break;
                case Days:
                    retVal = span / (24 * 60 * 60 * 1000);
                    break;
                case Months:
                    // Counts calendar-month boundaries and ignores the day of month, so 31 Jan to
                    // 1 Feb gives 1. Date.getYear is offset from 1900 and getMonth is 0-based, but
                    // both offsets cancel in the differences: March 2021 (2, 121) against November
                    // 2020 (10, 120) gives 2 - 10 + 12 * 1 = 4.
                    retVal = (dt1.getMonth() - dt2.getMonth() + 12 * (dt1.getYear() - dt2.getYear()));
                    break;
                case Years:
                    // Only the year fields are compared, so 31 Dec 2020 to 1 Jan 2021 gives 1.
                    retVal = (dt1.getYear() - dt2.getYear());
                    break;

            }
        } catch (Exception err) {
        }
        return retVal;
    }

    @Override
    public int getDuration() {
        Date dt1 = new Date();
        Date dt2 = mSurvey.GetDate(eDateType.Timestamp);
        // Whole seconds since the survey timestamp, truncated toward zero by the cast, so 90500 ms
        // gives 90.
        return (int) ((dt1.getTime() - dt2.getTime()) / 1000.0);
    }

    @Override
    public ISerial TryGetSerial(String inPort) {
        return null;
    }

    @Override
    public void UpdateTOC() {
    }

    // --- IUserAccesiable implementation

    @Override
    public IChildMgr getChildMgr() {
        return this;
    }

    @Override
    public IConnectionMgr getConnectionMgr() {
        return mSurvey.GetConnectionMgr();
    }

    @Override
    public int[] getCurrPageQuestions() {
        return mSurvey.GetCurrPageQuestions(false);
    }

    @Override
    public int getDeviceIndex() {
        return mSurvey.GetInfo(eInfoType.DeviceIndex).CastToInt();
    }

    @Override
    public String getDisplayDeviceIndex() {
        return mSurvey.GetInfo(eInfoType.DisplayDeviceIndex).toString();
    }

    @Override
    public String getDisplaySurveyIndex() {
        return mSurvey.GetInfo(eInfoType.DisplaySurveyIndex).toString();
    }

    @Override
    public IExecutionMgr getExecutionMgr() {
        return mSurvey.GetExecutionMgr();
    }

    @Override
    public String getExtRefNum() {
        return mSurvey.GetSubjectExtRefNum();
    }

    @Override
    public IFileMonitors getFileMonitors() {
        return null;
    }

    @Override
    public String getFreeScenarioName() {
        return mSurvey.GetFreeScenarioName();
    }

    @Override
    public boolean getGPSOpen() {

        return mSurvey.getGPSOpen();
    }

    @Override
    public boolean getHasLocationID() {
        return (mSurvey.GetLocationRow() != null);
    }

    @Override
    public boolean getHasTask() {
        // The null check comes first because getHasTask is called on the task itself.
        return ((mSurvey.getTask() != null) && mSurvey.getTask().getHasTask());
    }

    @Override
    public boolean getIsEmulator() {
        return mSurvey.getIsEmulator();
    }

    @Override
    public boolean getIsDummyDataGenerator() {
        return mSurvey.getIsDummyDataGenerator();
    }

    @Override
    public boolean getIsGoingBack() {
        return mSurvey.IsGoingBack();
    }

    @Override
    public boolean getIsReviewer() {
        return mSurvey.getIsReviewer();
    }

    @Override
    public boolean getIsAutoResolve() {
        return false;
    }

    @Override
    public boolean getIsManualResolve() {
        return false;
    }

    @Override
    public int getIterationID() {
        return mIterationID != -1 ? mIterationID : mSurvey.GetCurrentIterationID();
    }

    // Gets the iteration index of the current iteration.
    public int getIterationIndex() {
        // This needs only mIterationID to differ from -1. getIterationName needs both mIterationID
        // and mChapterID before it uses them.
        return (mIterationID != -1) ? mSurvey.GetIterationIdxUser(mChapterID, mIterationID, true)
                : mSurvey.GetCurrentIterationIdxUser();
    }

    @Override
    public String getIterationName() {
        return (mIterationID != -1 && mChapterID != -1) ? mSurvey.GetIterationName(
                mChapterID, mIterationID, true) : mSurvey.GetCurrentIterationName();
    }

    @Override
    public ILanguageMgr getLanguageMgr() {
        return this;
    }

    @Override
    public IExtendScreenMgr getExtendScreenMgr() {
        return mSurvey.GetExtendScreenMgr();
    }

    @Override
    public String getLastError() {
        return null;
    }

    @Override
    public DVar getNow() {
        return DVar.Create(new Date());
    }

    @Override
    public IUserAccessiable getParent() {
        return mSurvey.GetParent();
    }

    @Override
    public double getQAScore() {
        return mSurvey.GetQAScore();
    }

    @Override
    public IQuotaMgr getQuotaMgr() {
        return mSurvey.GetQuotaMgr();
    }

    @Override
    public int getSID() {
        return mSurvey.GetInfo(eInfoType.SID).CastToInt();
    }

    @Override
    public boolean getShowAddUserAttachment() {
        return false;
    }

    @Override
    public boolean getSubjectMarkedForAutoBackcheck() {
        return mSurvey.getSubjectMarkedForAutoBackcheck();
    }

    @Override
    public void setSubjectMarkedForAutoBackcheck(boolean value) {
        mSurvey.setSubjectMarkedForAutoBackcheck(value);
    }

    @Override
    public String getSubjectData() {
        return mSurvey.GetSubjectData();
    }

    @Override
    public boolean getSubjectHasFakeLocation() {
        return mSurvey.GetSubjectHasFakeLocation();
    }

    @Override
    public ISimpleCoordinates getSubjectGPSLocation() {
        return mSurvey.GetSubjectGPSCoordinates();
    }

    @Override
    public eSurveyStatus getSubjectMode() {
        return mSurvey.getSurveyStatus();
    }

    @Override
    public DVar getSubmitTime() {
        return DVar.Create(mSurvey.GetDate(eDateType.Submit));
    }

    @Override
    public DVar getSurveyClientData() {

        return mSurvey.GetInfo(eInfoType.SurveyClientData);
    }

    @Override
    public DVar getSurveyDescription() {

        return mSurvey.GetInfo(eInfoType.SurveyDescription);
    }

    @Override
    public Guid getSurveyID() {
        // The survey ID comes back as text and is parsed into a Guid.
        return new Guid(mSurvey.GetInfo(eInfoType.SurveyID).toString());
    }

    @Override
    public eULSurveyMode getSurveyMode() {
        return eULSurveyMode.forValue(mSurvey.GetInfo(eInfoType.SurveyMode)
                .CastToInt());
    }

    @Override
    public int getSurveyIndex() {
        return mSurvey.GetInfo(eInfoType.SurveyIndex).CastToInt();
    }

    @Override
    public DVar getSurveyName() {
        return mSurvey.GetInfo(eInfoType.SurveyName);
    }

    @Override
    public String getSurveyorComment() {
        return mSurvey.GetSurveorComment();
    }

    @Override
    public DVar getSurveyorExtRefID() {
        return mSurvey.GetInfo(eInfoType.SurveyorExtRefID);
    }

    @Override
    public DVar getSurveyorName() {
        return mSurvey.GetInfo(eInfoType.SurveyorName);
    }

    public DVar getSurveyorFirstName() {
        return mSurvey.GetInfo(eInfoType.SurveyorFirstName);
    }

    public DVar getSurveyorLastName() {
        return mSurvey.GetInfo(eInfoType.SurveyorLastName);
    }

    @Override
    public ITask getTask() {
        return mSurvey.getTask();
    }

    @Override
    public DVar getTicket() {

        return mSurvey.GetInfo(eInfoType.Ticket);
    }

    @Override
    public DVar getTimeStamp() {
        return DVar.Create(mSurvey.GetDate(eDateType.Timestamp));
    }

    @Override
    public ITimers getTimers() {
        return mSurvey.getTimers();
    }

    @Override
    public DVar getToday() {
        Date t = new Date();
        // This gives midnight of the current local day. The deprecated constructor takes a year
        // offset from 1900 and a 0-based month, which are exactly what getYear and getMonth
        // return.
        return DVar.Create(new Date(t.getYear(), t.getMonth(), t.getDate()));
    }

    @Override
    public ITopBanner getTopBanner() {
        return mSurvey.getTopBanner();
    }

    @Override
    public IULValues getULValues() {
        return mSurvey.GetULValues();
    }

    @Override
    public ISoundRec getSoundRec() {

        return mSurvey.getSoundRecBarAndUL();
    }

    @Override
    public IVideoRec getVideoRec() {
        return mSurvey.getVideoRec();
    }

    @Override
    public IUIMgr getUIMgr() {
        // Only this accessor and getDeviceMgr tolerate a missing survey. The other members
        // dereference mSurvey directly.
        return mSurvey == null ? null : mSurvey.GetUIMgr();
    }

    @Override
    public IDeviceMgr getDeviceMgr() {
        return mSurvey == null ? null : mSurvey.GetDeviceMgr();
    }

    @Override
    public DVar getUploadTime() {
        return DVar.Create(mSurvey.GetDate(eDateType.Upload));
    }

    @Override
    public int getUserAttachmentCount() {
        return mSurvey.GetUserAttachCount();
    }

    @Override
    public IVariables getVars() {
        return mSurvey.getVars();
    }

    @Override
    public IVariables getGlobalVars() {
        return mSurvey.getGlobals();
    }

    @Override
    public IVariables getSurveyGlobalVars() {
        return mSurvey.getSurveyGlobals();
    }

    @Override
    public IVariables getUserGlobalVars() {
        return mSurvey.getUserGlobals();
    }

    @Override
    public IVariables getSurveyUserGlobalVars() {
        return mSurvey.getSurveyUserGlobals();
    }

    @Override
    public boolean getTreatIsNullAnswersAsNull() {
        return mSurvey.getTreatIsNullAnswersAsNull();
    }

    @Override
    public void setTreatIsNullAnswersAsNull(boolean inValue) {
        mSurvey.setTreatIsNullAnswersAsNull(inValue);
    }

    @Override
    public DVar getVisitDay() {
        return DVar.Create(mSurvey.GetDate(eDateType.Visit));
    }

    @Override
    public DVar getVisitEnd() {
        return DVar.Create(mSurvey.GetDate(eDateType.End));
    }

    @Override
    public DVar getVisitEndDay() {
        // Keeps only the date portion of the end timestamp.
        return DVar.Create(mSurvey.GetDate(eDateType.End)).getDatePart();
    }

    @Override
    public DVar getVisitStart() {
        return DVar.Create(mSurvey.GetDate(eDateType.Start));
    }

    @Override
    public DVar getVisitStartDay() {
        return DVar.Create(mSurvey.GetDate(eDateType.Start)).getDatePart();
    }

    @Override
    public void setExtRefNum(String value) {
        mSurvey.SetSubjectExtRefNum(value);
    }

    @Override
    public void setFreeScenarioName(String value) {
        mSurvey.SetFreeScenarioName(value);
    }

    @Override
    public void setQAScore(double value) {
        mSurvey.SetQAScore(value);
    }

    @Override
    public void setShowAddUserAttachment(boolean value) {
        mSurvey.setShowAddUserAttachment(value);

    }

    @Override
    public void setSubjectData(String value) {
        mSurvey.SetSubjectData(value);
    }

    @Override
    public void setSubjectGPSLocation(ISimpleCoordinates value) {
        mSurvey.SetSubjectGPSCoordinates(value);

    }

    @Override
    public void setSurveyorComment(String value) {
        mSurvey.SetSurveyorComment(value);
    }

    @Override
    public void setVisitDay(DVar value) {
        // A value that does not convert to a date-time is ignored, and the stored date stays
        // unchanged. The same holds for the other visit setters below.
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.Visit, visistDT.getDateTimeValue());
        }
    }

    @Override
    public void setVisitStart(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.Start, visistDT.getDateTimeValue());
        }

    }

    @Override
    public void setVisitEnd(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.End, visistDT.getDateTimeValue());
        }

    }

    @Override
    public void setVisitEndDay(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.VisitEnd, visistDT.getDateTimeValue());
        }
    }

    @Override
    public void setVisitStartDay(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.VisitStart, visistDT.getDateTimeValue());
        }
    }

    // Go to a specific iteration
    public final void SetCurrentIteration(int inIteration) {
        mSurvey.SetCurrentIteration(inIteration);
    }

    // Gets the name of the current iteration.
    public final String getCurrIterationName() {
        return (mIterationID != -1 && mChapterID != -1) ? mSurvey.GetIterationName(
                mChapterID, mIterationID, true) : mSurvey.GetCurrentIterationName();
    }

    // Gets the iteration ID of the current iteration.
    public final int getCurrIteration() {
        return mIterationID != -1 ? mIterationID : mSurvey.GetCurrentIterationID();
    }

    // Gets an iteration ID by 1-based question index and 1-based iteration index.
    public final int GetIterationIdByIdx(int inQuesIdx, int inIdx) {
        // Converts both 1-based arguments to 0-based, so (1, 1) asks for question 0, iteration 0.
        return mSurvey.GetIterationIdByIdxObsolete(inQuesIdx - 1, inIdx - 1);
    }

    public final DVar AnswerIteration(int inQuesIdx, int inIterationId) {
        return AnswerIterationInner(inQuesIdx, inIterationId, null);
    }

    // Returns the iteration-aware value for the question
    private DVar AnswerIterationInner(int inQuesIdx, int inIterationId,
                                      String inFullIteration) {

        DVar retVal = null;

        String iterID = GetIterID(inQuesIdx, inIterationId, inFullIteration);
        if (mSurvey != null) {
            int index = inQuesIdx - 1;
            try {
                // The question index is 1-based for script callers and 0-based for the survey.
                if (mSurvey.WasAnswered(index, iterID, null)) {
                    String val = mSurvey.GetSubjectAnswerData(index, iterID);
                    if (val != null) {
                        // we have some value. let's deduce it by the question
                        // type
                        eULQuestionType qType = mSurvey.GetQuestionType(index);
                        switch (qType) {
                            case eqtAmerican:
                                // American answers are stored 0-based and returned 1-based, so a
                                // stored "2" becomes 3.
                                retVal = DVar.Create(1 + Integer.parseInt(val));
                                break;
                            case eqtDateTime:
                                retVal = DVar.Create(Utils
                                        .FromNETFileTime(Long.parseLong(val), true));
                                break;
                            case eqtExpression:
                            case eqtFreeText:
                            case eqtNoQuestion:
                                retVal = DVar.Create(val);
                                break;

                            case eqtNumeric:
                                retVal = DVar.Create(XMLConvert.ToDecimal(val));
                                break;
                            case eqtScale:
                                retVal = DVar.Create(Integer.parseInt(val));
                                break;
                            case eqtYesNo:
                                retVal = DVar.Create(val);
                                break;

                        }
                    }
                }
            } catch (Exception err) {
            }
        }
        // The method never returns null. Unanswered, empty and unparseable answers all come back
        // as an empty DVar.
        if (retVal == null) {
            retVal = DVar.Create();
        }

        return retVal;
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable) {
        // Delegates with no column list, filter, order or grouping.
        return GetTableFromDBFile(inFilePath, inDBPass, inTable, null, null,
                null, null);
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable, String inColumns, String inWhere,
                                     String inOrder) {
        // Same as the full overload with no grouping.
        return GetTableFromDBFile(inFilePath, inDBPass, inTable, inColumns,
                inWhere, inOrder, null);
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable, String inColumns, String inWhere,
                                     String inOrder, String inGroup) {

        ITable retVal = null;
        try {
            // The path is normalised before the survey opens it. Any exception, or a null table,
            // results in null.
            inFilePath = UILogic.FixLocalPath(inFilePath);
            DataTable tbl = mSurvey.GetDBFromDBFile(inFilePath, inDBPass, inTable,
                    inColumns, inWhere, inOrder, inGroup);
            if (tbl != null) {
                retVal = new TableImpl(tbl);
            }
        } catch (Exception err) {
        }

        return retVal;
    }

    @Override
    public int FillFromDBFileFilter(IListSource ioList, String inFilePath,
                                    String inDBPass, String inTable, String inTextExp, String inValExp,
                                    String inColumn, DVar inCompare) {
        // Builds a clause such as City = 'Paris'. Only the compared value goes through
        // MakeSafeSQL, and the column name is inserted as given. The comparison is always against
        // a quoted string literal.
        String where = String.format("%1$s = '%2$s'", inColumn,
                MakeSafeSQL(inCompare.toString()));
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inTextExp,
                inValExp, where, (String) null);
    }

    @Override
    public int FillFromDBFileGroup(IListSource ioList, String inFilePath,
                                   String inDBPass, String inTable, String inGroup) {
        // The group expression is passed as the text, the value and the grouping column, so each
        // distinct group yields one list entry.
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inGroup,
                inGroup, (String) null, (String) null, (String) null, true);
    }

    @Override
    public int FillFromDBFile(IListSource ioList, String inFilePath,
                              String inDBPass, String inTable, String inTextExp, String inValExp,
                              String inWhere, String inOrder) {
        // Delegates with no grouping column.
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inTextExp,
                inValExp, inWhere, inOrder, (String) null, true);
    }


	// Fills ioList from a database file query; returns -1 on failure
	public int FillFromDBFile(IListSource ioList, String inFilePath, String inDBPass, String inTable, String inTextExp, String inValExp,
			String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
		// Stays -1 if the fill throws. The exception is swallowed, so callers only see the -1.
		int retVal = -1;
		try {
			// The path goes through UILogic.FixLocalPath before use.
			retVal = mSurvey.FillListFromDBFile(ioList, UILogic.FixLocalPath(inFilePath), inDBPass, inTable, inTextExp, inValExp, inWhere,
					inOrder, inGroup, inDefaultGroupBy);
		} catch (Exception e) {
			// Failed to fill db - dont propogate to user.
		}
		return retVal;
	}

	public void Trace(String inFormat, DVar ... inValues)
	{
		mSurvey.Trace(inFormat, inValues);
	}

	public String stringFormat(String inFormat, DVar ... inValues)
	{
		return DotNetToJavaStringHelper.NETStyleStringFormat(inFormat, inValues);
	}
	
	// Rounds half away from zero
	public final DVar Round(DVar inValue) {
		// A value that does not convert to a DVarDec gives an empty DVar, not 0.
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		DVar retVal;
		if (dec != null) {
			double decVal = dec.getDblValue();
			int intVal;
			if (decVal == 0) {
				intVal = 0;
			} else if (decVal > 0) {
				// The int cast truncates toward zero, so adding 0.5 first rounds half up: 2.5 ->
				// 3.0 -> 3, 2.49 -> 2.99 -> 2. Values outside the int range clamp to
				// Integer.MAX_VALUE/MIN_VALUE, and NaN gives 0.
				intVal = (int) (decVal + 0.5);
			} else {
				// Subtracting 0.5 mirrors the positive case: -2.5 -> -3.0 -> -3, -2.4 -> -2.9 ->
				// -2.
				intVal = (int) (decVal - 0.5);
			}
			retVal = DVar.Create(intVal);
		} else {
			retVal = DVar.Create();
		}
		return retVal;
	}

	public final DVar Floor(DVar inValue) {
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		DVar retVal;
		if (dec != null) {
			double decVal = dec.getDblValue();

			// Math.floor goes toward negative infinity before the cast, so -2.3 -> -3. A bare cast
			// would give -2.
			int intVal = (int) Math.floor(decVal);

			retVal = DVar.Create(intVal);
		} else {
			retVal = DVar.Create();
		}
		return retVal;
	}

	// Default formats float to integer!
	public final String FormatNumber(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros) {
		return InnerFormatNumber(inValue, inDecimalNumbers, inTrailingZeros, false);
	}

	// Default formats float to integer!
	public final String FormatNumberInvariant(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros) {
		return InnerFormatNumber(inValue, inDecimalNumbers, inTrailingZeros, true);
	}

	/**
	 * Returns "" when the value does not convert to a DVarDec.
	 */
	private final String InnerFormatNumber(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros, boolean inFormatInvariant) {
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		String retVal = "";
		if (dec != null) {
            DecimalFormat decFormat;
            if (inFormatInvariant)
            {
                // Locale.US always uses '.' as the decimal separator, whatever the device locale.
                // The cast relies on getInstance returning a DecimalFormat.
                decFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
            }else
            {
                // Uses the default locale's symbols, so 1.5 may be printed as "1,5".
                decFormat = new DecimalFormat();
            }

            
			decFormat.setDecimalSeparatorAlwaysShown(false);
			// Without grouping, 1234.5 prints as "1234.5", not "1,234.5".
			decFormat.setGroupingUsed(false);
			double decVal = dec.getDblValue();
			// With 2 digits, 3.14159 gives "3.14", and 2.5 gives "2.5", or "2.50" with trailing
			// zeros. Zero or negative counts format to an integer. DecimalFormat rounds HALF_EVEN,
			// so 2.5 -> "2" and 3.5 -> "4", which differs from Round.
			if (inDecimalNumbers > 0) {
				decFormat.setMaximumFractionDigits(inDecimalNumbers);
				if (inTrailingZeros) {
					decFormat.setMinimumFractionDigits(inDecimalNumbers);
				}
			} else {
				decFormat.setMaximumFractionDigits(0);
			}

			retVal = decFormat.format(decVal);
		}
		return retVal;
	}

	// // // // Subject control // // //
	// Set the respondent as "canceled"
	public void CancelSubject() {
		mSurvey.CancelSubject(mQuestionIndex);
	}

	// Set the respondent as "Filter"
	public void FilterSubject() {
		mSurvey.FilterSubject(mQuestionIndex);
	}

	// // // // Navigation // // //
	public void GotoChapter(int inChapterIndex) {
		// Chapter numbers are 1-based here and 0-based in mSurvey. Null is passed in place of a
		// validation flag.
		mSurvey.GotoChapter(inChapterIndex - 1, null);
	}

	public void GotoChapter(int inChapterIndex, boolean inNoValidation) {
		mSurvey.GotoChapter(inChapterIndex - 1, inNoValidation);
	}

	public void GotoNext() {
		mSurvey.GotoNext();
	}

	public void GotoPrev() {
		mSurvey.GotoPrev();
	}

	public void GotoQuestion(int inQuestionIndex) {
		mSurvey.GotoQuestion(inQuestionIndex - 1, null);
	}

	public void GotoQuestion(int inQuestionIndex, boolean inNoValidation) {
		mSurvey.GotoQuestion(inQuestionIndex - 1, inNoValidation);
	}

	// Resets current respondent to unanswered
	public void ResetSubject() {
		mSurvey.ResetSubject();
	}

	// Save respondent data
	public void SaveSubject() {
		mSurvey.SaveSubject();
	}

	public void StopSubject() {
		mSurvey.StopSubject(mQuestionIndex);
	}

	public void StopSubjectWithMessage() {
		mSurvey.StopSubjectWithMessage(mQuestionIndex);
	}

	public void SubmitSubject() {
		mSurvey.SubmitSubject(mQuestionIndex);
	}

	// // // // Language management // // //
	// Fills ioList with the available languages
	// returns number of languages added
	public int FillLanguageList(IListSource ioList) {
		return mSurvey.FillListFromAvailableLanguages(ioList);
	}

	public boolean SetLanguageByID(String inLangID) {
		return mSurvey.SetLanguageByID(inLangID);
	}

	public boolean SetLanguageByNetCode(String inLangCode) {
		return mSurvey.SetLanguageByNetCode(inLangCode);
	}

	public boolean TryToSetLangByCurrentSetting() {
		return mSurvey.TryToSetLangByCurrentSetting();
	}

	public String getCurrLanguageID() {
		return mSurvey.GetCurrentLanguageID();
	}

	public String getCurrLanguageName() {
		return mSurvey.GetCurrentLanguageName();
	}

	public String getCurrLanguageNetCode() {
		return mSurvey.GetCurrentLanguageNetCode();
	}

	public String getCurrentNetCode() {
		return mSurvey.GetCurrentNetCode();
	}

	public String getCurrentUINetCode() {
		return mSurvey.GetCurrentUINetCode();
	}

	public boolean getLanguageMenuVisible() {
		return mSurvey.GetLanguageMenuVisible();
	}

	public void setLanguageMenuVisible(boolean inVisible) {
		mSurvey.SetLanguageMenuVisible(inVisible);
	}

	public boolean getIsDefaultLanguage() {
		return mSurvey.IsDefaultLanguage();
	}

	////////////// String functions ///////////////////////

	public String[] stringSplit(String inString, String inSeperator) {
		return Utils.SplitStringWithoutSepartorAfterSuffix(inString, inSeperator);
	}
	
	@Override
	public String stringJoin(String inSeperator, String[] inAray) {
		return DotNetToJavaStringHelper.join(inSeperator, inAray);
	}

	// Upper/Lower case
	public String stringToLower(String inA) {
		// Uses the default locale, so results vary by locale (e.g. 'I' in Turkish).
		return inA.toLowerCase();
	}

	public String stringToUpper(String inA) {
		return inA.toUpperCase();
	}

	// Are strings equal (case sensitive)? Returns 0->Equal, < 0->inA < inB, >
	// 0->inA > inB
	@Override
	public int stringCompare(String inA, String inB) {
		return stringCompare(inA, inB, false);
	}

	// Compares strings, optionally ignoring case. Returns 0->Equal, < 0->inA < inB, >
	// 0->inA > inB
	@Override
	public int stringCompare(String inA, String inB, boolean inIgnoreCase) {
		// compareTo returns the char or length difference, not just -1/0/1. Null inA or inB
		// throws.
		return inIgnoreCase ? inA.compareToIgnoreCase(inB) : inA.compareTo(inB);
	}

	// Replace all occurances of inFind with inReplace
	public String stringReplace(String inString, String inFind, String inReplace) {
		// Literal replacement, not a regex: "a.b" matches only the text "a.b".
		return inString.replace(inFind, inReplace);
	}

	// Parses a decimal integer
	@Override
	public int intParse(String inA) {
		// Throws NumberFormatException on empty, non-numeric, whitespace-padded (" 12") or
		// out-of-int-range input.
		return Integer.parseInt(inA);
	}

	// Remove all white spaces from both ends
	public String stringTrim(String inA) {
		return inA.trim();
	}

	// Index of inPart in inFull (case sensitive), -1 if not found
	@Override
	public int stringIndexOf(String inFull, String inPart) {
		return stringIndexOf(inFull, inPart, 0, false);
	}

	// Index of inPart in inFull from inStartIndex, optionally ignoring case; -1 if not found
	public int stringIndexOf(String inFull, String inPart, int inStartIndex, boolean inIgnoreCase) {
		if (inIgnoreCase) {
			// Both strings are lowercased with the default locale. The returned index refers to
			// the lowercased text.
			inFull = inFull.toLowerCase();
			inPart = inPart.toLowerCase();
		}

		return inFull.indexOf(inPart, inStartIndex);
	}

	// Returns whether inFull contains inPart
	@Override
	public boolean stringContains(String inFull, String inPart) {
		return stringContains(inFull, inPart, false);
	}

	// Returns whether inFull contains inPart - optionally ignoring case
	@Override
	public boolean stringContains(String inFull, String inPart, boolean inIgnoreCase) {
		// An empty inPart always matches, because indexOf returns 0.
		return stringIndexOf(inFull, inPart, 0, inIgnoreCase) != -1;
	}

	@Override
	public DVar Iff(boolean inCondition, DVar inTrue, DVar inFalse) {
		// Both inTrue and inFalse are evaluated by the caller before this runs. Only the choice is
		// conditional.
		return inCondition ? inTrue : inFalse;
	}

	@Override
	public String getCAWIInterviewURL() {
		return mSurvey.getCAWIInterviewURL();
	}
	
	public String getRootDir(){
		return mSurvey.GetRootDir();
	}

	public String getSDCardDir(){
		return mSurvey.GetSDCard();
	}
	
	public boolean IsFileExist(String inLocalPath){
		File f = new File(mSurvey.FixLocalPath(inLocalPath));
		return f.exists();
	}
	
	public IDownloadMgr getDownloadMgr(){
		return mSurvey.GetDownLoadMgr();
	}


	@Override
	public int getCurrDispQues() {
		return mSurvey.GetCurrentlyDisplayedQuestion();
	}

	@Override
	public void OpenUserSelection(String inTag) {
		mSurvey.OpenUserSelection(inTag);
	}

	@Override
	public void DeleteChildSurvey(String inChildName, int inChildID) {
		mSurvey.DeleteChildSurvey(inChildName, inChildID);
	}

	@Override
	public int[] GetCompleteChildren(String inChildName) {
		// (true, false) selects complete children only.
		return mSurvey.GetChildSurveys(inChildName, true, false);
	}

	@Override
	public int[] GetIncompleteChildren(String inChildName) {
		// (false, true) selects incomplete children only.
		return mSurvey.GetChildSurveys(inChildName, false, true);
	}

	@Override
	public int FillChildSurveyNamesList(IListSource ioList) {
		return mSurvey.FillListFromChildSurveysNames(ioList);
	}

	
	@Override
	public int FillChildList(IListSource ioList, String inChildName, boolean inIncludeComplete, boolean inIncludeIncomplete) {
		return mSurvey.FillListFromChildSurveys(ioList, inChildName, inIncludeComplete, inIncludeIncomplete);
	}
	
	
	@Override
	public void EditChildSurvey(String inChildName, int inChildID) {
		EditChildSurvey(inChildName, inChildID, null);
	}

	@Override
	public void EditChildSurvey(String inChildName, int inChildID, IVariablesRO inExternalParams) {
		mSurvey.EditChildSurvey(inChildName, inChildID, inExternalParams);
	}

	@Override
	public void StartChildSurvey(String inChildName) {
		StartChildSurvey(inChildName, null);
	}

	@Override
	public void StartChildSurvey(String inChildName, IVariablesRO inExternalParams) {
		mSurvey.StartChildSurvey(inChildName, inExternalParams);
	}

	@Override
	public void MoveToChildSurvey(String inChildName) {
		MoveToChildSurvey(inChildName, null);
	}

	@Override
	public void MoveToChildSurvey(String inChildName, IVariablesRO inVars) {
		// The current mQuestionIndex is passed along with the move.
		mSurvey.MoveToChildSurvey(inChildName, inVars, mQuestionIndex);
	}

	
	public int GetChildSurveyCount (){
		// A null name is passed to count children without naming one.
		return mSurvey.GetChildSurveyCount(null);
	}
	
	@Override
	public int GetChildSurveyCount(String inChildName) {
		return mSurvey.GetChildSurveyCount(inChildName);
	}

	@Override
	public void ClearSubjectGPSLocation() {
		mSurvey.ClearSubjectGPSLocation();
	}
	

	@Override
	public DVar CreateDVar(Object inValue)
	{
		return DVar.Create(inValue);
	}


	@Override
	public int getDefaultLanguageID() {
		return mSurvey.GetDefaultLanguageID();
	}
	
	@Override
	public int getStartupLanguageID() {
		return mSurvey.GetStartupLanguageID();
	}
	
	///////////////// GPS /////////////////
	
	public void GPSSetAnswer(int inQuesIdx, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, null, inCoords);
	}

	public void GPSSetAnswerIter(int inQuesIdx,int inIter, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, inIter, null, inCoords);
	}

	public void GPSSetAnswerIter(int inQuesIdx, String inFullIteration, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, inFullIteration, inCoords);
	}
	
	public void GPSSetAnswers(int inQuesIdx, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, null, inCoords);
	}

	public void GPSSetAnswersIter(int inQuesIdx, int inIter, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, inIter, null, inCoords);
	}

	public void GPSSetAnswersIter(int inQuesIdx, String inFullIteration, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, inFullIteration, inCoords);
	}

	/**
	 * inIter is boxed so null can mean "no iteration number". The int overloads autobox theirs.
	 * The 1-based index goes to GetIterID unchanged.
	 */
	void GPSSetAnswerIterInner(int inQuesIdx, Integer inIter, String inFullIteration, ISimpleCoordinates ...inCoords){
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		// Only the mSurvey call gets the 0-based index.
		mSurvey.GPSSetAnswer(inQuesIdx - 1, iterID,inCoords);
	}

	
	
	public ISimpleCoordinates GPSAnswer(int inQuesIdx){
		return GPSAnswerIterInner(inQuesIdx, null, null);
	}

	public ISimpleCoordinates GPSAnswerIter(int inQuesIdx, int inIter){
		return GPSAnswerIterInner(inQuesIdx, inIter, null);
	}

	public ISimpleCoordinates GPSAnswerIter(int inQuesIdx, String inFullIteration){
		return GPSAnswerIterInner(inQuesIdx, null, inFullIteration);
	}
	
	ISimpleCoordinates GPSAnswerIterInner(int inQuesIdx, Integer inIter, String inFullIteration){
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		return mSurvey.GetGPSAnswer(inQuesIdx - 1, iterID);
	}
	

	public ISimpleCoordinates[] GPSAnswers(int inQuesIdx){
		return GPSAnswersIterInner(inQuesIdx, null, null);
	}

	public ISimpleCoordinates[] GPSAnswersIter(int inQuesIdx,int inIter){
		return GPSAnswersIterInner(inQuesIdx, inIter, null);
	}

	public ISimpleCoordinates[] GPSAnswersIter(int inQuesIdx,String inIter){
		return GPSAnswersIterInner(inQuesIdx, null, inIter);
	}
	
	ISimpleCoordinates[] GPSAnswersIterInner(int inQuesIdx, Integer inIter, String inFullIteration){
		String iterID = GetIterID(inQuesIdx,inIter,inFullIteration);
		return mSurvey.GetGPSAnswers(inQuesIdx - 1, iterID);
	}
	
	public ISimpleCoordinates LocateAddress(String inAddress){
		return mSurvey.LocateAddress(inAddress);
	}
	
	public String[] GetAddressInfo(ISimpleCoordinates inCoords){
		return mSurvey.GetAddressInfo(inCoords);
	}
	
	////////////////// Font scale //////////////////////
	
	public void SetQuestionFontScale(int inQuesIdx, int inFontSize){
		// The int is mapped through eFontSize.forValue before being applied.
		mSurvey.SetQuestionFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetAnswerFontScale(int inQuesIdx, int inFontSize){
		mSurvey.SetAnswerFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetTopicFontScale(int inQuesIdx, int inFontSize){
		mSurvey.SetTopicFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetQuestionFontScalePercent(int inQuesIdx, int inValue){
        mSurvey.SetQuestionFontScalePercent(inQuesIdx - 1,inValue);
	}

	public void SetQuestionAnswerFontScalePercent(int inQuesIdx, int inValue){
		mSurvey.SetQuestionAnswerFontScalePercent(inQuesIdx - 1,inValue);
	}

	public void SetQuestionTopicFontScalePercent(int inQuesIdx, int inValue){
        mSurvey.SetQuestionTopicFontScalePercent(inQuesIdx - 1,inValue);
	}
	

	
	///////////////// Process related ///////////////
	
	@Override
	public boolean ContainsChoice(int inQuesIdx, int inTopicIndex, Object inValue) {
		// No iteration and no full iteration string.
		return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, null, null);
	}

	@Override
	public boolean ContainsChoiceIter(int inQuesIdx, int inTopicIndex, Object inValue, int inIter) {
		return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, inIter, null);
	}
	

	@Override
	public boolean ContainsChoiceOneOf(int inQuesIdx, int inTopicIndex, Object ... inValues) {
		boolean retVal = false;
		// Stops at the first value found. An empty inValues returns false.
		for(Object val : inValues){
			 retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, null, null);
			 if(retVal){
				 break;
			 }
		}
		return retVal;
	}

	@Override
	public boolean ContainsChoiceIterOneOf(int inQuesIdx, int inTopicIndex, int inIter, Object ... inValues) {
		boolean retVal = false;
		for(Object val : inValues){
			 // The same iteration is used for every value tried.
			 retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, inIter, null);
			 if(retVal){
				 break;
			 }
		}
		return retVal;
	}


    boolean InnerContainsChoice(int inQuesIdx, int inTopicIndex, Object inValue,
			Integer inIter, String inFullIteration) {
		// GetIterID must run before the decrements below because it subtracts 1 from the question
		// index itself. Running it afterwards would look up the iteration of the previous
		// question.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inTopicIndex--;
		boolean retVal = false;
		String ansString = mSurvey.GetSubjectAnswerData(inQuesIdx, iterID);
		if (ansString == null) {
			retVal = false;
		} else {
			DVar.Create(ansString);
			DVar paramVar = DVar.Create(inValue); // For safe type conversion
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			boolean isValInt = paramVar.SupportType(DVar.eVT.Int, true);
			boolean isValStringArray = (inValue instanceof String[]);
			boolean isValIntArray = (inValue instanceof int[]);
			boolean isValDec = (inValue instanceof Double);
			boolean isValDecArray = (inValue instanceof double[]);
			boolean isValString = (inValue instanceof String);
			switch (currQuesType) {
			case eqtMultiTopics:
				if (isValInt || isValDec) {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
					if (answerChoices != null) {
						// Stored choice IDs are 0-based and script values are 1-based. For
						// example, a value of 3 matches a stored ID of 2.
						retVal = (answerChoices[inTopicIndex] == paramVar.CastToInt() - 1);
					} else {
						retVal = false;
					}
				} else if (isValIntArray) {
					int[] array = (int[]) inValue;
					// A single-choice-per-topic answer can only equal one value, so an array form
					// counts only when it holds exactly one element.
					if (array.length != 1) {
						retVal = false;
					} else {
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == array[0] - 1);
						} else {
							retVal = false;
						}
					}
				} else if (isValDecArray) {
					double[] array = (double[]) inValue;
					if (array.length != 1) {
						retVal = false;
					} else {
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == ((int) array[0]) - 1);
						} else {
							retVal = false;
						}
					}
				} else if (isValString) {
					// GetAnswerChoiceIdx takes a 1-based question index, so the decrement is
					// undone here. It returns a 1-based choice index.
					int idx = this.GetAnswerChoiceIdx(inQuesIdx + 1, inValue.toString());
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
					if (answerChoices != null) {
						retVal = (answerChoices[inTopicIndex] == idx - 1);
					} else {
						retVal = false;
					}
				} else if (isValStringArray) {
					String[] array = (String[]) inValue;
					if (array.length != 1) {
						retVal = false;
					} else {
						int idx = GetAnswerChoiceIdx(inQuesIdx + 1, array[0]);
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == idx - 1);
						} else {
							retVal = false;
						}
					}
				}
				break;
			case eqtMultiTopicsSelect:
				if (isValInt || isValDec) {
					retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
							paramVar.CastToInt() - 1, iterID);
				} else if (isValIntArray) {
					// With an array, the result is true only if every listed choice is selected,
					// and the loop stops at the first one that is missing. An empty array leaves
					// the result false.
					for (int choiceId : (int[]) inValue) {
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								choiceId - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				} else if (isValDecArray) {
					for (double choiceValue : (double[]) inValue) {
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								(int) choiceValue - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				} else if (isValString) {
					int choiceId = GetAnswerChoiceIdx(inQuesIdx + 1, inValue.toString());
					retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
							choiceId - 1, iterID);
				} else if (isValStringArray) {
					for (String val : (String[]) inValue) {
						int choiceId = GetAnswerChoiceIdx(inQuesIdx + 1, val);
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								choiceId - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				}
				break;
			}
		}
		return retVal;
	}

    @Override
	public boolean SetAnswerChoice(int inQuesIdx, int inTopicIndex,
            DVar... inValues) {
		return SetAnswerChoiceInner(inQuesIdx, inTopicIndex, null, null, null, inValues);
	}

    @Override
	public boolean SetAnswerChoiceIter(int inQuesIdx, int inTopicIndex,
            int inIter, DVar... inValues) {
		return SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIter, null, null, inValues);
	}

	/**
	 * Values are mapped to choice IDs only for the two multi-topic question types. Any other type
	 * leaves outHasAnswer false and is traced instead of set.
	 */
	boolean SetAnswerChoiceInner(int inQuesIdx, int inTopicIndex,
	        Integer inIter, String inFullIteration, String inAdditionalData,
            DVar... inValues) {
		boolean retVal = false;
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inTopicIndex--;
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
		boolean isMulti = inValues.length >= 0;
		int[] multiAnswerID = null;
		RefObject<Boolean> outHasAnswer = new RefObject<Boolean>(Boolean.valueOf(false));
		switch (currQuesType) {
		case eqtMultiTopics:
		case eqtMultiTopicsSelect:
			if (isMulti) {
				int idx = 0;
				multiAnswerID = new int[inValues.length];
				for (DVar value : inValues) {
					multiAnswerID[idx++] = this.GetAnswerIndexFromValue(inQuesIdx, value);
				}
				outHasAnswer.argvalue = true;
			}
			break;
		}

		if (outHasAnswer.argvalue.booleanValue()) {
			if (isMulti) {
				if (multiAnswerID != null) {
					switch (mSurvey.GetResponseType(inQuesIdx)) {
					case MultiIDs:
						// A MultiIDs response holds one choice per topic, so only the first value
						// is stored.
						mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, inTopicIndex, multiAnswerID[0], inAdditionalData, iterID);
						retVal = true;
						break;
					case MultiMultiIDs:
						mSurvey.SetSubjectAnswerChoicesMultiIDs(inQuesIdx, inTopicIndex, multiAnswerID, inAdditionalData, iterID);
						retVal = true;
						break;
					}
				}
			}
		} else {
			// The topic is logged 1-based so it matches what the script passed in.
			mSurvey.Trace(String.format("Could not set Answer of Question[%1$s] Choice[%2$s] using Values[%3$s]",
			        mSurvey.GetQuestionVarName(inQuesIdx),
			        inTopicIndex + 1,
			        JoinDVarForDisplay(inValues)));
		}

		return retVal;
	}

    @Override
	public int NumOfSelectedChoicesChoice(int inQuesIdx, int inTopic) {
		return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, null, null);
	}

    @Override
	public int NumOfSelectedChoicesChoiceIter(int inQuesIdx, int inTopic,
            int inIter) {
		return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, inIter, null);
	}

	int InnerNumOfSelectedChoicesChoice(int inQuesIdx, int inTopicIndex,
	        Integer inIter, String inFullIteration) {
		int retVal = 0;
		// This sits outside the try block, so a bad iteration throws to the caller instead of
		// returning 0.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		try {
			inQuesIdx--;
			inTopicIndex--;
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			switch (currQuesType) {
			case eqtMultiTopicsSelect:
				int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, iterID, false);
				// An unanswered question, an out-of-range topic or a topic with nothing selected
				// all count as 0 selections. Exceptions from mSurvey also give 0.
				if (answerChoices != null && inTopicIndex < answerChoices.length && answerChoices[inTopicIndex] != null) {
					retVal = answerChoices[inTopicIndex].length;
				} else {
					retVal = 0;
				}
			}
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public DVar AnswerChoiceSelection(int inQuesIdx, int inTopicIdx,
            int inChoiceIdx) {
		return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, null, null);
	}

    @Override
	public DVar AnswerChoiceSelectionIter(int inQuesIdx, int inTopicIdx,
            int inChoiceIdx, int inIter) {
		return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, inIter, null);
	}

	DVar InnerAnswerChoiceSelection(int inQuesIdx, int inTopicIdx,
	        int inChoiceIdx, Integer inIter, String inFullIteration) {
		DVar retVal = null;
		// As with the count method above, a bad iteration throws here instead of yielding an empty
		// DVar.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inChoiceIdx--;
		inTopicIdx--;
		try {
			String answerString = mSurvey.GetSubjectAnswerData(inQuesIdx, iterID);
			if (answerString != null) {
				eQResponseType respType = mSurvey.GetResponseType(inQuesIdx);
				switch (respType) {
				case MultiMultiIDs:
					int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(
							inQuesIdx, iterID, false);
					// This returns a 1-based choice ID, or DVar 0 when the choice position is past
					// the selections of the topic. A missing answer, another response type or an
					// out-of-range topic yields an empty DVar.
					if (answerChoices != null && inTopicIdx < answerChoices.length) {
						int[] choices = answerChoices[inTopicIdx];
						if (choices != null && inChoiceIdx < choices.length) {
							retVal = DVar.Create(choices[inChoiceIdx] + 1);
						} else {
							retVal = DVar.Create(0);
						}
					} // answerChoices
					break;
				} // respType
			} // answerString
		} catch (Exception e) {

		}
		if (retVal == null) {
			retVal =  DVar.Create();
		}
		return retVal;
	}

    @Override
	public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, null, null);
	}

    @Override
	public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx,
            boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, null, null);
	}

    public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx,
            int inMaxSize, boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, null, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, int inIter) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, inIter, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, int inIter,
            boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, inIter, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx,
            int inIter, int inMaxSize, boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, inIter, null);
	}

	/**
	 * Get The list of answers for this Question
	 * 
	 * @param inQuesIdx
	 *            1-based Question index
	 * @param inTopicIdx
	 *            1-based Topic index
	 * @param inMaxSize
	 *            the max size result is
	 * @param inRandom
	 *            order in random order
	 * @return the 1-based answer choices, or an empty array
	 */
	int[] DoGetAnswersChoices(int inQuesIdx, int inTopicIdx, Integer inMaxSize, boolean inRandom,
	        Integer inIteration, String inFullIteration) {
		int[] retVal;
		String iterID = GetIterID(inQuesIdx, inIteration, inFullIteration);
		inQuesIdx--;
		inTopicIdx--;
		int[][] choices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, iterID, false);
		if (choices == null || inTopicIdx >= choices.length || (choices[inTopicIdx] == null)
				|| (choices[inTopicIdx].length <= 0)) {
			retVal = new int[0];
		} else {
			int[] answers = choices[inTopicIdx];
			// Randomizing happens before truncating, so inMaxSize picks a random subset. For
			// example, with 5 answers and a maximum of 3, three of the shuffled IDs are kept.
			if (inRandom) {
				answers = mSurvey.RandomizeArray(answers);
			}
			if (inMaxSize != null && inMaxSize != null) {
				inMaxSize = Math.min(answers.length, inMaxSize);
				retVal = new int[inMaxSize];
				System.arraycopy(answers, 0, retVal, 0, inMaxSize);
			} else {
				retVal = answers;
			}
			for (int i = 0; i < retVal.length; i++) {
				// -1 is kept as it is, while every other ID becomes 1-based. For example, {0, 4,
				// -1} becomes {1, 5, -1}.
				if (retVal[i] != -1) {
					retVal[i] = retVal[i] + 1;
				}
			}
		}

		// Only randomized results are traced, because their order cannot be recomputed later. The
		// indexes are logged 1-based.
		if (inRandom && (retVal != null)) {
			Trace("DoGetAnswersChoices(inQuesIdx={0}, inTopicIdx={1},inMaxSize={2},inRandom={3}, inIteration={4}, inFullIteration={5})=[{6}]",
			        DVar.Create(inQuesIdx + 1), DVar.Create(inTopicIdx + 1),
			        DVar.Create(inMaxSize), DVar.Create(inRandom),
			        DVar.Create(inIteration), DVar.Create(inFullIteration),
			        DVar.Create(IntArrayToString(retVal)));
		}

		return retVal;
	}

    @Override
	public boolean SnapPicture(boolean useFrontCamera) {
		String label = String.format("Created by UL:SnapPicture(%1$s)", useFrontCamera ? "front" : "back");
		return mSurvey.SnapPicture(useFrontCamera, label, -1, null);
	}

    @Override
	public String StartFrontFacingCameraAttachment(String inAttachmentNameToCapture,
            String inVideoAttachment, long inVideoAttachmentLength) {
		// Controls are hidden by default.
		return StartFrontFacingCameraAttachment(inAttachmentNameToCapture, inVideoAttachment, false, inVideoAttachmentLength);
	}

    @Override
	public String StartFrontFacingCameraAttachment(String inAttachmentNameToCapture,
            String inVideoAttachment, boolean inShowControls,
            long inVideoAttachmentLength) {
		// The fourth argument is false because inVideoAttachment names an attachment. The
		// local-path variant below passes true.
		return mSurvey.StartFrontFacingCamera(getCurrQues() - 1, inAttachmentNameToCapture,
		        inVideoAttachment, false, inShowControls, inVideoAttachmentLength);
	}

    @Override
	public String StartFrontFacingCameraLocalPath(String inAttachmentNameToCapture,
            String inVideoAttachmentPath, long inVideoAttachmentLength) {
		return StartFrontFacingCameraLocalPath(inAttachmentNameToCapture, inVideoAttachmentPath,
				false, inVideoAttachmentLength);
	}

	@Override
	public String StartFrontFacingCameraLocalPath(String inAttachmentNameToCapture,
            String inVideoAttachmentPath, boolean inShowControls,
            long inVideoAttachmentLength) {
		return mSurvey.StartFrontFacingCamera(
		        getCurrQues() - 1,
		        inAttachmentNameToCapture,
		        UILogic.FixLocalPath(inVideoAttachmentPath),
		        true,
		        inShowControls,
		        inVideoAttachmentLength);
	}

    @Override
	public IMapMarker CreateMapMarker(ISimpleCoordinates inPosition, String inText,
            int inBackgroundColor, int inTextColor) {
		return new MapMarkerImpl(inPosition, inText, inBackgroundColor, inTextColor);
	}

    @Override
	public IMapMarker CreateMapMarker(ISimpleCoordinates inPosition, String inText) {
		// These are the default background and text colours used when none are given.
		return new MapMarkerImpl(inPosition, inText, 0xe6e94b, 0x210b61);
	}

    @Override
	public void ShowInterviewSummary() {
		mSurvey.ShowInterviewSummary();
	}

    @Override
	public void SetInstructionsTextFormat(int inQuesIdx, DVar... inValues) {
		inQuesIdx--;
		// Failures are ignored, and the instructions stay unchanged.
		try {
			mSurvey.SetQuestionInstructionsDisplayTextFormat(inQuesIdx, inValues);
		} catch (Exception e) {

		}
	}

    @Override
	public void SetInstructionsText(int inQuesIdx, String inText) {
		inQuesIdx--;
		try {
			mSurvey.SetQuestionInstructionsDisplayText(inQuesIdx, inText);
		} catch (Exception e) {

		}
	}

    @Override
	public String GetInstructionsText(int inQuesIdx) {
		// This returns an empty string if mSurvey throws.
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsDisplayText(inQuesIdx);
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public String GetInstructionsOriginalText(int inQuesIdx) {
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsText(inQuesIdx, null);
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public String GetInstructionsOriginalText(int inQuesIdx, int inLanguageID) {
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsText(inQuesIdx, inLanguageID);
		} catch (Exception e) {

		}
		return retVal;
	}
	
	/**
	 * This resolves a 1-based iteration to an iteration ID. inUserIterIdx takes precedence over
	 * inFullIteration. When neither is given, the result is null and no iteration is used.
	 */
	String GetIterID(int inQuesIdx, Integer inUserIterIdx,
			String inFullIteration) {
		String retVal = null;
		if (inUserIterIdx != null) {
			retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, inUserIterIdx - 1);
			// An index that does not resolve throws instead of falling back to no iteration, so an
			// answer is never read from or written to the wrong iteration.
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				throw new RuntimeException(String.format(
						"Bad iteration supplied, Iter[%1$s] ",
						inUserIterIdx));
			}

		} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inFullIteration)) {
			// inFullIteration is a comma-separated path of 1-based indexes. For example, "2,3"
			// becomes {1, 2}. A non-numeric part throws NumberFormatException.
			if (inFullIteration.contains(",")){
				String[] indexes = inFullIteration.split(",");
				int[] iterations = new int[indexes.length];
				for (int idx = 0; idx < iterations.length; idx++) {
					iterations[idx] = Integer.parseInt(indexes[idx]) - 1;
				}
				retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, iterations );
			}
			else{
				// A single index such as "4" becomes the one-level path {3}.
				retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, new int[] { Integer.parseInt(inFullIteration) - 1 });
			}
			
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				throw new RuntimeException(String.format("Bad iteration supplied, Iter[%1$s] ", inFullIteration));
			}
		}
		return retVal;
	}
	
	@Override 
	public boolean IsNullOrEmpty(String inString) {
		return DotNetToJavaStringHelper.isNullOrEmpty(inString);
	}
	
	/**
	 * This returns -1 when there is no current chapter. That value is passed on unchanged to the
	 * parent-iteration lookups.
	 */
	private int getCurrChapterID() {
		int retVal = -1;
		IChapterInfo chapterInfo = this.getCurrChapter();
		if(chapterInfo != null) {
			retVal = chapterInfo.getID();
		}
		return retVal;
	}
	
    @Override
    public String CreateMultiIterationsString(int ... inIterations) {    	
    	return mSurvey.CreateMultiIterationsString(inIterations);
    }
    
    @Override
	public String GetParentIterationName(int inParentLevel) {
		return mSurvey.GetParentIterationName(getCurrChapterID(), inParentLevel);
	}	
	
	@Override
	public int GetParentIterationIndex(int inParentLevel) {
		return mSurvey.GetParentIterationIndexUser(getCurrChapterID(), inParentLevel);
	}

	@Override
	public String GetParentIterationIndexPath(int inParentLevel) {
		return mSurvey.GetParentIterationIndexPath(getCurrChapterID(), inParentLevel);
	}
	
	@Override
	public boolean ContainsSpecificRateIter(int inQuesIdx, int inValue, int inTopicIdx, String inFullIteration) {
		return InnerContainsSpecificRate(inQuesIdx, inValue, inTopicIdx, null, inFullIteration);
	}
	

	@Override
	public boolean NotContainsSpecificRateIter(int inQuesIdx, int inValue, int inTopicIdx, String inFullIteration) {
		// This is the exact negation of ContainsSpecificRateIter, so it also returns true in every
		// case where that method returns false.
		return !ContainsSpecificRateIter(inQuesIdx, inValue, inTopicIdx, inFullIteration);
	}
	


    @Override
    public boolean ContainsChoiceIter(int inQuesIdx, int inTopicIndex, Object inValue, String inFullIteration) {

        return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, null, inFullIteration);
    }

    @Override
    public boolean ContainsChoiceIterOneOf(int inQuesIdx, int inTopicIndex, String inFullIteration, Object... inValues) {

        boolean retVal = false;
        for (Object val : inValues) {
            retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, null, inFullIteration);
            if (retVal) {
                break;
            }
        }
        return retVal;
    }

    @Override
    public boolean ContainsIter(int inQuesIdx, Object inValue, String inFullIteration) {

        return InnerContains(inQuesIdx, inValue, null, inFullIteration, false);
    }

    @Override
    public boolean ContainsIterOneOf(int inQuesIdx, String inFullIteration, Object... inValues) {
        boolean retVal = false;
        for (Object val : inValues) {
            retVal = InnerContains(inQuesIdx, val, null, inFullIteration, false);
            if (retVal) {
                break;
            }
        }

        return retVal;
    }

    @Override
    public boolean NotContainsIter(int inQuesIdx, Object inValue, String inFullIteration) {

        return !ContainsIter(inQuesIdx, inValue, inFullIteration);
    }

    @Override
    public boolean AnsweredIter(int inQuesIdx, String inFullIteration, boolean inNullDoesNotCount) {
        return InnerAnswered(inQuesIdx, null, inFullIteration, inNullDoesNotCount);
    }

    @Override
    public boolean AnsweredIter(int inQuesIdx, String inFullIteration) {
        return InnerAnswered(inQuesIdx, null, inFullIteration, null);
    }

    @Override
    public boolean NotAnsweredIter(int inQuesIdx, String inFullIteration) {
        return !AnsweredIter(inQuesIdx, inFullIteration);
    }

    @Override
    public boolean SetAnswerIter(int inQuesIdx, String inFullIteration, DVar... inValues) {
        // Null additional data distinguishes a plain set from SetAnswerWithAdditionalIter.
        return SetAnswerInner(inQuesIdx, null, inFullIteration, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalIter(int inQuesIdx, String inFullIteration, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, inFullIteration, inData, inValues);
    }

    @Override
    public boolean SetAnswerChoiceIter(int inQuesIdx, int inTopic, String inFullIteration, DVar... inValues) {
        return SetAnswerChoiceInner(inQuesIdx, inTopic, null, inFullIteration, null, inValues);
    }

    @Override
    public void ClearAnswerIter(int inQuesIdx, String inFullIteration) {
        ClearAnswerInner(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int NumOfSelectedChoicesIter(int inQuesIdx, String inFullIteration) {
        return InnerNumOfSelectedChoices(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int NumOfSelectedChoicesChoiceIter(int inQuesIdx, int inTopic, String inFullIteration) {
        return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, null, inFullIteration);
    }

    @Override
    public DVar AnswerChoiceIter(int inQuesIdx, int inChoiceIdx, String inFullIteration) {
        return InnerAnswerChoice(inQuesIdx, inChoiceIdx, null, inFullIteration);

    }

    @Override
    public DVar AnswerChoiceSelectionIter(int inQuesIdx, int inTopicIdx, int inChoiceIdx, String inFullIteration) {
        return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, null, inFullIteration);
    }

    @Override
    public String SelectedAnswerTextIter(int inQuesIdx, String inFullIteration, boolean inUseOtherSpecText) {
        return InnerSelectedAnswerText(inQuesIdx, null, inFullIteration, inUseOtherSpecText);
    }

    @Override
    public String SelectedAnswerTextIter(int inQuesIdx, String inFullIteration) {
        return InnerSelectedAnswerText(inQuesIdx, null, inFullIteration, false);
    }

    @Override
    public String SelectedAnswerChoiceTextIter(int inQuesIdx, int inChoiceIdx, String inFullIteration) {
        return InnerSelectedAnswerChoiceTextIter(inQuesIdx, inChoiceIdx, null, inFullIteration);
    }

    @Override
    public String AdditionalTextIter(int inQuesIdx, String inFullIteration) {
        return InnerAdditionalValue(inQuesIdx, null, null, inFullIteration).ToString();
    }

    @Override
    public DVar AdditionalValueIter(int inQuesIdx, String inFullIteration) {
        return InnerAdditionalValue(inQuesIdx, null, null, inFullIteration);
    }

    @Override
    public DVar AnswerIter(int inQuesIdx, String inFullIteration) {
        return InnerAnswer(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration) {
        // Null max size is what the overloads without inMaxSize pass; only the last overload sets
        // a limit.
        return DoGetAnswers(inQuesIdx, null, false, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration, boolean inRandom) {
        return DoGetAnswers(inQuesIdx, null, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration, int inMaxSize, boolean inRandom) {
        return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration, boolean inRandom) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration, int inMaxSize, boolean inRandom) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, null, inFullIteration);
    }

    @Override
    public boolean EqualsIter(int inQuesIdx, Object inValue, String inFullIteration) {
        return InnerEquals(inQuesIdx, inValue, null, inFullIteration, false);
    }

    @Override
    public boolean SendSMSMessage(String inPhoneNumber, String inTextToSend) {

        return mSurvey.SendSMSMessage(inPhoneNumber, inTextToSend, false);
    }

    @Override
    public boolean SendSMSMessageSilent(String inPhoneNumber, String inTextToSend) {

        return mSurvey.SendSMSMessage(inPhoneNumber, inTextToSend, true);
    }

    /**
     * Plain text overload; forwards with inIsMessageHTML set to false.
     */
    public String SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC, String inMessage) {

        return SendEmail(inProviderName, inSubject, inFrom, inTo, inCC, inBCC, inMessage, false);
    }

    @Override
    public String SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC, String inMessage, boolean inIsMessageHTML) {

        return mSurvey.SendEmail(inProviderName, inSubject, inFrom, inTo, inCC, inBCC, inMessage, inIsMessageHTML);
    }

    @Override
    public String WebServiceGet(String inUrl) {

        // Null options are forwarded as-is; the options overload is the only way to customise the
        // request.
        return mSurvey.WebServiceGet(inUrl, null);
    }

    @Override
    public String WebServiceGet(String inUrl, IWebServiceOptions inOptions) {

        return mSurvey.WebServiceGet(inUrl, inOptions);
    }

    @Override
    public String WebServicePost(String inUrl, String inData) {

        return mSurvey.WebServicePost(inUrl, inData, null);
    }

    @Override
    public String WebServicePost(String inUrl, String inData, IWebServiceOptions inOptions) {

        return mSurvey.WebServicePost(inUrl, inData, inOptions);
    }

    @Override
    public IWebServiceOptions CreateWSOptions() {

        // A new options object on each call, so settings made on one do not carry over to another.
        return new WebServiceOptionsImpl();
    }

    @Override
    public int getDeviceID() {
        return mSurvey.GetInfo(eInfoType.DeviceID).ToInt();
    }

    @Override
    public void WriteFileText(String inFileName, String inText) {
        mSurvey.WriteFileText(inFileName, inText);
    }

    @Override
    public void WriteFileText(String inFileName, String inText, boolean inAttachToInterview) {
        mSurvey.WriteFileText(inFileName, inText, inAttachToInterview);
    }

    @Override
    public void AppendFileText(String inFileName, String inText) {
        mSurvey.AppendFileText(inFileName, inText);
    }

    @Override
    public void ReadFileText(String inFileName) {
        mSurvey.ReadFileText(inFileName);
    }

    @Override
    public void ReadFileLines(String inFileName) {
        mSurvey.ReadFileLines(inFileName);
    }

    @Override
    public void ReadFileBytes(String inFileName) {
        mSurvey.ReadFileBytes(inFileName);
    }

    @Override
    public int GetFileSize(String inFileName) {
        // File.length returns 0 for a missing file, so a missing file and an empty one both report
        // 0.
        final File fi = new File(inFileName);
        // Casting the long length to int wraps for files of 2^31 bytes or more.
        return (int) fi.length();
    }

    @Override
    public String BytesToBase64(byte[] inBytes) {
        return Base64.encodeBytes(inBytes);
    }

    @Override
    public byte[] Base64ToBytes(String inBase64) {
        // Any decoding exception is swallowed, so malformed input yields null instead of an error.
        byte[] retVal = null;
        try {
            retVal = Base64.getUUBytes(inBase64);
        } catch (final Exception e) {
        }
        return retVal;
    }

    @Override
    public boolean GetDeviceVersionAtLeast(String inOtherVersion) {

        return Utils.compareVersion(getDeviceVersion(), inOtherVersion) >= 0;
    }

    @Override
    public int CompareSTGVersion(String inVersion1, String inVersion2) {
        return Utils.compareVersion(inVersion1, inVersion2);
    }

    @Override
    public String getDeviceVersion() {

        return mSurvey.GetInfo(eInfoType.AppVersion).toString();
    }

    @Override
    public int getSurveyVersion() {
        return mSurvey.GetInfo(eInfoType.SurveyVersion).ToInt();
    }

    @Override
    public int[] RotateAnswers(int inQuesIdx) {
        // One-based question index from the script; mSurvey expects it zero-based, e.g. question 3
        // becomes 2.
        return mSurvey.RandomizeAnswers(inQuesIdx - 1, null, true);
    }

    @Override
    public int[] RotateTopics(int inQuesIdx) {
        return mSurvey.RandomizeTopics(inQuesIdx - 1, null, true);
    }

    @Override
    public void ResetSortAnswers(int inQuesIdx) {
        mSurvey.ResetSortAnswers(inQuesIdx - 1);
    }

    @Override
    public void ResetSortTopics(int inQuesIdx) {
        mSurvey.ResetSortTopics(inQuesIdx - 1);
    }

    @Override
    public boolean AppendOpenEndedText(int inQuesIdx, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, null, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextIter(int inQuesIdx, int inIter, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, inIter, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextIter(int inQuesIdx, String inIter, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, null, inIter, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoice(int inQuesIdx, int inTopic, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, null, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoiceIter(int inQuesIdx, int inTopic, int inIter, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, inIter, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoiceIter(int inQuesIdx, int inTopic, String inIter, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, null, inIter, inText);
    }

    boolean AppendOpenEndedTextInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration, String inText) {
        boolean retVal = false;
        // The iteration is resolved before the question type is checked, so it is resolved even
        // when nothing is appended.
        final String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        final int i = inQuesIdx - 1;
        final eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only free text questions accept appended text
        switch (currQuesType) {
            case eqtFreeText:
                mSurvey.AppendOpenEndedText(i, iterID, inText);
                retVal = true;
                break;
        }
        // False means the question was not free text and nothing was appended.
        return retVal;
    }

    boolean AppendOpenEndedTextChoiceInner(int inQuesIdx, int inTopicIdx, Integer inUserIterIdx, String inFullIteration, String inText) {
        boolean retVal = false;
        final String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        final int i = inQuesIdx - 1;
        // The topic index is one-based from the script, e.g. topic 1 becomes 0.
        final int j = inTopicIdx - 1;
        final eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only multi text questions accept appended text per topic
        switch (currQuesType) {
            case eqtMultiText:
                mSurvey.AppendOpenEndedTextChoice(i, j, iterID, inText);
                retVal = true;
                break;
        }
        // False means the question was not multi text and nothing was appended.
        return retVal;
    }

    @Override
    public void ClearWasAnsweredAllIterations(int inQuesIdx) {
        mSurvey.ClearWasAnsweredAllIterations(inQuesIdx - 1);
    }

    @Override
    public void ClearAnswerAllIterations(int inQuesIdx) {
        mSurvey.ClearAnswerAllIterations(inQuesIdx - 1);
    }

    @Override
    public void AddCalendarEntry(DVar inStartTime, DVar inEndTime, String inTitle, String inDescription) {
        mSurvey.AddCalendarEntry(inStartTime, inEndTime, inTitle, inDescription);
    }

    @Override
    public void AddAlarmEntry(DVar inStartTime, String inMessage) {
        mSurvey.AddAlarmEntry(inStartTime, inMessage);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswer(int inQuesIdx, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, null, null, inTopicIdx);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswerIter(int inQuesIdx, int inIter, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, null, inIter, inTopicIdx);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswerIter(int inQuesIdx, String inIter, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, inIter, null, inTopicIdx);
    }

    @Override
    public void ImagePositionSetAnswer(int inQuesIdx, int inTopicIDx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, null, null, inTopicIDx, inX, inY, inTime, inColor);
    }

    @Override
    public void ImagePositionSetAnswerIter(int inQuesIdx, int inIter, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, null, inIter, inTopicIdx, inX, inY, inTime, inColor);
    }

    @Override
    public void ImagePositionSetAnswerIter(int inQuesIdx, String inIter, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, inIter, null, inTopicIdx, inX, inY, inTime, inColor);
    }

    /**
     * Takes the string iteration before the numeric one, the reverse of the other Inner helpers,
     * so the overloads above pass their iteration arguments in swapped positions. Returns null
     * when no positioning is stored for the topic.
     */
    ITopicOnImagePositioning GetTopicPositioningOnImageInner(int inQuesIdx, String inIter, Integer inIterIdx, int inTopicIdx) {
        final String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        final int i = inQuesIdx - 1;
        // The stored answer data is parsed again on every call, so the returned object is not tied
        // to later changes of the answer.
        final PositionTopicsOnImageAnswer answer = PositionTopicsOnImageAnswer.Parse(mSurvey.GetSubjectAnswerData(i, iterID));
        // Stored positions are keyed by topic ID, not by display position, so the one-based topic
        // index is mapped to its ID before matching.
        final int topicID = mSurvey.GetTopicID(i, inTopicIdx - 1);
        ITopicOnImagePositioning result = null;
        for (final TopicOnImagePositioning topicAnswer : answer.Topics) {
            if (topicAnswer.TopicID == topicID) {
                result = topicAnswer;
                break;
            }
        }
        return result;
    }

    /**
     * Converts both the question and the topic index to zero-based before delegating; the
     * iteration is resolved while still one-based, as in the getter.
     */
    void SetTopicOnImagePositioningInner(int inQuesIdx, String inIter, Integer inIterIdx, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        final String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        mSurvey.SetTopicOnImagePositioning(inQuesIdx - 1, iterID, inTopicIdx - 1, inX, inY, inTime, inColor);
    }

    @Override
    public DisplayInfo getDisplayInfo() {

        return DisplayInfo.Get();
    }

    // Parses the text as JSON in a fresh interpreted context
    @Override
    public Object ParseJson(String inJson) {
        final Object result;
        try {
            final Context ctx = Context.enter();
            // Level -1 runs Rhino in interpreted mode, so no JVM bytecode is generated, which
            // Android cannot load.
            ctx.setOptimizationLevel(-1);
            // A fresh standard scope per call gives the parsed objects their Object and Array
            // prototypes.
            final ScriptableObject root = ctx.initStandardObjects();
            try {
                result = new JsonParser(ctx, root).parseValue(inJson);
            } catch (final JsonParser.ParseException e) {
                // Turns a parse failure into a script runtime error, so the calling script sees a
                // catchable error rather than a Java parse exception.
                throw Context.reportRuntimeError(e.getMessage());
            }
        } finally {
            Context.exit();
        }
        return result;
    }

    @Override
    public Object ParseXml(String inXml) {
        final Object result;
        try {
            final Context ctx = Context.enter();
            ctx.setOptimizationLevel(-1);
            final ScriptableObject root = ctx.initStandardObjects();
            // Builds the value through the script-level XML constructor, as a script writing new
            // XML(text) would.
            result = ctx.newObject(root, "XML", new Object[] { inXml });
        } finally {
            Context.exit();
        }
        return result;
    }

    @Override
    public eULQuestionType GetQuestionType(int inQuesIdx) {
        return mSurvey.GetQuestionType(inQuesIdx - 1);
    }

    @Override
    public String GetEnumName(Enum inValue) {
        // inValue must be non-null; a null enum value throws NullPointerException.
        return inValue.toString();
    }

    @Override
    public String AdditionalAnswerText(int inQuesIdx, String inAnswerIdentifier) {
        // Null topic index means the additional text belongs to the question itself, not to a
        // topic.
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, null, null);
    }

    @Override
    public String AdditionalAnswerTextIter(int inQuesIdx, String inAnswerIdentifier, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, inIter, null);
    }

    @Override
    public String AdditionalAnswerTextIter(int inQuesIdx, String inAnswerIdentifier, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, null, inIter);
    }

    @Override
    public String ChoiceAdditionalAnswerText(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, null, null);
    }

    @Override
    public String ChoiceAdditionalAnswerTextIter(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, null, inIter);
    }

    @Override
    public String ChoiceAdditionalAnswerTextIter(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, inIter, null);
    }

    @Override
    public String TopicAdditionalText(int inQuesIdx, int inTopicIndex) {
        // Null answer identifier selects the topic's own additional text rather than one tied to a
        // specific answer.
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, null, null);
    }

    @Override
    public String TopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, null, inIter);
    }

    @Override
    public String TopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, inIter, null);
    }


    String InnerAdditionalAnswerText(int inQuesIdx, Integer inTopicIndex, String inAnswerIdentifier, Integer inIterIdx, String inIter) {
        // The iteration ID must be taken from the 1-based question index, before the decrement on
        // the next line.
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        inQuesIdx -= 1;
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        eULQuestionType qType;
        qType = mSurvey.GetQuestionType(inQuesIdx);
        // A non-numeric identifier on any other question type throws NumberFormatException here.
        // For example, "3" becomes "2".
        if (qType != eULQuestionType.eqtListSource && !IsNullOrEmpty(inAnswerIdentifier)) {
            // This is either user or coding index and we need user
            // Parse the user index and then return to string
            inAnswerIdentifier = Integer.toString(Integer.parseInt(inAnswerIdentifier) - 1);
        }
        return mSurvey.GetSubjectAnswerOtherSpec(inQuesIdx, inTopicIndex, inAnswerIdentifier, iterID);
    }

    @Override
    public boolean SetTopicAdditionalText(int inQuesIdx, int inTopicIndex, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, null, inAdditionalText, null);
    }

    @Override
    public boolean SetTopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, String inIter, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, inIter, inAdditionalText, null);
    }

    @Override
    public boolean SetTopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, int inIter, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, inIter, null, inAdditionalText, null);
    }

    @Override
    public boolean SetAnswerWithAdditionalTexts(int inQuesIdx, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, (Integer) null, null, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalTextsIter(int inQuesIdx, int inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, inIter, null, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalTextsIter(int inQuesIdx, String inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, (Integer) null, inIter, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTexts(int inQuesIdx, int inTopicIndex, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, (String) null, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTextsIter(int inQuesIdx, int inTopicIndex, String inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, inIter, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTextsIter(int inQuesIdx, int inTopicIndex, int inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, inIter, (String) null, null, inValues);
    }

    /**
     * Dispatches by question type. A null or empty inValues leaves answerIndices null. Unlisted
     * types return false and change nothing.
     */
    boolean SetAnswerWithAdditionalTextsInner(int inQuesIdx, Integer inTopicIndex, Integer inIterIDx, String inIter, String inAdditionalText, AnswerWithAdditionalText... inValues) {
        boolean retVal = false;

        eULQuestionType qType = mSurvey.GetQuestionType(inQuesIdx - 1);
        String iterID = GetIterID(inQuesIdx, inIterIDx, inIter);
        int index;
        HashMap<String, String> specs = new HashMap<String, String>();
        // A null answerIndices is also the signal that only inAdditionalText is being set, with no
        // answer.
        DVar[] answerIndices = (inValues == null || inValues.length <= 0) ? null : new DVar[inValues.length];

        switch (qType) {
            // Only the first value is used. Its 1-based index is stored as the answer, while the
            // specify text is keyed 0-based, so identifier "3" stores 3 with key "2".
            case eqtAmerican:
                // With no values nothing is written and false is returned.
                if (answerIndices != null) {
                    index = Integer.parseInt(inValues[0].AnswerIdentifier);
                    answerIndices[0] = DVar.Create(index);
                    specs.put(Integer.toString(index - 1), inValues[0].AdditionalText);
                    SetAnswerInner(inQuesIdx, inIterIDx, inIter, null, answerIndices);
                    mSurvey.SetSubjectAnswerOtherSpecifyTexts(inQuesIdx - 1, iterID, specs);
                    retVal = true;
                }
                break;
            // inTopicIndex must be non-null here, because it is unboxed for the minus-one.
            case eqtMultiTopics:

                if (answerIndices != null) {
                    index = Integer.parseInt(inValues[0].AnswerIdentifier);
                    answerIndices[0] = DVar.Create(index);
                    SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIterIDx, inIter, null, answerIndices);
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, XMLConvert.ToString(index - 1), inValues[0].AdditionalText, true);
                } else {
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, null, inAdditionalText, true);
                }
                retVal = true;
                break;
            case eqtMultiTopicsSelect:
                if (answerIndices != null) {
                    int i = 0;
                    // Each answer's specify text is replaced one by one before the full set of
                    // choices is written for the topic.
                    for (AnswerWithAdditionalText answer : inValues) {
                        index = Integer.parseInt(answer.AnswerIdentifier);
                        answerIndices[i++] = DVar.Create(index);
                        mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, XMLConvert.ToString(index - 1), answer.AdditionalText, true);
                    }
                    SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIterIDx, inIter, null, answerIndices);
                } else {
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, null, inAdditionalText, true);
                }
                retVal = true;
                break;

            // All specify texts are gathered into one map keyed by the 0-based index and written
            // in a single call after the answer is set. A repeated identifier keeps only its last
            // text.
            case eqtMultiSelect:
                if (answerIndices != null) {
                    int i = 0;
                    for (AnswerWithAdditionalText answer : inValues) {
                        index = Integer.parseInt(answer.AnswerIdentifier);
                        answerIndices[i++] = DVar.Create(index);
                        specs.put(XMLConvert.ToString(index - 1), answer.AdditionalText);
                    }
                    SetAnswerInner(inQuesIdx, inIterIDx, inIter, null, answerIndices);
                    mSurvey.SetSubjectAnswerOtherSpecifyTexts(inQuesIdx - 1, iterID, specs);
                    retVal = true;
                }
                break;
        }
        return retVal;
    }

    @Override
    public AnswerWithAdditionalText CreateAnswerWithAdditional(String inAnswerIdentifier, String inAdditional) {
        AnswerWithAdditionalText result = new AnswerWithAdditionalText();
        result.AnswerIdentifier = inAnswerIdentifier;
        result.AdditionalText = inAdditional;
        return result;
    }

    @Override
    public boolean SetSelectedAnswerAdditionalText(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, null, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverride(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, null, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverrideIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverrideIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalText(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, null, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverride(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, null, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, null, inIter);
    }

    /**
     * inAllowSet is true only for the Override variants and is passed straight through to
     * ReplaceSubjectAnswerOtherSpecifyText.
     */
    boolean SetSelectedAnswerAdditionalTextInner(int inQuesIdx, Integer inTopicIndex, String inAnswerIdentifier, String inAdditionalText, boolean inAllowSet, Integer inIterIdx, String inIter) {
        // Must run before the decrement, because the iteration ID is resolved from the 1-based
        // question index.
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        inQuesIdx -= 1;
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        eULQuestionType qType;
        qType = mSurvey.GetQuestionType(inQuesIdx);
        // List-source identifiers are kept as given. Any other non-empty identifier must be a
        // 1-based integer and is lowered by one.
        if (qType != eULQuestionType.eqtListSource && !DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
            // This is either user or coding index and we need user
            // Parse the user index and then return to string
            inAnswerIdentifier = Integer.toString(Integer.parseInt(inAnswerIdentifier) - 1);
        }
        // The result of the replace call is returned as this method's result.
        return mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx, inTopicIndex, iterID, inAnswerIdentifier, inAdditionalText, inAllowSet);
    }

    @Override
    public boolean getDisableAutomaticGPSUpdates() {
        return mSurvey.getDisableAutomaticGPSUpdates();
    }

    @Override
    public void setDisableAutomaticGPSUpdates(boolean inValue) {
        mSurvey.setDisableAutomaticGPSUpdates(inValue);
    }

    /**
     * Reads one answer as DVars. outIsCode reports whether the returned values are answer codes
     * rather than indices or raw values.
     */
    @Override
    public DVar[] MegaGetAnswer(int inQuesIdx, boolean inTakeNullIntoAccount, Integer inTopicIndex, Integer inUserIterIdx, boolean inAsCoding, String inFullIteration, RefObject<Boolean> outIsCode) {
        DVar returnValue = null;
        DVar[] returnValuesArray = null;
        // The iteration ID is resolved from the 1-based question index, so this call must stay
        // ahead of the decrement below.
        String currentIter = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

        // Reset first, so every early exit reports false unless a branch sets it.
        outIsCode.argvalue = false;
        // The topic is lowered before the mSurvey check. The question index is lowered later,
        // inside the try block.
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        if (mSurvey != null) {
            // The null-answer flag is changed only for the duration of this lookup. The finally
            // block puts the caller's setting back even when parsing throws.
            boolean oldTreatIsNullAnswersAsNull = mSurvey.getTreatIsNullAnswersAsNull();
            try {
                inQuesIdx -= 1;
                mSurvey.setTreatIsNullAnswersAsNull(inTakeNullIntoAccount);
                if (mSurvey.WasAnswered(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                    String answerString = mSurvey.GetSubjectAnswerData(inQuesIdx, currentIter, inTakeNullIntoAccount);
                    if (answerString != null) {
                        eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
                        switch (currQuesType) {
                            case eqtNumeric:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(XMLConvert.ToDecimal(answerString));
                                }
                                break;
                            case eqtAmerican:
                                // The stored answer is 0-based. Without coding it is returned
                                // 1-based, so stored "2" yields 3.
                                outIsCode.argvalue = inAsCoding;
                                if (inAsCoding) {
                                    returnValue = DVar.Create(mSurvey.GetAnswerCode(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(Integer.parseInt(answerString) + 1);
                                }
                                break;
                            case eqtListSource:
                                RefObject<ListSourceAnswer[]> valueDisplay = new RefObject<ListSourceAnswer[]>(null);
                                mSurvey.SubjectAnswerValueDisplay(inQuesIdx, currentIter, valueDisplay);
                                if (valueDisplay.argvalue != null) {
                                    // Entries flagged as other-specify but not as the key hold an
                                    // answer ID, which is turned into its code. All other entries
                                    // are returned as their stored value.
                                    if (inTopicIndex == null) // No topic given: return all values
                                    {
                                        returnValuesArray = new DVar[valueDisplay.argvalue.length];
                                        for (int i = 0; i < valueDisplay.argvalue.length; i++) {
                                            if (valueDisplay.argvalue[i].getIsOtherSpecify() && !valueDisplay.argvalue[i].getIsOtherSpecifyKey()) {
                                                outIsCode.argvalue = true;
                                                returnValuesArray[i] = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(valueDisplay.argvalue[i].getValue())));
                                            } else {
                                                returnValuesArray[i] = DVar.Create(valueDisplay.argvalue[i].getValue());
                                            }
                                        }
                                    } else if (inTopicIndex < valueDisplay.argvalue.length) {
                                        if (valueDisplay.argvalue[inTopicIndex].getIsOtherSpecify() && !valueDisplay.argvalue[inTopicIndex].getIsOtherSpecifyKey()) {
                                            outIsCode.argvalue = true;
                                            returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(valueDisplay.argvalue[inTopicIndex].getValue())));
                                        } else {
                                            returnValue = DVar.Create(valueDisplay.argvalue[inTopicIndex].getValue());
                                        }
                                    }
                                }
                                break;

                            case eqtYesNo:
                                RefObject<Boolean> outIsOk = new RefObject<Boolean>(false);
                                int AnswerIdxByID = mSurvey.GetAnswerIdxByID(inQuesIdx, Integer.parseInt(answerString), outIsOk);
                                // True only when the ID resolves and maps to the first answer. An
                                // unknown ID yields false rather than an error.
                                returnValue = DVar.Create(outIsOk.argvalue && AnswerIdxByID == 0);

                                break;
                            case eqtDateTime:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    // The stored value is parsed as a long and converted with
                                    // Utils.FromNETFileTime.
                                    returnValue = DVar.Create(Utils.FromNETFileTime(Long.parseLong(answerString), true));
                                }
                                break;
                            case eqtMultiNumeric:
                            case eqtGPSQuestion:
                                returnValuesArray = HandleAnswerChoices(Utils.ToDoubleArray(mSurvey.SubjectAnswerChoicesDecimal(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, false, false);
                                break;
                            case eqtCounters:
                            case eqtMatrix:
                            case eqtStopper:
                                // Numeric list
                                returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, false, false);
                                break;
                            case eqtRating:
                            case eqtMultiTopics:
                            case eqtMultiSelect:
                                // Set the outIsCode
                                outIsCode.argvalue = inAsCoding;
                                // Get both codes and indices
                                returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, inAsCoding, !inAsCoding);
                                break;
                            case eqtMultiTopicsSelect:
                                // Get both codes and indices
                                outIsCode.argvalue = inAsCoding;
                                // Choices are stored per topic. With no topic, only the first
                                // topic's choices are returned.
                                int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, currentIter, false);

                                if (inTopicIndex == null) {
                                    returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(answerChoices[0]), inQuesIdx, null, inAsCoding, !inAsCoding);
                                } else {
                                    // The topic has already selected the row, so
                                    // HandleAnswerChoices receives no topic index.
                                    returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(answerChoices[inTopicIndex]), inQuesIdx, null, inAsCoding, !inAsCoding);
                                }
                                break;
                            case eqtMultiText:
                                String[] answerChoices2;
                                answerChoices2 = mSurvey.SubjectAnswerChoicesString(inQuesIdx, currentIter, false);
                                returnValuesArray = HandleAnswerChoices(answerChoices2, inQuesIdx, inTopicIndex, false, false);
                                break;

                            case eqtExpression:
                                returnValue = DVar.Create(answerString);
                                break;

                            case eqtScale:
                                returnValue = DVar.Create(Integer.parseInt(answerString));
                                break;

                            case eqtFreeText:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(answerString);
                                }
                                break;
                            case eqtNoQuestion:
                                returnValue = DVar.Create(answerString);
                                break;

                            default:
                                break;
                        }

                    }
                }
            } catch (Exception ex) {
                Logger.LogException("MegaGetAnswer", ex);

            } finally {
                // This always runs, so the flag change never outlives this call.
                mSurvey.setTreatIsNullAnswersAsNull(oldTreatIsNullAnswersAsNull);
            }
        }
        // The result is never null. Scalar answers, missing answers and a null mSurvey all come
        // back as a one-element array.
        if (returnValuesArray == null) {
            // If there was no answer put empty DVar
            if (returnValue == null) {
                returnValue = DVar.Create();
            }

            returnValuesArray = new DVar[1];
            returnValuesArray[0] = returnValue;
        }

        return returnValuesArray;
    }


    /**
     * Converts stored choices into script values. A null array gives null. Without a topic index,
     * every entry is converted. With one, only that entry is converted, and an index at or past
     * the array length gives null rather than an empty array.
     */
    private <T> DVar[] HandleAnswerChoices(T[] inAnswerChoices, int inQuesIndex, Integer inTopicIndex, boolean inAsCoding, boolean inAsUserIndex) {
        DVar[] retVal = null;
        if (inAnswerChoices != null) {
            if (inTopicIndex == null) {
                retVal = new DVar[inAnswerChoices.length];
                for (int i = 0; i < inAnswerChoices.length; ++i) {
                    retVal[i] = DVar.Create(inAnswerChoices[i]);
                    // Coding takes precedence over the user index. For example, stored index 2
                    // becomes GetAnswerCode(q, 2) with coding, or 3 with only the user index.
                    if (inAsCoding) {
                        retVal[i] = DVar.Create(mSurvey.GetAnswerCode(inQuesIndex, retVal[i].CastToInt()));
                    } else if (inAsUserIndex) {
                        retVal[i] = DVar.Create(retVal[i].CastToInt() + 1);
                    }
                }
            } else {
                if (inTopicIndex < inAnswerChoices.length) {
                    retVal = new DVar[] {DVar.Create(inAnswerChoices[inTopicIndex.intValue()])};
                    if (inAsCoding) {
                        retVal[0] = DVar.Create(mSurvey.GetAnswerCode(inQuesIndex, retVal[0].CastToInt()));
                    } else if (inAsUserIndex) {
                        retVal[0] = DVar.Create(retVal[0].CastToInt() + 1);
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Sets, or with no usable value clears, the answer to one question or one of its topics for
     * one iteration. Returns true only if something was stored or cleared.
     */
    @Override
    public boolean MegaSetAnswer(int inQuesIdx, Integer inTopicIndex, Integer inUserIterIdx, String inFullIteration, String inAdditionalData, boolean inIsCodesAnswers, DVar... inValues) {
        boolean retVal = false;
        // The iteration ID is resolved from the 1-based question index, before the decrement
        // below.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        // From here on the question and topic indexes are 0-based. For example, question 5, topic
        // 2 becomes 4, 1.
        inQuesIdx--;
        // The flag is forced off while values are converted and stored. The finally block restores
        // the caller's setting, even if a store throws.
        boolean oldTreatIsNullAnswersAsNull = mSurvey.getTreatIsNullAnswersAsNull();
        mSurvey.setTreatIsNullAnswersAsNull(false);
        try {
            if (inTopicIndex != null) {
                inTopicIndex--;
            }

            // A null or empty array, or an empty first value, is a clear request. Later values are
            // not inspected.
            if (inValues != null && inValues.length != 0 && !DVar.IsNullOrEmpty(inValues[0])) {
                eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
                boolean isSingle = inValues.length == 1;
                boolean isMutli = inValues.length >= 0;
                RefObject<Boolean> hasAnswer = new RefObject<Boolean>(false);
                String singleAnswer = null;
                double decAnswer = 0.0;
                int[] multiAnswerID = null;
                int[] multiAnswerNum = null;
                double[] multiAnswerDec = null;
                String[] multiAnswerString = null;
                // In code mode, only the first value is read and treated as an answer code.
                // Question types not listed here store nothing and return false.
                if (inIsCodesAnswers) {
                    switch (currQuesType) {
                        case eqtNumeric:
                        case eqtFreeText:
                        case eqtDateTime:
                        case eqtListSource:
                            String code = inValues[0].ToStr();
                            int ansID = mSurvey.GetAnswerIDByCode(inQuesIdx, code, hasAnswer);
                            if (hasAnswer.argvalue) {
                                mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, new int[] { ansID }, null, iterID);
                                retVal = true;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Collect the answer first, then store it according to the question's response type
                    switch (currQuesType) {
                        case eqtAmerican:
                        case eqtYesNo:
                            // Choice values go through GetAnswerIndexFromValue. A result of -1
                            // leaves hasAnswer false, so nothing is stored.
                            if (isSingle) {
                                DVar val = inValues[0];
                                int ansIdx = GetAnswerIndexFromValue(inQuesIdx, val);
                                if (ansIdx != -1) {
                                    singleAnswer = Integer.toString(ansIdx);
                                    hasAnswer.argvalue = true;
                                }
                            }
                            break;
                        case eqtNumeric:
                            if (isSingle) {
                                // A conversion failure is swallowed and leaves hasAnswer false.
                                // The call then only traces and returns false.
                                try {
                                    DVarDec decVal = (DVarDec) inValues[0].GetAsType(DVar.eVT.Deci);
                                    if (decVal != null) {
                                        decAnswer = (Double) decVal.getValue();
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            break;
                        case eqtFreeText:
                            if (isSingle) {
                                hasAnswer.argvalue = true;
                                singleAnswer = mSurvey.FormatResponse(inValues[0]);
                            }
                            break;
                        case eqtNoQuestion:
                        case eqtExpression:
                            // Only the first value is used, through ToString rather than
                            // FormatResponse. With several values, the single-answer store below
                            // skips it because isSingle is false.
                            hasAnswer.argvalue = true;
                            singleAnswer = inValues[0].ToString();
                            break;
                        case eqtScale:
                            if (isSingle) {
                                try {
                                    DVar val = inValues[0];
                                    if (val != null) {
                                        singleAnswer = Integer.valueOf(val.CastToInt()).toString();
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case eqtDateTime:
                            if (isSingle) {
                                try {
                                    DVarDateTime dateVal = (DVarDateTime) inValues[0].GetAsType(DVar.eVT.DaTi);
                                    if (dateVal != null) {
                                        // The date is adjusted by the survey first and then stored
                                        // as the number string from ToNETFileTime, not as
                                        // formatted text.
                                        Date date = mSurvey.FixTime((Date) dateVal.getValue());
                                        singleAnswer = Long.toString(Utils.ToNETFileTime(date, true));
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case eqtListSource:
                            if (isMutli) {
                                multiAnswerString = new String[inValues.length];
                                int idx = 0;
                                for (DVar value : inValues) {
                                    multiAnswerString[idx++] = value.ToString();
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiNumeric:
                            if (isMutli) {
                                // With a topic index, the current stored array is fetched and only
                                // that slot is replaced from the first value. The topic index must
                                // be within the array, or the write throws.
                                if (inTopicIndex != null) {
                                    multiAnswerDec = mSurvey.SubjectAnswerChoicesDecimal(inQuesIdx, iterID, true);
                                    Double numAns = DVar.SafeDec(inValues[0]);
                                    if (numAns != null) {
                                        multiAnswerDec[inTopicIndex] = numAns;
                                    }
                                } else {
                                    multiAnswerDec = new double[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Double numVal = DVar.SafeDec(value);
                                        if (numVal != null) {
                                            multiAnswerDec[idx++] = numVal;
                                        } else {
                                            // A value that cannot be read as a decimal is kept in
                                            // its position as -99999, so later values keep their
                                            // positions.
                                            multiAnswerDec[idx++] = kMissingDecimal;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtCounters:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerNum = mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, iterID, true);
                                    Integer ansNum = DVar.SafeInt(inValues[0]);
                                    if (ansNum != null) {
                                        multiAnswerNum[inTopicIndex] = ansNum;
                                    }
                                } else {
                                    multiAnswerNum = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Integer ansNum = DVar.SafeInt(value);
                                        // Only values that are already DVarInt are kept. Any other
                                        // value, even one SafeInt could read, becomes -1 in its
                                        // position.
                                        if (value instanceof DVarInt) {
                                            multiAnswerNum[idx++] = ansNum;
                                        } else {
                                            multiAnswerNum[idx++] = -1;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiTopics:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerID = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, true);
                                    multiAnswerID[inTopicIndex] = GetAnswerIndexFromValue(inQuesIdx, inValues[0]);
                                } else {
                                    multiAnswerID = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, value);
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMatrix:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerNum = mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, iterID, true);
                                    Integer ansNum = DVar.SafeInt(inValues[0]);
                                    if (ansNum != null) {
                                        multiAnswerNum[inTopicIndex] = ansNum;
                                    }
                                } else {
                                    multiAnswerNum = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Integer ansNum = DVar.SafeInt(value);
                                        if (ansNum != null) {
                                            multiAnswerNum[idx++] = ansNum;
                                        } else {
                                            // A non-numeric cell is stored as one above the
                                            // question's range maximum. For example, a range of
                                            // 1..5 stores 6.
                                            RefObject<Integer> minValue = new RefObject<Integer>(0);
                                            RefObject<Integer> maxValue = new RefObject<Integer>(0);
                                            mSurvey.GetRange(inQuesIdx, minValue, maxValue);
                                            multiAnswerNum[idx++] = maxValue.argvalue + 1;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiTopicsSelect:
                            // This type needs a topic index. The whole value list becomes that
                            // topic's selections and is stored through MultiMultiIDs below.
                            if (isMutli && inTopicIndex != null) {
                                multiAnswerID = new int[inValues.length];
                                int idx = 0;
                                for (DVar value : inValues) {
                                    multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, value);
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiText:
                        case eqtGPSQuestion:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerString = mSurvey.SubjectAnswerChoicesString(inQuesIdx, iterID, true);
                                    multiAnswerString[inTopicIndex] = mSurvey.FormatResponse(inValues[0]);
                                } else {
                                    multiAnswerString = new String[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        multiAnswerString[idx++] = mSurvey.FormatResponse(value);
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiSelect:
                        case eqtRating:
                            if (isMutli) {
                                multiAnswerID = new int[inValues.length];
                                int idx = 0;
                                for (DVar item : inValues) {
                                    multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, item);
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        default:
                            break;
                    }

                    // Storage follows the collected values. The single-value branches run first,
                    // and then the multi branch chooses a setter by the question's response type,
                    // not by its question type.
                    if (hasAnswer.argvalue) {
                        // The American index was collected as a string and is parsed back to a
                        // 0-based ID here. Yes/No falls through to the answer-data branch below.
                        if (currQuesType == eULQuestionType.eqtAmerican && singleAnswer != null) {
                            mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, new int[]{Integer.parseInt(singleAnswer)}, inAdditionalData, iterID);
                            retVal = true;
                        } else if (currQuesType == eULQuestionType.eqtNumeric) {
                            mSurvey.SetSubjectAnswerChoicesDecimal(inQuesIdx, new double[]{decAnswer}, iterID);
                            retVal = true;
                        } else if (isSingle && singleAnswer != null) {
                            mSurvey.SetSubjectAnswerData(inQuesIdx, singleAnswer, inAdditionalData, iterID);
                            retVal = true;
                        }
                        // A multi setter only stores when the matching array was filled above. For
                        // example, MultiNums with only multiAnswerDec set stores nothing.
                        if (isMutli) {
                            switch (mSurvey.GetResponseType(inQuesIdx)) {
                                case MultiIDs:
                                    if (multiAnswerID != null) {
                                        mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, multiAnswerID, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiNums:
                                    if (multiAnswerNum != null) {
                                        mSurvey.SetSubjectAnswerChoicesNumeric(inQuesIdx, multiAnswerNum, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiDecimals:
                                    if (multiAnswerDec != null) {
                                        mSurvey.SetSubjectAnswerChoicesDecimal(inQuesIdx, multiAnswerDec, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiTexts:
                                    if (multiAnswerString != null) {
                                        mSurvey.SetSubjectAnswerChoicesString(inQuesIdx, multiAnswerString, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case ValueDisplay:
                                    if (multiAnswerString != null) {
                                        mSurvey.SetSubjectAnswerValueDisplay(inQuesIdx, multiAnswerString, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiMultiIDs:
                                    // The topic index here is already 0-based.
                                    if (multiAnswerID != null && inTopicIndex != null) {
                                        mSurvey.SetSubjectAnswerChoicesMultiIDs(inQuesIdx, inTopicIndex, multiAnswerID, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // The topic index is shown 1-based, as the caller passed it, and -1 when
                        // no topic was given.
                        mSurvey.Trace(String.format("Could not set Answer of Question[%1$s], Choice[%2$s] using Values[%3$s]", 
                                mSurvey.GetQuestionVarName(inQuesIdx), 
                                inTopicIndex != null ? inTopicIndex + 1 : -1, 
                                JoinDVarForDisplay(inValues)));
                    }
                }
            } else {
                // Clearing with a topic index removes only that choice. Without one, the whole
                // answer for the iteration is cleared.
                if (inTopicIndex != null) {
                    mSurvey.ClearAnswerChoice(inQuesIdx, inTopicIndex, iterID);
                } else {
                    mSurvey.ClearAnswer(inQuesIdx, iterID);
                }
                retVal = true;
            }
        } finally {
            // Runs on every exit path, including exceptions thrown by the survey calls above.
            mSurvey.setTreatIsNullAnswersAsNull(oldTreatIsNullAnswersAsNull);
        }
        return retVal;
    }

    /**
     * Maps a script value to a 0-based answer index. Numbers are taken as 1-based, -1 stays -1
     * meaning no answer, and any other value type also gives -1.
     */
    private int GetAnswerIndexFromValue(int inQuesIdx, DVar inDVar) {
        int retVal = -1;
        if (inDVar instanceof DVarInt) {
            // For example, 3 gives 2 and -1 stays -1. A value of 0 gives -1.
            if (((Integer)inDVar.getValue()).intValue() == -1) {
                retVal = -1;
            } else {
                retVal = ((Integer)inDVar.getValue()).intValue() - 1;
            }
        } else if (inDVar instanceof DVarDec) {
            if (((Double)inDVar.getValue()).doubleValue() == -1) {
                retVal = -1;
            } else {
                // Decimals are truncated before the shift. For example, 2.7 gives 1.
                retVal = ((Double)inDVar.getValue()).intValue() - 1;
            }
        } else if (inDVar instanceof DVarStr) {
            RefObject<Boolean> hasAnswer = new RefObject<Boolean>(false);
            retVal = mSurvey.GetAnswerIdx(inQuesIdx, (String)inDVar.getValue(), hasAnswer);
            // Text is matched against the answer texts first. Only when that fails is it read as a
            // 1-based number. For example, "4" with no answer text "4" gives 3. Text that is not
            // numeric stays -1.
            if (retVal == -1) {
                DVar ansContent = inDVar.GetAsType(DVar.eVT.Int);
                if (ansContent != null) {
                    try {
                        if (!ansContent.getIsEmpty()) {
                            retVal = (Integer)ansContent.getValue();
                            retVal--;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public void FlagInterview(String inComment) {
        mSurvey.FlagInterview(inComment);
    }

    @Override
    public void ClearFlag() {
        mSurvey.ClearFlag();
    }

    @Override
    public boolean ReRandomizeIterations(int inChapterIdx) {
        // The script's chapter number is 1-based.
        return mSurvey.ReRandomizeIterations(inChapterIdx - 1);
    }

    @Override
    public IIntentInfo CreateIntentInfo() {
        return new IntentInfoImpl();
    }

    @Override
    public boolean StartIntent(String inTicket, IIntentInfo inInfo) {
        return mSurvey.StartIntent(inTicket, inInfo);
    }

    @Override
    public IVariables GetPropertySurvey() {
        return mSurvey.GetPropertySurvey();
    }

    @Override
    public IVariables GetPropertyQuestion(int inQuesIdx) {
        return GetPropertyQuestionInner(inQuesIdx, null, null);
    }

    @Override
    public IVariables GetPropertyQuestionIter(int inQuesIdx, int inIterationIndex) {
        return GetPropertyQuestionInner(inQuesIdx, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyQuestionIter(int inQuesIdx, String inIterationValue) {
        return GetPropertyQuestionInner(inQuesIdx, null, inIterationValue);
    }

    /**
     * Exactly one of the iteration index or the iteration value is given, or neither for the
     * current iteration. GetIterID receives the 1-based question index, and the survey receives
     * the 0-based one.
     */
    private IVariables GetPropertyQuestionInner(int inQuesIdx, Integer inIterIdx, String inIter) {
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        // For example, question 1 is passed to the survey as index 0.
        return mSurvey.GetPropertyQuestion(inQuesIdx - 1, iterID);
    }

    @Override
    public IVariables GetPropertyAnswer(int inQuesIdx, int inAnswerIdx) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, null, null);
    }

    @Override
    public IVariables GetPropertyAnswerIter(int inQuesIdx, int inAnswerIdx, int inIterationIndex) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyAnswerIter(int inQuesIdx, int inAnswerIdx, String inIterationValue) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, null, inIterationValue);
    }

    private IVariables GetPropertyAnswerInner(int inQuesIdx, int inAnswerIdx, Integer inIterationIndex, String inIterationValue) {
        String iterID = GetIterID(inQuesIdx, inIterationIndex, inIterationValue);
        // The answer index is shifted to 0-based along with the question index. For example,
        // question 2, answer 3 becomes 1, 2.
        return mSurvey.GetPropertyAnswer(inQuesIdx - 1, inAnswerIdx - 1, iterID);
    }

    @Override
    public IVariables GetPropertyTopic(int inQuesIdx, int inTopicIndex) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, null, null);
    }

    @Override
    public IVariables GetPropertyTopicIter(int inQuesIdx, int inTopicIndex, int inIterationIndex) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyTopicIter(int inQuesIdx, int inTopicIndex, String inIterationValue) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, null, inIterationValue);
    }

    private IVariables GetPropertyTopicInner(int inQuesIdx, int inTopicIndex, Integer inIterationIndex, String inIterationValue) {
        String iterID = GetIterID(inQuesIdx, inIterationIndex, inIterationValue);
        return mSurvey.GetPropertyTopic(inQuesIdx - 1, inTopicIndex - 1, iterID);
    }

    @Override
    public String[] GetAttachedFiles(int inQuesIndex) {
        return GetAttachedFilesInner(inQuesIndex, null, null);
    }

    @Override
    public String[] GetAttachedFilesIter(int inQuesIndex, int inIterationIndex) {
        return GetAttachedFilesInner(inQuesIndex, inIterationIndex, null);
    }

    @Override
    public String[] GetAttachedFilesIter(int inQuesIndex, String inIterationValue) {
        return GetAttachedFilesInner(inQuesIndex, null, inIterationValue);
    }


  public void SetQuestionReadOnly(int inQuesIndex, boolean inValue) {
    mSurvey.SetQuestionReadOnly(inQuesIndex - 1, inValue);
  }

  public void SetChapterReadOnly(int inChapterIndex, boolean inValue) {
    mSurvey.SetChapterReadOnly(inChapterIndex - 1, inValue);
  }

  @Override
  public int[] GetChaptersRandomOrder(int inChapterIndex) {
    return mSurvey.GetChaptersRandomOrder(inChapterIndex - 1);
  }

  @Override
  public void SetChapterTextFormat(int inChapterIndex, DVar... inValues) {
    // Exceptions are swallowed, so an out-of-range chapter leaves the text unchanged without
    // error.
    int ChapterIndex = inChapterIndex - 1;
    try {
      mSurvey.SetChapterDisplayTextFormat(ChapterIndex, inValues);
    } catch (Exception ex) {
    }
  }

  @Override
  public void SetChapterText(int inChapterIndex, String inText) {
    int ChapterIndex = inChapterIndex - 1;
    try {
      mSurvey.SetChapterDisplayText(ChapterIndex, inText);
    } catch (Exception ex) {
    }
  }

  @Override
  public String GetChapterText(int inChapterIndex) {
    // Returns "" when the chapter cannot be read.
    String RetVal = "";
    int ChapterIndex = inChapterIndex - 1;
    try {
      RetVal = mSurvey.GetChapterDisplayText(ChapterIndex);
    } catch (Exception ex) {
    }
    return RetVal;
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex) {
    return DoGetChapterOriginalText(inChapterIndex, null, null);
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex, boolean inPlainText) {
    return DoGetChapterOriginalText(inChapterIndex, inPlainText, null);
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex, boolean inPlainText, int inLanguageID) {
    return DoGetChapterOriginalText(inChapterIndex, inPlainText, inLanguageID);
  }

  /**
   * A null argument is forwarded as null, meaning the caller did not specify plain-text mode or
   * language. Any failure returns "".
   */
  private String DoGetChapterOriginalText(int inChapterIndex, Boolean inPlainText, Integer inLanguageID) {
    String RetVal = "";
    int ChapterIndex = inChapterIndex - 1;
    try {
      RetVal = mSurvey.GetChapterText(ChapterIndex, inPlainText, inLanguageID);
    } catch (Exception ex) {
    }
    return RetVal;
  }

  static class IntentInfoImpl implements IIntentInfo {
    VariableInfo mVars = new VariableInfo(true);
    String mAction;
    int mFlags;
    String mClassName;
    String mPackageName;
    /**
     * Once mIntent exists, setPackageName and setClassName are ignored, so a launch intent's
     * target cannot be overwritten.
     */
    Intent mIntent; // Either set by SetLaunchIntentForPackage or created in CreateIntent.

    public IntentInfoImpl() {
    }

    /**
     * Only the extras are copied, each wrapped by DVar.Create; action, flags and target stay
     * unset. A null intent or one with no extras leaves mVars empty.
     */
    public IntentInfoImpl(Intent inIntent) {
      Bundle ExtraData;
      if (inIntent != null) {
        ExtraData = inIntent.getExtras();
        if (ExtraData != null) {
          Set<String> KeysSet = ExtraData.keySet();
          for (Iterator<String> iter = KeysSet.iterator(); iter.hasNext();) {
            String Key = iter.next();
            mVars.SetCustomVariable(Key, DVar.Create(ExtraData.get(Key)));
          }
        }
      }
    }


    public IVariables getExtras() {
      return mVars;
    }

    public String getPackageName() {
      return mPackageName;
    }

    public void setPackageName(String inValue) {
      // Ignored after SetLaunchIntentForPackage or CreateIntent has built mIntent.
      if (mIntent == null) {
        mPackageName = inValue;
      }
    }

    public String getAction() {
      return mAction;
    }

    public void setAction(String inValue) {
      mAction = inValue;
    }

    public int getFlags() {
      return mFlags;
    }

    public void setFlags(int inValue) {
      mFlags = inValue;
    }

    public String getClassName() {
      return mClassName;
    }

    public void setClassName(String inValue) {
      if (mIntent == null) {
        mClassName = inValue;
      }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity. The call
     * after it then throws, the catch returns false, and mIntent is left null so CreateIntent
     * still builds a fresh intent.
     */
    public boolean SetLaunchIntentForPackage(String inName) {
      boolean RetVal = false;
      try {
        PackageManager ppm = STGApp.getInstance().getPackageManager();
        mIntent = ppm.getLaunchIntentForPackage(inName);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This clears the flags the platform put on the launch intent. Flags from setFlags are
        // applied later, in CreateIntent.
        mIntent.setFlags(0);
        RetVal = true;
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * mIntent is reused, so repeated calls change and return the same Intent instance. Later
     * setters only take effect through another call.
     */
    public Intent CreateIntent() {
      if (mIntent == null) {
        mIntent = new Intent();
      }
      // With both names set, a specific component is targeted. With only the package set, the
      // intent is limited to that package. A class name without a package is not applied.
      if (mPackageName != null) {
        if (mClassName != null) {
          mIntent.setClassName(mPackageName, mClassName);
        } else {
          mIntent.setPackage(mPackageName);
        }
      }
      // Only positive values are applied. Zero or a negative value leaves the intent's current
      // flags unchanged.
      if (mFlags > 0) {
        mIntent.setFlags(mFlags);
      }
      if (mAction != null) {
        mIntent.setAction(mAction);
      }
      // set the extra
      if ((mVars != null) && (mVars.getHasData())) {
        for (String key : mVars.getNames()) {
          DVar v = mVars.GetCustomVariable(key);
          switch (v.getType()) {
            case Bool:
              mIntent.putExtra(key, ((DVarBool) v).getBoolValue());
              break;
            case Deci:
              mIntent.putExtra(key, ((DVarDec) v).getDecValue());
              break;
            case Int:
              mIntent.putExtra(key, ((DVarInt) v).getIntValue());
              break;
            case Str:
              mIntent.putExtra(key, ((DVarStr) v).getStrValue());
              break;
            default:
              break;
          }
        }
      }
      return mIntent;
    }
  }

  @Override
  public String[] GetAttachedFilesNames(int inQuesIndex) {
    return GetAttachedFilesNamesInner(inQuesIndex, null, null);
  }

  @Override
  public String[] GetAttachedFilesNamesIter(int inQuesIndex, int inIterationIndex) {
    return GetAttachedFilesNamesInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public String[] GetAttachedFilesNamesIter(int inQuesIndex, String inIterationValue) {
    return GetAttachedFilesNamesInner(inQuesIndex, null, inIterationValue);
  }

  /**
   * Each of the index and value overloads passes null for the other form. GetIterID receives the
   * 1-based question index, while mSurvey gets it minus one.
   */
  private String[] GetAttachedFilesNamesInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFilesNames(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetAttachedFilesCount(int inQuesIndex) {
    return GetAttachedFilesCountInner(inQuesIndex, null, null);
  }

  @Override
  public int GetAttachedFilesCountIter(int inQuesIndex, int inIterationIndex) {
    return GetAttachedFilesCountInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetAttachedFilesCountIter(int inQuesIndex, String inIterationValue) {
    return GetAttachedFilesCountInner(inQuesIndex, null, inIterationValue);
  }

  private int GetAttachedFilesCountInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFilesCount(inQuesIndex - 1, IterationValue);
  }


  @Override
  public int GetAttachmentSizeInKB(String inAttachName) {
    return mSurvey.GetAttachmentSizeInKB(inAttachName);
  }

  @Override
  public int GetRecordingLengthInSeconds(String inAttachName) {
    return mSurvey.GetRecordingLengthInSeconds(inAttachName);
  }

  @Override
  public DVar ParseDate(String inDateFormat, String inDate) {
    return DoParseDate(inDateFormat, inDate, null);
  }

  @Override
  public DVar ParseDate(String inDateFormat, String inDate, boolean inInvariant) {
    return DoParseDate(inDateFormat, inDate, inInvariant);
  }

  /**
   * An explicit flag picks US or the device default locale. With no flag, the global
   * Helper.sULInvariantLocaleNewMode decides, and in that case the plain constructor also uses the
   * default locale.
   */
  private DVar DoParseDate(String inDateFormat, String inDate, Boolean inInvariant) {
    SimpleDateFormat sdf;
    if (inInvariant != null) {
      if (inInvariant) {
        sdf = new SimpleDateFormat(inDateFormat, Locale.US);
      } else {
        sdf = new SimpleDateFormat(inDateFormat, Locale.getDefault());
      }
    } else {
      boolean CultureInvariant = (Helper.sULInvariantLocaleNewMode);
      if (CultureInvariant) {
        sdf = new SimpleDateFormat(inDateFormat, Locale.US);
      } else {
        sdf = new SimpleDateFormat(inDateFormat);
      }
    }
    DVar RetVal;
    try {
      // Unparseable input, including text that does not match the pattern, yields an empty DVar
      // instead of an exception.
      RetVal = DVar.Create(sdf.parse(inDate));
    } catch (Exception Ex) {
      RetVal = DVar.Create();
    }
    return RetVal;
  }

  @Override
  public void SetInterviewExtraField(eInterviewExtraField inField, DVar inValue) {
    mSurvey.SetInterviewExtraField(inField, inValue);
  }

  @Override
  public DVar GetInterviewExtraField(eInterviewExtraField inField) {
    return mSurvey.GetInterviewExtraField(inField);
  }

  @Override
  public void ViewAttachment(String inAttachmentName) {
    mSurvey.ViewAttachment(inAttachmentName);
  }

  @Override
  public void NetDurationMeasureStart(String inKey) {
    mSurvey.NetDurationMeasureStart(inKey);
  }

  @Override
  public int NetDurationMeasureStop(String inKey) {
    return mSurvey.NetDurationMeasureStop(inKey);
  }

  @Override
  public int NetDurationMeasureValue(String inKey) {
    return mSurvey.NetDurationMeasureValue(inKey);
  }

  @Override
  public void NetDurationMeasureClear(String inKey) {
    mSurvey.NetDurationMeasureClear(inKey);
  }

  @Override
  public int getNetDuration() {
    return mSurvey.getNetDuration();
  }

  @Override
  public DVar GetQuestionTimestamp(int inQuesIndex) {
    return GetQuestionTimestampInner(inQuesIndex, null, null);
  }

  @Override
  public DVar GetQuestionTimestampIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionTimestampInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public DVar GetQuestionTimestampIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionTimestampInner(inQuesIndex, null, inIterationValue);
  }

  private DVar GetQuestionTimestampInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionTimestamp(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetQuestionVisitCount(int inQuesIndex) {
    return GetQuestionVisitCountInner(inQuesIndex, null, null);
  }

  @Override
  public int GetQuestionVisitCountIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionVisitCountInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetQuestionVisitCountIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionVisitCountInner(inQuesIndex, null, inIterationValue);
  }

  private int GetQuestionVisitCountInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionVisitCount(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetQuestionDuration(int inQuesIndex) {
    return GetQuestionDurationInner(inQuesIndex, null, null);
  }

  @Override
  public int GetQuestionDurationIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionDurationInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetQuestionDurationIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionDurationInner(inQuesIndex, null, inIterationValue);
  }

  private int GetQuestionDurationInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionDuration(inQuesIndex - 1, IterationValue);
  }

  @Override
  public void ResetAnswerTextProps(int inQuesIndex, int inAnswerIndex) {
    mSurvey.ResetAnswerTextProps(inQuesIndex - 1, inAnswerIndex - 1);
  }

  @Override
  public void ResetTopicTextProps(int inQuesIndex, int inTopicIndex) {
    mSurvey.ResetTopicTextProps(inQuesIndex - 1, inTopicIndex - 1);
  }

  @Override
  public void SetAnswerColor(int inQuesIndex, int inAnswerIndex, String inHtmlColor) {
    // The colour string is converted by Utils.ColorFromHTML before the answer is updated.
    mSurvey.SetAnswerColor(inQuesIndex - 1, inAnswerIndex - 1, Utils.ColorFromHTML(inHtmlColor));
  }

  @Override
  public void SetAnswerBold(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerBold(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetAnswerUnderline(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerUnderline(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetAnswerItalic(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerItalic(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetTopicColor(int inQuesIndex, int inTopicIndex, String inHtmlColor) {
    // Same HTML colour conversion as for answers.
    mSurvey.SetTopicColor(inQuesIndex - 1, inTopicIndex - 1, Utils.ColorFromHTML(inHtmlColor));
  }

  @Override
  public void SetTopicBold(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicBold(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public void SetTopicUnderline(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicUnderline(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public void SetTopicItalic(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicItalic(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public int[] GetQuestionsRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionsRandomOrder(inQuesIndex - 1);
  }

  @Override
  public int[] GetQuestionAnswersRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionAnswersRandomOrder(inQuesIndex - 1);
  }

  @Override
  public int[] GetQuestionTopicsRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionTopicsRandomOrder(inQuesIndex - 1);
  }

  /**
   * Same iteration resolution as the other *Inner helpers; only the question index is shifted.
   */
  private String[] GetAttachedFilesInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFiles(inQuesIndex - 1, IterationValue);
  }

  /**
   * Read-only view of one DataRow. A null row is valid and behaves as an empty collection.
   */
  static class PropCollectionImpl implements IPropsCollection {
    protected DataRow mRow = null;

    public PropCollectionImpl(DataRow inRow) {
      mRow = inRow;
    }

    public boolean getHasData() {
      return (mRow != null);
    }

    /**
     * Never returns null. A missing row or a failed lookup gives an empty DVar.
     */
    public DVar ginItem(String inPropName) {
      DVar RetVal = null;
      try {
        if (mRow != null) {
          RetVal = DVar.Create(mRow.ginItem(inPropName));
        }
      } catch (Exception ex) {
      }
      if (RetVal == null) {
        RetVal = DVar.Create();
      }
      return RetVal;
    }

    public int getPropCount() {
      // Returns zero when there is no row or the row has no table.
      return ((mRow != null) && (mRow.getTable() != null)) ? mRow.getTable().getColumnCount() : 0;
    }

    /**
     * Names follow column order, so position i matches column i. With no row or table, an empty
     * array is returned, not null.
     */
    public String[] getPropNames() {
      String[] RetVal;
      if ((mRow != null) && (mRow.getTable() != null)) {
        RetVal = new String[mRow.getTable().getColumnCount()];
        for (int i = 0; i < mRow.getTable().getColumnCount(); i++) {
          RetVal[i] = mRow.getTable().GetColumn(i).getName();
        }
      } else {
        RetVal = new String[0];
      }
      return RetVal;
    }
  }

  static class LocationPropImpl extends PropCollectionImpl implements ILocationProps {

    public LocationPropImpl(DataRow inRow) {
      super(inRow);
    }

    /**
     * The stored value is converted to Int before it is read. -1 means no row, or that the lookup
     * or conversion failed.
     */
    public int getLocationID() {
      int RetVal = -1;
      try {
        if (getHasData()) {
          RetVal = ((DVarInt) mRow.ginItem("__STG_ID").GetAsType(
              DVar.eVT.Int)).getIntValue();
        } else {
          RetVal = -1;
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Same conversion and -1 fallback as getLocationID, using the "__STG_NUM" column.
     */
    public int getLocationNum() {
      int RetVal = -1;
      try {
        if (getHasData()) {
          RetVal = ((DVarInt) mRow.ginItem("__STG_NUM").GetAsType(
              DVar.eVT.Int)).getIntValue();
        } else {
          RetVal = -1;
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Returns "" when there is no row or the lookup throws.
     */
    public String getLocationName() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_NAME").ToString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }
  }
}
