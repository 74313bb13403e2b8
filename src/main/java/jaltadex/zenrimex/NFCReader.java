/*
 * Presents the records of an NFC tag and finishes with the value the user picks, stored in the
 * result under TAG_VALUE. GetNFCReaderIntent builds the launch intent with a numeric-only flag,
 * which onCreated reads and onNewIntent passes to NFCManager.ResolveIntent. The manager is
 * registered in onResume and unregistered in onPause, so tag intents reach onNewIntent only while
 * the screen is in front. Each resolved tag rebuilds the list; picking a value ends the activity.
 */
package jaltadex.zenrimex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.nfc.NFCManager;
import jaltadex.zenrimex.nfc.record.ParsedNdefRecord;

import java.util.List;

/**
 * Shows the records of a scanned NFC tag and returns the value the user
 * selects as the activity result.
 */
public class NFCReader extends JaltadexActivity {

    /**
     * Extra key under which the picked value is returned to the caller.
     */
    public static final String TAG_VALUE = "Tag_Value";
    static final int ACTIVITY_TIMEOUT_MS = 1000;
    private static final String IS_NUMERIC = "IsNumeric";
    private boolean mIsNumeric;
    LinearLayout mTagContent;
    TextView mTitle;
    private NFCManager mNFCManager;

    public static Intent GetNFCReaderIntent(Context inContext, boolean inIsNumericOnly) {
        Intent retVal = new Intent(inContext, NFCReader.class);
        retVal.putExtra(IS_NUMERIC, inIsNumericOnly);
        return retVal;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        boolean b = Utils.AskCustomTitle(this);

        setContentView(R.layout.frm_nfc_tag_viewer);

        if (b) {
            STGUtils.SetCustomTitle(this);
        }
        mTagContent = (LinearLayout) findViewById(R.id.list);
        mTitle = (TextView) findViewById(R.id.title);
        // Missing flag means any value is accepted.
        mIsNumeric = getIntent().getBooleanExtra(IS_NUMERIC, false);
        mNFCManager = new NFCManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so registration never outlives the visible
        // screen.
        mNFCManager.Register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNFCManager.Unregister(this);
    }

    private void buildTagViews(List<ParsedNdefRecord> records) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout container = mTagContent;
            // Clears the previous tag's views, so each new scan replaces the list instead of
            // adding to it.
            container.removeAllViews();
            final int size = records.size();
            for (int i = 0; i < size; i++) {
                ParsedNdefRecord record = records.get(i);
                // Each record builds its own view and reports a pick through the callback, which
                // ends the activity.
                View view = record.getView(this, inflater, container, i, new ParsedNdefRecord.IParsedNdefRecordSelected() {
                    @Override
                    public void onValueSelected(String inValue) {
                        DoSelection(inValue);
                    }
                });
                container.addView(view);
                // A divider follows every record, the last one included; if an exception stops the
                // loop, the views built so far stay and the error is logged.
                inflater.inflate(R.layout.nfc_tag_divider, container, true);
            }
        } catch (Exception e) {
            Logger.LogError("Exception in NFCReader::buildTagViews, Exception[%1$s]", Utils.GetException(e));
        }
    }

    private void DoSelection(String inValue) {
        Intent result = new Intent();
        result.putExtra(TAG_VALUE, inValue);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps getIntent in step with the latest tag intent.
        setIntent(intent);
        RefObject<List<ParsedNdefRecord>> records = new RefObject<List<ParsedNdefRecord>>(null);
        // When the intent cannot be resolved the list from the previous tag stays shown.
        if (mNFCManager.ResolveIntent(intent, mIsNumeric, records)) {
            buildTagViews(records.argvalue);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Shows the title in the layout's own title view, so it relies on mTitle having been set
        // in onCreated.
        mTitle.setText(title);
    }

}
