/*
 * Implements the device manager interface with fixed values and reads nothing from a device.
 * String queries return "NA", and most numeric queries return 0. Screen size and time-zone offset
 * return -1, every screen reports itself as primary, the device type is always Mobile, and taking
 * a screenshot does nothing.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.server_client_enums.eDeviceType;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;

public class DummyDeviceMgr implements IDeviceMgr{
	public int getBatteryLevel()
	{
		return 0;
	}
	public String getDeviceIMEI()
	{
		return "NA";
	}
	public String getSimID()
	{
		return "NA";
	}
	public String getDeviceModel()
	{
		return "NA";
	}
	public String getUserAgent()
	{
		return "NA";
	}
	public boolean getIsExtendedScreenActive()
	{
		return false;
	}
	public double getScreenSizeInInches(){
		return -1;
	}
	public int getScreenCount(){
		return 0;
	}
	public int getScreenWidth(){
		return 0;
	}
	public int getScreenHeight() {
		return 0;
	}
		
	public int getScreenRotation(){
		return 0;
	}
	
	@Override
	public double GetScreenSizeInInches(int inScreen) {
		return -1;
	}
	@Override
	public int GetScreenWidth(int inScreen) {
		return 0;
	}
	@Override
	public int GetScreenHeight(int inScreen) {
		return 0;
	}
	@Override
	public int GetScreenRotation(int inScreen) {
		return 0;
	}
	@Override
	public boolean GetScreenPrimary(int inScreen) {
		return true;
	}
	@Override
	public void TakeScreenshot()
	{}
	
	public int getClientTimeZoneOffset()
	{
		return -1;	
	}
	
	public eDeviceType getDeviceType() {
		return eDeviceType.Mobile;
	}
	
}
