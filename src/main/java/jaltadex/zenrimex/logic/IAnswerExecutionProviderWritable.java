/*
 * Adds setters for colour and the three style flags, plus ResetTextProps; the range and precision
 * limits stay read-only.
 */
package jaltadex.zenrimex.logic;

public interface IAnswerExecutionProviderWritable extends IAnswerExecutionProvider {
	void setDisplayColor(int inValue);
	void setUseBold(boolean inValue);
	void setUseItalic(boolean inValue);
	void setUseUnderline(boolean inValue);
	void ResetTextProps();
}
