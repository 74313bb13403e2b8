package jaltadex.zenrimex;

import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;

class QuestionFormAnswerRunnable extends ParaRunnable<IdxChangeEventArgs> {
	final QuestionForm$30 outer;
	final Object sender;

	QuestionFormAnswerRunnable(QuestionForm$30 questionform30, IdxChangeEventArgs idxchangeeventargs, Object obj) {
		super(idxchangeeventargs);
		outer = questionform30;
		sender = obj;
	}

	@Override
	public void PaRun(IdxChangeEventArgs idxchangeeventargs) {
		QuestionForm.question_Answered(sender, idxchangeeventargs);
	}
}
