package jaltadex.zenrimex.services.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Without compression WebUtils sends the request text in the encoding XMLParams names, which must
 * keep non-Latin text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMLParamsTest
{
	@Test
	public void uncompressedBodyKeepsNonLatinText() throws Exception
	{
		XMLParams params = new XMLParams(null, "SendEmail");
		params.Add("Subject", "\u05e9\u05dc\u05d5\u05dd \u041f\u0440\u0438\u0432\u0435\u0442");
		params.endDocument();
		assertEquals("UTF-8", params.getEncoding());

		// The entity WebUtils.SendMethod builds for an uncompressed body
		WebUtils.CountingStringEntity entity = new WebUtils.CountingStringEntity(params.GetStringData(), null, params.getEncoding());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entity.writeTo(body);
		assertTrue(new String(body.toByteArray(), StandardCharsets.UTF_8).contains("\u05e9\u05dc\u05d5\u05dd \u041f\u0440\u0438\u0432\u0435\u0442"));
	}
}
