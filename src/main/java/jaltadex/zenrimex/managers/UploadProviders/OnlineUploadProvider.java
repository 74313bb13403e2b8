/*
 * Uploads survey results and their attachments to the web service, then matches local records to
 * what the server sends back. UploadData sends all subjects in one call. On success it moves local
 * subject IDs, buckets and multimedia over to server IDs. On failure it turns the auth header's
 * login error into an eSyncError and a message, and purges subjects whose survey the server
 * deleted. ReportSubjectInfo logs one subject's outcome using the ID map UploadData fills.
 * HandleAttachments uploads attachment headers in batches to get server IDs, then streams each
 * attachment's data in parts; mIsSyncingAttachments is true while that runs.
 */
package jaltadex.zenrimex.managers.UploadProviders;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic.SyncData;
import jaltadex.zenrimex.UILogic.eSyncError;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectInfo;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWire;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWires;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;
import jaltadex.zenrimex.services.proxy.SubjectReturnWires;

import java.util.ArrayList;
import java.util.Hashtable;

public class OnlineUploadProvider implements IUploadProvider
{
	/**
	 * The context is kept only to resolve localized error strings through getString and
	 * getResources.
	 */
	public OnlineUploadProvider(Context inContext)
	{
		mContext = inContext;
	}

	private final Context mContext;
	/**
	 * Set at the start of UploadBigAttachments and cleared in its finally block, so it reads true
	 * only during an attachment upload, even if that upload throws.
	 */
	private boolean mIsSyncingAttachments;

