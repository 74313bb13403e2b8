/*
 * Runs quality-control checks on the interview held by an ExecuteEngine and records the results on
 * its current subject: a long word of eQualityControlFlagNew bits, a single legacy
 * eQualityControlFlag value with one comment, and a comment string for each flag. Interview-level
 * checks run through FlagSubjectIfNeeded. Question-level checks run once per answer through
 * FlagQuestion, which adds to a caller-owned QCCounters; FlagSurveyWithCounters then turns the
 * answer-code and partial-racing totals into flags. GeSurveyQuestionsFlags and
 * GetQCFlagsForQuestion decide which question checks apply, and changes reach the engine through
 * OnSurveyQCFlagChanged with a QCSurveyFlags snapshot. Each public method catches its own
 * exceptions, so a failing check stops quietly instead of raising an error.
 */
package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.eQualityControlFlag;
import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.android.eSurveyQualityControlQuestionFlags;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.userlogic.interfaces.IQCQuestionsCounts;
import jaltadex.zenrimex.userlogic.interfaces.IQCSurveyFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zenrimex.jaltadex.rootlib.RootLibWrapper;

/**
 * Holds only static helpers and one constant, so all flag state lives on the engine's current
 * subject and in the QCCounters the caller passes in.
 */
public class QCUtils
{

	/**
	 * inFlag is a bitmask of eQualityControlFlagNew values that selects which interview-level
	 * checks to run. Nothing runs when the survey is set to skip QC for completed subjects and the
	 * current subject was edited on the client; both conditions must hold for the skip.
	 */
	public static void FlagSubjectIfNeeded(long inFlag, ExecuteEngine inSurvey)
	{
		if (inSurvey.getSurvey().getDoNotRunQCFlagsForCompletedSubjects() && (inSurvey.getCurrentSubject().getWasEditedOnClient()))		
		{
			return;
		}
		
		FlagSubjectIfNeededInner(inFlag,inSurvey);
	}
		
