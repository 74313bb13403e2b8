/*
 * Names internal question properties. DimValidation looks up the first constant and Jaltadex_REV
 * by their toString names.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

public enum eDimProps_QuestionInternal {
	Jaltadex_FreeText_Validation_Expression,
	MDD_Answer_Order, MDD_Topic_Order, MDD_Chapter_Order, Jaltadex_REV,
	Jaltadex_Question_Header_Attachment_Source,
	Jaltadex_Answer_Factor
}
