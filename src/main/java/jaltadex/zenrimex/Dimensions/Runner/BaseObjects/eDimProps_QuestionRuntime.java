/*
 * Names runtime question properties for silent capture, header and open-ended text, exclusivity,
 * answer-change functions, hit maps, external lists, numeric textboxes, highlight borders and
 * checkbox alignment. No values or behaviour are attached here, so each constant is known only by
 * its name. Where such a name is looked up as a string, as DimValidation does with the internal
 * property enum through toString, renaming a constant changes the key.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

public enum eDimProps_QuestionRuntime {
	Jaltadex_Silent_Recording_Sink, Jaltadex_Silent_Recording_Audio, Jaltadex_Silent_Photo_Front, Jaltadex_Silent_Photo_Back, Jaltadex_Silent_Video_Front, Jaltadex_Silent_Video_Back, Jaltadex_Do_Not_Show_Header, Jaltadex_Grid_TwoStatementsDelimiter, Jaltadex_Open_Ended_Before_Text, Jaltadex_Open_Ended_After_Text,
	Jaltadex_CatchProp,
	Jaltadex_Exclusive,
	Jaltadex_Answer_Changed_Function,
	Jaltadex_Clear_Invisible,
	Jaltadex_Question_HitMap_Target_Questions,
	Jaltadex_Question_HitMap_Map_HTML_Source,
	Jaltadex_Question_HitMap_Target_Source,
	Jaltadex_Question_External_List_Store,
	Jaltadex_Question_External_List_Target_Text,
	Jaltadex_Question_External_List_Target_OS,
	Jaltadex_Question_External_List_Column_Code,
	Jaltadex_Question_External_List_Column_Text,
	Jaltadex_Question_External_List_Where_Function,
	Jaltadex_Question_Numeric_Short_Textbox,
	Jaltadex_Legacy_Filtered_Categories_Enumeration,
	Jaltadex_Question_HighlightBorder_Color,
	Jaltadex_Question_HighlightBorder_Width,
	// leaving it empty will make it vcenter like it was before this prop, setting it to 'top' will make it top aligned
	Jaltadex_Question_CheckBox_Vertical_Align
}
