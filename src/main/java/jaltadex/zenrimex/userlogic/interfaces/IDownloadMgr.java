/*
 * Declares single and batch downloads with overwrite, access token, caching and server-error
 * options, each returning a String. Progress, completion, errors and joining are then queried by
 * the remote file name.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IDownloadMgr
{
	public String DownloadFile(String remoteFileName, String localName, boolean overwrite, String accessToken, boolean allowCaching, boolean ignoreServerError);

	public String DownloadFiles(String[] remoteFileName, String[] localName, boolean overwrite, String accessToken, boolean allowCaching, boolean ignoreServerError);

	public boolean IsDownloadInProgress(String remoteFileName);

	public boolean IsDownloadComplete(String remoteFileName);

	public String GetDownloadError(String remoteFileName);

	public void JoinDownload(String remoteFileName);
}
