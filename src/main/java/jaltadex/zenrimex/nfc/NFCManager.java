/*
 * Turns NFC tag intents into a flat list of parsed records. Register and Unregister switch
 * foreground dispatch on and off for an activity. ResolveIntent checks the action, vibrates, puts
 * a synthetic message holding the tag id in front, and passes every message to NdefMessageParser.
 * The adapter is set once in the constructor and stays null when NFC is unavailable, so the
 * dispatch calls then do nothing.
 */
package jaltadex.zenrimex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Parcelable;
import android.os.Vibrator;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.nfc.record.ParsedNdefRecord;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NFCManager {
	
	private Vibrator mVibrator;
	private static final long VIBRATE_DURATION = 55;
	
	private NfcAdapter mNfcAdapter;
	/**
	 * Record ids that mark the two synthetic tag-id records; IDRecord recognizes them by comparing
	 * a record's id with these arrays.
	 */
	public static final byte[] ID_HEX = { 'T', 'A', 'G', 'I', 'D', 'H', 'E', 'X' };
	public static final byte[] ID_INT = { 'T', 'A', 'G', 'I', 'D', 'I', 'N', 'T' };
	
	public NFCManager(Context inContext) {
		this.mVibrator = (android.os.Vibrator) inContext.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			if (Build.VERSION.SDK_INT >= 10) {
				this.mNfcAdapter = NfcAdapter.getDefaultAdapter(inContext);
			}
		} catch (Throwable e) {
		}
	}

	public void Register(Activity inActivity) {
		try {
			// Relaunching the same activity class with SINGLE_TOP delivers a tag to the instance
			// already on top as a new intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(inActivity, 0, new Intent(inActivity, inActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			if (this.mNfcAdapter != null) {
				// Null filters and tech lists send every discovered tag to this activity while it
				// is in the foreground.
				this.mNfcAdapter.enableForegroundDispatch(inActivity, pendingIntent, null, null);
			}
		} catch (Throwable ex) {
			Logger.LogError(R.string.ERROR_NFC003E, Utils.GetException(ex));
		}
	}

	public void Unregister(Activity inActivity) {
		try {
			if (this.mNfcAdapter != null) {
				this.mNfcAdapter.disableForegroundDispatch(inActivity);
			}
		} catch (Throwable ex) {
			Logger.LogError(R.string.ERROR_NFC004E, Utils.GetException(ex));
		}
	}	

	/**
	 * Returns false for other actions or unexpected errors. A parse failure is only logged and
	 * still returns true, and it may leave outRecords only partly filled.
	 */
	public boolean ResolveIntent(Intent intent, boolean inIsNumeric, RefObject<List<ParsedNdefRecord>> outRecords) {
		try {
			String action = intent.getAction();
			Logger.LogMessage("onNewIntent Action: " + action);
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				if (this.mVibrator != null) {
					// Always vibrate
					this.mVibrator.vibrate(VIBRATE_DURATION);
				}
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				// Add a tag id as the first NdefMessage in array
				NdefMessage tagID = CreateTagID(intent);
				NdefMessage[] msgs;
				if (rawMsgs != null) {
					// Slot 0 holds the tag-id message, so tag-id records come first in the result.
					msgs = new NdefMessage[rawMsgs.length + 1];
					msgs[0] = tagID;
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i + 1] = (NdefMessage) rawMsgs[i];
					}
				} else {
					// No NDEF messages, only the tag id
					msgs = new NdefMessage[]{ tagID };
				}
				try {
					if (msgs != null && msgs.length != 0) {
						outRecords.argvalue = new ArrayList<ParsedNdefRecord>();
						for (NdefMessage msg : msgs) {
							List<ParsedNdefRecord> records = NdefMessageParser.parse(msg, inIsNumeric);
							outRecords.argvalue.addAll(records);
						}
					}
				} catch (Throwable ex) {
					Logger.LogError(R.string.ERROR_NFC001E, Utils.GetException(ex));
				}
			} else {
				Logger.LogError(R.string.ERROR_NFC002E, intent);
				return false;
			}
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}
	
	private NdefMessage CreateTagID(Intent inIntent) {
		byte[] id = inIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		byte[] empty = new byte[]{};
		byte[] val = empty;
		if (id == null) {
			id = empty;
		} else {
			// Reverse and add a padding 0 to prevent the number to be treated as negative (since it uses 2's complement format)
			val = new byte[id.length + 1];
			// Example: id {0x01, 0x02} becomes {0x00, 0x02, 0x01}, which is read big-endian as
			// 0x0201 = 513; for {0xFF} the leading zero gives 255 instead of -1.
			val[0] = 0;
			for (int i = 0; i < id.length; i++) {
				val[i + 1] = id[id.length - i - 1];
			}
		}
		
		// Both records use TNF_UNKNOWN with an empty type and differ only by id; the payloads are
		// encoded with the platform default charset.
		NdefRecord recordBig = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, ID_INT, new BigInteger(val).toString().getBytes());
		NdefRecord recordHex = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, ID_HEX, getHex(id).getBytes());
		NdefMessage msg = new NdefMessage(new NdefRecord[]{ recordHex, recordBig });
		return msg;
	}
	
	/**
	 * Prints bytes last to first as two-digit lowercase hex separated by spaces, matching the
	 * reversed decimal value: {0x01, 0x0A} gives "0a 01".
	 */
	private String getHex(final byte[] bytes) {
		StringBuilder val = new StringBuilder();
		for (int i = bytes.length - 1; i >= 0; --i) {
			final int b = bytes[i] & 0xff;
			if (b < 0x10) {
				val.append('0');
			}
			val.append(Integer.toHexString(b));
			if (i > 0) {
				val.append(" ");
			}
		}
		return val.toString();		
	}
	
}
