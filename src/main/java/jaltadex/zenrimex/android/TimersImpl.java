package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.execute_engine.TimersInfo;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

/**
 * The script's timers (IUserAccessiable.getTimers). A timer repeats: every Interval seconds while
 * it is enabled, onTimer runs with the timer's title (AndroidSurvey sends it to the script's
 * OnTimer), on the main thread. Timers are kept in the interview's TimersInfo, so they are saved
 * with it; a new TimersImpl starts the enabled ones again with a full interval.
 * Titles are matched without regard to case, as TimersInfo does.
 */
public class TimersImpl implements ITimers
{
	private final AndroidSurvey mSurvey;
	private final TimersInfo mInfo;
	private final ParaRunnable<String> mOnTimer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The pending tick of each running timer, by upper-cased title. */
	private final HashMap<String, Runnable> mTicks = new HashMap<String, Runnable>();
	private boolean mKilled = false;

	public TimersImpl(AndroidSurvey inSurvey, TimersInfo inInfo, ParaRunnable<String> inOnTimer)
	{
		mSurvey = inSurvey;
		mInfo = inInfo;
		mOnTimer = inOnTimer;
		for (TimersInfo.TimerInfo timer : mInfo.GetAllTimers())
		{
			if (timer.Enabled)
			{
				Start(timer);
			}
		}
	}

	/**
	 * Stops every timer without changing what TimersInfo holds; this object is finished.
	 */
	public void KillTimers()
	{
		mKilled = true;
		mHandler.removeCallbacksAndMessages(null);
		mTicks.clear();
	}

	/**
	 * Sets the timer and starts it with a full interval. With noReset, an enabled timer of the
	 * same title and interval keeps running as it is. Seconds below 1 remove the timer.
	 */
	@Override
	public void SetTimer(String timerTitle, int seconds, boolean noReset)
	{
		if (seconds < 1)
		{
			RemoveTimer(timerTitle);
			return;
		}
		TimersInfo.TimerInfo timer = mInfo.GetTimer(timerTitle);
		if (noReset && timer != null && timer.Enabled && timer.Interval == seconds && mTicks.containsKey(Key(timerTitle)))
		{
			return;
		}
		Stop(timerTitle);
		timer = new TimersInfo.TimerInfo();
		timer.Key = timerTitle;
		timer.Interval = seconds;
		timer.Enabled = true;
		mInfo.SetTimer(timerTitle, timer);
		Start(timer);
	}

	@Override
	public void SetTimer(String timerTitle, int seconds)
	{
		SetTimer(timerTitle, seconds, false);
	}

	/**
	 * Stops the timer and keeps it, disabled.
	 */
	@Override
	public void PauseTimer(String timerTitle)
	{
		TimersInfo.TimerInfo timer = mInfo.GetTimer(timerTitle);
		if (timer != null)
		{
			Stop(timerTitle);
			timer.Enabled = false;
			mInfo.SetTimer(timerTitle, timer);
		}
	}

	/**
	 * Starts a paused timer again with a full interval.
	 */
	@Override
	public void ResumeTimer(String timerTitle)
	{
		TimersInfo.TimerInfo timer = mInfo.GetTimer(timerTitle);
		if (timer != null && !timer.Enabled)
		{
			timer.Enabled = true;
			mInfo.SetTimer(timerTitle, timer);
			Start(timer);
		}
	}

	@Override
	public void RemoveTimer(String timerTitle)
	{
		Stop(timerTitle);
		if (mInfo.HasTimer(timerTitle))
		{
			mInfo.SetTimer(timerTitle, null);
		}
	}

	/**
	 * Starts an enabled timer's interval again from the beginning.
	 */
	@Override
	public void ResetTimer(String timerTitle)
	{
		TimersInfo.TimerInfo timer = mInfo.GetTimer(timerTitle);
		if (timer != null && timer.Enabled)
		{
			Stop(timerTitle);
			Start(timer);
		}
	}

	@Override
	public boolean IsTimerActive(String timerTitle)
	{
		TimersInfo.TimerInfo timer = mInfo.GetTimer(timerTitle);
		return timer != null && timer.Enabled;
	}

	/**
	 * Number of timers, paused ones included.
	 */
	@Override
	public int getCount()
	{
		return mInfo.GetAllTimers().length;
	}

	/**
	 * The titles as they were set, paused timers included.
	 */
	@Override
	public String[] getKeys()
	{
		TimersInfo.TimerInfo[] timers = mInfo.GetAllTimers();
		String[] retVal = new String[timers.length];
		for (int i = 0; i < timers.length; i++)
		{
			retVal[i] = timers[i].Key;
		}
		return retVal;
	}

	private static String Key(String inTitle)
	{
		return inTitle.toUpperCase();
	}

	private void Start(final TimersInfo.TimerInfo inTimer)
	{
		if (mKilled || inTimer.Interval < 1)
		{
			return;
		}
		final String key = Key(inTimer.Key);
		final long intervalMillis = inTimer.Interval * 1000L;
		Runnable tick = new Runnable()
		{
			@Override
			public void run()
			{
				// The next tick is posted first, so the script may remove or reset the timer
				// from its OnTimer.
				mHandler.postDelayed(this, intervalMillis);
				if (mSurvey != null)
				{
					mSurvey.DoEmulatorMessage(String.format("Timer [%1$s] fired", inTimer.Key));
				}
				mOnTimer.PaRun(inTimer.Key);
			}
		};
		mTicks.put(key, tick);
		mHandler.postDelayed(tick, intervalMillis);
	}

	private void Stop(String inTitle)
	{
		Runnable tick = mTicks.remove(Key(inTitle));
		if (tick != null)
		{
			mHandler.removeCallbacks(tick);
		}
	}
}
