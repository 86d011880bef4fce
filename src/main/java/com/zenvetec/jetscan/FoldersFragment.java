/*
 * Lists folders from FolderListAdapter and lets the user pick, create, rename and delete them. A
 * pick stores the row index in Preferences and passes the folder id to a StringCallback: the host
 * activity when it implements one, otherwise a no-op listener. The context menu offers neither
 * rename nor delete on row 0 and no delete on row 1. Rename and delete act on contextMenuInfo,
 * captured in onCreateContextMenu and cleared after each context item; both do nothing while it is
 * null.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class FoldersFragment extends BaseMenuListFragment
{
    /**
     * Shared fallback, so listener is never null before attach or after detach.
     */
    private static StringCallback defaultListener = new NoOpFolderNameListener();

    private StringCallback listener = defaultListener;

    private int activatedPosition = ListView.INVALID_POSITION;

    boolean twoPane;

    FolderListAdapter adapter = null;
    AdapterView.AdapterContextMenuInfo contextMenuInfo = null;
    EditText titleEdit = null;
    TextView titleView = null;
    private TextView descriptionView = null;
    /**
     * -1 means no inline rename editor is open; otherwise the row being renamed.
     */
    int editPosition = -1;


    private void registerContextMenu(){
        registerForContextMenu(getListView());
    }

    /**
     * Prefills a generated name; the OK listener receives the fragment, the suggested name and the
     * input field to create the folder.
     */
    private void showNewFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.newfolder));

        final EditText input = new EditText(getActivity());
        String folderName = FolderStore.newFolderName(getActivity());
        input.setText(folderName);
        alert.setView(input);
        alert.setPositiveButton(getString(android.R.string.ok),
                new CreateFolderClickListener(this, folderName, input));
        alert.setNegativeButton(getString(android.R.string.cancel),
                new DismissFolderClickListener(this));
        alert.show();
    }

    /**
     * Undoes inline editing: restores the row's labels, hands focus back to the list so the edit
     * box loses it, resets editPosition and toggles the soft keyboard. Does nothing when no edit
     * is open.
     */
    final void hideRenameEditor() {
        if (editPosition != -1) {
            titleEdit.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);

            ListView listView = getListView();

            if (!listView.isFocused()) {
                listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                listView.requestFocus();
            }

            editPosition = -1;
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * Deletes the targeted folder only when canDeleteFolder agrees. The list is then rebuilt from
     * storage and the row above becomes the selection, is saved as the folder preference and is
     * sent to the listener; for example deleting row 3 selects row 2.
     */
    private void deleteFolder() {
        if (contextMenuInfo != null) {
            if (canDeleteFolder()) // must be empty
            {
                String path = (String) adapter.getItem(contextMenuInfo.position);
                FolderStore.deleteFolder(getActivity(), path);

                if (contextMenuInfo.position > 0) {
                    int position = contextMenuInfo.position - 1;

                    setListAdapter(adapter = new FolderListAdapter(getActivity()));
                    getListView().setSelection(position);
                    getListView().setItemChecked(position, true);
                    getListView().smoothScrollToPosition(position);
                    adapter.notifyDataSetChanged();

                    // Read from the rebuilt adapter, so the position refers to the list after
                    // deletion.
                    String newPath = (String) adapter.getItem(position);

                    Preferences.setFolder(getActivity(), position);

                    listener.accept(newPath);
                }
            }
        }
    }

    /**
     * A non-empty folder shows a cancelable message and yields false; an empty one yields true
     * without any UI.
     */
    private boolean canDeleteFolder() {
        boolean hasDocs = false;
            if (!FolderStore.isFolderEmpty(getActivity(), (String) adapter.getItem(contextMenuInfo.position))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.cantdeletenotemptyfolder))
                        .setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
                hasDocs = true;
            }

        return !hasDocs;
    }

    private void showRenameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.rename));

        final EditText input = new EditText(getActivity());
        // Row 0 starts with the R.string.all text instead of a label read from FolderStore.
        input.setText(editPosition!=0?FolderStore.readFolderLabel(getActivity(), (String)adapter.getItem(editPosition)):getActivity().getString(R.string.all));
        alert.setView(input);
        alert.setPositiveButton(getString(android.R.string.ok),
                new RenameDialogClickListener(this, input));
        alert.setNegativeButton(getString(android.R.string.cancel),
                new NoOpDialogClickListener(this));
        alert.show();
    }

    // Inline renaming is off; renaming goes through the dialog.
    private boolean isInlineRenameEnabled() {
        return false;
    }

    public void refreshFolders(){
        // The checked row is read before the adapter is replaced, then reapplied.
        int index = getListView().getCheckedItemPosition();

        setListAdapter( adapter = new FolderListAdapter(getActivity()) );
        adapter.notifyDataSetChanged();

        final int i = index;
        selectPosition(i);
    }

    public void selectPosition(final int index){
        // Posted to run after the list's pending work on the UI thread; indexes at or beyond the
        // item count are ignored.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                if(index < getListView().getCount()) {
                    getListView().setSelection(index);
                    getListView().setItemChecked(index, true);
                }
            }
        });
    }

    public void restoreSelection(final boolean notify) {
        // A stored index outside the current list, e.g. 7 with five folders, falls back to 0, and
        // 0 is saved.
        int index = Preferences.getFolder(getActivity());
        if (index < 0 || index >= adapter.getCount()) {
            index = 0;

            Preferences.setFolder(getActivity(), index);
        }

        getListView().setSelection(index);
        getListView().setItemChecked(index, true);
        getListView().smoothScrollToPosition(index);

        String id = (String) adapter.getItem(index);

        // onResume passes true only in two-pane mode, so the documents pane opens the stored
        // folder.
        if (notify)
            listener.accept(id);
    }

    protected void startRename() {
        if(contextMenuInfo == null)
            return;

        // Any previous inline edit is closed before the new row becomes the target.
        hideRenameEditor();
        editPosition = contextMenuInfo.position;

        titleView = (TextView) contextMenuInfo.targetView
                .findViewById(R.id.title);
        titleEdit = (EditText) contextMenuInfo.targetView
                .findViewById(R.id.editTitle);
        descriptionView = (TextView) contextMenuInfo.targetView.findViewById(R.id.description);

        if (!isInlineRenameEnabled())
            showRenameDialog();
        else {
            if (titleEdit != null) {
                titleEdit.setText( editPosition!=0?FolderStore.readFolderLabel(getActivity(), (String)adapter.getItem(editPosition)):getActivity().getString(R.string.all) );
                titleEdit.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                descriptionView.setVisibility(View.INVISIBLE);
                getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                titleEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                titleEdit.setOnEditorActionListener(new RenameOnEditorActionListener(this));
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
    }

    public void setSingleChoice(boolean single){
        getListView().setChoiceMode( single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }
    @Override
    public boolean handleMenuItem(int id) {
        switch(id) {
            case R.id.new_folder:
                showNewFolderDialog();
                return true;
            case R.id.rename:
                startRename();
                return true;
            case R.id.delete:
                deleteFolder();
                return true;
        }

        return false;
    }

    boolean cancelRename(){
        // true lets the caller go on with back; false means the press only closed the inline
        // editor.
        boolean doBack = true;

        if (editPosition != -1) {
            hideRenameEditor();
            doBack = false;
        }

        return doBack;
    }
    @Override
    public int getMenuResId() {
        return R.menu.folders;
    }

    public void refresh() { refreshFolders(); }

    @Override
    public int getToolbarMenuResId() {
        return R.menu.folders;
    }

    @Override
    public int getActionBarMenuResId() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (activity instanceof StringCallback) {
            listener = (StringCallback) activity;
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = false;

        // Context items share handleMenuItem with the options menu.
        if (!handleMenuItem(item.getItemId()))
            processed = super.onContextItemSelected(item);
        else
            processed = true;

        // Cleared so a later rename or delete has no leftover target from this menu.
        contextMenuInfo = null;

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.folders_context, menu);

        // Only the list's own context menu captures a target row.
        if (v == getListView())
        {
            contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

            if(contextMenuInfo.position == 0){
                menu.removeItem(R.id.rename);
                menu.removeItem(R.id.delete);
            }
            if(contextMenuInfo.position == 1){
                menu.removeItem(R.id.delete);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = defaultListener;
    }
    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);

        // Resets DocsFragment's shared lastClickedPosition before switching folders.
        DocsFragment.lastClickedPosition = -1;

        String folderId = (String) adapter.getItem(position);

        Preferences.setFolder(getActivity(), position);

        listener.accept(folderId);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        if (!handleMenuItem(item.getItemId()))
            processed = super.onOptionsItemSelected(item);
        else
            processed = true;

        return (processed);
    }
    @Override
    public void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume, so folder changes made elsewhere show up.
        setListAdapter( adapter = new FolderListAdapter(getActivity()) );

        // Same container test as the host activity: two-pane exactly when documents_list exists.
        if (getActivity().findViewById(R.id.documents_list) != null)
            twoPane = true;
        else
            twoPane = false;
        restoreSelection( twoPane );

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerContextMenu();

        // Theme value 3 gets an opaque grey background.
        if( Preferences.getUiTheme(getActivity()) == 3)
            view.setBackgroundColor(0xffcccccc);
    }
}
