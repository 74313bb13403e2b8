package jaltadex.zenrimex.nfc.record;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.nfc.NdefMessageParser;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Parses well-known smart poster records (NFC Forum "Smart Poster Record Type Definition"): a
 * nested NDEF message with one URI record and optional title text records, one per language.
 * Other nested records (action, size, type, icon) are ignored.
 */
public class SmartPoster extends ParsedNdefRecord {

	public static final String RECORD_TYPE = "SmartPoster";

	private final UriRecord mUriRecord;
	/**
	 * Null when the poster has no title.
	 */
	private final TextRecord mTitleRecord;

	private SmartPoster(UriRecord inUri, TextRecord inTitle) {
		mUriRecord = Utils.Preconditions.checkNotNull(inUri);
		mTitleRecord = inTitle;
	}

	public UriRecord getUriRecord() {
		return mUriRecord;
	}

	/**
	 * Returns the title, or null when the poster has none.
	 */
	public TextRecord getTitle() {
		return mTitleRecord;
	}

	/**
	 * Returns the smart poster held by the NdefRecord.
	 *
	 * @throws IllegalArgumentException if the NdefRecord is not a well-known smart poster, its
	 *                                  payload is not an NDEF message, or the message has no
	 *                                  URI record
	 */
	public static SmartPoster parse(NdefRecord record) {
		Utils.Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
		Utils.Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER));
		NdefMessage subRecords;
		try {
			subRecords = new NdefMessage(record.getPayload());
		} catch (FormatException e) {
			throw new IllegalArgumentException(e);
		}
		// The nested records go through the same parser chain, without the numeric filter and
		// without logging.
		List<ParsedNdefRecord> records = NdefMessageParser.getRecords(subRecords.getRecords(), false, false);
		UriRecord uri = null;
		TextRecord title = null;
		String language = Locale.getDefault().getLanguage();
		for (ParsedNdefRecord r : records) {
			if (r instanceof UriRecord) {
				// The specification allows one URI record; the first one is taken.
				if (uri == null) {
					uri = (UriRecord) r;
				}
			} else if (r instanceof TextRecord) {
				// The title in the device language wins; otherwise the first title.
				TextRecord text = (TextRecord) r;
				if (title == null || (!title.getLanguageCode().startsWith(language) && text.getLanguageCode().startsWith(language))) {
					title = text;
				}
			}
		}
		return new SmartPoster(uri, title);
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

	/**
	 * The title's view (when there is a title) above the URI's view; clicking either selects its
	 * own value.
	 */
	@Override
	public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset, IParsedNdefRecordSelected inSelected) {
		onValueSelected = inSelected;
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		if (mTitleRecord != null) {
			container.addView(mTitleRecord.getView(activity, inflater, container, offset, inSelected));
		}
		container.addView(mUriRecord.getView(activity, inflater, container, offset, inSelected));
		return container;
	}

	/**
	 * Only the title can be numeric; a URI never is.
	 */
	@Override
	public boolean IsNumeric() {
		return mTitleRecord != null && mTitleRecord.IsNumeric();
	}

	/**
	 * The URI, then the title when there is one.
	 */
	@Override
	public int GetDataCount() {
		return mTitleRecord != null ? 2 : 1;
	}

	/**
	 * Index 0 is the URI, index 1 the title; any other index gives an empty string.
	 */
	@Override
	public String GetData(int inIndex) {
		String retVal = "";
		if (inIndex == 0) {
			retVal = mUriRecord.GetData(0);
		} else if (inIndex == 1 && mTitleRecord != null) {
			retVal = mTitleRecord.GetData(0);
		}
		return retVal;
	}
}
