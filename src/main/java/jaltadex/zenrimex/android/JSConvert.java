package jaltadex.zenrimex.android;

import java.lang.reflect.Array;
import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Converts script values to the Java parameter types of the methods that scripts call, with a
 * convert master for the types Rhino cannot convert on its own (JSUserLogic.ConvertMasterImpl:
 * DVar, enums from numbers, int[] and Integer[]). Rhino's own rules cover the rest.
 * <p>
 * Rhino has no such hook, so it is applied where the project calls Java: the functions that
 * JSMethodScope.MyDefineAll defines, and coerceType. Methods of Java objects that a script reaches
 * through a wrapper (obj.Method(...)) still convert with Rhino's rules only, and the master's
 * CanDoCompare and Compare are not consulted by Rhino's == and &lt;.
 */
public final class JSConvert
{
	/**
	 * Conversions (and comparisons) of script values that Rhino does not know. Values reach it as
	 * Java sees them: wrapped Java objects unwrapped, script strings as String and script dates
	 * as java.util.Date; other script objects as they are.
	 */
	public interface IConvertMaster
	{
		boolean CanDoConversion(Object fromObj, Class<?> to);

		Object Convert(Class<?> desiredType, Object value);

		boolean CanDoCompare(Object l, Object r);

		int Compare(Object l, Object r);
	}

	/** GetConversionCost result when the value cannot be converted to the type. */
	static final int kNoConversion = -1;

	// Conversion costs; the overload with the lowest sum is called.
	private static final int kCostExact = 0;
	private static final int kCostToDouble = 1;
	private static final int kCostToNumber = 2;
	private static final int kCostMaster = 3;
	private static final int kCostRhino = 4;
	private static final int kCostToObject = 5;

	private static final Object sNotConverted = new Object();

	private static volatile IConvertMaster sConvertMaster;

	private JSConvert()
	{
	}

	/**
	 * Sets the master used from now on by all scripts (one per process, as JSUserLogic registers
	 * the same instance for every survey). Null leaves Rhino's rules only.
	 */
	public static void SetConvertMaster(IConvertMaster inMaster)
	{
		sConvertMaster = inMaster;
	}

	public static IConvertMaster GetConvertMaster()
	{
		return sConvertMaster;
	}

	/**
	 * Converts a script value to inType: no change when it already is one, Rhino's rules for
	 * numbers, then the convert master, then a script array element by element (so a script
	 * array becomes a DVar[]), then Rhino's rules. Throws Rhino's EvaluatorException when nothing
	 * converts it.
	 */
	public static Object coerceType(Class<?> inType, Object inValue)
	{
		Object value = ToJavaValue(inValue);
		if (value == null || value == Undefined.instance || inType == Object.class)
		{
			return Context.jsToJava(inValue, inType);
		}
		Class<?> boxed = Boxed(inType);
		if (boxed.isInstance(value))
		{
			return value;
		}
		if (value instanceof Number && Number.class.isAssignableFrom(boxed))
		{
			return Context.jsToJava(value, inType);
		}

		Object retVal = MasterConvert(value, inType);
		if (retVal == sNotConverted)
		{
			if (inValue instanceof NativeArray && inType.isArray())
			{
				retVal = ArrayConvert(inType, (NativeArray) inValue);
			}
			else
			{
				retVal = Context.jsToJava(inValue, inType);
			}
		}
		return retVal;
	}

	/**
	 * How well a script value fits inType, in the order coerceType tries the conversions: 0 for
	 * a value of that type, up to kCostToObject for a parameter of type Object;
	 * kNoConversion when it does not convert.
	 */
	static int GetConversionCost(Object inValue, Class<?> inType)
	{
		int retVal;
		Object value = ToJavaValue(inValue);
		if (value == null)
		{
			retVal = inType.isPrimitive() ? kNoConversion : kCostExact;
		}
		else if (value == Undefined.instance)
		{
			retVal = NativeJavaObject.canConvert(inValue, inType) ? kCostRhino : kNoConversion;
		}
		else if (inType == Object.class)
		{
			retVal = kCostToObject;
		}
		else if (Boxed(inType).isInstance(value))
		{
			retVal = kCostExact;
		}
		else if (value instanceof Number && Number.class.isAssignableFrom(Boxed(inType)))
		{
			retVal = Boxed(inType) == Double.class ? kCostToDouble : kCostToNumber;
		}
		else if (MasterCanConvert(value, inType))
		{
			retVal = kCostMaster;
		}
		else if (inValue instanceof NativeArray && inType.isArray())
		{
			retVal = kCostRhino;
		}
		else
		{
			retVal = NativeJavaObject.canConvert(inValue, inType) ? kCostRhino : kNoConversion;
		}
		return retVal;
	}

