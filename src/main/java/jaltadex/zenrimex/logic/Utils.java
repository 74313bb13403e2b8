/*
 * Gathers static helpers: packing layout settings into bit fields of one int, converting Java
 * dates to and from .NET ticks, file times and OLE Automation doubles, formatting durations,
 * sizes, colours and arrays, splitting and joining strings, and small file, bitmap, MediaStore and
 * camera routines. Most methods depend only on their arguments and on number formats fixed in the
 * static block, so they can be called in any order. Shared state is limited to two places. One is
 * sInstance, which the static SetCustomTitle(Activity) forwards to. The other is
 * DumpXmlFieldToFile, whose fields carry a partly scanned buffer between its read loop and
 * VerifyHeader.
 */
package jaltadex.zenrimex.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.SmartDate;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.eTextImageRelation;
import jaltadex.zenrimex.managers.FileManagerBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

/**
 * Holds static helpers plus nested types. The protected constructor allows subclassing, and a
 * subclass instance stored in sInstance is what the static SetCustomTitle(Activity) forwards to.
 */
public class Utils {

	/**
	 * The layout int packs several fields: image alignment in bits 0-10, text alignment in bits
	 * 11-21, text/image relation in bits 22-25, the inherit flag in bit 26 and the image-only flag
	 * in bit 27. Each Get/Set pair below masks only its own range and leaves the other bits
	 * untouched.
	 */
	private static final int kMaskInheritBehavior = 0x04000000;
	private static final int kMaskTextImageRelation= 0x3C00000;
	private static final int kMaskTextImageRelationImageOnly =0x08000000;
	
	private static final int kMaskImageAlign= 0x7FF;
	private static final int kMaskTextAlign = 0x3FF800;
	/**
	 * Returned by GetExceptionMessage and GetException when they are given a null Throwable.
	 */
	private static final String ExceptionMessage = "Exception received was null";
	/**
	 * Shared US-locale formats, padded to two and three integer digits in the static block. They
	 * also keep US grouping, so a value of 1000 or more prints as 1,000.
	 */
	private static NumberFormat TwoDigitNumberFormat = NumberFormat.getInstance(Locale.US);
	private static NumberFormat ThreeDigitNumberFormat;

	  /**
	   * One tick is a ten-thousandth of a millisecond. The larger units are built from it and feed
	   * ToTimeStampString and the OA date conversions.
	   */
	  private static final long TicksPerMillisecond = 10000;
	  private static final long TicksPerSecond = TicksPerMillisecond * 1000;
	  private static final long TicksPerMinute = TicksPerSecond * 60;
	  private static final long TicksPerHour = TicksPerMinute * 60;
	  private static final long TicksPerDay = TicksPerHour * 24;

	  private static final int MillisPerSecond = 1000;
	  private static final int MillisPerMinute = MillisPerSecond * 60;
	  private static final int MillisPerHour = MillisPerMinute * 60;
	  private static final int MillisPerDay = MillisPerHour * 24;

	  /**
	   * Calendar day counts used to derive DaysTo1899: 1461 days per 4 years, 36524 per 100 and
	   * 146097 per 400, giving DaysTo1899 = 146097*4 + 36524*3 - 367 = 693593.
	   */
	  private static final int DaysPerYear = 365;
	  private static final int DaysPer4Years = DaysPerYear * 4 + 1;
	  private static final int DaysPer100Years = DaysPer4Years * 25 - 1;
	  private static final int DaysPer400Years = DaysPer100Years * 4 + 1;
	  private static final int DaysTo1899 = DaysPer400Years * 4 + DaysPer100Years * 3 - 367;

	  /**
	   * Tick count for DaysTo1899 whole days. ToOADate subtracts it from a tick value, and
	   * FromOADate adds it back in milliseconds.
	   */
	  private static final long DoubleDateOffset = DaysTo1899 * TicksPerDay;
	  // The minimum OA date is 0100/01/01 (Note it's year 100).
	  // The maximum OA date is 9999/12/31
	  private static final long OADateMinAsTicks = (DaysPer100Years - DaysPerYear) * TicksPerDay;

	/**
	 * MinSQLTime is Date(0). GetDateInTicks turns exactly this value into 0 ticks instead of a
	 * real tick count.
	 */
	public static final Date MinSQLTime = new Date(0);
	public static final Date MaxSQLTime = new Date(253402293599999L);
	/**
	 * Only IsMaxSQLTime compares against this earlier bound; any date after it is treated as the
	 * maximum.
	 */
	private static final Date MaxSQLTimeCheck = new Date(253370757599999L);
	  /**
	   * Equals dotNetEpochDiff * TicksPerMillisecond, so GetDateInTicks and ToNETTime(date, false)
	   * give the same ticks for any date other than MinSQLTime.
	   */
	  private static final Long TICKS_AT_EPOCH = 621355968000000000l;
		public static final String String_Empty = "";


    /**
     * A single shared, stateless iterator handed out by emptyIterator(). hasNext is always false,
     * next throws NoSuchElementException and remove throws IllegalStateException.
     */
    private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {
        @Override
        public boolean hasNext() {
            return false;
        }
        @Override
        public Object next() {
            throw new NoSuchElementException();
        }
        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    };

	
	static {
		// Runs once at class load so every user of the formatters sees the padding. For example, 5
		// formats as "05" and 7 as "007".
		TwoDigitNumberFormat.setMinimumIntegerDigits(2);
		ThreeDigitNumberFormat = NumberFormat.getInstance(Locale.US);
		ThreeDigitNumberFormat.setMinimumIntegerDigits(3);
	}
	protected Utils() {
		// Exists only to defeat instantiation.

	}
	
	/**
	 * Never assigned in this class. A subclass must store itself here before
	 * SetCustomTitle(Activity) is called; otherwise getInstance() returns null and that call
	 * throws NullPointerException.
	 */
	protected static Utils sInstance;
	
	public static Utils getInstance() {
		return sInstance;
	}
	
	/**
	 * Must run before the activity sets its content view, because Android rejects window feature
	 * requests after that. Returns whether FEATURE_CUSTOM_TITLE was granted.
	 */
	public static boolean AskCustomTitle(final Activity inActivity){
		boolean retVal = inActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		return retVal;
	}
	
	public static void SetCustomTitle(final Activity inActivity){
		// Forwards with no title and no survey, so only the menu click handler and the white-label
		// logo rule are applied.
		getInstance().SetCustomTitle(inActivity, null, null);
	}
	
