/*
 * Shows attachments full screen by placing an AttachmentViewerFragment in a single container.
 * Callers build the launching intent with GetIntent. It registers the attachment list with UILogic
 * and passes only the resulting cookie, the start position, the flags, the ticket and the skip
 * text. Configuration changes and the back key are handed on to the fragment once it exists.
 */
package jaltadex.zenrimex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import jaltadex.zenrimex.android.fragments.AttachmentViewerFragment;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.AttachViewData;

import java.util.ArrayList;

public class AttachmentViewer extends FragmentActivity {

    private AttachmentViewerFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or Android rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Enable hardware acceleration where supported.
        try {
            // Kept in its own try so that if the flag can't be set, the activity still opens
            // without hardware acceleration.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignore) {
        }
        setContentView(R.layout.frm_fragment_container);

        // Expects the extras that GetIntent writes. Missing extras fall back to startPos 0, flags
        // 0 and cookie -1.
        Guid CSPTicket = getIntent().getExtras().getParcelable("CSPTicket");
        int flags = getIntent().getIntExtra("flags", 0);
        int startPos = getIntent().getIntExtra("startPos", 0);
        int cookie = getIntent().getIntExtra("cookie", -1);
        String skipText = getIntent().getStringExtra("skipText");

        mFragment = new AttachmentViewerFragment(flags, startPos, cookie, CSPTicket, true, skipText, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.frm_fragment_container, mFragment).commit();
    }

    /**
     * Returns the cookie twice, in the intent and through outCookie, so the caller keeps the same
     * value the viewer will receive.
     */
    public static Intent GetIntent(Context inContext, int inFlags, ArrayList<AttachViewData> inAttachs, Integer inCurr, Guid inCSPTicket,
                                   String inSkipText, RefObject<Integer> outCookie) {

        int cookie = UILogic.GetInstance().CreateAttachmentCookie(inAttachs);
        Intent intent = new Intent(inContext, AttachmentViewer.class);
        // With a null inCurr no start position is written, so onCreate reads the default 0.
        if (inCurr != null) {
            intent.putExtra("startPos", inCurr.intValue());
        }
        intent.putExtra("CSPTicket", inCSPTicket);

        intent.putExtra("cookie", cookie);
        intent.putExtra("flags", inFlags);
        intent.putExtra("skipText", inSkipText);
        outCookie.argvalue = cookie;
        return intent;
    }

    /**
     * Gives the fragment a chance to redraw its image for the new configuration; before onCreate
     * has created it, there is nothing to refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // each activity is responsible for this
        if (mFragment != null) {
            mFragment.ImageRefresh(this);
        }
    }

    /**
     * The activity closes only when the fragment's onBackPressed returns true; false means the
     * fragment handled the key itself.
     */
    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            if (mFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
