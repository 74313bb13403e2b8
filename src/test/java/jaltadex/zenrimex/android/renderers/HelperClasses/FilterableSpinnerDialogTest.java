package jaltadex.zenrimex.android.renderers.HelperClasses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import jaltadex.zenrimex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The filter keeps items containing the typed text, and a tap in the filtered list reports the
 * item's position in the spinner's adapter, which itself stays unfiltered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterableSpinnerDialogTest
{
	private Activity mActivity;
	private ArrayAdapter<String> mAdapter;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,
				new ArrayList<String>(Arrays.asList("Apple", "banana", "Cherry", "apricot")));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Test
	public void tapReportsThePositionInTheSpinnersAdapter()
	{
		final List<Integer> picked = new ArrayList<Integer>();
		FilterableSpinnerDialog dlg = new FilterableSpinnerDialog(mActivity, mAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				picked.add(which);
			}
		});
		dlg.show();
		EditText search = (EditText) dlg.findViewById(R.id.filterable_spinner_dialog_search);
		ListView list = (ListView) dlg.findViewById(R.id.filterable_spinner_dialog_list);
		search.setText("cherry");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals("[2]", picked.toString());
		// The spinner's adapter is not filtered.
		assertEquals(4, mAdapter.getCount());
		dlg.dismiss();
	}
}
