/*
 * Contract for a host of question views: it exposes a maximum height, the top-level activity, its
 * container view, time on page and a Guid, and starts activities with a result callback.
 */
package jaltadex.zenrimex.android.controls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IntentResultRunnable;

public interface IQuestionContainer
{
    // Get Maximum allowed height
    int GetMaxHeight();

    // Get the Top Level Activity
    Activity getParentActivity();

    View getContainerControl();

    long GetTimeOnPage();

    Guid getCSPTicket();

    void DoStartActivity(Intent data, IntentResultRunnable runnable, Object tag);
}
