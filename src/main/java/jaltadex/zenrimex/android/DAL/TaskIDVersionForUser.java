/*
 * Plain holder pairing a task ID and version with a per-user flag.
 */
package jaltadex.zenrimex.android.DAL;

public class TaskIDVersionForUser {
	public int ID;
	public int Version;
	public boolean ForUser;
}
