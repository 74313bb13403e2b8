/*
 * Holds a value of type None: it has no value (getValue gives null) and prints as an empty string
 * in every format. AsType yields each target type's zero value, and every arithmetic action yields
 * another empty value.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.Date;
import java.util.Locale;

public class DVarEmpty extends DVar
{
	public DVarEmpty()
	{
		super(eVT.None);
	}

	@Override
	public DVar AsType(eVT inNewType)
	{
		DVar retVal = null;
		// Str gives an empty string, Deci 0.0, Int 0, DaTi the Date at epoch millisecond 0 and
		// Bool false; any other target stays empty.
		switch (inNewType)
		{
			case Str:
				retVal = Create("");
				break;
			case Deci:
				retVal = new DVarDec(0.0);
				break;
			case Int:
				retVal = new DVarInt(0);
				break;
			case DaTi:
				retVal = new DVarDateTime(new Date(0));
				break;
			case Bool:
				retVal = new DVarBool(false);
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
		// Reports no type as supported, even the ones AsType converts to.
		return false;
	}

	@Override
	protected DVar DoAction(DVar inDVar, eAction inAction)
	{
		return new DVarEmpty();
	}

	@Override
	public Object getValue()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return "";
	}

	@Override
	public String ToInvariantString()
	{
		return "";
	}

	@Override
	public String ToLocalString()
	{
		return "";
	}

	@Override
	public String ToString(Locale inLocale)
	{
		return "";
	}
}
