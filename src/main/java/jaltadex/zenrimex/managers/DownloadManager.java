/*
 * Downloads a surveyor's data package from the server in numbered blocks, rebuilds the blocks into
 * temporary files grouped by transfer item type, and hands the package and those files to the
 * managers that store them locally. CallPollServerBlocks wraps PollServerBlocks, which builds the
 * local version list, asks the web service for a package and its block count, fetches the blocks
 * (inline, or on a three-thread pool through BlockRunnable and GetBlock), writes the parts out,
 * then runs the update and extract steps in a fixed order, for up to three attempts. Temporary
 * file paths are collected in one list and deleted both when a new package arrives and when the
 * sync ends. OnServerSyncProgressBase turns block and file download events into primary and
 * secondary progress reports.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.text.format.DateUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.SurveyObjectCollection;
import jaltadex.zenrimex.logic.Surveys;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.logic.server_client_enums.eClientPlatform;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.helpers.OnServerSyncProgress;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfo;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfos;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.ItemVerInfos;
import jaltadex.zenrimex.services.proxy.TransferBlock;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;
import jaltadex.zenrimex.services.proxy.TransferItemPart;
import jaltadex.zenrimex.services.proxy.eItemType;
import jaltadex.zenrimex.services.proxy.eTransferItemType;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager
{

	/**
	 * Numeric form of the client platform, sent as the client argument of the package request.
	 */
	public static int GetPlatformInt() {
		return GetPlatform().getValue();
	}

	/**
	 * Always Android on this client.
	 */
	public static eClientPlatform GetPlatform(){
		return  eClientPlatform.Android;
	}

	/**
	 * PollServerBlocks only returns true or throws, so a normal return always records the current
	 * user as LastOnlineSyncUser. An exception whose message starts with "Could not load survey"
	 * is logged and followed by exactly one more sync, whose own exceptions propagate. Any other
	 * exception is logged and rethrown.
	 */
	public static boolean CallPollServerBlocks(Context inContext , OnServerSyncProgress inProgress, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception{
		boolean retVal;
		try{
			retVal = PollServerBlocks(inContext, inProgress, outAuthInfoHeader);
			if (retVal)
			{
				Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastOnlineSyncUser, "", LoginManager.getUserID());
			}
		}
		catch (Exception ex)
		{
			// getMessage() can be null, so it is checked before startsWith.
			if (ex.getMessage() != null && ex.getMessage().startsWith("Could not load survey"))
			{
				Logger.LogError(R.string.ERROR_DM013E, new Object[]{Utils.GetException(ex)});
				retVal = PollServerBlocks(inContext, inProgress, outAuthInfoHeader);
				if (retVal)
				{
					Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastOnlineSyncUser, "", LoginManager.getUserID());
				}
			}
			else
			{
				Logger.LogError(R.string.ERROR_DM014E);
				throw ex;
			}
		}
		return retVal;
	}


	/**
	 * Flags the subject open in the current survey as having had a sync run while it was in
	 * progress, and sends an emulator message carrying inExtraInfo. All errors are swallowed, so a
	 * missing survey or subject never stops the sync.
	 */
	private static void MarkSubjectDuringSync(String inExtraInfo)
	{
		try{
			if (UILogic.GetInstance().GetCurrSurvey() != null && UILogic.GetInstance().GetCurrSurvey().getCurrentSubject() != null)
			{
				UILogic.GetInstance().GetCurrSurvey().getCurrentSubject().setSurveySyncedWhileSubjectInProgress(true);
				UILogic.GetInstance().GetCurrSurvey().DoEmulatorMessage(String.format("Survey Synchronization in progress. ExtraInfo[%1$s]", inExtraInfo));
			}

		}catch (Exception f){
			// ignore
		}
	}


	/**
	 * Runs up to three attempts, and an attempt counts as done only after every block, URL item
	 * and extract step succeeds. A null package ends the loop at once with no retry, and a local
	 * database read failure breaks out of it. After the loop, a null package or an attempt that is
	 * not done ends in an exception, so the returned value is always true.
	 */
	public static boolean PollServerBlocks( Context inContext , OnServerSyncProgress inProgress, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception
	{
		boolean retVal = true;
		// Passed by reference because the web service may replace the logic version it is given.
		RefObject<String> refLogicVer = new RefObject<>(Utils.getLogicVersionNoRevision());
		RefObject<String> outCookie = new RefObject<String>( null);
		RefObject<Integer> outBlockCount = new RefObject<Integer>( null);
		RefObject<Integer> outItemCount = new RefObject<Integer>( null);
		RefObject<String> refServerProfileVersion = new RefObject<String>(null);
		// Cleared so that a header left over from the caller is not read as the server's reply,
		// since the error messages after the loop are taken from it.
		outAuthInfoHeader.argvalue = null;
		STGObjectsHashmap packageDS = null;

		// Start time in milliseconds, used for the elapsed-time figures in block and summary logs.
		long startDate = new Date().getTime();

// handle files

		List<String> listOfFiles = new ArrayList<>();
		try
		{

			boolean done = false;
			int retries = 0;
			// Declared outside the retry loop so that the per-attempt finally block can close a
			// file left open by a failed write.
			RandomAccessFile currFile = null;

			// one map of downloaded items per transfer item type
			List<HashMap<Guid, TransferItemInfo>> filesTable = new ArrayList<HashMap<Guid, TransferItemInfo>>(eTransferItemType.Last.getValue());

			// Lookups below use getValue() of a transfer item type as the list index, so each
			// type's value has to be below the number of maps added here.
			for (int i = 0; i < eTransferItemType.Last.ordinal(); i++)
			{
				filesTable.add(new HashMap<Guid, TransferItemInfo>());
			}
			boolean DBError = false;
			// Stops early once done is true; a database read failure leaves the loop through break
			// with DBError set.
			while (!done && retries < 3)
			{
				// Reset on each attempt so that only a failure in the last attempt is reported
				// after the loop.
				DBError = false;

				try{
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncSurveysStart, Guid.Empty, "",
							String.format("Retry[%1$s]", retries));
				}catch (Exception f) {
					// ignore errors
				}

				MarkSubjectDuringSync("Starting Sync");

				Logger.LogMessage(R.string.ERROR_DM015I, retries + 1, GenInfo.GetInstance().getGetBlocksASync(), GenInfo.GetInstance().getGetAttachmentsAsURL(),
						GenInfo.GetInstance().getGetSubjectAnswersAsURL());
				int readItemCount = 0;
				AtomicLong ioTotalDownloaded = new AtomicLong(0);
				RefObject<AtomicLong> downloadedSize = new RefObject<AtomicLong>(new AtomicLong(0));

				int client = GetPlatformInt();
				// Survey, batch and attachment version infos are merged into one list that tells
				// the server what the device already has. A null from any source counts as a
				// database error.
				ItemVerInfos verInfos = Database.GetInstance().GetSurveyVerInfos();
				List<ItemVerInfo> batchInfos = TaskManager.GetInstance().GetBatchInfos();
				List<ItemVerInfo> attachmentInfo = AttachmentManager.GetInstance().GetCurrentAttachmentInfo();

				if (verInfos == null || batchInfos == null || attachmentInfo == null)
				{
					DBError = true;
					break;
				}
				verInfos.addAll(batchInfos);
				verInfos.addAll(attachmentInfo);

				RefObject<Guid> surveyorID = new RefObject<>(null);
				// Only when a surveyor ID is known are server result versions and synced subject
				// infos added to the list. Failure in either read is also a database error, and
				// the second read is skipped if the first fails.
				if (UILogic.GetInstance().GetSurveyorID(surveyorID)){
					boolean callReadServerResults = Database.GetInstance().ReadServerResultsVersions(surveyorID.argvalue, verInfos);

					if (callReadServerResults)
					{
						callReadServerResults = Database.GetInstance().GetSyncedSubjectInfos(surveyorID.argvalue, verInfos);
					}

					if (!callReadServerResults)
					{
						DBError = true;
						break;
					}
				}

				verInfos.PrintDebug();

				// The request takes the URL and async flags by reference and the server may change
				// them, so everything after the call reads argvalue rather than GenInfo.
				RefObject<ItemRemovingInfos> outRemovingInfos = new RefObject<ItemRemovingInfos>(null);
				RefObject<Boolean> refGetAttachmentsAsURL = new RefObject<>(GenInfo.GetInstance().getGetAttachmentsAsURL());
				RefObject<Boolean> refGetSubjectAnswersAsURL = new RefObject<>(GenInfo.GetInstance().getGetSubjectAnswersAsURL());
				RefObject<Boolean> refGetBlocksASync = new RefObject<>(GenInfo.GetInstance().getGetBlocksASync());
				String profileVersion = ProfileManager.GetInstance().GetVersion();

				packageDS = WebService.GetInstance().GetSurveyorPackageByVerBlocks(
						verInfos, refLogicVer, retries, client,
						GenInfo.GetInstance().getCutScales(), GenInfo.GetInstance().getPartialQuotas(),
						GenInfo.GetInstance().getQuotasInFile(), GenInfo.GetInstance().getBreakServerSubjectsToFiles(),
						profileVersion,
						// IO
						refGetAttachmentsAsURL,
						refGetSubjectAnswersAsURL,
						refGetBlocksASync,
						outRemovingInfos, outCookie, outBlockCount, outItemCount, refServerProfileVersion, outAuthInfoHeader);

				// A non-null package means the server answered; outBlockCount and outItemCount
				// then hold the expected block and part counts.
				if (packageDS != null)
				{
					Logger.LogMessage(R.string.ERROR_DM021I, outBlockCount.argvalue, outItemCount.argvalue, refGetBlocksASync.argvalue,
							refGetAttachmentsAsURL.argvalue, refGetSubjectAnswersAsURL.argvalue);

					try
					{
						boolean useURLs = refGetAttachmentsAsURL.argvalue  || refGetSubjectAnswersAsURL.argvalue;

						if (outRemovingInfos != null && outRemovingInfos.argvalue != null)
						{
							outRemovingInfos.argvalue.PrintDebug();
						}
						else
						{
							Logger.AddDebugTrace("outRemovingInfos is null");
						}

						// handle outRemovingInfos
						Logger.AddDebugTrace("Clearing old data");
						// Removals are applied before any new data is written:
						// synced-by-supervisor subjects, then surveys, then attachment files. The
						// two local remove methods accept a null list.
						RemoveSyncedSubjects(outRemovingInfos.argvalue);
						RemoveSurveyItems(outRemovingInfos.argvalue);
						AttachmentManager.GetInstance().RemoveFiles(outRemovingInfos.argvalue);

						// Temp files and file tables from an earlier attempt are dropped so that a
						// retry rebuilds everything from the new package.
						DeleteFileList(listOfFiles);
						listOfFiles.clear();

						for (int i = 0; i < eTransferItemType.Last.ordinal(); i++)
						{
							filesTable.get(i).clear();
						}


						if (inProgress != null)
						{
							try
							{
								// Progress callback failures are ignored so that the UI cannot
								// abort the download.
								inProgress.SetBlockCount(outBlockCount.argvalue, useURLs); // signal the UI
							}
							catch (Exception ex){
								// ignore errors
							}
						}

						// With zero blocks nothing is downloaded, readItemCount stays 0, and the
						// attempt passes the item check only if the server also reported zero
						// items.
						if (outBlockCount.argvalue > 0)
						{
							Logger.LogMessage(R.string.ERROR_DM022I, outBlockCount.argvalue, outCookie.argvalue);

							// Three fixed threads with an unbounded queue. The pool is used only
							// on the async path with more than one block, and on the inline path
							// it is simply shut down.
							ThreadPoolExecutor runner = new ThreadPoolExecutor(
									3, 3, 10,
									TimeUnit.SECONDS,
									new LinkedBlockingQueue<Runnable>());
							// Counted down once per successful block; a failing BlockRunnable
							// drains it to zero so that await below still returns.
							CountDownLatch latch = new CountDownLatch(outBlockCount.argvalue);
							AtomicInteger ioDownloadedBlockCount = new AtomicInteger(0);
							// Each block is stored at its server index, so the parts are written
							// in server order whatever order the threads finish in.
							TransferBlock[] ioBlocks = new TransferBlock[outBlockCount.argvalue];
							RefObject<Boolean> outNoUnit = new RefObject<>(false);
							for (int i = 0; i < outBlockCount.argvalue; i++)
							{
								if (outNoUnit.argvalue) // unit expired while performing sync
								{
									break;
								}
								// On the inline path a block that still fails after its retries
								// throws out of GetBlock and ends this attempt through the catch
								// below.
								if (refGetBlocksASync.argvalue && outBlockCount.argvalue > 1)
								{
									runner.execute(new BlockRunnable(runner, latch, ioBlocks,
											inProgress, i, outBlockCount.argvalue, retries,
											startDate, outCookie.argvalue,
											refGetAttachmentsAsURL.argvalue,
											refGetSubjectAnswersAsURL.argvalue,
											refGetBlocksASync.argvalue,
											ioTotalDownloaded, ioDownloadedBlockCount,
											outAuthInfoHeader));
								}
								else {
									GetBlock(ioBlocks, inProgress, i, outBlockCount.argvalue, retries,
											startDate, outCookie.argvalue,
											refGetAttachmentsAsURL.argvalue,
											refGetSubjectAnswersAsURL.argvalue,
											refGetBlocksASync.argvalue,
											ioTotalDownloaded, ioDownloadedBlockCount, outNoUnit,
											outAuthInfoHeader);
								}
							}
							if (refGetBlocksASync.argvalue && outBlockCount.argvalue > 1) {
								try {
									// If this wait is interrupted, queued blocks are dropped and
									// the count check below then sees the shortfall.
									latch.await();
								} catch (InterruptedException e) {
									runner.getQueue().clear();
								}
							}
							// Shutdown lets running tasks finish but does not wait for them.
							runner.shutdown();
							Logger.LogMessage(R.string.ERROR_DM023I);
							// Parts are written only when every block arrived. Otherwise the
							// mismatch is logged, readItemCount stays 0, and the item count check
							// fails so the loop retries.
							if (outBlockCount.argvalue == ioDownloadedBlockCount.get()) {
								Logger.AddDebugTrace("Start Writing Blocks");
								Guid lastPartID = Guid.Empty;
								// An item's parts are expected to be consecutive: a new item ID
								// closes the current file and opens a fresh temp file, and equal
								// IDs append to it. For example, parts A, A, B give one file
								// holding both A parts and a second file for B.
								for (TransferBlock block : ioBlocks) {
									// write the blocks one by one
									for (TransferItemPart part : block.GetParts()) {
										// Counts every part, including skipped ones, because it is
										// compared with the server's part count in outItemCount.
										readItemCount++;
										if (!part.GetItemID().equals(lastPartID)) {
											if (currFile != null) {
												currFile.close();
												currFile = null;
											}
											// new item or new chunk
											if (filesTable.get(part.GetType().getValue()).containsKey(part.GetItemID())) {
												// item was saved already
												continue;
											}
											lastPartID = part.GetItemID();
											String tempFile = FileManager.GetInstance().GetCacheTempFilePath();
											// Records the temp path, version and type under the
											// item ID, and marks the entry with true.
											filesTable.get(part.GetType().getValue()).put(lastPartID, new TransferItemInfo(lastPartID, tempFile, part.GetVersion(), part.GetType(), true));
											currFile = new RandomAccessFile(tempFile, "rw"); // open new file
											// Listed before any data is written so that a failed
											// write still gets its file deleted.
											listOfFiles.add(tempFile); // for deletion upon failure
										}
										currFile.write(part.GetPartData(), 0, part.GetPartData().length);
									}
								}
								// The last item's file has no following ID change to close it.
								if (currFile != null) {
									currFile.close();
									currFile = null;
								}
								Logger.LogMessage(R.string.ERROR_DM024I);
							} else {
								Logger.LogMessage(R.string.ERROR_DM019E, outBlockCount.argvalue, ioDownloadedBlockCount.get());
							}
						}
						// should check outRemovingInfos intersectin with non-dirty bucketdata \ subjects
						if (outItemCount.argvalue == readItemCount)
						{
							// URLDownloader handles the URL-type items in the file tables and adds
							// to downloadedSize; false fails the attempt.
							done = URLDownloader.GetInstance().HandleTransferItems(filesTable, inProgress, downloadedSize);  // write downloaded parts to filesTable (if needed)
							if (done)
							{
								if (useURLs || refGetBlocksASync.argvalue)
								{
									// The server is told the sync completed only when URL items or
									// async blocks were used.
									WebService.GetInstance().UpdateSurveyorsSyncCompleted(outCookie.argvalue, outAuthInfoHeader);
								}
								Logger.LogMessage(R.string.ERROR_DM027I);
								// Manager updates from the package run in this order and are not
								// rolled back if a later extract step fails.
								LoginManager.GetInstance().Update(packageDS);
								LocationPropsManager.GetInstance().Update(packageDS);
								WebInstancePropsMgr.GetInstance().Update(packageDS);
								AssigningMgr.GetInstance().Update(packageDS);
								BucketManager.GetInstance().UpdateBucketsFromServerDS(Guid.Empty,
										filesTable.get(eTransferItemType.BucketData.getValue()), null, null, packageDS); // bucket data might be stored in a file
								TaskManager.GetInstance().Update(packageDS, outRemovingInfos.argvalue);
								ProfileManager.GetInstance().Update(packageDS, refServerProfileVersion.argvalue);
								// The else-if chain stops at the first failing step and logs it,
								// leaving done false so that the loop retries.
								done = false; // set back to true only when all the 'Extract' steps below succeed
								if (!AttachmentManager.GetInstance().ClearAndInsert(packageDS, filesTable))
								{
									Logger.LogMessage(R.string.ERROR_DM020E);
								}
								else if (!ExtractSurveysFromPackage(packageDS, filesTable.get(eTransferItemType.SurveyData.getValue())))
								{
									Logger.LogMessage(R.string.ERROR_DM007E);
								}
								else if (!AttachmentManager.GetInstance().HandleFiles(filesTable.get(eTransferItemType.Attachment.getValue())))
								{
									Logger.LogMessage(R.string.ERROR_DM008E, eTransferItemType.Attachment);
								}
								else if (!AttachmentManager.GetInstance().HandleFiles(filesTable.get(eTransferItemType.AttachmentURL.getValue())))
								{
									Logger.LogMessage(R.string.ERROR_DM008E, eTransferItemType.AttachmentURL);
								}
								else if (!ExtractServerSubjectFromPackage(packageDS, outRemovingInfos.argvalue, filesTable))
								{
									Logger.LogMessage(R.string.ERROR_DM009E);
								}
								else
								{
									// Summary log of block bytes, URL bytes and elapsed seconds.
									Logger.LogMessage(R.string.ERROR_DM010I, Utils.GetFileSizeString(ioTotalDownloaded.get()),
											Utils.GetFileSizeString(downloadedSize.argvalue.get()),
											DateUtils.formatElapsedTime((new Date().getTime() - startDate) / 1000));

									done = true;
								}
							}
							else
							{
								Logger.LogMessage(R.string.ERROR_DM017E);
							}
						}
						else
						{
							Logger.LogMessage(R.string.ERROR_DM018E, outItemCount.argvalue, readItemCount);
						}
					}
					catch (Exception ex)
					{
						// Logged and rethrown: the inner finally closes any open file, then the
						// outer catch logs again and the outer finally deletes the temp files.
						Logger.LogError(R.string.ERROR_DM006E);
						throw ex;
					}
					finally
					{
						if (currFile != null)
						{
							currFile.close();
							currFile = null;
						}
					}
				}
				else
				{
					Logger.LogMessage(R.string.ERROR_DM005W, outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null);
					// A null package sets done so that the loop ends; the error is raised after
					// the loop using the server's message from the header.
					done = true;
				}

				// Counted after each attempt, so the end log shows the number of attempts made so
				// far.
				retries++;
				try{
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncSurveysEnd, Guid.Empty, "",
							String.format("Done[%1$s], Package[%2$s], BlockCount[%3$s], ItemCount[%4$s], Retry[%5$s]",
									done, packageDS != null, outBlockCount.argvalue, outItemCount.argvalue,
									retries));
				}catch(Exception f){
					// ignore
				}
			}

			// If a later attempt breaks on a database error after an earlier one got a package,
			// packageDS is still non-null and the failure is reported as an unpack error instead.
			if (packageDS == null)
			{
				if (DBError)
				{
					Logger.LogError(R.string.ERROR_DM016E);
					throw new Exception("Could not read syncing information from database");
				}
				else
				{
					Logger.LogError(R.string.ERROR_DM004E, new Object[]{outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null});
					throw new Exception(String.format("Could not retrieve package from server %s", (outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null)));
				}
			}
			else if (!done)
			{
				Logger.LogError(R.string.ERROR_DM003E);
				throw new Exception("could not unpack package");
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_DM002E, new Object[]{Utils.GetException(ex)});
			throw ex;
		}
		finally
		{
			// Runs on success too, so every consumer of the temp files must have read them before
			// this point.
			DeleteFileList(listOfFiles);
			MarkSubjectDuringSync( "Sync Finished");
		}
		return retVal;
	}


	/**
	 * Tries one block up to three times with a one-second pause after each failure. A null block
	 * without the server's no-unit flag counts as a failure, and a third failure throws with the
	 * last error as cause. On success it stores the block at inIndex, bumps the shared count and
	 * byte total, and reports progress. It returns false when the server reported no unit.
	 */
	private static boolean GetBlock(
			TransferBlock[] ioBlocks,
			OnServerSyncProgress inProgress,
			int inIndex,
			int inTotalBlockCount,
			int inRetry,
			long inStartDate,
			String inCookie,
			boolean inGetAttachmentsAsURL,
			boolean inGetSubjectAnswersAsURL,
			boolean inGetBlocksASync,
			AtomicLong ioTotalDownloaded,
			AtomicInteger ioDownloadedBlockCount,
			RefObject<Boolean> outNoUnit,
			RefObject<AuthInfoHeader> outAuthInfoHeader)
			throws Exception
	{
		boolean retVal = false;
		TransferBlock block = null;
		long threadID = Thread.currentThread().getId();
		RefObject<Boolean> outNoUnit1 = new RefObject<>(false);
		int bRetry = 0;
		// Ends on a block, on the server's no-unit flag, or after three tries.
		while (block == null && !outNoUnit1.argvalue && bRetry < 3){
			try
			{
				Logger.AddDebugTrace("Thread[%1$s] Fetching Block[%2$s/%3$s]",threadID, inIndex + 1, inTotalBlockCount);
				block = WebService.GetInstance().GetBlock(
						inCookie, inIndex,
						inGetAttachmentsAsURL,
						inGetSubjectAnswersAsURL,
						inGetBlocksASync,  outNoUnit1,  outAuthInfoHeader);
				if (block == null && !outNoUnit1.argvalue)
				{
					throw new Exception("Block is NULL!");
				}
			}
			catch (Exception ex)
			{
				Logger.LogException(String.format("Thread[%5$s], While getting Block[%1$s/%2$s], Unit[%3$s], Retry[%4$s]", inIndex + 1, inTotalBlockCount, inCookie, bRetry, threadID), ex);
				// bRetry is 2 on the third try, so the exception ends the method instead of
				// sleeping.
				if (bRetry == 2)
				{
					throw new Exception(String.format("Thread[%4$s] Could not get Block[%1$s/%2$s], Unit[%3$s]", inIndex + 1, inTotalBlockCount, inCookie,threadID ), ex);
				}
				Thread.sleep(1000);
			}
			bRetry++;
		}

		if (block != null)
		{
			// Threads write distinct indexes of the shared array, and the atomic counters take the
			// concurrent updates.
			ioBlocks[inIndex]= block;
			ioDownloadedBlockCount.incrementAndGet();
			if (inProgress != null)
			{
				inProgress.SetBlockDone();
			}
			ioTotalDownloaded.addAndGet(block.GetSize());
			if (GenInfo.IsDebug())
			{
				Logger.AddDebugTrace("Thread[%1$s] Got Block[%2$s/%3$s], Downloaded[%4$s], Elapsed time[%5$s], Block Info:[%6$s]",
						threadID, inIndex + 1, inTotalBlockCount, Utils.GetFileSizeString(ioTotalDownloaded.get()),
						DateUtils.formatElapsedTime((new Date().getTime() - inStartDate) / 1000),
						block.toString() );
			}
			retVal = true;
		}
		else if (outNoUnit1.argvalue)
		{
			// No unit is logged as a warning instead of an error.
			Logger.LogMessage(R.string.ERROR_DM012W, inRetry, inCookie, inIndex + 1, inTotalBlockCount);
		}
		else
		{
			Logger.LogMessage(R.string.ERROR_DM011E, inRetry, inCookie, inIndex + 1, inTotalBlockCount);
		}
		return retVal;
	}

	/**
	 * Collects the subjects the server returned, either by streaming SubjectData temp files or
	 * from the package's Subjects object, and marks each as returned through HandleSubject. It
	 * deletes old server results for those subjects and for removed ones, then adds the new
	 * results. In file mode it then inserts answers and scores, mapping server IDs to new local
	 * IDs, and finally relinks child subjects. It always returns true.
	 */
	private static boolean ExtractServerSubjectFromPackage(STGObjectsHashmap inPackageDS,
														   ItemRemovingInfos inRemovingInfos,
														   List<HashMap<Guid, TransferItemInfo>> inFilesTable)
	{
		boolean retVal = true;
		final List<Integer> subjectsToDelete = new ArrayList<>();
		List<Integer> serverIDs = new ArrayList<>();
		final Guid surveyorID;
		if (UILogic.GetInstance().GetSurveyor() != null)
		{
			surveyorID =  UILogic.GetInstance().GetSurveyor().getID();
		}
		else
		{
			// Without a current surveyor, returned subjects get Guid.Empty as their surveyor.
			surveyorID = Guid.Empty;
		}

		// Handle removing info
		if (inRemovingInfos != null)
		{
			// Subjects the server asked to remove join the returned subjects in the deletion list.
			for (ItemRemovingInfo removInf : inRemovingInfos)
			{
				if (removInf.GetType() == eItemType.Subject)
				{
					subjectsToDelete.add(removInf.GetItemIDInt());
				}
			}
		}

		Subjects subjects = null;

		BucketSubjects bucketSubjects = null;

		HashMap<Guid, TransferItemInfo> subjectFiles = inFilesTable.get(eTransferItemType.SubjectData.getValue());
		// Subject files take precedence; the package's Subjects object is used only when no
		// subject files were downloaded.
		if (subjectFiles != null && subjectFiles.size() > 0)
		{
			subjects = new Subjects();
			for (TransferItemInfo item : subjectFiles.values())
			{
				if(item == null)
				{
					continue;
				}
				File f = new File(item.FileName);
				try {
					// The anonymous handler captures this final copy.
					final Guid guid = surveyorID;
					subjects.IterXml(f, new SurveyObjectCollection.ObjectHandler<Subject>() {
						@Override
						public boolean ObjectReady(Subject inSubject) {
							HandleSubject(inSubject, subjectsToDelete, serverIDs, guid);
							return true;
						}
					});
				} catch (Exception e) {
					// A parse error is logged for that file only; the temp file is still deleted
					// and the other files are processed.
					Logger.LogException("ExtractServerSubjectFromPackage error loading subjects", e);
				}
				f.delete();
			}
		}
		else if (inPackageDS.containsKey(Subjects.class.getSimpleName()))
		{
			subjects = (Subjects)inPackageDS.get(Subjects.class.getSimpleName());
			for (Subject s : subjects)
			{
				HandleSubject(s, subjectsToDelete, serverIDs, surveyorID);
			}
		}
		if (inPackageDS.containsKey(BucketSubjects.class.getSimpleName()))
		{
			bucketSubjects = (BucketSubjects)inPackageDS.get(BucketSubjects.class.getSimpleName());
		}

		// Add Results, delete old ones
		Database.GetInstance().DeleteServerResults(Utils.ToIntArray(subjectsToDelete));

		// Filled by AddServerResults; the server-ID-to-subject-ID map is what the answer and score
		// imports use to attach rows to the new local subjects.
		Hashtable<Integer, Integer> ioServerIDtoSubjectID = new Hashtable<>();
		Hashtable<Integer, Integer> ioOriginalIDtoSubjectID = new Hashtable<>();
		Hashtable<Guid, Guid> ioExistingSurveyorIDs = new Hashtable<>();
		if (subjects != null && subjects.size() > 0)
		{
			Database.GetInstance().AddServerResults(subjects, bucketSubjects, ioServerIDtoSubjectID, ioOriginalIDtoSubjectID, ioExistingSurveyorIDs, true);
		}

		// Answers and scores come only as files, so they are read only when subjects also came as
		// files.
		if (subjectFiles != null && subjectFiles.size() > 0)
		{
			// add subject answers
			HashMap<Guid, TransferItemInfo> subjectAnswersFiles = inFilesTable.get(eTransferItemType.SubjectAnswerData.getValue());
			HashMap<Guid, TransferItemInfo> subjectScoresFiles = inFilesTable.get(eTransferItemType.SubjectScoreData.getValue());
			HashMap<Guid, TransferItemInfo> subjectAnswersUrls = inFilesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue());
			HashMap<Integer,Integer> subjectIdsToAnswerDataCount = new HashMap<>();
			// Answer files are read with inUseNames true and URL answers with false, both adding
			// to the per-subject answer counts.
			HandleTransferItemsSubjectAnswers(subjectAnswersFiles, subjectIdsToAnswerDataCount, ioServerIDtoSubjectID, true);
			HandleTransferItemsSubjectAnswers(subjectAnswersUrls, subjectIdsToAnswerDataCount, ioServerIDtoSubjectID, false);

			if (subjects != null && subjects.size() > 0 && subjectIdsToAnswerDataCount != null)
			{
				// Logs one returned-answers entry per subject, keyed by local subject ID; logging
				// errors are ignored.
				for(Map.Entry<Integer, Integer> item : subjectIdsToAnswerDataCount.entrySet())
				{
					try
					{
						Subject s = subjects.GetBySubjectID(item.getKey());
						if (s != null){
							SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.ReturnedToSurveyorSubjectAnswers, s.getSurveyID(), s.GetDisplayDeviceIndex(),
									String.format("SubjectAnswerCount[%3$s]", s.getServerID(), s.getID(), item.getValue()));
						}
					}catch (Exception f){
						// ignore SubjectLogManager errors
					}
				}
				Logger.LogMessage(R.string.ERROR_DM028I, new Object[]{subjects.size()});
			}

			// add subject scores
			for (TransferItemInfo item : subjectScoresFiles.values())
			{
				if(item == null)
				{
					continue;
				}
				File f = new File(item.FileName);
				// Scores are linked through the same server ID map, and each file is deleted after
				// import.
				Database.GetInstance().InsertSubjectScoresFromFile(f, ioServerIDtoSubjectID);
				f.delete();
			}

		}
		// Parent-child server relationship
		if (serverIDs.size() > 0){
			// Skipped when no subjects were returned, since HandleSubject is the only source of
			// server IDs.
			FixParentIDs(Utils.ToIntArray(serverIDs));
		}
		return retVal;
	}

	/**
	 * Imports each answer file and deletes it; a null or empty map does nothing.
	 */
	private static void HandleTransferItemsSubjectAnswers(HashMap<Guid, TransferItemInfo> inTransferItems,
														  HashMap<Integer, Integer> ioSubjectIdsToAnswerDataCount,
														  Hashtable<Integer, Integer> ioServerIDtoSubjectID,
														  boolean inUseNames)
	{
		if (inTransferItems != null && inTransferItems.size() > 0)
		{
			for (TransferItemInfo item : inTransferItems.values())
			{
				if(item == null){
					continue;
				}
				File f = new File(item.FileName);
				Database.GetInstance().InsertSubjectAnswersFromFile(f, ioSubjectIdsToAnswerDataCount, ioServerIDtoSubjectID, inUseNames);
				f.delete();
			}
		}
	}

	/**
	 * Prepares a subject the server returned to the surveyor: its received ID becomes its server
	 * ID and is added both to the deletion list and to the parent-fix list.
	 */
	private static void HandleSubject(Subject inSubject, List<Integer> ioSubjectsToDelete, List<Integer> ioServerIDs, Guid inSurveyorID) {
		int subjectID = inSubject.getID();
		ioSubjectsToDelete.add(subjectID);
		// Must run before setCompleted(false), or the saved completed state would always be false.
		inSubject.setFirstTimeOpenedAfterReturnedWasCompleted(inSubject.getCompleted());
		inSubject.SetSurveyorID(inSurveyorID);
		inSubject.setCompleted(false);
		inSubject.setFirstTimeOpenedAfterReturned(true);
		inSubject.setIsReturned(true);
		inSubject.setServerID(subjectID);
		// Not dirty, so the returned copy is not treated as a local change.
		inSubject.setIsDirty(false);
		ioServerIDs.add(subjectID);
	}

	/// make sure that for the subjectsIDs that was send, if they have child subject - the childs parent ID will be the subjects new subject ID
	private static boolean FixParentIDs(int[] inServerIDs)
	{
		boolean retVal = false;
		HashMap<Integer, Integer> dicSubjectIDServerID = new HashMap<Integer, Integer>();
		if (Database.GetInstance().SelSubjectIDServerID(inServerIDs, dicSubjectIDServerID))
		{
			ArrayList<Integer> subjIDs = new ArrayList<Integer>();
			ArrayList<Integer> serverIDs = new ArrayList<Integer>();
			for (Map.Entry<Integer, Integer> e : dicSubjectIDServerID.entrySet())
			{
				subjIDs.add(e.getKey());
				serverIDs.add(e.getValue());
			}
			Database.GetInstance().UpdateChildSubjectsParentID(Utils.ToIntArray(serverIDs), Utils.ToIntArray(subjIDs));
			retVal = true;
		}
		return retVal;
	}

	public static boolean ExtractSurveysFromPackage(STGObjectsHashmap inPackageDS) throws Exception{
		// With a null table no survey is replaced and the result is true.
		return ExtractSurveysFromPackage( inPackageDS, null );
	}

	/**
	 * Deletes each survey the server listed for removal; an exception stops the remaining
	 * deletions and is only logged.
	 */
	private static void RemoveSurveyItems(ItemRemovingInfos inRemoveInfos)
	{
		try
		{
			if (inRemoveInfos != null && inRemoveInfos.size() > 0)
			{
				for (ItemRemovingInfo removeInfo : inRemoveInfos)
				{
					if (removeInfo.GetType() == eItemType.Survey)
					{
						SurveyManager.GetInstance().DeleteSurvey(removeInfo.GetItemID());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("RemoveSurveyItems", ex);
		}
	}

	/// <summary>
	/// Deletes synced-by-supervisor subject answers of subjects that are found in the outRemovingInfos list
	/// </summary>
	private static void RemoveSyncedSubjects(ItemRemovingInfos inRemoveInfos)
	{
		try
		{
			if (inRemoveInfos != null && inRemoveInfos.size() > 0)
			{
				for (ItemRemovingInfo removeInfo : inRemoveInfos)
				{
					if (removeInfo.GetType() == eItemType.SyncedSubject)
					{
						Database.GetInstance().DeleteSyncedBySupervisor(removeInfo.GetItemID());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("RemoveSyncedSubjects", ex);
		}
	}

	/// <summary>
	/// replaces the surveys listed in inSurveyTable, returns true only when all surveys were added error free
	/// </summary>
	private static boolean ExtractSurveysFromPackage(STGObjectsHashmap inPackageDS, HashMap<Guid, TransferItemInfo> inSurveyTable)
	{
		Surveys surveys = new Surveys();
		boolean programException = false;
		try
		{
			if (inSurveyTable != null)
			{
				if (inSurveyTable.size() > 0)
				{
					for (Guid srvID : inSurveyTable.keySet())
					{
						SurveyManager.GetInstance().DeleteSurvey(srvID);
						String srvTempPath = inSurveyTable.get(srvID).toString();
						SurveyManager.GetInstance().AddSurvey(srvID, srvTempPath);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_DM001E, new Object[]{Utils.GetException(ex)});
			programException = true;
		}

		return !programException;
	}

	/**
	 * Deletes only paths that still exist, so running it twice on the same list is harmless.
	 */
	private static void DeleteFileList(List<String> inList)
	{
		for (String path : inList)
		{
			if (FileManager.GetInstance().FileExists(path))
			{
				FileManager.GetInstance().DeleteFile(path);
			}
		}
	}

	/**
	 * Runs GetBlock for one block on a pool thread. On success it counts the shared latch down
	 * once; on failure or exception it empties the pool queue and drains the latch to zero, so the
	 * waiting sync thread wakes and finds fewer downloaded blocks than expected.
	 */
	private static class BlockRunnable implements Runnable {
		private final ThreadPoolExecutor mRunner;
		private CountDownLatch mLatch;
		private TransferBlock[] mIoBlocks;
		private OnServerSyncProgress mProgress;
		private int mIndex;
		private int mTotalBlockCount;
		private long mStartDate;
		private String mCookie;
		private boolean mGetAttachmentsAsURL;
		private boolean mGetSubjectAnswersAsURL;
		private boolean mGetBlocksASync;
		private AtomicLong mTotalDownloaded;
		private AtomicInteger mDownloadedBlockCount;
		private RefObject<AuthInfoHeader> mOutAuthInfoHeader;
		private int mRetry;

		BlockRunnable(
				ThreadPoolExecutor inRunner, CountDownLatch inLatch, TransferBlock[] ioBlocks, OnServerSyncProgress inProgress, int inIndex,
				int inTotalBlockCount, int inRetry, long inStartDate, String inCookie, boolean inGetAttachmentsAsURL,
				boolean inGetSubjectAnswersAsURL, boolean inGetBlocksASync, AtomicLong inTotalDownloaded,
				AtomicInteger ioDownloadedBlockCount, RefObject<AuthInfoHeader> outAuthInfoHeader) {
			mRunner = inRunner;
			mLatch = inLatch;
			mIoBlocks = ioBlocks;
			mProgress = inProgress;
			mIndex = inIndex;
			mTotalBlockCount = inTotalBlockCount;
			mStartDate = inStartDate;
			mCookie = inCookie;
			mGetAttachmentsAsURL = inGetAttachmentsAsURL;
			mGetSubjectAnswersAsURL = inGetSubjectAnswersAsURL;
			mGetBlocksASync = inGetBlocksASync;
			mTotalDownloaded = inTotalDownloaded;
			mDownloadedBlockCount = ioDownloadedBlockCount;
			mOutAuthInfoHeader = outAuthInfoHeader;
			mRetry = inRetry;
		}

		@Override
		public void run() {
			boolean retVal = false;
			try{
				RefObject<Boolean> outNoUnit = new RefObject<>(false);
				// The no-unit flag is local here; a no-unit result only shows as a false return.
				retVal = GetBlock(mIoBlocks, mProgress, mIndex, mTotalBlockCount, mRetry, mStartDate, mCookie, mGetAttachmentsAsURL, mGetSubjectAnswersAsURL,
					mGetBlocksASync, mTotalDownloaded, mDownloadedBlockCount, outNoUnit, mOutAuthInfoHeader);
			}catch (Exception f){
				// ignore
			}
			if (retVal) {
				mLatch.countDown();
			} else {
				// Blocks not yet started are dropped, since this attempt can no longer succeed.
				mRunner.getQueue().clear();
				// This is a way to count down a latch to 0
				while (mLatch.getCount() > 0) {
					mLatch.countDown();
				}
			}
		}
	}

	/**
	 * Reports block progress on the primary channel and file downloads on up to four secondary
	 * slots, which fixes the size of the per-slot arrays. When URL items exist, blocks fill 0 to
	 * 50 of a 100 scale and files fill 50 to 100.
	 */
	public static abstract class OnServerSyncProgressBase implements OnServerSyncProgress{
		private int mBlockCount;
		private int mCurrBlock;
		private int mCompletedFileCount;
		private int mTotalFilesCount;
		private long[] mCurrFileTotalSize;
		private String[] mCurrFileTotalSizeString;
		private int mTotalFileDownloadProgress;
		/**
		 * Half of the 100-point scale.
		 */
		private final int kFileParts = 50;
		private float mBlockFactor = 1, mFileFactor = 1;

		public OnServerSyncProgressBase(){

		}

		@Override
		public void SetBlockCount(int inBlockCount, boolean inHasURLs) {
			mCurrBlock = 0;
			mCompletedFileCount = 0;
			mTotalFilesCount = 0;
			mCurrFileTotalSize = new long[4];
			mCurrFileTotalSizeString = new String[4];
			mTotalFileDownloadProgress = kFileParts;
			if (inHasURLs)
			{
				mBlockFactor = 1.0f * kFileParts / inBlockCount;
				mBlockCount = 100;
				ReportPrimary(0, 100);
			}
			else
			{
				mBlockCount = inBlockCount;
				ReportPrimary(0, (-inBlockCount) + 1);
			}
		}

		@Override
		public void SetBlockDone() {
			// Reports the count before incrementing, scaled; with factor 5 the calls report 0, 5,
			// 10 and so on up to 45 for ten blocks.
			ReportPrimary((int) (mCurrBlock++ * mBlockFactor), mBlockCount);
		}

		@Override
		public void SetFileDownloadCount(int inTotalCount) {
			// For 20 files the factor is 2.5 points per completed file on top of the block half.
			mFileFactor = 1.0f * kFileParts / inTotalCount; // 50%, after block download progress
			mTotalFilesCount = inTotalCount;
			mCompletedFileCount = 0;
		}

		@Override
		public void SetFileDownloadStart(int inIndex, long inFileSize) {
			// inIndex selects one of the four slots, and the size is stored for the percentage in
			// SetFileDownloadProgress.
			mCurrFileTotalSizeString[inIndex] = Utils.GetFileSizeString(inFileSize);
			mCurrFileTotalSize[inIndex] = inFileSize;
		}

		@Override
		public void SetFileDownloadInitialize(int inIndex, int inAttachmentIndex) {
			ReportSecondary(mTotalFileDownloadProgress, inIndex,  0, String.format("Attachment [%1$s/%2$s] Initializing", inAttachmentIndex + 1, mTotalFilesCount));
		}

		@Override
		public synchronized void SetFileDownloadEnd(int inIndex) {
			// With factor 2.5, the third completed file gives (int)7.5 + 50 = 57. A slot is
			// cleared with -1 only when fewer than four files remain. Synchronized so that
			// concurrent completions do not lose increments.
			mTotalFileDownloadProgress = (int) (++mCompletedFileCount * mFileFactor) + 50;
			if (mTotalFilesCount - mCompletedFileCount < 4)
			{
				ReportSecondary(mTotalFileDownloadProgress, inIndex,  -1, "");
			}
		}

		@Override
		public void SetFileDownloadProgress(int inIndex, int inAttachmentIndex, long inCurr) {
			// Fraction of the slot's file received. The slot value is scaled by 99 so that it
			// reaches 100 only in SetFileDownloadDone.
			float percent = ((float)inCurr / (float)mCurrFileTotalSize[inIndex]);
			ReportSecondary(mTotalFileDownloadProgress,
					inIndex,  (int) (99 * percent),
					String.format(Locale.US, "Attachment [%1$s/%2$s] %3$2.2f%% [%4$4s/%5$4s] ", inAttachmentIndex + 1, mTotalFilesCount,
							100 * percent, Utils.GetFileSizeString(inCurr), mCurrFileTotalSizeString[inIndex]));
		}

		@Override
		public void SetFileDownloadDone() {
			// Slot 0 shows 100 with a final message, and slots 1 to 3 are cleared with -1.
			ReportSecondary((int) (mTotalFileDownloadProgress + mFileFactor), 0,  100, "Finalizing Download Process");
			for (int i = 1; i < 4; i++)
			{
				ReportSecondary((int) (mTotalFileDownloadProgress + mFileFactor), i,  -1, "");
			}
		}

		public abstract  void ReportPrimary(int inProgress, int inMax);
		public abstract void ReportSecondary(int inProgress, int inIndex, int inValue, String inText);
	}

}
