package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class Base64Test
{
	@Test
	public void gzipSectionRoundTrips() throws Exception
	{
		// As survey "ElemStr" sections: gzip, then Base64 text (here with a line break inside).
		String xml = "<SQs><SQ><ID>1</ID></SQ></SQs>";
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(xml.getBytes("UTF-8"));
		gzip.close();
		String text = Base64.encodeBytes(zipped.toByteArray());
		text = text.substring(0, 8) + "\n" + text.substring(8);

		// getUUBytes only decodes, so the stream can be unzipped by the caller...
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getUUBytes(text)));
		ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int read;
		while ((read = in.read(buffer)) > 0)
			unzipped.write(buffer, 0, read);
		assertEquals(xml, unzipped.toString("UTF-8"));
		// ...while decode(String) unzips gzip data itself (Survey.GZipHelper.DecompressFromBase64).
		assertEquals(xml, new String(Base64.decode(text), "UTF-8"));
		// Bytes that are not gzip come back as they were.
		byte[] hash = { 1, (byte) 0x8b, 0, -1, 42 };
		assertArrayEquals(hash, Base64.decode(Base64.encodeBytes(hash)));
		// The streaming encoder (WebUtils) gives the same text whatever the chunk sizes.
		ByteArrayOutputStream streamed = new ByteArrayOutputStream();
		Base64.OutputStream encoder = new Base64.OutputStream(streamed);
		encoder.write(zipped.toByteArray(), 0, 5);
		encoder.write(zipped.toByteArray(), 5, zipped.size() - 5);
		encoder.close();
		assertEquals(Base64.encodeBytes(zipped.toByteArray()), streamed.toString("US-ASCII"));
	}
}
