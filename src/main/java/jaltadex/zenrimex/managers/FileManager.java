/*
 * A singleton file helper that makes temp files in the app's folders and moves, restores or
 * deletes offline-sync attachments. It also rotates and zips cached "running" screenshots, cleans
 * temp and database-backup files, and joins multi-part audio recordings into one MP4 container.
 * CreateInstance must run before GetInstance, because GetInstance only casts the shared sInstance.
 * Recording parts follow one path: GetAudioCaptureMultiFile names each part by its position,
 * GetSortedMultiFiles orders them by path, JoinAudioMultiFiles appends them, and
 * DeleteAudioCaptureMultiFiles removes them. mRunningScreenshotIndex is the state shared by
 * GetRunningScreenShot, ClearRunningScreenshot and DeleteTempFiles.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileManager extends FileManagerBase {

	public FileManager(Context inContext) {
		super(inContext);
	}

	public static FileManager CreateInstance(Context inContext) {
		// Replaces whatever instance was stored before, so GetInstance returns the one from the
		// latest CreateInstance call.
		sInstance = new FileManager(inContext);
		return (FileManager) sInstance;
	}

	public static FileManager GetInstance() {
		return (FileManager) sInstance;
	}

	@Override
	protected String GetAuthority() {
		return "jaltadex.zenrimex";
	}

	public File GetFailedSubjectFile(String inSuffix) throws IOException {
		return GetFailedSubjectFile("FSBJ", inSuffix);
	}

	public File GetFailedSubjectFile(String inPrefix, String inSuffix) throws IOException {
		File dir = new File(GenInfo.GetInstance().GetFailedSubjectsPath());
		File retVal = null;
		try {
			// Any exception is logged and swallowed, so callers get null rather than the declared
			// IOException and must check for it.
			retVal = File.createTempFile(inPrefix, inSuffix, dir);
		} catch (Exception ex) {
			Logger.LogException("FileManager::GetFailedSubjectFile", ex);
		}
		return retVal;
	}

	/*
	 * Moves stored sync attachments from sync directory back to original location
	 */
	public boolean RestoreSyncAttachments(Guid inSyncKey)
	{
		boolean retVal = false;
		try
		{
			// Each file in the per-key sync folder is renamed back into the flat attachment folder
			// under its own name. A failed rename is only logged and does not change the result.
			// The folder delete succeeds only if every file left it, and true is returned unless
			// an exception occurs.
			File syncDir = new File(GenInfo.GetInstance().GetSubjectAttachSyncPath(inSyncKey));
			if (syncDir.exists())
			{
				//restore files from syncDir to original dir
				for (File file : syncDir.listFiles())
				{
					File origFile = new File(GenInfo.GetInstance().GetSubjectAttachPath(), file.getName());
					boolean success = file.renameTo(origFile);

					SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.OfflineSyncAttachmentRestore,
							String.format("SyncKey[%1$s], Success[%2$s], Path[%3$s] ", inSyncKey.toString(), success, file.getAbsolutePath()));
				}
				
				//delete syncDir
				syncDir.delete();
			}
			retVal = true;
		}
		catch (Exception ex)
		{}
		return retVal;
	}
	
	/*
	 * Deletes stored sync attachments
	 */
	public boolean RemoveSyncAttachments(Guid inSyncKey)
	{
		boolean retVal = false;
		try
		{
			// Deletes each file in the per-key sync folder and logs every outcome. A failed delete
			// does not turn the result false, but it leaves the folder non-empty, so the folder
			// itself stays.
			File syncDir = new File(GenInfo.GetInstance().GetSubjectAttachSyncPath(inSyncKey));
			if (syncDir.exists())
			{
				//delete files
				for (File file : syncDir.listFiles())
				{
					boolean success = file.delete();

					SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.OfflineSyncAttachmentRemove,
							String.format("SyncKey[%1$s], Success[%2$s], Path[%3$s] ", inSyncKey.toString(), success, file.getAbsolutePath()));

				}
				
				//delete syncDir
				syncDir.delete();
			}
			retVal = true;
		}
		catch (Exception ex)
		{}
		return retVal;
	}
	
	/*
	 * Moves the sbj attachment to sync directory
	 */
	public boolean MoveSubjectAttachmentToSyncFolder(String inFilePath, Guid inSyncKey) {
		
		boolean retVal = false;
		
		try
		{
			// The sync folder is keyed by inSyncKey, so RestoreSyncAttachments and
			// RemoveSyncAttachments later act on exactly the files moved here. The result is the
			// renameTo outcome, which is false if the folder can't be made.
			File syncFolder = new File(GenInfo.GetInstance().GetSubjectAttachSyncPath(inSyncKey));
			
			//if dir does not exist, create it
			if (syncFolder.exists() || syncFolder.mkdirs()) {
				
				File origFile = new File(inFilePath);
				File syncfFile = new File(syncFolder, origFile.getName());
				retVal = origFile.renameTo(syncfFile);
			}
		}
		catch (Exception ex)
		{}
		
		return retVal;
	}
	
	public File GetSbjAttachFile(String inSuffix) throws IOException {
		return GetSbjAttachFile("SBJA", inSuffix);
	}

	public File GetSbjAttachFile(String inPrefix, String inSuffix) throws IOException {
		File dir = new File(GenInfo.GetInstance().GetSubjectAttachPath());
		File retVal = null;
		try {
			retVal = File.createTempFile(inPrefix, inSuffix, dir);
		} catch (Exception ex) {
			Logger.LogException("FileManager::GetSbjAttachFile", ex);
		}
		return retVal;
	}

	public File GetPublicFile(String inSuffix) throws IOException {
		return GetPublicFile("SBJA", inSuffix);
	}

	public File GetDataDir() {
		File dir = new File(GenInfo.GetBaseDrive());
		// mkdirs returns false when the folder already exists, so the exists check separates a
		// real failure. A failure is only traced, and the File is returned either way.
		if (!dir.mkdirs() && !dir.exists()) {
			Logger.AddTrace("GetDataDir::Could not mkdir: [%s]", dir.toString());
		}
		return dir;
	}

	public File GetDataFile(String inPrefix, String inSuffix) throws IOException {
		File dir = GetDataDir();
		File retVal = null;
		try {
			retVal = File.createTempFile(inPrefix, inSuffix, dir);
		} catch (Exception ex) {
			Logger.LogException("FileManager::GetDataFile", ex);
		}
		return retVal;
	}

	public File GetRootDir() {
		// Resolves to the same base drive folder as GetDataDir.
		File dir = new File(GenInfo.GetBaseDrive());
		if (!dir.mkdirs() && !dir.exists()) {
			Logger.AddTrace("GetRootDir::Could not mkdir: [%s]", dir.toString());
		}
		return dir;
	}

	public File GetRootFile(String inPrefix, String inSuffix) throws IOException {
		File dir = GetRootDir();
		File retVal = null;
		try {
			retVal = File.createTempFile(inPrefix, inSuffix, dir);
		} catch (Exception ex) {
			Logger.LogException("FileManager::GetRootFile", ex);
		}
		return retVal;
	}

	/**
	 * Subfolder of the app cache that holds rotating screenshots; it also serves as the prefix of
	 * the zip made from them.
	 */
	static final private String kScreenshots = "RunningScreenshots";
	/**
	 * Null means no screenshot path has been handed out since the last clear.
	 */
	private Integer mRunningScreenshotIndex = null;

	public String GetRunningScreenShotsPackage() {
		String retVal = null;
		try {
			// Every file in the screenshots folder becomes a zip entry named by its file name and
			// is deleted once written. The folder is therefore empty after a successful package.
			retVal = GetCacheTempFile(kScreenshots, ".zip").getAbsolutePath();
			FileOutputStream dest = new FileOutputStream(retVal);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			// One 4096-byte buffer is reused for all entries; only the count bytes read each time
			// are written.
			byte data[] = new byte[4096];
			// get a list of files from cache directory
			File[] files = new File(mContext.getCacheDir(), kScreenshots).listFiles();
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, 4096);
				ZipEntry entry = new ZipEntry(files[i].getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, 4096)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
				// Remove file after zipping the screen shot
				files[i].delete();
			}
			out.close();
		} catch (Exception ex) {
			Logger.LogException("Exception creating Running Screenshots", ex);
		}
		return retVal;
	}

	public void ClearRunningScreenshot() {
		try {
			// Resetting the index makes the next GetRunningScreenShot start again at temp_0. A
			// missing folder is created so later screenshot paths have a parent directory.
			mRunningScreenshotIndex = null;
			File screenshots = new File(mContext.getCacheDir(), kScreenshots);
			if (screenshots.exists()) {
				DeleteTempFiles(screenshots);
			} else {
				screenshots.mkdir();
			}
		} catch (Exception ex) {
			Logger.LogException("Exception clearing Running Screenshots", ex);
		}
	}

	public String GetRunningScreenShot() {
		// The first call after a clear yields index 0. Later calls wrap modulo 60: after index 59,
		// ++ gives 60 and 60 % 60 gives 0, so temp_0.jpg is reused and at most 60 files exist.
		if (mRunningScreenshotIndex == null) {
			mRunningScreenshotIndex = 0;
		} else {
			mRunningScreenshotIndex = (++mRunningScreenshotIndex) % 60;
		}
		// Only builds the path, e.g. cache/RunningScreenshots/temp_5.jpg; the caller writes the
		// file.
		return new File(mContext.getCacheDir(), String.format("%1$s/temp_%2$s.jpg", kScreenshots, mRunningScreenshotIndex)).getAbsolutePath();
	}



	public void DeleteTempFiles() {
		// Cleans the whole cache folder, then ClearRunningScreenshot resets the index and empties
		// or recreates the screenshots folder.
		DeleteTempFiles(mContext.getCacheDir());
		ClearRunningScreenshot();
	}

	// delete Back Up Files
	public void DeleteDBBackUp() {
		// Relative path that DeleteDBBackUp joins under both the public root and the SD card root.
		String dir = "/Jaltadex/STG/Backup/";
		DeleteDBBackUp(dir);
	}

	private void DeleteDBBackUp(String dir) {
		// One counter is passed by reference to both DeleteFiles calls. Each location has its own
		// try, so a failure at the root does not skip the SD card.
		RefObject<Integer> count = new RefObject<Integer>(0);

		// Delete backup files from Public Root
		try {
			String path = UILogic.GetRootDir();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(path)) {
				File d = new File(path, dir);
				DeleteFiles(d, "STG_DB_", "_RESTORE_BACKUP.db3", true,
				40, false, count);
			}
		} catch (Exception ex) {
			Logger.LogError(String.format("DeleteDBBackUp, deleting root directory files, Exception[%1$s]", Utils.GetException(ex)));
		}

		// Delete backup files from sdcard
		try {
			String path = UILogic.GetSDCardDir();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(path)) {
				File d = new File(path, dir);
				DeleteFiles(d, "STG_DB_", "_RESTORE_BACKUP.db3", true,
				40, false, count);
			}
		} catch (Exception ex) {
			Logger.LogError(String.format("DeleteDBBackUp, deleting SD card files, Exception[%1$s]", Utils.GetException(ex)));
		}

	}

	private void DeleteTempFiles(File dir) {

		RefObject<Integer> count = new RefObject<Integer>(0);

		// delete temp files first, then the other files
		try {
			// The first pass matches names starting with "temp" and ending in ".partial". The
			// second pass uses no filters with the inverse flag for the rest. Both share count, so
			// the trace after the second pass fires when the shared counter is above zero.
			DeleteFiles(dir, "temp", ".partial",
			false, /* no limit */
			-1, false, count);
		} catch (Exception ex) {
			Logger.DebugLogMessage("DeleteTempFiles, Exception[%1$s]", Utils.GetException(ex));
		}

		try {
			DeleteFiles(dir, null, null,
			false, /* no limit */
			-1, /* _other_ (inverse) */
			true, count);
			if (count.argvalue > 0) {
				Logger.DebugLogMessage("DeleteTempFiles, STARTING delete OTHER files, Count[%1$s]", Integer.toString(count.argvalue));
			}
		} catch (Exception ex) {
			Logger.LogError(String.format("DeleteTempFiles, deleting OTHER files, Exception[%1$s]", Utils.GetException(ex)));
		}
	}

	public File GetAttachTempFile() throws IOException {
		// Unlike the two-argument overload, this goes through GetCacheTempFile rather than
		// GetAttachCacheDir.
		return GetCacheTempFile("temp", null);
	}

	public File GetAttachTempFile(String inPrefix, String inSuffix) throws IOException {
		try {
			File retVal;
			// Unlike the other temp-file helpers, an IOException here is logged and rethrown, so
			// callers see the failure instead of null.
			retVal = File.createTempFile(inPrefix, inSuffix, GetAttachCacheDir());
			return retVal;
		} catch (IOException ex) {
			Logger.LogError(R.string.ERROR_FM002E, Utils.GetException(ex));
			throw ex;
		}
	}

	public String GetAudioCaptureMultiFile(String inDir) throws IOException {
		File retVal;
		try {
			// Each recording gets its own cache subfolder named by inDir, created on first use; a
			// creation failure surfaces as IOException.
			File dir = new File(GetCacheDir().getAbsolutePath(), inDir);
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("Cant Create Directory");
			}
			// With three parts already present the prefix is "00003". Five digits keep name order
			// equal to creation order up to 99999 parts, which GetSortedMultiFiles depends on.
			String[] files = dir.list();
			// file name prefix is the zero-padded count of existing files
			retVal = File
					.createTempFile(String.format(Locale.US, "%1$05d", (files != null ? files.length : 0)), ".3gp", dir);
		} catch (IOException ex) {
			Logger.LogError(R.string.ERROR_FM002E, Utils.GetException(ex));
			throw ex;
		}
		return retVal.getAbsolutePath();
	}

	public boolean DeleteAudioCaptureMultiFiles(String inDir) {
		// Once one delete fails, retVal stays false, and the short-circuit && skips deleting the
		// remaining files, which are only logged. The folder delete is then skipped too. A missing
		// folder also yields false because dir.delete fails.
		boolean retVal = true;
		try {
			File dir = new File(GetCacheDir().getAbsolutePath(), inDir);
			if (dir.exists()) {

				for (File file : dir.listFiles()) {
					Logger.DebugLogMessage("deleting temp file: " + file.getAbsolutePath());
					if (retVal && file.delete()) {
						retVal = true;
					} else {
						retVal = false;
					}
				}
			}
			if (retVal && dir.delete()) {
				retVal = true;
			} else {
				retVal = false;
			}

		} catch (Exception ex) {

		}
		return retVal;
	}

	public File GetLastMultiFile(String inGuid) {
		File retVal = null;
		// Returns the newest part by sorted name, or null when the recording folder does not
		// exist.
		File dir = new File(GetCacheDir().getAbsolutePath(), inGuid);
		if (dir.exists()) {

			File[] files = GetSortedMultiFiles(dir);
			retVal = files[files.length - 1];
		}

		return retVal;
	}

	private int GetAudioSampleRate(String inPath) throws IOException {
		int retVal = -1;
		// Extractor to read the format of the first track
		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(inPath);
		MediaFormat format = extractor.getTrackFormat(0);
		if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
			retVal = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		}
		return retVal;
	}

	private File[] GetSortedMultiFiles(File inDir) {
		File[] retVal = inDir.listFiles();
		// All files share one folder, so comparing absolute paths with a US collator orders them
		// by their zero-padded count prefix.
		Arrays.sort(retVal, new Comparator<File>() {
			final private Collator mCollator = Collator.getInstance(Locale.US);

			@Override
			public int compare(File lhs, File rhs) {
				return mCollator.compare(lhs.getAbsolutePath(), rhs.getAbsolutePath());
			}
		});

		return retVal;
	}

	public boolean JoinAudioMultiFiles(String inFileName, String inDir, boolean isAMR, AndroidSurvey inSurvey, RefObject<Boolean> outHadBadFile,
			RefObject<Boolean> outErrorGettingBeepFile) {

		boolean retVal = true;
		try{
			String encoder;
			// The encoder name selects the beep asset folder: AMR when asked for, otherwise AAC on
			// API level GINGERBREAD_MR1 and above, else AMR.
			if (isAMR){
				encoder = "AMR";
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				encoder = "AAC";
			}
			else{
				encoder = "AMR";
			}

			File dir = new File(GetCacheDir().getAbsolutePath(), inDir.toString());
			if (dir.exists()) {
				List<String> attachments = new ArrayList<String>();

				File[] files = GetSortedMultiFiles(dir);
				for (File f : files) {
					attachments.add(f.getAbsolutePath());
				}
				// A missing or empty recording folder leaves retVal true without writing
				// inFileName.
				if (attachments.size() > 0) {
					// marks which entries in audioTracks are beep tracks added in place of bad files
					List<Boolean> beepTracks = new ArrayList<Boolean>();

					MediaExtractor extractor = new MediaExtractor();
					// the sample rate of the first readable file in the project audio folder
					int sampleRate = -1;
					// Stops at the first part that yields a sample rate; that rate picks the beep
					// asset that stands in for unreadable parts.
					for (int i = 0; i < attachments.size() && sampleRate == -1; i++) {
						try {
							sampleRate = GetAudioSampleRate(attachments.get(i));
						} catch (Exception e) {
							sampleRate = -1;
						}
					}

					List<Track> audioTracks = new ArrayList<Track>();

					// Each part contributes its first track. With a single attachment, an
					// unreadable part fails the join outright. With several, it sets outHadBadFile
					// and is replaced by a beep track, or is dropped with outErrorGettingBeepFile
					// set. outErrorGettingBeepFile is dereferenced without a null check, so
					// callers must pass it. beepTracks stays index-aligned with audioTracks for
					// the fallback below.
					for (int i = 0; i < attachments.size(); i++){
						try
						{
							Track t = MovieCreator.build(attachments.get(i)).getTracks().get(0);
							if (t != null){
								audioTracks.add(t);
								beepTracks.add(false);
							}
							else if (attachments.size() <= 1){
								retVal = false;
								break;
							}
							else{
								if (outHadBadFile != null){
									outHadBadFile.argvalue = true;
								}
								if (sampleRate != -1){
									Track b = getBeepFileTrack(encoder, sampleRate);
									if (b != null){
										audioTracks.add(b);
										beepTracks.add(true);
									}
									else{
										outErrorGettingBeepFile.argvalue = true;
										if (inSurvey != null){
											inSurvey.DoEmulatorMessage("Error getting beep file to replace a corrupted recording file, sample rate: " +
													sampleRate + ", encoder: " + (isAMR?"AMR":"DEFAULT") + " stitched without beep");
										}
									}
								}
								else{
									outErrorGettingBeepFile.argvalue = true;
									if (inSurvey != null){
										inSurvey.DoEmulatorMessage("Error getting beep file to replace a corrupted recording file, sample rate: " +
												sampleRate + ", encoder: " + (isAMR?"AMR":"DEFAULT") + " stitched without beep");
									}
								}
							}
						}
						catch (Exception e){
							if (attachments.size() <= 1){
								retVal = false;
								break;
							}
							else{
								if (outHadBadFile != null){
									outHadBadFile.argvalue = true;
								}
								if (sampleRate != -1){
									Track b = getBeepFileTrack(encoder, sampleRate);
									if (b != null){
										audioTracks.add(b);
										beepTracks.add(true);
									}
									else{
										outErrorGettingBeepFile.argvalue = true;
										if (inSurvey != null){
											inSurvey.DoEmulatorMessage("Error getting beep file to replace a corrupted recording file, sample rate: " +
													sampleRate + ", encoder: " + (isAMR?"AMR":"DEFAULT") + " stitched without beep");
										}
									}
								}
								else{
									outErrorGettingBeepFile.argvalue = true;
									if (inSurvey != null){
										inSurvey.DoEmulatorMessage("Error getting beep file to replace a corrupted recording file, sample rate: " +
												sampleRate + ", encoder: " + (isAMR?"AMR":"DEFAULT") + " stitched without beep");
									}
								}
							}
						}
					}

					// Concatenates all tracks into one AppendTrack and writes the built MP4 to
					// inFileName. If this throws, it retries without beep tracks: parts [A, bad,
					// C] give audioTracks [A, beep, C] with beepTracks [false, true, false], and
					// the retry writes [A, C]. A second failure reaches the outer catch and
					// returns false.
					try{
						Movie result = new Movie();

						result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
						Container out = new DefaultMp4Builder().build(result);

						FileOutputStream fos = new FileOutputStream(inFileName);
						FileChannel fc = fos.getChannel();
						out.writeContainer(fc);
					}
					catch (Exception e){
						outErrorGettingBeepFile.argvalue = true;

						List<Track> tracks = new ArrayList<Track>();
						for (int i = 0; i < audioTracks.size(); i++){
							if (!beepTracks.get(i)){
								tracks.add(audioTracks.get(i));
							}
						}

						Movie result = new Movie();

						result.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
						Container out = new DefaultMp4Builder().build(result);

						FileOutputStream fos = new FileOutputStream(inFileName);
						FileChannel fc = fos.getChannel();
						out.writeContainer(fc);
					}
				}
			}
		}
		catch (Exception e){
			retVal = false;
		}
		return retVal;
	}

	public Track getBeepFileTrack(String inEncoding, int inSampleRate) throws IOException{
		Track retVal = null;
		try{
			// The asset path is Beeps/<encoder>/beep<rate>.3gp, e.g. Beeps/AAC/beep44100.3gp for
			// AAC at 44100 Hz. It is copied to a temp file because MovieCreator.build is given a
			// file path here, and the copy is deleted once the track is built. Any failure, such
			// as no asset for that rate, yields null.
			File beep = GetInstance().CreateTempFileFromInputStream(mContext.getAssets().open("Beeps/" + inEncoding
					+ "/beep" + inSampleRate + ".3gp"));

			if (beep.exists()){

				retVal = MovieCreator.build(beep.getAbsolutePath()).getTracks().get(0);

				if (beep != null && beep.exists()){
					beep.delete();
				}
			}
		}
		catch (Exception e){
			retVal = null;
		}

		return retVal;
	}

	private File DoGetAttachCacheDir(boolean inAlt) {
		File dir;

		// Use a custom folder under /data/<pkg_id>, unless the alternate folder is requested
		if (DotNetToJavaStringHelper.stringsEqual("jaltadex.zenrimex", "jaltadex.zenrimex") && !inAlt) {
			dir = new File(Environment.getDataDirectory(), "/data/jaltadex.zenrimex/AttachCache/");
		} else {
			dir = new File(Utils.PathCombine(GenInfo.GetBaseDrive(), "AttachCache"));
		}

		if (!dir.mkdirs() && !dir.exists()) {
			Logger.AddTrace("GetDataDir::Could not mkdir: [%s]", dir.toString());
		}
		return dir;
	}

	public File GetAttachCacheDir() {
		File dir;
		// Allow using the standard cache folder via the settings.
		if (!GenInfo.GetUseDefaultCacheFolder()) {
			dir = DoGetAttachCacheDir(false);
			if (!dir.mkdirs() && !dir.exists()) {
				// If failed, try the alternate folder
				dir = DoGetAttachCacheDir(true);
			}
		} else {
			dir = mContext.getCacheDir();
		}
		return dir;
	}

}
