package jaltadex.zenrimex.execute_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SQLFixerTest
{
	private final SQLFixer mFixer = new SQLFixer();

	@Test
	public void rewritesServerFunctionsForSQLite()
	{
		assertEquals("IFNULL(City, '') + LENGTH ([Name])", mFixer.Fix("isnull(City, '') + len ([Name])"));
		assertEquals("SUBSTR(Code, 1, 2) = 'ab' and D < DATETIME('now', 'localtime')",
				mFixer.Fix("SUBSTRING(Code, 1, 2) = N'ab' and D < GetDate( )"));
	}

	@Test
	public void leavesQuotedTextAndOtherNamesAlone()
	{
		assertEquals("Name = 'len(x) isnull(''y'')' and [len(] = 1 and lens(2) and t.len(3)",
				mFixer.Fix("Name = 'len(x) isnull(''y'')' and [len(] = 1 and lens(2) and t.len(3)"));
		assertEquals("__STG_NAME as dbl_Display__", mFixer.Fix("__STG_NAME as dbl_Display__"));
		assertNull(mFixer.Fix(null));
		assertEquals("", mFixer.Fix(""));
	}
}
