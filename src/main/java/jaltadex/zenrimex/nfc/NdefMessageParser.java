/*
 * Converts the records of an NDEF message into ParsedNdefRecord objects, optionally keeping only
 * numeric ones. Each record is offered to the record parsers in a fixed order, and the first one
 * that accepts it wins. In debug builds the record's TNF and type are logged before parsing.
 */
package jaltadex.zenrimex.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.nfc.record.IDRecord;
import jaltadex.zenrimex.nfc.record.ParsedNdefRecord;
import jaltadex.zenrimex.nfc.record.SmartPoster;
import jaltadex.zenrimex.nfc.record.TextRecord;
import jaltadex.zenrimex.nfc.record.UnknownRecord;
import jaltadex.zenrimex.nfc.record.UriRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdefMessageParser {

	/**
	 * Compared against record types only in LogType, to label action records in debug output.
	 */
	public static final byte[] RTD_ACTION = { 0x61, 0x63, 0x74 };

	private NdefMessageParser() {
	}

	/**
	 * Logging is turned on here; callers of getRecords can turn it off.
	 */
	public static List<ParsedNdefRecord> parse(NdefMessage message, boolean inAllowOnlyNumeric) {
		return getRecords(message.getRecords(), inAllowOnlyNumeric, true);
	}

	public static List<ParsedNdefRecord> getRecords(NdefRecord[] records, boolean inAllowOnlyNumeric, boolean inDoLog) {
		List<ParsedNdefRecord> elements = new ArrayList<ParsedNdefRecord>();
		for (final NdefRecord record : records) {
			// A fresh holder is made for each record, and each TryParse also resets it to null
			// before trying.
			RefObject<ParsedNdefRecord> element = new RefObject<ParsedNdefRecord>(null);
			// Logs only when the app runs in debug mode and the caller asked for logging.
			if (GenInfo.IsDebug() && inDoLog) {
				LogTnfType(record);
				LogType(record);
			}
			// Short-circuit order sets the priority: tag-id records are tried first and
			// UnknownRecord last, so it takes records the other parsers reject. A record that no
			// parser accepts is skipped.
			if (IDRecord.TryParse(record, element) || UriRecord.TryParse(record, element) || TextRecord.TryParse(record, element) || SmartPoster.TryParse(record, element) || UnknownRecord.TryParse(record, element)) {
				// When only numeric values are allowed, skip records that can't be used as numbers
				if (!inAllowOnlyNumeric || element.argvalue.IsNumeric()) {
					elements.add(element.argvalue);
				}
			}
		}
		// The result keeps the order of the input records.
		return elements;
	}

	private static void LogType(NdefRecord inRecord) {
		byte[] type = inRecord.getType();
		// Decoded with the platform default charset, only for the log line.
		String typeString = new String(type);
		// Compares bytes against Android's well-known type constants; a type that matches none of
		// them is logged as Unknown along with its text.
		if (Arrays.equals(type, NdefRecord.RTD_TEXT)) {
			Logger.LogMessage("NdefRecord type is RTD_TEXT " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_CARRIER)) {
			Logger.LogMessage("NdefRecord type is RTD_HANDOVER_CARRIER " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_REQUEST)) {
			Logger.LogMessage("NdefRecord type is RTD_HANDOVER_REQUEST " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_SELECT)) {
			Logger.LogMessage("NdefRecord type is RTD_HANDOVER_SELECT " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
			Logger.LogMessage("NdefRecord type is RTD_SMART_POSTER " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_ALTERNATIVE_CARRIER)) {
			Logger.LogMessage("NdefRecord type is RTD_ALTERNATIVE_CARRIER " + typeString);
		} else if (Arrays.equals(type, NdefRecord.RTD_URI)) {
			Logger.LogMessage("NdefRecord type is RTD_URI " + typeString);
		} else if (Arrays.equals(type, RTD_ACTION)) {
			Logger.LogMessage("NdefRecord type is RTD_ACTION " + typeString);
		} else {
			Logger.LogMessage("NdefRecord type is Unknown " + typeString);
		}
	}

	private static void LogTnfType(NdefRecord inNdefRecord) {
		// There is no default branch, so a TNF outside these seven values logs nothing.
		switch (inNdefRecord.getTnf()) {
		case NdefRecord.TNF_EMPTY:
			Logger.LogMessage("NdefRecord TNF is TNF_EMPTY");
			break;

		case NdefRecord.TNF_WELL_KNOWN:
			Logger.LogMessage("NdefRecord TNF is TNF_WELL_KNOWN");
			break;

		case NdefRecord.TNF_MIME_MEDIA:
			Logger.LogMessage("NdefRecord TNF is TNF_MIME_MEDIA");
			break;

		case NdefRecord.TNF_ABSOLUTE_URI:
			Logger.LogMessage("NdefRecord TNF is TNF_ABSOLUTE_URI");
			break;

		case NdefRecord.TNF_EXTERNAL_TYPE:
			Logger.LogMessage("NdefRecord TNF is TNF_EXTERNAL_TYPE");
			break;

		case NdefRecord.TNF_UNKNOWN:
			Logger.LogMessage("NdefRecord TNF is TNF_UNKNOWN");
			break;

		case NdefRecord.TNF_UNCHANGED:
			Logger.LogMessage("NdefRecord TNF is TNF_UNCHANGED");
			break;

		}
	}
}
