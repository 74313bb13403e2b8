// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class BitmapDescriptorFactory {

	private static final int kPinWidth = 40;
	private static final int kPinHeight = 60;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}

	/**
	 * A drawn pin in the given hue.
	 *
	 * @param hue degrees on the colour wheel, 0 (red) to 360
	 * @throws IllegalArgumentException for a hue outside 0-360
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0 || hue > 360) {
			throw new IllegalArgumentException("hue must be in [0, 360]: " + hue);
		}
		int color = Color.HSVToColor(new float[] { hue % 360, 1f, 0.85f });
		Bitmap pin = Bitmap.createBitmap(kPinWidth, kPinHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pin);
		float r = kPinWidth / 2f - 1;
		Path shape = new Path();
		shape.addArc(new RectF(1, 1, kPinWidth - 1, kPinWidth - 1), 150, 240);
		shape.lineTo(kPinWidth / 2f, kPinHeight);
		shape.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawPath(shape, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawPath(shape, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(kPinWidth / 2f, kPinWidth / 2f, r / 3, paint);
		return new BitmapDescriptor(pin);
	}
}
