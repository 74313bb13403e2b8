/*
 * Builds and drives a drag-and-drop rank-scale question: topic views sit in a flow panel and are
 * dragged onto one drop control per answer, laid out either as a single row with text labels or as
 * a grid framed by optional bar images. RenderRankScale must run first. It inflates the layout,
 * sizes it, creates the drop controls and topic views, restores saved choices and registers every
 * drop target with a fresh DragController. Topic changes pass through an internal listener that
 * asks for other-specify text before forwarding to the caller's listener. The answer-to-control
 * map and the other-specify data are shared state that the query methods read back, and Unload
 * drops all view references.
 */
package jaltadex.zenrimex.android.renderers.RankScale;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.Drag.DragController;
import jaltadex.zenrimex.android.controls.Drag.DragLayer;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.AnswerItem;
import jaltadex.zenrimex.android.renderers.HelperClasses.IWrappedOtherSpec;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.eQuestionCustomImages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class RankScaleControl {

	
	/**
	 * True only while SetTopicView restores a saved choice; the internal change listener then
	 * skips the other-specify dialog.
	 */
	private boolean mOverride;
	private AndroidQuestion mAndroidQuestion;
	private DragLayer mDragLayer;
	/**
	 * Answer ID to its drop control, rebuilt by each RenderRankScale and nulled by Unload.
	 */
	private Hashtable<Integer, RankScaleTopicsDropControl> mAnswerIDToStackLayout;
	/**
	 * Subset of the drop controls whose answers are exclusive, keyed by answer ID.
	 */
	private Hashtable<Integer, RankScaleTopicsDropControl> mExclusiveChoices;

	private ViewGroup mAnswerPanel;
	/**
	 * Caller's listener, which receives changes only after the internal listener has handled
	 * other-specify answers.
	 */
	private IOnChanged mOnRankScaleChanged;

	private RankScaleDropFlowLayout mTopicsFlow;
	private LinearLayout mDropins;
	private LinearLayout mAnswers;

	private DragController mDragController;

	/**
	 * The flag is stored and later passed to every topic view; it also chooses between single-ID
	 * and multi-ID restore of saved choices.
	 */
	public RankScaleControl(boolean inAllowMultiSelect) {
		mAllowMultiSelect = inAllowMultiSelect;
	}

	/**
	 * The layout listener registered in RenderRankScale returns early once these fields are null,
	 * so calling this before the first layout is harmless.
	 */
	public void Unload() {
		mTopicsFlow = null;
		mDropins = null;
		mAnswers = null;
		if (mDragController != null) {
			// Any failure while detaching the controller from the layer is ignored so the
			// remaining references are still cleared.
			try {
				mDragLayer.setDragController(null);
			} catch (Exception ex) {

			}
			mDragController = null;
		}

		mDragLayer = null;
		mAnswerIDToStackLayout = null;
		mExclusiveChoices = null;
	}

	/**
	 * Inverts the answer-to-topics map into topic index to the list of answer IDs holding that
	 * topic, and hands back the current other-specify data through the out parameter. Example: if
	 * answer 7 holds topics with index 0 and 2 and answer 9 holds index 0, the result is {0:[7,9],
	 * 2:[7]}, with list order following the Hashtable's iteration. RenderRankScale must have run,
	 * because the map is built there.
	 */
	public Hashtable<Integer, ArrayList<Integer>> getAnswerIDByTopicIndex(RefObject<SubjectAnswer.MultiTopicOtherSpecifyData> outOtherSpecify) {
		outOtherSpecify.argvalue = mOtherSpecify;
		Hashtable<Integer, ArrayList<Integer>> retVal = new Hashtable<Integer, ArrayList<Integer>>();
		for (Map.Entry<Integer, RankScaleTopicsDropControl> kvp : mAnswerIDToStackLayout.entrySet()) {
			for ( Topic topic : kvp.getValue().getTopics()) {
				ArrayList<Integer> list;
				// The list for a topic index is created when that index is first seen, so a topic
				// placed in several answers collects every answer ID.
				if (retVal.containsKey(topic.getIndex())) {
					list = retVal.get(topic.getIndex());
				} else {
					list = new ArrayList<Integer>();
					retVal.put(topic.getIndex(), list);
				}
				list.add(kvp.getKey());
			}
		}
		return retVal;
	}

	public Hashtable<Integer, RankScaleTopicsDropControl> getExclusiveChoices() {
		return mExclusiveChoices;
	}
	
	private boolean mAllowMultiSelect;
	/**
	 * Sits between the topic views and the caller's listener; a drop on an other-specify answer
	 * waits for the dialog's OK before forwarding, and every other change clears the topic's
	 * marker and forwards at once.
	 */
	private IOnChanged mMyOnRankScaleChanged = new IOnChanged() {
		
		@Override
		public void onChangedRankScale(boolean inChanged, boolean inChecked, RankScaleTopicView inTopic, Answer inSourceAnswer, Answer inDestinationAnswer) {
			if (inDestinationAnswer != null && inDestinationAnswer.getIsOtherSpecify()) {
				if (!mOverride){
					// The edit field is prefilled with any text already stored for this topic and
					// answer pair.
					final IWrappedOtherSpec  editText = UIHelper.CreateOtherSpecView(mAndroidQuestion.getParentActivity(), mAndroidQuestion, inDestinationAnswer, null);

					editText.setText(mOtherSpecify.GetValue(inTopic.getTopic().getID(), inDestinationAnswer.getID()));

					new CustomAlertDialog(mAndroidQuestion.getParentActivity())
					.SetTitle(R.string.questionform_dialog_other_specify_title)
					.SetMessage(R.string.questionform_dialog_other_specify_message)
					.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On OK the text is stored per topic and answer, pushed into the
							// current subject answer, shown on the topic, and only then forwarded.
							String text = editText.getText().toString();
							mOtherSpecify.SetValue(inTopic.getTopic().getID(), inDestinationAnswer.getID(), text);
							mAndroidQuestion.getCurrSubjectAnswer().SetOtherSpecAnswersTopicChoices(mOtherSpecify);
							inTopic.SetBackground(true, text);
							mOnRankScaleChanged.onChangedRankScale(inChanged, inChecked, inTopic, inSourceAnswer, inDestinationAnswer);
						}
					}).SetCancelable(false).SetView(editText.getView()).show();
				}
			} else {
				inTopic.SetBackground(false, null);
				if(mOnRankScaleChanged != null){
					mOnRankScaleChanged.onChangedRankScale(inChanged, inChecked, inTopic, inSourceAnswer, inDestinationAnswer);
				} 
			}
		}
	};

	/**
	 * Per-topic, per-answer other-specify texts, loaded from the current subject answer at render
	 * time.
	 */
	private SubjectAnswer.MultiTopicOtherSpecifyData mOtherSpecify;

	/**
	 * Share of the screen width given to the answer area in grid mode; the topic flow gets the
	 * rest.
	 */
	private static final float kMAIN_WIDTH = 0.80f;


	/**
	 * Steps run in this order: store the inputs, load the other-specify data, inflate, attach a
	 * new DragController, size the grid, build answer controls, color them, add topic views,
	 * restore choices, and register the topic flow as a drop target. The choice restore needs the
	 * answer map and topic views built first.
	 */
	public void RenderRankScale(Context context, AndroidQuestion inAndroidQuestion, DragLayer inDragLayter, ViewGroup inAnswerPanel, IOnChanged inOnRankScaleChanged) {
		boolean renderAsRankScaleGrid = inAndroidQuestion.getLogicQuestion()
				.getRenderAsRankScaleGrid();

		mAndroidQuestion = inAndroidQuestion;
		mDragLayer = inDragLayter;
		mAnswerPanel = inAnswerPanel;
		mOnRankScaleChanged = inOnRankScaleChanged;
		mOtherSpecify = inAndroidQuestion.getCurrSubjectAnswer().GetOtherSpecAnswersTopicChoices(inAndroidQuestion.getLogicQuestion());

		// The inflated layout is attached to the answer panel, so the returned ViewGroup is the
		// panel itself, and the later lookups search inside it.
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(
				renderAsRankScaleGrid ? R.layout.question_multitopics_rank_scale_grid_layout
						: R.layout.question_multitopics_rank_scale_layout, mAnswerPanel, true);

		mTopicsFlow = (RankScaleDropFlowLayout)v.findViewById(R.id.question_multitopics_rank_scale_layout_topics);
		mDropins = (LinearLayout)v.findViewById(R.id.question_multitopics_rank_scale_layout_dropins);
		mAnswers = (LinearLayout)v.findViewById(R.id.question_multitopics_rank_scale_layout_answers);

		mDragController = new DragController(context);
		mDragLayer.setDragController(mDragController);

		if (renderAsRankScaleGrid) {
			TableLayout answersParent = (TableLayout)v.findViewById(R.id.question_multitopics_rank_scale_layout_answers_parent);
			ImageView leftBar = (ImageView)v.findViewById(R.id.question_multitopics_rank_scale_layout_left_bar);
			ImageView bottomBar = (ImageView)v.findViewById(R.id.question_multitopics_rank_scale_layout_bottom_bar);

			int heightLimit = 0;
			// A height limit applies only on a panel max page and is the requested size minus 10,
			// floored at 0. Example: 410 gives 400; 5 gives 0, which means no limit.
			if (inAndroidQuestion.getIsAPanelMaxPage()) {
				heightLimit = Math.max(inAndroidQuestion.getQuestionAnswerRequestedSize() - 10, 0);
			}
			boolean limitToHeight = heightLimit > 0;

			boolean hasLeftBar = false;
			boolean hasBottomBar = false;

			// With a limit, the answers table and the topic flow both get the limited height;
			// without one, the bars wrap their content.
			if (limitToHeight) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)answersParent.getLayoutParams();
				params.height = heightLimit;
				answersParent.setLayoutParams(params);

				params = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
				params.height = heightLimit;
				mTopicsFlow.setLayoutParams(params);
			} else {
				TableRow.LayoutParams params1 = (TableRow.LayoutParams)leftBar.getLayoutParams();
				params1.height = LayoutParams.WRAP_CONTENT;
				leftBar.setLayoutParams(params1);

				params1 = (TableRow.LayoutParams)bottomBar.getLayoutParams();
				params1.height = LayoutParams.WRAP_CONTENT;
				bottomBar.setLayoutParams(params1);
			}

			// A bar image that is missing or fails to load leaves its bar out; the exceptions are
			// swallowed so the question still renders.
			String image = UILogic.GetQuestionAttachmentPath(inAndroidQuestion, inAndroidQuestion.getSurvey(), eQuestionCustomImages.dblRankScaleLeftBar.toString(), false);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(image)) {
				try {
					Drawable d = UIHelper.GetImageAdvanced(context, inAndroidQuestion.getAndroidSurvey(), inAndroidQuestion.getLogicQuestion(), image, false, -1, true);
					if (d != null) {
						leftBar.setImageDrawable(d);
						hasLeftBar = true;
					}
				} catch (Exception ex) {

				}
			}

			image = UILogic.GetQuestionAttachmentPath(inAndroidQuestion, inAndroidQuestion.getSurvey(), eQuestionCustomImages.dblRankScaleBottomBar.toString(), false);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(image)) {
				try {
					Drawable d = UIHelper.GetImageAdvanced(context, inAndroidQuestion.getEngine(), inAndroidQuestion.getLogicQuestion(), image, false, -1, true);
					if (d != null) {
						bottomBar.setImageDrawable(d);
						hasBottomBar = true;
					}
				} catch (Exception ex) {

				}
			}

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			// With both bars, one scale factor fits their stacked heights into the limit and their
			// combined widths into 80% of the screen. Example: limit 400, heights 300+100 give
			// 1.0; screen 1080 wide gives 864 over widths 100+700, about 1.08; the smaller, 1.0,
			// is used.
			if (hasLeftBar && hasBottomBar) {
				if (limitToHeight) {
					float factor = (float)heightLimit / (leftBar.getDrawable().getIntrinsicHeight() + bottomBar.getDrawable().getIntrinsicHeight());
					float factorWidth = ((float)metrics.widthPixels * kMAIN_WIDTH) / (leftBar.getDrawable().getIntrinsicWidth() + bottomBar.getDrawable().getIntrinsicWidth());

					factor = Math.min(factor, factorWidth);

					TableRow.LayoutParams params = (TableRow.LayoutParams)leftBar.getLayoutParams();
					params.width = (int)(leftBar.getDrawable().getIntrinsicWidth() * factor);
					params.height = (int)(leftBar.getDrawable().getIntrinsicHeight() * factor);

					leftBar.setLayoutParams(params);

					params = (TableRow.LayoutParams)bottomBar.getLayoutParams();
					params.width = (int)(bottomBar.getDrawable().getIntrinsicWidth() * factor);
					params.height = (int)(bottomBar.getDrawable().getIntrinsicHeight() * factor);

					bottomBar.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
					params2.height = LayoutParams.MATCH_PARENT;
					mTopicsFlow.setLayoutParams(params2);
				}
			} else if (hasLeftBar) {
				if (limitToHeight) {
					float factor = (float)heightLimit / leftBar.getDrawable().getIntrinsicHeight();
					float factorWidth = ((float)metrics.widthPixels * kMAIN_WIDTH) / (leftBar.getDrawable().getIntrinsicWidth() + leftBar.getDrawable().getIntrinsicHeight());

					factor = Math.min(factor, factorWidth);

					TableRow.LayoutParams params = (TableRow.LayoutParams)leftBar.getLayoutParams();
					params.width = (int)(leftBar.getDrawable().getIntrinsicWidth() * factor);
					params.height = (int)(leftBar.getDrawable().getIntrinsicHeight() * factor);

					leftBar.setLayoutParams(params);

					TableRow.LayoutParams params1 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params1.height = (int)(leftBar.getDrawable().getIntrinsicHeight() * factor);
					params1.width = (int)(leftBar.getDrawable().getIntrinsicHeight() * factor);
					mDropins.setLayoutParams(params1);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
					params2.height = LayoutParams.MATCH_PARENT;
					mTopicsFlow.setLayoutParams(params2);
				} else {
					TableRow.LayoutParams params1 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params1.width = leftBar.getDrawable().getIntrinsicHeight();
					mDropins.setLayoutParams(params1);
				}
			} else if (hasBottomBar) {
				if (limitToHeight) {
					float factor = (float)heightLimit / (bottomBar.getDrawable().getIntrinsicWidth() + bottomBar.getDrawable().getIntrinsicHeight());
					float factorWidth = ((float)metrics.widthPixels * kMAIN_WIDTH) / (bottomBar.getDrawable().getIntrinsicWidth());

					factor = Math.min(factor, factorWidth);

					TableRow.LayoutParams params = (TableRow.LayoutParams)bottomBar.getLayoutParams();
					params.width = (int)(bottomBar.getDrawable().getIntrinsicWidth() * factor);
					params.height = (int)(bottomBar.getDrawable().getIntrinsicHeight() * factor);

					bottomBar.setLayoutParams(params);

					TableRow.LayoutParams params1 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params1.height = (int)(bottomBar.getDrawable().getIntrinsicWidth() * factor);
					params1.width = (int)(bottomBar.getDrawable().getIntrinsicWidth() * factor);
					mDropins.setLayoutParams(params1);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
					params2.height = LayoutParams.MATCH_PARENT;
					mTopicsFlow.setLayoutParams(params2);
				} else {
					TableRow.LayoutParams params1 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params1.height = bottomBar.getDrawable().getIntrinsicWidth();
					mDropins.setLayoutParams(params1);
				}
			} else {
				if (limitToHeight) {
					int newHeightLimit = Math.min(heightLimit, (int)((float)metrics.widthPixels * kMAIN_WIDTH));

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)answersParent.getLayoutParams();
					params.height = newHeightLimit;
					params.width = newHeightLimit;

					answersParent.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
					params2.height = heightLimit;
					params2.width = metrics.widthPixels - newHeightLimit;
					mTopicsFlow.setLayoutParams(params2);

					TableRow.LayoutParams params3 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params3.height = newHeightLimit;
					params3.width = newHeightLimit;

					mDropins.setLayoutParams(params3);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)answersParent.getLayoutParams();
					params.height = (int)((float)metrics.widthPixels * kMAIN_WIDTH);
					params.width = (int)((float)metrics.widthPixels * kMAIN_WIDTH);

					answersParent.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mTopicsFlow.getLayoutParams();
					params2.height = LayoutParams.WRAP_CONTENT;
					params2.width = (int)((float)metrics.widthPixels * (1.0f - kMAIN_WIDTH));
					mTopicsFlow.setLayoutParams(params2);

					TableRow.LayoutParams params3 = (TableRow.LayoutParams)mDropins.getLayoutParams();
					params3.height = (int)((float)metrics.widthPixels * kMAIN_WIDTH);
					params3.width = (int)((float)metrics.widthPixels * kMAIN_WIDTH);

					mDropins.setLayoutParams(params3);
				}
			}
		}

		int BorderWidth = context.getResources().getDimensionPixelSize(R.dimen.tableBorder);

		// Mirroring follows the question's RTL flag unless the global setting forbids mirroring.
		boolean rtl = inAndroidQuestion.getRTL() && !GenInfo.GetInstance().getNeverSetControlMirror();
		ArrayList<AnswerItem> AnswerItems = UIHelper.GetAnswerItems(inAndroidQuestion, false);
		ArrayList<AnswerItem> TopicItems = UIHelper.GetTopicItems(inAndroidQuestion, false, true);

		// Weight 1 with zero width splits the row equally among the answer cells.
		LinearLayout.LayoutParams answerParamsNoMargins = new LinearLayout.LayoutParams(0, renderAsRankScaleGrid ? 0 : LayoutParams.MATCH_PARENT);
		answerParamsNoMargins.weight = 1;
		answerParamsNoMargins.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(0, renderAsRankScaleGrid ? 0 : LayoutParams.MATCH_PARENT);
		answerParams.weight = 1;
		answerParams.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams stackParamsNoMargins = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		stackParamsNoMargins.weight = 1;

		LinearLayout.LayoutParams stackParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		stackParams.weight = 1;

		// The margin on one side of each cell draws a border line; it sits on the left for RTL and
		// on the right otherwise.
		if (rtl) {
			answerParams.setMargins(BorderWidth, 0, 0, 0);
			stackParams.setMargins(BorderWidth, 0, 0, 0);
		} else {
			answerParams.setMargins(0, 0, BorderWidth, 0);
			stackParams.setMargins(0, 0, BorderWidth, 0);
		}
		// Grid rows split the height equally, and the top margin draws the border between rows.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		rowParams.weight = 1;
		rowParams.topMargin = BorderWidth;

		LinearLayout.LayoutParams rowParamsNoMargin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		rowParamsNoMargin.weight = 1;

		mAnswerIDToStackLayout = new Hashtable<Integer, RankScaleTopicsDropControl>();
		mExclusiveChoices = new Hashtable<Integer, RankScaleTopicsDropControl>();
		int i = 0;

		int amountOfColumns = inAndroidQuestion.getNumOfColumns();
		// Integer division. Example: 6 answers in 3 columns gives 2 rows.
		int amountOfRows = AnswerItems.size() / amountOfColumns;
		int lastRow = -1;

		LinearLayout currRowLayout = null;

		if (AnswerItems.size() > 0) {
			RankScaleTopicsDropControl[] panels = new RankScaleTopicsDropControl[AnswerItems.size()];

			// Each answer gets a drop control registered with the drag controller and recorded in
			// the maps; panels keeps them in answer order for the color gradient.
			for (AnswerItem answer : AnswerItems) {
				boolean useNoMargins = false;
				// The last cell before the edge takes no border margin: for RTL the first item;
				// otherwise the last item and, in a grid, each item that ends a row (with 3
				// columns, i = 2 and 5).
				if (rtl) {
					if (i == 0) {
						useNoMargins = true;
					}
				} else {
					if (i == (AnswerItems.size() - 1) || (renderAsRankScaleGrid && (rtl ? (i == 0) : (((i + 1) % amountOfColumns) == 0)))) {
						useNoMargins = true;
					}
				}

				RankScaleTopicsDropControl stack = new RankScaleGridLayout(context, inAndroidQuestion, (Answer)answer.getAnswer());
				stack.setLayoutParams(useNoMargins ? stackParamsNoMargins : stackParams);

				mDragController.addDropTarget(stack);

				if (stack.getAnswer().getIsExclusive()) {
					mExclusiveChoices.put(stack.getAnswer().getID(), stack);
				}

				mAnswerIDToStackLayout.put(answer.getAnswer().getID(), stack);
				panels[i] = stack;

				// Grid rows are inserted at index 0, so the first answers end up in the bottom
				// row. With 2 rows, row 1 is added last, lands on top, and takes no top margin.
				if (renderAsRankScaleGrid) {
					int currRow = i / amountOfColumns;
					if (currRow != lastRow) {
						boolean isTopRow = currRow + 1 == amountOfRows;
						lastRow = currRow;
						currRowLayout = new LinearLayout(context);
						currRowLayout.setLayoutParams(isTopRow ? rowParamsNoMargin : rowParams);
						mDropins.addView(currRowLayout, 0);
					}
					currRowLayout.addView(stack);
				} else {
					TextView answerTV = new TextView(context);
					inAndroidQuestion.SetLabelTextAsHTML(answer.getAnswer(), answerTV);
					UIHelper.SetTextProps(context, inAndroidQuestion, answer.getAnswer(), answerTV);

					answerTV.setLayoutParams(useNoMargins ? answerParamsNoMargins : answerParams);
					answerTV.setBackgroundColor(Color.WHITE);
					answerTV.setGravity(Gravity.CENTER);
					mAnswers.addView(answerTV);

					mDropins.addView(stack);
				}
				i += 1;
			}

			int startColor = inAndroidQuestion.getLogicQuestion().getRankScaleStartColor();
			int endColor = inAndroidQuestion.getLogicQuestion().getRankScaleEndColor();

			// A value of -1 or 0 for either color means no gradient.
			if (startColor == -1 || endColor == -1 || startColor == 0 || endColor == 0) {
				// no gradient coloring when either color is unset
			} else {
				// The colors array holds one more entry than there are answers, and panel i gets
				// the pair colors[i] and colors[i+1] as its two ends. An outer panel that already
				// has child views gets a transparent outer slot, and the gradient starts or ends
				// one slot inward.
				if (AnswerItems.size() > 2) {
					int[] colors = new int[AnswerItems.size() + 1];

					int start = 0;
					int end = colors.length;

					if (panels[0].getChildCount() > 0) {
						colors[0] = Color.TRANSPARENT;
						start += 1;
					}

					if (panels[panels.length - 1].getChildCount() > 0) {
						colors[colors.length - 1] = Color.TRANSPARENT;
						end -= 1;
					}

					colors[start] = startColor;
					colors[end - 1] = endColor;

					// linear interpolation of the color channels between start and end
					int count = end - 1;
					int blueVar = (Color.blue(endColor) - Color.blue(startColor)) / count;
					int greenVar = (Color.green(endColor) - Color.green(startColor)) / count;
					int redVar = (Color.red(endColor) - Color.red(startColor)) / count;

					for (int j = start + 1; j < count; j += 1) {
						int blue = Color.blue(startColor) + (j * blueVar);
						int green = Color.green(startColor) + (j * greenVar);
						int red = Color.red(startColor) + (j * redVar);
						colors[j] = Color.argb(255, red, green, blue);
					}

					i = 0;

					for (RankScaleTopicsDropControl panel : panels) {
						panel.setColors(context, colors[i], colors[i + 1]);
						i += 1;
					}
				}
			}
		}

		LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Hashtable<Integer, RankScaleTopicView> topicIDToView = new Hashtable<Integer, RankScaleTopicView>(TopicItems.size());

		// Every topic view shares the drag controller and the internal change listener, and is
		// indexed by topic ID so saved choices can be restored onto it.
		for (AnswerItem topic : TopicItems) {
			RankScaleTopicView view = new RankScaleTopicView(context, inAndroidQuestion, mDragController, (Topic)topic.getAnswer(), mAllowMultiSelect, mMyOnRankScaleChanged);
			view.setLayoutParams(topicParams);
			mTopicsFlow.addView(view);

			topicIDToView.put(topic.getAnswer().getID(), view);
		}

		// Rescaling runs once, after every topic view has been added.
		mTopicsFlow.rescaleChildren();

		// Multi-select keeps an array of answer IDs per topic, so one topic can be restored into
		// several answers; single select keeps one ID, with -1 meaning none.
		if (mAllowMultiSelect) {
			SubjectAnswer.Choices<Integer[]> choicesMultiIDs = inAndroidQuestion.GetSafeChoicesMultiIDs();

			RefObject<Integer> outProperIndex = new RefObject<Integer>(null);

			for (AnswerItem topic : TopicItems) {
				Integer[] choices = choicesMultiIDs.GetProperChoice((Topic)topic.getAnswer(), null, outProperIndex);

				if (choices != null) {
					for (Integer id : choices) {
						SetTopicView(topicIDToView, topic, id);
					}
				}
			}

		} else {
			SubjectAnswer.Choices<Integer> choicesIDs = inAndroidQuestion.GetSafeChoicesIDs();

			for (AnswerItem topic : TopicItems) {
				Integer choice = choicesIDs.GetProperChoice((Topic)topic.getAnswer(), -1);

				SetTopicView(topicIDToView, topic, choice);
			}
		}

		// Runs once, after the first layout pass, because the topic flow's minimum height is only
		// known after measuring. Each answer control takes that minimum height and re-arranges its
		// children. The null checks cover an Unload that comes before layout.
		mAnswerPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mAnswerPanel == null || mAnswerIDToStackLayout == null || mTopicsFlow == null) {
					return;
				}

				mAnswerPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				for (RankScaleTopicsDropControl control : mAnswerIDToStackLayout.values()) {
					control.setMinimumHeight(mTopicsFlow.getMinHeight());
					control.rearrangeControls(null);
				}
			}
		});

		// Registering the topic flow last makes it a drop target too, so topics can be dragged
		// back out of the answers.
		mDragController.addDropTarget(mTopicsFlow);
	}

	/**
	 * Puts a topic into a saved answer as if it had been dropped. The choice must be -1 or a key
	 * in the answer map. Both override flags are set around the drop so the change listener shows
	 * no dialog during restore. The view returned by onDropCompleted is used from then on, and it
	 * shows the stored other-specify text when the answer is other-specify.
	 */
	private void SetTopicView(Hashtable<Integer, RankScaleTopicView> topicIDToView, AnswerItem topic, Integer choice) {
		if (choice != -1) {
			mOverride = true;
			RankScaleTopicView view = topicIDToView.get(topic.getAnswer().getID());

			RankScaleTopicsDropControl stackLayout = mAnswerIDToStackLayout.get(choice);
			String text = mOtherSpecify.GetValue(view.getTopic().getID(), choice);
			stackLayout.SetOverride(true);
			view = view.onDropCompleted(stackLayout, true);
			view.SetBackground(stackLayout.getAnswer().getIsOtherSpecify(), text);

			// The child count is raised by hand here to match the added topic.
			stackLayout.SetChildrenCount(stackLayout.GetChildrenCount() + 1);
			stackLayout.SetOverride(false);
			mOverride = false;
		}
	}

	/**
	 * Removes the topic from every answer control except the one with the given answer ID.
	 */
	public void RemoveAllButTopic(RankScaleTopicView inTopic, int inAnswerID) {
		for (RankScaleTopicsDropControl answer : mAnswerIDToStackLayout.values()) {
			if (answer.getAnswer().getID() != inAnswerID) {
				answer.RemoveTopic(inTopic);
			}
		}
	}

	
}