	/**
	 * Returns true only when the server returns exactly one ID per subject. The out parameters are
	 * reset first, so a caller never sees stale values from an earlier call. Any exception,
	 * including a missing Subjects entry or a null auth header on the error path, ends in the
	 * outer catch with ERROR_UM018E as the message and false as the result.
	 */
	@Override
	public boolean UploadData(STGObjectsHashmap inData, SyncData inSyncData, int[] inCurrentSubjectIDs, int[] inCompleteSubjectIDs, RefObject<Hashtable<Integer, SubjectReturnWire>> outServerSubjectIDs, RefObject<eSyncError> outSyncError, RefObject<String> outErrorMsg)
	{
		boolean retVal = false;
		// These holders are filled by AddResultsDataPDA: the server version, the auth header that
		// explains a failure, and the per-subject return wires that carry server IDs and versions.
		RefObject<String> outServerVer = new RefObject<String>(null);
		RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(null);
		RefObject<SubjectReturnWires> subjectReturnWires = new RefObject<SubjectReturnWires>(null);
		outErrorMsg.argvalue = "";
		outServerSubjectIDs.argvalue = null;
		outSyncError.argvalue = eSyncError.None;

		try
		{
			int subjectsCount = ((Subjects) inData.get("Subjects")).size();
			int[] serverSubjectIDs = WebService.GetInstance().AddResultsDataPDA(inData, inSyncData.Surveyor, outServerVer, authInfoHeader, subjectReturnWires);
			// A count mismatch is treated as failure. For example, 3 subjects sent but 0 IDs
			// returned takes this branch, and the cause is read from the auth header instead of
			// the ID array.
			if (serverSubjectIDs.length != subjectsCount)
			{
				retVal = false;
				outSyncError.argvalue = eSyncError.ErrorGeneral;
				// ErrorGeneral is set before the switch, so NotAuthorized and any unlisted error
				// keep it; only the listed cases change it.
				switch (authInfoHeader.argvalue.GetLoginError())
				{
					case NotAuthorized:
						outErrorMsg.argvalue = authInfoHeader.argvalue.GetErrorMessage();
						break;
					case NoCredits:
						outErrorMsg.argvalue = authInfoHeader.argvalue.GetErrorMessage();
						outSyncError.argvalue = eSyncError.ErrorNoCredits;
						break;
					case NotLoggedIn:
						outErrorMsg.argvalue = authInfoHeader.argvalue.GetErrorMessage();
						outSyncError.argvalue = eSyncError.ErrorNotLoggedIn;

						break;
					case RestrictedDevice:
						outErrorMsg.argvalue = authInfoHeader.argvalue.GetErrorMessage();
						outSyncError.argvalue = eSyncError.ErrorRestrictedDevice;
						break;
					default:
						// When the server reports the survey as deleted, each subject it returned
						// a wire for is removed locally: results, attachments and tasks, then
						// subject and task logs.
						if (authInfoHeader.argvalue.GetDeletedSurvey())
						{
							// Put error message
							outErrorMsg.argvalue = mContext.getString(R.string.ERROR_UM007E,
									authInfoHeader.argvalue.GetErrorMessage());
							// Syncerror = General 
							outSyncError.argvalue = eSyncError.ErrorGeneral;

							Logger.LogError(R.string.ERROR_UM031E, new Object[] { outErrorMsg.argvalue });

							// Remove DeletedSurvey subjects
							if ((subjectReturnWires.argvalue != null) && (subjectReturnWires.argvalue.size() > 0))
							{
								for (SubjectReturnWire subjWire : subjectReturnWires.argvalue)
								{
									try
									{
										// The single-element array matches the int[] parameter
										// that the delete, remove and task calls all expect.
										int[] subjectID = new int[1];
										subjectID[0] = subjWire.getSubjectID(); 

										// Get the subject header
										SubjectHeader header = Database.GetInstance().GetSubjectHeaderForDeletedSurvey(subjWire.getSubjectID());
										// A null header means the subject is not found locally, so
										// nothing is deleted for it. An exception inside one
										// subject is logged with its ID, and the loop goes on to
										// the next wire.
										if (header != null)
										{
											// Delete subjects
											Database.GetInstance().DeleteDeletedSurveyResults(header.SurveyID, subjectID);
											// Delete subjects attachments
											MuMeHolder.MultiMedia().RemoveSubjectIDs(subjectID, header.SurveyID, header.GetDisplayDeviceIndex());
											TaskManager.GetInstance().SubjectsDeleted(subjectID);
											try
											{
												// subject log: deleted
												SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Deleted, header.SurveyID,
														header.GetDisplayDeviceIndex(), String.format("Server Survey Deleted, SubjectID[%1$s]", header.ID));
												// task log: deleted
												TaskLogManager.GetInstance().AddLog(TaskLogManager.eTaskLogAction.Deleted, header.SurveyID,
														header.TaskID, "Server Survey Deleted", header.ID);
											}
											catch (Exception ex1)
											{
											}

										}
									}
									catch (Exception exception)
									{
										Logger.LogError(R.string.ERROR_UM032E, new Object[] { subjWire.getSubjectID() });
									}
								}
							}
						}
						else
						{
							// An error the server marks for display wins over the version check.
							// Otherwise an incompatible server version gives ERROR_UM009E, and a
							// compatible one wraps the server message in ERROR_UM007E.
							if (authInfoHeader.argvalue.GetShowErrorMessage() && !DotNetToJavaStringHelper.isNullOrEmpty(authInfoHeader.argvalue.GetErrorMessage()))
							{
								outSyncError.argvalue = eSyncError.ErrorShowMessage;
								outErrorMsg.argvalue = authInfoHeader.argvalue.GetErrorMessage();
							}
							else
							{
								if (!LoginManager.GetInstance().CheckServerVersion(outServerVer.argvalue))
								{
									outErrorMsg.argvalue = mContext.getString(R.string.ERROR_UM009E);
								}
								else
								{
									outErrorMsg.argvalue = mContext.getString(R.string.ERROR_UM007E, authInfoHeader.argvalue.GetErrorMessage());
								}
							}
						}
						break;
				}

				// Every failure branch, including the deleted-survey purge, ends here and logs the
				// final message once.
				Logger.LogError(R.string.ERROR_UM008E, new Object[] { outErrorMsg.argvalue });
			}
			else
			{
				// The synced-subject total only grows on the success path.
				inSyncData.SyncDetails.NumberOfSubjects += subjectsCount;

				try
				{
					outServerSubjectIDs.argvalue = new Hashtable<Integer, SubjectReturnWire>();
					// Local and server IDs are matched by position: the i-th local ID gets the
					// i-th return wire, or the i-th server ID. An exception here, such as fewer
					// wires than local IDs, is ignored and leaves the map only partly filled.
					for (int i = 0; i < inCurrentSubjectIDs.length; i++)
					{
						if (subjectReturnWires.argvalue != null)
						{
							outServerSubjectIDs.argvalue.put(inCurrentSubjectIDs[i], subjectReturnWires.argvalue.get(i));
						}
						else
						{
							// No return wires, build them from the server IDs
							outServerSubjectIDs.argvalue.put(inCurrentSubjectIDs[i], new SubjectReturnWire(serverSubjectIDs[i]));
						}
					}
				}
				catch (Exception exception)
				{
				}

				// Update the subjects with the server IDs
				Logger.LogMessage(R.string.ERROR_UM010I, subjectsCount);
				// This runs after the map is built and before buckets and attachments, so child
				// subjects and marks point at server IDs first.
				Database.GetInstance().UpdateChildSubjectsParentIDAndMark(inCurrentSubjectIDs, serverSubjectIDs);

				// Delete bucket from server
				if ((inCompleteSubjectIDs != null) && (inCompleteSubjectIDs.length > 0))
				{
					// A bucket deletion failure is logged but does not fail the upload, since the
					// results are already on the server.
					try
					{
						BucketManager.GetInstance().DeleteSubjectsBuckets(inCompleteSubjectIDs, true);
					}
					catch (Exception ex)
					{
						Logger.LogError(R.string.ERROR_UM014E, new Object[] { Utils.GetException(ex) });
					}
				}

				try
				{
					// Re-points attachments from local to server subject IDs, using the same
					// positional pairing as the database update. Failure here is logged, and the
					// method still returns true.
					MuMeHolder.MultiMedia().ChangeSubjectIDsAndMark(inCurrentSubjectIDs, serverSubjectIDs);
					Logger.LogMessage(R.string.ERROR_UM011I);
				}
				catch (Exception ex)
				{
					Logger.LogError(R.string.ERROR_UM012E, new Object[] { Utils.GetException(ex) });
				} catch (Throwable ex) {
					Logger.LogError(R.string.ERROR_UM013E, new Object[] { Utils.GetException(ex) });
				}

				retVal = true;
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_UM015E, new Object[] { Utils.GetException(ex) });
			outErrorMsg.argvalue = mContext.getString(R.string.ERROR_UM018E);
		} catch (Throwable ex) {
			Logger.LogError(R.string.ERROR_UM016E, new Object[] { Utils.GetException(ex) });
			outErrorMsg.argvalue = mContext.getString(R.string.ERROR_UM018E);
		}

