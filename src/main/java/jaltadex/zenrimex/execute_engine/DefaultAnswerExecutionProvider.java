/*
 * Wraps an IAnswer for one execution so that its text styling (colour, bold, italic, underline)
 * can be overridden. A null override means "use the answer's value", so each getter falls back to
 * mAnswer until a setter is called. ResetTextProps clears all overrides at once. Range, precision,
 * scale and before/after text cannot be overridden and are read from the answer on every call.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.IAnswerExecutionProviderWritable;

public class DefaultAnswerExecutionProvider implements IAnswerExecutionProviderWritable
{
	private IAnswer mAnswer;
	/**
	 * The four boxed fields use null to mean no override; ResetTextProps restores that state.
	 */
	private Integer mDisplayColor = null;
	private Boolean mUseBold = null;
	private Boolean mUseItalic = null;
	private Boolean mUseUnderline = null;
	   
	public DefaultAnswerExecutionProvider(IAnswer inAnswer)
	{
		mAnswer= inAnswer;		
	}

	@Override
	public void ResetTextProps()
	{
		this.mDisplayColor = null;
		this.mUseBold = null;
		this.mUseItalic = null;
		this.mUseUnderline = null;
	}

	@Override
	public int getDisplayColor()
	{		
		// For example, after setDisplayColor(5) this returns 5 whatever the answer holds, and
		// after ResetTextProps it returns the answer's colour again.
		return  this.mDisplayColor != null ? this.mDisplayColor.intValue() : mAnswer.getDisplayColor();
	}

	@Override
	public boolean getUseBold()
	{		
		return  this.mUseBold != null ?  this.mUseBold.booleanValue() : mAnswer.getUseBold();
	}

	@Override
	public boolean getUseItalic()
	{		
		return  this.mUseItalic != null ?  this.mUseItalic.booleanValue() : mAnswer.getUseItalic();	
	}

	@Override
	public boolean getUseUnderline()
	{		
		return  this.mUseUnderline != null ?  this.mUseUnderline.booleanValue() : mAnswer.getUseUnderline();
	}

	/**
	 * Read from the answer on each call, so changes to the answer show through immediately.
	 */
	@Override
	public double getOtherSpecRangeMin()
	{	
		return  mAnswer.getOtherSpecRangeMin();
	}

	@Override
	public double getOtherSpecRangeMax()
	{		
		return  mAnswer.getOtherSpecRangeMax();
	}

	@Override
	public boolean getOtherSpecRangeMinEnable()
	{		
		return  mAnswer.getOtherSpecRangeMinEnable();
	}

	@Override
	public boolean getOtherSpecRangeMaxEnable()
	{		
		return  mAnswer.getOtherSpecRangeMaxEnable();
	}

	@Override
	public boolean getOtherSpecAllowNull()
	{		
		return mAnswer.getOtherSpecAllowNull();
	}

	@Override
	public void setDisplayColor(int inColor)
	{		
		// Autoboxed, so even a colour of 0 counts as a set override.
		mDisplayColor = inColor;		
	}

	@Override
	public void setUseBold(boolean inValue)
	{		
		mUseBold =inValue;		
	}

	@Override
	public void setUseItalic(boolean inValue)
	{		
		mUseItalic =inValue;		
	}

	@Override
	public void setUseUnderline(boolean inValue)
	{
		mUseUnderline = inValue;		
	}

	@Override
	public int getOtherSpecNumericPrecision()
	{		
		return mAnswer.getOtherSpecNumericPrecision();
	}

	@Override
	public int getOtherSpecNumericScale()
	{
		return mAnswer.getOtherSpecNumericScale();
	}

	@Override
	public String getBeforeText()
	{		
		return mAnswer.getBeforeText();
	}

	@Override
	public String getAfterText()
	{	
		return mAnswer.getAfterText();
	}

}
