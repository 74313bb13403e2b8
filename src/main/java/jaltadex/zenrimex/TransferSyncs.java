/*
 * Lets the user choose how to hand offline sync files to another device: Android Beam over NFC,
 * Wi-Fi Direct, or neither. A caller builds the launch intent with GetTransferIntent, and
 * onCreated reads its extras and opens the SupervisorSyncTransfer chooser. BeforeShow enables each
 * option only when the device supports it and preselects the previous choice held in
 * mTransferType. AfterShow acts on the checked radio button. It may send the user to system
 * settings, and coming back reopens the chooser. In supervisor mode the Wi-Fi Direct screen runs
 * for a result, which is passed back to this activity's caller.
 */
package jaltadex.zenrimex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.ModalWindow;

import java.io.File;

@SuppressLint("NewApi")
public class TransferSyncs extends JaltadexActivity {
    /**
     * Kept in mTransferType so that a chooser reopened after a settings round trip preselects the
     * option the user last picked.
     */
    public enum eTransferType {
        None, NFC, WiFi
    }

    private static final String INTENT_FILES = "Files";
    private static final String INTENT_AS_SUPERVISOR = "AsSupervisor";
    /**
     * Ids passed to showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_ERROR = 0, DIALOG_NFC_INSTRUCTIONS = 1;
    /**
     * Request codes that let onActivityResult tell a return from NFC settings apart from a return
     * from the Wi-Fi Direct screen.
     */
    private static final int ACTIVITY_REQUEST_SYNC_OFFLINE_AFTER_SETTINGS  = 1515;
    private static final int ACTIVITY_REQUEST_WIFI = 1516;

    private String[] mOfflineSyncFilePaths;
    private boolean mAsSupervisor;
    private eTransferType mTransferType = eTransferType.None;

