package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlWriterTest
{
	@Test
	public void invalidTextIsRejectedBeforeAnythingIsWritten() throws Exception
	{
		// SurveyObject retries with the invalid characters removed, so nothing may be left over.
		XmlWriter writer = new XmlWriter();
		writer.startTag("a");
		try
		{
			writer.text("bad\u0001");
			fail("U+0001 is not allowed in XML");
		}
		catch (IllegalArgumentException expected)
		{
		}
		writer.text("ok");
		writer.endDocument();
		assertEquals("<a>ok</a>", writer.toString());
	}
}
