/*
 * Renders a single-choice question as a ListView. Render wraps the question's Answers and the
 * current SubjectAnswer in an adapter, checks the row of the answer stored earlier, and sends row
 * clicks to AnswerChangedRadio. A click clears the subject answer and then records the scale ID
 * and, unless the answer is not selectable, its answer ID. An "other, specify" answer then opens
 * OnOtherSpec, which edits the subject answer's additional text. Clicks are ignored until
 * mRendered is set.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.renderers.adapters.AmericanAnswerAdapter;
import jaltadex.zenrimex.android.renderers.adapters.AnswerItems;
import jaltadex.zenrimex.compatability.ModalWindow;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Answers;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SubjectAnswer;

public class AmericanQuestionListBased extends AndroidQuestion {

	public AmericanQuestionListBased(Question inQuestion) {
		super(inQuestion);
	}

	AmericanAnswerAdapter mArrAdapter;

	@Override
	public void Render() {

		// The application context is used for inflating the list and building the adapter.
		Context context = mAnswerPanel.getContext().getApplicationContext();

		Answers ans = mLogicQuestion.getAnswers();

		SubjectAnswer sAns = getCurrSubjectAnswer();

		final AnswerItems anss = new AnswerItems(this, ans, sAns);

		ListView lv = (ListView) LayoutInflater.from(context).inflate(R.layout.simplelistview, null);

		mArrAdapter = new AmericanAnswerAdapter(context, R.layout.checkedlistview, anss);

		lv.setAdapter(mArrAdapter);

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnswerChangedRadio(parent, view, position, id);
			}
		});

		// -1 means no row is checked. It stays -1 when there is no earlier answer or when the
		// lookup throws.
		int lastAnswerPosition = -1;

		try {
			if (!getCurrSubjectAnswer().IsEmpty())
				lastAnswerPosition = ans.FindByID(getCurrSubjectAnswer().getIDAnswer(), -1);
			else
				lastAnswerPosition = -1;
		} catch (Exception e) {
		}

		lv.setItemChecked(lastAnswerPosition, true);

		mAnswerPanel.addView(lv);

	}

	protected void AnswerChangedRadio(AdapterView<?> parent, View view, int position, long id) {
		if (mRendered) {
			// Resetting first means that clicking a not-selectable answer leaves the subject
			// answer cleared, with only the scale ID set.
			ResetSubjectAnswer();
			getCurrSubjectAnswer().setScaleID(getLogicQuestion().getScaleID());

			View v = view;

			if (v != null) {

				// The Answer is read from the tag of the clicked row view.
				Answer ans = (Answer) v.getTag();
				AnswerItem ansItem = new AnswerItem(this, ans);

				if (!ans.getNotSelectable()) {
					getCurrSubjectAnswer().setIDAnswer(ansItem.getAnswerId());

					// The dialog opens only after the answer ID is stored, because its BeforeShow
					// looks up the label text by the current answer ID.
					if (ans.getIsOtherSpecify())
						ShowOtherSpecDialog();
				}

				setErrorMsg("");

				AutoAdvance();

			} else {
				Logger.LogMessage("Cannot find ans. position = " + position);
			}
		}
	}

	private void ShowOtherSpecDialog() {

		Context context = mAnswerPanel.getContext();

		new OnOtherSpec().SetButtons(R.string.ok, R.string.cancel).SetTitle(R.string.app_name).SetMessage(R.layout.anotherspec_input_alert, true).Show(context);

	}

	/**
	 * Modal for the "other, specify" text. BeforeShow labels the input with the chosen answer's
	 * text and fills it with the existing additional text, so reopening the modal edits the
	 * earlier entry. Only the positive button saves the text.
	 */
	private class OnOtherSpec extends ModalWindow {

		private TextView lbl;
		private EditText txt;

		@Override
		protected void BeforeShow() {
			Answers ans = mLogicQuestion.getAnswers();
			int ansID = getCurrSubjectAnswer().getIDAnswer();
			getCurrSubjectAnswer().getAnswerIdx();
			String s = GetIText(ans.FindByID(ansID));

			lbl = (TextView) findViewById(R.id.otherspecinput_label);
			lbl.setText(s);

			txt = (EditText) findViewById(R.id.otherspecinput_textbox);
			txt.setText(getCurrSubjectAnswer().getAdditionalText());
		}

		@Override
		protected void AfterShow(eButtonPressed inWhichButtonPressed) {
			if (inWhichButtonPressed == eButtonPressed.Positive) {
				getCurrSubjectAnswer().setAdditionalText(txt.getText().toString());
				// Notifying the adapter redraws the rows so they show the new additional text.
				mArrAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("unused")
	private void ChangeAnswer(RadioGroup group, int checkedId) {
		if (mRendered) {
			ResetSubjectAnswer();
			getCurrSubjectAnswer().setScaleID(getLogicQuestion().getScaleID());

			AnswerItem aItem = new AnswerItem(this, (Answer) group.findViewById(checkedId).getTag());
			if (!aItem.getAnswer().getNotSelectable())
				getCurrSubjectAnswer().setIDAnswer(aItem.getAnswerId());
			setErrorMsg("");

			AutoAdvance();
		}
	}

	private void AutoAdvance() {
	}

}
