/*
 * Runnable that stores one parameter and hands it to PaRun on each run; SetParam changes what
 * later runs receive.
 */
package jaltadex.zenrimex.compatability;

public abstract class ParaRunnable<T> implements Runnable {
	T mParam;

	public ParaRunnable(T inParam) {
		mParam = inParam;
	}

	@Override
	public void run() {
		PaRun(mParam);
	}

	public abstract void PaRun(T inParam);

	public void SetParam(T inParam) {
		mParam = inParam;
	}
}