		return retVal;
	}


	/**
	 * Logs one subject's outcome. For a successful one it also applies the server's version to
	 * incomplete subjects. All exceptions are ignored, so reporting never breaks the sync.
	 */
	@Override
	public void ReportSubjectInfo(SubjectInfo inSubjectInfo, SyncData inSyncData,
			boolean inAllGood, Hashtable<Integer, SubjectReturnWire> inServerSubjectIDs,
			String inErrorMessage)
	{
		try
		{
			if (inAllGood)
			{
				SubjectReturnWire serverSubjectID;
				// A subject absent from the map, or a null map, falls back to a wire with ID -1.
				// Its log then shows -1, and the version check below decides whether the database
				// is touched.
				if ((inServerSubjectIDs != null) && (inServerSubjectIDs.containsKey(inSubjectInfo.SubjectID)))
				{
					serverSubjectID = inServerSubjectIDs.get(inSubjectInfo.SubjectID);
				}
				else
				{
					serverSubjectID = new SubjectReturnWire(-1);
				}

				// subject log: Uploaded succesfully
				SubjectLogManager.GetInstance().AddLog(Guid.IsNullOrEmpty(inSubjectInfo.SyncKey) ? SubjectLogManager.eSubjectLogAction.Uploaded : SubjectLogManager.eSubjectLogAction.UploadedBySupervisor, inSubjectInfo.SurveyID, inSubjectInfo.getDeviceIndex(),
						String.format("Completed[%1$s], Local SubjectID[%2$s], Server SubjectID[%3$s], Version[%4$s], SyncKey[%5$s]", inSubjectInfo.Completed, inSubjectInfo.SubjectID, serverSubjectID.getSubjectID(), serverSubjectID.getVersion(), inSyncData.SyncKey));

				// Only uncompleted subjects with a known server version are updated
				if ((inSubjectInfo.Completed == false) && (serverSubjectID.getVersion() != -1))
				{
					Database.GetInstance().UpdateSubjectFromServer(inSubjectInfo.SubjectID, serverSubjectID, false);
				}

			}
			else
			{
				// subject log: Upload failed
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.UploadFailed, inSubjectInfo.SurveyID, inSubjectInfo.getDeviceIndex(), String.format("SubjectID[%1$s], Error[%2$s]", inSubjectInfo.SubjectID, inErrorMessage));
			}

		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Runs the attachment upload unless the results step already ended with ErrorNotLoggedIn. It
	 * adds to the existing error message rather than replacing it.
	 */
	@Override
	public void HandleAttachments(SyncData inSyncData, RefObject<eSyncError> outSyncError, RefObject<String> outErrorMsg)
	{
		RefObject<String> error = new RefObject<String>("");
		if (outSyncError.argvalue != eSyncError.ErrorNotLoggedIn)
		{
			if (!this.UploadBigAttachments(inSyncData, error))
			{
				// Example: an existing message "A" and upload error "B" give "A\r\nB". With no
				// prior message the separator is omitted. With no upload error the generic
				// errorUploadingAttachments text is used.
				outErrorMsg.argvalue = String.format("%1$s%2$s%3$s", outErrorMsg.argvalue, (!DotNetToJavaStringHelper.isNullOrEmpty(outErrorMsg.argvalue)) ? "\r\n" : "", (DotNetToJavaStringHelper.isNullOrEmpty(error.argvalue) ? mContext.getResources().getString(R.string.errorUploadingAttachments) : error.argvalue));
				// ErrorNoCredits is kept rather than downgraded, so that more serious status still
				// reaches the caller; any other status becomes WarningAttachment.
				if (outSyncError.argvalue != eSyncError.ErrorNoCredits)
				{
					outSyncError.argvalue = eSyncError.WarningAttachment;
				}
			}
		}
	}

	/**
	 * Headers must be uploaded first, because the data upload uses each item's server ID. If the
	 * header step fails, no data is sent, and the auth header's error message, when present,
	 * becomes outError.
	 */
	private boolean UploadBigAttachments(SyncData inSyncData, RefObject<String> outError)
	{
		boolean retVal = true;

		// Mark that attachments are being synced
		mIsSyncingAttachments = true;

		try
		{
			RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(null);
			Logger.LogMessage(R.string.ERROR_UM027I);
			if (UploadAttachHeaders(inSyncData, authInfoHeader))
			{

				// Items are fetched after the header step. The set depends on GetServerPictures,
				// and each item's position gives UploadBigItem's progress share.
				MultimediaItem[] items = MuMeHolder.MultiMedia().GetServerPictures(inSyncData.Surveyor.getID());
				Logger.LogMessage(R.string.ERROR_UM033I, items != null ? items.length : -1);

				int index = 0;
				if (items != null)
				for (MultimediaItem item : items)
				{
					// Every item is attempted, even after a failure. Once retVal turns false it
					// stays false, because the condition then always holds; so the result is true
					// only if every item succeeded.
					if ((!UploadBigItem(inSyncData, item, index, items.length, outError)) || (!retVal))
						retVal = false;
					else
						retVal = true;

					index++;
				}

				// Clean subject headers that were left behind
				Database.GetInstance().CleanSubjectHeaders();
			}
			else
			{
				retVal = false;
				if (authInfoHeader != null && authInfoHeader.argvalue != null)
					outError.argvalue = authInfoHeader.argvalue.GetErrorMessage();
				Logger.AddDebugTrace("Headers not uploaded...");
			}
			Logger.LogMessage(R.string.ERROR_UM028I, retVal);
		}
		catch (Exception ex)
		{
			retVal = false;
			Logger.LogError(R.string.ERROR_UM029E, new Object[] { Utils.GetException(ex) });
		} catch (Throwable e) {
			retVal = false;
			Logger.LogError(R.string.ERROR_UM030E, new Object[] { Utils.GetException(e) });
		} finally
		{
			// Clear the attachments sync flag
			mIsSyncingAttachments = false;
		}
		return retVal;
	}

	/**
	 * Sends headers for all marked pictures in batches of at most getMaxAttachmentHeaders. It
	 * stops at the first failed batch, and returns true when there are no pictures.
	 */
	private static boolean UploadAttachHeaders(SyncData inSyncData, RefObject<AuthInfoHeader> outAuthInfoHeader)
	{
		boolean retVal;
		ResultAttachmentWires attachments = new ResultAttachmentWires();
		ArrayList<MultimediaItem> finalPics = new ArrayList<MultimediaItem>();
		try
		{
			Logger.LogMessage(R.string.ERROR_UM019I);

			int max = GenInfo.GetInstance().getMaxAttachmentHeaders();
			MultimediaItem[] pics = MuMeHolder.MultiMedia().GetAllMarkedPictures(inSyncData.Surveyor.getID());

			boolean allGood = true;
			int uploadedCount = 0;

			if ((pics != null) && (pics.length > 0))
			{
				// A full batch is flushed before the next picture is added. Example: max 2 and 5
				// pictures send batches of 2 and 2 inside the loop, and the last 1 after it;
				// progress reports 2/5, 4/5, 5/5.
				for (MultimediaItem pic : pics)
				{
					// Create headers
					if (attachments.size() >= max)
					{
						// Upload the current batch
						allGood = DoUploadAttachmentHeaders(inSyncData, attachments, finalPics, outAuthInfoHeader);
						// uploadedCount counts headers sent, not headers the server accepted;
						// accepted IDs are counted in DoUploadAttachmentHeaders.
						uploadedCount += attachments.size();
						attachments.clear();
						finalPics.clear();

						// Show progress
						inSyncData.SyncResultsProgress.SentHeaders(uploadedCount, pics.length);

						// If last result failed, break
						if (!allGood)
						{
							break;
						}
					}

					// Get attachment wire
					ResultAttachmentWire attachment = pic.GetAsAttachment(false);
					// Pictures without an attachment wire are skipped. They go into neither list,
					// so attachments and finalPics stay index-aligned for
					// DoUploadAttachmentHeaders.
					if (attachment != null)
					{
						Logger.DebugLogMessage(R.string.ERROR_UM020I, new Object[] { pic.getFullPath(), attachment.GetAttachID() });
						finalPics.add(pic);
						attachments.add(attachment);
					}
				}

				// Covers the case where the loop broke on a failed batch; the leftover batch is
				// then not sent, and false is returned.
				retVal = allGood;

				// Upload the remaining headers
				if ((allGood) && (attachments.size() > 0))
				{
					allGood = DoUploadAttachmentHeaders(inSyncData, attachments, finalPics, outAuthInfoHeader);
					uploadedCount += attachments.size();
					inSyncData.SyncResultsProgress.SentHeaders(uploadedCount, pics.length);
					retVal = allGood;
				}
			}
			else
			{
				retVal = true;
			}

			Logger.LogMessage(R.string.ERROR_UM022I, pics != null ? pics.length : 0, uploadedCount);
		}
		catch (Exception ex)
		{
			retVal = false;
			Logger.LogError(R.string.ERROR_UM023E, new Object[] { Utils.GetException(ex) });
		} catch (Throwable e) {
			retVal = false;
			Logger.LogError(R.string.ERROR_UM024E, new Object[] { Utils.GetException(e) });
		}
		return retVal;
	}

	/**
	 * Uploads one batch. The server returns one ID per header, in the same order, and positive IDs
	 * are written to the matching pictures. True only when the array length matches and the server
	 * IDs are stored.
	 */
	private static boolean DoUploadAttachmentHeaders(SyncData inSyncData, ResultAttachmentWires attachments, ArrayList<MultimediaItem> finalPics, RefObject<AuthInfoHeader> outAuthInfoHeader)
	{
		boolean retVal = false;
		int[] attach = WebService.GetInstance().AddResultsAttachments(attachments, outAuthInfoHeader);

		// A null result or a length mismatch fails the batch without changing any picture, since
		// positional pairing would be unreliable.
		if ((attach != null) && (attach.length == attachments.size()))
		{
			ArrayList<MultimediaItem> picsToUpdate = new ArrayList<MultimediaItem>();
			for (int i = 0; i < attach.length; i++)
			{
				// Non-positive IDs mark headers the server did not accept. Those pictures keep no
				// server ID and are left out of the update and the counter.
				if (attach[i] > 0)
				{
					finalPics.get(i).setServerID(attach[i]);
					picsToUpdate.add(finalPics.get(i));
				}
			}

			if (MuMeHolder.MultiMedia().UpdateServerIDs(picsToUpdate))
			{
				inSyncData.SyncDetails.NumberOfAttachmentsWithHidden += picsToUpdate.size();
				try
				{
					// Per-picture logs are best effort; an exception stops the remaining logs but
					// does not fail the batch.
					for (MultimediaItem pic : picsToUpdate)
					{
						// subject log: AttachmentUploadHeader
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentHeaderUploaded, pic.getSurveyID(),
								pic.getDeviceIndex(), String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s] ServerID: [%s]", pic.getName(),
								pic.getQuestionID(), pic.getIterationValue(), pic.getFullPath(), pic.getServerID()));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				retVal = true;
			}
			else
			{
				Logger.LogError(R.string.ERROR_UM021E);
			}
		}

		return retVal;
	}

	/**
	 * Sends one attachment's data in parts until the last part is accepted. A missing file is
	 * checked up to 5 times. If it is still missing, the item is removed locally, logged, and a
	 * delete request is sent to the server; the result is then the RemovePicture outcome.
	 */
	private static boolean UploadBigItem(SyncData inSyncData, MultimediaItem inItem, int inIndex, int inCount, RefObject<String> outError)
	{
		boolean isGood = false;
		int numOfTries = 0;

		try
		{
			RefObject<Integer> outLastKnownPos = new RefObject<Integer>(-1);
			RefObject<Boolean> outIsLast = new RefObject<Boolean>(false);
			RefObject<Boolean> physicalFileSizeIsSmallerThanTransferedSize = new RefObject<Boolean>(false);
			RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(null);
			byte[] data;

			// Array for bytes progress updates
			MultimediaItem[] arr = new MultimediaItem[] { inItem };

			// Capped tries
			while (true)
			{
				// numOfTries only increases when the file is missing. An existing file runs the
				// part loop once and returns, because the count cannot be 5 then.
				if (numOfTries >= 5)
					break;

				// Does it exist?
				if (!inItem.getExists())
				{
					numOfTries++;
					continue;
				}

				// Each pass sends the part that starts at getBytesTransfered. The server's last
				// known position moves the offset forward, so a later part resumes where the
				// server says it stands.
				do
				{
					// prepare data part
					data = inItem.GetDataPart(outIsLast, physicalFileSizeIsSmallerThanTransferedSize);

					// Send the data part
					if (!physicalFileSizeIsSmallerThanTransferedSize.argvalue)
					{
						// authInfoHeader is reused across parts, so an error message from any
						// attempt can reach outError below.
						isGood = WebService.GetInstance()
								.AppendResultAttachment(inItem.getServerID(), inItem.getSurveyID(), inItem.getBytesTransfered(), outIsLast.argvalue, data, outLastKnownPos,
										authInfoHeader);

						if (isGood)
						{
							try
							{
								// subject log: AttachmentDataPartSent
								SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentDataPartSent, inItem.getSurveyID(),
										inItem.getDeviceIndex(), String.format("Name[%1$s] QuestionID[%2$s] Iteration[%3$s] Bytes Transferred[%4$s] DataLength[%5$s] LastKnownPos[%6$s] Path: [%7$s]",
										inItem.getName(), inItem.getQuestionID(), inItem.getIterationValue(), inItem.getBytesTransfered(), data.length, outLastKnownPos.argvalue, inItem.getFullPath()));
							}
							catch (Exception exception22)
							{
							}

							// Is completed
							if (outIsLast.argvalue)
							{
								try
								{
									// subject log: AttachmentDataComplete
									SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentDataComplete, inItem.getSurveyID(),
											inItem.getDeviceIndex(), String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(),
											inItem.getQuestionID(), inItem.getIterationValue(), inItem.getFullPath()));
								}
								catch (Exception exception2)
								{
								}
							}
						}

						// Remove current item
						if (((isGood) && (outIsLast.argvalue)) || (outLastKnownPos.argvalue == -999))
						{
							// The item is removed locally after its last part is accepted, or when
							// the server answers with position -999. In the second case it is
							// logged as deleted by the server rather than completed.
							MuMeHolder.MultiMedia().RemovePicture(inItem);
							if ((isGood) && (outIsLast.argvalue))
							{
								Logger.AddDebugTrace("Image done %s", inItem.getServerID());

							}
							else
							{
								Logger.AddDebugTrace("Image removed %s", inItem.getServerID());

								try
								{
									// subject log: Attachment Deleted by server
									SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentDeletedByServer, inItem.getSurveyID(),
											inItem.getDeviceIndex(), String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(),
											inItem.getQuestionID(), inItem.getIterationValue(), inItem.getFullPath()));
								}
								catch (Exception exception11)
								{
								}
							}
						}
						else
						{
							// Progress
							if (outLastKnownPos.argvalue >= 0)
							{
								// Mark item new position
								inItem.setBytesTransfered(outLastKnownPos.argvalue); 
								// The new offset is saved straight away, so an interrupted upload
								// can resume from it in a later sync.
								MuMeHolder.MultiMedia().UpdateTranseferBytes(arr);
							}
							else if (outLastKnownPos.argvalue == -888)
							{
								// Revert the attachment to local
								Database.GetInstance().RevertBackToLocals(new int[] { inItem.getServerID() });
								Logger.AddDebugTrace("Image reverted to local %s", inItem.getServerID());
								// subject log: The attachment was reverted to local
								SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentRevertedToLocal, inItem.getSurveyID(),
										inItem.getDeviceIndex(), String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(),
										inItem.getQuestionID(), inItem.getIterationValue(), inItem.getFullPath()));
							}

							// Set on every pass that does not remove the item; a null auth header
							// clears any earlier error text.
							outError.argvalue = (authInfoHeader.argvalue != null ? authInfoHeader.argvalue.GetErrorMessage() : null);
						}
					}
					else
					{
						// When the transferred count exceeds the file's real size, no data is
						// sent. The attachment is reverted to local, and isGood is false, which
						// ends the loop.
						isGood = false;
						// Revert back to local if byteTransfered is larger than physical
						// file size.
						Database.GetInstance().RevertBackToLocals(new int[] { inItem.getServerID() });
						Logger.AddDebugTrace("ByteTransferred is larger than file size, Image reverted to local %s",
								inItem.getServerID());
						// subject log: The attachment was reverted to local
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentRevertedToLocal, inItem.getSurveyID(),
								inItem.getDeviceIndex(), String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(),
								inItem.getQuestionID(), inItem.getIterationValue(), inItem.getFullPath()));
					}

					try
					{
						// Overall progress counts earlier items as whole and adds this item's
						// fraction. Example: index 2 of 4 with 500 of 1000 bytes sent gives (2 +
						// 0.5) / 4 = 0.625, reported as 62. Exceptions here are ignored.
						double total = 0;
						total += inIndex;
						// Linked items count as fully sent
						total += inItem.getIsLink() ? 1.0 : (double) inItem.getBytesTransfered() / inItem.getSize();
						total = total / inCount;

						inSyncData.SyncResultsProgress.SentAttachmentData((int) (total * 100));
					}
					catch (Exception e)
					{
					}

				} while ((isGood) && (!outIsLast.argvalue)); 

				if (numOfTries != 5)
					return isGood;
			}

			// Delete bad attachment
			isGood = MuMeHolder.MultiMedia().RemovePicture(inItem);
			// Reached only after 5 missing-file checks. The item is logged with its toString value
			// and removed locally before the server is told to delete it.
			Logger.LogError(R.string.ERROR_UM025E, new Object[] { inItem.toString() });
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_UM025E, new Object[] { Utils.GetException(ex) });
			// An unexpected exception returns the current isGood at once, so the deletion log and
			// the server delete below are skipped.
			ServerLogManager.GetInstance().AddServerLog("UploadBigItem - %s", new Object[] { Utils.GetException(ex) });
			return isGood;
		}

		try
		{
			// subject log: big attachment delete
			SubjectLogManager.GetInstance().AddLog(
					SubjectLogManager.eSubjectLogAction.AttachmentDeleted,
					inItem.getSurveyID(),
					inItem.getDeviceIndex(),
					String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(),
							inItem.getQuestionID(), inItem.getIterationValue(), Utils.GetPathRelativeToApp(inItem.getFullPath())));
		}
		catch (Exception exception1)
		{
		}

		try
		{
			// The reason string records that the file was missing on the device and gives an
			// app-relative path. If this fails, the error goes to the server log, and if that also
			// throws, to the local log.
			WebService.GetInstance()
					.DeleteResultAttachment(
							inItem.getServerID(),
							inItem.getSurveyID(),
							inItem.getSubjectID(),
							String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s] WAS NOT FOUND ON DEVICE",
									inItem.getName(), inItem.getQuestionID(), inItem.getIterationValue(),
									Utils.GetPathRelativeToApp(inItem.getFullPath())));
		}
		catch (Exception ex)
		{
			try
			{
				ServerLogManager.GetInstance().AddServerLog("Could not DeleteResultAttachment [%s] Exception [%s]", new Object[] { inItem.getServerID(), Utils.GetException(ex) });
			}
			catch (Exception ex2)
			{
				Logger.LogError(R.string.ERROR_UM025E, new Object[] { Utils.GetException(ex2) });
				ServerLogManager.GetInstance().AddServerLog("UploadBigItem - %s", new Object[] { Utils.GetException(ex2) });
			}
		}

		return isGood;
	}

	@Override
	public boolean IsSyncingAttachments()
	{
		// Lets callers see whether UploadBigAttachments is running.
		return mIsSyncingAttachments;
	}
}
