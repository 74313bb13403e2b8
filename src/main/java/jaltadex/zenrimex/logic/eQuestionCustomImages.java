/*
 * Ten custom image slots named by constant, with no stored numeric values.
 */
package jaltadex.zenrimex.logic;

public enum eQuestionCustomImages {
	dblScaleLowImage,
	dblScaleHighImage,
	dblScaleThumb,
	dblCounterItem,
	dblScaleMiddleImage,
	dblRankScaleLeftBar,
	dblRankScaleBottomBar,
	dblTopicsOnImage_Target,
	dblTopicsOnImage_Pin,
	dblScaleAboveImage,
};
