/*
 * Numbers each user-interface text part with a fixed integer code and maps codes back to
 * constants. The constructor adds every constant to a shared lookup map while the enum class
 * initializes, and forValue reads from that map. Codes are not contiguous, so an absent code comes
 * back as null rather than as an exception.
 */
package jaltadex.zenrimex.logic;

public enum eUIPartsSubType
{
	/**
	 * Uses -1 as the code for no part, so forValue(-1) returns None while forValue(0) returns
	 * null.
	 */
	None(-1),

	/**
	 * Codes start at 9 here, and 0 to 8 have no constant.
	 */
	QuestionCounterResetText(9),
	QuestionNumericResetText(10),
	QuestionStopperResetText(11),

	QuestionFormSurveyCanceled(12),
	QuestionFormSurveyFiltered(13),
	QuestionFormCannotExit(14),
	QuestionFormSureToCancelNoSave(15),
	QuestionFormSureToCancel(16),
	QuestionFormSaved(17),

	PromptOnSubmitText(18),
	PromptOnCancelText(19),
	PromptOnFilterText(20),

	/**
	 * Codes 21 to 23 are unassigned, so forValue(22) returns null.
	 */
	QuestionFormAddChild(24),
	QuestionFormEditChild(25),
	QuestionFormFastSwitch(26),
	QuestionFormFastSwitchAddNew(27),
	QuestionsAddComment(28),
	QuestionsAutoCompleteLong(29),
	QuestionsErrMsgSelectAnswer(30),
	QuestionsErrMsgCountTopics(31),
	QuestionCounterResetCaption(32),
	QuestionsErrMsgNotAnswered(33),
	QuestionFreeTextClear(34),
	QuestionFreeTextLettersLeft(35),
	QuestionsErrMsgRateTopics(36),
	QuestionsErrMsgAnswerTopics(37),
	QuestionNumericResetCaption(38),
	QuestionScaleCurrRate(39),
	QuestionsErrMsgTimeTopics(40),
	QuestionNumericStore(41),
	QuestionNumericSwitch(42),
	QuestionNumericResetButtonText(43),
	QuestionNumericClear(44),

	QuestionStopperStart(45),
	QuestionStopperStop(46),

	QuestionDateTimeNow(47),
	QuestionDateTimeToday(48),

	QuestionsErrMsgValueBetween(49),
	QuestionsErrMsgSelectBetween(50),

	QuestionFreeTextTooLong(51),
	QuestionCounterResetButtonText(52),
	QuestionStopperLap(53),

	QuestionFormStop(54),
	QuestionFormSave(55),
	QuestionFormNote(56),
	QuestionFormAttach(57),
	QuestionFormView(58),
	QuestionFormLanguages(59),
	QuestionFormAction(60),

	QuestionFormChildSurvey(61),
	QuestionFormSaveForMe(62),
	QuestionFormTools(63),

	QuestionMultiNumericGlobalMax(64),

	QuestionMultimediaClear(65),
	QuestionMultimediaTakePic(66),
	QuestionMultimediaNext(67),
	QuestionMultimediaPrev(68),
	QuestionMultimediaRecSound(69),
	QuestionMultimediaSureClear(70),
	SureYouWantToClear(71),

	QuesNavSureGoToStart(72),

	EEQuotaExceeded(73),
	QuestionFormSureToReset(74),
	QuestionFormResetButton(75),
	QuestionsErrMsgOtherSpecEmpty(76),
	QuestionsErrMsgBadDate(77),
	QuestionsErrMsgBadTime(78),
	QuestionsErrMsgSelectDate(79),
	QuestionsErrMsgExclusive(80),
	QuestionsErrMsgEnterNumber(81),
	QuestionsErrMsgEnterInteger(82),
	QuestionsErrMsgSelectRate(83),
	QuestionFormNavButtonNextText(84),
	QuestionFormNavButtonSubmitText(85),
	QuestionFormNavButtonBackText(86),

	QuestionFormEndOfListText(87),
	QuestionsErrMsgEndOfListNotTicked(88),
	QuestionErrMissingAnswer(89),
	QuestionsErrMsgNotGlobalMax(90),
	QuestionsErrMsgGlobalMax(91),

	QuestionRatingClear(92),
	QuestionRatingStatusFmt(93),
	QuestionFormCamera(94),
	QuestionMultimediaCaptureVideo(95),

	QuestionFormSurveyChangedWarning(96),
	QuestionFormEditChildSurveyPopupFmt(97),

	QuestionGPSCapture(98),
	QuestionGPSUnknown(99),
	QuestionGPSKPH(100),
	QuestionGPSEastOfTrueNorth(101),
	QuestionGPSUnableToAcquireGPS(102),
	QuestionGPSLatitude(103),
	QuestionGPSLongitude(104),
	QuestionGPSTime(105),
	QuestionGPSAltitude(106),
	QuestionGPSBearing(107),
	QuestionGPSSpeed(108),
	QuestionGPSNA(109),
	QuestionGPSAddress(110),
	QuestionGPSShowMap(111),

	FaceVideoCapture_Instructions(112),

