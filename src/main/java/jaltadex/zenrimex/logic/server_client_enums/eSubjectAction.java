/*
 * Bits recording what changed on a subject, one constant per bit of an int from 0x1 up to
 * 0x1000000, with None as zero. A change set is an OR of several bits; for example, StatusChanged
 * | Deleted = 0x81. forValue only reverses single constants, so that mask yields null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eSubjectAction {

	None(0),
	StatusChanged(0x00000001),
	SubmitTimeChanged(0x00000002),
	TimeStampChanged(0x00000004),
	ReviewerCommentChanged(0x00000008),
	AnswerDataChanged(0x00000010),
	RoundChanged(0x00000020),
	LocationChanged(0x00000040),
	Deleted(0x00000080),
	ModeChanged(0x00000100),
	SubjectDataChanged(0x00000200),
	ExtRefChanged(0x00000400),
	ScoresChanged(0x00000800),
	QAScoreChanged(0x00001000),
	FreeScenarioName(0x00002000),
	SurveyorIDChange(0x00004000),
	InternalCommentModified(0x00008000),
	CustomAction(0x00010000),
	QAManualCalc(0x00020000),
	QuotasWereModified(0x00040000),
	AttachmentAdded(0x00080000),
	AttachmentRemoved(0x00100000),
	AttachmentFlagsChanged(0x00200000),
	AttachmentsArchived(0x00400000),
	AttachmentDataChanged(0x00800000),
	AttachmentsMadeIntoLinks(0x01000000);

	private static HashMap<Integer, eSubjectAction> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eSubjectAction> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eSubjectAction>();
		}
		return mappings;
	}

	private eSubjectAction(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eSubjectAction forValue(int value) {
		return getMappings().get(value);
	}
}
