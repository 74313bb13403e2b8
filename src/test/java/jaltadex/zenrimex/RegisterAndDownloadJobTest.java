package jaltadex.zenrimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.services.proxy.TransferBlock;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user registers from the Register screen against the survey server replacement, logs in
 * from the launcher, and the sync brings two surveys and a survey attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndDownloadJobTest {
	/** The survey attachment named in second.survey.xml. */
	private static final Guid ATTACHMENT_ID = new Guid("7a1c0d22-0000-4000-8000-0000000000c3");

	@Rule
	public AppStart.Started mStart = new AppStart.Started();

	@Test
	public void newUserRegistersLogsInAndDownloadsTwoSurveysAndAnAttachment() throws Exception {
		// Register from the launcher's Register button
		ZenriMex launcher = Robolectric.buildActivity(ZenriMex.class).setup().get();
		launcher.findViewById(R.id.zenrimex_btn_register).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Register.class.getName(), next.getComponent().getClassName());
		Register register = Robolectric.buildActivity(Register.class, next).setup().get();
		((EditText) register.findViewById(R.id.register_alert_username)).setText("newbie");
		((EditText) register.findViewById(R.id.register_alert_password)).setText("fresh42");
		((EditText) register.findViewById(R.id.register_alert_email)).setText("newbie@example.com");
		register.findViewById(R.id.register_alert_register).performClick();
		assertTrue(AppStart.ScreenText(register), AppStart.IdleUntil(register::isFinishing, 20000));
		assertEquals(Register.DONE, shadowOf(register).getResultCode());
		String users = new String(Files.readAllBytes(mStart.Server().dataDir().resolve("users.xml")), StandardCharsets.UTF_8);
		assertTrue(users, users.contains("Name=\"newbie\"") && users.contains("newbie@example.com"));

		// The new user logs in from the launcher, in the organization the Register screen sent (the
		// app's fixed one); every call after it carries the user's name and password to the server.
		SurveyListDisplay list = AppStart.LoginToSurveyList(GenInfo.GetInstance().GetFixedOrg(), "newbie", "fresh42");
		assertNotNull(list);

		// Two surveys on the server, the second naming a survey attachment
		byte[] picture = "shelf picture bytes \u0001\u0002".getBytes(StandardCharsets.ISO_8859_1);
		AppStart.AddSurvey(mStart.Server());
		try (InputStream in = getClass().getResourceAsStream("second.survey.xml")) {
			Files.copy(in, mStart.Server().dataDir().resolve("surveys").resolve("second.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(mStart.Server().dataDir().resolve("attachments").resolve(ATTACHMENT_ID.toString() + ".png"), picture);

		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_surveys));
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(
				() -> AppStart.ScreenText(list).contains("Shop visit") && AppStart.ScreenText(list).contains("Price check"), 20000));
		File attachment = new File(AttachmentManager.GetInstance().GetAttachment(ATTACHMENT_ID, null));
		assertTrue(attachment.getPath(), AppStart.IdleUntil(attachment::exists, 5000));
		assertArrayEquals(picture, Files.readAllBytes(attachment.toPath()));
	}

	/** A transfer block as the server sends it, saved again, loads back with the same bytes. */
	@Test
	public void aSavedTransferBlockLoadsBackItsBytes() throws Exception {
		byte[] picture = "shelf picture bytes \u0001\u00ff".getBytes(StandardCharsets.ISO_8859_1);
		TransferBlock block = new TransferBlock();
		block.LoadFromXML("<TransferBlock><size>" + picture.length + "</size><idx>0</idx><count>1</count><Parts><TransferItemPart><itemID>"
				+ ATTACHMENT_ID + "</itemID><partIdx>0</partIdx><itemPartCount>1</itemPartCount><partData>" + Base64.encodeBytes(picture)
				+ "</partData><type>Attachment</type><version>1</version></TransferItemPart></Parts></TransferBlock>");
		TransferBlock again = new TransferBlock();
		again.LoadFromXML("<TransferBlock>" + block.GetParts().SaveToXML() + "</TransferBlock>");
		assertArrayEquals(picture, again.GetParts().get(0).GetPartData());
	}

	/** A transfer block saved whole loads back with its parts. */
	@Test
	public void aSavedTransferBlockLoadsBackItsParts() throws Exception {
		TransferBlock block = new TransferBlock();
		block.LoadFromXML("<TransferBlock><size>2</size><idx>0</idx><count>1</count><Parts><TransferItemPart><itemID>" + ATTACHMENT_ID
				+ "</itemID><partIdx>0</partIdx><itemPartCount>1</itemPartCount><partData>QUI=</partData><type>Attachment</type>"
				+ "<version>1</version></TransferItemPart></Parts></TransferBlock>");
		TransferBlock again = new TransferBlock();
		again.LoadFromXML(block.SaveToXML());
		assertEquals(1, again.GetParts().size());
	}
}
