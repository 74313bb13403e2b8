package jaltadex.zenrimex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.UILogicBase;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The viewer shows the attachments of its cookie one at a time, moves with previous / next, and
 * ends with "advance" when the last one is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentViewerFragmentTest
{
	/** Holds the attachment list the way the application's UILogic does. */
	static class TestUILogic extends UILogicBase
	{
		TestUILogic(Context inContext)
		{
			super(inContext);
			sInstance = this;
		}

		static void Reset()
		{
			sInstance = null;
		}

		@Override
		public boolean SyncAndLoadingAcquire(boolean inLock)
		{
			return true;
		}

		@Override
		public void SyncAndLoadingRelease()
		{
		}

		@Override
		public boolean IsSyncingSurveys()
		{
			return false;
		}
	}

	static class FileItem extends AttachViewData
	{
		final String mPath;
		final String mName;
		final eViewerType mType;

		FileItem(String inPath, String inName, eViewerType inType)
		{
			mPath = inPath;
			mName = inName;
			mType = inType;
		}

		@Override
		public String GetFileName()
		{
			return mPath;
		}

		@Override
		public eViewerType GetViewerType()
		{
			return mType;
		}

		@Override
		public String getDescription()
		{
			return "";
		}

		@Override
		public String getDisplayName()
		{
			return mName;
		}

		@Override
		public boolean getAutoStart()
		{
			return false;
		}

		@Override
		public boolean getPlaySoundNoUI()
		{
			return false;
		}
	}

	/** The application settings the viewer's buttons read. */
	static class TestGenInfo extends GenInfoBase
	{
		TestGenInfo(Context inContext)
		{
			super(inContext);
			sInstance = this;
		}

		static void Reset()
		{
			sInstance = null;
		}

		@Override
		public int GetProxyPort()
		{
			return 0;
		}

		@Override
		public String GetProxyURL()
		{
			return "";
		}

		@Override
		public boolean GetUseProxy()
		{
			return false;
		}

		@Override
		public String getContentURL()
		{
			return "";
		}

		@Override
		public String GetAppPath()
		{
			return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		}

		@Override
		public boolean IsWhiteLabel()
		{
			return false;
		}

		@Override
		protected String GetAuthority()
		{
			return "jaltadex.zenrimex";
		}
	}

	@Before
	public void setUp()
	{
		new TestGenInfo(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		new TestUILogic(RuntimeEnvironment.getApplication()).ClearAttachments(0);
		// the stand-ins must not outlive this test: later tests run the real application
		TestUILogic.Reset();
		TestGenInfo.Reset();
	}

	private File Picture(String inName) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), inName);
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private FragmentActivity Show(int inFlags, ArrayList<AttachViewData> inItems)
	{
		TestUILogic logic = new TestUILogic(RuntimeEnvironment.getApplication());
		int cookie = logic.CreateAttachmentCookie(inItems);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new AttachmentViewerFragment(inFlags, 0, cookie, Guid.NewGuid(), true, "Skip it", false))
				.commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsThePicturesOneAtATime() throws Exception
	{
		ArrayList<AttachViewData> items = new ArrayList<AttachViewData>();
		items.add(new FileItem(Picture("a.png").getAbsolutePath(), "First", eViewerType.Picture));
		items.add(new FileItem(Picture("b.png").getAbsolutePath(), "Second", eViewerType.Picture));
		FragmentActivity activity = Show(0, items);

		TextView name = (TextView) activity.findViewById(R.id.frm_attach_view_lbl_name);
		TextView count = (TextView) activity.findViewById(R.id.frm_attach_view_lbl_cnt);
		FrameLayout container = (FrameLayout) activity.findViewById(R.id.frm_attach_view_image_container);
		assertEquals("First", name.getText().toString());
		assertEquals("1 / 2", count.getText().toString());
		assertEquals(View.VISIBLE, container.getVisibility());
		assertTrue(container.getChildAt(0) instanceof ImageView);
		assertTrue(!activity.findViewById(R.id.frm_attach_view_btn_prev).isEnabled());

		activity.findViewById(R.id.frm_attach_view_btn_next).performClick();
		assertEquals("Second", name.getText().toString());
		assertEquals("2 / 2", count.getText().toString());
		assertTrue(!activity.findViewById(R.id.frm_attach_view_btn_next).isEnabled());

		activity.findViewById(R.id.frm_attach_view_btn_prev).performClick();
		assertEquals("First", name.getText().toString());
	}

	@Test
	public void missingFileShowsTheError()
	{
		ArrayList<AttachViewData> items = new ArrayList<AttachViewData>();
		items.add(new FileItem("/nowhere/gone.png", "Gone", eViewerType.Picture));
		FragmentActivity activity = Show(0, items);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frm_attach_view_image_error).getVisibility());
	}

	@Test
	public void noAttachmentsShowsTheEmptyText()
	{
		FragmentActivity activity = Show(0, new ArrayList<AttachViewData>());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frm_attach_view_empty).getVisibility());
	}

	@Test
	public void skippingTheLastItemEndsWithAdvance() throws Exception
	{
		ArrayList<AttachViewData> items = new ArrayList<AttachViewData>();
		items.add(new FileItem(Picture("c.png").getAbsolutePath(), "Only", eViewerType.Picture));
		int flags = AttachmentViewerFragment.eAttachFlags.ShowSkipButton.getValue();
		FragmentActivity activity = Show(flags, items);

		TextView skip = (TextView) activity.findViewById(R.id.frm_attach_view_btn_skip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("Skip it", skip.getText().toString());
		skip.performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("advance", false));
	}
}
