/*
 * Central UI-side manager reached through a static instance returned by GetInstance. It holds the
 * Android context, the surveyor, the survey loaded for display and the conduct-survey parameters
 * keyed by ticket. A survey is reloaded only when its ID or version changes, and protected hooks
 * let subclasses act on load. A semaphore-guarded flag lets the UI block survey synchronization
 * while a survey is shown. Static helpers load raw HTML templates from resources and pass them
 * with format settings to SurveyOutput, which renders a subject's results or a blank survey as one
 * HTML page; they read the context and surveyor through the static instance, so it must be set
 * first.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.content.res.Resources;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.ConductSurveyParametersBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyOutput;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eTextType;
import jaltadex.zenrimex.logic.eUIPartsSubType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class UILogicBase {

    /**
     * Nothing in this class assigns it, yet the static HTML helpers and PreventSynchronizing read
     * it, so it must be set before they run.
     */
    protected static UILogicBase sInstance = null;

    public UILogicBase(Context context) {
        mContext = context;
    }

    protected Context mContext;
    protected Surveyor mSurveyor;
    /**
     * Insertion-ordered so GetCurrentCSP can take the most recently added ticket; putting an
     * existing key again keeps its original position.
     */
    protected LinkedHashMap<Guid, ConductSurveyParametersBase> mConductSurveyParameters = new LinkedHashMap<Guid, ConductSurveyParametersBase>();

    private Survey mSelectedSurvey = null;
    /**
     * Used as a lock with one permit around every read and write of mCanSynchronize.
     */
    private Semaphore mMutexSynchronizing = new Semaphore(1);
    /**
     * False while the UI has blocked synchronization through PreventSynchronizing(true);
     * IsMainFormActive reports its inverse.
     */
    private boolean mCanSynchronize = true;

    public static UILogicBase GetInstance() {
        return sInstance;
    }

    /**
     * Must run before GetSurveyor is used, including by GetResultHTML, which reads the surveyor
     * name through the static instance; it also re-allows synchronization.
     */
    public void Init(Surveyor inSurveyor) {
        mCanSynchronize = true;
        mSurveyor = inSurveyor;
    }
    /*
    *   Returns the context (used for getting Android resources)
    * */
    public Context GetContext() {
        return mContext;
    }

    public Surveyor GetSurveyor() {
        return mSurveyor;
    }

    public abstract boolean SyncAndLoadingAcquire(boolean inLock);

    public abstract void SyncAndLoadingRelease();

    // --------------------------------------------------------------------
    // Ticket and active surveys
    // --------------------------------------------------------------------

    protected void ClearTicket(Guid inTicket) {
        mConductSurveyParameters.remove(inTicket);
    }

    /**
     * Get conduct survey parameters by ticket
     *
     * @return NULL if ticket doesnt exist
     */
    public ConductSurveyParametersBase GetCSPParams(Guid inTicket) {
        boolean hasTicket = mConductSurveyParameters.containsKey(inTicket);
        if (hasTicket) {
            return mConductSurveyParameters.get(inTicket);
        } else {
            return null;
        }
    }

    /**
     * Get current conduct survey parameter, its the latest ticket, assuming there is only once, todo : handle multiple
     */
    public ConductSurveyParametersBase GetCurrentCSP() {
        // Walks the whole map in insertion order and keeps the last value, so with tickets A then
        // B it returns B's parameters; an empty map yields null.
        ConductSurveyParametersBase retVal = null;
        if (mConductSurveyParameters.size() > 0) {
            for (Map.Entry<Guid, ConductSurveyParametersBase> entry : mConductSurveyParameters.entrySet()) {
                retVal = entry.getValue();
            }
        }
        return retVal;
    }

    /**
     * Keeps the loaded survey when it has the same ID and the survey manager reports the same
     * version, then fires SettingLoadedSurvey and returns true. Otherwise it reloads through
     * DoSetCurrentSurvey. outError is reset first, so callers see only this call's error.
     */
    public boolean SetCurrentSurvey(Guid inSurveyID, RefObject<String> outError) throws InterruptedException {
        outError.argvalue = "";
        boolean donotLoadSurvey = true;
        try {
            // check if we have the same survey version, no need to reload
            donotLoadSurvey = ((mSelectedSurvey != null) && (mSelectedSurvey.getID().equals(inSurveyID)));
            if (donotLoadSurvey) {
                donotLoadSurvey = SurveyManagerBase.GetInstance().IsSameSurveyVersion(inSurveyID, mSelectedSurvey.getVersion());
                if (donotLoadSurvey) {
                    Logger.LogMessage(R.string.ERROR_LS005I, inSurveyID.toString(), mSelectedSurvey.getVersion());
                }
            }
        } catch (Exception ex) {
        }
        // raise the event that the survey is loaded to UI level before returning
        if (donotLoadSurvey) {
            SettingLoadedSurvey();
        }
        // Short-circuits, so DoSetCurrentSurvey runs only when the cached survey cannot be reused.
        return (donotLoadSurvey || DoSetCurrentSurvey(inSurveyID, outError));
    }

    private boolean DoSetCurrentSurvey(Guid inSurveyID, RefObject<String> outError) throws InterruptedException {
        boolean retVal = false;
        outError.argvalue = "";
        // The old survey is dropped before loading, so after any failure GetCurrentSurvey returns
        // null rather than the previous survey.
        UnloadSurvey();
        try {
            // Interruption is rethrown so callers can stop; any other exception becomes a generic
            // message in outError and a false result.
            Survey survey = SurveyManagerBase.GetInstance().GetSurveyByIDStream(inSurveyID, -1, outError);
            if (survey != null) {
                retVal = LoadSurvey(survey, outError);
                // mSelectedSurvey is set only after the LoadSurvey hook accepts the survey, and
                // that is what later lets SetCurrentSurvey skip reloading it.
                if (retVal) {
                    mSelectedSurvey = survey;
                }
            }
        } catch (InterruptedException ex) {
            throw ex;
        } catch (Exception ex) {
            outError.argvalue = "Could not load survey";
        }

        return retVal;
    }

    public Survey GetCurrentSurvey() {
        return mSelectedSurvey;
    }

    /**
     * Hook for subclasses; this base accepts every survey. Returning false makes
     * DoSetCurrentSurvey report failure and leave no current survey.
     */
    protected boolean LoadSurvey(Survey inSurvey, RefObject<String> outError) {
        return true;
    }

    /**
     * Hook run only when SetCurrentSurvey reuses the survey that is already loaded; empty here.
     */
    protected void SettingLoadedSurvey() {
    }

    protected void UnloadSurvey() {
        mSelectedSurvey = null;
        System.gc();
    }

    /**
     * True while PreventSynchronizing(true) holds synchronization off. The flag is read under the
     * semaphore, and the result is false if acquiring is interrupted.
     */
    public boolean IsMainFormActive() {
        boolean retVal = false;
        try {
            mMutexSynchronizing.acquire();
            retVal = !mCanSynchronize;
            mMutexSynchronizing.release();
        } catch (Exception ex) {

        }
        return retVal;
    }

    /**
     * Blocks synchronization before a survey is shown; false means a sync is running and nothing
     * was changed.
     */
    public boolean PrepareToShowSurvey() {
        return PreventSynchronizing(true);
    }

    /**
     * @param inLock - prevent synchronizing
     * @return true if surveys are not syncing
     */
    public boolean PreventSynchronizing(boolean inLock) {
        boolean retVal = false;
        try {
            mMutexSynchronizing.acquire();
            // A lock request (inLock true) succeeds only when no sync is running and then clears
            // mCanSynchronize. An unlock (inLock false) sets the flag back to true in every case
            // but still returns false while a sync runs. For example, unlocking during a sync
            // returns false yet leaves synchronization allowed.
            if (!UILogicBase.GetInstance().IsSyncingSurveys()) {
                mCanSynchronize = !inLock;
                retVal = true;
            }
            if (!inLock) {
                mCanSynchronize = true;
            }
            mMutexSynchronizing.release();
        } catch (Exception ex) {

        }
        return retVal;
    }

    public abstract boolean IsSyncingSurveys();

    // --------------------------------------------------------------------
    // UI Attachment cache
    // --------------------------------------------------------------------

    protected ArrayList<AttachViewData> mAttachmentsToKeep;

    protected void ClearAttachmentCache() {
        mAttachmentsToKeep = null;
    }

    /**
     * Keeps one attachment list at a time; each call replaces the list stored before, and
     * GetAttachments returns whatever was stored last.
     */
    public int CreateAttachmentCookie(ArrayList<AttachViewData> inAttachments) {
        int retVal = 777;
        mAttachmentsToKeep = inAttachments;
        return retVal;
    }

    public ArrayList<AttachViewData> GetAttachments(int inCookie) {
        return mAttachmentsToKeep;
    }

    public void ClearAttachments(int inCookie) {
        mAttachmentsToKeep = null;
    }

    // --------------------------------------------------------------------
    // GetSurveyText / GetSurveyTextWithDefault
    // --------------------------------------------------------------------
    public String GetSurveyText(Survey inSurvey, eUIPartsSubType inText) {
        return GetSurveyTextWithDefault((inSurvey == null ? null : inSurvey), inText);
    }

    private String GetSurveyTextWithDefault(Survey inSurvey, eUIPartsSubType inPart) {
        String retVal = "";
        try {
            if (inSurvey == null) {
                retVal = null;
            } else {
                retVal = inSurvey.GetSurveyUIText(inPart);
            }
            // Survey-specific text wins; a null survey or a null or empty text falls back to the
            // app string resource. Only survey text is converted here, because GetResourceUIText
            // converts its own result.
            if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
                // Use default value
                retVal = GetResourceUIText(inPart);
            } else {
                retVal = DotNetToJavaStringHelper.FromNETFormatToJava(retVal);
            }
        } catch (Exception ex) {
        }
        return retVal;
    }

    public String GetResourceUIText(eUIPartsSubType inPart) {
        String retVal = "";
        try {
            Resources resources = mContext.getResources();
            // Resolves the resource by name at run time, so part X maps to the string
            // "surveyText_X" in the app package. getIdentifier returns 0 when no such string
            // exists, which leaves an empty result.
            int id = resources.getIdentifier("surveyText_" + inPart.toString(), "string", mContext.getPackageName());
            if (id > 0) {
                retVal = resources.getString(id);
            }
            retVal = DotNetToJavaStringHelper.FromNETFormatToJava(retVal);
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Renders one subject's answers for a survey as a full HTML page. inJustAnswers switches to
     * the answers-only inner template, hides scores, do-not-review items and the observation
     * header, and leaves outTitle empty. Any exception is logged and yields an empty string.
     */
    public static String GetResultHTML(Survey inSurvey, Subject inSubject, boolean inHideUnusedIterations, boolean inJustAnswers, ISubjectAdditionalData inAdditionalData, RefObject<String> outTitle) {
        String retVal = "";
        String dir = (inSurvey.getIsRTL() ? "rtl" : "ltr");
        String hr = "";
        outTitle.argvalue = "";
        try {
            String htmlFormat = GetResourceString(R.raw.htmlwrapper);
            String innerHtmlFormat = GetResourceString((inJustAnswers ? R.raw.innerobservationview_just_answers : R.raw.innerobservationview));
            String scoreTableFormat = GetResourceString(R.raw.scoretable);
            String qaAnswerTableFormat = GetResourceString(R.raw.qachapterstable);
            String mainAnswerTableFormat = GetResourceString(R.raw.mainchapterstable);
            String answerRowsFormat = GetResourceString(R.raw.answerrows);
            String observationHeaderTableFormat = GetResourceString(R.raw.observationheadertable);

            SurveyOutput.ObservationFormat oFmt = new SurveyOutput.ObservationFormat();
            // The answer-rows resource is a comma-separated list whose first three entries are the
            // chapter, topic and question row formats, in that order; with fewer entries the
            // indexing throws and the result is empty.
            String[] formats = Utils.SplitStringWithComma(answerRowsFormat);
            oFmt.QuestionTable = new SurveyOutput.QuestionTableFormat();
            oFmt.QuestionTable.ChapterFormat = formats[0].trim();
            oFmt.QuestionTable.TopicFormat = formats[1].trim();
            oFmt.QuestionTable.QuestionFormat = formats[2].trim();

            // With .NET-style numbered placeholders, the text direction fills {0}, and the literal
            // "{0}" passed for the next placeholder leaves a fresh slot in the table format for
            // the rendered rows.
            oFmt.MainAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(mainAnswerTableFormat, dir, "{0}");
            oFmt.QAAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(qaAnswerTableFormat, dir, "{0}");

            oFmt.ScoresTable = new SurveyOutput.ScoresTableFormat();
            oFmt.ScoresTable.HeaderColumn = "<td>{0}</td>";
            oFmt.ScoresTable.LastBodyRowStart = "<tr style='font-weight:bold'>";
            oFmt.ScoresTable.LastBodyRowEnd = "</tr>";
            oFmt.ScoresTable.BodyRowStart = "<tr>";
            oFmt.ScoresTable.BodyRowEnd = "</tr>";
            oFmt.ScoresTable.LastBodyColumnStart = "<td style='font-weight:bold'>";
            oFmt.ScoresTable.LastBodyColumnEnd = "</td>";
            oFmt.ScoresTable.BodyColumnStart = "<td>";
            oFmt.ScoresTable.BodyColumnEnd = "</td>";
            // .NET numeric format with two fixed decimals, so a score of 3.456 is shown as 3.46.
            oFmt.ScoresTable.CellFormat = "{0:F2}";

            oFmt.ScoreTable = scoreTableFormat;
            oFmt.ObservationHeaderTable = observationHeaderTableFormat;
            oFmt.Observation = innerHtmlFormat;
            oFmt.Footer = hr;

            SurveyOutput.ResultOutputParams param = new SurveyOutput.ResultOutputParams();
            param.UseHebrew = false;
            param.ShowScores = !inJustAnswers;
            param.ShowQASection = false;
            param.ShowDoNotReview = !inJustAnswers;
            param.ShowDoNotShowSurveyor = false;
            param.OnlyRenderQuestionWithAnswers = false;
            param.TextType = eTextType.Default;
            param.HideUnusedIterations = inHideUnusedIterations;
            param.ShowObservatationHeader = !inJustAnswers;

            // Reads the surveyor name through the static instance, so Init must have run on it
            // first.
            String innerHtml = SurveyOutput.GetResultText(inSubject.getIDForClient(), inSurvey, inSubject, oFmt, param, sInstance.GetSurveyor().mName, inAdditionalData);
            String title = "";
            if (!inJustAnswers) {
                title = DotNetToJavaStringHelper.NETStyleStringFormat("Observation {0} - Survey {1}", inSubject.getIDForClientText(), inSurvey.mName);
                outTitle.argvalue = title;
            }
            // The outer wrapper takes the title as its first placeholder and the rendered body as
            // its second.
            retVal = DotNetToJavaStringHelper.NETStyleStringFormat(htmlFormat, title, innerHtml);

        } catch (Exception ex) {
            Logger.LogError("Error creating Subject Result HTML, Exception[%1$s] ", Utils.GetException(ex));
        }
        return retVal;
    }

    /**
     * Renders the survey's questions, without any subject's answers, as a full HTML page; outTitle
     * is always set on success. Any exception yields an empty string and is not logged.
     */
    public static String GetSurveyHTML(Survey inSurvey, RefObject<String> outTitle) {
        String retVal = "";
        String dir = (inSurvey.getIsRTL() ? "rtl" : "ltr");
        String hr = "";
        outTitle.argvalue = "";
        try {
            String htmlFormat = GetResourceString(R.raw.htmlwrapper);
            String innerHtmlFormat = GetResourceString(R.raw.innersurveyview);
            String qaAnswerTableFormat = GetResourceString(R.raw.qachapterstable);
            String mainAnswerTableFormat = GetResourceString(R.raw.mainchapterstablewithinstruct);
            String answerRowsFormat = GetResourceString(R.raw.answerrowswithinstruct);


            SurveyOutput.SurveyFormat oFmt = new SurveyOutput.SurveyFormat();
            // This answer-rows resource must hold five comma-separated entries: chapter, topic,
            // question, question-with-instructions, and the delimiter placed between answers.
            String[] formats = Utils.SplitStringWithComma(answerRowsFormat);
            oFmt.QuestionTable = new SurveyOutput.QuestionTableFormat();
            oFmt.QuestionTable.ChapterFormat = formats[0].trim();
            oFmt.QuestionTable.TopicFormat = formats[1].trim();
            oFmt.QuestionTable.QuestionFormat = formats[2].trim();
            oFmt.QuestionTable.QuestionFormatWithInstructions = formats[3].trim();
            oFmt.QuestionTable.AnswerDelimiter = formats[4].trim();

            oFmt.MainAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(mainAnswerTableFormat, dir, "{0}");
            oFmt.QAAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(qaAnswerTableFormat, dir, "{0}");
            oFmt.Survey = innerHtmlFormat;
            oFmt.Footer = hr;

            SurveyOutput.SurveyOutputParams param = new SurveyOutput.SurveyOutputParams();
            param.UseHebrew = false;
            param.ShowQASection = false;
            param.ShowDoNotReview = true;
            param.TextType = eTextType.Default;

            String innerHtml = SurveyOutput.GetSurveyText(inSurvey, oFmt, param);
            String title = DotNetToJavaStringHelper.NETStyleStringFormat("Survey {0}", inSurvey.mName);
            outTitle.argvalue = title;
            retVal = DotNetToJavaStringHelper.NETStyleStringFormat(htmlFormat, title, innerHtml);

        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Reads a whole raw resource into a string using the platform default charset. It returns an
     * empty string if the static instance, its context or the resource cannot be reached.
     */
    public static String GetResourceString(int inResrouces) {
        String retVal = "";
        try {
            android.content.res.Resources res = sInstance.mContext.getResources();
            InputStream inStream = res.openRawResource(inResrouces);
            byte[] b = new byte[inStream.available()];
            inStream.read(b);
            retVal = new String(b);
        } catch (Exception ex) {
        }
        return retVal;
    }
}
