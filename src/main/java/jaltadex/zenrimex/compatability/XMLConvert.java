/*
 * Converts between strings and dates or numbers for XML, using shared static formatters that
 * RecreateFormatters builds when the class loads. Numbers are written and read with fixed US
 * formats or with a default-locale format, both without grouping and with up to 20 fraction
 * digits. Dates are written as ISO-like strings whose offset gets a colon from fixDateString, and
 * StringToDate reads them back through unFixDateString. The parse methods try their formats in a
 * fixed order, and most of them return null instead of throwing when nothing fits.
 */
package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalTime;

/// <summary>
/// Conversions between strings and dates / numbers in the XML formats
/// </summary>
public class XMLConvert
{
    /**
     * All of these formatters are replaced together by RecreateFormatters, and each is used for
     * formatting as well as for parsing.
     */
    private static ThreadSafeSimpleDateFormat sJustDateParser;
    private static ThreadSafeSimpleDateFormat sDateTimeparser;
    private static ThreadSafeSimpleDateFormat sDateTimeDefaultparser;
    private static ThreadSafeSimpleDateFormat sDateTimeparserUTC;
    /**
     * Used only to parse whole numbers in ToInt, ToLong and ToShort.
     */
    private static ThreadSafeNumberFormat sNumberFormatUSA;
    /**
     * Used to parse decimals in ToDecimal and to write every number in the ToString overloads.
     */
    private static ThreadSafeNumberFormat sDecimalFormatUSA;

    // Support additional date formats
    private static ThreadSafeSimpleDateFormat sMDDDateTimeENG;
    private static ThreadSafeSimpleDateFormat sMDDDateTimeAltENG;
    private static ThreadSafeSimpleDateFormat sMDDDateENG;

    /**
     * Same shape as sDateTimeDefaultparser but with a numeric offset such as -0200 instead of a
     * zone name, so text written by DateToStringDefault can be read back by MultiParse.
     */
    private static ThreadSafeSimpleDateFormat sDateTimeDefaultParserBackup;
    static
    {
        // Runs once when the class loads, so every formatter is set before the first conversion.
        RecreateFormatters();
    }
    
    public synchronized static void RecreateFormatters()
    {
    	// The local format and separators are rebuilt first, then the fixed US and date formats.
    	ReInitLocals();
    	
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        // With grouping off, 1234567 is written as "1234567" and not "1,234,567".
        numberFormat.setGroupingUsed(false);
        // This raises the limit above the default of 3 fraction digits, so 1.23456 is written as
        // "1.23456" and not "1.235".
        numberFormat.setMaximumFractionDigits(20);

        DecimalFormat decimalFormatTemp = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormatTemp.setMaximumFractionDigits(20);
        // A whole value is written as "5" and not "5.".
        decimalFormatTemp.setDecimalSeparatorAlwaysShown(false);
        decimalFormatTemp.setGroupingUsed(false);
        
        sNumberFormatUSA = new ThreadSafeNumberFormat(numberFormat);
        sDecimalFormatUSA = new ThreadSafeNumberFormat(decimalFormatTemp);
        
    	
        sJustDateParser = new ThreadSafeSimpleDateFormat("yyyy-MM-dd");
        // Z writes an offset such as -0200, and fixDateString later turns it into -02:00.
        sDateTimeparser = new ThreadSafeSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sDateTimeDefaultparser = new ThreadSafeSimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        // This pattern has no zone field; DateToStringUTC and DateToStringUTCNoOffset add the
        // ".0Z" suffix themselves.
        sDateTimeparserUTC = new ThreadSafeSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        sDateTimeDefaultParserBackup = new ThreadSafeSimpleDateFormat("EEE MMM dd HH:mm:ss ZZ yyyy");
        
        // hh with a is 12-hour time with an AM/PM marker, and sMDDDateTimeAltENG is the 24-hour
        // form.
        sMDDDateTimeENG = new ThreadSafeSimpleDateFormat("M/d/yyyy hh:mm:ss a");
        sMDDDateTimeAltENG = new ThreadSafeSimpleDateFormat("M/d/yyyy HH:mm:ss");
        sMDDDateENG = new ThreadSafeSimpleDateFormat("M/d/yyyy");
    }


