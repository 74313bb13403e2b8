/*
 * Wraps any NDEF record's payload as text and serves as the last-resort parser in
 * NdefMessageParser. The text is shown as it is and reported to the listener on click. It counts
 * as numeric only when the base helper accepts it.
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

/**
 * Parsed NdefRecord instance holding the raw payload of any record as text.
 */
public class UnknownRecord extends ParsedNdefRecord {

    private final String mText;

    private UnknownRecord(String text) {
        mText = Utils.Preconditions.checkNotNull(text);
    }

    /**
     * Returns the text wrapped by the record.
     */
    public String getText() {
        return mText;
    }

    @Override
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset, IParsedNdefRecordSelected inSelected) {
        // Overwrites the inherited listener, so the most recent getView call decides who is
        // notified by any view of this record.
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


    /**
     * Returns a record parsed from the given NFC Record, with its payload as text.
     */
    public static UnknownRecord parse(NdefRecord record) {
        byte[] payload = record.getPayload();
        // TNF, type and id are not checked; the bytes are decoded with the platform default
        // charset.
        String text = new String(payload);
        return new UnknownRecord(text);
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
		// The base helper trims the text and rejects an empty result before calling
		// Utils.IsStringNumeric, and any exception counts as not numeric; for example "  " trims
		// to empty and is not numeric.
		return IsNumeric(mText);
	}

	@Override
	public int GetDataCount() {
		return 1;
	}

	@Override
	public String GetData(int inIndex) {
		String retVal = "";
		// Only index 0 holds data; other indexes give an empty string.
		if (inIndex == 0) {
			retVal = mText;
		}
		return retVal;
	}	
}
