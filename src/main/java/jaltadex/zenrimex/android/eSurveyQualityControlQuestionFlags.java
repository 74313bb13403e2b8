package jaltadex.zenrimex.android;

/**
 * Question-level quality-control checks a survey asks for, one bit each (QCUtils.GeSurveyQuestionsFlags
 * builds the mask from the survey settings, in this order). None is the empty mask and turns the
 * question checks off.
 */
public enum eSurveyQualityControlQuestionFlags {

    None(0L),
    QuestionTakingTooLong(1L),
    ShortOpenEndededAnswer(1L << 1),
    StraightLining(1L << 2),
    AnswerCode(1L << 3),
    QuestionAnsweredTooFast(1L << 4);

    private long longValue;

    eSurveyQualityControlQuestionFlags(long value) {
        longValue = value;
    }

    public long getValue() {
        return longValue;
    }
}
