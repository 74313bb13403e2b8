/*
 * Subject bit flags, one bit of an int per constant, with a table that maps each bit value back to
 * its constant. Callers combine flags with bitwise OR and test them through getValue.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSubjectFlags
{
	None(0x0),
	IsReturned(0x1),
	FirstTimeOpenedAfterReturned(0x2),
	KeepTest(0x4),
	SavedForSurveyor(0x8),
	QAManualCalc(0x10),
	WasManuallyCompletedOnClient(0x20),
	WasEditedOnClient(0x40),
	HasPendingAttachments(0x80),
	WasModifiedOnClient(0x100),
	DoNotBillDueToFilter(0x200),
	VersionChange(0x400),
	ShowVersionChange(0x800),
	Restored(0x1000),
	CompletedOnRestore(0x2000),
	IsDummyGenerated(0x4000),
	SerBagMoved(0x8000),
	WasUploadedByOtherSurveyor(0x10000),
	FailedOnClient(0x20000),
	SerBagSerializeError(0x40000),
	SerBagDeserializeError(0x80000),
	WasImported(0x100000),
	GpsLocationSoftware(0x200000),
	GpsLocationHardware(0x400000),
	DisableAutomaticGPSUpdates(0x800000),
	WasStoppedWithoutSave(0x1000000),
	WasRunAsDimensions(0x2000000),
	FakeGPS(0x4000000),
	FilteredByQuota(0x8000000),
	HasFollowupChild(0x10000000),
	NotOriginalSurveyor(0x20000000);

	/**
	 * Has no initializer because enum constants are built before later static initializers run; an
	 * initializer here would run afterwards and throw away the entries the constructors added.
	 */
	private static HashMap<Integer, eSubjectFlags> mappings;

	private static synchronized HashMap<Integer, eSubjectFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSubjectFlags>();
		}
		return mappings;
	}

	private int intValue;

	eSubjectFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Only None and single bits resolve: forValue(0x5), IsReturned with KeepTest, returns null,
	 * while forValue(0) returns None.
	 */
	public static eSubjectFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
