/*
 * Shows ChapterItem entries in a single-choice dialog and sets each row's text from getText. GO
 * items therefore read GO, and the rest show the chapter's translated name.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public class ChapterItemAdapter extends ArrayAdapter<ChapterItem> {

	public ChapterItemAdapter(Context context,
			ArrayList<ChapterItem> inChapters) {
		super(context, android.R.layout.select_dialog_singlechoice, inChapters);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChapterItem pp = getItem(position);

		CheckedTextView retVal = (CheckedTextView) super.getView(position,
				convertView, parent);
		retVal.setText(pp.getText());
		
		return retVal;
	}

}
