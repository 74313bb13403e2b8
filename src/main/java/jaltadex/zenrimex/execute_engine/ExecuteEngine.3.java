package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.JSUserLogic;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.ScoreModel;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.userlogic.impl.UserLogicContents;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.mozilla.javascript.Helper;

/**
 * Runs one survey interview: builds and randomizes the question list from the chapters, loads the
 * user logic and resets the current subject for new or reopened interviews.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    ////////////////////////////////////////
    // Members
    ////////////////////////////////////////
    private boolean mFirstTimeAfterReturn;
    private Guid mHeaderAttachment;
    private Boolean mHeaderAttachmentFillWidth;
    private int mHeaderAttachmentPercentage;
    protected ExecuteData mInfo;
    private int mLastChapterIntroIdx;
    protected ExecuteQuestion mLastHandledQuestion;
    protected ArrayList mQuestionsOrig;
    protected ExecuteChapter mRootChapter = null;
    protected ExecuteChapter mLastCheckedChapter = null;
    private ExecuteEngineData mEngineData = null;
    private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);
    protected int mNextSubjectID = -1;
    protected Subject mCurrSubject = null;
    protected Survey mSurvey = null;
    protected String mClientVersion = "";
    protected ArrayList mQuestions = new ArrayList<>();
    protected HashMap<Integer, ExecuteQuestion> mQuestionsDict = new HashMap<>();
    protected ArrayList mSelectedQuestions = new ArrayList<>();
    protected Surveyor mSurveyor = null;
    private IUserLogic mUserLogic = null;
    protected IUserAccessiable mUAUserLogic = null;
    protected int mDisplayQuesCount = 0;
    protected boolean mIncludeExcluded = false;
    protected boolean mAllowRandom = true;
    private int mCurrArrayIndex = 0;
    protected boolean mEditMode = false;
    protected boolean mNumOfQuesInPageChanegd = false;
    protected HashMap<Integer, Integer> mChapterIntros = new HashMap<>();
    protected HashMap<Integer, ExecuteQuestion> mChapterClosers = new HashMap<>();
    private boolean mCheckQuotas = false;
    protected boolean mHasRandomTopAns = false;
    protected boolean mHasRandomQuestions = false;
    protected boolean mHasRandomChapters = false;
    protected boolean mNeedsReRandom = true;
    protected boolean[] mJumpToBuckets = null;
    protected boolean mIsGoingBack = false;
    protected boolean mFlagRaised = false;
    private int mRunningDuration = 0;
    protected Boolean mTreatIsNullAnswersAsNull = null;
    protected int mSilentRecordingSinkQuestionID = -1;
    private ScoreModel mScoreModel = null;
    private DataRow mBaseSubjectRow = null;
    boolean mHasNavCode = false;
    protected ArrayList<ExecutePage> mPages = new ArrayList<>();
    private int mCurrPageArrayIndex = -1;
    private QuotaMgrImpl mQuotaMgr = null;

    /**
     * Resets the engine for a new subject or one being reopened, without running the survey init
     * script. inResetSubject creates a new subject; otherwise the current one is edited.
     */
    public final void ResetWithoutSurveyInitScript(boolean inResetSubject, Assigning inAssigning, Task inTask, boolean inEditMode)
    {
        EnableExecutionMgr();
        if (!inResetSubject && mCurrSubject != null)
        {
            // First time we enter the interview after it got returned
            this.mFirstTimeAfterReturn = mCurrSubject.getFirstTimeOpenedAfterReturned();
            //Edit
            if (mCurrSubject.getStatus() == eSubjectStatus.ReturnedToObserver)
                mCurrSubjectStatus = eSurveyStatus.EditReturned;
            else if (mCurrSubject.getStatus() == eSubjectStatus.ObserverHandling)
                mCurrSubjectStatus = eSurveyStatus.EditTextReturn;
            else if (mCurrSubject.getStatus() == eSubjectStatus.ObserverInProgress)
                mCurrSubjectStatus = eSurveyStatus.EditObserverInProgress;
            else if (mCurrSubject.getCompleted())
                mCurrSubjectStatus = eSurveyStatus.EditCompleted;
            else
                mCurrSubjectStatus = eSurveyStatus.EditNotCompleted;

            if (this.mSurvey.getContinueNetDurationCounting())
                if (this.mCurrSubject.getCompleted() || this.mCurrSubject.getFirstTimeOpenedAfterReturnedWasCompleted())
                    this.mCurrSubject.setContinueNetDurationCounting(true);
        }
        else
        {
            // NEW
            mCurrSubjectStatus = eSurveyStatus.New;
        }

        if (inResetSubject || (mCurrSubject != null && mCurrSubject.getCompleted()) || (mCurrSubject != null && mCurrSubject.getIsReturned() && mCurrSubject.getFirstTimeOpenedAfterReturned()))
        {
            boolean returnedWasCompleted = false;
            if (mCurrSubject != null && mCurrSubject.getFirstTimeOpenedAfterReturned())
            {
                // Read before the flags are cleared below, since the check that follows still
                // needs it.
                returnedWasCompleted = mCurrSubject.getFirstTimeOpenedAfterReturnedWasCompleted();
                mCurrSubject.setFirstTimeOpenedAfterReturnedWasCompleted(false);
                mCurrSubject.setFirstTimeOpenedAfterReturned(false);
                mCurrSubject.setSavedForSurveyor(false);
            }

            // check again after changing the completed status
            if (null == mCurrSubject || !mCurrSubject.getIsUploadAfterStopped() || mCurrSubject.getCompleted() || returnedWasCompleted)
            {
                mCurrArrayIndex = -1;
                clearCurrentIteration();
                mCurrPageArrayIndex = -1;
                mLastCheckedChapter = null;
            }
        }

        this.mEditMode = inEditMode;
        this.mCheckQuotas = true;
        mFlagRaised = false;
        mLastHandledQuestion = null;

        ResetBuckets();//before InitQuestionsArray of reset

        if (inResetSubject)
        {
            mRunningDuration = 0;
            this.mCurrSubject = new Subject(mNextSubjectID, mSurvey.getID());
            if (mCurrSubject == null)
                Logger.AddDebugTrace("EE::Reset fail");
            else
                Logger.AddDebugTrace("EE::Reset success");

            mCurrSubject.GetInfoFromAssigning(inAssigning);
            mCurrSubject.GetInfoFromTask(inTask);
            InitNewSubjectValues(mCurrSubject);
            this.InitQuestionsArray(false);
            // Stored after InitQuestionsArray so it records the randomized order the subject sees.
            this.mCurrSubject.setQuestionIDsByOrder(GetQuestionOrder(mQuestions));
            SurveyLanguage lang = mSurvey.getSurveyLanguages().GetByID(mSurvey.getCurrentLanguageID());
            this.getCurrentSubject().getCustomColumns().SetString(SubjectCustomColumns.eColumns.LastUsedLanguage,getLangInfo());
            DoEmulatorMessage(String.format("***** Subject started %1$s *****", (lang != null ? "Language: " + lang.getName() : "")));
            this.mEngineData.setNavigationData(new NavigationData());
        }
        else
        {
            if (mInfo == null)
                LoadSerBag();

            // A reopened subject keeps its loaded data and only re-randomizes.
            this.RandomizeSurvey();

        }
        // Per-subject values are reset on every reset, new or reopened.
        this.mBaseSubjectRow = null;
        this.mTreatIsNullAnswersAsNull = null;
        mSurvey.ClearExecutionProviders();

        InnerReset(inResetSubject);

        this.mSilentRecordingSinkQuestionID = -1;

        this.mHeaderAttachment = Guid.Empty;
        this.mHeaderAttachmentPercentage = -1;
        this.mHeaderAttachmentFillWidth = null;
    }

    public final void ResetPostUI(boolean inResetSubject)
    {
        InnerResetPostUI(inResetSubject);
    }

    /**
     * Fills the values a new subject starts with: serial bag, location store, device type and the
     * time zone offset in minutes.
     */
    protected final void InitNewSubjectValues(Subject ioSubject)
    {
        LoadSerBag();
        ioSubject.setLocationStoreID(mSurvey.getLocationStoreID());
        try
        {
            // If the device type cannot be read the column stays unset; the subject is still
            // created.
            ioSubject.getCustomColumns().SetInt(SubjectCustomColumns.eColumns.DeviceType,GetDeviceMgr().getDeviceType().getValue() );
        }
        catch (Exception inE)
        {
        }
        // getOffset returns milliseconds for the current instant, daylight saving included.
        // Example: UTC+2 is 7200000 ms, stored as 120 minutes.
        ioSubject.setOrigUTCMins((short)(TimeZone.getDefault().getOffset(new java.util.Date().getTime()) / 60000));
        DoInitNewSubjectValues(ioSubject);

    }




    protected String getClientSTGVersion()
    {
        return mClientVersion;
    }

    /**
     * Loads the survey and its user logic and builds the question array. Returns false and fills
     * outError when loading fails.
     */
    public final boolean Init(Survey inSurvey, Surveyor inSurveyor, String inUserLogicFilePath, String inTempUserLogicFilePath, int inPageIdx, String inClientVersion, boolean inIsChildSurvey, RefObject<String> outError)
    {
        boolean allGood = true;
        // Cleared first so a success always leaves an empty error string.
        outError.argvalue = "";

        try
        {
            ClearMembers();

            this.mSurvey = inSurvey;
            this.mClientVersion = inClientVersion;
            this.mSurveyor = inSurveyor;

            // A survey that runs as Dimensions goes on loading even when user logic fails to load.
            if (InitUserLogic(inUserLogicFilePath, inTempUserLogicFilePath, inIsChildSurvey, outError) || mSurvey.getRunAsDimensions())
            {
                ResetBuckets();
                this.InitQuestionsArray(true);
                if (this.mEngineData != null)
                    this.mEngineData.setNavigationData(new NavigationData());
                if (getCurrQuestion() != null)
                    getCurrQuestion().setPageIdx(inPageIdx);
                SurveyLoaded();
            }
            else
            {
                allGood = false;
            }
        }

        catch (RuntimeException ex)
        {
            Logger.LogError(R.string.ERROR_EE001E, new Object[]{Utils.GetException(ex)});
            allGood = false;
        }
        return allGood;
    }

    protected void SurveyLoaded()
    {
    }

    private void ClearMembers()
    {
        // Cleared so a new Init does not reuse quota and score state from an earlier survey.
        this.mQuotaMgr = null;
        this.mScoreModel = null;

    }

    /**
     * Builds the JavaScript user logic from the survey's compressed source. Returns false and sets
     * the user logic to null when the source is empty, fails to load or throws.
     */
    protected final boolean InitUserLogic(String inUserLogicFilePath, String inTempUserLogicFilePath, boolean inIsChildSurvey, RefObject<String> outError)
    {
        boolean retVal = true;
        outError.argvalue = "";

        try
        {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(this.mSurvey.getULSourceCompressedData()))
            {
                UserLogicContents contents = UserLogicContents.CreateFromXML(this.mSurvey.getULSourceCompressedData());
                // The parsed contents are all that is needed from here on, so the source is
                // dropped to free memory before the engine is built.
                this.mSurvey.setULSource(null);

                System.gc();

                // This setting is static and shared, so a child survey keeps the one set by its
                // parent.
                if (!inIsChildSurvey)
                    Helper.sULInvariantLocaleNewMode = this.mSurvey.getULInvariantLocaleNewMode();

                this.mUserLogic = new JSUserLogic();
                if (((JSUserLogic)mUserLogic).Init(this, contents, outError))
                {
                    try
                    {
                        this.mHasNavCode = this.mUserLogic.HasFunction("dbl_NavSurvey");
                    }
                    catch (Exception inE)
                    {
                    }
                    // The accessible interface is only set when Init succeeds; on failure it keeps
                    // any earlier value.
                    mUAUserLogic = mUserLogic.GetUA();
                }
                else
                {
                    Logger.LogError("EE::InitUserLogic - could not load");
                    mUserLogic = null;
                    retVal = false;
                }
            }
            else
            {
                Logger.LogError("EE::InitUserLogic - User Logic is empty");
                mUserLogic = null;
                retVal = false;
            }// else
        }
        catch (Exception inException)
        {
            Logger.LogException("EE::InitUserLogic", inException);
            mUserLogic = null;
            retVal = false;
        }
        return retVal;
    }


    public final IUserAccessiable getUserAccesiableUserLogic()
    {
        return mUAUserLogic;
    }

    @Override
    public final boolean IsGoingBack()
    {
        return this.mIsGoingBack;
    }

    /////////////////////////////////////////////////
    // builds the question array from the chapters and randomizes it
    //
    protected final boolean[] BuildQuestionsArray()
    {
        mChapterIntros = new HashMap<Integer, Integer>();
        mChapterClosers = new HashMap<Integer, ExecuteQuestion>();

        ClearmQuestions();
        mSelectedQuestions.clear();
        this.mDisplayQuesCount = 0;

        // Chapter intros get indexes after the last question index. Example: with 10 questions the
        // first intro is 10.
        int chapterIntroIdx = mSurvey.getQuestions().getCount();

        // all this data is passed to the chapters
        this.mEngineData = new ExecuteEngineData();

        mEngineData.mChapterQuestionRandomGroupInfo = new HashMap<>();

        mEngineData.mChapterIntros = this.mChapterIntros;
        mEngineData.mChapterClosers = this.mChapterClosers;
        mEngineData.mJumpToQuestions = new HashMap<>();
        mEngineData.mSelectedQuestions = this.mSelectedQuestions;
        mEngineData.mJumpToChapterIds = new HashMap<>();
        mEngineData.mIncludeExcluded = this.mIncludeExcluded;
        mEngineData.mChapterIntroIdx = chapterIntroIdx;
        mEngineData.mChapterIDsToExecuteChapters = new HashMap<Integer, ExecuteChapter>();
        mEngineData.mInternalRandomGroup = -1;

        this.mRootChapter = new ExecuteChapter(this.mSurvey.getRootChapter(), null, this, mEngineData, mUserLogic, false);

        ReCreateQuestionsFromChapters();

        mLastChapterIntroIdx = this.mEngineData.mChapterIntroIdx;

        // one slot per question and per sub chapter; true marks a jump target
        boolean[] jumpToIndexes = new boolean[this.mSurvey.getQuestions().getCount() + this.mSurvey.getRootChapter().GetAllSubChapters().size()];

        // mark the questions that are jumped to
        for (Integer integer: mEngineData.mJumpToQuestions.keySet())
        {
            int key = integer;
            if (key != -1)
                jumpToIndexes[key] = true;
        }
        // mark the chapter intros of the chapters that are jumped to
        for (Integer integer: mEngineData.mJumpToChapterIds.keySet())
        {
            int key = integer;
            if (key != -1 && mChapterIntros.containsKey(key))
                jumpToIndexes[mChapterIntros.get(key)] = true;
        }

        // Same list object as mQuestions, so the randomizing below also reorders mQuestionsOrig.
        this.mQuestionsOrig = mQuestions;
        this.RandomizeSurvey(); //randomizes answers, questions and chapters

        return jumpToIndexes;
    }

    ///////////////////////////////////////////////////////
    // Adds the questions from the chapters
    //
    private final void ReCreateQuestionsFromChapters()
    {
        ClearmQuestions();

        // add the chapters, returns true if we have random chapters
        this.mHasRandomChapters = this.mRootChapter.AddQuestionsToArray(mQuestions);
    }

    ///////////////////////////////////////////////////////
    // Updates the display index of the questions
    private final void SetQuestionIndices()
    {
        mDisplayQuesCount = 0;
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions)
        {
            // Only displayable questions get a display index; the others keep whatever index they
            // had.
            if (ques.getQuestionType() != eQuestionType.eqtNoQuestion && !ques.getQuestionWillNeverBeShown())
            {
                mDisplayQuesCount += 1;
                ques.setDisplayIdx(mDisplayQuesCount);
            }
            // massive multi select adds one count per page of topics
            if (ques.getLogicQuestion().getQuestionType() == eQuestionType.eqtMassiveMultiSelect)
                mDisplayQuesCount += ques.getLogicQuestion().getTopics().getCount() / ques.getLogicQuestion().getNumTopicsInPage();
        }

    }

    ///////////////////////////////////////////////////////

    public void AddExecuteQuestion(ExecuteQuestion inQues)
    {
        mQuestions.add(inQues);
        try
        {
            // The first question with a given ID stays in the dictionary; later ones with the same
            // ID are still added to the list.
            if (!mQuestionsDict.containsKey(inQues.getID()))
                mQuestionsDict.put(inQues.getID(), inQues);
        }
        catch (Exception inE)
        {
        }
    }

    ///////////////////////////////////////////////////////

    public final ExecuteQuestion CreateExecuteQuestion( Question inQuestion, boolean inDontShowChapter, ExecuteQuestion inParent)
    {
        ExecuteQuestion qu = DoCreateExecuteQuestion(inQuestion);
        // A null from DoCreateExecuteQuestion is returned as is.
        if (qu != null)
        {
            qu.mParentQuestion = inParent;
            qu.SetDoNotShowChapter(inDontShowChapter);
        }
        return qu;
    }


    ///////////////////////////////////////////////////////
    // returns the chapter by ID, or null if not found
    //
    public final ExecuteChapter GetChapterByID(int inID)
    {
        ExecuteChapter retVal;
        // Needs BuildQuestionsArray to have run, since mEngineData is created there.
        retVal = mEngineData.mChapterIDsToExecuteChapters.get(inID);
        return retVal ;
    }

    ///////////////////////////////////////////////////////
    // we will return the chapter by index
    //
    public final ExecuteChapter GetChapterByIdx(int inIdx)
    {
        ExecuteChapter retVal = null;
        // Linear scan of a HashMap, so if two chapters share an index which one is returned is not
        // defined.
        for (ExecuteChapter chap : mEngineData.mChapterIDsToExecuteChapters.values())
            if (chap.getLogicChapter().getIdx() == inIdx)
            {
                retVal = chap;
                break;
            }
        return retVal;
    }

    ///////////////////////////////////////////////////////
    // used both on "reset" and on "ReOpen" calls this function
    private final void InitQuestionsArray(boolean inFullInit)
    {
        boolean doFullPageInit = false;
        if (mQuestionsOrig != null)
        {
            // A different size means the chapters were rebuilt, so the pages must be rebuilt too.
            if (mQuestionsOrig.size() != mQuestions.size())
                doFullPageInit = true;
            else
                doFullPageInit = false;
            mQuestions = mQuestionsOrig; // back to the original list of questions
        }
        mCurrArrayIndex = -1;
        clearCurrentIteration();
        // first time init or some question count changed
        if (inFullInit || mQuestions.isEmpty() || mNumOfQuesInPageChanegd)
        {
            // Bucket questions are built before the question array so the chapters can add them.
            this.BuildBucketQuestions();


            this.mJumpToBuckets = this.BuildQuestionsArray();
        }
        // mNeedsReRandom is cleared once the survey has been randomized
        else if ((mHasRandomTopAns || mHasRandomQuestions || mHasRandomChapters) && mNeedsReRandom)
        {
            if (mHasRandomChapters)
                this.ReCreateQuestionsFromChapters();
            this.RandomizeSurvey();
        }// else

        // Answers are cleared before the pages are set up so the pages start from empty questions.
        ClearAllSubjectAnswers();

        this.InitPagesArray(doFullPageInit || inFullInit, mJumpToBuckets);
        ClearChapterData();

    }// void InitQuestionsArray(bool inFullInit)


    ///////////////////////////////////////////
    // Clears the chapter data
    //
    private void ClearChapterData()
    {
        try
        {
            if (mRootChapter != null)
                this.mRootChapter.ClearChapterData();
        }
        catch (Exception inE)
        {
        }
    }


    ///////////////////////////////////////////////////////
    // Clears all the questions and the super grid questions of all the pages
    //
    protected void ClearAllSubjectAnswers()
    {
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mQuestions)
        {
            // Every question is prepared and cleared in list order, then shown as never displayed
            // with its rules visible.
            ques.PrepQuestion();
            ques.ClearQuestion();
            ques.setWasEverDisplayed(false);
            ques.setRulesVisible(true);
        }
        for (ExecutePage page : mPages)
            page.ClearSuperGridQuestions();
    }


    private static String GetQuestionOrder(ArrayList inQuestions)
    {
        StringBuilder orderBuilder = new StringBuilder(inQuestions.size() * 2);
        for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) inQuestions)
            orderBuilder.append(new Integer(ques.getID()).toString() + ",");
        // remove the last comma
        orderBuilder.deleteCharAt(orderBuilder.length() - 1);
        return orderBuilder.toString();
    }

    protected void RandomizeSurvey()
    {

        // Cleared up front so InitQuestionsArray skips re-randomizing until something sets it
        // again.
        mNeedsReRandom = false;
        ArrayList<Integer> listOfEmptySpots = new ArrayList<Integer>();
        HashMap<String, ArrayList<ExecuteQuestion>> hashOfGroups = new HashMap<String, ArrayList<ExecuteQuestion>>();

        if (this.mAllowRandom && this.mSurvey.getRandomed())
        {
            for (int i = 0; i < mQuestions.size(); i++)
            {
                ExecuteQuestion currQues = (ExecuteQuestion) mQuestions.get(i);
                if (currQues.getLogicQuestion().getRandomAnswers())
                {
                    mHasRandomTopAns = true;
                    if (currQues.getLogicQuestion().getIsTopicsQuestion())
                        currQues.RandomizeTopics(this.getRand(), null, currQues.getLogicQuestion().getRandomAnswersAsCyclic());
                    else
                        currQues.RandomizeAnswers(this.getRand(), null, currQues.getLogicQuestion().getRandomAnswersAsCyclic());
                }

                // random questions are collected into groups per chapter and random group
                if (currQues.getLogicQuestion().getRandomed())
                {
                    // A random question with group -1 stays where it is.
                    if (currQues.getLogicQuestion().getRandomGroup() != -1)
                    {
                        mHasRandomQuestions = true;

                        String groupKey = currQues.getLogicChapter().getID() + "_" + currQues.getLogicQuestion().getRandomGroup();

                        ArrayList<ExecuteQuestion> list;
                        list = hashOfGroups.get(groupKey);

                        if (list == null)
                        {
                            // Every question in a group is moved into the group list and leaves
                            // its key as a placeholder, so a group has exactly as many spots as
                            // questions.
                            if (list == null)
                            {
                                list = new ArrayList<ExecuteQuestion>();
                                hashOfGroups.put(groupKey, list);
                            }
                            list.add(currQues);
                            listOfEmptySpots.add(i);
                            // Until the loop below, each slot of a grouped random question holds
                            // its group key String instead of an ExecuteQuestion, so nothing may
                            // cast mQuestions items in between.
                            mQuestions.set(i, groupKey);
                        }
                        else
                        {
                            list.add(currQues);
                            listOfEmptySpots.add(i);
                            // Sets a placeholder for the real question that would be put in this place
                            mQuestions.set(i, groupKey);
                        }
                    }
                }
            }// for

            if (listOfEmptySpots.size() > 0)
            {
                for (Map.Entry<String, ArrayList<ExecuteQuestion>> item: hashOfGroups.entrySet())
                {
                    if (mEngineData != null && mEngineData.mChapterQuestionRandomGroupInfo.containsKey(item.getKey()) && mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).RandomizeCyclic)
                    {
                        RefObject<Integer> key = new RefObject<Integer>(null);
                        // Cyclic groups keep a rotation of the original order; the key is handed
                        // to the chapter so it can apply the same rotation.
                        ArrayListRandomizer.CyclicRandomize(item.getValue(), this.getRand(),  key);
                        if (mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).Chapter != null)
                            mEngineData.mChapterQuestionRandomGroupInfo.get(item.getKey()).Chapter.SetQuestionCyclicKey(key.argvalue);
                    }
                    else
                        ArrayListRandomizer.Randomize(item.getValue(), this.getRand());
                }

                //now pull them back in order
                for (Integer integer : listOfEmptySpots)
                {
                    int j = integer;

                    String group = (String) (mQuestions.get(j));
                    ArrayList<ExecuteQuestion> list =  hashOfGroups.get(group);

                    mQuestions.set(j, list.get(0));
                    list.remove(0);
                }
            }

        }
    }


    /**
     * Returns the question IDs in the order saved with the subject, without duplicates.
     */
    private int[] GetQuestionIDsByOrder()
    {
        // read the question order stored in the subject
        ArrayList<Integer> questionIDsByOrder = new ArrayList<Integer>();
        if (!DotNetToJavaStringHelper.stringsEqual(this.mCurrSubject.getQuestionIDsByOrder(), ""))
            try
            {
                // The -1 limit keeps trailing empty entries; an empty or non-numeric entry throws,
                // which ends parsing and keeps only the IDs read before it.
                String[] strIDs = this.mCurrSubject.getQuestionIDsByOrder().split("[,]",-1);
                for (int i = 0; i < strIDs.length; i++)
                {
                    int id = Integer.parseInt(strIDs[i]);
                    // Duplicate IDs are kept once, at their first position.
                    if (!questionIDsByOrder.contains(id))
                        questionIDsByOrder.add(id);
                }
            }
            catch (RuntimeException ex)
            {
                ex.toString();
            }
        // otherwise take the order from the subject answers
        if ((questionIDsByOrder.size() != this.mQuestions.size()) && (this.mCurrSubject.getSubjectAnswers().getCount() == this.mQuestions.size()))
        {
            questionIDsByOrder.clear();
            for (int i = 0; i < this.mQuestions.size(); i++)
            {
                int id = this.mCurrSubject.getSubjectAnswers().getItem(i).getQuestionID();
                if (!questionIDsByOrder.contains(id))
                    questionIDsByOrder.add(id);

            }

        }
        return Utils.ToIntArray(questionIDsByOrder);
    }


    ////////////////////////////////////////////////////////////

    protected void InitCurrSubjectValues()
    {

        this.InterviewStartLogs(null);

    }



}
