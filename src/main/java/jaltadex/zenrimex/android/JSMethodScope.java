package jaltadex.zenrimex.android;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;

/**
 * A script scope whose own public Java methods scripts call as global functions (UserLogicImpl is
 * the survey script's scope). Arguments convert through JSConvert, so the convert master's
 * conversions (DVar, enums from numbers, int[] and Integer[]) apply. A String, number or boolean
 * result reaches the script as a script value; other objects wrapped by the context's
 * WrapFactory (a DVar as a Java object, an array as a Java array), void as undefined.
 */
public class JSMethodScope extends NativeObject
{
	private static final long serialVersionUID = 3466208532516935211L;

	/**
	 * Defines on this scope one function per public method name of inClass, overloads sharing the
	 * name, with the property attributes inAttributes (2 = ScriptableObject.DONTENUM). The methods
	 * run on this object; static ones on the class. Methods this class already has (those of
	 * NativeObject and Object, and MyDefineAll) are left out, so get, put or toString keep their
	 * meaning. A name already defined on the scope is replaced; when it held a function (a
	 * standard one such as Date), that function stays reachable through the new one: it runs the
	 * calls that match no method, new, and its properties (Date.now, Date.prototype).
	 * <p>
	 * The functions are called from the interpreter like any script function, so a method may
	 * call Context.captureContinuation (UserLogicImpl.StopS): the ContinuationPending it throws
	 * passes through unchanged, and resuming returns the resume value as the method's result.
	 */
	public void MyDefineAll(Class<?> inClass, int inAttributes)
	{
		LinkedHashMap<String, ArrayList<Method>> methodsByName = new LinkedHashMap<String, ArrayList<Method>>();
		for (Method method : inClass.getMethods())
		{
			if (!method.isBridge() && !method.isSynthetic() && !IsOwnMethod(method))
			{
				ArrayList<Method> methods = methodsByName.get(method.getName());
				if (methods == null)
				{
					methods = new ArrayList<Method>();
					methodsByName.put(method.getName(), methods);
				}
				methods.add(method);
			}
		}

		for (Map.Entry<String, ArrayList<Method>> entry : methodsByName.entrySet())
		{
			Method[] methods = entry.getValue().toArray(new Method[entry.getValue().size()]);
			Object former = get(entry.getKey(), this);
			Function fallback = former instanceof Function ? (Function) former : null;
			defineProperty(entry.getKey(), new JSMethods(this, entry.getKey(), methods, fallback), inAttributes);
		}
	}

	/**
	 * True for a method with the same signature in JSMethodScope (or its bases).
	 */
	private static boolean IsOwnMethod(Method inMethod)
	{
		boolean retVal;
		try
		{
			JSMethodScope.class.getMethod(inMethod.getName(), inMethod.getParameterTypes());
			retVal = true;
		}
		catch (NoSuchMethodException ex)
		{
			retVal = false;
		}
		return retVal;
	}

	/**
	 * The script function for the overloads of one method name. A call runs the overload whose
	 * parameters the arguments convert to at the lowest cost (JSConvert.GetConversionCost; an
	 * overload with a variable-argument tail costs one more). On a tie the overload with fewer
	 * parameters, then the first by signature text, wins. Calls that match no overload go to the
	 * fallback function when there is one (the function the name held before).
	 */
	static final class JSMethods extends BaseFunction
	{
		private static final long serialVersionUID = -2236587215931283720L;

		private final transient Object mTarget;
		private final String mName;
		private final transient Method[] mMethods;
		private final Function mFallback;

		JSMethods(Scriptable inScope, String inName, Method[] inMethods, Function inFallback)
		{
			mTarget = inScope;
			mName = inName;
			mMethods = inMethods;
			mFallback = inFallback;
			Arrays.sort(mMethods, new Comparator<Method>()
			{
				@Override
				public int compare(Method l, Method r)
				{
					int retVal = l.getParameterTypes().length - r.getParameterTypes().length;
					if (retVal == 0)
					{
						retVal = l.toGenericString().compareTo(r.toGenericString());
					}
					return retVal;
				}
			});
			ScriptRuntime.setFunctionProtoAndParent(this, inScope);
		}

		@Override
		public String getFunctionName()
		{
			return mName;
		}

		@Override
		public int getArity()
		{
			return mMethods[0].getParameterTypes().length;
		}