    /**
     * The extra keys written here must match those read in onCreated. The path array may be null,
     * and later code checks for null and for an empty array.
     */
    public static Intent GetTransferIntent(Activity inActivity, String[] inFilePaths, boolean inAsSupervisor) {
        Intent intent = new Intent(inActivity, TransferSyncs.class);
        intent.putExtra(INTENT_FILES, inFilePaths);
        intent.putExtra(INTENT_AS_SUPERVISOR, inAsSupervisor);
        return intent;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mOfflineSyncFilePaths = getIntent().getStringArrayExtra(INTENT_FILES);
        mAsSupervisor = getIntent().getBooleanExtra(INTENT_AS_SUPERVISOR, false);

        new SupervisorSyncTransfer().Show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After an NFC or Beam settings screen, the chooser is reopened only if there are files to
        // send. With no files, nothing more is shown.
        switch (requestCode) {
            case ACTIVITY_REQUEST_SYNC_OFFLINE_AFTER_SETTINGS:
                if (mOfflineSyncFilePaths != null && mOfflineSyncFilePaths.length > 0) {
                    new SupervisorSyncTransfer().Show(TransferSyncs.this);
                }
                break;
	        case ACTIVITY_REQUEST_WIFI:
		        // The Wi-Fi Direct request is started only in supervisor mode. Its result code and
		        // data go unchanged to whoever started this activity.
		        setResult(resultCode, intent);
		        finish();
		        break;
            default:
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialogs can't be cancelled, and their only button finishes the activity, so each
        // dialog ends the transfer flow.
        CustomAlertDialog retVal = new CustomAlertDialog(this).SetCancelable(false);
        DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransferSyncs.this.finish();
            }
        };
        switch (id) {
            case DIALOG_ERROR:
                retVal.SetMessage(R.string.transfer_syncs_dialog_error_message).SetPositiveButton(R.string.ok, finishListener).SetTitle(R.string.error);
                break;
            case DIALOG_NFC_INSTRUCTIONS:
                // The instruction text depends on the role passed in the launch intent.
                retVal.SetMessage(mAsSupervisor ? R.string.transfer_syncs_dialog_nfc_instructions_message_supervisor : R.string.transfer_syncs_dialog_nfc_instructions_message_surveyor).SetMessageTextSize(getResources().getDimension(R.dimen.tsize15))
                        .SetPositiveButton(R.string.ok, finishListener);
                break;
        }
        return retVal;
    }

    /**
     * The modal's layout supplies the radio group. BeforeShow prepares it before display, and
     * AfterShow reads the user's pick after any button closes the window.
     */
    private class SupervisorSyncTransfer extends ModalWindow {

        public SupervisorSyncTransfer() {
            this.SetTitle(R.string.transfer_syncs_transfer_title).SetMessage(R.layout.transfer_syncs, true).SetButtons(R.string.ok);
        }

        private RadioGroup mRadios;

        @Override
        protected void BeforeShow() {
            mRadios = (RadioGroup)findViewById(R.id.transfer_syncs_transfer_radios);
            RadioButton nfc = (RadioButton)findViewById(R.id.transfer_syncs_transfer_nfc);
            RadioButton wifi = (RadioButton)findViewById(R.id.transfer_syncs_transfer_wifi);

            PackageManager packageManager = STGApp.getInstance().getPackageManager();

            // setBeamPushUris, used in AfterShow, needs API 16, so NFC stays disabled on older
            // devices or on devices without the NFC feature.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC) && Build.VERSION.SDK_INT >= 16) {
                UIHelper.ConvertToTransSLD(nfc);
            } else {
                nfc.setEnabled(false);
            }

            // Wi-Fi Direct needs the system feature and API 14. Otherwise its option is disabled.
            if(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT) && Build.VERSION.SDK_INT >= 14)
            {
                UIHelper.ConvertToTransSLD(wifi);
            }
            else
            {
                wifi.setEnabled(false);
            }

            // A remembered option is rechecked only if it is still enabled. If NFC was remembered
            // but is disabled, no button is checked, so getCheckedRadioButtonId returns -1 and
            // AfterShow takes the default branch and finishes.
            switch (mTransferType) {
                case NFC:
                    if (nfc.isEnabled()) {
                        mRadios.check(R.id.transfer_syncs_transfer_nfc);
                    }
                    break;
                case WiFi:
	                if(wifi.isEnabled())
	                {
		                mRadios.check(R.id.transfer_syncs_transfer_wifi);
	                }
                    break;
                case None:
                    mRadios.check(R.id.transfer_syncs_transfer_none);
                    break;
                default:
            }

            UIHelper.ConvertToTransSLD(findViewById(R.id.transfer_syncs_transfer_none));
        }

        @Override
        protected void AfterShow(eButtonPressed inWhichButtonPressed) {
            // The pressed button is ignored. The outcome depends only on which radio button is
            // checked.
            switch (mRadios.getCheckedRadioButtonId()) {
                case R.id.transfer_syncs_transfer_nfc:
                    // Set before any settings redirect, so the reopened chooser comes back with
                    // NFC selected.
                    mTransferType = eTransferType.NFC;

                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(TransferSyncs.this);
                    // NFC off leads to NFC settings, and Beam off leads to sharing settings. Both
                    // return through ACTIVITY_REQUEST_SYNC_OFFLINE_AFTER_SETTINGS, so the user can
                    // retry once the radio is on.
                    if (!nfcAdapter.isEnabled()) {
                        Toast.makeText(TransferSyncs.this, "Please enable NFC.", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), ACTIVITY_REQUEST_SYNC_OFFLINE_AFTER_SETTINGS);
                    } else if (!nfcAdapter.isNdefPushEnabled()) {
                        Toast.makeText(TransferSyncs.this, "Please enable Android Beam.", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(Settings.ACTION_NFCSHARING_SETTINGS), ACTIVITY_REQUEST_SYNC_OFFLINE_AFTER_SETTINGS);
                    } else {
                        // In supervisor mode, or when there are no files, nothing is queued for
                        // push and only the instructions are shown.
                        if (mAsSupervisor || mOfflineSyncFilePaths == null || mOfflineSyncFilePaths.length <= 0) {
                            showDialog(DIALOG_NFC_INSTRUCTIONS);
                        } else {
                            try {
                                // Each path becomes a file URI, in the same order as the array.
                                // Any exception while building or registering them shows the error
                                // dialog instead of the instructions.
                                Uri[] uris = new Uri[mOfflineSyncFilePaths.length];
                                for (int i = 0; i < mOfflineSyncFilePaths.length; i++) {
                                    uris[i] = Uri.fromFile(new File(mOfflineSyncFilePaths[i]));
                                }
                                nfcAdapter.setBeamPushUris(uris, TransferSyncs.this);
                                showDialog(DIALOG_NFC_INSTRUCTIONS);
                            } catch (Exception ignore) {
                                showDialog(DIALOG_ERROR);
                            }
                        }
                    }
                    break;
                case R.id.transfer_syncs_transfer_wifi:
                    mTransferType = eTransferType.WiFi;
                    // A supervisor waits for the Wi-Fi Direct result so it can be forwarded.
                    // Otherwise control passes to that screen and this activity closes.
                    Intent intent = WiFiDirectForm.GetIntent(TransferSyncs.this, mOfflineSyncFilePaths, mAsSupervisor);
                    if(mAsSupervisor)
                    {
                        startActivityForResult(intent, ACTIVITY_REQUEST_WIFI);
                    }
                    else
                    {
                        startActivity(intent);
	                    finish();
                    }
                    break;
                default:
                    // Reached when "none" is picked or when nothing is checked.
                    mTransferType = eTransferType.None;
	                finish();
                    break;
            }
        }
    }
}
