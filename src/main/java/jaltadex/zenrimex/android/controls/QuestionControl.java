/*
 * Builds and manages the on-screen form of one survey question as a vertical stack: an optional
 * header image, the question text and instructions, buttons for attachments and capture, an error
 * label, an attachment gallery, the answer panel and the end-of-list and no-answer checkboxes.
 * InitGui creates these views once. Each Render first resets them through DoDetach, then hands
 * them to the AndroidQuestion through Attach and wires listeners according to the question's
 * settings. Detach undoes the wiring, stops audio and empties the answer panel. Attachments are
 * shown in an in-body gallery, in a viewer activity started through the form, in a sound dialog,
 * or played straight through a MediaPlayer. Answer events from the question or from the viewer are
 * forwarded to QuestionAnswered.
 */
package jaltadex.zenrimex.android.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaltadex.zenrimex.AttachmentViewer;
import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.Drag.DragLayer;
import jaltadex.zenrimex.android.fragments.AttachmentViewerFragment;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.JellyBeanFixedTextView;
import jaltadex.zenrimex.android.renderers.StyleHelper;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.forms.adapters.ImageAdapterBmp;
import jaltadex.zenrimex.logic.ExtendScreenPresentation;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.BitmapItem;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Also observes the form's static configuration-change observable, so the gallery size limits are
 * recomputed after a rotation or similar change.
 */
public class QuestionControl extends LinearLayout implements IQuestionContainer, Observer  {
	
	/**
	 * Question whose logic fills the views; every Render passes the views to it through Attach,
	 * and every detach passes through its Dettach.
	 */
	private AndroidQuestion mQuestion;
	/**
	 * Host form that supplies the page height, time on page, activity launching and audio
	 * stopping; ClearQuestionForm sets it to null, and the methods that use it read it directly.
	 */
	private QuestionForm mForm;
	private ImageButton btnCapture;
	private TextView lblError, lblQText, lblRTF;
	private TextView lblInstructions;
	private Gallery atcGallery;
	private CheckBox checkNoAnswer, checkEndOfList;
	private Button btnViewAttachments;
	private LinearLayout scrollPanelQuesText;
	/**
	 * Created only when the question's header attachment resolves to an existing file; it stays
	 * null otherwise, and every use checks for that.
	 */
	private ImageView mHeaderImage;
	/**
	 * Answer panel, a LinearLayout or RelativeLayout depending on the question's base panel type;
	 * Clear empties it on every detach.
	 */
	private ViewGroup panelQuestionSpec;
	/**
	 * Goes up by one for each Render and down by one for each public Detach, so it counts renders
	 * not yet detached since the last getRefCountAndClear; the DoDetach call inside Render does
	 * not change it.
	 */
	static int sRefCount = 0;
	/**
	 * Debug names of the rendered questions, kept only when GenInfo reports a debug build.
	 */
	static ArrayList<String> sRefList = new ArrayList<String>();
    public QuestionForm.RenderSettings RenderSettings;
    /**
     * Listener that receives answer events through OnAnswered; it may be left null, in which case
     * events are dropped.
     */
    public NavigatorControl.IdxChangeEventHandler QuestionAnswered;

	/**
	 * Passes the form as the view's Context; no child views exist until Init runs InitGui.
	 */
	public QuestionControl(QuestionForm inDisplay, AndroidQuestion inQuestion, QuestionForm.RenderSettings inSettings) {
		super(inDisplay, null);
		mQuestion = inQuestion;
		mForm = inDisplay;
        RenderSettings = inSettings;
	}

    public AndroidQuestion getPocketQuestion(){
        return mQuestion;
    }

    public int GetMaxHeight() {
		return mForm.GetPageHeight();
	}

    public View getContainerControl() {
        return this;
    }

    public long GetTimeOnPage() {
        return mForm.GetTimeOnPage();
    }

    public void Init() {
        InitGui();
    }
	
