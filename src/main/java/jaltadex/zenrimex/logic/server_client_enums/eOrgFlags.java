/*
 * Organization options as single-bit flags, running from NoPocketBranding (1) to
 * DoNotAllowExternalSurveyAttachments (0x40000000, bit 30), with None as 0. Each constant
 * registers its bit in a lazily built map, and forValue returns only exact matches, so a stored
 * mask with several bits set, such as 12, gives null and has to be tested bit by bit with
 * getValue.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eOrgFlags
{None(0),
    NoPocketBranding(1),
    NoPCBranding(2),
    NoSimpleProjects(4),
    FullProjects(8),
    SurveyorNodeTestProdMode(16),
    SupportFolderView(32),
    ClientGoesToTasks(64),
    ClientHideTasks(128),
    DoNotAskPDAUpgrade(256),
    DoNotCheckServerConnectivity(512),
    ClientUseHTTPS(1024),
    DoNotCreateFullTemplate(2048),
    DoNotLimitTransactionTime(4096),
    QuotasIgnoreCanceled(8192),
    SurveyorsCannotLoginToStudio(16384),
    IgnoreQAResp(32768),
    EnforceSubjectStateFilter(65536),

    /**
     * 131072 is 0x20000, the bit between EnforceSubjectStateFilter (0x10000) and
     * SurveyorsCannotEditOptions (0x40000).
     */
    UseAmazonStorage(131072),

    SurveyorsCannotEditOptions(0x40000),
    AllowUploadResultsFromOtherSurveyors(0x80000),
    LockUserOnTooManyLoginAttempts(0x100000),
    UseAlternativeEncryption(0x200000),
	UseSecurityRoles(0x400000),
	EnableAndroidProfiles(0x800000),
	HideNodesForWhichUserDoesntHaveAccessTo(0x1000000),
	NeverRedirectSubjectAnswers (0x2000000),
	NeverRedirectAttachments    (0x4000000),
	EnableSyncToSupervisor      (0x8000000),
    StudioUserEmailMandatory(0x10000000),
    DoNotAutoCloseUnusedSurveys(0x20000000),
    /**
     * Bit 30 is the highest bit that keeps an int positive; a flag at 0x80000000 would be
     * negative.
     */
    DoNotAllowExternalSurveyAttachments(0x40000000),
    // Last defined = DoNotAllowExternalSurveyAttachments
    ;

	eOrgFlags(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eOrgFlags> mappings;
    private static synchronized java.util.HashMap<Integer, eOrgFlags> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eOrgFlags>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eOrgFlags forValue(int value)
    {
		return getMappings().get(value);
	}
}
