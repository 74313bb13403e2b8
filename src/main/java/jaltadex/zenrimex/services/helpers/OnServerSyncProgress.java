/*
 * Callbacks through which a sync reports progress: block counts for upload or download, then
 * per-file download start, progress and end, keyed by index.
 */
package jaltadex.zenrimex.services.helpers;

public interface OnServerSyncProgress {

  void SetBlockCount(int inValue, boolean isUploading);	
  void SetBlockDone();
  void SetFileDownloadCount (int inFiles);
  void SetFileDownloadDone();
  void SetFileDownloadStart(int inIndex, long inSize);
  void SetFileDownloadProgress(int inIndex, int inProgress, long inBytes);
  void SetFileDownloadEnd(int inIndex);
  void SetFileDownloadInitialize(int inFileCount, int inCurrentZip);

}