	/**
	 * Runs each selected check in a fixed order and sends a single change notification at the end,
	 * however many checks fired.
	 */
	private static void FlagSubjectIfNeededInner(long inFlag, ExecuteEngine inSurvey)
	{
		// The check results are OR-ed together, so the notification is sent once any check reports
		// true. Some checks return true each time their condition holds, such as FlagByDuration.
		// Others return true only when they set a bit that was not already set.
		boolean wasFlaggedNow = false;
		// An exception in any check stops the remaining checks and skips the notification below.
		try
		{
			
			// Mask test: with inFlag holding only the ByDuration and OddHours bits, only those two
			// checks run and every other branch is skipped.
			if ((eQualityControlFlagNew.ByDuration.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByDuration(inSurvey);
			}

			if ((eQualityControlFlagNew.ByNoGps.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagNoGPS(inSurvey);
			}

			if ((eQualityControlFlagNew.OddHours.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByOddHours(inSurvey);
			}

			if ((eQualityControlFlagNew.TooManySessions.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByTooManySessions(inSurvey);
			}

			if ((eQualityControlFlagNew.ByNoSilentRecordings.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByNoSilentRecordings(inSurvey);
			}
			
			if ((eQualityControlFlagNew.ByDeviceRooted.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByDeviceRooted(inSurvey);
			}
			
			if ((eQualityControlFlagNew.ByBacktracking.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByBacktracking(inSurvey);
			}
			
			if ((eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue() & inFlag) != 0)
			{
				wasFlaggedNow |= FlagByGPSCapturedAtEnd(inSurvey);
			}
			
			// The snapshot reads the subject's word after all checks ran, so it includes bits set
			// earlier in the interview as well as the ones set now.
			if (wasFlaggedNow)
			{
				inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(inSurvey.getCurrentSubject().getQualityControlFlagNew(), inSurvey.getQCCounters()));
			}
		}
		catch (Exception Ex)
		{

		}
	}

	/**
	 * True when either the legacy single flag or the bit word differs from its not-flagged value,
	 * so subjects flagged only in the old scheme still count.
	 */
	public static boolean IsSubjectFlagedWithAnyFlag(Subject inSubject)
	{
		return (inSubject.getQualityControlFlag() != eQualityControlFlag.NotFlagged.getValue() || 
				inSubject.getQualityControlFlagNew() != eQualityControlFlagNew.NotFalgged.getValue());
	}
	
	/**
	 * Builds one line per set bit, each ending in CRLF, in the declaration order of
	 * eQualityControlFlagNew.values(). For example, a word with the ByDuration and ByNoGps bits
	 * gives their two names on separate lines. The legacy flag's name is added only when the bit
	 * word holds the not-flagged value.
	 */
	public static String GetQCFlagsPrettyString(Subject inSubject)
	{
		StringBuilder sb = new StringBuilder();
		for (eQualityControlFlagNew flag : eQualityControlFlagNew.values())
		{
			// An enum member whose value is zero can never pass this AND test, so it is never
			// listed.
			if (((inSubject.getQualityControlFlagNew() & flag.getValue()) != 0))
			{
				sb.append(flag.toString());
				sb.append("\r\n");
			}
		}		
		// Falls back to the legacy flag's name so that subjects flagged only in the old scheme
		// still produce text.
		if (inSubject.getQualityControlFlagNew() == eQualityControlFlagNew.NotFalgged.getValue() && (inSubject.getQualityControlFlag() != eQualityControlFlag.NotFlagged.getValue()))
		{
			sb.append(eQualityControlFlag.forValue(inSubject.getQualityControlFlag()).toString());
		}
		return sb.toString();
	}

	/**
	 * Builds the survey-level question-check mask from survey settings. Most checks need both an
	 * enabling setting and a positive threshold, because a threshold of zero could never be
	 * exceeded. Any exception returns the bits collected so far.
	 */
	public static long GeSurveyQuestionsFlags(Survey inSurvey)
	{
		long retVal = eSurveyQualityControlQuestionFlags.None.getValue();
		try
		{
			if (inSurvey.getFlagQuestionTakingTooLong() && inSurvey.getFlagQuestionTakingTooLongLength() > 0)
			{
				retVal |= eSurveyQualityControlQuestionFlags.QuestionTakingTooLong.getValue();
			}

			if (inSurvey.getFlagIfFreeTextCharLessThan() > 0)
			{
				retVal |= eSurveyQualityControlQuestionFlags.ShortOpenEndededAnswer.getValue();
			}

			if (inSurvey.getFlagSingleChoice())
			{
				retVal |= eSurveyQualityControlQuestionFlags.StraightLining.getValue();
			}

			// An answer code of -1 turns this check off, and so does a percentage of zero or less.
			if (inSurvey.getFlagByAnswerCodeCode() != -1 && inSurvey.getFlagByAnswerCodePrecentage() > 0)
			{
				retVal |= eSurveyQualityControlQuestionFlags.AnswerCode.getValue();
			}

			// Partial racing needs the feature switch, a positive count threshold and a positive
			// seconds threshold. A zero seconds threshold could never be undercut by a duration.
			if (inSurvey.getFlagByPartialRacing() && inSurvey.getFlagByPartialRacingCount() > 0 && inSurvey.getFlagByPartialRacingSeconds() > 0)
			{
				retVal |= eSurveyQualityControlQuestionFlags.QuestionAnsweredTooFast.getValue();
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * Clears only these four question-level bits and their comments or columns. Every other bit,
	 * the legacy flag and the counters stay as they are.
	 */
	public static void ClearSurveyQuestionsFlags(ExecuteEngine inSurvey)
	{
		try
		{
			ClearSubjectFlag(eQualityControlFlagNew.StraightLining, inSurvey);
			ClearSubjectFlag(eQualityControlFlagNew.ShortOpenEnededAnswer, inSurvey);
			ClearSubjectFlag(eQualityControlFlagNew.ByAnswerCode, inSurvey);
			ClearSubjectFlag(eQualityControlFlagNew.FlaggedByPartialRacing, inSurvey);
		}
		catch (Exception Ex)
		{

		}
	}

	/**
	 * Translates the survey-level mask from GeSurveyQuestionsFlags into per-question
	 * eQualityControlFlagNew bits. The two enums are separate bit spaces, so bits are mapped one
	 * by one rather than copied. The result is what FlagQuestion expects as inFlagsToCheck. Which
	 * bits pass depends on the question type and on question settings.
	 */
	public static long GetQCFlagsForQuestion(long inSurveyFlags, ExecuteQuestion inQuestion)
	{
		long retVal = eQualityControlFlagNew.NotFalgged.getValue();
		try
		{
			// Taking-too-long and partial racing are mapped before the switch, so they apply to
			// every question type, including types the switch does not list.
			if (Utils.IsFlagSet(inSurveyFlags, eSurveyQualityControlQuestionFlags.QuestionTakingTooLong.getValue()))
			{
				retVal |= eQualityControlFlagNew.ByQuestionTakingTooLong.getValue();
			}
			
			if (Utils.IsFlagSet(inSurveyFlags, eSurveyQualityControlQuestionFlags.QuestionAnsweredTooFast.getValue()))
			{
				retVal |= eQualityControlFlagNew.FlaggedByPartialRacing.getValue();
			}

			// The answer-code bit needs both the survey-level bit and the question's own relevance
			// setting. The free-text, numeric and date types further require the question to have
			// codes.
			boolean FlagQuestionsByAnswerCode = (((eSurveyQualityControlQuestionFlags.AnswerCode.getValue()) & inSurveyFlags) != 0 && inQuestion.getLogicQuestion().getIsRelevantForFlagByAnswerCode());

			switch (inQuestion.getQuestionType())
			{
				case eqtYesNo:
				case eqtRating:
				case eqtMultiTopicsSelect:
				case eqtMultiSelect:
				case eqtAmerican:
				{
					if (FlagQuestionsByAnswerCode)
					{
						retVal |= eQualityControlFlagNew.ByAnswerCode.getValue();
					}
					break;
				}
				case eqtMultiText:
				{
					// Grid text questions get the short-answer check only when the survey also
					// enables it for grids.
					if (((eSurveyQualityControlQuestionFlags.ShortOpenEndededAnswer.getValue()) & inSurveyFlags) != 0 && inQuestion.getLogicQuestion().getSurvey().getApplyOpenEndedFlagForGrid())
					{
						retVal |= eQualityControlFlagNew.ShortOpenEnededAnswer.getValue();
					}
					break;
				}
				case eqtFreeText:
				{
					// Signature, paint-on-image and answer-from-list free-text questions are
					// excluded, because their stored text is not typed by the interviewer.
					if ((!(inQuestion.getLogicQuestion().getShowAsSignature()) && !(inQuestion.getLogicQuestion().getShowAsPaintOnImage()) && !(inQuestion.getLogicQuestion().getAnswerFromList()) && ((eSurveyQualityControlQuestionFlags.ShortOpenEndededAnswer.getValue()) & inSurveyFlags) != 0))
					{
						retVal |= eQualityControlFlagNew.ShortOpenEnededAnswer.getValue();
					}

					if (FlagQuestionsByAnswerCode && inQuestion.getLogicQuestion().getHasCodes())
					{
						retVal |= eQualityControlFlagNew.ByAnswerCode.getValue();
					}
					break;
				}
				case eqtMultiTopics:
				{
					// Straight-lining applies only to this single-choice grid type, because it
					// compares answers across the topics of one grid.
					if (((eSurveyQualityControlQuestionFlags.StraightLining.getValue()) & inSurveyFlags) != 0)
					{
						retVal |= eQualityControlFlagNew.StraightLining.getValue();
					}

					if (FlagQuestionsByAnswerCode)
					{
						retVal |= eQualityControlFlagNew.ByAnswerCode.getValue();
					}
					break;
				}
				case eqtNumeric:
				case eqtDateTime:
				{
					if (FlagQuestionsByAnswerCode && inQuestion.getLogicQuestion().getHasCodes())
					{
						retVal |= eQualityControlFlagNew.ByAnswerCode.getValue();
					}
					break;
				}
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * Evaluates one answer against the checks in inFlagsToCheck and adds the results to
	 * inCounters. The same counters object must be passed for every question of the interview,
	 * because the counts act both as totals for FlagSurveyWithCounters and as indexes that limit
	 * the comment text. Unanswered questions change no counter.
	 */
	public static void FlagQuestion(QCCounters inCounters, long inFlagsToCheck, SubjectAnswer inAnswer, ExecuteQuestion inQuestion)
	{
		boolean wasAnswered = inAnswer.getHasData();
		try
		{
			if (wasAnswered)
			{
				// Only questions that were actually shown and are not silent take part.
				// PartialRacingTotal counts every eligible answer, and PartialRacingCount counts
				// those answered faster than the threshold. Both feed the percentage computed
				// later.
				if (Utils.IsFlagSet(inFlagsToCheck, eQualityControlFlagNew.FlaggedByPartialRacing.getValue()) && (inQuestion.getWasEverDisplayed()) && !(inQuestion.getIsSilent()))
				{
					inCounters.PartialRacingTotal++;
					if (FlagByPartialRacing(inAnswer, inQuestion))
					{
						inCounters.PartialRacingCount++;
					}
				}
				
				boolean FlagToTooLongQuestions = Utils.IsFlagSet(inFlagsToCheck, eQualityControlFlagNew.ByQuestionTakingTooLong.getValue());
				boolean FlagToOpenEndedShortAnswer = (((eQualityControlFlagNew.ShortOpenEnededAnswer.getValue()) & inFlagsToCheck) != 0);
				boolean FlagStraightLines = (((eQualityControlFlagNew.StraightLining.getValue()) & inFlagsToCheck) != 0);
				boolean FlagByAnswerCode = (((eQualityControlFlagNew.ByAnswerCode.getValue()) & inFlagsToCheck) != 0);

				// The current count is passed before it is incremented, so the first flagged
				// question sees 0. This lets the check decide whether its name still fits in the
				// comment.
				if (FlagToTooLongQuestions && FlagByQuestionTakingTooLong(inAnswer, inQuestion, inCounters.TakingTooLong))
				{
					inCounters.TakingTooLong++;
				}

				// The question type, not which of the two bits is set, picks the check.
				// GetQCFlagsForQuestion sets StraightLining only for eqtMultiTopics and
				// ShortOpenEnededAnswer only for the two text types, so the mapping stays
				// consistent.
				if (FlagStraightLines || FlagToOpenEndedShortAnswer)
				{
					switch (inQuestion.getQuestionType())
					{
						case eqtFreeText:
						{
							if (FlagByOpenEndedShortAnswer(inAnswer,inQuestion, inCounters.OpenEnded))
							{
								inCounters.OpenEnded++;
							}
							break;
						}
						case eqtMultiText:
						{
							if (FlagByOpenEndedGridShortAnswer(inAnswer, inQuestion,inCounters.OpenEnded))
							{
								inCounters.OpenEnded++;
							}
							break;
						}
						case eqtMultiTopics:
						{
							if (FlagByStraightLiningForSingleChoiceGrid(inAnswer, inQuestion,inCounters.StraightLine))
							{
								inCounters.StraightLine++;
							}
							break;
						}
					}
				}

				if (FlagByAnswerCode)
				{
					CalcFlagQuestionsByCode(inCounters,inAnswer, inQuestion);
				}
			}
		} catch ( Exception Ex) {}		
	}

	/**
	 * Every answered question that reaches here counts as relevant, while only a match on the
	 * configured answer ID counts as coded. The ratio becomes the answer-code percentage.
	 */
	private static void CalcFlagQuestionsByCode(QCCounters inCounters, SubjectAnswer inAnswer, ExecuteQuestion inQuestion)
	{
		inCounters.AnswerCodeRelevantQuestions++;
		if (FlagByAnswerCode(inAnswer,inQuestion))
		{
			inCounters.CodedQuestions++;
		}
	}

	/**
	 * inFlags is the survey-level mask from GeSurveyQuestionsFlags, not the per-question mask. The
	 * counters must already hold the totals from FlagQuestion for the whole interview.
	 */
	public static void FlagSurveyWithCounters(ExecuteEngine inSurvey, long inFlags, QCCounters inCounters)
	{		
		if (((eSurveyQualityControlQuestionFlags.AnswerCode.getValue()) & inFlags) != 0)
		{
			// The cast truncates: 3 coded of 7 relevant gives 42.857, stored as 42. The flag needs
			// a value strictly greater than the configured percentage, so 42 against a setting of
			// 42 does not flag.
			int percentage = (int) PercentageOfQuestionsWithRelevantAnswer(inCounters);
			if (percentage > inSurvey.getSurvey().getFlagByAnswerCodePrecentage())
			{
				// The tracked percentage and coded count are saved in custom columns.
				// ClearSubjectFlag removes them again when ByAnswerCode is cleared.
				inSurvey.getCurrentSubject().getCustomColumns().SetDouble(SubjectCustomColumns.eInterviewExtraField.TrackedAnswerCodePercent , (percentage));
				inSurvey.getCurrentSubject().getCustomColumns().SetInt(SubjectCustomColumns.eInterviewExtraField.TrackedAnswerCodeNum, inCounters.CodedQuestions);

				// The message reports the configured code and threshold, not the measured
				// percentage; the measured value is kept in the custom column above.
				FlagInterview(eQualityControlFlagNew.ByAnswerCode, String.format(Locale.US, "%1$d was coded in more than %2$d percent of the relevant questions",  (inSurvey.getSurvey().getFlagByAnswerCodeCode()), (inSurvey.getSurvey().getFlagByAnswerCodePrecentage())), inSurvey);
			}
		}

		if (((eSurveyQualityControlQuestionFlags.QuestionAnsweredTooFast.getValue()) & inFlags) != 0)
		{
			boolean flaggedByPartialRacing = false;
			int percent = PercentageOfQuestionAnsweredInLessThanXSecond(inCounters);

			// The same setting is used as a count in Total mode and as a percentage in Percent
			// mode, and both compare with >=. With 5 of 20 answers fast, which is 25 percent, a
			// Percent setting of 25 flags while a Total setting of 6 does not. Any other type
			// leaves the interview unflagged.
			switch (inSurvey.getSurvey().getFlagByPartialRacingType())
			{
				case Total:					
					flaggedByPartialRacing = inCounters.PartialRacingCount >= inSurvey.getSurvey().getFlagByPartialRacingCount();
					break;
				case Percent:
					flaggedByPartialRacing = percent >= inSurvey.getSurvey().getFlagByPartialRacingCount();
					break;
			}

			if (flaggedByPartialRacing)
			{
				// Unlike most messages in this class, this one is formatted without an explicit
				// Locale.
				FlagInterview(eQualityControlFlagNew.FlaggedByPartialRacing, String.format( "%1$s out of %2$s (%3$s%%) of questions were answered in fewer than %4$s seconds", inCounters.PartialRacingCount, inCounters.PartialRacingTotal, percent, inSurvey.getSurvey().getFlagByPartialRacingSeconds()), inSurvey);
			}
		}
	}

	/**
	 * Integer percentage, truncated: 2 fast of 3 eligible gives 66. It is 0 when no question was
	 * eligible, which avoids dividing by zero.
	 */
	public static int PercentageOfQuestionAnsweredInLessThanXSecond(QCCounters inCounters)
	{
		return (inCounters.PartialRacingTotal > 0 ? ((int) ((100.0 * inCounters.PartialRacingCount) / inCounters.PartialRacingTotal)) : 0);
	}

	/**
	 * Returns the unrounded ratio times 100, and 0 when no question was relevant. The caller in
	 * FlagSurveyWithCounters truncates it.
	 */
	private static double PercentageOfQuestionsWithRelevantAnswer(QCCounters inCounters)
	{
		return (inCounters.AnswerCodeRelevantQuestions > 0 ? (double)inCounters.CodedQuestions / inCounters.AnswerCodeRelevantQuestions * 100 : 0);
	}

	/**
	 * Compares the running duration against the survey's minimum and maximum, given in whole
	 * minutes. The duration is handled as seconds, as the split by 60 and modulo 60 shows.
	 */
	private static boolean FlagByDuration(ExecuteEngine inSurvey)
	{
		boolean retVal = false;		
		try
		{
			int minDuration = inSurvey.getSurvey().getFlagIfDuredLessThan();
			int maxDuration = inSurvey.getSurvey().getFlagIfDuredMoreThan();
			
			// Example: 754 seconds gives 12.566 minutes for the comparison, and 12 and 34 for the
			// message text "12:34". Fractional minutes are compared, so 9.5 minutes against a
			// minimum of 10 flags.
			float actualDuration = ((float)inSurvey.GetRunningDuration()) / 60;
			int min = (int) actualDuration;
			int sec = (inSurvey.GetRunningDuration() % 60);
			
			String message = "";
			
			// A bound of zero or less turns that side off. The else-if means at most one of the
			// two messages is written per call.
			if (minDuration > 0 && actualDuration < minDuration)
			{
				message = String.format(Locale.US, "Interview duration too short. Required: %1$d min, Actual: %2$d:%3$02d min", minDuration, min, sec);
				FlagInterview(eQualityControlFlagNew.ByDuration, message , inSurvey);
				retVal = true;
			}			
			else if (maxDuration > 0 && actualDuration > maxDuration)
			{
				message = String.format(Locale.US, "Interview duration too long. Allowed: %1$d min, Actual: %2$d:%3$02d min", maxDuration, min, sec);
				FlagInterview(eQualityControlFlagNew.ByDuration, message , inSurvey);
				retVal = true;
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * Flags only when the survey asks for GPS and the subject has no stored position. The message
	 * is fixed text.
	 */
	private static boolean FlagNoGPS(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagIfNoGPS() && !(inSurvey.getCurrentSubject().getHasPosition()))
			{
				String message = "No GPS was captured in this interview";
				FlagInterview(eQualityControlFlagNew.ByNoGps, message, inSurvey);
				retVal = true;
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * The survey thresholds are decimal hours of the day, for example 8.5 for 08:30, and -1 turns
	 * a side off. Only the visit start is checked against the earliest allowed time, and only the
	 * visit end against the latest. Both can fire in one call.
	 */
	private static boolean FlagByOddHours(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{		
			double maxTime = inSurvey.getSurvey().getFlagIfConductedAfter();
			double minTime = inSurvey.getSurvey().getFlagIfConductedBefore();		
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(inSurvey.getCurrentSubject().getVisitStartOrTimeStamp());
			double hours = cal.get(Calendar.HOUR_OF_DAY);
			double minutes = (cal.get(Calendar.MINUTE) / (double)60);		
			
			String comment;
			// Example: a minimum of 8.5 and a start at 08:15 give 8.25 < 8.5, so the interview is
			// flagged. The message rebuilds 8:30 from the integer part 8 and the fraction 0.5
			// times 60.
			if (minTime != -1 && hours + minutes < minTime)
			{
				int h = (int) minTime;
				comment = String.format(Locale.US, "Interview start time too early. Required: %1$d:%2$02d, Actual %3$d:%4$02d",
					h, (int)Math.round((minTime - h) * 60), inSurvey.getCurrentSubject().getVisitStartOrTimeStamp().getHours(), inSurvey.getCurrentSubject().getVisitStartOrTimeStamp().getMinutes());
				// FlagInterview has no comment slot for OddHours, so this text reaches only the
				// emulator message.
				FlagInterview(eQualityControlFlagNew.OddHours, comment, inSurvey);
				retVal = true;
			}
			
			cal.setTime(inSurvey.getCurrentSubject().getVisitEndOrSubmit());
			hours = cal.get(Calendar.HOUR_OF_DAY);
			minutes = (cal.get(Calendar.MINUTE) / (double)60);		
			// End times are compared with a strict >, so an end at exactly the limit, such as 20.0
			// against 20.0, does not flag.
			if (maxTime != -1 && hours + minutes > maxTime)
			{
				int h = (int) maxTime;		
				comment = String.format(Locale.US, "Interview end time too late. Required: %1$d:%2$02d, Actual %3$d:%4$02d",
					h, (int)Math.round((maxTime - h) * 60), inSurvey.getCurrentSubject().getVisitEndOrSubmit().getHours(), inSurvey.getCurrentSubject().getVisitEndOrSubmit().getMinutes());
				FlagInterview(eQualityControlFlagNew.OddHours, comment, inSurvey);
				retVal = true;
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * A limit of zero or less turns the check off. Sessions must strictly exceed the limit: with a
	 * limit of 3, four sessions flag and three do not.
	 */
	private static boolean FlagByTooManySessions(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		int maxSessions;
		try
		{
			maxSessions = inSurvey.getSurvey().getFlagIfSessionsAmountOver();
			if (maxSessions > 0)
			{
				int sessions = inSurvey.GetSurveySessionsCount();
				if (sessions > maxSessions)
				{
					FlagInterview(eQualityControlFlagNew.TooManySessions, String.format(Locale.US, "Interview conducted in too many sessions. Required not more than %1$d, Actual %2$d", 
						maxSessions, sessions), inSurvey);
					retVal = true;
				}
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	/**
	 * Checks whether the answer contains the question's configured answer ID, reading the value
	 * according to the answer type. The multi-value types match when any element equals the ID.
	 * Answer types not listed return false.
	 */
	private static boolean FlagByAnswerCode(SubjectAnswer inAnswer, ExecuteQuestion inQuestion)
	{
		boolean retVal = false;
		try
		{		
			int ansID = inQuestion.getLogicQuestion().getFlagByAnswerCodeReleveantAnswerID();
			switch (inAnswer.getAnswerType())
			{
				case Answer:					
					retVal = (inAnswer.getIDAnswer() == ansID);
					break;
				case Int:																		
					retVal = inAnswer.getNumAnswer() == ansID;
					break;
				case MultiAnswer:										
					for (int ans : inAnswer.getChoicesIDs().getUnsortedData())
					{
						retVal = (ans == ansID);
						if (retVal)
						{
							break;
						}
					}
					break;
				case MultiInt:															
					for (int ans : inAnswer.getChoicesNums().getUnsortedData())
					{
						retVal = (ans == ansID);
						if (retVal)
						{
							break;
						}
					}
					break;
				case ValueDisplay:									
					// Display values are parsed as integers. A non-numeric value throws, the
					// exception is caught, and the result is false, because the loop stops as soon
					// as a match is found.
					for (String ans : inAnswer.getValueDisplay().getValueDisplay().values())
					{
						int id = Integer.parseInt(ans);
						retVal = id == ansID;
						if (retVal)
						{
							break;
						}
					}
					break;
				case MultiMultiAnswer:
					// The break only leaves the inner loop, but the |= keeps the result true while
					// the outer loop goes on.
					for (Integer[] ans : (Integer[][])inAnswer.getChoicesMultiIDs().getUnsortedData())
					{
						for ( int a : ans)
						{
							retVal |= (a == ansID);
							if (retVal)
							{
								break;
							}
						}
					}	
					break;
			}			
		} catch (Exception Ex) {}

		return retVal;
	}

	/**
	 * Flags a free-text answer whose length is strictly below the survey minimum and returns true
	 * for every such answer, so the caller's counter keeps rising. The comment receives names only
	 * while the count is at most kNumQuestionsInComment, which gives five names for counts 0 to 4.
	 * Count 5 appends "And More...", and later answers are counted silently.
	 */
	private static boolean FlagByOpenEndedShortAnswer(SubjectAnswer inAnswer, ExecuteQuestion inQuestion, int inFlaggedQuestionsCount)
	{
		boolean retVal = false;
		try
		{
			
			if (inAnswer.getTextAnswer().length() < inQuestion.getLogicQuestion().getSurvey().getFlagIfFreeTextCharLessThan())
			{
				if (inFlaggedQuestionsCount <= kNumQuestionsInComment)
				{
					String s;
					// Inside iterated chapters, the iteration name for this answer's index is
					// joined to the variable name with "_", so the same question in different
					// iterations is told apart in the comment.
					if (inQuestion.getChapter().getLogicChapter().getHasIteration())
					{
				        String currentIterationName = inQuestion.getChapter().getLogicChapter().GetIterationName(inAnswer.getIterationIdx(), "I_");
			            s = currentIterationName + "_" + inQuestion.getVarName();
					}
					else
					{
						s = inQuestion.getVarName();
					}
					FlagInterview(eQualityControlFlagNew.ShortOpenEnededAnswer, s, inQuestion.getEngine());
				}
				else if (inFlaggedQuestionsCount == kNumQuestionsInComment + 1)
				{
					AddToFlagComment(eQualityControlFlagNew.ShortOpenEnededAnswer, "And More...", inQuestion.getEngine());
				}
				retVal = true;
			}
		}
		catch (Exception Ex)
		{

		}

		return retVal;
	}

	/**
	 * Starts as flagged and clears as soon as any topic's text is longer than the survey minimum.
	 * A topic of exactly the minimum length does not clear it. Example: with a minimum of 5, the
	 * topics "ok", "fine" and "no" keep it flagged, while "hello world" (11) clears it.
	 */
	private static boolean FlagByOpenEndedGridShortAnswer(SubjectAnswer inAnswer, ExecuteQuestion inQuestion, int inFlaggedQuestionsCount)
	{
		boolean retVal = true;
		try
		{
			SubjectAnswer.Choices<String> answers = inAnswer.getChoicesString();
			int ansLen = answers.GetProperChoice(inQuestion.getTopics().get(0)).length();
			for (Topic t : inQuestion.getTopics())
			{
				if (answers.GetProperChoice(t).length() > inQuestion.getLogicQuestion().getSurvey().getFlagIfFreeTextCharLessThan())
				{
					retVal = false;
					break;
				}
				else
				{
					if (answers.GetProperChoice(t).length() < ansLen)
					{
						ansLen = answers.GetProperChoice(t).length();
					}
				}
			}

			if (retVal)
			{
				if (inFlaggedQuestionsCount <= kNumQuestionsInComment)
				{
					String s;
					if (inQuestion.getChapter().getLogicChapter().getHasIteration())
					{
				        String currentIterationName = inQuestion.getChapter().getLogicChapter().GetIterationName(inAnswer.getIterationIdx(), "I_");
			            s = currentIterationName + "_" + inQuestion.getVarName();
					}
					else
					{
						s = inQuestion.getVarName();
					}
					FlagInterview(eQualityControlFlagNew.ShortOpenEnededAnswer, s, inQuestion.getEngine());
				}
				else if (inFlaggedQuestionsCount == kNumQuestionsInComment + 1)
				{
					AddToFlagComment(eQualityControlFlagNew.ShortOpenEnededAnswer, "And More...", inQuestion.getEngine());
				}
			}
		}
		catch (Exception Ex)
		{

		}

		return retVal;
	}

	/**
	 * Flags a single-choice grid in which at least two answered topics share the same answer ID.
	 * Entries of -1 are unanswered topics and are skipped. [3, -1, 3, 3] flags, [3, 4] does not,
	 * and [3] does not because one answer cannot show a pattern.
	 */
	private static boolean FlagByStraightLiningForSingleChoiceGrid(SubjectAnswer inAnswer, ExecuteQuestion inQuestion, int inFlaggedQuestionsCount)
	{
		boolean retVal = false;
		boolean notEqual = false;
		try
		{		
			int currAnswer = -1;
			int count = 0;
			for (int a : inAnswer.getChoicesIDs().getUnsortedData())
			{
				if (a != -1)
				{
					count++;
				}
				// The first answered topic sets the reference value, and each later answered topic
				// is compared against it.
				if (a != -1 && currAnswer == -1)
				{
					currAnswer = a;
				}
				if (a != -1 && currAnswer != a)
				{
					notEqual = true;
					break;
				}
			}

			// The count check requires at least two answered topics, so a grid with one answered
			// row is never treated as straight-lined.
			if (!notEqual && count > 1)
			{
				if (inFlaggedQuestionsCount <= kNumQuestionsInComment)
				{
					// The chapter may be null
					String questionTitle = inQuestion.getVarName();
					// Without a chapter, the plain variable name set above is used.
					if (inQuestion.getChapter() != null)
					{
						if (inQuestion.getChapter().getLogicChapter().getHasIteration())
						{
							String currentIterationName = inQuestion.getChapter().getLogicChapter().GetIterationName(inAnswer.getIterationIdx(), "I_");
							questionTitle = currentIterationName + "_" + inQuestion.getVarName();
						}
						else
						{
							questionTitle = inQuestion.getVarName();
						}
					}

					FlagInterview(eQualityControlFlagNew.StraightLining, questionTitle, inQuestion.getEngine());
				}
				else if (inFlaggedQuestionsCount == kNumQuestionsInComment + 1)
				{
					// This overflow text starts with ", ", while the other overflow texts start
					// with a bare word. AddToFlagComment also inserts a space before it.
					AddToFlagComment(eQualityControlFlagNew.StraightLining, ", And More...", inQuestion.getEngine());
				}
				retVal = true;
			}

		}
		catch (Exception Ex)
		{

		} return retVal;
	}

	/**
	 * Appends text, after a space, to the short-answer or straight-lining comment. Any other flag
	 * leaves every comment unchanged. No bit changes and no notification is sent.
	 */
	private static void AddToFlagComment(eQualityControlFlagNew inFlag, String inComment, ExecuteEngine inSurvey)
	{
		try
		{
			switch (inFlag)
			{
				case ShortOpenEnededAnswer:
				{
					inSurvey.getCurrentSubject().setFlaggedByShortOpenEndedAnswerComment(inSurvey.getCurrentSubject().getFlaggedByShortOpenEndedAnswerComment() + (" " + inComment));
					break;
				}
				case StraightLining:
				{
					inSurvey.getCurrentSubject().setFlaggedByStraightLiningComment(inSurvey.getCurrentSubject().getFlaggedByStraightLiningComment() + (" " + inComment));
					break;
				}
			}
		} catch (Exception Ex) {}
	}

	/**
	 * Flags the interview from a script with ByScript. The legacy flag is replaced unless it is
	 * already ByReview. The ByScript bit is always set and its comment is overwritten. Unlike the
	 * overload that takes a flag, this one sends the change notification itself.
	 */
	public static void FlagInterview( String inComment, ExecuteEngine inSurvey)
	{
		try
		{		
			RefObject<eQualityControlFlag> legacyFlag = new RefObject<eQualityControlFlag> (eQualityControlFlag.NotFlagged);
			if (ShouldReplaceQualityControlFlag(eQualityControlFlagNew.ByScript, inSurvey, legacyFlag))
			{
				inSurvey.getCurrentSubject().setQualityControlFlag(eQualityControlFlag.ByScript.ordinal());
				inSurvey.getCurrentSubject().setQualityControlComment(inComment);
			}
			else
			{
				// The legacy flag was kept, so the emulator is told which flag blocked the
				// replacement. The bit word is still updated below.
				inSurvey.DoEmulatorMessage(String.format("Did not flag Interview with flag: %1$s and comment %2$s Interview already flagged with flag: %3$s", eQualityControlFlagNew.ByScript.toString(), inComment, eQualityControlFlag.forValue(inSurvey.getCurrentSubject().getQualityControlFlag())));
			}

			// Emitted whether or not the legacy flag was replaced, because the ByScript bit is set
			// in either case.
			inSurvey.DoEmulatorMessage(String.format("Interview flagged with flag %1$s Message: %2$s", eQualityControlFlagNew.ByScript.toString(), inComment));
			long QCFlags = inSurvey.getCurrentSubject().getQualityControlFlagNew();
			RefObject<Long> QCFlagsRef = new RefObject<Long>(QCFlags);
			
			// RefObject holds its own Long, so the updated word must be written back through the
			// setter below for the subject to see it.
			Utils.UpdateFlagsLong(QCFlagsRef, eQualityControlFlagNew.ByScript.getValue(), true);
			inSurvey.getCurrentSubject().setFlaggedByScriptComment(inComment);			
			inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlagsRef.argvalue);
			
			inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlagsRef.argvalue, inSurvey.getQCCounters()));
		} catch (Exception Ex) { }
	}

	/**
	 * Handles a location reported as mocked. If ignoring is enabled in GenInfo and the app name
	 * appears anywhere in the ignore list, the location is only logged. Matching ignores case and
	 * uses substrings, so "gps" matches inside a list entry such as "fakegps". Otherwise, if the
	 * survey asks for it, the interview is flagged with ByFakeGPS.
	 */
	public static void HandleFakeLocation(ExecuteEngine inEngine, Location inLocation, String inMockGPSApp, String inPrefix)
	{
		try
		{			
			// Check if this mocked app should be ignored
			if (GenInfo.getIgnoreFakeGPSEnable() &&
				!DotNetToJavaStringHelper.isNullOrEmpty(inMockGPSApp) &&
				GenInfo.getIgnoreFakeGPSList().toLowerCase().contains(inMockGPSApp.toLowerCase()))
			{
				inEngine.DoEmulatorMessage(String.format(Locale.US, "%1$s Mock Location Application[%2$s], ignored due to OrgProps. Longitude[%3$.7f], Latitude[%4$.7f], Provider[%5$s]", inPrefix, inMockGPSApp, inLocation.getLongitude(), inLocation.getLatitude(), inLocation.getProvider()));
			}
			else
			{
				if (inEngine.getSurvey().getFlagIfFakeGPS())
				{
					FlagInterview(eQualityControlFlagNew.ByFakeGPS, String.format(Locale.US, "%1$s Mock Location Application[%2$s]: Longitude[%3$.7f], Latitude[%4$.7f], Provider[%5$s]", inPrefix, inMockGPSApp, inLocation.getLongitude(), inLocation.getLatitude(), inLocation.getProvider()), inEngine);

					// FlagInterview does not notify, so the notification is sent here after the
					// bit is set.
					inEngine.OnSurveyQCFlagChanged(new QCSurveyFlags(inEngine.getCurrentSubject().getQualityControlFlagNew(), inEngine.getQCCounters()));					
				}				
			}
		}
		catch (Exception Ex){}
	}

	/**
	 * Sets one flag on the current subject and is the common path for most checks. The five legacy
	 * flags may also replace the legacy single flag and comment, following
	 * ShouldReplaceQualityControlFlag. The bit is always set. Each flag then updates its own
	 * comment: some append, some overwrite, and flags without a case store no comment. No
	 * notification is sent; callers that need one send it themselves.
	 */
	public static void FlagInterview(eQualityControlFlagNew inFlag, String inComment, ExecuteEngine inSurvey)
	{
		try
		{
			eQualityControlFlag legacyFalg = eQualityControlFlag.NotFlagged;
			
			RefObject<eQualityControlFlag> legacyFlagRef = new RefObject<eQualityControlFlag>(legacyFalg);
			// For non-legacy flags this returns false and leaves legacyFlagRef as it was, so the
			// legacy fields are not touched.
			if (ShouldReplaceQualityControlFlag(inFlag, inSurvey,legacyFlagRef))
			{
				inSurvey.getCurrentSubject().setQualityControlFlag(legacyFlagRef.argvalue.ordinal());
				inSurvey.getCurrentSubject().setQualityControlComment(inComment);
			}
			else
			{
				// The "not replaced" message is written only for legacy flags, because non-legacy
				// flags never compete for the legacy field.
				if (IsLegacyFlag(inFlag))
				{
					inSurvey.DoEmulatorMessage(String.format("Did not flag Interview with flag: %1$s and comment %2$s Interview already flagged with flag: %3$s", inFlag.toString(), inComment, eQualityControlFlag.forValue(inSurvey.getCurrentSubject().getQualityControlFlag())));
				}
			}
			
			long QCFlags = inSurvey.getCurrentSubject().getQualityControlFlagNew();
			RefObject<Long> QCFlagsRef = new RefObject<Long>(QCFlags);
			
			Utils.UpdateFlagsLong(QCFlagsRef, inFlag.getValue(), true);
			inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlagsRef.argvalue);
			switch (inFlag)
			{
				case ShortOpenEnededAnswer:
					// The comment builds up across calls: the first call gives "Short Open Ended
					// answer in questions: Q1", and the next appends ", Q2".
					if (DotNetToJavaStringHelper.isNullOrEmpty(inSurvey.getCurrentSubject().getFlaggedByShortOpenEndedAnswerComment()))
					{
						inSurvey.getCurrentSubject().setFlaggedByShortOpenEndedAnswerComment("Short Open Ended answer in questions: " + inComment);
					}
					else
					{
						inSurvey.getCurrentSubject().setFlaggedByShortOpenEndedAnswerComment(inSurvey.getCurrentSubject().getFlaggedByShortOpenEndedAnswerComment() + ", " + inComment);
					}
					break;
				case StraightLining:
					if (DotNetToJavaStringHelper.isNullOrEmpty(inSurvey.getCurrentSubject().getFlaggedByStraightLiningComment()))
					{
						inSurvey.getCurrentSubject().setFlaggedByStraightLiningComment("All the topics have the same answers in questions: " + inComment);
					}
					else
					{
						inSurvey.getCurrentSubject().setFlaggedByStraightLiningComment(inSurvey.getCurrentSubject().getFlaggedByStraightLiningComment() + ", " + inComment);
					}
					break;
				// The script, fake-GPS and partial-racing comments are overwritten, so only the
				// latest text is kept.
				case ByScript:
					inSurvey.getCurrentSubject().setFlaggedByScriptComment(inComment);
					break;
				case ByQuestionTakingTooLong:
				{
					if (DotNetToJavaStringHelper.isNullOrEmpty(inSurvey.getCurrentSubject().getFlaggedByQuestionTakingTooLongComment()))
					{
						inSurvey.getCurrentSubject().setFlaggedByQuestionTakingTooLongComment("Question Taking Too Long in questions: " + inComment);
					}
					else
					{
						inSurvey.getCurrentSubject().setFlaggedByQuestionTakingTooLongComment(inSurvey.getCurrentSubject().getFlaggedByQuestionTakingTooLongComment() + ", " + inComment);
					}
					break;
				}
				case ByFakeGPS:
				{
					inSurvey.getCurrentSubject().setFlaggedByFakeGPSComment(inComment);
					break;
				}
				case FlaggedByPartialRacing:
				{
					inSurvey.getCurrentSubject().setFlaggedByPartialRacingComment(inComment);
					break;
				}	
			}
			// Logged even when the legacy flag was kept, because the bit itself was set above.
			inSurvey.DoEmulatorMessage(String.format("Interview flagged with flag %1$s. Message: %2$s", inFlag.toString(), inComment));
		} catch (Exception Ex) {}
	}

	/**
	 * Flags a question whose answer duration is strictly greater than the survey limit. A question
	 * set to ignore this check only logs a message and returns false, so it does not raise the
	 * counter. The comment limit works as in the short-answer check.
	 */
	private static boolean FlagByQuestionTakingTooLong(SubjectAnswer inAnswer, ExecuteQuestion inQuestion, int inFlaggedQuestionsCount)
	{
		boolean retVal = false;
		try
		{			
			if (inAnswer.getDuration() > inQuestion.getLogicQuestion().getSurvey().getFlagQuestionTakingTooLongLength())
			{
				if (inQuestion.getLogicQuestion().getIgnoreFlagByQuestionTakingTooLong())
				{
					String questionTitle;
					if (inQuestion.getChapter().getLogicChapter().getHasIteration())
					{
						String currentIterationName = inQuestion.getChapter().getLogicChapter().GetIterationName(inAnswer.getIterationIdx(), "I_");
						questionTitle = currentIterationName + "_" + inQuestion.getVarName();
					}
					else
					{
						questionTitle = inQuestion.getVarName();
					}
					inQuestion.getEngine().DoEmulatorMessage(String.format("Interview ignored flag %1$s. Message: %2$s", eQualityControlFlagNew.ByQuestionTakingTooLong.toString(), questionTitle));
				}
				else
				{
					if (inFlaggedQuestionsCount <= kNumQuestionsInComment)
					{
						String s;
						if (inQuestion.getChapter().getLogicChapter().getHasIteration())
						{
							String currentIterationName = inQuestion.getChapter().getLogicChapter().GetIterationName(inAnswer.getIterationIdx(), "I_");
							s = currentIterationName + "_" + inQuestion.getVarName();
						}
						else
						{
							s = inQuestion.getVarName();
						}
						FlagInterview(eQualityControlFlagNew.ByQuestionTakingTooLong, s, inQuestion.getEngine());
					}
					else if (inFlaggedQuestionsCount == kNumQuestionsInComment + 1)
					{
						AddToFlagComment(eQualityControlFlagNew.ByQuestionTakingTooLong, "And More...", inQuestion.getEngine());
					}
					retVal = true;
				}
			}
		} catch (Exception Ex) {}

		return retVal;
	}

	/**
	 * Sets the GPS date-difference bit once when the survey enables it. If the bit is already set,
	 * nothing changes, including the comment. The comparison that detects the difference is not
	 * made here; this method only records it.
	 */
	public static void FlagByGPSTimeDifferenceDate(String inComment, ExecuteEngine inSurvey)
	{
		try
		{
			if (inSurvey.getSurvey().FlagGPSTimeDifferenceDate())
			{				
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByGPSTimeDifferenceDate.getValue()))
				{
					inSurvey.DoEmulatorMessage("Interview flagged with GPS Date Difference");
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByGPSTimeDifferenceDate.getValue(), true);
					inSurvey.getCurrentSubject().setFlaggedByGPSTimeDifferenceDateComment(inComment);					
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					
					inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));
				}				
			}
		}
		catch (Exception Ex)
		{

		}
	}

	public static void FlagByGPSAccuracy(String inComment, ExecuteEngine inSurvey)
	{
		try
		{
			// A threshold of -1 turns the flag off. This method compares no accuracy itself; with
			// a threshold configured, any call flags the interview once.
			if (inSurvey.getSurvey().FlagGPSAccuracyThreshold() != -1)
			{				
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByGPSAccuracy.getValue()))
				{
					inSurvey.DoEmulatorMessage("Interview flagged with GPS Accuracy");		
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByGPSAccuracy.getValue(), true);
					inSurvey.getCurrentSubject().setFlaggedByGPSAccuracyComment(inComment);					
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					
					inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));					
				}				
			}
		} catch (Exception Ex) { }
	}

	public static void FlagByGPSTimeDifferenceStale(String inComment, ExecuteEngine inSurvey)
	{
		try
		{
			// Same set-once pattern as above: the survey switch, then a bit that is not yet set,
			// then the comment and a notification.
			if (inSurvey.getSurvey().getFlagGPSTimeDifferenceStale())
			{				
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByGPSTimeDifferenceStale.getValue()))
				{
					inSurvey.DoEmulatorMessage("Interview flagged with GPS Time Difference Stale");
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByGPSTimeDifferenceStale.getValue(), true);
					inSurvey.getCurrentSubject().setFlaggedByGPSTimeDifferenceStaleComment(inComment);					
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					
					inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));					
				}				
			}
		} catch (Exception Ex) { }
	}

	/**
	 * Records the services-off bit once. It stores no comment, so ClearSubjectFlag has no comment
	 * to reset for it.
	 */
	public static void FlagByGPSServicesOff(ExecuteEngine inSurvey)
	{
		try
		{
			if (inSurvey.getSurvey().getFlagGPSServicesOff())
			{
				
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByGPSServicesOff.getValue()))
				{
					inSurvey.DoEmulatorMessage("Interview flagged with GPS Services Off");					
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByGPSServicesOff.getValue(), true);							
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					
					inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));					
				}				
			}
		} catch (Exception Ex) { }
	}

	/**
	 * Reads the current media collection from the shared MuMeHolder rather than from the engine.
	 * The check passes only if at least one silent recording has a file size above zero. A null or
	 * empty collection therefore flags. No notification is sent here; the true result lets
	 * FlagSubjectIfNeededInner send one.
	 */
	public static boolean FlagByNoSilentRecordings(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagNoSilentRecordings())
			{
				boolean hasSilent = false;
				ArrayList<CollectionItem> currCollection = MuMeHolder.MultiMedia().getCurrCollection();
				if (currCollection != null && currCollection.size() > 0)
				{
					for (CollectionItem item : currCollection)
					{
						if (item.getIsSilentRecording() && item.GetFileSize() > 0)
						{
							hasSilent = true;
							break;
						}
					}
				}
				
				if (!hasSilent)
				{
					RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
					if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByNoSilentRecordings.getValue()))
					{
						inSurvey.DoEmulatorMessage("Interview flagged with No Silent Recordings");					
						Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByNoSilentRecordings.getValue(), true);							
						inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
						retVal = true;
					}
				}				
			}
		} catch (Exception Ex) { }
		return retVal;
	}

	/**
	 * Flags the interview when the root check reports anything other than None, and returns true
	 * only on the first flag. Throwable is caught, so errors as well as exceptions from the root
	 * check leave the subject unflagged.
	 */
	public static boolean FlagByDeviceRooted(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagByDeviceRooted())
			{
				int root = RootLibWrapper.getInstance().IsRoot();
				if (root != RootLibWrapper.eRootResult.None.getValue())
				{					
					RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
					if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByDeviceRooted.getValue()))
					{				
						// The comment is the readable form of the root result bits, stored with
						// the flag.
						String comment = RootLibWrapper.GetRootFlagsString(root);
						inSurvey.DoEmulatorMessage("Interview flagged with Device Rooted: " + comment);					
						Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByDeviceRooted.getValue(), true);							
						inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
						inSurvey.getCurrentSubject().setFlaggedByDeviceRootedComment(comment);
						retVal = true;
					}
				}
			}
		}
		catch(Throwable Ex)
		{
			
		}
		return retVal;
	}

	public static boolean FlagByBacktracking(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagByBacktracking())
			{
				// 6 × back > next means back presses exceed one sixth of next presses, about 16.7
				// percent. Example: 2 back and 11 next give 12 > 11, which flags, and the comment
				// shows 100 × 2 / 11 = 18, truncated. With 0 presses of each the test is 0 > 0 and
				// does not flag.
				if ((6 * inSurvey.mInfo.getNavigationBackCount()) > inSurvey.mInfo.getNavigationNextCount() )
				{
					RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
					if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByBacktracking.getValue()))
					{				
						String comment = String.format("Interviewer Next/Back button ratio is suspicious (over %1$s%% back button presses)", (int)((100.0 * inSurvey.mInfo.getNavigationBackCount() / inSurvey.mInfo.getNavigationNextCount())));
						inSurvey.DoEmulatorMessage("Interview flagged with Backtracking: " + comment);					
						Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByBacktracking.getValue(), true);							
						inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
						inSurvey.getCurrentSubject().setFlaggedByBacktrackingComment(comment);
						retVal = true;
					}
				}
			}
		}
		catch (Exception Ex)
		{
		}
		return retVal;
	}

	public static boolean FlagByGPSCapturedAtEnd(ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagByGPSCapturedAtEnd())
			{				
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				// Flags when the location was captured later than 66 percent of the running
				// duration. With a duration of 600, a capture at 420 exceeds 396 and flags, while
				// a capture at 300 does not. Both values are in the units of GetRunningDuration.
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue()) &&
						(inSurvey.getCurrentSubject().getLocationCaptureDuration() > 0.66 * inSurvey.GetRunningDuration()))
				{
					String comment = String.format("GPS Location Captured at End of Interview, Captured at Duration[%1$s] out of [%2$s]", Utils.TimeSpanFromSecondsNoDays(inSurvey.getCurrentSubject().getLocationCaptureDuration()), Utils.TimeSpanFromSecondsNoDays(inSurvey.GetRunningDuration()));
					inSurvey.DoEmulatorMessage("Interview flagged with GPS Captured At Interview End: " + comment);					
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue(), true);							
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					inSurvey.getCurrentSubject().setFlaggedByGPSCapturedAtEndComment(comment);
					retVal = true;
				}
			}
		}
		catch (Exception Ex) {}
		return retVal;
	}

	/**
	 * An answer is fast only if it has a duration strictly below the survey's seconds threshold.
	 * Answers without a duration are never fast, yet FlagQuestion has already counted them in the
	 * total.
	 */
	private static boolean FlagByPartialRacing(SubjectAnswer inAnswer, ExecuteQuestion inQuestion)
	{
		boolean retVal = false;
		try
		{
			if (inAnswer.HasDuration())
			{
				if (inAnswer.getDuration() < inQuestion.getLogicQuestion().getSurvey().getFlagByPartialRacingSeconds())
				{
					return true;
				}
			}
		} catch (Exception Ex) {}

		return retVal;
	}

	/**
	 * Has no survey switch, so any reported script error flags the interview. The first comment is
	 * kept because later calls find the bit already set.
	 */
	public static void FlagByRuntimeScriptError(String inComment, ExecuteEngine inSurvey)
	{
		try
		{			
			RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());			
			if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByRuntimeScriptError.getValue()))
			{
				inSurvey.DoEmulatorMessage("Interview flagged with Runtime Script Error");
				Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByRuntimeScriptError.getValue(), true);
				inSurvey.getCurrentSubject().setFlaggedByRuntimeScriptErrorComment(inComment);			
				inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
				inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));
			}				
		} catch (Exception Ex) { }
	}

	/**
	 * Returns true only on the call that first sets the bit. Later clock changes are ignored and
	 * the first comment stays.
	 */
	public static boolean FlagByClockChange(String inComment, ExecuteEngine inSurvey)
	{
		boolean retVal = false;
		try
		{
			if (inSurvey.getSurvey().getFlagClockChanged())
			{
				RefObject<Long> QCFlags = new RefObject<Long>(inSurvey.getCurrentSubject().getQualityControlFlagNew());
				if (!Utils.IsFlagSet(QCFlags.argvalue, eQualityControlFlagNew.ByClockChange.getValue()))
				{
					inSurvey.DoEmulatorMessage("Interview flagged with clock changed: " + inComment);
					Utils.UpdateFlagsLong(QCFlags, eQualityControlFlagNew.ByClockChange.getValue(), true);
					inSurvey.getCurrentSubject().setFlaggedByClockChangedComment(inComment);
					inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlags.argvalue);
					inSurvey.OnSurveyQCFlagChanged(new QCSurveyFlags(QCFlags.argvalue, inSurvey.getQCCounters()));
					retVal = true;
				}
			}
		}
		catch (Exception Ex) { }

		return retVal;
	}

	/**
	 * Does nothing unless the bit is set. It clears the bit and resets that flag's comment to "",
	 * or, for ByAnswerCode, removes the tracked custom columns. Flags without a case keep their
	 * comment. The legacy single flag is not touched and no notification is sent.
	 */
	public static void ClearSubjectFlag(eQualityControlFlagNew inFlag, ExecuteEngine inSurvey)
	{
		try
		{			
			long QCFlags = inSurvey.getCurrentSubject().getQualityControlFlagNew();
			long flag = inFlag.getValue();
			
			if ((flag & QCFlags) != 0)
			{
				RefObject<Long> QCFlagsRef = new RefObject<Long>(QCFlags);
				Utils.UpdateFlagsLong(QCFlagsRef, flag, false);
				inSurvey.getCurrentSubject().setQualityControlFlagNew(QCFlagsRef.argvalue);

				switch (inFlag)
				{
					case ShortOpenEnededAnswer:
						inSurvey.getCurrentSubject().setFlaggedByShortOpenEndedAnswerComment("");
						break;
					case StraightLining:
						inSurvey.getCurrentSubject().setFlaggedByStraightLiningComment("");
						break;
					case ByScript:
						inSurvey.getCurrentSubject().setFlaggedByScriptComment("");
						break;
					case ByFakeGPS:
						inSurvey.getCurrentSubject().setFlaggedByFakeGPSComment("");
						break;
					case FlaggedByPartialRacing:
						inSurvey.getCurrentSubject().setFlaggedByPartialRacingComment("");
						break;
					case ByAnswerCode:
					{
						inSurvey.getCurrentSubject().getCustomColumns().Clear(SubjectCustomColumns.eInterviewExtraField.TrackedAnswerCodePercent);
						inSurvey.getCurrentSubject().getCustomColumns().Clear(SubjectCustomColumns.eInterviewExtraField.TrackedAnswerCodeNum);
						break;
					}
					case ByGPSAccuracy:
					{
						inSurvey.getCurrentSubject().setFlaggedByGPSAccuracyComment("");
						break;
					}
					case ByGPSTimeDifferenceDate:
					{
						inSurvey.getCurrentSubject().setFlaggedByGPSTimeDifferenceDateComment("");
						break;
					}
					case ByGPSTimeDifferenceStale:
					{
						inSurvey.getCurrentSubject().setFlaggedByGPSTimeDifferenceStaleComment("");
						break;
					}
				}
				
				inSurvey.DoEmulatorMessage(String.format("Interview flag %1$s cleared", inFlag.toString()));
			}
		}
		catch (Exception Ex)
		{

		}
	}

	/**
	 * Resets the legacy flag and comment and sets the bit word to 0. The per-flag comment fields
	 * and any custom columns are left as they are, and no notification is sent.
	 */
	public static void ClearFlag(ExecuteEngine inSurvey)
	{
		try
		{
			inSurvey.getCurrentSubject().setQualityControlFlag(eQualityControlFlag.NotFlagged.ordinal());
			inSurvey.getCurrentSubject().setQualityControlComment(null);
			inSurvey.getCurrentSubject().setQualityControlFlagNew(0L);
			inSurvey.DoEmulatorMessage("Interview flag cleared.");
		}
		catch (Exception Ex)
		{

		}
	}

	/**
	 * These are the five flags that have a counterpart in eQualityControlFlag. It is the same set
	 * that ConvertFromNewFlagToOldFlag maps.
	 */
	private static boolean IsLegacyFlag(eQualityControlFlagNew inFlag)
	{
		boolean retVal;
		switch (inFlag)
		{
			case ByScript:
			case ByFakeGPS:
			case ByDuration:
			case ByReview:
			case ByNoGps:
				retVal = true;
				break;
			default:
				retVal = false;
				break;
		}
		return retVal;
	}

	/**
	 * Decides whether a legacy flag may take over the single legacy field, and puts the resulting
	 * legacy value in outFlag. Non-legacy flags return false and leave outFlag as it is. An empty
	 * field accepts any legacy flag. Otherwise, ByReview always replaces, ByScript replaces
	 * anything but ByReview, ByFakeGPS replaces anything but ByReview and ByScript, ByDuration
	 * replaces only ByNoGPS, and ByNoGps never replaces. Example: a stored ByDuration stays when
	 * ByNoGps arrives, though the ByNoGps bit is still set.
	 */
	private static boolean ShouldReplaceQualityControlFlag(eQualityControlFlagNew inFlag, ExecuteEngine inSurvey, RefObject<eQualityControlFlag> outFlag)
	{
		boolean retVal = false;

		boolean isLegacy = IsLegacyFlag(inFlag);
		try
		{			
			if (isLegacy)
			{				
				eQualityControlFlag currFlag = eQualityControlFlag.forValue(inSurvey.getCurrentSubject().getQualityControlFlag());

				if (currFlag == eQualityControlFlag.NotFlagged)
				{					
					// If no Flag Exist, so we return the new flag
					outFlag.argvalue = ConvertFromNewFlagToOldFlag(inFlag);
					retVal = true;
				}
				else
				{					
					switch (inFlag)
					{
						case ByScript:		
						{							
							outFlag.argvalue = eQualityControlFlag.ByScript;
							// We don't override ByReview either
							retVal = (currFlag != eQualityControlFlag.ByReview);
							break;
						}
						case ByFakeGPS:
						{
							outFlag.argvalue = eQualityControlFlag.ByFakeGPS;
							// We don't override ByReview or ScriptError either
							retVal = (currFlag != eQualityControlFlag.ByReview && currFlag != eQualityControlFlag.ByScript);
							break;
						}
						case ByDuration:
						{
							outFlag.argvalue = eQualityControlFlag.ByDuration;
							// Only an existing ByNoGPS flag is replaced
							retVal = (currFlag == eQualityControlFlag.ByNoGPS);
							break;

						}
						case ByReview:
						{
							outFlag.argvalue = eQualityControlFlag.ByReview;
							retVal = true;
							break;
						}
						case ByNoGps:
						{
							outFlag.argvalue = eQualityControlFlag.ByNoGPS;
							retVal = false;
							break;
						}
					}
				}
			}
		}
		catch (Exception Ex)
		{

		}
		return retVal;
	}

	private static eQualityControlFlag ConvertFromNewFlagToOldFlag(eQualityControlFlagNew inFlag)
	{
		eQualityControlFlag retVal = eQualityControlFlag.NotFlagged;
		switch (inFlag)
		{
			case ByScript:
			{
				retVal = eQualityControlFlag.ByScript;
				break;
			}
			case ByFakeGPS:
			{
				retVal = eQualityControlFlag.ByFakeGPS;
				break;
			}
			case ByDuration:
			{
				retVal = eQualityControlFlag.ByDuration;
				break;
			}
			case ByReview:
			{
				retVal = eQualityControlFlag.ByReview;
				break;
			}
			case ByNoGps:
			{
				retVal = eQualityControlFlag.ByNoGPS;
				break;
			}
		}
		return retVal;
	}

	// Question-level QC counters accumulated while the interview is evaluated
	public static class QCCounters implements IQCQuestionsCounts
	{
		/**
		 * Counts of flagged questions per check. Each value is also the index that decides whether
		 * the next flagged question name still goes into the comment.
		 */
		public int StraightLine = 0;
		public int OpenEnded = 0;
		/**
		 * Denominator and numerator of the answer-code percentage, used by
		 * PercentageOfQuestionsWithRelevantAnswer.
		 */
		public int AnswerCodeRelevantQuestions = 0;
		public int CodedQuestions = 0;
		public int TakingTooLong = 0;
		/**
		 * Fast answers and all eligible answers. Their truncated ratio decides the Percent mode of
		 * partial racing.
		 */
		public int PartialRacingCount = 0;
		public int PartialRacingTotal = 0;

		/**
		 * Delegates to the static helper, so it gives the same truncated result and returns 0 for
		 * an empty total.
		 */
		public int getPercentageOfQuestionsAnsweredInLessThanXSecond()
		{
			return PercentageOfQuestionAnsweredInLessThanXSecond(this);
		}

		public double getPercentageOfQuestionsWithRelevantAnswer()
		{
			return PercentageOfQuestionsWithRelevantAnswer(this);
		}

		public int getNumberOfQuestionsTakingTooLong()
		{
			return TakingTooLong;
		}

		public int getNumberOfOpenEndedQuestionsWithShortAnswer()
		{
			return OpenEnded;
		}

		public int getNumberOfQuestionsContainingStraightLining()
		{
			return StraightLine;
		}

	}

	/**
	 * Snapshot of the bit word, decoded into one boolean per flag when constructed. Later changes
	 * to the subject's word do not show here. The counters are kept by reference, so later
	 * increments on that object do show.
	 */
	public static class QCSurveyFlags implements IQCSurveyFlags
	{
		private boolean mByScript;
		private boolean mByDuration;
		private boolean mByReview;
		private boolean mByNoGps;
		private boolean mByFakeGPS;
		private boolean mTooManySessions;
		private boolean mOddHours;
		private boolean mByRuntimeScriptError;
		private boolean mByClockChange;
		private boolean mByGPSTimeDifferenceDate;
		private boolean mByGPSTimeDifferenceStale;
		private boolean mByGPSServicesOff;
		private boolean mByNoSilentRecordings;
		private boolean mByDeviceRooted;
		private boolean mByBacktracking;
		private boolean mByGPSCapturedAtEnd;
		private boolean mFlaggedByPartialRacing;
		private boolean mStraightLining;
		private boolean mByQuestionTakingTooLong;
		private boolean mByAnswerCode;
		private boolean mShortOpenEndedAnswer;
		private boolean mByGPSAccuracy;
		
		private QCCounters mQCQuestionCount;
		
		public QCSurveyFlags(long inSurveyFlags, QCCounters inCounts)
		{
			mByScript = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByScript.getValue()));
			mByDuration = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByDuration.getValue()));
			mByReview = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByReview.getValue()));
			mByNoGps = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByNoGps.getValue()));
			mByFakeGPS = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByFakeGPS.getValue()));
			mTooManySessions = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.TooManySessions.getValue()));
			mOddHours = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.OddHours.getValue()));
			mByRuntimeScriptError = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByRuntimeScriptError.getValue()));
			mByClockChange = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByClockChange.getValue()));
			mByGPSTimeDifferenceDate = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByGPSTimeDifferenceDate.getValue()));
			mByGPSTimeDifferenceStale = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByGPSTimeDifferenceStale.getValue()));
			mByGPSServicesOff = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByGPSServicesOff.getValue()));
			mByNoSilentRecordings = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByNoSilentRecordings.getValue()));
			mByDeviceRooted = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByDeviceRooted.getValue()));
			mByBacktracking = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByBacktracking.getValue()));
			mByGPSCapturedAtEnd = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue()));
			mFlaggedByPartialRacing = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.FlaggedByPartialRacing.getValue()));			
			mStraightLining = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.StraightLining.getValue()));
			mByQuestionTakingTooLong = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ByQuestionTakingTooLong.getValue()));
			mByAnswerCode = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByAnswerCode.getValue()));
			mShortOpenEndedAnswer = (Utils.IsFlagSet(inSurveyFlags,eQualityControlFlagNew.ShortOpenEnededAnswer.getValue()));
			mByGPSAccuracy = (Utils.IsFlagSet(inSurveyFlags, eQualityControlFlagNew.ByGPSAccuracy.getValue()));

			// A null counters argument is replaced by a fresh zeroed instance, so
			// getQCQuestionsCounts never returns null.
			mQCQuestionCount = (inCounts == null ? new QCCounters() : inCounts);
		}
		
			@Override
			public boolean getByScript()
			{
				return mByScript;
			}

			@Override
			public boolean getByDuration()
			{
				return mByDuration;
			}

			@Override
			public boolean getByReview()
			{
				return mByReview;
			}

			@Override
			public boolean getByNoGps()
			{
				return mByNoGps;
			}

			@Override
			public boolean getByFakeGPS()
			{
				return mByFakeGPS;
			}

	
			@Override
			public boolean getTooManySessions()
			{
				return mTooManySessions;
			}

			@Override
			public boolean getOddHours()
			{
				return mOddHours;
			}

			@Override
			public boolean getByRuntimeScriptError()
			{
				return mByRuntimeScriptError;
			}

			@Override
			public boolean getByClockChange()
			{
				return mByClockChange;
			}

			@Override
			public boolean getByGPSTimeDifferenceDate()
			{
				return mByGPSTimeDifferenceDate;
			}

			@Override
			public boolean getByGPSTimeDifferenceStale()
			{
				return mByGPSTimeDifferenceStale;
			}

			@Override
			public boolean getByGPSServicesOff()
			{
				return mByGPSServicesOff;
			}

			@Override
			public boolean getByNoSilentRecordings()
			{
				return mByNoSilentRecordings;
			}

			@Override
			public boolean getByDeviceRooted()
			{
				return mByDeviceRooted;
			}

			@Override
			public boolean getByBacktracking()
			{
				return mByBacktracking;
			}

			@Override
			public boolean getByGPSCapturedAtEnd()
			{
				return mByGPSCapturedAtEnd;
			}

			// Question-level flags
	
			@Override
			public boolean getFlaggedByPartialRacing()
			{
				return mFlaggedByPartialRacing;
			}

			@Override
			public boolean getByQuestionTakingTooLong()
			{
				return mByQuestionTakingTooLong;
			}

			@Override
			public boolean getByAnswerCode()
			{
				return mByAnswerCode;
			}

			@Override
			public boolean getShortOpenEndedAnswer()
			{
				return mShortOpenEndedAnswer;
			}

			@Override
			public boolean getStraightLining()
			{
				return mStraightLining;
			}

			@Override
			public boolean getByGPSAccuracy()
			{
				return mByGPSAccuracy;
			}
			
			// Question-level QC counts
			
			@Override
			public IQCQuestionsCounts getQCQuestionsCounts()
			{
				// Returns the counters object itself rather than a copy, so readers see its live
				// values.
				return mQCQuestionCount;
			}
	}
	
	/**
	 * Index limit for flagged-question names in a comment: counts 0 to 4 add five names, and count
	 * 5 adds the "And More..." text.
	 */
	private static final int kNumQuestionsInComment = 4;
}
