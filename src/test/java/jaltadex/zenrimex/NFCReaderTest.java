package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tag with an NDEF text record: NFCReader lists its value and returns the one clicked as
 * Tag_Value.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCReaderTest {

	@After
	public void LogOut() {
		STGApp.sAfterLogin = false;
	}

	private static TextView FindText(ViewGroup inGroup, String inText) {
		for (int i = 0; i < inGroup.getChildCount(); i++) {
			View child = inGroup.getChildAt(i);
			if (child instanceof TextView && inText.equals(((TextView) child).getText().toString())) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = FindText((ViewGroup) child, inText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void showsTheTextRecordAndReturnsItAsTagValue() {
		// NFCReader opens only after login.
		STGApp.sAfterLogin = true;
		NFCReader reader = Robolectric.buildActivity(NFCReader.class, NFCReader.GetNFCReaderIntent(RuntimeEnvironment.getApplication(), false)).setup().get();

		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		tag.putExtra(NfcAdapter.EXTRA_ID, new byte[] { 0x04, (byte) 0xA2 });
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("en", "Shelf 12")) });
		reader.onNewIntent(tag);

		TextView value = FindText((ViewGroup) reader.findViewById(R.id.list), "Shelf 12");
		assertNotNull(value);
		value.performClick();

		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertEquals("Shelf 12", shadowOf(reader).getResultIntent().getStringExtra(NFCReader.TAG_VALUE));
	}
}
