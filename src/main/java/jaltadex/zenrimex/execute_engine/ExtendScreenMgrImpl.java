/*
 * Adapts IExtendScreenMgr to the engine. The language calls pass through unchanged and return the
 * engine's boolean result. Each font-scale call converts the caller's 1-based question index to
 * the engine's 0-based index before forwarding it.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IExtendScreenMgr;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

public class ExtendScreenMgrImpl implements IExtendScreenMgr {
	ExecuteEngine mEngine;

	public ExtendScreenMgrImpl(ExecuteEngine inEngine) {
		mEngine = inEngine;
	}

	@Override
	public boolean SetLanguageByNetCode(String inLangCode) {
		return mEngine.ExtendScreenSetLanguageByNetCode(inLangCode);
	}

	@Override
	public boolean SetLanguageByID(String inLangID) {
		return mEngine.ExtendScreenSetLanguageByID(inLangID);
	}

	@Override
	public void SetQuestionFontScale(int inQuesIdx, eFontSize inFontSize) {
		// For example, question 1 from the caller becomes engine index 0; the same minus-one
		// conversion is applied in every font-scale method below.
		mEngine.ExtendScreenSetQuestionFontScale(inQuesIdx - 1, inFontSize);
	}

	@Override
	public void SetAnswerFontScale(int inQuesIdx, eFontSize inFontSize) {
		mEngine.ExtendScreenSetAnswerFontScale(inQuesIdx - 1, inFontSize);
	}

	@Override
	public void SetTopicFontScale(int inQuesIdx, eFontSize inFontSize) {
		mEngine.ExtendScreenSetTopicFontScale(inQuesIdx - 1, inFontSize);
	}

	@Override
	public void SetQuestionFontScalePercent(int inQuesIdx, int inValue) {
		mEngine.ExtendScreenSetQuestionFontScalePercent(inQuesIdx - 1, inValue);
	}

	@Override
	public void SetQuestionAnswerFontScalePercent(int inQuesIdx, int inValue) {
		mEngine.ExtendScreenSetQuestionAnswerFontScalePercent(inQuesIdx - 1, inValue);

	}

	@Override
	public void SetQuestionTopicFontScalePercent(int inQuesIdx, int inValue) {
		mEngine.ExtendScreenSetQuestionTopicFontScalePercent(inQuesIdx - 1, inValue);
	}

	@Override
	public void CopyAllQuestionFontScaleSettings(int inQuesIdx) {
		mEngine.ExtendScreenCopyAllQuestionFontScaleSettings(inQuesIdx - 1);
	}

}
