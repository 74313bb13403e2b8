/*
 * Exposes device identity, screen geometry and battery level. The parameterless getters describe
 * one screen, while the capitalized Get methods take an int to pick among getScreenCount screens.
 * It also gives the user agent, model and client time zone offset, and can take a screenshot.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.logic.server_client_enums.eDeviceType;

public interface IDeviceMgr
{

	public String getDeviceIMEI();

	public String getSimID();

	public eDeviceType getDeviceType();

	public int getScreenWidth();

	public boolean getIsExtendedScreenActive();

	public int getScreenHeight();

	public int getScreenCount();

	public double getScreenSizeInInches();

	public int getScreenRotation();

	public int GetScreenWidth(int D);

	public int GetScreenHeight(int D);

	public double GetScreenSizeInInches(int D);

	public boolean GetScreenPrimary(int D);

	public int GetScreenRotation(int D);

	public int getBatteryLevel();

	public String getUserAgent();

	public void TakeScreenshot();

	public int getClientTimeZoneOffset();

	public String getDeviceModel();
}
