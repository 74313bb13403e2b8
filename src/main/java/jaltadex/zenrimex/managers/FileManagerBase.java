/*
 * Provides Android file helpers that do not depend on the UI. It creates temp files in the app
 * cache directory and keeps a shared "public" directory whose location depends on the OS version.
 * It builds URIs so other apps can open those files through an intent, and it moves, copies and
 * deletes files. It also reads files in the app's private files directory. The Context held in
 * mContext is used only to resolve directories, and subclasses supply the FileProvider authority.
 * Most helpers report failure through a false, null or empty-string result instead of throwing;
 * temp-file creation in the cache is the exception, logging and rethrowing.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements APIs that have nothing to do with the UI, using the Context only for determining pathes
 */
public abstract class FileManagerBase
{
	// Members
	protected Context mContext;
	/**
	 * Returned by GetInstance; nothing in this class assigns it, so it stays null until other code
	 * does.
	 */
	protected static FileManagerBase sInstance;

	// ctor
	public FileManagerBase(Context inContext)
	{
		mContext = inContext;
	}

	public static FileManagerBase GetInstance()
	{
		return FileManagerBase.sInstance;
	}

	// ------------------------------------
	// check SD card status
	// ------------------------------------
	public boolean IsExternalAvailable()
	{
		boolean retVal = false;
		// compareTo returns 0 only for an exact match, so every other storage state, including
		// read-only mounts, reports unavailable.
		if ("mounted".compareTo(Environment.getExternalStorageState()) == 0)
		{
			retVal = true;
		}
		return retVal;
	}

	public String GetCacheTempFilePath() throws IOException
	{
		// getCanonicalPath resolves symbolic links and relative segments and can itself throw
		// IOException.
		return GetCacheTempFile().getCanonicalPath();
	}

	public File GetCacheTempFile() throws IOException
	{
		// A null suffix makes File.createTempFile use ".tmp", giving names like "temp123456.tmp".
		return this.GetCacheTempFile("temp", null);
	}

	public File GetCacheDir()
	{
		return mContext.getCacheDir();
	}

