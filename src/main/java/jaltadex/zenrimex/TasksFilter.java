/*
 * Builds a screen of drop-down filters for the task list: one spinner per eTasksFilter value
 * except None, then one per active, non-hidden LocationProp. onCreated loads the current choices
 * from the static UILogic fields, creates each row with CreateSpinner, and fills it with BindData
 * or BindLocationPropsData, which also restore the saved selection. As the user picks values, the
 * two item-selection listeners edit mSelectedFilters, mFilterParams and
 * mSelectedLocationPropsFilters. onBackPressed writes those three back to UILogic. Every spinner
 * uses MyFilterAdapter, whose first item is an "all" entry that means no filter.
 */
package jaltadex.zenrimex;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.eTasksFilter;
import jaltadex.zenrimex.android.renderers.LocationPropsSpinner;
import jaltadex.zenrimex.android.renderers.TaskFilterSpinner;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.LocationProp;
import jaltadex.zenrimex.logic.LocationProps;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.LocationPropsManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.TaskManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksFilter extends JaltadexActivity {

    /**
     * Task-filter spinners in eTasksFilter declaration order with None skipped, so index i holds
     * the i-th non-None value.
     */
    TaskFilterSpinner[] mSpinners;
    /**
     * Location-prop spinners, indexed by the count of props actually shown; the array stays null
     * when there are no location props, and BindLocationPropsData then returns early.
     */
    Spinner[] mLocationPropsSpinner;
    private LocationProps mLocationProps;
    /**
     * Short date format used both to list dates in the spinners and to parse the picked text back,
     * so the displayed text round-trips to a date.
     */
    private DateFormat mFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Filters currently applied; a filter is present only while its spinner shows something other
     * than the "all" entry.
     */
    private List<eTasksFilter> mSelectedFilters;
    private List<Task> mShownTasks;
    private TableLayout mTable;
    /**
     * Task used only to hold filter values; a field counts only while its filter is in
     * mSelectedFilters, so values left from a cleared filter are ignored rather than reset.
     */
    private Task mFilterParams;
    /**
     * Chosen text per location prop; a prop missing from the map is unfiltered.
     */
    private HashMap<LocationProp, String> mSelectedLocationPropsFilters;

    @Override
    public void onCreated(Bundle savedInstanceState) {
        boolean filterTitle = Utils.AskCustomTitle(TasksFilter.this);
        setContentView(R.layout.control_tasks_filter);
        if (filterTitle) {
            STGUtils.SetCustomTitle(TasksFilter.this);
        }
        mTable = (TableLayout) findViewById(R.id.tasksFilter_control_table);
        // The tasks returned here supply the distinct values that SetSpinnerAdapter lists.
        mShownTasks = TaskManager.GetInstance().GetTasks("");
        // When UILogic already holds a list or map, the activity edits that same object, not a
        // copy. These three must be set before the BindData loop, because binding reads them to
        // restore selections.
        mSelectedFilters = (UILogic.CurrentTasksFilter == null ? new ArrayList<eTasksFilter>() : UILogic.CurrentTasksFilter);
        mSelectedLocationPropsFilters = (UILogic.CurrentLocationPropsTasksFilter == null ? new HashMap<LocationProp, String>() : UILogic.CurrentLocationPropsTasksFilter);
        mFilterParams = (UILogic.CurrentTaskFilterValues == null ? new Task() : UILogic.CurrentTaskFilterValues);

        // Location Props
        mLocationProps = LocationPropsManager.GetInstance().getLocationProps();
        if (mLocationProps != null && mLocationProps.size() > 0) {
            mLocationPropsSpinner = new Spinner[mLocationProps.size()];
        }
        // size - 1 => for skipping eTasksFilter.None
        mSpinners = new TaskFilterSpinner[eTasksFilter.values().length - 1];
        // inc counts only the rows created, so it is the array index passed to CreateSpinner and
        // the binders. It restarts at 0 below because location props use their own array.
        int inc = 0;
        for (eTasksFilter eTasksFilter : eTasksFilter.values()) {
            if (eTasksFilter != eTasksFilter.None) {
                CreateSpinner(inc, eTasksFilter.getName(), false, eTasksFilter, null);
                BindData(inc, eTasksFilter, true);
                inc++;
            }
        }
        inc = 0;
        // Location Props
        if (mLocationProps != null) {
            for (LocationProp locationProp : mLocationProps) {
                // Inactive or hidden props get no row and take no index, so mLocationPropsSpinner
                // can end with unused null slots.
                if (!locationProp.isActive() || locationProp.getHideFromSurveyor()) {
                    continue;
                }
                CreateSpinner(inc, locationProp.getPropName(), true, null, locationProp);
                BindLocationPropsData(locationProp, inc);
                inc++;
            }
        }
    }

    /**
     * Adds one table row holding a label and a spinner, appends it to mTable, and stores the
     * spinner at index inc of the array for its kind. Rows show in call order, so task filters
     * appear above location props. The listener attached at the end decides which state the
     * spinner updates.
     */
    private void CreateSpinner(int inc, String inText, boolean inIsLocationProp, eTasksFilter inFilter, LocationProp inLocationProp) {
        TableRow tr = new TableRow(this);
        TextView tv = new TextView(this);
        tv.setText(inText);
        tv.setGravity(Gravity.LEFT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tsize20));

        Spinner ddl;
        if (inIsLocationProp) {
            ddl = new LocationPropsSpinner(this, inLocationProp);
        } else {
            ddl = new TaskFilterSpinner(this, inFilter);
        }
        ddl.setGravity(Gravity.RIGHT);
        ddl.setOnItemSelectedListener(mItemSelected);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT);
        tr.setLayoutParams(lp);
        tr.addView(tv);
        // Only the left margin changes; the other three keep the values the new LayoutParams
        // already hold.
        lp1.setMargins((int) getResources().getDimension(R.dimen.dsize6), lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
        tr.addView(ddl, lp1);
        mTable.addView(tr);
        if (inIsLocationProp) {
            ddl.setOnItemSelectedListener(mLocationPropsItemSelected);
            mLocationPropsSpinner[inc] = ddl;
        } else {
            ddl.setOnItemSelectedListener(mItemSelected);
            mSpinners[inc] = (TaskFilterSpinner) ddl;
        }
    }

    /**
     * Fills a location-prop spinner with the "all" entry followed by every value FillFromLocation
     * returns for each stored location path, in map iteration order. Values repeated across
     * locations are kept, and no saved selection is restored here.
     */
    private void BindLocationPropsData(LocationProp inLocationProp, int inc) {
        if (mLocationPropsSpinner == null || mLocationPropsSpinner.length < inc) {
            return;
        }
        Spinner spinner = mLocationPropsSpinner[inc];

        if (spinner == null) {
            return;
        }
        String defaultValue = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_spinner_all);
        ArrayList<String> items = new ArrayList<String>();
        items.add(0, defaultValue);
        for (Map.Entry<Integer, String> location : AttachmentManager.GetInstance().GetAllLocationStoreSDFPaths().entrySet()) {
            // A location that throws is skipped, so the others still contribute values.
            try {
                ArrayList<String> locationPropList = LocationPropsManager.GetInstance().FillFromLocation(inLocationProp, location.getValue());
                items.addAll(locationPropList);
            } catch (Exception e) {
            }
        }
        if (items.size() > 0) {
            ArrayAdapter<String> dataAdapter = new MyFilterAdapter<String>(UILogic.GetInstance().GetContext(), android.R.layout.simple_spinner_item, items,
                    defaultValue);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

        }
    }

    /**
     * Sets the adapter for the task-filter spinner at index inc and, when that filter is in
     * mSelectedFilters, selects the saved value; with inReload false nothing happens. Survey and
     * Status build their lists here, and the other filters delegate to SetSpinnerAdapter.
     */
    public void BindData(int inc, eTasksFilter inFilter, boolean inReload) {
        if (inReload == false) {
            return;
        }

        switch (inFilter) {
        case Survey:
            ArrayList<SurveyHeaderInfo> headers = SurveyManager.GetInstance().GetSurveyHeaderInfos();
            if (mSpinners[inc] != null) {
                int defaultSelection = -1;
                if (mSelectedFilters.contains(inFilter)) {
                    // The index is found before the "all" header is inserted, so it is shifted by
                    // one below. Example: headers [A, B] with B saved give 1; the list then
                    // becomes [all, A, B] and position 2 is selected.
                    for (int i = 0; i < headers.size(); i++) {
                        SurveyHeaderInfo headerInfo = headers.get(i);
                        if (headerInfo.GID.equals(mFilterParams.getSurveyID())) {
                            defaultSelection = i;
                        }
                    }
                }
                SurveyHeaderInfo all = new SurveyHeaderInfo(Guid.Empty);
                all.Name = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_spinner_all);
                // The "all" header is only a placeholder: selecting it gives id 0, so
                // mItemSelected never builds a Guid from its ID.
                all.ID = "";
                headers.add(0, all);
                ArrayAdapter<SurveyHeaderInfo> dataAdapter = new MyFilterAdapter<SurveyHeaderInfo>(UILogic.GetInstance().GetContext(), android.R.layout.simple_spinner_item, headers,
                        all);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                mSpinners[inc].setAdapter(dataAdapter);
                if (mSelectedFilters.contains(inFilter) && defaultSelection != -1 && defaultSelection < dataAdapter.getCount() - 1) {
                    mSpinners[inc].setSelection(defaultSelection + 1);
                }
            }
            break;
        case Status:
            String[] values = getResources().getStringArray(R.array.tasksFilter_spinner_status);
            // values[0] acts as the "no filter" entry. The saved status is restored at the
            // position GetSelectedStatus maps to it.
            ArrayAdapter<String> dataAdapter = new MyFilterAdapter<String>(UILogic.GetInstance().GetContext(), android.R.layout.simple_spinner_item, values, values[0]);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            mSpinners[inc].setAdapter(dataAdapter);
            if (mSelectedFilters.contains(inFilter)) {
                // Starts at 1 so the "no filter" entry is never restored as a saved status; if
                // several entries map to the same status, the last one wins.
                for (int i = 1; i < values.length; i++) {
                    if (GetSelectedStatus(values[i]) == mFilterParams.getStatus()) {
                        mSpinners[inc].setSelection(i);
                    }
                }
            }
            break;
        case LocationName:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        case TaskName:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        case DueDate:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        case StartDate:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        case TaskID:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        case LocationID:
            SetSpinnerAdapter(mSpinners[inc], inFilter);
            break;
        }
    }

    /**
     * Builds the list for a text, date or ID filter from the distinct values in mShownTasks, in
     * first-seen order after the "all" entry, then selects the saved value. selectionIndex counts
     * only added values, so the spinner position is selectionIndex + 1. Example: task IDs 7, 7, 9
     * with 9 saved give [all, 7, 9], selectionIndex 1 and position 2.
     */
    private void SetSpinnerAdapter(Spinner inSpinner, eTasksFilter inFilter) {
        try {
            if (inSpinner == null) {
                return;
            }
            int selectionIndex = -1;
            int innerInc = 0;
            ArrayList<String> retVal = new ArrayList<String>();
            String defaultValue = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_spinner_all);
            retVal.add(0, defaultValue);
            for (Task t : mShownTasks) {
                switch (inFilter) {
                case Survey:
                case Status:
                    // Survey and Status lists are built in BindData, so here the spinner gets no
                    // new adapter.
                    return;
                case TaskID:
                    if (!retVal.contains(String.valueOf(t.getTaskID()))) {
                        retVal.add(String.valueOf(t.getTaskID()));
                        if (mSelectedFilters.contains(inFilter) && t.getTaskID() == mFilterParams.getTaskID()) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                case LocationID:
                    if (!retVal.contains(String.valueOf(t.getLocationID()))) {
                        retVal.add(String.valueOf(t.getLocationID()));
                        if (mSelectedFilters.contains(inFilter) && t.getLocationID() == mFilterParams.getLocationID()) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                case DueDate:
                    // Dates are compared by their short-format text, so tasks whose dates differ
                    // only in time of day share one entry.
                    if (!retVal.contains(mFormat.format(t.getDueDate()))) {
                        retVal.add(mFormat.format(t.getDueDate()));
                        if (mSelectedFilters.contains(inFilter) && mFormat.format(t.getDueDate()).equals(mFormat.format(mFilterParams.getDueDate()))) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                case StartDate:
                    if (!retVal.contains(mFormat.format(t.getStartDate()))) {
                        retVal.add(mFormat.format(t.getStartDate()));
                        if (mSelectedFilters.contains(inFilter) && mFormat.format(t.getStartDate()).equals(mFormat.format(mFilterParams.getStartDate()))) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                case LocationName:
                    if (!retVal.contains(t.getLocationText())) {
                        retVal.add(t.getLocationText());
                        if (mSelectedFilters.contains(inFilter) && t.getLocationText().equals(mFilterParams.getLocationText())) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                case TaskName:
                    // Null or empty names are not listed, so they never become a selectable filter
                    // value.
                    if (!retVal.contains(t.getName()) && !DotNetToJavaStringHelper.isNullOrEmpty(t.getName())) {
                        retVal.add(t.getName());
                        if (mSelectedFilters.contains(inFilter) && t.getName().equals(mFilterParams.getName())) {
                            selectionIndex = innerInc;
                        }
                        innerInc++;
                    }
                    break;
                }
            }
            ArrayAdapter<String> dataAdapter = new MyFilterAdapter<String>(UILogic.GetInstance().GetContext(), android.R.layout.simple_spinner_item, retVal, defaultValue);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            inSpinner.setAdapter(dataAdapter);

            if (mSelectedFilters.contains(inFilter) && selectionIndex != -1) {
                inSpinner.setSelection(selectionIndex + 1);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Maps the text of a status entry to eTaskStatus by its index in the
     * tasksFilter_spinner_status array: index 1 gives Assigned and 7 gives CanceledBySubject. Any
     * other index, including 0, or a null text leaves Assigned. BindData and mItemSelected both
     * rely on this table, so it must follow the array's order.
     */
    private eTaskStatus GetSelectedStatus(String inCurrentSelection) {
        eTaskStatus retVal = eTaskStatus.Assigned;
        if (inCurrentSelection != null) {
            int spinnerSelection = Utils.IndexOf(getResources().getStringArray(R.array.tasksFilter_spinner_status), inCurrentSelection);
            switch (spinnerSelection) {
            case 1:
                retVal = eTaskStatus.Assigned;
                break;
            case 2:
                retVal = eTaskStatus.Completed;
                break;
            case 3:
                retVal = eTaskStatus.InProgress;
                break;
            case 4:
                retVal = eTaskStatus.CancelRequest;
                break;
            case 5:
                retVal = eTaskStatus.ReturnToSurveyor;
                break;
            case 6:
                retVal = eTaskStatus.Canceled;
                break;
            case 7:
                retVal = eTaskStatus.CanceledBySubject;
                break;
            }
        }
        return retVal;
    }

    /**
     * Keeps mSelectedLocationPropsFilters in step with each location-prop spinner. A non-zero id
     * stores the picked text for that prop; id 0 removes it, because ArrayAdapter ids are
     * positions and position 0 is the "all" entry.
     */
    private OnItemSelectedListener mLocationPropsItemSelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String retVal = parent.getItemAtPosition(pos).toString();
            LocationProp prop = ((LocationPropsSpinner) parent).getProp();
            if (id != 0) {
                mSelectedLocationPropsFilters.put(prop, retVal);
            } else {
                mSelectedLocationPropsFilters.remove(prop);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clears any text filter so the full list returns with "all" first, then selects
            // "all".
            ArrayAdapter adapter = (ArrayAdapter) ((LocationPropsSpinner) parent).getAdapter();
            adapter.getFilter().filter(null);
            parent.setSelection(0);
        }
    };
    /**
     * Handles task-filter spinners: picking the "all" entry removes the filter, and any other
     * entry stores the parsed value in mFilterParams and then adds the filter once.
     */
    private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                eTasksFilter thisFilter = ((TaskFilterSpinner) parent).getFilter();
                if (id == 0) {
                    mSelectedFilters.remove(thisFilter);
                } else {
                    Object o = parent.getItemAtPosition(pos);
                    String retVal = o.toString();
                    switch (thisFilter) {
                    case Survey:
                        // Survey items are SurveyHeaderInfo objects, so the ID comes from the
                        // header, not from its display text.
                        mFilterParams.setSurveyID(new Guid(((SurveyHeaderInfo) o).ID));
                        break;
                    case Status:
                        mFilterParams.setStatus(GetSelectedStatus(retVal));
                        break;
                    case LocationName:
                        mFilterParams.setLocationText(retVal);
                        break;
                    case TaskName:
                        mFilterParams.setName(retVal);
                        break;
                    case DueDate:
                        mFilterParams.setDueDate(mFormat.parse(retVal));
                        break;
                    case StartDate:
                        mFilterParams.setStartDate(mFormat.parse(retVal));
                        break;
                    case TaskID:
                        mFilterParams.setTaskID(Integer.parseInt(retVal));
                        break;
                    case LocationID:
                        mFilterParams.setLocationID(Integer.parseInt(retVal));
                        break;
                    }
                    // This runs only after the value was stored; if parsing throws, the catch
                    // skips it and the filter is not added.
                    if (thisFilter != eTasksFilter.None && mSelectedFilters.contains(thisFilter) == false) {
                        mSelectedFilters.add(thisFilter);
                    }
                }
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            ArrayAdapter adapter = (ArrayAdapter) ((TaskFilterSpinner) parent).getAdapter();
            adapter.getFilter().filter(null);
            parent.setSelection(0);
        }
    };

    /**
     * Publishes the three filter states to UILogic before leaving, so onCreated restores them next
     * time.
     */
    @Override
    public void onBackPressed() {
        UILogic.CurrentTaskFilterValues = mFilterParams;
        UILogic.CurrentTasksFilter = mSelectedFilters;
        UILogic.CurrentLocationPropsTasksFilter = mSelectedLocationPropsFilters;
        super.onBackPressed();
    }

    /**
     * ArrayAdapter whose getItem and getCount read mItemsFiltered, so its Filter can narrow the
     * shown items while mItems keeps the full list. mDefaultItem is the "all" entry kept at the
     * top of every narrowed list.
     */
    private class MyFilterAdapter<T> extends ArrayAdapter<T> implements Filterable {

        public ArrayList<T> mItems;
        public ArrayList<T> mItemsFiltered;
        private final T mDefaultItem;
        private Filter myFilter;

        public MyFilterAdapter(Context context, int simple_spinner_item, T[] inValues, T inDefaultItem) {
            super(context, simple_spinner_item, inValues);
            mDefaultItem = inDefaultItem;
            // The array constructor copies the values into a list so mItems can be iterated and
            // filtered like the list form.
            this.mItems = new ArrayList<T>(Arrays.asList(inValues));
            this.mItemsFiltered = this.mItems;
        }

        public MyFilterAdapter(Context context, int simple_spinner_item, ArrayList<T> inValues, T inDefaultItem) {
            super(context, simple_spinner_item, inValues);
            mDefaultItem = inDefaultItem;
            // The list constructor keeps the caller's list itself; in BindData that is the same
            // headers object.
            this.mItems = inValues;
            this.mItemsFiltered = inValues;
        }

        public T getItem(int position) {
            return mItemsFiltered.get(position);
        }

        @Override
        public int getCount() {
            return mItemsFiltered.size();
        }

        public Filter getFilter() {
            if (myFilter == null) {
                myFilter = new MyFilter();
            }
            return myFilter;
        }

        private class MyFilter extends Filter {

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new Filter.FilterResults();

                // A null or empty constraint restores the full list; onNothingSelected relies on
                // this.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = mItems;
                    filterResults.count = mItems.size();
                } else {
                    // Otherwise matching is a case-insensitive substring test on toString, and the
                    // default item is put first when it did not match. For example, "ab" on [all,
                    // Abc, X] gives [all, Abc].
                    String filterString = constraint.toString().toLowerCase();
                    ArrayList<T> values = new ArrayList<T>();
                    for (T item : mItems) {
                        if (item.toString().toLowerCase().contains(filterString)) {
                            values.add(item);
                        }
                    }
                    if (values.contains(mDefaultItem) == false) {
                        values.add(0, mDefaultItem);
                    }
                    filterResults.values = values;
                    filterResults.count = values.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the list is enough because getItem and getCount read it; an empty
                // result invalidates the views instead of refreshing them.
                mItemsFiltered = (ArrayList<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
