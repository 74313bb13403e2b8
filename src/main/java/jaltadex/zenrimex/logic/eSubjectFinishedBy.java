/*
 * Lists how a subject was finished; this enum defines no numeric codes of its own.
 */
package jaltadex.zenrimex.logic;

public enum eSubjectFinishedBy
{
	None, 
	FinishByScript, 
	FinishByQuota, 
	FinishByRule, 
	FinishByUser;
}
