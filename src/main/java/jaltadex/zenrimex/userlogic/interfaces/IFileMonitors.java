package jaltadex.zenrimex.userlogic.interfaces;

/**
 * Monitors are keyed by monitor ID. getKeys lists those IDs, and every other call takes one of
 * them.
 */
public interface IFileMonitors
{

	public int getCount();

	public String[] getKeys();

	/** Adds a monitor. If it exists, it's changed. */
	public void SetMonitor(String monitorID, String filter, String path);

	/**
	 * The four-argument overload adds the watchSubDirs flag for the monitored path.
	 */
	public void SetMonitor(String monitorID, String filter, String path, boolean watchSubDirs);

	/** removes an existing - This doesn't delete the file. */
	public void RemoveMonitor(String monitorID);

	/** resumes a paused monitor. Events will be save since the pause, so at resume, you'll get them all */
	public void ResumeMonitor(String monitorID);

	/** pauses a monitor. While paused, no events will fire (but pushed to the events list) */
	public void PauseMonitor(String monitorID);

	/**
	 * Returns whether the monitor is currently active. The monitor might be active but paused
	 * 
	 * @param monitorID
	 * @return
	 */
	public boolean IsMonitorActive(String monitorID);

}
