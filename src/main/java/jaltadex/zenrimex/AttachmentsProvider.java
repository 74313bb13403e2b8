package jaltadex.zenrimex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves attachment files read-only to other apps under the authority R.string.HARD_ContentURL, as
 * content://&lt;authority&gt;/&lt;absolute path&gt; (LostAttachments builds these URIs). Only files
 * inside the attachment folders are served: the subject and survey attachment folders of
 * GenInfo and the attachment cache folders of FileManager. The folders are found from the
 * context alone, because another app may open a URI while the app's singletons are not set up.
 */
public class AttachmentsProvider extends ContentProvider {

	private static final String kDefaultMimeType = "application/octet-stream";

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The same folders as GenInfo.GetSubjectAttachPath, GenInfo.GetSurveyAttachmentPath and
	 * FileManager.GetAttachCacheDir (its custom, alternate and default choices).
	 */
	private File[] GetRoots() {
		File files = getContext().getFilesDir();
		return new File[] { new File(files, "jaltadex/zenrimex/sbjattach"), new File(files, "jaltadex/zenrimex/attachments"),
				new File(Environment.getDataDirectory(), "/data/" + getContext().getPackageName() + "/AttachCache/"), new File(files, "AttachCache"),
				getContext().getCacheDir() };
	}

	/**
	 * The file of the URI's path, or null when it is not a file inside one of the roots (".."
	 * cannot lead out, since the canonical paths are compared).
	 */
	File GetFile(Uri inUri) {
		File retVal = null;
		try {
			String path = inUri.getPath();
			if (path != null) {
				File file = new File(path).getCanonicalFile();
				for (File root : GetRoots()) {
					if (file.getPath().startsWith(root.getCanonicalPath() + File.separator) && file.isFile()) {
						retVal = file;
						break;
					}
				}
			}
		} catch (IOException e) {
			retVal = null;
		}
		return retVal;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (mode.contains("w") || mode.contains("t")) {
			throw new FileNotFoundException("Attachments are read-only: " + uri);
		}
		File file = GetFile(uri);
		if (file == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : kDefaultMimeType;
	}

	/**
	 * Answers OpenableColumns (display name and size) for one file; other columns are null. No row
	 * for a file that is not served.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		MatrixCursor retVal = new MatrixCursor(columns);
		File file = GetFile(uri);
		if (file != null) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
					row[i] = file.getName();
				} else if (OpenableColumns.SIZE.equals(columns[i])) {
					row[i] = file.length();
				}
			}
			retVal.addRow(row);
		}
		return retVal;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Attachments are read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Attachments are read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Attachments are read-only");
	}
}