	QuestionsAutoCompleteLongClearButton(113),
	QuestionsAutoCompleteLongClearText(114),
	QuestionMinimumTimeCountdownMessageFormat(115),
	ForwardingBeforeMinimumtimeElapsedMessage(116),
	TimeSpanMinutes(117),
	TimeSpanSeconds(118),
	ExtendScreenAnswerSummary(119),
	ExtendScreenDefaultText(120),
	ViewAnswerOrTopicImageFullScreen(121),

	QuestionsErrMsgTopicsSelectBetween(122),
	QuestionPositionTopicsOnImageNoMoreTopics(123),
	QuestionMultimediaReachedMaxAttachments(124),
	QuestionMultimediaAttachmentsBetween(125),

	InterviewStopComment(126),

	QuestionFreeTextLettersNeeded(127),
	QuestionFreeTextTooLongRange(128),
	QuestionFreeTextTooShort(129),

	InterviewStartPageRunButton(130),

	QuestionsErrMsgValueBelow(131),
	QuestionsErrMsgValueAbove(132),
	QuestionsErrMsgTooManyDigits(133),
	QuestionsErrMsgTooManyDecimalDigits(134),
	/**
	 * Custom data entries use three runs of codes: 135 to 146 for suffixes 1 to 6, 166 to 171 for
	 * the PII variants, and 176 to 187 for suffixes 7 to 12. So ShowInReviewer_CustomData7 is 176,
	 * not 141.
	 */
	ShowInReviewer_CustomData1(135),
	ShowInReviewer_CustomData2(136),
	ShowInReviewer_CustomData3(137),
	ShowInReviewer_CustomData4(138),
	ShowInReviewer_CustomData5(139),
	ShowInReviewer_CustomData6(140),
	ShowInReviewer_CustomDataInt1(141),
	ShowInReviewer_CustomDataInt2(142),
	ShowInReviewer_CustomDataInt3(143),
	ShowInReviewer_CustomDataInt4(144),
	ShowInReviewer_CustomDataInt5(145),
	ShowInReviewer_CustomDataInt6(146),
	QuestionIndexFormat(147),
	PageIndexFormat(148),
	NavigatorQuestionCountFormatFull(149),
	NavigatorPageCountFormatFull(150),
	QuestionIndexEnd(151),
	SelectAnswer(152),
	NoAnswerListItem(153),
	NoAnswer(154),
	CommentLabel(155),
	AddCommentLabel(156),
	ClearAnswerButton(157),
	HelpLink(158),
	HomeButton(159),
	BackLink(160),
	FinishLink(161),
	NextLink(162),
	EndButton(163),
	EndLink(164),
	ClearAnswersButton(165),
	ShowInReviewer_CustomDataPII1(166),
	ShowInReviewer_CustomDataPII2(167),
	ShowInReviewer_CustomDataPII3(168),
	ShowInReviewer_CustomDataPIIInt1(169),
	ShowInReviewer_CustomDataPIIInt2(170),
	ShowInReviewer_CustomDataPIIInt3(171),
	RatingDragHere(172),
	RatingDelete(173),
	RatingRateOrderMessage(174),
	QuestionSkipVideo(175),
	ShowInReviewer_CustomData7(176),
	ShowInReviewer_CustomData8(177),
	ShowInReviewer_CustomData9(178),
	ShowInReviewer_CustomData10(179),
	ShowInReviewer_CustomData11(180),
	ShowInReviewer_CustomData12(181),
	ShowInReviewer_CustomDataInt7(182),
	ShowInReviewer_CustomDataInt8(183),
	ShowInReviewer_CustomDataInt9(184),
	ShowInReviewer_CustomDataInt10(185),
	ShowInReviewer_CustomDataInt11(186),
	ShowInReviewer_CustomDataInt12(187),
	QuestionsErrMsgOtherSpecNotInteger(188),
	QuestionsErrMsgOtherSpecNotNumeric(189),
	QuestionMultimediaRecSoundWeb(190),
	QuestionMultimediaAddFromGallery(191),
	QuestionFreeTextSignatureConfirmButton(192),
	QuestionFreeTextSignatureClearButton(193),
	QuestionMultimediaTakeDocument(194),
	QuestionMultimediaTakeCustom(195),
	/**
	 * The semicolon after the last comma ends the constant list. New constants go before it, each
	 * with a code not used elsewhere, because a repeated code would make forValue return only the
	 * later constant.
	 */
	;

	/**
	 * Stays without an initializer because the constants are built before static field
	 * initializers run, so assigning a new map here would discard every entry the constructors
	 * added.
	 */
	private static java.util.HashMap<Integer, eUIPartsSubType> mappings;

	/**
	 * Creates the map on the first constructor call; synchronized makes the null check and the
	 * creation a single step for concurrent callers.
	 */
	private static synchronized java.util.HashMap<Integer, eUIPartsSubType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eUIPartsSubType>();
		}
		return mappings;
	}

	private int intValue;

	/**
	 * Records the code and registers this constant under it, boxing the int into an Integer key.
	 */
	eUIPartsSubType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	/**
	 * Returns the stored code, not ordinal(); for QuestionCounterResetText that is 9, while its
	 * ordinal is 1.
	 */
	public int getValue()
	{
		return intValue;
	}

	/**
	 * Looks the code up in the map; for example, 195 gives QuestionMultimediaTakeCustom and 196
	 * gives null.
	 */
	public static eUIPartsSubType forValue(int value)
	{
		return getMappings().get(value);
	}
}
