package jaltadex.zenrimex.android;

/**
 * Quality-control flags of an interview as one bit each, so that an interview can carry several
 * at once (Subject.QualityControlFlagNew, uploaded as is). The survey's internal
 * QualityControlFlagNew uses the same bits to switch checks off. NotFalgged (sic) is the empty
 * mask.
 * <p>
 * The first five follow the legacy single-value eQualityControlFlag in its order; the rest follow
 * in the order QCUtils.QCSurveyFlags reads them.
 */
public enum eQualityControlFlagNew {

    NotFalgged(0L),
    ByScript(1L),
    ByDuration(1L << 1),
    ByReview(1L << 2),
    ByNoGps(1L << 3),
    ByFakeGPS(1L << 4),
    TooManySessions(1L << 5),
    OddHours(1L << 6),
    ByRuntimeScriptError(1L << 7),
    ByClockChange(1L << 8),
    ByGPSTimeDifferenceDate(1L << 9),
    ByGPSTimeDifferenceStale(1L << 10),
    ByGPSServicesOff(1L << 11),
    ByNoSilentRecordings(1L << 12),
    ByDeviceRooted(1L << 13),
    ByBacktracking(1L << 14),
    ByGPSCapturedAtEnd(1L << 15),
    FlaggedByPartialRacing(1L << 16),
    StraightLining(1L << 17),
    ByQuestionTakingTooLong(1L << 18),
    ByAnswerCode(1L << 19),
    ShortOpenEnededAnswer(1L << 20),
    ByGPSAccuracy(1L << 21);

    private long longValue;

    eQualityControlFlagNew(long value) {
        longValue = value;
    }

    public long getValue() {
        return longValue;
    }
}
