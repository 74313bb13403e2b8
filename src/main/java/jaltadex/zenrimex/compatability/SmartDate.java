package jaltadex.zenrimex.compatability;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A Date that can print itself in UTC. toString keeps Date's layout
 * ("EEE MMM dd HH:mm:ss zzz yyyy") and only the time zone changes.
 */
public class SmartDate extends Date
{
	private static final long serialVersionUID = 1L;

	private boolean mDefaultPrintIsUTC;

	public SmartDate(long inMilliseconds)
	{
		super(inMilliseconds);
	}

	public void setDefaultPrintIsUTC(boolean inDefaultPrintIsUTC)
	{
		mDefaultPrintIsUTC = inDefaultPrintIsUTC;
	}

	@Override
	public String toString()
	{
		if (!mDefaultPrintIsUTC)
			return super.toString();
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(this);
	}
}
