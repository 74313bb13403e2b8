/*
 * TimerTask whose final run hands the constructor's parameter to PaRun; unlike ParaRunnable, it
 * has no setter.
 */
package jaltadex.zenrimex.compatability;

import java.util.TimerTask;

public abstract class ParaTimerTask<T> extends TimerTask {

	T mParam;

	public ParaTimerTask(T inParam) {
		mParam = inParam;
	}

	@Override
	public final void run() {
		PaRun(mParam);
	}

	public abstract void PaRun(T inParam);
}
