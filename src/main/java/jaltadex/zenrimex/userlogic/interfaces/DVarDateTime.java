/*
 * Wraps a java.util.Date as a DVar of type DaTi. It converts only to a string or another date
 * value. It adds or subtracts by combining millisecond timestamps. It formats either in an
 * invariant or a default form, chosen by the static Helper.sULInvariantLocaleNewMode flag, or with
 * an explicit locale.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.XMLConvert;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.mozilla.javascript.Helper;

    public class DVarDateTime extends DVar
    {
        private Date mValue = new Date(0);
        /**
         * Stores the given Date reference itself; the epoch initializer above is replaced at once.
         */
        public DVarDateTime(Date inValue)
        {
        	super(DVar.eVT.DaTi);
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
                case DaTi:
                    retVal = new DVarDateTime(mValue);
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
                case DaTi:
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
        /**
         * Add and Subtract cast inDVar to DVarDateTime, so the operand must be a date value or a
         * ClassCastException follows. Their result is a Date built from the sum or difference of
         * epoch milliseconds: values 1,000 and 500 give 1,500 and 500.
         */
        @Override
        protected DVar DoAction(DVar inDVar, eAction inAction)
        {
        	DVar retVal;
        	switch (inAction) {
            case Add:
            	Calendar cal = Calendar.getInstance();
                retVal = new DVarDateTime(new Date(mValue.getTime() + ((DVarDateTime)inDVar).mValue.getTime()));
                break;
            case Subtract:
                retVal = new DVarDateTime(new Date(mValue.getTime() - ((DVarDateTime)inDVar).mValue.getTime()));
                break;
            default:
                retVal = new DVarDateTime(mValue);
                break;
        	}
            return retVal;
        }
       @Override
       public Object getValue()
        {
            return mValue;
        }
        public Date getDateTimeValue()
        {
            return mValue;
        }
        @Override
		public String toString()
        {
            // The flag is read at each call, so the same value can print differently if the flag
            // changes between calls.
            return Helper.sULInvariantLocaleNewMode ? XMLConvert.DateToString(mValue) : XMLConvert.DateToStringDefault(mValue);
        }
        @Override
        public String ToInvariantString()
        {
            return XMLConvert.DateToString(mValue);
        }
        @Override
        public String ToLocalString()
        {
            return XMLConvert.DateToStringDefault(mValue);
        }
        @Override
        public String ToString(Locale inLocale)
        {
        	// Uses the locale's short date style and medium time style.
        	return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM, inLocale).format(mValue);
        }
    }
