/*
 * Shows a directory as a grid of icons and lets the caller pick files or a folder, or open a file
 * in another app. The mode, the optional extension filters and the start directory all come from
 * the launching intent. onCreate reads them, then browseTo fills mFiles with an optional parent
 * entry followed by sorted directories and files. IconAdapter renders that list and picks each
 * icon by extension. Clicks either descend into a directory through browseTo or act on the file
 * according to the mode. Multi-selection paths stay in mFileSelectionPaths across directory
 * changes until OK returns them.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.logic.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class FileBrowser extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener
{

    /**
     * Chooses how clicks and the OK button behave. Multiple selection returns the checked paths on
     * OK, and single selection returns the clicked file at once. Display opens the file with a
     * viewer, and folder selection returns the current directory on OK.
     */
    static public enum eType
    {
        FileSelectionMultiple , FileSelection, FileDisplay, FolderSelection
    }

    public class IconAdapter extends BaseAdapter
    {

        /**
         * Set once from the activity mode and passed to each IconView that getView creates; it is
         * true only in FileSelectionMultiple mode.
         */
        private boolean mMultiSelect = false;

        public IconAdapter()
        {
            switch (FileBrowser.this.mType)
            {

                case FileSelectionMultiple:
                    this.mMultiSelect = true;
                    break;
                default:
                    break;
            }
        }

        public int getCount()
        {
            return FileBrowser.this.mFiles.size();
        }

        public Object getItem(int index)
        {
            return FileBrowser.this.mFiles.get(index);

        }

        public long getItemId(int index)
        {
            return index;
        }

        /**
         * Reuses convertView when the grid hands one back, so every field of the icon is reset
         * here. Without that, a recycled view would keep the name, icon or check state of another
         * file.
         */
        public View getView(int index, View convertView, ViewGroup parent)
        {
            IconView icon;
            File currentFile = FileBrowser.this.mFiles.get(index);
            if (convertView == null)
            {
                icon = new IconView(FileBrowser.this, this.mMultiSelect);
            }
            else
            {
                icon = (IconView) convertView;
            }

            ////////////////////////////// Set the Icon info ////////////////////////////////////
            int iconId;
            String filename;

            // Index 0 is drawn as '..' when its parent is not the current directory, which holds
            // for the parent entry that browseTo puts first. Example: in /sdcard/Music, entry 0 is
            // /sdcard, whose parent / differs from /sdcard/Music, so it shows as '..'. A first
            // child /sdcard/Music/a has parent /sdcard/Music and keeps its own name. An entry with
            // no parent at all is also drawn as '..'.
            if ( index == 0 && (currentFile.getParentFile() == null || currentFile.getParentFile().getAbsolutePath().compareTo(mCurrentDir.getAbsolutePath()) != 0))
            {
                iconId = R.drawable.file_browser_updirectory;
                filename = new String("..");
            }
            else
            {
                iconId = getIconId(index);
                filename = currentFile.getName();
            }
            // Check state comes from the path set rather than from the view, so a toggled file
            // stays checked after scrolling or after browsing away and back.
            icon.setChecked(FileBrowser.this.mFileSelectionPaths.contains(currentFile.getAbsolutePath()));
            icon.setIconResId(iconId);
            icon.setFileName(filename);
            icon.invalidate();
            ////////////////////////// End of Set the Icon info ////////////////////////////////////
            return icon;
        }

        /**
         * Directories return before any test. Otherwise the name's ending is tested against each
         * extension list in a fixed order, and the icon of the first matching list wins, so an
         * ending present in two lists gets the earlier list's icon. Matching is case-sensitive
         * because endsWith is.
         */
        private int getIconId(int index)
        {
            File file = FileBrowser.this.mFiles.get(index);

            if (file.isDirectory())
            {
                return R.drawable.directory;
            }
            else
            {
                for (String ext : mAudioExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_audio;
                    }
                }

                for (String ext : mArchiveExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_archive;
                    }
                }

                for (String ext : mImageExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_image;
                    }
                }
                for (String ext : mWebExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_webdoc;
                    }
                }
                for (String ext : mTextExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_text;
                    }
                }

                for (String ext : mVideoExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_video;
                    }
                }

                for (String ext : mGeoPosExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_geoposition;
                    }
                }

                for (String ext : mStdExt)
                {
                    if (file.getName().endsWith(ext))
                    {
                        return R.drawable.file_browser_stg;
                    }
                }
                // Reached for files whose name ends with none of the configured extensions.
                return R.drawable.file_browser_unknown;
            }

        }
    }

    private IconView mLastSelected;
    private Button mOk;
    private TextView mDescription;
    /**
     * Entries backing the grid, in display order; browseTo rebuilds it in place, and both the
     * adapter and onItemClick index it directly.
     */
    private ArrayList<File> mFiles;
    private File mCurrentDir;
    /**
     * Upper bound of navigation: browseTo adds no parent entry while the current directory equals
     * this path.
     */
    File mRoot;
    private String[] mImageExt;
    private String[] mAudioExt;
    private String[] mArchiveExt;
    private String[] mWebExt;
    private String[] mTextExt;
    private String[] mStdExt;
    private String[] mVideoExt;
    private String[] mGeoPosExt;
    private GridView mGrid;
    private eType mType;
    private String[] mFilters;
    /**
     * Absolute paths of the files checked in multiple-selection mode. Being a set, it cannot hold
     * the same file twice, and the OK button returns its contents in no particular order.
     */
    private HashSet<String> mFileSelectionPaths;

    /**
     * Builds the launch intent; the 'Type' and 'FileFilter' keys must match those read in
     * onCreate. A null filter array shows all files, while a non-null one shows only files whose
     * name ends with one of its entries. The start directory is not set here; onCreate takes it
     * from the intent data if present.
     */
    public static Intent GetFileBrowserIntent(Context inContext, eType inType, String[] inFilter)
    {
        Intent retVal = new Intent(inContext, FileBrowser.class);
        retVal.putExtra("Type", inType);
        retVal.putExtra("FileFilter", inFilter);
        return retVal;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The custom-title answer is obtained before setContentView and applied after it, keeping
        // that order.
        boolean requestWindowFeature = Utils.AskCustomTitle(this);

        setContentView(R.layout.filebrowser);
        if (requestWindowFeature)
        {
            STGUtils.SetCustomTitle(this);
        }

        this.mFiles = new ArrayList<File>();

        this.mFileSelectionPaths = new HashSet<String>();
        this.mAudioExt = this.getResources().getStringArray(R.array.fileEndingAudio);
        this.mImageExt = this.getResources().getStringArray(R.array.fileEndingImage);
        this.mArchiveExt = this.getResources().getStringArray(R.array.fileEndingPackage);
        this.mWebExt = this.getResources().getStringArray(R.array.fileEndingWebText);
        this.mTextExt = this.getResources().getStringArray(R.array.fileEndingText);
        this.mVideoExt = this.getResources().getStringArray(R.array.fileEndingVideo);
        this.mGeoPosExt = this.getResources().getStringArray(R.array.fileEndingGeoPosition);
        this.mStdExt = this.getResources().getStringArray(R.array.fileEndingStd);

        // Setup Opening Folder
        Intent intent = this.getIntent();
        // The Type extra is required, because the switch on mType below needs a value.
        this.mType = (eType) intent.getSerializableExtra("Type");
        this.mFilters = intent.getStringArrayExtra("FileFilter");

        String dir;
        // The opening folder is the path of the intent's data URI when present, otherwise the app
        // root. Either one becomes mRoot, the highest folder the user can reach through the parent
        // entry.
        if (intent.getData() == null)
        {
            dir = UILogic.GetRootDir();
        }
        else
        {
            dir = intent.getData().getPath();
        }
        this.mRoot = new File(dir);

        // Runs before mGrid is looked up, so browseTo skips its adapter refresh here, and the
        // adapter set below shows the list it built.
        this.browseTo(this.mRoot);

        this.mOk = (Button) this.findViewById(R.id.filebrowser_ok);
        this.mDescription = (TextView) this.findViewById(R.id.filebrowser_description);

        this.mGrid = ((GridView) this.findViewById(R.id.filebrowser_grid));
        this.mGrid.setOnItemLongClickListener(this);
        this.mGrid.setOnItemClickListener(this);
        this.mGrid.setOnItemSelectedListener(this);
        this.mGrid.setAdapter(new IconAdapter());
        HandleUI();
        switch (this.mType)
        {
            case FileSelectionMultiple:
                this.mDescription.setVisibility(View.GONE);
                this.mOk.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Return an intent holding the selected paths as a string array
                        Intent intent = new Intent("android.intent.action.PICK");
                        // Converts the set into the 'Files' string array extra, so the caller
                        // receives absolute paths.
                        String[] files = mFileSelectionPaths.toArray(new String[mFileSelectionPaths.size()]);
                        intent.putExtra("Files", files);
                        FileBrowser.this.setResult(RESULT_OK, intent);
                        FileBrowser.this.finish();
                    }
                });
                break;
            case FileSelection:
            case FileDisplay:
                // In these modes a click on a file acts right away, so the OK button and the
                // description are hidden.
                this.mDescription.setVisibility(View.GONE);
                this.mOk.setVisibility(View.GONE);
                break;
            case FolderSelection:
                this.mDescription.setText(R.string.filebrowser_folder_selection);
                this.mOk.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Returns whichever directory is shown at the moment OK is pressed, as a
                        // file URI in the data of the PICK intent.
                        Uri path = Uri.fromFile(FileBrowser.this.mCurrentDir);
                        Intent intent = new Intent("android.intent.action.PICK", path);
                        FileBrowser.this.setResult(RESULT_OK, intent);
                        FileBrowser.this.finish();
                    }
                });
                break;
        }

    }

    /**
     * Pause passes true and resume passes false to SetScreenshotWindow for this window, the same
     * pairing that JaltadexActivity uses. This class extends Activity directly, so it repeats that
     * pairing itself.
     */
    @Override
    protected void onPause() {
        super.onPause();
        STGApp.getInstance().SetScreenshotWindow(true, getWindow());
    }
    @Override
    protected void onResume() {
        super.onResume();
        STGApp.getInstance().SetScreenshotWindow(false, getWindow());
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        HandleUI();
    }

    /**
     * Fits as many columns as the screen width allows, giving each column the directory icon's
     * width plus 20 pixels. Example: a 480-pixel display with a 48-pixel icon gives 480 / 68 = 7
     * columns by integer division. It runs at creation and on each configuration change, so a
     * rotation recomputes the count.
     */
    private void HandleUI()
    {
        Display display = this.getWindowManager().getDefaultDisplay();
        this.mGrid.setNumColumns(display.getWidth() / (this.getResources().getDrawable(R.drawable.directory).getIntrinsicWidth() + 20));
    }

    /**
     * Browses to the given directory and lists its
     * subdirectories and the files matching the filters.
     */
    private synchronized void browseTo(File location)
    {

        try
        {
            // The whole rebuild sits inside a try with an empty catch, and mCurrentDir changes
            // first. If listFiles returns null, as java.io.File does for an unreadable directory,
            // the loop throws, and mFiles keeps only the parent entry, if any.
            this.mCurrentDir = location;
            this.mFiles.clear();
            // java.io.File gives an empty name for a filesystem root such as /, so in that case
            // the path is shown as the title.
            this.setTitle(this.mCurrentDir.getName().compareTo("") == 0 ? this.mCurrentDir.getPath() : this.mCurrentDir.getName());
            // A parent entry goes first unless the current folder equals mRoot (compared ignoring
            // case) or has no parent. It is added before sorting, so it stays at index 0, which
            // IconAdapter relies on for the '..' label.
            if (location.getAbsolutePath().compareToIgnoreCase(this.mRoot.getAbsolutePath()) != 0 && location.getParentFile() != null)
            {
                this.mFiles.add(this.mCurrentDir.getParentFile());
            }

            ArrayList<File> temp = new ArrayList<File>();
            for (File file : this.mCurrentDir.listFiles())
            {
                if (file.isDirectory())
                {
                    temp.add(file);
                }
                else
                {
                    // Directories are always listed. Files are kept only when their name ends with
                    // a filter entry, or all files are kept when no filter was given.
                    if (this.mFilters != null)
                    {
                        for (String ext : this.mFilters)
                        {
                            if (file.getName().endsWith(ext))
                            {
                                temp.add(file);
                            }
                        }
                    }
                    else
                    {
                        temp.add(file);
                    }
                }
            }
            // Puts directories before files, then orders each group by name ignoring case.
            // Example: folder 'b' with files 'c.txt' and 'A.txt' sorts as b, A.txt, c.txt.
            Collections.sort(temp, new Comparator<File>()
            {

                public int compare(File p1, File p2)
                {

                    return p1.isDirectory() && !p2.isDirectory() ? -1 : !p1.isDirectory() && p2.isDirectory() ? 1 : p1.getName().compareToIgnoreCase(p2.getName());
                }
            });

            this.mFiles.addAll(temp);
            // mGrid is null during the first call from onCreate. Later calls replace the adapter
            // so that the grid re-reads the new list.
            if (this.mGrid != null)
            {
                this.mGrid.setAdapter(new IconAdapter());
            }
        }
        catch (Exception e)
        {
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItemId returns the index, so id and position are the same here.
        File file = this.mFiles.get((int) id);
        if (file.isDirectory())
        {
            this.browseTo(file);
        }
        else
        {
            // Set file result
            switch (this.mType)
            {

                // Toggles the tapped view and mirrors its new state into mFileSelectionPaths;
                // nothing is returned until OK is pressed.
                case FileSelectionMultiple:
                {
                    ((IconView) view).toggle();
                    if (((IconView) view).isChecked())
                    {
                        this.mFileSelectionPaths.add(file.getAbsolutePath());
                    }
                    else
                    {
                        this.mFileSelectionPaths.remove(file.getAbsolutePath());
                    }
                }
                    break;

                // Returns the chosen file at once as a file URI in a PICK intent and closes the
                // browser.
                case FileSelection:
                {
                    Uri path = Uri.fromFile(file);
                    Intent intent = new Intent("android.intent.action.PICK", path);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
                    break;

                // Asks other apps to view the file through a chooser, with a MIME type guessed
                // from its extension. The browser stays open, so several files can be opened in
                // turn.
                case FileDisplay:
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), this.getMimeType(file));
                    this.startActivity(Intent.createChooser(intent, null));
                }
                    break;
            }

        }
    }

    private String getMimeType(File file)
    {
        for (String ext : this.mAudioExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "audio/*";
            }
        }

        for (String ext : this.mArchiveExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "application/*";
            }
        }

        for (String ext : this.mImageExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "image/*";
            }
        }
        for (String ext : this.mWebExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "text/html";
            }
        }
        for (String ext : this.mTextExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "text/plain";
            }
        }
        for (String ext : this.mVideoExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "video/*";
            }
        }
        for (String ext : this.mGeoPosExt)
        {
            if (file.getName().endsWith(ext))
            {
                return "application/*";
            }
        }

        return "";
    }

    /**
     * Keeps a single highlighted icon: the previous view is deselected before the new one is
     * selected. A null view only deselects the old one.
     */
    public void onItemSelected(AdapterView<?> grid, View icon, int position, long id)
    {
        if (this.mLastSelected != null)
        {
            this.mLastSelected.deselect();
        }

        if (icon != null)
        {
            this.mLastSelected = (IconView) icon;
            this.mLastSelected.select();
        }
    }

    public void onNothingSelected(AdapterView<?> grid)
    {
        if (this.mLastSelected != null)
        {
            this.mLastSelected.deselect();
            this.mLastSelected = null;
        }
    }

    /**
     * Returns false, so long presses are not consumed and this handler does nothing with them.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }
}
