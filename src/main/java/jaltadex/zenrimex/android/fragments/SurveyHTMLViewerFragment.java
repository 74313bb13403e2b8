/*
 * Shows either a survey or a subject's answers as HTML in a WebView, with an optional supervisor
 * approve/reject step. The three mode flags travel in the arguments bundle, while the survey, the
 * subject header and the subject are read from static fields that must be set before the view is
 * created. LoadHtml builds the HTML off the UI thread and fills the WebView and the description.
 * In supervisor mode a button opens SupervisorComment, and a confirmed comment starts
 * UpdateSubject, which finishes the activity with RESULT_OK on success.
 */
package jaltadex.zenrimex.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ModalWindow;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;
import jaltadex.zenrimex.managers.UIHelperBase;
import jaltadex.zenrimex.managers.UILogicBase;

public class SurveyHTMLViewerFragment extends JaltadexFragment {

	/**
	 * The framework uses this constructor when it re-creates the fragment; the flags then come
	 * back from the saved arguments bundle.
	 */
	public SurveyHTMLViewerFragment () 
	{
	}

	@SuppressLint("ValidFragment")
	public SurveyHTMLViewerFragment (boolean inShowSurvey, boolean inJustAnswers, boolean inIsSupervisorApprove) 
	{
		Bundle args = new Bundle ();
		args.putBoolean("ShowSurvey", inShowSurvey);
		args.putBoolean("JustAnswers", inJustAnswers);
		args.putBoolean("IsSupervisorApprove", inIsSupervisorApprove);
		// Storing the flags as arguments, not fields, lets them survive re-creation through the
		// no-arg constructor.
		setArguments(args);
	}
	
	/**
	 * Hooks a subclass can override; here they return 0, false and null, so UpdateSubject ends in
	 * the error dialog and a missing subject stays null.
	 */
	protected int GetSubjectAttachmentsCountForQuestion (int inSubjectID, int inQuestionID, String inIterationValue)
	{
		return 0;
	}
	
	protected boolean UpdateSubjectSupervisorState(int inSubjectID, eSubjectSupervisorState inSubjectSupervisorState, String inComment)
	{
		return false;
	}
	
	protected Subject GetSubject(Guid inSurveyID, Guid inSurveyorID, int inSubjectID, boolean inFromArchive){
		return null;
	}
	
	/**
	 * Shared by every instance; sSubject may be null, in which case LoadHtml loads it and caches
	 * it back here.
	 */
	public static SubjectHeader sSubjectHeader;
	public static Subject sSubject;
	public static Survey sSurvey;
	
	/**
	 * Selectors for ShowDialog.
	 */
	private static final int DIALOG_WAIT = 0;
	private static final int DIALOG_ERROR = 1;

	private WebView mWebView;
	private CheckBox mHideUnusedIterations;
	private TextView mDescription;
	private ProgressBar mProgress;
	private Button mApprove;
	private Button mReject;
	private View mSupervisorLayout;
	
	private boolean mIsSupervisorApprove;
	
	/**
	 * Set in onDestroyView and cleared in OnCreateView, so a LoadHtml that finishes after the view
	 * is gone leaves the old views untouched.
	 */
	private boolean mIsDestroyed;
	
