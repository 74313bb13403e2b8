/*
 * Feeds an autocomplete list of places, either by searching the Cities table of each local SQLite
 * file given in the constructor or, when none are given, by calling an address search web service
 * after a pause in typing. The adapter's Filter chooses the source: local matches are built
 * synchronously in performFiltering and taken over in publishResults. Web matches are fetched by
 * GeoCoderTask, written into the shared mResultList and then republished from onPostExecute.
 * getCount, getItem and getView all read mResultList.Items, and getView bolds and underlines each
 * occurrence of the last local search text in the row label.
 */
package jaltadex.zenrimex.android.renderers.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.SearchAddressWire;
import jaltadex.zenrimex.services.proxy.SearchAddressWires;

import java.util.ArrayList;
import java.util.HashSet;

public class CitiesAdapter extends ArrayAdapter<CitiesAdapter.AutoCompleteCitiesItem> implements Filterable
{
    /**
     * Shared holder of the current rows; both filter paths and GeoCoderTask write to it, and a
     * null Items list counts as zero rows.
     */
    private GeoCoderResults mResultList = new GeoCoderResults();
    /**
     * Last local search text with single quotes doubled; it is only assigned in autocomplete, so
     * the highlighting in getView follows local searches only.
     */
    private String mFilter;
    /**
     * Paths of SQLite files to search; null or empty switches the filter to the web service.
     */
    private String[] mDBs;
    private LayoutInflater mLayoutInflater;
    /**
     * When set, the next performFiltering call returns empty results without searching; every call
     * clears it again.
     */
    private boolean mSkipNext = false;
    /**
     * Identifier sent with every web address search; replaced by SetSession.
     */
    private String mSession;

    public CitiesAdapter(Context context, int textViewResourceId, String[] inDBs)
    {
        super(context, textViewResourceId);
        mDBs = inDBs;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A session id exists from construction, so GetSession and the first web search already
        // have a value.
        SetSession();
    }

    public void SetSession()
    {
        // Replaces the id with a fresh random GUID; a delayed search reads mSession when it
        // starts, so it uses the id current at that moment.
        mSession = Guid.NewGuid().toString();
    }

    /**
     * Affects only the very next filter pass, whatever its text.
     */
    public void SkipNext()
    {
        mSkipNext = true;
    }

    public String GetSession()
    {
        return mSession;
    }

    @Override
    public int getCount()
    {
        // Items is null before any search and after the web path clears it on empty text, which
        // reads as zero rows.
        return mResultList.Items != null ? mResultList.Items.size() : 0;
    }

    @Override
    public AutoCompleteCitiesItem getItem(int index)
    {
        // Returns null rather than throwing for an index past the end, which getView relies on to
        // skip binding.
        return (mResultList.Items != null && mResultList.Items.size() > index ? mResultList.Items.get(index) : null);
    }

