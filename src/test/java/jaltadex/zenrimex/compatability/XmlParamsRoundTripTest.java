package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import jaltadex.zenrimex.services.helpers.XMLParams;
import jaltadex.zenrimex.services.helpers.XMLRetval;
import jaltadex.zenrimex.services.helpers.eLoginError;

import org.junit.Test;

public class XmlParamsRoundTripTest
{
	@Test
	public void compressedRequestReadsBackThroughXmlRetval() throws Exception
	{
		XMLParams params = new XMLParams(null, "GetBucketData", true);
		params.Add("Lat", 0.0001);
		params.AddArray("subjectUniqueNums", Arrays.asList("a<b", "\u05e9"));
		// As STGObjectsHashmap.AddResultsDataPDA_SaveToXML: the DataSet is the text of <dataset>.
		params.startTag("", "dataset");
		params.SetShouldEscapeTags(true);
		params.startTag("", "DataSet");
		params.Add("Name", "x&y");
		params.endTag("", "DataSet");
		params.SetShouldEscapeTags(false);
		params.endTag("", "dataset");
		params.startTag("AuthInfoHeader");
		params.Add("ErrorMessage", "m");
		params.Add("NotLoggedin", true);
		params.endTag("AuthInfoHeader");
		params.AddLast("retval", 5);

		byte[] body = params.GetByteData();
		assertEquals(body.length, params.length());
		assertTrue(params.toString().startsWith("<Parameters><methodname>GetBucketData</methodname><Lat>0.0001</Lat>"));

		// A reply that is still compressed arrives as Base64 of the gzip bytes.
		XMLRetval reply = new XMLRetval(Base64.encodeBytes(body), false);
		assertEquals("5", reply.GetRetval());
		assertEquals(Arrays.asList("a<b", "\u05e9"), reply.GetParamArray("subjectUniqueNums"));
		assertEquals("<DataSet><Name>x&amp;y</Name></DataSet>", reply.GetParam("dataset"));
		assertEquals("", reply.GetParam("missing"));
		assertEquals(eLoginError.NotLoggedIn, reply.GetAuthInfoHeader().GetLoginError());
		assertEquals("m", reply.GetAuthInfoHeader().GetErrorMessage());
	}
}
