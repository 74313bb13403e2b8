package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import jaltadex.zenrimex.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The pick list of a FilterableSpinner: a search box over a list of the spinner's items. Typing
 * keeps the items whose text contains what was typed (ignoring case). A tap reports the item's
 * position in the spinner's own adapter to the listener, whatever the filter shows, so the
 * spinner can select it directly.
 * <p>
 * The spinner's adapter itself is never filtered: filtering an ArrayAdapter would change its
 * positions under the spinner. The list shows the adapter's drop-down views through a
 * position map instead.
 */
public class FilterableSpinnerDialog extends Dialog
{
	private final BaseAdapter mSource;
	private final DialogInterface.OnClickListener mListener;
	private final PositionsAdapter mShown = new PositionsAdapter();
	private EditText mSearch;
	private ListView mList;

	public FilterableSpinnerDialog(Context inContext, BaseAdapter inAdapter, DialogInterface.OnClickListener inListener)
	{
		super(inContext);
		mSource = inAdapter;
		mListener = inListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filterable_spinner_dialog);
		mSearch = (EditText) findViewById(R.id.filterable_spinner_dialog_search);
		mList = (ListView) findViewById(R.id.filterable_spinner_dialog_list);
		mList.setAdapter(mShown);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mListener != null)
					mListener.onClick(FilterableSpinnerDialog.this, mShown.mPositions.get(position));
			}
		});
		mSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				ApplyFilter(s);
			}
		});
		ApplyFilter(null);
	}

	private void ApplyFilter(CharSequence inFilter)
	{
		mShown.mPositions = FilterPositions(mSource, inFilter);
		mShown.notifyDataSetChanged();
	}

	/**
	 * Positions in inAdapter of the items whose toString() contains inFilter, ignoring case, in
	 * adapter order. A null or empty filter keeps every item; a null item never matches a
	 * non-empty filter.
	 */
	static ArrayList<Integer> FilterPositions(BaseAdapter inAdapter, CharSequence inFilter)
	{
		ArrayList<Integer> ret = new ArrayList<Integer>();
		String filter = inFilter == null ? "" : inFilter.toString().trim().toLowerCase(Locale.getDefault());
		int count = inAdapter == null ? 0 : inAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			if (filter.length() == 0)
			{
				ret.add(i);
			} else
			{
				Object item = inAdapter.getItem(i);
				if (item != null && item.toString().toLowerCase(Locale.getDefault()).contains(filter))
					ret.add(i);
			}
		}
		return ret;
	}

	/**
	 * Shows the source adapter's drop-down views for the kept positions.
	 */
	private class PositionsAdapter extends BaseAdapter
	{
		ArrayList<Integer> mPositions = new ArrayList<Integer>();

		@Override
		public int getCount()
		{
			return mPositions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mSource.getItem(mPositions.get(position));
		}

		@Override
		public long getItemId(int position)
		{
			return mSource.getItemId(mPositions.get(position));
		}

		@Override
		public int getViewTypeCount()
		{
			return mSource.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position)
		{
			return mSource.getItemViewType(mPositions.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return mSource.getDropDownView(mPositions.get(position), convertView, parent);
		}
	}
}
