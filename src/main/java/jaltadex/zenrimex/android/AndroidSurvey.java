/*
 * Adapts the platform-neutral ExecuteEngine to Android. It builds a renderer for each question
 * type and fills each new subject with identity, device, battery and location data. It saves
 * subjects to the local database and serves the user-logic scripting interface: SQLite lists and
 * tables, files, web calls, SMS, email, timers, downloads and QR codes. Many UI actions are
 * forwarded to the QuestionForm given to setQuestionForm and do nothing while it is null.
 * InitSurvey registers for bucket reload events, which UnInit removes, and PerformKill releases
 * network listeners, timers and downloads. Slow work runs in AsyncTasks that return a GUID ticket
 * at once and report later through the user logic's result callbacks.
 */
package jaltadex.zenrimex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jaltadex.zenrimex.AttachmentViewer;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableAndroidSurvey;
import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.SurveyHTMLViewer;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.UILogic.ChildSurveResult;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.renderers.AmericanQuestion;
import jaltadex.zenrimex.android.renderers.CounterQuestion;
import jaltadex.zenrimex.android.renderers.DateTimeQuestion;
import jaltadex.zenrimex.android.renderers.FreeTextQuestion;
import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.android.renderers.ListSourceQuestion;
import jaltadex.zenrimex.android.renderers.MatrixQuestion;
import jaltadex.zenrimex.android.renderers.MultiNumericQuestion;
import jaltadex.zenrimex.android.renderers.MultiSelectQuestion;
import jaltadex.zenrimex.android.renderers.MultiTextQuestion;
import jaltadex.zenrimex.android.renderers.MultiTopicsQuestion;
import jaltadex.zenrimex.android.renderers.MultiTopicsSelectQuestion;
import jaltadex.zenrimex.android.renderers.MultimediaQuestion;
import jaltadex.zenrimex.android.renderers.NoQuestion;
import jaltadex.zenrimex.android.renderers.NumericQuestion;
import jaltadex.zenrimex.android.renderers.PositionTopicsOnImageQuestion;
import jaltadex.zenrimex.android.renderers.QuestionCustom;
import jaltadex.zenrimex.android.renderers.RatingQuestion;
import jaltadex.zenrimex.android.renderers.ScaleQuestion;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IEvent;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.execute_engine.CoordinatesImpl;
import jaltadex.zenrimex.execute_engine.DegreesMinutesSeconds;
import jaltadex.zenrimex.execute_engine.ExecuteChapter;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.GPSInfoImpl;
import jaltadex.zenrimex.execute_engine.Globals;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.execute_engine.LocationLogEntry.eLocationLogAction;
import jaltadex.zenrimex.execute_engine.QCUtils;
import jaltadex.zenrimex.execute_engine.SQLFixer;
import jaltadex.zenrimex.execute_engine.SimpleCoordinatesImpl;
import jaltadex.zenrimex.execute_engine.WebServiceOptionsImpl;
import jaltadex.zenrimex.execute_engine.eExecuteEngineStrings;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.ChildSurvey;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.PositionTopicsOnImageAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.TopicOnImagePositioning;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.Utils.Tuple;
import jaltadex.zenrimex.logic.WebInstancePropLight;
import jaltadex.zenrimex.logic.ePCInstancePropFlags;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.eSubjectFinishedBy;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.logic.server_client_enums.eSpeicalSubjStoreID;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.GPSLocationProvider;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager.eSubjectLogAction;
import jaltadex.zenrimex.managers.SurveyorMeasurementsManager;
import jaltadex.zenrimex.managers.WebInstancePropsMgr;
import jaltadex.zenrimex.multimedia.AttachmentTypeHandler;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.StringParams;
import jaltadex.zenrimex.services.helpers.WebUtils;
import jaltadex.zenrimex.userlogic.SurveyQuestion;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;
import jaltadex.zenrimex.userlogic.interfaces.IDownloadMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IFileMonitors;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRec;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRecEx;
import jaltadex.zenrimex.userlogic.interfaces.ITask;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;
import jaltadex.zenrimex.userlogic.interfaces.ITopBanner;
import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRec;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRecEx;
import jaltadex.zenrimex.userlogic.interfaces.IWebServiceOptions;
import jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.eAskButtons;
import jaltadex.zenrimex.userlogic.interfaces.eAskResult;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import jaltadex.zenrimex.userlogic.interfaces.eNetworkState;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import jaltadex.zenrimex.userlogic.interfaces.eULSupportFlags;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.StatusLine;

public class AndroidSurvey extends ExecuteEngine {

    /**
     * Headers of this survey's subjects for the current surveyor, loaded by ReloadSubjects.
     * RecordCurrentSubjectAnswers replaces or appends an entry after each save, so the list stays
     * in step with the database without a new query.
     */
    private ArrayList<SubjectHeader> mSubjectHeaders = new ArrayList<SubjectHeader>();
    /**
     * Headers of silent subjects, loaded from the database by ReloadSubjects at the same time as
     * mSubjectHeaders.
     */
    private ArrayList<SubjectHeader> mSubjectHeadersSilent = new ArrayList<SubjectHeader>();
    private Surveyors mSurveyors = new Surveyors();
    /**
     * Activity hosting the interview. It is null until setQuestionForm is called and again after
     * PerformKill, and each forwarding method here checks it and does nothing while it is null.
     */
    private QuestionForm mQuestionForm;
    /**
     * Kept from CreateConnectionMgr so that PerformKill can remove the network receiver and the
     * signal-strength listener that the manager registered.
     */
    private ConnectionManager mConnectionManager;

    /**
     * Assignment task of the current interview, or null when the interview was not started from a
     * task; getTask exposes mULTask only while this is set.
     */
    protected Task mTask = null;

    /**
     * A single wrapper that reads through to getCurrTask on every call, so it follows changes to
     * mTask without being rebuilt.
     */
    private AndroidTask mULTask = new AndroidTask(this);
    /**
     * Created lazily by GetDownLoadMgr; InnerReset and PerformKill clear its pending operations
     * but keep the instance.
     */
    DownloadMgrImpl mDownloadMgr;

    /**
     * Wraps the returned intent data in IntentInfoImpl and hands it, with the cookie and result
     * code, to SendOnIntentDone, so the script that started the activity can match the result by
     * its cookie.
     */
    public void DoIntentResult(String cookie, int resultCode, Intent data) {
        UserLogicImpl.IntentInfoImpl intentInfo = new UserLogicImpl.IntentInfoImpl(data);
        SendOnIntentDone(cookie, resultCode, intentInfo);
    }

    /**
     * InnerReset sets this flag back to false at each reset.
     */
    public void setInTransition(boolean inValue) {
        mInTransition = inValue;
    }

    public boolean getInTransition() {
        return mInTransition;
    }

    /**
     * Stored in SystemClock.elapsedRealtime milliseconds, which InnerReset writes at each reset;
     * the value is -1 until the first reset.
     */
    public void setLastInteraction(long inValue) {
        mLastInteraction = inValue;
    }

    public long getLastInteraction() {
        return mLastInteraction;
    }

    public void HandleUIBeforeRenderCurrPage() {

    }

    @Override
    public ITask getTask() {
        // Returns the shared task wrapper only while a current task exists, so scripts get null
        // rather than a wrapper full of default values.
        return (this.getCurrTask() != null) ? mULTask : null;
    }

    @Override
    public ITopBanner getTopBanner() {
        // The banner and the recorder getters below are all owned by the form, so each returns
        // null while no form is attached.
        return (mQuestionForm != null) ? mQuestionForm.getTopBanner() : null;
    }

    @Override
    public ISoundRec getSoundRecBarAndUL() {
        return (mQuestionForm != null) ? mQuestionForm.getSoundRecBarAndUL() : null;
    }

    @Override
    public ISoundRecEx getSoundRecQC() {
        return (mQuestionForm != null) ? mQuestionForm.getSoundRecQC() : null;
    }

    @Override
    public IVideoRec getVideoRec() {
        return (mQuestionForm != null) ? mQuestionForm.getVideoRec() : null;
    }

    @Override
    public IVideoRecEx getVideoRecSilentRecording() {
        return (mQuestionForm != null) ? mQuestionForm.getVideoRecSilentRecording() : null;
    }

    @Override
    protected boolean ReloadSurveyQuotas() {
        // Reloads the quotas of the survey ID in use through BucketManager; the result reports
        // whether that reload succeeded.
        return BucketManager.GetInstance().ReloadSurveyQuotasFromServer(getUsableSurveyID(), false);
    }

    @Override
    protected void DoNavigate(final IdxChangeEventArgs inNavParams) {
        // With no form attached the navigation request is dropped without error.
        if (mQuestionForm != null) {
            // Navigation touches views, so the form runs it through RunOnUIThreadWaiting on its UI
            // thread; inNavParams is final so the Runnable can capture it.
            mQuestionForm.RunOnUIThreadWaiting(new Runnable() {
                @Override
                public void run() {
                    mQuestionForm.DoExternalNavigate(inNavParams);
                }
            });
        }
    }

    @Override
    public void DoStartActivity(Intent inIntent, IntentResultRunnable inCallback, Object inParam, Question inQ) {
        // The form owns the activity result plumbing that calls inCallback with inParam, so
        // without a form the intent is not started at all.
        if (mQuestionForm != null) {
            mQuestionForm.DoStartActivity(inIntent, inCallback, inParam, inQ);
        }
    }

    @Override
    protected int GetBucketCount(int inBucketId, int inIgnoreSubjectID) {
        // Counts the subjects in a bucket while leaving out inIgnoreSubjectID;
        // UpdateBucketsForSubject passes the current subject's ID here and adds one back when it
        // logs.
        return BucketManager.GetInstance().GetBucketCount(getUsableSurveyID(), inBucketId, inIgnoreSubjectID,
                mSurvey.getCapturedQuotasIgnoredForIncompleteInterviews());
    }

    @Override
    protected String GetEEString(eExecuteEngineStrings inString) {
        // Engine strings without a case below keep the subtype built from value 0.
        eUIPartsSubType Res = eUIPartsSubType.forValue(0);
        switch (inString) {
            case MissingAnswer:
                Res = eUIPartsSubType.QuestionErrMissingAnswer;
                break;
            case EndOfListMissing:
                Res = eUIPartsSubType.QuestionsErrMsgEndOfListNotTicked;
                break;
            case EEQuotaExceeded:
                Res = eUIPartsSubType.EEQuotaExceeded;
                break;
            default:
                break;
        }

        // Looks up the text for the chosen subtype in the survey's own UI texts.
        return UILogic.GetInstance().GetSurveyText(this, Res);
    }

    @Override
    protected boolean ShouldUseHTML() {
        return true;
    }

    @Override
    public String getDimensionsPlatform() {
        return "ZenriMex_Android";
    }

    @Override
    public boolean BrowseTo(String inURL) {
        // The result is true as soon as a view intent was handed to the form, not when a browser
        // actually opened the page.
        boolean Res = false;
        if (mQuestionForm != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
            mQuestionForm.DoStartActivity(i, null, null, null);
            Res = true;
        }
        return Res;
    }

    @Override
    public boolean getShowAddUserAttachment() {
        return false;
    }

    @Override
    public void setShowAddUserAttachment(boolean value) {

    }

    @Override
    public ISimpleCoordinates LocateAddress(String inAddress) {
        ISimpleCoordinates Res = null;
        try {
            Geocoder coder = new Geocoder(STGApp.getInstance());
            List<Address> list = coder.getFromLocationName(inAddress, 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                Res = new SimpleCoordinatesImpl(new DegreesMinutesSeconds(address.getLongitude()),
                        new DegreesMinutesSeconds(address.getLatitude()), GPSUtils.GetMainText(address));
            }
        } catch (Exception e) {
            // A geocoder failure goes only to the emulator message log and is not rethrown to the
            // script.
            DoEmulatorMessage(String.format("could not locate address [%1$s], Exception[%2$s]", inAddress, Utils.GetException(e)));
        }

        if (Res == null) {
            Res = new SimpleCoordinatesImpl();
        }
        return Res;
    }

    @Override
    public String[] GetAddressInfo(ISimpleCoordinates inCoords) {
        ArrayList<String> Res = new ArrayList<String>();
        try {
            Geocoder coder = new Geocoder(STGApp.getInstance());
            List<Address> list = coder.getFromLocation(inCoords.getLatitude(), inCoords.getLongitude(), 9);
            for (Address address : list) {
                Res.add(GPSUtils.GetMainText(address));
            }
        } catch (Exception e) {
            DoEmulatorMessage(String.format("could not GetAddressInfo [%1$s], Exception[%2$s]", inCoords.getAsString(), Utils.GetException(e)));
        }
        return Res.toArray(new String[Res.size()]);
    }

    public Task getCurrTask() {
        return mTask;
    }

    public void setCurrTask(Task inTask) {
        mTask = inTask;
    }

    public boolean getRunInLoop() {
        return mSurvey.getRunInLoop();
    }

    /**
     * Set through setInTransition and cleared by InnerReset.
     */
    private boolean mInTransition = false;
    /**
     * Time of the last interaction in elapsed-realtime milliseconds; -1 until InnerReset first
     * sets it.
     */
    private long mLastInteraction = -1;

    public QuestionForm getQuestionForm() {
        return mQuestionForm;
    }

    public void setQuestionForm(QuestionForm inValue) {
        mQuestionForm = inValue;
    }

    /**
     * Runs BeforeNavigating and then AnswerChanged on every question of the current page. Each
     * call overwrites SpecialOp, so the result comes from the last question that did not throw;
     * for a page returning 2, -1 and 5 the result is 5. The result is -1 for a page with no
     * questions.
     */
    public int BeforeUpdatePageIndex(IdxChangeEventArgs e) {
        ExecuteQuestion pocketQues;
        int SpecialOp = -1;
        for (ExecuteQuestion pocketQues2 : this.getCurrPage().GetAllQuestions()) {
            pocketQues = pocketQues2;
            try {
                // Exceptions are caught per question, so one failing renderer does not stop the
                // rest of the page from being prepared.
                SpecialOp = pocketQues.BeforeNavigating(e);
                pocketQues.AnswerChanged();
            } catch (Exception ex) {
                Logger.LogError(R.string.ERROR_AS001E, Utils.GetException(ex));
            }
        }
        return SpecialOp;
    }

    public boolean getEffectiveDoNotShowNumOfQuestions() {
        return mSurvey.getDoNotShowNumOfQuestions();
    }

    /**
     * Script timers built from mInfo; InnerReset rebuilds them, PerformKill kills them, and
     * getTimers creates them on demand when none exist.
     */
    private TimersImpl mTimersImpl = null;

    /**
     * Passes every SQL fragment that arrives from a script through Fix before it is placed into a
     * query.
     */
    private SQLFixer mFixer = new SQLFixer();

    /**
     * Callback handed to each TimersImpl; when a timer fires it forwards the timer's name to
     * SendOnTimer for the user logic.
     */
    ParaRunnable<String> mDoTimer = new ParaRunnable<String>("NONE") {

        @Override
        public void PaRun(String inParam) {
            SendOnTimer(inParam);
        }
    };

    public AndroidSurvey() {

    }

    public void ClearCurrentSubject() {
        mCurrSubject = null;
    }

    /**
     * Empties the multimedia collection before loading, so attachments of the previous subject do
     * not carry over. It then reads the full subject by header ID for this survey and surveyor and
     * passes it to the base class. A null header only writes a debug trace and returns false.
     */
    public boolean setCurrentSubject(SubjectHeader inSubjectHeader) {
        boolean Res = false;
        if (inSubjectHeader != null) {
            MuMeHolder.MultiMedia().ClearCollection();

            mCurrSubject = Database.GetInstance().GetSubject(mSurvey.getID(), mSurveyor.getID(), inSubjectHeader.ID, false);

            Res = super.setCurrentSubject(mCurrSubject);

        } else {
            Logger.AddDebugTrace("AndroidSurvey::SetCurrentSubject with null");
        }
        return Res;
    }

    @Override
    public ICoordinates GetGPSCoordinates() {
        return new CoordinatesImpl();
    }

    @Override
    public IGPSInfo GetGPSInfo() {
        return new GPSInfoImpl();
    }

