/*
 * Shows STGListItem entries in Android's single-choice dialog row, whose root is a
 * CheckedTextView. getView lets ArrayAdapter build or reuse that row, then replaces its text with
 * the item's Text field.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import jaltadex.zenrimex.userlogic.interfaces.STGListItem;

public class UserSelectionItemAdapter extends ArrayAdapter<STGListItem> {
	public UserSelectionItemAdapter(Context context,
			STGListItem[] inItems) {
		super(context, android.R.layout.select_dialog_singlechoice, inItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		STGListItem pp = getItem(position);
		CheckedTextView retVal = (CheckedTextView) super.getView(position,
				convertView, parent);
		retVal.setText(pp.Text);
		return retVal;
	}
}
