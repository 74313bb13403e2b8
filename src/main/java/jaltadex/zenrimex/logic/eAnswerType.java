/*
 * Answer value types whose codes are their declaration positions, so inserting or reordering
 * constants changes every stored code.
 */
package jaltadex.zenrimex.logic;

public enum eAnswerType implements IJaltadexEnum
{
	None,
	String, 
	MultiString,
	Decimal,
	MultiDecimal,
	Int,
	MultiInt,
	Answer,
	MultiAnswer,
	DateTime,	
    MultiDateTime, 
    Bool,
    MultiBool, 
    MultiMultiAnswer,
    ValueDisplay, 
    MultiMultiDecimal,
    PositionTopicsOnImage;
    
    public int getValue()
    {
    	return this.ordinal();
    }
    
    /**
     * Indexes values() directly, so forValue(5) gives Int, and any code outside 0..16 throws
     * ArrayIndexOutOfBoundsException; it is an instance method, so it needs an existing constant
     * to call it on.
     */
    public eAnswerType forValue(int value)
    {
    	return values()[value];
    }
}
