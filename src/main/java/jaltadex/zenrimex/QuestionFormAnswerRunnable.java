/*
 * Stores the sender next to the event arguments handed to ParaRunnable. PaRun forwards its
 * argument and that sender to the static QuestionForm.question_Answered, on whichever thread the
 * runnable is posted to.
 */
package jaltadex.zenrimex;

import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;

/**
 * Posted to the UI thread when a question was answered; it hands the answer to
 * QuestionForm.question_Answered once the question has finished handling its own event.
 */
class QuestionFormAnswerRunnable extends ParaRunnable<IdxChangeEventArgs> {
	final Object sender;

	QuestionFormAnswerRunnable(IdxChangeEventArgs idxchangeeventargs, Object obj) {
		super(idxchangeeventargs);
		sender = obj;
	}

	@Override
	public void PaRun(IdxChangeEventArgs idxchangeeventargs) {
		QuestionForm.question_Answered(sender, idxchangeeventargs);
	}
}
