package org.mozilla.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class HelperTest {

	@Test
	public void numbersPrintInvariantWithoutGroupingOrTrailingZeros() {
		assertEquals("3", Helper.ToString(3.0));
		assertEquals("1234.5", Helper.ToString(1234.5));
	}

	@Test
	public void multiParseFallsBackToTheLocalFormat() {
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			Helper.ReInitLocals();
			assertEquals(1.5, Helper.MultiParseDouble("1,5"), 0);
			assertEquals(2.25, Helper.MultiParseDouble("2.25"), 0);
			assertNull(Helper.MultiParseDouble(""));
		} finally {
			Locale.setDefault(old);
			Helper.ReInitLocals();
		}
	}
}
