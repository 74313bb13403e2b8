/*
 * Exposes connection credentials, the base URL and organization, and the connected state. It also
 * declares requests for signal strengths and the Wi-Fi signal value, plus registration for
 * notifications.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IConnectionMgr
{

	public String getUserName();

	public String getPassword();

	public String getBaseURL();

	public String getOrganization();

	public boolean getIsConnected();

	public void RequestSignalStrengths();

	/** Get current WiFi signal strength **/
	public int GetWiFiSignal();

	public void SetProxyDefaults(Object proxy);

	public void RequestOneTimeNotification();

	public void UnregisterForNotifications();

	public void RegisterForNotifications();
}
