/*
 * Lists attachment files on disk that a scan classifies as lost, lets the user tick them, and
 * hands them to mail or viewer apps as content URIs. onCreate wires up the list and starts
 * LostAttachmentsTask. On a background thread that task scans the subject attachment directory and
 * the attachment cache directory, matches each file against database records and action-log
 * entries, and leaves the results in mFiles sorted newest first. onPostExecute binds mFiles
 * through LostAttachmentsAdapter, whose rows carry ViewHolder tags pointing back at each
 * LostAttachmentInfo, so ticking a box writes straight into the IsChecked flags that the menus and
 * email actions read.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.LostAttachmentInfo;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Screen that owns the lost-attachment list; menus and the background scan all share the mFiles
 * list held here.
 */
public class LostAttachments extends Activity
{

    private ListView mListView;

    private TextView mListEmpty;

    private LayoutInflater mLayoutInflater;

    /**
     * Null until the scan finishes and reset to null when a scan starts, so menu code treats null
     * as "nothing loaded yet".
     */
    private ArrayList<LostAttachmentInfo> mFiles;

    /**
     * Created only when the scan found at least one file, so it stays null for an empty result.
     */
    public LostAttachmentsAdapter mAdapter;

    /**
     * Shared by every row's checkbox; the box's tag is the ViewHolder set in getView, so the flag
     * lands on whatever item the recycled row currently shows.
     */
    private CompoundButton.OnCheckedChangeListener mCheckChanged = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            ViewHolder holder = (ViewHolder) buttonView.getTag();
            holder.FileInfo.IsChecked = isChecked;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The answer is taken before setContentView, and the custom title is applied only after
        // the layout is in place.
        boolean customTitle = Utils.AskCustomTitle(this);
        setContentView(R.layout.frm_lost_attachments);
        if (customTitle)
        {
            STGUtils.SetCustomTitle(this);
        }
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mListView = (ListView) findViewById(R.id.lost_attachments_list_view);
        mListEmpty = (TextView) findViewById(R.id.lost_attachments_listempty);
        View header = mLayoutInflater.inflate(R.layout.lost_attachments_header, mListView, false);
        // The header is not selectable and fills list position 0, so row positions are offset by
        // one; handlers therefore find items through view tags, not positions.
        mListView.addHeaderView(header, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only item rows carry a ViewHolder tag, so a view without one is ignored.
                if (view.getTag() != null)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // The flag is flipped first and the box then synced; setChecked fires
                    // mCheckChanged, which writes the same value back.
                    holder.FileInfo.IsChecked = !holder.FileInfo.IsChecked;
                    holder.Check.setChecked(holder.FileInfo.IsChecked);
                }
            }
        });
        // Long-pressing a row opens the context menu, whose info.targetView is the pressed row
        // view.
        registerForContextMenu(mListView);
        new LostAttachmentsTask().execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.lost_attachments_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean retVal = false;
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case R.id.lost_attachments_contextmenu_email_item:
                // Guards against a target view that has no ViewHolder tag.
                if (info.targetView.getTag() != null)
                {
                    ViewHolder holder = (ViewHolder) info.targetView.getTag();
                    CreateEmail(holder.FileInfo);
                }
                // The selection counts as handled even when there was no item to act on.
                retVal = true;
                break;
            case R.id.lost_attachments_contextmenu_view_item:
                if (info.targetView.getTag() != null)
                {
                    ViewHolder holder = (ViewHolder) info.targetView.getTag();
                    ViewAttachment(holder.FileInfo);
                }
                retVal = true;
                break;
            default:
                retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.lost_attachments_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem itemSelected = menu.findItem(R.id.lost_attachments_menu_email_selected);
        MenuItem itemCheck = menu.findItem(R.id.lost_attachments_menu_email_check_uncheck);
        // Runs each time the menu opens, so enabling follows the current ticks: check/uncheck
        // needs at least one loaded file, send-selected needs at least one ticked.
        itemCheck.setEnabled(mFiles != null && mFiles.size() > 0);
        itemSelected.setEnabled(HasChecked());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stops at the first ticked file; returns false when mFiles is null or empty.
     */
    private boolean HasChecked()
    {
        boolean retVal = false;
        if (mFiles != null)
        {
            for (LostAttachmentInfo file : mFiles)
            {
                if (file.IsChecked)
                {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = false;
        switch (item.getItemId())
        {
            case R.id.lost_attachments_menu_email_selected:
                CreateEmailAll();
                retVal = true;
                break;
            case R.id.lost_attachments_menu_email_check_uncheck:
                if (mFiles != null && mAdapter != null)
                {
                    // Toggle rule: if any file is ticked, all are cleared, otherwise all are
                    // ticked. Example: three files with one ticked gives HasChecked true, val
                    // false, and all three cleared.
                    boolean val = !HasChecked();
                    for (LostAttachmentInfo file : mFiles)
                    {
                        file.IsChecked = val;
                    }
                    // Redraws the visible rows so their boxes follow the changed flags.
                    mAdapter.notifyDataSetChanged();
                    retVal = true;
                    break;
                }
                // nothing loaded yet: let the default handling take it
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private String CreateEmailLine(LostAttachmentInfo inFile)
    {
        // Positional indices place SurveyName (argument 5) second in the text, even though it is
        // passed last; a null field prints as "null", and the two newlines keep the lines in a
        // multi-file mail apart.
        return String.format("Attachment Name [%1$s], SurveyName [%5$s], SurveyID[%2$s], DeviceIndex[%3$s], Date[%4$s]\n\n",
                inFile.FileName, inFile.SurveyID, inFile.DeviceIndex, inFile.Datetime, inFile.SurveyName);
    }

    private void ViewAttachment(LostAttachmentInfo inFile)
    {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Takes the text after the first dot, e.g. "photo.jpg" gives "jpg"; a name with no dot
        // yields the whole name, because indexOf returns -1.
        String ext = inFile.FileName.substring(inFile.FileName.indexOf(".") + 1);
        // MimeTypeMap returns null for an extension it does not know, and the intent is then sent
        // with no type.
        String type = mime.getMimeTypeFromExtension(ext);
        // Authority comes from a string resource and the path is the file's FilePath; the email
        // actions build the same URI form.
        emailIntent.setDataAndType(Uri.parse(String.format("content://%1$s/%2$s", getString(R.string.HARD_ContentURL),
                inFile.FilePath)), type);
        // AttachmentsProvider is not exported: the receiving app reads through this grant.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(emailIntent);
    }

    private void CreateEmail(LostAttachmentInfo inFile)
    {
        // A mailto URI with an empty recipient narrows the choice to mail apps and leaves the
        // address for the user to fill in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lost_attachments_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, CreateEmailLine(inFile));
        Uri uri = Uri.parse(String.format("content://%1$s/%2$s", getString(R.string.HARD_ContentURL), inFile.FilePath));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // SENDTO does not carry the stream's grant by itself, the clip does.
        emailIntent.setClipData(ClipData.newRawUri("", uri));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(emailIntent);
    }

    private void CreateEmailAll()
    {
        // Sends every ticked file in one mail through a chooser; the send-selected item is enabled
        // only when HasChecked is true.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lost_attachments_email_subject));
        ArrayList<Uri> uris = new ArrayList<Uri>();
        StringBuilder emailText = new StringBuilder();
        for (LostAttachmentInfo file : mFiles)
        {
            if (file.IsChecked)
            {
                // Each ticked file adds both a stream URI and a text line, so attachments and
                // description lines stay in the same order.
                uris.add(Uri.parse(String.format("content://%1$s/%2$s", getString(R.string.HARD_ContentURL), file.FilePath)));
                emailText.append(CreateEmailLine(file));
            }
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Scans both attachment locations off the UI thread and publishes the result through mFiles.
     */
    private class LostAttachmentsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Detaching the adapter and clearing mFiles first means menus see no files and nothing
            // ticked while the scan runs.
            mListView.setAdapter(null);
            mFiles = null;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // If the screen is already closing, the scan is skipped and mFiles stays null.
            if (!isFinishing())
            {
                ArrayList<LostAttachmentInfo> temp = new ArrayList<LostAttachmentInfo>();
                // Subject attachments are processed in non-cache mode and the cache directory in
                // cache mode; both append into the same temp list.
                File dir1 = new File(GenInfo.GetInstance().GetSubjectAttachPath());
                if (dir1.exists() && dir1.isDirectory())
                {
                    File[] files = dir1.listFiles();
                    if (files != null && files.length > 0)
                    {
                        ProcessFiles(files, temp, false);
                    }
                }
                File dir2 = FileManager.GetInstance().GetAttachCacheDir();
                if (dir2.exists() && dir2.isDirectory())
                {
                    File[] files = dir2.listFiles();
                    if (files != null && files.length > 0)
                    {
                        ProcessFiles(files, temp, true);
                    }
                }
                mFiles = new ArrayList<LostAttachmentInfo>(temp.size());
                mFiles.addAll(temp);
                if (mFiles.size() > 0)
                {
                    // newest first
                    Collections.sort(mFiles, new Comparator<LostAttachmentInfo>()
                    {
                        @Override
                        public int compare(LostAttachmentInfo lhs, LostAttachmentInfo rhs)
                        {
                            // Dated entries sort newest first and undated ones go last. Example:
                            // lhs undated and rhs dated returns 1, so lhs goes after rhs; the
                            // reverse returns -1.
                            int retVal = 0;
                            if (lhs.Datetime != null && rhs.Datetime != null)
                            {
                                retVal = rhs.Datetime.compareTo(lhs.Datetime);
                            }
                            else
                            {
                                retVal = rhs.Datetime != null ? 1 : (lhs.Datetime != null ? -1 : 0);
                            }
                            return retVal;
                        }
                    });
                }
            }
            return null;
        }

        /**
         * Loads every lookup fresh on each call, then classifies each file by the first rule that
         * matches: silent-recording log (cache only), multimedia record, saved-attachment log, or
         * a fallback entry built from the file itself.
         */
        private void ProcessFiles(File[] inFiles, ArrayList<LostAttachmentInfo> ioArray, boolean inIsCache)
        {
            Hashtable<String, MultimediaItem> fileHash = new Hashtable<String, MultimediaItem>();
            MultimediaItem[] multimediaItems = Database.GetInstance().GetAttachments(MuMeHolder.MultiMedia());
            Hashtable<String, LostAttachmentInfo> savedFromLog = Database.GetInstance().GetSavedAttachmentsFromActionLog();
            Hashtable<String, String> surveyNames = new Hashtable<String, String>();
            ArrayList<SurveyHeaderInfo> surveyHeaders = Database.GetInstance().GetSurveyHeaderInfos();
            HashSet<Integer> subjectIds = Utils.ToHashSet(Database.GetInstance().GetSubjectIDs());
            Hashtable<String, LostAttachmentInfo> silentRecordingStart = null;
            // In cache mode fileHash stays empty, so the multimedia-record rule can never match
            // there.
            if (inIsCache)
            {
                silentRecordingStart = Database.GetInstance().GetStartSilentRecordingAttachmentsFromActionLog();
            }
            else
            {
                for (MultimediaItem item : multimediaItems)
                {
                    File itemFile = new File(item.getFullPath());
                    if (itemFile.exists())
                    {
                        fileHash.put(itemFile.getAbsolutePath(), item);
                    }
                }
            }

            // Maps survey ID to name so saved-log entries can show a name.
            for (SurveyHeaderInfo info : surveyHeaders)
            {
                surveyNames.put(info.ID, info.Name);
            }
            LostAttachmentInfo lostAttachmentInfo;
            for (File file : inFiles)
            {
                lostAttachmentInfo = null;
                // Directories are skipped and not searched; only the top-level files are checked.
                if (!file.isDirectory())
                {
                    String path = file.getAbsolutePath();
                    if (inIsCache && silentRecordingStart != null && silentRecordingStart.containsKey(path))
                    {
                        // The entry object comes straight from the log lookup rather than being
                        // built from the file.
                        lostAttachmentInfo = silentRecordingStart.get(path);
                    }
                    else if (fileHash.containsKey(path))
                    {
                        MultimediaItem item = fileHash.get(path);
                        // A recorded file is listed only when its subject is unsubmitted and its
                        // subject ID is absent from the database's subject IDs; otherwise the
                        // entry stays null and the file is dropped.
                        if (!item.getSubjectSubmitted() && !subjectIds.contains(item.getSubjectID()))
                        {
                            lostAttachmentInfo = new LostAttachmentInfo();
                            lostAttachmentInfo.FilePath = path;
                            lostAttachmentInfo.FileName = file.getName();
                            lostAttachmentInfo.FileSize = Utils.GetFileSizeString(file.length());
                            lostAttachmentInfo.Datetime = new Date(file.lastModified());
                            lostAttachmentInfo.DeviceIndex = item.getDeviceIndex();
                            lostAttachmentInfo.SurveyID = item.getSurveyID().toString();
                            lostAttachmentInfo.SurveyName = item.getSurveyName();
                        }
                    }
                    else if (savedFromLog != null && savedFromLog.containsKey(path))
                    {
                        lostAttachmentInfo = savedFromLog.get(path);
                        // A name is filled in only when the logged SurveyID matches a known survey
                        // header.
                        if (surveyNames.containsKey(lostAttachmentInfo.SurveyID))
                        {
                            lostAttachmentInfo.SurveyName = surveyNames.get(lostAttachmentInfo.SurveyID);
                        }
                    }
                    else
                    {
                        // Fallback for files with no record at all: only file facts are set, and
                        // SurveyID stays unset.
                        lostAttachmentInfo = new LostAttachmentInfo();
                        lostAttachmentInfo.FilePath = path;
                        lostAttachmentInfo.FileName = file.getName();
                        lostAttachmentInfo.FileSize = Utils.GetFileSizeString(file.length());
                        lostAttachmentInfo.Datetime = new Date(file.lastModified());
                        // Cache files take their device index from the name before the last
                        // underscore, e.g. "12_3_abc.m4a" gives "12_3".
                        if (inIsCache && lostAttachmentInfo.FileName.contains("_"))
                        {
                            lostAttachmentInfo.DeviceIndex = lostAttachmentInfo.FileName.substring(0,
                                    lostAttachmentInfo.FileName.lastIndexOf('_'));
                        }
                    }
                    if (lostAttachmentInfo != null)
                    {
                        ioArray.add(lostAttachmentInfo);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Nothing is bound if the screen closed while the scan ran.
            if (!isFinishing())
            {
                // Either the list or the empty-text view is shown, never both.
                if (mFiles != null && mFiles.size() > 0)
                {
                    mAdapter = new LostAttachmentsAdapter(LostAttachments.this, mFiles);
                    mListView.setAdapter(mAdapter);
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class LostAttachmentsAdapter extends ArrayAdapter<LostAttachmentInfo>
    {
        /**
         * Formats dates in the default locale's date-time style; one instance serves every row.
         */
        private DateFormat mFormat = SimpleDateFormat.getDateTimeInstance();

        public LostAttachmentsAdapter(Context inContext, List<LostAttachmentInfo> inItems)
        {
            super(inContext, R.layout.lost_attachments_row, inItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View retVal = convertView;
            ViewHolder holder = null;
            LostAttachmentInfo item = getItem(position);
            // For a null item the recycled view, which may itself be null, is returned unchanged.
            if (item != null)
            {
                // A new row gets its ViewHolder tagged on both the row and its checkbox, so the
                // click handler and mCheckChanged both reach the same holder.
                if (retVal == null)
                {
                    retVal = mLayoutInflater.inflate(R.layout.lost_attachments_row, parent, false);
                    holder = new ViewHolder();
                    holder.Check = (CheckBox) retVal.findViewById(R.id.lost_attachments_row_check);
                    holder.FileName = (TextView) retVal.findViewById(R.id.lost_attachments_row_name);
                    holder.Date = (TextView) retVal.findViewById(R.id.lost_attachments_row_date);
                    holder.DeviceIndex = (TextView) retVal.findViewById(R.id.lost_attachments_row_device_index);
                    holder.FileSize = (TextView) retVal.findViewById(R.id.lost_attachments_row_filesize);
                    holder.SurveyID = (TextView) retVal.findViewById(R.id.lost_attachments_row_surveyid);
                    holder.Check.setOnCheckedChangeListener(mCheckChanged);
                    holder.Check.setTag(holder);
                    retVal.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) retVal.getTag();
                }
                // FileInfo must be set before setChecked below, which fires mCheckChanged;
                // otherwise the flag would be written into the item the recycled row showed
                // before.
                holder.FileInfo = item;
                holder.FileName.setText(item.FileName);
                if (item.Datetime != null)
                {
                    holder.Date.setText(mFormat.format(item.Datetime));
                }
                else
                {
                    holder.Date.setText("");
                }
                holder.DeviceIndex.setText(item.DeviceIndex);
                holder.FileSize.setText(item.FileSize);
                holder.Check.setChecked(item.IsChecked);
                // The survey column shows the name when one is known and falls back to the raw ID.
                if (!DotNetToJavaStringHelper.isNullOrEmpty(item.SurveyName))
                {
                    holder.SurveyID.setText(item.SurveyName);
                }
                else
                {
                    holder.SurveyID.setText(item.SurveyID);
                }
            }
            return retVal;
        }
    }

    /**
     * Caches a row's views and the item that row currently shows; getView reassigns FileInfo each
     * time the row is reused.
     */
    private class ViewHolder
    {
        TextView FileName;

        TextView Date;

        TextView DeviceIndex;

        TextView FileSize;

        TextView SurveyID;

        CheckBox Check;

        LostAttachmentInfo FileInfo;
    }
}
