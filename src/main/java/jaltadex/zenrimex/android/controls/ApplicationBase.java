/*
 * Holds the app-wide Application instance for static access, tracks one view registered for
 * screenshots, and builds a hardware identifier string. GetHardwareID tries the IMEI, then the
 * wlan0 MAC address, then the Android ID, and turns any exception along the way into "N/A".
 */
package jaltadex.zenrimex.android.controls;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class ApplicationBase extends Application {
	
	/**
	 * Read by getInstance and by the static ID helpers, which call methods on it and so need it
	 * set before they run.
	 */
	protected static ApplicationBase sApp;

	public static ApplicationBase getInstance() {
		return sApp;
	}
	
	protected View mScreenshotView;
	protected boolean mInited = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	public void SetScreenshotWindow(boolean inRemove, Window inWindow)
	{
		if (inWindow != null && inWindow.getDecorView() != null && inWindow.getDecorView().getRootView() != null)
		{
			SetScreenshotView(inRemove, inWindow.getDecorView().getRootView());
		}
		else
			SetScreenshotView(inRemove, null);
		
	}
	
	/**
	 * Removal clears the stored view only when it is that same view; removing any other view
	 * leaves it untouched. Setting replaces it, and setting null clears it, which is what
	 * SetScreenshotWindow does when the window has no root view.
	 */
	public void SetScreenshotView(boolean inRemove, View inView)
	{
		if (inRemove && inView == mScreenshotView)
			mScreenshotView = null;
		else if (!inRemove)
			mScreenshotView = inView;

	}	
	
	

    public static String GetHardwareID() {
        String retVal;
    	
		try {
			retVal = GetIMEI();
			// Falls through to the next source when the helper rejects the value; GetMacAddress
			// returns an empty string only when wlan0 has no hardware address, otherwise a
			// placeholder or a real address.
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				retVal = GetMacAddress();
				if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
					retVal = GetDeviceUniqueIdentifier();
				}
			}
		} catch (Exception e) {
			retVal = "N/A";
		}
    	
    	return retVal;
    }
    
    
    public static String GetIMEI()
    {
        // Any exception here propagates to GetHardwareID, which turns it into "N/A".
        TelephonyManager telephonyManager = (TelephonyManager) sApp.getSystemService(Context.TELEPHONY_SERVICE);                            
        return telephonyManager.getDeviceId();
    }  
    
    public static String GetDeviceUniqueIdentifier()
    {    
        return android.provider.Settings.Secure.getString(sApp.getContentResolver(), 
                android.provider.Settings.Secure.ANDROID_ID);        
    }    
    

    /**
     * @return mac address string
     */
    public static String GetMacAddress()
    {
        // Returned when the SDK level is below 9, when no wlan0 interface is found, or on any
        // exception.
        String macAddrUnknown = "02-00-00-00-00-00" ; 

    	try {

        	if (Build.VERSION.SDK_INT >= 9)
        	{
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {                       
                            // Each byte becomes two upper-case hex digits and a dash, so bytes
                            // 0x0A and 0xFF give "0A-FF-" before the trailing dash is removed.
                            res1.append(String.format("%02X-",b));
                        }       

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }

                        return res1.toString();
                    }
                } 
        	}
            

            return macAddrUnknown;
        } catch (Exception ex) {
            return macAddrUnknown;
        }

    }

}
