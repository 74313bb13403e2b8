/*
 * Wraps the Android ConnectivityManager in a process-wide singleton that reports whether a usable
 * network is up and whether background data is allowed. CreateInstance must run before
 * GetInstance, which otherwise returns null. StartListening registers a receiver for connectivity
 * broadcasts. Each broadcast is written to the subject log, and when the device is connected a
 * background task asks the web service to test the server and logs the result with the server
 * time. A null ConnectivityManager is reported to the server log by CheckManager each time the
 * manager is about to be used.
 */
package jaltadex.zenrimex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;

public class ServerConnection
{
    /**
     * Set only by CreateInstance; each call replaces any earlier instance.
     */
    private static ServerConnection sInstance;

    private Context mContext;
    private ConnectivityManager mManager;
    private BroadcastReceiver mNetworkChangeReceiver;

    public enum eConnectionState
    {
        Unknown,
        Disconnected,
        Connected
    };

    private ServerConnection(Context inContext)
    {
        mContext = inContext;
        mManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing true marks the log entry as coming from construction, so a null manager at app
        // start can be told apart from one found by later checks.
        CheckManager(true);
    }

    // listen to connectivity changes
    public void StartListening()
    {
        try
        {
            // Unregisters any earlier receiver first, so calling StartListening twice leaves
            // exactly one receiver registered.
            StopListening();
            mNetworkChangeReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    try
                    {
                        // The null checks let the log line be written even when there is no active
                        // network; each field then formats as "null".
                        NetworkInfo info1 = mManager != null ? mManager.getActiveNetworkInfo() : null;
                        String data = String.format("Network[%1$s], SubNetwork[%2$s], Available[%3$s], Connected[%4$s]",
                                info1 != null ? info1.getTypeName() : null,
                                info1 != null ? info1.getSubtypeName() : null, info1 != null ? info1.isAvailable() : null,
                                info1 != null ? info1.isConnected() : null);
                        SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.ConnectivityChanged,
                                data);
                        // Only tests the server when a network is up; CheckNetworkTask checks
                        // again on its own thread, since the state can change in between.
                        if (IsConnected())
                        {
                            // The server test blocks on the network, so it runs off the broadcast
                            // thread through AsyncTask.
                            new CheckNetworkTask().execute();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            };
            mContext.registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        catch (Exception ex)
        {
        }
    }

    public void StopListening()
    {
        try
        {
            // unregisterReceiver throws when the receiver is null or not registered; the exception
            // is swallowed so StopListening can also run before any StartListening.
            mContext.unregisterReceiver(mNetworkChangeReceiver);
        }
        catch (Exception ex)
        {
        }
        mNetworkChangeReceiver = null;
    }

    /**
     * Runs a server connectivity test on a background thread and logs the outcome, the raw server
     * time and that time converted to local time. It returns nothing, and all errors are
     * swallowed.
     */
    private class CheckNetworkTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... inParams)
        {
            try
            {
                RefObject<String> date = new RefObject<String>(null);
                boolean res;
                // the test succeeds only if we are connected and the server answers
                if (IsConnected() == false)
                {
                    res = false;
                }
                else
                {
                    // TestConnectivity returns the test result and stores the server time in date
                    // through the RefObject.
                    res = WebService.GetInstance().TestConnectivity(date);
                }
                String asLocal = null;
                if (date.argvalue != null)
                {
                    // Appends "GMT" so the server time is parsed as UTC before being formatted as
                    // local time. When no time came back, asLocal stays null and is logged as
                    // "null".
                    asLocal = XMLConvert.DateToString(XMLConvert.StringToDate(date.argvalue + "GMT"));
                }
                SubjectLogManager.eSubjectLogAction action = SubjectLogManager.eSubjectLogAction.ConnectivityTest;
                String data = String.format("Result[%1$s], ServerTime[%2$s], ServerTimeAsLocal[%3$s]", res, date.argvalue, asLocal);
                SubjectLogManager.GetInstance().AddLogGeneral(action, data);
            }
            catch (Exception ex)
            {
            }
            return null;
        }
    }

    // determine if zenrimex can upload now
    public boolean ShouldSendNow()
    {
        CheckManager(false);
        // Returns the system background-data setting, which decides whether an upload should start
        // now.
        boolean retVal = mManager.getBackgroundDataSetting();
        return retVal;
    }

    /**
     * Only logs a null manager and does not try to fetch it again, so callers still dereference
     * mManager after this call.
     */
    private void CheckManager(boolean inAppStart)
    {
        if (mManager == null)
        {
            String msg = String.format("ConnectivityManager is NULL!, IsAppStart[%1$s], HasAppContext[%2$s]", inAppStart,
                    mContext != null ? true : false);
            ServerLogManager.GetInstance().AddServerLog(msg);
        }
    }

    public static ServerConnection CreateInstance(Context inContext)
    {
        sInstance = new ServerConnection(inContext);
        return sInstance;
    }

    public static ServerConnection GetInstance()
    {
        return sInstance;
    }

    public boolean IsConnected()
    {
        boolean retVal = false;
        CheckManager(false);
        // All three must hold: an active network exists, it is available, and it is connected.
        if (mManager.getActiveNetworkInfo() != null && mManager.getActiveNetworkInfo().isAvailable()
                && mManager.getActiveNetworkInfo().isConnected())
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Never returns Unknown; the result is Connected when IsConnected is true and Disconnected
     * otherwise.
     */
    public eConnectionState GetConnectionState()
    {
        eConnectionState retVal = eConnectionState.Unknown;

        if (IsConnected())
        {
            retVal = eConnectionState.Connected;
        }
        else
        {
            retVal = eConnectionState.Disconnected;
        }
        return retVal;
    }

}
