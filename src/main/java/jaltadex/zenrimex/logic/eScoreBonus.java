/*
 * Five bonus kinds numbered by ordinal 0 to 4; forValue throws outside that.
 */
package jaltadex.zenrimex.logic;

public enum eScoreBonus 
{
	None, SubjectBonus, ScoreBonus, QuestionWeight, ScoreWeight;
	public int getValue()
	{
		return this.ordinal();
	}

	public static eScoreBonus forValue(int value)
	{
		return values()[value];
	}
}