    /**
     * new DecimalFormat() takes the symbols of the current default locale, so in a locale with a
     * decimal comma, 1.5 is written as "1,5".
     */
    private static DecimalFormat CreateDecFormatLocal()
    {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(20);
        format.setDecimalSeparatorAlwaysShown(false);
        format.setGroupingUsed(false);
        return format;
    }

    public static String ToSimpleDateString(Date inDate)
    {
        return sJustDateParser.format(inDate);
    }

    /**
     * Returns null when the fixed US parse throws ParseException.
     */
    public static Double ToDecimal(String inString)
    {
        Double d = null;
        try
        {
            d = sDecimalFormatUSA.parse(inString).doubleValue();
        }
        catch (ParseException e)
        {
        }
        return d;
    }

    private static ThreadSafeNumberFormat sDecFormatLocal;
    public static String sDecimalSeparator, sThousandSeparator;
    /**
     * Rebuilds only the locale-dependent state, so calling it after the default locale changes
     * makes local output and the separator strings follow the new locale.
     */
    public static void ReInitLocals()
    {
        sDecFormatLocal = new ThreadSafeNumberFormat(CreateDecFormatLocal());
        
		// The pattern only serves to read the locale's symbols; for Locale.US these are "." and
		// ",".
		DecimalFormat numberFormat = new DecimalFormat("#,###.##");
		numberFormat.setDecimalSeparatorAlwaysShown(true);
		sDecimalSeparator = Character.toString(numberFormat.getDecimalFormatSymbols().getDecimalSeparator());
		sThousandSeparator = Character.toString(numberFormat.getDecimalFormatSymbols().getGroupingSeparator());
   }

    public static String ToString_LOCAL(Double inDouble)
    {
        return sDecFormatLocal.format(inDouble);
    }
	

    public static ThreadSafeNumberFormat GetLocalFormat() { return sDecFormatLocal; }

    public static String ToString_LOCAL(double inDouble)
    {
        return sDecFormatLocal.format(inDouble);
    }

    /**
     * Every ToString overload uses the fixed US format, so integers and longs are also written
     * without grouping.
     */
    public static String ToString(Double inDouble)
    {
        return sDecimalFormatUSA.format(inDouble);
    }

    public static String ToString(double inDouble)
    {
        return sDecimalFormatUSA.format(inDouble);
    }

    public static String ToString(Integer inValue)
    {
        return sDecimalFormatUSA.format(inValue);
    }

    public static String ToString(int inValue)
    {
        return sDecimalFormatUSA.format(inValue);
    }

    public static String ToString(Long inValue)
    {
        return sDecimalFormatUSA.format(inValue);
    }

    public static String ToString(long inValue)
    {
        return sDecimalFormatUSA.format(inValue);
    }


    /**
     * The result has a numeric offset instead of a zone name, in the shape that
     * sDateTimeDefaultParserBackup reads.
     */
    public static String DateToStringDefault(Date inDate)
    {
        return sDateTimeDefaultParserBackup.format(inDate);
    }


    public static String DateToStringMDD(Date inDate)
    {
        return sMDDDateTimeENG.format(inDate);
    }

    /**
     * The 12-hour form with AM/PM is tried first, then the 24-hour form, then the date alone, and
     * each later pattern is tried only when the one before it gave null.
     */
    public static Date StringToDateMDD(String inValue)
    {
        Date retVal = sMDDDateTimeENG.parse(inValue);

        if (retVal == null)
        {
            retVal = sMDDDateTimeAltENG.parse(inValue);
        }

        if (retVal == null)
        {
            retVal = sMDDDateENG.parse(inValue);
        }

        return retVal;
    }

