/*
 * Turns an NFC NDEF record that carries a URI into a UriRecord holding an android Uri, and shows
 * it as a clickable text row. parse dispatches on the record's TNF. Well-known records have their
 * one-byte identifier code expanded through URI_PREFIX_MAP and placed before the remaining payload
 * bytes. Absolute-URI records are decoded from the whole payload as UTF-8. TryParse wraps parse
 * for callers that probe record types, handing the result back through a RefObject. Once built,
 * the Uri is fixed, and getView, GetData and the click callback all report it.
 */
package jaltadex.zenrimex.nfc.record;

import android.app.Activity;
import android.net.Uri;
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
import java.util.Hashtable;

/**
 * Parses URI NFC records (well-known URI and absolute URI).
 */
public class UriRecord extends ParsedNdefRecord {


    /** NFC Forum "URI Record Type Definition"
     * This is a mapping of "URI Identifier Codes" to URI string prefixes.
     */
    private static final Hashtable<Byte, String> URI_PREFIX_MAP = new Hashtable<Byte, String>(); 
    static{
        // Keys are the byte found in payload[0]; code 0x00 maps to an empty prefix, so the bytes
        // after the code byte are used as they are.
        URI_PREFIX_MAP.put( (byte)0x00, "");
        URI_PREFIX_MAP.put((byte)0x01, "http://www.");
        URI_PREFIX_MAP.put((byte)0x02, "https://www.");
        URI_PREFIX_MAP.put((byte)0x03, "http://");
        URI_PREFIX_MAP.put((byte)0x04, "https://");
        URI_PREFIX_MAP.put((byte)0x05, "tel:");
        URI_PREFIX_MAP.put((byte)0x06, "mailto:");
        URI_PREFIX_MAP.put((byte)0x07, "ftp://anonymous:anonymous@");
        URI_PREFIX_MAP.put((byte)0x08, "ftp://ftp.");
        URI_PREFIX_MAP.put((byte)0x09, "ftps://");
        URI_PREFIX_MAP.put((byte)0x0A, "sftp://");
        URI_PREFIX_MAP.put((byte)0x0B, "smb://");
        URI_PREFIX_MAP.put((byte)0x0C, "nfs://");
        URI_PREFIX_MAP.put((byte)0x0D, "ftp://");
        URI_PREFIX_MAP.put((byte)0x0E, "dav://");
        URI_PREFIX_MAP.put((byte)0x0F, "news:");
        URI_PREFIX_MAP.put((byte)0x10, "telnet://");
        URI_PREFIX_MAP.put((byte)0x11, "imap:");
        URI_PREFIX_MAP.put((byte)0x12, "rtsp://");
        URI_PREFIX_MAP.put((byte)0x13, "urn:");
        URI_PREFIX_MAP.put((byte)0x14, "pop:");
        URI_PREFIX_MAP.put( (byte)0x15, "sip:");
        URI_PREFIX_MAP.put( (byte)0x16, "sips:");
        URI_PREFIX_MAP.put( (byte)0x17, "tftp:");
        URI_PREFIX_MAP.put( (byte)0x18, "btspp://");
        URI_PREFIX_MAP.put( (byte)0x19, "btl2cap://");
        URI_PREFIX_MAP.put( (byte)0x1A, "btgoep://");
        URI_PREFIX_MAP.put( (byte)0x1B, "tcpobex://");
        URI_PREFIX_MAP.put( (byte)0x1C, "irdaobex://");
        URI_PREFIX_MAP.put( (byte)0x1D, "file://");
        URI_PREFIX_MAP.put( (byte)0x1E, "urn:epc:id:");
        URI_PREFIX_MAP.put( (byte)0x1F, "urn:epc:tag:");
        URI_PREFIX_MAP.put((byte)0x20, "urn:epc:pat:");
        URI_PREFIX_MAP.put((byte)0x21, "urn:epc:raw:");
        URI_PREFIX_MAP.put((byte)0x22, "urn:epc:");
        URI_PREFIX_MAP.put( (byte)0x23, "urn:nfc:");
	};
    
    public static final String RECORD_TYPE ="UriRecord";  
        
    private final Uri mUri;

