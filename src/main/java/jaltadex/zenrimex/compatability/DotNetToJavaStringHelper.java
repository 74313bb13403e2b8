package jaltadex.zenrimex.compatability;

/**
 * String helpers with the meaning of their .NET counterparts.
 * <p>
 * .NET composite formats write a placeholder as {index[,alignment][:format]}: a positive
 * alignment pads on the left to that width, a negative one on the right. "{{" and "}}" stand for
 * literal braces.
 */
public final class DotNetToJavaStringHelper
{
	private DotNetToJavaStringHelper()
	{
	}

	public static boolean isNullOrEmpty(String inString)
	{
		return inString == null || inString.length() == 0;
	}

	/**
	 * Null-safe: two nulls are equal, a null never equals a string.
	 */
	public static boolean stringsEqual(String inFirst, String inSecond)
	{
		return inFirst == null ? inSecond == null : inFirst.equals(inSecond);
	}

	public static boolean stringsEqualIgnoreCase(String inFirst, String inSecond)
	{
		return inFirst == null ? inSecond == null : inFirst.equalsIgnoreCase(inSecond);
	}

	/**
	 * Joins the values with inSeparator between them; a null value counts as "".
	 */
	public static String join(String inSeparator, String[] inValues)
	{
		return join(inSeparator, inValues, 0, inValues.length);
	}

