/*
 * Shows a survey question whose interface is an HTML page packed in a zip archive, running in a
 * WebView, and passes the answer the page produces back to the survey engine. The constructor
 * finds the archive path, either from a survey attachment or from a file on external storage, and
 * checks that the named entry exists. Render builds the WebView and exposes the "STG" JavaScript
 * bridge. After the first layout pass it reads the HTML entry (PreLoad, DoLoad, PostLoad), either
 * on the UI thread or through LoadCustom. MyWebViewClient then serves the page's relative
 * resources from the same open archive and serves local attachment files. DetachSpecific tears the
 * WebView and the archive down.
 */
package jaltadex.zenrimex.android.renderers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jaltadex.zenrimex.QuestionForm;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.eQuestionExtraLabel;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.userlogic.interfaces.AnswerWithAdditionalText;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Also receives configuration-change notifications as an Observer, so the WebView can be resized
 * when the screen changes.
 */
public class QuestionCustom extends AndroidQuestion implements
        ValueCallback<String>, Observer {

    /**
     * Base URL the HTML is loaded with, so relative references resolve under this prefix and are
     * served from the archive by shouldInterceptRequest instead of the network.
     */
    private static String kLocalRefPrefix = "http://code.jquery.com/";

    /**
     * Prefix put on local attachment paths by GetQImageUrl; requests starting with it are served
     * straight from disk by MyWebViewClient.
     */
    private static String kLocalFilePrefix = "http://dblattach/";

    /**
     * Opened by DoLoad and shared with MyWebViewClient, which reads resource streams from it;
     * closed and cleared in DetachSpecific.
     */
    private CaseInsensativeZip mZipFile = null;
    private MyWebView mWebView;
    private ViewGroup mWebViewParent;
    /**
     * Guard that keeps ResizeWebView from running again while a resize is in progress.
     */
    private boolean mResizing = false;
    private MyWebViewClient mWebViewClient;
    private ProgressBar mLoadingSpinner;
    /**
     * mFullPath is the archive path set by the constructor and reused by DoLoad; mHTML holds the
     * page text DoLoad read.
     */
    private String mHTML, mFullPath;

    /**
     * Resolves mFullPath and checks that the entry named by the custom class name exists. The
     * result is only reported through emulator messages, and the archive is closed again. Any
     * exception, including a missing path, is caught and reported, so construction never fails.
     */
    public QuestionCustom(Question inBaseQues, ExecuteEngine inEngine) {
        super(inBaseQues);

        try {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inBaseQues
                    .getCustomQuestionClassName())) {

                if (!DotNetToJavaStringHelper.isNullOrEmpty(inBaseQues
                        .getCustomQuestionAttachID())) {
                    inEngine.DoEmulatorMessage("TRYING to load custom question from attachment: "
                            + inBaseQues.getCustomQuestionAttachID());
                    // Load from attachment id
                    int idx = inBaseQues.getSurvey().getAttachments()
                            .FindAttachment(inBaseQues.getCustomQuestionAttachID());
                    if (idx != -1) {
                        inEngine.DoEmulatorMessage("Loading custom question from attachment: "
                                + inBaseQues.getSurvey().getAttachments().get(idx).getName());

                        // AttachmentManager turns the attachment id into a path on the device.
                        mFullPath = AttachmentManager.GetInstance().GetAttachment(
                                inBaseQues.getSurvey().getAttachments().get(idx).getAttachID(),
                                inBaseQues.getSurvey());
                    } else {
                        inEngine.DoEmulatorMessage("Could not find custom question attachment"
                                + inBaseQues.getCustomQuestionAttachID());
                    }
                } else if (inBaseQues.getCustomQuestionDllName() != null
                        && inBaseQues.getCustomQuestionDllName().length() > 0) {
                    inEngine.DoEmulatorMessage("Loading custom question from dll file");
                    // Load from DLL name
                    String basePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                    // The DLL name is appended with no separator, so it must start with one; e.g.
                    // a base of "/storage/x" and a name of "/q.zip" give "/storage/x/q.zip".
                    mFullPath = basePath.concat(inBaseQues.getCustomQuestionDllName());
                    inEngine.DoEmulatorMessage("Loading ".concat(mFullPath));

                } else {
                    inEngine.DoEmulatorMessage("Custom Question attachid or dll name not provided");
                }
                // If neither source set a path, mFullPath is still null here; the resulting
                // exception is caught below and reported.
                File ff = new File(mFullPath);
                if (ff.exists()) {
                    inEngine.DoEmulatorMessage("Loading custom question Dll ".concat(mFullPath));
                    CaseInsensativeZip zf = new CaseInsensativeZip(mFullPath);
                    inEngine.DoEmulatorMessage("Loading custom question from class "
                            + inBaseQues.getCustomQuestionClassName());
                    // The class name is used as the path of the HTML entry inside the archive,
                    // looked up without regard to case.
                    ZipEntry entry = zf.FindEntry(inBaseQues.getCustomQuestionClassName());
                    if (entry != null) {
                        inEngine.DoEmulatorMessage("Custom Question instance created");
                    } else {
                        inEngine.DoEmulatorMessage("Could not create instance of custom code");
                    }
                    // The archive opened here only serves this check; DoLoad opens its own copy
                    // for the page's lifetime.
                    zf.close();
                }
            } else {
                inEngine.DoEmulatorMessage("Custom Question class name not provided");
            }
        } catch (Exception ex) {
            inEngine.DoEmulatorMessage("Error in custom question ".concat(ex.toString()));

        }
    }

    /**
     * Teardown in dependency order: remote debugging is turned off and the WebView is removed from
     * its parent before stopLoading and destroy. The client then drops its archive reference
     * before the archive is closed, so no intercepted request reads a closed file. All view
     * references are cleared so later callbacks such as update find mWebView null and do nothing.
     */
    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        Logger.DebugLogMessage("QuestionCustom::DetachCustom - start");
        setRemoteDebug(false);
        if (mWebView != null) {
            try {
                if (mWebViewParent != null) {
                    mWebViewParent.removeView(mWebView);
                }
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Throwable ex) {
                // Error in destroying WebView
                Logger.LogException("QuestionCustom::DetachSpecific failed to destroy WebView", ex);
            }
            mWebView = null;
        }

        if (mWebViewClient != null) {
            // Without the archive, the client no longer calls STG_Loaded or serves archive
            // resources.
            mWebViewClient.ClearZip();
            mWebViewClient = null;
        }

        if (mZipFile != null) {
            try {
                mZipFile.close();
            } catch (Exception ex) {
                // ignore
            }
            mZipFile = null;
        }

        mHTML = null;
        mWebView = null;
        mLoadingSpinner = null;
        mWebViewParent = null;
        Logger.DebugLogMessage("QuestionCustom::DetachCustom - end");
    }

    /**
     * A custom question always counts as answered, whatever the page has reported.
     */
    @Override
    public boolean getWasAnswered() {
        return true;
    }

    /**
     * Likewise it is always scored as correct.
     */
    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        return true;
    }

    /**
     * Turns WebView remote debugging on or off. The static method is called through reflection
     * because it only exists from API 19; invoke gets null as the target because the method is
     * static. Any failure is ignored.
     */
    protected void setRemoteDebug(boolean inValue) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Allow debug on Android 4.4+
            try {
                Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled",
                        boolean.class);
                if (method != null) {
                    method.invoke(null, inValue);
                }
            } catch (Exception e) {
                // ignore
                e.toString();
            }
        }
    }

    /**
     * Builds the WebView inside the answer panel and delays loading the page until the question
     * text panel has been laid out once, so ResizeWebView in PreLoad works with measured sizes.
     */
    @Override
    public void Render() {

        setRemoteDebug(GenInfo.IsDebug());
        try {
            // Registers for configuration changes, which arrive in update; failures are ignored so
            // rendering goes on.
            QuestionForm.sConfigurationChanged.addObserver(this);
        } catch (Exception ex) {
            // ignore
        }

        Logger.DebugLogMessage("QuestionCustom::Render - Start");

        Context context = mAnswerPanel.getContext();

        // Inflated with attachToRoot false and added to mAnswerPanel at the end of Render, after
        // the layout listener is set up.
        mWebViewParent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_question,
                mAnswerPanel, false);
        mWebView = (MyWebView) mWebViewParent.findViewById(R.id.custom_question_webview);
        mLoadingSpinner = (ProgressBar) mWebViewParent
                .findViewById(R.id.custom_question_loading_spinner);

        // A color value of 0 is fully transparent, so the answer panel's background shows through
        // the page.
        mWebView.setBackgroundColor(0); // transparent

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLightTouchEnabled(true);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        // The page reaches the bridge as the JavaScript object "STG"; on recent Android only
        // methods annotated with JavascriptInterface are callable from it.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), "STG");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // One-shot listener: it removes itself on its first call so the page is loaded once, not
        // on every layout pass.
        mQuesTextPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The panel reference may already have been cleared if the question was
                        // detached before layout happened.
                        if (mQuesTextPanel != null) {
                            mQuesTextPanel.getViewTreeObserver().removeGlobalOnLayoutListener(
                                    this);
                        }
                        if (mWebView != null) {
                            // The async path shows the spinner and reads the archive on a
                            // background thread; the sync path passes false, which hides the
                            // spinner while reading on the UI thread.
                            if (getLogicQuestion().getShouldLoadAsync()) {
                                (new LoadCustom(QuestionCustom.this)).execute();
                            } else {
                                // Load synchoniously
                                PreLoad(false);
                                DoLoad();
                                PostLoad();
                            }
                        }
                    }
                });

        mAnswerPanel.addView(mWebViewParent);
        Logger.DebugLogMessage("QuestionCustom::Render - end");
    }

    @Override
    public void onReceiveValue(String value) {

    }

    /**
     * The resize is posted so it runs on the UI thread after the current size-change handling has
     * finished.
     */
    @Override
    public void onSizeChanged() {
        super.onSizeChanged();
        mWebView.post(new Runnable() {
            public void run() {
                ResizeWebView();
            }
        });
    }

    /**
     * Only configuration notifications resize the view, and only while the WebView is alive.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable != null && observable instanceof QuestionForm.ConfigurationObservable
                && mWebView != null) {
            ResizeWebView();
        }
    }

    /**
     * Sets the side margins and height of the container and of the WebView itself from the
     * requested answer size. E.g. a requested size of 600 px with a 20 px margin gives both a
     * height of 580 px; on a max-panel page the margin is 0, so the height is 600 px.
     */
    private void ResizeWebView() {
        if (mWebViewParent != null && !mResizing) {
            // Changing layout params can start further layout callbacks; the flag keeps them from
            // entering this block again until it finishes.
            mResizing = true;
            int margin = mAnswerPanel.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.dsize10);
            // A max-panel page uses the full width and height, with no margins.
            if (getIsAPanelMaxPage()) {
                margin = 0;
            }
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mWebViewParent.getLayoutParams();
            layout.leftMargin = margin;
            layout.rightMargin = margin;
            layout.height = this.getQuestionAnswerRequestedSize() - margin;
            mWebViewParent.setLayoutParams(layout);

            FrameLayout.LayoutParams layoutWebView = (FrameLayout.LayoutParams) mWebView
                    .getLayoutParams();
            layoutWebView.height = this.getQuestionAnswerRequestedSize() - margin;

            mWebView.setLayoutParams(layoutWebView);
            mWebView.requestLayout();
            mResizing = false;
        }
    }

    /**
     * Sizes the view and hides the WebView so no blank or half-loaded page shows; the spinner is
     * shown only when asked, i.e. on the async path.
     */
    private void PreLoad(boolean inShowSpinner) {
        // Start showing spinner, hide webview while loading data
        ResizeWebView();
        if (mLoadingSpinner != null) {
            mLoadingSpinner.setVisibility((inShowSpinner ? View.VISIBLE : View.GONE));
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the archive for the rest of the question's life and reads the HTML entry into mHTML.
     * It can run on a background thread and touches no views. On failure mHTML stays null and the
     * error is reported to the emulator.
     */
    private void DoLoad() {
        try {
            mZipFile = new CaseInsensativeZip(mFullPath);
            ZipEntry ze = mZipFile.FindEntry(getLogicQuestion().getCustomQuestionClassName());
            // Sets the root to the HTML entry's folder, e.g. "Quest\index.html" gives "Quest", so
            // relative resource names resolve next to the page.
            mZipFile.SetRoot(getLogicQuestion().getCustomQuestionClassName());
            InputStream is = mZipFile.getInputStream(ze);
            // The buffer is sized from available(), and readFully fills exactly that many bytes.
            byte[] b = new byte[is.available()];
            new DataInputStream(is).readFully(b);
            // Decoded with the platform default charset.
            mHTML = new String(b);
            is.close();
        } catch (Exception e) {
            mEngine.DoEmulatorMessage("QuestionCustom::DoLoad ".concat(e.toString()));
        }
    }

    /**
     * Shows the WebView and loads the HTML. A fresh client is given the open archive so later
     * resource requests can be served from it.
     */
    private void PostLoad() {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
            // The spinner is passed in so the client can hide it when the page finishes, which
            // ends the async loading state.
            mWebView.setWebViewClient(new MyWebViewClient(mZipFile, mLoadingSpinner));
            mWebView.clearView();
            mWebView.clearHistory();
            mWebView.clearCache(false);
            mWebView.loadDataWithBaseURL(kLocalRefPrefix, mHTML, "text/html", "utf-8", null);
        }

    }

    // ///////INNER CLASSES ///////////////////

    public static class JavaScriptInterface {
        private final AndroidQuestion mQues;
        private final WebView mWebView;

        /**
         * Bridge object exposed to page scripts as "STG". It wraps the question and its WebView
         * and forwards reads and answer updates to the engine's user logic. Its calls arrive on a
         * WebView background thread, not the UI thread.
         */
        public JavaScriptInterface(AndroidQuestion inQues, WebView inWebView) {
            this.mQues = inQues;
            this.mWebView = inWebView;
        }

        /**
         * Collects DVar values built one by one from script (CreateArgsArray, AppendArgs) so
         * AnswerChangedArray can send them as a single array.
         */
        public static class JSArgsArray {

            ArrayList<DVar> mList = new ArrayList<DVar>();

            public DVar[] ToDArray() {
                DVar[] retVal = new DVar[mList.size()];
                mList.toArray(retVal);
                return retVal;
            }

            public void Add(DVar inDVar) {
                mList.add(inDVar);
            }

        }

        /**
         * Same pattern for answer identifier and extra text pairs, filled by
         * AppendAnswerWithAdditional and consumed by SetAnswerWithAdditionalTextsArray.
         */
        public static class JSAnswerWithAdditionalArray {

            ArrayList<AnswerWithAdditionalText> mList = new ArrayList<AnswerWithAdditionalText>();

            public AnswerWithAdditionalText[] ToArray() {
                AnswerWithAdditionalText[] retVal = new AnswerWithAdditionalText[mList.size()];
                mList.toArray(retVal);
                return retVal;
            }

            public void Add(AnswerWithAdditionalText inAnswer) {
                mList.add(inAnswer);
            }

        }

        /**
         * Gives script the survey variables through the user logic returned by getUL.
         */
        @JavascriptInterface
        public IVariables getVars() {
            return getUL().getVars();
        }

        @JavascriptInterface
        public IVariables getGlobalVars() {
            return getUL().getGlobalVars();
        }

        @JavascriptInterface
        public void setHideForwardButton(boolean inValue) {
            getUL().getUIMgr().setHideForwardButton(inValue);
        }

        @JavascriptInterface
        public void setHideBackButton(boolean inValue) {
            getUL().getUIMgr().setHideBackButton(inValue);
        }

        /**
         * Every other engine call on the bridge goes through this user logic object.
         */
        @JavascriptInterface
        public IUserAccessiable getUL() {

            return mQues.getEngine().getUserAccesiableUserLogic();
        }

        /**
         * 1-based question number: an mIdx of 0 gives 1. AnswerChanged and AnswerChangedArray use
         * it to target this question.
         */
        @JavascriptInterface
        public int getCurrQues() {
            return mQues.getmIdx() + 1;
        }

        /**
         * A null string gives an empty DVar; otherwise the full string is wrapped.
         */
        @JavascriptInterface
        public Object CreateDVar(String inValue) {
            return (inValue == null ? DVar.Create() : (Object) DVar.Create(inValue.substring(0,
                    inValue.length())));
        }

        /**
         * Returns null for anything that is not a DVar.
         */
        @JavascriptInterface
        public String GetDString(Object inValue) {
            String retVal = null;
            if (inValue instanceof DVar) {
                retVal = ((DVar) inValue).ToStr();
            }
            return retVal;
        }

        /**
         * Returns 0 for anything that is not a DVar.
         */
        @JavascriptInterface
        public int GetDInt(Object inValue) {
            int retVal = 0;
            if (inValue instanceof DVar) {
                retVal = ((DVar) inValue).ToInt();
            }
            return retVal;
        }

        /**
         * Returns a URL the client will serve from disk. A missing attachment gives the prefix
         * plus "NOTFOUND", so the page still receives a string.
         */
        @JavascriptInterface
        public String GetQImageUrl(String inName) {
            String url = UILogic.GetQuestionAttachmentPath(mQues, mQues.getSurvey(), inName, true);
            String retVal;
            if (url == null) {
                retVal = kLocalFilePrefix.concat("NOTFOUND");
            } else {
                retVal = kLocalFilePrefix.concat(url);
            }
            Logger.DebugLogMessage("QuestionCustom::GetQImageUrl Name[%1$s], retVal[%2$s] ",
                    inName, retVal);
            return retVal;
        }

        @JavascriptInterface
        public ExecuteQuestion getQuestion() {
            return mQues;
        }

        /**
         * Stores a single text answer for this question and then notifies the question so
         * dependent state can refresh.
         */
        @JavascriptInterface
        public void AnswerChanged(String inValue) {
            DVar d = DVar.Create(inValue);
            mQues.getEngine().getUserAccesiableUserLogic()
                    .MegaSetAnswer(getCurrQues(), null, null, null, null, false, d);
            mQues.OnAnswerUpdated();
        }

        @JavascriptInterface
        public String getQuestionType(int inQuestion) {
            return mQues.getEngine().getUserAccesiableUserLogic().GetQuestionType(inQuestion)
                    .toString();
        }

        /**
         * Takes an array from CreateArgsArray and AppendArgs; any other object is only traced.
         * Unlike AnswerChanged, it does not call OnAnswerUpdated.
         */
        @JavascriptInterface
        public void AnswerChangedArray(Object inObject) {
            if (inObject != null && inObject instanceof JSArgsArray) {
                JSArgsArray array = (JSArgsArray) inObject;
                mQues.getEngine()
                        .getUserAccesiableUserLogic()
                        .MegaSetAnswer(getCurrQues(), null, null, null, null, false,
                                array.ToDArray());
            } else {
                Trace("Called AnswerChangedArray on wrong object");
            }
        }

        /**
         * The question index comes from script instead of getCurrQues; a wrong object type is
         * dropped silently.
         */
        @JavascriptInterface
        public void SetAnswerWithAdditionalTextsArray(int inQuestionIndex, Object inObject) {
            if (inObject != null && inObject instanceof JSAnswerWithAdditionalArray) {
                JSAnswerWithAdditionalArray array = (JSAnswerWithAdditionalArray) inObject;
                mQues.getEngine()
                        .getUserAccesiableUserLogic()
                        .SetAnswerWithAdditionalTexts(inQuestionIndex,
                                array.ToArray());
            }
        }

        @JavascriptInterface
        public void Trace(String inMsg) {
            try {
                mQues.getEngine().DoEmulatorMessage(inMsg);
            } catch (Exception e) {
                // just in case
            }
        }

        @JavascriptInterface
        public Object CreateArgsArray() {
            return new JSArgsArray();
        }

        /**
         * Returns the same array so script can chain calls; a wrong object is returned unchanged
         * after a trace.
         */
        @JavascriptInterface
        public Object AppendArgs(Object inObject, String inValue) {
            if (inObject != null && inObject instanceof JSArgsArray) {
                JSArgsArray array = (JSArgsArray) inObject;
                array.Add(DVar.Create(inValue));
            } else {
                Trace("Called AppendArgs on wrong object");
            }
            return inObject;
        }

        @JavascriptInterface
        public static Object CreateAnswerWithAdditionalArray() {
            return new JSAnswerWithAdditionalArray();
        }

        /**
         * Builds one identifier and text pair and appends it; the same chaining and wrong-object
         * rules apply as for AppendArgs.
         */
        @JavascriptInterface
        public Object AppendAnswerWithAdditional(Object inObject, String inAnswerIdentifier,
                String inValue) {
            if (inObject != null && inObject instanceof JSAnswerWithAdditionalArray) {
                JSAnswerWithAdditionalArray array = (JSAnswerWithAdditionalArray) inObject;
                AnswerWithAdditionalText result = new AnswerWithAdditionalText();
                result.AnswerIdentifier = inAnswerIdentifier;
                result.AdditionalText = inValue;
                array.Add(result);
            } else {
                Trace("Called AppendArgs on wrong object");
            }
            return inObject;
        }

        /**
         * The range bounds are cast to int, so any fractional part is dropped.
         */
        @JavascriptInterface
        public int getMaxRange() {
            return (int) mQues.getRangeMax();
        }

        @JavascriptInterface
        public int getMinRange() {
            return (int) mQues.getRangeMin();
        }

        @JavascriptInterface
        public boolean getIsPortrait() {
            return mWebView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        @JavascriptInterface
        public boolean getIsLandscape() {
            return mWebView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @JavascriptInterface
        public String getLowText() {
            return mQues.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Lower);
        }

        @JavascriptInterface
        public String getUpText() {
            return mQues.getFinalDisplayExtraLabelsText(eQuestionExtraLabel.Upper);
        }

        @JavascriptInterface
        public String getQText() {
            return mQues.getFinalDisplayText();
        }

        /**
         * Returns the execution provider's do-not-render flag as it stands.
         */
        @JavascriptInterface
        public boolean getShowQText() {
            return mQues.getExecutionProvider().getDoNotRenderText();
        }

        /**
         * True when the current subject answer is not empty, so a page can restore its state on
         * load.
         */
        @JavascriptInterface
        public boolean WasAnswered() {

            Logger.DebugLogMessage("QuestionCustom::WasAnswered (STG_Loaded is run)");
            return !mQues.getCurrSubjectAnswer().IsEmpty();

        }

        @JavascriptInterface
        public void CallMe(String inMessage) {
        }
    }

    /**
     * Serves the page's resources. Archive-relative URLs are read from the shared archive, local
     * attachment URLs from disk, and the page's STG_Loaded hook is called once the main page
     * finishes loading.
     */
    static class MyWebViewClient extends WebViewClient {

        private CaseInsensativeZip mZipFile;
        private final ProgressBar mLoadingSpinner;
        /**
         * URL of the most recent page start, compared in onPageFinished to find the end of that
         * same load.
         */
        String mPageStarted;

        public MyWebViewClient(CaseInsensativeZip inFile, ProgressBar inLoadingSpinner) {
            mZipFile = inFile;
            mLoadingSpinner = inLoadingSpinner;
        }

        /**
         * Called on detach so no callback reads from the archive after it is closed.
         */
        public void ClearZip() {
            mZipFile = null;
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageStarted = url;
        }

        /**
         * STG_Loaded is called only when the finished URL matches the one that started and the
         * archive is still held, so sub-loads and loads after detach do not call it again.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.DebugLogMessage("QuestionCustom::onPageFinished: " + url);
            if (mZipFile != null && url != null && mPageStarted != null
                    && url.compareTo(mPageStarted) == 0) {
                Logger.DebugLogMessage("QuestionCustom::onPageFinished calling STG_Loaded() url: "
                        + url);
                try {
                    view.loadUrl("javascript:STG_Loaded()");
                } catch (Exception ex) {
                    // Just in case - ignore
                }
                Logger.DebugLogMessage("QuestionCustom::onPageFinished called: ".concat(url));
            }

            // Hidden on every page finish, which ends the spinner shown on the async path.
            if (mLoadingSpinner != null) {
                mLoadingSpinner.setVisibility(View.GONE);
            }
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Returning null lets the WebView fetch the URL itself; here each branch that fails or has
         * nothing to serve leaves retVal null, and the method falls back to the default handling.
         */
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse retVal = null;

            if (url.startsWith(kLocalFilePrefix)) {
                Logger.DebugLogMessage("QuestionCustom::intercepting file: ".concat(url));
                // The rest of the URL is used directly as a file path.
                String suff = url.substring(kLocalFilePrefix.length());
                if (suff.length() > 0) {
                    File f = new File(suff);
                    try {
                        // only files in the survey attachments folder, or on external storage where
                        // GetQImageUrl's local attachment items are, are served
                        String path = f.getCanonicalPath();
                        // Canonical paths resolve ".." and links, so the prefix test checks the
                        // real location. The trailing separator stops a sibling folder whose name
                        // merely starts with the same text from matching.
                        if (!path.startsWith(new File(GenInfo.GetInstance().GetSurveyAttachmentPath()).getCanonicalPath() + File.separator)
                                && !path.startsWith(new File(UILogic.GetRootDir()).getCanonicalPath() + File.separator)) {
                            throw new IOException("Not in the attachments folder or external storage: ".concat(suff));
                        }
                        FileInputStream fis = new FileInputStream(f);
                        // When no type can be found from the stream, MimeDetect guesses from the
                        // extension.
                        String mime = URLConnection.guessContentTypeFromStream(fis);
                        if (mime == null) {
                            mime = MimeDetect(url);
                        }
                        retVal = new WebResourceResponse(mime, "UTF-8", fis);
                    } catch (Exception e) {
                        Logger.DebugLogMessage("QuestionCustom::EXCEPTION");
                    }
                } else {
                    Logger.DebugLogMessage("QuestionCustom::NO ZIP OF LEN == 0");
                }
            } else if (url.startsWith(kLocalRefPrefix)) {
                Logger.DebugLogMessage("QuestionCustom::intercepting local ref: ".concat(url));
                // The rest of the URL is an archive entry name, looked up without case and then
                // against the page's folder.
                String suff = url.substring(kLocalRefPrefix.length());
                // After detach the archive is gone, so requests fall through to the default
                // handling.
                if (suff.length() > 0 && mZipFile != null) {
                    try {
                        ZipEntry ze = mZipFile.FindEntry(suff);
                        String mime = URLConnection.guessContentTypeFromName(url);
                        if (mime == null) {
                            mime = MimeDetect(url);
                        }
                        retVal = new WebResourceResponse(mime, "UTF-8", mZipFile.getInputStream(ze));
                    } catch (Exception e) {
                        Logger.DebugLogMessage("QuestionCustom::EXCEPTION loading".concat(url)
                                .concat(e.toString()));
                    }
                } else {
                    Logger.DebugLogMessage("QuestionCustom::NO ZIP OF LEN == 0");
                }
            } else if (url.contains(".jpg")) {
                File f = new File(url);
                f.exists();
            } else {
                Logger.DebugLogMessage("NOT INTERCPEINTG: ".concat(url));
            }

            return retVal != null ? retVal : super.shouldInterceptRequest(view, url);
        }

        /**
         * Extension-based fallback type: e.g. "APP.JS" is lowercased and gives "text/javascript",
         * ".css" gives "text/css", and everything else "text/plain".
         */
        private String MimeDetect(String url) {
            String retVal = "text/plain";

            String s = url.toLowerCase();
            if (s.endsWith(".js")) {
                retVal = "text/javascript";
            } else if (s.endsWith(".css")) {
                retVal = "text/css";
            }

            return retVal;
        }

    }

    /**
     * WebView that keeps touch gestures that start inside it from being taken over by a scrolling
     * parent.
     */
    static class MyWebView extends WebView {

        private int mMaxHeight = -1;

        public MyWebView(Context context) {
            super(context);
        }

        public MyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void postUrl(String url, byte[] postData) {
            super.postUrl(url, postData);
        }

        public void reload() {
            super.reload();
        }

        public void setmMaxHeight(int inMaxHeight) {
            this.mMaxHeight = inMaxHeight;
        }

        /**
         * On the first touch the parent is asked not to intercept the rest of the gesture, so
         * scrolls inside the page go to the page.
         */
        public boolean onTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return super.onTouchEvent(event);
        }


    }

    /**
     * Passes each JavaScript dialog to the default handling; with a chrome client set, the WebView
     * can show alert, confirm and prompt dialogs at all.
     */
    static class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    // All zip file entries can be retrieved by name without case matching
    static class CaseInsensativeZip extends ZipFile {
        /**
         * Maps any spelling of an entry name to its stored name, using case-insensitive ordering
         * so lookups ignore case.
         */
        private TreeMap<String, String> mEntries = new TreeMap<String, String>(
                String.CASE_INSENSITIVE_ORDER);
        String mRoot;

        /**
         * Indexes every entry name once when the archive is opened.
         */
        public CaseInsensativeZip(String inPath) throws IOException {
            super(inPath);
            Enumeration<? extends ZipEntry> e = super.entries();
            while (e.hasMoreElements()) {
                String s = e.nextElement().getName();
                mEntries.put(s, s);
            }
        }

        /**
         * Keeps the folder part of the given path as the root; a name with no slash leaves the
         * root unchanged.
         */
        public void SetRoot(String inRoot) {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inRoot)) {
                String s = inRoot.replace('\\', '/');
                int idx = s.lastIndexOf('/');
                if (idx != -1) {
                    mRoot = s.substring(0, idx);
                }
            }
        }

        /**
         * Tries the name as given (backslashes become slashes, case ignored), then retries with
         * the root in front. E.g. with root "Quest", "APP.JS" misses, then "Quest/APP.JS" matches
         * the stored "Quest/app.js", which getEntry resolves.
         */
        ZipEntry FindEntry(String inEntry) {
            String s = inEntry.replace('\\', '/');
            String s2 = mEntries.get(s);
            if (s2 == null) {
                // Adjust path with root
                if (s.startsWith("/")) {
                    s = mRoot.concat(s);
                } else {
                    s = mRoot.concat("/").concat(s);
                }
                s2 = mEntries.get(s);
            }
            return getEntry(s2);
        }

    }

    /**
     * Runs the three load steps on the right threads: PreLoad and PostLoad on the UI thread, and
     * DoLoad on a background thread.
     */
    private static class LoadCustom extends AsyncTask<Void, Void, Void> {
        QuestionCustom mQuestion;

        public LoadCustom(QuestionCustom inQuestion) {
            mQuestion = inQuestion;
        }

        /**
         * Shows the spinner and hides the WebView before the background read starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mQuestion.PreLoad(true);
        }

        /**
         * Reads the archive off the UI thread; this step touches no views.
         */
        @Override
        protected Void doInBackground(Void... params) {
            mQuestion.DoLoad();
            return null;
        }

        /**
         * Back on the UI thread, the page that was read is loaded into the WebView.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mQuestion.PostLoad();
        }
    }

}
