/*
 * Object kinds coded by position, from esotAnswer 0 to esotSurvey 5; forValue throws for any other
 * code.
 */
package jaltadex.zenrimex.logic;

public enum eSurveyObjectType
{
	esotAnswer,
	esotOrganization,
	esotSubjectAnswer,
	esotQuestion,
	esotSubject, 
	esotSurvey;
	public int getValue()
	{
		return this.ordinal();
	}
	public static eSurveyObjectType forValue(int value)
	{
		return values()[value];
	}
	
}
