/*
 * Callbacks for progress while sending results: headers sent and attachment data sent.
 */
package jaltadex.zenrimex.services.helpers;

public interface OnServerSyncResultsProgress {

  void SentHeaders(int inCount, int current);
  void SentAttachmentData(int inCount);
}