	private CompoundButton.OnCheckedChangeListener mHideUnusedIterations_Checked = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
		{
			Bundle args = getArguments ();
			// Reloads the result with the new hide-unused setting; missing flags count as false.
			new LoadHtml (args.getBoolean("ShowSurvey", false), args.getBoolean("JustAnswers", false), mHideUnusedIterations.isChecked()).execute();
		}
	};
	
	private android.view.View.OnClickListener mActionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// let the user enter a comment
			new SupervisorComment (v.getId() == R.id.surveyhtmlviewer_approve).SetMessage
				(R.string.supervisor_form_comment_message, false).SetButtons(R.string.ok, R.string.cancel).SetTitle(R.string.supervisor_form_comment_title).SetEditText(true, true, "").Show(getActivity());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments ();
		// onCreate runs before onCreateView, so the supervisor flag is ready when the buttons are
		// wired.
		mIsSupervisorApprove=args.getBoolean("IsSupervisorApprove");
	}
	
	@Override
	public void Refresh()
	{
		Bundle args = getArguments ();
		// Needs the views from OnCreateView; LoadHtml's onPreExecute shows the checkbox again when
		// viewing results.
		mHideUnusedIterations.setVisibility(View.GONE);
		new LoadHtml (args.getBoolean("ShowSurvey"), args.getBoolean("JustAnswers"), mHideUnusedIterations.isChecked()).execute();	
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(
			R.layout.frm_surveyhtmlviewer, container, false);
		
		mIsDestroyed = false;
		mDescription = (TextView)rootView.findViewById(R.id.surveyhtmlviewer_tvDesc);
		mWebView = (WebView)rootView.findViewById(R.id.surveyhtmlviewer_wv_html);
		mProgress = (ProgressBar)rootView.findViewById(R.id.surveyhtmlviewer_progress);
		mHideUnusedIterations = (CheckBox)rootView.findViewById(R.id.surveyhtmlviewer_hide_unused_iterations);
		
		mApprove = (Button)rootView.findViewById(R.id.surveyhtmlviewer_approve);
		mReject = (Button)rootView.findViewById(R.id.surveyhtmlviewer_reject);
		mSupervisorLayout = rootView.findViewById(R.id.surveyhtmlviewer_supervisor_layout);
		
		mHideUnusedIterations.setVisibility(View.GONE);
		
		mHideUnusedIterations.setOnCheckedChangeListener(mHideUnusedIterations_Checked);
		
		// hide/show the supervisor UI
		if (mIsSupervisorApprove){
			mApprove.setOnClickListener(mActionClickListener);
			mReject.setOnClickListener(mActionClickListener);
		}else{
			// Outside supervisor mode the approve/reject buttons are hidden together with their
			// layout and never get a listener.
			mSupervisorLayout.setVisibility(View.GONE);
		}
		
		UIHelperBase.ConvertToTransSLD(mApprove);
		UIHelperBase.ConvertToTransSLD(mReject);
		// Starts the first load as soon as the views exist.
		Refresh();
		
		return rootView;
	}
	
	/**
	 * Produces {html, title} on success or null on failure, and onPostExecute shows one or the
	 * other.
	 */
	private class LoadHtml extends AsyncTask<Void, Void, Object []>
	{
		private final boolean mIsSurvey;
		private final boolean mJustAnswers;
		private final boolean mHideUnused;
		
		public LoadHtml (boolean inIsSurvey, boolean inJustAnswers, boolean inHideUnused)
		{
			mIsSurvey = inIsSurvey;
			mJustAnswers = inJustAnswers;
			mHideUnused = inHideUnused;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			// visual feedback, in case of slow load
			mWebView.loadDataWithBaseURL("notreal/", 
					"<html><body>Please wait while loading...</body></html>", 
					"text/html", "utf-8", null);
			if (mIsSurvey){
				mHideUnusedIterations.setVisibility(View.GONE);
				Logger.LogMessage(String.format("Viewing Survey: Survey[%1$s]", sSurvey.mName));
			}else{
				mHideUnusedIterations.setVisibility(View.VISIBLE);
				// The checkbox stays disabled until onPostExecute, so toggling it cannot start
				// another load while one is running.
				mHideUnusedIterations.setEnabled(false);
				if (mJustAnswers== false){
					Logger.LogMessage(String.format("Viewing Result: Survey[%1$s] Subject[%2$s], ", sSurvey.mName, sSubjectHeader));
				}
			}
		}
		
		@Override
		protected Object[] doInBackground(Void... params) 
		{
			// Receives the title as an out value from the UILogicBase call and becomes element 1
			// of the result.
			RefObject<String> title = new RefObject<String>(null);
			Object [] retVal; 
			try {
				if (mIsSurvey){
					// load the survey
					retVal = new Object [] {UILogicBase.GetSurveyHTML(sSurvey, title), title.argvalue};
				} else {
					if (sSubject == null){
						// Guid.Empty and false are passed as the surveyor and archive arguments;
						// the loaded subject is cached in the static field for later loads.
						sSubject = GetSubject(sSurvey.getID(), Guid.Empty, sSubjectHeader.ID, false);
					}
					retVal = new Object[]{UILogicBase.GetResultHTML(sSurvey, sSubject,
							mHideUnused, mJustAnswers, new SubjectProvider(), title), title.argvalue};
				}
			}catch (Exception ex){
				Logger.LogException("SurveyHTMLViewer::LoadHtml", ex);
				// Any exception is logged and turned into null, which onPostExecute shows as the
				// error message.
				retVal = null;
			}
			return retVal;
		}
		@Override
		protected void onPostExecute(Object[] inValue) 
		{
			super.onPostExecute(inValue);
			// The view was torn down during loading, so the captured widgets must not be updated.
			if (mIsDestroyed)
				return;
			mProgress.setVisibility(View.GONE);
			if (inValue != null){
				try {
					String desc = (String)inValue[1];
					// A null or empty title hides the description, and so does a failed cast.
					if (desc != null && desc.length() != 0){
						mDescription.setText(desc);
					}else{
						mDescription.setVisibility(View.GONE);
					}
				}catch (Exception ex){
					mDescription.setVisibility(View.GONE);
				}
				mWebView.loadDataWithBaseURL("notreal/", (String)inValue[0], "text/html", "utf-8", null);
			}else{
				// The placeholder page is cleared and the description text is replaced by the
				// error message.
				mWebView.loadUrl("about:blank");
				mDescription.setText("There was an error creating the preview");
			}
			
			mHideUnusedIterations.setEnabled(true);
		}
	}
	
	/**
	 * Builds and shows the dialog for the given selector and returns it so the caller can cancel
	 * it; any other value shows a bare dialog.
	 */
	private CustomAlertDialog ShowDialog (int id)
	{
		CustomAlertDialog retVal = new CustomAlertDialog (getActivity ());
		switch (id){
		case DIALOG_WAIT:
			retVal.SetProgressIndeterminate (true).SetTitle(R.string.surveyhtmlviewer_dialog_wait_title).SetMessage(R.string.surveyhtmlviewer_dialog_wait_message);
			break;
		case DIALOG_ERROR:
			retVal.SetMessage(R.string.surveyhtmlviewer_dialog_error_message).SetPositiveButton(R.string.ok, null).SetTitle(R.string.error);
			break;
		}
		retVal.show();
		return retVal;
	}
		
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIsDestroyed = true;
	}
	
	/**
	 * Passes attachment-count requests from the HTML generator to the overridable hook.
	 */
	private class SubjectProvider implements ISubjectAdditionalData
	{
		public int ISubjectAdditionalData_GetAttachedFilesCount(int inSubjectID, int inUniqueQuestionID, String inIterationValue) {
			return GetSubjectAttachmentsCountForQuestion(inSubjectID, inUniqueQuestionID, inIterationValue);
		}
	}

	private class SupervisorComment extends ModalWindow
	{
		private final boolean mAccept;

		public SupervisorComment(boolean inAccept)
		{
			mAccept = inAccept;
		}

		@Override
		protected void BeforeShow()
		{
		}

		@Override
		protected void AfterShow(ModalWindow.eButtonPressed inWhichButtonPressed)
		{
			// Only the positive button sends the update; cancel drops the comment.
			if (inWhichButtonPressed == ModalWindow.eButtonPressed.Positive){
				new UpdateSubject(mAccept, GetEditTextResult()).execute();
			}
		}
	}

	/**
	 * Shows a wait dialog, sends the supervisor decision in the background, then either finishes
	 * the hosting activity or shows an error.
	 */
	private class UpdateSubject extends AsyncTask<Void, Void, Void>
	{
		private final boolean mAccept;
		private final String mComment;
		private boolean mSuccess;

		private CustomAlertDialog mDialog;

		public UpdateSubject(boolean inAccept, String inComment)
		{
			mAccept = inAccept;
			this.mComment = inComment;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDialog = ShowDialog(DIALOG_WAIT);
		}

		@Override
		protected Void doInBackground(Void[] params)
		{
			// A true mAccept maps to Approved and false maps to Rejected, always for the subject
			// in sSubjectHeader.
			this.mSuccess = UpdateSubjectSupervisorState(sSubjectHeader.ID, this.mAccept ? eSubjectSupervisorState.Approved : eSubjectSupervisorState.Rejected, mComment);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			// The wait dialog is dismissed before the activity check, so it does not stay open if
			// the activity is gone.
			if (mDialog != null)
				mDialog.cancel();
			// activity may be destroyed...
			if (getActivity() == null || getActivity().isFinishing())
				return;
			if (this.mSuccess){
				// RESULT_OK tells the calling activity that the decision was saved.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else{
				ShowDialog(DIALOG_ERROR);
			}
		}
	}
}
