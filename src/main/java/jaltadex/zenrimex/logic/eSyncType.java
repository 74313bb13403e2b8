/*
 * Sync kinds coded by declaration order, from UploadOnline 0 to ImportOffline 3.
 */
package jaltadex.zenrimex.logic;

public enum eSyncType
{
	UploadOnline,
 UploadOffline,
 UploadImportedOffline,
 ImportOffline;
	public int getValue()
	{
		return this.ordinal();
	}
	public static eSyncType forValue(int value)
	{
		return values()[value];
	}
}
