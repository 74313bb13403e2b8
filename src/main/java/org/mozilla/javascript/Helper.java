/*
 * Parses and formats doubles with per-thread DecimalFormat instances, one fixed to US conventions
 * and one to the default locale, plus a parser that tries several formats in turn.
 */
package org.mozilla.javascript;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class Helper {

	
	
	/**
	 * Kept per thread because DecimalFormat is not thread-safe; with no grouping, 12345.25 formats
	 * as "12345.25", not "12,345.25".
	 */
	private static final ThreadLocal<DecimalFormat> sDecimalFormatUSA = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
			df.setMaximumFractionDigits(20);
			df.setDecimalSeparatorAlwaysShown(false);
			df.setGroupingUsed(false); 
			return df;
		}
		
	};
	
	public static boolean sULInvariantLocaleNewMode = false;

	
	
	private static ThreadLocal<DecimalFormat> sDecFormatLocal = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			DecimalFormat retVal = new DecimalFormat();

			


			
			retVal.setMaximumFractionDigits(20);
			
			
			retVal.setDecimalSeparatorAlwaysShown(false);

			retVal.setGroupingUsed(false); 
			
			return retVal;
		}
	};
	public static DecimalFormat GetLocalFormat() {
		return sDecFormatLocal.get();
		

		
		

	}

	/**
	 * parse reads the leading number, so "2.5kg" gives 2.5; unparseable text returns null.
	 */
	public static Double ToDecimal(String inString) {
		Double d = null;
		try {
			d = sDecimalFormatUSA.get().parse(inString).doubleValue();
		} catch (ParseException e) {
			

		}
		return d;
	}

	
	
	/**
	 * Threads build a fresh format from the then-current default locale on their next use.
	 */
	public static void ReInitLocals() {
		sDecFormatLocal = new ThreadLocal<DecimalFormat>() {
			@Override
			protected DecimalFormat initialValue() {
				DecimalFormat retVal = new DecimalFormat();
	
				


				
				retVal.setMaximumFractionDigits(20);
				
				
				retVal.setDecimalSeparatorAlwaysShown(false);
	
				retVal.setGroupingUsed(false); 
				
				return retVal;
			}
		};
	}

	public static String ToString_LOCAL(Double inDouble) {
		return sDecFormatLocal.get().format(inDouble);
	}


	public static String ToString(Double inDouble) {
		return sDecimalFormatUSA.get().format(inDouble);
	}

	
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.equals("");
	}

	/**
	 * Tries Double.parseDouble, then the local format, then the US one; with a German default
	 * locale, "1,5" yields 1.5 at the second step, and null or empty text returns null.
	 */
	public static Double MultiParseDouble(String inString) {
		
		Double d = null;

		
		try {
			if (!isNullOrEmpty(inString)) {
				d = Double.parseDouble(inString);
			}
		} catch (Exception e) {
		}

		if (inString == null) {
			return null;
		}

		
		if (d == null) {
			try {
				d = Helper.GetLocalFormat().parse(inString).doubleValue();
			} catch (ParseException e) {
			}
		}

		if (d == null) {
			d = Helper.ToDecimal(inString);
		}

		return d;
	}

	/**
	 * Uses an absolute tolerance: 0.1 + 0.2 against 0.3 (a gap of about 5.6e-17) counts as equal,
	 * but adjacent doubles near 1e6 (a gap of about 1.2e-10) do not.
	 */
	public static boolean eqDouble(double x, double y) {
		return Math.abs(y - x) < 1e-15;
	}

	/**
	 * A mutable holder through which a callee can hand a value back.
	 */
	static public final class RefObject<T> {
		public T argvalue;

		public RefObject(T refarg) {
			argvalue = refarg;
		}
	}

}
