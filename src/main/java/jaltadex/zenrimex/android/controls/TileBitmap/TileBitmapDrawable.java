package jaltadex.zenrimex.android.controls.TileBitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A large picture held as a grid of tiles, so that no single bitmap is bigger than the graphics
 * hardware can draw (tiles are at most kTILE_SIZE pixels a side) and the whole stays within a
 * pixel budget. The picture is decoded at the smallest power-of-two reduction (1, 1/2, 1/4, ...)
 * that fits the budget; its intrinsic size stays the picture's full size, so positions taken on
 * it (the sketch's strokes) are in the picture's own pixels whatever the reduction.
 * <p>
 * attachTileBitmapDrawable decodes in the background and then puts the drawable on the view.
 */
public class TileBitmapDrawable extends Drawable
{
	/** Longest side of a tile, in decoded pixels. */
	static final int kTILE_SIZE = 1024;
	/** Pixel budget when the view does not give one. */
	static final long kDEFAULT_MAX_PIXELS = 4L * 1024 * 1024;

	private final int mImageWidth;
	private final int mImageHeight;
	private final int mSampleSize;
	private final ArrayList<Bitmap> mTiles;
	/** Area of each tile in the full-size picture's pixels. */
	private final ArrayList<Rect> mTileAreas;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final RectF mDest = new RectF();

	private TileBitmapDrawable(int inImageWidth, int inImageHeight, int inSampleSize, ArrayList<Bitmap> inTiles,
			ArrayList<Rect> inAreas)
	{
		mImageWidth = inImageWidth;
		mImageHeight = inImageHeight;
		mSampleSize = inSampleSize;
		mTiles = inTiles;
		mTileAreas = inAreas;
	}

	/**
	 * Decodes the picture in inStream for inView and puts it on the view when done.
	 * <p>
	 * The listener (optional) hears onStartInitialization at once, on the calling thread. Later,
	 * on the main thread and never before this method has returned, it hears onError if the
	 * picture could not be read, and then always onEndInitialization, also without a picture
	 * (inStream null), so restoring work (such as the sketch's strokes) can rely on it.
	 * <p>
	 * The pixel budget comes from a TouchAndPaintImageView's Init (kDEFAULT_MAX_PIXELS for other
	 * views, or when it is not positive). The stream is closed when read.
	 * 
	 * @param inPlaceholder
	 *            shown until the picture is ready (null: leave the view as it is)
	 */
	public static void attachTileBitmapDrawable(final ImageView inView, final InputStream inStream, Drawable inPlaceholder,
			final ITileBitmapDrawableInitializeListener inListener)
	{
		if (inListener != null)
			inListener.onStartInitialization();
		if (inPlaceholder != null)
			inView.setImageDrawable(inPlaceholder);

		long maxPixels = kDEFAULT_MAX_PIXELS;
		if (inView instanceof TouchAndPaintImageView && ((TouchAndPaintImageView) inView).getMaxImagePixels() > 0)
			maxPixels = ((TouchAndPaintImageView) inView).getMaxImagePixels();
		final long budget = maxPixels;
		final Handler main = new Handler(Looper.getMainLooper());

		if (inStream == null)
		{
			main.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (inListener != null)
						inListener.onEndInitialization();
				}
			});
			return;
		}

		Thread decoder = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				TileBitmapDrawable drawable = null;
				Exception error = null;
				try
				{
					drawable = Decode(inStream, budget);
				} catch (Exception ex)
				{
					error = ex;
				} catch (OutOfMemoryError oom)
				{
					error = new IOException("Not enough memory to decode the picture", oom);
				} finally
				{
					try
					{
						inStream.close();
					} catch (IOException ignored)
					{
					}
				}
				final TileBitmapDrawable result = drawable;
				final Exception failure = error;
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (result != null)
							inView.setImageDrawable(result);
						if (inListener != null)
						{
							if (failure != null)
								inListener.onError(failure);
							inListener.onEndInitialization();
						}
					}
				});
			}
		}, "TileBitmapDrawable");
		decoder.start();
	}

	/**
	 * The reduction (a power of two) for a picture of this size to have at most inMaxPixels
	 * pixels; 1 when it fits or there is no budget.
	 */
	static int SampleSizeFor(int inWidth, int inHeight, long inMaxPixels)
	{
		int sample = 1;
		if (inMaxPixels <= 0)
			return sample;
		while (((long) (inWidth / sample)) * (inHeight / sample) > inMaxPixels && sample < (1 << 20))
			sample *= 2;
		return sample;
	}

	/**
	 * Reads and decodes a picture into tiles. Throws IOException when the data is not a picture.
	 */
	static TileBitmapDrawable Decode(InputStream inStream, long inMaxPixels) throws IOException
	{
		byte[] data = ReadAll(inStream);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (width <= 0 || height <= 0)
			throw new IOException("Not a picture");
		int sample = SampleSizeFor(width, height, inMaxPixels);

		// A tile covers kTILE_SIZE decoded pixels, which is kTILE_SIZE * sample picture pixels.
		int span = kTILE_SIZE * sample;
		ArrayList<Rect> areas = new ArrayList<Rect>();
		for (int y = 0; y < height; y += span)
		{
			for (int x = 0; x < width; x += span)
				areas.add(new Rect(x, y, Math.min(width, x + span), Math.min(height, y + span)));
		}

		ArrayList<Bitmap> tiles = DecodeRegions(data, areas, sample);
		if (tiles == null)
			tiles = DecodeWholeAndCut(data, areas, sample, width, height);
		return new TileBitmapDrawable(width, height, sample, tiles, areas);
	}

	private static byte[] ReadAll(InputStream inStream) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int read;
		while ((read = inStream.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toByteArray();
	}

	/**
	 * Decodes each area straight from the data; null when the platform cannot decode regions of
	 * this picture.
	 */
	private static ArrayList<Bitmap> DecodeRegions(byte[] inData, ArrayList<Rect> inAreas, int inSample)
	{
		BitmapRegionDecoder decoder;
		try
		{
			decoder = BitmapRegionDecoder.newInstance(inData, 0, inData.length, false);
		} catch (Exception ex)
		{
			return null;
		}
		if (decoder == null)
			return null;
		ArrayList<Bitmap> tiles = new ArrayList<Bitmap>();
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSample;
			for (Rect area : inAreas)
			{
				Bitmap tile = decoder.decodeRegion(area, opts);
				if (tile == null)
				{
					Recycle(tiles);
					return null;
				}
				tiles.add(tile);
			}
		} catch (RuntimeException ex)
		{
			Recycle(tiles);
			return null;
		} finally
		{
			decoder.recycle();
		}
		return tiles;
	}

	/**
	 * Decodes the whole reduced picture and cuts it into the tiles.
	 */
	private static ArrayList<Bitmap> DecodeWholeAndCut(byte[] inData, ArrayList<Rect> inAreas, int inSample, int inWidth,
			int inHeight) throws IOException
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSample;
		Bitmap whole = BitmapFactory.decodeByteArray(inData, 0, inData.length, opts);
		if (whole == null)
			throw new IOException("The picture could not be decoded");
		ArrayList<Bitmap> tiles = new ArrayList<Bitmap>();
		if (inAreas.size() == 1)
		{
			tiles.add(whole);
			return tiles;
		}
		// The decoder's own reduction may round differently from ours; scale areas to what it
		// gave.
		float sx = (float) whole.getWidth() / inWidth;
		float sy = (float) whole.getHeight() / inHeight;
		for (Rect area : inAreas)
		{
			int left = Math.min(whole.getWidth() - 1, Math.round(area.left * sx));
			int top = Math.min(whole.getHeight() - 1, Math.round(area.top * sy));
			int right = Math.max(left + 1, Math.min(whole.getWidth(), Math.round(area.right * sx)));
			int bottom = Math.max(top + 1, Math.min(whole.getHeight(), Math.round(area.bottom * sy)));
			tiles.add(Bitmap.createBitmap(whole, left, top, right - left, bottom - top));
		}
		whole.recycle();
		return tiles;
	}

	private static void Recycle(ArrayList<Bitmap> inTiles)
	{
		for (Bitmap b : inTiles)
		{
			if (b != null && !b.isRecycled())
				b.recycle();
		}
		inTiles.clear();
	}

	/**
	 * Frees the tiles; the drawable draws nothing afterwards.
	 */
	void recycle()
	{
		Recycle(mTiles);
		mTileAreas.clear();
	}

	/**
	 * Width of the picture as decoded (the full width reduced by the sample size).
	 */
	int getDecodedWidth()
	{
		return Math.max(1, mImageWidth / mSampleSize);
	}

	int getDecodedHeight()
	{
		return Math.max(1, mImageHeight / mSampleSize);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return mImageWidth;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return mImageHeight;
	}

	@Override
	public void draw(Canvas inCanvas)
	{
		Rect b = getBounds();
		if (b.width() <= 0 || b.height() <= 0)
			return;
		float sx = (float) b.width() / mImageWidth;
		float sy = (float) b.height() / mImageHeight;
		for (int i = 0; i < mTiles.size() && i < mTileAreas.size(); i++)
		{
			Bitmap tile = mTiles.get(i);
			if (tile == null || tile.isRecycled())
				continue;
			Rect area = mTileAreas.get(i);
			mDest.set(b.left + area.left * sx, b.top + area.top * sy, b.left + area.right * sx, b.top + area.bottom * sy);
			if (inCanvas.quickReject(mDest, Canvas.EdgeType.AA))
				continue;
			inCanvas.drawBitmap(tile, null, mDest, mPaint);
		}
	}

	@Override
	public void setAlpha(int inAlpha)
	{
		mPaint.setAlpha(inAlpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter inFilter)
	{
		mPaint.setColorFilter(inFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
