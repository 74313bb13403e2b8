/*
 * Transfer item kinds are numbered by ordinal, from SurveyData at 0 to Last at 8; forValue throws
 * for any number outside 0 to 8.
 */
package jaltadex.zenrimex.services.proxy;

public enum eTransferItemType {
	SurveyData, Attachment, BucketData, SubjectData, SubjectAnswerData, SubjectScoreData, AttachmentURL, SubjectAnswerDataURL, Last;
	public int getValue() {
		return this.ordinal();
	}

	public static eTransferItemType forValue(int value) {
		return values()[value];
	}
}
