package jaltadex.zenrimex.execute_engine;

import android.location.Location;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IFileMonitors;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRec;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;
import jaltadex.zenrimex.userlogic.interfaces.ITask;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;
import jaltadex.zenrimex.userlogic.interfaces.ITopBanner;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRec;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRecEx;
import jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams;
import jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.eAskButtons;
import jaltadex.zenrimex.userlogic.interfaces.eAskResult;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * This file holds part of the ExecuteEngine class. This part covers random question and
 * answer ordering, chapter text and read-only handling, user logic callbacks, the nested
 * page, chapter and display helper types, and the abstract hooks that concrete engines fill in.
 * Members from other parts that this code uses:
 * public final ExecuteQuestion GetQuestionByIdx(int inIdx)
 * public final ExecuteChapter GetChapterByIdx(int inIdx)
 * public void DoEmulatorMessage(String inMessage)
 * public void DoEmulatorMessage(ExecuteQuestion inQuestion, String inMessage)
 * public void DoEmulatorMessage(ExecuteChapter inChapter, String inMessage)
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine
{

	protected Survey mSurvey = null;
	protected ArrayList mQuestions = new ArrayList<>();
	private IUserLogic mUserLogic = null;

	/**
	 * One int[] of question IDs per random group. It stays null until BuildRandomQuestions runs,
	 * which is why GetQuestionsRandomOrder checks it.
	 */
	ArrayList<int[]> mTempRandomQuestions;
	protected boolean mAllowRandom = true;

	/**
	 * An unknown question index is ignored silently. The emulator message is sent only when
	 * read-only is actually set.
	 */
	public void SetQuestionReadOnly(int inQuesIndex, boolean inValue)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIndex);
		if (ques != null)
		{
			ques.SetIsReadOnly(inValue);
			DoEmulatorMessage(ques, String.format("Setting ReadOnly[%1$s]", inValue));
		}
	}

	/**
	 * An unknown chapter index is ignored silently. The emulator message is sent only when
	 * read-only is actually set.
	 */
	public void SetChapterReadOnly(int inChapterIndex, boolean inValue)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.SetIsReadOnly(inValue);
			DoEmulatorMessage(chapter, String.format("Setting ReadOnly[%1$s]", inValue));
		}

	}

	/**
	 * Rebuilds the random groups from scratch and replaces the previous list. When random is off
	 * for the engine or the survey, the list is left empty, not null, so every lookup returns an
	 * empty array. Groups are added in HashMap order, which is unspecified. Only which group holds
	 * a question matters, not the order of the groups.
	 */
	private void BuildRandomQuestions()
	{
		// this function will create all the question-groups that use the "Random" function.. later on, GetQuestionsRandomOrder looks up the group that holds a given question.
		mTempRandomQuestions = new ArrayList<>();
		
		if (mAllowRandom && mSurvey.getRandomed())
		{
			HashMap<String, ArrayList<ExecuteQuestion>> hashOfGroups = new HashMap<>();
			for (int i = 0; i < mQuestions.size(); i++)
			{
				ExecuteQuestion currQues = (ExecuteQuestion)mQuestions.get(i);
				// A question joins a group only if it is flagged random and has a group number. A
				// group of -1 means no group, even when the flag is set.
				if (currQues.getLogicQuestion().getRandomed() && currQues.getLogicQuestion().getRandomGroup() != -1)
				{
					// create a hash out of the parent-chapter ID + the randomGroup-Number.. when it's identical it means we're dealing with the same group and needs to be added.
					String groupKey = currQues.getLogicChapter().getID() + "_" + currQues.getLogicQuestion().getRandomGroup(); 
					ArrayList<ExecuteQuestion> list = hashOfGroups.get(groupKey);
					if (list == null)
					{
						list = new ArrayList<ExecuteQuestion>();
						hashOfGroups.put(groupKey, list);
					}
					list.add(currQues);
				}
			}
			if (hashOfGroups.size() > 0)
			{
				for (Map.Entry<String, ArrayList<ExecuteQuestion>> item : hashOfGroups.entrySet())
				{
					// Groups hold question IDs, not indices. They are turned into indices only
					// when GetQuestionsRandomOrder is called.
					mTempRandomQuestions.add(GetQuestionIDs(item.getValue()));
				}
			}
		}

	}

	/**
	 * Returns the 1-based indices of every question in the random group that holds this question,
	 * in the order those questions appear in mQuestions. For example, a group at 0-based indices
	 * {4,5,7} is returned as {5,6,8}. The result is an empty array if the index is unknown, the
	 * groups were never built, or the question is in no group.
	 */
	public int[] GetQuestionsRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null && mTempRandomQuestions != null)
		{
			for (int[] item : mTempRandomQuestions)
			{
				// The first match is taken. A question falls in at most one group, because its key
				// is built from its single chapter ID and its single group number.
				if (Utils.IndexOf(item, ques.getID()) != -1)
				{
					// this is the relevant randomized set of question, we need to translate them to index and return
					retVal = mSurvey.getQuestions().TranslateQuestionIDsToQuestionIndices(item);
					// increment all returned indexes by 1 because the UserLogic is 1-based
					for (int i = 0; i < retVal.length; i++)
					{
						// Entries the survey could not translate stay -1 rather than becoming 0,
						// so a "not found" result can still be told apart from a real index.
						if (retVal[i] != -1)
							retVal[i] += 1;
					}
					break;
				}
			}
		}
		if (retVal == null)
			retVal = new int[0];
		return retVal;
	}

	/**
	 * Converts each answer's 0-based index to 1-based, in the order getAnswers() iterates. For
	 * example, answers iterated with indices 2,0,1 give {3,1,2}. An unknown question index gives
	 * an empty array.
	 */
	public int[] GetQuestionAnswersRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = new int[ques.getAnswers().getCount()];
			int i = 0;
			for (IAnswer top : ques.getAnswers())
			{
				retVal[i] = top.getIndex() + 1;
				i++;
			}
		}
		else
			retVal = new int[0];
		return retVal;
	}

	/**
	 * Same conversion as for answers, applied to topics. An unknown question index gives an empty
	 * array.
	 */
	public int[] GetQuestionTopicsRandomOrder(int inQuesIdx)
	{
		int[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = new int[ques.getTopics().getCount()];
			int i = 0;
			for (IAnswer top : ques.getTopics())
			{
				retVal[i] = top.getIndex() + 1;
				i++;
			}
		}
		else
			retVal = new int[0];
		return retVal;
	}

	/**
	 * A null input gives an empty array. IDs are kept in iteration order.
	 */
	public static int[] GetQuestionIDs(Iterable<ExecuteQuestion> inQuestions)
	{
		ArrayList<Integer> l = new ArrayList<>();
		if (inQuestions != null)
		{
			for (ExecuteQuestion q : inQuestions)
			{
				l.add(q.getID());
			}
		}
		int[] retVal = Utils.ToIntArray(l);
		return retVal;
	}

	/**
	 * Passes through the chapter's user-logic order unchanged. Both an unknown chapter and a null
	 * order become an empty array.
	 */
	public int[] GetChaptersRandomOrder(int inChapterIndex)
	{
		int[] retVal = null;
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			retVal = chapter.getRandomChaptersOrderUser();
		}
		if (retVal == null)
			retVal = new int[0];
		return retVal;
	}

	/**
	 * inPlainText works as a three-way switch. Null gives the intro question's original text, true
	 * gives the translated plain text, and false gives the translated HTML. If inLanguageID is
	 * given, the survey language is switched only while the text is read.
	 */
	public String GetChapterText(int inChapterIndex, Boolean inPlainText, Integer inLanguageID)
	{
		String retVal = "";
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			int currLang = -1;
			// The current language has to be saved before it is switched, so it can be restored
			// afterwards. currLang is only read again when inLanguageID is non-null.
			if (inLanguageID != null)
			{
				currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
			}
			if (inPlainText == null)
			{
				retVal = chapter.getChapterIntroQuestion().getOriginalText();
			}
			else if (inPlainText)
			{
				retVal = chapter.getLogicChapter().getTranslatedText();
			}
			else
			{
				retVal = chapter.getLogicChapter().getTranslatedHtmlText();
			}
			// Puts back the language saved above, so the caller's language is unchanged after the
			// text is read.
			if (inLanguageID != null)
			{
				mSurvey.SetCurrentLanguageByID(currLang);
			}

		}
		return retVal;
	}

	/**
	 * Returns an empty string when the chapter index is unknown.
	 */
	public String GetChapterDisplayText(int inChapterIndex)
	{
		String retVal = "";
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			retVal = chapter.getChapterIntroQuestion().getDisplayText();
		}
		return retVal;
	}

	public void SetChapterDisplayText(int inChapterIndex, String inText)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.getChapterIntroQuestion().SetDisplayText(inText);
		}
	}

	public void SetChapterDisplayTextFormat(int inChapterIndex, DVar... inParams)
	{
		ExecuteChapter chapter = GetChapterByIdx(inChapterIndex);
		if (chapter != null)
		{
			chapter.getChapterIntroQuestion().SetDisplayTextFormat(inParams);
		}
	}

	/**
	 * Returns false when no user logic is attached. The emulator message is logged only when the
	 * callback actually runs.
	 */
	public boolean CallOnSignalStrengthChanged(jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams inParams)
	{
		boolean retVal = false;
		if (mUserLogic != null)
		{
			retVal = mUserLogic.OnSignalStrengthChanged(inParams);
			DoEmulatorMessage(String.format("OnSignalStrengthChanged called, returned [%1$s]", retVal));
		}
		return retVal;
	}
	/**
	 * Platform-specific operations that each concrete engine must supply.
	 */
	public abstract boolean getIsAirplaneModeEnabled();

	public abstract boolean getIsLocationServicesEnabled();

	public abstract ICoordinates GetGPSCoordinates();

	public abstract IGPSInfo GetGPSInfo();

	public abstract boolean OpenGPS();

	public abstract boolean CloseGPS();

	public abstract boolean getGPSOpen();

	public abstract void ShowLocationServicesSettings();

	public abstract int GetSupportFlags();

	public abstract String[] GetAttachments();

	public abstract void Prompt(String inText);

	public abstract eAskResult Ask(String inText, eAskButtons inButtons);

	protected abstract int[] DoGetChildSurveys(Guid inSurveyGuid, boolean inIncludeChild, boolean inIncludeCompleted);

	protected abstract UILogic.ChildSurveResult DoGetChildSurvey(int inIndex);

	protected abstract boolean DoEditChildSurvey(Guid inSurveyGuid, int inIndex, IVariablesRO inVariables);

	protected abstract int DoGetChildSurveyCount(Guid inSurveyGuid);

	protected abstract boolean DoStartChildSurvey(Guid inSurveyGuid, IVariablesRO inVariables);

	protected abstract int DoFillListFromChildSurveys(IListSource inList, Guid inSurveyGuid, boolean inIncludeChild, boolean inIncludeCompleted);

	protected abstract boolean DoShouldSubmit();
	protected abstract boolean DoShouldCancel();
	protected abstract boolean DoShouldFilter();
	protected abstract void DoDeleteChildSurvey(Guid inSurveyGuid, int inIndex);

	protected abstract ExecuteQuestion DoCreateExecuteQuestion(Question inQuestion);

	protected abstract void DoNavigate(IdxChangeEventArgs inArgs);


	public abstract int GetAttachedFilesCount();

	public abstract int GetAttachedFilesCount(int inSearchMode, String inSearch);

	public abstract String[] GetAttachedFiles(int inSearchMode, String inSearch);

	public abstract String[] GetAttachedFilesNames(int inSearchMode, String inSearch);

	public abstract void SubmitSubject(int inStatus);

	public abstract void CancelSubject(int inStatus);

	public abstract void StopSubject(int inStatus);

	public abstract void StopSubjectWithMessage(int inStatus);

	public abstract IFileMonitors getFileMonitors();

	public abstract String GetUserFile(boolean inFullPath, String inFileName);

	public abstract void FilterSubject(int inStatus);

	public abstract void SaveSubject();

	public abstract void ResetSubject();

	public abstract ISoundRec getSoundRecBarAndUL();

	public abstract ISoundRecEx getSoundRecQC();

	public abstract ITopBanner getTopBanner();

	public abstract ITask getTask();

	public abstract IVideoRec getVideoRec();

	public abstract IVideoRecEx getVideoRecSilentRecording();

	public abstract ITimers getTimers();

	public abstract void UpdateTOC();

	public abstract void ShowCamera();

	public abstract void Sleep(int milliseconds);

	public abstract ePlatform GetPlatform();

	public abstract String getDimensionsPlatform();

	public abstract DVar GetInterviewExtraField(eInterviewExtraField inField);

	public abstract void SetInterviewExtraField(eInterviewExtraField inField, DVar inValue);

	public abstract IExternalQuotaMgr GetQuotaMgr(Guid inSurveyGUID);

	public abstract int GetUserAttachCount();

	public abstract boolean GetIsShowAttachOptionEnabled();

	public abstract void SetIsShowAttachOptionEnabled(boolean inValue);

	protected abstract int GetAutoAPanelSize();

	protected abstract int GetBucketCount(int inFirst, int inSecond);

	protected abstract String GetEEString(eExecuteEngineStrings inString);

	protected abstract IConnectionMgr CreateConnectionMgr();

	protected abstract void InnerFinish();

 protected abstract void InnerReset(boolean inResetLanguage);
 protected abstract void InnerResetPostUI(boolean inResetLanguage);

	protected abstract void DoInitNewSubjectValues(Subject inSubject);

	public abstract DataRow GetSubjectRow();

	public abstract DataRow GetLocationRow();

	public abstract DataRow GetLocationRowByID(int inLocID);

	public abstract DataTable GetDBLocation(String inPrefix, String inLocNo, String inLang, String inFilter);

	public abstract int FillListFromLocation(IListSource inList, String inPrefix, String inLocNo, String inLang, String inTextFilter, String inFilter, boolean inOnlyFields);

	public abstract int FillListFromChildSurveysNames(IListSource inList);

	public abstract DataTable GetDBSubjectStore(String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause);

	public abstract int FillListFromSubjectStore(IListSource inList, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, boolean inOnlyFields);

	public abstract DataTable GetDBStore(String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause);

	public abstract int FillListFromStore(IListSource inList, int inTypeOfStore, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField);

	public abstract int FillListFromStore(IListSource inList, String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, boolean inOnlyFields);

	public abstract DataTable GetDBFromDBFile(String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField);

	public abstract int FillListFromDBFile(IListSource inList, String inSourceFileName, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inOptionsInitTextField, String inOptionsSaveValueField, boolean inOnlyFields);

	public abstract DataTable GetDBAttachment(String inAttachmentSearch, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inSubjectDBLinkField, String inArchive);

	public abstract int FillListFromDBAttachment(IListSource inList, String inAttachmentSearch, String inLang, String inStoreNo, String inFromClause, String inWhereClause, String inOrderByClause, String inOptionsInitTextField, String inOptionsSaveValueField, boolean inOnlyFields);

	public abstract String CreateFile(String inFileName);

	public abstract String[] GetAttachmentNames();

	public abstract boolean RemoveAttachment(String inAttachment, String inNewContent);

	public abstract String GetAttachmentByName(String inName);

	public abstract void ViewAttachment(String inName);

	public abstract String InnerGetAttachmentFileName(Guid inAttachmentGuid);

	protected abstract String GetSurveyorExtRefID();

	protected abstract String GetSurveyorFirstName();

	protected abstract String GetSurveyorLastName();

	public abstract String GetSurveyText(eUIPartsSubType inPart);

	public abstract boolean RunFile(String inFilePath, String inWorkingFolder);

	public abstract boolean RunProcess(String inFilePath, String inCommandLineParams);

	protected abstract boolean ReloadSurveyQuotas();

	protected abstract boolean ShouldUseHTML();

	protected abstract boolean HandleSurveyorMeasurements(Subject inSubject, Location inLocation, boolean inMarkAsLocationRelevant);


	public interface IRequestRenderPage
	{
		void RequestRenderPage(int inPageIndex);

		void RequestAdvance();
	}

	/**
	 * The iteration index is captured once, at construction, so later changes to the question's
	 * iteration are not reflected. The question index is read live and made 1-based.
	 */
	public static class MyPageQuestion extends jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams.PageQuestion
	{
		ExecuteQuestion mQuestion;

		private int mIterationIndex;

		public MyPageQuestion(ExecuteQuestion inQues)
		{
			mQuestion = inQues;
			mIterationIndex = inQues.getIterationIdxUser();
		}


		
		public int getIndex()
		{
			return (mQuestion.getmIdx() + 1);
		}

		public int getIterationIndex()
		{
			return mIterationIndex;
		}

		/**
		 * "Entered" here means the question is visible by its rules.
		 */
		public boolean getEntered()
		{
			return mQuestion.getRulesVisible();
		}


	}

	/**
	 * getValue and forValue rely on ordinal, so reordering the constants changes their numeric
	 * values. forValue throws for any value outside 0..1.
	 */
	public static enum eDisplayEvent
	{
		ChapterStart, ChapterEnd;

		public int getValue()
		{
			return this.ordinal();
		}

		public static eDisplayEvent forValue(int value)
		{
			return values()[value];
		}
	}

	public interface IExecuteEngineDisplay
	{
		public void Display(eDisplayEvent inEvent, Object[] inParams);
	}

	public interface IQuestionIteratorHandler
	{
		public boolean Exec(ExecuteQuestion inQuestion, Object... inParams);
	}

	/**
	 * Wraps an ExecuteChapter for user logic and exposes its indices and ticks as 1-based.
	 */
	private static class ULChapterWrap implements IChapterInfo, Comparable<ULChapterWrap>
	{
		private ExecuteChapter mChapter = null;
		private ULChapterWrap mParent = null;


		public ULChapterWrap(ExecuteChapter inChapter)
		{
			mChapter = inChapter;
		}


		public void setVisible(boolean value)
		{
			mChapter.setVisible(value);
		}

		public boolean getWillNeverBeShown()
		{
			return (mChapter.getWillNeverBeShown());
		}

		public boolean getCompleted()
		{
			return mChapter.GetIsCompleted(false);
		}

		public boolean getHasIterations()
		{
			return mChapter.getLogicChapter().getHasIteration();
		}

		public String[] GetIterationsNames()
		{
			String[] retVal;
			int[] iterationIndexes = GetIterations();
			retVal = new String[iterationIndexes.length];
			for (int i = 0; i < iterationIndexes.length; i++)
			{
				retVal[i] = GetIterationName(iterationIndexes[i]);
			}
			return retVal;
		}

		/**
		 * Returns the positions 1..n, not the iteration IDs. Only the count of direct iteration
		 * IDs is used. For example, three iterations give {1,2,3}. A chapter without an iteration
		 * chapter gives an empty array.
		 */
		public int[] GetIterations()
		{

			int[] retVal = null;
			Chapter c = mChapter.getLogicChapter().GetIterationChapter();
			if (c != null)
			{
				retVal = c.GetDirectIterationIDs();
			}
			if (retVal != null)
			{
				// need to shift to UserLogic indexes
				int userIdx = 1; // user logic 1 based
				for (int i = 0; i < retVal.length; i++)
				{
					retVal[i] = userIdx++;
				}
			}
			else
			{
				retVal = new int[0];
			}
			return retVal;
		}

		public String GetIterationName(int inIterationIdx)
		{
			return GetIterationName(inIterationIdx, false);
		}

		/**
		 * inIterationIdx is 1-based, as in user logic. It is shifted down by 1 before the
		 * iteration is looked up.
		 */
		public String GetIterationName(int inIterationIdx, boolean inFromUserLogic)
		{
			String retVal;
			retVal = mChapter.getLogicChapter().GetIterationName(mChapter.getLogicChapter().GetIterationByIndex(inIterationIdx - 1), "");
			return retVal;
		}

		/**
		 * Orders chapters by their 1-based index. Subtraction is enough for chapter indices.
		 */
		public int compareTo(ULChapterWrap other)
		{
			return this.getIdx() - other.getIdx();
		}

		/**
		 * -1 means no tick and is returned unchanged, so it never turns into 0.
		 */
		public int getQuestionTick()
		{
			int retVal = -1;
			if (mChapter.getRandomQuestionsTick() != -1)
				// shift the chapters tick (the position in user logic) to user logic index (1-based)
				retVal = mChapter.getRandomQuestionsTick() + 1;
			return retVal;
		}

		public int getSubChapterTick()
		{
			int retVal = -1;
			if (mChapter.getRandomChapterTick() != -1)
				// shift the chapters tick (the position in user logic) to user logic index (1-based)
				retVal = mChapter.getRandomChapterTick() + 1;
			return retVal;
		}

		/**
		 * Lists the chapter's questions as 1-based indices, skipping the chapter intro question
		 * and null entries.
		 */
		public int[] getQuestions()
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			if (mChapter != null)
			{
				for (ExecuteQuestion q : mChapter.getQuestions())
				{
					if (q != null && !q.getIsChapterIntro())
					{
						list.add(q.getmIdx() + 1);
					}
				}
			}
			return Utils.ToIntArray(list);
		}

		public boolean getIsRoot()
		{
			return mChapter.getLogicChapter().getIsRoot();
		}

		public String getName()
		{
			return mChapter.getLogicChapter().getTranslateName();
		}

		public int getIdx()
		{
			return mChapter.getLogicChapter().getIdx() + 1;
		}

		public int getID()
		{
			return mChapter.getID();
		}

		/**
		 * The parent wrapper is created on first request and cached. A root chapter returns null.
		 */
		public IChapterInfo getParent()
		{
			ULChapterWrap retVal = mParent;
			if (retVal == null && !getIsRoot())
			{
				retVal = new ULChapterWrap(mChapter.getParent());
				mParent = retVal;
			}
			return retVal;
		}

		/**
		 * Child wrappers are built fresh on every call and are not cached, unlike the parent.
		 */
		public IChapterInfo[] getChildren()
		{
			ArrayList<IChapterInfo> list = new ArrayList<IChapterInfo>();
			for (ExecuteChapter chap : mChapter.getChildren())
			{
				list.add(new ULChapterWrap(chap));
			}
			return list.toArray(new IChapterInfo[0]);
		}

		/**
		 * A chapter counts as visible only if it is marked visible and is not flagged to never be
		 * shown.
		 */
		public boolean getVisible()
		{
			return (mChapter.getVisible() && !mChapter.getWillNeverBeShown());
		}
	}

}
