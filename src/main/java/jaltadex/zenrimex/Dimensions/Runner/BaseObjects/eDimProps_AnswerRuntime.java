package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

/**
 * Answer-level runtime properties, each identified by its constant name.
 */
public enum eDimProps_AnswerRuntime {
	Jaltadex_Grid_Header,
	Jaltadex_Multi_Topic_Other,
	// When true, will hide this answer from the error display if there are
	// multiple errors. (if this is the only error, it will be shown.)
	Jaltadex_Other_HideFromError
}
