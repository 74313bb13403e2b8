/*
 * Shows the multimedia attachments of the current collection as an expandable list and lets the
 * user add, view or remove them. Each attachment is one group row with a single detail child. The
 * options menu starts a file browser, gallery picker, camera, video capture or sound recorder
 * modal. Each result comes back through onActivityResult or the recorder callbacks, is moved into
 * a fresh attachment file and attached to the survey's subject, and then the list is rebuilt from
 * MuMeHolder's current collection. mTempPicFile carries the capture target from the start of a
 * capture to its result, and it is kept across activity recreation through the saved instance
 * state.
 */
package jaltadex.zenrimex;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.zenrimex.LegacyCamera.ImageCaptureLegacy;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.SoundRecModal;
import jaltadex.zenrimex.android.controls.SoundRecorder;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eCollectType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the sound recorder callbacks, but only RecordingFinished does any work; the other
 * callbacks are empty.
 */
public class AddAttachment extends ExpandableListActivity implements SoundRecorder.OnSoundRecAction
{
	/**
	 * Request code for the file browser. It must stay distinct from TAKE_PICTURE (77),
	 * CAPTURE_VIDEO (88) and ATTACH_FILE_FROM_GALLERY (199), because onActivityResult dispatches
	 * on these values.
	 */
	private static final int ATTACH_FILE = 99;
	private AttachmentAdapter mAdapter = null;
	/**
	 * This list is shared by reference with mAdapter. LoadAttachments clears and refills it in
	 * place, so assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<AttachmentItem> mAttachmentItems = new ArrayList<AttachmentItem>();
	private AndroidSurvey mAndroidSurvey;
	private ExecuteQuestion mQuestion;
	/**
	 * Key used to look up the survey and question in UILogic, and passed on to ImageViewer when a
	 * picture is opened.
	 */
	private Guid mCspTicket;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the temp capture path saved in onSaveInstanceState, so a camera result that
		// arrives after the activity was recreated still finds the file the camera wrote.
		if (savedInstanceState != null && savedInstanceState.getString("TempPicFile") != null)
		{
			mTempPicFile = new File(savedInstanceState.getString("TempPicFile"));
		}
		Utils.ApplySharedTheme(this);
		// get the parameters
		Intent CurrentIntent = getIntent();
		// The launching intent must carry a CSPTicket extra; getExtras() returns null when an
		// intent has no extras at all.
		mCspTicket = CurrentIntent.getExtras().getParcelable("CSPTicket");
		ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(mCspTicket);
		mAndroidSurvey =  csp.getSurvey();
		mQuestion = csp.getQuestion();
		// create UI
		boolean customtitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.frm_addattachment);
		if (customtitle)
		{
			STGUtils.SetCustomTitle(this);
		}

		// Animate loading of child views
		TranslateAnimation test = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0);
		// Each list row slides in from one row-width to the right (fromX 1.0 relative to itself,
		// ending at 0) over 250 ms.
		test.setDuration(250);
		this.getExpandableListView().setLayoutAnimation(new LayoutAnimationController(test));

		// bind to the ExpandableListView
		mAdapter = new AttachmentAdapter(mAttachmentItems);
		setListAdapter(mAdapter);
		// Long-press on a group or child opens the remove/view menu built in onCreateContextMenu.
		registerForContextMenu(this.getExpandableListView());

		LoadAttachments(-1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch, including a cancelled result, falls through to the LoadAttachments call
		// after the switch, so the list is always refreshed.
		switch (requestCode)
		{
		case TAKE_PICTURE:
			// Image Capture Activity
			if (resultCode == RESULT_OK)
			{
				try
				{
					// move back from temp
					MuMeHolder.MultiMedia().PauseCollecting();
					StringBuilder sbExtraInfo = new StringBuilder("AddAttachment Form: Capture Picture");
					// A missing or zero-length temp file means the camera wrote nothing, so AA004E
					// is logged and nothing is attached.
					if (mTempPicFile.exists() && mTempPicFile.length() > 0)
					{
						File resultFile = null;
						// HandleCapturedImage builds the final attachment file from the temp image
						// and appends its own details to sbExtraInfo, which is then passed into
						// both the attach call and the error logs.
						resultFile = STGUtils.HandleCapturedImage(mAndroidSurvey, mTempPicFile, -1, null, sbExtraInfo);
						STGUtils.DeleteLastImage(this);

						MuMeHolder.MultiMedia().ResumeCollecting();
						RefObject<String> outError = new RefObject<String>(null);
						if (resultFile.length() > 0)
						{
							// Drops any attachment already registered at this path before
							// attaching the file as a Picture tied to the question ID and its
							// preset iteration value.
							mAndroidSurvey.RemoveAttachment(resultFile.getAbsolutePath(), sbExtraInfo.toString());
							if (!mAndroidSurvey.AttachFileToSubject(resultFile.getAbsolutePath(), false, "", resultFile.getName(), true, mQuestion.getQuestionID(), mQuestion.getPreSetIterationValue(), eAttachmentType.Picture, sbExtraInfo.toString(), eResultAttachmentFlags.None.getValue(), false, "", outError))
							{
								Logger.LogMessage(R.string.ERROR_AA003E, "AddAttachment::TakePicture", outError.argvalue);
                                ShowError(outError.argvalue);
                            }
						}
						else
						{
							mAndroidSurvey.DoEmulatorMessage(String.format("AttachFileToSubject HandleCapturedImage failed in [%1$s], ExtraInfo[%2$s]", "AddAttachment::TakePicture", sbExtraInfo.toString()));
							Logger.LogError(R.string.ERROR_AA005E,"AddAttachment::TakePicture",  sbExtraInfo);
							// in case of failure, delete the empty file
							resultFile.delete();
						}
					}
					else
					{
						Logger.LogError(R.string.ERROR_AA004E, "AddAttachment::TakePicture");
					}
				}
				catch (Exception ex)
				{
					Logger.LogError(R.string.ERROR_AA002E, Utils.GetException(ex));
				}
				finally
				{
					MuMeHolder.MultiMedia().ResumeCollecting();
				}
			}
			break;
		case ATTACH_FILE:
		{
			// The boolean result of the shared helper is ignored here, because the list reload
			// after the switch covers both outcomes.
			AddFromFileResult(this, resultCode, data, mAndroidSurvey, mQuestion, "AddAttachment Form");
			break;
		}
		case ATTACH_FILE_FROM_GALLERY:
		{
			AddFromGalleryResult(this, resultCode, data, mAndroidSurvey, mQuestion, "AddAttachment Form");
			break;
		}
		// The camera wrote into mTempPicFile, which is moved into a new .3gp attachment file. This
		// uses the shorter AttachFileToSubject overload, which takes no question ID or attachment
		// type.
		case CAPTURE_VIDEO:
			if (resultCode == RESULT_OK)
			{
				try
				{
					MuMeHolder.MultiMedia().PauseCollecting();
					File resultFile = FileManager.GetInstance().GetSbjAttachFile(".3gp");
					FileManager.MoveFile(mTempPicFile, resultFile);
					MuMeHolder.MultiMedia().ResumeCollecting();
					RefObject<String> outError = new RefObject<String>(null);
					String extraInfo = "AddAttachment Form: Capture Video";
					if (resultFile.length() > 0)
					{
						mAndroidSurvey.RemoveAttachment(resultFile.getAbsolutePath(), extraInfo);
						if (!mAndroidSurvey.AttachFileToSubject(resultFile.getAbsolutePath(), false, "", resultFile.getName(), true, extraInfo, outError))
						{
							Logger.LogMessage(R.string.ERROR_AA003E, "AddAttachment::onActivityResult::CaptureVideo", outError.argvalue);
                            ShowError(outError.argvalue);
                        }
					}
					else
					{
						// A zero-length moved file is deleted rather than attached.
						resultFile.delete();
					}
				}
				catch (IOException ex)
				{
					Logger.LogError(R.string.ERROR_AA002E, Utils.GetException(ex));
				}
				finally
				{
					MuMeHolder.MultiMedia().ResumeCollecting();
				}
			}
		}
		// refresh binding of actions
		LoadAttachments(-1);
	}

	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column, copies and resizes
	 * the image into a new attachment file, and attaches it. It returns false only when
	 * AttachFileToSubject fails; a null Uri or a Uri with no resolvable path returns true with
	 * nothing attached.
	 */
	private static boolean HandleAttachUri(AndroidSurvey inSurvey, ExecuteQuestion inQuestion, Uri inUri, String inSource, RefObject<String> outError)
	{
		boolean retVal = true;
		outError.argvalue = null;
		if (inUri != null)
		{
			String colPath = null;
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The query runs through the content resolver of the survey's question form, so this
			// static helper needs no Context of its own.
			Cursor cursor = inSurvey.getQuestionForm().getContentResolver().query(inUri, filePathColumn, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					colPath = cursor.getString(columnIndex);
					cursor.close();
				}
			}
			if (colPath != null)
			{
				StringBuilder extraInfo = new StringBuilder();
				extraInfo.append(inSource + ": Add From Gallery");
				try
				{
					File originalFile = new File(colPath);
					long originalFileSize = originalFile.length();
					File resultFile = FileManager.GetInstance().GetSbjAttachFile(Utils.GetExtension(colPath));
					// colPath is switched to the new file only if MoveAndResizeImage returns
					// normally. If it throws, the attach below uses the original gallery path and
					// extraInfo lacks the size details.
					STGUtils.MoveAndResizeImage(originalFile, resultFile, false);
					colPath = resultFile.getPath();
					extraInfo.append(String.format(" Original Size[%1$s)], Handled Size[%2$s]", Utils.GetFileSizeString(originalFileSize), Utils.GetFileSizeString(resultFile.length())));
				}
				catch (Exception e)
				{
					Logger.LogMessage(R.string.ERROR_AA006E, "AddAttachment::HandleAttachUri", outError.argvalue);
				}
				// The attachment type is passed as null here, unlike the camera and recorder
				// paths, which pass an explicit type.
				if (!inSurvey.AttachFileToSubject(colPath, false, null, null, true, inQuestion.getQuestionID(), inQuestion.getPreSetIterationValue(), null, extraInfo.toString(), eResultAttachmentFlags.None.getValue(), true, "", outError))
				{
					Logger.LogMessage(R.string.ERROR_AA003E, "AddAttachment::HandleAttachUri", outError.argvalue);
					retVal = false;
				}
			}
		}
		return retVal;
	}

	/**
	 * Attaches each path from the file browser's "Files" string array. It returns true only when
	 * at least one path was given and every non-null path attached. For example, with [a, null, b]
	 * where b fails: a is attached, null is skipped, the error for b is shown, and the result is
	 * false.
	 */
	public static boolean AddFromFileResult(Context inContext, int resultCode, Intent data, AndroidSurvey inAndroidSurvey, ExecuteQuestion inQuestion, String inSource)
	{
		boolean retVal = false;
		if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				String[] files = data.getStringArrayExtra("Files");

				if (files != null && files.length > 0)
				{
					retVal = true;
					for (String file : files)
					{
						if (file != null)
						{
							RefObject<String> error = new RefObject<String>(null);
							if (!inAndroidSurvey.AttachFileToSubject(file, true, null, null, true, inQuestion.getQuestionID(), inQuestion.getPreSetIterationValue(), null, inSource + ": Add File", eResultAttachmentFlags.None.getValue(), true, "", error))
							{
								Logger.LogMessage(R.string.ERROR_AA003E, "AddAttachment::AddFromFileResult", error.argvalue);
								ShowError(inContext, error.argvalue);
								retVal = false;
								// The loop stops at the first failure, so files after it are not
								// attempted.
								break;
							}
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Handles both multi-select results, which arrive as ClipData, and single-select results,
	 * which arrive in getData. It returns true if any item succeeded, and each failing item shows
	 * its own error without stopping the loop. With three clip items where the second fails, one
	 * error is shown and the result is true.
	 */
	public static boolean AddFromGalleryResult(Context inContext, int resultCode, Intent data, AndroidSurvey inAndroidSurvey, ExecuteQuestion inQuestion, String inSource)
	{
		boolean retVal = false;
		if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				try
				{
					// One RefObject is reused for all items; HandleAttachUri resets it to null at
					// the start of each call.
					RefObject<String> error = new RefObject<String>(null);
					// Get the Uri of the selected file
					if (data.getClipData() != null)
					{
						int itemCount = data.getClipData().getItemCount();
						for (int i = 0; i < itemCount; i++)
						{
							if (HandleAttachUri(inAndroidSurvey, inQuestion, data.getClipData().getItemAt(i).getUri(), inSource, error))
							{
								retVal = true;
							}
							else
							{
								ShowError(inContext, error.argvalue);
							}
						}
					}
					else if (data.getData() != null)
					{
						if (HandleAttachUri(inAndroidSurvey, inQuestion, data.getData(), inSource, error))
						{
							retVal = true;
						}
						else
						{
							ShowError(inContext, error.argvalue);
						}
					}
				}
				catch (Exception ex)
				{
					Logger.LogError(R.string.ERROR_AA002E, Utils.GetException(ex));
				}
			}
		}
		return retVal;
	}

	private void BindData()
	{
		// Only refreshes the views from mAttachmentItems; it does not reload the collection.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mTempPicFile != null)
		{
			// Persists the capture target so onCreate can rebuild mTempPicFile if the activity is
			// destroyed while the camera or recorder is in front.
			outState.putString("TempPicFile", mTempPicFile.getAbsolutePath());
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Calls SetScreenshotWindow with true while paused; onResume calls it with false.
		STGApp.getInstance().SetScreenshotWindow(true, getWindow());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		STGApp.getInstance().SetScreenshotWindow(false, getWindow());
		// Rebinding on resume redraws the rows; new attachments only appear after LoadAttachments.
		BindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.addattachment_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		switch (item.getItemId())
		{
		case R.id.addattachment_menu_item_addFile:
			AddFile();
			break;
		case R.id.addattachment_menu_item_addFromGallery:
			AddFromGallery();
			break;
		case R.id.addattachment_menu_item_addPic:
			AddPic();
			break;
		case R.id.addattachment_menu_item_addVideo:
			AddVideo();
			break;
		case R.id.addattachment_menu_item_addRec:
			AddRec();
			break;
		case R.id.addattachment_menu_item_quit:
			finish();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	private void AddFile()
	{
		try
		{
			// Opens the browser in multiple-selection mode; the chosen paths come back in the
			// ATTACH_FILE case.
			startActivityForResult(FileBrowser.GetFileBrowserIntent(this, FileBrowser.eType.FileSelectionMultiple, null), ATTACH_FILE);
		}
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_AA001E, Utils.GetException(ex));
            ShowError(getString(R.string.addattachment_dialog_error_SaveFullImage_message).concat(" EX:").concat(Utils.GetException(ex)));
        }
    }

    private void AddFromGallery()
    {

		try
		{
			// First tries the picker intent that allows multiple selection. If starting it throws
			// for any reason, it retries with the legacy single-select intent, and an exception
			// from that second call is not caught here.
			startActivityForResult(AddFromGallery(eCollectType.Unknown, false), ATTACH_FILE_FROM_GALLERY);

		}
		catch (Exception ex)
		{
			startActivityForResult(AddFromGallery(eCollectType.Unknown, true), ATTACH_FILE_FROM_GALLERY);
		}
	}

	/**
	 * Builds the gallery pick intent used here and by other callers. Picture, Sound and Video
	 * narrow the MIME type, while Unknown and any other collect type keep the combined image,
	 * video and audio string.
	 */
	public static Intent AddFromGallery(eCollectType inType, boolean inLegacy)
	{
		String type = "image/* video/* audio/*";
		switch (inType)
		{
		case Picture:
			type = "image/*";
			break;
		case Sound:
			type = "audio/*";
			break;
		case Video:
			type = "video/*";
			break;
		default:
			break;
		}
		Intent retVal = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Intent.setType clears any data Uri set earlier, so the picker is chosen by the action
		// and MIME type.
		retVal.setType(type);
		// EXTRA_ALLOW_MULTIPLE is only added on KitKat and later when the legacy flag is off.
		// Multi-selection results come back as ClipData, which AddFromGalleryResult reads first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !inLegacy)
		{
			retVal.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		return retVal;
	}

	/**
	 * Returns an empty string because AddRec hands the target file path to SoundRecModal directly.
	 */
	@Override
	public String GetNewSoundRecorderFile()
	{
		// nothing to do
		return "";
	}

	/**
	 * Forwards to AddRecordingToSubject and returns the new attachment path. inUser, inExtraInfo
	 * and inType are not used.
	 */
	@Override
	public String RecordingFinished(String inFileName, boolean inUser, int inExtraFlags, String inExtraInfo, eRecorders inType, String inPrefix, String inLength)
	{
		return AddRecordingToSubject(inFileName, inExtraFlags, inPrefix, inLength);
	}

	@Override
	public void DeleteTempFile(String inFile)
	{
		// nothing to do
	}

	@Override
	public void OnRecordingLimitReachedStart(String inReason, eRecorders inType)
	{
		// nothing to do
	}

	@Override
	public void OnRecordingLimitReachedFinish(boolean inSuccess, eRecorders inType)
	{
		// nothing to do
	}
	
	/**
	 * Moves a recorded file into a new .3gp attachment file, attaches it as Sound with the given
	 * flags, prefix and length text, and reloads the list. retVal is set before the move, so if a
	 * later step throws, the caller still gets that path; it gets an empty string only if
	 * GetSbjAttachFile itself threw. Exceptions are caught and ignored, and collecting is resumed
	 * in finally.
	 */
	private String AddRecordingToSubject(String inFilePath, int inFlags, String inPrefix, String inLength)
	{
		String retVal = "";
		try
		{
			MuMeHolder.MultiMedia().PauseCollecting();
			File resultFile = FileManager.GetInstance().GetSbjAttachFile(".3gp");
			retVal = resultFile.getAbsolutePath(); 
			FileManager.MoveFile(inFilePath, resultFile.getAbsolutePath());
			MuMeHolder.MultiMedia().ResumeCollecting();
			RefObject<String> outError = new RefObject<String>(null);
			String extraInfo = "AddAttachment Form: Capture Audio";
			mAndroidSurvey.RemoveAttachment(resultFile.getAbsolutePath(), extraInfo);
			if (!mAndroidSurvey.AttachFileToSubject(resultFile.getAbsolutePath(), false, inLength, resultFile.getName(), true, mQuestion.getQuestionID(), mQuestion.getPreSetIterationValue(), eAttachmentType.Sound, extraInfo, inFlags, false, inPrefix, outError))
			{
				Logger.LogMessage(R.string.ERROR_AA003E, "AddAttachment::AddRec", outError.argvalue);
                ShowError(outError.argvalue);
            }
			LoadAttachments(-1);
		}
		catch (Exception ex)
		{
		}
		finally
		{
			MuMeHolder.MultiMedia().ResumeCollecting();
		}
		return retVal;
	}
	/**
	 * Holds the open recorder modal so the after-action can read its flags. The after-action sets
	 * it back to null.
	 */
	private SoundRecModal mSoundRec;
	private void AddRec()
	{
		try
		{
			try
			{
				// If GetAttachTempFile throws, mTempPicFile keeps its previous value, which may be
				// null. A null value then fails at getAbsolutePath below, and the outer catch logs
				// that failure.
				mTempPicFile = FileManager.GetInstance().GetAttachTempFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			mSoundRec = new SoundRecModal(eRecorders.AddAttachmentRecorder, mTempPicFile.getAbsolutePath(), this, false, false, false, mAndroidSurvey, eRecordingSource.AddAttachment, this);
			mSoundRec.SetButtons(R.string.sound_rec_modal_close).SetTitle(UILogic.GetInstance().GetSurveyText(mAndroidSurvey, eUIPartsSubType.QuestionMultimediaRecSound)).SetAfterAction(new Runnable()
			{

				@Override
				public void run()
				{
					// When the modal closes, a non-empty temp file is attached using the length
					// read from its metadata, and an empty one is deleted.
					if (mTempPicFile.length() > 0)
					{
						AddRecordingToSubject(mTempPicFile.getAbsolutePath(), mSoundRec.getFlags(), "", SoundRecorder.GetMetadataLength(mTempPicFile.getAbsolutePath(), true));
					}
					else
					{
						mTempPicFile.delete();
					}
					mSoundRec = null;

				}
			}).SetMessage(R.layout.soundrec_modal, true).SetIcon(R.drawable.ic_dialog_information).Show(this);
		}
		catch (Exception ex)
		{
			Logger.LogException("MultiMediaQuestion::DoCaptureSound", ex);
		}

	}
	
	private void ShowSound(String inFile)
	{
		try
		{
			// Opens the same modal in player mode (AddAttachmentPlayer) on an existing file, with
			// no callback listener.
			new SoundRecModal(eRecorders.AddAttachmentPlayer, inFile, this, false, true, true, mAndroidSurvey, eRecordingSource.AddAttachment, null).SetButtons(R.string.sound_rec_modal_close).SetTitle(R.string.playSound).SetMessage(R.layout.soundrec_modal, true).SetIcon(R.drawable.ic_dialog_information).Show(this);
		}
		catch (Exception e)
		{
			Logger.LogException("MultiMediaQuestion::DoCaptureSound", e);
		}
	}

	private void AddVideo()
	{
		try
		{
			// The temp file name starts with the subject's display device index followed by _SBJA.
			// The recorded video comes back in the CAPTURE_VIDEO case, which moves this same file.
			mTempPicFile = FileManager.GetInstance().GetAttachTempFile(mAndroidSurvey.getCurrentSubject().GetDisplayDeviceIndex()+"_SBJA", "");
			Intent camCapture = VideoCapture.StartVideoCapture(this, false, true, mTempPicFile, mAndroidSurvey.getCurrentSubject().GetDisplayDeviceIndex(),0);
			startActivityForResult(camCapture, CAPTURE_VIDEO);
		}
        catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_AA001E, Utils.GetException(ex));
            ShowError(getString(R.string.addattachment_dialog_error_SaveFullImage_message).concat(" EX:").concat(Utils.GetException(ex)));
        }
    }

    private void AddPic()
    {
        try
        {
            // The camera writes into this file through the ImageCaptureLegacy intent, and the
            // TAKE_PICTURE case reads it back.
            mTempPicFile = ImageCaptureLegacy.GetFile(mAndroidSurvey.getCurrentSubject().GetDisplayDeviceIndex());
            Intent intent = ImageCaptureLegacy.GetIntent(mTempPicFile, 0);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception ex)
        {
            Logger.LogError(R.string.ERROR_AA001E, Utils.GetException(ex));
            ShowError(getString(R.string.addattachment_dialog_error_SaveFullImage_message).concat(" EX:").concat(Utils.GetException(ex)));
        }
	}

	private void ShowError(String inMessage)
	{
		ShowError(this, inMessage);
	}
	/**
	 * This static overload lets the static result helpers show errors with whatever Context they
	 * were given.
	 */
	private static void ShowError(Context inContext, String inMessage)
	{
		new CustomAlertDialog(inContext).SetPositiveButton(R.string.ok, null).SetIcon(R.drawable.ic_dialog_warning).SetTitle(R.string.error).SetMessage(inMessage).show();
	}

	/**
	 * Rebuilds the shared list from the current collection, skipping items that do not exist and
	 * silent recordings, and then notifies the adapter.
	 */
	private void LoadAttachments(int inRowIdx)
	{
		mAttachmentItems.clear();
		for (CollectionItem item : MuMeHolder.MultiMedia().getCurrCollection())
		{
			if (item.getExists() && !item.getIsSilentRecording())
			{
				mAttachmentItems.add(new AttachmentItem(item));
			}
		}
		// Connect AttachmentItems to the GUI
		BindData();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// getChildView tags each child with its group's AttachmentItem, so the clicked view maps
		// straight back to its attachment.
		AttachmentItem item = (AttachmentItem) v.getTag();
		ShowItem(item);
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	private void ShowItem(AttachmentItem item)
	{
		if (mAndroidSurvey != null)
			mAndroidSurvey.DoEmulatorMessage("AddAttachment showing Item: " + item.getType().toString());
		// Picture and Signature open ImageViewer with the file path and ticket, Sound opens the
		// player modal, and Video opens VideoViewer. Any other type does nothing.
		switch (item.getType())
		{
		case Picture:
		case Signature:
			Intent intent = new Intent(this, ImageViewer.class);
			intent.putExtra("file", item.getColPath());
			intent.putExtra("CSPTicket", mCspTicket);
			startActivity(intent);
			break;
		case Sound:
			ShowSound(item.getColPath());
			break;
		case Video:
			ShowVideo(item.getColPath());
			break;
		}
	}

	private void ShowVideo(String colPath)
	{
		if (colPath != null)
		{
			Intent Intent = new Intent(this, VideoViewer.class);
			Intent.putExtra("file", colPath);
			startActivity(Intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.addattachment_contextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		boolean retVal = true;
		switch (item.getItemId())
		{
		case R.id.addattachment_contextmenu_remove:
			// Group and child views both carry their AttachmentItem as a tag, so the menu works on
			// a long-press of either.
			RemoveItem((AttachmentItem) info.targetView.getTag());
			break;
		case R.id.addattachment_contextmenu_view:
			ShowItem((AttachmentItem) info.targetView.getTag());
			break;
		default:
			retVal = super.onContextItemSelected(item);
			break;
		}
		return retVal;
	}
	
	AttachmentItem mTempItemToDelete;

	/**
	 * The target is stored in a field because the dialog listener reads it when a button is
	 * clicked. Only the positive button removes the attachment from the survey and reloads the
	 * list.
	 */
	private void RemoveItem(AttachmentItem tag)
	{
		mTempItemToDelete = tag;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					// delete attachment
					mAndroidSurvey.RemoveAttachment(mTempItemToDelete.getColPath(), "User deleting item add attachment form");
					LoadAttachments(-1);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};
		new CustomAlertDialog(this).SetMessage(R.string.addattachment_remove_message).SetPositiveButton(R.string.yes, dialogClickListener).SetNegativeButton(R.string.no, dialogClickListener).SetTitle(R.string.addattachment_remove_title).show();
	}

	/**
	 * Each attachment is one group with exactly one child holding its details. getChild returns
	 * null because both view methods read mItems directly by group position.
	 */
	public class AttachmentAdapter extends BaseExpandableListAdapter
	{
		private ArrayList<AttachmentItem> mItems;

		public AttachmentAdapter(ArrayList<AttachmentItem> inItems)
		{
			mItems = inItems;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		/**
		 * Holds the most recently expanded group, or -1 after any collapse. Only that group's
		 * child gets the staggered animation.
		 */
		private int ExpandedGroup = -1;

		@Override
		public void onGroupExpanded(int groupPosition)
		{
			super.onGroupExpanded(groupPosition);
			ExpandedGroup = groupPosition;
		}

		@Override
		public void onGroupCollapsed(int groupPosition)
		{
			super.onGroupCollapsed(groupPosition);
			ExpandedGroup = -1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View child;
			if (convertView != null)
			{
				child = convertView;
			}
			else
			{
				child = LayoutInflater.from(AddAttachment.this).inflate(R.layout.addattachment_child, null, false);
			}
			child.setTag(mItems.get(groupPosition));

			TextView type = (TextView) child.findViewById(R.id.addattachment_child_type);
			TextView modified = (TextView) child.findViewById(R.id.addattachment_child_modified);
			TextView size = (TextView) child.findViewById(R.id.addattachment_child_size);
			TextView fullpath = (TextView) child.findViewById(R.id.addattachment_child_fullpath);
			ImageView thumbnail = (ImageView) child.findViewById(R.id.addattachment_child_thumbnail);

			// Animate loading of child views
			if (groupPosition == ExpandedGroup)
			{
				// The child layout's root must be a LinearLayout, or this cast fails.
				LinearLayout llChild = (LinearLayout) child;
				for (int i = 0; i < llChild.getChildCount(); i++)
				{
					// Each sub-view slides down from one parent-height above and starts i*100 ms
					// later than the first. With four sub-views, they start at 0, 100, 200 and 300
					// ms and each runs 250 ms, so the last finishes at 550 ms.
					TranslateAnimation test = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0);
					test.setDuration(250);
					test.setStartOffset(i * 100);
					llChild.getChildAt(i).setAnimation(test);
				}
			}

			Resources r = parent.getResources();
			if (type != null)
			{
				// Each detail line is a bold localized label followed by the item's value, and the
				// combined string is rendered through Html.fromHtml.
				type.setText(Html.fromHtml(String.format("<b>%s:</b> ", r.getString(R.string.addattachment_item_Type)) + mItems.get(groupPosition).getType()));
			}
			if (modified != null)
			{
				modified.setText(Html.fromHtml(String.format("<b>%s:</b> ", r.getString(R.string.addattachment_item_Modified)) + mItems.get(groupPosition).getModified()));
			}
			if (size != null)
			{
				size.setText(Html.fromHtml(String.format("<b>%s:</b> ", r.getString(R.string.addattachment_item_Size)) + mItems.get(groupPosition).getSize()));
			}
			if (fullpath != null)
			{
				fullpath.setText(Html.fromHtml(String.format("<b>%s:</b> ", r.getString(R.string.addattachment_item_FullPath)) + mItems.get(groupPosition).getColPath()));
			}
			if (thumbnail != null)
			{
				// Only Picture and Signature get a thumbnail. Other types set the view to GONE,
				// which also resets a recycled convertView that last showed an image.
				if (mItems.get(groupPosition).getType() == eAttachmentType.Picture || mItems.get(groupPosition).getType() == eAttachmentType.Signature)
				{
					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setImageDrawable(UIHelper.GetImageAdvanced(AddAttachment.this, mAndroidSurvey, mQuestion.getLogicQuestion(), mItems.get(groupPosition).getColPath(), true, 0));
				}
				else
				{
					thumbnail.setVisibility(View.GONE);
				}
			}
			return child;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Every group has exactly one detail child.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mItems.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return mItems.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View group;
			if (convertView != null)
			{
				group = convertView;
			}
			else
			{
				group = LayoutInflater.from(AddAttachment.this).inflate(R.layout.addattachment_group, null, false);
			}
			// The group view is tagged too, so context menu actions on a group row find their
			// item.
			group.setTag(mItems.get(groupPosition));
			TextView name = (TextView) group.findViewById(R.id.addattachment_group_name);
			if (name != null)
			{
				name.setText(mItems.get(groupPosition).getAttachName());
			}
			return group;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * A thin view over a CollectionItem; every getter reads the wrapped item at call time.
	 */
	private class AttachmentItem
	{
		CollectionItem mCollItem;

		public AttachmentItem(CollectionItem inCollItem)
		{
			mCollItem = inCollItem;
		}

		public String getAttachName()
		{
			// When the collection item's name is null or empty, the name shown is its item path
			// passed through GetFileNameWithoutExt.
			return DotNetToJavaStringHelper.isNullOrEmpty(mCollItem.getName()) ? Utils.GetFileNameWithoutExt(mCollItem.getItemPath()) : mCollItem.getName();
		}

		public eAttachmentType getType()
		{
			return mCollItem.GetAttachType();
		}

		public String getSize()
		{
			long fileSize = mCollItem.GetFileSize();
			String retVal = Utils.GetFileSizeString(fileSize);
			return retVal;
		}

		public String getModified()
		{
			return mCollItem.GetFileDate().toString();
		}

		public String getColPath()
		{
			return mCollItem.getItemPath();
		}

	}

	/**
	 * Shared capture target for AddPic, AddVideo and AddRec. It refers to whichever capture
	 * started most recently and is read back by that capture's result handling.
	 */
	private File mTempPicFile;
	/**
	 * Request codes for camera, video and gallery results, which onActivityResult matches
	 * alongside ATTACH_FILE.
	 */
	private static final int TAKE_PICTURE = 77;
	private static final int CAPTURE_VIDEO = 88;
	private static final int ATTACH_FILE_FROM_GALLERY = 199;


}
