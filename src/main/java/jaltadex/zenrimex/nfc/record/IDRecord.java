/*
 * Holds one tag-id value that NFCManager attaches to tag intents, as either a hex or a decimal
 * string. parse accepts only records whose id equals NFCManager.ID_HEX or ID_INT. getView shows
 * the value with a label and reports the bare value on click.
 */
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
import jaltadex.zenrimex.nfc.NFCManager;

import java.util.Arrays;

public class IDRecord extends ParsedNdefRecord {

	private final String mText;
	/**
	 * True for the hex form; it decides the label and makes IsNumeric false.
	 */
	private final boolean mIsHex;
	
	private IDRecord(boolean inIsHex, String text) {
		mText = Utils.Preconditions.checkNotNull(text);
		mIsHex = inIsHex;
	}

	public String getText() {
		return mText;
	}

	@Override
	public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset, IParsedNdefRecordSelected inSelected) {
		// Stored in the inherited field, so each call replaces the listener used by views made
		// earlier.
		onValueSelected = inSelected;
		TextView text = (TextView) inflater.inflate(R.layout.nfc_tag_text, parent, false);
		String str;
		if (this.mIsHex) {
			// Example: hex "02 01" shows as "Tag ID(hex): 02 01" and decimal "513" as "Tag ID: 513
			// " with a trailing space; clicks pass only the bare value.
			str = String.format("Tag ID(hex): %1$s", this.mText);
		} else {
			str = String.format("Tag ID: %1$s ", this.mText);
		}
		text.setText(str);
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

	/**
	 * Returns an ID record parsed from a NDEF Record.
	 *
	 * @throws IllegalArgumentException if the NdefRecord is not an ID record
	 */
	public static IDRecord parse(NdefRecord record) {
		// Record type and TNF are not checked; the id alone identifies these records.
		boolean isHex = Arrays.equals(record.getId(), NFCManager.ID_HEX);
		boolean isInt = Arrays.equals(record.getId(), NFCManager.ID_INT);
		Utils.Preconditions.checkArgument(isHex || isInt);

		byte[] payload = record.getPayload();
		String text = new String(payload);
		return new IDRecord(isHex, text);
	}
	
    public static boolean TryParse(NdefRecord record, RefObject<ParsedNdefRecord> outElement) {
        boolean result = false;
        try {
            outElement.argvalue = null;
            outElement.argvalue = parse(record);
            result = true;
        } catch (IllegalArgumentException e) {
        }
        return result;
    }	
    
	@Override
	public boolean IsNumeric() {
		// Numeric values must not be HEX
		return !mIsHex;
	}

	@Override
	public int GetDataCount() {
		return 1;
	}

	@Override
	public String GetData(int inIndex) {
		String retVal = "";
		// Index 0 is the only data slot; any other index yields an empty string.
		if (inIndex == 0) {
			retVal = mText;
		}
		return retVal;
	}	
}
