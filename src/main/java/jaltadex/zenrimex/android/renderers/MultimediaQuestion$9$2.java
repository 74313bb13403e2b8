/*
 * A dialog button listener that, when clicked, removes the currently selected attachment by
 * calling ClearCurrAttach on the question reached through outer.this$0.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.DialogInterface;

class MultimediaQuestion$9$2 implements
android.content.DialogInterface.OnClickListener {
	final MultimediaQuestion$9 outer;

	MultimediaQuestion$9$2(MultimediaQuestion$9 outer) {
	    this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog,
	      int whichButton) {
	  // The question is reached through the owner listener's this$0 field, so this listener only
	  // works while that owner is set.
	  outer.this$0.ClearCurrAttach();
	}
}
