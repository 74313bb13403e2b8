/*
 * Wraps a double as a DVar of type Deci. It converts to string, integer, boolean or decimal, and
 * reports when an integer conversion would lose range or fraction. It performs arithmetic against
 * another decimal and parses text through invariant and local formats. String output follows the
 * static Helper.sULInvariantLocaleNewMode flag unless a locale is passed.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import org.mozilla.javascript.Helper;

    public class DVarDec extends DVar
    {
        private double mValue = 0;

        public DVarDec(double inValue)
        {
        	super(DVar.eVT.Deci);
            mValue = inValue;
        }

        @Override
        public DVar AsType(eVT inNewType)
        {
        	DVar retVal;
            switch (inNewType)
            {
                case Str:
                    retVal = DVar.Create(toString());
                    break;
                case Int:
                    // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; values
                    // beyond int range saturate at Integer.MAX_VALUE or Integer.MIN_VALUE.
                    retVal = new DVarInt((int)mValue);
                    break;
                case Bool:
                    // Any nonzero value, NaN included, is true.
                    retVal = new DVarBool(mValue != 0);
                    break;
                case Deci:
                    retVal = new DVarDec(mValue);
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
        	boolean retVal = false;
            switch (inNewType)
            {
                case Str:
                    retVal = true;
                    break;
                case Int:
                    // Out-of-range values are never offered as Int. A fraction only blocks an
                    // exact request, so 3.5 passes when inExact is false and fails when it is
                    // true, while 3.0 passes both.
                    retVal = !TooBigForInt() && !(inExact && HasDecimalPlaces());
                    break;
                case Bool:
                    retVal = true;
                    break;
                case Deci:
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
        public boolean CannotCastToInt()
        {
            return TooBigForInt() || HasDecimalPlaces();
        }
        boolean HasDecimalPlaces()
        {
            // Compares with the truncated value: 3.5 gives 3 != 3.5, true; 4.0 gives false.
            return (int)mValue != mValue;
        }
        boolean TooBigForInt()
        {
            // Strict bounds, so exactly Integer.MAX_VALUE still fits.
            return mValue > Integer.MAX_VALUE || mValue < Integer.MIN_VALUE;
        }
        public static Double StringToDec(String inString)
        {
        	Double d = null;
            try
            {
            	// Returns null when the local format cannot parse the text.
            	d = XMLConvert.GetLocalFormat().parse(inString).doubleValue();
            }
            catch (ParseException e)
            {
            }
            return d;
        }
        /**
         * Tries Double.parseDouble first, then the local format, then XMLConvert.ToDecimal, each
         * only while no value has been found; a string parseDouble accepts, like "1.5", never
         * reaches the later parsers. Null or empty input skips the first step.
         */
        public static Double MultiParse(String inString)
        {
            Double d = null;
            try
            {
                if (!DotNetToJavaStringHelper.isNullOrEmpty(inString))
                {
                    d = Double.parseDouble(inString);
                }
            }
            catch (Exception ex)
            {
            }
            if (d == null)
            {
                try
                {
                    d = XMLConvert.GetLocalFormat().parse(inString).doubleValue();
                }
                catch (ParseException ex)
                {
                }
            }
            if (d == null)
            {
                d = XMLConvert.ToDecimal(inString);
            }
            return d;
        }

        public static String DecToString(double inDouble)
        {
            return XMLConvert.ToString_LOCAL(inDouble);
        }

        @Override
        protected DVar DoAction(DVar inDVar, eAction inAction)
        {
        	DVar retVal;
        	switch (inAction) {
            case Add:
                // Binary actions cast inDVar to DVarDec, so the operand must already be a decimal.
                retVal = new DVarDec(mValue + ((DVarDec)inDVar).mValue);
                break;
            case Subtract:
                retVal = new DVarDec(mValue - ((DVarDec)inDVar).mValue);
                break;
            case Multiply:
                retVal = new DVarDec(mValue * ((DVarDec)inDVar).mValue);
                break;
            case Divide:
                // Double division does not throw: 1/0 gives Infinity and 0/0 gives NaN, and Modulo
                // by zero gives NaN.
                retVal = new DVarDec(mValue / ((DVarDec)inDVar).mValue);
                break;
            case Modulo:
                retVal = new DVarDec(mValue % ((DVarDec)inDVar).mValue);
                break;
            case Incerment:
                // The prefix operator changes this object too: a value of 4 becomes 5 both here
                // and in the returned copy.
                retVal = new DVarDec(++mValue);
                break;
            case Decrement:
                retVal = new DVarDec(--mValue);
                break;
            case Negative:
                retVal = new DVarDec(-mValue);
                break;
            default:
                retVal = new DVarDec(mValue);
                break;
        	}
            return retVal;
        }

        @Override
        public Object getValue()
        {
            return mValue;
        }
        public double getDblValue()
        {
            return mValue;
        }

        @Override
		public String toString()
        {
            return Helper.sULInvariantLocaleNewMode ? XMLConvert.ToString(mValue) : DecToString(mValue);
        }

        @Override
        public String ToInvariantString()
        {
            // With the flag off, Double.toString is used, which switches to exponent form for
            // large values: 1.0E7 for ten million.
            if ( Helper.sULInvariantLocaleNewMode)
                return XMLConvert.ToString(mValue);
            else
                return Double.toString(mValue);
        }
        
        @Override
        public String ToLocalString()
        {
            // DecToString also calls XMLConvert.ToString_LOCAL, so both branches produce the same
            // text.
            return Helper.sULInvariantLocaleNewMode ? XMLConvert.ToString_LOCAL(mValue) : DecToString(mValue);
        }

        public double getDecValue()
        {
            return mValue;
        }
        @Override
        public String ToString(Locale inLocale)
        {
        	// Uses the locale's default number format with grouping, for example 1234.5 becomes
        	// "1,234.5" under Locale.US.
        	return DecimalFormat.getInstance(inLocale).format(mValue);
        }
    }
