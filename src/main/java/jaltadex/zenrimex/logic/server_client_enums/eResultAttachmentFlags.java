/*
 * Bit flags describing a result attachment, each constant one bit of an int. getValue gives the
 * bit, and forValue maps a single bit back using the map the constructors fill.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eResultAttachmentFlags {

	None(0x00000000),
	HideFromReports(0x00000001),
	IsDataRemoved(0x00000002),
	IsLink(0x00000004),
	IsSavedLocally(0x00000008),
	BySystem(0x00000010),
	IsSilentRecording(0x00000020),
	AddedAfterCancel(0x00000040),
	LegacyCamera(0x00000080),
	CorruptRecording(0x00000100),
	RunningScreenshots(0x00000200),
	StitchedRecording(0x00000400),
	StitchedRecordingWithCorruptFile(0x00000800),
	StitchedRecordingWithCorruptFileWithoutBeep(0x00001000),

	/**
	 * The values jump from 0x2000 to 0x10000000, so the bits in between have no constant. The
	 * highest, 0x40000000, still fits a positive int.
	 */
	PII(0x00002000),
	JaltadexEncrypted(0x10000000),
	JaltadexRandom(0x20000000),
	JaltadexDelete(0x40000000);

	private static HashMap<Integer, eResultAttachmentFlags> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eResultAttachmentFlags> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eResultAttachmentFlags>();
		}
		return mappings;
	}

	private eResultAttachmentFlags(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for a mask with several bits set, such as 0x1 | 0x4 = 0x5, since only single
	 * constants' values are keys.
	 */
	public static eResultAttachmentFlags forValue(int value) {
		return getMappings().get(value);
	}
}
