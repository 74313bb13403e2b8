/*
 * Sets font scales for answers, questions and topics, either by eFontSize or by percentage, and
 * can copy one question's settings. It also switches language by net code or ID, returning whether
 * that succeeded.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IExtendScreenMgr
{

	public void SetAnswerFontScale(int questionIndex, eFontSize setFontSize);

	public void SetQuestionFontScale(int questionIndex, eFontSize setFontSize);

	public void SetTopicFontScale(int chapterIndex, eFontSize setFontSize);

	public boolean SetLanguageByNetCode(String netCode);

	public boolean SetLanguageByID(String languageID);

	public void SetQuestionAnswerFontScalePercent(int questionIndex, int scalePercent);

	public void SetQuestionFontScalePercent(int questionIndex, int scalePercent);

	public void SetQuestionTopicFontScalePercent(int questionIndex, int scalePercent);

	public void CopyAllQuestionFontScaleSettings(int questionIndex);
}
