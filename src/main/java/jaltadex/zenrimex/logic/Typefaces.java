package jaltadex.zenrimex.logic;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Keeps each custom font once: creating a Typeface reads the whole font file, and the question
 * renderers set it on every text view they build.
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> sCache = new Hashtable<String, Typeface>();

	public static Typeface getFromFile(String inPath) {
		synchronized (sCache) {
			Typeface retVal = sCache.get(inPath);
			if (retVal == null) {
				retVal = Typeface.createFromFile(inPath);
				sCache.put(inPath, retVal);
			}
			return retVal;
		}
	}

	public static Typeface getFromAsset(Context inContext, String inAssetPath) {
		synchronized (sCache) {
			String key = "asset:" + inAssetPath;
			Typeface retVal = sCache.get(key);
			if (retVal == null) {
				retVal = Typeface.createFromAsset(inContext.getAssets(), inAssetPath);
				sCache.put(key, retVal);
			}
			return retVal;
		}
	}
}