	/**
	 * Returns the count as text and always resets it to zero; the name list is logged and cleared
	 * only in debug builds.
	 */
	public static String getRefCountAndClear() {
		String retVal = Integer.toString(sRefCount);
		if (GenInfo.IsDebug()) {
			Logger.AddDebugTrace("sRefCount = " + sRefCount);
			Logger.AddDebugTrace("sRefList Start");
			for (String s : sRefList) {
				Logger.AddDebugTrace(s);
			}
			Logger.AddDebugTrace("sRefList end");
			sRefList.clear();
		}
		sRefCount = 0;
		return retVal;
	}

    protected void InitGui() {
        Context applicationContext = getContext();
		setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        switch (mQuestion.GetBaseAnswerPanelType()) {
            case Linear:
                LinearLayout lay = new LinearLayout(applicationContext);
                lay.setOrientation(LinearLayout.VERTICAL);
                lay.setLayoutParams(params);
                panelQuestionSpec = lay;
                break;
            case Relative:
                RelativeLayout relativeLayout = new RelativeLayout(applicationContext);
                relativeLayout.setLayoutParams(params);
                panelQuestionSpec = relativeLayout;
                break;
        }

        // A percentage strictly between 0 and 100 narrows the answer panel with a horizontal
        // wrapper; for 30, the panel gets weight 70 and a Space gets weight 30, so the panel takes
        // 70% of the width.
        int answerPanelWidth = mQuestion.getExecutionProvider().getAnswerPanelWidthPercent();
        ViewGroup answerPanelWrapper;
        if (answerPanelWidth > 0 && answerPanelWidth < 100) {
            answerPanelWrapper = new LinearLayout(getContext());
            // The Space goes at index 0, before the panel, for right-to-left questions, and at
            // index 1, after it, otherwise; any other percentage uses the panel directly.
            answerPanelWrapper.addView(panelQuestionSpec, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (100 - answerPanelWidth) ));
            ((LinearLayout)answerPanelWrapper).addView(new Space(getContext()), mQuestion.getRTL() ? 0 : 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, answerPanelWidth ));
        } else {
            answerPanelWrapper = panelQuestionSpec;
        }

		checkNoAnswer = new CheckBox(applicationContext);
        checkEndOfList = (CheckBox)(LayoutInflater.from(applicationContext).inflate(R.layout.question_endoflist, null));
        atcGallery = (Gallery)(LayoutInflater.from(applicationContext).inflate(R.layout.question_atcgallery, null));

        // Only API level 16 uses the Jelly Bean text view layout and the JellyBeanFixedTextView
        // classes; every other level uses plain TextViews.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            lblQText = (TextView) LayoutInflater.from(applicationContext).inflate(R.layout.question_textview_jb, null);
            lblInstructions = new JellyBeanFixedTextView(applicationContext);
            lblError = new JellyBeanFixedTextView(applicationContext);
        } else {
            lblQText = (TextView) LayoutInflater.from(applicationContext).inflate(R.layout.question_textview, null);
            lblInstructions = new TextView(applicationContext);
            lblError = new TextView(applicationContext);
        }

        UIHelper.SetTextSettings(applicationContext, mQuestion.getSurvey(), R.style.ErrorLabelText, false, lblError);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnViewAttachments = (Button)(LayoutInflater.from(applicationContext).inflate(R.layout.btn_view_attach, null));
        btnCapture = (ImageButton)(LayoutInflater.from(applicationContext).inflate(R.layout.btn_capture, null));
        scrollPanelQuesText = new LinearLayout(applicationContext);
        scrollPanelQuesText.setOrientation(LinearLayout.VERTICAL);
        scrollPanelQuesText.setLayoutParams(params1);
        // params1 is the same object held by scrollPanelQuesText and lblQText, so the bottom
        // margin set a few lines later still reaches both views at layout time.
        scrollPanelQuesText.addView(lblQText, params1);
        scrollPanelQuesText.addView(lblInstructions);

        LinearLayout.LayoutParams qParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = StyleHelper.GetQuestionMarginPx(applicationContext);

        // Runs before the text panel is added, so the header image sits at the top of the stack.
        HandleHeaderImage();
        addView(scrollPanelQuesText, qParams);

        // The order of these addView calls fixes the top-to-bottom order of the controls.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(btnViewAttachments, params);
        addView(btnCapture, params);
        addView(lblError);
        addView(atcGallery);
        addView(answerPanelWrapper);
        addView(checkEndOfList, params);
        addView(checkNoAnswer);

        // Registers with the shared observable so that update, and through it UpdateGallery, runs
        // after configuration changes.
        QuestionForm.sConfigurationChanged.addObserver(this);
    }

    /**
     * Adds the image only when the GUID is set, the attachment manager resolves it to a non-empty
     * path and that file exists. Full width uses MATCH_PARENT with CENTER_INSIDE and adjusted
     * bounds, so the image scales down and keeps its aspect ratio; otherwise it is centred at its
     * natural size.
     */
    private void HandleHeaderImage() {
        Guid headerImage = mQuestion.getHeaderAttachment();
        if (!Guid.IsNullOrEmpty(headerImage)) {
            String attach = AttachmentManager.GetInstance().GetAttachment(headerImage, mQuestion.getSurvey());
            if (!DotNetToJavaStringHelper.isNullOrEmpty(attach)) {
                File fImg = new File(attach);
                if (fImg.exists()) {
                    mHeaderImage = new AdjustableImageView(getContext());
                    mHeaderImage.setImageDrawable(UIHelper.GetImageAdvanced(getContext(),
                            mQuestion.getAndroidSurvey(), null, attach, false, 0));
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (mQuestion.getLogicQuestion().getHeaderAttachmentFullWidth()) {
                        headerParams.width = LayoutParams.MATCH_PARENT;
                        mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mHeaderImage.setAdjustViewBounds(true);
                    } else {
                        mHeaderImage.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    mHeaderImage.setLayoutParams(headerParams);
                    addView(mHeaderImage);
                }
            }
        }
    }

    /**
     * Empties only the answer panel; the other child views stay and are reused by the next Render.
     */
    private void Clear() {
        panelQuestionSpec.removeAllViews();
	}

    /**
     * Asks the engine to advance to the next page; Render sets it only when the question enables
     * auto-advance on header image click, and DoDetach removes it.
     */
    private View.OnClickListener mHeaderImage_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQuestion != null && mQuestion.getEngine() != null) {
                mQuestion.getEngine().OnRequestAdvance();
            }
        }
    };

	/**
	 * Resets the views, attaches the question, then shows and wires the capture button, the
	 * end-of-list box and the attachment UI, each inside its own try block, so one failure does
	 * not skip the others.
	 */
	public void Render(RefObject<Boolean> outAutoStartAttachments, ExtendScreenPresentation inExtendScreen) {
		sRefCount++;
		if (GenInfo.IsDebug())
		{
			sRefList.add(mQuestion.GetDebugName());
		}

        // Stays false unless the question has attachments and asks for them to open automatically.
        outAutoStartAttachments.argvalue = false;
        // Unhooks listeners and empties the answer panel left by any earlier render before the
        // question is attached again; the true flag tells the question's Dettach the call comes
        // from Render.
        DoDetach(false, true);
		lblError.setVisibility(GONE);
        lblInstructions.setVisibility(GONE);

		try {
			btnViewAttachments.setVisibility(GONE);
            btnViewAttachments.setOnClickListener(null);
		} catch (Exception e) {
			// Ignore
		}
		// Rebuilds the text panel with just the text and instructions labels, so views added to it
		// during an earlier render do not remain.
		scrollPanelQuesText.removeAllViews();
        scrollPanelQuesText.addView(lblQText);
        scrollPanelQuesText.addView(lblInstructions);

        DragLayer dragDropPanel = (DragLayer) mForm.findViewById(R.id.questionform_drag_drop);
        // Gives the question every created view plus the form's drag layer, so it can fill text,
        // errors and answer controls.
        mQuestion.Attach(lblRTF, lblQText, lblError, lblInstructions, panelQuestionSpec,
                scrollPanelQuesText, checkNoAnswer, checkEndOfList, null, this, dragDropPanel, inExtendScreen);

        if (mHeaderImage != null && mQuestion.getLogicQuestion().getHeaderImageAttachAutoAdvanceOnClick()) {
            mHeaderImage.setOnClickListener(mHeaderImage_OnClick);
        }

        try {
			// The button is hidden again by every DoDetach, so it shows only while the current
			// question asks for capture.
			if (mQuestion.getShowCapture()) {
            btnCapture.setVisibility(VISIBLE);
                btnCapture.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					DoCapture();
				}
			});			
			}
		} catch (Exception e) {
			// ignore
		}

		try {
			if (mQuestion.getShowEndOfList()) {
                // The label comes from the survey's UI text table rather than a string resource.
                checkEndOfList.setText(UILogic.GetInstance().GetSurveyText(mQuestion.getAndroidSurvey(), eUIPartsSubType.QuestionFormEndOfListText));
                checkEndOfList.setVisibility(VISIBLE);
                checkEndOfList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// change the value only if the user try to uncheck it (the check is set by the engine)
                        if (!buttonView.isChecked()) {
                        buttonView.setChecked(true);
					}
				}
			});
			}
		} catch (Exception e) {
			// ignore
		}

		try {
			// Questions with attachments get either the in-body gallery or the view button; those
			// without get neither.
			if (mQuestion.getHasAttachments()) {
                outAutoStartAttachments.argvalue = mQuestion.getLogicQuestion().getAutomaticlyViewAttachments();
                if (mQuestion.getLogicQuestion().getDisplayAttachmensInBody()) {
                    ArrayList<AttachViewData> attachments = GetAttachments();
                    atcGallery.setVisibility(VISIBLE);
                    boolean legacy = mQuestion.getLogicQuestion().getLegacyAttachmentsInBody();
                    // Legacy mode uses fixed image dimensions from resources; otherwise maxHeight
                    // is 0, so the height on the next lines comes only from the bitmaps.
                    int maxHeight = legacy ? (int) getContext().getResources().getDimension(R.dimen.quesMultiMediaImageHeight) : 0;
                    ArrayList<BitmapItem> bitmapItems = AttachViewData.CreateList(attachments, getContext(), mQuestion.getLogicQuestion(), maxHeight);
                    int width = mQuestion.DoGetAttachViewerWidth(bitmapItems);
                    int height = Math.max(mQuestion.DoGetAttachViewerHeight(bitmapItems), maxHeight);
                    // The gallery item width is the fixed legacy dimension or the viewer width
                    // computed from the bitmaps.
                    int itemWidth = legacy ? (int) getContext().getResources().getDimension(R.dimen.quesMultiMediaImageWidth) : width;

                    atcGallery.setAdapter(new ImageAdapterBmp(atcGallery.getContext(), mQuestion, bitmapItems, height, itemWidth, legacy));
                    // Applies the 90% screen limits right after the adapter is set, before any
                    // configuration change.
                    UpdateGallery();

                    // A tap opens the full viewer at the tapped position unless the question says
                    // to ignore image clicks.
                    if (!mQuestion.getLogicQuestion().getIgnoreClicksOnImages()) {
						atcGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                ArrayList<AttachViewData> attachments = GetAttachments();
                                ShowAttachments(CreateFlags(), attachments, position);
                            }
						});						
					}

                    // Returning false leaves long presses unconsumed.
                    atcGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
							return false;
						}
					});

                } else if (!mQuestion.getLogicQuestion().getDoNotShowShowAttachButton() && !mQuestion.getExecutionProvider().getIsDualScreen()) {
                    btnViewAttachments.setVisibility(VISIBLE);
                    btnViewAttachments.setText(UILogic.GetInstance().GetSurveyText(mQuestion.getAndroidSurvey(), eUIPartsSubType.QuestionFormView));
                    btnViewAttachments.setOnClickListener(mAttachListen);
				}
			} else {
                btnViewAttachments.setVisibility(GONE);
			}

		} catch (Exception e) {
            Logger.LogException("QuestionControl::Render", e);
		}

        // Replaced on every render, so answer events from the question always reach this control's
        // QuestionAnswered.
        mQuestion.Answered = new NavigatorControl.IdxChangeEventHandler() {
            @Override
            public void onAnswered(Object sender, IdxChangeEventArgs inEvArg) {
                OnAnswered(inEvArg);
            }
        };
	}

    private void OnAnswered(IdxChangeEventArgs inEvArg) {
        if (QuestionAnswered != null) {
            QuestionAnswered.onAnswered(this, inEvArg);
        }
    }

	/**
	 * Entry point for showing attachments without a user action, for example when they start
	 * automatically.
	 */
	public void ShowAttachments() {
		DoShowAttachments(false);
	}

	protected void DoCapture() {
		mForm.CaptureImage();
	}

	/**
	 * Loads the attachment list on first use and caches it in mAttachments for the control's
	 * lifetime; nothing here clears the cache.
	 */
	ArrayList<AttachViewData>  GetAttachments() {
        if (mAttachments == null) {
            Survey srv = mQuestion.getLogicQuestion().getSurvey();
            mAttachments = UILogic.GetQuestionAttachments(mQuestion, srv);
        }
        return mAttachments;
    }

	/**
	 * Listener for the view button; it marks the request as user-initiated.
	 */
	View.OnClickListener mAttachListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QuestionControl.this.DoShowAttachments(true);
			
		}
	};

    ArrayList<AttachViewData> mAttachments;
	/**
	 * Picks how to show the attachments. A single sound set to play without UI is played at once,
	 * another single sound opens the sound dialog, a single run-process item is launched, and any
	 * other single item opens the viewer. With several items the viewer opens, unless all are
	 * sounds set to play without UI, which are then played one after another. Exceptions are
	 * swallowed.
	 */
	private void DoShowAttachments(boolean inFromUser) {
		try {
			// show all attachments: a viewer for the media, or only play sound
			mForm.StopAllPlaying();
			mQuestion.getLogicQuestion().getSurvey();
			// create flags
			int flags = CreateFlags();

            ArrayList<AttachViewData> attachments = GetAttachments();

			// An empty list does nothing.
			if (attachments.size() > 0) {
                if (mQuestion.getAndroidSurvey() != null) {
				    mQuestion.getAndroidSurvey().DoEmulatorMessage(String.format("Question showing attachments, UserInitiated[%1$s]", inFromUser));
                }
				// if only one sound, show as old one
				boolean showAttachViewer = false;
                if (attachments.size() > 1) {
					showAttachViewer = true;
                } else if (attachments.get(0).GetViewerType() == eViewerType.Sound) {
                    String path = attachments.get(0).GetFileName();
                    if (attachments.get(0).getPlaySoundNoUI()) {
						// immediate play
                        ShowSound(path);
					} else {
						// show UI
						ShowSoundWithUI(path);
					}
                } else if (attachments.get(0).GetViewerType() == eViewerType.RunProccess) {
                    AttachViewData attach = attachments.get(0);
                    ShowRunProcess(attach.GetFileName(), attach.getDisplayName());
                } else {
                    showAttachViewer = true; // a video view for all other items
                }

				if (showAttachViewer) {
					// if all are sounds with no ui just play them
					boolean showUI = false;
                    for (AttachViewData att : attachments) {
						if (!att.getPlaySoundNoUI() || att.GetViewerType() != eViewerType.Sound) {
							showUI = true;
							break;
						}
					}
					if (showUI) {
                        ShowAttachments(flags, attachments, null);
					} else {
						// play all after each other
						PlaySoundsNoUI(attachments.get(0));
					}
                }
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Index of the next attachment in chained playback; it starts at 1 because the first item is
	 * started directly.
	 */
	int mCurrAttachmentIdx;

	/**
	 * Starts only the first sound; mCompletionListener plays the rest in order.
	 */
	private void PlaySoundsNoUI(AttachViewData inFirstAtt) {
		// Play first sound
		mCurrAttachmentIdx = 1;
		try {
			InitMediaPlayer(inFirstAtt.GetFileName());
			mPlayer.start();
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Releases any current player, then prepares a new one synchronously from the file descriptor
	 * and attaches the chaining listener; the stream is closed once prepare has read from it.
	 */
	void InitMediaPlayer(String inPath) throws Exception {
		stopPlaying();
		mPlayer = new MediaPlayer();
		FileInputStream fis = new FileInputStream(inPath);
		mPlayer.setDataSource(fis.getFD());
		mPlayer.prepare();
		mPlayer.setOnCompletionListener(mCompletionListener);
		mPlayer.setLooping(false);
		fis.close();
	}

	MediaPlayer mPlayer;

	/**
	 * For three sounds: item 0 is started and the index is 1; completions play item 1, then item
	 * 2, leaving the index at 3; the next completion finds 3 not below 3 and stops playing.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
            // start the next one if it exists, otherwise stop
            try {
                ArrayList<AttachViewData> attachments = GetAttachments();
                if (mCurrAttachmentIdx < attachments.size()) {
                    AttachViewData att = attachments.get(mCurrAttachmentIdx++);
                    String path = att.GetFileName();
                    try {
                        InitMediaPlayer(path);
                    } catch (Exception e) {// Ignore
                    }
                    mPlayer.start();
                } else {
                    stopPlaying();
                }
            } catch (Exception ignore){

            }
		}
	};

	/**
	 * Called by the configuration-change observable to refit the gallery items to the new screen
	 * size.
	 */
	@Override
	public void update(Observable observable, Object data) {
        UpdateGallery();
	}

    /**
     * Limits gallery images to 90% of the screen; for a 1080x1920 display the limits become
     * 972x1728. It does nothing until Render has set an adapter.
     */
    private void UpdateGallery() {
        if (atcGallery != null && atcGallery.getAdapter() != null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            ((ImageAdapterBmp) atcGallery.getAdapter()).SetWidthAndHeightLimits(
                    (int) (displayMetrics.widthPixels * .9), (int) (displayMetrics.heightPixels * .9));
            ((ImageAdapterBmp) atcGallery.getAdapter()).notifyDataSetChanged();
        }
    }

	/**
	 * Builds a viewer bit mask by ORing one flag per enabled question setting; with videos in
	 * sequence and hidden controls, it is AutoAdvanceMedia combined with HideMediaButtons.
	 */
	private int CreateFlags() {
		int flags = 0;
        if (mQuestion.getLogicQuestion().getVideosInSequence()) {
            flags |= AttachmentViewerFragment.eAttachFlags.AutoAdvanceMedia.getValue();
		}
        if (mQuestion.getLogicQuestion().getDoNotShowVideoControls()) {
            flags |= AttachmentViewerFragment.eAttachFlags.HideMediaButtons.getValue();
		}
        if (mQuestion.getLogicQuestion().getHideAttachmentPrevNext()) {
            flags |= AttachmentViewerFragment.eAttachFlags.HideNextBack.getValue();
		}
        if (mQuestion.getLogicQuestion().getDoNotAutoFitAttachments()) {
            flags |= AttachmentViewerFragment.eAttachFlags.DoNotAutoFit.getValue();
		}
        if (mQuestion.getLogicQuestion().getShowSkipVideoButton()) {
            flags |= AttachmentViewerFragment.eAttachFlags.ShowSkipButton.getValue();
		}
		return flags;
	}

    public Guid getCSPTicket() {
        return mForm.getCSPTicket();
    }

    /**
     * GetIntent fills the cookie, which is passed back as the result parameter so the callback can
     * clear that attachment set. The question counts as answered if it advances after attachments
     * or the viewer returns a true "advance" extra. A null start index is passed through
     * unchanged.
     */
    private void ShowAttachments(int flags, ArrayList<AttachViewData> attachments, Integer inCurr) {
        RefObject<Integer> cookie = new RefObject<Integer>(null);
        Intent intent = AttachmentViewer.GetIntent(getContext(), flags, attachments, inCurr, mForm.getCSPTicket(),
                UILogic.GetInstance().GetSurveyText(mQuestion.getAndroidSurvey(), eUIPartsSubType.QuestionSkipVideo), cookie);
        mForm.DoStartActivity(intent, new IntentResultRunnable() {
            @Override
            public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK, Object inParam) {
                boolean advance = false;
                if (intent != null && intent.getBooleanExtra("advance", false)) {
                    advance = true;
                }
                Integer cookie = (Integer) inParam;
                UILogic.GetInstance().ClearAttachments(cookie);
                if (mQuestion.getLogicQuestion().getAdvanceAfterAttachments() || advance)  {
                    OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                }
            }
        }, cookie.argvalue, mQuestion.getLogicQuestion());

    }

	/**
	 * Removes the completion listener before releasing, so chained playback cannot start another
	 * item; any exception is ignored.
	 */
	public void stopPlaying() {
		try {
			if (mPlayer != null) {
				mPlayer.setOnCompletionListener(null);
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Hands the file and its display name to UIHelper, which launches it as a process attachment.
	 */
	private void ShowRunProcess(String inPath, String inName) {
        UIHelper.ShowRunProcessAttachment(mQuestion.getAndroidSurvey(), inName, inPath);
	}

	/**
	 * Plays one file with no UI; the player releases itself when the file finishes, and failures
	 * are logged.
	 */
	private void ShowSound(String inFile) {
		try {
			stopPlaying();
			mPlayer = new MediaPlayer();
			FileInputStream fis = new FileInputStream(inFile);
			mPlayer.setDataSource(fis.getFD());
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			mPlayer.start();
		} catch (Exception e) {
			Logger.LogException("MultiMediaQuestion::ShowSound", e);		
		}		
	}

	/**
	 * Plays the file in a modal sound dialog with a close button; when the dialog's after-action
	 * runs, the question is treated as answered if it advances after attachments.
	 */
	private void ShowSoundWithUI(String inFile) {
		try {
			new SoundRecModal(eRecorders.QuestionControl,inFile, getContext(), false, 
                    true, true, mQuestion.getAndroidSurvey(), eRecordingSource.None, null )
                .SetButtons(R.string.sound_rec_modal_close)
					.SetTitle(R.string.playSound)
					.SetMessage(R.layout.soundrec_modal, true)
					.SetIcon(R.drawable.ic_dialog_information)
					.SetAfterAction(new Runnable() {
						@Override
						public void run() {
							if (mQuestion.getLogicQuestion().getAdvanceAfterAttachments()) {
                                OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
                            }
						}
					}).Show(getContext());			
		} catch (Exception e) {
			Logger.LogException("MultiMediaQuestion::ShowSoundWithUI", e);		
		}
	}

	/**
	 * Public detach that also balances the Render counter; in debug builds, List.remove drops only
	 * the first matching debug name.
	 */
	public void Detach(boolean inIsResume) {
		sRefCount--;
		if (GenInfo.IsDebug())
		{
			sRefList.remove(mQuestion.GetDebugName());
		}
        DoDetach(inIsResume, false);
    }

    /**
     * Stops audio first, then lets the question detach. Each control's listener is removed in its
     * own try block, so one failure does not leave others wired, and the answer panel is emptied
     * last.
     */
    void DoDetach(boolean inIsResume, boolean inFromRender) {
        stopPlaying();
        if (mQuestion != null) {
            mQuestion.Dettach(inIsResume, inFromRender);
        }
		try {
            btnCapture.setVisibility(GONE);
            btnCapture.setOnClickListener(null);
		} catch (Exception e) {
			// Ignore
		}
        try {
            if (mHeaderImage != null) {
                mHeaderImage.setOnClickListener(null);
            }
        } catch (Exception e) {
            // Ignore
        }
		try {
            checkEndOfList.setVisibility(GONE);
            checkEndOfList.setOnCheckedChangeListener(null);
		} catch (Exception e) {
			// Ignore
		}
		try {
			btnViewAttachments.setVisibility(GONE);
            btnViewAttachments.setOnClickListener(null);
		} catch (Exception e) {
			// Ignore
		}
		try {
			atcGallery.setOnItemClickListener(null);
		} catch (Exception e) {
			// Ignore
		}
		try {
			atcGallery.setOnItemLongClickListener(null);
		} catch (Exception e) {
			// Ignore
		}

		Clear();
	}

    /**
     * Forwards the launch to the form together with the logic question, the same way
     * ShowAttachments does.
     */
    public void DoStartActivity(Intent inIntent, IntentResultRunnable inCallback, Object inParam) {
        mForm.DoStartActivity(inIntent, inCallback, inParam, mQuestion.getLogicQuestion());
    }

    /**
     * The form is returned as the host Activity; QuestionForm must therefore be an Activity
     * subclass.
     */
    public final Activity getParentActivity(){
        return mForm;
    }

    /**
     * Drops the form reference; any later call that reads mForm would then throw a
     * NullPointerException.
     */
    public void ClearQuestionForm() {
        mForm = null;
    }
}
