package jaltadex.zenrimex.android.DAL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.SubjectScores;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A fresh install of the database at schema version 72, and a round trip through Database and the
 * DE_* classes: user, survey header, interview with answers, attachment, task, device settings,
 * the upload query and the encrypted export.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private static final String ORG_ID = "org-1";
	private static final String USER_ID = "user-1";

	private Context mContext;
	private Database mDatabase;

	@Before
	public void setUp() {
		// The application (STGApp) creates GenInfo, the Database (a fresh install) and the managers
		mContext = RuntimeEnvironment.getApplication();
		mDatabase = Database.GetInstance();
		assertNotNull(mDatabase);
		assertNotNull(GenInfo.GetInstance());
		assertNotNull(UploadManager.GetInstance());
		// the logged-in user
		WebService.SetUserID(USER_ID);
	}

	@Test
	public void freshInstallIsAtVersion72WithAnAppVersionRow() {
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		assertEquals(Database.kCurrDBVersion, DE_VerTable.getDBVersion(mContext, db));
		assertEquals(72, DE_VerTable.getDBVersion(mContext, db));
		assertTrue(Count(db, "AppVersion") > 0);
		assertNotNull(new DE_AppVersion(mContext, new DBWrapper(db)).getVersion());
		// every table of the schema exists
		for (String table : new String[] {"Subjects", "ArchiveSubjects", "SubjectAnswers", "ArchiveSubjectAnswers", "SubjectScores",
				"SubjectAttachments", "SubjectHeaders", "Surveys", "Surveyors", "Users", "Tasks", "UserTasks", "TaskBatches",
				"MiscData", "DeviceGeneralSettings", "DeviceIndex", "InstanceBuckets", "BucketSubjects", "Assignings",
				"LocationProps", "WebInstanceProps", "SrvAttachHeaders", "SubjectActionLog", "TaskActionLog", "AppVersion",
				"ProfileVersion", "Globals", "SubjectSyncs", "SurveyorMeasurements", "SubjectLocation", "VerTable"}) {
			assertTrue(table, Count(db, table) >= 0);
		}
	}

	@Test
	public void userIsStoredAndLogsInOffline() throws Exception {
		User user = new User();
		user.SetFieldData("Users_UserName", "Dana");
		user.SetFieldData("Users_HashedPassword", Utils.GetHashedPassString("secret"));
		user.SetFieldData("Users_UserID", USER_ID);
		user.SetFieldData("Users_OrgID", ORG_ID);
		user.SetFieldData("Users_OrgName", "Acme");
		user.SetFieldData("Users_OrgPropsPassword", Base64.encodeBytes("x".getBytes()));
		user.SetFieldData("Users_UserTypeInt", "1");
		user.SetFieldData("Users_FirstName", "Dana");
		assertTrue(mDatabase.AddUser(user));

		User read = mDatabase.GetUserProperties(USER_ID);
		assertEquals(USER_ID, read.GetUserID());
		assertEquals(ORG_ID, read.GetOrgID());
		assertEquals("dana", read.GetUserName());
		assertEquals("Dana", read.GetFirstName());

		RefObject<String> userID = new RefObject<String>(null);
		RefObject<String> orgID = new RefObject<String>(null);
		RefObject<Boolean> cached = new RefObject<Boolean>(null);
		assertEquals(LoginManager.eLoginResults.LoggedIn, mDatabase.LoginUser("DANA", "acme", "secret", false, userID, orgID, cached));
		assertEquals(USER_ID, userID.argvalue);
		assertEquals(LoginManager.eLoginResults.NoOffLineUser, mDatabase.LoginUser("dana", "acme", "wrong", false, userID, orgID, cached));

		assertTrue(mDatabase.SetLoginUserAttempts("dana", "acme", 2));
		RefObject<Integer> attempts = new RefObject<Integer>(null);
		RefObject<Integer> allowed = new RefObject<Integer>(null);
		assertTrue(mDatabase.GetLoginUserAttempts("dana", "acme", attempts, allowed));
		assertEquals(2, attempts.argvalue.intValue());
	}

	@Test
	public void surveyHeaderIsStoredAndReplacedByANewVersion() {
		Guid surveyID = Guid.NewGuid();
		SurveyHeaderInfo info = Header(surveyID, "Shops", "3");
		assertTrue(mDatabase.InsertSurvey(info));
		assertTrue(mDatabase.HasSurvey(surveyID));
		assertEquals(surveyID, mDatabase.GetSurveyByName("shops"));

		SurveyHeaderInfo read = mDatabase.GetSurveyHeaderInfo(surveyID);
		assertEquals("Shops", read.Name);
		assertEquals("3", read.Version);
		assertEquals(7, read.LocationStoreID);

		// a new version of the same survey replaces the row
		assertTrue(mDatabase.InsertSurvey(Header(surveyID, "Shops", "4")));
		assertEquals(1, mDatabase.GetSurveyHeaderInfos().size());
		assertEquals(4, mDatabase.GetSurveyVerInfos().get(0).GetVersion());
	}

	@Test
	public void interviewWithAnswersAttachmentAndTaskRoundTrip() {
		Guid surveyID = Guid.NewGuid();
		Surveyor surveyor = AddSurveyor();
		Subject subject = NewSubject(surveyID, surveyor.getID(), "first", "a1", "a2");
		mDatabase.HandleSubject(subject, true, false, null, null);
		int subjectID = subject.getID();
		assertTrue(subjectID > 0);

		Subject read = mDatabase.GetSubject(surveyID, surveyor.getID(), subjectID, false);
		assertNotNull(read);
		assertEquals("first", read.getName());
		assertEquals(subject.getUniqueNum(), read.getUniqueNum());
		SubjectAnswers answers = read.getSubjectAnswers();
		assertEquals(2, answers.size());
		assertEquals("a1", answers.get(0).GetColumnData(2));
		assertEquals("a2", answers.get(1).GetColumnData(2));

		SubjectHeader header = mDatabase.GetSubjectHeader(surveyID, surveyor.getID(), subjectID, false);
		assertEquals(subjectID, header.ID);
		assertFalse(header.Completed);

		// attachment
		MultimediaItem item = new MultimediaItem(-1, "/tmp/pic.jpg", subjectID, surveyID, 0, 12, "pic", "desc", eAttachmentType.Picture, 0, -1,
				"1-1", "Shops", Guid.NewGuid(), "");
		ArrayList<MultimediaItem> items = new ArrayList<MultimediaItem>();
		items.add(item);
		assertTrue(mDatabase.AddAttachments(items, surveyor.getID()));
		MultimediaItem[] attachments = mDatabase.GetSubjectAttachments(MuMeHolder.MultiMedia(), subjectID);
		assertEquals(1, attachments.length);
		assertEquals("/tmp/pic.jpg", attachments[0].getFullPath());
		assertEquals(surveyID, attachments[0].getSurveyID());
		assertEquals(12, attachments[0].getQuestionID());
		assertEquals(-1, attachments[0].getServerID());
		assertEquals(1, mDatabase.GetSubjectAttachmentsCountForQuestion(subjectID, 12, ""));

		// task: downloaded, taken by the user, then completed by the subject
		Task task = new Task();
		task.setTaskID(501);
		task.setBatchID(9);
		task.setUserID(USER_ID);
		task.setSurveyID(surveyID);
		task.setStatus(eTaskStatus.Assigned);
		Tasks tasks = new Tasks();
		tasks.add(task);
		mDatabase.AddTasks(tasks);
		TaskFilter filter = new TaskFilter(USER_ID);
		filter.TaskIDs = new int[] {501};
		assertEquals(1, mDatabase.GetTasks(filter).size());
		assertTrue(mDatabase.MoveTaskToUserTask(task));
		assertEquals(0, mDatabase.GetTasks(filter).size());
		Tasks userTasks = mDatabase.GetUserTasks(filter);
		assertEquals(1, userTasks.size());
		assertEquals(surveyID, userTasks.get(0).getSurveyID());
		assertEquals(1, mDatabase.GetUserTaskCount(new TaskFilter(USER_ID)));

		// device settings and device index
		assertTrue(mDatabase.InsDeviceSetting(eDeviceSetting.SID, USER_ID, "17"));
		assertTrue(mDatabase.InsDeviceSetting(eDeviceSetting.SID, USER_ID, "18"));
		RefObject<String> sid = new RefObject<String>(null);
		assertTrue(mDatabase.GetDeviceSetting(eDeviceSetting.SID, USER_ID.toUpperCase(), sid));
		assertEquals("18", sid.argvalue);
		assertEquals(1, mDatabase.GetDeviceSettingAll(eDeviceSetting.SID).size());
		assertTrue(mDatabase.GetDeviceSetting(eDeviceSetting.LastOnlineSyncUser, null, sid));
		assertNull(sid.argvalue);
		// STGApp stored the installation ID for the user "" at start
		assertTrue(mDatabase.GetDeviceSetting(eDeviceSetting.UniqueInstallationID, null, sid));
		assertNotNull(sid.argvalue);
		assertEquals(1, mDatabase.GetNextDeviceID(surveyID, USER_ID));
		assertEquals(2, mDatabase.GetNextDeviceID(surveyID, USER_ID));
	}

	@Test
	public void completedInterviewIsFoundByTheUploadQueryAndMarkedSynced() {
		Guid surveyID = Guid.NewGuid();
		Surveyor surveyor = AddSurveyor();
		Subject open = NewSubject(surveyID, surveyor.getID(), "open", "x");
		mDatabase.HandleSubject(open, true, false, null, null);
		Subject done = NewSubject(surveyID, surveyor.getID(), "done", "y");
		mDatabase.HandleSubject(done, true, false, null, null);
		assertTrue(mDatabase.SetCompleted(SubjectHeader.FromSubject(done), true, true));
		assertEquals(1, mDatabase.GetResultsCount(surveyID, surveyor.getID(), null, null, null, true, null, false));

		UILogic.SyncData sync = new UILogic.SyncData(Guid.Empty, surveyor, eSyncType.UploadOffline, null);
		RefObjectIntArray subjectIDs = new RefObjectIntArray(null);
		RefObjectIntArray completedIDs = new RefObjectIntArray(null);
		RefObjectIntArray taskIDs = new RefObjectIntArray(null);
		STGObjectsHashmap chunk = mDatabase.ChunkStart(sync, false, subjectIDs, completedIDs, taskIDs);
		assertNotNull(chunk);
		assertArrayEquals(new int[] {done.getID()}, subjectIDs.argvalue);
		assertArrayEquals(new int[] {done.getID()}, completedIDs.argvalue);
		Subjects sent = (Subjects) chunk.get("Subjects");
		assertEquals(1, sent.size());
		assertEquals("y", sent.get(0).getSubjectAnswers().get(0).GetColumnData(2));

		mDatabase.ChunkEnd(sync, true, subjectIDs.argvalue, null, new Hashtable<Integer, jaltadex.zenrimex.services.proxy.SubjectReturnWire>());

		// the sent interview now belongs to the sync and is no longer among the online ones
		OfflineSubject[] synced = mDatabase.GetOfflineSubjects();
		assertEquals(1, synced.length);
		assertEquals(done.getID(), synced[0].SubjectID);
		assertEquals(sync.SyncKey, synced[0].SyncKey);
		ArrayList<SubjectHeader> online = mDatabase.GetSubjectHeaders(surveyID, surveyor.getID(), null, null, null, false);
		assertEquals(1, online.size());
		assertEquals(open.getID(), online.get(0).ID);
		// nothing is left to send
		assertNull(mDatabase.ChunkStart(new UILogic.SyncData(Guid.Empty, surveyor, eSyncType.UploadOffline, null), false, subjectIDs,
				completedIDs, taskIDs));
	}

	@Test
	public void copyDBWritesAnEncryptedExportThePrivateKeyReads() throws Exception {
		AddSurveyor();
		File target = new File(mContext.getCacheDir(), "export.db");
		assertTrue(mDatabase.CopyDB(target.getAbsolutePath()));
		assertTrue(target.length() > 0);

		byte[] plain = ReadExport(target, new File("stubs/keys/android_stream_priv.pem"));
		assertEquals("SQLite format 3", new String(plain, 0, 15, "US-ASCII"));

		// the database is open again after the copy
		RefObject<Guid> surveyorID = new RefObject<Guid>(null);
		assertTrue(mDatabase.GetSurveyorID(ORG_ID, USER_ID, surveyorID));
	}

	// ------------------------------------------------------------------ helpers

	private Surveyor AddSurveyor() {
		Surveyor surveyor = new Surveyor("Dana", ORG_ID, USER_ID);
		surveyor.setID(Guid.NewGuid());
		Surveyors surveyors = new Surveyors();
		surveyors.Add(surveyor);
		assertTrue(mDatabase.InsertSurveyors(surveyors, new Hashtable<Guid, Guid>()));
		RefObject<Guid> found = new RefObject<Guid>(null);
		assertTrue(mDatabase.GetSurveyorID(ORG_ID, USER_ID, found));
		surveyor.setID(found.argvalue);
		return surveyor;
	}

	private static Subject NewSubject(Guid inSurveyID, Guid inSurveyorID, String inName, String... inAnswers) {
		Subject subject = new Subject();
		subject.mSurveyID = inSurveyID;
		subject.SetSurveyorID(inSurveyorID);
		subject.mName = inName;
		subject.setUniqueNum(Guid.NewGuid());
		SubjectAnswers answers = new SubjectAnswers(-1);
		for (int i = 0; i < inAnswers.length; i++) {
			SubjectAnswer answer = new SubjectAnswer(inAnswers[i], 100 + i);
			answer.setAnswerIdx(i);
			answers.Add(answer);
		}
		subject.SetSubjectAnswers(answers);
		subject.SetSubjectScores(new SubjectScores(-1));
		return subject;
	}

	private static SurveyHeaderInfo Header(Guid inSurveyID, String inName, String inVersion) {
		SurveyHeaderInfo info = new SurveyHeaderInfo(inSurveyID);
		info.Name = inName;
		info.Version = inVersion;
		info.LocationStoreID = 7;
		return info;
	}

	private static int Count(SQLiteDatabase inDB, String inTable) {
		Cursor cursor = inDB.rawQuery("select count(*) from " + inTable, null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reverses CipherStreams.GetOutputStream: the header (base64 of the RSA-encrypted "salt]iv")
	 * ends at the first ']', then AES/CBC with the PBKDF2 key over gzip.
	 */
	private static byte[] ReadExport(File inExport, File inPrivateKeyPem) throws Exception {
		String pem = new String(Files.readAllBytes(inPrivateKeyPem.toPath()), "US-ASCII").replaceAll("-----[A-Z ]+-----|\\s", "");
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(pem)));
		InputStream in = new FileInputStream(inExport);
		try {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != ']') {
				header.write(b);
			}
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			String saltAndIV = new String(rsa.doFinal(java.util.Base64.getMimeDecoder().decode(header.toByteArray())), "US-ASCII");
			String[] parts = saltAndIV.split("]");
			byte[] salt = java.util.Base64.getMimeDecoder().decode(parts[0]);
			byte[] iv = java.util.Base64.getMimeDecoder().decode(parts[1]);
			byte[] aesKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec("CHANGE_ME".toCharArray(), salt, 1000, 256)).getEncoded();
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
			InputStream plain = new GZIPInputStream(new CipherInputStream(in, aes));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = plain.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
