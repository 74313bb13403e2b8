package jaltadex.zenrimex.android.renderers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Question texts are HTML; AndroidQuestion.MyTagHandler drops what stands inside script tags and
 * keeps the text around them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyTagHandlerTest
{
	private static String Show(String inHtml)
	{
		return Html.fromHtml(inHtml, Html.FROM_HTML_MODE_LEGACY, null, AndroidQuestion.MyTagHandler.Instance).toString();
	}

	@Test
	public void scriptIsDroppedAndTheTextAroundItKept()
	{
		assertEquals("How old are you?", Show("How old <script>var a = 1;</script>are you?"));
		assertEquals("Before after", Show("Before <script>x()</script>after<script>y()</script>"));
		assertEquals("No script", Show("No script"));
	}
}
