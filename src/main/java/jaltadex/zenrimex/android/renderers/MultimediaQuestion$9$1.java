/*
 * A dialog button listener that keeps a reference to its MultimediaQuestion$9 owner and does
 * nothing when clicked.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.DialogInterface;

class MultimediaQuestion$9$1 implements
android.content.DialogInterface.OnClickListener {
	final MultimediaQuestion$9 outer;

	MultimediaQuestion$9$1(MultimediaQuestion$9 outer) {
	    this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog,
	      int whichButton) {
	}
}