    /**
     * Private, so instances come only from parse and every UriRecord wraps a Uri built from a
     * record payload; the field is final and never reassigned.
     */
    private UriRecord(Uri uri) {
        mUri = Utils.Preconditions.checkNotNull(uri);
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Convert {@link android.nfc.NdefRecord} into a {@link android.net.Uri}. This will handle both TNF_WELL_KNOWN / RTD_URI
     * and TNF_ABSOLUTE_URI.
     *
     * @throws IllegalArgumentException if the NdefRecord is not a record containing a URI.
     */
    public static UriRecord parse(NdefRecord record) {
        // Any TNF other than well-known or absolute URI throws, so MIME or external records never
        // reach the payload decoding below.
        short tnf = record.getTnf();
        UriRecord uriRecord = null;

        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
        	uriRecord = parseWellKnown(record);
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
        	uriRecord = parseAbsolute(record);
        } else {
            throw new IllegalArgumentException("Unknown TNF " + tnf);        	
        }
        return uriRecord;
    }

    /** Parse and absolute URI record */
    private static UriRecord parseAbsolute(NdefRecord record) {
        byte[] payload = record.getPayload();
        // The whole payload is the URI text; no identifier byte is stripped here, unlike
        // parseWellKnown.
        Uri uri = Uri.parse(new String(payload, Charset.forName("UTF-8")));
        return new UriRecord(uri);
    }

    /** Parse an well known URI record */
    private static UriRecord parseWellKnown(NdefRecord record) {
        // Only the URI record type is accepted here, so other well-known types such as text
        // records are rejected.
        Utils.Preconditions.checkArgument(Arrays.equals(record.getType(),
                NdefRecord.RTD_URI));
        byte[] payload = record.getPayload();
        /*
         * payload[0] contains the URI Identifier Code.
         * 
         * payload[1]...payload[payload.length - 1] contains the rest of
         * the URI.
         */
        Utils.Preconditions.checkArgument(payload.length > 0);
        // Hashtable.get returns null for a code byte with no entry in the map, which the next
        // check rejects.
        String prefix = URI_PREFIX_MAP.get(payload[0]);
        Utils.Preconditions.checkArgument(prefix != null);
        byte[] prefixBytes = prefix.getBytes(Charset.forName("UTF-8"));
        byte[] fullUri = new byte[prefixBytes.length + payload.length - 1];
        System.arraycopy(prefixBytes, 0, fullUri, 0, prefixBytes.length);
        System.arraycopy(payload, 1, fullUri, prefixBytes.length, payload.length - 1);
        Uri uri = Uri.parse(new String(fullUri, Charset.forName("UTF-8")));
        return new UriRecord(uri);
    }
    
    public static boolean TryParse(NdefRecord rec,RefObject<ParsedNdefRecord> outElement)
    {
    	boolean retVal = false;
    	try {
			// Cleared first so that on failure the caller sees null rather than a value left from
			// an earlier call.
			outElement.argvalue = null;
			outElement.argvalue = UriRecord.parse(rec);
			// Only IllegalArgumentException is caught, which parse throws for an unsupported TNF;
			// any other exception reaches the caller.
			retVal = true;
		} catch (IllegalArgumentException e) {
		}
    	return retVal;    	
    }

	@Override
	public View getView(Activity activity, LayoutInflater inflater,ViewGroup parent, int offset,IParsedNdefRecordSelected inSelected) 
	{
		// The listener is kept on the instance, so the click handler reads whichever listener the
		// latest getView call passed in; a null listener makes clicks do nothing.
		this.onValueSelected = inSelected;
		final TextView text = (TextView) inflater.inflate(R.layout.nfc_tag_text, parent, false);
        text.setText(mUri.toString());
        text.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( onValueSelected != null ) {
					onValueSelected.onValueSelected(mUri.toString());
				}
			}
		});
        return text;
	}

	@Override
	public boolean IsNumeric() {
		return false;
	}

	@Override
	public int GetDataCount() {
		return 1;
	}

	@Override
	public String GetData(int inIndex) {
		String retVal = "" ;
		// Only index 0 holds data, matching GetDataCount of 1; any other index yields an empty
		// string.
		if ( inIndex == 0 ) {
			retVal = mUri.toString();
		}
		return retVal;
	}
	
}
