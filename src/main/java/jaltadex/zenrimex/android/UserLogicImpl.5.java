package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarDateTime;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceImpl;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import org.mozilla.javascript.NativeObject;

public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

	IUserLogicSurveyInterface mSurvey;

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
					null, false);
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
					inQuesIdx, null, false);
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
					inQuesIdx, null, false);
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
					inQuesIdx, null, false);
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
}
