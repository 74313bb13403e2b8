/*
 * Acts as the app's single SQLite access point: one SQLiteOpenHelper singleton opens the writable
 * database, wraps it once in a DBWrapper, and hands that wrapper to a set of DE_ table helpers
 * whose operations it exposes as facade methods. On construction it either creates every table and
 * stamps the current schema number, or walks a chain of UpdateFromN steps that each record the
 * next number in the version table. Multi-table work (saving a subject, deleting results, moving
 * tasks, restoring syncs) is wrapped in one transaction on the shared wrapper and committed only
 * when every step reports success. Result upload is paged: ChunkStart marks and loads a range of
 * subject IDs, and ChunkEnd stamps or deletes that range and then clears the marks.
 */
package jaltadex.zenrimex.android.DAL;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.ZenriMex;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.CipherStreams;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ModalWindow;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Assignings;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.InstanceBuckets;
import jaltadex.zenrimex.logic.LocationProps;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectActionLogLine;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.SubjectScore;
import jaltadex.zenrimex.logic.SubjectScores;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.SurveyObjectCollection;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.TaskBatches;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.WebInstancePropLight;
import jaltadex.zenrimex.logic.WebInstancePropsLight;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.logic.eSubjectFlags;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyorMeasurementsManager;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.managers.extras.BaseMiscData;
import jaltadex.zenrimex.managers.extras.eMiscDataType;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.ItemVerInfos;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;
import jaltadex.zenrimex.services.proxy.User;
import jaltadex.zenrimex.services.proxy.Users;
import jaltadex.zenrimex.services.proxy.eUserType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Database extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "Jaltadex.ZenriMex";
	/**
	 * SQLiteOpenHelper's own version stays at this constant and onUpgrade is empty. Schema changes
	 * are driven instead by the number stored through DE_VerTable, which CheckForUpgrades compares
	 * with kCurrDBVersion.
	 */
	private static final int DATABASE_VERSION = 1;

    public final static String kCurrDBUpdater = "Chris";

	/**
	 * ClearDatabase writes kCurrDBVersionName, kCurrDBVersion and kCurrDBUpdater straight into the
	 * version table for a fresh database. They must therefore equal what the last UpdateFromN step
	 * records (UpdateFrom71 records 72 with this same name). Otherwise a new install and an
	 * upgraded one would disagree about which steps still have to run.
	 */
	public static final String kCurrDBVersionName = "1.33.34-0";
	public static final int kCurrDBVersion = 72;

	/**
	 * Static and process-wide, so every query built through GetFilterSyncKey switches at once when
	 * the mode flips between the unstamped (online) rows and the SyncKey-stamped (offline) rows.
	 */
	public static boolean sIsOfflineMode = false;

	/**
	 * The same as passing no previous filter, so the result never starts with AND.
	 */
	static public String GetFilterSyncKey() {
		return GetFilterSyncKey(null);
	}
    /**
     * Returns a fragment for appending to a WHERE body. Online rows are those not yet stamped by
     * MarkSynced, whose SyncKey is null; offline mode selects the stamped ones instead. Example:
     * with inPreviousFilter "Completed = 'true'" in offline mode the result is " AND  SyncKey is
     * not null". With a null or empty previous filter in online mode it is " SyncKey is null".
     */
    static public String GetFilterSyncKey(String inPreviousFilter){
        String retVal = "";
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inPreviousFilter)){
            retVal = " AND ";
        }
        if (sIsOfflineMode){
            retVal += " SyncKey is not null";
        }else{
            retVal += " SyncKey is null";
        }
        return retVal;
    }
	
	public static final int kRetries = 5;
    /**
     * Set by onCreate, which SQLiteOpenHelper runs from inside the constructor's
     * getWritableDatabase call when the file did not exist. The constructor reads it right after
     * that call. Field initializers run before the constructor body, so the false default cannot
     * overwrite the value onCreate sets.
     */
    private boolean mShouldCreate = false;
    private final Context mContext;

    /**
     * One wrapper is shared by every DE_ helper below. Statements issued by different helpers
     * between Database's begin and end calls therefore run on the same connection and join the
     * same transaction. close and open act on this wrapper rather than on the helper.
     */
    private DBWrapper mDB;
    private final int kSentResultsIncrement = 0;
    private final int kSentResultsPackSize = 51; //fallback when the configured pack size cannot be read
    
    /**
     * Holds at most one subject chosen by SetSubjectDeleted and waiting for DeleteDeletedSubject;
     * -1 means none is pending. A second SetSubjectDeleted before the delete replaces the first
     * ID, so the first subject is never deleted by this path.
     */
    private int mDeletedSubjectID = -1;

	/**
	 * One helper per table. Each is built in the constructor on the shared mDB and owns its
	 * table's CreateTable, queries and updates; the facade methods below mostly forward to them.
	 */
	private DE_BucketSubjects mBucketSubjects;
    private DE_InstanceBuckets mInstanceBuckets ;
    private DE_DeviceGeneralSettings mDeviceGeneralSettings;
    private DE_DeviceIndex mDeviceIndex;
    private DE_MiscData mMiscData ;

    private DE_SrvAttachHeaders mSrvAttachHeaders;
    private DE_SubjectAttachments mSubjectAttachments;
    private DE_SubjectLocations mSubjectLocations;

	private DE_Subjects mSubjects;
	private DE_SubjectAnswers mSubjectAnswers;
	private DE_SubjectScore mSubjectScores;
    private DE_SubjectSyncs mSubjectSyncs;

    private DE_Surveyors mSurveyors;
    private DE_TaskBatches mTaskBatches;
    private DE_Tasks mTasks;
    private DE_Users mUsers;
    private DE_UserTasks mUserTasks;
    private DE_VerTable mVerTable;
    private DE_Surveys mSurveys;
    private DE_Assignings mAssignings;
    private DE_LocationProps mLocationProps;
    private DE_WebInstanceProps mWebInstanceProps;

    private DE_SubjectActionLog mSubjectActionLog;
    private DE_TaskActionLog mTaskActionLog;
    private DE_AppVersion mAppVersion;
    private DE_ProfileVersion mProfileVersion;
    private DE_Globals mGlobals;
    private DE_SubjectHeaders mSubjectHeaders;
    private DE_SurveyorMeasurements mSurveyorMeasurements;

    /**
     * Replaced, never reused, by CreateInstance; GetInstance only reads it.
     */
    private static Database sInstance = null;

    /**
     * Private, so instances come only from CreateInstance. Every DE_ helper is built with the same
     * context and wrapper before anything else happens. Only after all of them exist can
     * ClearDatabase or CheckForUpgrades call their CreateTable methods.
     */
    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

        // getWritableDatabase opens or creates the file and may run onCreate before returning.
        // This assignment then replaces the wrapper onCreate stored with one around the database
        // returned here.
        mDB = new DBWrapper(getWritableDatabase());

        mBucketSubjects = new DE_BucketSubjects(mContext, mDB);
        mInstanceBuckets = new DE_InstanceBuckets(mContext, mDB);
        mDeviceGeneralSettings = new DE_DeviceGeneralSettings(mContext, mDB);
        mDeviceIndex = new DE_DeviceIndex(mContext, mDB);
        mMiscData = new DE_MiscData(mContext, mDB);

        mSrvAttachHeaders = new DE_SrvAttachHeaders(mContext, mDB);
        mSubjectAttachments = new DE_SubjectAttachments(mContext, mDB);
        mSubjectLocations = new DE_SubjectLocations(mContext, mDB);

        mSubjects = new DE_Subjects(mContext, mDB);
        mSubjectAnswers = new DE_SubjectAnswers(mContext, mDB);
        mSubjectScores = new DE_SubjectScore(mContext, mDB);

        mSurveyors = new DE_Surveyors(mContext, mDB);
        mTaskBatches = new DE_TaskBatches(mContext, mDB);
        mTasks = new DE_Tasks(mContext, mDB);
        mUsers = new DE_Users(mContext, mDB);
        mUserTasks = new DE_UserTasks(mContext, mDB);
        mVerTable = new DE_VerTable(mContext, mDB);
        mSurveys = new DE_Surveys(mContext, mDB);
        mAssignings = new DE_Assignings(mContext, mDB);
        mSubjectActionLog = new DE_SubjectActionLog(mContext, mDB);
        mTaskActionLog = new DE_TaskActionLog(mContext, mDB);
        mAppVersion = new DE_AppVersion(mContext, mDB);
        mProfileVersion = new DE_ProfileVersion(mContext, mDB);
        mGlobals = new DE_Globals(mContext, mDB);
        mSubjectSyncs = new DE_SubjectSyncs(mContext, mDB);
        mLocationProps = new DE_LocationProps(mContext, mDB);
        mSubjectHeaders = new DE_SubjectHeaders(mContext, mDB);
        mWebInstanceProps = new DE_WebInstanceProps(mContext, mDB);
        mSurveyorMeasurements = new DE_SurveyorMeasurements(mContext, mDB);

        // A new file gets every table plus the current version row; an existing one is brought
        // forward step by step from its stored version.
        if (mShouldCreate)
            ClearDatabase();
        else
            CheckForUpgrades();
    }

    /**
     * Runs on every open of the connection. Debug builds switch off write-ahead logging, keeping
     * all data in the main database file rather than in a separate log. A failure to switch is
     * ignored and the open proceeds.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (GenInfo.IsDebug()) {
            try {
                db.disableWriteAheadLogging();
            } catch (Exception ex) {
            }
        }
    }

    // Clears the InProgress mark left on subjects and returns their IDs
    public int[] FixInProgress() {
        // Collects every subject whose InProgress text is 'true', clears the flag on all of them
        // with one UPDATE, and returns their IDs. When no subject is flagged it returns null, not
        // an empty array. Example: flagged subjects 4 and 9 give {4, 9}, and one UPDATE with an
        // in-list built from them by Utils.GetIntArrAsString. If any step throws, the error is
        // logged with whatever IDs were collected, and that array, possibly null, is still
        // returned.
        List<Integer> OriginalList = new ArrayList<Integer>();
        int[] subjectIDs = null;
        try {
            String query = "Select subjectID from Subjects Where Inprogress = 'true'";
            Cursor cursor = mDB.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OriginalList.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The array is allocated only when IDs exist. For an empty list the loop below has
            // nothing to copy, so the null array is never indexed.
            if (OriginalList.size() > 0) {
                subjectIDs = new int[OriginalList.size()];
            }
            int count = 0;
            for (int subjId : OriginalList) {
                subjectIDs[count++] = subjId;
                Logger.LogMessage(String.format("Setting subjectID[%1$s] to InProgress = false", subjId));
            }

            if (OriginalList.size() > 0) {
                // A single statement clears all collected flags at once, instead of one update per
                // subject.
                query = "UPDATE Subjects SET InProgress = 'false' where subjectID in (" + Utils.GetIntArrAsString(subjectIDs) + ")";
                mDB.execSQL(query);
            }
        } catch (Exception ex) {
            Logger.LogError("Error setting subjects to InProgress = false, subjects: %1$s",
                (subjectIDs != null) ? Utils.GetIntArrAsString(subjectIDs) : "");
        }
        return subjectIDs;
    }


    /**
     * Writes an encrypted copy of the live database file to inTarget and returns what the stream
     * copy reported. The database is closed first so the file does not change while it is read.
     * The finally block reopens it on every path, including when the copy or the size logging
     * throws.
     */
    public boolean CopyDB(String inTarget) {
        boolean retVal = false;
        try {
            String src = null;
            try {
                src = mDB.DB().getPath();
                Logger.LogMessage("Closing DB before Copying");
                close();

                // Encrypt the copy with the key stream stored in the assets
                XmlReader bSampleInfoStream = new XmlReader(mContext.getAssets().open("Android Stream pub.dat"));
                CipherStreams.Encryption bEncryption = new CipherStreams.Encryption(bSampleInfoStream);

                // The source is the raw database file. The target is wrapped by the encryption
                // stream, so only ciphertext reaches inTarget. retVal stays false if anything
                // before or during the copy throws.
                retVal = FileManager.CopyStreams(new FileInputStream(src),
                    CipherStreams.GetOutputStream(new FileOutputStream(inTarget), bEncryption), true);
                Logger.LogMessage("Copy DB Success: " + retVal);
            } catch (Exception ex) {
                Logger.LogException("DataBase::CopyDB", ex);
            }
            // Sizes are read only for the log line. They stay -1 when the lookup fails, for
            // instance when src was never set because getPath threw.
            long srcLen = -1;
            long trgLen = -1;
            try {
                File bSrcF = new File(src);
                srcLen = bSrcF.length();
                File bTrgF = new File(inTarget);
                trgLen = bTrgF.length();
            } catch (Exception ex) {
                Logger.LogException("While getting db size", ex);
            }
            Logger.LogMessage("Opening DB After Copying src size=" + Utils.GetFileSizeString(srcLen) + " trg file = " + Utils.GetFileSizeString(trgLen));
        } catch (Throwable ex) {
            Logger.LogError("Something went wrong while Copying DB. %1$s", Utils.GetException(ex));
        } finally {
            // Runs even after a Throwable, so callers always get the wrapper back open after a
            // copy attempt.
            open();
        }
        return retVal;
    }

    /**
     * Always returns a new Database. An existing instance is closed first, so two wrappers are not
     * left open on the same file; a close failure is logged, not thrown. Callers still holding the
     * old reference keep an object whose wrapper is closed.
     */
    public static Database CreateInstance(Context ctx) {
        // When old instance exists, close() is called.
        if (sInstance == null) {
            sInstance = new Database(ctx);
        } else {
            try {
                Logger.LogMessage("CreateInstance already has a DB!");
                sInstance.close();
            } catch (Throwable ex) {
                Logger.LogError("Could not close old instance of Database, Exception[%1$s]", Utils.GetException(ex));
            }
            sInstance = new Database(ctx);
        }
        return sInstance;
    }

    // Returns null until CreateInstance has been called.
    public static Database GetInstance() {
        return sInstance;
    }

    /**
     * Only the shared wrapper is closed. The helper object stays usable, and open reopens through
     * the same wrapper, which CopyDB and ImportDB rely on.
     */
    @Override
    public void close() {
        mDB.close();
    }

    /**
     * The log line shows whether the reopen really left the connection open.
     */
    public void open() {
        mDB.open();
        Logger.LogMessage("DB Open State: " + mDB.DB().isOpen());
    }

    /**
     * These three forward straight to the shared wrapper. Callers pair every beginTransaction with
     * endTransaction, and call setTransactionSuccessful in between only when the work should be
     * kept.
     */
    public void beginTransaction() {
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }
    
    /**
     * Upgrades run only when the stored number is below kCurrDBVersion. A database at or above it
     * is left untouched.
     */
    private void CheckForUpgrades() {
        int currDBVer = mVerTable.getDBVersion();
        if (currDBVer < Database.kCurrDBVersion) {
            UpdateDBVersion(currDBVer);
        }
    }

    /**
     * Dispatches one step for the stored version, and the recursion through
     * UpdateDBVersion(String, int, String) walks the rest of the chain. Example: stored 70 runs
     * UpdateFrom70, which records 71 and runs UpdateFrom71, which records 72. Since 72 has no
     * case, nothing more runs. Stored versions below 33 are all treated as 33. A step that returns
     * without recording its number ends the chain there, and the next start resumes from that
     * step.
     */
    @SuppressWarnings("deprecation")
	void UpdateDBVersion(int currDBVer) {
        // Each UpdateFromN step records version N + 1, which re-enters this method for the next step
        switch(currDBVer < 33 ? 33 : currDBVer)
        {
            // A version with no matching case does nothing. This is what ends the chain once
            // kCurrDBVersion has been recorded, so each new step needs its own case here.
            case 33:
                UpdateFrom33();
                break;
            case 34:
                UpdateFrom34();
                break;
            case 35:
                UpdateFrom35();
                break;
            case 36:
                UpdateFrom36();
                break;
            case 37:
                UpdateFrom37();
                break;
            case 38:
                UpdateFrom38();
                break;
            case 39:
                UpdateFrom39();
                break;
            case 40:
                UpdateFrom40();
                break;
            case 41:
                UpdateFrom41();
                break;
            case 42:
                UpdateFrom42();
                break;
            case 43:
                UpdateFrom43();
                break;
            case 44:
                UpdateFrom44();
                break;
            case 45:
                UpdateFrom45();
                break;
            case 46:
                UpdateFrom46();
                break;
            case 47:
                UpdateFrom47();
                break;
			case 48:
				UpdateFrom48();
				break;
            case 49:
                UpdateFrom49();
                break;
            case 50:
                UpdateFrom50();
                break;
            case 51:
                UpdateFrom51();
                break;
            case 52:
                UpdateFrom52();
                break;
            case 53:
                UpdateFrom53();
                break;
            case 54:
                UpdateFrom54();
                break;
            case 55:
                UpdateFrom55();
                break;
            case 56:
                UpdateFrom56();
                break;
            case 57:
                UpdateFrom57();
                break;
            case 58:
                UpdateFrom58();
				break;
            case 59:
                UpdateFrom59();
                break;
            case 60:
                UpdateFrom60();
                break;
            case 61:
                UpdateFrom61();
                break;
            case 62:
                UpdateFrom62();
                break;
            case 63:
                UpdateFrom63();
                break;
            case 64:
                UpdateFrom64();
                break;
            case 65:
                UpdateFrom65();
                break;
            case 66:
                UpdateFrom66();
                break;
            case 67:
                UpdateFrom67();
                break;
            case 68:
                UpdateFrom68();
                break;
            case 69:
                UpdateFrom69();
                break;
            case 70:
                UpdateFrom70();
                break;
            case 71:
                UpdateFrom71();
                break;
        }
    }
    
	 /**
	  * AddColumn logs a failure and returns false instead of throwing. The step therefore still
	  * records version 34 even when a column could not be added, for example because it already
	  * exists.
	  */
	 void UpdateFrom33() {
		 AddColumn(mDB,"Subjects","ReviewerUserID","nvarchar(128)", "''", false);
		 AddColumnFail(mDB,"ArchiveSubjects","ReviewerUserID","nvarchar(128)", "''", false);
		 UpdateDBVersion("1.32.0-0", 34, "Dana");
	 }
	 void UpdateFrom34() {
		 // Table creation is delegated to the helper, which knows the table's layout; the step
		 // only sequences it and records 35.
		 mAssignings.CreateTable();
		 UpdateDBVersion("1.32.0-1", 35, "Dana");
	 }

    void UpdateFrom35() {
        mSubjectActionLog.CreateTable();
        UpdateDBVersion("1.33.0-0", 36, "Dana");
    }
    void UpdateFrom36(){
        // Dropping before recreating discards every row already in the subject action log, and the
        // table is rebuilt in its current layout.
        mSubjectActionLog.DropTable();
        mSubjectActionLog.CreateTable();
        UpdateDBVersion("1.33.1-0", 37, "Dana");
    }
    void UpdateFrom37(){
        // Both columns get an empty-text default and NOT NULL, so existing attachment rows receive
        // '' rather than null.
        AddColumn(mDB,"SubjectAttachments","DeviceIndex","nvarchar(64)", "''", false);
        AddColumn(mDB,"SubjectAttachments","SurveyName","nvarchar(128)", "''", false);
        UpdateDBVersion("1.33.1-1", 38, "Ben");
    }
    void UpdateFrom38(){
        // Rebuilds SubjectAnswers and ArchiveSubjectAnswers through statements kept as string
        // resources, then runs the scores fix and creates the task action log, all in one
        // transaction. A failure part way is rolled back as a whole. Version 39 is recorded inside
        // the try, so on an exception nothing is recorded and the next start retries from 38. The
        // rest of the chain also runs before this method's endTransaction is reached.
        try{
            mDB.beginTransaction();
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_DropIndex,"SubjectAnswers"));
            // The same seven statements run for each table. The table name is the first format
            // argument and the temporary name the second, so the live and archive tables each use
            // their own temporary copy.
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_1_Alter, "SubjectAnswers", "SubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_2_Create, "SubjectAnswers"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_3_Insert, "SubjectAnswers", "SubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_4_Drop, "SubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_CreateIndex,"SubjectAnswers"));
            mDB.execSQL(mContext.getString(R.string.SQL_UpgradeTo39_SubjectAnswers_FixBit,"SubjectAnswers"));
            
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_DropIndex,"ArchiveSubjectAnswers"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_1_Alter, "ArchiveSubjectAnswers", "ArchiveSubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_2_Create, "ArchiveSubjectAnswers"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_3_Insert, "ArchiveSubjectAnswers", "ArchiveSubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_UpgradeTo39_Part_4_Drop, "ArchiveSubjectAnswersTempNow"));
            mDB.execSQL(mContext.getString(R.string.SQL_SubjectAnswers_CreateIndex,"ArchiveSubjectAnswers"));
            mDB.execSQL(mContext.getString(R.string.SQL_UpgradeTo39_SubjectAnswers_FixBit,"ArchiveSubjectAnswers"));
            
            // The scores statement takes no table argument and runs once, after both answer tables
            // have been rebuilt.
            mDB.execSQL(mContext.getString(R.string.SQL_UpgradeTo39_SubjectScores_FixBit));
            mTaskActionLog.CreateTable();
            
            // Marked successful before the chain continues, so the rebuild is kept even if a later
            // step fails.
            mDB.setTransactionSuccessful();    
            UpdateDBVersion("1.33.2-0", 39, "Chris");
        } catch (Exception ex) {
            Logger.LogException("Exception in UpdateFrom38", ex);
        } finally {
            mDB.endTransaction();
        }
    }

    void UpdateFrom39(){
        // SQLite accepts any declared type name and applies its own affinity rules, so
        // UNIQUEIDENTIFIER is stored as written with an empty-text default.
        AddColumn(mDB,"SubjectAttachments","ClientAssignedID","UNIQUEIDENTIFIER", "''", false);
        UpdateDBVersion("1.33.2-1", 40, "Chris");
    }

    void UpdateFrom40(){
        // SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column. That is why
        // every call here with inAllowNull false supplies one, -1 in this case, for live and
        // archived subjects alike.
        AddColumn(mDB,"Subjects","DeviceID","INTEGER", "-1", false);
        AddColumn(mDB,"ArchiveSubjects","DeviceID","INTEGER", "-1", false);
        UpdateDBVersion("1.33.3-0", 41, "Chris");
    }

    void UpdateFrom41(){
        AddColumn(mDB,"Users","OrgPropsPassword","NVARCHAR(40)", "''", false);
        UpdateDBVersion("1.33.4-0", 42, "Chris");
    }

    void UpdateFrom42(){
        AddColumn(mDB,"SubjectAttachments","IterationValue","NVARCHAR(128)", "''", false);
        UpdateDBVersion("1.33.5-0", 43, "Chris");
    }

    void UpdateFrom43(){
        mAppVersion.CreateTable();
        UpdateDBVersion("1.33.6-0", 44, "Chris");
    }

    void UpdateFrom44(){
        // Existing users start with 0 recorded attempts and -1 as the allowed amount.
        AddColumn(mDB,"Users","LoginAttempts","INTEGER", "0", false);
        AddColumn(mDB,"Users","LoginAttemptsAllowedAmount","INTEGER", "-1", false);
        UpdateDBVersion("1.33.7-0", 45, "Chris");
    }

    void UpdateFrom45(){
        AddColumn(mDB,"Users","HashedPasswordAlt","NVARCHAR(60)", "''", false);
        UpdateDBVersion("1.33.8-0", 46, "Chris");
    }

    void UpdateFrom46(){
        AddColumn(mDB,"Subjects","ClientDuration","Integer", "-1", false);
        AddColumn(mDB,"ArchiveSubjects","ClientDuration","Integer", "-1", false);
        UpdateDBVersion("1.33.9-0", 47, "Chris");
    }

    void UpdateFrom47(){
        // Creates the table used by SaveProfileVersion, GetProfileVersion and
        // ResetProfileVersions.
        mProfileVersion.CreateTable();
        UpdateDBVersion("1.33.10-0", 48, "Eve");
    }

    void UpdateFrom48(){
        // Creates the table behind SetGlobal, GetGlobal and the other per-survey, per-user key and
        // value methods.
        mGlobals.CreateTable();
        UpdateDBVersion("1.33.11-0", 49, "Eve");
    }

    void UpdateFrom49() {
        AddColumn(mDB, "Subjects", "DeviceIMEI", "NVARCHAR(50)", "''", false);
        AddColumn(mDB, "ArchiveSubjects", "DeviceIMEI", "NVARCHAR(50)", "''", false);
        UpdateDBVersion("1.33.12-0", 50, "Eve");
    }

    void UpdateFrom50() {
        AddColumn(mDB, "Subjects", "QualityControlFlag", "INTEGER", "0", false);
        AddColumn(mDB, "ArchiveSubjects", "QualityControlFlag", "INTEGER", "0", false);
        // Nullable columns pass the literal text null as their default. That yields DEFAULT null
        // with no NOT NULL clause, so existing rows hold NULL.
        AddColumn(mDB, "Subjects", "QualityControlComment", "NVARCHAR(1000)", "null", true);
        AddColumn(mDB, "ArchiveSubjects", "QualityControlComment", "NVARCHAR(1000)", "null", true);

        UpdateDBVersion("1.33.13-0", 51, "Eve");
    }

    void UpdateFrom51() {
        AddColumn(mDB, "Subjects", "LastModifiedTime", "TIMESTAMP", "null", true);
        AddColumn(mDB, "ArchiveSubjects", "LastModifiedTime", "TIMESTAMP", "null", true);
        AddColumn(mDB, "Subjects", "LastModifiedUserID", "NVARCHAR(128)", "null", true);
        AddColumn(mDB, "ArchiveSubjects", "LastModifiedUserID", "NVARCHAR(128)", "null", true);

        UpdateDBVersion("1.33.14-0", 52, "Chris");
    }

    void UpdateFrom52(){
        // The sync record table comes first, then the SyncKey columns on the four tables whose
        // rows MarkSynced, RestoreSync and RemoveSync act on.
        mSubjectSyncs.CreateTable();
        // Produces 'alter table Subjects add SyncKey UNIQUEIDENTIFIER DEFAULT null '. Every
        // existing subject therefore has a null SyncKey, which GetFilterSyncKey treats as not
        // stamped.
        AddColumn(mDB,"Subjects","SyncKey","UNIQUEIDENTIFIER", "null", true);
        AddColumn(mDB,"SubjectAttachments","SyncKey","UNIQUEIDENTIFIER", "null", true);
        AddColumn(mDB,"Tasks","SyncKey","UNIQUEIDENTIFIER","null", true);
        AddColumn(mDB,"UserTasks","SyncKey","UNIQUEIDENTIFIER", "null", true);

        // Supervisor state and comment start as NULL and are later written by
        // UpdateSubjectSupervisorState.
        AddColumn(mDB,"Subjects","SupervisorState","INTEGER", "null", true);
        AddColumn(mDB,"Subjects","SupervisorComment","NVARCHAR(256)", "null", true);

        // The default is the surveyor type's numeric value converted to text, so every existing
        // user row becomes a surveyor.
        AddColumn(mDB,"Users","UserType","Integer", XMLConvert.ToString(eUserType.Surveyor.getValue()), false);

        UpdateDBVersion("1.33.15-0", 53, "Chris");
    }


    void UpdateFrom53(){
        // This repeats the CreateTable call from UpdateFrom52. The message warns that it may fail
        // on databases that already have the table.
        Logger.LogMessage("SubjectSyncs CreateTable might throw an exception, this is expected and can be ignored");
        mSubjectSyncs.CreateTable();
        AddColumn(mDB,"Subjects","CustomColumnsAsString","NTEXT", "null", true);
        AddColumn(mDB,"ArchiveSubjects","CustomColumnsAsString","NTEXT", "null", true);
        UpdateDBVersion("1.33.16-0", 54, "Chris");
    }

    void UpdateFrom54(){
        // Only the task action log gains a SubjectID column; it is nullable, so older log lines
        // keep NULL.
        AddColumn(mDB,"TaskActionLog","SubjectID","Integer", "null", true);
        UpdateDBVersion("1.33.17-0", 55, "Finn");
    }

    void UpdateFrom55(){
        // Creates the table used by InsertLocationProps, GetLocationProps and
        // DeleteAllLocationProps.
        mLocationProps.CreateTable();
        UpdateDBVersion("1.33.18-0", 56, "Finn");
    }

    void UpdateFrom56(){
        // Both flag columns allow null but default to 0, so existing surveys read 0.
        AddColumn(mDB,"Surveys","SurveyFlags2","Integer", "0", true);
        AddColumn(mDB,"Surveys","SurveyFlags3","Integer", "0", true);
        UpdateDBVersion("1.33.19-0", 57, "Finn");
    }

    void UpdateFrom57(){
        AddColumn(mDB,"Users","FirstName","NVARCHAR(128)", "null", true);
        AddColumn(mDB,"Users","LastName","NVARCHAR(128)", "null", true);
        UpdateDBVersion("1.33.20-0", 58, "Finn");
    }

    void UpdateFrom58(){
       AddColumn(mDB,"Subjects","LastModifiedMediaTime","TIMESTAMP", "null", true);
       AddColumn(mDB,"ArchiveSubjects","LastModifiedMediaTime","TIMESTAMP", "null", true);
       AddColumn(mDB,"Subjects","MediaUploadedTime","TIMESTAMP", "null", true);
       AddColumn(mDB,"ArchiveSubjects","MediaUploadedTime","TIMESTAMP", "null", true);
       UpdateDBVersion("1.33.21-0", 59, "Finn");
    }

    void UpdateFrom59(){
        // The three assigning columns start as NULL for assignings already stored.
        AddColumn(mDB,"Assignings","Version","Integer", "null", true);
        AddColumn(mDB,"Assignings","SurveyName","NVARCHAR(120)", "null", true);
        AddColumn(mDB,"Assignings","Flags","Integer", "null", true);
        UpdateDBVersion("1.33.22-0", 60, "Finn");
    }

    void UpdateFrom60(){
        // Existing users default to 0 in the bit column.
        AddColumn(mDB,"Users","IsCachedUser","bit", "0", true);
        UpdateDBVersion("1.33.23-0", 61, "Finn");
    }

    void UpdateFrom61(){
        // TaskData is added to both task tables, because tasks move between them in
        // MoveTaskToUserTask and MoveUserTasksToTasks.
        AddColumn(mDB,"Tasks","TaskData","NVARCHAR(256)", "null", true);
        AddColumn(mDB,"UserTasks","TaskData","NVARCHAR(256)", "null", true);
        UpdateDBVersion("1.33.24-0", 62, "Finn");
    }

    void UpdateFrom62(){
        // Flags2 is NOT NULL with default 0 on both live and archived subjects.
        AddColumn(mDB,"Subjects","Flags2","Integer", "0", false);
        AddColumn(mDB,"ArchiveSubjects","Flags2","Integer", "0", false);
        UpdateDBVersion("1.33.25-0", 63, "Chris");
    }

    void UpdateFrom63(){
        AddColumn(mDB,"Users","OrgPropsFlags2","INTEGER", "0", false);
        AddColumn(mDB,"Users","ServerFeatureVersion","INTEGER", "-1", false);
        UpdateDBVersion("1.33.26-0", 64, "Chris");
    }

    void UpdateFrom64(){
        // Not a schema change: this step turns the suggestions preference on for every upgrading
        // install, and commits it synchronously before recording 65.
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prf.edit();
        edit.putBoolean(mContext.getString(R.string.preference_key_useSuggestions), true);
        edit.commit();
        UpdateDBVersion("1.33.27-0", 65, "Finn");
    }

    void UpdateFrom65() {
        // Existing server attachment headers get length -1.
        AddColumn(mDB,"SrvAttachHeaders", "Length", "INTEGER", "-1", false);
        UpdateDBVersion("1.33.28-0", 66, "Chris");
    }

    void UpdateFrom66(){
        // Existing surveys get -1 for the location store ID.
        AddColumn(mDB, "Surveys", "LocationStoreID", "Integer", "-1", true);
        UpdateDBVersion("1.33.29-0", 67, "Chris");
    }

    void UpdateFrom67() {
        // Existing users get an empty text, not null, for the list column.
        AddColumn(mDB, "Users", "IgnoreFakeGPSList", "NTEXT", "''", false);
        UpdateDBVersion("1.33.30-0", 68, "Chris");
    }

    void UpdateFrom68() {
        // Creates the SubjectHeaders table, which DeleteSubjectAndDetails fills when subjects are
        // moved out of Subjects after sending.
        mSubjectHeaders.CreateTable();
        UpdateDBVersion("1.33.31-0", 69, "Chris");
    }

    void UpdateFrom69(){
        // These defaults are quoted, so the clause gives the text '-1'. SQLite's INTEGER affinity
        // converts integer-looking text, so the value stored is the integer -1.
        AddColumn(mDB,"Subjects","CanceledOut", "INTEGER", "'-1'", false);
        AddColumn(mDB,"Subjects","ExceededQuota", "INTEGER", "'-1'", false);
        AddColumn(mDB,"Subjects","LastVisitedQuesID", "INTEGER", "'-1'", false);

        AddColumn(mDB,"ArchiveSubjects","CanceledOut", "INTEGER", "'-1'", false);
        AddColumn(mDB,"ArchiveSubjects","ExceededQuota", "INTEGER", "'-1'", false);
        AddColumn(mDB,"ArchiveSubjects","LastVisitedQuesID", "INTEGER", "'-1'", false);

        // The SubjectHeaders table created in step 68 gets two of the same columns, which keeps
        // InsertFromSubjects able to carry them across.
        AddColumn(mDB,"SubjectHeaders","CanceledOut", "INTEGER", "'-1'", false);
        AddColumn(mDB,"SubjectHeaders","ExceededQuota", "INTEGER", "'-1'", false);
        UpdateDBVersion("1.33.32-0", 70, "Chris");

    }

    void UpdateFrom70() {
        // Creates the table behind InsertWebInstanceProps and GetWebInstanceProp.
        mWebInstanceProps.CreateTable();
        UpdateDBVersion("1.33.33-0", 71, "Chris");
    }

    void UpdateFrom71() {
        // The last step at present: it records exactly kCurrDBVersionName and kCurrDBVersion,
        // which ClearDatabase also writes.
        mSurveyorMeasurements.CreateTable();
        UpdateDBVersion("1.33.34-0", 72, "Chris");
    }

    /**
     * The version row is written before the next step runs. If something fails later in the chain,
     * the next start resumes after this step rather than repeating it.
     */
    void UpdateDBVersion(String inVersion,int inNumber, String inPerson) {
        mVerTable.Insert(inVersion, inNumber, inPerson);
        UpdateDBVersion(inNumber);
    }



    /**
     * Creates every table and writes the current version directly, so a fresh database never runs
     * the UpdateFromN steps. A table added by a new step must also be created here, or fresh
     * installs would lack it.
     */
    public void ClearDatabase() {
        mBucketSubjects.CreateTable();
        mInstanceBuckets.CreateTable();
        mDeviceGeneralSettings.CreateTable();
        mDeviceIndex.CreateTable();
        mMiscData.CreateTable();

        mSrvAttachHeaders.CreateTable();
        mSubjectAttachments.CreateTable();
        mSubjectLocations.CreateTable();

        mSubjects.CreateTable();
        mSubjectAnswers.CreateTable();
        mSubjectScores.CreateTable();
              
        mSurveyors.CreateTable();
        mTaskBatches.CreateTable();
        mTasks.CreateTable();
        mUsers.CreateTable();
        mUserTasks.CreateTable();
        mVerTable.CreateTable();
        mSurveys.CreateTable();
        mAssignings.CreateTable();

        mSubjectActionLog.CreateTable();
        mTaskActionLog.CreateTable();
        mAppVersion.CreateTable();
        mProfileVersion.CreateTable();
        mGlobals.CreateTable();
        mSubjectSyncs.CreateTable();
        mLocationProps.CreateTable();
        mSubjectHeaders.CreateTable();
        mWebInstanceProps.CreateTable();
        mSurveyorMeasurements.CreateTable();

        // Written last, after all tables exist, so a new database reports the current version only
        // once its tables are in place.
        mVerTable.Insert(kCurrDBVersionName, kCurrDBVersion, kCurrDBUpdater);
        
    }

    /**
     * SQLiteOpenHelper calls this only when the file did not exist. It just records that fact and
     * wraps the new database; table creation waits until the constructor has built the DE_
     * helpers.
     */
    @Override
    public void onCreate(SQLiteDatabase inDB) {
        Logger.LogMessage(R.string.ERROR_DB001I);
        mShouldCreate = true;
        mDB = new DBWrapper(inDB);
    }

    /**
     * Never reached while DATABASE_VERSION stays 1, since SQLiteOpenHelper calls it only when that
     * number rises. Upgrades run through CheckForUpgrades instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public boolean ReadMainSurveyResultCount(Guid inSurveyorID, RefObject<HashMap<Guid, Integer>> outDict) {
        return mSubjects.ReadMainSurveyResultCount(inSurveyorID, outDict);
    }

    /**
     * Saves a subject with its answers, scores, wait-for-parent flag and quota buckets in one
     * transaction. An existing subject (inIsNew false) has its scores and answers deleted and its
     * row updated. A new one is inserted, and the new ID is written back into inSubject. Failures
     * while inserting answers, scores or buckets are logged and do not stop the commit. Only an
     * exception outside those blocks, such as a zero ID in a debug build, rolls everything back.
     */
    public void HandleSubject(Subject inSubject, boolean inIsNew, boolean inWaitForParent, List<BucketSubject> inBucketSubjects, String inBucketsLog) {
        // When inIsNew is true ignore inSubject.ID and set Subject.ID to the new DB object ID
        boolean ok = false;
        try {
            int subjectId = inSubject.getID();
            mDB.beginTransaction();
            //delete current subject and update it
            if (!inIsNew) {
                // The old scores and answers are removed so the subject's full current set can be
                // inserted afresh below. An error from the answer delete is only reported to the
                // server log.
                mSubjectScores.Delete(inSubject.getID());
                RefObject<String> error = new RefObject<String>(null);
                mSubjectAnswers.Delete(inSubject.getID(), error);
                if(!DotNetToJavaStringHelper.isNullOrEmpty(error.argvalue)){
                    ServerLogManager.GetInstance().AddServerLog("Error deleting SubjectAnswers. SurveyID[%1$s], SurveyorID[%2$s], SubjectID[%3$s]", inSubject.getSurveyID(),inSubject.getSurveyorID(), inSubject.getID());
                }
                mSubjects.Update(inSubject);
                if(inSubject.getCompleted()){
                    mSubjects.SetCompleted(SubjectHeader.FromSubject(inSubject), true);
                }
            }
            if (inIsNew) {
                subjectId = mSubjects.Insert(inSubject);
            }
            // In debug builds a zero ID aborts the save. The throw reaches the outer catch, ok
            // stays false, and the transaction rolls back.
            if ((GenInfo.IsDebug()) && (subjectId == 0)) {
                Logger.LogError("SUBJECT WITH 0");
                throw new Exception("SUBJECT WITH 0");
            }
            // set the ID to the new Object (only relevant for inIsNew)
            inSubject.setID(subjectId);
            // Handle every question in the subject's list
            try {
                SubjectAnswers bSubjectAnswers = inSubject.getSubjectAnswers();
                DatabaseUtils.InsertHelper ih = null;
                if ((bSubjectAnswers != null) && (bSubjectAnswers.size() > 0)) {
                    // One InsertHelper is reused for every answer. The column index map is taken
                    // from the first answer, so all answers are bound through that same map.
                    ih = new DatabaseUtils.InsertHelper(mDB.DB(), "SubjectAnswers");
                    Hashtable<String, Integer> columns = bSubjectAnswers.get(0).GetInsertHelperColumns(false, ih);
                    for (SubjectAnswer currAnswer : bSubjectAnswers) {
                        long ret;
                        try {
                            if ((GenInfo.IsDebug()) && (currAnswer.mSubjectID == 0)) {
                                Logger.LogError("SUBJECTANSWER WITH 0");
                                throw new Exception("SUBJECTANSWER WITH 0");
                            }
                            // prepareForInsert starts a fresh row each time, so values bound for
                            // one answer do not carry over to the next.
                            ih.prepareForInsert();
                            currAnswer.SetInsertHelperValues(false, ih, columns);
                            ret = ih.execute();
                        } catch (Exception bEx) {
                            Logger.LogError(R.string.ERROR_DESANS005E, Utils.GetException(bEx));
                            ret = -1;
                        }
                        // The recovery runs only when the failed answer has a non-positive subject
                        // ID. If the subject's own ID is also not positive, the subject is
                        // inserted again and the new ID is set on inSubject. The answer is then
                        // retried once, and a second failure is only logged.
                        if (ret == -1) {
                            try {
                                ServerLogManager.GetInstance().AddServerLog("SubjectAnswer with SubjectID = %s failed to insert", currAnswer.mSubjectID);
                                if ((currAnswer.mSubjectID <= 0)) {
                                    ServerLogManager.GetInstance().AddServerLog("SubjectAnswer with SubjectID = %s", currAnswer.mSubjectID);
                                    if (subjectId <= 0) {
                                        ServerLogManager.GetInstance().AddServerLog("Subject with SubjectID = %s", subjectId);
                                        subjectId = mSubjects.Insert(inSubject);
                                    }
                                    inSubject.setID(subjectId);
                                    ih.prepareForInsert();
                                    currAnswer.SetInsertHelperValues(false, ih, columns);
                                    ret = ih.execute();
                                    if (ret == -1) {
                                        ServerLogManager.GetInstance().AddServerLog("SubjectAnswer with SubjectID = %s failed to insert again", currAnswer.mSubjectID);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.LogException("Database::AddSubject while trying to fix subject", ex);
                            }
                        }
                    }
                }
                // Closed after the loop even when some answers failed; a close error is only
                // logged.
                if (ih != null) {
                    try {
                        ih.close();
                    } catch (Exception ex) {
                        Logger.LogError(R.string.ERROR_DB003E, Utils.GetException(ex));
                    }
                }
            } catch (Exception bEx) {
                Logger.LogError(R.string.ERROR_DB003E, Utils.GetException(bEx));
            }
            try {
                mSubjectScores.Insert(inSubject.getSubjectScores());
            } catch (Exception bEx) {
                Logger.LogError(R.string.ERROR_DB004E, Utils.GetException(bEx));
            }
            // The wait-for-parent flag is set only for new subjects, and only when inWaitForParent
            // is true.
            if (inIsNew) {
                if (inWaitForParent) {
                    mSubjects.SetWaitForParent(inSubject, true);
                }
            }
            if (inBucketSubjects != null) {
                try {
                    RefObject<Integer> deletedCount = new RefObject<Integer>(-1);
                    boolean ret = true;
                    // For a filtered-out subject the buckets are still updated, but no subject log
                    // line is written. Otherwise a QuotaCapture or QuotaCaptureFailed line is
                    // written when a bucket log text was given or at least one old bucket row was
                    // deleted (deletedCount above 0).
                    if (inSubject.getWasFilteredOut()) {
                        BucketManager.GetInstance().UpdateBucketsForSubject(inBucketSubjects, subjectId, deletedCount);
                    } else {
                        ret = BucketManager.GetInstance().UpdateBucketsForSubject(inBucketSubjects, subjectId, deletedCount);
                        if ((!DotNetToJavaStringHelper.isNullOrEmpty(inBucketsLog)) || (deletedCount.argvalue > 0)) {
                            SubjectLogManager.GetInstance().AddLog(ret ? SubjectLogManager.eSubjectLogAction.QuotaCapture : SubjectLogManager.eSubjectLogAction.QuotaCaptureFailed, inSubject.getSurveyID(), inSubject.GetDisplayDeviceIndex(), inBucketsLog);
                        }
                    }
                }  catch (Exception bEx) {
                    Logger.LogError(R.string.ERROR_DB019E, Utils.GetException(bEx));
                }
            }
            // The progress report is queued inside the transaction, and it is queued even when the
            // bucket update failed.
            UploadManager.GetInstance().AddSubjectProgressReport(inSubject, false);
            ok = true;
        } catch (Exception e) {
            Logger.LogError(R.string.ERROR_DB006E, Utils.GetException(e));
        } finally {
            // Committed only when the try reached its end; an early exception also rolls back the
            // subject row.
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }
    }

    public boolean AppendSubjectFlags(Subject inSubject, eSubjectFlags inFlag) {
        return mSubjects.AppendSubjectFlag(inSubject, inFlag);
    }

    /**
     * Sets the completion flag and removes junk answers (with inKeepAllVisitedAnswers passed to
     * DeleteJunk) as one unit. Both must return true for the transaction to commit; otherwise
     * neither change is kept and false is returned.
     */
    public boolean SetCompleted(SubjectHeader inSubjectHeader, boolean inKeepAllVisitedAnswers, boolean inCompleted) {
        boolean retVal = false;
        mDB.beginTransaction();
        if (mSubjects.SetCompleted(inSubjectHeader, inCompleted)) {
            if (mSubjectAnswers.DeleteJunk(inSubjectHeader.ID, inKeepAllVisitedAnswers)) {
                mDB.setTransactionSuccessful();
                retVal = true;
            }
        }
        mDB.endTransaction();
        return retVal;
    }


    /**
     * inIncludeMarked true drops the InProgress condition, while false counts only subjects with
     * InProgress = 'false'. Completion is joined with OR to Status = ObserverInProgress. So
     * inCompleted false counts subjects that are not completed or are still in observer progress,
     * and inCompleted null leaves only the status test.
     */
    public int GetSubjectsCount(boolean inIncludeMarked, Guid inSurveyID, Guid inSurveyorID, Boolean inWaitForParent, Integer inParentID, Boolean inCompleted) {
        return GetResultsCount(inSurveyID, inSurveyorID, (inIncludeMarked ? null : false), inWaitForParent, inParentID, inCompleted, true, false);
    }

    public ArrayList<SubjectHeader> GetSubjectHeaders(Guid inSurveyID, Guid inSurveyorID, Integer inSubjectID, Boolean inWaitForParent,
                                                      Integer inParentID, boolean inFromArchive) {
        // Passes inMarked false, so subjects currently flagged InProgress, for example while a
        // chunk is being sent, are left out.
        String filter = GetResultsFilter(inSurveyID, inSurveyorID, inSubjectID, null, null, false, inWaitForParent, inParentID, null, null, false);
        return mSubjects.GetSubjectHeaders(filter, inFromArchive);
    }

    public ArrayList<SubjectHeader> GetSubjectHeadersSilent(Guid inSurveyID, Guid inSurveyorID) {
        // No InProgress, parent or completion conditions: every header in SubjectHeaders for the
        // survey and surveyor, or all headers when both are Guid.Empty.
        String filter = GetResultsFilter(inSurveyID, inSurveyorID, null, null, null, null, null, null, null, null, false);
        return mSubjectHeaders.GetSubjectHeaders(filter);
    }

    public int GetSubjectIDByAssigning(Guid inSurveyorID, Assigning inAss) {
        String filter = CreateAssigningFilter(inSurveyorID, (int)inAss.getInstanceID(), inAss.getSubjStoreID(), inAss.getSubSubjStoreID(), inAss.getUserUnique());
        return mSubjects.GetSubjectIDFilter(inAss.getSurveyID(), filter);
    }

    public int GetCompletedSubjectsCountByAssigning(Guid inSurveyorID, Assigning inAss) {
        // The full clause, including the where keyword, is built here because
        // mSubjects.GetResultsCount takes it in that form, as the other count methods below also
        // pass it.
        String filter = "where " + CreateAssigningFilter(inSurveyorID, (int)inAss.getInstanceID(), inAss.getSubjStoreID(), inAss.getSubSubjStoreID(), inAss.getUserUnique()) + " and Completed = 'true'";
        return mSubjects.GetResultsCount(filter);
    }

    /**
     * Example: surveyor G, instance 12, stores A and B and user unique u give SurveyorID = 'G' and
     * InstanceID = 12 and SubjStoreID = 'A' and SubSubjStoreID = 'B' and  UserUnique = 'u'. A null
     * string argument becomes the text 'null' inside the quotes.
     */
    String CreateAssigningFilter(Guid inSurveyorID, Integer inInstanceID, String inSubjStoreID, String inSubSubjStoreID, String inUserUnique) {
        return String.format("SurveyorID = '%s' and InstanceID = %s and SubjStoreID = '%s' and SubSubjStoreID = '%s' and  UserUnique = '%s'",
                inSurveyorID.toString(), inInstanceID.toString(), inSubjStoreID, inSubSubjStoreID, inUserUnique);
    }

    public boolean SetSubjectExcluded(int inSubjectID, boolean inExclude) {
        return mSubjects.SetSubjectExcluded(inSubjectID, inExclude);
    }

    /**
     * Returns false while the subject is in progress. Otherwise it only remembers the ID, and
     * nothing is deleted until DeleteDeletedSubject runs.
     */
    public boolean SetSubjectDeleted(int inSubjectID) {
        boolean retVal = false;
        if (!mSubjects.IsSubjectInProgress(inSubjectID)) {
            retVal = true;
            mDeletedSubjectID = inSubjectID;
        }
        return retVal;
    }

    /**
     * Deletes the remembered subject through DeleteResults with empty survey and surveyor IDs, so
     * only the SubjectID condition applies. The ID is cleared only when that call returns true, so
     * a failed delete can be retried.
     */
    public boolean DeleteDeletedSubject() {
        boolean retVal = false;
        if (mDeletedSubjectID != -1) {
            if (DeleteResults(Guid.Empty, Guid.Empty, false, new int[]{mDeletedSubjectID}, null, null, -1, -1, false, false, false, null)) {
                retVal = true;
                mDeletedSubjectID = -1;
            }
        }
        return retVal;
    }

    public boolean SelSubjectIDServerID(int[] inServerIDs, HashMap<Integer, Integer> ioDicSubjectIDServerID) {
        return mSubjects.SelSubjectIDServerID(inServerIDs, ioDicSubjectIDServerID);
    }

    /**
     * inOnlyMarked is true, so only listed subjects of that survey that are currently flagged
     * InProgress are removed.
     */
    public void DeleteDeletedSurveyResults(Guid inSurveyID, int[] inSubjectsToDelete) {
        DeleteResults(inSurveyID, Guid.Empty, true, inSubjectsToDelete, null, null, -1, -1, false, false, false, null);
    }


    /**
     * Matches rows by server ID and requests a deletion progress report (inAddSPR true) for each
     * deleted subject that has a server ID.
     */
    public void DeleteServerResults(int[] inSubjectToDelete) {
        DeleteResults(Guid.Empty, Guid.Empty, false, null, null, inSubjectToDelete, -1, -1, false, false, true, null);
    }

    /**
     * Builds the WHERE body for DeleteResults and GetSubjectInfosFromSubjects, with
     * Subjects-qualified columns. It always starts by excluding mSubjects.mExcludedSubjectID. It
     * returns true only when at least one further condition was added, so callers never run with
     * the exclusion alone, which would match every other subject. Example: survey S with inSubjID
     * {3, 8} gives the exclusion AND (Subjects.SubjectID in (3, 8)) AND (Subjects.SurveyID = 'S'),
     * and returns true.
     */
    private boolean GetSubjectFilter(Guid inSurveyID, Guid inSurveyorID, boolean inOnlyMarked, int[] inSubjID, int[] inParentIDS, int[] inServerIDS,
                                     int inMinSubjectIdOffset, int inMaxSubjectIdOffset, boolean inKeepObserverInProgressNotCompleted, RefObject<String> outFilter){
        boolean retVal = false;
        outFilter.argvalue = String.format(" (Subjects.SubjectID <> %1$s)", mSubjects.mExcludedSubjectID);
        // Keeps subjects in ObserverInProgress status out of the match unless they are completed.
        if (inKeepObserverInProgressNotCompleted){
            outFilter.argvalue = outFilter.argvalue + String.format(" AND (Subjects.Status <> %1$s OR Subjects.Completed = 'true') ",
                    eSubjectStatus.ObserverInProgress.getValue());
            retVal = true;
        }
        // The ID range applies only when both ends are set; either end at -1 disables it.
        if (inMinSubjectIdOffset != -1 && inMaxSubjectIdOffset != -1) {
            outFilter.argvalue = outFilter.argvalue + String.format(" AND (Subjects.SubjectID >= %1$s) AND (Subjects.SubjectID <= %2$s) ", inMinSubjectIdOffset, inMaxSubjectIdOffset);
            retVal = true;
        }
        if(inSubjID != null && inSubjID.length > 0){
            outFilter.argvalue += String.format(" AND (Subjects.SubjectID in (%1$s))", Utils.Join(", ", inSubjID));
            retVal = true;
        }
        if(inParentIDS != null && inParentIDS.length > 0){
            outFilter.argvalue += String.format(" AND (Subjects.ParentSubjectID in (%1$s))", Utils.Join(", ", inParentIDS));
            retVal = true;
        }
        if(inServerIDS != null && inServerIDS.length > 0){
            outFilter.argvalue += String.format(" AND (Subjects.ServerID in (%1$s))", Utils.Join(", ", inServerIDS));
            retVal = true;
        }
        if (!inSurveyID.equals(Guid.Empty)){
            outFilter.argvalue = outFilter.argvalue + String.format(" AND (Subjects.SurveyID = '%1$s')", inSurveyID);
            retVal = true;
        }
        if (!inSurveyorID.equals(Guid.Empty)){
            outFilter.argvalue = outFilter.argvalue + String.format(" AND (Subjects.SurveyorID = '%1$s')", inSurveyorID);
            retVal = true;
        }
        if (inOnlyMarked){
            outFilter.argvalue = outFilter.argvalue + " AND (Subjects.InProgress = 'true')";
            retVal = true;
        }
        return retVal;
    }

    /**
     * Stamps the given subjects with inSyncKey, and then their attachments, which is how offline
     * uploads are recorded instead of deleting the rows. Attachments are stamped only if the
     * subject update reports success. Returns true and commits even when the array is null or
     * empty, in which case nothing is written.
     */
    public boolean MarkSynced(Guid inSyncKey, int[] inOriginalSubjectIDs) {
        boolean retVal = false;
        try {
            mDB.beginTransaction();
            if ((inOriginalSubjectIDs != null) && (inOriginalSubjectIDs.length > 0)) {
                // Attachments are only updated when the subjects were updated
                if (mSubjects.UpdateSyncKey(inSyncKey, inOriginalSubjectIDs)) {
                    mSubjectAttachments.UpdateSyncKey(inSyncKey, inOriginalSubjectIDs);
                }
            }

            retVal = true;
            mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB016E, Utils.GetException(ex));
        } finally {
            mDB.endTransaction();
        }
        return retVal;
    }

    /**
     * Deletes every subject matched by GetSubjectFilter, each through DeleteSubjectAndDetails with
     * up to three attempts. Each map entry from GetSubjectIDsByFilter gives the key used as the
     * subject ID and the value passed as inServerID, unless inReturnWires holds a wire for that
     * key, whose subject ID is passed instead. Returns false without touching anything when no
     * condition could be built. Otherwise it returns true whenever no exception escaped, even if
     * some subjects were still not deleted after three tries.
     */
    boolean DeleteResults(Guid inSurveyID, Guid inSurveyorID, boolean inOnlyMarked, int[] inSubjID, int[] inParentIDS, int[] inServerIDS,
                          int inMinSubjectIdOffset, int inMaxSubjectIdOffset, boolean inIgnoreObserverInProgress, boolean inMoveToSubjectHeaders,
                          boolean inAddSPR, Hashtable<Integer, SubjectReturnWire> inReturnWires) {
        boolean retVal = false;
        RefObject<String> filter = new RefObject<String>(null);
        if(GetSubjectFilter(inSurveyID, inSurveyorID, inOnlyMarked, inSubjID, inParentIDS, inServerIDS,
                            inMinSubjectIdOffset, inMaxSubjectIdOffset, inIgnoreObserverInProgress, filter)){
            try {
                mDB.beginTransaction();
                Hashtable<Integer, Integer> subjectIDsToDelete = mSubjects.GetSubjectIDsByFilter(filter.argvalue);
                if ((subjectIDsToDelete != null) && (subjectIDsToDelete.size() > 0))
                    for (Map.Entry<Integer, Integer> currSubject : subjectIDsToDelete.entrySet()) {
                        int retry = 0;
                        int subjectID = -1;
                        if ((inReturnWires != null) && inReturnWires.containsKey(currSubject.getKey())) {
                            subjectID = inReturnWires.get(currSubject.getKey()).getSubjectID();
                        }
                        if (subjectID == -1)
                            subjectID = currSubject.getValue();
                        // retry counts finished attempts: after attempts 0, 1 and 2 fail, ++retry
                        // reaches 3 and the loop stops.
                        do {
                            boolean ok = DeleteSubjectAndDetails(currSubject.getKey(), inSurveyID, inMoveToSubjectHeaders, subjectID, inAddSPR);
                            if (ok) {
                                break;
                            }
                        } while (++retry < 3);
                    }
                retVal = true;
                mDB.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.LogError(R.string.ERROR_DB007E, Utils.GetException(ex));
            } finally {
                mDB.endTransaction();
            }
        }
        return retVal;
    }

    /**
     * Looks a subject up by its unique number and deletes it with all details, without moving it
     * to headers or reporting it. A SyncedBySupervisor subject log line is written only when the
     * delete succeeds.
     */
    public boolean DeleteSyncedBySupervisor(Guid inSubjectUniqueNum){
        boolean retVal = true;
        RefObject<SubjectInfo> subjectInfo = new RefObject<SubjectInfo>(null);
        if(mSubjects.GetSubjectInfoByUniqueNum(inSubjectUniqueNum, subjectInfo)){
            if(DeleteSubjectAndDetails(subjectInfo.argvalue.SubjectID,subjectInfo.argvalue.SurveyID,false,-1,false)){
                SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncedBySupervisor, subjectInfo.argvalue.SurveyID,
                        Utils.GetSubjectDisplayDeviceIndex(subjectInfo.argvalue.SID,subjectInfo.argvalue.DeviceIndex),"");
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Deletes one subject's answers, scores and bucket rows, and finally the subject row, in its
     * own transaction. The subject row goes last so that, with inMoveToSubjectHeaders,
     * InsertFromSubjects can still copy it into SubjectHeaders under inServerID. Otherwise, with
     * inAddSPR and a known server ID, a deletion progress report is queued instead. If the answers
     * cannot be deleted nothing else is attempted. Any failure rolls back and writes a
     * DeleteSubjectFailed subject log line.
     */
    public boolean DeleteSubjectAndDetails(int subjectID, Guid inSurveyID, boolean inMoveToSubjectHeaders,
                                           int inServerID, boolean inAddSPR) {
        RefObject<String> error = new RefObject<String>(null);
        boolean retVal = true;
        String deviceIndex = "";
        try {
            mDB.beginTransaction();
            // Read before anything is deleted, so every failure message can still name the
            // subject's device index.
            deviceIndex = mSubjects.GetSubjectDeviceIndex(subjectID, error);
            if (mSubjectAnswers.Delete(subjectID, error)) {
                mSubjectScores.Delete(subjectID);
                RefObject<Integer> deletedCount = new RefObject<Integer>(-1);
                mBucketSubjects.Delete(new int[]{subjectID}, deletedCount);
                if (inMoveToSubjectHeaders) {
                    //insert to subject headers
                    String filter = GetResultsFilter(inSurveyID, Guid.Empty, subjectID, null, null, null, null, null, null, null, false);
                    mSubjectHeaders.InsertFromSubjects(filter, inServerID);
                } else if (inAddSPR && (inServerID != -1)) {
                    SubjectHeader header = new SubjectHeader();
                    header.ServerID = inServerID;
                    UploadManager.GetInstance().AddSubjectProgressReportDeleted(header, false);
                }
                // A failed delete of the subject row alone still rolls back the answers, scores
                // and buckets removed above.
                if (!mSubjects.Delete(subjectID, error)) {
                    ServerLogManager.GetInstance().AddServerLog("Failed Deleting Subject. DeviceIndex[%1$s]", deviceIndex);
                    retVal = false;
                }
            } else {
                ServerLogManager.GetInstance().AddServerLog("Failed Deleting SubjectAnswers. DeviceIndex[%1$s]", deviceIndex);
                retVal = false;
            }
        } catch (Exception ex) {
            ServerLogManager.GetInstance().AddServerLog("Failed DeleteSubjectAndDetails. DeviceIndex[%1$s]", deviceIndex);
            retVal = false;
        } finally {
            if (retVal) {
                mDB.setTransactionSuccessful();
            } else {
                try {
                    // Logging the failure must not hide it, so errors from the subject log are
                    // swallowed and endTransaction still runs.
                    SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.DeleteSubjectFailed, inSurveyID, deviceIndex, String.format("SubjectID[%1$s]", subjectID));
                } catch (Exception ex) {
                }
            }
            mDB.endTransaction();
        }
        return retVal;
    }

    /**
     * When silent attachments should be counted the mask is 0, so (flags & 0) = 0 holds for every
     * row. Otherwise any row whose flags contain the IsSilentRecording bit gives a non-zero AND
     * and is left out. Survey and surveyor conditions are added only for non-empty IDs.
     */
    public int GetAttachmentsCount(Guid inSurveyID, Guid inSurveyorID) {
        String filter = String.format(" (flags & %1$s) = 0", GenInfo.getShowSilentAttachmentsCount() ? 0 : eResultAttachmentFlags.IsSilentRecording.getValue());
        if (!inSurveyID.equals(Guid.Empty)) {
            filter = filter + String.format(" AND (SurveyID = '%s')", inSurveyID);
        }
        if (!inSurveyorID.equals(Guid.Empty)) {
            filter = filter + String.format(" AND (SurveyorID = '%s')", inSurveyorID);
        }
        return mSubjectAttachments.GetAllAttachmentsCount(filter);
    }

    public int GetSubjectAttachmentsCountForQuestion(int inSubjectID, int inQuestionID, String inIterationValue) {
        // IterationValue is compared as quoted text, so a null argument is matched against the
        // string 'null'.
        return mSubjectAttachments.GetAllAttachmentsCount(String.format("SubjectID = %1$s and QuestionID = %2$s and IterationValue = '%3$s'", inSubjectID, inQuestionID, inIterationValue));
    }

    // The filter limits the count by SurveyID and/or SurveyorID; an empty filter counts every attachment
    public boolean GetAttachmentCountByType(Guid inSurveyID, Guid inSurveyorID, RefObject<Integer> outPendingSubject, RefObject<Integer> outReadyToSend, RefObject<Integer> outPendingUploadComplete) {
        // Example: both IDs set give (SurveyID = 'S') and (SurveyorID = 'U'); only a surveyor
        // gives (SurveyorID = 'U') with no leading and.
        String filter = "";
        if (!inSurveyID.equals(Guid.Empty)) {
            filter += String.format("(SurveyID = '%s')", inSurveyID);
        }
        if (!inSurveyorID.equals(Guid.Empty)) {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(filter)) {
                filter += " and ";
            }
            filter += String.format("(SurveyorID = '%s')", inSurveyorID);
        }
        return mSubjectAttachments.GetAttachmentCountByType(filter, outPendingSubject, outReadyToSend, outPendingUploadComplete);
    }

    /**
     * Counts unfinished subjects (Completed = 'false') for the survey and surveyor. A subject with
     * a server ID (ServerID not -1) counts only while its FirstTimeOpenedAfterReturned flag is
     * clear. inSubjectIDToIgnore, when not -1, leaves out that one subject.
     */
    public int GetResultCountConcurrent(Guid inSurveyID, Guid inSurveyorID, int inSubjectIDToIgnore) {
        String filter = " where " + GetResultsFilter(inSurveyID, inSurveyorID, null, null, null, null, null, null, false, null, false);
        filter = filter + String.format(" AND (ServerID = -1 OR (Flags & %1$s) = 0 ) ", eSubjectFlags.FirstTimeOpenedAfterReturned.getValue());
        if (inSubjectIDToIgnore != -1) {
            filter = filter + String.format(" AND SubjectID <> %1$s ", inSubjectIDToIgnore);
        }
        return mSubjects.GetResultsCount(filter);
    }

    public int GetResultsCountWithSilent(Guid inSurveyID, Guid inSurveyorID) {
        String filter = " where " + GetResultsFilter(inSurveyID, inSurveyorID, null, null, null, null, null, null, null, null, false);
        // Adds live subjects and those already moved to SubjectHeaders, applying the same filter
        // to both tables.
        return mSubjects.GetResultsCount(filter) + mSubjectHeaders.GetResultsCount(filter);
    }

    public int GetResultsCountSilent(Guid inSurveyID, Guid inSurveyorID) {
        String filter = " where " + GetResultsFilter(inSurveyID, inSurveyorID, null, null, null, null, null, null, null, null, false);
        return mSubjectHeaders.GetResultsCount(filter);
    }

    public int GetResultsCount(Guid inSurveyID, Guid inSurveyorID, Boolean inMarked, Boolean inWaitForParent, Integer inParentID, Boolean inCompleted, Boolean inCompleteIncludeInProgress, boolean inCompleteAnd) {
        String filter = " where " + GetResultsFilter(inSurveyID, inSurveyorID, null, null, null, inMarked, inWaitForParent, inParentID, inCompleted, inCompleteIncludeInProgress, inCompleteAnd);
        return mSubjects.GetResultsCount(filter);
    }

    /**
     * Builds an unqualified WHERE body, without the where keyword, that starts with (1 = 1) so
     * every optional part can begin with AND. Boolean values go in through %b as 'true' or
     * 'false', matching the text compared elsewhere in this file, for example InProgress = 'true'.
     * A null argument skips its condition. Example: survey S, subject 5 and inMarked true give (1
     * = 1) AND (InProgress ='true') AND (SubjectID = 5) AND (SurveyID = 'S').
     */
    private String GetResultsFilter(Guid inSurveyID, Guid inSurveyorID, Integer inSubjectID, Integer inMinSubjectIdOffset, Integer inMaxSubjectIdOffset, Boolean inMarked,
                                                 Boolean inWaitForParent, Integer inParentID, Boolean inCompleted, Boolean inCompleteIncludeInProgress, boolean inCompleteAnd) {
        String filter = " (1 = 1) ";
        if (inMarked != null) {
            filter += String.format(" AND (InProgress ='%b') ", inMarked);
        }
        if (inSubjectID != null) {
            filter += String.format(" AND (SubjectID = %1$s) ", inSubjectID);
        }
        if (inMinSubjectIdOffset != null && inMaxSubjectIdOffset != null) {
            filter = filter + String.format(" AND (SubjectID >= %1$s) AND (SubjectID <= %2$s)", inMinSubjectIdOffset, inMaxSubjectIdOffset);
        }

        if (!inSurveyID.equals(Guid.Empty)) {
            filter += String.format(" AND (SurveyID = '%s')", inSurveyID);
        }
        if (!inSurveyorID.equals(Guid.Empty)) {
            filter += String.format(" AND (SurveyorID = '%s')", inSurveyorID);
        }
        if (inWaitForParent != null) {
            filter += String.format(" AND (WaitingForParent = '%b')", inWaitForParent);
        }
        // The completion group. With both values set, they are joined by AND or OR as
        // inCompleteAnd says. inCompleteIncludeInProgress true tests Status = ObserverInProgress
        // and false tests Status <> it. Example: inCompleted false, include true and inCompleteAnd
        // false give AND ( (Completed = 'false') OR (Status = v ) ), where v is the
        // ObserverInProgress value.
        if (inCompleted != null || inCompleteIncludeInProgress != null) {
            filter += " AND ( ";
            if (inCompleted != null) {
                filter += String.format(" (Completed = '%b')", inCompleted);
            }
            filter += (inCompleteIncludeInProgress != null && inCompleted != null) ? (inCompleteAnd ? " AND " : " OR ") : "";
            if (inCompleteIncludeInProgress != null) {
                filter += String.format(" (Status %1$s %2$s )",
                        (inCompleteIncludeInProgress ? "=" : "<>"), eSubjectStatus.ObserverInProgress.getValue());
            }
            filter += " ) ";
        }
        if (inParentID != null) {
            filter += String.format(" AND (ParentSubjectID = %s)", inParentID);
        }
        return filter;
    }

    /**
     * Loads matching subjects into a fresh map under Subjects, giving each a back reference to
     * that map, with GetSurveyor's result under Surveyors. Unless inOnlySubjectRows is set, each
     * subject's answers and scores are loaded, attached, and indexed by subject ID under
     * SubjectAnswersByID and SubjectScoresByID. Any error, including a subject whose answers or
     * scores come back null, makes the whole result null.
     */
    STGObjectsHashmap GetResults(Guid inSurveyID, Guid inSurveyorID, Boolean inMarked, Integer inSubjectID, Integer inMinSubjectIdOffset, Integer inMaxSubjectIdOffset,
                                 boolean inOnlySubjectRows, Boolean inWaitForParent, Integer inParentID, boolean inFromArchive, Boolean inCompleted) {
        String filter = GetResultsFilter(inSurveyID, inSurveyorID, inSubjectID, inMinSubjectIdOffset, inMaxSubjectIdOffset, inMarked,
            inWaitForParent, inParentID, inCompleted, null, false);

        STGObjectsHashmap retValDS = new STGObjectsHashmap();
        try {
            Subjects subjects = mSubjects.GetSubjects(inSurveyID, inSurveyorID, filter, inFromArchive);
            retValDS.put("Subjects", subjects);
            for (Subject currSubject : subjects)
                currSubject.SetDataSet(retValDS);

            Surveyors srvs = mSurveyors.GetSurveyor(inSurveyorID);
            retValDS.put("Surveyors", srvs);
            if (!inOnlySubjectRows) {

                HashMap<Integer, SubjectAnswers> bSubjectAnswersByID = new HashMap<Integer, SubjectAnswers>();
                HashMap<Integer, SubjectScores> bSubjectScoresByID = new HashMap<Integer, SubjectScores>();

                for (Subject currSubject : subjects) {
                    SubjectAnswers bSubjectAnswers = mSubjectAnswers.GetSubjectAnswers(currSubject.getID(), inFromArchive);
                    if (bSubjectAnswers != null) {
                        currSubject.SetSubjectAnswers(bSubjectAnswers);
                        bSubjectAnswersByID.put(currSubject.getID(), bSubjectAnswers);
                    } else {
                        throw new Exception("SubjectAnswers cannot be NULL");
                    }
                    SubjectScores bSubjectScores = mSubjectScores.GetSubjectScores(currSubject.getID(), inFromArchive, false);
                    if (bSubjectScores != null) {
                        currSubject.SetSubjectScores(bSubjectScores);
                        bSubjectScoresByID.put(currSubject.getID(), bSubjectScores);
                    } else {
                        throw new Exception("SubjectScores cannot be NULL");
                    }
                }
                retValDS.put("SubjectAnswersByID", bSubjectAnswersByID);
                retValDS.put("SubjectScoresByID", bSubjectScoresByID);
            }

        } catch (Exception ex) {
            retValDS = null;
            Logger.LogError(R.string.ERROR_DB008E, Utils.GetException(ex));
        }

        return retValDS;
    }
    
    /**
     * Example for columns A and B: [A]\t[B]\t. An error ends the loop quietly and returns what was
     * built so far.
     */
    public static String GetCursorHeaderLine(Cursor inCursor) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < inCursor.getColumnCount(); i++) {
                sb.append("[");
                sb.append(inCursor.getColumnName(i));
                sb.append("]\t");
            }
        } catch (Exception ex) { }

        return sb.toString();
    }
    
    /**
     * Values in column order, with *DBNULL* for SQL NULL so it stays distinct from the text null.
     * Example: [5]\t[*DBNULL*]\t.
     */
    public static String GetCurrentCursorData(Cursor inCursor) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < inCursor.getColumnCount(); i++) {
                sb.append("[");
                if (inCursor.isNull(i))
                    sb.append("*DBNULL*");
                else
                    sb.append(inCursor.getString(i));
                sb.append("]\t");
            }
        } catch (Exception ex) { }
 
        return sb.toString();
    }

    /**
     * Name and value pairs on one line, for example SubjectID:[5]\tServerID:[*DBNULL*]\t.
     */
    public static String GetCurrentCursorLine(Cursor inCursor) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < inCursor.getColumnCount(); i++) {
                sb.append(inCursor.getColumnName(i));
                sb.append(":[");
                if (inCursor.isNull(i))
                    sb.append("*DBNULL*");
                else
                    sb.append(inCursor.getString(i));
                sb.append("]\t");
            }
        } catch (Exception ex) { }
        
        return sb.toString();
    }

    public Subject GetSubject(Guid inSurveyID, Guid inSurveyorID, int inSubjectID, boolean inFromArchive) {
        Subject retVal = null;

        // Loads one subject with answers and scores. inMarked is false, so a subject currently
        // flagged InProgress is not found and null is returned.
        STGObjectsHashmap results = GetResults(inSurveyID, inSurveyorID, false, inSubjectID, null, null, false, null, null, inFromArchive, null);
        if (results.containsKey("Subjects")) {
            Subjects subjects = (Subjects) results.get("Subjects");
            if (subjects.size() > 0) {
                retVal = subjects.get(0);
            } else {
                Logger.LogMessage(R.string.ERROR_DB014I, subjects.size(), inSurveyID, inSurveyorID, inSubjectID);
            }
        }

        return retVal;
    }

    public SubjectHeader GetSubjectHeader(Guid inSurveyID, Guid inSurveyorID, int inSubjectID, boolean inFromArchive) {
        SubjectHeader retVal = null;
        List<SubjectHeader> subjects = GetSubjectHeaders(inSurveyID, inSurveyorID, inSubjectID, null, null, inFromArchive);
        if ((subjects != null) && (subjects.size() > 0)) {
            retVal = subjects.get(0);
        }
        return retVal;
    }

    public SubjectHeader GetSubjectHeaderForDeletedSurvey(int inSubjectID) {
        SubjectHeader retVal = null;
        // Empty survey and surveyor IDs drop those conditions, and inMarked true finds the subject
        // only while it is flagged InProgress.
        String filter = GetResultsFilter(Guid.Empty, Guid.Empty, inSubjectID, null, null, true, null, null, null, null, false);
        List<SubjectHeader> subjects = mSubjects.GetSubjectHeaders(filter, false);
        if ((subjects != null) && (subjects.size() > 0)) {
            retVal = subjects.get(0);
        }
        return retVal;
    }

    public ArrayList<SubjectHeader> GetChildSubjectsHeaders(int inParentID, boolean inFromArchive) {
        // All children of inParentID in any survey, leaving out those flagged InProgress, as
        // GetSubjectHeaders does.
        return GetSubjectHeaders(Guid.Empty, Guid.Empty, null, null, inParentID, inFromArchive);
    }

    public SubjectHeader GetChildSubjectsHeader(int inParentID, int inChildID, boolean inFromArchive) {
        ArrayList<SubjectHeader> sbjs = GetSubjectHeaders(Guid.Empty, Guid.Empty, inChildID, null, inParentID, inFromArchive);
        return (sbjs != null) && (sbjs.size() > 0) ? sbjs.get(0) : null;
    }

    /**
     * Removes bucket rows whose subject no longer exists in Subjects; errors are only logged.
     */
    public void ClearZombieData() {
        try {
            mDB.execSQL("delete from bucketsubjects where subjectid not in (select subjectid from subjects)");
        } catch (Exception ex) {
            Logger.LogError("Exception clearing zombie data, Exception[%1$s]", Utils.GetException(ex));
        }
    }

    /**
     * Starts one upload chunk. The sendable subject IDs are read fresh into ioState, and the first
     * pack of them becomes the Min/MaxSubjectOffset range. PrepareToSend then marks and loads that
     * range. Returns null when no range can be set, when loading fails, or when the chunk holds
     * neither subjects nor user tasks. ChunkEnd must follow with the same ioState, since it reads
     * the range, sync type and sync key from it.
     */
    public STGObjectsHashmap ChunkStart(UILogic.SyncData ioState, boolean inIncludeNotCompletedTasks, RefObjectIntArray outSubjectIDs, RefObjectIntArray outCompletedSubjectIDs,
                                        RefObjectIntArray outTasksIDs) {
        STGObjectsHashmap retVal = null;
        outSubjectIDs.argvalue = null;
        outTasksIDs.argvalue = null;
        outCompletedSubjectIDs.argvalue = null;
        ioState.SubjectIds = mSubjects.GetSendableSubjectIds(ioState);
        if (GetSubjectIdsOffsets(ioState.SubjectIds, 1, ioState)) {
            retVal = PrepareToSend(ioState, inIncludeNotCompletedTasks, outSubjectIDs, outCompletedSubjectIDs, outTasksIDs);
            // A chunk without subjects survives only if it carries user tasks, and
            // ioState.Iteration advances only when subjects were loaded.
            if (retVal == null || ((Subjects)retVal.get("Subjects")).size() == 0) {
                if (retVal == null || !retVal.containsKey("UserTasks") || ( (Tasks)retVal.get("UserTasks")).size() == 0) 
                    retVal = null;
            }
            else
            {
                ioState.Iteration++;
            }
        }
        
        return retVal;
    }
    
    /**
     * Picks page inIteration of inarSubjectIds and stores its first and last IDs as the offsets.
     * Example with pack size 51: 120 IDs at iteration 1 give start 0 and end 50, so the range is
     * ids[0]..ids[50]; with 10 IDs, end is clamped to 9. An empty list returns true with both
     * offsets -1. A start past the end returns false. The range covers exactly the page only when
     * the list is in ascending order.
     */
    boolean GetSubjectIdsOffsets(List<Integer> inarSubjectIds, int inIteration, UILogic.SyncData ioState){
        int retMin = -1;
        int retMax = -1;
        boolean retVal = false;
        int sentResultsPackSize = GetSentResultsPackSize(0);
        int start = (inIteration - 1) * sentResultsPackSize;
        int end = start + sentResultsPackSize - 1;
        if (inarSubjectIds.size() <= start ) {
            retVal = false;
        } else if (inarSubjectIds.size() <= end) {
            end = inarSubjectIds.size() - 1;
        }
        if (inarSubjectIds.size() > start && inarSubjectIds.size() > end) {
            retMin = inarSubjectIds.get(start);
            retMax = inarSubjectIds.get(end);
            retVal = true;
        } else {
            if (inarSubjectIds.size() == 0)
                retVal = true;
        }
        ioState.MinSubjectOffset = retMin;
        ioState.MaxSubjectOffset = retMax;
        return retVal;
    }

    /**
     * inIncrement is added to the configured size. Any exception while reading the setting falls
     * back to kSentResultsPackSize.
     */
    private int GetSentResultsPackSize(int inIncrement) {
        int retVal;
        try {
            retVal = GenInfo.GetSentResultsPackSize() + inIncrement;
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB009E, Utils.GetException(ex));
            retVal = kSentResultsPackSize;
        }
        return retVal;
    }

    /**
     * Finishes a chunk started by ChunkStart. After a successful send, UploadOffline only stamps
     * the subjects with the state's SyncKey, while every other sync type deletes the marked
     * subjects in the range and moves them to SubjectHeaders. The sent tasks that are not
     * completed or canceled by subject go back to Tasks, and the sent user tasks are then deleted.
     * The InProgress marks over the range are cleared whether or not the send succeeded.
     */
    public void ChunkEnd(UILogic.SyncData inState, boolean inSendSucceeded, int[] inOriginalSubjectIDs, int[] inTaskIDs, Hashtable<Integer, SubjectReturnWire> inReturnWires) {
        if (inSendSucceeded) {
            mDB.beginTransaction();
            switch (inState.SyncDetails.SyncType) {
                case UploadOffline:
                    MarkSynced(inState.SyncKey, inOriginalSubjectIDs);
                    break;
                default:
                    // Arguments: only marked subjects in the chunk's range; incomplete
                    // observer-in-progress subjects kept; rows moved to SubjectHeaders; no
                    // deletion progress report; wires supply each subject's server ID.
                    DeleteResults(inState.SurveyID, inState.Surveyor.getID(), true, null, null, null, inState.MinSubjectOffset, inState.MaxSubjectOffset, true, true, false, inReturnWires);
                    break;
            }

            // The outer transaction commits only if the task moves do not throw. Without task IDs
            // it is committed straight away.
            if (inTaskIDs != null && inTaskIDs.length > 0) {
                try {
                    TaskFilter fil = new TaskFilter(inState.Surveyor.getUserID());
                    fil.NotStatus = new int[]{eTaskStatus.Completed.getValue(), eTaskStatus.CanceledBySubject.getValue()};
                    fil.TaskIDs = inTaskIDs;
                    MoveUserTasksToTasks(fil, true);

                    // NotStatus is cleared before the delete, so every user task in inTaskIDs is
                    // removed, completed ones included.
                    fil.NotStatus = null;
                    DeleteUserTasks(fil, true);
                    mDB.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.LogError(R.string.ERROR_DB002E, Utils.GetException(ex));
                }
            } else {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }

        mSubjects.ToggleResultsMark(inState.SurveyID, inState.Surveyor.getID(), false, inState.MinSubjectOffset, inState.MaxSubjectOffset);
    }

    /**
     * Marks the range InProgress, then reads the marked subjects in that range, leaving out those
     * waiting for a parent. outSubjectIDs receives every loaded subject and outCompletedSubjectIDs
     * the completed ones. UserTasks holds the user tasks linked to those subjects, plus, with
     * inIncludeNotCompletedTasks, the user's tasks that are not completed. outTaskIDs lists the
     * tasks in the same order. Returns null if GetResults fails.
     */
    STGObjectsHashmap PrepareToSend(UILogic.SyncData inState, boolean inIncludeNotCompletedTasks, RefObjectIntArray outSubjectIDs, RefObjectIntArray outCompletedSubjectIDs, RefObjectIntArray outTaskIDs) {
        outTaskIDs.argvalue = null;
        outCompletedSubjectIDs.argvalue = null;
        // Marking comes first because the read below asks only for marked rows.
        mSubjects.ToggleResultsMark(inState.SurveyID, inState.Surveyor.getID(), true, inState.MinSubjectOffset, inState.MaxSubjectOffset);
        Logger.AddDebugTrace("[SQL] Package size:\t%s", GetSentResultsPackSize(0));
        STGObjectsHashmap retVal = GetResults(inState.SurveyID, inState.Surveyor.getID(), true, null, inState.MinSubjectOffset, inState.MaxSubjectOffset, false, false, null, false, null);
        if (retVal == null) {
            return null;
        }
        
        Subjects subjects = (Subjects)retVal.get("Subjects");
        outSubjectIDs.argvalue = new int[subjects.size()];
        int currIdx = 0;
        ArrayList<Integer> completedSubjectIDs = new ArrayList<Integer>();
        for (Subject row : subjects) {
            outSubjectIDs.argvalue[currIdx++] = row.getID();
            if (row.getCompleted())
                completedSubjectIDs.add(row.getID());
        }
        outCompletedSubjectIDs.argvalue = Utils.ToIntArray(completedSubjectIDs);
        Tasks userTasks = null;
        if (outSubjectIDs.argvalue.length > 0) {
            // Only perform this step if there are results to send
            userTasks = GetUserTasks(new TaskFilter(outSubjectIDs.argvalue, inState.Surveyor.getUserID()), true);
        }

        // Also add user tasks that are not completed when requested
        if (inIncludeNotCompletedTasks) {
            TaskFilter fil = new TaskFilter(inState.Surveyor.getUserID());
            fil.NotStatus = new int[]{eTaskStatus.Completed.getValue()};
            Tasks otherTasks = GetUserTasks(fil, true);
            // If only the second query returned tasks, its list becomes the result; otherwise its
            // tasks are appended to the first list.
            if (otherTasks != null) {
                if (userTasks == null)
                    userTasks = otherTasks;
                else
                    userTasks.addAll(otherTasks);
            }
        }
        if (userTasks != null) {
            retVal.put("UserTasks", userTasks);
            outTaskIDs.argvalue = new int[userTasks.size()];
            int currIndx = 0;
            for (Task task : userTasks) {
                outTaskIDs.argvalue[currIndx++] = task.getTaskID();
            }
        }
        return retVal;
    }

    public void UpdateChildSubjectsParentID(int[] inOldSubjectIDs, int[] inSubjectIDs) {
        // Differs from UpdateChildSubjectsParentIDAndMark only in the true passed as the last
        // argument.
        mSubjects.InnerUpdateChildSubjectsParentIDAndMark(inOldSubjectIDs, inSubjectIDs, true);
    }
	
    public void UpdateChildSubjectsParentIDAndMark(int[] inOldSubjectIDs, int[] inSubjectIDs) {
        mSubjects.InnerUpdateChildSubjectsParentIDAndMark(inOldSubjectIDs, inSubjectIDs, false);
    }

    public void UpdateSubjectFromServer(int inLocalSubjectID, SubjectReturnWire inWire, boolean inIsDirty) {
        mSubjects.UpdateSubjectFromServer(inLocalSubjectID, inWire, inIsDirty);
    }

    public boolean ReadServerResultsVersions(Guid inSurveyorID, List<ItemVerInfo> ioList) {
        return mSubjects.ReadServerResultsVersions(inSurveyorID, ioList);
    }
    
    public int GetSubjectIDByTasksID(Guid inSurveyID, int inTaskID, Guid inSurveyorID) {
        return mSubjects.GetSubjectIDByTasksID(inSurveyID, inTaskID, inSurveyorID);
    }
    
    public int GetSubjectServerIDBySubjectID(Guid inSurveyID, int inSubjectID) {
        return mSubjects.GetSubjectServerIDBySubjectID(inSurveyID, inSubjectID);
    }
    
    public Hashtable<Integer, String> GetTasksSubjectData(int[] inTaskIDs) {
        return mSubjects.GetTasksSubjectData(inTaskIDs);
    }

    public int GetSubjectIDByDeviceIndexAndSID(int inDeviceIndex, int inSID) {
        return mSubjects.GetSubjectIDByDeviceIndexAndSID(inDeviceIndex, inSID);
    }

    public boolean GetSyncedSubjectInfos(Guid inSurveyorID, List<ItemVerInfo> ioList){
        return mSubjects.GetSyncedSubjectInfos(inSurveyorID, ioList);
    }

    public boolean GetSyncedSubjectUniqueNumsForBuckets(Guid inSurveyID, RefObject<List<String>> outSubjectUniqueNums){
        return mSubjects.GetSyncedSubjectUniqueNumsForBuckets(inSurveyID, outSubjectUniqueNums);
    }

    public int[] GetSubjectIDs(){
        return mSubjects.GetSubjectIDs();
    }

    public ItemVerInfos GetSurveyVerInfos() {
        return mSurveys.GetSurveyVerInfos();
    }

    public boolean InsertSurvey(SurveyHeaderInfo inInfo) {
        return mSurveys.Insert(inInfo);
    }

    public Guid GetSurveyByName(String inName) {
        return mSurveys.GetSurveyByName(inName);
    }

    public boolean HasSurvey(Guid inSurveyID) {
        return mSurveys.HasSurvey(inSurveyID);
    }

    public boolean DeleteSurveyByID(Guid inSurveyID)
    {
        return mSurveys.Delete(inSurveyID);
    }

    public ArrayList<SurveyHeaderInfo> GetSurveyHeaderInfos() {
        return mSurveys.GetSurveyHeaderInfos();
    }
    public SurveyHeaderInfo GetSurveyHeaderInfo(Guid inSurveyID) {
        return mSurveys.GetSurveyHeaderInfo(inSurveyID);
    }

    
    public boolean InsertSurveyors(Surveyors inSurveyors, Hashtable<Guid, Guid> ioExistingIDs) {
        return mSurveyors.InsertSurveyors(inSurveyors, ioExistingIDs);
    }
    
    /**
     * Fills the surveyor's ID, then rewrites SurveyorID on server subjects with two separate
     * updates. All three must succeed for the transaction to commit, so a partial rewrite is
     * rolled back.
     */
    public boolean FillSurveyorID(Surveyor ioSurveyor) {
        boolean retVal = false;
        try {
            mDB.beginTransaction();   
            if (mSurveyors.FillSurveyorID(ioSurveyor)) { 
                if (mSubjects.UpdateServerSubjectSurveyorID(ioSurveyor.getID ())) { 
                    if (mSubjects.UpdateServerSubjectSurveyorIDBUG(ioSurveyor.getID ())) {
                        retVal = true;
                    }
                }
                if (retVal) {
                    mDB.setTransactionSuccessful();
                }
            } 
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB015E, Utils.GetException(ex));
            retVal = false;
        } finally {
            mDB.endTransaction();
        }
        return retVal;
    }


    public boolean GetSurveyorID(String inOrgID, String inUserID, RefObject<Guid> outSurveyorID) {
        return mSurveyors.GetSurveyorID(inOrgID, inUserID, outSurveyorID);
    }

    public LoginManager.eLoginResults LoginUser(String inUserName, String inOrgName, String inPassword, boolean inUseAlternativeEncryption, RefObject<String> outUserID, RefObject<String> outOrgID, RefObject<Boolean> outIsCachedUser) {
        return mUsers.LoginUser(inUserName, inOrgName, inPassword, inUseAlternativeEncryption, outUserID, outOrgID, outIsCachedUser);
    }

    public LoginManager.eLoginResults LoginUserPasscode(String inPasscode, boolean inUseAlternativeEncryption, RefObject<String> outUserID, RefObject<String> outUserName, RefObject<String> outOrgID, RefObject<String> outOrgName, RefObject<Boolean> outIsCachedUser) {
        return mUsers.LoginUserPasscode(inPasscode, inUseAlternativeEncryption, outUserID, outUserName, outOrgID,outOrgName, outIsCachedUser);
    }

    public boolean AddUser(User inUser) {
        return mUsers.Insert(inUser);
    }
    
    public boolean UpdateUsers(Users inUsers) {
        return mUsers.UpdateUsers(inUsers);
    }

    public String GetOrgPassword() {
        return mUsers.GetOrgPassword();
    }

    public boolean GetLoginUserAttempts(String inUserName, String inOrgName, RefObject<Integer> outUserLoginAttempts, RefObject<Integer> outUserLoginAttemptsAllowedAmount) {
        return mUsers.GetLoginUserAttempts(inUserName, inOrgName, outUserLoginAttempts, outUserLoginAttemptsAllowedAmount);
    }

    public boolean GetLoginUserAttemptsByPass(String inPasscode, boolean inUseAlternativeEncryption, RefObject<Integer> outUserLoginAttempts, RefObject<Integer> outUserLoginAttemptsAllowedAmount) {
        return mUsers.GetLoginUserAttemptsByPass(inPasscode, inUseAlternativeEncryption, outUserLoginAttempts, outUserLoginAttemptsAllowedAmount);
    }

    public boolean SetLoginUserAttempts(String inUserName, String inOrgName, int inLoginAttempts) {
        return mUsers.SetLoginUserAttempts(inUserName, inOrgName, inLoginAttempts);
    }

    public User GetUserProperties(String inUserID) {
        return mUsers.GetUserProperties(inUserID);
    }

    public boolean UpdateAssign(Assigning inAssign) {
        return mAssignings.Update(inAssign);
    }

    public Assignings GetAssignings(String inSurveyorID) {
        return mAssignings.GetAssignings(inSurveyorID);
    }

    public Assignings GetCAWIAssignings(Guid inSurveyID) {
        return mAssignings.GetCAWIAssignings(inSurveyID);
    }

    public boolean InsertAssignings(Assignings inHeaders) {
        return mAssignings.Insert(inHeaders);
    }

    public boolean DeleteAllAssignings() {
        return mAssignings.DeleteAllAssignings();
    }

    public boolean InsertLocationProps(LocationProps inProps) {
        return mLocationProps.Insert(inProps);
    }

    public boolean DeleteAllLocationProps() {
        return mLocationProps.DeleteAllLocationProps();
    }

    public LocationProps GetLocationProps() {
        return mLocationProps.GetLocationProps();
    }

    public boolean InsertSrvAttachHeaders(SrvAttachHeaders inHeaders) {
        return mSrvAttachHeaders.Insert(inHeaders);
    }

    public boolean GetAttachment(Guid inAttachmentID, RefObject<SrvAttachHeader> outAttachment) {
        return mSrvAttachHeaders.GetAttachment(inAttachmentID, outAttachment);
    }

    public boolean DeleteAttachment(Guid inAttachmentID) {
        return mSrvAttachHeaders.Delete(inAttachmentID);
    }

    public boolean LoadAttachmentLength(SrvAttachHeaders inHeaders, RefObject<Hashtable<Guid, Long>> outLengths) {
        return mSrvAttachHeaders.LoadAttachmentsLength(inHeaders, outLengths);
    }

    public boolean GetAttachmentIDByTypeExtID(eSurveyAttachmentType inType, int inExtID, RefObject<Guid> outAttachment) {
        return mSrvAttachHeaders.GetAttachmentIDByTypeExtID(inType, inExtID, outAttachment);
    }

    public List<SrvAttachHeader> GetSrvAttachHeaders() {
        return mSrvAttachHeaders.GetSrvAttachHeaders();
    }

    // Attachment table
    public void AddSingleAttachment(MultimediaItem inItem) {
        // Wraps one item in a list and files it under the surveyor that UILogic currently holds,
        // so that surveyor must already be set.
        ArrayList<MultimediaItem> list = new ArrayList<MultimediaItem>();
        list.add(inItem);
        mSubjectAttachments.AddAttachments(list, UILogic.GetInstance().GetSurveyor().getID());
    }

    public boolean AddAttachments(ArrayList<MultimediaItem> inPicTable, Guid inSurveyorID) {
        return mSubjectAttachments.AddAttachments(inPicTable, inSurveyorID);
    }

    /**
     * Replaces a subject's attachments as one unit: the old rows are deleted and the new list
     * inserted. The change is kept only if both succeed.
     */
    public boolean DeleteAndAddAttachements(int inSubjectID, ArrayList<MultimediaItem> inPicTable, Guid inSurveyorID) {
        mDB.beginTransaction();
        boolean ok = mSubjectAttachments.DeleteAttachmentsBySubjectID(inSubjectID);
        if (ok) {
            ok = mSubjectAttachments.AddAttachments(inPicTable, inSurveyorID);
        }
        if (ok) {
            mDB.setTransactionSuccessful();
        }
        mDB.endTransaction();
        return ok;
    }

    public boolean RevertBackToLocals(int[] inServerAttachmentIDs) {
        return mSubjectAttachments.RevertBackToLocals(inServerAttachmentIDs);
    }

    public boolean ChangeSubjectIDAndMark(int[] inOldSubjectIDs, int[] inSubjectIDs) {
        return mSubjectAttachments.ChangeSubjectIDAndMark(inOldSubjectIDs, inSubjectIDs);
    }
    

    public boolean DeleteAttachmentsByIDs(int[] inIds) {
        return mSubjectAttachments.DeleteAttachmentsByIDs(inIds);
    }

    public boolean DeleteAttachmentsByIDs(ArrayList<Integer> inIds) {
        return mSubjectAttachments.DeleteAttachmentsByIDs(Utils.ToIntArray(inIds));
    }

    public boolean DeleteAttachmentsBySubjectIDs(ArrayList<Integer> inSubjectIDs) {
        return mSubjectAttachments.DeleteAttachmentsBySubjectIDs(Utils.ToIntArray(inSubjectIDs));
    }

    public boolean DeleteAttachmentsBySubjectIDs(int[] inSubjectIDs) {
        return mSubjectAttachments.DeleteAttachmentsBySubjectIDs(inSubjectIDs);
    }

    public MultimediaItem[] GetSubjectAttachments(MuMeHolder inMuMeHolder, int inSubjectID) {
        return mSubjectAttachments.GetSubjectAttachments(inMuMeHolder, inSubjectID);
    }

    public ArrayList<MultimediaItem> GetSubjectAttachmentsByIDs(MuMeHolder inMuMeHolder, int[] inSubjectIDs) {
        return mSubjectAttachments.GetSubjectAttachmentsByIDs(inMuMeHolder, inSubjectIDs);
    }

    // Get pictures that are not sent to server
    public MultimediaItem[] GetMarkedAttachments(MuMeHolder inMuMeHolder, Guid inSurveyorID) {
        return mSubjectAttachments.GetMarkedAttachments(inMuMeHolder, inSurveyorID);
    }

    public boolean DeleteAttachmentsBySubjectID(int inSubjectID) {
        return mSubjectAttachments.DeleteAttachmentsBySubjectID(inSubjectID);
    }

    public MultimediaItem[] GetServerAttachments(MuMeHolder inMuMeHolder, Guid inSurveyorID) {
        return mSubjectAttachments.GetServerAttachments(inMuMeHolder, inSurveyorID);
    }

    public MultimediaItem[] GetAttachments(MuMeHolder inMuMeHolder) {
        return mSubjectAttachments.GetAttachments(inMuMeHolder);
    }

    public void UpdateAttachmentBytesTransfered(MultimediaItem[] inPics) {
        mSubjectAttachments.UpdateAttachmentBytesTransfered(inPics);
    }

    public void UpdateAttachmentServerID(ArrayList<MultimediaItem> inPics) {
        mSubjectAttachments.UpdateAttachmentServerID(inPics);
    }

    // Attachment count
    public int GetReadyToSendAttachmentsCount(Guid inSurveyorID) {
        return mSubjectAttachments.GetReadyToSendAttachmentsCount(inSurveyorID);
    }

    // MiscData table
    public boolean WriteMiscData(BaseMiscData inData, Guid inSurvyeorID) {
        return mMiscData.WriteMiscData(inData, inSurvyeorID);    
    }

    public int GetMiscDataCount(eMiscDataType inType, Guid inSurvyeorID) {
        return mMiscData.GetMiscDataCount(inType, inSurvyeorID);
    }

    public List<Integer> GetMiscDataRange(eMiscDataType inType, Guid inSurvyeorID) {
        return mMiscData.GetMiscDataRange(inType, inSurvyeorID);
    }

    public List<BaseMiscData> GetMiscDataAndMark(ArrayList<Integer> inIDs, Guid inSurvyeorID) {
        return mMiscData.GetMiscDataAndMark(inIDs, inSurvyeorID);
    }

    public boolean UnMarkMiscData(List<Integer> inBadIDs, Guid inSurvyeorID) {
        return mMiscData.UnMarkMiscData(inBadIDs, inSurvyeorID);
    }
    
    public boolean DeleteMiscData(List<Integer> inGoodIDs, Guid inSurvyeorID) {
        return mMiscData.DeleteMiscData(inGoodIDs, inSurvyeorID);
    }

    public boolean GetDeviceSetting(eDeviceSetting inSid, String inUserID, RefObject<String> outSidStr) {
        return mDeviceGeneralSettings.GetDeviceSetting(inSid, inUserID, outSidStr);
    }

    public ArrayList<String> GetDeviceSettingAll(eDeviceSetting inSid) {
        return mDeviceGeneralSettings.GetDeviceSettingAll(inSid);
    }

    public boolean InsDeviceSetting(eDeviceSetting inType, String inUserID, String inValue) {
        return mDeviceGeneralSettings.InsDeviceSetting(inType, inUserID, inValue);
    }

    /**
     * Returns the stored setting when one exists and is not null. Otherwise it inserts
     * inInitialValue and, if that works, hands it back as the setting. Returns false when no
     * non-null value is stored and the insert fails.
     */
    public boolean GetDeviceSettingOrCreate(eDeviceSetting inSetting, String inUserID, String inInitialValue, RefObject<String> outSetting) {
        boolean retVal;
        if (GetDeviceSetting(inSetting, inUserID, outSetting) && (outSetting.argvalue != null)) {
            retVal = true;
        } else {
            retVal = InsDeviceSetting(inSetting, inUserID, inInitialValue);
            if (retVal) {
                outSetting.argvalue = inInitialValue;
            }
        }
        return retVal;
    }

    /**
     * Hands out the next device number for the user and survey and stores it, so consecutive calls
     * give 1, 2, 3 and so on. A missing row starts at 1. A stored value is raised to at least 0
     * before one is added, so stored 7 gives 8 and stored -3 gives 1. Returns -999 when the lookup
     * reports failure or anything throws; the exception is swallowed.
     */
    public int GetNextDeviceID(Guid inSurveyID, String inUserID) {
        int retVal = -999;
        try {
            RefObject<Integer> index = new RefObject<Integer>(null);
            if (mDeviceIndex.GetDeviceIndex(inUserID, inSurveyID, index)) {
                if (index.argvalue == null) {
                    retVal = 1;
                    mDeviceIndex.InsDeviceIndex(inUserID, inSurveyID, retVal);
                } else {
                    retVal = Math.max(index.argvalue, 0) + 1;
                    mDeviceIndex.UpdDeviceIndex(inUserID, inSurveyID, retVal);
                }
            }
        } catch (Exception ex) {
        }
        return retVal;
    }

    public boolean DeleteTasksWhenAlreadyInUserTasks() {
        return mTasks.DeleteTasksWhenAlreadyInUserTasks();
    }

    public boolean AddTasks(Tasks inTasks) {
        return mTasks.AddTasks(inTasks);
    }

    public boolean DeleteTasks(int[] inBatchIds) {
        return mTasks.DeleteTasks(inBatchIds);
    }

    /**
     * Moves a task from Tasks to UserTasks as one unit: the delete and the insert commit together
     * or neither is kept. Returns false when the task row could not be deleted or the insert
     * failed.
     */
    public boolean MoveTaskToUserTask(Task inTask) {
        boolean retVal = false;
        boolean ok = false;

        try {
            mDB.beginTransaction();

            if (mTasks.DeleteTask(inTask.getTaskID())) {
                if (mUserTasks.Insert(inTask)) {
                    retVal = true;
                    ok = true;
                }
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB010E, Utils.GetException(ex));
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }

        return retVal;
    }

    public Tasks GetTasks(TaskFilter inTaskFilter) {
        return mTasks.GetTasks(inTaskFilter);
    }

    public int GetTasksCount(TaskFilter fil) {
        // Counts matching rows in both task tables and adds them.
        return mTasks.GetTasksCount(fil) + mUserTasks.GetUserTaskCount(fil);
    }

    public boolean AddTaskBatches(TaskBatches inTaskBatches) {
        return mTaskBatches.AddTaskBatches(inTaskBatches);
    }

    public boolean DeleteTaskBatches(int[] inBatchIds) {
        return mTaskBatches.DeleteTaskBatches(inBatchIds);
    }

    public List<TaskIDVersionForUser> GetTaskBatchesVersions() {
        return mTaskBatches.GetTaskBatchesVersions();
    }

    public boolean DeleteUserTasks(TaskFilter inFilter, boolean inUserSpec) {
        return mUserTasks.DeleteUserTasks(inFilter, inUserSpec);
    }

    /**
     * Copies the user tasks matching the filter's WHERE clause back to Tasks and deletes them from
     * UserTasks, in one transaction. Nothing is done for a null filter or an empty clause. The
     * transaction commits only when both the copy and the delete report success.
     */
    public boolean MoveUserTasksToTasks(TaskFilter inFilter, boolean inUserSpec) {
        boolean retVal = true;
        boolean ok = false;

        try {
            mDB.beginTransaction();
            if (inFilter != null) {
                String where = inFilter.CreateWhere(inUserSpec);
                if (!DotNetToJavaStringHelper.isNullOrEmpty(where)) {
                    if (mUserTasks.MoveUserTasksToTasks(where)) {
                        if (mUserTasks.DeleteUserTasks(inFilter, inUserSpec)) {
                            ok = true;
                            retVal = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB010E, Utils.GetException(ex));
            ok = false;
            retVal = false;
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }

        return retVal;
    }

    private Tasks GetUserTasks(TaskFilter inFilter, boolean inUserSpec) {
        return mUserTasks.GetUserTasks(inFilter, inUserSpec);
    }

    public int GetUserTaskCount(TaskFilter inFilter) {
        return mUserTasks.GetUserTaskCount(inFilter);
    }

    public boolean SetUserTasksStatusAndClearSubjectID(TaskFilter inFilter, eTaskStatus inNewStatus, boolean inUserSpec) {
        return mUserTasks.SetUserTasksStatusAndClearSubjectID(inFilter, inNewStatus, inUserSpec);
    }

    public Tasks GetUserTasks(TaskFilter inTaskFilter) {
        return GetUserTasks(inTaskFilter, true);
    }

    public boolean UpdateUserTask(Task inTask) {
        return mUserTasks.UpdateUserTask(inTask);
    }


    public int GetBucketCount(int inBucketId, Guid inSurveyID, String inUserID, int inIgnoreSubjectID, boolean inExcludeIncompleteSubjects) {
        return mBucketSubjects.GetBucketCount(inBucketId, inSurveyID, inUserID, inIgnoreSubjectID, inExcludeIncompleteSubjects);
    }

    public Hashtable<Integer, Integer> GetBucketCounts(Guid inSurveyID, String inUserID, boolean inExcludeIncompleteSubjects) {
        return mBucketSubjects.GetBucketCounts(inSurveyID, inUserID, inExcludeIncompleteSubjects);
    }

    public BucketSubjects GetBucketsDataTableForSubjects(int[] inSubjectIDs) {
        return mBucketSubjects.GetBucketsDataTableForSubjects(inSubjectIDs);
    }

    public boolean DeleteSubjectsBuckets(int[] inCurrentSubjectIDs, RefObject<Integer> outDeletedCount) {
        return mBucketSubjects.Delete(inCurrentSubjectIDs, outDeletedCount);
    }

    /**
     * Replaces all bucket rows of one subject. The old rows are deleted, with their count in
     * outDeletedCount, and each new row is given inSubjectId and inserted. The first failed insert
     * rolls back the whole replacement, old rows included. An empty list commits just the
     * deletion.
     */
    public boolean SetBucketsForSubject(List<BucketSubject> inSubjectBuckets, int inSubjectId, RefObject<Integer> outDeletedCount) {
        boolean retVal = false;
        boolean ok = false;

        try {
            mDB.beginTransaction();
            if (DeleteSubjectsBuckets(new int[]{inSubjectId}, outDeletedCount)) {
                retVal = true;
                ok = true;
                for (BucketSubject bs : inSubjectBuckets) {
                    bs.setSubjectID(inSubjectId);
                    if (!mBucketSubjects.Insert(bs)) {
                        ok = false;
                        retVal = false;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB011E, Utils.GetException(ex));
            ok = false;
            retVal = false;
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }

        return retVal;
    }

    public InstanceBuckets GetBuckets() {
        return mInstanceBuckets.GetBuckets();
    }

    public List<InstanceBucket> GetInstanceBuckets(Guid inSurveyID) {
        return mInstanceBuckets.GetInstanceBuckets(inSurveyID);
    }

    /**
     * Streams answers from an XML file one at a time and inserts each inside one transaction. A
     * subject ID found in ioServerIDtoSubjectID is a server ID and is replaced by the local ID.
     * ioSubjectIdsToAnswerDataCount then gains one for that ID, counted before the insert.
     * Example: map {900 → 15} with three answers for 900 gives three rows with SubjectID 15 and a
     * count of 3 under 15. The transaction commits when IterXmlNoList returns true.
     */
    public void InsertSubjectAnswersFromFile(File inFile, HashMap<Integer, Integer> ioSubjectIdsToAnswerDataCount,
                                             Hashtable<Integer, Integer> ioServerIDtoSubjectID, boolean inUseNames) {
        boolean ok = true;
        try {
            mDB.beginTransaction();
            SubjectAnswers subjectAnswers = new SubjectAnswers(-1);
            ok = subjectAnswers.IterXmlNoList(inFile, inUseNames, new SurveyObjectCollection.ObjectHandler<SubjectAnswer>() {
                @Override
                public boolean ObjectReady(SubjectAnswer inSubjectAnswer) {
                    if (ioServerIDtoSubjectID.containsKey(inSubjectAnswer.mSubjectID)) {
                        inSubjectAnswer.mSubjectID = ioServerIDtoSubjectID.get(inSubjectAnswer.mSubjectID);
                    }
                    try {
                        if (!ioSubjectIdsToAnswerDataCount.containsKey(inSubjectAnswer.mSubjectID)) {
                            ioSubjectIdsToAnswerDataCount.put(inSubjectAnswer.mSubjectID, 1);
                        } else {
                            ioSubjectIdsToAnswerDataCount.put(inSubjectAnswer.mSubjectID, ioSubjectIdsToAnswerDataCount.get(inSubjectAnswer.mSubjectID) + 1);
                        }
                    } catch (Exception ignored) {
                    }
                    return mSubjectAnswers.Insert(inSubjectAnswer) != -1;
                }
            });
        } catch (Exception ex) {
            Logger.LogException("InsertSubjectAnswersFromFile error loading subject answers", ex);
            ok = false;
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }
    }

    /**
     * Scores follow the same pattern as the answer import: server IDs are mapped to local ones and
     * each score is inserted as it is read. The name flag is fixed to true here, while the answer
     * import takes it from inUseNames.
     */
    public void InsertSubjectScoresFromFile(File inFile, Hashtable<Integer, Integer> ioServerIDtoSubjectID) {
        boolean ok = true;
        try {
            mDB.beginTransaction();
            SubjectScores subjectScores = new SubjectScores(-1);
            ok = subjectScores.IterXmlNoList(inFile, true, new SurveyObjectCollection.ObjectHandler<SubjectScore>() {
                @Override
                public boolean ObjectReady(SubjectScore inSubjectScore) {
                    if (ioServerIDtoSubjectID.containsKey(inSubjectScore.getSubjectID())) {
                        inSubjectScore.setSubjectID(ioServerIDtoSubjectID.get(inSubjectScore.getSubjectID()));
                    }
                    return mSubjectScores.Insert(inSubjectScore) != -1;
                }
            });
        } catch (Exception ex) {
            Logger.LogException("InsertSubjectScoresFromFile error loading subject scores", ex);
            ok = false;
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
            }
            mDB.endTransaction();
        }
    }

    /**
     * Replaces quota buckets in one transaction. It deletes those of inSurveyID, or every bucket
     * when the ID is Guid.Empty, then inserts from inDataSet's InstanceBuckets entry if present,
     * else from inBucketDataOrPath as text or as a file path per inIsFilePath. With neither source
     * only the delete is committed. A QuotasInserted log line with the inserted count is written
     * after the transaction ends, whether it succeeded or not.
     */
    public boolean InsertInstanceBuckets(Guid inSurveyID, Boolean inIsFilePath, String inBucketDataOrPath, STGObjectsHashmap inDataSet) {
        boolean retVal = false;
        boolean ok = true;
        RefObject<Integer> insertedBuckets = new RefObject<Integer>(0);
        try {
            mDB.beginTransaction();
            if (!inSurveyID.equals(Guid.Empty)) {
                Logger.DebugLogMessage("going to delete instance buckets with SurveyID " + inSurveyID.toString());
                ok = mInstanceBuckets.Delete(inSurveyID);
            } else {
                Logger.DebugLogMessage("going to delete all instance buckets ");
                ok = mInstanceBuckets.Delete();
            }

            if (ok) {
                if ((inDataSet != null) && (inDataSet.get("InstanceBuckets") != null)) {
                    InstanceBuckets buckets = (InstanceBuckets) inDataSet.get("InstanceBuckets");
                    ok = mInstanceBuckets.Insert(buckets, insertedBuckets);
                } else if (inBucketDataOrPath != null) {
                    ok = mInstanceBuckets.Insert(inBucketDataOrPath, inIsFilePath, insertedBuckets);
                }
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB011E, Utils.GetException(ex));
            ok = false;
        } finally {
            if (ok) {
                mDB.setTransactionSuccessful();
                retVal = true;
            }
            mDB.endTransaction();
            try {
                SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.QuotasInserted, inSurveyID, "", String.format("Added Buckets, Count[%1$s]", insertedBuckets.argvalue));
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    public boolean UpdateCountCurr(int[] inCurrentSubjectIDs) {
        return mInstanceBuckets.UpdateCountCurr(inCurrentSubjectIDs, true);
    }

    /**
     * Opens a database file read-only. If SQLite reports an attempt to write a read-only database,
     * the file is opened read-write once and closed, then opened read-only again. Any other error,
     * or one without a message, is rethrown.
     */
    public static SQLiteDatabase MyOpenDB(String filePath) {
        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ex) {
            String exMsg = ex.getMessage();
            if (exMsg == null)
                throw ex;
            //try to parse the error message
            if (exMsg.contains("attempt to write a readonly database")) {
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
                db.close();
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
            } else {
                throw ex;
            }
        }
        return db;
    }

    /**
     * Replaces the live database file with the one at inSrcPath. The source is opened first and
     * must report a version above 0 from its version table. Only then is the live database closed,
     * its file deleted and the source copied in. open runs on every path afterwards. The imported
     * schema is not upgraded here, because CheckForUpgrades runs only when a Database is
     * constructed.
     */
    public boolean ImportDB(String inSrcPath) {
        boolean retVal = false;
        try {
            SQLiteDatabase srcDB = MyOpenDB(inSrcPath);
            if (srcDB != null) {
                int currDBVer = DE_VerTable.getDBVersion(mContext, srcDB);
                if (currDBVer > 0) {
                    Logger.LogMessage("Closing DB before Import");
                    srcDB.close();
                    String trgPath = mDB.DB().getPath();
                    close();
                    FileManager.DeleteFile(trgPath);
                    FileManager.CopyFile(inSrcPath, trgPath);
                    retVal = true;
                }
            }
        } catch (Exception ex) {
            Logger.LogException("DataBase::ImportDB", ex);
        }
        open();
        Logger.LogMessage("Opening DB after Import");
        return retVal;
    }

    /**
     * Inserts subjects received from the server or from a supervisor import, with their answers,
     * scores and bucket rows. It runs in one transaction that stops at the first failure and rolls
     * everything back. Surveyor IDs already known locally are swapped in first. Each new local ID
     * is recorded under the subject's incoming ID and its server ID, then set on the subject
     * before its answers and scores are inserted.
     */
    public boolean AddServerResults(Subjects inSubjects,
                                    BucketSubjects inBucketSubjects,
                                    Hashtable<Integer, Integer> ioServerIDtoSubjectID,
                                    Hashtable<Integer, Integer> ioOriginalIDtoSubjectID,
                                    Hashtable<Guid, Guid> inExistingSurveyorIDs,
                                    boolean inIsFromServer) {
        mDB.beginTransaction();

        boolean ok = true;
        try {
            for (Subject s : inSubjects) {
                if (inExistingSurveyorIDs.containsKey(s.getSurveyorID()))
                    s.SetSurveyorID(inExistingSurveyorIDs.get(s.getSurveyorID()));
                int subjectID = mSubjects.Insert(s);
                ok = subjectID != -1;
                if (ok) {
                    try {
                        if (inIsFromServer) {
                            // The log uses s.getID() before setID runs, so it shows the incoming
                            // ID next to the new local one.
                            SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.ReturnedToSurveyor, s.getSurveyID(), s.GetDisplayDeviceIndex(), String.format("ServerID[%1$s], SubjectID[%2$s], SubjectVersion[%3$s]", s.getID(), subjectID, s.getVersion()));
                        } else {
                            SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SupervisorImport, s.getSurveyID(), s.GetDisplayDeviceIndex(), String.format("OriginalID[%1$s], SubjectID[%2$s]", s.getID(), subjectID));
                        }
                    } catch (Exception ex) {
                    }

                    ioOriginalIDtoSubjectID.put(s.getID(), subjectID);
                    ioServerIDtoSubjectID.put(s.getServerID(), subjectID);
                    s.setID(subjectID);
                    ok = mSubjectAnswers.Insert(s.getSubjectAnswers());
                    if (ok)
                        ok = mSubjectScores.Insert(s.getSubjectScores());
                }
                if (!ok)
                    break;
            }
            // Bucket rows refer to subjects by the server ID when the data came from the server,
            // and by the original ID otherwise. Rows whose subject is not in the chosen map are
            // skipped. Example: ServerID 900 inserted locally as 15 turns a bucket row for 900
            // into one for 15.
            Hashtable<Integer, Integer> subjectIDs = inIsFromServer ? ioServerIDtoSubjectID : ioOriginalIDtoSubjectID;
            if (ok && (inBucketSubjects != null)) {
                for (BucketSubject bs : inBucketSubjects) {
                    if (subjectIDs.containsKey(bs.getSubjectID())) {
                        bs.setSubjectID(subjectIDs.get(bs.getSubjectID()));
                        ok = mBucketSubjects.Insert(bs);
                        if (!ok)
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.LogException("Database::AddServerResults", ex);
            ok = false;
        }
        if (ok) {
            mDB.setTransactionSuccessful();
        }
        mDB.endTransaction();
        return ok;
    }

    /**
     * Formats the names straight into ALTER TABLE ... DROP COLUMN. Returns false, after logging
     * the exception, if SQLite rejects the statement.
     */
    static boolean RemoveColumn(DBWrapper inConnection, String inTableName, String inColumnName) {
        boolean retVal = false;
        String cmdText = String.format("alter table %s drop column %s", inTableName, inColumnName);
        try {
            inConnection.execSQL(cmdText);
            retVal = true;
        } catch (Exception ex) {
            Logger.LogException("DataBase::RemoveColumn", ex);
        }
        return retVal;
    }

    boolean AddColumnFail(DBWrapper inConnection, String inTable, String inColumn,
                      String inType, String inDefault, boolean inAllowNull) {
        return InnerAddColumn(inConnection, inTable, inColumn, inType, inDefault, inAllowNull, true);
    }

    boolean AddColumn(DBWrapper inConnection, String inTable, String inColumn,
                      String inType, String inDefault, boolean inAllowNull) {
        return InnerAddColumn(inConnection, inTable, inColumn, inType, inDefault, inAllowNull, false);
    }

    /**
     * Builds 'alter table T add C TYPE [DEFAULT d] [NOT NULL]'. Example: Subjects, DeviceID,
     * INTEGER, -1, false give 'alter table Subjects add DeviceID INTEGER DEFAULT -1 NOT NULL'. An
     * empty default drops the DEFAULT part. Failures such as a duplicate column are logged and
     * return false instead of throwing, so the upgrade steps keep going.
     */
    boolean InnerAddColumn(DBWrapper inConnection, String inTable, String inColumn,
                      String inType, String inDefault, boolean inAllowNull, boolean inAllowFail) {
        boolean retVal = false;

        String cmdText = String.format("alter table %s add %s %s %s %s",
            inTable, inColumn, inType, DotNetToJavaStringHelper.isNullOrEmpty(inDefault) ? "" : "DEFAULT " + inDefault, inAllowNull ? "" : "NOT NULL");

        try {
            Logger.AddInfoTrace("Adding column Command: %s", cmdText);
            inConnection.execSQL(cmdText);
            Logger.AddInfoTrace("Succeeded adding column Command: %s", cmdText);
            retVal = true;
        } catch (Exception ex) {
            Logger.LogError("could not add column Command: %s Exception: %s", cmdText, ex.toString());
        }
        return retVal;
    }


    /**
     * Runs the SQL_General_GetDeviceSubjectsInfo query and returns a text table: a bracketed
     * header line followed by one line per row, each ending in CRLF. No rows give an empty string.
     * Errors go to both the local and the server log, and the text built so far is returned.
     */
    public String GetDeviceSubjectsInfo() {
        StringBuilder retVal = new StringBuilder();
        try {
            String query = mContext.getString(R.string.SQL_General_GetDeviceSubjectsInfo);
            Cursor cursor = mDB.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal.append(GetCursorHeaderLine(cursor));
                    retVal.append("\r\n");
                    do {
                        retVal.append(GetCurrentCursorData(cursor));
                        retVal.append("\r\n");
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_GEN001E, Utils.GetException(ex));
            ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_GEN001E, Utils.GetException(ex));
        }
        return retVal.toString();
    }


    public void InitSubjectActionLog() {
        mSubjectActionLog.InitSubjectActionLog();
    }

    public String ReadSubjectActionLogLines(RefObject<Integer> ioFromLine, int inChunkSize) {
        return mSubjectActionLog.ReadSubjectActionLogLines(ioFromLine, inChunkSize);
    }

    public ArrayList<String> ReadTopSubjectActionLog() {
        return mSubjectActionLog.ReadTopSubjectActionLog();
    }

    public ArrayList<SubjectLogManager.ActionLogHistory> GetSubjectLogHistory(Guid inSurveyID, String inUserID) {
        return mSubjectActionLog.GetHistoryForSurvey(inSurveyID, inUserID);
    }

    public Hashtable<String, LostAttachmentInfo> GetSavedAttachmentsFromActionLog() {
        return mSubjectActionLog.GetSavedAttachmentsFromActionLog();
    }

    public Hashtable<String, LostAttachmentInfo> GetStartSilentRecordingAttachmentsFromActionLog() {
        return mSubjectActionLog.GetStartSilentRecordingAttachmentsFromActionLog();
    }

    /**
     * Exceptions are logged and turned into false, so a failed log insert never throws into the
     * caller.
     */
    public boolean AddSubjectActionLog(SubjectActionLogLine inLog) {
        boolean retVal = false;
        try {
            retVal = mSubjectActionLog.Insert(inLog);
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB007E, Utils.GetException(ex));
        }

        return retVal;
    }

    /**
     * Returns 0 when the lookup throws.
     */
    public int GetLastSubjectLogLineID() {
        int retVal = 0;
        try {
            retVal = mSubjectActionLog.GetLastLineID();
        } catch (Exception ex) {
        }
        return retVal;
    }

    public Surveyor[] GetAllOtherSurveyors(Guid inSurveyorID, String inOrgID) {
        return mSurveyors.GetOtherSurveyors(inSurveyorID, inOrgID);
    }

    /**
     * Uses the same filter as DeleteResults, except that observer-in-progress subjects are never
     * excluded. Returns null when no condition beyond the exclusion could be built, or when the
     * query throws.
     */
    public SubjectInfo[] GetSubjectInfosFromSubjects(Guid inSurveyID, Guid inSurveyorID, boolean inOnlyMarked, int[] inSubjID, int[] inParentIDS,
                                                     int[] inServerIDS, int inMinSubjectIdOffset, int inMaxSubjectIdOffset) {
        SubjectInfo[] retVal = null;
        RefObject<String> filter = new RefObject<String>(null);
        if(GetSubjectFilter(inSurveyID, inSurveyorID, inOnlyMarked, inSubjID, inParentIDS,
                            inServerIDS, inMinSubjectIdOffset, inMaxSubjectIdOffset, false, filter)) {
            try {
                retVal = mSubjects.GetSubjectInfosByFilter(filter.argvalue);
            } catch (Exception ex) {
                Logger.LogError(R.string.ERROR_DB007E, Utils.GetException(ex));
            }
        }
        return retVal;
    }

    public void InitTaskActionLog() {
        mTaskActionLog.InitTaskActionLog();
    }

    public ArrayList<String> ReadTopTaskActionLog() {
        return mTaskActionLog.ReadTopTaskActionLog();
    }

    public boolean AddTaskActionLog(TaskLogManager.TaskActionLog inLog) {
        boolean retVal = false;
        try {
            retVal = mTaskActionLog.Insert(inLog);
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB007E, Utils.GetException(ex));
        }
        return retVal;
    }

    /**
     * Modal shown by CheckForDBIssue. Whatever button is pressed, the app is restarted from the
     * activity given at construction.
     */
    public class DatabaseErrorDisplay extends ModalWindow {
        private Activity mActivity;

        public DatabaseErrorDisplay(Activity inActivity) {
            mActivity = inActivity;
        }

        @Override
        protected void BeforeShow() {
            Logger.LogError("DB Issue detected, restarting application");
        }

        @Override
        protected void AfterShow(ModalWindow.eButtonPressed inWhichButtonPressed) {
            ZenriMex.RestartApp(mActivity);
        }
    }

    /**
     * Runs any statement text on the shared connection and returns Query Ran or the exception
     * text; no rows come back.
     */
    public String Admin_ExecSql(String inQuery) {
        String retVal;
        try {
            mDB.execSQL(inQuery);
            retVal = "Query Ran";
        } catch (Exception ex) {
            retVal = Utils.GetException(ex);
        }
        return retVal;
    }

    /**
     * Returns a query's whole result as the text from DatabaseUtils.dumpCursorToString, or the
     * exception text. The cursor is closed on both paths.
     */
    public String admin_RawQuery(String inQuery) {

        Cursor cu = null;
        String retVal;
        try {
            cu = mDB.rawQuery(inQuery, null);
            retVal = DatabaseUtils.dumpCursorToString(cu);
        } catch (Exception ex) {
            retVal = Utils.GetException(ex);
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return retVal;
    }

    /**
     * Inserts a new AppVersion row only when the running app's version differs from the stored
     * one. Returns true when they match, or when the insert gives an ID other than -1.
     * CheckForDBIssue treats an empty appversion table as a broken database, so this must have run
     * before that check.
     */
    public boolean UpdateAppVersion() {
        String versionInDB = mAppVersion.getVersion();
        String version = GenInfo.GetInstance().GetAppVersion();
        boolean retVal;
        if (!DotNetToJavaStringHelper.stringsEqual(versionInDB, version)) {
            retVal = mAppVersion.Insert(version) != -1;
        } else {
            retVal = true;
        }
        return retVal;
    }

    public void SaveProfileVersion(String inUserID, String inServerVersion) {
        mProfileVersion.SaveNewVersion(inUserID, inServerVersion);
    }

    public void ResetProfileVersions() {
        mProfileVersion.ResetProfileVersions();
    }

    public String GetProfileVersion(String inUserID) {
        return mProfileVersion.GetVersion(inUserID);
    }

    /**
     * Treats the database as broken when the connection is closed, when the appversion table has
     * no row or cannot be read, or on any exception. In that case it shows DatabaseErrorDisplay,
     * which restarts the app after the user confirms. If the dialog cannot be shown, the app is
     * restarted at once. Returns whether a problem was found.
     */
    public boolean CheckForDBIssue(Activity inActivity) {
        boolean hasError = false;
        try {
            if (!mDB.DB().isOpen()) {
                hasError = true;
            } else {
                Cursor cur = mDB.rawQuery("select * from appversion", null);
                if (cur != null) {
                    if (!cur.moveToFirst()) {
                        hasError = true;
                    }
                    cur.close();
                } else {
                    hasError = true;
                }
            }
        } catch (Exception ex) {
            hasError = true;
        }
        if (hasError) {
            try {
                new DatabaseErrorDisplay(inActivity).SetType(ModalWindow.eType.Ok).SetMessage(R.string.database_error,false).SetTitle(R.string.app_name).Show(inActivity);
            } catch (Exception ex) {
                Logger.LogError("DB Issue detected, restarting application");
                ZenriMex.RestartApp(inActivity);
            }
        }
        return hasError;
    }

    public boolean UpdateSubjectSupervisorState(int inSubjectID, eSubjectSupervisorState inSubjectSupervisorState, String inComment) {
        return mSubjects.UpdateSubjectSupervisorState(inSubjectID, inSubjectSupervisorState, inComment);
    }

    public void SetGlobal(Guid inSurveyID, String inUserID, String inKey, String inValue){ mGlobals.SetGlobal(inSurveyID, inUserID, inKey, inValue);}
    public void RemoveGlobal(Guid inSurveyID, String inUserID, String inKey){mGlobals.RemoveGlobal(inSurveyID, inUserID, inKey);}
    public String GetGlobal(Guid inSurveyID, String inUserID, String inKey){return mGlobals.GetGlobal(inSurveyID, inUserID, inKey);}
    public boolean IsGlobalDefined(Guid inSurveyID, String inUserID, String inKey){return  mGlobals.IsGlobalDefined(inSurveyID, inUserID, inKey);}
    public int GetGlobalsCount(Guid inSurveyID, String inUserID){return  mGlobals.GetGlobalsCount(inSurveyID, inUserID);}
    public ArrayList<String> GetGlobalKeys(Guid inSurveyID, String inUserID){return mGlobals.GetGlobalKeys(inSurveyID, inUserID);}

    public boolean AddSubjectSync(SubjectSync inSync){return mSubjectSyncs.Insert(inSync);}

    public ArrayList<SubjectSync> GetSubjectSyncsByUserIDAndType(String inUserID, eSyncType inType){
        return mSubjectSyncs.GetSubjectSyncsByUserIDAndType(inUserID, inType);
    }
    public ArrayList<Guid> GetOldSubjectSyncs(){
        return mSubjectSyncs.GetOldSubjectSyncs();
    }

    /**
     * Undoes an offline sync. Attachments and subjects stamped with inSyncKey get a null SyncKey
     * again, and the subjects also get InProgress = 'false', because that column is added to the
     * same ContentValues only after the attachment update. Then the sync record is deleted. The
     * commit and the OfflineSyncRestored log line happen only when that delete succeeds.
     */
    public boolean RestoreSync(Guid inSyncKey) {
        boolean retVal = false;
        try {
            mDB.beginTransaction();
            String[] args = new String[]{inSyncKey.toString()};
            String where = "SyncKey=?";
            ContentValues vals = new ContentValues();
            vals.putNull("SyncKey");
            mSubjects.GetSubjectIDsBySyncKey(inSyncKey);
            mDB.update("SubjectAttachments", vals, where, args);

            vals.put("InProgress", "false");
            int res = mDB.update("Subjects", vals, where, args);
            if (res != -1) {
                retVal = mSubjectSyncs.Delete(inSyncKey);
            }

            if (retVal) {
                SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.OfflineSyncRestored, "SyncKey = " + inSyncKey.toString());
                mDB.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB017E, Utils.GetException(ex));
            retVal = false;
        } finally {
            mDB.endTransaction();
        }
        return retVal;
    }

    /**
     * Drops an offline sync: attachment and subject rows carrying inSyncKey are deleted, then the
     * sync record. The commit and the OfflineSyncRemoved log line happen only when the record
     * delete succeeds.
     */
    public boolean RemoveSync(Guid inSyncKey) {
        boolean retVal = false;
        try {
            mDB.beginTransaction();

            String[] args = new String[]{inSyncKey.toString()};
            String where = "SyncKey=?";
            mDB.delete("SubjectAttachments", where, args);
            int res = mDB.delete("Subjects", where, args);
            if (res != -1) {
                retVal = mSubjectSyncs.Delete(inSyncKey);
            }

            if (retVal) {
                SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.OfflineSyncRemoved, "SyncKey = " + inSyncKey.toString());
                mDB.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DB018E, Utils.GetException(ex));
            retVal = false;
        } finally {
            mDB.endTransaction();
        }
        return retVal;
    }

    public boolean GetSyncExists(Guid inSyncKey, RefObject<Boolean> outSyncExists) {
        return mSubjectSyncs.GetSyncExists(inSyncKey, outSyncExists);
    }

    public OfflineSubject[] GetOfflineSubjects() {
        return mSubjects.GetOfflineSubjects();
    }

    public boolean CleanSubjectHeaders(){
        return mSubjectHeaders.Clean();
    }

    public boolean DeleteAllWebInstanceProps() {
        return mWebInstanceProps.DeleteAll();
    }

    public boolean InsertWebInstanceProps(WebInstancePropsLight inHeaders) {
        return mWebInstanceProps.Insert(inHeaders);
    }

    public boolean GetWebInstanceProp(double inInstanceID, RefObject<WebInstancePropLight> outURL) {
        return mWebInstanceProps.GetWebInstanceProp(inInstanceID, outURL);
    }

    public boolean AddSurveyorMeasurement(SurveyorMeasurementsManager.SurveyorMeasurement inItem){
        return mSurveyorMeasurements.Insert(inItem);
    }

    public boolean UpdateSurveyorMeasurement(SurveyorMeasurementsManager.SurveyorMeasurement inItem){
        return mSurveyorMeasurements.Update(inItem);
    }

    public boolean GetSurveyorMeasurement(String inUserID, Guid inSurveyID, RefObject<SurveyorMeasurementsManager.SurveyorMeasurement> outItem){
        return mSurveyorMeasurements.DeleteAll() &&
               mSurveyorMeasurements.GetSurveyorMeasurement(inUserID, inSurveyID, outItem);
    }
}
