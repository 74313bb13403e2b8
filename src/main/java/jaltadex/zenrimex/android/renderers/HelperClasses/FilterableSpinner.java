/*
 * Spinner that replaces its dropdown with a FilterableSpinnerDialog built on its adapter, with
 * itself as click listener; the index clicked in the dialog becomes the selection. setAdapter
 * accepts only adapters that extend BaseAdapter and implement Filterable, which the cast in
 * performClick depends on.
 */
package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class FilterableSpinner extends Spinner implements DialogInterface.OnClickListener {

    public Context mContext;
    public String[] mDataList;

    public FilterableSpinner(final Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public boolean performClick() {
        boolean retVal = false;
        if (!retVal) {
            retVal = true;
            // Opens the dialog instead of calling super.performClick, so the standard spinner
            // popup is not shown.
            final FilterableSpinnerDialog dlg = new FilterableSpinnerDialog(this.mContext,
                    (BaseAdapter) getAdapter(), this);
            dlg.show();
        }
        return retVal;
    }

    /**
     * Extend the normal default setAdapter method to check that this spinner only handles classes
     * that both extend BaseAdapter and implement the Filterable interface.
     */
    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // The check runs after super.setAdapter, so a rejected adapter is already attached when
        // the exception is thrown.
        if ((!(adapter instanceof Filterable)) || (!(adapter instanceof BaseAdapter)))
            throw new RuntimeException(
                    "This class only supports Adaptes that inherit from BaseAdapter and implement Filterable");
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        setSelection(which);
        dialog.dismiss();
    }

}
