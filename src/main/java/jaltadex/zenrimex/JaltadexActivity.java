/*
 * Base activity that refuses to start before login, or when a subclass has set
 * mShouldPreventOnCreate, by finishing at once without animation; otherwise it hands creation to
 * the subclass's onCreated. It also toggles SetScreenshotWindow: true on pause, and false on
 * resume and for each prepared dialog. When such a dialog is dismissed, the activity window is
 * reset.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class JaltadexActivity extends Activity {
    protected boolean mShouldPreventOnCreate = false;

    private DialogInterface.OnDismissListener mOnDismiss = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            STGApp.getInstance().SetScreenshotWindow(false,
                    JaltadexActivity.this.getWindow());
        }
    };

    /**
     * Declared final so that subclasses put their setup in onCreated, which runs only after the
     * login check passes.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // super.onCreate gets null, so no saved state is restored into an activity that is about
        // to finish. A QuestionForm also gets a FromDestroyed result, and the flag is cleared.
        if (!STGApp.sAfterLogin || mShouldPreventOnCreate) {
            if (mShouldPreventOnCreate
                    && (this instanceof QuestionForm)) {
                setResult(UILogic.eQuestionFormFinishStatus.FromDestroyed.getValue());
                mShouldPreventOnCreate = false;
            }
            super.onCreate(null);
            this.finish();
            overridePendingTransition(0, 0);
        } else {
            super.onCreate(savedInstanceState);
            onCreated(savedInstanceState);
        }

    }

    protected abstract void onCreated(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        if (!STGApp.sLargeFontsEnabled) {
            STGApp.getInstance().SetScreenshotWindow(false, getWindow());
        } else {
            STGApp.getInstance().SetScreenshotWindow(false, getWindow());
            try {
                // With large fonts enabled, the current configuration is re-applied to the
                // resources on each resume, and any failure is ignored.
                getResources().updateConfiguration(
                        getResources().getConfiguration(),
                        getResources().getDisplayMetrics());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        STGApp.getInstance().SetScreenshotWindow(true, getWindow());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (dialog != null && dialog.getWindow() != null) {
            STGApp.getInstance()
                    .SetScreenshotWindow(false, dialog.getWindow());
            // The listener resets the activity's window, not the dialog's, when the dialog goes
            // away.
            dialog.setOnDismissListener(mOnDismiss);
        }
    }
}
