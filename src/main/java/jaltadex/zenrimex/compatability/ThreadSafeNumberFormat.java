/*
 * Wraps one NumberFormat so that each format and parse call made through the wrapper is
 * synchronized on the wrapper itself, which lets threads share a single formatter instance through
 * it.
 */
package jaltadex.zenrimex.compatability;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class ThreadSafeNumberFormat {

	private NumberFormat df;

	public ThreadSafeNumberFormat(NumberFormat inNumberFormat) {
		df = inNumberFormat;
	}

	public synchronized String format(Double value) {
		return df.format(value);
	}

	public synchronized String format(Integer value) {
		return df.format(value);
	}

	public synchronized String format(Long value) {
		return df.format(value);
	}

	public synchronized String format(double value) {
		return df.format(value);
	}

	public synchronized String format(int value) {
		return df.format(value);
	}

	public synchronized String format(long value) {
		return df.format(value);
	}

	public synchronized Number parse(String string) throws ParseException {
		return df.parse(string);
	}

	/**
	 * Casts to DecimalFormat, so this throws ClassCastException when the wrapped format is some
	 * other NumberFormat.
	 */
	public synchronized DecimalFormatSymbols getDecimalFormatSymbols() {
		return ((DecimalFormat) df).getDecimalFormatSymbols();
	}

}
