package jaltadex.zenrimex;

import static jaltadex.zenrimex.AppStart.Find;
import static jaltadex.zenrimex.AppStart.PageTexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SurveyLoadTest;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device questions of an interview (devices.survey.xml): the GPS question's map screen, the
 * text question's scan button, a multimedia question's camera and another's sound recorder, the
 * AddAttachment screen, and the viewers. The map and scanner screens run themselves on the intent
 * QuestionForm started (the scanner's camera frame is a QR image, see CaptureActivity); camera and
 * microphone are devices, so the test writes a small file where the app named it and hands back
 * the result the camera or recorder screen gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterviewDevicesTest {
	private static final Guid kSurveyID = new Guid("5e2f3a10-0000-4000-8000-000000000020");

	private Activity mMain;
	private QuestionForm mForm;
	private ConductSurveyParameters mCSP;

	@Before
	public void setUp() throws Exception {
		// the screens open only after a login
		STGApp.sAfterLogin = true;
		mMain = Robolectric.buildActivity(Activity.class).setup().get();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), kSurveyID + ".survey");
		Files.write(file.toPath(), SurveyLoadTest.ReadSurveyFile("logic/devices.survey.xml").getBytes("UTF-8"));
				RefObject<String> error = new RefObject<String>(null);
		assertTrue(error.argvalue, UILogic.GetInstance().SetCurrentSurvey(kSurveyID, error));
		Guid ticket = UILogic.GetInstance().DoStartQuestionForm(mMain, 1, false, false, null, null, null);
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		mForm = Robolectric.buildActivity(QuestionForm.class, intent).setup().get();
		Idle();
		mCSP = UILogic.GetInstance().GetCSPParams(ticket);
	}

	@Test
	public void mapPicksTheLocationAndScanFillsTheText() throws Exception {
		assertTrue(Page(), Page().startsWith("[Where are you?]"));

		// the map screen QuestionForm starts, run on its intent: a tap in the middle and OK
		mForm.findViewById(R.id.ques_gps_button_capture).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mForm).getNextStartedActivityForResult();
		assertNotNull(started);
		// SDK 35: the legacy map setting counts only below API 29
		assertEquals(MapSelectV2.class.getName(), started.intent.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(MapSelectV2.class, started.intent).setup().get();
		Intent picked = PickOnMap(map);
		double lat = picked.getDoubleArrayExtra("Latitude")[0], lon = picked.getDoubleArrayExtra("Longitude")[0];
		shadowOf(mForm).receiveResult(started.intent, Activity.RESULT_OK, picked);
		Idle();
		// no position known: the map opens where it starts, on the Greenwich meridian, and a point
		// just west of its middle is picked; that longitude (between 0 and -1) keeps its minus sign
		String page = Page();
		assertTrue(page, page.contains(String.format("[Latitude: %dd %d'", (int) lat, (int) ((lat - (int) lat) * 60))));
		assertTrue(lon + "", lon < 0 && lon > -1);
		assertTrue(page, page.contains(String.format("[Longitude: -0d %d'", (int) (-lon * 60))));

		Tap(">");
		assertTrue(Page(), Page().startsWith("[Package code]"));
		// the scanner's camera frame: a QR image in the app's files folder
		WriteQrPng("PKG-4471-A", new File(RuntimeEnvironment.getApplication().getFilesDir(), szxing.client.CaptureActivity.FRAME_FILE_NAME));
		((ImageButton) Find(mForm.findViewById(R.id.questionform_mainpanel), ImageButton.class)).performClick();
		started = shadowOf(mForm).getNextStartedActivityForResult();
		assertEquals(szxing.client.CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		szxing.client.CaptureActivity scanner = Robolectric.buildActivity(szxing.client.CaptureActivity.class, started.intent).setup().get();
		if (!scanner.isFinishing()) {
			((LinearLayout) scanner.findViewById(R.id.result_button_view)).getChildAt(0).performClick();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		shadowOf(mForm).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Idle();
		assertEquals("PKG-4471-A", Edit().getText().toString());

		// the multimedia questions may be left empty
		Tap(">");
		assertTrue(Page(), Page().startsWith("[Photo of the shelf]"));
		Tap(">");
		assertTrue(Page(), Page().startsWith("[Record a comment]"));
		Tap(">");
		assertTrue(mForm.isFinishing());
		// the location is stored as latitude, longitude and the fields a map does not give
		String saved = SavedAnswers();
		assertTrue(saved, saved.startsWith("{20=" + lat + "," + (lon == 0 ? "0" : String.valueOf(lon)) + ","));
		assertTrue(saved, saved.endsWith(", 21=PKG-4471-A}"));
	}

	@Test
	public void photoRecordingAndAddedFileAreSavedWithTheInterview() throws Exception {
		AllowFiles();

		Tap(">");
		Tap(">");
		assertTrue(Page(), Page().startsWith("[Photo of the shelf]"));

		// the camera: a small JPEG where the app named it, then RESULT_OK
		ClickOnPage("Take picture");
		ShadowActivity.IntentForResult started = shadowOf(mForm).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		WritePhoto(mForm.getContentResolver().openOutputStream(output), Color.rgb(200, 120, 40));
		shadowOf(mForm).receiveResult(started.intent, Activity.RESULT_OK, null);
		Idle();
		assertTrue(Page(), Page().contains("[1 of 1]"));

		// a long press on the picture opens the image viewer
		android.widget.Gallery gallery = (android.widget.Gallery) mForm.findViewById(R.id.mmqGallery);
		View item = gallery.getChildAt(0);
		assertNotNull(item);
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, item, 0, 0);
		Idle();
		started = shadowOf(mForm).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(ImageViewer.class.getName(), started.intent.getComponent().getClassName());
		String picture = started.intent.getStringExtra("file");
		Activity viewer = Robolectric.buildActivity(ImageViewer.class, started.intent).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.imageviewer_iv_image);
		assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		viewer.finish();
		shadowOf(mForm).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		Idle();

		Tap(">");
		assertTrue(Page(), Page().startsWith("[Record a comment]"));
		// the recorder: it records into the file the app named, which the test fills as the
		// microphone would; Stop, then the window's button
		File cache = FileManager.GetInstance().GetAttachCacheDir();
		ClickOnPage("Record sound");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		View recorder = Find(dialog.getWindow().getDecorView(), jaltadex.zenrimex.android.controls.SoundRecorder.class);
		assertNotNull(recorder);
		Object wrapper = GetField(recorder, "mRecorder");
		assertNotNull("not recording", wrapper);
		org.robolectric.shadows.ShadowMediaRecorder mic = org.robolectric.shadow.api.Shadow.extract(GetField(wrapper, "mRecorder"));
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		File recording = new File(mic.getOutputPath());
		assertEquals(cache.getAbsolutePath(), recording.getParentFile().getAbsolutePath());
		assertTrue(recording.getName(), recording.getName().contains("_SBJA"));
		Files.write(recording.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4, 5, 6, 7, 8 });
		Button stop = (Button) dialog.findViewById(R.id.soundRec_stop);
		assertTrue(stop.isEnabled());
		stop.performClick();
		Idle();
		dialog.findViewById(R.id.alert_dialog_button_left).performClick();
		Idle();
		assertTrue(Page(), Page().contains("[1 of 1]"));

		// AddAttachment from the interview's menu: a file from the file browser
		shadowOf(mForm).clickMenuItem(R.id.questionform_menu_item_attachment);
		Idle();
		started = shadowOf(mForm).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(AddAttachment.class.getName(), started.intent.getComponent().getClassName());
		AddAttachment add = Robolectric.buildActivity(AddAttachment.class, started.intent).setup().get();
		File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shelf-notes.txt");
		Files.write(doc.toPath(), "aisle 4, shelf 2".getBytes("UTF-8"));
		shadowOf(add).clickMenuItem(R.id.addattachment_menu_item_addFile);
		ShadowActivity.IntentForResult browse = shadowOf(add).getNextStartedActivityForResult();
		assertNotNull(browse);
		shadowOf(add).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("Files", new String[] { doc.getAbsolutePath() }));
		Idle();
		assertEquals(3, add.getExpandableListAdapter().getGroupCount());
		// the picture's row opens the image viewer
		View row = add.getExpandableListAdapter().getChildView(0, 0, true, null, add.getExpandableListView());
		add.onChildClick(add.getExpandableListView(), row, 0, 0, 0);
		Intent view = shadowOf(add).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
		assertEquals(picture, view.getStringExtra("file"));
		add.finish();
		shadowOf(mForm).receiveResult(started.intent, Activity.RESULT_OK, null);
		Idle();

		// submit: the attachments are stored with the interview for upload
		Tap(">");
		assertTrue(mForm.isFinishing());
		// the interview's result handed to UILogic as the screen that started it does
		Intent result = shadowOf(mForm).getResultIntent();
		assertNotNull(result);
		RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(null);
		UILogic.GetInstance().DoStartQuestionFormResult(mMain, UILogic.eQuestionFormFinishStatus.forValue(shadowOf(mForm).getResultCode()),
				new Guid(result.getStringExtra("cspticket")), false, csp, new RefObject<String>(null), new RefObject<String>(null),
				new RefObject<jaltadex.zenrimex.userlogic.interfaces.IVariables>(null));
		Subject saved = Database.GetInstance().GetSubject(kSurveyID, UILogic.GetInstance().GetSurveyor().getID(), mCSP.outSubjectID, false);
		assertNotNull(saved);
		MultimediaItem[] stored = Database.GetInstance().GetSubjectAttachments(MuMeHolder.MultiMedia(), saved.getID());
		assertNotNull(stored);
		StringBuilder b = new StringBuilder();
		for (MultimediaItem m : stored) {
			b.append('[').append(m.getType()).append(' ').append(m.getQuestionID()).append(' ').append(m.getName())
					.append(' ').append(new File(m.getFullPath()).length()).append(']');
		}
		String all = b.toString();
		assertEquals(all, 3, stored.length);
		assertTrue(all, all.contains("[Picture 22 "));
		assertTrue(all, all.contains("[Sound 23 "));
		assertTrue(all, all.contains("shelf-notes.txt"));
		for (MultimediaItem m : stored) {
			assertTrue(all, new File(m.getFullPath()).length() > 0);
		}

		// the attachment viewer shows the stored picture and recording
		ArrayList<AttachViewData> views = new ArrayList<AttachViewData>();
		for (MultimediaItem m : stored) {
			if (m.getType() != eAttachmentType.None) {
				views.add(new UILogic._LocalFileFileAttachViewData(m.getFullPath(), m.getName(), false, m.getType(), false));
			}
		}
		assertEquals(2, views.size());
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(inSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		RefObject<Integer> cookie = new RefObject<Integer>(null);
		Activity attachViewer = Robolectric.buildActivity(AttachmentViewer.class,
				AttachmentViewer.GetIntent(mMain, 0, views, 0, mForm.getCSPTicket(), "", cookie)).setup().get();
		Idle();
		assertEquals("1 / 2", ((TextView) attachViewer.findViewById(R.id.frm_attach_view_lbl_cnt)).getText().toString());
		ImageView shown = (ImageView) Find(attachViewer.findViewById(R.id.frm_attach_view_image_container), ImageView.class);
		assertNotNull(shown);
		assertTrue(String.valueOf(shown.getDrawable()), shown.getDrawable() instanceof BitmapDrawable);
		attachViewer.findViewById(R.id.frm_attach_view_btn_next).performClick();
		Idle();
		assertEquals("2 / 2", ((TextView) attachViewer.findViewById(R.id.frm_attach_view_lbl_cnt)).getText().toString());
		assertTrue(attachViewer.findViewById(R.id.frm_attach_view_sound_frame).isShown());
		assertFalse(attachViewer.findViewById(R.id.frm_attach_view_image_error).isShown());
	}

	/** The signed-in user's organisation allows files up to 10 MB (0 MB refuses every file). */
	private static void AllowFiles() throws Exception {
		String userID = jaltadex.zenrimex.services.WebService.GetUserID();
		if (userID == null || userID.isEmpty()) {
			userID = "3c9e5b21-7d4a-4f0e-9b6c-5a1d2e8f7c03";
			jaltadex.zenrimex.services.WebService.SetUserID(userID);
		}
		jaltadex.zenrimex.services.proxy.User user = new jaltadex.zenrimex.services.proxy.User();
		user.SetFieldData("Users_UserName", "demo");
		user.SetFieldData("Users_UserID", userID);
		user.SetFieldData("Users_HashedPassword", jaltadex.zenrimex.logic.Utils.GetHashedPassString("demo123"));
		user.SetFieldData("Users_OrgID", "6f1c2a7e-3b9d-4c1e-9a51-2d7e0b4c8f10");
		user.SetFieldData("Users_OrgName", "Demo");
		user.SetFieldData("Users_OrgPropsPassword", jaltadex.zenrimex.compatability.Base64.encodeBytes("x".getBytes()));
		user.SetFieldData("Users_UserTypeInt", "1");
		user.SetFieldData("Users_OrgMaxFileSize", "CgAAAA==");
		assertTrue(Database.GetInstance().AddUser(user));
		assertEquals(10, jaltadex.zenrimex.android.GenInfo.getMaxFileSizeMegs());
	}

	@Test
	public void photoTakenWhileAddAttachmentIsRecreatedIsAttached() throws Exception {
		AllowFiles();
		// the app's own camera screen (a setting), which writes the picture to the file it is given
		android.preference.PreferenceManager.getDefaultSharedPreferences(mForm).edit()
				.putBoolean(mForm.getString(R.string.preference_key_cameraLegacy), true).commit();
		Tap(">");
		Tap(">");
		// AddAttachment's camera; meanwhile the system recreates the screen, as under memory pressure
		shadowOf(mForm).clickMenuItem(R.id.questionform_menu_item_attachment);
		Idle();
		ShadowActivity.IntentForResult started = shadowOf(mForm).getNextStartedActivityForResult();
		assertNotNull(started);
		ActivityController<AddAttachment> controller = Robolectric.buildActivity(AddAttachment.class, started.intent).setup();
		assertEquals(0, controller.get().getExpandableListAdapter().getGroupCount());
		shadowOf(controller.get()).clickMenuItem(R.id.addattachment_menu_item_addPic);
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertNotNull(AppStart.ScreenText(controller.get()), camera);
		AddAttachment add = controller.recreate().get();
		WritePhoto(new FileOutputStream(camera.intent.getStringExtra("file")), Color.rgb(40, 120, 200));
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Idle();
		// the photo is attached
		assertEquals(1, add.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void menuPhotoAfterOneThatCouldNotBeStoredIsAttached() throws Exception {
		AllowFiles();
		// the app's own camera screen (a setting), which writes the picture to the file it is given
		android.preference.PreferenceManager.getDefaultSharedPreferences(mForm).edit()
				.putBoolean(mForm.getString(R.string.preference_key_cameraLegacy), true).commit();
		TwoPhotosTheFirstUnstored(() -> shadowOf(mForm).clickMenuItem(R.id.questionform_menu_item_camera));
		assertEquals(1, MuMeHolder.MultiMedia().GetCollectionCount());
	}

	@Test
	public void questionPhotoAfterOneThatCouldNotBeStoredIsAttached() throws Exception {
		AllowFiles();
		// the app's own camera screen (a setting), which writes the picture to the file it is given
		android.preference.PreferenceManager.getDefaultSharedPreferences(mForm).edit()
				.putBoolean(mForm.getString(R.string.preference_key_cameraLegacy), true).commit();
		Tap(">");
		Tap(">");
		TwoPhotosTheFirstUnstored(() -> ClickOnPage("Take picture"));
		assertTrue(Page(), Page().contains("[1 of 1]"));
	}

	/**
	 * Takes two pictures with the app's camera screen, each started by inCamera: the first finds
	 * the attachments folder gone (storage taken away), the second has it back.
	 */
	private void TwoPhotosTheFirstUnstored(Runnable inCamera) throws Exception {
		File attachments = new File(jaltadex.zenrimex.android.GenInfo.GetInstance().GetSubjectAttachPath());
		for (int i = 0; i < 2; i++) {
			inCamera.run();
			ShadowActivity.IntentForResult camera = shadowOf(mForm).getNextStartedActivityForResult();
			assertNotNull(camera);
			WritePhoto(new FileOutputStream(camera.intent.getStringExtra("file")), Color.rgb(200, 120, 40));
			if (i == 0) {
				assertTrue(attachments.delete());
			} else {
				assertTrue(attachments.mkdirs());
			}
			shadowOf(mForm).receiveResult(camera.intent, Activity.RESULT_OK, null);
			Idle();
		}
	}

	private static Object GetField(Object inObject, String inName) throws Exception {
		java.lang.reflect.Field field = inObject.getClass().getDeclaredField(inName);
		field.setAccessible(true);
		return field.get(inObject);
	}

	/** Clicks the button on the question's page showing inText. */
	private void ClickOnPage(String inText) {
		ArrayList<View> found = new ArrayList<View>();
		mForm.findViewById(R.id.questionform_mainpanel).findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && view.isShown()) {
				view.performClick();
				Idle();
				return;
			}
		}
		throw new AssertionError("no button " + inText + " on " + Page());
	}

	/** The answers of the submitted interview as the database holds them, by question ID. */
	private String SavedAnswers() {
		Subject saved = Database.GetInstance().GetSubject(kSurveyID, UILogic.GetInstance().GetSurveyor().getID(), mCSP.outSubjectID, false);
		assertNotNull(saved);
		assertTrue(saved.getCompleted());
		TreeMap<Integer, String> answers = new TreeMap<Integer, String>();
		for (SubjectAnswer answer : saved.getSubjectAnswers()) {
			if (answer.getHasData()) {
				answers.put(answer.getQuestionID(), answer.getAnsForCodeGen());
			}
		}
		return answers.toString();
	}

	// ------------------------------------------------------------------
	// Devices

	/** Taps one pixel west of the middle of the map screen's map, presses OK and returns the screen's result. */
	private static Intent PickOnMap(Activity inScreen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View map = ((ViewGroup) inScreen.findViewById(R.id.gpsInfo_container)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f - 1, map.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f - 1, map.getHeight() / 2f, 0);
		map.dispatchTouchEvent(down);
		map.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		inScreen.findViewById(R.id.gpsInfo_doOK).performClick();
		assertTrue(inScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(inScreen).getResultCode());
		return shadowOf(inScreen).getResultIntent();
	}

	/** Writes a QR code of inText as a PNG with a white border, as a camera would see it. */
	private static void WriteQrPng(String inText, File inFile) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(inText, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		inFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(inFile);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	// ------------------------------------------------------------------
	// The screen

	private static void Idle() {
		// the navigator drops taps less than 500 ms apart
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps the navigator button showing inText (the multimedia gallery has its own < and >). */
	private void Tap(String inText) {
		ArrayList<View> found = new ArrayList<View>(), onPage = new ArrayList<View>();
		mForm.getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		mForm.findViewById(R.id.questionform_mainpanel).findViewsWithText(onPage, inText, View.FIND_VIEWS_WITH_TEXT);
		found.removeAll(onPage);
		for (View view : found) {
			if (view instanceof Button && view.isShown() && inText.contentEquals(((Button) view).getText())) {
				view.performClick();
				Idle();
				return;
			}
		}
		throw new AssertionError("no button " + inText);
	}

	private EditText Edit() {
		return (EditText) Find(mForm.findViewById(R.id.questionform_mainpanel), EditText.class);
	}

	/** The texts shown on the page, each in brackets. */
	private String Page() {
		assertFalse("the interview ended", mForm.isFinishing());
		StringBuilder b = new StringBuilder();
		PageTexts(mForm.findViewById(R.id.questionform_mainpanel), b);
		return b.toString();
	}

	/** A small photo of one colour, written as the camera would write it, and the stream closed. */
	private static void WritePhoto(java.io.OutputStream inOut, int inColor) throws Exception {
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(inColor);
		try {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, inOut);
		} finally {
			inOut.close();
		}
	}
}
