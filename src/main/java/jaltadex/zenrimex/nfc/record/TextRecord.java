package jaltadex.zenrimex.nfc.record;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Parses well-known text records (NFC Forum "Text Record Type Definition").
 */
public class TextRecord extends ParsedNdefRecord {

	public static final String RECORD_TYPE = "TextRecord";

	/**
	 * Status byte: bit 7 set means UTF-16, bits 0-5 hold the length of the language code.
	 */
	private static final int kUtf16Flag = 0x80;
	private static final int kLanguageLengthMask = 0x3F;

	private final String mLanguageCode;
	private final String mText;

	private TextRecord(String inLanguageCode, String inText) {
		mLanguageCode = Utils.Preconditions.checkNotNull(inLanguageCode);
		mText = Utils.Preconditions.checkNotNull(inText);
	}

	public String getText() {
		return mText;
	}

	/**
	 * The IANA language code of the text, e.g. "en" or "en-US".
	 */
	public String getLanguageCode() {
		return mLanguageCode;
	}

	/**
	 * Returns the text record held by the NdefRecord.
	 *
	 * @throws IllegalArgumentException if the NdefRecord is not a well-known text record, or its
	 *                                  payload is shorter than its status byte says
	 */
	public static TextRecord parse(NdefRecord record) {
		Utils.Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
		Utils.Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_TEXT));
		byte[] payload = record.getPayload();
		Utils.Preconditions.checkArgument(payload != null && payload.length > 0);
		/*
		 * payload[0] is the status byte, then the language code (US-ASCII), then the text in
		 * UTF-8 or UTF-16 (with or without a byte order mark; big-endian without one).
		 */
		int status = payload[0] & 0xFF;
		int languageLength = status & kLanguageLengthMask;
		Utils.Preconditions.checkArgument(payload.length >= 1 + languageLength);
		Charset textEncoding = Charset.forName((status & kUtf16Flag) == 0 ? "UTF-8" : "UTF-16");
		String languageCode = new String(payload, 1, languageLength, Charset.forName("US-ASCII"));
		String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength, textEncoding);
		return new TextRecord(languageCode, text);
	}

	public static boolean TryParse(NdefRecord record, RefObject<ParsedNdefRecord> outElement) {
		boolean result = false;
		try {
			// Cleared first so a failed parse leaves no value from an earlier call.
			outElement.argvalue = null;
			outElement.argvalue = parse(record);
			result = true;
		} catch (IllegalArgumentException e) {
		}
		return result;
	}

	@Override
	public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset, IParsedNdefRecordSelected inSelected) {
		// The listener is replaced on every getView call, so only the latest one is notified.
		onValueSelected = inSelected;
		TextView text = (TextView) inflater.inflate(R.layout.nfc_tag_text, parent, false);
		text.setText(mText);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onValueSelected != null) {
					onValueSelected.onValueSelected(mText);
				}
			}
		});
		return text;
	}

	@Override
	public boolean IsNumeric() {
		return IsNumeric(mText);
	}

	@Override
	public int GetDataCount() {
		return 1;
	}

	@Override
	public String GetData(int inIndex) {
		// Any index other than 0 gives an empty string.
		String retVal = "";
		if (inIndex == 0) {
			retVal = mText;
		}
		return retVal;
	}
}
