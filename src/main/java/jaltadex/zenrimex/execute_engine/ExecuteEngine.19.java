package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.ParaTimerTask;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IExtendScreenMgr;
import jaltadex.zenrimex.userlogic.interfaces.IListSourceItem;
import jaltadex.zenrimex.userlogic.interfaces.IQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.STGListItem;
import jaltadex.zenrimex.userlogic.interfaces.UserSelectionOptions;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

/**
 * Engine class used on the fly during survey execution.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine
{
	protected ExecuteData mInfo;
	private ExtendScreenMgrImpl mExtendScreenMgr;
	private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);

	protected Subject mCurrSubject = null;

	protected Survey mSurvey = null;

	private IUserLogic mUserLogic = null;

	public final boolean ReloadQuotas()
	{
		return ReloadSurveyQuotas();
	}

	@Override
	public final IExtendScreenMgr GetExtendScreenMgr()
	{
		// Created on first request and reused afterwards.
		if (mExtendScreenMgr == null)
		{
			mExtendScreenMgr = new ExtendScreenMgrImpl(this);
		}
		return mExtendScreenMgr;
	}

	// #region Quotas
	protected HashMap<Integer, Boolean> mBucketResults = null;
	private QuotaMgrImpl mQuotaMgr = null;

	@Override
	public final IQuotaMgr GetQuotaMgr()
	{
		if (mQuotaMgr == null)
		{
			mQuotaMgr = new QuotaMgrImpl(this);
		}
		return mQuotaMgr;
	}

	public final int GetQuotaTotal(String inQuotaName)
	{
		// Returns -1 when no quota has this name.
		int retVal = -1;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		if (b != null)
			retVal = b.getCountTarget();
		return retVal;
	}

	public final int GetQuotaCurrent(String inQuotaName)
	{
		int retVal = -1;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// Returns -1 when the quota is missing. Otherwise adds the bucket count for the current
		// subject, which must be set.
		if (b != null)
			retVal = b.getCountCurr() + GetBucketCount(b.getBucketID(), mCurrSubject.getID());
		return retVal;
	}

	public final String GetQuotaMessage(String inQuotaName)
	{
		// Empty when no quota has this name.
		String retVal = "";
		InstanceBucket b = FindQuotaByName(inQuotaName);
		if (b != null)
			retVal = mSurvey.GetTranslatedBucketMessage(b.getBucketID(), null);
		return retVal;
	}

	public final boolean HasFilledQuota(String inQuotaName)
	{
		boolean retVal = false;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// False when the quota is missing or no bucket results exist yet.
		if (b != null && mBucketResults != null)
		{
			Boolean bucketResult = mBucketResults.get(b.getBucketID());
			boolean res = false;
			if (bucketResult == null)
				res = false;
			else
				res = bucketResult;
			int countTarget = b.getCountTarget();
			int countCurr = b.getCountCurr();
			// Counts the current subject's bucket result as one more entry. Example: target 10,
			// stored 8, bucket count 1, result true gives 10 <= 1 + 8 + 1, so the quota is filled.
			retVal = (countTarget <= (res ? 1 : 0) + (countCurr + GetBucketCount(b.getBucketID(), mCurrSubject.getID())));
		}
		return retVal;
	}

	public final boolean HasCurrentSetQuota(String inQuotaName)
	{
		boolean retVal = false;
		InstanceBucket b = FindQuotaByName(inQuotaName);
		// False when the quota is missing, no results exist, or the bucket has no entry.
		if (b != null && mBucketResults != null)
		{
			Boolean bucketResult = mBucketResults.get(b.getBucketID());
			if (bucketResult == null)
				retVal = false;
			else
				retVal = bucketResult;
		}
		return retVal;
	}

	// #endregion Quotas

	public final int[] GenerateIterations(Chapter executeChapter, RefObject<int[]> outHiddenIterations, RefObject<LinkedHashSet<String>> outEnteredIterations )
	{
		RefObject<int[]> obj = new RefObject<int[]>(null);
		int[] retVal = executeChapter.GetDirectIterationInfos(obj);
		outHiddenIterations.argvalue = obj.argvalue;
		if (executeChapter.getRandomizeIterations())
		{
			// The shuffle runs before the saved order is checked, so it draws from getRand() on
			// every call even when the saved order wins.
			BaseArrayRandomizer.Randomize(retVal, this.getRand());
		}
		outEnteredIterations.argvalue = mInfo.GetEnteredIterations(executeChapter.getID());
		int[] savedOrder = mInfo.GetIterationRandom(executeChapter.getID());
		// A saved order always takes precedence, so an iteration order stays fixed once stored for
		// this chapter.
		if (savedOrder != null)
			retVal = savedOrder;
		else
		{
			int[] userOrder = GetUserIterationOrder(retVal, executeChapter);
			// A user order is taken only when it has the same length as the generated one.
			if (userOrder != null && retVal != null && userOrder.length == retVal.length)
			{
				retVal = userOrder;
			}
			mInfo.SetIterationRandom(executeChapter.getID(), retVal);
		}
		return retVal;
	}

	@Override
	public final int[] StringToIntArray(String inString)
	{
		try
		{
			String val = (inString != null) ? inString.trim() : "";
			int[] retVal;
			if (val.length() > 0)
			{
				// One leading and one trailing comma are dropped. Example: " ,1, 2,3, " gives [1,
				// 2, 3]. Null or blank input gives an empty array. "1,,2" or a lone "," ends in
				// the RuntimeException below.
				int idxStart = (val.startsWith(",")) ? 1 : 0;
				int i = (val.endsWith(",")) ? val.length() - 1 : val.length();
				if (idxStart != 0 || i != val.length())
					val = val.substring(idxStart, i);
				String[] split = val.split(",", -1);
				retVal = new int[split.length];
				for (int i1 = 0; i1 < split.length; i1++)
				{
					retVal[i1] = Integer.parseInt(split[i1].trim());
				}
			}
			else
				retVal = new int[0];
			return retVal;
		}
		catch (Exception e)
		{
			throw new RuntimeException(String.format("StringToIntArray: Input value is not proper. Value[%1$s]", inString));
		}
	}

	@Override
	public final String IntArrayToString(int[] inArray)
	{
		return Utils.IntArrayToString(inArray);
	}

	public final int GetDefaultAttachmentFlags(Question inQues)
	{
		// Flags are combined bitwise: HideFromReports comes from the survey setting, PII from the
		// question.
		int retVal = eResultAttachmentFlags.None.getValue();
		if (mSurvey != null && mSurvey.getResultAttachmentStartAsDoNotReport())
			retVal |= (eResultAttachmentFlags.HideFromReports.getValue());
		if (inQues != null && inQues.getContainsPersonallyIdentifiableInformation())
			retVal |= (eResultAttachmentFlags.PII.getValue());
		return retVal;
	}

	/**
	 * Headers collect the non-header answers that follow them, up to the next header. Answers
	 * before the first header stay at top level. Returns answer indices, each header followed by
	 * its sub items, or null when there are no headers or random groups, or when an exception was
	 * logged.
	 */
	public final int[] CreateRandomPositionArray(Random inRand, IAnswer[] inAnswers, boolean inRotate)
	{
		int[] retVal = null;
		try
		{
			List<GroupOfIAnswer> list = new ArrayList<GroupOfIAnswer>();
			GroupOfIAnswer currGroup = null;
			boolean hasRandomGroupsOrHeaders = false;
			for (IAnswer ans : inAnswers)
			{
				GroupOfIAnswer grp = new GroupOfIAnswer();
				grp.DoNotRandom = ans.getDoNotRandom();
				grp.RandomGroup = ans.getRandomGroup();
				grp.Answer = ans;
				if (ans.getIsHeader())
				{
					hasRandomGroupsOrHeaders = true;
					grp.DoNotRandomSubItems = ans.getDoNotRandomSubItems();
					grp.SubItems = new ArrayList<GroupOfIAnswer>();
					list.add(grp);
					currGroup = grp;
				}
				else if (currGroup == null)
				{
					list.add(grp);
				}
				else
				{
					currGroup.SubItems.add(grp);
				}
				if (grp.RandomGroup != -1)
					hasRandomGroupsOrHeaders = true;
			}
			if (hasRandomGroupsOrHeaders)
			{
				RandomizeListOfGroup(list, inRotate);
				List<Integer> finalOrder = new ArrayList<Integer>();
				for (GroupOfIAnswer group : list)
				{
					finalOrder.add(group.Answer.getIndex());
					if (group.SubItems != null && group.SubItems.size() > 0)
					{
						if (group.DoNotRandomSubItems == false)
							RandomizeListOfGroup(group.SubItems, inRotate);
						for (GroupOfIAnswer sub : group.SubItems)
						{
							finalOrder.add(sub.Answer.getIndex());
						}
					}
				}
				retVal = Utils.ToIntArray(finalOrder);
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_EE038E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}

	/**
	 * Items sharing a RandomGroup are shuffled among the positions that group held. Items with no
	 * group and DoNotRandom false are shuffled together under key -1. DoNotRandom items with no
	 * group keep their place. Example: [A(g1), B(fixed), C(g1), D(free)] lets A and C swap, while
	 * B stays at 1 and D, alone in its group, stays at 3.
	 */
	void RandomizeListOfGroup(List<GroupOfIAnswer> ioList, boolean inRotate)
	{
		List<Integer> listOfEmptySpots = new ArrayList<Integer>();
		// Holds either a fixed item or the group key of a spot to be filled after shuffling
		ArrayList<Object> childChapters = new ArrayList<Object>();
		HashMap<Integer, List<GroupOfIAnswer>> hashOfGroups = new HashMap<Integer, List<GroupOfIAnswer>>();
		int i = 0;

		for (GroupOfIAnswer item : ioList)
		{
			int group = -1;
			boolean hasGroup = false;
			if (item.RandomGroup != -1)
			{
				hasGroup = true;
				group = item.RandomGroup;
			}
			else if (item.DoNotRandom == false)
			{
				group = -1;
				hasGroup = true;
			}
			if (hasGroup)
			{
				List<GroupOfIAnswer> list;
				if (hashOfGroups.containsKey(group) == false)
				{
					list = new ArrayList<GroupOfIAnswer>();
					hashOfGroups.put(group, list);
				}
				else
					list = hashOfGroups.get(group);
				list.add(item);
				listOfEmptySpots.add(i);
				childChapters.add(group);
			}
			else
			{
				childChapters.add(item);
			}
			i++;
		}
		if (listOfEmptySpots.size() > 0)
		{
			for (List<GroupOfIAnswer> list : hashOfGroups.values())
			{
				if (inRotate)
				{
					RefObject<Integer> outStartKey = new RefObject<Integer>(null);
					ArrayListRandomizer.CyclicRandomize(list, getRand(), outStartKey);
				}
				else
				{
					ArrayListRandomizer.Randomize(list, getRand());
				}
			}
			for (Integer integer : listOfEmptySpots)
			{
				int j = integer;
				// Every empty spot still holds its group key, so this cast only sees Integer.
				int group = (Integer) childChapters.get(j);
				List<GroupOfIAnswer> list = hashOfGroups.get(group);
				childChapters.set(j, list.get(0));
				// Removing the head makes the next spot of the same group take the next shuffled
				// item. Each group has exactly as many items as spots.
				list.remove(0);
			}
		}
		ioList.clear();
		// By now every slot holds a GroupOfIAnswer, because the group keys were all replaced
		// above.
		ioList.addAll((Collection<? extends GroupOfIAnswer>) (Collection<?>) childChapters);
	}

	public STGListItem[] GetUserSelectionOptions(String inTag,IListSourceItem inItem,UserSelectionOptions ioOptions)
	{
		STGListItem[] retVal = null;
		try
		{
			// Exceptions from the user logic are ignored and give null.
			if (mUserLogic != null)
				retVal = mUserLogic.CallOnGetUserSelectionItems(inTag, inItem, ioOptions);
		}
		catch (Exception e)
		{
		}
		return retVal;
	}

	@Override
	public String GetQuestionInstructionsText(int inQuesIdx, Integer inLanguageID)
	{
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			if (inLanguageID == null)
				retVal = ques.getOriginalInstructionsText();
			else
			{
				// The translated text is read while the requested language is current. The
				// previous language is then restored. A null language returns the original text.
				int currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
				retVal = ques.getLogicQuestion().getTranslatedInstructionText();
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public String GetQuestionInstructionsDisplayText(int inQuesIdx)
	{
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			retVal = ques.getDisplayInstructionsText();
		}
		return retVal;
	}

	@Override
	public void SetQuestionInstructionsDisplayText(int inQuesIdx, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ques.setProgrammaticInstructionsText(inText);
		}
	}

	@Override
	public void SetQuestionInstructionsDisplayTextFormat(int inQuesIdx, DVar... inParams)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ques.setDisplayInstructionsTextFormat(inParams);
		}

	}

	@Override
	public String[] GetAllPossibleIterations(int inQuesIdx)
	{
		String[] ar = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			ArrayList<String> generateAllPossibleIterations = Chapter.ChapterIterationValueBase.GenerateAllPossibleIterations(ques.getLogicQuestion().getChapter(), true, true);
			ar = generateAllPossibleIterations.toArray( new String[generateAllPossibleIterations.size()]);
		}
		return ar;
	}

	// #region SetLastShownPage
	// This data is kept for debugging purposes
	private static int _LAST_PAGE_IDX;
	private static int _LAST_DISPLAYED_QUESTION;
	private static int _LAST_DISPLAYED_QUESTION_IDX;
	private static String _LAST_ITERATION_VALUE;

	private static int _BEFORE_LAST_PAGE_IDX;
	private static int _BEFORE_LAST_DISPLAYED_QUESTION;
	private static String _BEFORE_LAST_ITERATION_VALUE;
	
	/**
	 * Static, so these values are shared by all engine instances. The last values move to "before
	 * last" first.
	 */
	public static void SetLastShownPage(int currPageIdx, ExecutePage currPage, String inIterationValue)
	{
		try
		{
			_BEFORE_LAST_DISPLAYED_QUESTION = _LAST_DISPLAYED_QUESTION;
			_BEFORE_LAST_ITERATION_VALUE = _LAST_ITERATION_VALUE;
			_BEFORE_LAST_PAGE_IDX = _LAST_PAGE_IDX;
			if (currPage != null)
			{
				if (currPage.Questions != null && currPage.Questions.size() > 0)
				{
					for (int i = 0; i < currPage.Questions.size(); i++)
					{
						// Records the first question that is not eqtNoQuestion. If there is none,
						// the question fields keep their previous values.
						if (currPage.Questions.get(i).getQuestionType() != eQuestionType.eqtNoQuestion)
						{
							_LAST_DISPLAYED_QUESTION = currPage.Questions.get(i).getID();
							_LAST_DISPLAYED_QUESTION_IDX = currPage.Questions.get(i).getmIdx();
							break;
						}
					}
				}
			}

			_LAST_PAGE_IDX = currPageIdx;
			_LAST_ITERATION_VALUE = inIterationValue;
		}
		catch (Exception e)
		{
		}

	}

	public static String GetLastShownPage()
	{
		return String.format("Before Last known locations: PageIdx[%1$s] QuestionID[%2$s] IterationValue[%3$s]\nLast known locations: PageIdx[%4$s] QuestionID[%5$s] IterationValue[%6$s]", _BEFORE_LAST_PAGE_IDX,
				_BEFORE_LAST_DISPLAYED_QUESTION, _BEFORE_LAST_ITERATION_VALUE, _LAST_PAGE_IDX, _LAST_DISPLAYED_QUESTION, _LAST_ITERATION_VALUE);
	}

	// #endregion

	@Override
	public final void ResetSortAnswers(int inQuestionIdx)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
		if (ques != null)
		{
			ques.ResetSortAnswers();
		}
	}

	@Override
	public final void ResetSortTopics(int inQuestionIdx)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
		if (ques != null)
		{
			ques.ResetSortTopics();
		}
	}

	@Override
	public void AppendOpenEndedText(int inQuesIdx, String inIteration, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
			boolean good = false;
			switch (ques.getQuestionType())
			{
				case eqtFreeText:
					good = true;
					break;
				default:
					good = false;
					break;
			}
			if (good == false)
				throw new RuntimeException("AppendOpenEndedText does not work for " + ques.getQuestionType());

			if (ques.getLogicQuestion().getIsTopicsQuestion())
				sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
			String answer = sa.getTextAnswer();
			if (DotNetToJavaStringHelper.isNullOrEmpty(answer))
				sa.setTextAnswer(inText);
			else
				sa.setTextAnswer(answer + inText);
			sa.setHasCode(false);
			DoEmulatorMessage(ques, inIteration, "AppendOpenEndedText String = " + inText);
			// Only free-text questions are accepted, and any other type throws. An empty or null
			// existing answer is replaced, otherwise the text is appended.
			ques.SetAnswerNull(false,sa);
		}
	}

	@Override
	public void AppendOpenEndedTextChoice(int inQuesIdx, int inTopicIdx, String inIteration, String inText)
	{
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null)
		{
			// A topic index past the end returns without change, and only multi-text questions are
			// accepted.
			if (inTopicIdx >= ques.getTopics().getCount())
				return;
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
			boolean good = false;
			switch (ques.getQuestionType())
			{
				case eqtMultiText:
					good = true;
					break;
				default:
					good = false;
					break;
			}
			if (good == false)
				throw new RuntimeException("AppendOpenEndedTextChoice does not work for " + ques.getQuestionType());

			// Choices are read in sorted topic order, and that topic order is stored with them.
			String[] fullChoices = (String[]) sa.getChoicesString().GetSortedData(String.class, ques.getTopics(), null);
			if (DotNetToJavaStringHelper.isNullOrEmpty(fullChoices[inTopicIdx]))
				fullChoices[inTopicIdx] = inText;
			else
				fullChoices[inTopicIdx] += inText;
			sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
			sa.setStringChoices(fullChoices);
			sa.setHasCode(false);
			DoEmulatorMessage(ques, inIteration, "AppendOpenEndedTextChoice String = " + inText);
			ques.SetAnswerNull(false,sa);
		}
	}

	private int mRunningDuration = 0;

	public void ChangeClientDuration(Subject inSubject, int inDiff)
	{
		// Locks on the subject so duration changes from the timer task and other callers don't
		// interleave.
		synchronized (inSubject)
		{
			// Count the subject's duration if always requested, or if it is a new/in-progress subject not yet edited on the client
			if (mSurvey.getContinueNetDurationCounting() || ((mCurrSubjectStatus == eSurveyStatus.New || mCurrSubjectStatus == eSurveyStatus.EditNotCompleted || mCurrSubjectStatus == eSurveyStatus.EditObserverInProgress) && (!inSubject.getWasEditedOnClient())))
			{
				int duration = inSubject.getClientDuration();
				inSubject.setClientDuration(duration + inDiff);
			}
			// The running total grows even when the subject's own duration is not counted.
			mRunningDuration += inDiff;
		}
	}
	private TimerTask GetClientDurationTask()
	{
		// Binds the subject that is current when the task is created. Each run adds 1 to that
		// subject.
		return new ParaTimerTask<Subject>(getCurrentSubject())
		{
			@Override
			public void PaRun(Subject inSubject)
			{
				if (inSubject != null)
					ChangeClientDuration(inSubject, 1);

			}
		};
	}

	public int GetSurveySessionsCount()
	{
		int retVal = 0;
		if (mInfo != null)
		{
			retVal = mInfo.GetSurveySessionsCount();
		}
		return retVal;
	}

	public void AddSurveyDuration(SurveyDurationLog.eSurveyDurationAction inAction)
	{
		try
		{
			if (mInfo != null)
			{
				int currDuration = -1;
				int lastIdle = -1;
				Subject currSubject = mCurrSubject;
				if (currSubject != null)
				{
					try
					{
						currDuration = currSubject.getClientDuration();
						SurveyDurationLog lastDuration = (mInfo.getSurveyDurationLogs().size() > 0 ) ? mInfo.getSurveyDurationLogs().get(mInfo.getSurveyDurationLogs().size() -1) : null;
						lastIdle = currSubject.getCustomColumns().GetInt(SubjectCustomColumns.eColumns.IdleDuration, 0);
						switch (inAction)
						{
							case EnterSurvey:
								// With no stored NumberOfSessions, the base is 0 if no duration
								// log exists yet and 1 if one does. So the first entry stores 1,
								// and a missing column with earlier logs stores 2.
								currSubject.getCustomColumns().SetIntOrClear(SubjectCustomColumns.eColumns.NumberOfSessions, currSubject.getCustomColumns().GetInt(SubjectCustomColumns.eColumns.NumberOfSessions, (lastDuration == null) ? 0 : 1) + 1,1);
								break;
							case ShowSurvey:
								if (lastDuration != null && lastDuration.Action == SurveyDurationLog.eSurveyDurationAction.HideSurvey)
								{
									// Time between the last HideSurvey log and now is added as
									// idle seconds. Example: shown 90 seconds after hiding adds
									// 90.
									lastIdle = (int)(lastIdle +((new Date().getTime() - lastDuration.Timestamp.getTime()) / 1000));
								}
								break;
							default:
								break;
						}
						// Idle duration is written back for every action, changed or not.
						currSubject.getCustomColumns().SetIntOrClear(SubjectCustomColumns.eColumns.IdleDuration, lastIdle,0);
					}
					catch (Exception e)
					{
					}
				}

				DoEmulatorMessage(String.format("Adding to SurveyDurationLog: Action[%1$s], CurrDuration[%2$s], IdleDuration[%3$s]", inAction, currDuration, lastIdle));
				mInfo.AddSurveyDuration(inAction, currDuration);

			}
			if (GetParentSurvey() != null)
			{
				// StartChildSurvey is the only action not passed on to the parent survey.
				if (inAction != SurveyDurationLog.eSurveyDurationAction.StartChildSurvey)
					GetParentSurvey().AddSurveyDuration(inAction);
			}
		}
		catch (Exception e)
		{
		}
	}

}
