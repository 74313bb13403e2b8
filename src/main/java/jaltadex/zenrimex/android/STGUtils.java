/*
 * Turns captured camera images, recordings and screenshots into stored survey attachments, and
 * resolves the images that question HTML refers to. A captured photo goes through
 * HandleCapturedImage: MoveAndResizeImage shrinks or moves it into the subject folder,
 * AddImageWatermarks draws text lines with the shared paints, and EXIF GPS and orientation tags
 * are written last. ImageParser is handed to Html as its image getter. It maps web URLs, survey
 * attachment IDs, placeholder IDs and inline base64 JPEG data to drawables. Web images are loaded
 * on an AsyncTask and swapped into a placeholder drawable when the download finishes.
 */
package jaltadex.zenrimex.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.controls.LocationServicesStatusIndicator;
import jaltadex.zenrimex.android.renderers.AndroidQuestion;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.FileManagerBase;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.UIHelperBase;
import jaltadex.zenrimex.multimedia.AttachmentTypeHandler;
import jaltadex.zenrimex.multimedia.eViewerType;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class STGUtils extends Utils
{
	/**
	 * Creates the instance.
	 */
	public static void CreateInstance(Context inContext)
	{
		// Replaces the shared instance that the inherited getInstance() returns, so the later
		// instance calls in this class run on an STGUtils object; the context argument is not
		// used.
		sInstance = new STGUtils();
	}
	/**
	 * White antialiased 16-unit fill paint; drawing text with sStrokePaint first and then this
	 * paint on top gives outlined text that stays readable on light and dark images.
	 */
	private final static Paint sPaint;
	/**
	 * Black 2-pixel stroke paint of the same text size, drawn under sPaint to outline each
	 * watermark or screenshot line.
	 */
	private final static Paint sStrokePaint;

	/**
	 * Writes the current GPS fix into the EXIF tags of the file at inFilePath. Returns true only
	 * when GPS use is enabled, a position is available and the attributes were saved; any
	 * exception is logged and yields false.
	 */
	private static final boolean TrySetGPSLocationToJPG(String inFilePath)
	{
		boolean retVal = false;

		if (GenInfo.GetUseGPS()) // only if preference is ON
		{
			try
			{
				RefObject<Location> outPosition = new RefObject<Location>(null);
				// The position arrives through the RefObject out-parameter, so both the call
				// result and a non-null value are required before tagging.
				if (GPSLocationManager.GetInstance().GetCurrentPosition(null, outPosition) && outPosition.argvalue != null)
				{
					RefObject<String> latitudeDirection = new RefObject<String>(null);
					// The helper returns the coordinate as an EXIF string and puts the hemisphere
					// letter into the out-parameter, which becomes the matching _REF tag below.
					String latitude = LatitudeFromDoubleToString(
							outPosition.argvalue.getLatitude(),
							latitudeDirection);
					
					RefObject<String> longitudeDirection = new RefObject<String>(null);
					String longitude = LongitudeFromDoubleToString(
							outPosition.argvalue.getLongitude(),
							longitudeDirection);
					

					ExifInterface exif = new ExifInterface(inFilePath);

					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,	latitudeDirection.argvalue);
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,	longitudeDirection.argvalue);
					
					// Nothing reaches the file until saveAttributes; an exception here leaves
					// retVal false.
					exif.saveAttributes();
					retVal = true;
				}
			}
			catch (Exception ex)
			{
				Logger.LogError(R.string.ERROR_GPS001E, GetException(ex));
			}
		}

		return retVal;
	}
	
	/**
	 * Deletes the last image (and its thumbnail) from the media folder.
	 */
	public static void DeleteLastImage(Activity inActivity)
	{
		// Filled by getLastMediaFile with the media store ID of the newest image; the thumbnail
		// lookup below needs that ID.
		RefObject<Long> imgId = new RefObject<Long>(null);
		try
		{
			String file = Utils.getLastMediaFile(inActivity, imgId);
			if (GenInfo.IsDebug())
			{
				Logger.AddDebugTrace("Deleting image: %s", file);
			}
			if (file != null)
			{
				File f = new File(file);
				f.delete();
			}
		}
		catch (Exception e)
		{
			Logger.LogException("Utils::DeleteLastImage - media", e);
		}

		// The thumbnail is looked up only when the image ID was found. Each deletion has its own
		// try block, so a failure on the image still lets the thumbnail be tried.
		if (imgId.argvalue != null)
		{
			try
			{
				String file = Utils.getLastThumbFile(inActivity, imgId.argvalue.longValue());
				if (GenInfo.IsDebug())
				{
					Logger.AddDebugTrace("Deleting thumb: %s", file);
				}
				if (file != null)
				{
					File f = new File(file);
					f.delete();
				}
			}
			catch (Exception e)
			{
				Logger.LogException("Utils::DeleteLastImage - thumb", e);
			}
		}
	}
	
    public static Camera GetCamera(Boolean inIsFront, RefObject<Integer> outCameraID)
    {
    	// Passes the inverted front/back camera preference along, so callers asking for the front
    	// camera get whichever camera that setting maps to.
    	return GetCamera(inIsFront, GenInfo.getInvertCameraFrontBack(), outCameraID);
    }
	
	/**
	 * Moves a file and resizes it if necessary.
	 */
	public static void MoveAndResizeImage(File inSrcFile, File inTrgFile, boolean inDeleteOriginal)
	{
		// Stays true unless a resize fully succeeds; if scaling throws, the plain move at the end
		// still puts the original in place.
		boolean defaultCopy = true;
		boolean shouldShrink = true;

		// resize the image:
		if (shouldShrink)
		{
			if (GenInfo.IsDebug())
			{
				Runtime rt = Runtime.getRuntime();
				long javaBytes = rt.totalMemory() - rt.freeMemory();

				long javaLimit = rt.maxMemory();

				Logger.AddDebugTrace("avail memory = %s limit = %s",
						Long.toString(javaBytes),
						Long.toString(javaLimit));
			}
			// Shrinking starts only when a limit is set (a negative limit turns it off) and the
			// file is larger than that limit.
			long currPicSize = inSrcFile.length();

			long maxPicSizeBytes = GenInfo.GetInstance().getMaxPicSizeBytes();
			if (maxPicSizeBytes >= 0 && currPicSize > maxPicSizeBytes)
			{
				try
				{
					// decode image

					if (GenInfo.getCameraImageSizeNew())
					{
						try
						{
							// The iterative scaler is tried first; any exception from it falls
							// back to the fixed-sample scaler on the same files.
							NewImageScale(inSrcFile, inTrgFile, maxPicSizeBytes, currPicSize);
						}
						catch (Exception e)
						{
							OldImageScale(inSrcFile, inTrgFile, maxPicSizeBytes, currPicSize);
							
						}
					} else
					{
						OldImageScale(inSrcFile, inTrgFile, maxPicSizeBytes, currPicSize);
					}

					// preserve the image orientation EXIF tag
					CopyImageOrientationExifTag(inSrcFile.getPath(), inTrgFile.getPath());
					// Bitmap re-encoding drops EXIF data, so the orientation tag was copied from
					// the source above before this point.
					defaultCopy = false;

					if (inDeleteOriginal)
					{
						// On the resize path the source is deleted only on request; on the move
						// path MoveFile handles it.
						inSrcFile.delete();
					}

				}
				catch (OutOfMemoryError ome)
				{
					Logger.LogException("MoveAndResizeImage OOM", ome);
				}
				catch (FileNotFoundException e)
				{
					Logger.LogException("MoveAndResizeImage", e);
				}
				catch (IOException e)
				{
					Logger.LogException("MoveAndResizeImage", e);
				}
				catch (Exception e)
				{
					Logger.LogException("MoveAndResizeImage", e);
				}
			}
		}

		if (defaultCopy)
		{
			FileManagerBase.MoveFile(inSrcFile, inTrgFile);
		}
	}
		
	/**
	 * Re-encodes the source at shrinking dimensions until the written JPEG is no larger than
	 * maxPicSizeBytes. Each pass overwrites inTrgFile, and the source bitmap is decoded once and
	 * reused by later passes.
	 */
	private static void NewImageScale(File inSrcFile, File inTrgFile, long maxPicSizeBytes, long currPicSize) throws Exception
	{
		Bitmap srcBitmap = null;				
		Bitmap finalB = null;
		// Lowered by 0.5 at the top of each pass, so the first pass divides by 2.5, then 2.0, 1.5
		// and 1.0, cutting the dimensions harder on each retry.
		float refactor = 3;
		
		RefObject<Integer> outRealWidth = new RefObject<Integer>(null);
		RefObject<Integer> outRealHeight = new RefObject<Integer>(null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth/outHeight without loading pixels; these dimensions
		// are the base for every pass.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inSrcFile.getAbsolutePath(), options);
		
		long newPicSize;
		// loop until short enough
		do
		{
			refactor -= 0.5f;
			try
			{
				// Scale applied to each side. Example with max 1,000,000 and current 4,000,000
				// bytes: ratio 0.25, (1 - 0.25) / 2.5 = 0.3, factor 0.7; the next passes give
				// 0.625, 0.5 and 0.25.
				float sizeFactor = 1.0f - ((1.0f - (float)maxPicSizeBytes / (float)currPicSize) / refactor);
				
				int sizeW = (int)(options.outWidth * sizeFactor);
				int sizeH = (int)(options.outHeight * sizeFactor);
					
				// get original bitmap from file
				if (srcBitmap == null) srcBitmap = UIHelperBase.DecodeSampledBitmapForSize(null, null, inSrcFile.getAbsolutePath(), sizeW, sizeH, outRealWidth, outRealHeight);
	
				FileOutputStream out = null;
				try
				{
					finalB = Bitmap.createScaledBitmap(srcBitmap, sizeW, sizeH, false);
	
					out = new FileOutputStream(inTrgFile);
					finalB.compress(Bitmap.CompressFormat.JPEG, 91 /* quality */, out);
				}
				finally
				{
					if (out != null)
					{
						out.close();
					}
	
					if (finalB != null)
					{
						// Only the scaled copy is recycled here; srcBitmap must survive for the
						// next pass.
						finalB.recycle();
					}
				}
	
				newPicSize = inTrgFile.length();
			}
			catch (Throwable e)
			{
				// On failure the source bitmap is freed before rethrowing, so MoveAndResizeImage
				// can fall back to the old scaler without holding the memory.
				if (srcBitmap != null)
				{
					srcBitmap.recycle();
				}
				throw e;
			}
		} while (newPicSize > maxPicSizeBytes);

		if (srcBitmap != null)
		{
			srcBitmap.recycle();
		}
	}

	/**
	 * Single-pass shrink that decodes at a subsampling level picked from the ratio of allowed to
	 * current size, then writes JPEG at quality 91. The output size is not checked afterwards.
	 */
	private static void OldImageScale(File inSrcFile, File inTrgFile, long maxPicSizeBytes, long currPicSize) throws Exception
	{
		BitmapFactory.Options o = new BitmapFactory.Options();

		// Example: 1,000,000 allowed of 4,000,000 gives 0.25, which falls in the above-0.21 band
		// and selects inSampleSize 4 (a quarter of each side).
		float sizeFactor = (float)maxPicSizeBytes / (float)currPicSize;

		o.inSampleSize = 1;
		if (sizeFactor > 0.35f)
		{
			o.inSampleSize = 2;
		}
		else if (sizeFactor > 0.26f)
		{
			o.inSampleSize = 3;
		}
		else if (sizeFactor > 0.21f)
		{
			o.inSampleSize = 4;
		}
		else if (sizeFactor > 0.17f)
		{
			o.inSampleSize = 5;
		}
		else if (sizeFactor > 0.13f)
		{
			o.inSampleSize = 6;
		}
		else
		{
			o.inSampleSize = 8;
		}

		Bitmap finalB = null;
		finalB = BitmapFactory.decodeFile(inSrcFile.getAbsolutePath(), o);

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(inTrgFile);

			finalB.compress(Bitmap.CompressFormat.JPEG, 91 /* quality */, out);

		}
		finally
		{
			if (out != null)
			{
				out.close();
			}

			if (finalB != null)
			{
				finalB.recycle();
			}
		}
	}

	static
	{
		// Anonymous subclasses with instance initializers configure the final static paints once,
		// when the class loads.
		sPaint = new Paint()
		{
			{
				setColor(Color.WHITE);
				setTextSize(16);
				setAntiAlias(true);
			}
		};
		
		sStrokePaint = new Paint()
		{
			{
				setColor(Color.BLACK);
				setTextSize(16);
				setStyle(Paint.Style.STROKE);
				setStrokeWidth(2);
				setAntiAlias(true);
			}
		};
	}


	/**
	 * Sets the custom title.
	 */
	public static void SetCustomTitle(Activity inActivity)
	{
		// No title and no survey: the GPS indicator is still added when its holder exists.
		SetCustomTitle(inActivity, null, (AndroidSurvey)null);
	}

	/**
	 * Sets the custom title.
	 */
	public static void SetCustomTitle(Activity inActivity, String inTitle, AndroidSurvey inSurvey)
	{
		// Delegates to the instance method with the logic survey, then adds the location status
		// view. The indicator is skipped only when the survey hides its top banner.
		getInstance().SetCustomTitle(inActivity, inTitle, inSurvey == null ? null : inSurvey.getSurvey());

		// add the GPS Location Services status indicator
		LinearLayout gpsIndicatorHolder = (LinearLayout)inActivity.findViewById(R.id.LocationServicesStatusHolder);
		if (gpsIndicatorHolder != null && (inSurvey == null || !inSurvey.getSurvey().getHideSurveyTopBanner()))
		{
			gpsIndicatorHolder.addView(new LocationServicesStatusIndicator(inActivity, inSurvey));
		}
	}

	/**
	 * Adds images watermarks.
	 */
	public static File AddImageWatermarks(File inImage, ExecuteEngine inAndroidSurvey, String inAdditionalText) 
	{
		// Returned as-is unless the image is re-saved under a new .png name in the fallback branch
		// below.
		File retVal = inImage;
		if (AttachmentTypeHandler.GetAttachemntType(Utils.GetExtension(inImage.getAbsolutePath())) == eAttachmentType.Picture)
		{
			// Runs only when there is at least one line to draw: caller text or any of the
			// survey's date, subject or organization options.
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inAdditionalText) || 
				inAndroidSurvey.getSurvey().getWatermarkPicturesWithDateAndTime() ||
				inAndroidSurvey.getSurvey().getWatermarkPicturesWithSubjectDetails() ||
			    inAndroidSurvey.getSurvey().getWatermarkPicturesWithOrganizationName())
			{
				Bitmap bitmap = null;
				try
				{
					if (inImage.exists() && inImage.length() > 0) //to prevent crash on missing file
					{
						// A mutable bitmap is needed because a Canvas cannot be built on an
						// immutable one; a null or immutable result skips drawing and saving.
						bitmap = decodeMutableBitmapFromFile(inImage.getPath());
						if (bitmap != null && bitmap.isMutable()) // if not - error decoding bitmap
						{
							Canvas canvas = new Canvas(bitmap);
	
							// Lines stack upward from 20 pixels above the bottom edge, 25 pixels
							// apart, in this order: caller text, date, subject details,
							// organization name.
							int yLoc = canvas.getHeight() - 20;
	
							if (!DotNetToJavaStringHelper.isNullOrEmpty(inAdditionalText))
							{
								canvas.drawText(inAdditionalText, 20, yLoc, sStrokePaint);
								canvas.drawText(inAdditionalText, 20, yLoc, sPaint);
								yLoc -= 25;
							}
	
							if (inAndroidSurvey.getSurvey().getWatermarkPicturesWithDateAndTime())
							{
								String date = (new Date()).toString();
								canvas.drawText(date, 20, yLoc, sStrokePaint);
								canvas.drawText(date, 20, yLoc, sPaint);
								yLoc -= 25;
							}
	
							if (inAndroidSurvey.getSurvey().getWatermarkPicturesWithSubjectDetails())
							{
								// Subject line is the current subject's display index, a dash,
								// then the survey name.
								String details = String.format("%1$s - %2$s", inAndroidSurvey.getCurrentSubject().GetDisplayDeviceIndex(), inAndroidSurvey.getSurvey().mName);
								canvas.drawText(details, 20, yLoc, sStrokePaint);
								canvas.drawText(details, 20, yLoc, sPaint);
								yLoc -= 25;
							}
	
							if (inAndroidSurvey.getSurvey().getWatermarkPicturesWithOrganizationName())
							{
								canvas.drawText(UILogic.GetInstance().GetOrgName(), 20, yLoc, sStrokePaint);
								canvas.drawText(UILogic.GetInstance().GetOrgName(), 20, yLoc, sPaint);
							}
	
							String ext = toUpperInvariant(GetExtension(inImage.getAbsolutePath()));
							if (DotNetToJavaStringHelper.stringsEqual(ext, ".JPEG") || DotNetToJavaStringHelper.stringsEqual(ext, ".JPG"))
							{
								FileOutputStream outputStream = new FileOutputStream(retVal);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 91 /*quality*/, outputStream);
								outputStream.flush();
								outputStream.close();
							}
							else if (DotNetToJavaStringHelper.stringsEqual(ext, ".PNG"))
							{
								FileOutputStream outputStream = new FileOutputStream(retVal);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
								outputStream.flush();
								outputStream.close();
							}
							else
							{
								// Other picture extensions are written as a PNG beside the
								// original, the original is removed and the new file is returned,
								// so callers must use the returned path.
								File retValOption = new File(GetFileNameWithoutExt(inImage.getAbsolutePath()) + ".png");
								FileOutputStream outputStream = new FileOutputStream(retValOption);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
								outputStream.flush();
								outputStream.close();
	
								retVal.deleteOnExit();
								retVal.delete();
								retVal = retValOption;
							}
						}
					}
					else
					{
						inAndroidSurvey.DoEmulatorMessage(String.format("Error, trying to add a watermark to an empty file, Path[%1$s]", inImage.getAbsoluteFile()));
						// Empty or missing file: reports it through the engine's message call and
						// returns the input file unchanged.
						return retVal;
					}
				}
				catch (Exception ex)
				{
					inAndroidSurvey.DoEmulatorMessage(String.format("Exception adding watermarks, Exception[%1$s]", GetException(ex)));
				}
				finally
				{
					if (bitmap != null)
					{
						// Recycled on every path, including after save failures, because the
						// decoded full-size bitmap holds a lot of memory.
						bitmap.recycle();
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Adds the watermarks and handles all processing (rotation, resize etc.) of a new image.
	 */
	public static File HandleCapturedImage(AndroidSurvey inAndroidSurvey, File inImageFile, int inRotation, ExecuteQuestion inQuestion, StringBuilder ioExtraInfo) throws Exception
	{
		// Order: move and shrink into the subject folder first (this deletes the capture), then
		// watermark, then add GPS and orientation tags to the resulting file.
		long originalSize = inImageFile.length();
		
		// New .jpg name in the current subject's attachment folder; the resized or moved capture
		// lands here.
		final File dstFile = FileManager.GetInstance().GetSbjAttachFile(".jpg");
		MoveAndResizeImage(inImageFile, dstFile, true /* delete original */);

		String waterMark = null;
		try
		{
			// With no question given, the survey's pending attachment question is used so user
			// logic can still see a question index.
			if (inQuestion == null)
			{
				// If no question, try to get the attachment(left over)
				inQuestion = inAndroidSurvey.GetAttachmentQuestion();
			}
			
			// User logic may supply extra watermark text; -1 is passed as the index when no
			// question is known. Exceptions are swallowed, leaving waterMark null so only the
			// survey-configured lines are drawn.
			waterMark = inAndroidSurvey.getUserLogic().OnGetImageWatermark(inQuestion != null ? inQuestion.getmIdx() : -1, dstFile.getPath(), dstFile.getName());
		}
		catch (Exception e)
		{
		}
		
		// Must run after the move and resize: it re-encodes the file, which would drop EXIF tags
		// written earlier, and may return a different file.
		File retVal = AddImageWatermarks(dstFile, inAndroidSurvey, waterMark);

		// Best effort; the result is ignored, so a missing fix leaves the image without GPS tags.
		TrySetGPSLocationToJPG(retVal.getPath());

		// -1 means no rotation is known, so no orientation tag is written.
		if (inRotation != -1)
			SetImageOrientationExifTag(retVal.getPath(), inRotation);
		
		// Appends the before and after sizes to the caller's diagnostic text.
		ioExtraInfo.append(String.format(" Original Size[%1$s)], Handled Size[%2$s]", 
				GetFileSizeString(originalSize),
				GetFileSizeString(retVal.length())));

		return retVal;
	}

	/**
	 * Moves a captured recording into the subject attachments folder.
	 */
	public static File HandleCapturedRecording(File inVideoFile, RefObject<String> outInfo)
	{
		// Stays null only for an empty recording or an IOException; after a failed move it still
		// holds the target path that was not written.
		File retVal = null;
		outInfo.argvalue = "";
		
		try
		{
			// A zero-length recording is deleted rather than stored, and the caller gets null with
			// "Empty File".
			if (inVideoFile.length() > 0)
			{
				//move the file to the Survey folder and delete the other file
				retVal = FileManager.GetInstance().GetSbjAttachFile(".3gp");
				// Moves the recording into the subject's attachment folder under a new .3gp name.
				if (FileManager.MoveFile(inVideoFile, retVal))
				{
					outInfo.argvalue = "File Moved Successfully";
				}
				else
				{
					outInfo.argvalue = "Cannot move file";
					Logger.LogError("Utils::HandleCapturedRecording could not move file:  " + inVideoFile.getAbsolutePath());
				}
			}
			else // empty file - do not handle
			{
				outInfo.argvalue = "Empty File";
				inVideoFile.delete();
			}
		}
		catch (IOException e1)
		{				
			outInfo.argvalue = "Exception in HandleCapturedRecording";
			Logger.LogError("Utils::HandleCapturedRecording Exception[%1$s] ", GetException(e1));
		}

		return retVal;
	}

	/**
	 * Take a screenshot.
	 */
	public static void TakeScreenshot(View inRootView, final String inFilePath, boolean inIncludeDetails)
	{
		// Remembered so the view's own background can be put back in the finally block after the
		// temporary white fill.
		Drawable savedBkg = null;
		try
		{
			Bitmap bitmap = null;
			try
			{
				Canvas toDraw = null;

				if (inRootView == null)
				{
					// Without a view the capture is a blank 400x150 bitmap, which only makes sense
					// with inIncludeDetails drawing text on it.
					bitmap = Bitmap.createBitmap(400, 150, Bitmap.Config.RGB_565);
					toDraw = new Canvas(bitmap);
				}
				else
				{
					savedBkg = inRootView.getBackground();
					// White backing so transparent areas of the view come out white in the opaque
					// capture.
					inRootView.setBackgroundColor(android.graphics.Color.WHITE);
		
					inRootView.setDrawingCacheEnabled(true);
					if (inRootView.getDrawingCache() != null)
					{
						// Copies the drawing cache because the cache bitmap belongs to the view
						// and goes away when caching is turned off below.
						bitmap = Bitmap.createBitmap(inRootView.getDrawingCache());
						toDraw = new Canvas(bitmap);
					}
					else if (inRootView.getMeasuredHeight() > 0 && inRootView.getMeasuredWidth() > 0)
					{
						// When no cache is available, the view draws itself into a bitmap of its
						// measured size; an unmeasured view leaves bitmap null and nothing is
						// saved.
						bitmap = Bitmap.createBitmap(inRootView.getMeasuredWidth(), inRootView.getMeasuredHeight(), Bitmap.Config.RGB_565);
						toDraw = new Canvas(bitmap);
						inRootView.draw(toDraw);
					}

					inRootView.setDrawingCacheEnabled(false);
				}
				
				if (toDraw != null && bitmap != null)
				{
					if (bitmap.getHeight() > 640 && bitmap.getWidth() > 640)
					{
						// scale down so the shorter side is 640
						
						float refactor = Math.max(640f / (float)bitmap.getHeight(), 640f / (float)bitmap.getWidth());
						Matrix matrix = new Matrix();
						matrix.postScale(refactor, refactor);
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						bitmap = bitmap2;
						toDraw = new Canvas(bitmap);
					}
	
					if (inIncludeDetails)
					{
						int yLoc = toDraw.getHeight() - 20;
	
						// Detail lines stack upward from the bottom: timestamp, current survey ID,
						// surveyor name, organization name; "N/A" stands in when no survey or
						// surveyor is set.
						String date = XMLConvert.DateToString(new Date());
						toDraw.drawText(date, 20, yLoc, sStrokePaint);
						toDraw.drawText(date, 20, yLoc, sPaint);
						yLoc -= 25;
	
						String info = UILogic.GetInstance().GetCurrSurvey() != null ? UILogic.GetInstance().GetCurrSurvey().getSurvey().getID().toString() : "N/A";
						toDraw.drawText(info, 20, yLoc, sStrokePaint);
						toDraw.drawText(info, 20, yLoc, sPaint);
						yLoc -= 25;
	
						info = UILogic.GetInstance().GetSurveyor() != null ? UILogic.GetInstance().GetSurveyor().getName() : "N/A";
						toDraw.drawText(info, 20, yLoc, sStrokePaint);
						toDraw.drawText(info, 20, yLoc, sPaint);
						yLoc -= 25;
	
						String orgName = UILogic.GetInstance().GetOrgName();
						toDraw.drawText(orgName, 20, yLoc, sStrokePaint);
						toDraw.drawText(orgName, 20, yLoc, sPaint);
					}

					FileOutputStream outputStream = new FileOutputStream(new File(inFilePath));
					// JPEG at quality 75 regardless of the extension of inFilePath.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75 /*quality*/, outputStream);
					outputStream.flush();
					outputStream.close();
				}
			}
			catch(Throwable e)
			{
				// Any failure, including out-of-memory, is only traced, so callers get no signal
				// that the file was not written.
				Logger.AddDebugTrace("Utils::TakeScreenshot, Exception[%1$s]", GetException(e));
			}
		}
		finally
		{
			if (inRootView != null && savedBkg != null)
			{
				// Restores the original background even when the capture failed.
				inRootView.setBackground(savedBkg);
			}
		}
	}
	
    /**
     * Html.ImageGetter that resolves img sources for a question's HTML. Html calls getDrawable
     * once per image in document order, so this object keeps a running index across calls for
     * placeholder sources.
     */
    public static class ImageParser implements Html.ImageGetter 
    {
    	/**
    	 * Prefixes are matched against the lowercased source, so they must stay lowercase.
    	 */
    	private final static String kAttachmentURLPlaceHolderPrefix = "dblstgatcph://"; // special 'get next' ID 
    	private final static String kAttachmentURLPrefix = "dblstgatc://"; 
        private Context mContext;
        private ExecuteQuestion mQuestion;
        private ImageLoadedCallback mCallback;
        private IAnswer mAnswer;
        
        /**
         * Position of the next placeholder image; advanced on each placeholder call and wrapped by
         * mImagePlaceholderCount.
         */
        private int mImagePlaceholderIndex;
        private int mImagePlaceholderCount;
        /**
         * Built lazily on first placeholder use and then reused for the life of this parser.
         */
        private ArrayList<AttachViewData> mCachedQuestionAttachments = null;
        
        public ImageParser(Context ctx, ExecuteQuestion inQuestion, IAnswer inAnswer, ImageLoadedCallback inCallback)
        {
        	mContext = ctx;
        	mCallback = inCallback;
        	mQuestion = inQuestion;
        	mAnswer = inAnswer;
        }
        
        /**
         * Counts placeholder occurrences in the question's display text and collects its picture
         * attachments, in the order UILogic returns them, for placeholders to draw from. Returns
         * null only when the display text cannot be read.
         */
        private ArrayList<AttachViewData> getCachedQuestionAttachments() 
        {
        	if (mCachedQuestionAttachments == null)
        	{
            	String html;
            	try
            	{
            		// Highlighted-text questions keep their HTML in the pre-text, so that is what
            		// gets scanned for placeholders.
            		if (mQuestion.getLogicQuestion().getRenderAsTextHighlighting())
            		{
            			html = mQuestion.getTextHighlightingFinalPreText().toLowerCase();
            		}
            		else
            		{
            			html = mQuestion.getFinalDisplayText().toLowerCase();
            		}
            	}
            	catch(Exception e)
            	{
            		try
    				{
    	        		// Fallback text is not lowercased, so placeholders written with capitals
    	        		// in it are not counted.
    	        		html = mQuestion.getFinalDisplayText();
    				}
    				catch (Exception e1) 
    				{
    					return null;
    				}
            	}
            	
            	try
            	{
    	        	// get how many ph we've got
    	        	int phCounter = -kAttachmentURLPlaceHolderPrefix.length();
    	        	mImagePlaceholderIndex = mImagePlaceholderCount = 0;
    	        	// Starting at minus the prefix length makes the first search begin at index 0;
    	        	// each match moves the search past that prefix. Text with two placeholders
    	        	// gives a count of 2.
    	        	while ((phCounter = html.indexOf(kAttachmentURLPlaceHolderPrefix, phCounter + kAttachmentURLPlaceHolderPrefix.length())) >= 0)
    	        	{
    	        		mImagePlaceholderCount++;
    	        	}
    	        	
    	        	mCachedQuestionAttachments = new ArrayList<AttachViewData>();
    	        	// Only picture attachments are kept, so placeholders map onto image
    	        	// attachments only.
    	        	for (AttachViewData item : UILogic.GetQuestionAttachments(mQuestion, mQuestion.getLogicQuestion().getSurvey()))
    				{
    					if (item != null && item.GetViewerType() == eViewerType.Picture)
    					{
    						mCachedQuestionAttachments.add(item);
    					}
    				}
            	}
	    		catch (Exception e1) 
	    		{
	    		}
        	}
        	
        	return mCachedQuestionAttachments;
        }

        public Drawable getDrawable(String source) 
        {
        	Drawable retVal = null;
        	// Original-case copy kept for the web and base64 branches.
        	String orig = source;
        	
        	try
        	{
        		// The source is lowercased for prefix matching. The base64 and http branches use
        		// orig instead, because base64 data and URLs are case-sensitive.
        		source = source.toLowerCase();
        	}
        	catch (Exception e) 
        	{
			}
        	
        	String attachPath = null;

        	try
        	{
        		if (source.startsWith("http"))
        		{
	        		// Returns an empty URLDrawable at once; the download runs in the background
	        		// and fills it later.
	        		URLDrawable urlDrawable = new URLDrawable();
	                retVal = urlDrawable;
	                // get the actual source
	                ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable, this);
	                asyncTask.execute(orig);
        		}
        		else if (source.startsWith(kAttachmentURLPrefix))
        		{
        			// The rest of the source after the prefix is parsed as the attachment's Guid;
        			// only picture attachments of the survey are resolved to a local path.
        			Guid guid = new Guid(source.substring(kAttachmentURLPrefix.length()));
        			Attachment att = mQuestion.getLogicQuestion().getSurvey().getAttachments().GetAttachment(guid);
        			if (att != null && att.getType() == eSurveyAttachmentType.Picture)
        			{
        				// find the attachment by ID
        				attachPath = AttachmentManager.GetInstance().GetAttachment(guid, mQuestion.getLogicQuestion().getSurvey());
        			}
        		}
        		else if (source.startsWith(kAttachmentURLPlaceHolderPrefix))
        		{
        			// if we have an answer, get the attachment belonging to it ...
        			if (mAnswer != null)
        			{
        				// Answer rows and topic rows keep separate attachment arrays; the answer's
        				// index picks its entry, and an index past the end leaves no image.
        				STGAttachmentItem[] attItems = mAnswer.getIsAnswer() ? ((AndroidQuestion)mQuestion).getHtmlAnswersAttachments() : ((AndroidQuestion)mQuestion).getHtmlTopicsAttachments();
        				if (attItems != null && mAnswer.getIndex() < attItems.length)
        				{
        					AttachViewData item = UILogic.AttachViewDataCreate(mQuestion, attItems[mAnswer.getIndex()]);
        					attachPath = item.GetFileName();
        				}
        			}
        			else // go by mImagePlaceholderIndex
        			{
	        			// will use the next attachment of the getCachedQuestionAttachments
	        			if (getCachedQuestionAttachments() != null)
	        			{
	        				// Wraps the running index so repeated renders reuse the same images.
	        				// Example with 3 placeholders and 2 cached pictures: calls map to 0,
	        				// 1, then 2 (no image), then 0 again.
	        				mImagePlaceholderIndex = mImagePlaceholderIndex % mImagePlaceholderCount;
	        				if (mImagePlaceholderIndex < getCachedQuestionAttachments().size())
	        				{
	        					attachPath = getCachedQuestionAttachments().get(mImagePlaceholderIndex).GetFileName();
	        				}
	        				
	        				mImagePlaceholderIndex++;
	        			}
        			}
        		}
        		else if (orig.startsWith("data:image/jpeg;base64,"))
        		{
        			// Skips past the last "base64," marker (7 characters) to reach the encoded
        			// payload.
        			String encodedImage = orig.substring(orig.lastIndexOf("base64,") + 7);
        			byte[] decodedString = Base64.decode(encodedImage);
        			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    				decodedByte.setDensity(0); // force no scaling
        			retVal = new BitmapDrawable(decodedByte);
        			// Html needs explicit bounds to lay out an inline image; the intrinsic size is
        			// used.
        			retVal.setBounds(new Rect(0, 0, retVal.getIntrinsicWidth(), retVal.getIntrinsicHeight()));
        		}

        		if (!DotNetToJavaStringHelper.isNullOrEmpty(attachPath))
        		{
	        		File f = new File(attachPath);
					if (f.exists())
					{
						// Local attachment files go through the shared image loader; -1 is passed
						// instead of 0 when the survey turns off Android image scaling.
						retVal = UIHelper.GetImageAdvanced(mContext, mQuestion.getEngine(), mQuestion.getLogicQuestion(), f.getAbsolutePath(), false, (mQuestion.getLogicQuestion().getSurvey().getDoNotScaleAndroidImages() ? -1 : 0), true);
						retVal.setBounds(new Rect(0, 0, retVal.getIntrinsicWidth(), retVal.getIntrinsicHeight()));
					}
        		}        		
        	} 
        	catch(Exception e)
        	{
			}

            // Null when nothing matched or any step threw, since all exceptions are swallowed
            // above.
            return retVal;
        }

        /**
         * Placeholder handed to Html before a web image arrives; it draws nothing until the task
         * sets the wrapped drawable.
         */
        public static class URLDrawable extends BitmapDrawable 
        {
            protected Drawable drawable;

            @Override
            public void draw(Canvas canvas) 
            {
            	if (drawable != null)
            	{
            		drawable.draw(canvas);
            	}
            }
        }

        public static class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> 
        {
            URLDrawable urlDrawable;
            ImageParser mIParser;

            /**
             * Holds the parser to reach its context, question and callback once loading finishes.
             */
            public ImageGetterAsyncTask(URLDrawable d, ImageParser inParser) {
                this.urlDrawable = d;
                mIParser = inParser;
            }

            @Override
            protected Drawable doInBackground(String... params) 
            {
                String source = params[0];
                return fetchDrawable(source);
            }

            @Override
            protected void onPostExecute(Drawable result) 
            {
                // A failed download leaves the placeholder empty with no callback.
                if (result != null)
                {
	                // Bounds are set on the placeholder itself because it is the object already
	                // laid out in the text.
	                urlDrawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(), 0 + result.getIntrinsicHeight());
	                urlDrawable.drawable = result;

                	if (mIParser.mCallback != null)
                	{
                		// Lets the host re-render or re-measure its text now that the real size is
                		// known.
                		mIParser.mCallback.OnImageLoaded(result);
                	}
                }
            }

            /**
             * Runs on the background thread: downloads the URL into a cache temp file, then loads
             * it with the shared image loader without question context when there is no question.
             * Any exception returns null.
             */
            public Drawable fetchDrawable(String urlString) 
            {
                Drawable drawable = null;
                try 
                {
                    URL aURL = new URL(urlString);
                    URLConnection conn = aURL.openConnection();
                    conn.connect();
                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    
                    final File file = new File(FileManager.GetInstance().GetCacheTempFilePath());
                    
                    FileOutputStream output = new FileOutputStream(file);
                    copy(bis, output);
                    output.close();

                    IEngine engine = null;
                    Question ques = null;
                    if (mIParser.mQuestion != null)
                    {
                    	engine = mIParser.mQuestion.getEngine();
                    	ques = mIParser.mQuestion.getLogicQuestion();
                    }
                    
                    drawable = UIHelper.GetImageAdvanced(mIParser.mContext, engine, ques, file.getAbsolutePath(), false, 0);
            		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } 
                catch (Exception e) 
                {
                    return null;
                }
                
                return drawable;
            }
        }
    }
}
