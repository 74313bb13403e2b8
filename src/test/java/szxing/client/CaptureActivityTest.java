package szxing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import jaltadex.zenrimex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Real bitmap decoding needs Robolectric's native graphics. android.app.Application until STGApp
// can start under Robolectric.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class CaptureActivityTest {

	/**
	 * Writes a QR code of inText as a PNG with a white border, as a camera would see it.
	 */
	private static File WriteQrPng(String inText, File inFile) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(inText, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		inFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(inFile);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return inFile;
	}

	@Test
	public void returnsTheValueOfTheFrameGivenInTheIntent() throws Exception {
		File frame = WriteQrPng("ORG-7731-PASS", new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png"));
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		scan.putExtra("ShowResult", false);
		scan.putExtra(CaptureActivity.EXTRA_FRAME_FILE, frame.getPath());

		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ORG-7731-PASS", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_VALUE"));
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void showsTheValueAndReturnsItOnOk() throws Exception {
		// No extra: the fixed frame file in the app's files dir stands for the camera.
		WriteQrPng("4006381333931", new File(RuntimeEnvironment.getApplication().getFilesDir(), CaptureActivity.FRAME_FILE_NAME));
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);

		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		assertEquals(false, activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.result_view).getVisibility());
		assertEquals("4006381333931", ((android.widget.TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());
		assertEquals("QR_CODE", ((android.widget.TextView) activity.findViewById(R.id.format_text_view)).getText().toString());

		((LinearLayout) activity.findViewById(R.id.result_button_view)).getChildAt(0).performClick();

		assertEquals(true, activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("4006381333931", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_VALUE"));
	}

	@Test
	public void cancelsWhenTheFrameHoldsNoBarcode() throws Exception {
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
		FileOutputStream out = new FileOutputStream(frame);
		blank.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		scan.putExtra("ShowResult", false);
		scan.putExtra(CaptureActivity.EXTRA_FRAME_FILE, frame.getPath());

		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
