/*
 * Wraps a boolean as a DVar of type Bool. It converts to string, decimal, integer or boolean form,
 * treats every arithmetic action as returning a copy of itself, and prints the same text whatever
 * locale is requested.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.Locale;

    public class DVarBool extends DVar
    {
        private boolean mValue = false;
        public DVarBool(boolean inValue)
        {
        	super(DVar.eVT.Bool);
            mValue = inValue;
        }

        /**
         * Numeric forms map true to 1 and false to 0; the string form is "true" or "false"; types
         * other than the four listed give a DVarEmpty.
         */
        @Override
        public DVar AsType(eVT inNewType)
        {
        	DVar retVal;
            switch (inNewType)
            {
                case Str:
                    retVal = DVar.Create(toString());
                    break;
                case Deci:
                    retVal = new DVarDec((mValue ? 1 : 0));
                    break;
                case Int:
                    retVal = new DVarInt((mValue ? 1 :0));
                    break;
                case Bool:
                    retVal = new DVarBool(mValue);
                    break;
                default:
                    retVal = new DVarEmpty();
                    break;
            }
            return retVal;
        }

        /**
         * All four convertible types are reported for both exact and inexact requests; inExact is
         * not consulted.
         */
        @Override
        public boolean SupportType(eVT inNewType, boolean inExact)
        {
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

        /**
         * Has only a default branch, so each action, whatever inDVar holds, yields a new DVarBool
         * with this value.
         */
        @Override
        protected DVar DoAction(DVar inDVar, eAction inAction)
        {
        	DVar retVal;
        	switch (inAction) {
        	default:
                retVal = new DVarBool(mValue);
                break;
        	}
            return retVal;
        }

        public boolean getBoolValue()
        {
            return mValue;
        }

       @Override
       public Object getValue()
        {
            return mValue;
        }

        /**
         * Boolean.toString does not depend on locale, which is why the three string methods below
         * all return this.
         */
        @Override
		public String toString()
        {
            return Boolean.toString(mValue);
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

        @Override
        public String ToString(Locale inLocale)
        {
            return toString();
        }
    }
