package jaltadex.zenrimex.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.ConductSurveyParametersBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.UIHelperBase;
import jaltadex.zenrimex.managers.UILogicBase;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Shows a list of attachments (of a question or of the interview) one at a time: pictures, sounds,
 * videos and HTML pages, with previous / next buttons. The list comes from
 * UILogicBase.GetAttachments(cookie). When the last media item ends with AutoAdvanceMedia, or the
 * user skips past the last item, the hosting activity gets the result extra "advance" = true.
 */
public class AttachmentViewerFragment extends JaltadexFragment {

    /**
     * Bits of the flags argument.
     */
    public enum eAttachFlags {
        AutoAdvanceMedia(1), HideMediaButtons(2), HideNextBack(4), DoNotAutoFit(8), ShowSkipButton(16);

        private final int intValue;

        eAttachFlags(int inValue) {
            intValue = inValue;
        }

        public int getValue() {
            return intValue;
        }

        public boolean IsSet(int inFlags) {
            return (inFlags & intValue) != 0;
        }
    }

    private static final String ARG_FLAGS = "flags";
    private static final String ARG_START_POS = "startPos";
    private static final String ARG_COOKIE = "cookie";
    private static final String ARG_CSP_TICKET = "CSPTicket";
    private static final String ARG_OWNS_ACTIVITY = "ownsActivity";
    private static final String ARG_SKIP_TEXT = "skipText";
    private static final String ARG_NO_NAVIGATION = "noNavigation";
    private static final String STATE_POS = "currPos";

    /**
     * Needed when the framework recreates the fragment; the options come back from the arguments.
     */
    public AttachmentViewerFragment() {
    }

    /**
     * inOwnsActivity: the fragment fills its activity and closes it when the viewing ends (after
     * the last item advanced). inNoNavigation hides the previous / next bar whatever the flags say.
     */
    @SuppressLint("ValidFragment")
    public AttachmentViewerFragment(int inFlags, int inStartPos, int inCookie, Guid inCSPTicket, boolean inOwnsActivity, String inSkipText,
                                    boolean inNoNavigation) {
        Bundle args = new Bundle();
        args.putInt(ARG_FLAGS, inFlags);
        args.putInt(ARG_START_POS, inStartPos);
        args.putInt(ARG_COOKIE, inCookie);
        args.putParcelable(ARG_CSP_TICKET, inCSPTicket);
        args.putBoolean(ARG_OWNS_ACTIVITY, inOwnsActivity);
        args.putString(ARG_SKIP_TEXT, inSkipText);
        args.putBoolean(ARG_NO_NAVIGATION, inNoNavigation);
        setArguments(args);
    }

    private int mFlags;
    private int mCookie;
    private Guid mCSPTicket;
    private boolean mOwnsActivity;
    private boolean mNoNavigation;
    private String mSkipText;

    private ArrayList<AttachViewData> mAttachments;
    private int mPos;

    private TextView mName;
    private TextView mDetails;
    private FrameLayout mImageContainer;
    private FrameLayout mSoundFrame;
    private FrameLayout mVideoFrame;
    private WebView mWebView;
    private TextView mImageError;
    private TextView mEmpty;
    private View mNavBar;
    private Button mPrev;
    private Button mNext;
    private Button mSkip;
    private TextView mCount;

