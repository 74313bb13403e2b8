/*
 * Names the columns kept in a question's internal-properties text and gives the value type of
 * each; the text itself is passed to InternalPropsColumn.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class QuestionInternalProps extends InternalPropsColumn {
	
	public QuestionInternalProps (String inValues) {
		super(inValues);
	}

	public enum eColumns {
		PoistionTopicsOnImageAreas,
		MultimediaQuestionLimitAttachments,
		IsRelevantForFlagByAnswerCode,
		FlagByAnswerCodeReleveantAnswerID,
		GridHeaderRowBGColor,
		GridHeaderColumnBGColor,
		GridHeaderCornerBGColor,
		GridCellBGColor,
		GridCellAltBGColor,
		GridCellSelectedBGColor,
		GridCellOSBGColor,
		GridCellOSErrorBGColor,
		GridBorderColor,
		GridBorderWidth,
		HighlightBorderColor,
		HighlightBorderWidth,
		ComboBackColor,
		HeaderAttachment,
		AnswerPanelWidth,
		CssPrefix,
		ShowSkipVideoButton,
		MultimediaCustomExtensions,
		/**
		 * Only this constant passes a type to the constructor; every other constant has Type null.
		 */
		PositionTopicsOnImageRegionFillColor(Integer.class);

		public Class Type;
		
		eColumns (Class inClass) {
			Type = inClass;
		}
		eColumns () {
			Type = null;
		}
	}

	@Override
	public Class GetColumnType(Enum inColumnEnum) {
		// Passing a constant of another enum type throws ClassCastException here.
		eColumns Column = (eColumns)inColumnEnum;
		Class retVal = null;
		
		switch (Column) {
			case HeaderAttachment:
		 		retVal = Guid.class;
		 		break;
		 		
			// Colors, the CSS prefix and the custom extensions are typed as String, so they are
			// handled as text.
			case CssPrefix:
			case ComboBackColor:
			case MultimediaCustomExtensions:
			case GridHeaderRowBGColor:
			case GridHeaderColumnBGColor:
			case GridHeaderCornerBGColor:
			case GridCellBGColor:
			case GridCellAltBGColor:
			case GridCellSelectedBGColor:
			case GridCellOSBGColor:
			case GridCellOSErrorBGColor:
			case GridBorderColor:
			case HighlightBorderColor:
			case PoistionTopicsOnImageAreas:
				retVal = String.class;
		 		break;
		 		
			case HighlightBorderWidth:
			case GridBorderWidth:
			case AnswerPanelWidth:
			case FlagByAnswerCodeReleveantAnswerID:
				retVal = Integer.class;
				break;

			case ShowSkipVideoButton:
			case IsRelevantForFlagByAnswerCode:
			case MultimediaQuestionLimitAttachments:
				retVal = Boolean.class;	
				break;
				
			// Only PositionTopicsOnImageRegionFillColor reaches this branch, and it gets Integer
			// from its Type. Any constant added without a case and without a class would return
			// null.
			default:
				retVal = Column.Type;
		}

		return retVal;
	}


}
