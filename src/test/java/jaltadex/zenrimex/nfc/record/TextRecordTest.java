package jaltadex.zenrimex.nfc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jaltadex.zenrimex.compatability.RefObject;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// android.app.Application until STGApp can start under Robolectric.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextRecordTest {

	/**
	 * A text record by hand: status byte (bit 7 = UTF-16, bits 0-5 = language length), language,
	 * text.
	 */
	static NdefRecord TextRecordOf(String inLanguage, String inText, boolean inUtf16) {
		byte[] language = inLanguage.getBytes(Charset.forName("US-ASCII"));
		byte[] text = inText.getBytes(Charset.forName(inUtf16 ? "UTF-16BE" : "UTF-8"));
		byte[] payload = new byte[1 + language.length + text.length];
		payload[0] = (byte) ((inUtf16 ? 0x80 : 0) | language.length);
		System.arraycopy(language, 0, payload, 1, language.length);
		System.arraycopy(text, 0, payload, 1 + language.length, text.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
	}

	@Test
	public void readsUtf8TextAndLanguage() {
		TextRecord r = TextRecord.parse(TextRecordOf("en", "Shelf 12", false));
		assertEquals("Shelf 12", r.getText());
		assertEquals("en", r.getLanguageCode());
		assertEquals(1, r.GetDataCount());
		assertEquals("Shelf 12", r.GetData(0));
		assertEquals("", r.GetData(1));
	}

	@Test
	public void readsUtf16Text() {
		TextRecord r = TextRecord.parse(TextRecordOf("he", "\u05e9\u05dc\u05d5\u05dd", true));
		assertEquals("\u05e9\u05dc\u05d5\u05dd", r.getText());
		assertEquals("he", r.getLanguageCode());
	}

	@Test
	public void tryParseRefusesOtherRecords() {
		RefObject<ParsedNdefRecord> out = new RefObject<ParsedNdefRecord>(null);
		assertFalse(TextRecord.TryParse(NdefRecord.createUri("http://example.com/a"), out));
		assertNull(out.argvalue);
		assertFalse(TextRecord.TryParse(NdefRecord.createMime("text/plain", "x".getBytes()), out));
		// A status byte that claims a longer language than the payload holds.
		NdefRecord shortRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[] { 0x05, 'e', 'n' });
		assertFalse(TextRecord.TryParse(shortRecord, out));
		assertNull(out.argvalue);
	}

	@Test
	public void numericOnlyWhenTheTextIsANumber() {
		assertTrue(TextRecord.parse(TextRecordOf("en", " 1234 ", false)).IsNumeric());
		assertFalse(TextRecord.parse(TextRecordOf("en", "12a", false)).IsNumeric());
	}

	@Test
	public void clickOnTheViewSelectsTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout parent = new LinearLayout(activity);
		final String[] selected = new String[1];
		View v = TextRecord.parse(TextRecordOf("en", "Room 7", false)).getView(activity, LayoutInflater.from(activity), parent, 0, new ParsedNdefRecord.IParsedNdefRecordSelected() {
			@Override
			public void onValueSelected(String inValue) {
				selected[0] = inValue;
			}
		});
		assertEquals("Room 7", ((android.widget.TextView) v).getText().toString());
		v.performClick();
		assertEquals("Room 7", selected[0]);
	}
}
