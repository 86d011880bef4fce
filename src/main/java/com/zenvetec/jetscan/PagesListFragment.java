/*
 * Shows the pages of the current AppSession document as a list and runs the document's page
 * actions from the options and context menus: editing and selection, deleting, copy and paste,
 * splitting, renaming, OCR, export and sharing. onAttach wires the host's Refreshable callbacks
 * and a PDF share chooser, and may start or offer processing of selected pages; onActivityCreated
 * detects the two-pane layout; onViewCreated restores the position and registers the context menu;
 * onResume rebuilds the adapter. Every menu id, from either menu, goes through handleMenuItem,
 * which reads contextMenuInfo to tell a long-press from an options-menu choice. The editing,
 * dragging and twoPane flags together decide the title format and which menu groups show.
 * startProcessing resets shared counters and flags before handing this fragment to pooled per-page
 * tasks and a 100 ms timer task.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagesListFragment extends BaseMenuListFragment implements com.zenvetec.jetscan.MenuProvider {
    /**
     * Intent extra key read in onAttach: when true and pages are selected, batch processing starts
     * at once instead of asking first.
     */
    public static String extraDontAskProcess = "EXTRA_DONT_ASK_PROCESS";
    /**
     * Set in onActivityCreated from whether the detail container exists; it changes the title
     * format, the menu resource, the preview group and whether the detail pane is refreshed.
     */
    boolean twoPane;
    /**
     * Replaced by a fresh PagesAdapter in onResume, onDocumentLoaded and onPickStarted, so its
     * selection state lasts only until the next rebuild.
     */
    PagesAdapter adapter;
    private ShareActionProvider shareActionProvider;
    Intent shareIntent;
    String shareFilePath;
    OnShareTargetListener shareTargetListener;
    /**
     * These three counters are reset to zero at the start of each startProcessing run; the worker
     * tasks and progress listener are handed this fragment.
     */
    int processedPages;
    float processingProgress;
    int failedPages;

    /**
     * Placeholder target while detached, so callbacks.onUpdate() in onListItemClick always has a
     * receiver; onDetach restores it.
     */
    private static Refreshable defaultCallbacks = new EmptyRefreshListener();
    private boolean dragging = false;
    boolean editing = false;
    Refreshable callbacks = defaultCallbacks;
    /**
     * Saved under "activated_position" in onSaveInstanceState only when valid, and restored in
     * onViewCreated.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * Non-null only while onContextItemSelected runs handleMenuItem; preview, copy, paste and
     * delete use it to find the long-pressed row and to know they came from the context menu.
     */
    AdapterView.AdapterContextMenuInfo contextMenuInfo = null;
    DragSortController dragSortController = null;
    /**
     * Cleared at the start of every processing run so an earlier cancel does not stop the new one.
     */
    boolean stopRequested = false;

    /**
     * Builds the title in one of three forms; e.g. title "Doc" with 5 pages gives "Doc, <selected>
     * 2/5" when editing with 2 selected, "Doc, <pagenum> 3/5" in two-pane with current page index
     * 2, else "Doc, 5 <pages>".
     */
    void updateTitle(Activity activity) {
        String title = AppSession.getInstance().getTitle();
        String pages = Integer.toString(AppSession.getInstance().countPages());
        // The current page is stored zero-based, so 1 is added for display.
        String numpage = Integer.toString(AppSession.getCurrentPage()+1);

        if (editing) { title += ", " + getString(R.string.selected) + " " + Integer.toString(adapter.countSelected()) + "/" + pages; }
        else if (twoPane) {title += ", " + getString(R.string.pagenum) + " " + numpage + "/" + pages;}
        else { title += ", " + pages + " " + getString(R.string.pages); }
        activity.setTitle(title);
    }

    /**
     * Offers three choices for processing the selected pages; the message format receives the
     * document title and the selected count.
     */
    private void askProcess(Activity activity, int selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(
                getString(R.string.askprocess),
                AppSession.getInstance().getTitle(),
                selected
        ));
        builder.setPositiveButton(getString(R.string.yes), new ProcessConfirmListener(this, activity));
        builder.setNegativeButton(getString(R.string.no), new ProcessCancelConfirmListener(this));
        builder.setNeutralButton(R.string.later, new ProcessLaterListener(this));
        builder.show();
    }

    /**
     * An invalid position unchecks the previously activated row; any other position checks the new
     * row. The stored value is updated in both cases.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    private void registerContextMenu() {
        registerForContextMenu(getListView());
    }


    /**
     * With no existing page files there is no text to show, so a message is shown and the viewer
     * is not started.
     */
    final void openTextView() {
        if (AppSession.getInstance().countExistingFiles() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.notrecognized);
            builder.show();
            return;
        }

        Intent intent = new Intent(getActivity(), com.zenvetec.jetscan.ViewAsTextActivity.class);
        // CLEAR_TOP reuses an existing text viewer in the task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    final void reloadList() {
        refreshActivity();
    }

    /**
     * Returns false after showing a cancelable message when no page is selected, so the batch
     * actions below stop early.
     */
    private boolean checkPageSelected() {
        if (!adapter.hasSelection()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.pagenotsel)).setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        return true;
    }

    private void reeditSelected() {
        if (!checkPageSelected())
            return;

        // The dialog receives the adapter's per-page selection flags and works on the flagged
        // pages.
        new BatchOptionsDialog2(getActivity(), adapter.getSelectedFlags());
    }

    private void confirmDeletePages() {
        if (!checkPageSelected())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String confirm = getString(R.string.askdeletepages);
        String confirmText = getString(R.string.yes);
        String cancelText = getString(R.string.no);

        // Not cancelable, so the dialog closes only through Yes or No; deletion happens in
        // ConfirmDeleteListener.
        builder.setMessage(confirm)
                .setCancelable(false)
                .setPositiveButton(confirmText, new ConfirmDeleteListener(this))
                .setNegativeButton(cancelText, new CancelDeleteListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showSplitDialog() {
        if (!checkPageSelected())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.newname));

        final EditText input = new EditText(getActivity());

        // A new session on the same folder path supplies the suggested title for the split-off
        // document; the listener receives both the edit box and this session.
        final AppSession defaultDoc = new AppSession(getActivity(),
                AppSession.getInstance().getFolderPath());
        input.setText(defaultDoc.getTitle());
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok),
                new SplitConfirmListener(this, input, defaultDoc));

        builder.setNegativeButton(getString(android.R.string.cancel),
                new SplitCancelListener(this));

        builder.show();
    }

    /**
     * Only acts from the context menu, where the long-pressed row's view and position are known;
     * the preview is placed at the row's left and top, each shifted by 46.
     */
    private void showPreview() {
        if (contextMenuInfo != null) {

            View itemView = contextMenuInfo.targetView;
            String path = AppSession.getInstance().getPage(contextMenuInfo.position).getPageImagePath();
            if (itemView != null) {
                int w = itemView.getWidth();
                int top = itemView.getTop();
                int left = itemView.getLeft();

                // The row width is passed as the preview width.
                PreviewImageView.showPreview(getActivity(), path, w, left + 46, top + 46);
            }
        }
    }

    /**
     * Clears the clipboard, then copies either every selected page or, with no selection, only the
     * long-pressed page; e.g. flags [true, false, true] copy pages 0 and 2.
     */
    private void copyPages() {

        if (contextMenuInfo != null) {

            Clipboard.clearItems();

            if (adapter.hasSelection()) {
                int flags = adapter.getSelectedFlags().size();

                for (int i = 0; i < flags; i++) {
                    // Flags are indexed like pages, so index i selects page i.
                    if ((Boolean) adapter.getSelectedFlags().get(i)) {
                        Clipboard.addItem(AppSession.getInstance().getPage(i));
                    }
                }
            }
            else {
                Clipboard.addItem(AppSession.getInstance().getPage(contextMenuInfo.position));
            }
        }
    }

    /**
     * Inserts each clipboard page after the long-pressed position; does nothing with an empty
     * clipboard.
     */
    private void pastePages() {

        if (contextMenuInfo != null) {
            int count = Clipboard.getCount();

            if (count == 0) return;

            AppSession document = AppSession.getInstance();

            for (int i = 0; i < count; i++) {
                document.insertPageAfter(contextMenuInfo.position, Clipboard.getItem(i));
                // An unselected flag is inserted at the same spot for every page, keeping the
                // adapter's selection flags aligned with the page list.
                adapter.insertSelection(contextMenuInfo.position, false);
            }

            // The first visible row is saved before refresh and restored after, so the list does
            // not jump back to the top.
            int pos = getListView().getFirstVisiblePosition();
            adapter.refresh();
            getListView().setSelectionFromTop(pos, 0);
        }
    }


    private void openCamera() {
        CameraLauncher.startCameraFromFragment(this, com.zenvetec.jetscan.Preferences.getSystemCamera(getActivity()), false);
    }

    /**
     * Stops when there are no pages, shows the upgrade dialog when the paid check is true, and
     * shows a message when no OCR language is installed.
     */
    private void runOcrAll() {
        if (AppSession.getInstance().countPages() == 0)
            return;

        if (AppConfig.isPaid(getActivity(), R.id.ocr_feature)) {
            AppUtils.showUpgradeDialog(getActivity(), R.id.ocr_feature);
            return;
        }

        final CharSequence[] items = OcrLanguages.getInstalledNames();

        if ((items == null) || (items.length == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.need_ocr_module);
            builder.show();
            return;
        }

        final CharSequence[] codes = OcrLanguages.getInstalledCodes();
        final int len = items.length;

        // With one installed language there is nothing to choose, so it is stored and processing
        // starts directly.
        if (len == 1) {
            Preferences.setOcrLanguage(getActivity(), (String) codes[0]);
            startProcessing();
            return;
        }

        // checked seeds the dialog's initial ticks; checked2 is the copy the choice listener
        // updates and the confirm listener reads together with codes.
        final boolean[] checked = new boolean[len];
        final boolean[] checked2 = new boolean[len];

        String ocrLanguage = Preferences.getOcrLanguage(getActivity());

        for (int i = 0; i < len; i++) {
            // A language starts ticked when its code occurs anywhere in the stored language
            // string.
            if (ocrLanguage.contains(codes[i]))
                checked[i] = true;
            else
                checked[i] = false;

           checked2[i] = checked[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.sel_ocr_language)
                .setMultiChoiceItems(items, checked, new OcrLanguageChoiceListener(this, checked2))
                .setNegativeButton(android.R.string.cancel, new CancelOcrListener(this))
                .setPositiveButton(android.R.string.ok, new ConfirmOcrListener(this, len, checked2, codes));
        builder.show();
    }

    final void startProcessing() {
        if (AppSession.getInstance().countPages() == 0)
            return;

        // OCR settings are exported and the OCR cancel flags cleared before any task is queued, so
        // every worker sees the same document state.
        AppSession.getInstance().exportOcr(getActivity());
        AppSession.getInstance().setOcrCancel(0);

        // Counters start from zero so progress from a previous run does not carry over.
        processedPages = 0;
        processingProgress = 0;
        failedPages = 0;
        stopRequested = false;

        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getActivity().getString(R.string.processing));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        // The maximum equals the page count, so the bar advances once per processed page.
        progress.setMax(AppSession.getInstance().countPages());

        final Timer timer = new Timer(); // Set up a timer that runs every 100 ms
        // One listener is shared by all worker tasks and the timer task, and holds the dialog and
        // timer it may update or stop.
        final ProcessProgressListener ppl = new ProcessProgressListener(this, progress, timer);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel),
                new ProcessCancelListener(this));

        progress.show();

        // One core is left free with a floor of one thread; e.g. 4 CPUs give 3 threads, 1 CPU
        // gives max(0, 1) = 1.
        int THREADS = Math.max(DeviceInfo.getCpuCount() - 1, 1); // leave one idle thread
        final int N = AppSession.getInstance().countPages();
        PageLoaderThread[] tasks = new PageLoaderThread[THREADS];

        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        // One task per page index 0..N-1; the fixed pool runs at most THREADS of them at a time.
        for (int i = 0; i < N; i++) {
            pool.execute(new PageLoaderThread(this, i, ppl));
        }
        // shutdown lets queued tasks finish but accepts no new ones, and returns without waiting,
        // so this method returns while pages are still processing.
        pool.shutdown();

        // The timer task first runs immediately, then every 100 ms on the timer's own thread.
        timer.schedule(new ProcessTimerTask(this, ppl), 0, 100);
    }

    /**
     * Does nothing before an adapter exists; otherwise passes the editing flag on as reorder mode
     * and refreshes, keeping the scroll position.
     */
    void refreshAdapter() {
        if (adapter != null) {
            int pos = getListView().getFirstVisiblePosition();
            adapter.setReorderMode(editing);
            adapter.refresh();
            getListView().setSelectionFromTop(pos, 0);
        }
    }

    /**
     * index is zero-based and shown one-based; e.g. index 0 asks about page "1?".
     */
    void confirmDeleteOnePage(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String confirm = getString(R.string.askdeleteonepage) +
                Integer.toString(index + 1) + "?";
        String confirmText = getString(android.R.string.yes);
        String cancelText = getString(android.R.string.no);

        builder.setMessage(confirm)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DeleteOnePageConfirmListener(this, index))
                .setNegativeButton(cancelText, new DeleteOnePageCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilds the adapter for the loaded document; in two-pane the detail is refreshed when pages
     * are selected, else its content is updated.
     */
    public void onDocumentLoaded(ProcessState state) {
        try {
            // Set the adapter
            adapter = new PagesAdapter(getActivity());
            setListAdapter(adapter);

            int pos = getListView().getFirstVisiblePosition();
            if (twoPane) {
                if (AppSession.getInstance().countSelected() > 0) {
                    ((PagesListActivity) getActivity()).refreshDetail();
                }
                else {
                    ((PagesListActivity) getActivity()).updateDetailContent();
                }
            }
            getListView().setSelectionFromTop(pos, 0);
        }
        catch (Exception e) {
        }
    }

    /**
     * Single choice lets one row show as checked; none turns row checking off.
     */
    public void setSelectionMode(boolean isSelect) {
        getListView().setChoiceMode(isSelect ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
    }

    /**
     * Starts batch processing of the selected pages with a new ImageProcessor, attaching it to the
     * host activity so it can report there.
     */
    @Override
    public void onPickStarted() {
        adapter = new PagesAdapter(getActivity());
        setListAdapter(adapter);
        ImageProcessor newFragment = new ImageProcessor();

        newFragment.startBatchProcessing(getActivity(),
                true,
                AppSession.getInstance().countSelected());

        newFragment.attachActivity(getActivity());
    }

    /**
     * Dragging hides both page menu groups in two-pane; reloadList refreshes the activity so the
     * menu is rebuilt.
     */
    public void beginDrag() {
        dragging = true;
        reloadList();
    }

    /**
     * Without an active trial the OCR and view-as-text items are removed. Single-pane shows the
     * normal or edit group by editing; two-pane does the same unless a drag is active, which hides
     * both groups.
     */
    @Override
    public void prepareMenu(Menu menu) {
        if (menu != null) {
            if (!AppConfig.isTrialActive()) {
                menu.removeItem(R.id.action_ocr_all);
                menu.removeItem(R.id.view_as_text);
            }
        }

        if (menu == null) return;

        if (!twoPane) {
            if (!editing) {
                menu.setGroupVisible(R.id.group_pages, true);
                menu.setGroupVisible(R.id.group_pages_edit, false);
            } else {
                menu.setGroupVisible(R.id.group_pages, false);
                menu.setGroupVisible(R.id.group_pages_edit, true);
            }
        } else {
            if (dragging) {
                menu.setGroupVisible(R.id.group_pages, false);
                menu.setGroupVisible(R.id.group_pages_edit, false);
            } else {
                if (!editing) {
                    menu.setGroupVisible(R.id.group_pages, true);
                    menu.setGroupVisible(R.id.group_pages_edit, false);
                } else {
                    menu.setGroupVisible(R.id.group_pages, false);
                    menu.setGroupVisible(R.id.group_pages_edit, true);
                }
            }
        }
    }

    /**
     * Only the processed state refreshes the list; other states are ignored here.
     */
    public void onProcessStateChanged(ProcessState state) {
        if (state == ProcessState.STATE_PROCESSED) {
            refreshAdapter();
        }
    }

    /**
     * Shared by the options menu and the context menu; unknown ids return false so the caller can
     * fall back to the superclass.
     */
    @Override
    public boolean handleMenuItem(int itemId) {
        switch (itemId) {
            case R.id.preview:
                showPreview();
                break;

            // Enters edit mode: the adapter switches to reorder mode, the menu is rebuilt, the
            // two-pane detail is hidden and the title shows the selected count.
            case R.id.menu_edit:
                editing = true;
                refreshAdapter();
                reloadList();
                if (twoPane) {
                    ((PagesListActivity) getActivity()).hideDetail();
                }
                updateTitle(getActivity());
                break;

            // Leaves edit mode, reversing each step of menu_edit.
            case R.id.done:
                editing = false;
                refreshAdapter();
                reloadList();
                if (twoPane) {
                    ((PagesListActivity) getActivity()).showDetail();
                }
                updateTitle(getActivity());
                break;
            case R.id.action_ocr_all:
                runOcrAll();
                break;

            case R.id.menu_camera:
                openCamera();
                break;

            case R.id.action_load:
                ImportHandler.startImagePickerFromFragment(this);
                break;

            case R.id.selectall:
                selectAll();
                break;

            case R.id.selectnone:
                selectNone();
                break;

            case R.id.rename:
                renameDocument();
                break;

            // From the context menu with no selection only the pressed page is offered for
            // deletion; with a selection, or from the options menu, the selected pages are, and an
            // empty selection shows the not-selected message.
            case R.id.delete:
                if (contextMenuInfo != null) {
                    if (adapter.hasSelection()) {
                        confirmDeletePages();
                    } else {
                        confirmDeleteOnePage(contextMenuInfo.position);
                    }
                }
                else {
                    confirmDeletePages();
                }
                // Runs right after the dialog is shown, before the user answers.
                updateTitle(getActivity());
                break;

            case R.id.sendzip:
                AppSession.getInstance().shareAsZip(getActivity());
                break;

            case R.id.printpdf:
                PDFUtils.printPDF(getActivity());
                break;

            case R.id.savepdf:
                PDFUtils.saveDocAsPDF(this);
                break;

            case R.id.savejpegs:
                JpegExporter.showFolderDialog(this);
                break;

            case R.id.quickmail:
                new EmailDialog(getActivity(),
                        AppSession.getInstance(),
                        false);
                break;

            case R.id.reedit:
                reeditSelected();
                break;

            case R.id.view_as_text:
                openTextView();
                break;

            case R.id.split:
                showSplitDialog();
                // Also runs before the split dialog is answered.
                updateTitle(getActivity());
                break;

            case R.id.copy:
                copyPages();
                break;

            case R.id.paste:
                pastePages();
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onPickFinished() {
        startActivity(new Intent(getActivity(), SelectAreaActivity.class));
    }

    /**
     * Two-pane uses its own menu resource.
     */
    @Override
    public int getMenuResId() {
        if (twoPane) {
            return R.menu.pages_two_pane;
        } else {
            return R.menu.pages;
        }
    }

    @Override
    public int getToolbarMenuResId() {
        return R.menu.pages_tbar;
    }

    @Override
    public int getActionBarMenuResId() {
        return R.menu.pages_abar;
    }

    public void endDrag() {
        dragging = false;
        reloadList();
    }

    /**
     * Attaches a single-undo drag-sort controller, when the list exists, and the drop, remove and
     * drag listeners to the list.
     */
    void setupDragDrop() {
        ListView lv = getListView();
        if (lv != null) {
            DragSortListener l = new DragSortListener(PagesListFragment.this);

            DragSortMode mode = DragSortMode.SINGLE_UNDO;
            dragSortController = new DragSortController(lv, l, mode);
            // Swiping a row away (to delete it) follows the swipe-to-delete preference.
            dragSortController.setSwipeDisabled(!Preferences.getSwipeToDel(getActivity()));
        }
        else {
            dragSortController = null;
        }
        DragDropListView ddv = (DragDropListView) lv;

        ddv.setDropListener(new DropListener(this, ddv));

        ddv.setRemoveListener(new PageRemoveListener(this));

        ddv.setDragListener(new DragListener(this));
    }

    /**
     * Scrolls to the session's current page and refreshes the title.
     */
    public void restoreSelection() {
        getListView().setSelection(AppSession.getCurrentPage());
        updateTitle(getActivity());
    }

    protected void selectAll() {
        adapter.selectAll();
        adapter.refresh();
    }

    protected void selectNone() {
        adapter.deselectAll();
        adapter.refresh();
    }

    /**
     * Prefills the edit box with the current title; RenameTitleListener receives the box.
     */
    protected void renameDocument() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.rename));
        final EditText input = new EditText(getActivity());

        input.setText(AppSession.getInstance().getTitle());
        alert.setView(input);

        alert.setPositiveButton(getString(android.R.string.ok), new RenameTitleListener(this, input));
        alert.setNegativeButton(getString(android.R.string.cancel), new RenameCancelListener(this));

        alert.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The detail container exists only in the two-pane layout.
        if (getActivity().findViewById(R.id.page_detail_container) != null) {
            twoPane = true;
        } else {
            twoPane = false;
        }

        // Ads are set up only in single-pane and only when watermarkOptOut is set.
        if (!twoPane && AppConfig.watermarkOptOut) {
            AppSettings.initAds(getActivity());
        }

        setupDragDrop();

        // A secondary controller that is still running is attached to the new activity.
        ImageProcessor processor = DeviceInfo.getSecondaryController();
        if (processor != null) {
            processor.attachActivity(getActivity());
        }
    }

    /**
     * Handlers are tried in order for OK results: camera, image import, PDF write, then the JPEG
     * folder handler for any other OK result. Non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a camera capture, the two-pane detail is refreshed, bounds calculation optionally
        // starts, and the area selection screen opens.
        if (resultCode == Activity.RESULT_OK && CameraLauncher.handleResult(getActivity(), requestCode, resultCode, data, false, "")) {
            if (twoPane)
                ((PagesListActivity) getActivity()).refreshDetail();

            if (Preferences.getAutoSelect(getActivity()))
                DeviceInfo.initPrimaryController(getActivity(), ProcessType.PROCESS_CALCBOUNDS, false, false);

            startActivity(new Intent(getActivity(), SelectAreaActivity.class));
        }
        else if (resultCode == Activity.RESULT_OK && ImportHandler.handleFragmentResult(this, requestCode, resultCode, data, false, "")) {
            if (twoPane) {
                ((PagesListActivity) getActivity()).refreshDetail();
            }
        }
        else if (requestCode == DeviceInfo.requestPdfWrite && resultCode == Activity.RESULT_OK) {
            PDFUtils.ProcessResult(this, requestCode, resultCode, data);
        }
        else if (resultCode == Activity.RESULT_OK) {
            JpegExporter.handleTreeResult(getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Requires the activity to implement Refreshable and to be an ActionBarActivity; it then
     * builds the share chooser and may start or offer processing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its Refreshable.
        if (!(activity instanceof Refreshable)) {
            throw new IllegalStateException("Activity must implement fragment\'s callbacks.");
        }

        callbacks = (Refreshable) activity;

        // attach share
        final ActionBar aBar = ((ActionBarActivity) activity).getSupportActionBar();
        if (aBar != null) {
            aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            Context bContext;

            // Before API 14 the activity itself is used in place of the action bar's themed
            // context.
            if (Build.VERSION.SDK_INT >= 14) {
                bContext = aBar.getThemedContext();
            } else {
                bContext = getActivity();
            }

            View bView = View.inflate(bContext, R.layout.cust_share, null);
            aBar.setCustomView(bView, new ActionBar.LayoutParams(Gravity.RIGHT));

            shareActionProvider = new ShareActionProvider(getActivity());

            // The share intent points at the cached PDF path derived from the document's safe
            // title; onResume sets it on the provider again.
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppSession.getInstance().getTitle());
            shareFilePath = AppUtils.getPdfCachePath(activity, AppSession.getInstance().getSafeTitle());

            File file = new File(shareFilePath);

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareActionProvider.setShareIntent(shareIntent);
            shareTargetListener = new ShareTargetSelectListener(this, activity);
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);

            final ActivityChooserView chooserView = (ActivityChooserView) bView.findViewById(R.id.shareView);
            chooserView.setProvider(shareActionProvider);
            // Share history is kept in "share_history.xml" for the chooser's ordering.
            chooserView.setActivityChooserModel(ShareHistory.get(activity, "share_history.xml"));

            TypedValue a = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, a, true);

            chooserView.setExpandActivityOverflowButtonDrawable(activity.getResources().getDrawable(a.resourceId));

            chooserView.setDefaultActionButtonContentDescription(R.string.abc_shareactionprovider_share_with_application);
            chooserView.setExpandActivityOverflowButtonContentDescription(R.string.abc_shareactionprovider_share_with);
        }

        int selected = AppSession.getInstance().countSelected();
        if (selected != 0) {
            Intent intent = activity.getIntent();
            boolean dontAsk = intent.getBooleanExtra(extraDontAskProcess, false);

            if (dontAsk) {
                // A new batch is started only when no secondary controller already runs.
                if (DeviceInfo.getSecondaryController() == null) {
                    ImageProcessor newFragment = new ImageProcessor();

                    newFragment.startBatchProcessing(activity,
                            true,
                            AppSession.getInstance().countSelected());

                    newFragment.attachActivity(activity);
                }
            } else
                askProcess(activity, selected);
        }

        updateTitle(activity);
   }

    /**
     * Stores the long-pressed row's info for handleMenuItem and clears it on both branches, so
     * later options-menu choices never see a stale row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)
            contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (!handleMenuItem(item.getItemId())) {
            contextMenuInfo = null;
            result = super.onContextItemSelected(item);
        } else {
            contextMenuInfo = null;
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.pages_context, menu);

        // The long-pressed page is taken from the chosen item in onContextItemSelected, so a menu
        // dismissed without a choice leaves no page behind.
        if (v == getListView()) {
            contextMenuInfo = null;
            // Outside edit mode the preview group shows only in single-pane and the edit group is
            // hidden.
            if (!editing) {
                menu.setGroupVisible(R.id.group_preview, !twoPane);
                menu.setGroupVisible(R.id.group_edit, false);
            }

            // Paste is offered only when the clipboard holds pages.
            menu.setGroupVisible(R.id.group_paste, Clipboard.hasItems());
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    /**
     * The ad placeholder is hidden when it exists and either isPaid returns false for the ad and
     * watermark option or adsState is 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cust_drop_list_content, container, false);

        if (
            (!AppConfig.isPaid(getActivity(), R.id.opt_out_ads_watermarks)
             || (AppSettings.adsState == 0))
             && (v.findViewById(R.id.adsplace) != null))
        {
            v.findViewById(R.id.adsplace).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = defaultCallbacks;
    }

    /**
     * In edit mode a tap toggles that page's selection; otherwise it makes the page current and
     * tells the host activity through callbacks.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (editing) {
            adapter.toggleSelection(position);
        }
        else {
            AppSession.setCurrentPage(position);
            callbacks.onUpdate();
        }

        updateTitle(getActivity());
    }

    /**
     * Falls back to the superclass when handleMenuItem does not handle the id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilding the adapter on each resume picks up session changes made elsewhere; the share
     * intent and listener are set on the provider again.
     */
    @Override
    public void onResume() {
        super.onResume();

        adapter = new PagesAdapter(getActivity());
        setListAdapter(adapter);

        shareActionProvider.setShareIntent(shareIntent);
        shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a valid activated position is saved.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }

        // The light gray background applies only with UI theme value 3 in two-pane.
        if ((Preferences.getUiTheme(getActivity()) == 3) && twoPane) {
            view.setBackgroundColor(Color.LTGRAY);
        }

        // Restoring the selection also refreshes the title; the context menu is registered on the
        // list view after it exists.
        restoreSelection();
        registerContextMenu();
    }


}
