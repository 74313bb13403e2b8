package jaltadex.zenrimex.android.controls.calendarPicker;

import android.content.Context;
import android.text.format.DateFormat;

import jaltadex.zenrimex.android.Logger;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.chrono.BuddhistChronology;
import org.joda.time.chrono.CopticChronology;
import org.joda.time.chrono.EthiopicChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * Class holds special cases for Calendar Chronologies such as month names and
 * date format orders. CalendarLocaleInfo is holds a static array
 * sMonthNames order by Calendar type and a static array sDatePartOrders
 * ordered by Calendar type In addition there are two functions available
 * GetMonthNames and GetDateFormatOrder that look up values by CalendarType or
 * return values from the Device If the CalendarType is not found with in the
 * array then the values from the device are used
 * 
 * 
 */
public class CalendarLocaleInfo {

	static HashMap<Class, String[]> sMonthNames = new HashMap<Class, String[]>();
	static HashMap<Class, char[]> sDatePartOrders = new HashMap<Class, char[]>();

	static {
		sMonthNames.put(BuddhistChronology.class, new String[] { "Caitra",
				"Vais\u0101kha", "", "", "", "Bh\u0101drapada", "",
				"K\u0101rttika", "", "Pau\u1e63a", "M\u0101gha", "Ph\u0101lguna" });
		
		sMonthNames.put(CopticChronology.class, new String[] { "Thout",
                "Paopi", "Hathor", "", "Tobi", "Meshir", "Paremhat",
                "Parmouti", "Pashons", "Paoni", "Epip", "Mesori", "" });
	    
		sMonthNames.put(EthiopicChronology.class, new String[] { "",
                "", "", "", "", "", "",
                "", "", "", "", "", "" });

		sMonthNames.put(IslamicChronology.class,
		      new String[] { "", "", "", "", "", "",
                "", "", "", "", "", "" });
		
		sDatePartOrders.put(BuddhistChronology.class, new char[] { 'M', 'd', 'y' });
		sDatePartOrders.put(CopticChronology.class, new char[] { 'M', 'd', 'y' });
		sDatePartOrders.put(EthiopicChronology.class, new char[] { 'M', 'd', 'y' });
		sDatePartOrders.put(IslamicChronology.class, new char[] { 'M', 'd', 'y' });
	}

	/**
	 * Returns the MonthNames for a Chronology based on the sMonthNames array If
	 * the Chronology is not found then the names are taken from the device
	 * language.
	 * 
	 * 
	 * @param inContext
	 *            Context Locale context
	 * @param inChronology
	 *            Chronology CalendarType
	 * @return String[] Month Names
	 */
	public static String[] GetMonthNames(Context inContext,
			Chronology inChronology) {
		String[] result = sMonthNames.get(inChronology.getClass());
		if (result == null) {
			Locale currentLocale = inContext.getResources().getConfiguration().locale;
			result = DateFormatSymbols.getInstance(currentLocale).getMonths();

		}

		return result;
	}

	/**
	 * Returns a char[] of date orders for a Chronology based on the
	 * sDatePartOrders array If the Chronology is not found then the order is
	 * taken from the device for the above algorithm.
	 * 
	 * 
	 * @param inContext
	 *            Context Locale context
	 * @param inChronology
	 *            Chronology CalendarType
	 * @return char[] of date orders
	 */
	public static char[] GetDateFormatOrder(Context inContext,
			Chronology inChronology, boolean inLogError) {
		char[] order = sDatePartOrders.get(inChronology.getClass());
		if (order == null) {
			try {
				order = DateFormat.getDateFormatOrder(inContext);
			} catch (Exception ex) {
				if(inLogError){
					Logger.LogException("Exception getting proper date format", ex);
				}
				try {
					java.text.DateFormat format;
					if (new DateFormatSymbols().getShortMonths()[0]
							.startsWith("1")) {
						format = android.text.format.DateFormat
								.getDateFormat(inContext);
					} else {
						format = android.text.format.DateFormat
								.getMediumDateFormat(inContext);
					}
					if (format instanceof SimpleDateFormat) {
						order = ((SimpleDateFormat) format).toPattern()
								.toCharArray();
					} else {
						order = new char[3];
						order[0] = 'd';
						order[1] = 'M';
						order[2] = 'y';
					}
				} catch (Exception ex2) {
					order = new char[] {};
					if(inLogError){
						Logger.LogException("Exception getting backup order", ex2);
					}
				}
			}
		}
		return order;
	}

	/**
	 * Represents the date as a String in the format
	 * CalendarTypeMonth CalendarTypeDay CalendarTypeYear based on the year,
	 * monthOfYear, dayOfMonth from the dateTime
	 * 
	 * @param inContext Context Locale Context
	 * @param inTime DateTime CalendarType
	 * @return String Formated DateTime
	 */
	public static String DateTimeToShortString(Context inContext, DateTime inTime) {
		Chronology c = inTime.getChronology();
		String[] monthNames = GetMonthNames(inContext, c);
		char[] order = GetDateFormatOrder(inContext, c, false);
		String result = "";
		int i = 0;
		for (char ch : order) {
			switch (ch) {
			case 'd':
				result += inTime.getDayOfMonth();
				break;
			case 'M':
				result += monthNames[inTime.getMonthOfYear() - 1];
				break;
			case 'y':
				result += inTime.getYear();
				break;
			}
			if (i < 2) {
				result += " ";
			}
			i++;
		}
		return result;

	}
}
