package jaltadex.zenrimex.userlogic.interfaces;

/**
 * Read-only GPS status for user logic. The values reflect the settings as of the last Refresh
 * call.
 */
public interface IGPSInfo
{

	/** return whether the GPS is enabled **/
	public boolean getIsEnabled();

	/**
	 * re-check whether the settings have changed.
	 **/
	public void Refresh();

	/**
	 * describe state of which source we use
	 * 
	 * @return - string describing state of GPS Device
	 */
	public String getStateString();

	public boolean getIsValid();

	/**
	 * get a string containing source the current information is from
	 * 
	 * @return string of source
	 */
	public String getProvider();

	/**
	 * get GPS info as simple delimited string of key/value pairs
	 * 
	 * @return string of GPS info
	 */
	public String getAsString();
}
