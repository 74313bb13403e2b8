/*
 * Reports quality-control counts of questions: short open-ended answers, questions taking too long
 * and straight-lining. It also gives two percentages.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IQCQuestionsCounts
{
	public int getNumberOfOpenEndedQuestionsWithShortAnswer();

	public int getNumberOfQuestionsTakingTooLong();

	public int getNumberOfQuestionsContainingStraightLining();

	/**
	 * This percentage is returned as an int, while the relevant-answer percentage below is a
	 * double.
	 */
	public int getPercentageOfQuestionsAnsweredInLessThanXSecond();

	public double getPercentageOfQuestionsWithRelevantAnswer();
}
