/*
 * Seven source kinds with only implicit ordinals.
 */
package jaltadex.zenrimex.logic;

public enum eQuestionAttachmentSourceType
{
	Question,
	Topics,
	Answers,
	Maps,
	HtmlTopics,
	HtmlAnswers,
	MapsCities, // offline maps cities
}
