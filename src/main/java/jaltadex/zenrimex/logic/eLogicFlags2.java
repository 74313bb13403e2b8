/*
 * Second logic flag set: None at 0 and single bits up to 0x40000000, combinable into one int, with
 * a constructor-filled map for reverse lookup.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eLogicFlags2
{
	None(0x00000000),
	DesignerLocked(0x00000001),
	HasCodes(0x00000002),
	DimIsLogical(0x00000004),
	ExportAsVariable(0x00000008),
	ExportNullAsMissing(0x00000010),
	RandomAnswersAsCyclic(0x00000020),
	SilentRecording(0x00000040),
	OverrideSurveyAllowDuplicateCodingsForAnswers(0x00000080),
	AllowDuplicateCodingsForAnswers(0x00000100),
	ExportGPSAdditionalData(0x00000200),
	/**
	 * Values jump here from 0x200 to 0x2000, so 0x400, 0x800 and 0x1000 have no constant.
	 */
	SilentPhotoBackCamera(0x00002000),
	SilentPhotoFrontCamera(0x00004000),
	SilentVideoBackCamera(0x00008000),
	SilentVideoFrontCamera(0x00010000),
	DimensionGridSourceIsNumeric(0x00020000),
	DimensionsUseAnswersMultipleScales(0x00040000),
	DimensionsUseAnswersNotFromScale(0x00080000),
	DimensionsUseTopicsMultipleScales(0x00100000),
	DimensionsUseTopicsNotFromScale(0x00200000),
	NotIsDefaultVariableName(0x00400000),
	NotIsDefaultOtherSpecVarName(0x00800000),
	NotIsDefaultShortID(0x01000000),
	ContainsPersonallyIdentifiableInformation(0x02000000),
	IgnoreFlagByQuestionTakingTooLong(0x04000000),
	GDPRConsent(0x08000000),
	GDPRUniqueIdentityKey(0x10000000),
	SupportsDynamicRefresh(0x20000000),
	IsReadOnly(0x40000000);
	private int intValue;
	private static HashMap<Integer, eLogicFlags2> mappings;
	/**
	 * Created lazily so constructors can add themselves before any static initializer would run.
	 */
	private static synchronized HashMap<Integer, eLogicFlags2> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eLogicFlags2>();
		}
		return mappings;
	}
	private eLogicFlags2(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Returns null for combined masks, e.g. 0x6000 for both silent photo cameras.
	 */
	public static eLogicFlags2 forValue(int value)
	{
		return getMappings().get(value);
	}
}
