// Stand-in for the ZXing barcode scanner screen (szxing fork): an image file takes the camera's place.
package szxing.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import jaltadex.zenrimex.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Barcode scanner screen. There is no camera: the frame it "sees" is an image file (PNG, JPEG,
 * anything BitmapFactory reads), the first that exists of
 * <ol>
 * <li>the path in the intent extra {@link #EXTRA_FRAME_FILE} ("FrameFile");</li>
 * <li>{@link #FRAME_FILE_NAME} ("camera_frame.png") in the app's external files dir, i.e.
 * /sdcard/Android/data/jaltadex.zenrimex/files/camera_frame.png (where adb push can put it);</li>
 * <li>camera_frame.png in the app's internal files dir (Context.getFilesDir()).</li>
 * </ol>
 * The frame is decoded with ZXing (every format MultiFormatReader knows, trying harder).
 * Extra "ShowResult" (boolean, default true): show the value read, with an OK button that returns
 * it; false returns at once. Result: RESULT_OK with the text under "BARCODE_VALUE"; RESULT_CANCELED
 * when there is no frame file or no barcode in it (with ShowResult, once the user goes back from
 * the message).
 */
public class CaptureActivity extends Activity {

	public static final String EXTRA_FRAME_FILE = "FrameFile";
	public static final String FRAME_FILE_NAME = "camera_frame.png";

	/**
	 * Frames are scaled down to at most this many pixels on their longer side before decoding.
	 */
	private static final int kMaxFrameSide = 2048;

	private String mValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean showResult = getIntent().getBooleanExtra("ShowResult", true);
		File frameFile = FindFrameFile();
		Bitmap frame = (frameFile != null) ? LoadFrame(frameFile) : null;
		Result result = (frame != null) ? Decode(frame) : null;
		mValue = (result != null) ? result.getText() : null;

		if (!showResult) {
			ReturnResult();
			return;
		}

		setContentView(R.layout.capture);
		findViewById(R.id.preview_view).setVisibility(View.GONE);
		TextView status = (TextView) findViewById(R.id.status_view);
		if (result == null) {
			status.setText(frameFile == null ? "No camera frame: put an image at " + DescribeFrameFiles() : "No barcode found in " + frameFile.getPath());
			return;
		}
		status.setVisibility(View.GONE);
		findViewById(R.id.result_view).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.barcode_image_view)).setImageBitmap(frame);
		((TextView) findViewById(R.id.format_text_view)).setText(result.getBarcodeFormat().toString());
		((TextView) findViewById(R.id.contents_text_view)).setText(mValue);
		Button ok = new Button(this);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReturnResult();
			}
		});
		((LinearLayout) findViewById(R.id.result_button_view)).addView(ok);
	}

	private void ReturnResult() {
		if (mValue != null) {
			Intent data = new Intent();
			data.putExtra("BARCODE_VALUE", mValue);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private File FindFrameFile() {
		String path = getIntent().getStringExtra(EXTRA_FRAME_FILE);
		File[] candidates = new File[] { path != null ? new File(path) : null, getExternalFilesDir(null) != null ? new File(getExternalFilesDir(null), FRAME_FILE_NAME) : null, new File(getFilesDir(), FRAME_FILE_NAME) };
		for (File f : candidates) {
			if (f != null && f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private String DescribeFrameFiles() {
		File external = getExternalFilesDir(null);
		return (external != null ? new File(external, FRAME_FILE_NAME).getPath() + " or " : "") + new File(getFilesDir(), FRAME_FILE_NAME).getPath();
	}

	private static Bitmap LoadFrame(File inFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		DecodeFrame(inFile, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > kMaxFrameSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return DecodeFrame(inFile, options);
	}

	/**
	 * Returns null when the file cannot be read or is no image.
	 */
	private static Bitmap DecodeFrame(File inFile, BitmapFactory.Options inOptions) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(inFile));
			return BitmapFactory.decodeStream(in, null, inOptions);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Returns null when the frame holds no barcode ZXing can read.
	 */
	static Result Decode(Bitmap inFrame) {
		int width = inFrame.getWidth();
		int height = inFrame.getHeight();
		int[] pixels = new int[width * height];
		inFrame.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// Flat, evenly lit images (e.g. generated codes) can read better with a global threshold.
		} finally {
			reader.reset();
		}
		try {
			return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
