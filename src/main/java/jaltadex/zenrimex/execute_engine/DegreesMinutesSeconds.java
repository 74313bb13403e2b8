/*
 * Converts between decimal degrees and a degrees, minutes and seconds form, and formats the latter
 * as text. The sign is kept in a separate flag, because the whole-degree part can be zero.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.Utils;

public class DegreesMinutesSeconds {

	private boolean mIsNegative = false;
	public static String GetAsDMS(double inValue)
	{
		return new DegreesMinutesSeconds(inValue).toString();
	}
	private int degrees;

	public int getDegrees() {
		return degrees;
	}

	private int minutes;

	public int getMinutes() {
		return minutes;
	}

	private double seconds;

	public double getSeconds() {
		return seconds;
	}
	
	public DegreesMinutesSeconds(double decimalDegrees)
	{
		mIsNegative = decimalDegrees < 0;
		// The cast truncates toward zero. For -12.5 this gives degrees -12, doubleMinutes (12.5 -
		// 12) * 60 = 30, minutes 30 and seconds 0.
		degrees = (int)decimalDegrees;
		double doubleMinutes = ((Math.abs(decimalDegrees)-Math.abs(degrees)) * 60);
		minutes = (int)doubleMinutes;
		seconds = ((doubleMinutes-minutes)*60);
	}
	
	public DegreesMinutesSeconds(int degrees, int minutes, double seconds)
	{
		mIsNegative = degrees < 0;
		this.degrees = degrees;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	
	public double ToDecimalDegrees()
	{
		int absDegrees = Math.abs(degrees);
		double val = absDegrees+((double)minutes/60)+(seconds/3600);
		// The magnitude is rebuilt from the absolute degrees and then signed with the flag. For
		// -12, 30, 0 this gives -(12 + 0.5) = -12.5.
		return (mIsNegative ? -1 : 1 ) *  val;
	}
	
	@Override 
	public String toString()
	{
		// For values between -1 and 0, degrees is 0 and cannot carry the sign, so a "-" is added
		// in front. The seconds are rounded to 3 places.
		return (mIsNegative && degrees == 0 ? "-" : "") + degrees +"d "+minutes+"' "+ Utils.Round(seconds, 3) + "\"";
	}
	
	public boolean IsValid()
	{
		// Only an all-zero value counts as invalid.
		return (degrees !=0 ||  minutes !=0|| seconds!= 0);
	}
}