	/**
	 * The value as Java sees it: wrapped Java objects unwrapped, script strings as String and
	 * script dates as java.util.Date. Other values are returned as they are.
	 */
	static Object ToJavaValue(Object inValue)
	{
		Object retVal = inValue;
		if (inValue instanceof Wrapper)
		{
			retVal = ((Wrapper) inValue).unwrap();
		}
		else if (inValue instanceof CharSequence)
		{
			retVal = inValue.toString();
		}
		else if (inValue instanceof Scriptable && "Date".equals(((Scriptable) inValue).getClassName()))
		{
			retVal = Context.jsToJava(inValue, Date.class);
		}
		return retVal;
	}

	/**
	 * True when the master converts the value to inType, or, for a primitive inType, to its boxed
	 * type (so a DVar reaches an int parameter through DVar.AsType). A master that throws counts
	 * as no.
	 */
	private static boolean MasterCanConvert(Object inValue, Class<?> inType)
	{
		IConvertMaster master = sConvertMaster;
		return master != null && (CanDoConversion(master, inValue, inType)
				|| (inType.isPrimitive() && CanDoConversion(master, inValue, Boxed(inType))));
	}

	private static boolean CanDoConversion(IConvertMaster inMaster, Object inValue, Class<?> inType)
	{
		boolean retVal;
		try
		{
			retVal = inMaster.CanDoConversion(inValue, inType);
		}
		catch (RuntimeException ex)
		{
			retVal = false;
		}
		return retVal;
	}

	/**
	 * The master's conversion, or sNotConverted when it has none (or gives null for a primitive
	 * type, which Method.invoke could not take).
	 */
	private static Object MasterConvert(Object inValue, Class<?> inType)
	{
		Object retVal = sNotConverted;
		IConvertMaster master = sConvertMaster;
		if (master != null)
		{
			if (CanDoConversion(master, inValue, inType))
			{
				Object converted = master.Convert(inType, inValue);
				if (converted != null || !inType.isPrimitive())
				{
					retVal = converted;
				}
			}
			if (retVal == sNotConverted && inType.isPrimitive() && CanDoConversion(master, inValue, Boxed(inType)))
			{
				Object converted = master.Convert(Boxed(inType), inValue);
				if (converted != null)
				{
					retVal = converted;
				}
			}
		}
		return retVal;
	}

	/**
	 * A script array as a Java array of inArrayType, each element converted by coerceType. Holes
	 * count as undefined.
	 */
	private static Object ArrayConvert(Class<?> inArrayType, NativeArray inArray)
	{
		Class<?> elementType = inArrayType.getComponentType();
		int length = (int) inArray.getLength();
		Object retVal = Array.newInstance(elementType, length);
		for (int i = 0; i < length; i++)
		{
			Object element = inArray.get(i, inArray);
			if (element == Scriptable.NOT_FOUND)
			{
				element = Undefined.instance;
			}
			Array.set(retVal, i, coerceType(elementType, element));
		}
		return retVal;
	}

	/**
	 * The wrapper class of a primitive type; other types are returned as they are.
	 */
	static Class<?> Boxed(Class<?> inType)
	{
		Class<?> retVal = inType;
		if (inType.isPrimitive())
		{
			if (inType == int.class)
			{
				retVal = Integer.class;
			}
			else if (inType == double.class)
			{
				retVal = Double.class;
			}
			else if (inType == boolean.class)
			{
				retVal = Boolean.class;
			}
			else if (inType == long.class)
			{
				retVal = Long.class;
			}
			else if (inType == float.class)
			{
				retVal = Float.class;
			}
			else if (inType == short.class)
			{
				retVal = Short.class;
			}
			else if (inType == byte.class)
			{
				retVal = Byte.class;
			}
			else if (inType == char.class)
			{
				retVal = Character.class;
			}
			else
			{
				retVal = Void.class;
			}
		}
		return retVal;
	}
}