	public File GetPublicDir()
	{
        File storage = Environment.getExternalStorageDirectory();
        File picturesDirectory;
        // On Q and later the internal cache directory is used instead of a path under external
        // storage. This matches GetPublicFileAccessUri, which serves Q+ files through a
        // FileProvider content URI rather than a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            picturesDirectory = GetCacheDir();
        }
        else
        {
            picturesDirectory = new File(storage, "/Android/data/jaltadex.zenrimex/cache/");
        }
        // mkdirs returns false when the directory already exists, so exists() separates that case
        // from a real failure. A failure is only logged, and the directory is returned anyway.
        if (!picturesDirectory.mkdirs() && !picturesDirectory.exists())
        {
            Logger.AddTrace("GetPublicDir::Could not mkdir: [%s]", picturesDirectory.toString());
        }
		return picturesDirectory;
	}

	protected abstract String GetAuthority();

    public Uri GetPublicFileAccessUri(Intent inIntent, File inFile, boolean inAllowWrite)
    {
        Uri retVal;
        // The authority gets ".fileprovider" appended, so an authority "a.b" becomes
        // "a.b.fileprovider". setFlags replaces every flag already on the intent, and only one of
        // write or read permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            retVal = FileProvider.getUriForFile(mContext, GetAuthority()+".fileprovider", inFile);
            inIntent.setFlags((inAllowWrite ?  Intent.FLAG_GRANT_WRITE_URI_PERMISSION : Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        else
        {
            retVal = Uri.fromFile(inFile);
        }
        return retVal;
    }

	public File GetPublicFile(String inPrefix, String inSuffix) throws java.io.IOException
	{
        File outputFile = GetPublicDir();
		// Create a temp file in the public directory
		File retVal = null;
		try
		{
			// createTempFile needs a prefix of at least three characters. Any exception it throws
			// is logged here, so callers receive null instead.
			retVal = File.createTempFile(inPrefix, inSuffix, outputFile);
		}
		catch (Exception ex)
		{
			Logger.LogException("FileManager::GetPublicFile", ex);
		}
		return retVal;
	}

    /**
     * Deletes every entry in the public directory whose name ends with inSuffix. Delete failures
     * and exceptions are swallowed, so the method gives no result.
     */
    public void RemoveFromPublicDir(String inSuffix)
    {
        try
        {
            File f = GetPublicDir();
            String path = f.getAbsolutePath();
            String files[] = f.list();
            for (String filename : files)
            {
                if (filename.endsWith(inSuffix))
                {
                    String fileName = path.concat(File.separator);
                    fileName = fileName.concat(filename);
                    File deleteFile = new File(fileName);
                    if (!deleteFile.delete())
                    {
                    }
                }
            }
        }
        catch (Exception e1)
        {
        }
    }


    /**
     * On failure the error is logged with its resource message and then rethrown, so unlike
     * GetPublicFile the caller sees the IOException.
     */
    protected File GetCacheTempFile(String inPrefix, String inSuffix) throws IOException
	{
		try
		{
			// Get the context's cache directory and create a temp file
			File retVal = File.createTempFile(inPrefix, inSuffix, mContext.getCacheDir());
			return retVal;
		}
		catch (IOException ex)
		{
			Logger.LogError(R.string.ERROR_FM002E, Utils.GetException(ex));
			throw ex;
		}
	}

    public static boolean MoveFile(String inOldPath, String inNewPath)
    {
        return MoveFile(new File(inOldPath), new File(inNewPath));
    }

    /**
     * Tries renameTo first and falls back to copying then deleting the source. The result is true
     * if either the rename or the copy succeeds; the result of deleting the source is not checked.
     */
    public static boolean MoveFile(File inOld, File inNew)
    {
        boolean retVal = false;
        try
        {
            if (inOld.exists())
            {
                retVal = inOld.renameTo(inNew);
                if (!retVal)
                {
                    if (CopyFile(inOld, inNew))
                    {
                        retVal = true;
                        inOld.delete();
                    }
                    // Only reached when renameTo failed, so this records whether the copy fallback
                    // worked.
                    Logger.LogMessage(String.format("FileManager::MoveFile Success[%1$s], Old[%2$s], New[%3$s]", retVal,
                            inOld.getAbsolutePath(), inNew.getAbsolutePath()));
                }
            }
            else
            {
                Logger.LogError("FileManager::MoveFile failed file not found [%1$s]", inOld.getAbsoluteFile());
            }
            Logger.AddDebugTrace("FileManager::MoveFile moved file from: [%1$s] to [%2$s] Success:[%3$s]",
                    inOld.getAbsoluteFile(), inNew.getAbsoluteFile(), retVal);
        }
        catch (Exception ex)
        {
            Logger.LogException("FileManager::MoveFile failed ", ex);
        }
        return retVal;
    }

	/**
	 * Copies through a 1024-byte buffer until read returns -1. Streams are closed only when
	 * inCloseStreams is set and the copy succeeded; on an IOException both are left open for the
	 * caller.
	 */
	public static boolean CopyStreams(InputStream inputStream, OutputStream out, boolean inCloseStreams)
	{
		boolean retVal = false;
		byte[] buf = new byte[1024];
		int len;
		try
		{
			while ((len = inputStream.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}

			if (inCloseStreams)
			{
				out.close();
				inputStream.close();
			}
			retVal = true;
		}
		catch (IOException e)
		{
			Logger.LogException("Error copying streams: ", e);
		}
		return retVal;
	}

	public static boolean CopyFile(String inSource, String inTarget)
	{
		return CopyFile(new File(inSource), new File(inTarget));
	}

	@SuppressWarnings("resource")
	public static boolean CopyFile(File inSource, File inTarget)
	{
		boolean retVal = false;
		FileChannel inputChannel = null, outputChannel = null;
		
		try
		{
			try
			{
				// Each stream is reached only through its channel, and closing the channel in the
				// finally block closes the stream too.
				inputChannel = new FileInputStream(inSource).getChannel();
				outputChannel = new FileOutputStream(inTarget).getChannel();

				long pos = 0;
				long size = inputChannel.size();
                int chunk = 100 * 1024;
                int errorCount = 0;

                Logger.DebugLogMessage("Original file Size: " + Utils.GetFileSizeString(size));
                // Copies in 100 KB chunks from the current position. The loop ends when every byte
                // is copied or after 10 zero-byte transfers before the end. A 250 KB file takes
                // transfers of 100, 100 and 50 KB, reaching pos == size.
                while (pos < size && errorCount < 10)
                {
                	long count = inputChannel.transferTo(pos, chunk, outputChannel);
                	pos = pos + count;
                    if (count == 0 && pos != size)
                    {
                        errorCount++;
                    }
                }
                Logger.DebugLogMessage("Output file Size: " + Utils.GetFileSizeString(pos));

                // Success requires exactly size bytes transferred. An exception or hitting the
                // error limit leaves the result false.
                if (pos == size)
                {
                    retVal = true;
                }
            }
            catch (Exception ex)
            {
            	Logger.LogError(ex.toString());
            }
        }
        finally
        {
            // Each channel is closed in its own try, so a failure closing the output does not skip
            // closing the input.
            if (outputChannel != null)
            {
                try
                {
                    outputChannel.close();
                }
                catch (Exception e1)
                {
                    Logger.LogException("while closing output", e1);
                }
            }
            if (inputChannel != null)
            {
                try
                {
                    inputChannel.close();
                }
                catch (Exception e1)
                {
                    Logger.LogException("while closing input", e1);
                }
            }
        }

        return retVal;
    }

	/**
	 * A null stream gives null. Otherwise the data is written to a new cache temp file. An
	 * IOException, including one from creating the temp file, makes the result null.
	 */
	public File CreateTempFileFromInputStream(InputStream inInputStream) throws IOException
	{
		File f = null;

		if (inInputStream != null)
		{
			FileOutputStream fos = null;

			try
			{
				f = new File(GetCacheTempFilePath());
				fos = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				while ((len = inInputStream.read(buf)) > 0)
				{
					fos.write(buf, 0, len);
				}
				fos.close();
				inInputStream.close();
			}
			catch (IOException e)
			{
				f = null;
			}
			finally
			{
				if (fos != null)
				{
					fos.close();
				}
				if (inInputStream != null)
				{
					inInputStream.close();
				}
			}
		}

		return f;
	}

	// ------------------------------------
	// Deletions
	// ------------------------------------

	protected void DeleteFiles(File inDir, final String inStart, final String inEnd, final boolean checkModifiedDate, final int inDays, boolean inDeleteDirectories, RefObject<Integer> outDeletedFilesCount)
	{
		try
		{
			// The counter is reset before the directory check, so a missing directory reports 0.
			outDeletedFilesCount.argvalue = 0;
			if (inDir.exists())
			{
				// A null inStart or inEnd matches any name, so both null selects every entry.
				FilenameFilter filter = new FilenameFilter()
				{
					public boolean accept(File dir, String filename)
					{
						return ((inStart == null || filename.startsWith(inStart)) && (inEnd == null || filename
								.endsWith(inEnd)));
					}
				};
				// listFiles returns null when inDir is not a readable directory, which the next
				// check handles.
				File[] files = inDir.listFiles(filter);

				if (files != null && files.length > 0)
				{
					for (File f : files)
					{
						// Age mode deletes an entry only if lastModified plus inDays is before
						// now. A file modified 10 days ago with inDays 7 is deleted; one modified
						// 5 days ago is kept. inDeleteDirectories is not consulted in this branch.
						if (checkModifiedDate)
						{
							//
							// The file modified date must pass the current date
							//
							Calendar c = Calendar.getInstance();
							c.setTime(new Date());

							Calendar f1 = Calendar.getInstance();
							f1.setTimeInMillis(f.lastModified());
							f1.add(Calendar.DATE, inDays);

							if (f1.compareTo(c) < 0)
							{
								DeleteFile(f.getAbsolutePath());
								outDeletedFilesCount.argvalue++;
							}
						}
						else
						{
							// Otherwise every matching entry is removed. For a directory, the
							// count returned by DeleteDirectoryAndFiles is added and then 1 more,
							// so a directory holding 3 files adds 4 + 1 = 5.
							if (inDeleteDirectories && f.isDirectory())
							{
								outDeletedFilesCount.argvalue += DeleteDirectoryAndFiles(f);
							}
							else
							{
								DeleteFile(f.getAbsolutePath());
							}

							outDeletedFilesCount.argvalue++;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	public static boolean DeleteFile(String inPath)
	{
		return DeleteFile(new File(inPath));
	}

    /**
     * A file that does not exist counts as deleted and returns true.
     */
    public static boolean DeleteFile(File inFile)
    {
        boolean retVal = true;
        if (inFile.exists())
        {
            retVal = inFile.delete();
        }
        return retVal;
    }

	/**
	 * Deletes only the direct children and then the directory itself, counting each attempt
	 * whatever delete returns. A directory with 2 files returns 3; a non-directory returns 0.
	 */
	public static int DeleteDirectoryAndFiles(File inFile)
	{
		int retVal = 0;
		
		if (inFile.isDirectory())
		{
			for (File f : inFile.listFiles())
			{
				f.delete();
				retVal++;
			}
			inFile.delete();
			retVal++;
		}
		
		return retVal;
	}
	
	// ------------------------------------
	// check File Exist
	// ------------------------------------
	public static boolean FileExists(String inPath)
	{
		return new File(inPath).exists();
	}

	// ------------------------------------
	// Read and Write Data Files
	// ------------------------------------
	public boolean DataFileExists(String inFileName)
	{
		// inFileName is resolved relative to the app's private files directory.
		return new File(mContext.getFilesDir(), inFileName).exists();
	}

	/**
	 * Returns the application's private data files directory
	 */
	public File GetDataFilesDir()
	{
		return mContext.getFilesDir();
	}

	public File GetDataFile(String inFileName)
	{
		return new File(mContext.getFilesDir(), inFileName);
	}
	
    public String GetDataFileContents(String inFileName)
    {
        String retVal;
        try
        {
        	// An IOException is logged and turned into "", so callers cannot tell an empty file
        	// from a failed read.
        	retVal = Utils.ReadFile(GetDataFile(inFileName).getAbsolutePath());
        }
        catch (IOException ex)
        {
            Logger.LogError(R.string.ERROR_FM001E, Utils.GetException(ex));
            retVal = "";
        }
        return retVal;
    }

    public String GetFileContents(String inFileName)
    {
        String retVal;
        try
        {
            // Unlike GetDataFileContents, inFileName is passed through as a path, not resolved
            // under the files directory.
            retVal = Utils.ReadFile(inFileName);
        }
        catch (IOException ex)
        {
            Logger.LogError(R.string.ERROR_FM001E, Utils.GetException(ex));
            retVal = "";
        }
        return retVal;
    }

	// ------------------------------------
	// Delete data files
	// ------------------------------------
	public boolean DeleteDataFile(String inFile)
	{
		boolean retVal = true;
		// A missing file counts as success. Context.deleteFile takes a name within the same files
		// directory.
		if (new File(mContext.getFilesDir(), inFile).exists())
		{
			retVal = mContext.deleteFile(inFile);
		}
		return retVal;
	}

	public boolean DeleteAllDataFiles()
	{
		// Only top-level entries are deleted. File.delete fails on a non-empty subdirectory, which
		// makes the result false.
		File[] objs = mContext.getFilesDir().listFiles();
		// Delete Inner files
		boolean retVal = true;
		for (File f : objs)
		{
			// A failed delete is recorded, and the remaining entries are still attempted.
			if (!f.delete())
			{
				retVal = false;
			}
		}
		return retVal;
	}
}
