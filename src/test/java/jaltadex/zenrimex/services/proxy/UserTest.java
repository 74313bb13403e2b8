package jaltadex.zenrimex.services.proxy;

import static org.junit.Assert.assertEquals;

import jaltadex.zenrimex.compatability.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * A user read from the server's XML (integers as Base64 of little-endian bytes) is saved and read
 * back with the same numbers.
 */
public class UserTest
{
	private static String LE(long inValue, int inLength)
	{
		return Base64.encodeBytesPart(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(inValue).array(), inLength);
	}

	@Test
	public void integersSurviveSaveAndLoad() throws Exception
	{
		User user = new User();
		user.LoadFromXML("<User><Users_UserName>u</Users_UserName><Users_OrgPropsFlags>" + LE(300, 4) + "</Users_OrgPropsFlags>"
				+ "<Users_OrgPropsRights>" + LE(-2, 4) + "</Users_OrgPropsRights><Users_OrgMaxFileSize>" + LE(5000000, 4)
				+ "</Users_OrgMaxFileSize><Users_DeviceID>7</Users_DeviceID><Users_OrgPropsLoginAttemptsCount>" + LE(3, 4)
				+ "</Users_OrgPropsLoginAttemptsCount><Users_UserType>" + LE(2, 4) + "</Users_UserType><Users_OrgPropsFlags2>"
				+ LE(0x100000001L, 8) + "</Users_OrgPropsFlags2><Users_ServerFeatureVersion>" + LE(12, 4)
				+ "</Users_ServerFeatureVersion></User>");
		assertEquals(300, user.GetOrgPropsFlags());

		User copy = new User();
		copy.LoadFromXML(user.SaveToXML());
		assertEquals("u", copy.GetUserName());
		assertEquals(300, copy.GetOrgPropsFlags());
		assertEquals(-2, copy.GetOrgPropsRights());
		assertEquals(5000000, copy.GetOrgMaxFileSize());
		assertEquals(7, copy.GetDeviceID());
		assertEquals(3, copy.GetLoginAttemptsAllowedAmount());
		assertEquals(eUserType.Supervisor, copy.GetUserType());
		assertEquals(0x100000001L, copy.GetOrgPropsFlags2());
		assertEquals(12, copy.getServerFeatureVersion());
	}
}
