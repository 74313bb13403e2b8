/*
 * Names each single-bit option of a 64-bit organization flag word and converts between a constant
 * and its long value. Each constructor records its constant in a shared value-to-constant map,
 * which forValue reads. getValue gives the bit for testing or OR-ing into a mask.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eOrgFlags2 {

	None(0x0000000000000000L),
	IgnoreSubjectStatusFilterViewing(0x0000000000000001L),
	FixCorruptedAudioResultAttachments(0x0000000000000002L),
	IgnoreQARespForTasks(0x0000000000000004L),
	NeverRedirectSrvAttachments(0x0000000000000008L),
	IgnoreSubjectStatusFilterModifing(0x0000000000000010L),
	IgnoreSubjectStatusFilterViewingQA(0x0000000000000020L),
	IgnoreSubjectStatusFilterModifingQA(0x0000000000000040L),
	NeverRedirectSubjectAnswersStudio(0x0000000000000080L),
	AllowBuddyGroups(0x0000000000000100L),
	ClientLoginRestrictions(0x0000000000000200L),
	ClientLoginRestrictionsIsBlacklist(0x0000000000000400L),
	DoNotClientLoginRestrictionsBlockUnknown(0x0000000000000800L),
	ServeSubjectAnswersAsDirectXMLClients(0x0000000000001000L),
	NeverRedirectSubjectAnswersClients(0x0000000000002000L),
	IgnoreSubjectStatusFilterBlockModifing(0x0000000000004000L),
	AllowReturnToSurveyorForFilteredSubjects(0x0000000000008000L),
	EnableFieldworkManagement(0x0000000000010000L),
	UseNestedQAResponsibilities(0x0000000000020000L),
	DoNotExportPIIVariables(0x0000000000040000L),
	GDPRComplience(0x0000000000080000L),
	AllowBlockingSurveyorsByVersion(0x0000000000100000L),
	AllowBlockingSurveyorsByDevVersion(0x0000000000200000L),
	AllowBlockingSurveyorsByRootVersion(0x0000000000400000L),
	ObfuscateSilentRecordings(0x0000000000800000L),
	IgnoreFakeGPSEnable(0x0000000001000000L),
	ShowSilentAttachmentsCount(0x0000000002000000L),
	BlockLoginWhenMissingSID(0x0000000004000000L),
	SurveyorsCannotLoginToFWM(0x0000000008000000L),
	LockOrganizationName(0x0000000010000000L),
	ClientLoginRestrictionsIsGraylist(0x0000000020000000L),
	/**
	 * The highest bit used is 0x40000000, so every current value would also fit in an int, though
	 * the map keys are boxed Long.
	 */
	ForcePermissionsCheck(0x0000000040000000L);

	/**
	 * This field has no initializer, and that matters. Enum constants are constructed before later
	 * static initializers run, so an initializer here would run after the constructors and replace
	 * the map they filled.
	 */
	private static HashMap<Long, eOrgFlags2> mappings;

	private long intValue;

	/**
	 * Creates the map on first call, which comes from the first constant's constructor. A
	 * constructor may not refer to the static field directly, so it goes through this method.
	 */
	private static synchronized HashMap<Long, eOrgFlags2> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Long, eOrgFlags2>();
		}
		return mappings;
	}

	private eOrgFlags2(long value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public long getValue() {
		return intValue;
	}

	/**
	 * Matches only a value equal to one constant's value. A combined mask such as 0x1 | 0x2 = 0x3
	 * is not a key, so the result is null, as it is for any unused bit.
	 */
	public static eOrgFlags2 forValue(long value) {
		return getMappings().get(value);
	}
}
