package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class XMLConvertTest {

	@Test
	public void datesWrittenByDateToStringReadBack() {
		Date date = new Date(1300000000000L);
		assertEquals(date, XMLConvert.StringToDate(XMLConvert.DateToString(date)));
		assertEquals(new Date(1297942517000L), XMLConvert.StringToDate("2011-02-17T09:35:17.000-02:00"));
	}
}