	/**
	 * Call after setContentView and after AskCustomTitle succeeded. It installs
	 * R.layout.custom_title as the title bar and then looks up its views by id, skipping each view
	 * that findViewById does not find.
	 */
	public void SetCustomTitle(final Activity inActivity, String inTitle, Survey inSurvey){
		inActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		View menu = inActivity.findViewById(R.id.CustomTitle_Menu);
		if (menu != null){
			// Tapping the title-bar menu view opens the activity's options menu.
			menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					inActivity.openOptionsMenu();
					
				}
			});
		}
		
		// A null title leaves the layout's text untouched. A survey that hides its top banner
		// clears the text instead of showing the title.
		if(inTitle!=null){
			TextView text = ((TextView)inActivity.findViewById(R.id.CustomTitle_Text));
			if(text!=null){
				if( inSurvey!=null && inSurvey.getHideSurveyTopBanner() ){
					text.setText(null);
				} else {
				text.setText(inTitle);
				}
			}
		}
		
		// white label - hide logo from title
		if (GenInfoBase.GetInstance().IsWhiteLabel()){
			View logo = inActivity.findViewById(R.id.CustomTitle_Logo);
			if (logo != null){
				logo.setVisibility(View.GONE);
			}
		}
		
	}
	

	  /**
	   * Formats a signed duration as [-]dd:hh:mm:ss, each part at least two digits. For example,
	   * 90061 gives "01:01:01:01" (1 day, 1 h, 1 min, 1 s) and -61 gives "-00:00:01:01". The sign
	   * is taken first, so the parts are computed on the absolute value.
	   */
	  public static String TimeSpanFromSeconds(int inSeconds) {
		    int tempSeconds, days, hours, minutes, seconds;
		    String sign = "";
		    tempSeconds = inSeconds;
		    if (tempSeconds < 0) {
		      sign = "-";
		    }
		    tempSeconds = Math.abs(tempSeconds);

		    days = (tempSeconds / 3600 / 24);
		    hours = ((tempSeconds / 3600) % 24);
		    minutes = ((tempSeconds / 60) % 60);
		    seconds = tempSeconds % 60;
		    return String.format("%1$s%2$s:%3$s:%4$s:%5$s", sign, TwoDigitNumberFormat
		        .format(days), TwoDigitNumberFormat.format(hours),
		        TwoDigitNumberFormat.format(minutes), TwoDigitNumberFormat
		            .format(seconds));
		  }
	  
	  /**
	   * Same as TimeSpanFromSeconds but with no day field, so hours are not wrapped at 24: 90061
	   * gives "25:01:01".
	   */
	  public static String TimeSpanFromSecondsNoDays(int inSeconds) {
		    int tempSeconds, hours, minutes, seconds;
		    String sign = "";
		    tempSeconds = inSeconds;
		    if (tempSeconds < 0) {
		      sign = "-";
		    }
		    tempSeconds = Math.abs(tempSeconds);
		    hours = ((tempSeconds / 3600));
		    minutes = ((tempSeconds / 60) % 60);
		    seconds = tempSeconds % 60;
		    return String.format("%1$s%2$s:%3$s:%4$s", sign, TwoDigitNumberFormat
		        .format(hours), TwoDigitNumberFormat.format(minutes),
		        TwoDigitNumberFormat.format(seconds));
		  }

		  /**
		   * Formats milliseconds as [-]hh:mm:ss:fff with unbounded hours and three-digit
		   * milliseconds. For example, 3723004 ms gives "01:02:03:004".
		   */
		  public static String TimeSpanFromMilliSeconds(long inMilliSeconds) {
			    int hours, minutes, seconds, milliSeconds;
			    String sign = "";
			    long tempMilliSeconds = inMilliSeconds;

			    if (tempMilliSeconds < 0) {
			      sign = "-";
			    }
			    tempMilliSeconds = Math.abs(tempMilliSeconds);

			    hours = (int)(tempMilliSeconds / 3600000);
			    minutes = (int)((tempMilliSeconds / 60000) % 60);
			    seconds = (int)((tempMilliSeconds / 1000) % 60);
			    milliSeconds = (int)(tempMilliSeconds % 1000);
			    return String.format("%1$s%2$s:%3$s:%4$s:%5$s", sign, 
			            TwoDigitNumberFormat.format(hours),
			        TwoDigitNumberFormat.format(minutes),
			        TwoDigitNumberFormat.format(seconds),
			        ThreeDigitNumberFormat.format(milliSeconds));
			  }

 
	/**
	 * Reads bits 0-10. A zero field means unset and yields the default 64.
	 */
	public static int GetImageAlign(int inValue) {
		int retVal = 64;
		int lValue = inValue;
		lValue = lValue & kMaskImageAlign;
		if (lValue != 0)
			retVal = lValue;
		return retVal;
	}

	/**
	 * Clears bits 0-10 and ORs in inAlign without masking it. inAlign must therefore fit in 11
	 * bits, or the extra bits land in the text-align field.
	 */
	public static int SetImageAlign(int inValue, int inAlign) {
		int retVal = inValue;
		retVal = (retVal & ~kMaskImageAlign) | (inAlign);
		return retVal;

	}

	/**
	 * Extracts bits 11-21 shifted down by 11, so 0x8000 gives 16. A zero field means unset and
	 * yields the default 16.
	 */
	public static int GetTextAlign(int inValue) {
		int retVal = 16;
		int lValue = inValue;
		lValue = lValue & kMaskTextAlign;
		lValue = lValue >> 11;
		if (lValue != 0) {
			retVal = lValue;
		}
		return retVal;
	}

	/**
	 * Clears bits 11-21, then ORs in inTextAlign shifted left by 11. The shifted value is not
	 * masked, so inTextAlign must fit in 11 bits to stay out of the relation field.
	 */
	public static int SetTextAlign(int inValue, int inTextAlign) {
		int retVal = inValue;
		retVal = retVal & ~kMaskTextAlign;
		retVal = retVal | (inTextAlign << 11);
		return retVal;
	}

	/**
	 * Bit 26 stores the opposite of the property: clear means inherit, so a fresh zero value
	 * inherits.
	 */
	public static boolean GetAnswerImageInheritProps(int inValue) {
		boolean retVal;
		int lValue;
		lValue = inValue & kMaskInheritBehavior;
		retVal = (lValue==0);
		return retVal;
	}

	public static int SetAnswerImageInheritProps(int inValue, boolean inInherit) {
		int retVal = inValue;
		if (inInherit){
			retVal = retVal & (~kMaskInheritBehavior);
		} else {
			retVal = retVal | kMaskInheritBehavior;
		}
		

		return retVal;
	}
	
	/**
	 * The image-only flag in bit 27 takes priority over the 4-bit relation field in bits 22-25,
	 * which is returned shifted down by 22. The try/catch around getValue leaves the result 0 if
	 * that lookup throws.
	 */
	public static int GetTextImageRelation(int inValue) {
		int retVal = 0;
		int lValue;
		if ( (inValue & kMaskTextImageRelationImageOnly) != 0){
			try {
				retVal = eTextImageRelation.ImageOnly.getValue();
			} catch (Exception e) {
			}
		} else {
			lValue = inValue & kMaskTextImageRelation;
			lValue = lValue >> 22;
			retVal = lValue;
		}
		return retVal;
	}

	/**
	 * Clears both the image-only bit and the relation field first, so switching away from
	 * image-only leaves no stale bit. Image-only is stored only as bit 27; other relations are
	 * stored as value << 22.
	 */
	public static int SetTextImageRelation(	int inValue, int inTextImageRelation) {
		int retVal = inValue;
		retVal = retVal & ~kMaskTextImageRelationImageOnly;
		retVal = retVal & ~kMaskTextImageRelation;
		if (inTextImageRelation == eTextImageRelation.ImageOnly.getValue()){
			retVal = retVal | kMaskTextImageRelationImageOnly;
		} else {
			retVal = retVal | inTextImageRelation << 22;
		}
		return retVal;
	}

	/**
	 * Sets outDirection from the sign and formats the absolute value, so exactly 0 counts as
	 * south. Returns the rational text built by LocationFromDoubleToString.
	 */
	public static final String LatitudeFromDoubleToString(double inLoc, RefObject<String> outDirection){
		outDirection.argvalue = (inLoc > 0) ? "N" : "S";
		return LocationFromDoubleToString(Math.abs(inLoc));
	}
	
	/**
	 * Same as the latitude form with E and W, so exactly 0 counts as west.
	 */
	public static final String LongitudeFromDoubleToString(double inLoc, RefObject<String> outDirection){
		outDirection.argvalue = (inLoc > 0) ? "E" : "W";
		return LocationFromDoubleToString(Math.abs(inLoc));
	}
	
	/**
	 * Splits decimal degrees into degrees, minutes and hundredths of seconds in the rational form
	 * EXIF GPS tags use; 10.5 gives "10/1,30/1,0/100". Each step truncates, so seconds keep at
	 * most two decimals.
	 */
	private static final String LocationFromDoubleToString(double inLoc){
		String retVal;
		int degrees = (int)inLoc;
		
		double dou = (inLoc - degrees) * 60;
		int minutes = (int)dou;
		int seconds = (int)(((dou - (double)minutes) * 60 ) * 100);
		
		retVal = degrees + "/1," + minutes + "/1," + seconds + "/100";
		
		return retVal;
				
	}
	
	/**
	 * Copies only TAG_ORIENTATION from source to destination, then rewrites the destination's EXIF
	 * block. Any failure is logged and not rethrown.
	 */
	public static void CopyImageOrientationExifTag(final String inSrcFileName, final String inDestFileName){

		try {
			ExifInterface orientExifSrc = new ExifInterface(inSrcFileName);
			ExifInterface orientExifDest = new ExifInterface(inDestFileName);
			orientExifDest.setAttribute(ExifInterface.TAG_ORIENTATION, orientExifSrc.getAttribute(ExifInterface.TAG_ORIENTATION));
			orientExifDest.saveAttributes();
		} catch (Exception ex) {
			Logger.LogError("Exception copying image orientation, Exception[%1$s]", GetException(ex));
		}
	}
	
	/**
	 * Maps 90, 180 and 270 degrees to the matching EXIF orientation; any other angle, including 0
	 * and negative values, writes ORIENTATION_NORMAL. Errors while writing are logged rather than
	 * thrown.
	 */
	public static void SetImageOrientationExifTag(String inFilename, int inRotationDeg) throws Exception{
		  int orientation = ExifInterface.ORIENTATION_NORMAL;
			switch (inRotationDeg) {
	  	case 90:		    	
	  		orientation = ExifInterface.ORIENTATION_ROTATE_90;
	  		break;
	  	case 180:
	  		orientation = ExifInterface.ORIENTATION_ROTATE_180; 
	  		break;
	  	case 270:		    		    	     
	  		orientation = ExifInterface.ORIENTATION_ROTATE_270;
	  		break;
	  		
	  	default:
	  		break;
			}

			try{
			ExifInterface destExif = new ExifInterface(inFilename); 
			destExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			destExif.saveAttributes();
			} catch (Exception ex) {
				Logger.LogError("Exception setting image orientation, Exception[%1$s]", GetException(ex));
			}
	}
	  	    
	/**
	 * Joins each element's toString() with inSep. A null list returns null, and a null element
	 * throws NullPointerException.
	 */
	public static final <T> String ArrayToString(String inSep, ArrayList<T> inArray) { 
		String retVal = null;
		if (inArray != null) {
			String [] arr = new String[inArray.size()];
			for (int i = 0; i < arr.length; i++) {
				arr[i]= inArray.get(i).toString();
			}
			retVal = DotNetToJavaStringHelper.join(inSep, arr);
		}
		return retVal;
	}

	
	public static final String IntArrayToString(int[] inArray) { 
		return IntArrayToString(inArray,false);
	}
	

	/**
	 * With inToUserIndex, each value is raised by one, turning zero-based indexes into one-based
	 * ones: {0, 2} gives "1,3". A null array returns null.
	 */
	public static final String IntArrayToString(int[] inArray,boolean inToUserIndex) { 
		String retVal = null;
		if (inArray != null) {
			String [] arr = new String[inArray.length];
			int offset = inToUserIndex? 1:0;
			int i;
			for (i = 0; i < arr.length; i++) {
				arr[i]= new Integer(inArray[i] + offset).toString();
			}
			retVal = DotNetToJavaStringHelper.join(",", arr);
		}
		return retVal;
	}

	/**
	 * Reverse of IntArrayToString without the offset. null returns null and "" returns an empty
	 * array. Anything else is split on commas and parsed, so a non-numeric item throws
	 * NumberFormatException.
	 */
	public static final int[] StringToIntArray(String inString) { 
		int [] retVal= null;
		if (inString != null) {
			if (!inString.equals("")) {
				retVal = SplitStringToIntArray(inString);
			} else {
				retVal = new int [0];
			}
		}
		return retVal;
	}
	
	public  static void SetWindowProps(final Window inWindow){
	}
	

	/**
	 * Logs global external allocation counters from android.os.Debug. Any exception is swallowed,
	 * so the call never disturbs its caller.
	 */
	public static void PrintDebugMemroyStatus(){
		try {
			int eAllocC = Debug.getGlobalExternalAllocCount();
			int eAllocS = Debug.getGlobalExternalAllocSize();
			int eFreeC = Debug.getGlobalExternalFreedCount();
			int eFreeS = Debug.getGlobalExternalFreedSize();
			Logger.AddDebugTrace("EXTERNAL eAllocC=%s eAllocS=%s eFreeC=%s eFreeS=%s", eAllocC, eAllocS, eFreeC, eFreeS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Queries the DATA column for the given URI and returns it from the first row. moveToFirst is
	 * not checked, so a URI with no matching row makes getString throw.
	 */
	public static String getRealPathFromURI(Activity inAct,Uri  contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = inAct.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String retVal = cursor.getString(column_index);
	    cursor.close();
	    return retVal;
	}

	  /**
	   * Millisecond offsets added to Java epoch milliseconds before scaling by
	   * TicksPerMillisecond: dotNetEpochDiff for .NET DateTime ticks and dotNetFileEpochDiff for
	   * file-time ticks.
	   */
	  private static final long dotNetEpochDiff = 62135596800000L;
	  private static final long dotNetFileEpochDiff = 11644473600000L;

	  /**
	   * Converts Java epoch milliseconds to file-time ticks by shifting the epoch, then
	   * multiplying by 10000.
	   */
	  public static long ToNETFileTime(long inMillis) {
	    return (inMillis + Utils.dotNetFileEpochDiff) * Utils.TicksPerMillisecond;
	  }
	  

	  /**
	   * With inKillUTCDiff, the local zone offset at that instant is added, so the result encodes
	   * local wall-clock time as if it were UTC.
	   */
	  public static long ToNETFileTime(Date inDate, boolean inKillUTCDiff) {
	    long utcOffset = 0;
	    if (inKillUTCDiff) {
	      TimeZone timeZone = TimeZone.getDefault();
	      utcOffset = timeZone.getOffset(inDate.getTime());
	    }
	    return ToNETFileTime(inDate.getTime() + utcOffset);
	  }
	  
	  /**
	   * Same as ToNETFileTime but on the DateTime tick scale. In a UTC+2 zone, inKillUTCDiff adds
	   * 7200000 ms before the epoch shift and scaling.
	   */
	  public static long ToNETTime(Date inDate, boolean inKillUTCDiff) {
	    long utcOffset = 0;
	    if (inKillUTCDiff) {
	      TimeZone timeZone = TimeZone.getDefault();
	      utcOffset = timeZone.getOffset(inDate.getTime());
	    }

	    long retVal = (inDate.getTime() + utcOffset+ dotNetEpochDiff) * TicksPerMillisecond ;
	    return retVal;
	  }
	  
	  /**
	   * Reverse of ToNETTime: ticks are divided down to milliseconds and the epoch shift is
	   * removed. With inAddUTCDiff, the zone offset is subtracted again, taken at the shifted
	   * instant.
	   */
	  public static Date FromNETTime(long inDate, boolean inAddUTCDiff) {
	    long utcOffset = 0;
	    long dotnetTime = (inDate / Utils.TicksPerMillisecond) - dotNetEpochDiff;
	    if (inAddUTCDiff) {
	      TimeZone timeZone = TimeZone.getDefault();
	      utcOffset = timeZone.getOffset(dotnetTime);
	    }
	    Date retVal = new Date(dotnetTime - utcOffset);
	    return retVal;
	  }
	  
	  /**
	   * Formats a tick count like a .NET TimeSpan, [-][d.]hh:mm:ss[.fffffff]. Days appear only
	   * when non-zero, and the seven-digit fraction only when ticks remain below a second. For
	   * example, TicksPerDay plus 90 seconds plus 5000 ticks gives "1.00:01:30.0005000".
	   */
	  public static String ToTimeStampString(long inTicks)
	  {
	    StringBuilder builder = new StringBuilder();
	    int days = (int)(inTicks / TicksPerDay);
	    long remainder = inTicks % TicksPerDay;
	    // Java division and remainder round toward zero, so for negative input both are negated to
	    // print the magnitude after a single minus sign.
	    if (inTicks < 0)
	    {
	      builder.append("-");
	      days = -days;
	      remainder = -remainder;
	    }

	    if (days != 0)
	    {
	      builder.append(days);
	      builder.append(".");
	    }

	    builder.append(IntToString((int)(remainder / TicksPerHour % 24), 2));
	    builder.append(":");
	    builder.append(IntToString((int)(remainder / TicksPerMinute % 60), 2));
	    builder.append(":");
	    builder.append(IntToString((int)(remainder / TicksPerSecond % 60), 2));

	    // The ticks below one second, left-padded to 7 digits, so 5000 ticks becomes "0005000".
	    int fraction = (int)(remainder % TicksPerSecond);
	    if (fraction != 0)
	    {
	      builder.append(".");
	      builder.append(IntToString(fraction, 7));
	    }
	    return builder.toString();
	  }
	  
	  // Left pads the number with zeros up to the given number of digits
	  private static String IntToString(int n, int digits){
		  // Pads by prepending one zero per pass; a number already at least digits long is
		  // returned unchanged.
		  String retVal = Integer.toString(n);
		  while (retVal.length() < digits) {
			  retVal = "0" + retVal;
		  }
		  return retVal;
	  }
	  
	  /**
	   * Reverse of ToNETFileTime using the file-time epoch shift. inAddUTCDiff subtracts the local
	   * zone offset that ToNETFileTime(date, true) added.
	   */
	  public static Date FromNETFileTime(long inDate, boolean inAddUTCDiff) {
		    long utcOffset = 0;
		    long dotnetTime = (inDate / Utils.TicksPerMillisecond) - dotNetFileEpochDiff;
		    if (inAddUTCDiff) {
		      TimeZone timeZone = TimeZone.getDefault();
		      utcOffset = timeZone.getOffset(dotnetTime);
		    }
		    Date retVal = new Date(dotnetTime - utcOffset);
		    return retVal;
		  }
	  
	/**
	 * Strips the app path from the front of inPath. Matching is case-insensitive, but the cut is
	 * made in the original string, so the remainder keeps its case: app path "/data/app/" and
	 * "/DATA/app/img.png" give "img.png". Any exception, such as a null input or app path, returns
	 * inPath unchanged.
	 */
	public static String GetPathRelativeToApp(String inPath) {
		try {
			String retVal = inPath;
			String appPath = toLowerInvariant(GenInfoBase.GetInstance().GetAppPath());
			if (toLowerInvariant(retVal).startsWith(appPath)) {
				retVal = retVal.substring(appPath.length());
			}
			return retVal;
		} catch (Exception e) {

			// ok, regular path
		}
		return inPath;
	}
	
	
	/**
	 * Resolves the second path against the first with java.io.File and returns the absolute
	 * result, so a relative first path is resolved against the process working directory.
	 */
	public static String PathCombine(String inFirstPath, String inSecondPath){
		return new File(inFirstPath, inSecondPath).getAbsolutePath();
	}
	
	/**
	 * Returns everything from the last dot on, dot included: "a.b.txt" gives ".txt", and a name
	 * with no dot gives "".
	 */
	public static String GetExtension(String inFile){
		String retVal = "";
		int lastIndex = inFile.lastIndexOf(".");
		if (lastIndex != -1){
			retVal = inFile.substring(lastIndex);
		}
		return retVal;
			
	}
	
	/**
	 * Cuts at the last dot: "a.b.txt" gives "a.b", and a name with no dot comes back unchanged.
	 */
	public static String GetFileNameWithoutExt(String inFile){
		String retVal = inFile;
		int lastIndex = inFile.lastIndexOf(".");
		if (lastIndex != -1){
			retVal = inFile.substring(0, lastIndex);
		}
		return retVal;
			
	}
	

	
	public static String EncloseHeader(String inValue){
		return String.format("<%s>", inValue);
	}
	
	/**
	 * Reads bytes little-endian: {0x01, 0x02} gives 0x0201 = 513. Java masks int shift counts to
	 * five bits, so a fifth byte would be added at shift 0 again.
	 */
	public static int IntFromByteArray(byte[] inArray) {
		int value = 0;
		for (int i = 0; i < inArray.length; i++) {
			value += (inArray[i] & 0xff) << (8 * i);
		}
		return value;
	}

	/**
	 * Same little-endian read into a long, with each byte widened and masked first, so up to eight
	 * bytes fit and {0xFF} gives 255, not -1.
	 */
	public static long LongFromByteArray(byte[] inArray) {
		long value = 0;
		for (int i = 0; i < inArray.length; i++) {
			value += ((long) inArray[i] & 0xffL) << (8 * i);
		}
		return value;
	}
	
	/**
	 * Binary size units, each 1024 times the previous.
	 */
	public static final long kKilo = 1024;          // 2^10
	public static final long kMega = (kKilo * kKilo);             // 2^20
	public static final long kGiga = (kKilo * kMega);             // 2^30
	public static final long kTerra = (kKilo * kGiga);            // 2^40

	/**
	 * Picks the largest unit the size strictly exceeds and prints two decimals with a US decimal
	 * point. So 1024 gives "1024 B", while 1536 gives "1.50 KB".
	 */
	public static String GetFileSizeString(long inSize){
		String retVal;
		if( inSize > kTerra ){
			retVal  = String.format(java.util.Locale.US,"%.2f TB",(  ((float)inSize) / ((float)kTerra) ));
		} else if( inSize > kGiga  ){
			retVal  = String.format(java.util.Locale.US,"%.2f GB",(  ((float)inSize) / ((float)kGiga) ));
		} else if( inSize > kMega ){
			retVal  = String.format(java.util.Locale.US,"%.2f MB",(  ((float)inSize) / ((float)kMega) ));
		} else if( inSize > kKilo ){
			retVal  = String.format(java.util.Locale.US,"%.2f KB",(  ((float)inSize) / ((float)kKilo) ));
		} else {
			retVal = String.format(java.util.Locale.US,"%d B",inSize);
		}			
		return retVal;
	}



	/**
	 * True for any date strictly after MaxSQLTimeCheck, which lies before MaxSQLTime, so values
	 * near the maximum also count.
	 */
	public static boolean IsMaxSQLTime(Date inDate){
		return inDate.after(MaxSQLTimeCheck);
	}
	
	public static void ApplySharedTheme(final Activity act){
	}

    /**
     * Returns -1 if the query throws. From Gingerbread on, it measures usable space on external
     * storage. On older systems, it multiplies available blocks by block size for the app's files
     * directory, casting both to long so the product cannot overflow int.
     */
    public static long GetDeviceFreeSpace(Context inContext){
    	long retVal = -1;
    	try {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    			retVal = Environment.getExternalStorageDirectory().getUsableSpace();
    		}
    		else {
    			//Fallback to blocks
    			StatFs stat = new StatFs(inContext.getFilesDir().getAbsolutePath());
    			retVal = ((long)stat.getAvailableBlocks() * (long) stat.getBlockSize());
    		}
    	}
    	catch(Exception e){
    		//Swallow
    	}
		return retVal;
    }

	  /**
	   * Allocates an array of the file's length and fills it with one read call. The length is
	   * cast to int, so files must be under 2 GB. The stream is closed in finally even if the read
	   * fails.
	   */
	  static public byte[] ReadFileBytes(String path) throws IOException {
	      File f = new File(path);
	      FileInputStream stream = new FileInputStream(f);
	      byte[] retVal = new byte[(int) f.length()];
	      try {
	        stream.read(retVal);
	      } finally {
	        stream.close();
	      }
	      return retVal;
	    }

	/**
	 * Memory-maps the whole file read-only and decodes it with the platform default charset. The
	 * stream is closed in finally, which also closes its channel.
	 */
	static public String ReadFile(String path) throws IOException { FileInputStream stream = new FileInputStream(new File(path));
	    try {
	      FileChannel fc = stream.getChannel();
	      MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	      return Charset.defaultCharset().decode(bb).toString();
	    }
	    finally {
	      stream.close();
	    }
	  }
	  
	  /**
	   * Base64 text of the GetHashedPass digest, for storing or comparing hashed passwords as
	   * strings.
	   */
	  public static String GetHashedPassString(String inPassword) throws Exception{
		  return Base64.encodeBytes(GetHashedPass(inPassword));
	  }
	  
	  
	  /**
	   * Upper-cases the password with English rules so case is ignored, encodes it as UTF-16LE and
	   * returns the 20-byte SHA-1 digest. The same input always yields the same bytes.
	   */
	  public static byte[] GetHashedPass(String inPassword) throws Exception{

		  MessageDigest md = MessageDigest.getInstance("SHA-1");
		  byte[] password = toUpperInvariant(inPassword).getBytes("UTF-16LE");
		  md.update(password, 0, password.length);
		  return md.digest();
	  }

	  /**
	   * Captures printStackTrace output into a string; the StringWriter needs no closing.
	   */
	  public static String getStackTrace(final Throwable aThrowable) {
	      final Writer result = new StringWriter();
	      final PrintWriter printWriter = new PrintWriter(result);
	      aThrowable.printStackTrace(printWriter);
	      return result.toString();
	  }
	  
	  /**
	   * Case-insensitive membership test. A null array returns false, and a null element throws
	   * NullPointerException.
	   */
	  public static boolean ArrayContains (String[] inArray, String inValue) {
	    boolean retVal = false;
	    if (inArray != null) {
	      for (String string : inArray) {
	        if (string.equalsIgnoreCase(inValue)) {
	          retVal = true;
	          break;
	        }
	      }
	    }
	    return retVal;
	  }  
	  
	  /**
	   * Converts epoch milliseconds to ticks by scaling by 10000 and adding TICKS_AT_EPOCH.
	   * MinSQLTime is special-cased to 0, and GetDateFromTicks has no matching case, so 0 ticks
	   * does not map back to MinSQLTime.
	   */
	  public static Long GetDateInTicks(Date inDate) {
		  return (inDate.equals(MinSQLTime) ? 0L : TICKS_AT_EPOCH + inDate.getTime() * 10000);
	  }
	  
	  /**
	   * Reverse scaling: removes TICKS_AT_EPOCH and divides by 10000, dropping sub-millisecond
	   * ticks.
	   */
	  public static Date GetDateFromTicks(long inDate) {
		    return new Date((inDate - TICKS_AT_EPOCH) / 10000);
	  }
	  
	  /**
	   * Serialises a value by the class passed in rather than its runtime class. Date and
	   * SmartDate become tick counts via GetDateInTicks, eSubjectStatus becomes its integer value,
	   * and the rest use their usual string form. A null value or an unlisted class returns the
	   * empty string.
	   */
	  public static String GetObjectStringValue(Object inObject, Class inClass) {
		    String retVal = "";
		    if (inObject != null){
		      if (inClass == Integer.class) {
		        retVal = Integer.toString((Integer) inObject);
		      } else if (inClass == String.class) {
		        retVal = (String) inObject;
		      } else if (inClass == Date.class || inClass == SmartDate.class) {
		        retVal = Long.toString(Utils.GetDateInTicks((Date) inObject));
		      } else if (inClass == Guid.class) {
		        retVal = inObject.toString();
		      } else if (inClass == Boolean.class) {
		        retVal = inObject.toString();
		      } else if (inClass == Double.class) {
		        retVal = Double.toString((Double) inObject);
		      } else if (inClass == Long.class) {
		        retVal = Long.toString((Long) inObject);
		      }
		      else if (inClass == Short.class) {
		        retVal = Short.toString((Short) inObject);
		      }
		      else if (inClass == eSubjectStatus.class) {
		        retVal = Integer.toString(((eSubjectStatus) inObject).getValue());
		      }
		    }
		    return retVal;
		  }
	  
	  
	  /**
	   * Doubles every single quote, the SQL string-literal escape, so O'Neil becomes O''Neil. null
	   * stays null.
	   */
	  public static String SimpleSecureString(String inString) {
		    String retVal = null;
		    if (inString != null) {
		      retVal = inString.replace("'", "''");
		    }
		    return retVal;
		  }
	  /**
	   * Prefers the exception's message, falls back to toString() when there is none, and returns
	   * ExceptionMessage for a null exception.
	   */
	  public static String GetExceptionMessage(Throwable ex) {
		    String retVal;
		    if (ex != null) {
		      if (ex.getMessage() != null) {
		        retVal = ex.getMessage();
		      } else {
		        retVal = ex.toString();
		      }
		    } else {
		      retVal = Utils.ExceptionMessage;
		    }
		    return retVal;
		  }
	  
	  public static String ExString(Throwable ex){
		  String retVal;
		    if (ex != null) {
		        retVal = ex.toString();
		    } else {
		      retVal = "Exception is NULL";
		    }
		    return retVal;
	  }
	  
		/**
		 * Returns the exception message and its stack trace. Outside of debug builds the stack trace
		 * is compressed to base64 between the [DZES] and [DZEE] markers.
		 */
		public static String GetException(Throwable ex){
			String retVal;
			if (ex != null) {
				// The full stack trace is built first. Outside debug builds it is replaced by the
				// class name plus the compressed trace between the markers; if compression throws,
				// the plain trace is kept.
				String stack = getStackTrace(ex);
				if(!GenInfoBase.IsDebug()){
					try{
						stack = ex.getClass().getSimpleName() + "  [DZES]" + Survey.GZipHelper.CompressToBase64(stack) + "[DZEE]";
					} catch (Exception e){}
				}

				// A non-empty message is put first, so the result reads message, newline,
				// "Exception: ", then the trace.
				if (!DotNetToJavaStringHelper.isNullOrEmpty(ex.getMessage())) {
					retVal = ex.getMessage() + "\nException: " + stack;
				} else {
					retVal = stack;
				}
			} else {
				retVal = Utils.ExceptionMessage;
			}
			return retVal;
		}
	
		  /**
		   * Subtracts raw epoch milliseconds, so the result is a duration held in a Date, not a
		   * calendar date.
		   */
		  public static Date SubtructDates(Date inDate1, Date inDate2){
			  return new Date(inDate1.getTime() - inDate2.getTime());
		  }
		  
		  /**
		   * Calls a public method by name through reflection. With arguments, it looks up the
		   * signature given in inArr; without arguments, it looks up a no-arg method and ignores
		   * inArr. Every failure returns null, including a null target, a missing method or an
		   * exception thrown by the method.
		   */
		  public static Object CallHiddenMethod(Object o, String name, Class[] inArr, Object...args){
		    	Object retVal = null;
		    	try {
		    	if(null != o){
		    		if(args!=null && args.length!=0) {
		            Method method = o.getClass().getMethod(name,inArr);
		            retVal = method.invoke(o, args);
		    		} else {
		    			Method method = o.getClass().getMethod(name);
			            retVal = method.invoke(o);
		    		}
		        }
	            } catch (NoSuchMethodException e) {
	            } catch (IllegalAccessException e) {
	            } catch (InvocationTargetException e) {
	            }
		    	catch (Exception eee){
		    		eee.toString();
		    	}
		        return retVal;
		    }
		  
		  /**
		   * Adds raw epoch milliseconds, so adding GetDatePart(d) and GetTimePart(d) gives d back.
		   */
		  public static Date AddDates(Date inDate1, Date inDate2){
			  return new Date(inDate1.getTime() + inDate2.getTime());
		  }
		  
		  /**
		   * Milliseconds since local midnight wrapped in a Date, so 14:30 local time gives
		   * Date(52200000).
		   */
		  public static Date GetTimePart(Date inDate){
			  Date dateOnly = GetDatePart(inDate);
			  Date retVal = new Date(inDate.getTime() - dateOnly.getTime());
			  return retVal;
		  }

	 /**
	  * Zeroes the time fields in the default time zone, giving local midnight at the start of that
	  * day.
	  */
	 public static Date GetDatePart(Date inDate){
          Calendar cal = Calendar.getInstance();
          cal.setTime(inDate);
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          cal.set(Calendar.MILLISECOND,0);
          Date retVal = cal.getTime();
          return retVal;
	 }

	  /**
	   * Comparison uses ==, so NaN is never found, while 0.0 and -0.0 match each other.
	   */
	  public static boolean Contains(double [] inArray, double inFind) {
		    boolean retVal;
		    retVal = (IndexOf(inArray,inFind)!=-1);
		    return retVal;
		  }
	  
	  public static int IndexOf(double [] inArray, double inFind) {
		    int retVal = -1;
		    int i;
		    for (i =0 ; i< inArray.length ; i++) {
		      if (inArray[i] == inFind) {
		        retVal = i ;
		        break;
		      }
		    } 
		    return retVal;
		  }
		  
	  public static boolean Contains(String [] inArray, String inFind) {
	    boolean retVal;
	    retVal = (IndexOf(inArray,inFind)!=-1);
	    return retVal;
	  }
	  
	  /**
	   * Returns the first index whose element equals inFind ignoring case, or -1. A null element
	   * throws NullPointerException.
	   */
	  public static int IndexOfIgnoreCase(String [] inArray, String inFind) {
		    int retVal = -1;
		    int i;
		    for (i =0 ; i< inArray.length ; i++) {
		      if (inArray[i].equalsIgnoreCase(inFind)) {
		        retVal = i ;
		        break;
		      }
		    }
		    return retVal;
		  }
	  
	  /**
	   * Uses String.equals, so the search is case-sensitive, and a null element throws
	   * NullPointerException.
	   */
	  public static int IndexOf(String [] inArray, String inFind) {
	    int retVal = -1;
	    int i;
	    for (i =0 ; i< inArray.length ; i++) {
	      if (inArray[i].equals(inFind)) {
	        retVal = i ;
	        break;
	      }
	    }
	    return retVal;
	  }
	  
	  /**
	   * Delegates to gIndexOf, which calls equals on the array elements.
	   */
	  public static <T> boolean Contains(T [] inArray, T inFind) {
		    boolean retVal;
		    retVal = (Utils.gIndexOf(inArray,inFind)!=-1);
		    return retVal;
		  }
		  
	  public static boolean Contains(int [] inArray, int inFind) {
		    boolean retVal;
		    retVal = (Utils.IndexOf(inArray,inFind)!=-1);
		    return retVal;
		  }
	  
	  public static int IndexOf(boolean [] inArray, boolean inFind) {
		    int retVal = -1;
		    int i;
		    for (i =0 ; i< inArray.length ; i++) {
		      if (inArray[i] == inFind) {
		        retVal = i ;
		        break;
		      }
		    }
		    return retVal;
		  }
	  
	  public static int IndexOf(int [] inArray, int inFind) {
	    int retVal = -1;
	    int i;
	    for (i =0 ; i< inArray.length ; i++) {
	      if (inArray[i] == inFind) {
	        retVal = i ;
	        break;
	      }
	    }
	    return retVal;
	  }

	/**
	 * Calls equals on each element, so a null element throws NullPointerException, while a null
	 * inFind simply never matches.
	 */
	public static <T> int gIndexOf(T[] inArray, T inFind) {
	  int retVal = -1;
	  int i;
	  for (i = 0; i < inArray.length; i++) {
	    if (inArray[i].equals(inFind)) {
	      retVal = i ;
	      break ;
	    }
	  }
	  return retVal;
	}
	  
	  
	  /**
	   * Joins the characters with "|": {',', ';'} gives ",|;", and an empty array gives "".
	   */
	  public static String SeparatorsToString(char [] inSeperators) {
		  String retVal= "";
		  if (inSeperators.length > 0) {
			  for (int i = 0; i < inSeperators.length -1 ; i++) {
				  retVal += (inSeperators[i] + "|");
			  }
			  retVal += (inSeperators[inSeperators.length -1]);
		  }
		  return retVal;
	  }
	  
		/**
		 * Collects the keys whose value is true, in the array's ascending key order. Keys stored
		 * with false are skipped.
		 */
		public static int[] SparseToIntArray(final SparseBooleanArray inArray) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < inArray.size(); i++) {
				if (inArray.valueAt(i)) {
					list.add(inArray.keyAt(i));
				}
			}
			return ToIntArray(list);
		}
		
		/**
		 * Joins elements from inStartIndex up to but not including inEndIndex. A null or empty
		 * array gives "" without checking the indexes, and null elements print as "null".
		 */
		public static String Join(final String inSeperator, final  String [] inArray, int inStartIndex, int inEndIndex) {
		    String s;
		    if (inArray == null || inArray.length == 0)
		      s = "";
		    else {
		    StringBuilder oBuilder = new StringBuilder();
		    for (int i = inStartIndex; i < inEndIndex ; i++) {
		      if (i > inStartIndex) {
		        oBuilder.append(inSeperator);
		      }
		      oBuilder.append(inArray[i]);
		    }
		    s = oBuilder.toString();
		    }
		    return s;
		  }
		
		/**
		 * Generic form that calls toString() on each element, so a null element throws
		 * NullPointerException.
		 */
		public static <T> String Join(final String inSeperator, final  T [] inArray, int inStartIndex, int inEndIndex) {
		    String s;
		    if (inArray == null || inArray.length == 0)
		      s = "";
		    else {
		    StringBuilder oBuilder = new StringBuilder();
		    for (int i = inStartIndex; i < inEndIndex ; i++) {
			      if (i > inStartIndex) {
			        oBuilder.append(inSeperator);
			      }
			      oBuilder.append(inArray[i].toString());
			    }
		    s = oBuilder.toString();
		    }
		    return s;
		  }

		  public static String Join(final String inSeperator, final String [] inArray) {
		    return Join(inSeperator, inArray, 0, inArray.length);
		  }

		  /**
		   * The first element written is always inArray[0], and the loop then continues from
		   * inStartIndex + 1. The overloads here all pass 0 as the start.
		   */
		  public static String Join(final String inSeperator, final int [] inArray, int inStartIndex, int inEndIndex) {
			    String s;
			    if (inArray == null || inArray.length == 0)
			      s = "";
			    else {
			    StringBuilder oBuilder = new StringBuilder();
			    oBuilder.append(inArray[0]);
			    for (int i = inStartIndex + 1; i < inEndIndex ; i++) {
			      oBuilder.append(inSeperator).append(inArray[i]);
			    }
			    s = oBuilder.toString();
			    }
			    return s;
		  }

		  public static String Join(final String inSeperator, final int [] inArray) {
		    return Join(inSeperator, inArray, 0, inArray.length);
		  }
		  
		  public static <T> String GetArrAsString(final T [] inArray) {
			    return Join(",", inArray, 0, inArray.length);
			  }

			  public static String GetIntArrAsString(final int [] inArray) {
			    return Join(",", inArray, 0, inArray.length);
			  }

	  public static int BoolToInt(boolean inBool) {
	    return inBool ? 1 : 0;
	  }
	  
	  public static boolean IntToBool(int inInt) {
	    return (inInt==0) ? false : true;
	  }
	  
	  /**
	   * Boxes each int; a null array returns null.
	   */
	  public static Integer [] ToIntegerArray (int [] integerList){
		  Integer [] intArray = null;
		  if (integerList != null) {
			  intArray = new Integer[integerList.length];
			  for (int i = 0; i < integerList.length; i++) {
				  intArray[i] = integerList[i];
			  }
		  }
		  return intArray;
	  }
	  
	  /**
	   * Boxes row by row, keeping a jagged shape. A null outer array returns null, while a null
	   * row throws NullPointerException.
	   */
	  public static Integer [][] ToIntegerArray (int [][] integerList){
		  Integer [][] intArray = null;
		  if (integerList != null) {
			  intArray = new Integer[integerList.length][];
			  for (int j = 0 ; j <integerList.length; j++) {
				  intArray[j] = new Integer[integerList[j].length];
				  for (int i = 0; i < integerList[j].length; i++) {
					  intArray[j][i] = integerList[j][i];
				  }
			  }
		  }
		  return intArray;
	  }
	  
	  /**
	   * Unboxes each element. A null array returns null, and a null element throws
	   * NullPointerException.
	   */
	  public static int [] ToIntArray (Integer [] integerList){
		  int [] intArray = null;
		  if (integerList != null) {
			  intArray = new int[integerList.length];
			  for (int i = 0; i < integerList.length; i++) {
				  intArray[i] = integerList[i];
			  }
		  }
		  return intArray;
	  }
	  
	  
	  /**
	   * Unboxes each element; unlike ToIntArray, a null array throws NullPointerException.
	   */
	  public static double [] ToDoubleArray (Double [] doubleList){
		  double [] dblArray = new double[doubleList.length];
			for (int i = 0; i < doubleList.length; i++) {
				dblArray[i] = doubleList[i];
			}
		  return dblArray;
	  }

	  public static double [] ToDoubleArray (List<Double> doubleList){
		  double [] dblArray = new double[doubleList.size()];
			for (int i = 0; i < doubleList.size(); i++) {
				dblArray[i] = doubleList.get(i);
			}
		  return dblArray;
	  }
	  
	  public static Double [] ToDoubleArray (double [] doubleList){
		  Double [] dblArray = new Double[doubleList.length];
			for (int i = 0; i < doubleList.length; i++) {
				dblArray[i] = doubleList[i];
			}
		  return dblArray;
	  }
	  
	  
	  /**
	   * Fills the array in the collection's iteration order; a null element throws
	   * NullPointerException when unboxed.
	   */
	  public static int [] ToIntArray (Collection<Integer> integerList){
		  int [] intArray = new int[integerList.size()];
		  int i = 0;
			for (Integer val:integerList) {
				intArray[i++] = val;
			}
		  return intArray;
	  }
	  
	  public static ArrayList<Integer> ToArrayList (int []inList) {
	    ArrayList<Integer> list = null;
	    if (inList != null){
	      list = new ArrayList<Integer>(inList.length);
	      for (int each : inList) {
	        list.add(each);
	      }
	    }
	    return list;
	  }
	  
	  public static HashSet<Integer> ToHashSet (int []inList) {
		    HashSet<Integer> list = null;
		    if (inList != null){
		      list = new HashSet<Integer>(inList.length);
		      for (int each : inList) {
		        list.add(each);
		      }
		    }
		    return list;
		  }
	  
	  public static <T> HashSet<T> ToHashSet (T[] inList) {
		    HashSet<T> list = null;
		    if (inList != null){
		      list = new HashSet<T>(inList.length);
		      for (T each : inList) {
		        list.add(each);
		      }
		    }
		    return list;
		  }
	  
	  /**
	   * Cleans each row on its own; a null outer array returns null, and a null row stays null.
	   */
	  public static int [][] RemoveEmptyAndOrDuplicateChoicesIDs(int[][] inChoices) {
		  int [][] retVal = null;
		  if (inChoices != null) {
			  retVal = new int[inChoices.length][];
			  for (int i = 0; i < inChoices.length; i++) {
				  retVal[i] = RemoveEmptyAndOrDuplicateChoicesIDs(inChoices[i]);
			  }
		  }
		  return retVal;
	  }
	  
	  
	  /**
	   * Drops -1 entries and repeats while keeping first-occurrence order: {3, -1, 3, 5} gives {3,
	   * 5}. The contains check is linear, so cost grows with the square of the row length.
	   */
	  public static int [] RemoveEmptyAndOrDuplicateChoicesIDs(int[] inChoices) {
		  int [] retVal = null;
		  if (inChoices != null) {
			  ArrayList<Integer> vals = new ArrayList<Integer>();
			  for (int val : inChoices) {
				  if (val != -1 && !vals.contains(val)) {
					  vals.add(val);
				  }
			  }
			  retVal = ToIntArray(vals);
		  }
		  return retVal;
	  }
	  
	  public static ArrayList<Integer> ToArrayList (Integer []inList) {
		  ArrayList<Integer> list=null;
		  if (inList!=null) {
			  list = new ArrayList<Integer>(inList.length);
			  for (Integer each : inList) {
				  list.add(each);
			  }
		  }
		  return list;
	  }
	  
	  /**
	   * The four date and time formatters create a new DateFormat per call with the default locale
	   * and time zone, so output follows the device settings.
	   */
	  public static String ToShortTimeString (Date inDateTime) {
		  String retVal;
		  DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		  retVal = df.format(inDateTime);
		  return retVal;
	  }
	  
	  public static String ToLongTimeString (Date inDateTime) {
		  String retVal;
		  DateFormat df = DateFormat.getTimeInstance(DateFormat.LONG);
		  retVal = df.format(inDateTime);
		  return retVal;
	  }
	  
	  public static String ToShortDateString (Date inDateTime) {
		  String retVal;
		  DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		  retVal = df.format(inDateTime);
		  return retVal;
	  }
	  
	  public static String ToLongDateString (Date inDateTime) {
		  String retVal;
		  DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		  retVal = df.format(inDateTime);
		  return retVal;
	  }

	  /**
	   * Empty input gives an empty array. String.split drops trailing empty parts, so "1,2," gives
	   * two items, while "1,,2" keeps the empty middle one.
	   */
	  public static String[] SplitStringWithComma(String inString){
		  String[] retVal;
		  if (inString.equals("")){
			  retVal = new String[0];
		  } else if (inString.contains(",")){
				retVal = inString.split(",");
		  } else{
			  retVal = new String[]{inString};
		  }
		  return retVal;
	  }
	  
	  public static String[] SplitStringWithoutSepartorAfterSuffix(String inString, String inSepartor){
		  return SplitStringWithoutSepartorAfterSuffix(inString, inSepartor, false);
	  }
	  
	  /**
	   * Splits on a literal separator, not a regex. Empty pieces are dropped unless
	   * inIncludeEmpty, and a trailing empty piece is never added: "a,,b," gives [a, b], or [a,
	   * "", b] with inIncludeEmpty. The separator must be non-empty because the loop advances by
	   * its length.
	   */
	  public static String[] SplitStringWithoutSepartorAfterSuffix(String inString, String inSepartor, boolean inIncludeEmpty) {
		    ArrayList<String> list = new ArrayList<String>();
		    int curr = 0;
		    for (int found = inString.indexOf(inSepartor, curr); found != -1; found = inString
		        .indexOf(inSepartor, curr)) {
		      // found - curr + curr equals found, so this takes the text between the previous
		      // separator and this one.
		      String currString = inString.substring(curr, found - curr + curr);
		      if (currString.length() > 0 || inIncludeEmpty) {
		        list.add(currString);
		      }
		      curr = found + inSepartor.length();
		    }

		    if (curr < inString.length()) {
		      String currString = inString.substring(curr);
		      if (currString.length() > 0 || inIncludeEmpty) {
		        list.add(currString);
		      }
		    }

		    String[] retVal = list.toArray(new String[list.size()]);
		    return retVal;
		  }
	  
	  /**
	   * Treats the separator as a terminator. Every piece before a separator is kept, empty ones
	   * included, and text after the last separator is discarded: "a;;b;c" gives [a, "", b].
	   */
	  public static String[] SplitStringWithSepartorAfterSuffix(String inString, String inSepartor) {
		    ArrayList<String> list = new ArrayList<String>();
		    int curr = 0;
		    for (int found = inString.indexOf(inSepartor, curr); found != -1; found = inString
		        .indexOf(inSepartor, curr)) {
		      String currString = inString.substring(curr, found - curr + curr);

		      // Empty records are kept on purpose, no length check or trim here

		      list.add(currString);
		      curr = found + inSepartor.length();
		    }

		    String[] retVal = list.toArray(new String[list.size()]);
		    return retVal;
		  }

	/**
	 * Items are trimmed before parsing, so "1, 2" works. An empty item, as in "1,,2", throws
	 * NumberFormatException.
	 */
	public static int[] SplitStringToIntArray(String inString) {
		String[] array = SplitStringWithComma(inString);
		int[] retVal = new int[array.length];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = Integer.parseInt(array[i].trim());
		}
		return retVal;
	}
		  
	/**
	 * Always clears the flag bits first, then sets them only when inAdd. With a multi-bit inFlag,
	 * all of its bits are set or cleared together.
	 */
	public static int UpdateFlags(int inFlags, int inFlag, boolean inAdd) {
	    int retVal = inFlags;
	    retVal = retVal & (~inFlag);
	    if (inAdd) {
	      retVal |= inFlag;
	    }
	    return retVal;
	  }
	  
	  /**
	   * XOR with all ones equals bitwise NOT, so this clears inFlag the same way the int version
	   * does.
	   */
	  public static long UpdateFlags(long inFlags, long inFlag, boolean inAdd) {
		  long retVal = inFlags;
		  retVal = retVal & (0xFFFFFFFFFFFFFFFFL ^ inFlag);
		  if (inAdd) {
			  retVal |= inFlag;
		  }
		  return retVal;
	  }
	  
	  /**
	   * Updates the boxed value in place through the holder; a null argvalue throws
	   * NullPointerException on unboxing.
	   */
	  public static void UpdateFlags(RefObject<Integer> ioFlags,int inFlag, boolean inAdd) {
		    ioFlags.argvalue &= ~inFlag;
		    if (inAdd) {
		      ioFlags.argvalue |= inFlag;
		    }
	  }
	  
	  public static void UpdateFlagsLong(RefObject<Long> ioFlags,long inFlag, boolean inAdd) {
		  ioFlags.argvalue &= (0xFFFFFFFFFFFFFFFFL ^ inFlag);
		    if (inAdd) {
		    	ioFlags.argvalue |= inFlag;
		    }
	  }
	  
	  /**
	   * True if any bit of inFlag is set, not necessarily all of them.
	   */
	  public static boolean IsFlagSet(int inFlags, int inFlag) {
	    return ((inFlags & inFlag) != 0);
	  }
	  
	  public static boolean IsFlagSet(long inFlags, long inFlag) {
		  return ((inFlags & inFlag) != 0l);
	  }


	  /**
	   * Keeps inMaxLen characters in total, three dots included: ("abcdefgh", 6) gives "abc...".
	   * An inMaxLen below 3 with a longer string throws.
	   */
	  public static String GetShortString(String inString, int inMaxLen){
		  String retVal = inString;
		  if( retVal.length() > inMaxLen  ){
			  retVal = retVal.substring(0, inMaxLen-3) + "...";
		  }
		  return retVal;
	  }


	public static String getLogicVersion() {
		return "1.0.4.0";
	}
	
	public static String getLogicVersionNoRevision() {
		String ver = getLogicVersion();
		return ver.substring(0, ver.lastIndexOf("."));
	}

	/**
	 * Looks at the most recently added MediaStore image. It returns the path only if that image
	 * was added within 45 seconds of now, in either direction; otherwise it returns null. outID is
	 * set only on success. DATE_ADDED is in seconds, hence the multiplication by 1000.
	 */
	public static String getLastMediaFile(final Activity inActivity, RefObject<Long> outID) {
		String[] proj = { MediaStore.Images.Media.DATA,
						  MediaStore.Images.ImageColumns.DATE_ADDED,
						  MediaStore.Images.ImageColumns._ID};
		Cursor cursor = inActivity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,  
												MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
		int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
		int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
		

			if (cursor.moveToFirst()) {
				String Path = cursor.getString(dataColumn);
				long lastID = cursor.getLong(idColumn);
				long lastDateAdded = cursor.getLong(dateTakenColumn)*1000;
				
			    Date dateAdded = new Date (lastDateAdded);
			    Date now = new Date();
			    long nowTime = now.getTime();

			    // only accept a photo added within the last 45 seconds
			    if (Math.abs(nowTime-lastDateAdded) <= 45000L) {
			    	outID.argvalue = lastID;
			    	return Path;
			    }
			}
			
			return null;
	}
	

	/**
	 * Takes the thumbnail row with the highest IMAGE_ID and returns its path only when that row
	 * belongs to inImageID. Any other thumbnail, or an empty table, gives null.
	 */
	public static String getLastThumbFile(final Activity inActivity, long inImageID) {
		Cursor cursor = inActivity.managedQuery(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null,  MediaStore.Images.Thumbnails.IMAGE_ID+ " desc");
		String Path = null;
		if (!cursor.moveToFirst()) {
			return null;
		}
		int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
		int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
		int imageIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
		Path = cursor.getString(dataColumn);
		long lastID = cursor.getLong(idColumn);
		long lastImageID= cursor.getLong(imageIdColumn);
		if (inImageID != lastImageID)
		{
			Path = null;
		}
		return Path;
	}
	
	/**
	 * Prints "NULL" for a null array; otherwise it joins each value, formatted by
	 * XMLConvert.ToString_LOCAL, with commas.
	 */
	public static String ToStringPrintArray(double[] inArray) {
		String retVal ="NULL";
		if (inArray!= null) {
			String [] arr = new String[inArray.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i]= XMLConvert.ToString_LOCAL(inArray[i]);
			}
			retVal = Join(",", arr);
		}
		return retVal;
	}
	
	
	/**
	 * Each row is printed by the one-dimensional overload, and rows are separated by ';', so a
	 * null row prints as "NULL".
	 */
	public static String ToStringPrintArray(double[][] inArray) {
		String retVal ="NULL";
		if (inArray!= null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (double[] array: inArray) {
				if (first) {
					first = false;
				} else {
					sb.append(";");
				}
				sb.append(ToStringPrintArray(array));
			}
			retVal = sb.toString();
		}
		return retVal;
	}
	
	public static String ToStringPrintArray(int[][] inArray) {
		return ToStringPrintArray(inArray,false);
	}
	
	/**
	 * Rows are joined with ';': {{0,1},{2}} prints "0,1;2", or "1,2;3" with inToUserIndex.
	 */
	public static String ToStringPrintArray(int[][] inArray,boolean inToUserIndex) {
		String retVal ="NULL";
		if (inArray!= null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (int[] array: inArray) {
				if (first) {
					first = false;
				} else {
					sb.append(";");
				}
				sb.append(ToStringPrintArray(array,inToUserIndex));
			}
			retVal = sb.toString();
		}
		return retVal;
	}
	
	public static String ToStringPrintArray(int[] inArray) {
		return ToStringPrintArray(inArray,false);
	}
	
	/**
	 * Same as IntArrayToString, except that a null array gives the text "NULL" instead of null.
	 */
	public static String ToStringPrintArray(int[] inArray,boolean inToUserIndex) {
		String retVal ="NULL";
		if (inArray!= null) {
			int correction = inToUserIndex?1:0;
			String [] arr = new String[inArray.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i]= new Integer(inArray[i] + correction).toString();
			}
			retVal = DotNetToJavaStringHelper.join(",", arr);
		}
		return retVal;
	}
	

	
	public static String ToStringPrintArray(String[] inChoices, String string) {
		String retVal ="NULL";
		if (inChoices!= null) {
			retVal = Join("@_@", inChoices);
		}
		return retVal;		
	}
	
	
	  /**
	   * Clears outValue before the lookup, so a miss leaves it null. Hashtable rejects null keys
	   * with NullPointerException.
	   */
	  public static <T, E> boolean TryGetValue(Hashtable<T, E> inTable,
		      T key, RefObject<E> outValue) {
		    boolean retVal = false;
		    outValue.argvalue = null;
		    if (inTable.containsKey(key)) {
		      retVal = true;
		      outValue.argvalue = inTable.get(key);
		    }
		    return retVal;
		  }
	
	  public static <T> String ToStringPrintArray(T[] inArray){
		  return ToStringPrintArray(inArray,",");
	  }
	  
		/**
		 * A null array prints "NULL". Each element's toString() is used, so null elements throw
		 * NullPointerException.
		 */
		public static <T> String ToStringPrintArray(T[] inArray,String inSeperator) {
			String retVal ="NULL";
		    if (inArray!= null) {
		      String [] arr = new String[inArray.length];
		      for (int i = 0; i < arr.length; i++) {
		        arr[i]= inArray[i].toString();
		      }
		      retVal = DotNetToJavaStringHelper.join(inSeperator, arr);
		    }
		    return retVal;
		  }
		  

		
		/**
		 * Scales by densityDpi / 160, the baseline density, and truncates: 10 dp is 30 px at 480
		 * dpi and 15 px at 240 dpi.
		 */
		public static int convertDpToPixel(Context context, float dp) {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float px = dp * (metrics.densityDpi / 160f);
			return (int) px;
		}


		/**
		 * Reverse of convertDpToPixel without truncation, so 30 px at 480 dpi is 10 dp.
		 */
		public static float convertPixelsToDp(Context context,float px) {
			float dp = 0;
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			dp = px / (metrics.densityDpi / 160f);
			return dp;
		}
		
      /**
       * Compares 2 version strings. For example 3.1.4 and 1.1.3 and 1.1.2
       * @param inVersionA
       * @param inVersionB
       * @return 1 if inVersionA > inVersionB<br>0 if equals<br>-1 if less than
       */
      public static int compareVersion(String inVersionA, String inVersionB){
    	  // Null or empty versions count as "0". Parts are compared numerically, so "1.10" is
    	  // greater than "1.9", and a non-numeric part throws NumberFormatException.
    	  int retVal = 0;
    	  inVersionA = DotNetToJavaStringHelper.isNullOrEmpty(inVersionA) ? "0" : inVersionA;
    	  inVersionB = DotNetToJavaStringHelper.isNullOrEmpty(inVersionB) ? "0" : inVersionB;
    	  String[] verA = inVersionA.split("\\.");
    	  String[] verB = inVersionB.split("\\.");
    	  
    	  int len = Math.min(verA.length, verB.length);
    	  int a,b;
    	  for(int i=0;i<len;i++){
    		  a = Integer.parseInt(verA[i]);
    		  b = Integer.parseInt(verB[i]);
    		  if( a < b ){
    			  retVal = -1;
    			  break;
    		  } else if(a > b){
    			  retVal = 1;
    			  break;
    		  }
    	  }
    	  
    	  if(retVal==0){//Equal so far, check if size differs
    		  // When all shared parts match, the version with more parts wins, so "1.2.0" is
    		  // greater than "1.2".
    		  if(verA.length > verB.length){
    			  retVal = 1;
    		  } else if(verA.length < verB.length){
    			  retVal = -1;
    		  } 
    	  }
    	  
    	  return retVal;
      }

      /**
       * Accepts a leading locale minus sign or digit, then digits, at most one locale decimal
       * separator and any number of grouping separators. In a US locale, "-1,234.5" is numeric,
       * "1.2.3" is not, and "-" alone is not. An empty string throws
       * StringIndexOutOfBoundsException at charAt(0).
       */
      public static boolean IsStringNumeric(String str) {
          boolean isNumeric = false;
          char localDecimalSeperator;
          char localGroupingSeperator;

          char localeMinusSign = new DecimalFormat().getDecimalFormatSymbols().getMinusSign();

          boolean hasLeadingMinusSign = ( str.charAt(0) == localeMinusSign );

          if( !hasLeadingMinusSign || str.length() >= 2 )
          {
            if(!isNumeric)
            {
              if( hasLeadingMinusSign || Character.isDigit( str.charAt(0) ) )
              {
                boolean isDecimalSeparatorFound = false;
                localDecimalSeperator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
                localGroupingSeperator = new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator();
                    
                // The first character was checked above, so only the rest is scanned.
                for( char c : str.substring( 1 ).toCharArray() )
                {
                  if( !Character.isDigit( c ) )
                  {
                  if( c == localDecimalSeperator  && !isDecimalSeparatorFound )
                    {
                        isDecimalSeparatorFound = true;
                    } 
                    else
                    {
                    // A second decimal separator reaches this test and fails, unless the locale
                    // uses the same character for grouping.
                    if(c != localGroupingSeperator)
                    {
                        return false;
                    }
                    }
                  }
                }
                isNumeric = true;
              }
            }
          }
          return isNumeric;
      }
      
        /**
         * On failure the out value is set to -1, which is also a valid parsed result, so callers
         * must check the returned flag.
         */
        public static boolean TryParseInt(String inValue, RefObject<Integer> outInteger)
        {
        	boolean retVal = true;
        	try {
        		outInteger.argvalue = Integer.parseInt(inValue);
        	} catch(Exception e){
        		retVal = false;
        		outInteger.argvalue = -1;
        	}
        	
        	return retVal;
        }
        
        public static boolean TryParseLong(String inValue, RefObject<Long> outLong)
        {
        	boolean retVal = true;
        	try {
        		outLong.argvalue = Long.parseLong(inValue);
        	} catch(Exception e){
        		retVal = false;
        		outLong.argvalue = -1L;
        	}
        	
        	return retVal;
        }
        
        /**
         * On failure the out value becomes NaN and false is returned.
         */
        public static boolean TryParseDouble(String inValue, RefObject<Double> outDouble)
        {
            boolean retVal = true;
            try {
                outDouble.argvalue = Double.parseDouble(inValue);
            } catch(Exception e){
                retVal = false;
                outDouble.argvalue = Double.NaN;
            }

            return retVal;
        }
        
        /**
         * Boolean.parseBoolean does not throw, so this always returns true. Any text other than a
         * case-insensitive "true", including null, yields false.
         */
        public static boolean TryParseBoolean(String inValue, RefObject<Boolean> outBoolean)
        {
            boolean retVal = true;
            try {
                outBoolean.argvalue = Boolean.parseBoolean(inValue);
            } catch(Exception e){
                retVal = false;
                outBoolean.argvalue = false;
            }

            return retVal;
        }
  
        /**
         * Produces an OLE Automation date: whole days since the OA origin, plus the time of day as
         * a fraction. The local zone offset is added first, so the number reflects local
         * wall-clock time. A date that lands on MinSQLTime after the shift gives 0.0.
         */
        public static double ToOADate(Date inDate){
      	  Date lDate = new Date(inDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(inDate.getTime()));
      	  long ticks = GetDateInTicks(lDate);

      	double retVal;
      	  if (ticks == 0) {
      	    retVal = 0.0;
      	  } else {
      	    // Dates before the year 100 are rejected with RuntimeException.
      	    if (ticks < OADateMinAsTicks) {
      		throw new RuntimeException("Bad Date, minimum is 01/01/0100");
      	    }

      	    // Currently, our max date == OA max date, so we don't need to verify that.
      	    long millis = (ticks - DoubleDateOffset) / TicksPerMillisecond;
      	    // OA dates below zero keep a positive time fraction, so the fraction is mirrored
      	    // across the day. For millis = -1.25 days, frac is -0.25 days, and millis becomes
      	    // -1.25 - 1.5 = -2.75 days, the OA form for 18:00 two days before the origin.
      	    if (millis < 0) {
      	      long frac = millis % MillisPerDay;
      	      if (frac != 0) {
      		millis -= (MillisPerDay + frac) * 2;
      	      }
      	    }
      	    retVal = (double) millis / MillisPerDay;
      	  }
      	  return retVal;
        }
        
        /**
         * Reverses ToOADate: round to the nearest millisecond away from zero, and mirror the
         * fraction of negative values back, so -2.75 days becomes -1.25 days. Then move from the
         * OA origin to tick-scale milliseconds, subtract dotNetEpochDiff to reach Java epoch
         * milliseconds, and finally remove the local zone offset.
         */
        public static Date FromOADate(double OADate){
      	  long millis = (long)((OADate >= 0? 0.5 : -0.5) + OADate* MillisPerDay);
      	  if (millis < 0) {
      	    millis -= (millis % MillisPerDay) * 2;
      	  }
      	  millis+= DoubleDateOffset / TicksPerMillisecond;

      	  millis -= dotNetEpochDiff ;

              millis -= Calendar.getInstance().getTimeZone().getOffset(millis);
              
              Date retVal = new Date(millis);
              return retVal;
        }

    /**
     * Copies in 1 KB chunks until read returns -1 and returns the total byte count. Neither stream
     * is closed or flushed here.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long length = 0;
        byte[] b = new byte[1024];

        while (true) {
            int read = in.read(b);
            if (read == -1) break;
            out.write(b, 0, read);
            length += read;
        }

        return length;
    }
    
    /**
     * Writes with the platform default charset, replacing any existing file. IO errors are logged,
     * not thrown.
     */
    public static void WriteToFile(String data, String inFilePath) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(inFilePath));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Logger.LogException("Utils::WriteToFile failed: ",  e);
        }
    }
    
    /**
     * Reads line by line and concatenates without line breaks, so the file's newlines are lost.
     * Any error is logged and returns the empty string.
     */
    private String ReadFromFile(String inFilePath) {

        String ret = "";

        try {
            FileInputStream inputStream = new FileInputStream(inFilePath);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
        	Logger.LogException("Utils::ReadFromFile failed: ",  e);
        }

        return ret;
    }
    
    public static String ReplaceString(String inString, String inOldValue, String inNewValue, boolean inIsIgnoreCase ){
    	return ReplaceString(inString, inOldValue, inNewValue, inIsIgnoreCase, 0, Integer.MAX_VALUE);
    }
    
    /**
     * When inIsIgnoreCase, matches are found in a lower-cased copy, but text is copied from the
     * original, so case outside the matches is kept. This relies on English lower-casing keeping
     * the length unchanged. Searching starts at inStart; text before it is copied as is, and at
     * most inCountTarget matches are replaced. ("aXbxc", "x", "-", true) gives "a-b-c". A null or
     * empty inOldValue returns inString unchanged.
     */
    public static String ReplaceString(String inString, String inOldValue, String inNewValue, boolean inIsIgnoreCase, int inStart, int inCountTarget ){
    	String retVal = inString;
    	if( false == DotNetToJavaStringHelper.isNullOrEmpty(inOldValue) ) {
    		String toCheck;
	    	String toFind;
	    	StringBuilder sb = new StringBuilder();
    		
    		if( inIsIgnoreCase )
    		{
				toCheck =  toLowerInvariant(inString);
    		}
	    	else
	    	{
	    		toCheck = inString;
	    	}
    		
		    if( inIsIgnoreCase )
		    {
				toFind = toLowerInvariant(inOldValue);
	    	}
	    	else
	    	{  
	    		toFind = inOldValue;
	    	}
		    
	        int previousIndex = 0; 
	        int index = toCheck.indexOf( toFind, inStart );
	        int replacements = 0;
	        
	        while( index != -1 && replacements < inCountTarget )
	        {
	            replacements++;
	            sb.append( inString.substring( previousIndex, index) );
	            sb.append( inNewValue );
	            // Advancing by the full match length keeps replacements from overlapping, so
	            // replacing "aa" in "aaa" yields one replacement.
	            index += inOldValue.length();
	            previousIndex = index;
	            index = toCheck.indexOf(toFind, index);
	        }
	        sb.append( inString.substring(previousIndex) );
	        retVal = sb.toString();
    	}
    	return retVal;
    	
    }

    public static String toLowerInvariant(String inString){
    	return inString.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperInvariant(String inString){
    	return inString.toUpperCase(Locale.ENGLISH);
    }
    
    /**
     * From Honeycomb on, the decoder is asked for a mutable bitmap directly; a result that is
     * still immutable goes through convertToMutable. A file that cannot be decoded makes
     * decodeFile return null, and isMutable then throws NullPointerException.
     */
    public static Bitmap decodeMutableBitmapFromFile(final String inFilePath) {
    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		bitmapOptions.inMutable = true;
    	}
    	Bitmap bitmap = BitmapFactory.decodeFile(inFilePath, bitmapOptions);
    	if( !bitmap.isMutable() ){
    		bitmap = convertToMutable(bitmap);
    	}
    	return bitmap;
    }
    
	/**
     * Converts the bitmap to a mutable version by copying its pixels through a temporary file
     * @param imgIn - Source to convert
     * @return - Mutable bitmap, or the source bitmap if the conversion failed
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
    	File file = null;
		try {
	    	file = new File(FileManagerBase.GetInstance().GetCacheTempFilePath());
	    	file.deleteOnExit();
	        //this is the file going to use temporally to save the bytes. 
	        // This file will not be a image, it will store the raw image data.
	        //Open an RandomAccessFile
	    	RandomAccessFile randomAccessFile;
			randomAccessFile = new RandomAccessFile(file, "rw");
	        
	    	int width = imgIn.getWidth();
	        int height = imgIn.getHeight();
	        Bitmap.Config type = imgIn.getConfig();
	        //get the channel of the above file
	        FileChannel map = randomAccessFile.getChannel();
	        //Get direct byte buffer access using channel.map() operation
	        MappedByteBuffer byteBuffer = map.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
	    	// The mapping above is exactly getRowBytes() * height bytes, so the copied pixels fill
	    	// it and can be read back in one call.
	    	imgIn.copyPixelsToBuffer(byteBuffer);
	        //recycle the source bitmap, this will be no longer used.
	        imgIn.recycle();
	        System.gc();// try to force the bytes from the imgIn to be released
	        
	        //Create a new bitmap to load the bitmap again. 
	        imgIn = Bitmap.createBitmap(width, height, type);
	        byteBuffer.position(0);
	        //load it back from temporary 
	        imgIn.copyPixelsFromBuffer(byteBuffer);
	        //close the temporary file and channel , then delete that also
	        map.close();
	        randomAccessFile.close();
	        
	    } catch (Exception ex) {
	        // If the file route throws, Bitmap.copy with isMutable true provides a mutable copy.
	        // If that copy also fails, imgIn is returned as it is.
	        try {
	        		// fall back to a mutable copy of the bitmap
		        	if( !imgIn.isMutable() ){
			        	imgIn = imgIn.copy(imgIn.getConfig(), true);
		        	}
				} catch (Throwable ignored) {
				}
	    } finally {
    		// The temporary file is deleted on every path; deleteOnExit above is a second guard if
    		// this delete fails.
    		if (file != null){
    			file.delete();
    		}
	    }
		
		return imgIn;	    	
    }
    
    /**
     * Get a camera
     * @param inIsFront - Force a front camera only if <b>true</b> or a rear facing one if <b>false</b>, any available if null
     * @return Camera or null if none found
     */
    public static Camera GetCamera(Boolean inIsFront, boolean inInvertCameras, RefObject<Integer> outCameraID){
    	// outCameraID starts at 0 and is overwritten only when a camera is opened.
    	outCameraID.argvalue = 0;
    	boolean front;
    	if(inIsFront == null)
    	{
    		front = false;
    	}
    	else
    	{
    		front = inIsFront;
    	}
    	// inInvertCameras flips the choice, so (null, true) tries the front camera first.
    	if( inInvertCameras )
    	{
    		if(!front)
    		{
    			front = true;
    		}
    		else
    		{
    			front = false;
    		}
    	}
    	
    	Camera retVal = innerGetCamera(front, outCameraID);
    	// The other side is tried only when no side was requested; a requested side that is
    	// missing gives null.
    	if( retVal == null && inIsFront == null){
    		retVal = innerGetCamera(front ? false : true, outCameraID);
    	}
    	return retVal;
    }


	/**
	 * Get a front or rear facing camera

	 * @param inIsFront Front facing Camera or Rear facing Camera
	 * @param outCameraID
	 * @return Camera or null if none found
	 */
	private static Camera innerGetCamera(final boolean inIsFront, RefObject<Integer> outCameraID){
		Camera retVal = null;
    	// Reset so that a search that opens nothing reports id 0.
    	outCameraID.argvalue = 0;
        try{
        	if( !inIsFront )
        	{
        		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        		{
        			//Use the native method, iterate and open the matching camera
        			int numberOfCameras = Camera.getNumberOfCameras();
        			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        			// Every camera is checked, and the last back-facing match sets the returned
        			// camera and id.
        			for (int i = 0; i < numberOfCameras; i++) {
        				Camera.getCameraInfo(i, cameraInfo);
        				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        					retVal = Camera.open(i);
        					outCameraID.argvalue = i;
        				}
        			}
        		}
        		else{
        			//Fallback to old open
        			retVal = Camera.open();
        			// On systems without the multi-camera API, only the default camera can be
        			// opened, and it is reported as id 1.
        			outCameraID.argvalue = 1;
        		}


        	}
        	else //Use the hidden method
        	{
        		// First attempt for the front camera goes through reflection on Camera and
        		// CameraInfo. Lookup failures fall through to the next attempts, and an open that
        		// throws RuntimeException skips that camera.
        		try{
        			int NumberOfCameras = 0;
        			Class<?> cameraClass = Class.forName("android.hardware.Camera");
        			Class<?> cameraInfoClass = null;
        			Method getNumberOfCamerasMethod = null;
        			Method getCameraInfoMethod = null;
        			Object cameraInfo = null;
        			Field cfField = null;
        			Method cameraOpenMethod = null;

        			getNumberOfCamerasMethod = cameraClass.getMethod("getNumberOfCameras");
        			if (null != getNumberOfCamerasMethod) {
        				NumberOfCameras = (Integer) getNumberOfCamerasMethod.invoke(null, (Object[]) null);
        			}

        			cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
        			if (null != cameraInfoClass) {
        				cameraInfo = cameraInfoClass.newInstance();
        			}
        			if (null != cameraInfo) {
        				cfField = cameraInfo.getClass().getField("facing");
        			}

        			getCameraInfoMethod = cameraClass.getMethod("getCameraInfo",Integer.TYPE, cameraInfoClass);
        			if (null != getCameraInfoMethod && null != cameraInfoClass && null != cfField) {
        				for (int camIdx = 0; camIdx < NumberOfCameras; camIdx++) {
        					getCameraInfoMethod.invoke(null, camIdx, cameraInfo);
        					int facing = cfField.getInt(cameraInfo);
        					if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        						try{
        							cameraOpenMethod = cameraClass.getMethod("open", new Class[] { int.class });
        							if (null != cameraOpenMethod) {
        								retVal = (Camera) cameraOpenMethod.invoke(null, new Object[] { camIdx });
        								outCameraID.argvalue = camIdx;
        							}												
        						} catch (RuntimeException e) {// intentionally catching all exceptions
        						}
        					}
        				}
        			}
        		} catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException
        				| InvocationTargetException | InstantiationException | SecurityException e){
        			// hidden method not available, try the other ways below
        		}
        		// Second attempt: open the default camera and set the "camera-id" parameter to 2,
        		// reporting id 2.
        		if (null == retVal) {//Try the workaround
        			try{							
        				retVal = Camera.open();	
        				Camera.Parameters params = retVal.getParameters();
        				params.set("camera-id", 2);
            			outCameraID.argvalue = 2;
        				retVal.setParameters(params);

        			} catch (RuntimeException e) {// intentionally catching all exceptions
        			}
        		}
        		// Last attempt, run only if both earlier ones gave no camera: the regular
        		// multi-camera API, matching CAMERA_FACING_FRONT.
        		if (null == retVal) {//Try using the native method
        			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        			{
        				//Use the native method, iterate and open the matching camera
        				int numberOfCameras = Camera.getNumberOfCameras();
        				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        				for (int i = 0; i < numberOfCameras; i++) {
        					Camera.getCameraInfo(i, cameraInfo);
        					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        						retVal = Camera.open(i);
        						outCameraID.argvalue = i;
        					}
        				}
        			}
        		}
        	}
        } catch (Exception ex){
            Logger.LogException("Error getting camera: ", ex);
        }
        // A null result is logged as an error with the requested side; a success logs the chosen
        // id.
        if( retVal == null){
            Logger.LogError("Utils::innerGetCamera returned null, requested Front:  " + inIsFront);
        }
        else{
            Logger.AddDebugTrace("Utils::innerGetCamera Returned CameraID[%1$s], Requested Front[%2$s] ", outCameraID.argvalue, inIsFront);
        }
        return retVal;
	}
    
    /**
     * Splits the items into consecutive lists of at most inSize, in iteration order: five items
     * with size 2 give [[a,b],[c,d],[e]]. An empty collection gives an empty list, and an inSize
     * of 0 or less puts each item in its own list. Exceptions during iteration are swallowed, and
     * the lists built so far are returned.
     */
    public static <T> ArrayList<ArrayList<T>> BreakUp(final Collection<T> inList, int inSize) {
        ArrayList<ArrayList<T>> retVal = new ArrayList<ArrayList<T>>();
        ArrayList<T> curr = null;
        int count = 0;
        try {
            for (T item : inList) {
                if (curr==null || count >= inSize ){
                	count = 0;
                    curr = new ArrayList<T>();
                	retVal.add(curr);
                }
                curr.add(item);
                count++;
            }
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Replaces the five XML special characters with entities in one pass, & included, so no entity
     * is escaped twice. A null string throws NullPointerException.
     */
    public static String SimpleXMLEscape(String t) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < t.length(); i++) {
        char c = t.charAt(i);
        switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&apos;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        default:
          sb.append(c);
        }
      }
      return sb.toString();
    }    
    
    /**
     * Builds a label such as "D12-3" from subject id 12 and device index 3.
     */
    public static String GetSubjectDisplayDeviceIndex(int inSID,int inDeviceIndex){
    	return "D" + new Integer(inSID).toString() + "-" + new Integer(inDeviceIndex).toString();
    }

      /**
       * @param value
       * @return Integer log2 of value, rounded up. For example ceilLog2(4.0f) is 2.
       */
      public static int ceilLog2(float value) {
          int i;
          // Returns the first i with 2^i >= value: 5 gives 3, values at or below 1 give 0, and
          // values above 2^30 give 31.
          for (i = 0; i < 31; ++i) {
              if ((1 << i) >= value) {
                  break;
              }
          }
          return i;
      }

      /**
       * Returns one less than the first i with 2^i > value: 5 and 4 both give 2, values below 1
       * give -1, and values of 2^30 or more give 30.
       */
      public static int floorLog2(float value) {               // <= value
          int i;
          for (i = 0; i < 31; ++i) {
              if ((1 << i) > value) {
                  break;
              }
          }
          return i - 1;
      }


      /**
       * @param x - Value to clamp
       * @param min
       * @param max
       * @return x if it is between min and max, or min or max
       */
      public static int clamp(int x, int min, int max) {
          // max is tested before min, so when min is greater than max, any x above max returns
          // max.
          return ((x > max) ? max : (x < min) ? min : x);
      }

      public static float clamp(float x, float min, float max) {
          return ((x > max) ? max : (x < min) ? min : x);
      }

      public static long clamp(long x, long min, long max) {
          return (x > max) ? max : (x < min) ? min : x;
      }

      /**
       * Reads the file line by line into outText without line breaks and returns true. On any
       * error, outText stays "" and outError holds the GetException text. The reader is closed in
       * finally, also on the success return.
       */
      public static boolean ReadFileText(String inFilePath, RefObject<String> outText, RefObject<String> outError) {
    	  boolean retVal = false;
    	  outText.argvalue = "";
    	  outError.argvalue = "";
    	  try {
    	        File file = new File(inFilePath);
    	        BufferedReader bufferedReader;
    	        bufferedReader = new BufferedReader(new FileReader(file));
    	        try {
    	        StringBuilder stringBuilder = new StringBuilder();
    	        String receiveString = "";
    	        while ( (receiveString = bufferedReader.readLine()) != null ) {
    	            stringBuilder.append(receiveString);
    	        }
    	        outText.argvalue = stringBuilder.toString();
    	        return true;
    	        } finally {
    	            bufferedReader.close();
    	        }
    	}
    	catch (Exception ex ) {
    		outError.argvalue = GetException(ex);
    	}
    	return retVal;
      }

    /**
     * Values above 0xFFFFFF print all eight digits with alpha. Negative ints have the top alpha
     * bit set, so they are not above 0xFFFFFF and take the six-digit branch. So 0x7F00FF00 gives
     * "#7F00FF00", but opaque red 0xFFFF0000 gives "#FF0000".
     */
    public static String ColorToHex(final int inColor){
        String retVal;
        if(inColor > 0xFFFFFF){
            //Use alpha
            retVal = String.format("#%08X", (0xFFFFFFFF & inColor));
        } else {
            //No alpha, use just RGB, skip the alpha byte
            retVal = String.format("#%06X", (0xFFFFFF & inColor));
        }
        return retVal;
    }

    /**
     * Tries Color.parseColor first; on failure it accepts "0xRRGGBB" (8 characters), "0xAARRGGBB"
     * or a plain decimal. Subtracting 16777216 (0x1000000) from an RGB value below it sets the
     * alpha byte to FF in two's complement. For example, "0x00FF00" is 65280, and minus 16777216
     * gives -16711936, which is 0xFF00FF00.
     */
    public static int ColorFromHTML(final String inColor){
        int retVal;
        try{
          retVal = Color.parseColor(inColor);
        } catch(Exception e){
          if(inColor.toLowerCase().startsWith("0x")){
            if( inColor.length() == 8 ){ // format is 0xRRGGBB, add an opaque alpha
              retVal = Integer.decode(inColor).intValue() - 16777216;
            } else {//format is 0xAARRGGBB
              // Integer.decode rejects values above Integer.MAX_VALUE, so an alpha byte of 0x80 or
              // more throws NumberFormatException out of this method.
              retVal = Integer.decode(inColor).intValue();
            }
          } else {
            retVal = Integer.parseInt(inColor) - 16777216;
          }
        }
        return retVal;
      }

	/**
	 * Cuts toward zero after scaling: (2.789, 2) gives 2.78, and (-2.789, 2) gives -2.78. The int
	 * cast limits the scaled value to the int range.
	 */
	public static double Truncate(double inDouble, int inPlaces) {
		double rounder = Math.pow(10.0, inPlaces);
		return (int) (inDouble * rounder) / rounder;
	}

	/**
	 * Rounds half up with BigDecimal in up to three stages. BigDecimal.valueOf uses the shortest
	 * double text, so 2.675 rounds to 2.68 rather than following its binary value down. The later
	 * stages run only if a stage left the value unchanged while it still has more decimals than
	 * inPlaces.
	 */
	public static double Round(double inDouble, int inPlaces) {
		double retVal = inDouble;
		try {
			BigDecimal bigD = BigDecimal.valueOf(inDouble);
			bigD = bigD.setScale(inPlaces, RoundingMode.HALF_UP);
			retVal = bigD.doubleValue();
		} catch (Exception ex) {
		}
		
		// try to avoid numbers like 0.49999999999
		try {
			// Second stage: rebuild the value from XMLConvert's text form and round that.
			if (retVal == inDouble
					&& GetNumberOfDecimalDigits(retVal) > inPlaces) {
				BigDecimal bigD = new BigDecimal(XMLConvert.ToString(inDouble));
				bigD = bigD.setScale(inPlaces, RoundingMode.HALF_UP);
				retVal = bigD.doubleValue();
			}
		} catch (Exception ex) {
		}
		
		// last resort, round manually
		try {
			// Last stage: scale, add 0.5 and floor. This rounds ties upward, so -2.5 at 0 places
			// becomes -2.
			if (retVal == inDouble
					&& GetNumberOfDecimalDigits(retVal) > inPlaces) {
				String str = XMLConvert.ToString(inDouble);
				if (str.contains(".")) {
					String dec = str.substring(str.indexOf(".")
							+ 1);
					if (dec.length() > inPlaces) {
						double rounder = Math.pow(10.0, inPlaces);
						retVal = Math.floor(inDouble * rounder + 0.5) / rounder;
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return retVal;
		
	}
	
	/**
	 * Counts significant decimals after stripping trailing zeros: 1.2500 gives scale 2, while
	 * 100.0 strips to 1E+2 with scale -2.
	 */
	private static int GetNumberOfDecimalDigits(double inDouble) {
		return new BigDecimal(Double.toString(inDouble)).stripTrailingZeros().scale();
	}
	
    /**
     * Returns the empty iterator (immutable).
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> emptyIterator() {
        // The one shared instance serves every element type because it never yields an element.
        return (Iterator<T>) EMPTY_ITERATOR;
    }
    
    /** 
     * Validates the precision and scale of the dec number
     * @param dec
     * @param inPrecision
     * @param inScale
     * @param outIsPrecisionValid
     * @param outIsScaleValid
     * @return true if valid else false
     */
    public static boolean ValidateDecimal(double dec, int inPrecision, int inScale, RefObject<Boolean> outIsPrecisionValid, RefObject<Boolean> outIsScaleValid)
    {
		outIsPrecisionValid.argvalue = true;
		outIsScaleValid.argvalue = true;
		
    	String s = XMLConvert.ToString(dec);
    	// p counts significant digits and t counts digits after the point. Leading zeros before
    	// any other digit and the minus sign are skipped. For "120.5", p is 4 and t is 1; for
    	// "-0.0050", p is 4 and t is 4, since every digit after the point counts.
    	int p=0, c=0, t=0;
    	boolean inFraction = false;
    	boolean zerosMet = false;
    	
    	for (char each : s.toCharArray()) {
    		if( inFraction)
    		{
    			if( each == '0'){
    				c++;
    			} else{
    				zerosMet = true;
    				c = 0;
    			}				
    			p++;
    			t++;
    		}else if( each == '.' )
    		{ inFraction = true; }
    		else if (each == '-'){ 
    		} else if (each == '0' && zerosMet == false){ //swallow leading zero
    		} else{
    			zerosMet = true;
    			p++;
    		}
    	}
		
    	// A value made only of zeros still has one digit of precision.
    	if (zerosMet == false)    	{    		p++;    	}
    	
    	// -1 disables the matching check. Both out values are set before their conjunction is
    	// returned.
    	outIsPrecisionValid.argvalue = (inPrecision == -1 || inPrecision >= p);
    	outIsScaleValid.argvalue = (inScale == -1 || inScale >= t);
    	
    	return outIsPrecisionValid.argvalue && outIsScaleValid.argvalue;
    }
    
    /**
     * Counts entries whose value is true; null gives 0.
     */
    public static int SparseBooleanArrayCount(SparseBooleanArray inArray){
    	int retVal = 0;
    	if( inArray!=null ){
    		for(int i=0;i<inArray.size();i++){
    			if( inArray.valueAt(i) ){
    				retVal++;
    			}
    		}
    	}
    	return retVal;
    }
    
    /**
     * Lists the action, package, flags and each extra with its value and simple class name, one
     * per line. A null extra prints "null" for both.
     */
    public static String PrintIntent(Intent inIntent) {
		StringBuilder sb = new StringBuilder();
		sb.append("Action: ").append(inIntent.getAction()).append("\n");
		sb.append("Package: ").append(inIntent.getPackage()).append("\n");
		sb.append("Flags: ").append(inIntent.getFlags()).append("\n");
		Bundle b = inIntent.getExtras();
		if (b != null) {
			for (String key : b.keySet()) {
				Object value = b.get(key);
				String valueClass = value != null ? value.getClass().getSimpleName() : null;
				sb.append(String.format("Key[%s] Value[%s] (%s)\n", key, value, valueClass));
			}
		}
		return sb.toString();
	}
    
    /**
     * Tries the exact constant name first, then a case-insensitive match over all constants, and
     * returns inDefault if none matches. inDefault also supplies the enum class, so it must not be
     * null.
     */
    public static <T extends Enum> T SafeValueOf(final T inDefault, final String inValue){
    	T retVal = inDefault;
    	try {
			retVal = (T) Enum.valueOf(inDefault.getClass(), inValue);
		} catch (Exception e) {
			for (Enum each :  inDefault.getClass().getEnumConstants()) {
			      if( each.name().compareToIgnoreCase(inValue) == 0 ){
			    	  retVal = (T) each;
			    	  break;
			      }
			    }
		}
    	return retVal;
    }

    /**
     * Tries the enum's own forValue through IJaltadexEnum, or else a public static forValue(int)
     * found by reflection; a null result keeps inDefault. If either throws, constants are matched
     * on their getValue() integer, or on their ordinal when there is no getValue method.
     */
    public static <T extends Enum> T SafeValueOf(final T inDefault, final int inValue) {
        T retVal = inDefault;
        T val = null;
        Method forValue, getValue = null;
        try {
            if (inDefault instanceof IJaltadexEnum){
                val = (T) ((IJaltadexEnum)inDefault).forValue(inValue);
            }
            else{
                forValue = inDefault.getClass().getMethod("forValue", Integer.TYPE);
                if (forValue != null) {
                    val = (T) forValue.invoke(null, inValue);
                }
            }
            if (val != null) {
                retVal = val;
            }
        } catch (Exception e) {
            try {
                getValue = inDefault.getClass().getMethod("getValue");
            } catch (Exception e1) {
            }
            try {
                for (Enum each : inDefault.getClass().getEnumConstants()) {
                    if (getValue != null) {
                        Object val1 = getValue.invoke(each);
                        if (val1 instanceof Integer && ((Integer) val1) == inValue) {
                            retVal = (T) each;
                            break;
                        }
                    } else if (each.ordinal() == inValue) {
                        retVal = (T) each;
                        break;
                    }

                }
            } catch (Exception e1) {
            }
        }
        return retVal;
    }
    
    /**
     * Listen to callback of image loading
     */
    public static interface ImageLoadedCallback{
    	/**
    	 * Called when the image is loaded
    	 * @param image Newly loaded image
    	 */
        void OnImageLoaded(Drawable image);
    }
    
    /**
     * TextView callback that updates the textView height after the image has been loaded
     */
    public static class UpdateTextViewCallback implements ImageLoadedCallback{
    	/**
    	 * The view whose height grows when the image arrives.
    	 */
    	TextView mView;
    	
    	/**
    	 * Constructor for the updating callback
    	 * @param inView
    	 */
    	public UpdateTextViewCallback(TextView inView){
    		mView = inView;
    	}

		/**
		 * Invalidates the view, grows it by the loaded drawable's intrinsic height and turns off
		 * ellipsizing, so the added content is not cut off.
		 */
		@Override
		public void OnImageLoaded(Drawable image) {
			mView.invalidate();
        	mView.setHeight(mView.getHeight() + image.getIntrinsicHeight());
        	mView.setEllipsize(null);
		}
    	
    }

    /**
     * Tuple
     *
     * @param <T>
     * @param <O>
     */
    public static class Tuple<T,O> {
      /**
       * Public mutable fields with no equals or hashCode, so tuples compare by identity.
       */
      public T First;
      public O Second;
      
      public Tuple(T inFirst, O inSecond){
         First = inFirst;
         Second = inSecond;
      }
    }
    
    /**
     * Dumps the value of an xml field from a compressed result to a temporary file
     */
    public static class DumpXmlFieldToFile{
        /**
         * Both buffers share this size. At most one output byte is produced per input byte, so
         * mBuffer cannot overflow during one pass.
         */
        private static final int COMPRESSED_BUFFER_SIZE = 4096;

    	/**
    	 * Number of unprocessed bytes carried to the start of mReadBuffer; the next read appends
    	 * after them.
    	 */
    	private int mReadBufferStartLoc;
    	/**
    	 * The read size
    	 */
        private int mReadBufferLength;
        /**
         * The buffer of read data
         */
        private byte[] mReadBuffer = new byte[COMPRESSED_BUFFER_SIZE];
        /**
         * The current position inside read buffer
         */
        private int mReadBufferPos;
        /**
         * The uncompressed data buffer
         */
        private byte[] mBuffer = new byte[COMPRESSED_BUFFER_SIZE];
        /**
         * The current position inside uncompressed buffer
         */
        private int mWriteBufferPos;
    	
    	private DumpXmlFieldToFile(){
    	}
    	
    	/**
    	 * Decompresses the Base64 gzip text and writes the content between the first <inHeader>
    	 * and the next </inHeader> to a new cache temp file, returning its path. Unless
    	 * inDoNotUnescape, the five XML entities are decoded on the way. A fresh instance per call
    	 * keeps the buffer state separate.
    	 */
    	public static String Process( String inCompressedWebResult, String inHeader, boolean inDoNotUnescape ) throws Exception
    	{
    		return new DumpXmlFieldToFile().DoProcess(inCompressedWebResult, inHeader, inDoNotUnescape);
    	}
    	
        /**
         * Checks whether mReadBuffer at mReadBufferPos starts with inHeader; at least one byte
         * past the header must be buffered. On a match, it skips the header, moves the rest to
         * index 0 and returns true; a mismatch returns false. With too few bytes, it moves the
         * tail to index 0, records its length in mReadBufferStartLoc and returns true, so the
         * caller stops scanning and reads more; outFoundHeader is left unchanged then.
         */
        private boolean VerifyHeader(String inHeader, RefObject<Boolean> outFoundHeader){
            boolean retVal = false;
            if( ((mReadBufferPos + inHeader.length()) < mReadBufferLength) ){
                outFoundHeader.argvalue = true;
                for (int m = 0; m < inHeader.length(); m++) {
                    if ((char) mReadBuffer[mReadBufferPos + m] != inHeader.charAt(m)) {
                        outFoundHeader.argvalue = false;
                        break;
                    }
                }
                if( outFoundHeader.argvalue )
                {
                    mReadBufferPos += inHeader.length();
                    //Copy rest of buffer
                     for (int k = 0; (mReadBufferPos + k) < mReadBufferLength; k++) {
                      mReadBuffer[k] = mReadBuffer[mReadBufferPos + k];
                    }
                    // mReadBufferLength now counts only the moved bytes, which start at index 0.
                    mReadBufferLength = mReadBufferLength - mReadBufferPos;
                    retVal = true;
                }
            } else{//Fill buffer again
              mReadBufferStartLoc = (mReadBufferLength - mReadBufferPos);
              //Copy rest of buffer
              for (int k = 0; (mReadBufferPos + k) < mReadBufferLength; k++) {
            	  mReadBuffer[k] = mReadBuffer[mReadBufferPos + k];
              }
              retVal = true;
            }
            return retVal;
        }
        
        private String DoProcess( final String inCompressedWebResult, final String inHeader, final boolean inDoNotUnescape ) throws Exception {
     	   // The output file is created before anything is read, so the path of an empty file is
     	   // returned when the opening tag never appears.
     	   String retVal = FileManagerBase.GetInstance().GetCacheTempFilePath();
     	   FileOutputStream writer = new FileOutputStream(retVal);
     	   GZIPInputStream reader = Survey.GZipHelper.DecompressFromBase64ToStream(inCompressedWebResult);
     	   String startHeader = "<" + inHeader + ">";
     	   String endHeader = "</" + inHeader + ">";

        		   RefObject<Boolean> foundEndHeader = new RefObject<Boolean>(false);
     	   RefObject<Boolean> foundHeader = new RefObject<Boolean>(false);
     	   
     	   //Do we have a <head> 
     	   mWriteBufferPos = 0;
     	   mReadBufferPos = 0;
     	   mReadBufferLength = 0;
     	   mReadBufferStartLoc = 0;  
     	   // Phase one: read chunks, appending after any carried tail, and scan each for a '<'
     	   // that starts the opening tag. VerifyHeader ends the scan either on a match or when the
     	   // tag may be cut at the chunk end.
     	   while( !foundHeader.argvalue && (mReadBufferLength = reader.read(mReadBuffer, mReadBufferStartLoc, COMPRESSED_BUFFER_SIZE -mReadBufferStartLoc)) > 0 ){
     		   mReadBufferLength = mReadBufferLength + mReadBufferStartLoc;
     		   mReadBufferStartLoc = 0;
     		   mReadBufferPos = 0;
     		   while( mReadBufferPos < mReadBufferLength && ((((char) mReadBuffer[mReadBufferPos]) != '<') || !VerifyHeader(startHeader, foundHeader) ) ){ //Try to find the header	   
     			   mReadBufferPos++;
     		   }
     	   } 

     	   // Phase two: copy bytes up to the closing tag. Each pass handles one buffer and writes
     	   // what it produced. It then stops on the end tag or end of stream; otherwise it reads
     	   // the next chunk after any carried tail.
     	   if(foundHeader.argvalue){
     		   while( true ){
     			   mReadBufferLength = mReadBufferLength + mReadBufferStartLoc;
     			   mReadBufferStartLoc = 0;
     			   mWriteBufferPos = 0;
     			   mReadBufferPos = 0;
     			   char c = 0;
     			   while( mReadBufferPos < mReadBufferLength ){
     				   // Bytes are widened to char here and narrowed back when written, which
     				   // restores the original byte, so multi-byte UTF-8 text passes through
     				   // unchanged.
     				   c = (char) mReadBuffer[mReadBufferPos];
     				   // A '<' that does not start the closing tag makes VerifyHeader return false
     				   // and is copied as an ordinary byte.
     				   if( c == '<' && VerifyHeader(endHeader, foundEndHeader) ){ //Either the ending header was found or more data is needed
     					   break;
     				   }
     				   if( inDoNotUnescape || c != '&'  ){
     					   mBuffer[mWriteBufferPos++] = (byte) c;
     				   } else {
     					   // The longest entities, &quot; and &apos;, span six bytes, so decoding
     					   // happens only when six bytes are buffered. Otherwise the tail from '&'
     					   // is carried over and decoded after the next read. Each branch skips
     					   // the entity's remaining bytes, and the loop's final increment consumes
     					   // the last one, so &lt; advances 3 + 1.
     					   if( (mReadBufferPos + 6) < mReadBufferLength )
     					   {
     						   c = (char) mReadBuffer[mReadBufferPos + 1];
     						   // An '&' followed by any other character, such as '#', writes
     						   // nothing, so only the ampersand is dropped and the following bytes
     						   // are copied as usual.
     						   if(  c == 'l' ){    //LT
     							   mBuffer[mWriteBufferPos++] = '<';
     							   mReadBufferPos +=3;
     						   } else if(  c == 'g' ){   //GT
     							   mBuffer[mWriteBufferPos++] = '>';
     							   mReadBufferPos +=3;
     						   } else if(  c == 'q' ){   //Quot
     							   mBuffer[mWriteBufferPos++] = '"';
     							   mReadBufferPos +=5;
     						   } else if(  c == 'a' ){
     							   if( (char) mReadBuffer[mReadBufferPos + 2] == 'm' ){ //AMP
     								   mBuffer[mWriteBufferPos++] = 38;
     								   mReadBufferPos +=4;
     							   } else{ //APOS
     								   mBuffer[mWriteBufferPos++] = '\'';
     								   mReadBufferPos +=5;
     							   }
     						   } 
     					   } else{
     						   //The entity may be cut at the buffer end, copy the unparsed data to start of buffer
     						   mReadBufferStartLoc = (mReadBufferLength - mReadBufferPos);
     						   for( int k =0; (mReadBufferPos + k) < mReadBufferLength; k++ )
     						   {
     							   mReadBuffer[k] = mReadBuffer[mReadBufferPos + k]; 
     						   }
     						   break;
     					   }
     				   }
     				   mReadBufferPos++;
     			   }
     			   writer.write(mBuffer, 0, mWriteBufferPos);
     			   // foundEndHeader is checked first, so no further read happens once the closing
     			   // tag was seen.
     			   if( foundEndHeader.argvalue || (mReadBufferLength = reader.read(mReadBuffer, mReadBufferStartLoc, COMPRESSED_BUFFER_SIZE -mReadBufferStartLoc)) <= 0 ){
     				   break;
     			   }
     		   }
     	   }
     	   writer.close();
     	   reader.close();
        	return retVal;
        }
    }
    
    /**
     * Minimal Map.Entry holder with no equals or hashCode overrides, so entries compare by
     * identity.
     */
    public static class KeyValuePair<K,V> implements Map.Entry<K, V>{
    	protected K mKey;
        protected V mValue;
        
    	public KeyValuePair (K inKey, V inValue){
    		mKey = inKey;
    		mValue = inValue;
    	}

		@Override
		public K getKey() {
			return mKey;
		}

		@Override
		public V getValue() {
			return mValue;
		}

		@Override
		public V setValue(V object) {
			mValue = object;
			return mValue;
		}

	    
    }

    /**
     * Both checks throw IllegalArgumentException with no message; checkNotNull returns its
     * argument so it can be used inline.
     */
    public static class Preconditions{
      public static void checkArgument(boolean inCondition){
        if( !inCondition ){
          throw new IllegalArgumentException();
        }
      }

      public static <T> T checkNotNull(T inObject){
        if( inObject == null){
          throw new IllegalArgumentException();
        }
        return inObject;
      }
    }
    
    /**
     * Base for comparators that order text with a Collator for the survey's current language, or
     * for the default locale when none is set. Subclasses implement compare and call
     * StringCompare. The language is read once in the constructor, so a later language change
     * needs a new comparator.
     */
    public static abstract class InternationalStringComparator<T> implements Comparator<T> {
        private Collator mCollator;
        
        protected InternationalStringComparator(final Survey inSurvey){
        	if(inSurvey.getCurrentLanguage() == null)
        	{
        		mCollator = Collator.getInstance();
        	}
        	else
        	{
        		Locale locale = LCID.GetLocaleFromTag(inSurvey.getCurrentLanguage().getLangNetCode());
        		mCollator = Collator.getInstance(locale);
        	}

        }

        protected int StringCompare(final String inLHS, final String inRHS)
        {
        	return mCollator.compare(inLHS, inRHS);
        }

        @Override
        public abstract int compare(T inLHS, T inRHS);
   }



}
