/*
 * Per-question counts of errors, answers, asks and on-path answers, plus off-path responses and an
 * on-path flag.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IQuestionInfo {
	int getErrorCount();
	int getAnswerCount();
	int getAskCount();
	int getOnPathAnswerCount();
	Object getOffPathCodedResponse();
	Object getOffPathResponse();
	void setOffPathResponse(Object oValue);
	boolean getIsOnPath();
}
