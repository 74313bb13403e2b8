/*
 * Callbacks reporting when initialization starts, ends, or fails with an exception.
 */
package jaltadex.zenrimex.android.controls.TileBitmap;

public interface ITileBitmapDrawableInitializeListener {
	void onStartInitialization();
	void onEndInitialization();
	void onError ( Exception inException );
}
