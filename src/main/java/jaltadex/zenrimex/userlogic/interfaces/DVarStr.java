/*
 * Wraps a string value, never null, and parses it on demand into other types. Decimal, int and
 * bool conversions go through DVarDec.MultiParse via the DoToDec helpers. SupportType repeats the
 * same parsing to answer whether AsType would give a real value instead of an empty one.
 * Arithmetic is limited to concatenation.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Locale;

public class DVarStr extends DVar
{
	private String	mValue;

	public DVarStr(String inValue)
	{
		super(eVT.Str);
		// A null input is stored as "", so later methods can call String methods on mValue.
		mValue = (inValue == null) ? "" : inValue;
	}

	@Override
	public DVar AsType(eVT inNewType)
	{
		DVar retVal = null;
		switch (inNewType)
		{
			case Str:
				retVal = DVar.Create(this.toString());
				break;
			case Bool:
			{
				String fString;
				if (mValue == null)
				{
					fString = "";
				}
				else
				{
					// Trimming and lowercasing make " TRUE " match "true" and give true.
					fString = mValue.trim().toLowerCase();
				}
				if ((DotNetToJavaStringHelper.stringsEqual(fString, "false")) || (DotNetToJavaStringHelper.stringsEqual(fString, "0")))
				{
					retVal = new DVarBool(false);
				}
				else if ((DotNetToJavaStringHelper.stringsEqual(fString, "true")) || (DotNetToJavaStringHelper.stringsEqual(fString, "1")))
				{
					retVal = new DVarBool(true);
				}
				else
				{
					// Text other than the four keywords is parsed as a decimal and then converted
					// to bool. For example "2.5" becomes a decimal and then goes to DVarDec's bool
					// conversion. Text that does not parse leaves retVal null.
					DVar a = DoToDec(fString);
					if (a != null)
					{
						retVal = a.AsType(eVT.Bool);
					}

				}
				break;
			}
			case Int:
			{
				// Ints are reached through a decimal parse, so text such as "3.0" is handled by
				// DVarDec's conversion to int instead of by integer parsing.
				DVar a = DoToDec();
				if (a != null)
				{
					retVal = a.AsType(eVT.Int);
				}
				break;
			}
			case Deci:
				retVal = DoToDec();
				break;
			case DaTi:
				try
				{
					// Any exception from the date parse is swallowed, and the value becomes empty
					// through the null check below.
					retVal = new DVarDateTime(XMLConvert.MultiParse(mValue));
				}
				catch (Exception e)
				{
					retVal = null;
				}
				break;

			default:
				retVal = new DVarEmpty();
				break;
		}
		// Every failed conversion ends here, so callers get a DVarEmpty and never null.
		if (retVal == null)
		{
			retVal = new DVarEmpty();
		}
		return retVal;
	}

	@Override
	public boolean SupportType(eVT inNewType, boolean inExact)
	{
		// Each case runs the same parse as AsType but only reports success. For Bool and Int, the
		// parsed decimal is asked with the caller's inExact flag.
		boolean retVal = false;
		switch (inNewType)
		{
			case Str:
				retVal = true;
				break;
			case Bool:
			{
				String fString;
				if (mValue == null)
				{
					fString = "";
				}
				else
				{
					fString = mValue.trim().toLowerCase();
				}
				if ((DotNetToJavaStringHelper.stringsEqual(fString, "false")) || (DotNetToJavaStringHelper.stringsEqual(fString, "0")))
				{
					retVal = true;
				}
				else if ((DotNetToJavaStringHelper.stringsEqual(fString, "true")) || (DotNetToJavaStringHelper.stringsEqual(fString, "1")))
				{
					retVal = true;
				}
				else
				{
					DVarDec a = DoToDec(fString);
					if (a != null)
					{
						retVal = a.SupportType(eVT.Bool, inExact);
					}
				}
				break;
			}
			case Int:
			{
				DVar fVar = DoToDec();
				if (fVar != null)
				{
					retVal = fVar.SupportType(eVT.Int, inExact);
				}
				break;
			}
			case Deci:
				if (DoToDec() != null)
				{
					retVal = true;
				}
				else
				{
					retVal = false;
				}
				break;
			case DaTi:
				try
				{
					DVarDateTime dt = new DVarDateTime(XMLConvert.MultiParse(mValue));
					if (dt != null)
					{
						retVal = true;
					}
					else
					{
						retVal = false;
					}
				}
				catch (Exception e)
				{
					retVal = false;
				}
				break;

			default:
				break;
		}

		return retVal;
	}

	/**
	 * Trims the stored text before parsing, so " 12 " is parsed as "12".
	 */
	private DVarDec DoToDec()
	{
		return DoToDec(mValue == null ? "" : mValue.trim());
	}

	/**
	 * Returns null instead of throwing when the text is not a number, since the catch takes every
	 * exception from MultiParse.
	 */
	private DVarDec DoToDec(String inString)
	{
		DVarDec retVal = null;
		try
		{
			retVal = new DVarDec(DVarDec.MultiParse(inString));
		}
		catch (Exception e)
		{
			// not a number - null is returned
		}
		return retVal;
	}

	@Override
	protected DVar DoAction(DVar inDVar, eAction inAction)
	{
		DVar retVal = null;
		switch (inAction)
		{
			case Add:
				// Add joins the two strings in order, so "ab" plus "cd" gives "abcd". The operand
				// must be a DVarStr, or the cast throws.
				retVal = new DVarStr(mValue.concat(((DVarStr) inDVar).mValue));
				break;
			default:
				// Every other action returns a new value with the same text unchanged.
				retVal = new DVarStr(mValue);
				break;
		}
		return retVal;
	}

	@Override
	public Object getValue()
	{
		return mValue;
	}

	@Override
	public String toString()
	{
		// All string forms, including the locale-aware ones, return the stored text as it is.
		return mValue;
	}

	@Override
	public String ToInvariantString()
	{
		return toString();
	}

	@Override
	public String ToLocalString()
	{
		return toString();
	}

	/**
	 * Return the string Value
	 */
	public String getStrValue()
	{
		return mValue;
	}

	@Override
	public String ToString(Locale inLocale)
	{
		return toString();
	}
}
