package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.eSurveyQualityControlQuestionFlags;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyScale;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface,ISubjectAdditionalData,IEngine {
    protected ExecuteData mInfo;
    private IExecuteData mPublicInfo;
    protected StringBuilder mSurveyLoadIssues=null;
    protected ExecuteChapter mLastCheckedChapter=null;
    private ExecuteEngineData mEngineData=null;
    protected Subject mCurrSubject=null;
    protected Survey mSurvey=null;
    protected ArrayList mQuestions = new ArrayList();
    private int mCurrArrayIndex = 0;
    protected boolean mNeedsReRandom = true;
    private QCUtils.QCCounters mQCCounters=new QCUtils.QCCounters();
    private int mRunningDuration = 0;
    protected HashMap<Integer,Boolean> mBucketResults=null;
    private boolean mShouldRunStartScripts = false;
    protected ArrayList<ExecutePage> mPages=new ArrayList<ExecutePage>();
    private int mCurrPageArrayIndex=-1;

    public QCUtils.QCCounters getQCCounters() {
        return mQCCounters;
    }

    protected void InterviewStartLogs(String inExtraInfo)
    {
        StringBuilder log=new StringBuilder();
        // Each part is guarded separately, so a failure in one does not drop the rest of the log.
        try{log.append(STGApp.CreateInfoString(false));} catch(Exception e){}
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inExtraInfo))
        {
            log.append(inExtraInfo);
            log.append("\n");
        }
        try {
            log.append(STGApp.getInstance().getString(R.string.interview_info_fmt, mSurvey.getID(), mSurvey.mName, mSurvey.getVersion(), getCurrentSubject().GetSurveyDisplayDeviceIndex(), getCurrentSubject().GetDisplayDeviceIndex(), getCAWIInterviewURL()));
            log.append("\n");
        } catch (Exception ex){}
        if (mSurveyLoadIssues!=null && mSurveyLoadIssues.length()>0)
        {
            log.append(mSurveyLoadIssues.toString());
            log.append("\n");
        }
        String s=log.toString();
        DoEmulatorMessage(s);
    }

    /**
     * Order matters. LoadSerBag sets the navigation data that InitByCurrSubject pops from, so it
     * must run first.
     */
    private void DoInitByCurrSubject() {
        mCurrSubject.setFilteredOut(-1);
        mCurrSubject.setCanceledOut(-1);
        mCurrSubject.setWasCanceled(false);
        clearCurrentIteration();
        mRunningDuration = mCurrSubject.getClientDuration();
        LoadSerBag();
        InitByCurrSubject();
    }

    protected void InitByCurrSubject() {
        int[] QIDsByOrder;
        boolean differentSurvey=false;
        QIDsByOrder = GetQuestionIDsByOrder();
        // With no saved order, the order of the saved answers is used and the survey is treated as
        // changed.
        if (QIDsByOrder == null || QIDsByOrder.length == 0) {
            QIDsByOrder = TryLoadFromSubjectAnswers();
            differentSurvey = true;
        }
        InitCurrSubjectValues();

        ClearAllSubjectAnswers();
        ClearChapterData();

        if (QIDsByOrder.length >= 0) {
            int currIdx=mCurrArrayIndex;
            ArrayList tempQuestions=new ArrayList(mQuestions.size());
            // Sized for all questions plus all sub-chapters, because chapter intros are also jump
            // targets.
            boolean[] jumpToIndexes = new boolean[mSurvey.getQuestions().getCount() + mSurvey.getRootChapter().GetAllSubChapters().size()];
            HashSet<Integer> checkedIDs = new HashSet<Integer>();
            RefObject<Integer> refCurrSubjectAnswerIndex=new RefObject<Integer>(0);
            for(int quesID:QIDsByOrder)
            {
                ExecuteQuestion question = GetQuestionByID(quesID);
                if (question==null)
                    differentSurvey =true;
                else
                {
                    checkedIDs.add(quesID);
                }
                AttachQuestionToSubjectAnswer(tempQuestions, jumpToIndexes, quesID, question, refCurrSubjectAnswerIndex);
            }
            if (!differentSurvey)
            {
                // Survey questions missing from the saved order are appended after the saved ones
                // and mark the survey as changed.
                for(Object obj:mQuestions) {
                    if (obj instanceof ExecuteQuestion && !checkedIDs.contains(((ExecuteQuestion) obj).getID())) {
                        differentSurvey = true;
                        AttachQuestionToSubjectAnswer(tempQuestions, jumpToIndexes, ((ExecuteQuestion) obj).getID(), (ExecuteQuestion) obj, refCurrSubjectAnswerIndex);
                    }
                }
            }
            boolean differentVersion = mCurrSubject.getSurveyVersion() != mSurvey.getVersion();
            // A version change alone counts as a structural change unless
            // ShouldIgnoreVersionChange allows it. A different question count also counts, which
            // covers IDs dropped because the survey no longer has them.
            differentSurvey=(differentSurvey||tempQuestions.size()!=mQuestions.size()||(differentVersion&&!ShouldIgnoreVersionChange()));
            if (differentVersion || differentSurvey) {
                DoDifferentSurveyLog(differentSurvey);
            }
            // The rebuilt list replaces mQuestions only when the structure matches. Otherwise the
            // survey's own order is kept and the saved order is dropped.
            if (!differentSurvey) {
                mQuestions = tempQuestions;
            }
            // The last visited question is resumed only when the structure matches. Otherwise
            // every position field goes back to -1 and the interview starts from the beginning.
            if (mCurrSubject.getLastVisitedQuesIdx() != -1&&!differentSurvey) {
                mCurrArrayIndex = GetArrayIndex(mCurrSubject.getLastVisitedQuesIdx());
                ExecuteQuestion q=(ExecuteQuestion)mQuestions.get(mCurrArrayIndex);
                mLastCheckedChapter = q.getChapter();
            } else {
                clearCurrentIteration();
                mCurrArrayIndex=-1;
                mCurrPageArrayIndex=-1;
                mLastCheckedChapter=null;
            }

            // Pages are built after mQuestions is final and the jump flags are complete.
            InitPagesArray(true,jumpToIndexes);
            if (mEngineData.getNavigationData()!=null) {
                if (differentSurvey) {
                    // This runs before the navigation event is popped, so the pop sees the cleared
                    // navigation data.
                    DoDifferentSurvey(true);
                }
                // restore the page and chapter iteration saved with the last navigation event
                NavigationEvent navEvent=mEngineData.getNavigationData().PopNavigationEvent();
                // With no saved event, the interview starts from the beginning.
                if (navEvent!=null) {
                    mCurrPageArrayIndex=navEvent.PageIndex;
                    try {
                        if (mPages!=null && mPages.size()>navEvent.PageIndex && navEvent.PageIndex>=0) {
                            if (mPages.get(navEvent.PageIndex).Questions.size()>0) {
                                ExecuteChapter chapter=mPages.get(navEvent.PageIndex).Questions.get(0).getChapter();
                                // A question's own chapter may not iterate. In that case the
                                // iteration value belongs to its parent iteration chapter.
                                if (!chapter.getLogicChapter().getHasIteration())
                                    chapter=chapter.getParentIteration();
                                ExecuteChapter.ChapterIterationValue CurrentChapterIteration = new ExecuteChapter.ChapterIterationValue(chapter,navEvent.IterationValue);
                                SetCurrentIteration(CurrentChapterIteration.CurrentIterationChapterID, CurrentChapterIteration.CurrentIteration);
                                SetChaptersIterationValues(CurrentChapterIteration.ChapterIDToChapterIteration);
                                // Super grid chapters regenerate their iterations up the parent
                                // chain until a chapter that is not a super grid is reached.
                                while (chapter!=null && chapter.getLogicChapter().getSuperGrid()) {
                                    chapter.GenerateIterations();
                                    chapter=chapter.getParentIteration();

                                }
                            } else
                                DoEmulatorMessage(String.format("*****Last navigation event requesting a page without Questions PageIndex[%1$s]",navEvent.PageIndex));
                        } else
                            DoEmulatorMessage(String.format("*****Last navigation event is out of range. PageIndex[%1$s], Pages Count[%2$s]", navEvent.PageIndex, mPages!=null ? mPages.size():"NULL"));
                    } catch (Exception ex) {
                        DoEmulatorMessage("Error loading Navigation Event: " + ex.getMessage());
                    }

                } else {
                    clearCurrentIteration();
                    mCurrArrayIndex=-1;
                    mCurrPageArrayIndex=-1;
                    mLastCheckedChapter=null;
                }
            }
            mShouldRunStartScripts=true;
        }
        DoEmulatorMessage(String.format("Subject re-entered, Version[%1$s], Session[%2$s]",mCurrSubject.getVersion(),GetSurveySessionsCount()+1));
        if (mQuestions.size() > 0) {
            // The order actually used is saved back to the subject, so the next load rebuilds the
            // same order.
            mCurrSubject.setQuestionIDsByOrder(GetQuestionOrder(mQuestions));
        }
    }

    private void AttachQuestionToSubjectAnswer(ArrayList inQuestions, boolean[] ioJumpToIndexes, int inQuesID, ExecuteQuestion inQuestion, RefObject<Integer> refCurrIdxInSubjectAnswers) {
        int[] newQuestionsJumpToArray=null;
        int[] newChaptersJumpToArray=null;
        SubjectAnswer currSubjectAns=null;
        // A single cursor walks the saved answers in step with the saved question order. It moves
        // on only when the answer under it belongs to this question ID and has iteration index -1.
        // IDs the survey no longer has still consume their matching answer, so later questions
        // stay aligned.
        if(mCurrSubject.getSubjectAnswers().getCount()>refCurrIdxInSubjectAnswers.argvalue && inQuesID==mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue).getQuestionID() && mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue).getIterationIdx()==-1)
        {
            currSubjectAns=mCurrSubject.getSubjectAnswers().getItem(refCurrIdxInSubjectAnswers.argvalue);
            refCurrIdxInSubjectAnswers.argvalue++;
        }
        else if (inQuestion!=null)
        {
            // takes the first answer of the question, not necessarily the one with iterationIdx=-1
            currSubjectAns = mCurrSubject.getSubjectAnswers().GetAnswerByQuestionID(inQuestion.getID());
            // No saved answer exists, so a fresh one is created. No-question items count as
            // already visited.
            if (currSubjectAns==null) {
                currSubjectAns = new SubjectAnswer(inQuestion.getLogicQuestion());
                currSubjectAns.mSubjectID = mCurrSubject.getID();
                if (inQuestion.getQuestionType()==eQuestionType.eqtNoQuestion)
                    currSubjectAns.setVisited(true);
            }
        }

        if (inQuestion!=null)
        {
            inQuestions.add(inQuestion);
            inQuestion.setHasJumpRules(QuestionHasJumpRules(inQuestion));
            RefObjectIntArray questionJumpRef=new RefObjectIntArray(newQuestionsJumpToArray);
            RefObjectIntArray chapterJumpRef=new RefObjectIntArray(newChaptersJumpToArray);
            GetJumpToArray(inQuestion, questionJumpRef, chapterJumpRef);
            newQuestionsJumpToArray=questionJumpRef.argvalue;
            newChaptersJumpToArray=chapterJumpRef.argvalue;
            // Jump targets outside the array are ignored, which also covers negative values.
            for (int i : newQuestionsJumpToArray) {
                if (i < ioJumpToIndexes.length && i>=0) {
                    ioJumpToIndexes[i] = true;
                }
            }
            for (int i : newChaptersJumpToArray) {
                // Chapter targets are mapped to their intro index. -1 and chapters without an
                // intro add nothing.
                if (i != -1 && mEngineData.mChapterIntros.containsKey(i)) {
                    ioJumpToIndexes[mEngineData.mChapterIntros.get(i)] = true;
                }
            }

            inQuestion.setWasEverDisplayed(currSubjectAns.getVisited());
            inQuestion.SetSubjectAnswer(currSubjectAns);
            inQuestion.setRulesVisible(true);
            inQuestion.HideErrorMsg();

        }

    }

    protected void DoDifferentSurveyLog(boolean inStartFromTheBeginning) {
        DoEmulatorMessage(String.format("Survey Version was changed from [%1$s] to [%2$s].\r\nSurvey %3$s from the beginning because the survey structure %4$s.\r\n Last structure change version [%5$s], SurveyProp to continue from last page on small changes [%6$s]",
                mCurrSubject.getSurveyVersion(),mSurvey.getVersion(), inStartFromTheBeginning ? "started" :"did not start",inStartFromTheBeginning ? "changed" : "did not change",mSurvey.getContinueSubjectsFromBeginningLastVer(),mSurvey.getContinueSubjectsFromLastPageOnSmallChange()));
        mInfo.AddLocalChange(mSurvey.getVersion(),mCurrSubject.getSurveyVersion());
    }

    protected void DoDifferentSurvey(boolean inShowChanged) {
        for (Object question : mQuestions) {
            if (question!=null && question instanceof ExecuteQuestion)
                ((ExecuteQuestion)question).SetVersionChange();
        }
        // Iteration randoms, navigation and entered iterations are cleared because saved positions
        // may not match the changed structure.
        mCurrSubject.setShowVersionChange(inShowChanged);
        mCurrSubject.setSurveyVersion(mSurvey.getVersion());
        mCurrSubject.setVersionChange(true);
        mInfo.ClearIterRandom();
        mEngineData.getNavigationData().ClearAll();
        mInfo.ClearEnteredIterations();
    }

    /**
     * Returns distinct question IDs in first-seen order. For example, answers for 5, 7, 5, 9 give
     * [5, 7, 9].
     */
    private int[] TryLoadFromSubjectAnswers() {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        for (SubjectAnswer sa : mCurrSubject.getSubjectAnswers()) {
            if (!retVal.contains(sa.getQuestionID()))
                retVal.add(sa.getQuestionID());
        }
        return Utils.ToIntArray(retVal);

    }

    /**
     * All three conditions are needed. For example, with last structure change version 12, subject
     * versions 12 and up keep their place and version 11 restarts.
     */
    protected boolean ShouldIgnoreVersionChange() {

        return mSurvey.getContinueSubjectsFromLastPageOnSmallChange() && mSurvey.getContinueSubjectsFromBeginningLastVer() != -1 && mCurrSubject.getSurveyVersion() >= mSurvey.getContinueSubjectsFromBeginningLastVer();
    }

    protected void LoadSerBag() {

        if (mCurrSubject == null || mCurrSubject.getSerBag() == null) {
            mInfo = new ExecuteData(this);
        } else {
            try {
                RefObject<String> err = new RefObject<String>(null);
                mInfo = ExecuteData.Deserialize(mCurrSubject.getSerBag(), this, err);
                // On a reported error the deserialized data is still used and the subject is
                // flagged. Only an exception falls back to empty data.
                if (err!=null && err.argvalue!=null) {
                    ServerLogManager.GetInstance().AddServerLog("Error deserializing SerBag. SurveyID[%1$s], SurveyorID[%2$s]", new Object[]{mCurrSubject.mSurveyID, mCurrSubject.getSurveyorID()});
                    mCurrSubject.setSerBagDeserializeError(true);
                    mInfo.AddLogLine("Error in ExecuteData.Deserialize: "+err.argvalue);
                }
            } catch (Exception e) {
                mInfo = new ExecuteData(this);
                mInfo.AddLogLine("Exception in ExecuteData.Deserialize: " + Utils.GetException(e));
            }
        }
        mEngineData.setNavigationData(mInfo.getNavigationData());
        // The public interface and the engine share the same ExecuteData instance.
        mPublicInfo = mInfo;
    }

    private void SaveSerBag() {
        try {
            if (mInfo != null) {
                // the current position is pushed only for serialization and popped again afterwards
                boolean eventPushed=false;
                if (mEngineData.getNavigationData()!=null)
                {
                    mEngineData.getNavigationData().PushNavigationEvent(new NavigationEvent(mCurrPageArrayIndex,getCurrentIterationExecuteChapterIterationValue()));
                    mInfo.setNavigationData(mEngineData.getNavigationData());
                    eventPushed=true;
                }

                RefObject<Boolean> outHasError=new RefObject<Boolean>(null);
                RefObject<String> outError=new RefObject<String>("");
                // Failures here are logged and never thrown to the caller.
                mCurrSubject.setSerBag(mInfo.Serialize(outHasError,outError));
                if (outHasError.argvalue) {
                    ServerLogManager.GetInstance().AddServerLog("Error serializing SerBag. SurveyID[%1$s], SurveyorID[%2$s], Error[%3$s]", new Object[]{mCurrSubject.mSurveyID, mCurrSubject.getSurveyorID(),outError.argvalue});
                    mCurrSubject.setSerBagSerializeError(true);
                }
                if(eventPushed)
                    mEngineData.getNavigationData().PopNavigationEvent();
            }
        } catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_EE002E,new Object[]{Utils.GetException(ex)});
        }
    }

    public final Subject WriteToClone()
    {
        Subject cln = getCurrentSubject().clone(null, false);
        cln.InitSubjectAnswers();
        SubjectAnswers SA=cln.getSubjectAnswers();
        int i=0;
        // Answer indexes follow the position in mQuestions, starting from 0.
        for (ExecuteQuestion question:(ArrayList<ExecuteQuestion>)mQuestions)
            question.WriteClonedSubjecAnswers(false, true, mSurvey.getAllowDurationForEmptyQuestions(), i++, cln.getID(), SA);
        return cln;
    }

    public final void WriteToSubject(boolean inCompleted,boolean inUserInitiated,boolean inUploadStopped)
    {
        mCurrSubject.InitAll();
        SubjectAnswers SA=mCurrSubject.getSubjectAnswers();

        boolean keepVisited=getSurvey().getKeepAllVisitedAnswers();
        boolean keepDurations=getSurvey().getAllowDurationForEmptyQuestions();

        mQCCounters=new QCUtils.QCCounters();
        long flagsToCheck;
        // Subjects edited on the client skip QC flagging when the survey asks for it. A None mask
        // turns flagging off entirely.
        if (getSurvey().getDoNotRunQCFlagsForCompletedSubjects() && getCurrentSubject().getWasEditedOnClient()) {
            flagsToCheck = eSurveyQualityControlQuestionFlags.None.getValue();
        } else {
            flagsToCheck = QCUtils.GeSurveyQuestionsFlags(getSurvey());
        }
        boolean doQCFlagging= flagsToCheck != eSurveyQualityControlQuestionFlags.None.getValue();
        if (doQCFlagging){
            // Old flags are cleared first so that flags from an earlier save do not carry over.
            QCUtils.ClearSurveyQuestionsFlags(this);
        }
        int i = 0;
        int subjectID=mCurrSubject.getID();
        for (ExecuteQuestion question:(ArrayList<ExecuteQuestion>)mQuestions) {
            if (doQCFlagging) {
                // A failure while flagging one question must not stop its answers from being
                // written.
                try {
                    question.FlagQuestion(mQCCounters, flagsToCheck);
                } catch (Exception ex) {
                    ;
                }
            }
            // The first flag is true only for a save that is neither completed nor upload-stopped.
            // Visited answers are kept when the survey asks for it or when the upload stopped.
            question.WriteClonedSubjecAnswers(!inCompleted&&!inUploadStopped, keepVisited||inUploadStopped, keepDurations, i++, subjectID, SA);
        }
        if (doQCFlagging) {
            try {
                QCUtils.FlagSurveyWithCounters(this, flagsToCheck, mQCCounters);
                OnQuestionsQCCalculated(mQCCounters);
                OnSurveyQCFlagChanged(new QCUtils.QCSurveyFlags(mCurrSubject.getQualityControlFlagNew(),mQCCounters));
            } catch (Exception ex) {
                Logger.LogException("Error flagging interview",ex);
            }
        }
        if (getSurvey().getReviewFlaggedSubjects() && QCUtils.IsSubjectFlagedWithAnyFlag(mCurrSubject)) {
            if (inCompleted || inUploadStopped) {
                DoEmulatorMessage("Subject was set to status 'Pending Review' because it is flagged with: "+QCUtils.GetQCFlagsPrettyString(mCurrSubject));
            }
            // This status can still be replaced below by ObserverInProgress when the upload
            // stopped.
            mCurrSubject.setStatus(eSubjectStatus.PendingReview);
        }
        if (inCompleted)
            CalcScore(mCurrSubject);

        mCurrSubject.setCompleted(inCompleted);

        if (inUserInitiated)
        {
            mCurrSubject.setNODBSavedByUser(true);
        }
        if (inUploadStopped)
        {
            mCurrSubject.setStatus(eSubjectStatus.ObserverInProgress);
            mCurrSubject.setIsUploadAfterStopped(true);
        }
        mCurrSubject.setIsDirty(true);
        DoEmulatorMessage("Interview Saved");
        // Saved last so that the bag matches the final subject state.
        SaveSerBag();
    }

    public final int[] GetRandomForScale(int inScaleID,boolean inRotate,RefObject<Boolean> outGroupRandom)
    {
        int[] retval = null;

        outGroupRandom.argvalue  = false;
        try
        {
            // Scale ID -1 gets no random order and null is returned.
            if (inScaleID != -1) {
                if (mPublicInfo != null) {
                    try
                    {
                        // A cached order is reused so a scale keeps the same order for the whole
                        // interview.
                        retval = mPublicInfo.GetScaleRandom(inScaleID, outGroupRandom);
                    }
                    catch (Exception ex)
                    {
                    }

                    if (retval == null) {
                        SurveyScale Scale = mSurvey.getSurveyScales().GetScaleByID(inScaleID);
                        if (Scale != null) {
                            // A grouped random order is tried first. The plain position order is
                            // the fallback, and either result is cached.
                            retval = CreateRandomPositionArray(getRand(), Scale.getAnswers().GetIAnswerArray(), inRotate);
                            if (retval == null) {
                                RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
                                retval = CreateRandomPositionArray(getRand(), Scale.getAnswers().getCount(), 0, inRotate, cyclicKey);
                            } else
                                outGroupRandom.argvalue = true;
                            mPublicInfo.SetScaleRandom(inScaleID, retval, outGroupRandom.argvalue);
                        }
                    }
                } else
                    mNeedsReRandom = true;

            }
        }
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_EE003E,new Object[]{Utils.GetException(ex)});
        }

        return retval;

    }

    private void RunStartScripts()
    {
        try {
            for (ExecuteQuestion q : getCurrPage().GetAllQuestions()) {
                // Chapter intros get no start script. With RunAllStartScripts, each question's
                // chapter start runs before the question's own start.
                if (!q.getIsChapterIntro()) {
                    if (mSurvey.getRunAllStartScripts()) {
                        StartChapter(q.getChapter(), false);
                        mLastCheckedChapter = q.getChapter();
                    }
                    StartQuestion(q);
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_EE004E, new Object[]{Utils.GetException(ex)});

        }

    }

    protected void ResetBuckets(){
        if (mBucketResults!=null)
            mBucketResults.clear();
    }
}
