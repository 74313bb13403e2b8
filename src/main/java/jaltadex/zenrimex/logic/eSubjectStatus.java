/*
 * Subject workflow statuses with explicit codes 0 to 24, each equal to its declaration position,
 * resolved back through a table that the constructor fills.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSubjectStatus implements IJaltadexEnum
{
	None(0),
	ObservationGood(1),
	InternalProcess1(2),
	InternalProcess2(3),
	MoveToReports(4),
	PendingReview(5),
	ObservationInProgress(6),
	Canceled(7),
	OfficeHandeling(8),
	ReturnedToObserver(9),
	Expired(10),
	InternalApproved(11),
	ObserverHandling(12),
	FilledByNonAssignedSurveyor(13),
	CustomRO1(14),
	CustomRO2(15),
	CustomRO3(16),
	CustomRO4(17),
	CustomRO5(18),
	CustomRW1(19),
	CustomRW2(20),
	CustomRW3(21),
	CustomRW4(22),
	CustomRW5(23),
	ObserverInProgress(24);

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Looks up the explicit code, not the position, so reordering the constants leaves the results
	 * unchanged; codes outside 0 to 24 return null.
	 */
	public eSubjectStatus forValue(int value)
	{
		return getMappings().get(value);
	}

	private static HashMap<Integer, eSubjectStatus> mappings;

	private static synchronized HashMap<Integer, eSubjectStatus> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSubjectStatus>();
		}
		return mappings;
	}

	private int intValue;

	eSubjectStatus(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
}
