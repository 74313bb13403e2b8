package jaltadex.zenrimex.nfc.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;

/**
 * Base class for parsed NDEF records.
 */
public abstract class ParsedNdefRecord {
	
	/**
	 * Gets view.
	 *
	 * @param activity   the activity
	 * @param inflater   the inflater
	 * @param parent     the parent
	 * @param offset     the offset
	 * @param inSelected listener notified when the value is selected
	 * @return the view
	 */
	public abstract View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset, IParsedNdefRecordSelected inSelected);
	
	/**
	 * Set by getView and called when the view is clicked. Each getView call replaces the previous
	 * listener.
	 */
	protected IParsedNdefRecordSelected onValueSelected;
	
	public static interface IParsedNdefRecordSelected {
		void onValueSelected(String inValue);
	}
	
	/**
	 * Returns true if the stored data can be used as a numeric value
	 */
	public abstract boolean IsNumeric();
	
	public abstract int GetDataCount();
	
	/**
	 * Valid indexes run from 0 to GetDataCount() - 1.
	 */
	public abstract String GetData(int inIndex);
	
	/**
	 * Trims before checking, so surrounding spaces are allowed. Null, empty or whitespace-only
	 * input, and any exception, give false.
	 */
	protected boolean IsNumeric(String inValue) {
        boolean retVal = false;
        try {
            String val = inValue.trim();
            if (DotNetToJavaStringHelper.isNullOrEmpty(val)) {
            	retVal = false;
            } else {
            	retVal = Utils.IsStringNumeric(val);
            }
        } catch (Exception e) {
        }
        return retVal;
	}
}