    private ImageView mImage;
    private VideoView mVideo;
    private MediaPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mFlags = args.getInt(ARG_FLAGS, 0);
        mPos = args.getInt(ARG_START_POS, 0);
        mCookie = args.getInt(ARG_COOKIE, -1);
        mCSPTicket = args.getParcelable(ARG_CSP_TICKET);
        mOwnsActivity = args.getBoolean(ARG_OWNS_ACTIVITY, true);
        mSkipText = args.getString(ARG_SKIP_TEXT);
        mNoNavigation = args.getBoolean(ARG_NO_NAVIGATION, false);
        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt(STATE_POS, mPos);
        }
        mAttachments = (UILogicBase.GetInstance() != null) ? UILogicBase.GetInstance().GetAttachments(mCookie) : null;
        if (mAttachments == null) {
            mAttachments = new ArrayList<AttachViewData>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POS, mPos);
    }

    @Override
    public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frm_attachmentviewer, container, false);
        mName = (TextView) root.findViewById(R.id.frm_attach_view_lbl_name);
        mDetails = (TextView) root.findViewById(R.id.frm_attach_view_lbl_details);
        mImageContainer = (FrameLayout) root.findViewById(R.id.frm_attach_view_image_container);
        mSoundFrame = (FrameLayout) root.findViewById(R.id.frm_attach_view_sound_frame);
        mVideoFrame = (FrameLayout) root.findViewById(R.id.frm_attach_view_video_frame);
        mWebView = (WebView) root.findViewById(R.id.frm_attach_view_wv_html);
        mImageError = (TextView) root.findViewById(R.id.frm_attach_view_image_error);
        mEmpty = (TextView) root.findViewById(R.id.frm_attach_view_empty);
        mNavBar = root.findViewById(R.id.frm_attach_view_navbar);
        mPrev = (Button) root.findViewById(R.id.frm_attach_view_btn_prev);
        mNext = (Button) root.findViewById(R.id.frm_attach_view_btn_next);
        mSkip = (Button) root.findViewById(R.id.frm_attach_view_btn_skip);
        mCount = (TextView) root.findViewById(R.id.frm_attach_view_lbl_cnt);

        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowItem(mPos - 1);
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowItem(mPos + 1);
            }
        });
        if (!DotNetToJavaStringHelper.isNullOrEmpty(mSkipText)) {
            mSkip.setText(mSkipText);
        }
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Skip();
            }
        });
        UIHelperBase.ConvertToTransSLD(mPrev);
        UIHelperBase.ConvertToTransSLD(mNext);
        UIHelperBase.ConvertToTransSLD(mSkip);

        ShowItem(Math.max(0, Math.min(mPos, mAttachments.size() - 1)));
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideo != null && mVideo.isPlaying()) {
            mVideo.pause();
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        StopMedia();
        super.onDestroyView();
    }

    /**
     * Shows the current item again.
     */
    @Override
    public void Refresh() {
        ShowItem(mPos);
    }

    /**
     * Fits the current picture to the activity's new size.
     */
    public void ImageRefresh(Activity inActivity) {
        if (mImage != null && mAttachments.size() > 0) {
            ShowPicture(mAttachments.get(mPos));
        }
    }

    /**
     * Stops playing. Returns true: the activity may close.
     */
    public boolean onBackPressed() {
        StopMedia();
        return true;
    }

    private void StopMedia() {
        if (mVideo != null) {
            try {
                mVideo.setOnCompletionListener(null);
                mVideo.stopPlayback();
            } catch (Exception ex) {
            }
            mVideo = null;
        }
        if (mPlayer != null) {
            try {
                mPlayer.setOnCompletionListener(null);
                mPlayer.release();
            } catch (Exception ex) {
            }
            mPlayer = null;
        }
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
            } catch (Exception ex) {
            }
        }
    }

    private void ClearViews() {
        StopMedia();
        mImage = null;
        mImageContainer.removeAllViews();
        mSoundFrame.removeAllViews();
        mVideoFrame.removeAllViews();
        mImageContainer.setVisibility(View.GONE);
        mSoundFrame.setVisibility(View.GONE);
        mVideoFrame.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mImageError.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
    }

    private void ShowItem(int inPos) {
        ClearViews();
        int count = mAttachments.size();
        boolean hideNav = mNoNavigation || eAttachFlags.HideNextBack.IsSet(mFlags) || count <= 1;
        mNavBar.setVisibility(hideNav && !eAttachFlags.ShowSkipButton.IsSet(mFlags) ? View.GONE : View.VISIBLE);
        mSkip.setVisibility(eAttachFlags.ShowSkipButton.IsSet(mFlags) ? View.VISIBLE : View.GONE);
        if (count == 0) {
            mName.setText(R.string.attachment_viewer_no_attachment);
            mDetails.setText("");
            mCount.setText("");
            mPrev.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
            return;
        }
        mPos = Math.max(0, Math.min(inPos, count - 1));
        mPrev.setVisibility(hideNav ? View.INVISIBLE : View.VISIBLE);
        mNext.setVisibility(hideNav ? View.INVISIBLE : View.VISIBLE);
        mPrev.setEnabled(mPos > 0);
        mNext.setEnabled(mPos < count - 1);
        mCount.setText(String.format("%1$s / %2$s", mPos + 1, count));

        AttachViewData item = mAttachments.get(mPos);
        mName.setText(item.getDisplayName());
        String description = item.getDescription();
        mDetails.setText(DotNetToJavaStringHelper.isNullOrEmpty(description) ? "" : getString(R.string.attachment_viewer_details_format, description));
        mDetails.setVisibility(DotNetToJavaStringHelper.isNullOrEmpty(description) ? View.GONE : View.VISIBLE);

        try {
            if (!item.PrepareAttachment()) {
                ShowError();
                return;
            }
            eViewerType type = item.GetViewerType();
            switch (type) {
                case Picture:
                    ShowPicture(item);
                    break;
                case Sound:
                    ShowSound(item);
                    break;
                case Video:
                    ShowVideo(item);
                    break;
                case HTML:
                    ShowHTML(item);
                    break;
                case RunProccess:
                    ShowRunProcess(item);
                    break;
                default:
                    ShowError();
                    break;
            }
        } catch (Exception ex) {
            Logger.LogException("AttachmentViewerFragment::ShowItem", ex);
            ShowError();
        }
    }

    private void ShowError() {
        mImageError.setVisibility(View.VISIBLE);
    }

    private boolean FileExists(String inPath) {
        return !DotNetToJavaStringHelper.isNullOrEmpty(inPath) && new File(inPath).exists();
    }

    private void ShowPicture(AttachViewData inItem) {
        String path = inItem.GetFileName();
        mImageContainer.removeAllViews();
        mImage = null;
        if (!FileExists(path)) {
            ShowError();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = DecodeScaled(path, metrics.widthPixels, metrics.heightPixels);
        if (bitmap == null) {
            ShowError();
            return;
        }
        mImage = new ImageView(getActivity());
        mImage.setImageBitmap(bitmap);
        // DoNotAutoFit shows the picture at its own size, centered.
        mImage.setScaleType(eAttachFlags.DoNotAutoFit.IsSet(mFlags) ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_CENTER);
        mImageContainer.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the picture at the largest power-of-two reduction that still covers the limits.
     */
    private static Bitmap DecodeScaled(String inPath, int inMaxWidth, int inMaxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inPath, bounds);
        int sample = 1;
        if (inMaxWidth > 0 && inMaxHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= inMaxWidth && bounds.outHeight / (sample * 2) >= inMaxHeight) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(inPath, options);
    }

    private void ShowSound(AttachViewData inItem) throws Exception {
        final String path = inItem.GetFileName();
        if (!FileExists(path)) {
            ShowError();
            return;
        }
        mPlayer = new MediaPlayer();
        FileInputStream fis = new FileInputStream(path);
        try {
            mPlayer.setDataSource(fis.getFD());
            mPlayer.prepare();
        } finally {
            fis.close();
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                OnMediaEnded();
            }
        });
        if (!eAttachFlags.HideMediaButtons.IsSet(mFlags)) {
            final Button play = new Button(getActivity());
            play.setText(inItem.getDisplayName());
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                        } else {
                            mPlayer.start();
                        }
                    }
                }
            });
            mSoundFrame.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        mSoundFrame.setVisibility(View.VISIBLE);
        if (inItem.getAutoStart()) {
            mPlayer.start();
        }
    }

    private void ShowVideo(AttachViewData inItem) {
        String path = inItem.GetFileName();
        if (!FileExists(path)) {
            ShowError();
            return;
        }
        mVideo = new VideoView(getActivity());
        if (!eAttachFlags.HideMediaButtons.IsSet(mFlags)) {
            MediaController controller = new MediaController(getActivity());
            controller.setAnchorView(mVideo);
            mVideo.setMediaController(controller);
        }
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                OnMediaEnded();
            }
        });
        mVideoFrame.addView(mVideo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mVideoFrame.setVisibility(View.VISIBLE);
        mVideo.setVideoURI(Uri.fromFile(new File(path)));
        if (inItem.getAutoStart()) {
            mVideo.start();
        }
    }

    private void ShowHTML(AttachViewData inItem) {
        String path = inItem.GetFileName();
        if (!FileExists(path)) {
            ShowError();
            return;
        }
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.loadUrl(Uri.fromFile(new File(path)).toString());
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Files other applications show (documents) open in them from a button.
     */
    private void ShowRunProcess(final AttachViewData inItem) {
        final String path = inItem.GetFileName();
        if (!FileExists(path)) {
            ShowError();
            return;
        }
        Button open = new Button(getActivity());
        open.setText(inItem.getDisplayName());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelperBase.ShowRunProcessAttachment(GetEngine(), inItem.getDisplayName(), path);
            }
        });
        mImageContainer.addView(open, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mImageContainer.setVisibility(View.VISIBLE);
    }

    private IEngine GetEngine() {
        IEngine retVal = null;
        try {
            if (mCSPTicket != null && UILogicBase.GetInstance() != null) {
                ConductSurveyParametersBase csp = UILogicBase.GetInstance().GetCSPParams(mCSPTicket);
                retVal = (csp != null) ? csp.getEngine() : null;
            }
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * A sound or video played to its end: with AutoAdvanceMedia the next item shows, and after the
     * last one the viewing ends with "advance".
     */
    private void OnMediaEnded() {
        if (!eAttachFlags.AutoAdvanceMedia.IsSet(mFlags)) {
            return;
        }
        if (mPos < mAttachments.size() - 1) {
            ShowItem(mPos + 1);
        } else {
            EndViewing(true);
        }
    }

    /**
     * The user skips the current item; the user logic is told, and the viewing moves on like a
     * media item that ended.
     */
    private void Skip() {
        if (mAttachments.size() > 0) {
            AttachViewData item = mAttachments.get(mPos);
            IEngine engine = GetEngine();
            if (engine != null) {
                try {
                    engine.CallOnVideoSkipped(item.QuestionIndex, item.IterationIdxUser, mPos, item.getDisplayName());
                } catch (Exception ex) {
                    Logger.LogException("AttachmentViewerFragment::Skip", ex);
                }
            }
        }
        if (mPos < mAttachments.size() - 1) {
            ShowItem(mPos + 1);
        } else {
            EndViewing(true);
        }
    }

    private void EndViewing(boolean inAdvance) {
        StopMedia();
        Activity activity = getActivity();
        if (activity != null && mOwnsActivity) {
            Intent data = new Intent();
            data.putExtra("advance", inAdvance);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
