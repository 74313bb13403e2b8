package jaltadex.zenrimex.android;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.eAskButtons;
import jaltadex.zenrimex.userlogic.interfaces.eAskResult;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import org.mozilla.javascript.NativeObject;

/**
 * Bridge between script code and the survey. Public methods take 1-based question and answer
 * indices and subtract 1 before calling mSurvey, so question 1 is index 0 there.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {
	/**
	 * AnswerCode, InnerAnswerText and InnerAdditionalValue tolerate a null mSurvey and return an
	 * empty result. The other methods dereference it directly.
	 */
	IUserLogicSurveyInterface mSurvey;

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
			if (answerChoices[i] != -99999.0) {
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
				String val = mSurvey.GetSubjectAnswerOtherSpec(i, (String) null, answerIdentifier, iterID);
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
		ClearWasAnsweredInner(inQuesIdx, (Integer) null, (String) inFullIteration);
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
}
