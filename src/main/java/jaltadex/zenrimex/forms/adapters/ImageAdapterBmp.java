/*
 * Supplies gallery image views from BitmapItem entries. For each item it uses a resource image, or
 * a text drawable for a CollectionItem with no path, or else an image loaded by path through
 * UIHelper. Every view gets the requested size, scaled down to fit within 90% of the display.
 * Legacy mode adds a styled frame background; otherwise the background is transparent.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.renderers.HelperClasses.TextDrawable;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.managers.BitmapItem;
import jaltadex.zenrimex.multimedia.CollectionItem;

import java.util.ArrayList;

public class ImageAdapterBmp extends ArrayAdapter<BitmapItem> {

	/**
	 * -1 means no frame background was looked up, so views fall back to transparent.
	 */
	int mGalleryItemBackground = -1;
	private Context mContext;
	int mRequestedHeight;
	int mRequestedWidth;
	private ExecuteQuestion mQuestion;
	private int mWidthLimit;
	private int mHeightLimit;



	public void SetWidthAndHeightLimits(int inWidth, int inHeight) {
		mWidthLimit = inWidth;
		mHeightLimit = inHeight;
	}

	public ImageAdapterBmp(Context c,ExecuteQuestion inQuestion, ArrayList<BitmapItem> inItems, int inRequestedHeight,int inRequestedWidth,boolean inLegacy) {
		// -1 is passed as the resource id because getView builds its own ImageView rather than
		// inflating a layout.
		super(c, -1, inItems);
		mContext = c;
		mRequestedHeight = inRequestedHeight;
		mRequestedWidth = inRequestedWidth;
		mQuestion = inQuestion;
		
		if (inLegacy) {
			// The styled array is recycled once the resource id of its first attribute has been
			// read.
			TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.galleryFrame);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		try {
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			// The limits are 90% of the screen; for example, 1080 by 1920 pixels gives 972 by
			// 1728.
			SetWidthAndHeightLimits((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.9));
		} catch (Exception e) {

		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView retVal;

		if (convertView == null) {
			retVal = new ImageView(mContext);
		} else
			retVal = (ImageView) convertView;

		if (position < getCount()) {
			BitmapItem item = getItem(position);
			if (item.ImageResource != -1)
				retVal.setImageResource(item.ImageResource);
			else {
				// support the case in which we don't have an image path or an embedded one
				if (DotNetToJavaStringHelper.isNullOrEmpty(item.ImagePath) && (item.Tag instanceof CollectionItem)) {
					// Draws the collection item's name as text in place of an image.
					retVal.setImageDrawable(new TextDrawable(mContext.getResources(), ((CollectionItem) item.Tag).getName()));
				} else {
					IEngine engine=null;
					Question ques=null;
					// Without a question, the image loader is passed a null engine and a null
					// question.
					if (mQuestion != null) {
						engine = mQuestion.getEngine();
						ques = mQuestion.getLogicQuestion();
					}
					retVal.setImageDrawable(UIHelper.GetImageAdvanced(mContext, engine, ques , item.ImagePath, false, mRequestedHeight));
				}
			}
			// Copying the item's tag onto the view lets the source item be read back from the
			// view.
			retVal.setTag(item.Tag);

		}
		// The ratio never exceeds 1, so images shrink to fit but are never enlarged. For example,
		// a requested 1200 by 800 with limits of 972 by 1728 gives min(0.81, 2.16) = 0.81, which
		// makes a 972 by 648 view.
		double ratio = Math.min(1, Math.min((double) mWidthLimit / mRequestedWidth, (double) mHeightLimit / mRequestedHeight));

		retVal.setLayoutParams(new Gallery.LayoutParams((int) (mRequestedWidth * ratio), (int) (mRequestedHeight * ratio)));
		retVal.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		retVal.setAdjustViewBounds(true);
		if (mGalleryItemBackground != -1)
			retVal.setBackgroundResource(mGalleryItemBackground);
		else
			retVal.setBackgroundColor(Color.TRANSPARENT);
		retVal.forceLayout();
		return retVal;
	}
}
