package jaltadex.zenrimex.android.controls.TileBitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import jaltadex.zenrimex.android.controls.SignatureControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sketching on a zoomable picture: strokes are kept in the picture's own pixels whatever the zoom,
 * zoom mode draws nothing, the sketch is saved at the decoded size, and the picture is decoded
 * within the pixel budget and reported to the listener in the promised order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchAndPaintImageViewTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	static final class Listener implements ITileBitmapDrawableInitializeListener
	{
		final List<String> mCalls = new ArrayList<String>();

		@Override
		public void onStartInitialization()
		{
			mCalls.add("start");
		}

		@Override
		public void onEndInitialization()
		{
			mCalls.add("end");
		}

		@Override
		public void onError(Exception inException)
		{
			mCalls.add("error");
		}
	}

	private TouchAndPaintImageView mView;
	private int mChanges;

	@Before
	public void setUp()
	{
		mView = new TouchAndPaintImageView(RuntimeEnvironment.getApplication());
		mView.SetChangedListen(new TouchAndPaintImageView.SignitureChangedZoom()
		{
			@Override
			public void OnChanged(TouchAndPaintImageView inSign)
			{
				mChanges++;
			}
		});
	}

	private static byte[] Png(int inWidth, int inHeight)
	{
		Bitmap bmp = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * A 400x200 view showing an 800x400 picture decoded with the given budget: fitted at half
	 * size.
	 */
	private void ShowPicture(long inMaxPixels) throws Exception
	{
		mView.Init("picture.png", inMaxPixels, false);
		mView.setImageDrawable(TileBitmapDrawable.Decode(new ByteArrayInputStream(Png(800, 400)), inMaxPixels));
		mView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		mView.layout(0, 0, 400, 200);
	}

	private void Touch(int inAction, float inX, float inY)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, inAction, inX, inY, 0);
		mView.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void Stroke(float inX1, float inY1, float inX2, float inY2)
	{
		Touch(MotionEvent.ACTION_DOWN, inX1, inY1);
		Touch(MotionEvent.ACTION_MOVE, inX2, inY2);
		Touch(MotionEvent.ACTION_UP, inX2, inY2);
	}

	@Test
	public void strokesAreInPicturePixels() throws Exception
	{
		ShowPicture(0);
		Stroke(100, 50, 150, 50);
		assertEquals(1, mView.getLines().size());
		Point[] line = mView.getLines().get(0);
		assertEquals(2, line.length);
		assertEquals(new Point(200, 100), line[0]);
		assertEquals(new Point(300, 100), line[1]);
		assertTrue(mView.getHasSketch());
		assertEquals(1, mChanges);
		// The stored text form reads back the same.
		assertEquals("200,100;300,100;|", SignatureControl.GetLinesAsString(mView.getLines()));
	}

	@Test
	public void zoomModeMovesThePictureAndDrawsNothing() throws Exception
	{
		ShowPicture(0);
		mView.setPaintMode(false);
		Stroke(100, 50, 150, 50);
		assertFalse(mView.getHasSketch());
		assertEquals(0, mChanges);

		// Zoomed 2x about the centre the centre stays on the same picture point and the corner
		// now shows a quarter in.
		mView.ZoomBy(2, 200, 100);
		assertEquals(new Point(400, 200), mView.ViewToPicture(200, 100));
		assertEquals(new Point(200, 100), mView.ViewToPicture(0, 0));
		// Moving right by 100 px shows 100 picture pixels further left.
		mView.PanBy(100, 0);
		assertEquals(new Point(100, 100), mView.ViewToPicture(0, 0));
		// It cannot be moved past the picture's edge.
		mView.PanBy(1000, 0);
		assertEquals(new Point(0, 100), mView.ViewToPicture(0, 0));

		// Painting now lands on the zoomed spot.
		mView.setPaintMode(true);
		Stroke(0, 0, 10, 0);
		assertEquals(new Point(0, 100), mView.getLines().get(0)[0]);
		assertEquals(new Point(10, 100), mView.getLines().get(0)[1]);
	}

	@Test
	public void zoomStaysBetweenFittedAndMaximum() throws Exception
	{
		ShowPicture(0);
		mView.ZoomBy(0.1f, 200, 100);
		assertEquals(new Point(0, 0), mView.ViewToPicture(0, 0));
		mView.ZoomBy(1000, 200, 100);
		// Fitted scale 0.5 times kMAX_ZOOM 8 is 4 screen pixels per picture pixel.
		Point a = mView.ViewToPicture(200, 100);
		Point b = mView.ViewToPicture(240, 100);
		assertEquals(10, b.x - a.x);
	}

	@Test
	public void readOnlyViewDrawsNothing() throws Exception
	{
		ShowPicture(0);
		mView.Init("picture.png", 0, true);
		Stroke(100, 50, 150, 50);
		assertFalse(mView.getHasSketch());
	}

	@Test
	public void clearAndSetLines() throws Exception
	{
		ShowPicture(0);
		Stroke(100, 50, 150, 50);
		mView.Clear();
		assertFalse(mView.getHasSketch());
		assertEquals(2, mChanges);
		mView.SetLines(SignatureControl.GetStringAsPointList("1,2;3,4;|5,6;|"));
		assertEquals(2, mView.getLines().size());
		assertEquals(2, mChanges);
		mView.SetLines(null);
		assertFalse(mView.getHasSketch());
	}

	@Test
	public void saveWritesThePictureAtItsDecodedSize() throws Exception
	{
		// 800x400 within 20000 pixels is decoded at a quarter: 200x100.
		ShowPicture(20000);
		Stroke(100, 50, 150, 50);
		File out = mTemp.newFile("sign.png");
		mView.Save(out);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		byte[] png = Files.readAllBytes(out.toPath());
		BitmapFactory.decodeByteArray(png, 0, png.length, o);
		assertEquals(200, o.outWidth);
		assertEquals(100, o.outHeight);
	}

	@Test
	public void largePictureIsSplitIntoTiles() throws Exception
	{
		TileBitmapDrawable d = TileBitmapDrawable.Decode(new ByteArrayInputStream(Png(2100, 20)), 0);
		assertEquals(2100, d.getIntrinsicWidth());
		assertEquals(20, d.getIntrinsicHeight());
		assertEquals(2100, d.getDecodedWidth());
		Bitmap canvasBmp = Bitmap.createBitmap(2100, 20, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 2100, 20);
		d.draw(new android.graphics.Canvas(canvasBmp));
		// Every tile was drawn: the last column is the picture's blue.
		assertEquals(Color.BLUE, canvasBmp.getPixel(2099, 10));
		assertEquals(Color.BLUE, canvasBmp.getPixel(1500, 10));
	}

	private void IdleUntil(Listener inListener, String inLast) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (!inListener.mCalls.isEmpty() && inLast.equals(inListener.mCalls.get(inListener.mCalls.size() - 1)))
				return;
			Thread.sleep(10);
		}
	}

	@Test
	public void attachDecodesInTheBackgroundAndEndsOnTheMainThread() throws Exception
	{
		mView.Init("picture.png", 20000, false);
		Listener l = new Listener();
		TileBitmapDrawable.attachTileBitmapDrawable(mView, new ByteArrayInputStream(Png(800, 400)), null, l);
		assertEquals("[start]", l.mCalls.toString());
		IdleUntil(l, "end");
		assertEquals("[start, end]", l.mCalls.toString());
		assertTrue(mView.getDrawable() instanceof TileBitmapDrawable);
		assertEquals(800, mView.getDrawable().getIntrinsicWidth());
		assertEquals(200, ((TileBitmapDrawable) mView.getDrawable()).getDecodedWidth());

		mView.RecycleBitmaps();
		assertNull(mView.getDrawable());
	}

	@Test
	public void withoutPictureTheEndStillComesButNotAtOnce()
	{
		Listener l = new Listener();
		TileBitmapDrawable.attachTileBitmapDrawable(mView, null, null, l);
		// FreeTextQuestion only holds the sketch control after its constructor has returned.
		assertEquals("[start]", l.mCalls.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[start, end]", l.mCalls.toString());
		assertNull(mView.getDrawable());
	}

	@Test
	public void unreadablePictureReportsTheErrorThenTheEnd() throws Exception
	{
		Listener l = new Listener();
		InputStream junk = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 });
		TileBitmapDrawable.attachTileBitmapDrawable(mView, junk, null, l);
		IdleUntil(l, "end");
		assertEquals("[start, error, end]", l.mCalls.toString());
		assertNull(mView.getDrawable());
	}

	@Test
	public void withoutPictureStrokesAreInViewPixels()
	{
		mView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		mView.layout(0, 0, 400, 200);
		Stroke(100, 50, 150, 60);
		assertEquals(1, mView.getLines().size());
		assertEquals(new Point(100, 50), mView.getLines().get(0)[0]);
		assertEquals(new Point(150, 60), mView.getLines().get(0)[1]);
	}
}
