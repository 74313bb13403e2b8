/*
 * Text item kinds coded by position, Unknown 0 to BucketMessage 8; inserting a constant shifts the
 * codes that follow it.
 */
package jaltadex.zenrimex.logic;

public enum eSurveyTextItemType implements IJaltadexEnum
{
	Unknown,
	Survey,
	Chapter,
	Question,
	Answers,
	Topic,
	Scale,
	ValidationText,
	BucketMessage;
	public int getValue()
	{
		return this.ordinal();
	}
	public eSurveyTextItemType forValue(int value)
	{
		return values()[value];
	}
}
