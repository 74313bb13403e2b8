package jaltadex.zenrimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The provider serves a lost attachment under the URI LostAttachments builds, and nothing outside
 * the attachment folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentsProviderTest
{
	private static final byte[] kData = { 1, 2, 3, 4, 5 };
	private Application mApp;
	private File mAttachment;

	@Before
	public void setUp() throws Exception
	{
		mApp = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(AttachmentsProvider.class, mApp.getString(R.string.HARD_ContentURL));
		mAttachment = Write(new File(mApp.getFilesDir(), "jaltadex/zenrimex/sbjattach/SBJA12.jpg"));
	}

	private static File Write(File inFile) throws Exception
	{
		inFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(inFile);
		out.write(kData);
		out.close();
		return inFile;
	}

	/**
	 * As LostAttachments writes it: content://authority/ + the absolute path.
	 */
	private Uri UriOf(String inPath)
	{
		return Uri.parse(String.format("content://%1$s/%2$s", mApp.getString(R.string.HARD_ContentURL), inPath));
	}

	@Test
	public void servesTheFileWithNameAndSize() throws Exception
	{
		ContentResolver resolver = mApp.getContentResolver();
		InputStream in = resolver.openInputStream(UriOf(mAttachment.getAbsolutePath()));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			read.write(b);
		in.close();
		assertArrayEquals(kData, read.toByteArray());

		Cursor cursor = resolver.query(UriOf(mAttachment.getAbsolutePath()), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("SBJA12.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(kData.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		cursor.close();
		assertTrue(resolver.getType(UriOf(mAttachment.getAbsolutePath())) != null);
	}

	@Test
	public void refusesFilesOutsideTheAttachmentFolders() throws Exception
	{
		File other = Write(new File(mApp.getFilesDir(), "jaltadex/zenrimex/data/secret.db"));
		String escape = mAttachment.getParent() + "/../data/secret.db";
		for (String path : new String[] { other.getAbsolutePath(), escape })
		{
			try
			{
				mApp.getContentResolver().openInputStream(UriOf(path)).close();
				fail("served " + path);
			}
			catch (FileNotFoundException expected)
			{
			}
			Cursor cursor = mApp.getContentResolver().query(UriOf(path), null, null, null, null);
			assertFalse(cursor.moveToFirst());
			cursor.close();
		}
	}

	@Test
	public void isReadOnly() throws Exception
	{
		try
		{
			mApp.getContentResolver().openOutputStream(UriOf(mAttachment.getAbsolutePath())).close();
			fail("opened for writing");
		}
		catch (FileNotFoundException expected)
		{
		}
	}
}
