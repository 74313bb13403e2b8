/*
 * Second set of subject bit flags, stored as long, with two mask constants formed by OR-ing
 * earlier flags. The constructor registers every value, so forValue finds a mask in the same way
 * as a single flag.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSubjectFlags2
{
	None(0x0),
	IsUploadAfterStopped(0x1),
	IsDirty(0x2),
	WasCanceled(0x4),
	LocationIsPII(0x8),
	NotBilledDueToSpecialSurvey(0x10),
	SurveySyncedWhileSubjectInProgress(0x20),
	MarkedForAutoBackcheck(0x40),
	Android(0x80),
	PC(0x100),
	Web(0x200),
	Emulator(0x400),
	IOS(0x800),
	Xamarin(0x1000), 
	/**
	 * Can read Android and the others because those constants are built earlier; the result is
	 * 0x80|0x100|0x200|0x400|0x800|0x1000 = 0x1F80.
	 */
	PlatformFlagsMask(Android.longValue | PC.longValue | Web.longValue | Emulator.longValue | IOS.longValue | Xamarin.longValue), 
	AttachmentsFullyUploaded(0x2000),
	FinishByScript(0x4000),
	FinishByQuota(0x8000),
	FinishByRule(0x10000),
	FinishByUser(0x20000),
	/**
	 * Evaluates to 0x4000|0x8000|0x10000|0x20000 = 0x3C000, covering the four FinishBy bits.
	 */
	FinishByFlagMask(FinishByScript.longValue | FinishByQuota.longValue | FinishByRule.longValue | FinishByUser.longValue),
	IsUploadAfterStoppedBilled(0x40000),
	FirstTimeOpenedAfterReturnedWasCompleted(0x80000),
	MAUI(0x100000),
	ContinueNetDurationCounting(0x200000);

	private static HashMap<Long, eSubjectFlags2> mappings;

	private static synchronized HashMap<Long, eSubjectFlags2> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Long, eSubjectFlags2>();
		}
		return mappings;
	}

	private long longValue;

	eSubjectFlags2(long value)
	{
		longValue = value;
		getMappings().put(value, this);
	}

	public long getValue()
	{
		return longValue;
	}

	public static eSubjectFlags2 forValue(long value)
	{
		return getMappings().get(value);
	}
}
