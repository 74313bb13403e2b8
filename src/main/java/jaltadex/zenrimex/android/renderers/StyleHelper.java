/*
 * Computes text sizes and margins in pixels. Each text size starts from the textSize of a style.
 * Topic and answer sizes may then be scaled by a question's percent. Every text size is finally
 * multiplied by a user-preference factor taken from factors and rounded up.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.res.TypedArray;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

public class StyleHelper {

	/**
	 * Indexed by the stored preference value, 0 to 4; index 2 (1.0) is the fallback for any
	 * out-of-range preference.
	 */
	static float[] factors = { 0.4f, 0.75f, 1f, 1.25f, 1.75f };

	public static int GetStyleFontSize(Context inContext, int inStyleID) {
		int[] textSizeAttr = new int[] { android.R.attr.textSize };
		TypedArray typedArray = inContext.obtainStyledAttributes(inStyleID, textSizeAttr);
		// Returns -1 when the style defines no textSize.
		int textSize = typedArray.getDimensionPixelSize(0, -1);
		// The TypedArray is recycled once the value has been read.
		typedArray.recycle();
		return textSize;
	}

	public static int GetQuestionTextSizePx(Context inCtx) {
		float sizePx = StyleHelper.GetStyleFontSize(inCtx, R.style.QuestionText);
		// Example: a 20px style with factor 1.25 gives 25; with factor 0.4 it gives ceil(8.0),
		// which is 8.
		return (int) Math.ceil(sizePx * GetPrefTextSizeFactor(inCtx, R.string.pref_questionFontSize));
	}

	public static int GetSurveyorInstructionsTextSizePx(Context inCtx) {
		float sizePx = StyleHelper.GetStyleFontSize(inCtx, R.style.InstructionText);
		return (int) Math.ceil(sizePx * GetPrefTextSizeFactor(inCtx, R.string.pref_instructionFontSize));
	}

	public static int GetTopicTextSizePx(Context inCtx, ExecuteQuestion inQuestion) {
		float sizePx = StyleHelper.GetStyleFontSize(inCtx, R.style.AnswerText);
		// Dual-screen questions take the extended-screen scale and percent; others take the normal
		// ones.
		eFontSize scale = inQuestion.getIsDualScreen() ? inQuestion.getExtendScreenTopicsFontScale() : inQuestion.getTopicsFontScale();
		int percent = inQuestion.getIsDualScreen() ? inQuestion.getExtendScreenTopicsFontScalePercent() : inQuestion
				.getTopicsFontScalePercent();
		// The percent is applied only when small topic text is set or a scale is present. Example:
		// 20px at 80 percent gives 16px, and a factor of 1.75 then gives 28.
		if (inQuestion.getLogicQuestion().getSmallTopicText() || scale != null) {
			sizePx = (sizePx * (percent / 100f));
		}

		return (int) Math.ceil(sizePx * GetPrefTextSizeFactor(inCtx, R.string.pref_topicFontSize));
	}

	private static float GetPrefTextSizeFactor(Context inCtx, int inPrefKeyID) {
		int sizePref = GenInfo.GetPrefTextSizeFactor(inPrefKeyID);
		// A preference of -1, or 5 and above, falls back to factors[2], which is 1.0.
		return (sizePref > -1 && sizePref < factors.length) ? factors[sizePref] : factors[2];
	}

	public static int GetAnswerTextSizePx(Context inCtx, ExecuteQuestion inQuestion) {
		// if dual screen for answers - take the aswer text size
		// and if specific font scaling is specified
		float sizePx = StyleHelper.GetStyleFontSize(inCtx, R.style.AnswerText);
		eFontSize scale = inQuestion.getIsDualScreen() ? inQuestion.getExtendScreenAnswersFontScale() : inQuestion.getAnswersFontScale();
		int percent = inQuestion.getIsDualScreen() ? inQuestion.getExtendScreenAnswersFontScalePercent() : inQuestion
				.getAnswersFontScalePercent();
		// Same rule as for topics: a 20px base at 50 percent gives 10px before the preference
		// factor.
		if (inQuestion.getLogicQuestion().getSmallAnswerText() || scale != null) {
			sizePx = (sizePx * (percent / 100f));
		}

		return (int) Math.ceil(sizePx * GetPrefTextSizeFactor(inCtx, R.string.pref_answerFontSize));
	}

	public static int GetQuestionMarginPx(Context inCtx) {
		// need to scale according to screen size
		int sizePref = GenInfo.GetQuestionMarginPx() * 5;
		// The margin preference times 5 is treated as dp and converted to px with rounding.
		// Example: a preference of 2 gives 10dp, and at density 1.5 that is 15.5, truncated to 15.
		return (int) (inCtx.getResources().getDisplayMetrics().density * sizePref + 0.5f);
	}

}
