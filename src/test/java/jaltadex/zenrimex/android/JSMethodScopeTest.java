package jaltadex.zenrimex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltadex.zenrimex.compatability.EnumFromInt;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scripts calling the public methods of a JSMethodScope (as the survey script calls
 * UserLogicImpl's) with the convert master's conversions, and a method that captures a
 * continuation as UserLogicImpl.StopS does.
 */
public class JSMethodScopeTest
{
	/**
	 * The rules of JSUserLogic.ConvertMasterImpl that the tests use (JSUserLogic is not in the
	 * build yet): DVar from any value DVar.Create takes, enums from numbers, int[] to and from
	 * Integer[], and a DVar to String, Integer and Double.
	 */
	static final class TestConvertMaster implements JSConvert.IConvertMaster
	{
		@Override
		public boolean CanDoConversion(Object fromObj, Class<?> to)
		{
			boolean retVal = false;
			if (fromObj != null && to != null)
			{
				if ((fromObj instanceof int[] && to == Integer[].class) || (fromObj instanceof Integer[] && to == int[].class))
				{
					retVal = true;
				}
				else if (DVar.class.isAssignableFrom(to))
				{
					DVar value = DVar.Create(fromObj);
					retVal = value != null && !value.getIsEmpty();
				}
				else if (to.isEnum())
				{
					retVal = fromObj instanceof Number && EnumFromInt.getForInt(to, ((Number) fromObj).intValue()) != null;
				}
				else if (fromObj instanceof DVar)
				{
					retVal = DVar.GeteVTForType(to) != DVar.eVT.None;
				}
			}
			return retVal;
		}

		@Override
		public Object Convert(Class<?> desiredType, Object value)
		{
			Object retVal = null;
			if (desiredType == Integer[].class)
			{
				int[] ints = (int[]) value;
				Integer[] boxed = new Integer[ints.length];
				for (int i = 0; i < ints.length; i++)
				{
					boxed[i] = ints[i];
				}
				retVal = boxed;
			}
			else if (desiredType == int[].class)
			{
				Integer[] boxed = (Integer[]) value;
				int[] ints = new int[boxed.length];
				for (int i = 0; i < boxed.length; i++)
				{
					ints[i] = boxed[i];
				}
				retVal = ints;
			}
			else if (DVar.class.isAssignableFrom(desiredType))
			{
				retVal = DVar.CastToIntNoLoss(DVar.Create(value));
			}
			else if (desiredType.isEnum())
			{
				retVal = EnumFromInt.getForInt(desiredType, ((Number) value).intValue());
			}
			else if (value instanceof DVar)
			{
				retVal = ((DVar) value).AsType(DVar.GeteVTForType(desiredType)).getValue();
			}
			return retVal;
		}

		@Override
		public boolean CanDoCompare(Object l, Object r)
		{
			return false;
		}

		@Override
		public int Compare(Object l, Object r)
		{
			return 0;
		}
	}

	/**
	 * Stands in for UserLogicImpl: each public method becomes a global function of the script.
	 */
	public static class TestScope extends JSMethodScope
	{
		private static final long serialVersionUID = 1L;

		public String SetAnswer(int inQuesIdx, DVar inValue)
		{
			return inQuesIdx + ":" + inValue.getType() + ":" + inValue;
		}

		public String SetAnswer(int inQuesIdx, int inIterIdx, DVar inValue)
		{
			return inQuesIdx + "/" + inIterIdx + ":" + inValue.getType() + ":" + inValue;
		}

		public String FontName(eFontSize inSize)
		{
			return inSize.name();
		}

		public String Pick(int inValue)
		{
			return "int";
		}

		public String Pick(String inValue)
		{
			return "String";
		}

		public int Twice(int inValue)
		{
			return inValue * 2;
		}

		public int[] GetCodes()
		{
			return new int[] { 3, 4 };
		}

		public String Boxed(Integer[] inValues)
		{
			return Arrays.toString(inValues);
		}

		public int Sum(int... inValues)
		{
			int retVal = 0;
			for (int value : inValues)
			{
				retVal += value;
			}
			return retVal;
		}

		public String Join(int inQuesIdx, DVar... inValues)
		{
			StringBuilder sb = new StringBuilder().append(inQuesIdx);
			for (DVar value : inValues)
			{
				sb.append(',').append(value.getType()).append('=').append(value);
			}
			return sb.toString();
		}

		public DVar[] ToDVarArray(NativeArray inArray)
		{
			return (DVar[]) JSConvert.coerceType(DVar[].class, inArray);
		}

		/** As UserLogicImpl.Date(String): takes the name of the standard Date. */
		public String Date(String inDate)
		{
			return "java:" + inDate;
		}

		public DVar Answer(int inQuesIdx)
		{
			return DVar.Create(inQuesIdx * 10);
		}

		/** As UserLogicImpl.StopS: suspends the script; resuming returns the resume value. */
		public Object StopS()
		{
			Context cx = Context.enter();
			try
			{
				ContinuationPending pending = cx.captureContinuation();
				pending.setApplicationState(1);
				throw pending;
			}
			finally
			{
				Context.exit();
			}
		}
	}

	private Context mContext;
	private TestScope mScope;
	private JSConvert.IConvertMaster mFormerMaster;

	@Before
	public void setUp()
	{
		EnumFromInt.Init();
		mFormerMaster = JSConvert.GetConvertMaster();
		JSConvert.SetConvertMaster(new TestConvertMaster());
		mContext = Context.enter();
		mContext.setOptimizationLevel(-1);
		mScope = new TestScope();
		mContext.initStandardObjects(mScope);
		mScope.MyDefineAll(TestScope.class, ScriptableObject.DONTENUM);
	}

	@After
	public void tearDown()
	{
		Context.exit();
		JSConvert.SetConvertMaster(mFormerMaster);
	}

	private Object Eval(String inScript)
	{
		return Context.jsToJava(mContext.evaluateString(mScope, inScript, "test", 1, null), Object.class);
	}

	@Test
	public void numbersAndStringsBecomeDVarArguments()
	{
		assertEquals("3:Int:7", Eval("SetAnswer(3, 7)"));
		assertEquals("3:Deci:7.5", Eval("SetAnswer(3, 7.5)"));
		assertEquals("3:Str:ab", Eval("var s = 'a'; SetAnswer(3, s + 'b')"));
		assertEquals("2/1:Int:5", Eval("SetAnswer(2, 1, 5)"));
		// a DVar returned by one method goes back unchanged
		assertEquals("3:Int:40", Eval("SetAnswer(3, Answer(4))"));
	}

	@Test
	public void numbersBecomeEnumArguments()
	{
		assertEquals("Largest", Eval("FontName(8)"));
		try
		{
			Eval("FontName(1)");
			fail("no eFontSize has the value 1");
		}
		catch (EvaluatorException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("FontName"));
		}
	}

	@Test
	public void overloadsAreChosenByArgumentType()
	{
		assertEquals("int", Eval("Pick(1)"));
		assertEquals("String", Eval("Pick('1')"));
		// a DVar reaches an int parameter through the master (DVar.AsType)
		assertEquals(80, ((Number) Eval("Twice(Answer(4))")).intValue());
	}

	@Test
	public void arraysConvert()
	{
		assertEquals("[3, 4]", Eval("Boxed(GetCodes())"));
		assertEquals("[1, 2]", Eval("Boxed([1, 2])"));
		assertEquals(6, ((Number) Eval("Sum(1, 2, 3)")).intValue());
		assertEquals(0, ((Number) Eval("Sum()")).intValue());
		assertEquals(7, ((Number) Eval("Sum(GetCodes())")).intValue());
		assertEquals("1,Int=2,Str=x", Eval("Join(1, 2, 'x')"));
		DVar[] values = (DVar[]) Eval("ToDVarArray([1, 'x', 2.5])");
		assertEquals(3, values.length);
		assertEquals(DVar.eVT.Int, values[0].getType());
		assertEquals(DVar.eVT.Str, values[1].getType());
		assertEquals(DVar.eVT.Deci, values[2].getType());
	}

	@Test
	public void functionsAreNotEnumerableAndGiveScriptValues()
	{
		assertEquals(Boolean.FALSE, Eval("var found = false; for (var k in this) { if (k == 'SetAnswer') found = true; } found"));
		assertEquals("function", Eval("typeof SetAnswer"));
		assertEquals("string number object", Eval("typeof Pick(1) + ' ' + typeof Twice(1) + ' ' + typeof Answer(1)"));
		assertEquals(Boolean.TRUE, Eval("Pick(1) === 'int' && Pick(1).length == 3"));
		assertNotNull(mScope.get("StopS", mScope));
	}

	@Test
	public void aStandardFunctionOfTheSameNameStaysUsable()
	{
		assertEquals("java:2020-01-02", Eval("Date('2020-01-02')"));
		assertEquals(2021, ((Number) Eval("new Date(2021, 0, 2).getFullYear()")).intValue());
		assertEquals(Boolean.TRUE, Eval("new Date() instanceof Date && typeof Date.now() == 'number' && typeof Date() == 'string'"));
		assertEquals("y", Eval("Date.prototype.extra = function() { return 'y'; }; new Date().extra()"));
	}

	@Test
	public void aMethodCapturesAContinuationAndTheScriptResumes()
	{
		mContext.evaluateString(mScope, "var log = ''; function Nav() { log += 'a'; var r = StopS(); log += 'b' + r; return log; }", "test", 1, null);
		Function nav = (Function) mScope.get("Nav", mScope);
		ContinuationPending pending = null;
		try
		{
			mContext.callFunctionWithContinuations(nav, mScope, new Object[] {});
			fail("StopS suspends the script");
		}
		catch (ContinuationPending ex)
		{
			pending = ex;
		}
		assertEquals(1, pending.getApplicationState());
		assertEquals("a", Eval("log"));

		Object result = mContext.resumeContinuation(pending.getContinuation(), mScope, pending.getApplicationState());
		assertEquals("ab1", Context.toString(result));
	}

	@Test
	public void coerceTypeUsesTheMasterAndRhino()
	{
		assertArrayEquals(new Integer[] { 1, 2 }, (Integer[]) JSConvert.coerceType(Integer[].class, new int[] { 1, 2 }));
		assertEquals(eFontSize.XLarge, JSConvert.coerceType(eFontSize.class, 14.0));
		assertEquals("5", JSConvert.coerceType(String.class, 5));
		assertNull(JSConvert.coerceType(DVar.class, null));
	}
}
