package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public abstract class ExecuteEngine implements
		IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    private ExecuteEngineData mEngineData = null;
    private ExecuteChapter mCurrentIterationExecuteChapter = null;

	protected Survey mSurvey = null;
	private IdxChangeEventArgs mFirstPerformedGoTo = null;
	private IdxChangeEventArgs mPerformedGoTo = null;
	private boolean mPerformEndQuestion = false;
	private boolean mPerformingExpression = false;

	@Override
	public final int[] CreateRandomPositionArray(int inSize, int inStartValue,
			boolean inRotate, Random inRandom) {
		// The cyclic key produced by the overload is discarded. When no Random is passed, the
		// engine's own generator is used.
		final RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
		return CreateRandomPositionArray(inRandom != null ? inRandom : getRand(), inSize,
				inStartValue, inRotate, cyclicKey);
	}



	/**
	 * The base implementation returns the time unchanged.
	 */
	@Override public Date FixTime(Date dateTime) {
		return dateTime;
	}

	/**
	 * An unknown question index is a no-op. A null index array would throw in the for-each loop.
	 */
	@Override
	public final void SetAnsersVisible(int inQuesIdx,
			int[] inAnsIdx, boolean inVisible) {
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			for (int ans : inAnsIdx) {
				ques.SetVisibleAnswer(ans,inVisible);
			}
		}
	}

	@Override
	public final void SetTopicsVisible(int inQuesIdx,
			int[] inTopicIdx, boolean inVisible) {
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			for (int topic : inTopicIdx) {
				ques.SetVisibleTopic(topic,inVisible);
			}
		}
	}

	public final Iterable<SubjectAnswer> GetCurrentSubjectAnswersForIterations(
			int inQuestionID) {
		// The result is a fixed-size list view, so adding or removing elements throws.
		final Iterable<SubjectAnswer> retVal = Arrays.asList(getCurrentSubject().getSubjectAnswers().GetAnswersByQuestionID(inQuestionID, true));
		return retVal;
	}

	/**
	 * The answer is only built and returned here; it is not attached to the subject.
	 */
	public final SubjectAnswer CreateIterationAnswer(int inQuestionID,
			int inIterationIdx, String inIterationValue) {
		final SubjectAnswer retVal = new SubjectAnswer(inQuestionID);
		retVal.setIterationIdx(inIterationIdx);
		retVal.setIterationValue(inIterationValue);
		return retVal;
	}

	@Override
	public String CreateMultiIterationsString(int[] inIterations) {
		String retVal = IntArrayToString(inIterations);
		return retVal;
	}

	/**
	 * For a chapter that is itself iterated, level 0 is the chapter itself. Otherwise level 0 is
	 * its nearest iterated ancestor. Each further level climbs one more parent iteration. The
	 * result is null when the chain runs out before reaching the requested level.
	 */
	private ExecuteChapter getParentIterationExecuteChapter(int inChapterID,
			int inParentLevel) {
		ExecuteChapter retVal = this.GetChapterByID(inChapterID);
		if (retVal != null) {
			// only walk up the tree if this is not already an iterated logic
			// chapter
			if (!retVal.getLogicChapter().getHasIteration()) {
				retVal = retVal.getParentIteration();
			}
			if (inParentLevel > 0) {
				int i = 0;
				while (retVal != null && i < inParentLevel) {
					retVal = retVal.getParentIteration();
					i++;
				}
			}
		}
		return retVal;
		}

	@Override
	public String GetParentIterationName(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		return (chapterParentIteration != null) ? chapterParentIteration.getLogicChapter().GetIterationName(chapterParentIteration.getIteration(), "") : "";
	}

	@Override
	public int GetParentIterationIndexUser(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		return (chapterParentIteration != null) ? chapterParentIteration.getLogicChapter().GetIterationIndex(chapterParentIteration.getIteration(), true, false) : -1;
	}

	/**
	 * The path runs from outermost to innermost and is 1-based. For example, an outer iteration at
	 * 2 with an inner one at 0 gives [3, 1].
	 */
	@Override public String GetParentIterationIndexPath(int inChapterID, int inParentLevel) {
		ExecuteChapter chapterParentIteration = getParentIterationExecuteChapter(inChapterID, inParentLevel);
		ArrayList<Integer> Iterations = new ArrayList<Integer>();
		while (chapterParentIteration != null) {
			Iterations.add(0, chapterParentIteration.getIteration() + 1);
			chapterParentIteration = chapterParentIteration.getParentIteration();
		}
		return CreateMultiIterationsString(Utils.ToIntArray(Iterations));
	}


	/**
	 * Entries are applied in map insertion order. Chapter IDs the engine does not know are
	 * skipped. A null or empty map changes nothing.
	 */
	private void SetChaptersIterationValues(
			LinkedHashMap<Integer, Integer> inChapterIDToChapterIteration) {
		if (inChapterIDToChapterIteration != null && inChapterIDToChapterIteration.size() > 0) {

			Iterator<Map.Entry<Integer, Integer>> iterator = inChapterIDToChapterIteration.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> val = iterator.next();
				ExecuteChapter chap = this.mEngineData.mChapterIDsToExecuteChapters.get(val.getKey());
				if (chap != null) {
					chap.setIteration(val.getValue());
				}
			}
		}
	}

	/**
	 * Applies the new iteration to the engine's current iteration chapter. A current chapter ID of
	 * -1 clears it.
	 */
	@Override public final boolean SetCurrentIteration(int inIterationID) {
	    return SetCurrentIteration(getCurrentIteration(), inIterationID);
	}

	public final boolean SetCurrentIteration(int inCurrentIterationChapterID,
			int inIterationID) {
		ExecuteChapter c = null;
		if (inCurrentIterationChapterID != -1) {
		    c = this.mEngineData.mChapterIDsToExecuteChapters.get(inCurrentIterationChapterID);
		}
		return SetCurrentIteration(c, inIterationID);
	}

	/**
	 * Returns true when the new iteration chapter is neither the current one nor a parent of it,
	 * or when an explicit iteration is given. Moving from a nested chapter to its own parent with
	 * a null iteration returns false. A null iteration keeps the chapter's existing iteration
	 * value.
	 */
	public boolean SetCurrentIteration(ExecuteChapter inCurrentIteration, Integer inIterationID) {
        Chapter logNew = null;
        if (inCurrentIteration != null) {
            logNew = inCurrentIteration.getLogicChapter();
        }
        Chapter logCurr = null;
        if (mCurrentIterationExecuteChapter != null) {
            logCurr = mCurrentIterationExecuteChapter.getLogicChapter();
        }
        boolean isSame = (logNew == logCurr);
        // Note the direction: this asks whether the current chapter lies inside the new one.
        boolean isChild = (logNew != null && logCurr != null && logCurr.IsChildOf(logNew));
        boolean retVal = ((!isSame && !isChild) || inIterationID != null);

        mCurrentIterationExecuteChapter = inCurrentIteration;
        if (inIterationID != null && mCurrentIterationExecuteChapter != null) {
            mCurrentIterationExecuteChapter.setIteration(inIterationID);
        }

	    return retVal;
	}

	public String GetCurrentIterationValue() {
		return GetCurrentSurveyIterationValue();
	}

	@Override
	public final int GetCurrentIterationID() {
		return GetCurrentSurveyIterationID();
	}

	@Override
	public final String GetCurrentIterationName() {
		String retVal = "";
		// With no current iteration (-1) the result is "". GetCurrentIterationIdxUser returns -1
		// in that case.
		if (getCurrentIterationExecuteChapterIteration() != -1) {
		    Chapter chap = GetCurrentIterationChapter();
			if (chap != null) {
				retVal = chap.GetIterationName(getCurrentIterationExecuteChapterIteration(), "");
			}
		}
		return retVal;
	}

	@Override
	public final int GetCurrentIterationIdxUser() {
		int retVal = -1;
		if (getCurrentIterationExecuteChapterIteration() != -1) {
		    Chapter chap = GetCurrentIterationChapter();
			if (chap != null) {
				retVal = chap.GetIterationIndex(getCurrentIterationExecuteChapterIteration(),true);
			}
		}
		return retVal;
	}

	@Override public String GetIterationName(int inChapterID, int inIterationID, boolean inFromUserLogic) {
		String retVal = "";
	    ExecuteChapter executeChapter = this.GetChapterByID(inChapterID);
	    if (executeChapter != null) {
	        Chapter chap = executeChapter.getLogicChapter();
	        if (chap != null) {
	            retVal = chap.GetIterationName(inIterationID, "", inFromUserLogic, false);
	        }
	    }
		return retVal;
	}

    public int GetIterationIdxUser(int inChapterID, int inIterationID) {
        return GetIterationIdxUser(inChapterID, inIterationID, false);
    }

	@Override public int GetIterationIdxUser(int inChapterID, int inIterationID, boolean inFromUserLogic) {
		int retVal = -1;
        ExecuteChapter executeChapter = this.GetChapterByID(inChapterID);
        if (executeChapter != null) {
            Chapter chap = executeChapter.getLogicChapter();
            if (chap != null) {
                retVal = chap.GetIterationIndex(inIterationID, true, inFromUserLogic);
            }
        }
        return retVal;
	}


	@Override public final String GetSubjectAnswerData(int inQuesIdx,
			String inIteration) {
		return GetSubjectAnswerData(inQuesIdx, inIteration, null);
	}

	@Override
	public final String GetSubjectAnswerData(int inQuesIdx,
			String inIteration, Boolean inNullDoesNotCount) {
		String data = null;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);

		if (ques != null) {
			final SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
	        // Null is counted when the question override demands it, or when the caller passes an
	        // explicit FALSE. A null argument leaves the decision to the override alone.
	        boolean takeNullIntoAccount = (ques.getTakeNullIntoAccountOverride() || (inNullDoesNotCount != null && !inNullDoesNotCount));
			if (ValidateSubjectAnswer(sa, takeNullIntoAccount)) {
				data = sa.getTextAnswer();
				// Empty or null text is returned unconverted. Question types not listed below
				// return the raw text answer.
				if (data != null && !DotNetToJavaStringHelper.stringsEqual(data, "")) {
					switch (ques.getQuestionType()) {
					case eqtMultiTopicsSelect: {

						// Topic answers are ordered by the question's topic order before the IDs
						// are translated to answer indices.
						int[][] intMultiArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[][]) sa.getChoicesMultiIDs()
								.GetSortedData(Integer[].class, ques.getTopics(), null));
						data = GetArrAsString(intMultiArr);
						break;
					}
					case eqtMultiTopics: {

						int[] intArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[]) sa.getChoicesIDs()
								.GetSortedData(Integer.class, ques.getTopics(), -1));
						data = GetArrAsString(intArr);
						break;
					}
					case eqtRating:
					case eqtMultiSelect: {
						// Here the choices are taken in stored order, unsorted.
						int[] intArr = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[]) sa.getChoicesIDs()
								.getUnsortedData());
						data = GetArrAsString(intArr);
						break;
					}
					case eqtAmerican:
						data = Integer.toString(ques.getLogicQuestion()
								.TranslateAnswerIDToAnswerIndex(sa.getIDAnswer()));
						break;
					default:

						break;
					}
				}
			}
		}
		return data;
	}

	/**
	 * An unknown question, or one with no answer for the iteration, counts as not answered.
	 */
	@Override public final boolean WasAnswered(int inQuesIdx,
			String inIteration,	Boolean inTakeNullIntoAccount) {
		boolean retVal = false;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);

		if (ques != null) {
			SubjectAnswer answer = ques.GetSubjectAnswer(inIteration, false);
			if (answer != null && ques.GetWasAnswered(answer, inTakeNullIntoAccount)) {
				retVal = true;
			} else {
				retVal = false;
			}
		}
		return retVal;
	}
	@Override public boolean WasAnsweredAnyIteration(int inQuesIdx, Boolean inTakeNullIntoAccount) {
        final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
        return (ques != null && ques.WasAnsweredAnyIteration(inTakeNullIntoAccount));
	}

	/**
	 * Only one enclosing iteration level is prefixed, and it uses that chapter's current iteration
	 * value.
	 */
	@Override
	public String GetIterationIdByIdx(int inQuesIdx, int inIdx) {
		String retVal = "";
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			if (chapter != null) {
				int iterID = chapter.GetIterationByIndex(inIdx);
				if (iterID != -1) {
					retVal = Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(chapter.getID(), iterID);
				}
				if (chapter.getParent() != null) {
					chapter = chapter.getParent().GetIterationChapter();
					if (chapter != null) {
						ExecuteChapter ech = this.GetChapterByID(chapter.getID());
						retVal = ech.GetIterationValue(-1) + retVal;
					}
				}

			}
		}
		return retVal;
	}

	/**
	 * Returns the raw iteration ID, not a value string, or -1 when the question is not in an
	 * iterated chapter.
	 */
	@Override public final int GetIterationIdByIdxObsolete(int inQuesIdx,
			int inIdx) {
		int retVal = -1;
		final ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			if (chapter != null) {
				retVal = chapter.GetIterationByIndex(inIdx);
			}
		}
		return retVal;
	}

	/**
	 * inFullIteration lists indices from outermost to innermost and is consumed from its last item
	 * outward. For chain levels beyond the array, the prefix is taken from that chapter's current
	 * iteration value. An index that has no iteration yields "".
	 */
	@Override
	public String GetIterationIdByIdx(int inQuesIdx, int[] inFullIteration) {
		String retVal = "";
		ExecuteQuestion ques = this.GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			int i = (inFullIteration.length - 1);
			Chapter chapter = ques.getLogicChapter().GetIterationChapter();
			while (chapter != null) {
				// The array is used up, so the current value of the next outer chapter is
				// prepended and the walk stops. Leaving i at -1 here keeps the "too many items"
				// message from firing.
				if (i <= -1) {
					ExecuteChapter ech = this.GetChapterByID(chapter.getID());
					retVal = ech.GetIterationValue(-1) + retVal;
					break;
				}
				int iterID = chapter.GetIterationByIndex(inFullIteration[i]);
				if (iterID == -1) {
					retVal = "";
					// Setting i to -1 stops the message below from reporting a lookup failure as
					// surplus items.
					i = -1;
					break;
				} else {
					retVal = Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(chapter.getID(), iterID) + retVal;
				}
				chapter = chapter.getParentIteration();
				i--;
			}
			// Items are left over only when the array has more entries than the chapter chain has
			// levels.
			if (i > -1) {
				DoEmulatorMessage(String.format(
						"Requested Iterations[%1$s] for Question[%2$s] has too many items", Utils.IntArrayToString(inFullIteration), (inQuesIdx + 1)));
			}
		}
		return retVal;
	}

	/**
	 * Only active languages are added, with the language ID as a decimal string value. The return
	 * value is the list's total count, or -1 for a null list.
	 */
	@Override public final int FillListFromAvailableLanguages(IListSource ioList) {
		if (ioList != null) {
			for (SurveyLanguage lang : this.getSurvey().getSurveyLanguages()) {
				if (lang.getIsActive()) {
					ioList.Add(lang.getName(), new Integer(lang.getLangID()).toString());
				}
			}
		}
		return (ioList == null) ? -1 : ioList.getCount();
	}

	/**
	 * A non-numeric ID, or any exception while setting the language, is logged and reported as
	 * false.
	 */
	@Override
	public final boolean SetLanguageByID(String inLangID) {
		boolean retval = false;
		try {

			int langCode = Integer.parseInt(inLangID);
			this.SetCurrentLanguage(langCode);
			retval = true;

		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE016E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * An exact net code match takes priority, and a partial match is tried only when there is
	 * none. If neither is found, false is returned and the language is left unchanged.
	 */
	@Override
	public final boolean SetLanguageByNetCode(String inNetCode) {
		boolean retval = false;
		try {

			final SurveyLanguage lang = this.getSurvey().getSurveyLanguages().GetByNetCode(inNetCode);
			if (lang == null) {
				// No exact match: fall back to a partial net code match
				SurveyLanguage lang1 = getSurvey().getSurveyLanguages().GetByPartialNetCode(inNetCode);
				if (lang1 != null) {
					this.SetCurrentLanguage(lang1.getLangID());
					retval = true;
				}
			}
			if (lang != null) {

				this.SetCurrentLanguage(lang.getLangID());
				retval = true;

			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE017E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * The comparison ignores case, and the first matching language wins.
	 */
	public final boolean SetLanguageByDimName(String inLangName) {
		boolean retval = false;
		try {

			for (SurveyLanguage slang : this.getSurvey().getSurveyLanguages()) {
				if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(slang.getDimName(), inLangName)) {
					this.SetCurrentLanguage(slang.getLangID());
					retval = true;
					break;
				}
			}

		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE042E, Utils.GetException(ex));
		}
		return retval;
	}


	/**
	 * Unlike SetLanguageByID, failures here are swallowed without logging.
	 */
	public boolean ExtendScreenSetLanguageByID(String inLangID) {
		boolean retval = false;
		try {

			int langCode = Integer.parseInt(inLangID);
			this.SetExtendScreenCurrentLanguage(langCode, true);
			retval = true;

		} catch (Exception ex) {
		}
		return retval;
	}

	public boolean ExtendScreenSetLanguageByNetCode(String inNetCode) {
		boolean retval = false;
		try {

			final SurveyLanguage lang = this.getSurvey().getSurveyLanguages().GetByNetCode(inNetCode);
			if (lang == null) {
				// No exact match: fall back to a partial net code match
				SurveyLanguage lang1 = getSurvey().getSurveyLanguages().GetByPartialNetCode(inNetCode);
				if (lang1 != null) {
					this.SetExtendScreenCurrentLanguage(lang1.getLangID(), true);
					retval = true;
				}
			}
			if (lang != null) {

				this.SetExtendScreenCurrentLanguage(lang.getLangID(), true);
				retval = true;

			}
		} catch (Exception ex) {
		}
		return retval;
	}

	/**
	 * The default locale string has '_' replaced by '-', so "en_US" becomes "en-US".
	 */
	@Override public final String GetCurrentUINetCode() {
		return Locale.getDefault().toString().replace('_', '-');
	}

	@Override public final int GetDefaultLanguageID() {
		return mSurvey.getSurveyLanguages().GetDefaultLanguage().getLangID();
	}

	@Override
	public final int GetStartupLanguageID() {
		return mSurvey.getStartWithLangID();
	}

	@Override
	public final String GetCurrentNetCode() {
		return Locale.getDefault().toString().replace('_', '-');
	}

	/**
	 * tries to set language according to the system language setting
	 * 
	 * @return whether set
	 */
	@Override
	public final boolean TryToSetLangByCurrentSetting() {
		boolean retval = false;
		try {
			String code = this.GetCurrentUINetCode();
			retval = this.SetLanguageByNetCode(code);
			if (retval == false) {
				code = this.GetCurrentNetCode();
				retval = this.SetLanguageByNetCode(code);
			} else {
				retval = true;
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE018E, Utils.GetException(ex));
		}
		return retval;
	}

	/**
	 * While the end-question script runs, navigation is only recorded and not performed. Each call
	 * overwrites mPerformedGoTo, so the last request wins. The message is tagged "[IGNORED]" once
	 * mFirstPerformedGoTo is set.
	 */
	private void HandleGoTo(IdxChangeEventArgs inArgs, String inEmuMessage) {

	    if (mPerformEndQuestion) {
	        mPerformedGoTo = inArgs;
	        DoEmulatorMessage((mFirstPerformedGoTo != null) ? "[IGNORED] " + inEmuMessage : inEmuMessage);
	    }
	    else if (mPerformingExpression && getAllowNavigationDuringExpression() == false) {
            DoEmulatorMessage("Navigation Skipped due to being run by an Expression");
	    }
	    else {
	        DoEmulatorMessage(inEmuMessage);
	        DoNavigate(inArgs);
	    }
	}

	/**
	 * In the end script the redirect is only recorded, like HandleGoTo. Otherwise the redirect is
	 * issued at once and inQuestionIdxToReturnTo is not used.
	 */
	protected void HandleRedirect(String inURL, int inQuestionIdxToReturnTo) {

	    if (mPerformEndQuestion) {
	        String msg = String.format("RedirectTo in EndScript: URL:%1$s, QuestionToReturnTo:%2$s", inURL, inQuestionIdxToReturnTo);
	        setPreformedRedirectTo(new Utils.KeyValuePair<String, Integer>(inURL, inQuestionIdxToReturnTo));
	        if (getFirstPreformedRedirectTo() != null) {
	            msg = "[IGNORED] " + msg;
	        }
            DoEmulatorMessage(msg);
	    }
	    else {
            DoEmulatorMessage(String.format("RedirectTo in StartScript: URL:%1$s, IGNORED QuestionToReturnTo:%2$s", inURL, inQuestionIdxToReturnTo));
	        DoRedirect(inURL);
	    }
	}

	protected boolean getShouldPreformRedirect() {
	    return false;
	}

	/**
	 * By default, navigation from expressions is allowed.
	 */
	protected boolean getAllowNavigationDuringExpression() {
	    return true;
	}

	/**
	 * By default, redirects have no effect.
	 */
	protected void DoRedirect(String inURL) {
	}


	@Override public final void GotoNext() {
		IdxChangeEventArgs args = IdxChangeEventArgs.CreateNextEventArgs(getCurrentPageIndex() + 1);
		HandleGoTo(args, "UserLogic Jumping to next question");
	}

	@Override public final void GotoPrev() {
		IdxChangeEventArgs args = IdxChangeEventArgs.CreatePrevEventArgs(getCurrentPageIndex() + 1);
		HandleGoTo(args, "UserLogic Jumping to previous question");
	}

	/**
	 * inQuestionIndex is 0-based, and the log shows it 1-based. An unknown index is silently
	 * ignored. A null inDoNotValidate keeps the default free-jump setting of the args.
	 */
	@Override public final void GotoQuestion(int inQuestionIndex, Boolean inDoNotValidate) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIndex);
		if (ques != null) {
			IdxChangeEventArgs args = IdxChangeEventArgs.CreateQuestionEventArgs(ques.getLogicQuestion());
			if (inDoNotValidate != null) {
				args.setFreeJump(inDoNotValidate);
			}
			HandleGoTo(args, String.format("UserLogic Jumping to Q[%1$s] SID[%2$s]", inQuestionIndex+1, ques.getLogicQuestion().getShortID()));
		}
	}

	@Override
	public final void GotoChapter(int inChapterIdx, Boolean inDoNotValidate) {
		ExecuteChapter chap = GetChapterByIdx(inChapterIdx);
		if (chap != null) {
			IdxChangeEventArgs args = IdxChangeEventArgs.CreateChapterEventArgs(chap.getLogicChapter());
			if (inDoNotValidate != null) {
				args.setFreeJump(inDoNotValidate);
			}

			HandleGoTo(args, String.format("UserLogic Jumping to ChapterIndex[%1$s] ChapterName[%2$s]", inChapterIdx+1, chap.getLogicChapter().getName()));
		}
	}

	private void printAllChapters() {
	}
}
