package com.galdatec.FileSelector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetec.jetscan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public interface of the file selector dialog.
 */
public class FileSelector {

    /**
     * Data type of the operation, currently always null
     */
    private String mDataType = null;

    /**
     * Can bypass default support for external storage
     */
    private boolean mCanExternalSD = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);

    /**
     * The starting directory when the dialog is created
     */
    private File mStartLocation;
    
    /**
     * The current location of the dialog content
     */
    File mCurrentLocation;

    /**
     * Are we on the SDCards selection list?
     */
    boolean mOnSDList;

    /**
     * The button allowing to create a new folder
     */
    private Button mNewFolderButton;

    /**
     * The button allowing to finish the activity with selected file path
     */
    private Button mSaveLoadButton;

    /**
     * The button allowing to cancel file selection
     */
    private Button mCancelButton;

    /**
     * The file list view
     */
    private ListView mFileListView;

    /**
     * The filter spinner, used to know reference to it
     */
    private Spinner mFilterSpinner;

    /**
     * The activity context in which this is created
     */
    Context mContext;
    
    /**
     * The dialog itself
     */
    final Dialog mDialog;
    
    /**
     * So we can manage operation of activity
     */
    private FileOperation mOperation;
    
    /**
     * The filters to be user to show files
     */
    private String[] mFileFilters;

    /**
     * The callback on which we give the result
     */
    final OnHandleFileListener mOnHandleFileListener;

    /**
     * Builds the whole dialog at once; the listed steps run in order because the list fill reads
     * the spinner and the button setup needs the content view loaded.
     */
    public FileSelector(
            Context context,
            FileOperation operation,
            OnHandleFileListener onHandleFileListener,
            String[] filters) {
        mOperation = operation;
        mContext = context;
        mOnHandleFileListener = onHandleFileListener;
        mFileFilters = filters;

        switch (operation)
        {
        case FOLDER_SAVE_DATA:
        case FOLDER_SAVE_PDF:
        case FOLDER_SAVE_IMG:
            break;
        default:
            mDataType = null;
            break;
        }

        // Setup default location to show
        File root = Environment.getExternalStorageDirectory();
        // Falls back to the system root directory when external storage cannot be read.
        if (root.canRead())
            mCurrentLocation = root;
        else
            mCurrentLocation = Environment.getRootDirectory();
        // mStartLocation is fixed here; parent navigation and SD list decisions compare against it
        // as a string.
        mStartLocation = mCurrentLocation;

        // A dialog theme with a title bar: the app's theme has none, and the title shows the path
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        // Let the dialog title span several lines
        ((TextView) mDialog.findViewById(android.R.id.title)).setSingleLine(false);
        
        mDialog.setContentView(R.layout.fileselector_dialog);
        mDialog.setTitle(mCurrentLocation.getAbsolutePath());
        
        prepareFilterSpinner(filters);

        prepareFilesList();

        setSaveLoadButton(operation);

        setNewFolderButton(operation);

        setCancelButton();
    }

    /**
     * Show the actual file selector dialog
     */
    public void show() {
        mDialog.show();
    }

    /**
     * Stop the file selector action and dismiss the dialog
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * @return the currently user selected file name
     */
    public String getSelectedFileName() {
        EditText edit = (EditText) mDialog.findViewById(R.id.fileName);
        return edit.getText().toString();
    }
    
    /**
     * @return the current file selector location
     */
    public File getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Decides if parent (..) item should appear in listView
     */
    final boolean canParent(File file) {
        boolean can = true;

        // Hides the parent entry at the start folder for non-load operations unless at least two
        // app storage directories exist to pick from.
        if (! mCanExternalSD &&
            file.toString().equals(mStartLocation.toString()) &&
            mOperation != FileOperation.LOAD) {
            // can not display list of external storages for ../ parents
            File[] ext = getExternalDirs();
            if (ext == null || ext.length < 2)
                can = false;
        }

        return can;
    }

    /**
     * @return the current file filter
     */
    final String getFilter() {
        String cur = FileUtils.FILTER_ALLOW_ALL;
        // The spinner's current selection wins; with a single filter and no visible spinner that
        // filter is applied directly.
        if (mFilterSpinner != null &&
            mFilterSpinner.getVisibility() == View.VISIBLE) {
            Object selected = mFilterSpinner.getSelectedItem();
            cur = selected.toString();
        } else if (!isFolderOperation(mOperation) &&
                   mFileFilters.length == 1) {
            // only one filter, dont show a spinner and apply the filter
            cur = mFileFilters[0];
        }
        return cur;
    }

    /**
     * @return true if operation selects a folder
     */
    public static boolean isFolderOperation(FileOperation operation) {
        return ((operation == FileOperation.FOLDER_SAVE_DATA) ||
                (operation == FileOperation.FOLDER_SAVE_PDF)  ||
                (operation == FileOperation.FOLDER_SAVE_IMG));
    }
    
    /**
     * @return external storage directories of the app for data folder operations, else null
     */
    File[] getExternalDirs() {
        // Only data-folder operations return app storage directories; every other operation gets
        // null.
        File[] mExternalDirs = null;
        if (mOperation == FileOperation.FOLDER_SAVE_DATA)
        	mExternalDirs = mContext.getExternalFilesDirs(null);
        return mExternalDirs;
    }

    /**
     * Gets correct dir list to show when mOnSDList is true. Sets mOnSDList.
     */
    final void makeKitKatList(String filter) {
        File[] mExternalDirs = getExternalDirs();
        List<FileData> mExternList = new ArrayList<FileData>();

        if (mExternalDirs == null) {
        	return;
        }
        
        int i = 0;
        // type 1: directory entry
        for (@SuppressWarnings("unused") File file : mExternalDirs)
            mExternList.add(new FileData("SD "+Integer.toString(i++), 1));
        
        if (mFileListView != null) {
            FileListAdapter adapter = new FileListAdapter(mContext, mExternList);
            mFileListView.setAdapter(adapter);
        }
        
        mOnSDList = true;
        mDialog.setTitle("Storages");
    }

    /**
     * Fill in the provided ListView with file entries
     * 
     * @param location   current directory or back to external storages list
     * @param filter     fill only entry matching filter
     */
    final void makeList(File location, String filter) {
        File[] filesList = null;
        List<FileData> fileListNoFilter = new ArrayList<FileData>();

        // if not root of this mCurrentLocation add parent item ..
        // type 0: parent entry
        if ((location.getParent() != null) && canParent(location)) {
            // The parent entry goes into the list before sorting, so its place depends on FileData
            // ordering.
            fileListNoFilter.add(new FileData("../", 0));
        }
        
        // get filtered list of files in mCurrentLocation
        filesList = location.listFiles();
        // listFiles() returns null for unreadable or non-directory locations, leaving only the
        // parent entry, if any.
        if (filesList != null) {
        	List<FileData> fileListTmp = new ArrayList<FileData>();
        	int type;
            for (int i = 0; i < filesList.length; i++) {
                if (FileUtils.accept(filesList[i], filter)) {
                	// type 1: directory, type 2: file
                	if (filesList[i].isDirectory())
                    	type = 1;
                    else
                    	type = 2;
                	// Folder operations list directories only; files are dropped even when they
                	// match the filter.
                	if (isFolderOperation(mOperation)) {
                		if (type == 1) {
                			fileListTmp.add(new FileData((filesList[i].getName()), type));                
                		}
                	} else {
                    	fileListTmp.add(new FileData((filesList[i].getName()), type));                
                    }
                }
            }
            fileListNoFilter.addAll(fileListTmp);
            // sorts the whole list, parent entry included
            Collections.sort(fileListNoFilter);                
        }
		
        if (mFileListView != null) {
            FileListAdapter adapter = new FileListAdapter(mContext, fileListNoFilter);
            mFileListView.setAdapter(adapter);
        }
        
        // Any call to makeList leaves the storage list mode, so clicks are handled as files again.
        mOnSDList = false;
    }

    /**
     * Decides if parent entry is just updir
     */
    final boolean needKitKatParent(File file) {
        boolean need = false;

        /*
         * SDK19 Hack : can not use already existent parent dir directly
         */
        if (! mCanExternalSD && mOperation != FileOperation.LOAD) {
            // At the start folder the parent entry leads to the storage list instead of the real
            // parent directory.
            if (file.toString().equals(mStartLocation.toString())) {
                // top directory of the opened Document
                need = true;
            } else {
                File[] ext = getExternalDirs();
                if (ext == null)
                    return need;

                for (File x : ext) {
                    if (x == null)
                        continue;
                    // Inside any app storage directory the parent entry also leads to the storage
                    // list.
                    if (file.toString().startsWith(x.toString())) {
                        need = true;
                        break;
                    }
                }
            }
        }

        return need;
    }
    
    /**
     * Handle a file selection from user
     */
    final void onItemSelect(AdapterView l,
                          int pos) {
        FileData o = (FileData) l.getItemAtPosition(pos);

        // need a path
        String filename = o.getFileName();
        // The path is built from the entry name, so the parent entry "../" resolves to the parent
        // directory here.
        String path = mCurrentLocation.getAbsolutePath() + File.separator + filename;
        File sel = new File(path);


        if (!sel.canRead()) {
            // popup message : Access denied
            Toast.makeText(mContext, "Access denied!!!", Toast.LENGTH_SHORT).show();
        }
        else if (sel.isDirectory()) {
            //folder operation
            mCurrentLocation = sel;
            String filter = getFilter();
            makeList(mCurrentLocation, filter);
            if (mOnSDList)
                mDialog.setTitle("Storages");
            else
                mDialog.setTitle(mCurrentLocation.getPath());
        }        
        else if (sel.isFile()) {
        	EditText edit = (EditText) mDialog.findViewById(R.id.fileName);
            edit.setText(filename);
            mDialog.setTitle(filename);
        }
    }

    /**
     * Handle an SD card selection from user
     */
    final void onSDSelect(int i) {
        File sel = null;
        File mExternalDirs[] = getExternalDirs();

        // The index comes from the storage list position, which matches the array built by
        // makeKitKatList.
        if (mExternalDirs == null || mExternalDirs[i] == null)
            return;
        else
            sel = mExternalDirs[i];

        /*
         * Use the starting location instead of a directory inside it
         */
        if (sel.toString().startsWith(mStartLocation.toString())) {
            sel = mStartLocation;
        }
        
        // App storage directories may not exist yet, so they are created before listing.
        if (!sel.exists()) {
        	sel.mkdirs();
        }

        if (!sel.exists() || !sel.isDirectory()) {
            return;
        } else {
            mCurrentLocation = sel;
            String filter = getFilter();
            makeList(mCurrentLocation, filter);
            mDialog.setTitle(mCurrentLocation.getPath());
        }
    }

    /**
     * Creates a dialog to input the new folder name
     */
    final void openNewFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        
        alert.setTitle(R.string.createfolder);
        alert.setMessage(R.string.newFolderDialogMessage);

        // Sets an EditText view to get user input
        final EditText text_edit = new EditText(mContext);
        alert.setView(text_edit);

        alert.setPositiveButton(R.string.createfolder, new DialogInterface.OnClickListener() {
        
        	final EditText text = text_edit;
          public void onClick(DialogInterface dialog, int whichButton) {
            String folderName = text.getText().toString();
            // The name is used as typed; an empty or invalid name just makes mkdir() fail and
            // shows the error toast.
            File newFolder = new File(mCurrentLocation.getAbsolutePath() + File.separator + folderName);
            if (newFolder.mkdir()) {
                Toast notifyResult = Toast.makeText(mContext, R.string.folderCreationOk, Toast.LENGTH_SHORT);
                notifyResult.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                notifyResult.show();
            } else {
                Toast notifyResult = Toast.makeText(mContext, R.string.folderCreationError, Toast.LENGTH_SHORT);
                notifyResult.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                notifyResult.show();
            }

            String filter = getFilter();
            // The list is refreshed whether or not the folder was created.
            makeList(mCurrentLocation, filter);
          }
        });

        alert.show();
    }
    
    /**
     * Sets a listener on the file list, for clicks
     */
    private void prepareFilesList() {
        
        mFileListView = (ListView) mDialog.findViewById(R.id.fileList);

        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView l, View v, int position, long id) {
                
                //clear file name input
                EditText edit = (EditText) mDialog.findViewById(R.id.fileName);
                edit.setText("");

                if (mOnSDList) {
                    onSDSelect(position);
                }
                else if (id == 0) {
                    // parent button
                    String parent = mCurrentLocation.getParent();
                    String filter;

                    // Without a parent to move to, the entry is handled as a normal item.
                    if (parent == null || ! canParent(mCurrentLocation)) {
                        // treat as a regular item
                        onItemSelect(l, position);
                    } else {
                        filter = getFilter();
                        
                        if (needKitKatParent(mCurrentLocation)) {
                            makeKitKatList(filter);
                        }
                        else {
                            mCurrentLocation = new File(parent);
                            makeList(mCurrentLocation, filter);
                        }
                    }
                }
                else {
                    onItemSelect(l, position);
                }
                
                showButtons();
            }
        });

        //fill files list
        String filter = getFilter();
        makeList(mCurrentLocation, filter);
    }

    /**
     * Sets listener on spinner, used for filtering content
     */
    private void prepareFilterSpinner(String[] filter) {

        mFilterSpinner = (Spinner) mDialog.findViewById(R.id.fileFilter);

        // supply the filters to the spinner
        String[] filters;
        // A null or empty filter array shows all files with the spinner disabled.
        if (filter == null ||
            filter.length == 0) {
            // let the filters see all files by default
            filters = new String[] { FileUtils.FILTER_ALLOW_ALL };
            // disable the filter spinner since no filter is defined
            mFilterSpinner.setEnabled(false);
        } else {
            filters = filter;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
            (mContext,
             R.layout.fileselector_spinner_item,
             filters);
        mFilterSpinner.setAdapter(adapter);

        // set listener for selection of filter
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int id, long n) {
                String sel = ((TextView) v).getText().toString();

                // refresh list with new filter
                makeList(mCurrentLocation, sel);
            }

            public void onNothingSelected(AdapterView parent) {
            }
        };
        mFilterSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Sets listener on cancel button
     */
    private void setCancelButton() {

        mCancelButton = (Button) mDialog.findViewById(R.id.fileCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
    }

    /**
     * Sets listener on new folder button
     * Toggle button, hide and show according to type of action
     */
    private void setNewFolderButton(FileOperation operation) {

        mNewFolderButton = (Button) mDialog.findViewById(R.id.newFolder);
        
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                openNewFolderDialog();
            }
        };
        
        switch (operation)
        {
        case LOAD:
            mNewFolderButton.setVisibility(View.GONE);
            break;
            
        default:
            mNewFolderButton.setVisibility(View.VISIBLE);
            mNewFolderButton.setOnClickListener(listener);
            break;
        }
    }

    /**
     * Sets text and listener on save/load button
     */
    private void setSaveLoadButton(FileOperation operation) {

        mSaveLoadButton = (Button) mDialog.findViewById(R.id.fileSaveLoad);
        
        switch (operation)
        {
        case SAVE:
            mSaveLoadButton.setText(android.R.string.ok);
            break;
        case LOAD:
            mSaveLoadButton.setText(android.R.string.ok);
            break;
            
        default:
            mSaveLoadButton.setText(android.R.string.ok);
            break;
        }
        
        SaveLoadClickListener listener = new SaveLoadClickListener(operation, this, mContext);
        mSaveLoadButton.setOnClickListener(listener);
    }

    /**
     * Sets visibility of buttons according to the list shown
     */
    final void showButtons() {
        
        // On the storage list there is no folder to save into or create in, so those buttons are
        // hidden.
        mSaveLoadButton.setVisibility(mOnSDList ? View.INVISIBLE : View.VISIBLE);

        // For LOAD the new folder button stays gone, since setNewFolderButton hid it.
        if (mOperation != FileOperation.LOAD)
            mNewFolderButton.setVisibility(mOnSDList ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Check if this is a file stored in app dedicated dir (used by SDK >= 19)
     */
    public boolean isAppOwned(String path) {
        // On older SDKs external storage is used directly, so nothing counts as app owned.
        boolean own = false;

        /*
         * SDK19 Hack : can not use already existent parent dir directly
         */
        if (! mCanExternalSD) {
            File[] ext = getExternalDirs();
            if (ext != null) {
                for (File x : ext) {
                    if (x == null)
                        continue;
                    // Plain prefix match: a sibling path that only shares the leading characters
                    // also matches.
                    if (path.startsWith(x.toString())) {
                        own = true;
                        break;
                    }
                }
            }
        }

        return own;
    }
}
