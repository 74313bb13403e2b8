package jaltadex.zenrimex.compatability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks) over java.util.Base64. Decoding
 * skips whitespace and line breaks. Bad input throws IllegalArgumentException.
 */
public class Base64
{
	private static final java.util.Base64.Encoder sEncoder = java.util.Base64.getEncoder();
	private static final java.util.Base64.Decoder sDecoder = java.util.Base64.getMimeDecoder();

	public static String encodeBytes(byte[] inSource)
	{
		return sEncoder.encodeToString(inSource);
	}

	/**
	 * The Base64 text as ASCII bytes.
	 */
	public static byte[] encodeBytesToBytes(byte[] inSource)
	{
		return sEncoder.encode(inSource);
	}

	/**
	 * Encodes only the first inLength bytes of inSource.
	 */
	public static String encodeBytesPart(byte[] inSource, int inLength)
	{
		return sEncoder.encodeToString(inLength == inSource.length ? inSource : Arrays.copyOf(inSource, inLength));
	}

	/**
	 * Decodes the text. When the result is gzip data (it starts with the gzip magic bytes) it is
	 * also unzipped; data that only looks like gzip is returned as decoded.
	 */
	public static byte[] decode(String inBase64)
	{
		byte[] data = getUUBytes(inBase64);
		if (data.length >= 2 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b)
		{
			try
			{
				InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
				ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				in.close();
				data = out.toByteArray();
			}
			catch (IOException ex)
			{
				// not gzip after all
			}
		}
		return data;
	}

	/**
	 * Decodes Base64 given as ASCII bytes; never unzips.
	 */
	public static byte[] decode(byte[] inBase64)
	{
		return sDecoder.decode(inBase64);
	}

	/**
	 * Decodes the text; never unzips.
	 */
	public static byte[] getUUBytes(String inBase64)
	{
		return sDecoder.decode(inBase64);
	}

	/**
	 * Writes the Base64 text of the bytes written to it into the wrapped stream. close writes the
	 * final padding and closes the wrapped stream.
	 */
	public static class OutputStream extends FilterOutputStream
	{
		public OutputStream(java.io.OutputStream inStream)
		{
			super(sEncoder.wrap(inStream));
		}

		@Override
		public void write(byte[] inBuffer, int inOffset, int inLength) throws IOException
		{
			out.write(inBuffer, inOffset, inLength);
		}
	}
}
