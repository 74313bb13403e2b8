/*
 * Downloads URL-based transfer items (attachments and subject answer data) in parallel on a fixed
 * pool of four worker threads, and blocks the caller until every item has been handled. Each task
 * resolves the item's URL and downloads into a ".url.partial" cache file, resuming if one exists.
 * It then moves that file to the matching ".url.done" file and repoints the item at it. A
 * countdown latch sized to the item count is decremented once per task in a finally block, and a
 * shared flag records whether any item failed.
 */
package jaltadex.zenrimex.managers;

import android.text.format.DateUtils;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.helpers.OnServerSyncProgress;
import jaltadex.zenrimex.services.helpers.WebUtils;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;
import jaltadex.zenrimex.services.proxy.eTransferItemType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class URLDownloader {

    public static final int kThreadCount = 4;

    /**
     * Eager singleton with a private constructor, so all callers share one pool and one set of
     * batch state.
     */
    private static URLDownloader sInstance = new URLDownloader();

    public static URLDownloader GetInstance() {
        return sInstance;
    }

    private URLDownloader() {
    }

    /**
     * Worker threads in creation order; a worker's position here is the slot index passed to
     * progress callbacks.
     */
    private final ArrayList<Thread> mThreadIndex = new ArrayList<Thread>(kThreadCount);

    /**
     * Core and maximum sizes are equal, so at most four downloads run at once and further tasks
     * wait in the unbounded queue.
     */
    private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(kThreadCount, kThreadCount,
            10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new MyThreadFactory());

    private class MyThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            // Scans from the top index down so removing a dead entry does not shift entries not
            // yet checked. After pruning, the new thread is appended; with three live threads
            // left, for example, it takes slot 3 and is named URL_Downloader_4.
            for (int i = kThreadCount - 1; i > -1; i--) {
                if (i < mThreadIndex.size() && (!mThreadIndex.get(i).isAlive())) {
                    // Remove dead thread
                    mThreadIndex.remove(i);
                }
            }
            Thread t = new Thread(runnable);
            mThreadIndex.add(t);
            t.setName("URL_Downloader_" + mThreadIndex.size());
            return t;
        }
    }

    /**
     * Builds the cache file name as an "OP_" prefix for non-file items, then ID_version, then the
     * state suffix; ID abc, version 3, non-file and done gives "OP_abc_3.url.done". The partial
     * and done paths differ only in suffix.
     */
    private static String GetURLDownloadFilePath(TransferItemInfo inItem, boolean inIsDone) {
        return Utils.PathCombine(
                FileManagerBase.GetInstance().GetCacheDir().getAbsolutePath(),
                String.format("%4$s%1$s_%2$s.%3$s", inItem.ItemID, inItem.Version,
                        (inIsDone ? "url.done" : "url.partial"),
                        (inItem.IsFile ? "" : "OP_"))
        );
    }

    /**
     * Batch outcome shared by all worker tasks; tasks only ever set it to false.
     */
    private boolean mResult;
    /**
     * Recreated for each batch with one count per item; HandleTransferItem counts it down.
     */
    private CountDownLatch mCountdownLatch;

    /**
     * Synchronized because the batch result and latch are single instance fields, so only one
     * batch runs at a time. The list is indexed by each transfer type's numeric value, and only
     * the attachment and answer-data maps are processed. With no items it returns true without
     * touching the pool.
     */
    public synchronized boolean HandleTransferItems(final List<HashMap<Guid, TransferItemInfo>> inFilesTable, final OnServerSyncProgress inProgress, final RefObject<AtomicLong> refDownloadedSize) {
        mResult = true;
        RefObject<Integer> index = new RefObject<Integer>(0);
        int count = inFilesTable.get(eTransferItemType.AttachmentURL.getValue()).size() + inFilesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue()).size();
        if (inProgress != null) {
            inProgress.SetFileDownloadCount(count);
        }
        if (count > 0) {
            Logger.LogMessage(R.string.ERROR_URLD001I, count);
            mCountdownLatch = new CountDownLatch(count);
            HandleTransferItems(inFilesTable.get(eTransferItemType.AttachmentURL.getValue()), inProgress, refDownloadedSize, index);
            HandleTransferItems(inFilesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue()), inProgress, refDownloadedSize, index);
            boolean interrupted = false;
            // Waits until every task has counted down, failed ones included; an interrupt does not
            // end the wait but is set again on the thread afterwards.
            while (true) {
                try {
                    mCountdownLatch.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            Logger.LogMessage(R.string.ERROR_URLD002I, mResult);
        }
        if (inProgress != null) {
            inProgress.SetFileDownloadDone();
        }
        return mResult;
    }

    private void HandleTransferItems(final HashMap<Guid, TransferItemInfo> inAttachmentTable,
                                     final OnServerSyncProgress inProgress,
                                     final RefObject<AtomicLong> refDownloadedSize,
                                     final RefObject<Integer> refIndex) {
        for (final TransferItemInfo info : inAttachmentTable.values()) {
            // One counter is shared across both maps, so with two attachments and three
            // answer-data items the overall positions run 0, 1, then 2, 3, 4.
            final int index = refIndex.argvalue++;

            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The slot is looked up on the worker thread itself; the result is not used
                    // here because failures are recorded through mResult.
                    if (!HandleTransferItem(info, mThreadIndex.indexOf(Thread.currentThread()), index, inProgress, refDownloadedSize)) {
                    }
                }
            });
        }
    }

    /**
     * Handles one item on a worker thread and returns whether it ended up as a local file; non-URL
     * items succeed with no work. In every case the finally block counts down the latch, and on
     * failure it also marks the batch failed and logs the action, URL and error.
     */
    private boolean HandleTransferItem(TransferItemInfo inItem, int inIndex, int inTotalIndex, OnServerSyncProgress inProgress, final RefObject<AtomicLong> refDownloadedSize) {
        boolean retVal = false;
        String fileAction = "None";
        RefObject<String> url = new RefObject<String>("N/A");
        RefObject<String> error = new RefObject<String>("N/A");
        try {

            long currTime = (new Date()).getTime();
            boolean ok;
            if (inItem.IsURL) {
                String filePath;

                filePath = GetURLDownloadFilePath(inItem, true);

                // A done file left from an earlier run is reused; it already sits at the
                // destination, so finalizing only repoints the item.
                if ((new File(filePath)).exists()) {
                    fileAction = "Already Finished";
                    retVal = FinalizeTransferItem(inItem, filePath, false, error);
                } else {
                    // Download file, get url first from block item
                    if (inItem.IsFile) {
                        ok = Utils.ReadFileText(inItem.FileName, url, error);
                    } else {
                        url.argvalue = inItem.FileName;
                        ok = true;
                    }
                    if (ok && !DotNetToJavaStringHelper.isNullOrEmpty(url.argvalue)) {
                        String filePath1 = GetURLDownloadFilePath(inItem, false);
                        File tempFile = new File(filePath1);
                        fileAction = (tempFile.exists() ? "Resumed" : "Downloaded");
                        // Length before resuming, so only the bytes added by this call are
                        // counted; a 40 KB partial that grows to 100 KB adds 60 KB to the total.
                        long existingLength = (tempFile.exists() ? tempFile.length() : 0);
                        retVal = WebUtils.DownloadFromUrl(inIndex, inTotalIndex, url.argvalue, tempFile, inProgress, true, error);
                        if (retVal && tempFile.exists()) {
                            // Add the delta size to total downloaded size
                            refDownloadedSize.argvalue.getAndAdd(tempFile.length() - existingLength);
                            retVal = FinalizeTransferItem(inItem, tempFile.getAbsolutePath(), true, error);
                        }
                    } else {
                        // Error reading block file
                        fileAction = "BlockError";
                    }
                }
            } else {
                // Move file
                fileAction = "Will Move";
                retVal = true;
            }
            try {
                // After a successful finalize FileName points at the done file, so the logged size
                // is that file's size; -1 means no such file.
                File file = new File(inItem.FileName);
                long fileSize = (file.exists() ? file.length() : -1);
                long time = (new Date()).getTime() - currTime;
                Logger.LogMessage(
                        String.format("HandleTransferItem: Action[%1$s] Success[%2$s], Type[%3$s], File[%4$s], Version[%5$s], URL[%6$s], Size[%7$s], Time[%8$s]",
                                fileAction, retVal, inItem.Type, inItem.ItemID, inItem.Version, url.argvalue,
                                Utils.GetFileSizeString(fileSize),
                                DateUtils.formatElapsedTime(time / 1000)
                        ));

            } catch (Exception e) {}
            if (inProgress != null) {
                inProgress.SetFileDownloadEnd(inIndex);
            }
        } catch (Exception ex) {
            retVal = false;
        } finally {
            if (!retVal) {
                // Mark the whole transfer as failed
                mResult = false;
                Logger.LogError(R.string.ERROR_URLD003E, fileAction, inItem.ItemID.toString(), inItem.FileName, url.argvalue, error.argvalue);
            }
            mCountdownLatch.countDown();
        }
        return retVal;
    }

    /**
     * Moves the downloaded file to the done path unless it is already there, optionally records
     * its final size, and deletes the file named by the item's FileName. It then marks the item as
     * a non-URL file at the done path. A failed move returns false and leaves the item unchanged.
     */
    private static boolean FinalizeTransferItem(TransferItemInfo inItem, String inFilePath, boolean inSaveLength, RefObject<String> outError) {
        boolean retVal = false;
        try {
            String destination = GetURLDownloadFilePath(inItem, true);
            if (!DotNetToJavaStringHelper.stringsEqual(destination, inFilePath)) {
                if (FileManagerBase.MoveFile(inFilePath, destination)) {
                    if (inSaveLength) {
                        // Save file size
                        inItem.FinalDownloadedSize = (new File(destination)).length();
                    }
                } else {
                    outError.argvalue = "Failed to move " + inFilePath + " to " + destination;
                    return retVal;
                }
                // Delete block file
                FileManagerBase.DeleteFile(inItem.FileName);
            }
            // Update item to point to file, mark as file
            inItem.IsURL = false;
            inItem.FileName = destination;
            retVal = true;
        } catch (Exception ex) {
            outError.argvalue = Utils.GetException(ex);
        }
        return retVal;
    }
}
