package jaltadex.zenrimex.execute_engine;

import java.util.Locale;

/**
 * Rewrites the SQL fragments that scripts pass for local stores (columns, where, group by, order
 * by) from the server's SQL dialect to SQLite, which the stores on the device are:
 * ISNULL( becomes IFNULL(, LEN( becomes LENGTH(, SUBSTRING( becomes SUBSTR(, GETDATE() becomes
 * DATETIME('now', 'localtime'), and the N prefix of N'text' literals is dropped. Function names
 * match without regard to case and may have white space before the parenthesis. Text in quotes
 * ('..', "..") and brackets ([..]) is left as it is, and so is everything else, so a fragment
 * already written for SQLite passes unchanged.
 */
public class SQLFixer
{
	private static final String[][] kFunctions = new String[][] {
		{ "ISNULL", "IFNULL" },
		{ "LEN", "LENGTH" },
		{ "SUBSTRING", "SUBSTR" },
	};
	private static final String kGetDate = "GETDATE";
	private static final String kNow = "DATETIME('now', 'localtime')";

	/**
	 * The fragment for SQLite; null and "" are returned as they are.
	 */
	public String Fix(String inSQL)
	{
		if (inSQL == null || inSQL.length() == 0)
		{
			return inSQL;
		}

		StringBuilder sb = new StringBuilder(inSQL.length() + 16);
		int length = inSQL.length();
		int i = 0;
		while (i < length)
		{
			char c = inSQL.charAt(i);
			if (c == '\'' || c == '"' || c == '[')
			{
				// copy the quoted text up to its closing character; a doubled quote stays inside
				char close = c == '[' ? ']' : c;
				int end = i + 1;
				while (end < length)
				{
					if (inSQL.charAt(end) == close)
					{
						if (close != ']' && end + 1 < length && inSQL.charAt(end + 1) == close)
						{
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				end = Math.min(end + 1, length);
				sb.append(inSQL, i, end);
				i = end;
			}
			else if (IsWordChar(c))
			{
				int end = i;
				while (end < length && IsWordChar(inSQL.charAt(end)))
				{
					end++;
				}
				String word = inSQL.substring(i, end);
				if ((c == 'N' || c == 'n') && end == i + 1 && end < length && inSQL.charAt(end) == '\'')
				{
					// N'text': the quote is copied by the next round
					i = end;
					continue;
				}
				int paren = end;
				while (paren < length && Character.isWhitespace(inSQL.charAt(paren)))
				{
					paren++;
				}
				boolean isCall = paren < length && inSQL.charAt(paren) == '(';
				String replacement = isCall ? FunctionFor(word) : null;
				if (isCall && word.toUpperCase(Locale.US).equals(kGetDate))
				{
					int close = paren + 1;
					while (close < length && Character.isWhitespace(inSQL.charAt(close)))
					{
						close++;
					}
					if (close < length && inSQL.charAt(close) == ')')
					{
						sb.append(kNow);
						i = close + 1;
						continue;
					}
				}
				sb.append(replacement != null ? replacement : word);
				i = end;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static String FunctionFor(String inName)
	{
		String retVal = null;
		String name = inName.toUpperCase(Locale.US);
		for (String[] function : kFunctions)
		{
			if (function[0].equals(name))
			{
				retVal = function[1];
				break;
			}
		}
		return retVal;
	}

	private static boolean IsWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$' || c == '.';
	}
}
