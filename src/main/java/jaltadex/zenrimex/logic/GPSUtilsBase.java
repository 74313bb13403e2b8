/*
 * Turns an Android Location into a seven-slot double array and turns such arrays back into display
 * strings for a survey. Each slot is indexed by an eValues code, and SubjectAnswer.kMissingDecimal
 * marks a part that is absent. Each formatting getter reads its slot only when the array is long
 * enough and the slot is not the missing marker; otherwise it returns the caller's default. Header
 * texts come from UILogicBase survey texts, which serve as String.format patterns. Mock-location
 * detection asks the Location itself on API 22 and later, and on older systems checks the
 * mock_location setting against a cached list of apps.
 * CreateListOfAppsUsingMockLocationsPermission must fill that cached list before the running-app
 * check can find anything.
 */
package jaltadex.zenrimex.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.DegreesMinutesSeconds;
import jaltadex.zenrimex.managers.UILogicBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GPSUtilsBase {
    /**
     * Package names of installed apps, other than this one, that request ACCESS_MOCK_LOCATION.
     * CreateListOfAppsUsingMockLocationsPermission fills it and
     * AreThereAppsUsingAMockLocationsPermission reads it. An empty list means either it has not
     * been built yet or no app qualified.
     */
    private static ArrayList<String> sMockLocationsApps = new ArrayList<String>();
    /**
     * getInstance returns whatever this field holds. Because the field is protected, subclasses
     * and code in the same package can assign a different instance.
     */
    protected static GPSUtilsBase sInstance = new GPSUtilsBase();

    public static GPSUtilsBase getInstance() {
        return sInstance;
    }

    /**
     * Each constant's int is its slot index in the location array, from 0 to 6. That count of
     * seven must match the array size in StoreLocationInArray.
     */
    public enum eValues {
        Latitude(0), Longitude(1), DateTime(2), Altitude(3), Bearing(4), Speed(5), IsFake(6);

        private int intValue;
        private static HashMap<Integer, eValues> mappings;

        /**
         * The map is created on first use because enum constants are constructed before the enum's
         * static initializers run. A field initialized where it is declared would be reset after
         * the constants had registered themselves.
         */
        private static synchronized HashMap<Integer, eValues> getMappings() {
            if (mappings == null) {
                mappings = new HashMap<Integer, eValues>();
            }
            return mappings;
        }

        private eValues(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        /**
         * Returns null for any code outside 0 to 6.
         */
        public static eValues forValue(int value) {
            return getMappings().get(value);
        }
    }


    /**
     * Does nothing when the array is null or too short for the slot. A null value stores the
     * missing marker, so GetValue later reports that slot as null.
     */
    public static void SetValue(eValues inVal, double[] ioDecArray, Double inValue) {
        if (ioDecArray == null || ioDecArray.length <= inVal.getValue())
            return;
        if (inValue != null)
            ioDecArray[inVal.getValue()] = inValue.doubleValue();
        else
            ioDecArray[inVal.getValue()] = SubjectAnswer.kMissingDecimal;
    }

    public static double[] StoreLocationInArray(Location inLocation) {
        // Every slot is written here. A part the Location lacks gets kMissingDecimal instead of 0,
        // so a real zero altitude or speed stays distinguishable from an absent one.
        double[] retVal = new double[7];
        retVal[eValues.Latitude.getValue()] = inLocation.getLatitude();
        retVal[eValues.Longitude.getValue()] = inLocation.getLongitude();
        // A time of 0 is treated as absent. Any other millisecond time is converted with
        // Utils.ToNETFileTime, and GetDateTime reverses that with Utils.FromNETFileTime.
        retVal[eValues.DateTime.getValue()] = inLocation.getTime() == 0 ? SubjectAnswer.kMissingDecimal : Utils.ToNETFileTime(new Date(inLocation.getTime()), true);
        retVal[eValues.Altitude.getValue()] = inLocation.hasAltitude() ? inLocation.getAltitude() : SubjectAnswer.kMissingDecimal;
        retVal[eValues.Bearing.getValue()] = inLocation.hasBearing() ? inLocation.getBearing() : SubjectAnswer.kMissingDecimal;
        retVal[eValues.Speed.getValue()] = inLocation.hasSpeed() ? inLocation.getSpeed() : SubjectAnswer.kMissingDecimal;
        // The fake check runs at capture time and is stored as 1 or 0, so CheckFakeGPS(Double[])
        // can answer later without the Location. The detected app name is discarded here.
        retVal[eValues.IsFake.getValue()] = CheckFakeGPS(inLocation, new RefObject<String>(null)) ? 1 : 0;
        return retVal;
    }

    /**
     * inAsDecimal chooses XMLConvert's decimal text over degrees-minutes-seconds. With a header,
     * the survey's latitude text is used as a format pattern with the value substituted into it.
     */
    public String GetLatitude(Double[] inDecArray, Survey inSurvey, String inDefault, boolean inWithHeader, boolean inAsDecimal) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.Latitude.getValue() && inDecArray[eValues.Latitude.getValue()] != SubjectAnswer.kMissingDecimal) {
            String value;
            if (inAsDecimal)
                value = XMLConvert.ToString(inDecArray[eValues.Latitude.getValue()]);
            else
                value = ToDegrees(inDecArray[eValues.Latitude.getValue()], inSurvey);
            if (inWithHeader)
                retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSLatitude), value);
            else
                retVal = value;
        }
        return retVal;
    }

    /**
     * Works like GetLatitude but reads the Longitude slot and uses the longitude header text.
     */
    public String GetLongitude(Double[] inDecArray, Survey inSurvey, String inDefault, boolean inWithHeader, boolean inAsDecimal) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.Longitude.getValue() && inDecArray[eValues.Longitude.getValue()] != SubjectAnswer.kMissingDecimal) {
            String value;
            if (inAsDecimal)
                value = XMLConvert.ToString(inDecArray[eValues.Longitude.getValue()]);
            else
                value = ToDegrees(inDecArray[eValues.Longitude.getValue()], inSurvey);
            if (inWithHeader)
                retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSLongitude), value);
            else
                retVal = value;
        }
        return retVal;
    }

    /**
     * Always uses the header form. The stored double is truncated to a long before it is converted
     * back to a Date.
     */
    public String GetDateTime(Double[] inDecArray, Survey inSurvey, String inDefault) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.DateTime.getValue() && inDecArray[eValues.DateTime.getValue()] != SubjectAnswer.kMissingDecimal)
            retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSTime), Utils.FromNETFileTime(inDecArray[eValues.DateTime.getValue()].longValue(), true).toString());
        return retVal;
    }

    public String GetAltitude(Double[] inDecArray, Survey inSurvey, String inDefault) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.Altitude.getValue() && inDecArray[eValues.Altitude.getValue()] != SubjectAnswer.kMissingDecimal) {
            // Locale.US keeps a decimal point regardless of device locale; for example, 123.456
            // becomes "123.46".
            String alt = String.format(Locale.US, "%.2f", inDecArray[eValues.Altitude.getValue()]);
            retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSAltitude), alt);
        }
        return retVal;
    }

    public static String GetMainText(Address inAddress) {
        // Address lines are included only when getMaxAddressLineIndex is 0 or more; it is -1 when
        // there are none, which leaves an empty first part before the locality and country.
        return String.format("%s, %s, %s", inAddress.getMaxAddressLineIndex() >= 0 ? inAddress.getAddressLine(0) : "", inAddress.getLocality(), inAddress.getCountryName());
    }

    public String GetBearing(Double[] inDecArray, Survey inSurvey, String inDefault) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.Bearing.getValue() && inDecArray[eValues.Bearing.getValue()] != SubjectAnswer.kMissingDecimal) {
            // The bearing in degrees is rendered as degrees-minutes-seconds, suffixed with the
            // east-of-true-north text, and then placed into the bearing pattern.
            String bearing = ToDegrees(inDecArray[eValues.Bearing.getValue()].doubleValue(), inSurvey) + " " + UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSEastOfTrueNorth);
            retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSBearing), bearing);
        }
        return retVal;
    }

    public String GetSpeed(Double[] inDecArray, Survey inSurvey, String inDefault) {
        String retVal = inDefault;
        if (inDecArray != null && inDecArray.length > eValues.Speed.getValue() && inDecArray[eValues.Speed.getValue()] != SubjectAnswer.kMissingDecimal) {
            //location return meter per second - need to convert to kph
            String spd = String.format(Locale.US, "%.2f ", inDecArray[eValues.Speed.getValue()].doubleValue() * 3.6);
            // For example, 10 m/s times 3.6 gives "36.00 ", and the KPH unit text is appended
            // before the whole string goes into the speed pattern.
            retVal = String.format(UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSSpeed), spd + UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSKPH));
        }
        return retVal;
    }

    /**
     * If DegreesMinutesSeconds cannot convert the value, this returns the survey's "unknown" text
     * instead of throwing.
     */
    private static String ToDegrees(double inDegrees, Survey inSurvey) {
        String retVal;
        try {
            retVal = DegreesMinutesSeconds.GetAsDMS(inDegrees);
        } catch (Exception e) {
            retVal = UILogicBase.GetInstance().GetSurveyText(inSurvey, eUIPartsSubType.QuestionGPSUnknown);
        }
        return retVal;
    }

    /**
     * Returns null when the array is null, too short, or holds the missing marker in that slot.
     */
    public static Double GetValue(eValues inVal, Double[] inDecArray) {
        Double retVal = null;
        if (inDecArray != null && inDecArray.length > inVal.intValue && inDecArray[inVal.intValue] != SubjectAnswer.kMissingDecimal)
            retVal = inDecArray[inVal.intValue];
        return retVal;
    }

    public static boolean CheckFakeGPS(Double[] inDecArray) {
        Double val = GetValue(eValues.IsFake, inDecArray);
        // The stored flag is rounded, so 0.6 counts as fake and 0.4 does not.
        return val != null && Math.round(val) > 0;
    }

    /**
     * Any exception leaves the result false. outFakeGpsApp is written only when a listed app is
     * found running.
     */
    public static boolean CheckFakeGPS(Location inLocation, RefObject<String> outFakeGpsApp) {
        boolean retVal = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 22 && inLocation != null) {
                // On API 22 and later, the result comes only from the Location's own mock flag.
                // The app lookup after it only supplies the app name.
                retVal = IsFromMockProvider(inLocation);
                if (retVal)
                    AreThereAppsUsingAMockLocationsPermission(UILogicBase.GetInstance().GetContext(), outFakeGpsApp);
            } else {
                // On older systems, both conditions must hold: the secure setting must be "1" and
                // a listed app must be running. A missing setting or an unavailable context
                // throws, and the catch below turns that into false.
                boolean mockEnabled = Settings.Secure.getString(UILogicBase.GetInstance().GetContext().getContentResolver(), "mock_location").equals("1");
                if (mockEnabled && GPSUtilsBase.AreThereAppsUsingAMockLocationsPermission(UILogicBase.GetInstance().GetContext(), outFakeGpsApp)){
                    retVal = true;
                }
                else
                     retVal = false;
            }
        } catch (Exception e) { }
        return retVal;
    }

    // The mock-location check method was renamed in API 31
    private static boolean IsFromMockProvider(Location inLocation) {
        boolean retVal = false;
        try {
            // The method is looked up by name because it differs by API level. If the name is
            // absent, getMethod throws; if invoke returns null, unboxing throws; both are caught
            // and yield false.
            Method method = inLocation.getClass().getMethod(android.os.Build.VERSION.SDK_INT >= 31 ? "isMock" : "isFromMockProvider");
            if (method != null)
                retVal = (Boolean)method.invoke(inLocation);
        } catch (Exception e) {
        }
        return retVal;
    }

    private static boolean AreThereAppsUsingAMockLocationsPermission(Context inContext, RefObject<String> outFakeGpsApp) {
        try {
            // With an empty list, the running-process query is skipped entirely.
            if (sMockLocationsApps.size() != 0) {
                ActivityManager activityManager = (ActivityManager) inContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                for (int i = 0; i < procInfos.size(); i++) {
                    // Process names are matched against cached package names, and the first match
                    // found is reported.
                    if (sMockLocationsApps.contains(procInfos.get(i).processName)) {
                        outFakeGpsApp.argvalue = procInfos.get(i).processName;
                        return true;
                    }
                }
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Scans only while the cache is empty, so later calls return at once. If no app qualifies, the
     * cache stays empty and the next call scans again. A package whose info lookup fails is
     * skipped; any other exception ends the scan and keeps the names added so far.
     */
    public static void CreateListOfAppsUsingMockLocationsPermission(Context context) {
        try {
            if (sMockLocationsApps.size() == 0) {
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo applicationInfo : packages) {
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                        // Get Permissions
                        String[] requestedPermissions = packageInfo.requestedPermissions;
                        if (requestedPermissions != null) {
                            for (int i = 0; i < requestedPermissions.length; i++) {
                                // This app's own package is excluded, so requesting the permission
                                // itself never flags this app.
                                if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.equals(context.getPackageName())) {
                                    sMockLocationsApps.add(packageInfo.packageName);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        } catch (Exception e) { }
    }

}