    @Override
    public View getView(int inPosition, View inOldView, ViewGroup inParent)
    {
        // If getItem yields null, the recycled view, possibly null, is returned unchanged.
        View retVal = inOldView;
        AutoCompleteCitiesItem item = getItem(inPosition);
        if (item != null)
        {
            // create a new view of my layout and inflate it in the row
            ViewHolder holder = null;
            // A row is inflated once and keeps a ViewHolder in its tag, so recycled rows skip
            // findViewById.
            if (retVal == null)
            {
                retVal = mLayoutInflater.inflate(R.layout.gps_info_autocomplete_item, null);
                holder = new ViewHolder();
                holder.Name = (TextView) retVal.findViewById(R.id.gps_info_autocomplete_item_name);
                retVal.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) retVal.getTag();
            }
            String name = item.Name;
            // Example: Name Wien with AdditionalNames {Vienna, Vienne} gives "Wien
            // (Vienna,Vienne)"; the extra names are joined by a bare comma in HashSet iteration
            // order.
            if (item.AdditionalNames != null && item.AdditionalNames.size() > 0)
            {
                name = String.format("%1$s (%2$s)", name,
                        DotNetToJavaStringHelper.join(",", item.AdditionalNames.toArray(new String[item.AdditionalNames.size()])));
            }
            if (item.Near != null)
            {
                name += "\n" + item.Near;
            }
            if (!DotNetToJavaStringHelper.isNullOrEmpty(mFilter))
            {
                // Matching ignores case because both strings are lowercased, while the spans are
                // set on the original text at the same offsets.
                String ref = name.toLowerCase();
                String filter = mFilter.toLowerCase();
                SpannableString content = new SpannableString(name);
                int startIndex = 0;
                while (true)
                {
                    int index = ref.indexOf(filter, startIndex);
                    if (index == -1)
                    {
                        break;
                    }
                    // Searching resumes after each match, so overlapping matches are not marked.
                    // Example: name Springfield, filter field: first match at 6, span 6 to 11, the
                    // next search from 11 finds nothing and the loop ends.
                    startIndex = index + filter.length();
                    content.setSpan(new UnderlineSpan(), index, startIndex, 0);
                    content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, startIndex, 0);
                }
                holder.Name.setText(content);
            }
            else
            {
                holder.Name.setText(name);
            }
            holder.Item = item;
        }
        return retVal;
    }

    public class ViewHolder
    {
        public TextView Name;
        public AutoCompleteCitiesItem Item;
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter with its own Handler and pending runnable is built on each call, so the
        // debounce only cancels searches posted by the same Filter instance.
        Filter filter = new Filter()
        {
            // The no-argument Handler binds to the looper of the thread that calls getFilter; the
            // delayed web searches are started there.
            private Handler handler = new Handler();
            private Runnable runnable;

            @Override
            protected FilterResults performFiltering(final CharSequence constraint)
            {
                final FilterResults filterResults = new FilterResults();
                // A null constraint or a pending SkipNext leaves filterResults empty with count 0,
                // which publishResults turns into notifyDataSetInvalidated.
                if (constraint != null && !mSkipNext)
                {
                    if (mDBs != null && mDBs.length > 0)
                    {
                        // Use local DBs
                        ArrayList<AutoCompleteCitiesItem> items = autocomplete(constraint.toString());
                        // The local search runs synchronously on the filter's worker thread; the
                        // list only reaches mResultList in publishResults.
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                    else
                    {
                        // Use the web service
                        handler.removeCallbacks(runnable);
                        // The previous pending search was cancelled just above, so only text that
                        // stays unchanged for 800 ms reaches the web service.
                        runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The task writes into mResultList and, once finished on the UI
                                // thread, runs the callback below, which republishes the new items
                                // outside the normal filter cycle.
                                new GeoCoderTask(mSession, mResultList, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // UI update
                                        filterResults.values = mResultList.Items;
                                        filterResults.count = mResultList.Items != null ? mResultList.Items.size() : 0;
                                        // Calls publishResults directly; in web mode it copies
                                        // nothing into mResultList because the task already did.
                                        publishResults(constraint, filterResults);
                                    }
                                }).execute(constraint.toString());

                            }
                        };
                        // Empty text posts no request and clears the rows instead.
                        if (constraint.length() > 0)
                        {
                            handler.postDelayed(runnable, 800);
                        }
                        else
                        {
                            // Clear list
                            mResultList.Items = null;
                            filterResults.values = null;
                            filterResults.count = 0;
                        }
                        // The web path answers at once with the rows already held, so the list
                        // keeps showing earlier results until the delayed search republishes.
                        filterResults.values = mResultList.Items;
                        filterResults.count = mResultList.Items != null ? mResultList.Items.size() : 0;
                    }
                }
                // Runs on every call, skipped ones included, so SkipNext suppresses exactly one
                // pass.
                mSkipNext = false;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Local results are taken over here on the UI thread.
                if (mDBs != null && mDBs.length > 0 && results != null && results.values != null)
                {
                    // Local mode only, since web results reach mResultList through GeoCoderTask; a
                    // skipped pass with null values keeps the old list but still takes the
                    // invalidate branch below.
                    mResultList.Items = (ArrayList<AutoCompleteCitiesItem>) results.values;
                }
                // An empty result, a skipped pass and cleared text all give count 0 and take the
                // invalidate branch.
                if (results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Result is set only when the web search accepts at least one address; Running is true from
     * the start of doInBackground until onPostExecute.
     */
    private class GeoCoderResults
    {
        public ArrayList<AutoCompleteCitiesItem> Items = null;
        public boolean Result = false;
        public boolean Running = false;
    }

    /**
     * Runs one web address search off the UI thread, then on the UI thread updates the shared
     * results and runs the publish callback.
     */
    private class GeoCoderTask extends AsyncTask<String, Void, Void>
    {
        private GeoCoderResults mResults;
        private ArrayList<AutoCompleteCitiesItem> mItems = null;
        private final Runnable mPublishResults;
        private final String mSession;

        public GeoCoderTask(String inSession, GeoCoderResults inResults, Runnable inPublishResults)
        {
            super();
            mResultList = inResults;
            mPublishResults = inPublishResults;
            mSession = inSession;
        }

        @Override
        protected Void doInBackground(String... inSearch)
        {
            // Search the address through the web service
            mResultList.Result = false;
            mResultList.Running = true;
            try
            {
                // RefObject acts as an out parameter: SearchAddress fills argvalue and reports
                // success through its return value.
                RefObject<SearchAddressWires> outAddresses = new RefObject<SearchAddressWires>(null);
                // The service is only called while connected; through the && chain a false return,
                // a null list or an empty list all leave Result false and mItems null.
                if (ServerConnection.GetInstance().GetConnectionState() == ServerConnection.eConnectionState.Connected
                        && WebService.GetInstance().SearchAddress(mSession, inSearch[0], outAddresses) && outAddresses.argvalue != null
                        && outAddresses.argvalue.size() > 0)
                {
                    mResultList.Result = true;
                    mItems = new ArrayList<AutoCompleteCitiesItem>();
                    // Only Name and PlaceID come from the web, so Latitude and Longitude stay 0,
                    // Near stays null and each row shows a single line.
                    for (SearchAddressWire add : outAddresses.argvalue)
                    {
                        AutoCompleteCitiesItem item = new AutoCompleteCitiesItem();
                        item.Name = add.GetAddress();
                        item.PlaceID = add.GetPlaceID();
                        mItems.add(item);
                    }
                }
            }
            catch (Exception e)
            {
                // Failures are logged and otherwise swallowed; one raised before the address list
                // is accepted leaves Result false, which onPostExecute reports with a toast.
                Logger.LogException("GeoCoder: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids)
        {
            super.onPostExecute(voids);
            mResultList.Running = false;
            // A failed search keeps the previous Items rather than clearing them.
            if (mItems != null)
            {
                mResultList.Items = mItems;
            }
            // The connection state is checked again here to pick the message; an empty answer from
            // a connected service also lands in the second branch.
            if (!mResultList.Result)
            {
                if (ServerConnection.GetInstance().GetConnectionState() != ServerConnection.eConnectionState.Connected)
                {
                    Toast.makeText(getContext(), R.string.surveylistdisplay_syncingError_no_network, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getContext(), R.string.zenrimex_msg_initError, Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after a failure too, so the list is refreshed with whatever Items now holds.
            mPublishResults.run();
        }
    }

    // Auto complete result item
    public static class AutoCompleteCitiesItem
    {
        public String Name;
        public String Near;
        public String PlaceID;
        /**
         * Filled only by the local search; 0 for web results.
         */
        public float Latitude;
        public float Longitude;
        /**
         * Extra names taken from name_ columns; the HashSet drops duplicates and starts empty
         * rather than null, which getView depends on.
         */
        public HashSet<String> AdditionalNames = new HashSet<String>();

    }

    /**
     * Searches each database in mDBs in order and appends all matches, so results from several
     * files are concatenated without removing duplicates. Each file is opened read-only and closed
     * in finally; an exception in one file is logged and the next file is still searched.
     */
    private ArrayList<AutoCompleteCitiesItem> autocomplete(String inFilter)
    {
        // Doubling single quotes lets the text sit inside the quoted LIKE literals built below;
        // the stored mFilter keeps the doubled quotes.
        mFilter = inFilter.replace("'", "''");
        ArrayList<AutoCompleteCitiesItem> retVal = new ArrayList<AutoCompleteCitiesItem>();
        if (mDBs != null && mDBs.length > 0)
        {
            for (String db : mDBs)
            {
                SQLiteDatabase sqliteDb = null;
                try
                {
                    sqliteDb = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                    if (sqliteDb != null && sqliteDb.isOpen())
                    {
                        // Column positions stay -1 when a column is absent, which never equals a
                        // loop index, so missing columns are simply not read.
                        int latitude = -1;
                        int longitude = -1;
                        int name = -1;
                        int near = -1;
                        Cursor cr = null;
                        ArrayList<String> items = new ArrayList<String>();
                        // Create Query
                        try
                        {
                            // ## Create Like Clause
                            cr = sqliteDb.rawQuery("select * from Cities where 0", null);
                            // The where 0 query returns no rows but still exposes the table's
                            // column names, which decide both the search clause and the column
                            // mapping.
                            if (cr != null)
                            {
                                int index = 0;
                                for (String colName : cr.getColumnNames())
                                {
                                    // Every column whose lowercased name starts with name gets a
                                    // LIKE clause, but only the exact name column fills Name.
                                    // Example: columns name, name_de, latitude give clauses for
                                    // name and name_de and set name to 0 and latitude to 2.
                                    if (colName.toLowerCase().startsWith("name"))
                                    {
                                        // %% is a literal percent sign in String.format, so filter
                                        // ber yields name like '%ber%' followed by a space, a
                                        // substring match.
                                        items.add(String.format("%1$s like '%%%2$s%%' ", colName, mFilter));
                                        if (colName.equalsIgnoreCase("name"))
                                        {
                                            name = index;
                                        }
                                    }
                                    else if (colName.equalsIgnoreCase("latitude"))
                                    {
                                        latitude = index;
                                    }
                                    else if (colName.equalsIgnoreCase("longitude"))
                                    {
                                        longitude = index;
                                    }
                                    else if (colName.equalsIgnoreCase("near"))
                                    {
                                        near = index;
                                    }
                                    index++;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.LogException("Damn: ", e);
                        }
                        finally
                        {
                            if (cr != null)
                            {
                                cr.close();
                            }
                            cr = null;
                        }
                        // Without any name-like column nothing is queried and this file adds no
                        // rows.
                        if (items.size() > 0)
                        {
                            try
                            {
                                // ## Execute Query
                                String query = "select * from Cities where " + DotNetToJavaStringHelper.join(" or ", items.toArray(new String[items.size()]));
                                // Rows are ordered by their Near text only when that column
                                // exists, since ordering by a missing column would fail the query.
                                if (near >= 0)
                                {
                                    query += " order by Near";
                                }
                                cr = sqliteDb.rawQuery(query, null);
                                // ## Fetch items
                                if (cr != null && cr.moveToFirst())
                                {
                                    do
                                    {
                                        AutoCompleteCitiesItem item = new AutoCompleteCitiesItem();
                                        // Each column is routed by the indexes found earlier; both
                                        // queries use select * on the same table, so the positions
                                        // line up.
                                        for (int i = 0; i < cr.getColumnCount(); i++)
                                        {
                                            if (i == latitude)
                                            {
                                                item.Latitude = cr.getFloat(i);
                                            }
                                            else if (i == longitude)
                                            {
                                                item.Longitude = cr.getFloat(i);
                                            }
                                            else if (i == name)
                                            {
                                                item.Name = cr.getString(i);
                                            }
                                            else if (i == near)
                                            {
                                                item.Near = cr.getString(i);
                                            }
                                            else
                                            {
                                                String colName = cr.getColumnName(i);
                                                // Only columns whose names start with lowercase
                                                // name_ are collected here as extra names.
                                                if (colName.startsWith("name_"))
                                                {
                                                    // Another name
                                                    String addName = cr.getString(i);
                                                    // Empty extra names and ones equal to Name ignoring
                                                    // case are dropped, so the main name is not repeated
                                                    // in brackets.
                                                    if (!DotNetToJavaStringHelper.isNullOrEmpty(addName)
                                                            && !DotNetToJavaStringHelper.stringsEqualIgnoreCase(item.Name, addName))
                                                    {
                                                        item.AdditionalNames.add(addName);
                                                    }
                                                }
                                            }

                                        }
                                        retVal.add(item);

                                    }
                                    while (cr.moveToNext());
                                }
                            }
                            catch (Exception e)
                            {
                                Logger.LogException("Damn: ", e);
                            }
                            finally
                            {
                                if (cr != null)
                                {
                                    cr.close();
                                }
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    Logger.LogException("Damn: ", e);
                }
                finally
                {
                    // Closing here releases the file even when the query or fetch above threw.
                    if (sqliteDb != null)
                    {
                        sqliteDb.close();
                    }
                    sqliteDb = null;
                }
            }
        }
        return retVal;
    }
}
