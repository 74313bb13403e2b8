/*
 * Wraps a Java int as a typed value. It converts to string, decimal, int or bool, and does integer
 * arithmetic against another int value. Text output depends on the global
 * Helper.sULInvariantLocaleNewMode switch: when it is off, every form except ToString(Locale)
 * falls back to plain Integer.toString.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.XMLConvert;

import java.text.NumberFormat;
import java.util.Locale;

import org.mozilla.javascript.Helper;

public class DVarInt extends DVar
{
	private int	mValue;

	public DVarInt(int inValue)
	{
		super(eVT.Int);
		mValue = inValue;
	}

	@Override
	public DVar AsType(eVT inNewType)
	{
		// DaTi and every other unlisted type fall to the default and become an empty value. Bool
		// is true for any nonzero value, so -5 gives true.
		DVar retVal = null;
		switch (inNewType)
		{
			case Str:
				retVal = DVar.Create(this.toString());
				break;
			case Deci:
				retVal = new DVarDec(mValue);
				break;
			case Int:
				retVal = new DVarInt(mValue);
				break;
			case Bool:
				retVal = new DVarBool(mValue != 0);
				break;

			default:
				retVal = new DVarEmpty();
				break;
		}

		return retVal;
	}

	@Override
	public boolean SupportType(eVT inNewType, boolean inExact)
	{
		// Matches the cases AsType converts. The inExact flag does not change the answer.
		boolean retVal = false;
		switch (inNewType)
		{
			case Str:
				retVal = true;
				break;
			case Deci:
				retVal = true;
				break;
			case Int:
				retVal = true;
				break;
			case Bool:
				retVal = true;
				break;
			default:
				break;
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
				// Each binary action casts inDVar to DVarInt, so the operand must already be an
				// int value or a ClassCastException is thrown. The sum wraps on overflow, as Java
				// int arithmetic does.
				retVal = new DVarInt(mValue + ((DVarInt) inDVar).mValue);
				break;
			case Subtract:
				retVal = new DVarInt(mValue - ((DVarInt) inDVar).mValue);
				break;
			case Multiply:
				retVal = new DVarInt(mValue * ((DVarInt) inDVar).mValue);
				break;
			case Divide:
				// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A
				// zero divisor throws ArithmeticException.
				retVal = new DVarInt(mValue / ((DVarInt) inDVar).mValue);
				break;
			case Modulo:
				// The remainder takes the sign of the dividend: -7 % 3 gives -1. A zero divisor
				// throws ArithmeticException.
				retVal = new DVarInt(mValue % ((DVarInt) inDVar).mValue);
				break;
			case Incerment:
				retVal = new DVarInt(mValue + 1);
				break;
			case Decrement:
				retVal = new DVarInt(mValue - 1);
				break;
			case Negative:
				retVal = new DVarInt(-mValue);
				break;
			default:
				// Any action not listed returns the same number as a decimal value, not an int.
				retVal = new DVarDec(mValue);
				break;
		}
		return retVal;
	}

	public int getIntValue()
	{
		return mValue;
	}

	@Override
	public Object getValue()
	{
		return mValue;
	}

	@Override
	public String toString()
	{
		// In new mode this goes through the invariant form. Otherwise it is plain decimal digits,
		// for example "-42".
		return (Helper.sULInvariantLocaleNewMode) ? ToInvariantString() : Integer.toString(mValue);
	}

	@Override
	public String ToInvariantString()
	{
		return (Helper.sULInvariantLocaleNewMode) ? XMLConvert.ToString(mValue) : Integer.toString(mValue);
	}

	@Override
	public String ToLocalString()
	{
		// NumberFormat uses the default locale and may add grouping, so 1234 can print as "1,234"
		// in an English locale.
		return (Helper.sULInvariantLocaleNewMode) ? NumberFormat.getInstance().format(mValue) : Integer.toString(mValue);
	}

	@Override
	public String ToString(Locale inLocale)
	{
		return NumberFormat.getInstance(inLocale).format(mValue);
	}
}