    /**
     * Fills a brand-new subject with a unique number, platform and device identity, device
     * counters, a first GPS fix, IMEI and SIM, battery level, device model and the Dimensions
     * flag. Each block has its own try so that one failing source does not keep the later values
     * from being set.
     */
    @Override
    protected void DoInitNewSubjectValues(Subject ioSubject) {
        try {
            // A failure here leaves the subject without a new unique number; the steps below still
            // run.
            ioSubject.setUniqueNum(Guid.NewGuid());
        } catch (Exception e) {

        }
        try {
            ioSubject.SetPlatformAndroid();
            ioSubject.setSID(GenInfo.GetSID());
            // Two counters are drawn for the user: Guid.Empty gives a device-wide sequence and the
            // survey ID in use gives a per-survey sequence.
            ioSubject.setDeviceIndex(Database.GetInstance().GetNextDeviceID(Guid.Empty, LoginManager.getUserID()));
            ioSubject.setSurveyDeviceIndex(Database.GetInstance().GetNextDeviceID(getUsableSurveyID(), LoginManager.getUserID()));
            ioSubject.setDeviceID(GenInfo.GetDeviceIDNew());
        } catch (Exception e) {
        }
        boolean LocationWasSet = false;

        String OtherLocationLog = null;

        // Collects the text that GetCurrentPositionWithInfo writes about the GPS query; it is
        // logged by InterviewStartLogs further down.
        StringBuilder Parameters = new StringBuilder();
        // Receives the location found by GPSLocationManager, even when that location is later
        // judged invalid or fake.
        RefObject<Location> Loc = new RefObject<Location>(null);

        // handle setting location log settings
        SetLocationLogAppSettings();

        // handle surveyor measurements
        HandleSurveyorMeasurements(ioSubject, null, false);
        
        // OtherLocationLog records why no location was set, and the location log below uses it in
        // every branch.
        if (GenInfo.GetUseGPS()) {
            try {
                RefObject<String> MockGpsAPP = new RefObject<String>("");

                UpdatedSubjectLocationListener UpdateEvent;
                // This listener applies GPS fixes that arrive after the subject has started to the
                // current subject.
                UpdateEvent = new UpdatedSubjectLocationListener(this);
                // A location is only used when the query reports success and also returns a
                // non-null Location.
                if (GPSLocationManager.GetInstance().GetCurrentPositionWithInfo(UpdateEvent, Parameters, true, Loc) && Loc.argvalue != null) {
                    RefObject<Boolean> IsFake = new RefObject<Boolean>(false);
                    // handle PII
                    GDPRHandleLocation(Loc.argvalue, true);

                    // ShouldSetLocation fills IsFake and MockGpsAPP. A fake location may still be
                    // accepted, in which case the mock app is only logged. A rejected fix is
                    // logged and flagged for QC instead of being set.
                    if (GPSLocationManager.ShouldSetLocation(Loc.argvalue, IsFake, MockGpsAPP)) {
                        InnerSetSubjectLocation(Loc.argvalue, false, false, true);
                        LocationWasSet = true;

                        if (IsFake.argvalue) {
                            OtherLocationLog = "fake location was found from application: " + MockGpsAPP.argvalue;
                        }
                        // Records the provider of the accepted fix and whether the survey treats
                        // the subject location as PII.
                        ioSubject.setGpsLocationFlags(Loc.argvalue.getProvider(), mSurvey.getGDPRSubjectLocationIsPII());
                    } else {
                        OtherLocationLog = "fake location was found from application: " + MockGpsAPP.argvalue;
                        DoEmulatorMessage(String.format(Locale.US,
                                "Did not set fake GPS location by application [%1$s]: Longitude[%2$.7f], Latitude[%3$.7f]",
                                MockGpsAPP.argvalue, Loc.argvalue.getLongitude(), Loc.argvalue.getLatitude()));
                        QCUtils.HandleFakeLocation(this, Loc.argvalue, MockGpsAPP.argvalue, "Fake location was found during Interview");
                    }
                } else {
                    // The query failed but still produced a location; it goes through the PII
                    // handling with false and is logged as not valid.
                    if (Loc.argvalue != null) {
                        // handle PII (do not set based on PII)
                        GDPRHandleLocation(Loc.argvalue, false);

                        OtherLocationLog = "Location is not valid";
                    } else {
                        OtherLocationLog = "no location was found";
                    }
                }
            } catch (Exception e) {
                Logger.LogError(R.string.ERROR_AS012E, Utils.GetException(e));

            }
        } else {
            OtherLocationLog = "Use GPS option is disabled";
        }
        
        // The action depends only on whether a location was set; the accompanying text comes from
        // whichever branch ran above.
        AddLocationLog(LocationWasSet ? eLocationLogAction.SubjectStartedWithLocation : eLocationLogAction.SubjectStartedWithoutLocation, OtherLocationLog, Loc.argvalue);

        InterviewStartLogs("GPS Init value: \n" + Parameters.toString());

        // This QC flag depends only on the device's location services, not on the survey's GPS
        // option.
        if (!GPSLocationManager.GetInstance().getIsLocationServicesEnabled()) {
            QCUtils.FlagByGPSServicesOff(this);
        }

        try {
            // Any exception while reading IMEI or SIM serial, such as a missing phone permission,
            // leaves those two fields unset.
            TelephonyManager tm = (TelephonyManager) STGApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            String DeviceIEMI = tm.getDeviceId();
            String SimID = tm.getSimSerialNumber();
            ioSubject.setDeviceIMEI(DeviceIEMI);
            ioSubject.setSimID(SimID);

        } catch (Exception e) {
        }

        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without registering anything.
            Intent batteryIntent = STGApp.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Either extra missing leaves -1, and then no battery column is written.
                if (level != -1 && scale != -1) {
                    // Float division keeps the fraction before truncation: level 45 on scale 50
                    // gives 90, and level 1 on scale 3 gives 33.
                    int BatteryLevel = (int) (((float) level / (float) scale) * 100.0f);
                    ioSubject.getCustomColumns().SetInt(SubjectCustomColumns.eColumns.BatteryLevel, BatteryLevel);
                }
            }
        } catch (Exception e) {
        }
        
        try {
            // Stored as manufacturer followed by the model in parentheses.
            ioSubject.getCustomColumns().SetString(SubjectCustomColumns.eColumns.DeviceModel, String.format("%1$s(%2$s)", android.os.Build.MANUFACTURER, android.os.Build.MODEL));
        } catch (Exception e) {
        }        
        
        try {
            ioSubject.setWasRunAsDimensions(this.getSurvey().getRunAsDimensions());
        } catch (Exception e) {
        }
    }

    @Override
    protected void InnerFinish() {
        // Finishing the interview releases the same resources as an explicit kill.
        PerformKill();
    }

    /**
     * Unregisters the network receiver and the signal listener, kills the timers, clears download
     * operations and detaches the form. After it runs, every method that forwards to the form does
     * nothing, and getTimers builds a fresh timer set.
     */
    public void PerformKill() {
        if (mConnectionManager != null) {
            mConnectionManager.UnregisterForNotifications();
            mConnectionManager.UnregisterSignalStrengths();
        }
        if (mTimersImpl != null) {
            mTimersImpl.KillTimers();
            mTimersImpl = null;
        }

        if (mDownloadMgr != null) {
            mDownloadMgr.ClearAll();
        }

        mQuestionForm = null;
    }

    public void UnInit() {
        // Removes the reload handler that InitSurvey registered; without this call BucketManager
        // keeps notifying this engine.
        BucketManager.GetInstance().mReloadEventHandler.UnRegisterEvent(mReload);
    }

    /**
     * Order matters here. The survey and its buckets are in place before the base Init runs, and
     * subjects, the parent engine and CAWI data are loaded only when Init succeeds. outError
     * starts as "" and the base Init fills it on failure.
     */
    public boolean InitSurvey(Survey inSurvey, Surveyor inSurveyor, int inPageIdx,
            Integer inParentSubject, AndroidSurvey inParent, RefObject<String> outError) {
        boolean AllGood = true;

        outError.argvalue = "";

        mSurvey = inSurvey;

        // From here on every BucketManager reload event makes this engine reload its buckets
        // through mReload.
        BucketManager.GetInstance().mReloadEventHandler.RegisterEvent(mReload);

        LoadSurveyBuckets(inSurvey.getID(), "Init Survey");

        String UserLogicStr = "";

        mHideLanguageMenu = inSurvey.getHideLanguageMenu();

        // Passes an empty user-logic string and tells the base Init whether a parent engine was
        // given.
        AllGood = super.Init(inSurvey, inSurveyor, UserLogicStr, "",
                inPageIdx, GenInfo.GetInstance().GetClientVersionFull(), (inParent != null), outError);

        if (AllGood) {
            // A current subject may already exist after Init; it is stamped with the logged-in
            // surveyor's ID.
            if (mCurrSubject != null) {
                mCurrSubject.SetSurveyorID(mSurveyor.getID());
            }
            ReloadSubjects(inParentSubject);

            SetParentEngine(inParent);

            InitSurveyReload();
        }
        return AllGood;
    }

    /**
     * When the survey has a CAWI assigning whose web instance properties are found, stores its
     * ticket and properties for getCAWIInterviewURL. Otherwise both fields keep their previous
     * values, which start as null. Exceptions are logged.
     */
    public void InitSurveyReload() {
        try {
            RefObject<WebInstancePropLight> props = new RefObject<WebInstancePropLight>(null);
            Assigning CAWIAssigning = AssigningMgr.GetInstance().GetCAWIAssigning(mSurvey.getID());
            if (CAWIAssigning != null && WebInstancePropsMgr.GetInstance().GetWebInstanceProp(CAWIAssigning.getInstanceID(), props)) {
                mWebInstanceTicket = CAWIAssigning.getTicket();
                mWebInstanceProp = props.argvalue;
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_AS016E, Utils.GetException(ex));
        }
    }

    /**
     * Handler registered with BucketManager by InitSurvey; each event reloads this survey's
     * buckets, and any exception is dropped so the notifier is not disturbed.
     */
    IEvent mReload = new IEvent() {

        @Override
        public void onCalled() {
            try {
                LoadSurveyBuckets(mSurvey.getID(), "Reload Event");
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Replaces the engine's buckets with those BucketManager holds for the survey and returns
     * whether setBuckets accepted them. A QuotasReloaded entry with the outcome and reason is
     * written to the subject log whether or not the load succeeded; an exception gives false.
     */
    private boolean LoadSurveyBuckets(Guid inSurveyID, String inReason) {
        boolean Res = false;

        try {
            Res = setBuckets(BucketManager.GetInstance().GetSurveyBuckets(inSurveyID));

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_AS013E, inSurveyID.toString(), Utils.GetException(ex));
        }
        try {
            SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.QuotasReloaded, this, getCurrentSubject(),
                    String.format("Reloaded Buckets, Success[%1$s], Reason[%2$s]", Res, inReason));
        } catch (Exception ex) {

        }

        return Res;
    }

    @Override
    public IExternalQuotaMgr GetQuotaMgr(Guid inSurveyID) {
        return UILogic.GetInstance().GetQuotaMgr(inSurveyID);
    }

    /**
     * With no parent ID, HasParent is false; with a parent ID, null is passed for HasParent
     * together with that ID. Both lists are left unchanged when no survey is set, and mSurveyor
     * must be set whenever mSurvey is.
     */
    public void ReloadSubjects(Integer inParentID) {
        Boolean HasParent = null;
        if (inParentID == null) {
            HasParent = false;
        }
        if (mSurvey != null) {
            mSubjectHeaders = Database.GetInstance().GetSubjectHeaders(mSurvey.getID(), mSurveyor.getID(), null, HasParent, inParentID,
                    false);
            mSubjectHeadersSilent = Database.GetInstance().GetSubjectHeadersSilent(mSurvey.getID(), mSurveyor.getID());
        }
    }

    /**
     * Maps a logic question to its Android renderer. A custom question whose QuestionCustom
     * constructor throws, and any type without a case, become a NoQuestion, so the engine always
     * receives a non-null question.
     */
    @Override
    protected ExecuteQuestion DoCreateExecuteQuestion(Question inQuestion) {
        ExecuteQuestion Res = null;
        if (inQuestion.getCustomQuestion()) {
            try {
                Res = new QuestionCustom(inQuestion, this);
            } catch (Exception e) {
                Res = new NoQuestion(inQuestion);
            }
        } else {
            switch (inQuestion.getQuestionType()) {
                case eqtListSource:
                    Res = new ListSourceQuestion(inQuestion);
                    break;
                case eqtFreeText:
                    Res = new FreeTextQuestion(inQuestion);
                    break;
                case eqtAmerican:
                    Res = new AmericanQuestion(inQuestion);
                    break;
                case eqtNumeric:
                    Res = new NumericQuestion(inQuestion);
                    break;
                case eqtMultiSelect:
                    Res = new MultiSelectQuestion(inQuestion);
                    break;
                case eqtScale:
                    Res = new ScaleQuestion(inQuestion);
                    break;
                case eqtRating:
                    Res = new RatingQuestion(inQuestion);
                    break;
                case eqtMatrix:
                    Res = new MatrixQuestion(inQuestion);
                    break;
                case eqtMultiTopics:
                    Res = new MultiTopicsQuestion(inQuestion);
                    break;
                case eqtMultiTopicsSelect:
                    Res = new MultiTopicsSelectQuestion(inQuestion);
                    break;
                case eqtNoQuestion:
                    Res = new NoQuestion(inQuestion);
                    break;
                case eqtDateTime:
                    Res = new DateTimeQuestion(inQuestion);
                    break;
                case eqtCounters:
                    Res = new CounterQuestion(inQuestion);
                    break;
                case eqtMultiText:
                    Res = new MultiTextQuestion(inQuestion);
                    break;
                case eqtMultiNumeric:
                    Res = new MultiNumericQuestion(inQuestion);
                    break;

                case eqtMultimedia:
                    Res = new MultimediaQuestion(inQuestion);
                    break;

                case eqtGPSQuestion:
                    Res = new GPSQuestion(inQuestion);
                    break;

                case eqtPositionTopicsOnImage:
                    Res = new PositionTopicsOnImageQuestion(inQuestion);
                    break;

                default:
                    Res = new NoQuestion(inQuestion);

                    break;
            }
        }
        return Res;
    }

    public int getSubjectHeadersCount() {
        return mSubjectHeaders.size();
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller affect this engine's
     * header list.
     */
    public ArrayList<SubjectHeader> getSubjectHeaders() {
        return mSubjectHeaders;
    }

    public ArrayList<SubjectHeader> getSubjectHeadersSilent() {
        return mSubjectHeadersSilent;
    }

    /**
     * Synchronized so that two saves cannot interleave on the current subject. Nothing is done
     * unless inToDB is true, in which case the result stays -1. On success the result is the
     * subject's ID after saving. Any Throwable is logged, the subject is dumped as XML to a
     * failed-subject file, and the error is rethrown wrapped in a RuntimeException.
     */
    public synchronized int RecordCurrentSubjectAnswers(boolean inToDB, boolean inCompleted, boolean inClearCurrSubject, boolean inUserInitiated,
            boolean inUploadStopped, String inReason, List<BucketSubject> inBucketSubjects, String inBucketsLog, RefObject<Guid> outSurveyorID) throws RuntimeException {
        int Res = -1;
        try {
            if (inToDB) {

                try {
                    // The surveyor logged for a subject without an ID yet (negative) is the
                    // engine's surveyor; for a stored subject it is the one saved on the subject.
                    SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.PerformingSave, this, mCurrSubject,
                            String.format("Completed[%1$s], SubjectID[%2$s], SurveyorID[%3$s], UploadStopped[%4$s], QuestionIdx[%5$s], Reason[%6$s]",
                                    inCompleted, mCurrSubject.getID(), ((mCurrSubject.getID() < 0) ? mSurveyor.getID() : mCurrSubject.getSurveyorID()),
                                    inUploadStopped, GetCurrentlyDisplayedQuestion(), inReason));
                } catch (Exception ex) {

                }

                // Completed and incomplete saves are logged under different message codes with the
                // same survey and subject details.
                if (inCompleted) {
                    Logger.LogMessage(R.string.ERROR_AS002I, mSurvey.mName, mSurvey.getID(), mCurrSubject.getID(),
                            mCurrSubject.getUniqueNum().toString(), inReason);
                } else {
                    Logger.LogMessage(R.string.ERROR_AS003I, mSurvey.mName, mSurvey.getID(), mCurrSubject.getID(),
                            mCurrSubject.getUniqueNum().toString(), inReason);
                }

                // mark in the custom columns whether a silent audio recording was collected
                boolean wasSet = false;
                // Sets HasSilentRecordingAudio to true when any item in the current multimedia
                // collection is a silent recording, and to false when there is no collection or
                // none is silent.
                try {
                    if (MuMeHolder.MultiMedia().getCurrCollection() != null) {
                        for (CollectionItem attach : MuMeHolder.MultiMedia().getCurrCollection()) {
                            if (attach.getIsSilentRecording()) {
                                wasSet = true;
                                break;
                            }
                        }
                    }

                    mCurrSubject.getCustomColumns().SetBoolean(SubjectCustomColumns.eColumns.HasSilentRecordingAudio, wasSet);
                } catch (Exception e) {
                }

                try {
                    // These checks only write emulator messages; they never stop the save.
                    if (inCompleted) {
                        // do some sanity checks on the column we set
                        if (mCurrSubject.getCustomColumns() == null || mCurrSubject.getCustomColumns().getCount() == 0) {
                            DoEmulatorMessage(mCurrSubject.getCustomColumns() == null ? "Custom columns is null" : "Custom columns has no items");
                        }
                    }

                    // A non-zero count whose short print is empty means the columns could not be
                    // rendered, so the verbose print is also logged.
                    if (mCurrSubject.getCustomColumns().getCount() > 0 && DotNetToJavaStringHelper.isNullOrEmpty(mCurrSubject.getCustomColumns().Print(false))) {
                        DoEmulatorMessage("Problem validating Custom Columns, items count is: " + mCurrSubject.getCustomColumns().getCount());
                        DoEmulatorMessage(mCurrSubject.getCustomColumns().Print(true));
                    } else {
                        DoEmulatorMessage("Custom column items count is: " + mCurrSubject.getCustomColumns().getCount());
                    }

                } catch (Exception ex) {
                    String CustomColMsg = "Problem validating Custom Columns: " + ex.getMessage()
                            + ((mCurrSubject.getCustomColumns() != null) ? (", items count is: " + mCurrSubject.getCustomColumns().getCount()) : "");
                    DoEmulatorMessage(CustomColMsg);
                }

                // The subject is written from the engine state before the database call, so the
                // database receives the latest answers.
                WriteToSubject(inCompleted, inUserInitiated, inUploadStopped);
                if (inToDB) {

                	// A non-negative ID takes the update path and a negative ID takes the insert
                	// path through InitSubjectProps.
                	if (mCurrSubject.getID() >= 0) {
                        if (outSurveyorID != null) {
                            try {
                                outSurveyorID.argvalue = mCurrSubject.getSurveyorID();
                            } catch (Exception ex){
                                
                            } 
                        }
                        // The third argument tells HandleSubject whether the subject has a parent
                        // subject (a parent ID other than -1).
                        Database.GetInstance().HandleSubject(mCurrSubject, false, mCurrSubject.getParentSubjectID() != -1, inBucketSubjects, inBucketsLog);
                        // Only the first header with a matching ID is replaced; when none matches,
                        // the header list is left unchanged.
                        for (int i = 0; i < mSubjectHeaders.size(); i++) {
                            if (mSubjectHeaders.get(i).ID == mCurrSubject.getID()) {
                                mSubjectHeaders.set(i, SubjectHeader.FromSubject(mCurrSubject));
                                break;
                            }
                        }
                    } else {
                        // InitSubjectProps assigns the ID and surveyor before the insert; the
                        // result count of the survey is then increased.
                        InitSubjectProps(outSurveyorID);
                        Database.GetInstance().HandleSubject(mCurrSubject, true, mCurrSubject.getParentSubjectID() != -1, inBucketSubjects, inBucketsLog);
                        UILogic.GetInstance().IncResultCount(mSurvey.getID());

                        mSubjectHeaders.add(SubjectHeader.FromSubject(mCurrSubject));
                    }

                    // Read after HandleSubject, so the result is whatever ID the subject holds
                    // once it has been saved.
                    Res = mCurrSubject.getID();
                    Logger.LogMessage(R.string.ERROR_AS004I, mSurvey.mName, mSurvey.getID(), mCurrSubject.getID(),
                            mCurrSubject.getUniqueNum().toString());

                    try {
                        SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.Saved, this, mCurrSubject,
                                String.format("Completed[%1$s], SubjectID[%2$s], SurveyorID[%3$s], UploadStopped[%4$s], QuestionIdx[%5$s], Reason[%6$s]",
                                        inCompleted, mCurrSubject.getID(), ((mCurrSubject.getID() < 0) ? mSurveyor.getID() : mCurrSubject.getSurveyorID()),
                                        inUploadStopped, GetCurrentlyDisplayedQuestion(), inReason));
                    } catch (Exception ex) {

                    }

                    // The current subject is cleared only after a successful save, so a failed
                    // save keeps it available for the failed-subject dump.
                    if (inClearCurrSubject) {
                        mCurrSubject = null;
                    }
                } else {
                    // This branch is reached only when inToDB is false inside the inToDB block.
                    InitSubjectProps(outSurveyorID);
                    Res = mCurrSubject.getID();
                }
            }
        } catch (Throwable ex) {
            try {
                SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.Exception, this, getCurrentSubject(),
                        String.format("RecordCurrentSubjectAnswers Exception[%1$s]", Utils.GetException(ex)));
            } catch (Exception ex2) {

            }

            // The XML dump keeps the answers of a failed save on disk, and the failed-subject log
            // entry records its absolute path.
            if (getCurrentSubject() != null) {
                BufferedWriter FileWriter = null;

                try {
                    XmlWriter XMLWriter = new XmlWriter();
                    getCurrentSubject().SaveToXmlWriter(XMLWriter);

                    File FailedFile = FileManager.GetInstance().GetFailedSubjectFile(".xml");

                    FileWriter = new BufferedWriter(new FileWriter(FailedFile));
                    FileWriter.write(XMLWriter.toString());

                    try {
                        SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.FailedSubject, this, getCurrentSubject(),
                                String.format("RecordCurrentSubjectAnswers Exception, Failed subject saved to: [%1$s]", FailedFile.getAbsolutePath()));
                    } catch (Exception ex2) {

                    }

                } catch (Exception e) {

                } finally {
                    // The writer is closed in finally even if writing failed; every error in this
                    // recovery step is dropped so the original failure is the one rethrown.
                    if (FileWriter != null) {
                        try {
                            FileWriter.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
            // Wraps the original Throwable so callers see one unchecked exception type for every
            // failure.
            throw new RuntimeException(ex);
        }
        return Res;
    }

    @Override
    protected boolean DoShouldCancel() {
        // Cancel, filter and submit all default to true when no form is attached to ask.
        boolean Res = true;
        if (mQuestionForm != null) {
            Res = mQuestionForm.ShouldCancel();
        }
        return Res;
    }

    @Override
    protected boolean DoShouldFilter() {
        boolean Res = true;
        if (mQuestionForm != null) {
            Res = mQuestionForm.ShouldFilter();
        }
        return Res;
    }

    @Override
    protected boolean DoShouldSubmit() {
        boolean Res = true;
        if (mQuestionForm != null) {
            Res = mQuestionForm.ShouldSubmit();
        }
        return Res;
    }

    @Override
    public jaltadex.zenrimex.compatability.DataRow GetLocationRowByID(int inID) {
        DataRow Res = null;
        if (inID == -1) {
            return Res;
        }

        try {
            DataTable Table = GetDBLocation(null, "__STG_ID = " + Integer.toString(inID), null, null);
            if (Table != null && Table.getRowCount() == 1) {
                Res = Table.GetRow(0);
            }
        } catch (Exception ex) {

        }
        return Res;
    }

    @Override
    public jaltadex.zenrimex.compatability.DataRow GetSubjectRow() {
        if (mSubjectRow == null) {
            try {
                DataTable Table = this.GetDBSubjectStore(null, "__STG_ID = " + "'".concat(MakeSafeSQL(getCurrentSubject().getUserUnique()).concat("'")), null, null);
                if (Table != null) {
                    mSubjectRow = Table.GetRow(0);
                } else {
                    mSubjectRow = null;
                }
            } catch (Exception ex) {

            }

            if (mSubjectRow == null) {
                mSubjectRow = this.GetBaseSubjectRow();
            }
        }
        return mSubjectRow;
    }

    /**
     * Cache for GetSubjectRow, cleared by InnerReset.
     */
    private DataRow mSubjectRow = null;
    private DataRow mLocationRow = null;
    /**
     * Location ID that mLocationRow was loaded for; null means nothing has been cached yet.
     */
    private Integer mCachedLocationID = null;

    @Override
    public jaltadex.zenrimex.compatability.DataRow GetLocationRow() {
        DataRow Res = null;
        if (getCurrentSubject().getLocationID() > 0) {
            if (mCachedLocationID == null || mCachedLocationID.intValue() != getCurrentSubject().getLocationID()) {
                mCachedLocationID = getCurrentSubject().getLocationID();
                mLocationRow = GetLocationRowByID(getCurrentSubject().getLocationID());
            }
            Res = mLocationRow;
        }
        return Res;
    }

    public final boolean GetPCProp(ePCInstancePropFlags inFlag) {
        // Every PC instance flag reads as false on Android.
        return false;
    }

    public final boolean getLockDownMode() {
        // Because GetPCProp always returns false, this comes down to the survey's DoNotAllowCancel
        // setting.
        return getSurvey().getDoNotAllowCancel() || (GetPCProp(ePCInstancePropFlags.HideControlBox) && GetPCProp(ePCInstancePropFlags.HideButtons));
    }

    public final boolean getLockResetMode() {
        // True only in lock-down mode and when the survey still asks for a password on reset.
        return !getSurvey().getDoNotRequirePassForReset() && getLockDownMode();
    }

    /**
     * Prepares an unsaved subject before the insert. IDs below 1 take the survey's result count,
     * and the surveyor is stamped and also passed out through outSurveyorID. The original user is
     * set only for a subject that is not returned and has none. An empty name gets a default, and
     * a missing subject store gets the anonymous marker for both store fields.
     */
    public void InitSubjectProps(RefObject<Guid> outSurveyorID) {
        if (mCurrSubject.getID() < 1) {
            mCurrSubject.setID(UILogic.GetInstance().GetSurveyResultCount(mSurvey.getID()));
        }

        mCurrSubject.SetSurveyorID(mSurveyor.getID());
        
        if (outSurveyorID != null) {
            try {
                outSurveyorID.argvalue = mSurveyor.getID();
            } catch (Exception ex){
                
            } 
        }
        
        // A returned subject keeps whatever original user it already has, so the surveyor it came
        // from is not replaced.
        if (!mCurrSubject.getIsReturned() && DotNetToJavaStringHelper.isNullOrEmpty(mCurrSubject.getOriginalUserID())) {
            mCurrSubject.setOriginalUserID(mSurveyor.getUserID());
        }

        if (DotNetToJavaStringHelper.stringsEqual(mCurrSubject.mName, "")) {
            mCurrSubject.mName = "Android_Subject";
        }

        mCurrSubject.mSurveyID = mSurvey.getID();

        if (DotNetToJavaStringHelper.isNullOrEmpty(mCurrSubject.getSubjStoreID())) {
            mCurrSubject.setSubjStoreID(eSpeicalSubjStoreID.STGAnonymous.toString());
            mCurrSubject.setSubSubjStoreID(eSpeicalSubjStoreID.STGAnonymous.toString());
        }
    }

    /**
     * Clears the per-subject caches, restarts the interaction clock, rebuilds timers from the
     * current info when it has timer settings, and empties pending download operations.
     */
    @Override
    protected void InnerReset(boolean inResetSubject) {
        mInTransition = false;
        mSubjectRow = null;
        mLocationRow = null;
        mCachedLocationID = null;

        mLastInteraction = SystemClock.elapsedRealtime();

        // Old timers are killed before new ones are made, so timers of the previous subject cannot
        // fire into the new one.
        if (mTimersImpl != null) {
            mTimersImpl.KillTimers();
            mTimersImpl = null;
        }

        if (mInfo != null && mInfo.getHasTimerInfo()) {
            mTimersImpl = new TimersImpl(this, mInfo.getTimerInfo(), mDoTimer);
        }

        if (mDownloadMgr != null) {
            mDownloadMgr.ClearAll();
        }

    }

    /**
     * Starts chapter and question recordings for the current page after the UI is built. This is
     * skipped when the subject itself is being reset, and when the runtime class is exactly
     * ScriptableAndroidSurvey. Any exception is logged.
     */
    @Override
    protected void InnerResetPostUI(boolean inResetSubject) {

        try {
            // start the chapter and question recordings for the questions on the current page
                if (!inResetSubject && this.getClass() != ScriptableAndroidSurvey.class) {
                    if (this.getCurrPage().Questions.size() > 0) {
                        ExecuteChapter lastChapter = null;
                        for (ExecuteQuestion question : this.getCurrPage().Questions) {

                            // Chapters are compared by reference, so consecutive questions in one
                            // chapter start its recordings once; a chapter that comes back after
                            // another chapter is started again.
                            if (lastChapter != question.getChapter()) {

                                // handle chapters only if there was a questions that is visited on that chapter
                                lastChapter = question.getChapter();

                                boolean hasIteration = false;
                                String iterationValue = null;
                                try {
                                    hasIteration = lastChapter.getEffectiveHasIteration();
                                    iterationValue = lastChapter.GetIterationValue(-1);
                                } catch (Exception e) {
                                    hasIteration = false;
                                    iterationValue = null;
                                    Logger.LogError(R.string.ERROR_AS014E, Utils.GetException(e));
                                    DoEmulatorMessage(String.format("Error retrieving information for chapter silent recording. Exception[%s]",
                                            Utils.GetExceptionMessage(e)));
                                }
                                lastChapter.HandleChapterStartRecordings(hasIteration, iterationValue, true);

                            }

                            // Every question on the page gets its own recording start, whether or
                            // not its chapter was just started.
                            question.HandleQuestionStartRecordings();

                        }
                    }
                }
            }catch (Exception e) {
            Logger.LogError(R.string.ERROR_AS014E, Utils.GetException(e));
        }


    }

    @Override
    public int GetSupportFlags() {
        // The result is a bitmask made by OR-ing each supported feature's flag value.
        int Res = 0;
        Res |= eULSupportFlags.Attachments.getValue() | eULSupportFlags.ExternalProcess.getValue() | eULSupportFlags.Serial.getValue();
        Res |= eULSupportFlags.Pictures.getValue() | eULSupportFlags.Recording.getValue() | eULSupportFlags.Sound.getValue()
                | eULSupportFlags.Video.getValue();
        Res |= eULSupportFlags.Prompt.getValue() | eULSupportFlags.Ask.getValue();
        return Res;
    }

    @Override
    public boolean GetIsShowAttachOptionEnabled() {
        boolean Res = false;
        if (mQuestionForm != null) {
            Res = mQuestionForm.GetIsCollectAttachmentEnabled();
        }
        return Res;
    }

    @Override
    public void SetIsShowAttachOptionEnabled(boolean inEnable) {
        if (mQuestionForm != null) {
            mQuestionForm.SetCollectAttachments(inEnable);
        }

    }

    /**
     * Removes the collection item with the given path and extra info and returns whether it was
     * removed. An exception gives false and an emulator message that shows whether the file still
     * exists; a successful removal is also logged with the same file check.
     */
    @Override
    public boolean RemoveAttachment(String inPath, String inExtraInfo) {
        boolean Res = false;
        try {
            Res = MuMeHolder.MultiMedia().RemoveByPath(inPath, inExtraInfo);
        } catch (Exception ex) {
            try {
                File XX = new File(inPath);
                boolean Exist = XX.exists();
                DoEmulatorMessage(String.format("EXCEPTION while removing attachment Path[%s], ExtraInfo[%s] FileExists[%s] Exception[%s]",
                        Utils.GetPathRelativeToApp(inPath), inExtraInfo, Exist,
                        Utils.GetExceptionMessage(ex)));
            } catch (Exception ex2) {

            }
        }
        if (Res){
            try {
                File XX = new File(inPath);
                boolean Exist = XX.exists();
                DoEmulatorMessage(String.format("removing attachment Path[%s], ExtraInfo[%s] FileExists[%s]",
                        Utils.GetPathRelativeToApp(inPath), inExtraInfo, Exist));
            } catch (Exception ex2) {

            }
        }
        return Res;
    }

    /**
     * Returns inAlt when inString is null or empty, for example AltString("", "__STG_NAME") gives
     * "__STG_NAME"; any other text is returned unchanged.
     */
    static String AltString(String inString, String inAlt) {
        String Res;
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inString)) {
            Res = inString;
        } else {
            Res = inAlt;
        }
        return Res;
    }

    /**
     * Builds and runs a two-column query that aliases the text expression as dbl_Display__ and the
     * value as dbl_Value__, then adds each row to ioList. Returns the number of rows, or -1 when
     * the path is null or an exception occurs, with the reason set through SetLastError.
     */
    private int FillList(String inDBFullPath, String inErrorPrefix, IListSource ioList, String inDBPass, String inTable, String inTextExp, String inValueExp,
                         String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
        int Res = -1;
        try {
            if (inDBFullPath != null) {
                String Text = mFixer.Fix(inTextExp);
                String Value = mFixer.Fix(inValueExp);
                String Columns = String.format("%s as dbl_Display__, %s as dbl_Value__", Text, Value);
                // With inDefaultGroupBy the rows are grouped by the text alone when text and value
                // are the same expression, and by both otherwise, which removes duplicate pairs;
                // without it the caller's group clause is used.
                String Group = inDefaultGroupBy ? (DotNetToJavaStringHelper.stringsEqual(Text, Value) ? String.format("%s", Text) : String.format("%s, %s", Text, Value)) : mFixer.Fix(inGroup);
                RefObject<String> error = new RefObject<String>(null);
                // With no order given, rows are sorted by the display alias. For text __STG_NAME,
                // value __STG_ID, where Region = 'N' and default grouping, and with Fix leaving
                // the parts as they are, the command becomes select __STG_NAME as dbl_Display__,
                // __STG_ID as dbl_Value__ from [Locations] where Region = 'N' group by __STG_NAME,
                // __STG_ID order by dbl_Display__.
                String cmdGet = GetDBByPathCommand(inTable, Columns, mFixer.Fix(inWhere),
                        DotNetToJavaStringHelper.isNullOrEmpty(inOrder) ? "dbl_Display__" : mFixer.Fix(inOrder), Group);
                ArrayList<Tuple<String, String>> List = GetListCached(inDBFullPath, inDBPass, cmdGet, error);
                for (Tuple<String, String> tuple : List) {
                    ioList.Add(tuple.First, tuple.Second);
                }

                Res = List.size();
            } else {
                SetLastError("Could not find path: inAttachmentName[NULL]");
            }
        } catch (Exception ex) {
            SetLastError("Exception in FillList. Could not read DB List: inAttachmentName[%s], inTable[%s], inWhere[%s], inOrder[%s], Exception[%s]",
                    inDBFullPath, inTable, inWhere, inOrder, Utils.GetException(ex));
        }
        return Res;
    }

    // reads a column as a string, reading float columns as doubles first
    public static String GetColumnDataAsString(Cursor cursor, int iColumnNumber, boolean inIsFloat) {
        String RetVal = "";
        try {
            if (inIsFloat) {
                double tempVal;
                tempVal = cursor.getDouble(iColumnNumber);
                RetVal = String.valueOf(tempVal);
            } else {
                RetVal = cursor.getString(iColumnNumber);
            }
        } catch (Exception ex) {
            RetVal = cursor.getString(iColumnNumber);
        }

        return RetVal;
    }

    // DB caching is enabled while the caches exist
    public boolean getAllowDBCache() {
        return mDBCache != null;
    }

    /**
     * Passing true always starts with two new empty caches, discarding earlier entries; false
     * drops both caches so each query reads the database again.
     */
    public void setAllowDBCache(boolean inValue) {
        mDBCache = (inValue ? new Hashtable<String, DataTable>() : null);
        mListCache = (inValue ? new Hashtable<String, ArrayList<Tuple<String, String>>>() : null);
    }

    /**
     * Cached tables keyed by database path followed by query text; present only while caching is
     * enabled.
     */
    private Hashtable<String, DataTable> mDBCache = null;
    /**
     * Cached text and value lists keyed the same way as mDBCache.
     */
    private Hashtable<String, ArrayList<Tuple<String, String>>> mListCache = null;

    /**
     * Returns the cached table for path plus query when caching is on. Otherwise it opens the
     * database, runs the query, converts the cursor to a DataTable and stores the result, even a
     * null one, in the cache. Exceptions from opening or querying propagate to the caller, with
     * the cursor and database closed first.
     */
    private DataTable GetDataTableCached(String inPath, String inPassword, String inQuery, RefObject<String> outError) {

        boolean Cached = false;
        // Plain concatenation, so the same query on two different databases gets two different
        // keys.
        String cacheKey = inPath + inQuery;
        String shortFileName = Utils.GetFileNameWithoutExt(new File(inPath).getName());
        DataTable RetVal = null;
        String Error = null;
        if (getAllowDBCache() && mDBCache.containsKey(cacheKey)) {
            RetVal = mDBCache.get(cacheKey);
            Cached = true;
        } else {
            try {
                DoEmulatorMessage(String.format("SQL Running: DB[%1$s] Query[%2$s]", shortFileName, inQuery));
            } catch (Exception ex) {

            }
            SQLiteDatabase DB = null;
            Cursor cursor = null;
            try {
                // open the database and run the query
                DB = Database.MyOpenDB(inPath);
                cursor = DB.rawQuery(inQuery, null);
                if (cursor != null) {
                    RetVal = DataTable.CreateFromCursor(this, cursor);
                } else {
                    // register the error
                    SetLastError(outError.argvalue);
                }

            } finally {
                // close the cursor
                if (cursor != null) {
                    cursor.close();
                }
                // and close the database
                if (DB != null) {
                    DB.close();
                }
            }
            // Checked again because caching may be turned off on another path while the query
            // runs; with caching off nothing is stored.
            if (mDBCache != null) {
                mDBCache.put(cacheKey, RetVal);
            }
        }

        try {
            DoEmulatorMessage(String.format("SQL Returned: DB[%1$S], Row Count[%2$s], Cached[%3$s], Error[%4$s]", shortFileName,
                    (RetVal == null) ? "NULL" : RetVal.getRowCount(), Cached, Error));
        } catch (Exception ex) {

        }

        return RetVal;
    }

    // return a list of name, value tuples from the cursor 
    private ArrayList<Tuple<String, String>> GetListCached(String inPath, String inPassword, String inQuery, RefObject<String> outError) {

        boolean Cached = false;
        String cacheKey = inPath + inQuery;
        String shortFileName = Utils.GetFileNameWithoutExt(new File(inPath).getName());
        String Error = null;
        ArrayList<Tuple<String, String>> RetVal;
        if (getAllowDBCache() && mListCache.containsKey(cacheKey)) {
            RetVal = mListCache.get(cacheKey);
            Cached = true;

        } else {
            try {
                DoEmulatorMessage(String.format("SQL Running: DB[%1$s] Query[%2$s]", shortFileName, inQuery));
            } catch (Exception ex) {

            }
            SQLiteDatabase DB = null;
            Cursor cursor = null;
            Boolean isTextColumnFloat;
            Boolean isValueColumnFloat;

            RetVal = new ArrayList<Tuple<String, String>>();
            try {
                // open the database and run the query
                DB = Database.MyOpenDB(inPath);
                cursor = DB.rawQuery(inQuery, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        // handle float columns by type
                        if (cursor.getType(0) == Cursor.FIELD_TYPE_FLOAT) {
                            isTextColumnFloat = true;
                        } else {
                            isTextColumnFloat = false;
                        }
                        if (cursor.getType(1) == Cursor.FIELD_TYPE_FLOAT) {
                            isValueColumnFloat = true;
                        } else {
                            isValueColumnFloat = false;
                        }

                        do {
                            String ValueText = null;
                            String ValueValue = null;
                            // If reading a row throws, whichever value was not read stays null and
                            // becomes "" below, so the row is still added.
                            try {
                                ValueText = GetColumnDataAsString(cursor, 0, isTextColumnFloat);
                                ValueValue = GetColumnDataAsString(cursor, 1, isValueColumnFloat);

                            } catch (Exception e2) {

                            }

                            if (ValueText == null) {
                                ValueText = "";
                            }
                            if (ValueValue == null) {
                                ValueValue = "";
                            }

                            RetVal.add(new Tuple<String, String>(ValueText, ValueValue));

                        } while (cursor.moveToNext());
                    }

                } else {
                    // register the error
                    SetLastError(outError.argvalue);
                }

            } finally {
                // close the cursor
                if (cursor != null) {
                    cursor.close();
                }
                // and close the database
                if (DB != null) {
                    DB.close();
                }
            }
            if (mListCache != null) {
                mListCache.put(cacheKey, RetVal);
            }
        }
        try {
            DoEmulatorMessage(String.format("SQL Returned: DB[%1$S], Row Count[%2$s], Cached[%3$s], Error[%4$s]", shortFileName,
                    (RetVal == null) ? "NULL" : RetVal.size(), Cached, Error));
        } catch (Exception ex) {

        }

        return RetVal;
    }

    /**
     * Joins the parts into one select statement, using * when no columns are given and adding
     * where, group by and order by only for non-empty parts. For table Locations, no columns and
     * where __STG_ID = 5 it produces select * from [Locations] where __STG_ID = 5 followed by two
     * trailing spaces.
     */
    private String GetDBByPathCommand(String inTable, String inOriginalColumns, String inOriginalWhere, String inOrder, String inOriginalGroup) {
        String Columns = inOriginalColumns;
        String Group = null;
        String Where = null;

        if (Columns == null || Columns.equals("")) {
            Columns = "*";
        }

        Where = inOriginalWhere;
        if (Where != null && !Where.equals("")) {
            Where = "where " + Where;
        }

        Group = inOriginalGroup;

        if (Group != null && !Group.equals("")) {
            Group = "group by " + Group;
        }

        String OrderByStr = inOrder;
        if (OrderByStr != null && !OrderByStr.equals("")) {
            OrderByStr = "order by " + OrderByStr;
        }
        
        // The table name is placed in square brackets, which SQLite accepts as identifier quoting,
        // so names with spaces still work.
        String cmdGet = String.format("select %s from [%s] %s %s %s", Columns, inTable, Where == null ? "" : Where, Group == null ? "" : Group, OrderByStr == null ? "" : OrderByStr);
        return cmdGet;
    }

    /**
     * Resets outError to "", returns null without a query for an empty path, and on any exception
     * writes the command and error into outError and the log before returning null.
     */
    private DataTable GetDBDataTableByPath(String inPath, String inDBPass, String inTable, String inOriginalColumns, String inOriginalWhere, String inOrder,
                                           String inOriginalGroup, RefObject<String> outError) {
        String cmdGet = null;
        outError.argvalue = "";
        DataTable RetVal = null;
        try {
            if (!inPath.equals("")) {
                cmdGet = GetDBByPathCommand(inTable, inOriginalColumns, inOriginalWhere, inOrder, inOriginalGroup);
                RetVal = GetDataTableCached(inPath, inDBPass, cmdGet, outError);
            }
        } catch (Exception ex) {
            outError.argvalue = String.format("Could not read DB List: inPath[%s], inTable[%s], inColumns[%s], inWhere[%s], inOrder[%s], Cmd[%s], Exception[%s]",
                    inPath, inTable, inOriginalColumns, inOriginalWhere, inOrder, cmdGet, Utils.GetException(ex));
            Logger.LogError(R.string.ERROR_AS011E, inPath, inTable, inOriginalColumns, inOriginalWhere, inOrder, cmdGet, Utils.GetException(ex));
        }
        return RetVal;
    }

    /**
     * Resolves the named survey attachment to its SQLite subject-store file and queries the
     * Locations table there. A missing attachment or a missing file both report "Could not find
     * store" through SetLastError.
     */
    @Override
    public jaltadex.zenrimex.compatability.DataTable GetDBStore(String inAttachmentName, String inOriginalColumns, String inOriginalWhere, String inOrder, String inOriginalGroup) {
        DataTable RetVal = null;
        try {
            jaltadex.zenrimex.logic.Attachment atc = mSurvey.getAttachments().GetAttachment(inAttachmentName);
            if (atc != null) {
                String LocationAttachementFile;
                LocationAttachementFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.SubjectStoreSqlLite, atc.getExtRefKey(), mSurvey);

                if (LocationAttachementFile != null) {
                    RefObject<String> Error = new RefObject<String>(null);
                    RefObject<String> cmdGet = new RefObject<String>(null);
                    RetVal = GetDBDataTableByPath(LocationAttachementFile, "run4fun", "Locations", mFixer.Fix(inOriginalColumns), mFixer.Fix(inOriginalWhere),
                            mFixer.Fix(inOrder), mFixer.Fix(inOriginalGroup), Error);
                } else {
                    SetLastError("Could not find store");
                }
            } else {
                SetLastError("Could not find store");
            }
        } catch (Exception ex) {
            SetLastError("Could not read DB store: inColumns = %s inWhere = %s inOrder = %s Exception: %s", inOriginalColumns, inOriginalWhere, inOrder, ex);
        }
        return RetVal;
    }

    @Override
    public int FillListFromStore(IListSource ioList, String inStoreName, String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup,
                                 boolean inDefaultGroupBy) {
        int StoreID = -1;
        if (inStoreName != null && inStoreName.startsWith("@_@")) {
            try {
                // The name is replaced by the text after the prefix, so later error messages show
                // only the number; a non-numeric suffix leaves StoreID at -1.
                inStoreName = inStoreName.substring(3);
                StoreID = Integer.parseInt(inStoreName);
            } catch (Exception ex) {

            }

        } else {
            jaltadex.zenrimex.logic.Attachment atc = mSurvey.getAttachments().GetAttachment(inStoreName);
            if (atc != null) {
                StoreID = atc.getExtRefKey();
            }
        }
        int Res = -1;
        if (StoreID != -1) {
            String StoreAttachmentFile = null;
            StoreAttachmentFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.SubjectStoreSqlLite, StoreID, mSurvey);

            try {
                if (StoreAttachmentFile != null) {
                    String Text = AltString(inTextExp, "__STG_NAME");
                    String Val = AltString(inValExp, "__STG_ID");
                    Res = FillList(StoreAttachmentFile, "Store List", ioList, "run4fun", "Locations", Text, Val, inWhere, inOrder, inGroup, inDefaultGroupBy);
                } else {
                    SetLastError("Could not find store: %s", inStoreName);
                }
            } catch (RuntimeException ex) {
                SetLastError("Could not read DB Store List: inStoreName = %s inWhere = %s inOrder = %s Exception: %s", inStoreName, inWhere, inOrder,
                        ex.toString());

            }
        } else {
            SetLastError("Could not find store attachment: %s", inStoreName);
        }
        return Res;
    }

    /**
     * Queries a table in a database attached to the survey. An empty attachment name or table name
     * returns null without setting an error, and only runtime exceptions are turned into
     * SetLastError messages.
     */
    @Override
    public jaltadex.zenrimex.compatability.DataTable GetDBAttachment(String inAttachmentName, String inDBPass, String inTable, String inOriginalColumns,
                                                                     String inOriginalWhere, String inOrder, String inOriginalGroup) {
        DataTable RetVal = null;
        try {
            if (!inAttachmentName.equals("") && !inTable.equals("")) {
                String DBFullFileName = GetAttachmentFileName(inAttachmentName);
                if (DBFullFileName != null) {
                    String Error = null;
                    RefObject<String> Error1 = new RefObject<String>(Error);
                    RefObject<String> cmdGet = new RefObject<String>(null);
                    RetVal = GetDBDataTableByPath(DBFullFileName, inDBPass, inTable, mFixer.Fix(inOriginalColumns), mFixer.Fix(inOriginalWhere),
                            mFixer.Fix(inOrder), mFixer.Fix(inOriginalGroup), Error1);
                } else {
                    SetLastError("Could not find attachment: inAttachmentName: %s ", inAttachmentName);
                }
            }
        } catch (RuntimeException ex) {
            SetLastError("Could not read DB: inAttachmentName: %s inTable = %s inColumns = %s inWhere = %s inOrder = %s Exception: %s", inAttachmentName,
                    inTable, inOriginalColumns, inOriginalWhere, inOrder, ex.toString());
        }
        return RetVal;
    }

    /**
     * Unlike the store, location and file variants, the text and value expressions are passed on
     * as given, with no __STG_NAME or __STG_ID defaults.
     */
    @Override
    public int FillListFromDBAttachment(IListSource ioList, String inAttachmentName, String inDBPass, String inTable, String inTextExp, String inValueExp,
                                        String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
        int Res = -1;
        try {
            String DBFullFileName = GetAttachmentFileName(inAttachmentName);
            if (DBFullFileName != null) {
                String Text = inTextExp;
                String Val = inValueExp;
                Res = FillList(DBFullFileName, "DBAttachment", ioList, inDBPass, inTable, Text, Val, inWhere, inOrder, inGroup, inDefaultGroupBy);
            } else {
                SetLastError("Could not find attachment: inAttachmentName: %s ", inAttachmentName);
            }
        } catch (RuntimeException ex) {
            SetLastError("Could not read DB List: inAttachmentName: %s inTable = %s inWhere = %s inOrder = %s Exception: %s", inAttachmentName, inTable,
                    inWhere, inOrder, ex.toString());
        }
        return Res;
    }

    /**
     * Queries a database file at a caller-given path; a null path returns null with "Could not
     * load db file" set through SetLastError.
     */
    @Override
    public jaltadex.zenrimex.compatability.DataTable GetDBFromDBFile(String inPath, String inDBPass, String inTable, String inOriginalColumns,
                                                                     String inOriginalWhere, String inOrder, String inOriginalGroup) {

        DataTable RetVal = null;
        try {
            if (inPath != null) {
                RefObject<String> Error = new RefObject<String>(null);
                RefObject<String> cmdGet = new RefObject<String>(null);
                RetVal = GetDBDataTableByPath(inPath, inDBPass, inTable, mFixer.Fix(inOriginalColumns), mFixer.Fix(inOriginalWhere), mFixer.Fix(inOrder),
                        mFixer.Fix(inOriginalGroup), Error);
            } else {
                SetLastError("Could not load db file");
            }

        } catch (Exception ex) {
            SetLastError("Could not read DB Location: inColumns = %s inWhere = %s inOrder = %s Exception: %s", inOriginalColumns, inOriginalWhere, inOrder,
                    ex);

        }
        return RetVal;
    }

    /**
     * Fills a list from a database file at a caller-given path, defaulting the text and value
     * columns to __STG_NAME and __STG_ID.
     */
    @Override
    public int FillListFromDBFile(IListSource ioList, String inPath, String inDBPass, String inTable, String inTextExp, String inValueExp, String inWhere,
                                  String inOrder, String inGroup, boolean inDefaultGroupBy) {
        int Res = -1;
        try {
            if (inPath != null) {
                String Text = AltString(inTextExp, "__STG_NAME");
                String Val = AltString(inValueExp, "__STG_ID");
                Res = FillList(inPath, "DBFile", ioList, inDBPass, inTable, Text, Val, inWhere, inOrder, inGroup, inDefaultGroupBy);
            } else {
                SetLastError("Could not find DB File");
            }
        } catch (Exception ex) {
            SetLastError("Could not read DB File: inWhere = %s inOrder = %s Exception: %s", inWhere, inOrder, Utils.GetException(ex));

        }
        return Res;
    }

    // The location store is an SQLite attachment whose rows are kept in the "Locations" table.
    @Override
    public jaltadex.zenrimex.compatability.DataTable GetDBLocation(String inOriginalColumns, String inOriginalWhere, String inOrder, String inOriginalGroup) {
        // The store file comes from the survey's location store ID.
        DataTable RetVal = null;
        String LocationAttachementFile;
        LocationAttachementFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.LocationStoreSqlLite, mSurvey.getLocationStoreID(),
                mSurvey);
        try {
            if (LocationAttachementFile != null) {
                RefObject<String> Error = new RefObject<String>(null);
                RefObject<String> cmdGet = new RefObject<String>(null);
                RetVal = GetDBDataTableByPath(LocationAttachementFile, "run4fun", "Locations", mFixer.Fix(inOriginalColumns), mFixer.Fix(inOriginalWhere),
                        mFixer.Fix(inOrder), mFixer.Fix(inOriginalGroup), Error);
            } else {
                SetLastError("Could not find location");
            }
        } catch (Exception ex) {
            SetLastError("Could not read DB Location: inColumns = %s inWhere = %s inOrder = %s Exception: %s", inOriginalColumns, inOriginalWhere, inOrder, ex);
        }
        return RetVal;
    }

    /**
     * Fills a list from the survey's location store, defaulting text and value to __STG_NAME and
     * __STG_ID; returns the row count, or -1 when the store file is missing or the query fails.
     */
    @Override
    public int FillListFromLocation(IListSource ioList, String inTextExp, String inValueExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
        String LocationAttachementFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.LocationStoreSqlLite, mSurvey.getLocationStoreID(),
                mSurvey);
        int Res = -1;
        try {
            if (LocationAttachementFile != null) {
                String Text = AltString(inTextExp, "__STG_NAME");
                String Val = AltString(inValueExp, "__STG_ID");
                Res = FillList(LocationAttachementFile, "Location List", ioList, "run4fun", "Locations", Text, Val, inWhere, inOrder, inGroup, inDefaultGroupBy);
            } else {
                SetLastError("Could not find location");
            }
        } catch (Exception ex) {
            SetLastError("Could not read DB Location List: inWhere = %s inOrder = %s Exception: %s", inWhere, inOrder, Utils.GetException(ex));
        }
        return Res;
    }

    /**
     * The store ID is read from the current subject's sub-store field. A value that does not parse
     * as an integer leaves -1, and the call reports that the subject has no subject store and
     * returns null.
     */
    @Override
    public DataTable GetDBSubjectStore(String inOriginalColumns, String inOriginalWhere, String inOrder, String inOriginalGroup) {
        int StoreID = -1;
        DataTable RetVal = null;
        try {
            StoreID = Integer.parseInt(getCurrentSubject().getSubSubjStoreID());
        } catch (Exception ex) {

        }
        if (StoreID != -1) {
            String StoreAttachmentFile = null;
            StoreAttachmentFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.SubjectStoreSqlLite, StoreID, mSurvey);
            try {
                if (StoreAttachmentFile != null) {
                    RefObject<String> Error = new RefObject<String>(null);
                    RefObject<String> cmdGet = new RefObject<String>(null);
                    RetVal = GetDBDataTableByPath(StoreAttachmentFile, "run4fun", "Locations", mFixer.Fix(inOriginalColumns), mFixer.Fix(inOriginalWhere),
                            mFixer.Fix(inOrder), mFixer.Fix(inOriginalGroup), Error);
                } else {
                    SetLastError("Could not find subject store: %s", StoreID);
                }
            } catch (RuntimeException ex) {
                SetLastError("Could not read DB subject Store: storeID = %s inColumns = %s inWhere = %s inOrder = %s Exception: %s", StoreID,
                        inOriginalColumns, inOriginalWhere, inOrder, ex.toString());

            }
        } else {
            SetLastError("Subject Does not have a subject store");
        }
        return RetVal;
    }

    /**
     * Uses the same store-ID rule as GetDBSubjectStore, and fills ioList from that store's
     * Locations table with the __STG_NAME and __STG_ID defaults.
     */
    @Override
    public int FillListFromSubjectStore(IListSource ioList, String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
        int StoreID = -1;
        try {
            StoreID = Integer.parseInt(getCurrentSubject().getSubSubjStoreID());
        } catch (Exception ex) {
        }
        int Res = -1;
        if (StoreID != -1) {
            String StoreAttachmentFile = null;
            StoreAttachmentFile = AttachmentManager.GetInstance().GetAttachment(eSurveyAttachmentType.SubjectStoreSqlLite, StoreID, mSurvey);
            try {
                if (StoreAttachmentFile != null) {
                    String Text = AltString(inTextExp, "__STG_NAME");
                    String Val = AltString(inValExp, "__STG_ID");
                    Res = FillList(StoreAttachmentFile, "SubjectStore List", ioList, "run4fun", "Locations", Text, Val, inWhere, inOrder, inGroup, inDefaultGroupBy);
                } else {
                    SetLastError("Could not find subject store: %s", StoreID);
                }
            } catch (RuntimeException ex) {
                SetLastError("Could not read DB subject Store List: storeID = %s inWhere = %s inOrder = %s Exception: %s", StoreID, inWhere, inOrder,
                        ex.toString());
            }
        } else {
            SetLastError("Subject Does not have a subject store");
        }
        return Res;
    }

    /**
     * Shows a long toast in the middle of the screen. On the main thread it is shown at once; from
     * another thread it is posted to the form's UI thread, because toasts need a looper thread.
     * Nothing is shown when no form is attached.
     */
    @Override
    public void Prompt(final String inPrompt) {
        if (mQuestionForm != null) {

            if (Looper.getMainLooper() == Looper.myLooper()) {
                DoToast(inPrompt);
            } else {
                mQuestionForm.runOnUiThread(new ParaRunnable<String>(inPrompt) {

                    @Override
                    public void PaRun(String inParam) {
                        DoToast(inParam);
                    }
                });
            }
        }

    }

    private void DoToast(String inPrompt) {
        Toast t = Toast.makeText(UILogic.GetInstance().GetContext(), inPrompt, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal, for example
     * O'Neil becomes O''Neil; null and empty text are returned as they are.
     */
    protected String MakeSafeSQL(String inText) {
        String Res = inText;
        if (Res != null && !Res.equals("")) {
            Res = Res.replace("'", "''");
        }
        return Res;
    }

    @Override
    public eAskResult Ask(String inPrompt, eAskButtons inButtons) {
        return null;
    }

    /**
     * For a subject that was returned or uploaded as stopped, the cancel becomes a filter that
     * marks the subject as canceled. Otherwise the last handled question, or the current question
     * when there is none, is recorded as the cancel point before the form cancels. Dimensions
     * surveys use DoSafeCancel instead of DoCancel.
     */
    @Override
    public void CancelSubject(int inCancelQuestionIndex) {
        if (mQuestionForm != null) {
            if (ShouldIgnoreCancelWhenReturned()) {
                DoEmulatorMessage("UserLogic Cancel changed to Filter due to subject being Returned to Surveyor or was Uploaded as Stopped");

                mCurrSubject.setWasCanceled(true);

                FilterSubject(inCancelQuestionIndex);
            } else {
                ExecuteQuestion LastQ = DoLastHandledQuestion(inCancelQuestionIndex);
                int QuesID;
                if (LastQ != null) {
                    QuesID = LastQ.getID();
                } else {
                    QuesID = GetCurrentSurveyQuestionID();
                }
                SetCanceledOut(QuesID);
                mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByScript);
                if (getSurvey().getRunAsDimensions()) {
                    mQuestionForm.DoSafeCancel();
                } else {
                    mQuestionForm.DoCancel();
                }
            }
        }
    }

    @Override
    public boolean CloseGPS() {
        return GPSLocationManager.GetInstance().Close();
    }

    @Override
    protected IConnectionMgr CreateConnectionMgr() {
        mConnectionManager = new ConnectionManager();
        return mConnectionManager;
    }

    @Override
    public String CreateFile(String inDir) {
        return null;
    }

    @Override
    public IDeviceMgr GetDeviceMgr() {
        // The form itself serves as device and UI manager; the dummy objects take its place while
        // no form is attached.
        return (mQuestionForm == null ? mDummyDeviceMgr : mQuestionForm);
    }

    @Override
    public IUIMgr GetUIMgr() {
        return (mQuestionForm == null ? mDummyUIMgr : mQuestionForm);
    }

    @Override
    protected void DoDeleteChildSurvey(Guid inSurveyID, int inSubjectID) {
        RefObject<Boolean> outDeleted = new RefObject<Boolean>(null);
        // Deletes the child subject through UILogic by subject ID and survey ID.
        UILogic.GetInstance().DeleteSubject(inSubjectID, inSurveyID, outDeleted);
    }

    @Override
    protected boolean DoEditChildSurvey(Guid inSurveyID, int inSubjectID, IVariablesRO inExternalParams) {
        boolean RetVal = false;
        if (mQuestionForm != null) {
            RetVal = mQuestionForm.DoEditChild(inSurveyID, inSubjectID, false, inExternalParams);
        }
        return RetVal;
    }

    /**
     * Children are listed only once the current subject has a positive ID, each with its display
     * text and its subject ID as the value. The result is the list's total count, which includes
     * items already in it, or -1 for a null list.
     */
    @Override
    protected int DoFillListFromChildSurveys(IListSource ioList, Guid inChildID, boolean inIncludeComplete, boolean inIncludeIncomplete) {
        if (ioList != null && mCurrSubject.getID() > 0) {
            ArrayList<ChildSurveResult> Iters = UILogic.GetInstance().GetChildSurveyResults(this, inChildID, inIncludeComplete, inIncludeIncomplete);
            if (Iters != null) {
                for (int i = 0; i < Iters.size(); i++) {
                    ioList.Add(Iters.get(i).toString(), Integer.toString(Iters.get(i).SubjectID));
                }
            }
        }

        return (ioList == null ? -1 : ioList.getCount());
    }

    @Override
    protected int DoGetChildSurveyCount(Guid inSurveyID) {
        // A subject without a positive ID cannot have children yet, so the count is 0.
        int Res = 0;
        if (mCurrSubject.getID() > 0) {
            Res = Database.GetInstance().GetSubjectsCount(false, inSurveyID, Guid.Empty, null, mCurrSubject.getID(), null);
        }
        return Res;
    }

    /**
     * Never returns null: a subject without a positive ID, or no results, gives an empty array.
     */
    @Override
    protected int[] DoGetChildSurveys(Guid inSurveyID, boolean inComplete, boolean inIncomplete) {
        int[] Res = null;

        if (mCurrSubject.getID() > 0) {
            ArrayList<ChildSurveResult> Iters = UILogic.GetInstance().GetChildSurveyResults(this, inSurveyID, inComplete, inIncomplete);

            if (Iters != null) {
                Res = new int[Iters.size()];

                for (int i = 0; i < Iters.size(); i++) {
                    Res[i] = Iters.get(i).SubjectID;
                }
            }
        }

        if (Res == null) {
            Res = new int[0];
        }

        return Res;
    }

    @Override
    protected ChildSurveResult DoGetChildSurvey(int inChildID) {
        ChildSurveResult Res = null;
        // Returns null until the current subject has a positive ID.
        if (mCurrSubject.getID() > 0) {
            Res = UILogic.GetInstance().GetChildSurveyResult(this, inChildID);
        }
        return Res;
    }

    @Override
    protected boolean DoStartChildSurvey(Guid inSurveyID, IVariablesRO inExternalParams) {
        boolean RetVal = false;
        if (mQuestionForm != null) {
            RetVal = mQuestionForm.DoStartChild(inSurveyID, false, inExternalParams);
        }
        return RetVal;
    }

    /**
     * Adds only child surveys that UILogic reports as available, using the button text as both the
     * text and the value.
     */
    @Override
    public int FillListFromChildSurveysNames(IListSource ioList) {
        if (ioList != null) {
            for (ChildSurvey child : getSurvey().getChildSurveys()) {
                if (UILogic.GetInstance().IsSurveyAvailable(child.getChildSurveyID())) {
                    ioList.Add(child.getButtonText(), child.getButtonText());
                }
            }
        }
        return (ioList == null ? -1 : ioList.getCount());
    }

    @Override
    public int FillListFromStore(IListSource ioList, int inStoreID, String inSubStore, String inTextExp, String inValExp, String inWhere, String inOrder,
                                 String inGroup) {
        // This overload, which takes a numeric store and sub-store, is not supported on Android
        // and always returns -1.
        return -1;
    }

    @Override
    public String GetAttachmentByName(String inName) {
        return MuMeHolder.MultiMedia().FindPathByName(inName);
    }

    @Override
    public String[] GetAttachmentNames() {
        return MuMeHolder.MultiMedia().GetCollectionNames();
    }

    @Override
    public int GetAttachedFilesCount() {
        return MuMeHolder.MultiMedia().GetCollectionCount();
    }

    @Override
    public String[] GetAttachments() {
        return MuMeHolder.MultiMedia().GetCollectionPaths();
    }

    @Override
    protected int GetAutoAPanelSize() {
        return 180;
    }

    @Override
    protected int GetNumberOfQuestionsInPage() {
        // A survey value of -1, or no survey, falls back to the base class page size.
        return (mSurvey == null || mSurvey.getNumOfQuestionsPDA() == -1 ? super.GetNumberOfQuestionsInPage() : mSurvey.getNumOfQuestionsPDA());
    }

    @Override
    public ePlatform GetPlatform() {
        return ePlatform.Android;
    }

    @Override
    protected String GetSurveyorExtRefID() {
        return LoginManager.GetInstance().getExtRefID();
    }

    @Override
    protected String GetSurveyorFirstName() {
        return LoginManager.GetInstance().getFirstName();
    }

    @Override
    protected String GetSurveyorLastName() {
        return LoginManager.GetInstance().getLastName();
    }

    /**
     * Adds a URL to the interview's multimedia collection as a link attachment. With
     * inLinkToQuestion it uses inQuestionID, or the current attachment question when that is -1;
     * otherwise the question ID stays -1. outError is cleared first, and any exception's text ends
     * up in it.
     */
    @Override
    public boolean AttachLinkToSubject(String inURL, String inDescription, String inName, boolean inLinkToQuestion, int inQuestionID, String inExt, String inExtraInfo,
                                       RefObject<String> outError) {
        boolean RetVal = false;
        outError.argvalue = "";
        int QuesID = -1;
        Question Ques = null;
        try {

            eAttachmentType Type = AttachmentTypeHandler.GetAttachemntType(inExt);
            if (inLinkToQuestion) {
                if (inQuestionID != -1) {
                    QuesID = inQuestionID;
                    Ques = mSurvey.getQuestions().GetQuestionByID(inQuestionID);
                } else {
                    try {
                        ExecuteQuestion CurQues = GetAttachmentQuestion();
                        if (CurQues != null) {
                            QuesID = CurQues.getID();
                            Ques = CurQues.getLogicQuestion();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            try {
                DoEmulatorMessage(String.format("Adding attachment [LINK] Question[%s] Name[%s] Iteration[%s] IterationValue[%s] URL[%s] ExtraInfo[%s]",
                        QuesID, (DotNetToJavaStringHelper.isNullOrEmpty(inName) ? "" : inName), this.GetCurrentSurveyIterationID(),
                        GetCurrentSurveyIterationValue(), inURL, inExtraInfo));
            } catch (Exception ex) {

            }

            // The question's default attachment flags are OR-ed with IsLink, and a null or empty
            // name is stored as "".
            RetVal = MuMeHolder.MultiMedia().AddToCollection(inURL, DotNetToJavaStringHelper.isNullOrEmpty(inName) ? "" : inName, inDescription, QuesID, Type,
                    GetDefaultAttachmentFlags(Ques) | eResultAttachmentFlags.IsLink.getValue(), GetCurrentSurveyIterationID(), GetCurrentSurveyIterationValue(),
                    inExtraInfo, outError);

        } catch (Exception ex) {
            outError.argvalue = ex.toString();

        }
        return RetVal;
    }

    @Override
    public int GetUserAttachCount() {
        return MuMeHolder.MultiMedia().GetCollectionCount();
    }

    @Override
    public String GetUserFile(boolean inOpen, String inPrompt) {
        return null;
    }

    @Override
    public String InnerGetAttachmentFileName(Guid inAttachmentID) {
        // Resolves a survey attachment ID to a local file path through AttachmentManager.
        return AttachmentManager.GetInstance().GetAttachment(inAttachmentID, mSurvey);
    }

    @Override
    public boolean getIsAirplaneModeEnabled() {
        return GPSLocationManager.GetInstance().getIsAirplaneModeEnabled();
    }

    @Override
    public boolean getIsLocationServicesEnabled() {
        return GPSLocationManager.GetInstance().getIsLocationServicesEnabled();
    }

    @Override
    public void ShowLocationServicesSettings() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Goes through DoStartActivity, so the settings screen opens only while a form is
        // attached.
        DoStartActivity(myIntent, null, null, null);
    }

    @Override
    public boolean OpenGPS() {
        return GPSLocationManager.GetInstance().Open();
    }

    @Override
    public void ResetSubject() {
        if (mQuestionForm != null) {
            mQuestionForm.OnResetResult();
        }
    }

    @Override
    public boolean RunFile(String inProcName, String inParams) {
        return false;
    }

    /**
     * Treats inProcName as a package name and starts its launcher activity from the form. For a
     * package that is not installed the launch intent is null, the following call throws, and a
     * script error is reported. Returns true only when startActivity was reached.
     */
    @Override
    public boolean RunProcess(String inProcName, String inParams) {
        boolean Res = false;
        if (mQuestionForm != null) {
            try {
                PackageManager ppm = STGApp.getInstance().getPackageManager();

                Intent i = ppm.getLaunchIntentForPackage(inProcName);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // Debug builds also pass a SCAN_MODE extra to the launched app.
                if (GenInfo.IsDebug()) {
                    i.putExtra("SCAN_MODE", "PRODUCT_MODE");
                }
                mQuestionForm.startActivity(i);
                Res = true;
            } catch (Exception e) {
                ReportScriptError(String.format("RunProcess failed %s", inProcName));
                Logger.LogException(String.format("RunProcess failed %s", inProcName), e);
            }
        }

        return Res;
    }

    @Override
    public void SaveSubject() {
        if (mQuestionForm != null) {
            // The form saves the subject with the reason ULSave.
            mQuestionForm.OnSave("ULSave", false);
        }

    }

    @Override
    public void ShowCamera() {

    }

    @Override
    public void Sleep(int inMilliSeconds) {

    }

    /**
     * Records the last handled question and stops the interview; the first argument to OnStop is
     * false here and true in StopSubjectWithMessage.
     */
    @Override
    public void StopSubject(int inQuestionIndex) {
        if (mQuestionForm != null) {
            DoLastHandledQuestion(inQuestionIndex);
            mQuestionForm.OnStop(false, false, "UserLogic StopSubject");
        }
    }

    @Override
    public void StopSubjectWithMessage(int inQuestionIndex) {
        if (mQuestionForm != null) {
            DoLastHandledQuestion(inQuestionIndex);
            mQuestionForm.OnStop(true, false, "Userlogic StopSubjectWithMessage");
        }
    }

    @Override
    public void UpdateTOC() {

    }

    @Override
    public IFileMonitors getFileMonitors() {
        return null;
    }

    @Override
    public boolean getGPSOpen() {
        return GPSLocationManager.GetInstance().getGPSOpen();
    }

    /**
     * Builds the timers on first use from mInfo, so mInfo must already be set when a script asks
     * for timers before any reset.
     */
    @Override
    public ITimers getTimers() {
        if (mTimersImpl == null) {
            mTimersImpl = new TimersImpl(this, mInfo.getTimerInfo(), mDoTimer);
        }
        return mTimersImpl;
    }

    /**
     * Marks the subject as filtered out at the last handled question, or at the current question
     * when there is none, then clears the task ID if the task requires that, and lets the form
     * finish the filter. SetFilteredOut must run first, because ClearTaskIDIfNeeded checks
     * getWasFilteredOut.
     */
    @Override
    public void FilterSubject(int inFilterQuestionIndex) {
        if (mQuestionForm != null) {
            ExecuteQuestion LastQ = DoLastHandledQuestion(inFilterQuestionIndex);
            SetFilteredOut(LastQ != null ? LastQ.getID() : GetCurrentSurveyQuestionID());
            mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByScript);
            
            ClearTaskIDIfNeeded("UL: Filter() called");
            
            mQuestionForm.DoFilter();
        }
    }
    
    /**
     * Sets the task ID to -1 only when the subject has a task ID, was filtered out, and the
     * current task is set not to assign filtered subjects. The log entries are written before the
     * ID is reset, so they show the previous task ID.
     */
    public void ClearTaskIDIfNeeded(String inReason) {
        if (getCurrentSubject().getTaskID() != -1) {
            if (getCurrentSubject().getWasFilteredOut()) {
                if (getCurrTask() != null) {
                    if (getCurrTask().getDoNotAssignFilterSubjects()) {
                        SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.TaskIDCleared, this, getCurrentSubject(), String.format("%1$s, clearing TaskID, Previous TaskID[%2$s]", inReason, getCurrentSubject().getTaskID()));
                        DoEmulatorMessage( String.format("%1$s, clearing TaskID, Previous TaskID[%2$s]", inReason, getCurrentSubject().getTaskID()));
                        getCurrentSubject().setTaskID(-1);
                    }
                }
            }   
        }
    }

    /**
     * Records the last handled question and marks the subject as finished by script before the
     * form submits it.
     */
    @Override
    public void SubmitSubject(int inQuestionIndex) {
        if (mQuestionForm != null) {
            DoLastHandledQuestion(inQuestionIndex);
            mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByScript);
            mQuestionForm.DoSubmit();
        }
    }

    /**
     * Reports network changes to the engine: a connectivity receiver starts one background check
     * per broadcast, and a phone-state listener reports signal strength on request.
     */
    private class ConnectionManager implements IConnectionMgr {
        private ConnectivityManager mManager = (ConnectivityManager) STGApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        private BroadcastReceiver mNetworkChangeReciever;
        private TelephonyManager mManagerTelephony = (TelephonyManager) STGApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        private SignalListener mSignalListener;

        public ConnectionManager() {
        }

        @Override
        public void RegisterForNotifications() {
            // this can get called more than once
            UnregisterForNotifications();

            mNetworkChangeReciever = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every connectivity broadcast starts a fresh background check rather than
                    // reading the broadcast's extras.
                    RequestOneTimeNotification();
                }
            };

            STGApp.getInstance().registerReceiver(mNetworkChangeReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void UnregisterForNotifications() {
            if (mNetworkChangeReciever != null) {
                // Unregistering a receiver that is no longer registered throws; the error is
                // dropped and the field is cleared anyway.
                try {
                    STGApp.getInstance().unregisterReceiver(mNetworkChangeReciever);
                } catch (Exception ex) {

                }
                mNetworkChangeReciever = null;
            }
        }

        @Override
        public boolean getIsConnected() {
            return ServerConnection.GetInstance().IsConnected();
        }

        @Override
        public String getBaseURL() {
            return WebService.GetInstance().GetServerURL();
        }

        @Override
        public String getUserName() {
            return WebService.GetInstance().GetUserInfo().GetUserName();
        }

        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public String getOrganization() {
            return WebService.GetInstance().GetUserInfo().GetOrganization();
        }

        @Override
        public void SetProxyDefaults(Object inWebRequestOrProxy) {
        }

        @Override
        public void RequestOneTimeNotification() {
            // A new task is made for each request, because an AsyncTask instance can be executed
            // only once.
            new CheckNetworkTask().execute();
        }

        /**
         * Creates the listener once, then resets and re-registers it for signal strengths; the
         * listener stops itself after each report.
         */
        @Override
        public void RequestSignalStrengths() {
            if (mSignalListener == null) {
                mSignalListener = new SignalListener();
            }
            mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
            mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        /**
         * Clearing the field also tells a pending callback and the delayed re-listen in
         * SignalListener to do nothing.
         */
        public void UnregisterSignalStrengths() {
            if (mSignalListener != null) {
                mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
                mSignalListener = null;
            }
        }

        /**
         * Maps the Wi-Fi RSSI to one of five levels, 0 to 4; the result is -1 when Wi-Fi is not
         * enabled or there is no connection info.
         */
        @Override
        public int GetWiFiSignal() {
            int Res = -1;

            WifiManager mManagerWifi = (WifiManager) STGApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo Info = mManagerWifi.getConnectionInfo();
            if (Info != null) {
                if (mManagerWifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    Res = WifiManager.calculateSignalLevel(Info.getRssi(), 5);
                }
            }
            return Res;
        }

        /**
         * Off the UI thread it reads the active network's type name and tests server connectivity
         * only when a network is active, so no network gives "None" and false. On the UI thread it
         * then reports both to OnNetworkStateChanged.
         */
        private class CheckNetworkTask extends AsyncTask<Void, Void, Void> {
            private boolean mSuccess = false;
            private String mActiveNetwork;

            @Override
            protected Void doInBackground(Void... params) {
                mActiveNetwork = "None";

                try {
                    NetworkInfo Info = mManager.getActiveNetworkInfo();
                    if (Info != null) {
                        mActiveNetwork = Info.getTypeName();
                        mSuccess = WebService.GetInstance().TestConnectivity();
                    }
                } catch (Exception ex) {
                    mSuccess = false;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                OnNetworkStateChanged(mActiveNetwork, mSuccess);
            }
        }

        /**
         * Handles one signal reading per registration: each callback stops listening, builds the
         * parameters, and listens again after five seconds only if CallOnSignalStrengthChanged
         * returns true.
         */
        private class SignalListener extends PhoneStateListener {
            /**
             * Created without a looper, so it posts to the looper of the thread that builds the
             * listener.
             */
            private final Handler mHandler = new Handler();

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                super.onSignalStrengthsChanged(signalStrength);
                // A late callback after UnregisterSignalStrengths finds the field null and is
                // ignored.
                if (mSignalListener != null) {
                    mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);

                    // -999 and N/A mark a slot with no reading; they stay in place for any cell
                    // that is not filled below.
                    OnSignalStrengthChangedParams params = new OnSignalStrengthChangedParams();
                    params.NetworkType_1 = "N/A";
                    params.NetworkType_2 = "N/A";
                    params.State = eNetworkState.Unknown;
                    params.Signal_Cellular_1 = -999;
                    params.Signal_Cellular_2 = -999;

                    NetworkInfo info = mManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (info != null) {

                        // States not listed here keep the Unknown value.
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            params.State = eNetworkState.Enabled;
                        } else if (info.getState() == NetworkInfo.State.CONNECTING) {
                            params.State = eNetworkState.Enabling;
                        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                            params.State = eNetworkState.Disabled;
                        } else if (info.getState() == NetworkInfo.State.DISCONNECTING) {
                            params.State = eNetworkState.Disabling;
                        } else if (info.getState() == NetworkInfo.State.SUSPENDED) {
                            params.State = eNetworkState.Suspended;
                        }
                    }

                    // From API 17 only the first two cell entries are read, the first filling slot
                    // 1 and the second slot 2, and only registered cells. Cell types matched by
                    // class name are read through GetDBM by reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        List<CellInfo> infos = mManagerTelephony.getAllCellInfo(); // this can be null

                        if (infos != null) {
                            for (int i = 0; i < infos.size() && i < 2; i++) {
                                if (infos.get(i).isRegistered()) {
                                    if (infos.get(i) instanceof CellInfoGsm) {
                                        SetParams(params, i == 0, "GSM", ((CellInfoGsm) infos.get(i)).getCellSignalStrength().getDbm());
                                    } else if (infos.get(i) instanceof CellInfoLte) {
                                        SetParams(params, i == 0, "LTE", ((CellInfoLte) infos.get(i)).getCellSignalStrength().getDbm());
                                    } else if (infos.get(i) instanceof CellInfoCdma) {
                                        SetParams(params, i == 0, "CDMA", ((CellInfoCdma) infos.get(i)).getCellSignalStrength().getDbm());
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                                            && DotNetToJavaStringHelper.stringsEqualIgnoreCase(infos.get(i).getClass().getSimpleName(), "CellInfoWcdma")) {
                                        SetParams(params, i == 0, "WCDMA", GetDBM(infos.get(i), "CellInfoWcdma"));
                                    } else if (Build.VERSION.SDK_INT >= 29 
                                            && DotNetToJavaStringHelper.stringsEqualIgnoreCase(infos.get(i).getClass().getSimpleName(), "CellInfoNr")) {
                                        SetParams(params, i == 0, "5GNR", GetDBM(infos.get(i), "CellInfoNr"));
                                    } else if (Build.VERSION.SDK_INT >= 29
                                            && DotNetToJavaStringHelper.stringsEqualIgnoreCase(infos.get(i).getClass().getSimpleName(), "CellInfoTdscdma")) {
                                        SetParams(params, i == 0, "TDSCDMA", GetDBM(infos.get(i), "CellInfoTdscdma"));
                                    }
                                }
                            }
                        }
                    } else {
                        // Older devices report a GSM strength that is converted as 2 times the
                        // value minus 113, so 15 gives -83 dBm; 99 means unknown and leaves -999.
                        if (signalStrength.getGsmSignalStrength() == 99) {
                            // unknown
                        } else {
                            params.Signal_Cellular_1 = signalStrength.getGsmSignalStrength() * 2 - 113;
                        }
                    }

                    if (CallOnSignalStrengthChanged(params)) {
                        // Pending re-listens are removed first, so at most one delayed
                        // re-registration is ever waiting.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mSignalListener != null) {
                                    mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
                                    // listen again after 5 seconds
                                    mManagerTelephony.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                                }
                            }
                        }, 5000);
                    }
                }
            }

            /**
             * Writes the network type and dBm into slot 1 when inFirst is true, and into slot 2
             * otherwise.
             */
            private void SetParams(OnSignalStrengthChangedParams inParams, boolean inFirst, String inNetworkType, int inDBM) {
                if (inFirst) {
                    inParams.NetworkType_1 = inNetworkType;
                    inParams.Signal_Cellular_1 = inDBM;
                } else {
                    inParams.NetworkType_2 = inNetworkType;
                    inParams.Signal_Cellular_2 = inDBM;
                }
            }
            
             // reads the dBm value by reflection, for cell info classes not available at compile time
             private int GetDBM(CellInfo inInfo,String inClass){
                 // -999 is returned when reflection finds no getCellSignalStrength or getDbm
                 // method, or when either call throws.
                 int RetVal = -999;
                 try{
                     Object oSignalStrength = inInfo.getClass().getMethod("getCellSignalStrength").invoke(inInfo);
                     RetVal =   (Integer)oSignalStrength.getClass().getMethod("getDbm").invoke(oSignalStrength);
                 }catch(Exception ex){
                     
                 }
                 return RetVal;
             }
        }

    }

    /**
     * Passes each GPS location to the user logic as a CoordinatesImpl.
     */
    public void OnGPSLocation(Location location) {
        getUserLogic().OnGPSUpdated(new CoordinatesImpl(location));
    }

    /**
     * Returns an HTML img tag with the QR code as a base64 JPEG data URI, or "" on failure. Each
     * side is capped at 1024 pixels, so 2000 by 300 becomes 1024 by 300, and the tag carries the
     * capped size.
     */
    @Override
    public String CreateQRCode(String inData, int inWidth, int inHeight) {
        String RetVal = "";
        try {
            int Width = Math.min(inWidth, 1024);
            int Height = Math.min(inHeight, 1024);

            RefObject<String> Error = new RefObject<String>("");
            Bitmap bitmap = CreateQRImage(inData, Width, Height, Error);
            if (bitmap != null) {
                ByteArrayOutputStream Stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, Stream);
                byte[] Buffer = Stream.toByteArray();
                // The bitmap is recycled once its bytes are copied to the stream, since only the
                // encoded bytes are needed after that point.
                bitmap.recycle();
                RetVal = String.format("<img src=\"data:image/jpeg;base64,%1$s\" width=\"%2$s\" height=\"%3$s\" />", Base64.encodeBytes(Buffer),
                        XMLConvert.ToString(Width), XMLConvert.ToString(Height));
            } else {
                DoEmulatorMessage(String.format("Error creating QR code: %1$s", Error.argvalue));
            }

        } catch (Exception ex) {
            DoEmulatorMessage(String.format("Error creating QR code: %1$s", ex.getMessage()));
        }

        return RetVal;
    }

    /**
     * Encodes the data as a QR BitMatrix and paints one pixel per cell, black where the cell is
     * set and white elsewhere, into an RGB_565 bitmap sized from the matrix. Returns null on any
     * exception and puts the message in outError when one is given.
     */
    public static Bitmap CreateQRImage(String inData, int inWidth, int inHeight, RefObject<String> outError) {
        Bitmap RetVal = null;

        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(inData, BarcodeFormat.QR_CODE, inWidth, inHeight);
            RetVal = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);

            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    RetVal.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception ex) {
            if (outError != null) {
                outError.argvalue = ex.getMessage();
            }
        }
        return RetVal;
    }

    /**
     * Needs web instance properties, a ticket and a current subject; otherwise it returns "". One
     * trailing slash is removed from the base URL, so X/ becomes X/Survey.aspx?Ticket=t&UID=u with
     * the subject's unique number as u.
     */
    @Override
    public String getCAWIInterviewURL() {
        String RetVal = "";
        String Url = "";

        if (mWebInstanceProp != null && mWebInstanceTicket != null && getCurrentSubject() != null) {
            Url = mWebInstanceProp.getFullURL();
            if (Url.endsWith("/")) {
                Url = Url.substring(0, Url.length() - 1);
            }
            RetVal = String.format("%1$s/Survey.aspx?Ticket=%2$s&UID=%3$s", Url, mWebInstanceTicket, getCurrentSubject().getUniqueNum());
        }

        return RetVal;
    }

    /**
     * Set by InitSurveyReload and read by getCAWIInterviewURL.
     */
    private WebInstancePropLight mWebInstanceProp = null;
    private String mWebInstanceTicket = null;

    @Override
    public String GetRootDir() {
        return UILogic.GetRootDir();
    }

    @Override
    public String GetSDCard() {
        return UILogic.GetSDCardDir();
    }

    @Override
    public String FixLocalPath(String iPath) {
        return UILogic.FixLocalPath(iPath);
    }

    @Override
    public IDownloadMgr GetDownLoadMgr() {
        // Created on first use and kept, so cookies from earlier downloads stay valid until
        // ClearAll runs.
        if (mDownloadMgr == null) {
            mDownloadMgr = new DownloadMgrImpl(this);
        }
        return mDownloadMgr;
    }

    @Override
    public void OpenUserSelection(String inTag) {
        if (mQuestionForm != null) {
            mQuestionForm.OpenUserSelection(inTag);
        }
    }

    @Override
    public boolean SnapPicture(boolean useFrontCamera, String inIdentifier, int inQuestionID, String inIterationValue) {
        boolean RetVal = false;
        if (mQuestionForm != null) {
            // Returns false without a form; otherwise returns what the form's RequestPicture
            // reports.
            RetVal = mQuestionForm.RequestPicture(useFrontCamera, inIdentifier, inQuestionID, inIterationValue);
        }
        return RetVal;
    }

    @Override
    public String StartFrontFacingCamera(int inCurrentQuestionIdx, String inAttachmentNameToCapture, String inVideoAttachment, boolean inIsfullPath, boolean inShowControls ,
                                         long inVideoAttachmentLength) {
        // The question index is resolved here to a question; without a form the result is "".
        return (mQuestionForm != null ? mQuestionForm.StartFrontFacingCameraRecording(GetQuestionByIdx(inCurrentQuestionIdx), inAttachmentNameToCapture,
                inVideoAttachment, inIsfullPath, inShowControls, inVideoAttachmentLength) : "");
    }

    @Override
    public void ShowInterviewSummary() {
        if (mQuestionForm != null) {
            // The summary header is built from the current subject at the moment of the call.
            SurveyHTMLViewer.ShowResult(mQuestionForm, getSurvey(), SubjectHeader.FromSubject(getCurrentSubject()), false, false, -1);
        }
    }

    public String WebServicePost(String inUrl, String inData) {
        return WebServicePost(inUrl, inData, null);
    }

    /**
     * Returns a new GUID ticket at once and posts in the background. The user logic's
     * OnWebServiceResult later receives the same ticket with the response, or with the error text
     * and the error flag set. "" is returned when the task could not be started.
     */
    @Override
    public String WebServicePost(String inUrl, String inData, IWebServiceOptions options) {

        String RetVal = "";

        try {
            RetVal = Guid.NewGuid().toString();

            new AsyncTask<String, Void, Boolean>() {

                String guid;
                RefObject<Boolean> outIsResponseDecompressed;
                RefObject<String> outResponse;
                RefObject<String> outErrors;
                RefObject<StatusLine> outStatusCode;
                RefObject<String> outContentType;

                // The output holders are created on the worker thread before the request; any
                // exception gives false.
                protected Boolean doInBackground(String... inParams) {

                    try {
                        this.guid = inParams[0];
                        this.outIsResponseDecompressed = new RefObject<Boolean>(null);
                        this.outResponse = new RefObject<String>(null);
                        this.outErrors = new RefObject<String>(null);
                        this.outStatusCode = new RefObject<StatusLine>(null);
                        this.outContentType = new RefObject<String>(null);

                        // Only the first 30 characters of the data are logged.
                        DoEmulatorMessage(String.format("WebServicePost called with URL[%1$s] PartialData[%2$s]", inUrl,
                                inData != null ? (inData.length() > 30 ? inData.substring(0, 30) : inData) : "null"));

                        StringParams params = new StringParams(inParams[1]);

                        if (WebUtils.SendMethod(inUrl, params, false, null, false, options, this.outResponse, this.outErrors, this.outStatusCode, this.outContentType,
                                this.outIsResponseDecompressed)) {
                            return true;
                        }
                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in AndroidSurvey::WebServicePost:doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return false;
                }

                // Runs on the UI thread. The status is -1 when no status line came back; success
                // passes the response text and failure passes the error text.
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        int Status = -1;
                        if (this.outStatusCode.argvalue != null) {
                            Status = this.outStatusCode.argvalue.getStatusCode();

                        }
                        if (result) {
                            DoEmulatorMessage(String.format("OnWebServiceResult Result[%1$s] StatusCode[%2$s] PartialResponse[%3$s]", result, Status,
                                    outResponse.argvalue != null ? (outResponse.argvalue.length() > 30 ? outResponse.argvalue.substring(0, 30)
                                            : outResponse.argvalue) : "null"));

                            getUserLogic().OnWebServiceResult(this.guid, inUrl, outResponse.argvalue, false, Status, this.outContentType.argvalue);
                        } else {
                            DoEmulatorMessage(String.format("OnWebServiceResult Result[%1$s] StatusCode[%2$s] PartialError[%3$s]", result, Status,
                                    outErrors.argvalue != null ? (outErrors.argvalue.length() > 30 ? outErrors.argvalue.substring(0, 30) : outErrors.argvalue)
                                            : "nulls"));
                            getUserLogic().OnWebServiceResult(this.guid, inUrl, outErrors.argvalue, true, Status, this.outContentType.argvalue);
                        }
                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in AndroidSurvey::WebServicePost:onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(RetVal, inData);

        } catch (Exception ex) {
            RetVal = "";
            DoEmulatorMessage("Exception in PocketSurvey::WebServicePost Exception:" + Utils.GetException(ex));
        }
        return RetVal;
    }

    @Override
    public IWebServiceOptions CreateWSOptions() {
        return new WebServiceOptionsImpl();
    }

    /**
     * Same ticket flow as WebServicePost, but with a GET. A missing content type is passed to the
     * callback as "" instead of null.
     */
    @Override
    public String WebServiceGet(String inUrl, IWebServiceOptions inOptions) {

        String RetVal = "";

        try {
            RetVal = Guid.NewGuid().toString();

            new AsyncTask<String, Void, Boolean>() {

                String guid;
                RefObject<String> outResponse;
                RefObject<String> outErrors;
                RefObject<StatusLine> outStatusCode;
                RefObject<String> outContentType;

                protected Boolean doInBackground(String... inParams) {

                    try {
                        this.guid = inParams[0];
                        this.outResponse = new RefObject<String>(null);
                        this.outErrors = new RefObject<String>(null);
                        this.outStatusCode = new RefObject<StatusLine>(null);
                        this.outContentType = new RefObject<String>(null);

                        DoEmulatorMessage(String.format("WebServiceGet called with URL[%1$s]", inUrl));

                        if (WebUtils.GetMethod(inUrl, false, inOptions, this.outResponse, this.outErrors, this.outStatusCode, this.outContentType)) {
                            return true;
                        }

                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in AndroidSurvey::WebServiceGet:doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return false;
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        if (result) {
                            getUserLogic().OnWebServiceResult(this.guid, inUrl, this.outResponse.argvalue, false,
                                    this.outStatusCode.argvalue != null ? this.outStatusCode.argvalue.getStatusCode() : -1,
                                    this.outContentType.argvalue != null ? this.outContentType.argvalue : "");
                        } else {
                            getUserLogic().OnWebServiceResult(this.guid, inUrl, this.outErrors.argvalue, true,
                                    this.outStatusCode.argvalue != null ? this.outStatusCode.argvalue.getStatusCode() : -1,
                                    this.outContentType.argvalue != null ? this.outContentType.argvalue : "");
                        }
                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in PocketSurvey::WebServiceGet:onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(RetVal);

        } catch (Exception ex) {
            RetVal = "";
            DoEmulatorMessage("Exception in PocketSurvey::WebServiceGet Exception:" + Utils.GetException(ex));
        }
        return RetVal;
    }

    public String WebServiceGet(String inUrl) {
        return WebServiceGet(inUrl, null);
    }

    /**
     * A silent send goes straight through SmsManager and returns true once it is handed off; the
     * outcome arrives later through OnSMSMessageResult. A non-silent send opens the messaging app
     * with the text filled in.
     */
    @Override
    public boolean SendSMSMessage(String inPhoneNumber, String inTextToSend, boolean inIsSilent) {
        boolean RetVal = false;
        if (inIsSilent) {
            // Request code 0 with FLAG_UPDATE_CURRENT, so every silent send reuses one
            // PendingIntent for the SMS_SENT action.
            PendingIntent piSent = PendingIntent.getBroadcast(UILogic.GetInstance().GetContext(), 0, new Intent("SMS_SENT"), PendingIntent.FLAG_UPDATE_CURRENT);

            SmsManager sms = SmsManager.getDefault();

            // The receiver unregisters itself on its first broadcast and maps the result code to
            // an error text, which is empty on success.
            BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    UILogic.GetInstance().GetContext().unregisterReceiver(this);

                    boolean success = false;
                    String error = "";
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            success = true;
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            error = "Transmission failed";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            error = "Radio off";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            error = "No PDU defined";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            error = "No service";
                            break;
                        default:
                            error = "Unknown error: " + getResultCode();
                            break;
                    }

                    OnSMSMessageResult(success, inPhoneNumber, error);
                }
            };

            UILogic.GetInstance().GetContext().registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));

            // Long text is split into parts so it can be sent as one multipart message.
            ArrayList<String> parts = sms.divideMessage(inTextToSend);
            ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
            pis.add(piSent);

            sms.sendMultipartTextMessage(inPhoneNumber, null, parts, pis, null);
            RetVal = true;
        } else {
            RetVal = SendSMSMessage(inPhoneNumber, inTextToSend);
        }
        return RetVal;
    }

    /**
     * Opens an SMS compose screen for the number with the body pre-filled; NEW_TASK is needed
     * because the context used may not be an activity. Returns false when no activity could be
     * started.
     */
    private boolean SendSMSMessage(String inPhoneNumber, String inTextToSend) {

        boolean RetVal = false;

        Uri uri = Uri.parse("smsto:" + inPhoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", inTextToSend);

        try {
            UILogic.GetInstance().GetContext().startActivity(intent);
            RetVal = true;
        } catch (Exception ex) {
            DoEmulatorMessage("Exception in AndroidSurvey::SendSMSMessage Exception:" + Utils.GetException(ex));
        }

        return RetVal;
    }

    /**
     * Sends an email in the background through WebService and reports to the user logic with the
     * caller's ticket. The reported outcome is mSuccess and mError, not the Boolean returned by
     * doInBackground.
     */
    private static class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
        private final AndroidSurvey mSurvey;
        private final String mTicket;
        private final String mProviderName;
        private final String mSubject;
        private final String mFrom;
        private final String mTo;
        private final String mCC;
        private final String mBCC;
        private final String mMessage;
        private RefObject<String> mError;
        private boolean mIsMessageHTML;
        private boolean mSuccess;

        public SendEmailTask(AndroidSurvey inSurvey, String inTicket, String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC,
                             String inMessage, boolean inIsMessageHTML) {
            this.mSurvey = inSurvey;
            this.mTicket = inTicket;
            this.mProviderName = inProviderName;
            this.mSubject = inSubject;
            this.mFrom = inFrom;
            this.mTo = inTo;
            this.mCC = inCC;
            this.mBCC = inBCC;
            this.mMessage = inMessage;
            this.mIsMessageHTML = inIsMessageHTML;
            this.mError = new RefObject<String>(null);
        }

        protected Boolean doInBackground(Void... inParams) {
            try {
                this.mSuccess = WebService.GetInstance().SendEmail(mProviderName, this.mSubject, this.mFrom, this.mTo, this.mCC, this.mBCC, this.mMessage,
                        this.mIsMessageHTML, mSurvey.getUsableSurveyID(), this.mError);
            } catch (Exception ex) {
                this.mSurvey.DoEmulatorMessage("Exception in AndroidSurvey::SendEmailTask:doInBackground Exception:" + Utils.GetException(ex));
            }

            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                this.mSurvey.getUserLogic().OnSendEmailResult(this.mTicket, mSuccess, mError.argvalue);
            } catch (Exception ex) {
                this.mSurvey.DoEmulatorMessage("Exception in AndroidSurvey::SendEmailTask:onPostExecute Exception:" + Utils.GetException(ex));
            }
        }
    }

    /**
     * Returns a new GUID ticket at once and sends in the background; OnSendEmailResult later
     * receives that ticket, or "" is returned when the task could not be started.
     */
    @Override
    public String SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC, String inMessage,
                            boolean inIsMessageHTML) {
        String RetVal = "";

        try {
            RetVal = Guid.NewGuid().toString();

            new SendEmailTask(this, RetVal, inProviderName, inSubject, inFrom, inTo, inCC, inBCC, inMessage, inIsMessageHTML).execute();

        } catch (Exception ex) {
            RetVal = "";
            DoEmulatorMessage("Exception in AndroidSurvey::SendEmail Exception:" + Utils.GetException(ex));
        }
        return RetVal;
    }

    /**
     * Bundles the arguments of one write so they can be passed to the AsyncTask as a single
     * parameter.
     */
    private class InnerWriteFileParams {
        public String Text;
        public String FileName;
        public boolean AttachToInterview;
        public boolean Append;
    }

    @Override
    public void WriteFileText(String inFileName, String inText) {
        // Overwrites the file and does not attach it to the interview.
        WriteFileText(inFileName, inText, false);
    }

    @Override
    public void WriteFileText(String inFileName, String inText, boolean inAttachToInterview) {
        innerWriteFileText(inFileName, inText, inAttachToInterview, false);
    }

    @Override
    public void AppendFileText(String inFileName, String inText) {
        // Appending never attaches the file to the interview.
        innerWriteFileText(inFileName, inText, false, true);
    }

    /**
     * Writes the text in the background to the path given by FixLocalPath, appending or
     * overwriting. When asked, it then attaches the file to the subject. OnWriteFileTextResult
     * receives the path, the success flag and the append flag.
     */
    private void innerWriteFileText(String inFileName, String inText, boolean inAttachToSubject, boolean inAppend) {

        InnerWriteFileParams params = new InnerWriteFileParams();

        params.Append = inAppend;
        params.AttachToInterview = inAttachToSubject;
        params.FileName = inFileName;
        params.Text = inText;

        try {
            new AsyncTask<InnerWriteFileParams, Void, Boolean>() {

                InnerWriteFileParams parameters;
                String filePath;

                protected Boolean doInBackground(InnerWriteFileParams... inParams) {
                    boolean RetVal = true;
                    try {
                        this.parameters = inParams[0];

                        filePath = UILogic.FixLocalPath(this.parameters.FileName);

                        File myFile = new File(filePath);
                        FileWriter fileWriter = new FileWriter(myFile, this.parameters.Append);
                        fileWriter.write(this.parameters.Text);
                        fileWriter.close();

                        if (this.parameters.AttachToInterview) {
                            RefObject<String> Error = new RefObject<String>(null);
                            // A failed attach makes the whole write report false, even though the
                            // text was already written.
                            RetVal = AttachFileToSubject(filePath, false, "", myFile.getName(), false, "UserLogic WriteFileText adding file", Error);
                            if (!RetVal) {
                                SetLastError("Error in AttachFile: " + Error.argvalue);
                            }

                        }
                    } catch (Exception ex) {
                        RetVal = false;
                        DoEmulatorMessage("Exception in PocketSurvey::innerWriteFileText::doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return RetVal;
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    try {
                        getUserLogic().OnWriteFileTextResult(this.filePath, result, this.parameters.Append);

                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in PocketSurvey::innerWriteFileText::onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(params);

        } catch (Exception ex) {
            DoEmulatorMessage("Exception in PocketSurvey::innerWriteFileText Exception:" + Utils.GetException(ex));
        }

    }

    /**
     * Reads the whole file in the background from the FixLocalPath path and passes the path, the
     * success flag and the text to OnReadFileTextResult.
     */
    @Override
    public void ReadFileText(String inFileName) {

        try {
            new AsyncTask<String, Void, Boolean>() {

                String filePath;
                RefObject<String> text = new RefObject<String>(null);
                RefObject<String> error = new RefObject<String>(null);

                protected Boolean doInBackground(String... inParams) {
                    boolean RetVal = true;
                    try {
                        this.filePath = UILogic.FixLocalPath(inParams[0]);

                        if (!Utils.ReadFileText(filePath, text, error)) {
                            RetVal = false;
                            DoEmulatorMessage("Exception in PocketSurvey::ReadFileText::doInBackground Exception:" + this.error.argvalue);
                        }

                    } catch (Exception ex) {
                        RetVal = false;
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileText::doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return RetVal;
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    try {
                        getUserLogic().OnReadFileTextResult(this.filePath, result, text.argvalue);

                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileText::onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(inFileName);

        } catch (Exception ex) {
            DoEmulatorMessage("Exception in PocketSurvey::ReadFileText Exception:" + Utils.GetException(ex));
        }

    }

    /**
     * Reads the file line by line in the background and passes the lines to OnReadFileLinesResult;
     * after a failure the lines are null.
     */
    @Override
    public void ReadFileLines(String inFileName) {

        try {
            new AsyncTask<String, Void, Boolean>() {

                String filePath;
                String[] lines;

                protected Boolean doInBackground(String... inParams) {
                    boolean RetVal = true;
                    try {
                        this.filePath = UILogic.FixLocalPath(inParams[0]);

                        ArrayList<String> list = new ArrayList<String>();

                        File myFile = new File(this.filePath);

                        BufferedReader myReader = new BufferedReader(new FileReader(myFile));
                        String aDataRow = "";

                        while ((aDataRow = myReader.readLine()) != null) {
                            list.add(aDataRow);
                        }

                        lines = list.toArray(new String[list.size()]);

                    } catch (Exception ex) {
                        RetVal = false;
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileText::doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return RetVal;
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    try {
                        getUserLogic().OnReadFileLinesResult(this.filePath, result, lines);

                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileLines::onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(inFileName);

        } catch (Exception ex) {
            DoEmulatorMessage("Exception in PocketSurvey::ReadFileText Exception:" + Utils.GetException(ex));
        }

    }

    /**
     * Unlike the text readers, this one uses the path as given, without FixLocalPath, and passes
     * the bytes, null on failure, to OnReadFileBytesResult.
     */
    @Override
    public void ReadFileBytes(String inFileName) {

        try {
            new AsyncTask<String, Void, Boolean>() {

                String filePath;
                byte[] lines;

                protected Boolean doInBackground(String... inParams) {

                    boolean RetVal = true;

                    this.filePath = inParams[0];

                    try {
                        lines = Utils.ReadFileBytes(this.filePath);

                    } catch (Exception ex) {
                        RetVal = false;
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileBytes::doInBackground Exception:" + Utils.GetException(ex));
                    }

                    return RetVal;
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    try {
                        getUserLogic().OnReadFileBytesResult(this.filePath, result, lines);

                    } catch (Exception ex) {
                        DoEmulatorMessage("Exception in PocketSurvey::ReadFileBytes::onPostExecute Exception:" + Utils.GetException(ex));
                    }
                }

            }.execute(inFileName);

        } catch (Exception ex) {
            DoEmulatorMessage("Exception in PocketSurvey::ReadFileBytes Exception:" + Utils.GetException(ex));
        }

    }

    @Override
    public DVar DoGetInfo(eInfoType inType) {
        DVar Res;
        // Only the device ID is answered here, from GenInfo; every other info type goes to the
        // base class.
        if (inType == eInfoType.DeviceID) {

            Res = DVar.Create(GenInfo.GetDeviceIDNew());

        } else {
            Res = super.DoGetInfo(inType);
        }
        return Res;
    }

    /**
     * Inserts an event into the device calendar provider, then a reminder linked to it. Both DVars
     * must hold Date values, and the event ID is read from the last path segment of the URI that
     * the insert returns.
     */
    @Override
    public void AddCalendarEntry(DVar inStartTime, DVar inEndTime, String inTitle, String inDescription) {
        Context context = UILogic.GetInstance().GetContext();
        Date startTime = (Date) inStartTime.getValue();
        Date endTime = (Date) inEndTime.getValue();

        String eventUriString = "content://com.android.calendar/events";
        ContentValues eventValues = new ContentValues();

        eventValues.put("calendar_id", 1);
        eventValues.put("title", inTitle);
        eventValues.put("description", inDescription);
        eventValues.put("eventTimezone", TimeZone.getDefault().getID());
        eventValues.put("dtstart", startTime.getTime());
        eventValues.put("dtend", endTime.getTime());
        eventValues.put("visibility", 3);
        eventValues.put("transparency", 0);
        eventValues.put("hasAlarm", 1);

        Uri eventUri = context.getApplicationContext().getContentResolver().insert(Uri.parse(eventUriString), eventValues);
        long eventID = Long.parseLong(eventUri.getLastPathSegment());
        String reminderUriString = "content://com.android.calendar/reminders";

        ContentValues reminderValues = new ContentValues();

        reminderValues.put("event_id", eventID);
        reminderValues.put("minutes", 5);
        reminderValues.put("method", 1);

        context.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminderValues);

    }

    /**
     * Asks the clock app to set an alarm at the hour and minute of the start time, read in the
     * default time zone; the date part is not used. Before Gingerbread nothing happens, and from
     * Honeycomb the alarm is set without showing the clock app's UI.
     */
    @Override
    public void AddAlarmEntry(DVar inStartTime, String inMessage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        Context context = UILogic.GetInstance().GetContext();
        Date startTime = (Date) inStartTime.getValue();
        
        Intent i = new Intent(AlarmClock.ACTION_SET_ALARM); 
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        i.putExtra(AlarmClock.EXTRA_HOUR, startTime.getHours()); 
        i.putExtra(AlarmClock.EXTRA_MINUTES, startTime.getMinutes()); 
        i.putExtra(AlarmClock.EXTRA_MESSAGE, inMessage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        }
        
        context.startActivity(i); 
        
    }

    /**
     * Tracks download operations by a GUID cookie. The form runs DoDownload to do the work and
     * DoEnd to finish, and scripts query progress by cookie.
     */
    static class DownloadMgrImpl implements IDownloadMgr {
        HashMap<String, DownloadFileOperation> mOperations = new HashMap<String, DownloadFileOperation>();

        /**
         * Downloads each local file from the URL at the same index. An existing file is skipped
         * unless Override is set, in which case it is deleted and fetched again; the index still
         * advances for skipped files. The first failed download stores its error and stops.
         */
        ParaRunnable<String> DoDownload = new ParaRunnable<String>("") {

            @Override
            public void PaRun(String inParam) {
                try {
                    DownloadFileOperation op = GetOp(inParam.toString());
                    op.InProgress = true;
                    op.Success = true;
                    int idx = 0;
                    try {
                        for (String file : op.LocalFiles) {
                            file = UILogic.FixLocalPath(file);
                            File f = new File(file);
                            boolean goOn = false;
                            if (f.exists()) {
                                if (op.Override) {
                                    f.delete();
                                    goOn = true;
                                }
                            } else {
                                goOn = true;
                            }
                            if (goOn) {
                                RefObject<String> error = new RefObject<String>("");
                                // Creates the missing parent folders, so downloads can target
                                // folders that do not exist yet.
                                f.getParentFile().mkdirs();
                                if (!WebUtils.DownloadFromUrl(op.URLs[idx], f, error)) {
                                    op.Error = error.argvalue;
                                    op.Success = false;
                                    return;
                                }
                            }
                            idx++;
                        }
                    } catch (Exception ex) {
                        op.Success = false;
                        op.InProgress = false;
                        op.Error = ex.toString();
                    }
                } catch (Exception ex) {

                }
            }
        };

        /**
         * Marks the operation finished, sets Complete to whether it succeeded, and notifies the
         * user logic. It moves to the next page only when AutoAdvance is set, the download
         * succeeded and the UI was shown.
         */
        ParaRunnable<String> DoEnd = new ParaRunnable<String>("") {

            @Override
            public void PaRun(String inParam) {
                try {
                    DownloadFileOperation op = GetOp(inParam.toString());
                    op.InProgress = false;
                    op.Complete = op.Success;
                    mAndroidSurvey.SendOnDownloadComplete(inParam.toString(), op.LocalFiles, op.URLs, op.Success, op.Error);
                    if (op.AutoAdvance && op.Success && op.ShowUI) {
                        mAndroidSurvey.GotoNext();
                    }
                } catch (Exception ex) {

                }
            }
        };

        AndroidSurvey mAndroidSurvey;

        public DownloadMgrImpl(AndroidSurvey inAndroidSurvey) {
            mAndroidSurvey = inAndroidSurvey;
        }

        @Override
        public String DownloadFile(String inURL, String inLocalPath, boolean inOverride, String inPrompt, boolean inAutoAdvance, boolean inNoUI) {
            return DownloadFiles(new String[] { inURL }, new String[] { inLocalPath }, inOverride, inPrompt, inAutoAdvance, inNoUI);
        }

        public void ClearAll() {
            mOperations.clear();
        }

        /**
         * Registers the operation under a new cookie before handing it to the form. With no form
         * the operation is marked failed, but the cookie is still returned and Complete stays
         * false.
         */
        @Override
        public String DownloadFiles(String[] inURL, String[] inLocalPath, boolean inOverride, String inPrompt, boolean inAutoAdvance, boolean inNoUI) {
            String key = Guid.NewGuid().toString();
            DownloadFileOperation op = new DownloadFileOperation(inURL, inLocalPath, inOverride, inAutoAdvance, !inNoUI);
            mOperations.put(key, op);
            if (mAndroidSurvey.mQuestionForm != null) {
                mAndroidSurvey.mQuestionForm.DownloadFiles(key, inPrompt, DoDownload, DoEnd, inNoUI);
            } else {
                op.Success = false;
                op.Error = "Cannot download files at this moment";
            }
            return key;
        }

        /**
         * Returns null for an unknown cookie.
         */
        DownloadFileOperation GetOp(String inCookie) {
            DownloadFileOperation RetVal = null;
            try {
                RetVal = mOperations.get(inCookie);
            } catch (Exception ex) {

            }
            return RetVal;
        }

        @Override
        public String GetDownloadError(String inCookie) {
            // The cookie must belong to a registered operation.
            DownloadFileOperation op = GetOp(inCookie);
            return op.Error;
        }

        @Override
        public boolean IsDownloadComplete(String inCookie) {
            DownloadFileOperation op = GetOp(inCookie);
            return (op == null ? false : op.Complete);
        }

        @Override
        public boolean IsDownloadInProgress(String inCookie) {
            DownloadFileOperation op = GetOp(inCookie);
            return (op == null ? false : op.InProgress);
        }

        /**
         * A finished download only applies its auto-advance. A running one is shown in the form
         * and marked ShowUI, so DoEnd may auto-advance when it ends.
         */
        @Override
        public void JoinDownload(String inCookie) {
            DownloadFileOperation op = GetOp(inCookie);
            if (op != null) {
                if (op.Complete) {
                    if (op.AutoAdvance) {
                        mAndroidSurvey.GotoNext();
                    }
                } else {
                    op.ShowUI = true;
                    mAndroidSurvey.mQuestionForm.ShowDownload(inCookie);
                }
            }
        }

        /**
         * State of one download request; the form's runnables and the script queries read and
         * write these public fields directly.
         */
        static class DownloadFileOperation {
            public String Error;
            public String Message;
            public boolean Success = false;
            public boolean InProgress = false;
            public boolean Complete = false;
            public boolean ShowUI;
            public boolean Override;
            public boolean AutoAdvance;
            public String[] LocalFiles;
            public String[] URLs;

            public DownloadFileOperation(String[] inURL, String[] inLocalPath, boolean inOverride, boolean inAutoAdvance, boolean inShowUI) {
                ShowUI = inShowUI;
                Override = inOverride;
                AutoAdvance = inAutoAdvance;
                LocalFiles = inLocalPath;
                URLs = inURL;
            }
        }
    }

    
    /**
     * Applies GPS fixes that arrive after the subject started to the current subject.
     * LimitedAccuracy comes from the survey's GDPR accuracy setting, which is read once when the
     * listener is built.
     */
    public static class UpdatedSubjectLocationListener extends GPSLocationProvider.UpdatedLocationListner {
        protected AndroidSurvey mAndroidSurvey;

        public UpdatedSubjectLocationListener(AndroidSurvey inAndroidSurvey) {
            mAndroidSurvey = inAndroidSurvey;
            // handle GDPR accuracy limit
            LimitedAccuracy = mAndroidSurvey.getSurvey().getGDPRLimitGPSAccuracyValueOrDefault();
        }

        /**
         * Ignored when no subject is current. When the survey treats location as PII, the log text
         * is encrypted first. A valid fix is applied only when automatic updates are enabled for
         * the subject; other outcomes are logged.
         */
        @Override
        public void onLocationChanged(Location location, String inLog) {

            // Location got updated, but can't change anything if the subject
            // no longer exists.
            if (mAndroidSurvey.getCurrentSubject() != null) {

                // handle PII (should not contain hidden location info)
                if (!DotNetToJavaStringHelper.isNullOrEmpty(inLog) && mAndroidSurvey.getSurvey().getGDPRSubjectLocationIsPII()) {
                    inLog = mAndroidSurvey.EncryptPII(inLog);
                }

                if (location != null) {
                    if (GPSLocationManager.IsValid(null, location, true, this)) {
                        if (!mAndroidSurvey.getCurrentSubject().getDisableAutomaticGPSUpdates()) {
                            mAndroidSurvey.DoEmulatorMessage("Updated location received - updating subject values. Extra Info:" + inLog);
                            mAndroidSurvey.SetCurrentSubjectGPSLocation(false, location, "location update", mAndroidSurvey.getSurvey().getGDPRSubjectLocationIsPII(), true);
                        } else {
                            mAndroidSurvey.AddLocationLog(eLocationLogAction.SubjectLocationWasNotSet, "subject automatic GPS updates are disabled", location);
                            mAndroidSurvey.DoEmulatorMessage("Updated location received - IGNORED. Extra Info:" + inLog);
                        }
                    } else {
                        mAndroidSurvey.AddLocationLog(eLocationLogAction.SubjectLocationWasNotSet, "location is not valid", location);
                        mAndroidSurvey.DoEmulatorMessage("Updated location received - Not Valid, IGNORED. Extra Info:" + inLog);
                    }
                } else {
                    mAndroidSurvey.DoEmulatorMessage("Updated location received - Null location, IGNORED. Extra Info:" + inLog);
                }

            } else {
                // the subject has been deleted or otherwise removed from existence.
                Logger.DebugLogMessage("Updated location received - Subject no longer valid, IGNORED.");
            }
        }

    }

    /**
     * Exposes the current task to scripts. Every getter reads the parent's current task at call
     * time and returns "", -1 or an empty DVar when there is none.
     */
    private class AndroidTask implements ITask {
        private AndroidSurvey mParent;

        public AndroidTask(AndroidSurvey inParent) {
            mParent = inParent;
        }

        @Override
        public final boolean getHasLocationID() {
            // A location ID of -1 means the task has no location.
            return mParent.getCurrTask() != null && mParent.getCurrTask().getLocationID() != -1;
        }

        @Override
        public final boolean getHasTask() {
            return mParent.getCurrTask() != null && mParent.getCurrTask().getTaskID() != -1;
        }

        @Override
        public final String getTitle() {
            // Combines the task ID, the survey name and the task's location text.
            return (mParent.getCurrTask() != null ? String.format("ID: %1$s Survey: %2$s Location:%3$s", mParent.getCurrTask().getTaskID(),
                    mParent.getSurvey().mName, mParent.getCurrTask().getLocationText()) : "");
        }

        @Override
        public final String getName() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getName() : "");
        }

        @Override
        public final int getID() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getTaskID() : -1);
        }

        @Override
        public final int getLocationID() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getLocationID() : -1);
        }

        @Override
        public final DVar getLocationName() {
            return DVar.Create(mParent.getCurrTask() != null ? mParent.getCurrTask().getLocationText() : "");
        }

        @Override
        public final DVar getLocationUnique() {
            return DVar.Create(mParent.getCurrTask() != null ? mParent.getCurrTask().getLocationUnique() : "");
        }

        @Override
        public final String getTaskData() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getTaskData() : "");
        }

        @Override
        public final void setTaskData(String value) {
            // Writing task data with no current task does nothing.
            if (mParent.getCurrTask() != null) {
                mParent.getCurrTask().setTaskData(value);
            }
        }

        @Override
        public final DVar getDueDate() {
            return (mParent.getCurrTask() != null ? DVar.Create(mParent.getCurrTask().getDueDate()) : DVar.Create());
        }

        @Override
        public final String getFreeScenarioName() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getFreeScenarioName() : "");
        }

        @Override
        public final int getExtRefID() {
            return (mParent.getCurrTask() != null ? mParent.getCurrTask().getExtRefID() : -1);
        }
    }

    public void setPreviousSearch(String previousSearch) {
        mPreviousSearch = previousSearch;
    }

    /**
     * Returns "" unless the survey keeps the previous GPS city search, in which case it returns
     * the stored text, which stays null until setPreviousSearch is called.
     */
    public String getPreviousSearch() {
        String result = ""; 
        if (mSurvey.getKeepPreviousGpsCitySearch()) {
            result = mPreviousSearch;
        }
        return result;
    }

    private String mPreviousSearch;

    /**
     * Searches the question's topics for the one with the given index and returns its ID, or -1
     * for an unknown question or index.
     */
    @Override
    public int GetTopicID(int inQuesIdx, int inTopicIdx) {
        int result = -1;
        ExecuteQuestion question = GetQuestionByIdx(inQuesIdx);
        if (question != null) {
            for (Topic t : question.getTopics()) {
                if (t.getIndex() == inTopicIdx) {
                    result = t.getID();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Loads the question's positioning answer, or starts a new one, and updates the entry for the
     * topic, adding it if missing. X and Y are cut to whole numbers toward zero, so 12.9 becomes
     * 12. The answer is saved back and marked non-null.
     */
    @Override
    public void SetTopicOnImagePositioning(int inQuesIdx, String inIterID, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        ExecuteQuestion question = GetQuestionByIdx(inQuesIdx);
        SubjectAnswer sa = question == null ? null : question.GetSubjectAnswer(inIterID, true);
        PositionTopicsOnImageAnswer answer = sa == null ? null : PositionTopicsOnImageAnswer.LoadFromSubjectAnswer(sa);
        int topicID = this.GetTopicID(inQuesIdx, inTopicIdx);
        if (sa != null && answer == null) {
            answer = new PositionTopicsOnImageAnswer();
        }

        TopicOnImagePositioning topicAnsw = null;
        for (TopicOnImagePositioning toiAnsw : answer.Topics) {
            if (toiAnsw.TopicID == topicID) {
                topicAnsw = toiAnsw;
                break;
            }
        }
        if (topicAnsw == null) {
            topicAnsw = new TopicOnImagePositioning();
            topicAnsw.TopicID = topicID;
            answer.Topics.add(topicAnsw);
        }
        topicAnsw.X = (int) inX;
        topicAnsw.Y = (int) inY;
        topicAnsw.TimeToAnswer = inTime;
        topicAnsw.PositionColor = inColor;

        answer.Save(sa);
        DoEmulatorMessage(question, inIterID, "SetTopicOnImagePositioning, Data: " + answer.ToJson());
        question.SetAnswerNull(false, sa);
    }

    /**
     * The four globals getters differ only in scope: survey-specific passes the survey ID and
     * user-specific passes the user ID, and null leaves that scope open.
     */
    @Override
    public IVariables getGlobals() {
        return this.CreateGlobals(false, false);
    }

    @Override
    public IVariables getSurveyGlobals() {
        return this.CreateGlobals(true, false);

    }

    @Override
    public IVariables getUserGlobals() {
        return this.CreateGlobals(false, true);

    }

    @Override
    public IVariables getSurveyUserGlobals() {
        return this.CreateGlobals(true, true);
    }

    Globals CreateGlobals(boolean inSurveySpecific, boolean inUserSpecific) {
        return new Globals(inSurveySpecific ? mSurvey.getID() : null, inUserSpecific ? LoginManager.getUserID() : null);
    }

    /**
     * Returns the other-specify text of an answer as "", never null. List-source questions look up
     * by coding or raw key, topic questions by topic and answer index, and other types by answer
     * index mapped to answer ID. An empty identifier selects the default or topic-level text.
     */
    @Override
    public String GetSubjectAnswerOtherSpec(int inQuesIdx, Integer inTopicIndex, String inAnswerIdentifier, String inIter) {
        String Res = null;
        ExecuteQuestion question = GetQuestionByIdx(inQuesIdx);
        SubjectAnswer answer = null;
        if (question != null) {
            answer = question.GetSubjectAnswer(inIter, false);
            if (ValidateSubjectAnswer(answer, question.getTakeNullIntoAccountOverride())) {
                switch (question.getQuestionType()) {
                    case eqtListSource:
                        // if list source is sourced from a list attachment / store, we have Null for 'Other' and the value in AnswerData
                        // we handle Null answerIdentifier for backward compatibility with the UI script change
                        if (DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
                            Res = answer.GetOtherSpecAnswersValueDisplay(question.getLogicQuestion()).getDefaultValue();
                        } else {
                            SubjectAnswer.MultiOtherSpecifyDataValueDisplay odata = answer.GetOtherSpecAnswersValueDisplay(question.getLogicQuestion());
                            RefObject<Answer> ans = new RefObject<Answer>(null);
                            double coding = -1;
                            try {
                                // An identifier such as "3" becomes coding 3.0 and is matched to
                                // an answer; text such as "abc" stays -1 and is looked up directly
                                // as a key below.
                                coding = Double.parseDouble(inAnswerIdentifier);
                            } catch (Exception ex) {
                                // try answer id in odata
                            }
                            if (coding != -1) {
                                question.getAnswers().FindByCoding(coding, ans);
                            }

                            if (ans.argvalue != null && odata.containsKey(XMLConvert.ToString(ans.argvalue.getID()))) {
                                Res = odata.get(XMLConvert.ToString(ans.argvalue.getID()));
                            }
                            if (Res == null && odata.containsKey(inAnswerIdentifier)) {
                                Res = odata.get(inAnswerIdentifier);
                            }
                        }
                        break;
                    case eqtMultiTopicsSelect:
                    case eqtMultiTopics:
                        RefObject<Topic> Topic = new RefObject<Topic>(null);

                        // The topic index must be below the topic count and must resolve to a
                        // topic before any text is read.
                        if (inTopicIndex != null && inTopicIndex < question.getTopics().getCount()
                                && question.getTopics().FindByIndex(inTopicIndex, Topic) != -1 && Topic.argvalue != null) {
                            SubjectAnswer.MultiTopicOtherSpecifyData Odata = answer.GetOtherSpecAnswersTopicChoices(question.getLogicQuestion());
                            if (DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
                                // current topic was not selected. value should contain topic name
                                if (Topic.argvalue.getIsOtherSpecify()) {
                                    Res = Odata.GetTopicValue(Topic.argvalue.getID());
                                }
                            } else {
                                // current topic was selected. value should contain the other specify value string for the selected answer
                                RefObject<Answer> ans = new RefObject<Answer>(null);
                                try {
                                    // The identifier is an answer index; a value that is not a
                                    // number is dropped and the result stays "".
                                    question.getAnswers().FindByIndex(Integer.parseInt(inAnswerIdentifier), ans);
                                    if (ans.argvalue != null && ans.argvalue.getIsOtherSpecify()) {
                                        Res = Odata.GetValue(Topic.argvalue.getID(), ans.argvalue.getID());
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                        break;

                    default:
                        if (DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
                            Res = answer.GetOtherSpecAnswersChoices(question.getLogicQuestion()).getDefaultValue();
                        } else {
                            SubjectAnswer.MultiOtherSpecifyDataChoices odata = answer.GetOtherSpecAnswersChoices(question.getLogicQuestion());
                            RefObject<Answer> ans = new RefObject<Answer>(null);
                            try {
                                question.getAnswers().FindByIndex(Integer.parseInt(inAnswerIdentifier), ans);
                                if (ans.argvalue != null && ans.argvalue.getIsOtherSpecify()) {
                                    int ansID = ans.argvalue.getID();
                                    Res = odata.get(ansID);
                                }
                            } catch (Exception ex) {

                            }
                        }
                }
            }
        }

        if (Res == null) {
            Res = "";
        }

        return Res;
    }

    /**
     * Rebuilds the choice-level other-specify texts from scratch, replacing the earlier ones. Keys
     * are answer indexes as strings, and keys that do not parse or point to non-other-specify
     * answers are skipped. List-source questions and missing answers are left as they are.
     */
    @Override
    public void SetSubjectAnswerOtherSpecifyTexts(int inQuestionIdx, String inIter, HashMap<String, String> inSpecsByIdentifiers) {
        ExecuteQuestion question = GetQuestionByIdx(inQuestionIdx);
        if (null != question) {
            SubjectAnswer answer = question.GetSubjectAnswer(inIter, false);
            if (null != answer && question.getQuestionType() != eQuestionType.eqtListSource) {
                SubjectAnswer.MultiOtherSpecifyDataChoices odata = new SubjectAnswer.MultiOtherSpecifyDataChoices(question.getLogicQuestion());
                for (String id : inSpecsByIdentifiers.keySet()) {
                    RefObject<Answer> ans = new RefObject<Answer>(null);
                    try {
                        question.getAnswers().FindByIndex(Integer.parseInt(id), ans);
                        if (null != ans.argvalue && ans.argvalue.getIsOtherSpecify()) {
                            odata.put(ans.argvalue.getID(), inSpecsByIdentifiers.get(id));
                        }
                    } catch (Exception ex) {

                    }
                }
                answer.SetOtherSpecAnswersChoices(odata);
            }
        }
    }

    /**
     * Writes one other-specify text, creating the answer if it is missing. When inAllowSet is
     * false, only a value that already exists is replaced. Topic questions are addressed by topic
     * index plus optional answer index, and the others by answer index. Returns true only when a
     * value was written.
     */
    @Override
    public boolean ReplaceSubjectAnswerOtherSpecifyText(int inQuestionIdx, Integer inTopicIndex, String inIter, String inAnswerIdentifier, String inText, boolean inAllowSet) {
        boolean Res = false;
        ExecuteQuestion question = GetQuestionByIdx(inQuestionIdx);
        if (question != null) {
            SubjectAnswer answer = question.GetSubjectAnswer(inIter, true);
            if (answer != null && question.getQuestionType() != eQuestionType.eqtListSource) {
                try {
                    if (question.getLogicQuestion().getIsTopicsQuestion()) {

                        RefObject<Topic> Topics = new RefObject<Topic>(null);
                        if (inTopicIndex != null && inTopicIndex < question.getTopics().getCount()
                                && question.getTopics().FindByIndex(inTopicIndex, Topics) != -1) {
                            if (Topics != null && Topics.argvalue != null) {
                                SubjectAnswer.MultiTopicOtherSpecifyData odata = answer.GetOtherSpecAnswersTopicChoices(question.getLogicQuestion());
                                if (DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
                                    if (Topics.argvalue.getIsOtherSpecify() && (inAllowSet || odata.HasTopicValue(Topics.argvalue.getID()))) {
                                        odata.SetTopicValue(Topics.argvalue.getID(), inText);
                                        answer.SetOtherSpecAnswersTopicChoices(odata);
                                        Res = true;
                                    }
                                } else {
                                    RefObject<Answer> ans = new RefObject<Answer>(null);
                                    question.getAnswers().FindByIndex(Integer.parseInt(inAnswerIdentifier), ans);
                                    if (ans.argvalue != null && ans.argvalue.getIsOtherSpecify() && (inAllowSet || odata.HasValue(Topics.argvalue.getID(), ans.argvalue.getID()))) {
                                        odata.SetValue(Topics.argvalue.getID(), ans.argvalue.getID(), inText);
                                        answer.SetOtherSpecAnswersTopicChoices(odata);
                                        Res = true;
                                    }
                                }
                            }
                        }
                    } else {
                        RefObject<Answer> ans = new RefObject<Answer>(null);
                        // An identifier that is not a number throws here, and the catch below
                        // leaves the result false.
                        question.getAnswers().FindByIndex(Integer.parseInt(inAnswerIdentifier), ans);
                        if (ans.argvalue != null && ans.argvalue.getIsOtherSpecify()) {
                            SubjectAnswer.MultiOtherSpecifyDataChoices odata = answer.GetOtherSpecAnswersChoices(question.getLogicQuestion());
                            if (inAllowSet || odata.containsKey(ans.argvalue.getID())) {
                                odata.put(ans.argvalue.getID(), inText);
                                answer.SetOtherSpecAnswersChoices(odata);
                                Res = true;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
        return Res;
    }

    @Override
    public boolean getDisableAutomaticGPSUpdates() {
        // The GPS update listener reads this subject flag before applying each new fix.
        return (mCurrSubject == null ? false : mCurrSubject.getDisableAutomaticGPSUpdates());
    }

    @Override
    public void setDisableAutomaticGPSUpdates(boolean inValue) {
        if (mCurrSubject != null) {
            mCurrSubject.setDisableAutomaticGPSUpdates(inValue);
        }
    }

    @Override
    public void FlagInterview(String inComment) {
        QCUtils.FlagInterview(inComment, this);
    }

    @Override
    public void ClearFlag() {
        QCUtils.ClearFlag(this);
    }

    /**
     * Builds a new list of SurveyQuestion wrappers on every call.
     */
    @Override
    public ArrayList<SurveyQuestion> getQuestions() {
        ArrayList<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();

        for (jaltadex.zenrimex.logic.Question question : mSurvey.getQuestions()) {
            questions.add(new SurveyQuestion(question));
        }

        return questions;
    }

    @Override
    public boolean getEnableQuestionSymbols() {
        return mSurvey.getEnableQuestionSymbols();
    }

    /**
     * The info must be an IntentInfoImpl. Any other type, or an exception from the form, makes the
     * result false.
     */
    @Override
    public boolean StartIntent(String inTicket, IIntentInfo inInfo) {
        boolean Res = false;
        try {
            UserLogicImpl.IntentInfoImpl intent = (UserLogicImpl.IntentInfoImpl) inInfo;
            if (mQuestionForm != null) {
                Intent i = intent.CreateIntent();

                Res = mQuestionForm.StartIntent(inTicket, i);
            }
        } catch (Exception e) {

        }
        return Res;
    }

    /**
     * Returns the paths of the collection items for the question and iteration, or null for an
     * unknown question index.
     */
    @Override
    public String[] GetAttachedFiles(int inQuesIndex, String inIterID) {
        String[] RetVal = null;
        ExecuteQuestion question = GetQuestionByIdx(inQuesIndex);
        if (question != null) {
            CollectionItem[] items = MuMeHolder.MultiMedia().GetFromCollection(question, null, inIterID);
            RetVal = MuMeHolder.MultiMedia().GetCollectionPaths(Arrays.asList(items));
        }
        return RetVal;
    }

    @Override
    public String[] GetAttachedFilesNames(int inQuesIndex, String inIterID) {
        String[] RetVal = null;
        ExecuteQuestion question = GetQuestionByIdx(inQuesIndex);
        if (question != null) {
            CollectionItem[] items = MuMeHolder.MultiMedia().GetFromCollection(question, null, inIterID);
            RetVal = MuMeHolder.MultiMedia().GetCollectionNames(Arrays.asList(items));
        }
        return RetVal;
    }

    @Override
    public int GetAttachedFilesCount(int inQuesIndex, String inIterID) {
        String[] files = GetAttachedFiles(inQuesIndex, inIterID);
        // An unknown question counts as zero files.
        return (files != null ? files.length : 0);
    }

    /**
     * Counts only for the current subject, and finds the question by ID rather than by index; any
     * other subject ID gives 0.
     */
    @Override
    public int ISubjectAdditionalData_GetAttachedFilesCount(int inSubjectID, int inQuestionID, String inIterationValue) {
        int RetVal = 0;
        if (mCurrSubject != null && mCurrSubject.getID() == inSubjectID) {
            ExecuteQuestion question = this.GetQuestionByID(inQuestionID);
            if (question != null) {
                CollectionItem[] items = MuMeHolder.MultiMedia().GetFromCollection(question, null, inIterationValue);
                RetVal = MuMeHolder.MultiMedia().GetCollectionPaths(Arrays.asList(items)).length;
            }
        }

        return RetVal;
    }

    @Override
    public int GetAttachmentSizeInKB(String inAttachName) {
        // Rounds the size up to whole kilobytes, so 1025 bytes gives 2 and 1024 gives 1.
        return (int) Math.ceil(MuMeHolder.MultiMedia().GetAttachmentSizeByName(inAttachName) / 1024.0);
    }

    @Override
    public int GetRecordingLengthInSeconds(String inAttachName) {
        RefObject<String> error = new RefObject<String>("");
        // -1 means the length could not be read, and the reason is written as an emulator message.
        int RetVal = MuMeHolder.MultiMedia().GetAttachmentLengthByName(inAttachName, error);
        if (RetVal == -1) {
            DoEmulatorMessage("GetVideoRecordingLengthInSeconds:: could not get file length " + error.argvalue);
        }

        return RetVal;
    }

    /**
     * Maps the field by name to the subject's column enum and writes the value according to the
     * column's type. An integer column is written only when the value converts. A column of an
     * unsupported type is not written and is reported as ignored. PII fields are encrypted in the
     * log message.
     */
    @Override
    public void SetInterviewExtraField(eInterviewExtraField inField, DVar inValue) {
        if (getCurrentSubject() != null) {
            boolean written = true;
            jaltadex.zenrimex.logic.SubjectCustomColumns.eInterviewExtraField Field = jaltadex.zenrimex.logic.SubjectCustomColumns.eInterviewExtraField.valueOf(inField.toString());
            if (Field.Class == Integer.class) {
                RefObject<Integer> intVal = new RefObject<Integer>(null);
                if (inValue.SafeToInt(intVal)) {
                    getCurrentSubject().getCustomColumns().SetInt(Field, intVal.argvalue);
                }
            } else if (Field.Class == Double.class) {
                getCurrentSubject().getCustomColumns().SetDouble(Field, inValue.CastToDec());
            } else if (Field.Class == Boolean.class) {
                getCurrentSubject().getCustomColumns().SetBoolean(Field, inValue.CastToBool());
            } else if (Field.Class == String.class) {
                getCurrentSubject().getCustomColumns().SetString(Field, inValue.ToString());
            } else {
                written = false;
            }

            DoEmulatorMessage(String.format("SetInterviewExtraField called for field [%1$s] with value [%2$s] %3$s", Field.toString(),
                    Field.IsPII ? EncryptPII(inValue.ToInvariantString()) : inValue.ToInvariantString(), written ? "" : "and was ignored due to system restrictions"));

        }

    }

    /**
     * Reads the column in its own type; the result is null with no subject or an unsupported type,
     * and an empty DVar when reading throws.
     */
    @Override
    public DVar GetInterviewExtraField(eInterviewExtraField inField) {
        DVar RetVal = null;

        if (getCurrentSubject() != null) {
            jaltadex.zenrimex.logic.SubjectCustomColumns.eInterviewExtraField Field = jaltadex.zenrimex.logic.SubjectCustomColumns.eInterviewExtraField.valueOf(inField
                    .toString());
            try {

                if (Field.Class == Integer.class) {
                    RetVal = DVar.Create(getCurrentSubject().getCustomColumns().GetInt(Field));

                } else if (Field.Class == Double.class) {
                    RetVal = DVar.Create(getCurrentSubject().getCustomColumns().GetDouble(Field));
                } else if (Field.Class == Boolean.class) {
                    RetVal = DVar.Create(getCurrentSubject().getCustomColumns().GetBoolean(Field));

                } else if (Field.Class == String.class) {
                    RetVal = DVar.Create(getCurrentSubject().getCustomColumns().GetString(Field));
                }
            } catch (Exception ex) {
                RetVal = DVar.Create();
            }

        }
        return RetVal;
    }

    public void RequestUserReport(String inMessage) {
        if (mQuestionForm != null) {
            mQuestionForm.RequestUserReport(inMessage);
        }
    }

    @Override
    public String GetSurveyText(eUIPartsSubType inText) {
        return UILogic.GetInstance().GetSurveyText(this, inText);
    }

    /**
     * Sound, video, picture, HTML and flash attachments open in the attachment viewer through the
     * form, which must be attached. Other types are resolved to a local file and run through
     * UIHelper. An unknown name does nothing.
     */
    @Override
    public void ViewAttachment(String inAttachmentName) {
        int SurveyAttachmentIndex = getSurvey().getAttachments().FindAttachment(inAttachmentName);
        if (SurveyAttachmentIndex != -1) {
            Attachment SurveyAttach = getSurvey().getAttachments().get(SurveyAttachmentIndex);
            switch (SurveyAttach.getType()) {
                case Sound:
                case Video:
                case Picture:
                case HTML:
                case FlashFile:
                    RefObject<Integer> Cookie = new RefObject<Integer>(null);

                    ArrayList<AttachViewData> Attachments = new ArrayList<AttachViewData>();

                    Attachments.add(UILogic.AttachViewDataCreate(getSurvey(), SurveyAttach, "", SurveyAttach.getName(), true, false));
                    Intent viewIntent = AttachmentViewer.GetIntent(UILogic.GetInstance().GetContext(), 0, Attachments, 0, getQuestionForm().getCSPTicket(),
                            UILogic.GetInstance().GetSurveyText(this, eUIPartsSubType.QuestionSkipVideo), Cookie);
                    getQuestionForm().DoStartActivity(viewIntent, null, null, null);
                    break;
                default:
                    String SurveyAttachPath = AttachmentManager.GetInstance().GetAttachment(SurveyAttach.getAttachID(), getSurvey());
                    UIHelper.ShowRunProcessAttachment(this, SurveyAttach.getName(), SurveyAttachPath);
                    break;
            }
        }

    }

    /**
     * Filtered subjects count in no bucket and get an empty list. A returned subject counted by
     * someone other than the original surveyor gets null when quotas stay with that surveyor.
     * Otherwise the subject's buckets are calculated, with an optional log per bucket.
     */
    public List<BucketSubject> UpdateBucketsForSubject(boolean inWasFiltered, boolean inIsReturned, boolean inNotOriginalSurveyor, boolean inLogBuckets, RefObject<String> outLog) {

        List<BucketSubject> List = null;

        outLog.argvalue = null;

        if (!inWasFiltered) {
            if ((!inIsReturned || !getSurvey().getQuotasRemainWithOriginalSurveyor()) || !inNotOriginalSurveyor) {
                List = this.CalcSubjectBuckets();
                if (inLogBuckets) {
                    try {
                        StringBuilder logStr = new StringBuilder();
                        for (BucketSubject ulb : List) {
                            // The local count leaves the current subject out, so one is added for
                            // the log: server 10, local 4 and target 50 read LocalCount[5]
                            // Total[15/50].
                            int TmpLocalCount = this.GetBucketCount(ulb.getBucketID(), mCurrSubject.getID());
                            int ServerCount = 0;
                            int Target = -1;
                            // Buckets not known on the server are logged with server count 0 and
                            // target -1.
                            if (mBucketIDtoBucket.containsKey(ulb.getBucketID())) {
                                InstanceBucket bucket = mBucketIDtoBucket.get(ulb.getBucketID());
                                Target = bucket.getCountTarget();
                                ServerCount += bucket.getCountCurr();
                            }

                            if (logStr.length() != 0) {
                                logStr.append(", ");
                            }
                            // the local count includes the current subject (+1)
                            logStr.append(String.format("ID[%1$s], ServerCount[%2$s], LocalCount[%3$s] Total[%4$s/%5$s]", ulb.getBucketID(), ServerCount,
                                    TmpLocalCount + 1, ServerCount + TmpLocalCount + 1, Target));

                        }

                        outLog.argvalue = logStr.toString();
                    } catch (Exception ex) {
                        Logger.LogError(R.string.ERROR_AS015E, Utils.GetException(ex));
                    }
                }

            }
        } else {
            List = new ArrayList<BucketSubject>(0);
        }
        return List;
    }

    public int getSuperGridColumnOffset() {
        return 0;
    }

    /**
     * Taken from the survey in InitSurvey; scripts can change it through SetLanguageMenuVisible.
     */
    private boolean mHideLanguageMenu = false;

    @Override
    public boolean GetLanguageMenuVisible() {
        return !mHideLanguageMenu;
    }

    @Override
    public void SetLanguageMenuVisible(boolean inVisible) {
        mHideLanguageMenu = !inVisible;
    }
    
    /**
     * Delegates to SurveyorMeasurementsManager with the survey ID in use; new subjects call it
     * with no location and false.
     */
    @Override
    protected boolean HandleSurveyorMeasurements(Subject inCurrSubject, Location inLocation, boolean inLocationUpdate) {
        return SurveyorMeasurementsManager.GetInstance().HandleSurveyorMeasurement(this.getUsableSurveyID(), inCurrSubject, inLocation, inLocationUpdate);
    }
}
