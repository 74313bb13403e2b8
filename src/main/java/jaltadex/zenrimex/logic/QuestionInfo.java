/*
 * Groups a question with its chapter and an iteration number in a holder with public fields.
 */
package jaltadex.zenrimex.logic;

public class QuestionInfo {

	public Question Question;
	public Chapter Chapter;
	public int Iteration;

	public QuestionInfo(Question inQuestion, Chapter inChapter, int inIteration) {
		Question = inQuestion;
		Chapter = inChapter;
		Iteration = inIteration;
	}

}
