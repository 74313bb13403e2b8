/*
 * Shows sync progress as a label, a progress bar, a percent text and an attachment text, and
 * mirrors activity in the activity's indeterminate progress indicator. All three constructors go
 * through DoInit, which inflates the layout and starts with every progress view hidden and
 * cleared. ShowProgress makes the bar visible and forwards to OnSyncStatus, which maps each sync
 * state to label, visibility and progress changes; every end state hides the bar and the indicator
 * again.
 */
package jaltadex.zenrimex.android.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;

public class SyncBar extends RelativeLayout
{

	private TextView prgAttach;
	private TextView prgPercent;
	private TextView prgLbl;
	private ProgressBar prgSync;

	public SyncBar(Context context)
	{
		super(context);
		DoInit();
	}

	public SyncBar(Context inContext, AttributeSet inAttributes)
	{
		super(inContext, inAttributes);
		DoInit();
	}

	public SyncBar(Context inContext, AttributeSet inAttributes, int defStyle)
	{
		super(inContext, inAttributes, defStyle);
		DoInit();
	}

	private void DoInit()
	{
		// Exceptions during inflation or view lookup are ignored, so construction does not fail
		// because of the layout.
		try
		{
			LayoutInflater.from(getContext()).inflate(R.layout.control_sync_bar, this, true);
			prgSync = (ProgressBar) findViewById(R.id.control_sync_bar_syncProgress);
			prgLbl = (TextView) findViewById(R.id.control_sync_bar_syncLabel);
			prgAttach = (TextView) findViewById(R.id.control_sync_bar_syncProgressAttach);
			prgPercent = (TextView) findViewById(R.id.control_sync_bar_syncPercent);
			prgPercent.setVisibility(View.GONE);
			prgSync.setVisibility(View.GONE);
			prgAttach.setVisibility(View.GONE);
			prgPercent.setText(null);
			prgAttach.setText(null);
			prgSync.setProgress(0);
			prgSync.setSecondaryProgress(0);
		}
		catch (Exception e)
		{
		}
	}

	public void HideProgress(Activity inParent)
	{
		setVisibility(View.GONE);
		inParent.setProgressBarIndeterminateVisibility(false);
	}

	public void ShowProgress(Activity inParent, SyncStateChangedArgs args)
	{
		// A null args leaves the bar's visibility and views unchanged.
		if (args != null)
		{
			setVisibility(View.VISIBLE);
			inParent.setProgressBarIndeterminateVisibility(true);

			OnSyncStatus(inParent, args);
		}
	}

	/**
	 * Updates the label, progress bar and percent views according to the sync state.
	 */
	public void OnSyncStatus(Activity inParent, SyncStateChangedArgs args)
	{
		// Exceptions during an update are swallowed, so a failed update leaves the views as they
		// were at that point.
		try
		{
			// A state with no case here leaves every view unchanged.
			switch (args.State)
			{
				// Result syncing always uses a fixed 0-100 scale, while survey syncing uses the
				// count passed in BeginProgressSyncSurveys as its maximum.
				case StartSyncResults:
					prgLbl.setText(R.string.lbl_SynStatBar_Results);
					this.setVisibility(View.VISIBLE);
					inParent.setProgressBarIndeterminateVisibility(true);
					prgPercent.setText(" 0%");
					prgPercent.setVisibility(View.VISIBLE);
					prgSync.setMax(100);
					prgSync.setProgress(0);
					prgSync.setVisibility(View.VISIBLE);
					break;
				case StartSyncSurveys:
					prgLbl.setText(R.string.lbl_SynStatBar_Surveys);
					this.setVisibility(View.VISIBLE);
					inParent.setProgressBarIndeterminateVisibility(true);
					prgPercent.setVisibility(View.GONE);
					prgSync.setVisibility(View.GONE);
					break;
				case StartSyncVer:
					prgLbl.setText(R.string.lbl_SynStatBar_Version);
					this.setVisibility(View.VISIBLE);
					inParent.setProgressBarIndeterminateVisibility(true);
					break;
				case EndSyncResultsGood:
				case EndSyncResultsBad:
				case EndSyncSurveysGood:
				case EndSyncSurveysBadVersion:
				case EndSyncSurveysBad:
				case EndSyncSurveysBadNoLogin:
				case EndSyncSurveysVeryBad:
				case EndSyncVerNoUpdate:
				case EndSyncVerUpdateNotDone:
				case EndSyncVerUpdating:
				case EndSyncVerException:
				case EndSyncVerUpdateBadNoLogin:
					prgLbl.setText("");
					this.setVisibility(View.GONE);
					prgSync.setVisibility(View.GONE);
					prgPercent.setVisibility(View.GONE);
					inParent.setProgressBarIndeterminateVisibility(false);
					break;
				case SetProgressSyncResults:
					prgLbl.setText(R.string.lbl_SynStatBar_Results);
					prgPercent.setVisibility(View.VISIBLE);
					prgSync.setMax(100);
					prgSync.setVisibility(View.VISIBLE);
					prgSync.setProgress(args.Value);
					SetProgress(args.Value, 100);
					break;

				case BeginProgressSyncSurveys:
					prgLbl.setText(R.string.lbl_SynStatBar_Surveys);
					// Value is the total to count; zero or less means there is nothing to show
					// progress for, so the progress views are hidden.
					if (args.Value > 0)
					{
						prgPercent.setVisibility(View.VISIBLE);
						prgSync.setProgress(0);
						prgPercent.setText(" 0%");
						prgSync.setVisibility(View.VISIBLE);
						prgSync.setMax(args.Value);
						prgAttach.setVisibility(View.VISIBLE);
						prgAttach.setText(null);
					}
					else
					{
						prgPercent.setVisibility(View.GONE);
						prgSync.setVisibility(View.GONE);
						prgAttach.setVisibility(View.GONE);
					}
					break;
				case SetProgressSyncSurveys:
					prgLbl.setText(R.string.lbl_SynStatBar_Surveys);

					prgSync.setProgress(args.Value);
					// The percentage is measured against the maximum set by
					// BeginProgressSyncSurveys, e.g. 5 of 8 gives 62%.
					SetProgress(args.Value, prgSync.getMax());
					break;
				// The secondary progress uses the same scale as the primary one, and the
				// attachment text is replaced by args.Text on each update.
				case SetProgressSecondarySyncSurveys:
					prgSync.setSecondaryProgress(args.Value);
					prgAttach.setText(args.Text);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void SetProgress(int inValue, int inMax)
	{
		// The long multiply avoids int overflow and the result is capped at 100; 7 of 20 gives
		// 700/20 = 35 ("35%"), and 1 of 20 gives 5, padded to " 5%". An inMax of zero throws
		// ArithmeticException, which the catch in OnSyncStatus swallows, leaving the old text.
		int a = (int) Math.min(100, (inValue * 100L) / inMax);
		if (a < 10)
			prgPercent.setText(" ".concat(Integer.toString(a).concat("%")));
		else
			prgPercent.setText(Integer.toString(a).concat("%"));
	}
}
