package jaltadex.zenrimex.logic;

public enum eQuestionType implements IJaltadexEnum {

	eqtYesNo, 
	eqtAmerican, 
	eqtNumeric, 
	eqtFreeText, 
	eqtMultiSelect, 
	eqtRating, 
	eqtScale, 
	eqtMatrix, 
	eqtMultiTopics, 
	eqtNoQuestion,// 9			
	eqtDateTime, 
	eqtCounters, 
	eqtStopper, 
	eqtMassiveMultiSelect, // 13 
	eqtExpression, 
	eqtMultiText,
	eqtMultiNumeric,
	eqtMultimedia,
	eqtMultiTopicsSelect,
	eqtGPSQuestion,
	eqtListSource,
	eqtPositionTopicsOnImage, // 21
	
	/**
	 * Count sentinel with ordinal 22; keep it last so it equals the number of real types.
	 */
	eqtNumOfTypes // 22

	; 
	
	public int getValue()
	{
		return this.ordinal();
	}

	/**
	 * Instance method from IJaltadexEnum; the receiver is ignored, so any constant can do the
	 * lookup.
	 */
	@Override
	public eQuestionType forValue(int value)
	{
		return values()[value];
	}
}
