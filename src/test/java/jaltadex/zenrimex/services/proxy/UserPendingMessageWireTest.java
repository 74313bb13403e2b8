package jaltadex.zenrimex.services.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message type goes out by name, the form the server sends and SetFieldData reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPendingMessageWireTest
{
	@Test
	public void messageTypeSurvivesSaveAndLoad() throws Exception
	{
		UserPendingMessageWire message = new UserPendingMessageWire();
		message.LoadFromXML("<UserPendingMessagesWire><ID>4</ID><Date>2024-05-06T07:08:09.0Z</Date><Data>d</Data>"
				+ "<MsgType>SendLog</MsgType></UserPendingMessagesWire>");
		String xml = message.SaveToXML();
		assertEquals(true, xml.contains("<MsgType>SendLog</MsgType>"));

		UserPendingMessageWire copy = new UserPendingMessageWire();
		copy.LoadFromXML(xml);
		assertEquals(4, copy.GetID());
		assertEquals("d", copy.GetData());
		assertEquals(eUserPendingMessageType.SendLog, copy.GetMessageType());
	}
}
