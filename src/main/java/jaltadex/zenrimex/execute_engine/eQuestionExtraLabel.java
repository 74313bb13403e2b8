/*
 * Names the extra labels a question can show. Each constant's ordinal matches its trailing
 * comment.
 */
package jaltadex.zenrimex.execute_engine;

public enum eQuestionExtraLabel
{
	Lower, //  = 0
	Middle, //  = 1
	Upper, //  = 2
	Total, //  = 3
	Remaining, //  = 4
	Irrelevant, //  = 5
}
