/*
 * Supervisor verdict on a subject, coded by position: None 0, Approved 1, Rejected 2.
 */
package jaltadex.zenrimex.logic;

public enum eSubjectSupervisorState implements IJaltadexEnum
{
	None,
	Approved,
	Rejected;

	public int getValue()
	{
		return this.ordinal();
	}

	public eSubjectSupervisorState forValue(int value)
	{
		return values()[value];
	}
}
