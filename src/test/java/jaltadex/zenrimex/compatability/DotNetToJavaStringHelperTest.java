package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DotNetToJavaStringHelperTest
{
	@Test
	public void netFormatSubstitutesAlignsAndUnescapesBraces()
	{
		// {{ }} are literal braces, ",n" pads, ":fmt" is ignored, and substituted text such as
		// "{0}" is not scanned again (UILogicBase builds a second template that way).
		assertEquals("{td} x   7|7  | x <b>{0}</b>",
				DotNetToJavaStringHelper.NETStyleStringFormat("{{td}} {0} {1,3}|{1,-3}| {0:N2} <b>{2}</b>", "x", 7, "{0}"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void netFormatRejectsAPlaceholderWithoutArgument()
	{
		DotNetToJavaStringHelper.NETStyleStringFormat("{0} {1}", "only one");
	}

	@Test
	public void netFormatBecomesAJavaFormat()
	{
		String javaFormat = DotNetToJavaStringHelper.FromNETFormatToJava("{{{1}}} of {0,-4}: 50%");
		assertEquals("{%2$s} of %1$-4s: 50%%", javaFormat);
		assertEquals("{b} of a   : 50%", String.format(javaFormat, "a", "b"));
		// Without placeholders the text is shown as it is, so '%' stays single.
		assertEquals("100%", DotNetToJavaStringHelper.FromNETFormatToJava("100%"));
	}
}
