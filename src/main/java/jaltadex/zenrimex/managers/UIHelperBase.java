/*
 * Static Android UI helpers that lock and release screen orientation, wrap state-list drawables in
 * TransSLD, open an attachment copy in an outside viewer, and decode images. Image loading starts
 * at the GetImageAdvanced overloads, which all funnel into the full form. That form runs either
 * the sampled path (GetImageFromPath, DecodeSampledBitmap, DecodeSampledBitmapForSize,
 * CalculateInSampleSize, then a density is set) or the legacy decodeFile with a density
 * multiplier. The original image size comes back through RefObject out parameters. The class keeps
 * no mutable state, only two size constants.
 */
package jaltadex.zenrimex.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.renderers.SampledBitmap;
import jaltadex.zenrimex.android.renderers.TransSLD;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UIHelperBase {
    /**
     * Default longest-side limit in pixels for the legacy decodeFile when it is given a size of 0
     * or -1, before multiplying by the density multiplier.
     */
    public final static int IMAGE_MAX_SIZE = 720;
    /**
     * The same default limit, used instead when the legacy decoder is asked for a thumbnail.
     */
    public final static int IMAGE_MAX_SIZE_THUMBNAIL = 256;

    // ============================================================================
    @SuppressWarnings("deprecation")
    public static void LockOrientationToCurrent(Activity inActivity) {
        // Display.getRotation exists from API 8 on, so older devices are left unlocked.
        if (Build.VERSION.SDK_INT >= 8) {
            Display display = ((WindowManager) inActivity
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            // determine whether the device's natural orientation is landscape
            boolean IsLandscape;
            // At 90 or 270 degrees the reported size is swapped, so a taller-than-wide display
            // means the natural orientation is landscape. For example, a 1280x800 tablet turned 90
            // degrees reports 800x1280 and gives IsLandscape true.
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    if (display.getHeight() > display.getWidth()) {
                        IsLandscape = true;
                        break;
                    }
                    IsLandscape = false;
                    break;
                default:
                    if (display.getWidth() > display.getHeight()) {
                        IsLandscape = true;
                        break;
                    }
                    IsLandscape = false;
                    break;
            }
            int orientation = 0;
            // Maps rotation plus natural orientation to a fixed request. A natural-portrait phone
            // at 90 gets LANDSCAPE and at 270 (default branch) REVERSE_LANDSCAPE, while a
            // natural-landscape tablet at 90 gets REVERSE_PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    if (IsLandscape)
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    else
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    if (IsLandscape)
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    else
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    if (IsLandscape)
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    if (IsLandscape)
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    else
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }

            // The request holds until UnlockOrientation or another setRequestedOrientation call
            // replaces it.
            inActivity.setRequestedOrientation(orientation);
        }


    }

    // ============================================================================
    public static void UnlockOrientation(Activity inActivity) {
        // UNSPECIFIED hands the choice back to the system, undoing LockOrientationToCurrent.
        inActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // ==================================================================================
    public static void ConvertToTransSLD(View inView) {

        // When the view is equal to null, return.
        if (inView == null) {
            return;
        }

        // Check to see if we are suppressing all the ButtonEffects.
        // When the value is false, return.
        if (GenInfoBase.GetInstance().getUseButtonEffects() == false) {
            return;
        }

        // Radio buttons and check boxes get their button drawable replaced.
        if (inView instanceof CompoundButton) {

            CompoundButton cb = (CompoundButton) inView;

            // RadioButton is itself a CompoundButton, so it is tested first; every other
            // CompoundButton gets the check box drawable.
            if (cb instanceof RadioButton) {
                cb.setButtonDrawable(new TransSLD(
                        (StateListDrawable) inView.getResources().getDrawable(R.drawable.radio_button), false, true, true));
            } else {
                cb.setButtonDrawable(new TransSLD(
                        (StateListDrawable) inView.getResources().getDrawable(R.drawable.check_box), false, true, true));
            }

        } else if (!(inView instanceof CheckedTextView)) {
            // When the view is not of CheckedTextView, AND
            // we have a background AND
            // we do not already have a TransSLD AND
            // the background is of type StateListDrawable
            // then convert the background to TransSLD.

            if (inView.getBackground() != null && !(inView.getBackground() instanceof TransSLD)
                    && inView.getBackground() instanceof StateListDrawable) {
                inView.setBackgroundDrawable(new TransSLD((StateListDrawable) inView.getBackground(), false, false, true));
            }

        }
    }

    // ============================================================================
    public static void ShowRunProcessAttachment(IEngine inActivity, String inName, String inPath) {
        // Declared outside the try so the catch block can delete a partly made temp file.
        File temp = null;
        try {
            // copy the file to temp
            temp = FileManagerBase.GetInstance().GetPublicFile("tmp", Utils.GetExtension(inName));
            // When the copy fails, no viewer is started.
            if (FileManagerBase.CopyFile(inPath, temp.getAbsolutePath())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri uri = FileManagerBase.GetInstance().GetPublicFileAccessUri(intent, temp, false);

                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimetype == null) {
                    mimetype = "*/*";
                }
                intent.setDataAndType(uri, mimetype);
                // using ActivityResult to make sure the do the cleanup
                // right after the file is closed
                inActivity.DoStartActivity(intent, new IntentResultRunnable() {

                    @Override
                    public void OnResult(int requestCode, int resultCode, Intent intent, boolean inOK,
                            Object inParam) {
                        // Only deletes when the returned parameter is a File.
                        if (inParam != null && inParam instanceof File) {
                            ((File) inParam).delete();
                        }

                    }
                }, temp, null);
            }
        } catch (Exception ex) {

            // Any exception while copying or launching is swallowed after removing the temp copy,
            // so the caller gets no failure signal.
            if (temp != null) {
                temp.delete();
            }
        }
    }

    // ============================================================================
    public static boolean IsLandscape(Context inContext) {
        // Reflects the current configuration, unlike the natural-orientation check in
        // LockOrientationToCurrent.
        return inContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    // ============================================================================
    private static float GetImageSizeMultiplierLegacy(Context inContext) {
        DisplayMetrics displayMetrics = inContext.getResources().getDisplayMetrics();
        float drawableMultiplier = Float.parseFloat(inContext.getResources().getString(R.string.drawableMultiplier));
        // Scales from the 160 dpi baseline and then by a tunable resource factor. For example,
        // densityDpi 320 with drawableMultiplier 1.5 gives 2 * 1.5 = 3.0.
        float multiplier = ((float) displayMetrics.densityDpi / 160.0f) * drawableMultiplier;
        return multiplier;
    }

    private static int GetImageFixedDensity(Context inContext, Bitmap inBitmap) {
        int fixedDensity = 160;

        DisplayMetrics displayMetrics = inContext.getResources().getDisplayMetrics();

        // scale the density relative to a reference screen size of 1200 pixels
        final float magicNumber = (float) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 1200;
        // A longer screen side gives a lower density, and BitmapDrawable then draws the bitmap
        // larger. For example, 1920x1080 gives 1920/1200 = 1.6 and 160/1.6 = 100, while a
        // 1200-pixel screen keeps 160.
        fixedDensity = (int) (160 / magicNumber);

        return fixedDensity;
    }

    // ============================================================================
    private static BitmapDrawable GetImageFromPath(Context inContext, IEngine inEngine, Question inQuestion, String inPath,
                                                   int inMaxHeight, RefObject<Integer> outRealWidth, RefObject<Integer> outRealHeight) {

        BitmapDrawable img = null;
        Bitmap decodeFile = DecodeSampledBitmap(inContext, inEngine, inQuestion, inPath, inMaxHeight, outRealWidth,
                outRealHeight);
        if (decodeFile != null) {

            // Density 0 is Bitmap.DENSITY_NONE, so the drawable is shown at its pixel size with no
            // density scaling.
            if (inQuestion.getSurvey().getDoNotScaleAndroidImages()) {
                // no scaling
                decodeFile.setDensity(0);
                img = new BitmapDrawable(decodeFile);
            } else {
                int fixedDensity = GetImageFixedDensity(inContext, decodeFile);
                decodeFile.setDensity(fixedDensity);
                img = new BitmapDrawable(decodeFile);
            }

        } else {
            // On a failed decode the engine is told and a bundled placeholder is returned, so
            // callers still get a drawable here.
            inEngine.DoEmulatorMessage(inQuestion, "Failed to load image, using default");
            img = (BitmapDrawable) inContext.getResources().getDrawable(R.drawable.image_failed_to_load);
        }

        return img;
    }

    // ============================================================================
    public static BitmapDrawable GetImageAdvanced(Context inContext, IEngine inEngine, Question inQuestion, String inPath, boolean inIsThumbnail,
                                                  int inMaxSize) {
        // Defaults inOverrideBackWardsComp to false, so the survey setting decides the loading
        // path.
        return GetImageAdvanced(inContext, inEngine, inQuestion, inPath, inIsThumbnail, inMaxSize, false);
    }

    // ============================================================================
    public static BitmapDrawable GetImageAdvanced(Context inContext, IEngine inEngine, Question inQuestion, String inPath, boolean inIsThumbnail,
                                                  int inMaxSize, boolean inOverrideBackWardsComp) {
        // The original size is collected but not returned to this overload's caller.
        RefObject<Integer> outRealWidth = new RefObject<Integer>(null);
        RefObject<Integer> outRealHeight = new RefObject<Integer>(null);
        return GetImageAdvanced(inContext, inEngine, inQuestion, inPath, inIsThumbnail, inMaxSize, inOverrideBackWardsComp, outRealWidth, outRealHeight);
    }

    // ============================================================================
    public static BitmapDrawable GetImageAdvanced(Context inContext, IEngine inEngine, Question inQuestion, String inPath, boolean inIsThumbnail,
                                                  int inMaxSize, boolean inOverrideBackWardsComp, RefObject<Integer> outRealWidth,
                                                  RefObject<Integer> outRealHeight) {
        BitmapDrawable img = null;

        // reset out
        outRealHeight.argvalue = null;
        // Cleared up front because the legacy branch never writes them, so callers see null there.
        outRealWidth.argvalue = null;

        // The sampled path needs a question, because it reads the survey settings and reports
        // through the engine. The inIsThumbnail flag is not used on this path.
        if (inQuestion != null && (inOverrideBackWardsComp || inQuestion.getSurvey().getUseAdvancedImageLoading())) {
            img = GetImageFromPath(inContext, inEngine, inQuestion, inPath, inMaxSize, outRealWidth, outRealHeight);
        } else {
            // With no question the legacy path always uses the display-based multiplier.
            float multiplier = 0;
            if (inQuestion != null && inQuestion.getSurvey().getDoNotScaleAndroidImages()) {
                multiplier = 1;
            } else {
                multiplier = GetImageSizeMultiplierLegacy(inContext);
            }

            // A size of -1 turns off downscaling in decodeFile; any other size, including 0, lets
            // it sample down.
            img = new BitmapDrawable(decodeFile(new File(inPath), inIsThumbnail, inMaxSize, multiplier, inMaxSize == -1));
        }
        return img;
    }

    // ============================================================================
    private static int CalculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within both limits decode at full size with sample 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                // Doubling stops once either half dimension divided by the sample would no longer
                // exceed the request. For example, 4000x3000 with a 1000x1000 request has halves
                // 2000x1500; sample 1 passes and becomes 2, then 1000 > 1000 fails, so 2 is
                // returned and the image decodes to 2000x1500.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // ============================================================================
    public static SampledBitmap DecodeBitmap(Context inCtx, IEngine inEngine, Question inQuestion, String inPath) {

        RefObject<Integer> outRealWidth = new RefObject<Integer>(0);
        RefObject<Integer> outRealHeight = new RefObject<Integer>(0);

        // Forces the sampled path with max size 0. With an Activity context, 0 means a target of
        // twice the display size. If inQuestion is null the legacy path runs instead and the out
        // sizes stay null.
        BitmapDrawable drawable = GetImageAdvanced(inCtx, inEngine, inQuestion, inPath, false, 0, true, outRealWidth,
                outRealHeight);

        SampledBitmap result = new SampledBitmap();
        result.Bitmap = drawable.getBitmap();
        result.OriginalWidth = outRealWidth.argvalue;
        result.OriginalHeight = outRealHeight.argvalue;

        return result;
    }

    // ============================================================================
    public static Bitmap DecodeSampledBitmapForSize(IEngine inEngine, Question inQuestion, String inPath, Integer reqWidth, Integer reqHeight,
                                                    RefObject<Integer> outRealWidth, RefObject<Integer> outRealHeight) {
        Bitmap retVal = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample of 0 is treated by BitmapFactory as 1. When neither size is given, there is no
        // bounds pass, the out sizes are left as the caller set them, and the first attempt is at
        // full size.
        options.inSampleSize = 0;

        // First decode with inJustDecodeBounds=true to check dimensions
        if (reqHeight != null || reqWidth != null) {

            options.inJustDecodeBounds = true;
            // Bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(inPath, options);

            // get the original image size
            if (outRealWidth != null) {
                outRealWidth.argvalue = options.outWidth;
            }
            if (outRealHeight != null) {
                outRealHeight.argvalue = options.outHeight;
            }

            // Calculate inSampleSize
            if (reqHeight == null) {
                reqHeight = (int) (reqWidth * ((float) options.outWidth / (float) options.outHeight));
            }
            if (reqWidth == null) {
                // Keeps the aspect ratio from the height limit. For example, a 2000x1000 image
                // with reqHeight 500 gives reqWidth 500 * 2 = 1000.
                reqWidth = (int) (reqHeight * ((float) options.outWidth / (float) options.outHeight));
            }
            options.inSampleSize = CalculateInSampleSize(options, reqWidth, reqHeight);
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // have a loop: on out of memory, increase the sample rate
        while (retVal == null && options.inSampleSize <= 32) {
            try {
                retVal = BitmapFactory.decodeFile(inPath, options);
                if (retVal == null) {
                    if (inEngine != null) {
                        inEngine.DoEmulatorMessage(inQuestion,
                                String.format("Image cannot be loaded, incorrect format?, Path[%1$s], Sample[%2$s]", inPath,
                                        options.inSampleSize));
                    }
                    // retrying with the same sample rate will not help
                    break;
                }
            } catch (OutOfMemoryError inException) {
                retVal = null;
                if (inEngine != null) {
                    inEngine.DoEmulatorMessage(inQuestion,
                            String.format("OutOfMemoryError trying to allocate image, Path[%1$s], Sample[%2$s]", inPath,
                                    options.inSampleSize));
                }
                // increase the sample
                if (options.inSampleSize == 0) {
                    options.inSampleSize = 1;
                }
                options.inSampleSize *= 2;
            }

        }

        return retVal;
    }

    // ============================================================================
    private static Bitmap DecodeSampledBitmap(Context inContext, IEngine inEngine, Question inQuestion, String inPath, int inMaxHeight,
                                              RefObject<Integer> outRealWidth, RefObject<Integer> outRealHeight) {
        Bitmap retVal;

        // Max height 0 asks for twice the display in both directions, for example 2160x3840 on a
        // 1080x1920 display. A positive value limits only the height and derives the width. A
        // negative value or a non-Activity context decodes with no size limit.
        if (inContext instanceof Activity && inMaxHeight >= 0) {
            Display display = ((Activity) inContext).getWindowManager().getDefaultDisplay();
            retVal = DecodeSampledBitmapForSize(inEngine, inQuestion, inPath, inMaxHeight <= 0 ? (display.getWidth() * 2) : null,
                    inMaxHeight <= 0 ? (display.getHeight() * 2) : inMaxHeight, outRealWidth, outRealHeight);
        } else {
            retVal = DecodeSampledBitmapForSize(inEngine, inQuestion, inPath, null, null, outRealWidth, outRealHeight);
        }

        return retVal;
    }

    // ============================================================================
    /***
     * Legacy image decoder, kept for surveys without advanced image loading.
     */
    @Deprecated()
    private static Bitmap decodeFile(File inFile, boolean isThumbnail, int inSize, float inDensityMultiplier, boolean inDoNotScale) {
        Bitmap b = null;

        try {

            // Decode bounds for image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream inputStream = new FileInputStream(inFile.getAbsoluteFile());
            // With inJustDecodeBounds the decoder normally returns no bitmap; the recycle covers
            // the case where one is returned anyway.
            Bitmap tmp = BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            if (tmp != null) {
                tmp.recycle();
            }

            int scale = 0;

            // -1 becomes 0, so it picks up the default limit below; the separate inDoNotScale flag
            // is what skips sampling.
            if (inSize == -1) {
                // max size
                inSize = 0;
            }

            // Calculate ratio
            if (isThumbnail) {
                if (inSize == 0) {
                    inSize = (int) (IMAGE_MAX_SIZE_THUMBNAIL * inDensityMultiplier);
                }
            } else {
                if (inSize == 0) {
                    inSize = (int) (IMAGE_MAX_SIZE * inDensityMultiplier);
                }
            }

            if (!inDoNotScale) {
                if (o.outHeight > inSize || o.outWidth > inSize) {
                    // Picks the power of two nearest to the log base 0.5 of limit/longest side.
                    // For example, 720/2880 = 0.25 gives 2, so scale is 4 and the result is 720.
                    // But 720/2000 = 0.36 gives 1.47, which rounds to 1, so scale is 2 and the
                    // result of 1000 is still over the limit.
                    scale = (int) Math.pow(2, (int) Math.round(Math.log(inSize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log
                            (0.5)));
                }
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A scale left at 0, when no sampling was needed, is treated by BitmapFactory as 1.
            o2.inSampleSize = scale;

            inputStream = new FileInputStream(inFile.getAbsoluteFile());
            b = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();


            if (b != null) {
                if (inDensityMultiplier != -1.0f)
                // user wants the resample
                {
                    // Dividing the density by the multiplier makes the drawable draw that many
                    // times larger. For example, density 480 with multiplier 3 becomes 160, and
                    // multiplier 1 leaves it unchanged.
                    b.setDensity((int) (b.getDensity() / inDensityMultiplier));
                }
                if (GenInfoBase.IsDebug() && o2.inSampleSize != 0) {
                    Logger.AddDebugTrace("sampling");
                }
            } else {
                Logger.LogError("decodeFile::File cannot load, incorrect format? Path[%1$s] ", inFile.getAbsolutePath());
            }

        } catch (FileNotFoundException e) {
            // On either exception the error is logged and null is returned, since b is still
            // unassigned.
            Logger.LogException("decodeFile::FileNotFound" + (inFile == null ? "file is null" : inFile.getAbsolutePath()), e);
        } catch (IOException e) {
            Logger.LogException("decodeFile::" + inFile.getAbsolutePath(), e);
        }
        return b;
    }

}