    public static Integer ToInt(String inString)
    {
        Integer d = null;
        try
        {
            // intValue drops any fraction, so a parsed 3.9 gives 3.
            d = sNumberFormatUSA.parse(inString).intValue();
        }
        catch (ParseException e)
        {
        }
        return d;
    }

    public static Long ToLong(String inString)
    {
        Long d = null;
        try
        {
            d = sNumberFormatUSA.parse(inString).longValue();
        }
        catch (ParseException e)
        {
        }
        return d;
    }

    public static Short ToShort(String inString)
    {
        Short d = null;
        try
        {
            // shortValue narrows the result, so values outside the short range do not come back
            // unchanged.
            d = sNumberFormatUSA.parse(inString).shortValue();
        }
        catch (ParseException e)
        {
        }
        return d;
    }

    /**
     * Double.parseDouble is tried first (dot decimal, exponent allowed), then the default-locale
     * format, then the fixed US format. In a decimal-comma locale "1.5" is taken by the first step
     * and "1,5" by the second, and both give 1.5.
     */
    public static Double MultiParseDouble(String inString)
    {
        Double d = null;
        try
        {
            // Null or empty input skips Double.parseDouble and goes straight to the locale parse.
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inString))
            {
            	d = Double.parseDouble(inString);
            }
        }
        catch (Exception ex){}

        if (d == null)
        {
            try
            {
                // Use LOCAL
                d = XMLConvert.GetLocalFormat().parse(inString).doubleValue();
            }
            catch (ParseException e1)
            {
            }
        }

        if (d == null)
        {
            // Use US (fixed)
            d = XMLConvert.ToDecimal(inString);
        }

        return d;
    }
    

    /**
     * Null input makes trim throw, and the method then returns null. Date.parse is tried first,
     * and the pattern chain runs only when it throws. Each later pattern is tried only while the
     * result is still null.
     */
    public static Date MultiParse(String inString)
    {
    	Date retVal = null;
    	try
    	{
    		inString = inString.trim();
    	}
    	catch (Exception ex)
    	{
    		return retVal;
    	}
        try
        {
            // Date.parse is the lenient legacy parser and throws IllegalArgumentException when it
            // cannot read the text.
            retVal = new Date(Date.parse(inString)); // like 2/8/2011 7:00:00 PM
        }
        catch (Exception ex1)
        {
            try
            {
                retVal = sDateTimeDefaultparser.parse(inString);
            }
            catch (Exception ex2)
            {
            }

            if (retVal == null)
            {
                try
                {
                    retVal = sDateTimeparser.parse(inString);
                }
                catch (Exception ex3)
                {
                }
            }
     
            if (retVal == null)
            {
                try
                {
                    retVal = sDateTimeDefaultParserBackup.parse(inString);
                }
                catch (Exception ex3)
                {
                }
            }

            if (retVal == null)
            {
                try
                {
                    retVal = sDateTimeparserUTC.parse(inString);
                }
                catch (Exception ex3)
                {
                }
            }

            if (retVal == null)
            {
                try
                {
                    retVal = sJustDateParser.parse(inString);
                }
                catch (Exception ex3)
                {
                }
            }

            if (retVal == null)
            {
                try
                {
                    // The last resort reads a bare time of day with Joda: "14:30" becomes 14:30
                    // today in the default zone.
                    retVal = LocalTime.parse(inString).toDateTimeToday().toDate();
                }
                catch (Exception ex3)
                {
               }
            }
        }

        return retVal;
    }
    /**
     * The input must end with a four-digit offset; callers pass sDateTimeparser output, which
     * always does.
     */
    private static String fixDateString(String inData)
    {
        // from 2011-02-17T09:35:17-0200 to 2011-02-17T09:35:17-02:00
        return inData.substring(0, inData.length() - 2) + ":" + inData.substring(inData.length() - 2);
    }

    /**
     * Needs a trailing offset in ±hh:mm form; a fraction before it is dropped. Otherwise substring
     * throws, and StringToDate catches that.
     */
    private static String unFixDateString(String inData)
    {
        // from 2011-02-17T09:35:17.000-02:00 (or 2011-02-17T09:35:17-02:00, as DateToString writes) to 2011-02-17T09:35:17-0200
        return inData.substring(0, inData.indexOf(".") < 0 ? inData.length() - 6 : inData.indexOf(".")) + inData.substring(inData.length() - 6, inData.length() - 3) +
                inData.substring(inData.length() - 2);
    }

    public static String GetCurrentTime()
    {
        return fixDateString(sDateTimeparser.format(new Date()));
    }

    /**
     * The result looks like 2011-02-17T09:35:17-02:00, and StringToDate reads it back through
     * unFixDateString.
     */
    public static String DateToString(Date inDateTime)
    {
        return fixDateString(sDateTimeparser.format(inDateTime));
    }

    public static String CalendarToString(Calendar inDateTime)
	{
        return fixDateString(sDateTimeparser.format(inDateTime.getTime()));
	}

    /**
     * Attempts run in this order: the Z-suffix rewrite or a direct parse, then unFixDateString,
     * then a whole number, then the legacy Date(String) constructor. A failure at any step is
     * caught, so null input ends in a logged error and a null result.
     */
    public static Date StringToDate(String inDateTime)
    {
        Date retVal = null;

        try
        {
            if (inDateTime.endsWith("Z")) // from 2011-02-17T09:35:17.0868960Z to 2011-02-17T09:35:17+0000
            {
                // The fraction and the Z are replaced by +0000, so the result is UTC to whole
                // seconds. Without a '.', only the Z is replaced.
                int dotIndex = inDateTime.lastIndexOf(".");
                retVal = sDateTimeparser.parse(inDateTime.substring(0, dotIndex < 0 ? inDateTime.length() - 1 : dotIndex) + "+0000");
            }
            else
            {
                retVal = sDateTimeparser.parse(inDateTime);
            }
            
        }
        catch (Exception e)
        {
        }

        if (retVal == null)
        {
            try
            {
                // Reached when the direct parse gave null or threw, for example on an offset
                // written with a colon.
                retVal = sDateTimeparser.parse(unFixDateString(inDateTime));
            }
            catch (Exception e)
            {
            }

            if (retVal == null)
            {
                try
                {
                    long val = Long.parseLong(inDateTime);
                    // Values above this threshold are handed to Utils.GetDateFromTicks. Smaller
                    // ones, including negative ones, are epoch milliseconds; for example,
                    // 1297942517000 is read as milliseconds.
                    if (val > 600000000000000000l)
                    {
                        retVal = Utils.GetDateFromTicks(val);
                    }
                    else
                    {
                        // Native java date format
                        retVal = new Date(val);
                    }

                }
                catch (Exception e)
                {
                    try
                    {
                        // Deprecated constructor that goes through the same lenient parser as
                        // Date.parse.
                        retVal = new java.util.Date(inDateTime);
                    }
                    catch (Exception exInnerInnerInner)
                    {
                        // Last chance... 
                        Logger.LogError(String.format("Exception in XMLDateTime.GetDateTime ... Bad date[%s], Exception[%s]", inDateTime, Utils.GetException(exInnerInnerInner)));
                        retVal = null;
                    }
                }
            }
        }
        return retVal;
    }

    public static String DateToStringUTC(Date mDateUTC)
    {
        // Shift by the zone and DST offsets in force at the given date
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDateUTC);
        // The offset is taken at the given instant, so it includes DST when DST is in force then.
        // With a zone of UTC+2, 7200000 ms are subtracted.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        Date UTC = new Date(mDateUTC.getTime() - offset);

        return sDateTimeparserUTC.format(UTC) + ".0Z"; // like 2011-02-17T09:35:17.0Z
	}


    /**
     * No shift is made, so the input must already hold UTC wall time; only the suffix marks it as
     * UTC.
     */
    public static String DateToStringUTCNoOffset(Date inDateUTC)
    {
        return sDateTimeparserUTC.format(inDateUTC) + ".0Z";
    }



}