		@Override
		public int getLength()
		{
			return getArity();
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
		{
			Method method = null;
			int bestCost = JSConvert.kNoConversion;
			for (Method candidate : mMethods)
			{
				int cost = GetCallCost(candidate, args);
				if (cost != JSConvert.kNoConversion && (method == null || cost < bestCost))
				{
					method = candidate;
					bestCost = cost;
				}
			}
			if (method == null && mFallback != null)
			{
				return mFallback.call(cx, scope, thisObj, args);
			}
			if (method == null)
			{
				throw Context.reportRuntimeError(String.format("Can't find method %1$s matching arguments (%2$s)", mName, DescribeArgs(args)));
			}

			Object[] javaArgs = ConvertArgs(method, args);
			Object result;
			try
			{
				result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : mTarget, javaArgs);
			}
			catch (InvocationTargetException ex)
			{
				// A captured continuation must reach the interpreter as it was thrown.
				Throwable cause = ex.getCause();
				if (cause instanceof ContinuationPending)
				{
					throw (ContinuationPending) cause;
				}
				throw Context.throwAsScriptRuntimeEx(cause);
			}
			catch (IllegalAccessException ex)
			{
				throw Context.throwAsScriptRuntimeEx(ex);
			}

			Object retVal;
			if (method.getReturnType() == Void.TYPE)
			{
				retVal = Undefined.instance;
			}
			else if (result instanceof String || result instanceof Number || result instanceof Boolean)
			{
				// script strings, numbers and booleans, so ===, switch and .length work on them
				retVal = result;
			}
			else if (result instanceof Character)
			{
				retVal = result.toString();
			}
			else
			{
				retVal = cx.getWrapFactory().wrap(cx, scope, result, method.getReturnType());
			}
			return retVal;
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args)
		{
			return mFallback != null ? mFallback.construct(cx, scope, args) : super.construct(cx, scope, args);
		}

		@Override
		public Object get(String name, Scriptable start)
		{
			Object retVal = super.get(name, start);
			if (retVal == NOT_FOUND && mFallback != null)
			{
				retVal = mFallback.get(name, mFallback);
			}
			return retVal;
		}

		@Override
		protected Object getPrototypeProperty()
		{
			return mFallback != null ? mFallback.get("prototype", mFallback) : super.getPrototypeProperty();
		}

		/**
		 * Sum of the arguments' conversion costs for the method, or kNoConversion. A
		 * variable-argument method takes either its array as the last argument or the tail
		 * elements one by one.
		 */
		private static int GetCallCost(Method inMethod, Object[] inArgs)
		{
			Class<?>[] types = inMethod.getParameterTypes();
			int fixedCount = inMethod.isVarArgs() ? types.length - 1 : types.length;
			int retVal = JSConvert.kNoConversion;
			if (inArgs.length == types.length)
			{
				retVal = SumCosts(types, inArgs, types.length);
			}
			if (retVal == JSConvert.kNoConversion && inMethod.isVarArgs() && inArgs.length >= fixedCount)
			{
				retVal = SumCosts(types, inArgs, fixedCount);
				Class<?> elementType = types[fixedCount].getComponentType();
				for (int i = fixedCount; i < inArgs.length && retVal != JSConvert.kNoConversion; i++)
				{
					int cost = JSConvert.GetConversionCost(inArgs[i], elementType);
					retVal = cost == JSConvert.kNoConversion ? JSConvert.kNoConversion : retVal + cost;
				}
				if (retVal != JSConvert.kNoConversion)
				{
					retVal++;
				}
			}
			return retVal;
		}

		private static int SumCosts(Class<?>[] inTypes, Object[] inArgs, int inCount)
		{
			int retVal = 0;
			for (int i = 0; i < inCount && retVal != JSConvert.kNoConversion; i++)
			{
				int cost = JSConvert.GetConversionCost(inArgs[i], inTypes[i]);
				retVal = cost == JSConvert.kNoConversion ? JSConvert.kNoConversion : retVal + cost;
			}
			return retVal;
		}

		/**
		 * The arguments converted to the method's parameter types, in the form GetCallCost chose.
		 */
		private static Object[] ConvertArgs(Method inMethod, Object[] inArgs)
		{
			Class<?>[] types = inMethod.getParameterTypes();
			Object[] retVal = new Object[types.length];
			boolean asArray = inArgs.length == types.length
					&& (!inMethod.isVarArgs() || JSConvert.GetConversionCost(inArgs[types.length - 1], types[types.length - 1]) != JSConvert.kNoConversion);
			int fixedCount = asArray ? types.length : types.length - 1;
			for (int i = 0; i < fixedCount; i++)
			{
				retVal[i] = JSConvert.coerceType(types[i], inArgs[i]);
			}
			if (!asArray)
			{
				Class<?> elementType = types[fixedCount].getComponentType();
				Object tail = java.lang.reflect.Array.newInstance(elementType, inArgs.length - fixedCount);
				for (int i = fixedCount; i < inArgs.length; i++)
				{
					java.lang.reflect.Array.set(tail, i - fixedCount, JSConvert.coerceType(elementType, inArgs[i]));
				}
				retVal[fixedCount] = tail;
			}
			return retVal;
		}

		private static String DescribeArgs(Object[] inArgs)
		{
			StringBuilder sb = new StringBuilder();
			for (Object arg : inArgs)
			{
				if (sb.length() > 0)
				{
					sb.append(", ");
				}
				Object value = JSConvert.ToJavaValue(arg);
				sb.append(value == null ? "null" : value.getClass().getSimpleName());
			}
			return sb.toString();
		}
	}
}
