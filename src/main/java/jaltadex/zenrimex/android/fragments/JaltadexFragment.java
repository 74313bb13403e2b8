/*
 * Base fragment that adds debug tracing of lifecycle callbacks and hands view creation to
 * subclasses. Each traced callback first calls the framework implementation and then logs.
 * onCreateView is routed to the abstract OnCreateView, and subclasses must also supply Refresh.
 */
package jaltadex.zenrimex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;

public abstract class JaltadexFragment extends Fragment
{
	/**
	 * Writes only when GenInfoBase.IsDebug() is true; a message looks like
	 * "[12345][MyFragment::onStart]", using the instance hash code and the runtime class name.
	 */
	private void Log(String inMessage)
	{
		if (GenInfoBase.IsDebug())	
			Logger.AddDebugTraceTag(Logger.TAG_FRAGMENT, String.format(
				"[%1$s][%2$s::%3$s]",  hashCode(), this.getClass().getSimpleName(), inMessage));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log ("OnCreate");
	}
	
	public abstract void Refresh ();
	
	/**
	 * Subclasses build their view here instead of overriding onCreateView, so the trace is always
	 * logged before the view is inflated.
	 */
	public abstract View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Log ("onCreateView");
		return OnCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		Log ("onDetach");
	}
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		Log ("onDestroyView");
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log ("onDestroy");
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		Log ("onStart");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		Log ("onStop");
	}
}
