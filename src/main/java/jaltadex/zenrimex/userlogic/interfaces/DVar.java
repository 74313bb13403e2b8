/*
 * Holds one dynamically typed scalar (string, decimal, integer, date-time, boolean or empty),
 * tagged with an eVT kind, and provides factories, conversions, arithmetic, comparison, XML
 * serialization and date helpers over it. Concrete subclasses such as DVarInt and DVarStr hold the
 * value and supply AsType and DoAction. Arithmetic and comparison share one path: TryToFixString
 * first coerces a lone string operand, a common kind is looked up in kArithemtic or kCompare, both
 * sides are converted with AsType, and the work goes to DoAction or Comparable.compareTo.
 * ToXmlElement writes the kind and value as T and V child elements, and FromXmlElement reads them
 * back. Serialize and Deserialize wrap that pair around a whole string.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.text.DateFormat;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.SmartDate;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.SurveyQuestion;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mozilla.javascript.Helper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DVar
{
    /**
     * Value kinds. The numbers index rows and columns of kArithemtic and kCompare, so None through
     * Bool must stay 0 to 5 in this order; Last (6) lies outside both tables.
     */
    public static enum eVT
    {
        None(0), Str(1), Deci(2), Int(3), DaTi(4), Bool(5), Last(6);
        
        /**
         * Numeric code returned by getValue and used as a table index.
         */
        private int intValue;   
        private static java.util.HashMap<Integer, eVT> mappings;

        /**
         * The map has to be created lazily. Enum constants are constructed before the enum's other
         * static initializers run, so a field initializer on mappings would not yet exist when the
         * constructors call put.
         */
        private static synchronized java.util.HashMap<Integer, eVT> getMappings()
        {
          if (mappings == null)
          {
            mappings = new java.util.HashMap<Integer, eVT>();
          }
          return mappings;
        }

        private eVT(int value)
        {
          intValue = value;
          getMappings().put(value, this);
        }

        public int getValue()
        {
          return intValue;
        }

        /**
         * Returns null for a code with no constant, such as 7.
         */
        public static eVT forValue(int value)
        {
          return getMappings().get(value);
        }
    }
    
    /**
     * Operation selectors passed to DoAction; the value of each is simply its ordinal.
     */
    public static enum eAction
    {
        Add, Subtract, Multiply, Divide, Modulo, Incerment, Decrement, Negative;
        
        public int getValue(){ return this.ordinal(); }
        /**
         * Indexes values() directly, so a value outside 0..7 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static eAction forValue(int value) { return values()[value]; }
    }
    
    /**
     * Result kind for arithmetic, indexed [left.getValue()][right.getValue()]. A string on either
     * side gives Str, Int mixed with Deci gives Deci, and dates and booleans only combine with
     * their own kind; None means the pair is refused. The None row and column give the other
     * side's kind. Example: Int(3) with Deci(2) reads row 3, column 2, which is Deci.
     */
    private static eVT[][] kArithemtic = new eVT[][]{
        {eVT.None, eVT.Str, eVT.Deci, eVT.Int, eVT.DaTi, eVT.Bool},
        {eVT.Str, eVT.Str, eVT.Str, eVT.Str, eVT.Str, eVT.Str},
        {eVT.Deci, eVT.Str, eVT.Deci, eVT.Deci, eVT.None, eVT.None},
        {eVT.Int, eVT.Str, eVT.Deci, eVT.Int, eVT.None, eVT.None},
        {eVT.DaTi, eVT.Str, eVT.None, eVT.None, eVT.DaTi, eVT.None},
        {eVT.Bool, eVT.Str, eVT.None, eVT.None, eVT.None, eVT.Bool},
    };
    
    /**
     * Common kind for comparison. It matches the arithmetic table except that the None row and
     * column are all None, so an empty value never forms a good comparison, not even with another
     * empty value.
     */
    private static eVT[][] kCompare = new eVT[][]{
        {eVT.None, eVT.None, eVT.None, eVT.None, eVT.None, eVT.None},
        {eVT.None, eVT.Str, eVT.Str, eVT.Str, eVT.Str, eVT.Str},
        {eVT.None, eVT.Str, eVT.Deci, eVT.Deci, eVT.None, eVT.None},
        {eVT.None, eVT.Str, eVT.Deci, eVT.Int, eVT.None, eVT.None},
        {eVT.None, eVT.Str, eVT.None, eVT.None, eVT.DaTi, eVT.None},
        {eVT.None, eVT.Str, eVT.None, eVT.None, eVT.None, eVT.Bool},
    };
    
    /**
     * Kind of this value, set only by the constructor; getIsEmpty and getHasValue both read it.
     */
    private eVT mType = eVT.None;
    public eVT getType() { return mType; }
    
    protected DVar(eVT inType)
    {
        mType = inType;
    }
    
    public abstract Object getValue();
    
    /**
     * A null list gives a zero-length array. Each element goes through Create(Object), so DVar
     * elements are rebuilt from their raw values and unsupported objects become empty values.
     */
    public static DVar[] ToDVar(ArrayList<Object> inArray)
    {
        DVar[] retVal;
        
        if (inArray != null)
        {
            retVal = new DVar[inArray.size()];
        }
        else
        {
            retVal = new DVar[0];
        }
        
        int idx = 0;
        
        if (inArray != null)
        {
            for (Object o : inArray)
            {
                retVal[idx++] = Create(o);
            }
        }
        
        return retVal;
    }
    
    public final DVar ToDStr() { return new DVarStr(this.ToString()); }
    
    public static DVar Create() { return new DVarEmpty(); }
    
    public boolean getIsNumericType()
    {
        return mType == eVT.Deci || mType == eVT.Int;
    }
    
    /**
     * Returns null when the input is null or empty, or when its decimal conversion is null or
     * empty. Otherwise it returns the converted value, cast to Double.
     */
    public static Double SafeDec(DVar inVar)
    {
        Double retVal = null;
        
        if (inVar != null && !inVar.getIsEmpty())
        {
            DVar fallback = inVar.GetAsType(eVT.Deci);
            
            if (fallback != null && !fallback.getIsEmpty())
            {
                retVal = (Double)fallback.getValue();
            }
        }
        
        return retVal;
    }
    
    /**
     * Same as SafeDec, but converts to Int and casts the value to Integer.
     */
    public static Integer SafeInt(DVar inVar)
    {
        Integer retVal = null;
        
        if (inVar != null && !inVar.getIsEmpty())
        {
            DVar fallback = inVar.GetAsType(eVT.Int);
            
            if (fallback != null && !fallback.getIsEmpty())
            {
                retVal = (Integer)fallback.getValue();
            }
        }
        
        return retVal;
    }
    
    /**
     * Sets -1 before trying, so on failure the caller sees -1 together with false. Unlike
     * CastToInt, the boolean result separates a genuine -1 from a failed conversion.
     */
    public boolean SafeToInt(RefObject<Integer> outVal)
    {
        boolean retVal = false;
        
        outVal.argvalue = -1;
        
        DVar fallback = GetAsType(eVT.Int);
        
        if (fallback != null && !fallback.getIsEmpty())
        {
            outVal.argvalue = (Integer)fallback.getValue();
            retVal = true;
        }
        
        return retVal;
    }
    
    /**
     * Both spellings trim whatever the subclass's toString returns.
     */
    public String Trim() { return this.toString().trim(); }
    
    public String trim() { return this.toString().trim(); }
    
    public String ToString() { return this.toString(); }
    
    /**
     * Returns -1 when AsType(Int) does not give a DVarInt holding a value.
     */
    public final int CastToInt() 
    { 
        int retVal = -1; 
        
        DVar tempVar = AsType(eVT.Int);
        DVarInt dvi = (DVarInt)(this != null && tempVar instanceof DVarInt ? tempVar : null);
        
        if (dvi != null && dvi.getHasValue())
        {
            retVal = (Integer)dvi.getValue();
        }
        
        return retVal; 
    }
    
    /**
     * Returns false when AsType(Bool) does not give a DVarBool holding a value.
     */
    public final boolean CastToBool() 
    { 
        boolean retVal = false;
        
        DVar tempVar = AsType(eVT.Bool);
        DVarBool db = (DVarBool)(this != null && tempVar instanceof DVarBool ? tempVar : null);
        
        if (db != null && db.getHasValue())
        {
            retVal = (Boolean)db.getValue();
        }
        
        return retVal; 
    }
    
    /**
     * True only when both sides are non-null and kCompare gives a kind. The both-null flag is
     * ignored, so two nulls give false here, even though Compare treats them as equal.
     */
    public static boolean CanCompare(DVar l, DVar r)
    { 
        RefObject<eVT> compareTypeRef = new RefObject<eVT>(null);
        RefObject<Boolean> bothAreNullRef = new RefObject<Boolean>(null);
        
        return IsGoodCompare(l, r, compareTypeRef, bothAreNullRef);
    }
    
    /**
     * Returns -1 when AsType(Deci) does not give a DVarDec holding a value.
     */
    public double CastToDec() 
    { 
        double retVal = -1; 
        
        DVar tempVar = AsType(eVT.Deci);
        DVarDec dec = (DVarDec)(this != null && tempVar instanceof DVarDec ? tempVar : null);
        
        if (dec != null && dec.getHasValue())
        {
            retVal = (Double)dec.getValue();
        }
        
        return retVal; 
    }
    
    /**
     * Falls back to the current time when AsType(DaTi) does not give a DVarDateTime holding a
     * value.
     */
    public Date CastToDateTime() 
    { 
        Date retVal = new Date(); 
        
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        
        if (dt != null && dt.getHasValue())
        {
            retVal = (Date)dt.getValue();
        }
        
        return retVal; 
    }
    
    public static DVar Create(boolean inValue) { return new DVarBool(inValue); }
    public static DVar Create(int inValue) { return new DVarInt(inValue); }
    public static DVar Create(double inValue) { return new DVarDec(inValue); }
    public static DVar Create(Date inValue) { return new DVarDateTime(inValue); }
    public static DVar Create(String inValue) 
    { 
        DVar d = new DVarStr(inValue); 
        
        return d; }
    
    /**
     * Recognises primitive classes only, plus Date and String. long maps to Deci, as in
     * Create(Object). Boxed classes such as Integer.class give None; GeteVTForType handles those.
     */
    public static eVT GetDVarType(Class inType)
    {
        eVT retVal = eVT.None;
        
        if (inType == int.class || inType == short.class)
        {
            retVal = eVT.Int;
        }
        else if (inType == double.class || inType == float.class || inType == long.class)
        {
            retVal = eVT.Deci;
        }
        else if (inType == Date.class)
        {
            retVal = eVT.DaTi;
        }
        else if (inType == boolean.class)
        {
            retVal = eVT.Bool;
        }
        else if (inType == String.class)
        {
            retVal = eVT.Str;
        }
        
        return retVal;
    }
    
    public abstract String ToInvariantString();
    
    public abstract String ToLocalString();
    
    public abstract String ToString(Locale inLocale);
    
    /**
     * The conversion used by every operator and date helper. Callers here accept a null result or
     * an empty result as a failed conversion.
     */
    public abstract DVar AsType(eVT inNewType);
    
    public final int ToInt() { return CastToInt(); }
    public final double ToDec() { return CastToDec(); }
    public final String ToStr() { return ToString(); }
 
    /**
     * A null input gives null. Only a Deci value is converted, and only when CannotCastToInt
     * returns false. Every other value, including a decimal that would lose information, is
     * returned unchanged.
     */
    public static DVar CastToIntNoLoss(DVar inDVar)
    {
        DVar retVal = null;
    
        if (inDVar != null)
        {
            if (inDVar.getType() == eVT.Deci)
            {
                DVarDec ddec = (DVarDec)(inDVar instanceof DVarDec ? inDVar : null);
                
                // convert the decimal only if it does not lose information
                if (ddec != null && !ddec.CannotCastToInt())
                {
                    retVal = ddec.AsType(eVT.Int);
                }
                else
                {
                    retVal = inDVar;
                }
            }
            else
            {
                retVal = inDVar;
            }
        }
        
        return retVal;
    }
    
    /**
     * Picks the wrapper by exact runtime class through getClass(). A subclass of a listed class
     * therefore does not match, except SmartDate, which is accepted alongside Date. null gives an
     * empty value.
     */
    public static DVar Create(Object inValue)
    {
        DVar retVal = null;
        
        if (inValue == null)
        {
            retVal = Create();
        }
        else if (inValue instanceof DVar)
        {
            // Builds a new wrapper from the other DVar's raw value rather than sharing the
            // instance.
            retVal = Create(((DVar)inValue).getValue());
        }
        else if (inValue instanceof SurveyQuestion)
        {
            // A question is represented by its index.
            retVal = Create(((SurveyQuestion)inValue).getIndex());
        }
        else
        {
            try
            {
                if (inValue.getClass() == Integer.class)
                {
                    retVal = new DVarInt((Integer)inValue);
                }
                else if (inValue.getClass() == Short.class)
                {
                    retVal = new DVarInt(((Short)inValue).shortValue());
                }
                else if (inValue.getClass() == Double.class)
                {
                    retVal = new DVarDec((Double)inValue);
                }
                else if (inValue.getClass() == Long.class)
                {
                    // Long becomes a decimal, so magnitudes above 2^53 may not be exact.
                    retVal = new DVarDec(((Long)inValue).doubleValue());
                }
                else if (inValue.getClass() == Float.class)
                {
                    retVal = new DVarDec(((Float)inValue).doubleValue());
                }
                else if (inValue.getClass() == String.class)
                {
                    retVal = Create((String)inValue);
                }
                else if (inValue.getClass() == Boolean.class)
                {
                    retVal = new DVarBool((Boolean)inValue);
                }
                else if (inValue.getClass() == Date.class || inValue.getClass() == SmartDate.class)
                {
                    retVal = new DVarDateTime((Date)inValue);
                }
                else if (inValue instanceof Enum)
                {
                    // Starts from the ordinal. If the enum has a public getValue method, its
                    // Integer result replaces the ordinal; any reflection failure keeps the
                    // ordinal. For example, eVT.Bool gives 5.
                    int value = ((Enum)inValue).ordinal();
                    try
                    {
                	Method method = inValue.getClass().getMethod("getValue");
                	value = (Integer) method.invoke(inValue);
                    }
                    catch (Exception e) {}
                    retVal = new DVarInt(value);
                }
                else
                {
                    // Any other class gives an empty value rather than null.
                    retVal = new DVarEmpty();
                }
            }
            catch (Exception ex)
            {
                ex.toString();
            }
        }
        
        return  retVal;
    }
    
    // tag names used in the XML form
    private static final String cDVarValue = "V";
    private static final String cDVarType = "T";
    
    /**
     * Rebuilds a value from an element shaped like ToXmlElement's output, for example a T child
     * holding "Int" and a V child holding "42". A null element, a missing or None type, or a value
     * that fails to parse all yield an empty value.
     */
    public static DVar FromXmlElement(Element element)
    {
        DVar retVal = Create();
        
        if (element != null)
        {
            eVT type = eVT.None;
            String value = "";
            
            NodeList children = element.getChildNodes();
            
            for (int j = 0; j < children.getLength(); j++) 
            {
                // Only direct element children count; text nodes and deeper descendants are
                // skipped.
                if (children.item(j).getNodeType() == Node.ELEMENT_NODE &&
                    children.item(j).getParentNode() == element)
                {
                    // Accepts both the short tag names and the DVar-prefixed ones. If a tag
                    // repeats, the last one wins.
                    if (children.item(j).getNodeName().equals(cDVarType) || 
                        children.item(j).getNodeName().equals("DVar" + cDVarType))
                    {
                        String name = (children.item(j).getChildNodes().item(0).getNodeValue());
                        // valueOf needs the exact constant name, as written by mType.toString() on
                        // output, such as "Deci".
                        type = eVT.valueOf(name);
                    }
                    else if ((children.item(j).getNodeName().equals(cDVarValue) ||
                              children.item(j).getNodeName().equals("DVar" + cDVarValue)) &&
                              children.item(j).getChildNodes().getLength() > 0 &&
                              children.item(j).getChildNodes().item(0) != null)
                    {
                        value = children.item(j).getChildNodes().item(0).getNodeValue();
                    }
                }
            }
            
            // In every case, a parse exception is swallowed and the empty value created at the
            // start is kept.
            switch (type)
            {
                case Str:
                    retVal = Create(value);
                    break;
                case Int:
                    try
                    {
                        int valAsInt = XMLConvert.ToInt(value);
                        retVal = Create(valAsInt);
                    }
                    catch ( Exception e)
                    {
                        
                    }
                    break;
                case Bool:
                    try
                    {
                        retVal = Create(Boolean.parseBoolean(value));
                    }
                    catch ( Exception e)
                    {
                        
                    }
                    break;
                case Deci:
                    try
                    {
                        retVal = Create(XMLConvert.ToDecimal(value));
                    }
                    catch ( Exception e)
                    {
                        
                    }
                    break;
                case DaTi:
                    try
                    {
                        // The text is a long count that Utils.FromNETTime turns back into a Date,
                        // mirroring Utils.ToNETTime in ToXmlElement.
                        retVal = Create(Utils.FromNETTime(Long.parseLong(value), true));
                    }
                    catch (Exception e)
                    {
                        
                    }
                    break;
                default:
                    retVal = Create();
                    break;
            }
        }
        
        return retVal;
    }
    
    /**
     * Writes the value as an inName element containing a T child with the kind name and a V child
     * with the text. A null value is written as an empty value of type None.
     */
    public static void ToXmlElement(String inName, XmlWriter document,
            DVar inValue)
    {
        boolean shouldCloseTag = false;


        String type = "";
        String value = "";
        try
        {
            document.startTag(inName);
            // Set only after the start tag succeeds, so the finally block closes only a tag that
            // was actually opened and the writer stays balanced.
            shouldCloseTag = true;
            
            if (inValue == null)
            {
                inValue = DVar.Create();
            }
            

            type = inValue.mType.toString();

            switch (inValue.mType)
            {
                case DaTi:
                    // Dates are stored as the long from Utils.ToNETTime rather than as formatted
                    // text, so no locale affects the stored form.
                    Date dt = ((DVarDateTime)(inValue instanceof DVarDateTime ? inValue : null)).getDateTimeValue();
                    value = Long.toString(Utils.ToNETTime(dt, true));
                    break;
                case Deci:
                    // Uses Double.toString, so 2.5 becomes "2.5" and ten million becomes "1.0E7";
                    // XMLConvert.ToDecimal has to read that form back.
                    value = Double.toString(((DVarDec) inValue).getDblValue());
                    break;
                default:
                    // Other kinds store the subclass's toString.
                    value = inValue.toString();
                    break;
            }
            
            document.Add(cDVarType, type);
            document.Add(cDVarValue, value);
        }
        catch (Exception e)
        {
            // Failures are logged, not rethrown, so the caller cannot tell that the output is
            // incomplete.
            Logger.LogException(String.format("DVar::ToXmlElement Type[%1$s], Value[%2$s]", type, value), e);
        }
        finally
        {
            if (shouldCloseTag)
            {
                try
                {
                    document.endTag(inName);
                }
                catch (Exception e)
                {
                    Logger.LogException("DVar::ToXmlElement: ", e);
                }
            }
        }
    }
    
    /**
     * Wraps the value in a "root" element. Returns null if writing fails.
     */
    public static String Serialize(DVar inVar)
    {
        String result = null;
        try {

                XmlWriter writer = new XmlWriter();
                ToXmlElement("root", writer, inVar);
                writer.endDocument();
                result = writer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The inverse of Serialize. The string is turned into bytes in the platform default charset
     * and parsed with DOM, and the root element goes to FromXmlElement, which ignores the
     * element's name. A null string or a parse failure gives an empty value.
     */
    public static DVar Deserialize(String inStr)
    {
        DVar result = Create();

        if (inStr != null)
        {
                try {
                ByteArrayInputStream stream = new ByteArrayInputStream(inStr.getBytes());
                Document doc = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(stream);
                result = FromXmlElement(doc.getDocumentElement());

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }
    
    /**
     * Always the opposite of getIsEmpty.
     */
    public boolean getHasValue()
    {
        return mType != eVT.None;
    }
    
    /**
     * A non-DVar argument is first wrapped by Create(Object), so equals(5) compares against an Int
     * 5. When Compare marks the pair as not comparable, the result falls back to Object.equals
     * identity on the original argument. Two distinct empty values hit that fallback, because
     * kCompare has no kind for None.
     */
    public boolean equals(Object obj)
    {
        DVar other;
        
        if (obj instanceof DVar)
        {
            other = (DVar)obj;
        }
        else
        {
            other = Create(obj);
        }

        RefObject<Boolean> isBad = new RefObject<Boolean>(false);

        boolean retVal;
        if (Compare(this, other, isBad) == 0)
        {
        	retVal = true;
        }
        else
        {
        	retVal = false;
        }
        
        if (isBad.argvalue)
        {
            retVal = super.equals(obj);
        }
        
        return retVal;
    }
    /**
     * Identity hash inherited from Object.
     */
    public int hashCode()
    {
    	return super.hashCode();
    }
    
    public boolean getIsEmpty() 
    { 
        return mType == eVT.None; 
    }
    
    public DVar GetAsType(eVT inNewType)
    {
    	return AsType(inNewType);
    }
    
    /**
     * outBothAreNull is set when both sides are null, or when one side is null and the other is
     * empty. The method returns true only when both sides are non-null and kArithemtic gives a
     * kind other than None.
     */
    private static boolean IsGoodArith(DVar left, DVar right, RefObject<eVT> outArithType, RefObject<Boolean> outBothAreNull)
    {
        boolean leftIsNotNull = left != null;
        boolean rightIsNotNull = right != null;
        boolean retVal = leftIsNotNull && rightIsNotNull;
        
        if ((!leftIsNotNull && !rightIsNotNull) || (!leftIsNotNull && right.getIsEmpty()) || (!rightIsNotNull && left.getIsEmpty()))
        {
            outBothAreNull.argvalue = true;
        }
        else
        {
            outBothAreNull.argvalue = false;
        }
    
        outArithType.argvalue = eVT.None;
    
        if (retVal)
        {
            outArithType.argvalue = kArithemtic[left.mType.getValue()][right.mType.getValue()];
        }
    
        return (retVal ? (outArithType.argvalue != eVT.None) : false);
    }
    
    private static boolean IsGoodCompare(DVar left, DVar right, RefObject<eVT> outCompareType, RefObject<Boolean> outBothAreNull)
    {
        boolean leftIsNotNull = left != null;
        boolean rightIsNotNull = right != null;
        boolean retVal = leftIsNotNull && rightIsNotNull;
    
        // The condition holds when both sides are null, when left is null and right is empty, or
        // when left is empty and right is null. Two non-null empty values do not set it.
        if ((!leftIsNotNull && !rightIsNotNull) || (!leftIsNotNull && (right.getIsEmpty() || !rightIsNotNull)) || ((!leftIsNotNull || left.getIsEmpty()) && !rightIsNotNull))
        {
            outBothAreNull.argvalue = true;
        }
        else
        {
            outBothAreNull.argvalue = false;
        }
    
        outCompareType.argvalue = eVT.None;
    
        if (retVal)
        {
            outCompareType.argvalue = kCompare[left.mType.getValue()][right.mType.getValue()];
        }
    
        return (retVal ? (outCompareType.argvalue != eVT.None) : false);
    }
    
    /**
     * Returns a negative, zero or positive order. A pair with no common kind sets outIsBad and
     * returns 0, so callers must check the flag. The both-null case returns 0 and is not marked
     * bad.
     */
    public static int Compare(DVar left, DVar right, RefObject<Boolean> outIsBad)
    {
        int retVal = 0;
    
        RefObject<DVar> leftRef = new RefObject<DVar>(left);
        RefObject<DVar> rightRef = new RefObject<DVar>(right);
    
        // Coercing a lone string first means a string "10" against Int 9 compares numerically, 10
        // > 9, when the string converts. Without the coercion, the Str row would compare the texts
        // "10" and "9", and "10" would come first.
        TryToFixString(leftRef, rightRef);
        
        left = leftRef.argvalue;
        right = rightRef.argvalue;
        // Code 0 is None.
        RefObject<eVT> compareType = new RefObject<eVT>(eVT.forValue(0));
        RefObject<Boolean> bothAreNull = new RefObject<Boolean>(false);
    
        outIsBad.argvalue = !IsGoodCompare(left, right, compareType, bothAreNull) && !bothAreNull.argvalue;
    
        if (!outIsBad.argvalue && !bothAreNull.argvalue)
        {
            DVar newLeft = left.AsType(compareType.argvalue), newRight = right.AsType(compareType.argvalue);
    
            // doubles that Helper.eqDouble deems equal compare as equal
            if(newLeft.getValue() instanceof Double && newRight.getValue() instanceof Double && Helper.eqDouble((Double)newLeft.getValue(), (Double)newRight.getValue()))
            {
		return 0;
            }
            else
            {
            	// Non-double kinds use the left converted value's compareTo against the right
            	// converted value.
            	Comparable com = (Comparable)(newLeft.getValue() instanceof Comparable ? newLeft.getValue() : null);
            	retVal = com.compareTo(newRight.getValue());
            }
        }
    
        return (bothAreNull.argvalue ? 0 : retVal);
    }
    
    /**
     * Follows the same coercion and lookup steps as Compare, but uses kArithemtic. A good pair
     * returns DoAction's result on both operands converted to the table's kind. A refused pair
     * returns an empty value. The both-null case returns null.
     */
    private static DVar DoArith(DVar left, DVar right, eAction inAction)
    {
        boolean isBad = false;
        eVT compareType = eVT.forValue(0);
        boolean bothAreNull = false;
        DVar retVal = null;
        
        RefObject<DVar> leftRef = new RefObject<DVar>(left);
        RefObject<DVar> rightRef = new RefObject<DVar>(right);
    
        TryToFixString(leftRef, rightRef);
        
        left = leftRef.argvalue;
        right = rightRef.argvalue;
        
        RefObject<eVT> compareTypeRef = new RefObject<eVT>(compareType);
        RefObject<Boolean> bothAreNullRef = new RefObject<Boolean>(bothAreNull);
        
        if (!IsGoodArith(left, right, compareTypeRef, bothAreNullRef))
        {
            isBad = true;
        }
        
        compareType = compareTypeRef.argvalue;
        bothAreNull = bothAreNullRef.argvalue;
    
        if (!isBad && !bothAreNull)
        {
            DVar newLeft = left.AsType(compareType), newRight = right.AsType(compareType);
    
            retVal = newLeft.DoAction(newRight, inAction);
        }
        else if (!bothAreNull)
        {
            retVal = DVar.Create();
        }
    
        return retVal;
    }
    /**
     * When exactly one side is a string, tries converting that string to the other side's kind.
     * The replacement is kept only if it is non-null and not None; otherwise the string stays and
     * the tables treat the pair as Str. Two strings, or a null on either side, are left alone.
     */
    private static void TryToFixString(RefObject<DVar> left, RefObject<DVar> right)
    {
        DVar other;
        
        if (left.argvalue != null && right.argvalue != null)
        {
            if (left.argvalue.getType() == eVT.Str && right.argvalue.getType() != eVT.Str)
            {
                other = left.argvalue.AsType(right.argvalue.getType());
                
                if (other != null && other.getType() != eVT.None)
                {
                    left.argvalue = other;
                }
                
            }
            else if (right.argvalue.getType() == eVT.Str && left.argvalue.getType() != eVT.Str)
            {
                other = right.argvalue.AsType(left.argvalue.getType());
                
                if (other != null && other.getType() != eVT.None)
                {
                    right.argvalue = other;
                }
            }
        }
    }
    
    /**
     * An out-of-range start gives an empty value instead of an exception.
     */
    public DVar Substring(int startIndex)
    {
        DVar retVal;
        
        try
        {
            retVal = Create(this.toString().substring(startIndex));
        }
        catch (Exception e)
        {
            retVal = Create();
        }
        
        return retVal;
    }
    
    /**
     * length counts characters from startIndex and is not an end index. For "abcdef", (2, 3) gives
     * "cde", while (4, 5) reaches past the end and gives an empty value.
     */
    public DVar Substring(int startIndex, int length)
    {
        DVar retVal;
        
        try
        {
            retVal = Create(this.toString().substring(startIndex, startIndex + length));
        }
        catch (Exception e)
        {
            retVal = Create();
        }
        
        return retVal;
    }
    
    public int getLength()
    {
        return this.toString().length();
    }
    
    public static boolean IsNullOrEmpty(DVar inVar)
    {
        return (inVar == null || inVar.getIsEmpty());
    }
    
    public boolean IsAllDigits()
    {
        return DoIsAllDigits(this.toString());
    }
    
    /**
     * Null or "" gives false. Character.isDigit also accepts non-ASCII digits, while "-1" and
     * "1.5" give false.
     */
    public static boolean DoIsAllDigits(String inTest)
    {
        boolean retVal = false;
        
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inTest))
        {
            retVal = true;
            
            for (int i = 0 ; i < inTest.length() ; i++)
            {
                if (!Character.isDigit(inTest.charAt(i)))
                {
                    retVal = false;
                    break;
                }
            }
        }
        
        return retVal;
    }
    
    // Operators
    public static DVar OpAddition(DVar left, DVar right)
    {
        return DoArith(left, right, eAction.Add);
    }
    
    public static DVar OpSubtraction(DVar left, DVar right)
    {
        return DoArith(left, right, eAction.Subtract);
    }
    
    public static DVar OpMultiply(DVar left, DVar right)
    {
        return DoArith(left, right, eAction.Multiply);
    }
    
    public static DVar OpDivision(DVar left, DVar right)
    {
        return DoArith(left, right, eAction.Divide);
    }
    
    public static DVar OpModulus(DVar left, DVar right)
    {
        return DoArith(left, right, eAction.Modulo);
    }
    
    // Compare and equal
    public static boolean OpLessThan(DVar left, DVar right)
    {
        // The ordering operators return false whenever Compare marks the pair as not comparable,
        // not only when the order does not match.
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
    
        return (Compare(left, right, isBadRef) < 0) && !isBadRef.argvalue;
    }
    
    public static boolean OpGreaterThan(DVar left, DVar right)
    {
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
        
        return (Compare(left, right, isBadRef) > 0) && !isBadRef.argvalue;
    }
    
    public static boolean OpLessThanOrEqual(DVar left, DVar right)
    {
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
    
        return (Compare(left, right, isBadRef) <= 0) && !isBadRef.argvalue;
    }
    
    public static boolean OpGreaterThanOrEqual(DVar left, DVar right)
    {
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
    
        return (Compare(left, right, isBadRef) >= 0) && !isBadRef.argvalue;
    }
    
    public static boolean OpEquality(DVar left, DVar right)
    {
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
    
        // False for an incomparable pair, including two non-null empty values.
        return (Compare(left, right, isBadRef) == 0) && !isBadRef.argvalue;
    }
    
    public static boolean OpInequality(DVar left, DVar right)
    {
        boolean isBad = false;
        RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
    
        // True for an incomparable pair, so this is always the exact negation of OpEquality.
        return (Compare(left, right, isBadRef) != 0) || isBadRef.argvalue;
    }
    
    // Date/Time functions
    
    public DVar getDayName()
    {
        // Like every date helper below, this uses AsType(DaTi), so any value whose conversion
        // gives a DVarDateTime with a value works. Anything else yields an empty value. "EEEE" is
        // the full weekday name in the default locale.
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            retVal = Create ( android.text.format.DateFormat.format("EEEE", dt.getDateTimeValue()) );
        }
        else
        {
            retVal = Create();
        }
        
        return retVal;
    }
    
    public DVar AddYears(int inYears)
    {
    	return AddDateParts(Calendar.YEAR, inYears);
    }

    public DVar AddMonths(int iMonths)
    {
    	return AddDateParts(Calendar.MONTH, iMonths);
    }

    public DVar AddDays(int inDays)
    {
    	return AddDateParts(Calendar.DAY_OF_MONTH, inDays);
    }

    public DVar AddHours(int inHours)
    {
    	return AddDateParts(Calendar.HOUR_OF_DAY, inHours);
    }

    public DVar AddMinutes(int inMinutes)
    {
    	return AddDateParts(Calendar.MINUTE, inMinutes);
    }

    public DVar AddSeconds(int inSeconds)
    {
    	return AddDateParts(Calendar.SECOND, inSeconds);
    }
    
    /**
     * Calendar.add in the default time zone carries overflow into larger fields and clamps at
     * month end. For example, adding one month to the 31st of January lands on the last day of
     * February.
     */
    private DVar AddDateParts(int inPart, int inValue)
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
        	Calendar cal = Calendar.getInstance();
            cal.setTime(dt.getDateTimeValue());
            cal.add(inPart, inValue);
    
            retVal = DVar.Create(cal.getTime());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getDayInWeek()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // Date.getDay counts Sunday as 0, so the result runs 1 to 7 with Sunday as 1.
            retVal = DVar.Create(dt.getDateTimeValue().getDay()+1); 
        }
        else
        {
            retVal = DVar.Create();
        }
    
        return retVal;
    }
    
    public DVar getLastDayOfMonth()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            Date currDate = dt.getDateTimeValue();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currDate);
            // From any day in March: go to the 1st of March, roll to the 1st of April, then roll
            // back one day to the 31st of March. In December, roll keeps the year, so the 1st of
            // January rolls back to the 31st of December of the same year. The time of day is
            // kept.
            calendar.set(Calendar.DATE, 1);
            calendar.roll(Calendar.MONTH,1);
            calendar.roll(Calendar.DAY_OF_YEAR,-1);
            retVal = Create(calendar.getTime());
        }
        else
        {
            retVal = Create();
        }
        
        return retVal;
    }
    
    public DVar getDay()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // Day of the month, 1 to 31.
            retVal = DVar.Create(dt.getDateTimeValue().getDate());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getMonthName()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {	
            // "LLLL" asks for the stand-alone month name. If the formatter returns the pattern
            // itself unchanged, the "MMMMM" form is used instead.
            retVal = DVar.Create(android.text.format.DateFormat.format("LLLL", dt.getDateTimeValue()));
            if (DotNetToJavaStringHelper.stringsEqual(retVal.ToString(), "LLLL"))
            {
            	retVal = DVar.Create(android.text.format.DateFormat.format("MMMMM", dt.getDateTimeValue()));
            }
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getMonth()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // Date.getMonth counts from 0, so January becomes 1.
            retVal = DVar.Create(dt.getDateTimeValue().getMonth() + 1);
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getYear()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // Date.getYear counts years since 1900.
            retVal = DVar.Create(dt.getDateTimeValue().getYear() + 1900);
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getSecond()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            retVal = DVar.Create(dt.getDateTimeValue().getSeconds());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getMinute()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            retVal = DVar.Create(dt.getDateTimeValue().getMinutes());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getHour()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            retVal = DVar.Create(dt.getDateTimeValue().getHours());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getDatePart()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            Date orig = dt.getDateTimeValue();
            
            // Midnight local time on the same calendar day.
            retVal = DVar.Create(new Date(orig.getYear(), orig.getMonth(), orig.getDate()));
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    public DVar getTimePart()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // The result keeps only the time of day on a fixed base day, so time parts from
            // different dates compare by time alone.
            Date orig = dt.getDateTimeValue();
            Calendar cal = Calendar.getInstance();
            cal.setTime(orig);
            cal.clear(Calendar.ZONE_OFFSET);
            // moves the date to January 1st of year 1, keeping the time of day
            cal.set(1, 0, 1);
            retVal = DVar.Create(cal.getTime());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }

    public DVar getShortTime()
    {
        // Helper.sULInvariantLocaleNewMode chooses between Locale.US and the default locale. The
        // Invariant and Local variants below fix that choice.
        return InnerGetParts(Helper.sULInvariantLocaleNewMode, false, DateFormat.SHORT);
    }

    public DVar getShortTimeInvariant()
    {
        return InnerGetParts(true, false, DateFormat.SHORT);
    }

    public DVar getShortTimeLocal()
    {
        return InnerGetParts(false, false, DateFormat.SHORT);
    }

    public DVar getLongTime()
    {
        // The long-time getters use the FULL time style, while the long-date getters use LONG.
        return InnerGetParts(Helper.sULInvariantLocaleNewMode, false, DateFormat.FULL);
    }

    public DVar getLongTimeInvariant()
    {
        return InnerGetParts(true, false, DateFormat.FULL);
    }

    public DVar getLongTimeLocal()
    {
        return InnerGetParts(false, false, DateFormat.FULL);
    }

    public DVar getShortDate()
    {
        return InnerGetParts(Helper.sULInvariantLocaleNewMode, true, DateFormat.SHORT);
    }

    public DVar getShortDateInvariant()
    {
        return InnerGetParts(true, true, DateFormat.SHORT);
    }

    public DVar getShortDateLocal()
    {
        return InnerGetParts(false, true, DateFormat.SHORT);
    }

    public DVar getLongDate()
    {
        return InnerGetParts(Helper.sULInvariantLocaleNewMode, true, DateFormat.LONG);
    }
    
    public DVar getLongDateInvariant()
    {
        return InnerGetParts(true, true, DateFormat.LONG);
    }

    public DVar getLongDateLocal()
    {
        return InnerGetParts(false, true, DateFormat.LONG);
    }
    
    /**
     * Works on boxed classes, unlike GetDVarType. Number.class itself maps to Deci. Boolean, Date,
     * Long and any other class give None.
     */
    public static eVT GeteVTForType(java.lang.Class<?> inClass)
    {
        eVT retVal = eVT.None;
        
        if (inClass == String.class)
        {
            retVal = eVT.Str;
        }
        else if (inClass == Integer.class)
        {
            retVal = eVT.Int;
        }
        else if (inClass == Double.class)
        {
            retVal = eVT.Deci;
        }
        else if (inClass == Number.class)
        {
            retVal = eVT.Deci;
        }
        
        return retVal;
    }

    public DVar getTimeZoneOffset()
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            // Date.getTimezoneOffset gives UTC minus local time in minutes for that instant, so
            // negating it makes east positive. For example, UTC+2 gives -120, which becomes 120.
            retVal = DVar.Create(-(dt.getDateTimeValue()).getTimezoneOffset());
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
    
    /**
     * Picks a date or time DateFormat in the given style, with Locale.US when invariant and the
     * default locale otherwise. It formats in the default time zone and returns the text as a
     * string value.
     */
    private DVar InnerGetParts(boolean inIsInvariant, boolean inIsDate, int inFormat)
    {
        DVar tempVar = AsType(eVT.DaTi);
        DVarDateTime dt = (DVarDateTime)(this != null && tempVar instanceof DVarDateTime ? tempVar : null);
        DVar retVal;
        
        if (dt != null && dt.getHasValue())
        {
            retVal = DVar.Create((inIsDate ? (inIsInvariant ? DateFormat.getDateInstance(inFormat, Locale.US) : DateFormat.getDateInstance(inFormat)) 
                                                           : (inIsInvariant ? DateFormat.getTimeInstance(inFormat, Locale.US) : DateFormat.getTimeInstance(inFormat))).format(dt.getDateTimeValue()));
        }
        else
        {
            retVal = DVar.Create();
        }
        
        return retVal;
    }
  
   /**
    * DoArith calls this only after both operands have been converted to the kind from kArithemtic,
    * so an implementation receives an inOther of its own kind.
    */
   protected abstract DVar DoAction(DVar inOther, eAction inAction);
   
   public abstract boolean SupportType(eVT inType, boolean inDueToCast);    

}
