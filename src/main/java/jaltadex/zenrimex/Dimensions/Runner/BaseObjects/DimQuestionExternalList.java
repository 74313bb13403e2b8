package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;

import java.util.TreeMap;

//Represents an external list question with a text target and an other-specify target.
public class DimQuestionExternalList extends DimQuestion {
	/**
	 * Variable names of the questions that receive the chosen text and the other-specify text.
	 * Each stays null when its property is absent.
	 */
	private String mTarget;
	private String mTarget_OS;

	public DimQuestionExternalList(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, ExecuteQuestion inQuestion) {
		super(inRunner, inParentQuestion, inName, inQuestion);

		String propName = eDimProps_QuestionRuntime.Jaltadex_Question_External_List_Target_Text.toString();
		// Extract the target question
		if (inQuestion != null && inQuestion.getLogicQuestion().getProperties().Contains(propName)) {
			mTarget = (String) inQuestion.getLogicQuestion().getProperties().get(propName);
		}

		propName = eDimProps_QuestionRuntime.Jaltadex_Question_External_List_Target_OS.toString();
		// Extract the target question
		if (inQuestion != null && inQuestion.getLogicQuestion().getProperties().Contains(propName)) {
			mTarget_OS = (String) inQuestion.getLogicQuestion().getProperties().get(propName);
		}

	}

	@Override
	public String toString() {
		return String.format("DimQuestionExternalList - Name: %1$-30s    FullName: %2$s", this.getVarName(), getFullName());
	}

	@Override
	protected void DoPrepValidate() {
		RefObject<String> value = new RefObject<String>(null);
		RefObject<String> display = new RefObject<String>(null);
		RefObject<Boolean> isOtherSpec = new RefObject<Boolean>(null);

		TreeMap<String, IQuestion> questions;

		// Data is copied only when at least one target is set and the current answer resolves to a
		// single value and its display text.
		if ((!DotNetToJavaStringHelper.isNullOrEmpty(mTarget) || !DotNetToJavaStringHelper.isNullOrEmpty(mTarget_OS))
				&& this.getExecuteQuestion().getCurrSubjectAnswer().getValueDisplay().GetSingleValueDisplay(value, display,
						isOtherSpec)) {
			// Determine the questions we should use to map the data on. If there is a parent, use his questions only,
			// otherwise use the global questions in the runner.

			if (mParentQuestion != null) {
				questions = mParentQuestion.getQuestions();
			} else {
				questions = ((DimQuestions) getRunner().getIOM().getQuestions()).mQuestions;
			}

			if (!DotNetToJavaStringHelper.isNullOrEmpty(mTarget))
				// assign the string value of the text...
			{
				// The target name must exist in the chosen question map. An unknown name makes get
				// return null, and the call on it then throws.
				questions.get(mTarget).getResponse().setValue(display.argvalue);
			}

			// The other-specify target is written only when the chosen answer is other-specify and
			// has non-empty additional text. Otherwise its response is left as it was.
			if (!DotNetToJavaStringHelper.isNullOrEmpty(mTarget_OS) && isOtherSpec.argvalue && !DotNetToJavaStringHelper.isNullOrEmpty(this.getExecuteQuestion()
					.getCurrSubjectAnswer().getAdditionalText(this.getExecuteQuestion().getLogicQuestion()))) {
				questions.get(mTarget_OS).getResponse().setValue(
						this.getExecuteQuestion().getCurrSubjectAnswer().getAdditionalText(this.getExecuteQuestion().getLogicQuestion()));
			}
		}
	}

}
