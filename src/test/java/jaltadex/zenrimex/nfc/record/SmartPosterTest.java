package jaltadex.zenrimex.nfc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.nfc.NdefMessageParser;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// android.app.Application until STGApp can start under Robolectric.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartPosterTest {

	private static NdefRecord TextRecordOf(String inLanguage, String inText) {
		return TextRecordTest.TextRecordOf(inLanguage, inText, false);
	}

	@Test
	public void parserChainMakesATextRecordAndFiltersNumeric() {
		NdefRecord[] records = new NdefRecord[] { TextRecordOf("en", "hello"), TextRecordOf("en", "42") };
		List<ParsedNdefRecord> all = NdefMessageParser.getRecords(records, false, false);
		assertEquals(2, all.size());
		assertTrue(all.get(0) instanceof TextRecord);
		assertEquals("hello", all.get(0).GetData(0));

		List<ParsedNdefRecord> numeric = NdefMessageParser.getRecords(records, true, false);
		assertEquals(1, numeric.size());
		assertEquals("42", numeric.get(0).GetData(0));
	}

	@Test
	public void smartPosterHoldsUriAndTitle() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
		try {
			HoldsUriAndTitle();
		} finally {
			Locale.setDefault(saved);
		}
	}

	private void HoldsUriAndTitle() {
		NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0],
				new NdefMessage(TextRecordOf("de", "Willkommen"), NdefRecord.createUri("https://example.com/p"), TextRecordOf("en", "Welcome")).toByteArray());

		RefObject<ParsedNdefRecord> out = new RefObject<ParsedNdefRecord>(null);
		assertTrue(SmartPoster.TryParse(poster, out));
		SmartPoster sp = (SmartPoster) out.argvalue;
		assertEquals("https://example.com/p", sp.getUriRecord().getUri().toString());
		// The title in the device language is preferred.
		assertEquals("Welcome", sp.getTitle().getText());
		assertEquals(2, sp.GetDataCount());
		assertEquals("https://example.com/p", sp.GetData(0));
		assertEquals("Welcome", sp.GetData(1));
		assertFalse(sp.IsNumeric());

		// Not a text record, so the chain reaches SmartPoster.
		List<ParsedNdefRecord> parsed = NdefMessageParser.getRecords(new NdefRecord[] { poster }, false, false);
		assertEquals(1, parsed.size());
		assertTrue(parsed.get(0) instanceof SmartPoster);
	}

	@Test
	public void smartPosterWithoutUriIsRefused() {
		NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0],
				new NdefMessage(TextRecordOf("en", "Title only")).toByteArray());
		RefObject<ParsedNdefRecord> out = new RefObject<ParsedNdefRecord>(null);
		assertFalse(SmartPoster.TryParse(poster, out));
		assertNull(out.argvalue);
		// A payload that is no NDEF message.
		NdefRecord broken = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0], new byte[] { 1, 2, 3 });
		assertFalse(SmartPoster.TryParse(broken, out));
		assertFalse(SmartPoster.TryParse(TextRecordOf("en", "x"), out));
	}

	@Test
	public void smartPosterViewSelectsTitleOrUri() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0],
				new NdefMessage(NdefRecord.createUri("tel:+15550100"), TextRecordOf("en", "Call us")).toByteArray());
		final String[] selected = new String[1];
		LinearLayout v = (LinearLayout) SmartPoster.parse(poster).getView(activity, LayoutInflater.from(activity), new LinearLayout(activity), 0, new ParsedNdefRecord.IParsedNdefRecordSelected() {
			@Override
			public void onValueSelected(String inValue) {
				selected[0] = inValue;
			}
		});
		assertEquals(2, v.getChildCount());
		v.getChildAt(0).performClick();
		assertEquals("Call us", selected[0]);
		v.getChildAt(1).performClick();
		assertEquals("tel:+15550100", selected[0]);
	}
}