	/**
	 * Joins inCount values starting at inStartIndex.
	 */
	public static String join(String inSeparator, String[] inValues, int inStartIndex, int inCount)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = inStartIndex; i < inStartIndex + inCount; i++)
		{
			if (i > inStartIndex)
				sb.append(inSeparator);
			if (inValues[i] != null)
				sb.append(inValues[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins the values' toString with ", ".
	 */
	public static String join(Object[] inValues)
	{
		String[] values = new String[inValues.length];
		for (int i = 0; i < inValues.length; i++)
			values[i] = inValues[i] == null ? null : inValues[i].toString();
		return join(", ", values);
	}

	/**
	 * Pads with spaces on the right up to inTotalWidth; longer strings are returned unchanged.
	 */
	public static String padRight(String inString, int inTotalWidth)
	{
		StringBuilder sb = new StringBuilder(inString);
		while (sb.length() < inTotalWidth)
			sb.append(' ');
		return sb.toString();
	}

	/**
	 * .NET String.Format: replaces each {n} with the text of inArgs[n] (null gives ""), applying
	 * the alignment. Format specifiers after ':' are accepted and ignored. Substituted text is
	 * not scanned again. A malformed placeholder, an index out of range or an unmatched brace
	 * throws IllegalArgumentException.
	 */
	public static String NETStyleStringFormat(String inFormat, Object... inArgs)
	{
		if (inArgs == null)
			inArgs = new Object[0];
		StringBuilder sb = new StringBuilder(inFormat.length() + 64);
		int i = 0;
		while (i < inFormat.length())
		{
			char c = inFormat.charAt(i);
			if (c == '{' || c == '}')
			{
				if (i + 1 < inFormat.length() && inFormat.charAt(i + 1) == c)
				{
					sb.append(c);
					i += 2;
					continue;
				}
				if (c == '}')
					throw new IllegalArgumentException("Unmatched '}' at " + i + " in format: " + inFormat);
				int end = inFormat.indexOf('}', i);
				int[] placeholder = (end < 0) ? null : ParsePlaceholder(inFormat.substring(i + 1, end));
				if (placeholder == null)
					throw new IllegalArgumentException("Bad placeholder at " + i + " in format: " + inFormat);
				if (placeholder[0] >= inArgs.length)
					throw new IllegalArgumentException("Placeholder {" + placeholder[0] + "} has no argument in format: " + inFormat);
				Object arg = inArgs[placeholder[0]];
				String value = arg == null ? "" : arg.toString();
				int width = Math.abs(placeholder[1]);
				if (placeholder[1] < 0)
					sb.append(value);
				for (int pad = value.length(); pad < width; pad++)
					sb.append(' ');
				if (placeholder[1] >= 0)
					sb.append(value);
				i = end + 1;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Turns a .NET format into one for String.format: {n} becomes %(n+1)$s, {n,w} becomes
	 * %(n+1)$ws (a negative w left-justifies), format specifiers are dropped, and "{{" "}}" become
	 * single braces. When the text holds at least one placeholder, '%' is doubled so String.format
	 * prints it; text without placeholders keeps its '%' so it still reads right when shown as it
	 * is. Braces that do not form a placeholder are kept. Null stays null.
	 */
	public static String FromNETFormatToJava(String inNETFormat)
	{
		if (inNETFormat == null)
			return null;
		// Built twice, with and without doubled '%', since whether '%' is doubled depends on
		// whether any placeholder turns up.
		StringBuilder escaped = new StringBuilder(inNETFormat.length() + 16);
		StringBuilder plain = new StringBuilder(inNETFormat.length() + 16);
		boolean hasPlaceholder = false;
		int i = 0;
		while (i < inNETFormat.length())
		{
			char c = inNETFormat.charAt(i);
			String out = null;
			int next = i + 1;
			if ((c == '{' || c == '}') && i + 1 < inNETFormat.length() && inNETFormat.charAt(i + 1) == c)
			{
				next = i + 2;
			}
			else if (c == '{')
			{
				int end = inNETFormat.indexOf('}', i);
				int[] placeholder = (end < 0) ? null : ParsePlaceholder(inNETFormat.substring(i + 1, end));
				if (placeholder != null)
				{
					hasPlaceholder = true;
					out = "%" + (placeholder[0] + 1) + "$" + (placeholder[1] != 0 ? Integer.toString(placeholder[1]) : "") + "s";
					next = end + 1;
				}
			}
			if (out != null)
			{
				escaped.append(out);
				plain.append(out);
			}
			else
			{
				escaped.append(c == '%' ? "%%" : String.valueOf(c));
				plain.append(c);
			}
			i = next;
		}
		return hasPlaceholder ? escaped.toString() : plain.toString();
	}

	/**
	 * Parses "index[,alignment][:format]" into {index, alignment}, or null when malformed.
	 */
	private static int[] ParsePlaceholder(String inSpec)
	{
		int colon = inSpec.indexOf(':');
		if (colon >= 0)
			inSpec = inSpec.substring(0, colon);
		String index = inSpec;
		String alignment = null;
		int comma = inSpec.indexOf(',');
		if (comma >= 0)
		{
			index = inSpec.substring(0, comma);
			alignment = inSpec.substring(comma + 1).trim();
		}
		index = index.trim();
		if (index.length() == 0 || !IsDigits(index, 0))
			return null;
		int[] retVal = new int[] { Integer.parseInt(index), 0 };
		if (alignment != null)
		{
			if (alignment.length() == 0 || !IsDigits(alignment, alignment.charAt(0) == '-' ? 1 : 0))
				return null;
			retVal[1] = Integer.parseInt(alignment);
		}
		return retVal;
	}

	private static boolean IsDigits(String inText, int inFrom)
	{
		if (inFrom >= inText.length() || inText.length() - inFrom > 9)
			return false;
		for (int i = inFrom; i < inText.length(); i++)
		{
			if (inText.charAt(i) < '0' || inText.charAt(i) > '9')
				return false;
		}
		return true;
	}

	/**
	 * The constant of inEnumClass named inName, ignoring case. An unknown name throws
	 * IllegalArgumentException.
	 */
	public static <E extends Enum<E>> E SearchEnum(Class<E> inEnumClass, String inName)
	{
		for (E each : inEnumClass.getEnumConstants())
		{
			if (each.name().equalsIgnoreCase(inName))
				return each;
		}
		throw new IllegalArgumentException("No " + inEnumClass.getSimpleName() + " named " + inName);
	}
}
