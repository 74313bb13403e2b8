/*
 * Shows one task from the shared UILogic task list, at the index UILogic.CurrentTask, and lets the
 * surveyor comment on it, accept it, reset it, request cancellation, mark it completed, step to
 * the neighbouring task, or start its survey. Starting runs in stages: the start button opens the
 * LoadSurvey dialog, its success callback runs ConductSurveyTask, and that task's background
 * checks decide whether DoStartQuestionForm launches the questionnaire. The returned execution
 * ticket is handed back to DoStartQuestionFormResult in onActivityResult. Every persisted change
 * sets mTaskHasChanges, which survives recreation and picks the result code in EndForm. BindData,
 * run on each resume, reloads the task and recomputes the permission flags that
 * onPrepareOptionsMenu reads.
 */
package jaltadex.zenrimex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ModalWindow;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.TaskCommentElement;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eTaskCommentOrigin;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.managers.TaskLogManager.eTaskLogAction;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.Date;
import java.util.List;

/**
 * mCurrentTask stays null until onResume has run BindData, so the dialog, menu and comment
 * handlers all assume BindData ran first.
 */
public class MainTaskForm extends JaltadexActivity {

    /**
     * Request code used when ConductSurveyTask launches the questionnaire; it is a different
     * namespace from the dialog ids, so sharing the value 0 with DIALOG_SURVEY_EXCEPTION does not
     * clash.
     */
    private static final int ACTIVITY_CONDUCT_SURVEY = 0;
    /**
     * Returned by DoStartQuestionForm and passed back to DoStartQuestionFormResult; it is null
     * until this instance has launched a questionnaire and is not kept in the saved instance
     * state.
     */
    private Guid mExecutionTicket;
    /**
     * Set to true after any persisted change to the task; stored under KEY_TASKHASCHANGES so it
     * survives recreation, and read by EndForm to choose RESULT_OK or RESULT_CANCELED.
     */
    private boolean mTaskHasChanges = false;
    private Button maintaskform_btn_start;
    private TextView maintaskform_tv_location;
    private TextView maintaskform_tv_surveyName;
    private TextView maintaskform_tv_taskId;
    private TextView maintaskform_tv_additionalInfo;
    private EditText maintaskform_et_comment;
    private EditText maintaskform_et_comments;
    private TextView maintaskform_tv_taskAdditionalInfo;
    /**
     * These three flags are recomputed by SetButtonText and SetResetButton on every BindData;
     * onPrepareOptionsMenu and SetTaskAsCompleted read them rather than querying again.
     */
    private boolean mAllowAccept;
    private boolean mAllowReset;
    private boolean mAllowSetAsCompleted;
    /**
     * Ids for showDialog, turned into dialogs by onCreateDialog.
     */
    private static final int DIALOG_SURVEY_EXCEPTION = 0;
    private static final int DIALOG_LOAD_SURVEY = 1;
    private static final int DIALOG_QUOTA_FULL = 2;
    private static final int DIALOG_CONCURRENT_LIMIT = 3;
    /**
     * Edited in place, then persisted through TaskManager.UpdateTask; the same object stays in
     * UILogic.CurrentTasks, so the list sees the changes too.
     */
    private Task mCurrentTask;
    private static final String KEY_TASKHASCHANGES = "task_has_changes";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.AddDebugTrace("MainTaskForm::onConfigurationChanged");
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // The custom-title decision is taken before setContentView and the title is applied after
        // it, because the layout must exist first.
        Utils.ApplySharedTheme(this);
        boolean isCustomTitle = Utils.AskCustomTitle(this);
        setContentView(R.layout.frm_maintaskform);
        if (isCustomTitle) {
            STGUtils.SetCustomTitle(this);
        }
        // Keeps the soft keyboard closed when the form opens, even though the form contains edit
        // boxes.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        maintaskform_et_comment = (EditText) findViewById(R.id.maintaskform_et_comment);
        maintaskform_tv_location = (TextView) findViewById(R.id.maintaskform_tv_location);
        maintaskform_tv_taskId = (TextView) findViewById(R.id.maintaskform_tv_taskId);
        maintaskform_tv_surveyName = (TextView) findViewById(R.id.maintaskform_tv_surveyName);
        maintaskform_et_comments = (EditText) findViewById(R.id.maintaskform_et_comments);
        maintaskform_tv_additionalInfo = (TextView) findViewById(R.id.maintaskform_tv_additionalInfo);
        maintaskform_tv_taskAdditionalInfo = (TextView) findViewById(R.id.maintaskform_tv_taskAdditionalInfo);
        Button maintaskform_btn_addComment = (Button) findViewById(R.id.maintaskform_btn_addComment);
        maintaskform_btn_start = (Button) findViewById(R.id.maintaskform_btn_start);
        maintaskform_btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_LOAD_SURVEY);
            }
        });

        maintaskform_btn_addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddComment ignores an empty entry but the box is cleared either way;
                // RefreshTaskComment then rebuilds the history from the task so a saved comment
                // shows at once.
                AddComment(maintaskform_et_comment.getText().toString());
                maintaskform_et_comment.getText().clear();
                RefreshTaskComment();
            }

        });
        // Only the change flag is restored here; the task and its views are rebuilt from UILogic
        // by BindData in onResume.
        if (savedInstanceState != null) {
            mTaskHasChanges = savedInstanceState.getBoolean(KEY_TASKHASCHANGES);
        }
        UIHelper.ConvertToTransSLD(maintaskform_et_comment);

        UIHelper.ConvertToTransSLD(maintaskform_et_comments);

        // build UI for this form
        UILogic.GetInstance().PrepareToShowSurvey();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retVal = null;
        switch (id) {
            case DIALOG_SURVEY_EXCEPTION:
                retVal = new CustomAlertDialog(this).SetMessage(R.string.maintaskform_dialog_surveyexception_message)
                        .SetTitle(R.string.error).SetPositiveButton(R.string.ok, null);
                break;
            case DIALOG_LOAD_SURVEY: {
                // LoadSurvey is given this dialog id, the task's survey ID, a flag and two
                // callbacks: on success ConductSurveyTask checks and starts the interview for the
                // current task, and on failure ShowLoadError reports the message.
                retVal = new LoadSurvey(this, DIALOG_LOAD_SURVEY, this.mCurrentTask.getSurveyID(), true,
                        new Runnable() {
                            @Override
                            public void run() {
                                new ConductSurveyTask(mCurrentTask).execute();
                            }
                        }, new ParaRunnable<String>(null) {
                    @Override
                    public void PaRun(String inError) {
                        ShowLoadError(inError);
                    }
                });
            }
            break;
            case DIALOG_QUOTA_FULL: {
                retVal = new CustomAlertDialog(this)
                        .SetMessage(R.string.mainform_msg_quota_full_message).SetTitle(R.string.error)
                        .SetPositiveButton(R.string.ok, null);
                break;
            }
            case DIALOG_CONCURRENT_LIMIT: {
                // The message includes the concurrent interview limit of the current survey; this
                // dialog is only requested by ConductSurveyTask after LoadSurvey has succeeded.
                retVal = new CustomAlertDialog(this).SetMessage(getString(
                        R.string.mainform_msg_concurrent_limit_message,
                        UILogic.GetInstance().GetCurrSurvey().getSurvey().getLimitConcurrentInterviewsCount()))
                        .SetTitle(R.string.error).SetPositiveButton(R.string.ok, null);

                break;
            }
            default:
                break;
        }
        return retVal;
    }

    /**
     * A null or empty error falls back to the fixed text "Could not load survey"; the OK button
     * only closes the alert.
     */
    protected void ShowLoadError(String inError) {
        new CustomAlertDialog(this).SetTitle(getString(R.string.app_name))
                .SetMessage(
                        DotNetToJavaStringHelper.isNullOrEmpty(inError) ? "Could not load survey" : inError)
                .SetIcon(R.drawable.ic_dialog_warning).SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Get output parameters
            RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(null);
            RefObject<String> deviceIndex = new RefObject<String>(null);
            RefObject<String> status = new RefObject<String>(null);
            RefObject<IVariables> outputParams = new RefObject<IVariables>(null);
            UILogic.GetInstance().DoStartQuestionFormResult(this,
                    UILogic.eQuestionFormFinishStatus.forValue(resultCode), this.mExecutionTicket, true, csp,
                    deviceIndex, status, outputParams);
            // When retVal is true, EndForm returns to the caller with a result code that depends
            // on mTaskHasChanges.
            if (csp.argvalue.retVal) {
                EndForm();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_MTF001E, Utils.GetException(ex));
            showDialog(DIALOG_SURVEY_EXCEPTION);
            BindData();
        }

    }

    /**
     * Builds a comment stamped with the current time, the surveyor's name, the Android origin and
     * the trimmed text. Only if the task accepts it does anything change: an Assigned task moves
     * to InProgress and the log entry says so, while any other status is logged with an empty
     * note. The task is then saved and the change flag set. Null or empty input leaves the task
     * untouched.
     */
    protected void AddComment(String inComment) {
        // add the comment to the task
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inComment)) {
            TaskCommentElement comment = new TaskCommentElement();
            comment.SetDateUTC(new java.util.Date());
            comment.SetUserName(UILogic.GetInstance().GetSurveyor().mName);
            comment.SetOrigin(eTaskCommentOrigin.Android.getValue());
            comment.SetCommentText(inComment.trim());
            // add comments to current task
            if (this.mCurrentTask.AddNewUserComment(comment)) {
                // A first comment on an Assigned task counts as starting work, so the status
                // change is saved together with the comment.
                if (this.mCurrentTask.getStatus() == eTaskStatus.Assigned) {
                    this.mCurrentTask.setStatus(eTaskStatus.InProgress);
                    TaskLogManager.GetInstance().AddLog(eTaskLogAction.CommentAdded, this.mCurrentTask.getSurveyID(),
                            this.mCurrentTask.getTaskID(), "Status was Assigned, Changed to InProgress",
                            this.mCurrentTask.getSubjectID());

                } else {
                    TaskLogManager.GetInstance().AddLog(eTaskLogAction.CommentAdded, this.mCurrentTask.getSurveyID(),
                            this.mCurrentTask.getTaskID(), "", this.mCurrentTask.getSubjectID());
                }
                TaskManager.GetInstance().UpdateTask(this.mCurrentTask);
                Logger.AddTrace("Task comment added id = %s status = %s", this.mCurrentTask.getTaskID(),
                        this.mCurrentTask.getStatus().toString());
                mTaskHasChanges = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the flag lets a recreated instance still report RESULT_OK for changes made before
        // recreation.
        outState.putBoolean(KEY_TASKHASCHANGES, mTaskHasChanges);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on every resume picks up changes made by the questionnaire or by other screens
        // before the user sees the form again.
        BindData();
        Database.GetInstance().CheckForDBIssue(this);
    }

    private void BindData() {
        // UILogic.CurrentTask must be a valid index into UILogic.CurrentTasks; the prev and next
        // menu items keep it in range.
        this.mCurrentTask = UILogic.CurrentTasks.get(UILogic.CurrentTask);
        // A named task gets its name plus a line break before the location. For example, name
        // "Visit" and location "Main St" show "Visit\r\n Main St", while an empty name gives "
        // Main St".
        String taskName = DotNetToJavaStringHelper.isNullOrEmpty(this.mCurrentTask.getName()) ? "" : this.mCurrentTask
                .getName() + "\r\n";
        this.maintaskform_tv_location.setText(String.format("%s %s", taskName, this.mCurrentTask.getLocationText()));

        // The ExtRefID suffix appears only when it is positive. For example, task 42, status text
        // "Assigned" and ExtRefID 7 show "42 : Assigned  - 7", and with ExtRefID 0 the line is "42
        // : Assigned ".
        this.maintaskform_tv_taskId.setText(String.format("%d : %s %s", this.mCurrentTask.getTaskID(),
                this.mCurrentTask.GetStatusText(this),
                this.mCurrentTask.getExtRefID() > 0 ? String.format(" - %d", this.mCurrentTask.getExtRefID()) : ""));
        this.maintaskform_tv_surveyName.setText(UILogic.GetInstance().GetSurveyName(this.mCurrentTask.getSurveyID()));
        int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(this.mCurrentTask,
                UILogic.GetInstance().GetSurveyor().getID());

        String subjectText = UILogic.GetInstance().GetSubjectData(this.mCurrentTask.getSurveyID(), subjectID);
        // Empty subject data hides the label rather than showing it with nothing after the prefix.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(subjectText)) {
            this.maintaskform_tv_additionalInfo.setText("Additional Info: " + subjectText);
        } else {
            this.maintaskform_tv_additionalInfo.setVisibility(View.GONE);
        }

        if (!DotNetToJavaStringHelper.isNullOrEmpty(mCurrentTask.getTaskData())) {
            this.maintaskform_tv_taskAdditionalInfo.setText("Task Additional Info: " + mCurrentTask.getTaskData());
        } else {
            this.maintaskform_tv_taskAdditionalInfo.setVisibility(View.GONE);
        }

        // SetButtonText sets mAllowAccept and mAllowSetAsCompleted, and SetResetButton sets
        // mAllowReset, so the menu state is current after each bind.
        SetButtonText();
        SetResetButton();
        RefreshTaskComment();

    }

    /**
     * Lists appended comments first and then regular comments, one line each as "[local
     * date][user]: text" with CRLF; a null list is skipped, and two null lists give an empty box.
     */
    private void RefreshTaskComment() {
        List<TaskCommentElement> comments = mCurrentTask.GetCommentItems();
        List<TaskCommentElement> appends = mCurrentTask.GetAppendCommentItems();
        StringBuilder sb = new StringBuilder();
        if (appends != null) {
            for (TaskCommentElement e : appends) {
                sb.append(String.format("[%s][%s]: %s\r\n", e.GetDateUTC().toLocaleString().toString(),
                        e.GetUserName(), e.GetCommentText()));
            }
        }
        if (comments != null) {
            for (TaskCommentElement e : comments) {
                sb.append(String.format("[%s][%s]: %s\r\n", e.GetDateUTC().toLocaleString().toString(),
                        e.GetUserName(), e.GetCommentText()));
            }
        }
        this.maintaskform_et_comments.setText(sb.toString());
    }

    /**
     * Reset is allowed only when the task has a subject (ID other than -1) whose server ID lookup
     * returns -1. For example, subject 5 with server ID -1 allows reset, subject 5 with server ID
     * 900 does not, and no subject skips the server lookup and disallows reset.
     */
    private void SetResetButton() {
        int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(this.mCurrentTask,
                UILogic.GetInstance().GetSurveyor().getID());
        int subjectServerID = subjectID == -1 ? -1 : TaskManager.GetInstance().GetSubjectServerIDBySubject(
                this.mCurrentTask.getSurveyID(), subjectID);
        this.mAllowReset = (subjectID != -1 && subjectServerID == -1);
    }

    private void SetButtonText() {
        // Editing is allowed by default; only a task with a nonzero subject ID asks UILogic
        // whether that subject may be edited.
        boolean allowEdit = true;
        if (this.mCurrentTask.getSubjectID() != 0) {
            allowEdit = UILogic.GetInstance().CanEditTaskSubject(this.mCurrentTask.getSubjectID(),
                    this.mCurrentTask.getSurveyID());
        }

        this.mAllowSetAsCompleted = UILogic.GetInstance().CanSetTaskAsCompleted(this.mCurrentTask.getSurveyID());

        // Start is enabled only when the task's start date is already past, the subject has not
        // cancelled it and editing is allowed. A future start date disables the button whatever
        // the status.
        this.maintaskform_btn_start.setEnabled(this.mCurrentTask.getStartDate().before(new java.util.Date())
                && this.mCurrentTask.getStatus() != eTaskStatus.CanceledBySubject && allowEdit);

        String text = getString(R.string.maintaskform_btn_start_start);
        // Cleared before the switch so that only an Assigned task allows accept after a rebind.
        this.mAllowAccept = false;
        // Assigned keeps the start label, InProgress shows complete, Completed and
        // ReturnToSurveyor show edit, and every other status keeps the start label.
        switch (this.mCurrentTask.getStatus()) {
            case Assigned: {
                this.mAllowAccept = true;
                break;
            }
            case InProgress: {
                text = getString(R.string.maintaskform_btn_start_complete);
                break;
            }
            case Completed:
            case ReturnToSurveyor: {
                text = getString(R.string.maintaskform_btn_start_edit);
                break;
            }
            case CancelRequest:
                break;
            case CanceledBySubject:
                break;
            default:
                break;
        }

        this.maintaskform_btn_start.setText(text);
    }

    // inflate menu items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.maintaskform_menu, menu);
        return true;
    }

    private void EndForm() {
        // The caller gets RESULT_OK after any accepted comment, accept, reset, set as completed or
        // cancel request in this form, otherwise RESULT_CANCELED.
        setResult(mTaskHasChanges ? RESULT_OK : RESULT_CANCELED);
        // finish() comes after setResult, so the caller receives the code chosen above.
        finish();
    }

    @Override
    public void onBackPressed() {
        EndForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean showed = true;
        switch (item.getItemId()) {
            case R.id.maintaskform_menu_item_accept: {
                AcceptTask();
                break;

            }
            case R.id.maintaskform_menu_item_find: {
                break;
            }
            case R.id.maintaskform_menu_item_prev: {
                // Prev and next shift the shared index, finish this instance and start a new one
                // with the same intent, which binds the neighbouring task in its onResume. The new
                // instance starts with mTaskHasChanges false. onPrepareOptionsMenu disables these
                // items at the list ends, so the index stays in bounds.
                UILogic.CurrentTask--;
                finish();
                startActivity(getIntent());
                break;
            }
            case R.id.maintaskform_menu_item_next: {
                UILogic.CurrentTask++;
                finish();
                startActivity(getIntent());
                break;
            }
            case R.id.maintaskform_menu_item_set_as_completed: {
                SetTaskAsCompleted();
                break;
            }
            case R.id.maintaskform_menu_item_reset: {
                ResetTask();
                break;
            }
            case R.id.maintaskform_menu_item_cancel: {
                CancelTask();
                break;
            }
            default: {
                showed = super.onOptionsItemSelected(item);
                break;
            }

        }
        return showed;
    }

    /**
     * Uses an OK/Cancel modal whose body is a layout; that layout holds the reason box that
     * CancelModal reads.
     */
    private void CancelTask() {

        ModalWindow dialog = new CancelModal();

        dialog.SetType(ModalWindow.eType.OkCancel).SetTitle(R.string.maintaskform_dialog_cancel_title)
                .SetMessage(R.layout.maintaskform_dialog_cancel, true).Show(this);

    }

    private class CancelModal extends ModalWindow {
        private EditText mReason;

        @Override
        protected void BeforeShow() {
            // Looks up the reason box before the modal appears, so AfterShow can read the typed
            // text.
            mReason = (EditText) findViewById(R.id.maintaskform_dialog_cancel_edittext);
            UIHelper.FixEditTextBox(mReason);
            UIHelper.ConvertToTransSLD(mReason);
        }

        @Override
        protected void AfterShow(eButtonPressed inWhichButtonPressed) {
            // Only the positive button acts. The task becomes CancelRequest, with cancel text
            // "[date][surveyor]: reason" built from Date.toString rather than the locale format
            // used for comments. The change is then logged, saved and flagged, and the form closes
            // with RESULT_OK.
            if (inWhichButtonPressed == eButtonPressed.Positive) {
                mCurrentTask.setStatus(eTaskStatus.CancelRequest);
                mCurrentTask.setCancelText(String.format("[%s][%s]: %s\r\n", new java.util.Date().toString(),
                        UILogic.GetInstance().GetSurveyor().mName, mReason.getText().toString()));
                TaskLogManager.GetInstance().AddLog(eTaskLogAction.Canceled, mCurrentTask.getSurveyID(),
                        mCurrentTask.getTaskID(), "", mCurrentTask.getSubjectID());
                TaskManager.GetInstance().UpdateTask(mCurrentTask);
                Logger.AddTrace("Task cancel request id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask
                        .getStatus().toString());
                mTaskHasChanges = true;
                MainTaskForm.this.EndForm();
            }

        }

    }

    private void ResetTask() {
        ModalWindow dialog = new ResetModal();

        // Yes/No modal with a plain string message; ResetModal does the work only on Yes.
        dialog.SetType(ModalWindow.eType.YesNo).SetTitle(R.string.maintaskform_dialog_reset_title)
                .SetMessage(R.string.maintaskform_dialog_reset_message, false).Show(this);

    }

    private class ResetModal extends ModalWindow {

        @Override
        protected void BeforeShow() {

        }

        @Override
        protected void AfterShow(eButtonPressed inWhichButtonPressed) {
            RefObject<Boolean> outIsUploading = new RefObject<Boolean>(null);
            if (inWhichButtonPressed == eButtonPressed.Positive) {
                // remove the subject
                int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask,
                        UILogic.GetInstance().GetSurveyor().getID());
                // The task is reset only if DeleteSubject succeeds; on failure the task and its
                // status stay as they were.
                if (UILogic.GetInstance().DeleteSubject(subjectID, mCurrentTask.getSurveyID(), outIsUploading)) {
                    // save the task and reset subject id and status
                    mCurrentTask.setSubjectID(-1);
                    mCurrentTask.setStatus(eTaskStatus.Assigned);
                    TaskLogManager.GetInstance().AddLog(eTaskLogAction.Reset, mCurrentTask.getSurveyID(),
                            mCurrentTask.getTaskID(), "", mCurrentTask.getSubjectID());
                    TaskManager.GetInstance().UpdateTask(mCurrentTask);
                    Logger.AddTrace("Task reset id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask
                            .getStatus().toString());
                    mTaskHasChanges = true;
                    // Rebinding recomputes the flags, so reset is disabled and accept enabled
                    // again for the now Assigned task.
                    BindData();
                }
            }

        }

    }

    private void AcceptTask() {
        // Only an Assigned task changes, and any other status is a no-op; the accept menu item is
        // enabled only for Assigned tasks anyway.
        if (this.mCurrentTask.getStatus() == eTaskStatus.Assigned) {
            this.mCurrentTask.setStatus(eTaskStatus.InProgress);
            TaskLogManager.GetInstance().AddLog(eTaskLogAction.InProgress, this.mCurrentTask.getSurveyID(),
                    this.mCurrentTask.getTaskID(), "Task Accepted", this.mCurrentTask.getSubjectID());
            TaskManager.GetInstance().UpdateTask(this.mCurrentTask);
            Logger.AddTrace("Task accpeted id = %s status = %s", this.mCurrentTask.getTaskID(), this.mCurrentTask
                    .getStatus().toString());
            mTaskHasChanges = true;
            BindData();
        }
    }

    /**
     * Acts only when completion is allowed for the survey, the task is not already Completed and a
     * subject with a positive ID exists. It then asks for confirmation, and on Yes loads the
     * subject header and has UILogic mark both subject and task completed before the form closes.
     * A null header leaves everything unchanged. It returns true on every path, since the real
     * outcome happens later in the dialog callback.
     */
    private boolean SetTaskAsCompleted() {
        boolean taskCompleted = true;
        if (mAllowSetAsCompleted && this.mCurrentTask.getStatus() != eTaskStatus.Completed) {
            final int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(this.mCurrentTask,
                    UILogic.GetInstance().GetSurveyor().getID());
            if (subjectID > 0) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                SubjectHeader sbj = Database
                                        .GetInstance()
                                        .GetSubjectHeader(mCurrentTask.getSurveyID(), UILogic.GetInstance().GetSurveyor().getID(),
                                                subjectID, false);
                                if (sbj != null) {
                                    // Mark the Subject and Task as completed
                                    UILogic.GetInstance().SetSubjectOfCurrentSurveyCompleted(sbj, true, mCurrentTask.getSurveyID(),mCurrentTask);
                                    mTaskHasChanges = true;

                                    EndForm();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };

                new CustomAlertDialog(MainTaskForm.this)
                        .SetMessage(R.string.taskmainform_msg_setCompleted)
                        .SetPositiveButton(R.string.yes, dialogClickListener)
                        .SetNegativeButton(R.string.no, dialogClickListener)
                        .SetTitle(R.string.mainform_msg_setCompletedTitle)
                        .show();
            }
        }
        return taskCompleted;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem prev = menu.findItem(R.id.maintaskform_menu_item_prev);
        MenuItem next = menu.findItem(R.id.maintaskform_menu_item_next);
        MenuItem reset = menu.findItem(R.id.maintaskform_menu_item_reset);
        MenuItem accept = menu.findItem(R.id.maintaskform_menu_item_accept);
        MenuItem setAsComp = menu.findItem(R.id.maintaskform_menu_item_set_as_completed);
        accept.setEnabled(this.mAllowAccept);
        reset.setVisible(!GenInfo.GetInstance().GetDoNotAllowResetTask());
        reset.setEnabled(this.mAllowReset);

        int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(this.mCurrentTask,
                UILogic.GetInstance().GetSurveyor().getID());

        setAsComp.setVisible(subjectID > 0 && this.mAllowSetAsCompleted && this.mCurrentTask.getStatus() != eTaskStatus.Completed);
        setAsComp.setEnabled(this.mAllowSetAsCompleted);
        if (UILogic.CurrentTask == 0) {
            prev.setEnabled(false);
        }

        if (UILogic.CurrentTask == (UILogic.CurrentTasks.size() - 1)) {
            next.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs the quota, concurrency and lock checks off the UI thread, then decides on the UI thread
     * whether to start a new interview, continue an existing subject or report why it cannot.
     */
    private class ConductSurveyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the task passed in at construction, which hides the activity field of the same
         * name inside this class.
         */
        private final Task mCurrentTask;
        private int mSubjectID;
        private RefObject<Boolean> outLoadError;
        private Survey mSurvey;
        private boolean mQuotasFull;
        private boolean mConcurrentLimit;
        private boolean mLockedSubject;

        public ConductSurveyTask(Task inCurrentTask) {

            // A subject ID of -1 means the task has no subject yet, which leads to a new
            // interview; the survey is captured on the UI thread after LoadSurvey has succeeded.
            this.mSubjectID = -1;
            this.outLoadError = new RefObject<Boolean>(false);
            this.mCurrentTask = inCurrentTask;

            this.mSurvey = UILogic.GetInstance().GetCurrentSurvey();
            this.mQuotasFull = false;
            this.mConcurrentLimit = false;
            this.mLockedSubject = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // First, make sure we either create a new subject or lock the old one to allow editing
            this.mSubjectID = TaskManager.GetInstance().GetSubjectIDForTask(this.mCurrentTask,
                    UILogic.GetInstance().GetSurveyor().getID());
            // Quotas are checked only for a task that already has a subject, when the survey
            // blocks interviews on full quotas and defines at least one bucket.
            if ((this.mSubjectID != -1) && mSurvey.getDoNotStartInterviewIfQuotasAreFull() && mSurvey.getBucketNames().size() > 0) {
                this.mQuotasFull = !UILogic.GetInstance().HasFreeQuotaToConductSurvey();
            }

            // Because of the short-circuit, the concurrency check is skipped once quotas are known
            // to be full.
            this.mConcurrentLimit = !this.mQuotasFull && UILogic.GetInstance().CheckLimitConcurrentInterviews(this.mSubjectID);

            // Only attempt to lock the subject if allowed
            if (!this.mQuotasFull && !this.mConcurrentLimit) {
                // Only an existing subject needs locking; LockSubjectOfCurrentSurveyForEdit also
                // sets outLoadError when loading the subject fails.
                if (this.mSubjectID != -1) {
                    this.mLockedSubject = UILogic.GetInstance().LockSubjectOfCurrentSurveyForEdit(
                            this.mCurrentTask.getSurveyID(), this.mSubjectID, outLoadError);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // The activity may have finished while the background work ran, so no dialog or new
            // activity is started for it.
            if (MainTaskForm.this.isFinishing()) {
                return;
            }

            // Full quotas take precedence over the concurrent limit when choosing which error
            // dialog to show.
            if (this.mQuotasFull || this.mConcurrentLimit) {
                if (mQuotasFull) {
                    showDialog(DIALOG_QUOTA_FULL);
                } else {
                    showDialog(DIALOG_CONCURRENT_LIMIT);
                }

            } else if (this.mSubjectID == -1) {

                TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStarted, this.mCurrentTask.getSurveyID(),
                        this.mCurrentTask.getTaskID(), "", this.mSubjectID);
                // no subject exists, go to questionnaire
                mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(MainTaskForm.this,
                        ACTIVITY_CONDUCT_SURVEY, false, false, null, this.mCurrentTask, null);
            } else {
                // A subject that could not be locked is reported as being uploaded; a locked
                // subject that failed to load is reported as a load failure; only a locked, loaded
                // subject continues its interview.
                if (this.mLockedSubject) {
                    if (!this.outLoadError.argvalue) {
                        TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyContinued,
                                this.mCurrentTask.getSurveyID(), this.mCurrentTask.getTaskID(), "", this.mSubjectID);
                        mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(MainTaskForm.this,
                                ACTIVITY_CONDUCT_SURVEY, true, false, null, this.mCurrentTask, null);
                    } else {
                        TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStartedFailed,
                                this.mCurrentTask.getSurveyID(), this.mCurrentTask.getTaskID(),
                                "There was an error loading task subject", this.mSubjectID);
                        ShowLoadError(getResources().getString(R.string.mainform_msg_subject_load_failed_message));
                    }
                } else {
                    TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStartedFailed,
                            this.mCurrentTask.getSurveyID(), this.mCurrentTask.getTaskID(),
                            "User tried to open a subject that is currently in the progress of being uploaded to the server",
                            this.mSubjectID);
                    ShowLoadError(getResources().getString(R.string.mainform_msg_uploadInProgress));
                }
            }

        }
    }
}
