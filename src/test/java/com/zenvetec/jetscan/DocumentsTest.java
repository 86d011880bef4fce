/*
 * Drives the "My scans" screens under Robolectric, with documents built on disk through AppSession
 * the way a capture builds them. Each test then starts MainActivity, FoldersActivity or
 * DocumentsActivity and works them through menu items, context actions, row clicks and synthetic
 * finger slides. Assertions read titles back in the adapter's order, so they check both the shown
 * order and which rows the filter lets through. Background work is flushed with idle or
 * finishTasks before anything is checked, and setUp clears the static state that tests would
 * otherwise leak into each other.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.answer;
import static com.zenvetec.jetscan.TestSupport.finishTasks;
import static com.zenvetec.jetscan.TestSupport.host;
import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.resetDeviceInfo;
import static com.zenvetec.jetscan.TestSupport.typeIntoDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * My scans: the folder list, the document list and its actions, on documents that AppSession makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest
{
   /**
    * Context used to make documents, set preferences and resolve the projects directory; rebuilt
    * for every test.
    */
   Activity host;

   @Before
   public void setUp() throws Exception
   {
      // The session singleton and the fragment's remembered clicked position are both static, so
      // without clearing them one test's open document or clicked row would carry into the next.
      resetDeviceInfo();
      AppSession.setInstance(null);
      DocsFragment.lastClickedPosition = -1;
      host = host();
   }

   // ---- helpers ----

   /** A new document in folder, made as a capture makes it, with pages page images. */
   String makeDoc(String folder, String title, int pages) throws Exception
   {
      // The first page comes from startNewDocument and the loop adds the rest, so pages = 3 gives
      // one start page plus two added ones; each page gets its own text, so the page files differ.
      AppSession.startNewDocument(host, pageImage(title).getPath(), false, folder);
      AppSession doc = AppSession.getInstance();
      for (int i = 1; i < pages; i++)
         doc.addPageFromFile(pageImage(title + i).getPath(), false);
      doc.setTitle(title);
      doc.save();
      // Distinct modification times for the date sort and the newest-first order.
      Thread.sleep(20);
      // The directory name identifies the document inside its folder; the adapter's items are
      // strings of this kind, which titles() passes to getDocumentTitle.
      return doc.dirName;
   }

   static File pageImage(String text) throws Exception
   {
      // A 60 x 80 white image with the text drawn at (2, 40), small enough to keep saves and
      // thumbnails quick.
      return TestSupport.pageImage(60, 80, Color.WHITE, g -> g.drawString(text, 2, 40));
   }

   static String projects(Activity a)
   {
      return DeviceInfo.getProjectsDir(a);
   }

   /** The document list of one folder, opened as FoldersActivity opens it. */
   DocsFragment openDocuments(String folder)
   {
      // Carries the same "folder_id" extra that the folder list sends, as checked in
      // myScansOpensFoldersAndDocuments.
      Intent i = new Intent(host, DocumentsActivity.class);
      i.putExtra("folder_id", folder);
      DocumentsActivity a = Robolectric.buildActivity(DocumentsActivity.class, i).setup().get();
      // Lets posted list loading finish before the fragment is read back.
      idle();
      return (DocsFragment)a.getSupportFragmentManager().findFragmentById(R.id.documents_list);
   }

   static ArrayList<String> titles(DocsFragment df)
   {
      ArrayList<String> t = new ArrayList<String>();
      // Walks only the rows the adapter currently exposes, so with a filter set the result holds
      // just the matching titles.
      for (int i = 0; i < df.adapter.getCount(); i++)
         t.add(AppSession.getDocumentTitle(df.getActivity(), df.folderId, (String)df.adapter.getItem(i)));
      return t;
   }

   static int rowOf(DocsFragment df, String title)
   {
      // Returns -1 when the title is not shown, for example after it was deleted or filtered out.
      return titles(df).indexOf(title);
   }

   static View row(ListView lv, int pos)
   {
      idle();
      // getChildAt counts from the first visible row, so the position is shifted by it; a row that
      // is off screen or not yet laid out yields null and is built from the adapter instead.
      View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
      return (v != null) ? v : lv.getAdapter().getView(pos, null, lv);
   }

   /** An item of the context menu of a long-pressed row. */
   static void contextAction(DocsFragment df, int pos, int item)
   {
      ListView lv = df.getListView();
      // Stands in for the long press by setting the menu info the fragment reads, with the
      // adapter's own item id so the action hits the same document the row shows.
      df.contextInfo = new AdapterView.AdapterContextMenuInfo(row(lv, pos), pos, lv.getAdapter().getItemId(pos));
      df.onContextItemSelected(new RoboMenuItem(item));
      idle();
   }

   static void clickRow(ListView lv, int pos)
   {
      shadowOf(lv).performItemClick(pos);
      idle();
   }

   static void touch(View v, int action, float x, float y, long down, long t)
   {
      // A single-pointer event with no meta state; it is recycled after dispatch because obtain
      // hands out pooled instances.
      MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
      v.dispatchTouchEvent(e);
      e.recycle();
   }

   /** Slides a finger from (x0,y0) to (x1,y1) over the list. */
   static void slide(View v, float x0, float y0, float x1, float y1)
   {
      long down = SystemClock.uptimeMillis();
      touch(v, MotionEvent.ACTION_DOWN, x0, y0, down, down);
      // Five moves 40 ms apart, then the up at 240 ms; from x 10 to 470 the moves land at 102,
      // 194, 286, 378 and 470.
      for (int s = 1; s <= 5; s++)
         touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 5, y0 + (y1 - y0) * s / 5, down, down + 40 * s);
      touch(v, MotionEvent.ACTION_UP, x1, y1, down, down + 240);
      idle();
   }

   static float centerY(ListView lv, int pos)
   {
      View r = row(lv, pos);
      // The row's vertical midpoint in list coordinates, where the slides start and end.
      return r.getTop() + r.getHeight() / 2f;
   }

   // ---- jobs ----

   @Test
   public void myScansOpensFoldersAndDocuments() throws Exception
   {
      // Two documents in Home and one in Common, so the counts below can tell a folder's total
      // from the overall one.
      makeDoc("Home", "Tax 2023", 1);
      makeDoc("Home", "Tax 2024", 1);
      makeDoc("Common", "Receipt", 1);

      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      main.findViewById(R.id.myscans_button).performClick();
      Intent toFolders = shadowOf(main).getNextStartedActivity();
      assertEquals(FoldersActivity.class.getName(), toFolders.getComponent().getClassName());

      // One pane: the folder list; a tap opens that folder's documents.
      FoldersActivity fa = Robolectric.buildActivity(FoldersActivity.class, toFolders).setup().get();
      idle();
      FoldersFragment ff = (FoldersFragment)fa.getSupportFragmentManager().findFragmentById(R.id.folders_list);
      ListView fl = ff.getListView();
      // Row 0 is the "all" row; the folders without documents (Office, Trip) are listed too.
      assertEquals(5, fl.getCount());   // all, Common, Home, Office, Trip
      View all = ff.adapter.getView(0, null, fl);
      assertEquals(fa.getString(R.string.all), ((TextView)all.findViewById(R.id.title)).getText().toString());
      // The "all" row counts the documents of every folder: 2 in Home plus 1 in Common.
      assertEquals("3 " + fa.getString(R.string.scans), ((TextView)all.findViewById(R.id.description)).getText().toString());
      int home = -1;
      // Starts at 1 to skip the "all" row, whose item is not a folder id.
      for (int i = 1; i < fl.getCount(); i++)
         if ("Home".equals(ff.adapter.getItem(i)))
            home = i;
      View homeRow = ff.adapter.getView(home, null, fl);
      assertEquals(fa.getString(R.string.home), ((TextView)homeRow.findViewById(R.id.title)).getText().toString());
      assertEquals("2 " + fa.getString(R.string.scans), ((TextView)homeRow.findViewById(R.id.description)).getText().toString());
      assertNotNull(((android.widget.ImageView)homeRow.findViewById(R.id.icon)).getDrawable());

      clickRow(fl, home);
      Intent toDocs = shadowOf(fa).getNextStartedActivity();
      assertEquals(DocumentsActivity.class.getName(), toDocs.getComponent().getClassName());
      assertEquals("Home", toDocs.getStringExtra("folder_id"));

      ActivityController<DocumentsActivity> dc = Robolectric.buildActivity(DocumentsActivity.class, toDocs).setup();
      idle();
      DocsFragment df = (DocsFragment)dc.get().getSupportFragmentManager().findFragmentById(R.id.documents_list);
      assertEquals(2, df.getListView().getCount());
      // The activity title shows the folder's label string, not its id.
      assertEquals(fa.getString(R.string.home), dc.get().getTitle().toString());
      // Up goes back to the folders.
      shadowOf(dc.get()).clickMenuItem(android.R.id.home);
      assertEquals(FoldersActivity.class.getName(), shadowOf(dc.get()).getNextStartedActivity().getComponent().getClassName());

      // Two panes: the documents of the last tapped folder beside the folders.
      Preferences.setUiLayout(host, 1);
      FoldersActivity two = Robolectric.buildActivity(FoldersActivity.class, toFolders).setup().get();
      idle();
      DocsFragment beside = (DocsFragment)two.getSupportFragmentManager().findFragmentById(R.id.documents_list);
      assertEquals("Home", beside.folderId);
      assertEquals(2, beside.getListView().getCount());

      // Folders off: My scans opens all documents at once.
      android.preference.PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("use_folders", false).commit();
      main.findViewById(R.id.myscans_button).performClick();
      Intent direct = shadowOf(main).getNextStartedActivity();
      assertEquals(DocumentsActivity.class.getName(), direct.getComponent().getClassName());
      assertEquals("", direct.getStringExtra("folder_id"));
   }

   @Test
   public void folderListCreatesAndRenamesFolders() throws Exception
   {
      FoldersActivity fa = Robolectric.buildActivity(FoldersActivity.class).setup().get();
      idle();
      FoldersFragment ff = (FoldersFragment)fa.getSupportFragmentManager().findFragmentById(R.id.folders_list);

      // A new folder gets a generated id, "Custom folder 1"; the typed text is stored only as its
      // label.
      ff.handleMenuItem(R.id.new_folder);
      typeIntoDialog("Invoices");
      answer(AlertDialog.BUTTON_POSITIVE);
      idle();
      // Five rows before, one more after the new folder.
      assertEquals(6, ff.getListView().getCount());
      assertEquals("Invoices", FolderStore.readFolderLabel(fa, "Custom folder 1"));

      int pos = -1;
      // The generated id is searched for instead of assumed, since folders are listed in sorted
      // order.
      for (int i = 1; i < ff.adapter.getCount(); i++)
         if ("Custom folder 1".equals(ff.adapter.getItem(i)))
            pos = i;
      ListView fl = ff.getListView();
      // The id passed equals the position, as on the folder list; rename acts on this row.
      ff.contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row(fl, pos), pos, pos);
      ff.handleMenuItem(R.id.rename);
      typeIntoDialog("Bills");
      answer(AlertDialog.BUTTON_POSITIVE);
      assertEquals("Bills", FolderStore.readFolderLabel(fa, "Custom folder 1"));
   }

   @Test
   public void documentListShowsRowsAndOpensDocument() throws Exception
   {
      makeDoc("Office", "Letter", 1);
      makeDoc("Office", "Invoice March", 2);
      DocsFragment df = openDocuments("Office");
      ListView lv = df.getListView();
      assertEquals(2, lv.getCount());

      int inv = rowOf(df, "Invoice March");
      View r = row(lv, inv);
      // The title cell joins the title and the page count.
      assertEquals("Invoice March, 2 " + df.getString(R.string.pages), ((TextView)r.findViewById(R.id.title)).getText().toString());
      // The size is a label followed by a number and "KB"; the pattern allows a dot or a comma,
      // since the separator follows the locale.
      assertTrue(((TextView)r.findViewById(R.id.size)).getText().toString().matches(df.getString(R.string.size) + "[0-9.,]+KB"));
      // All documents were saved just now, so the modified date is today's in the default date
      // format.
      assertEquals(df.getString(R.string.modified) + DateFormat.getDateInstance().format(new Date()),
                   ((TextView)r.findViewById(R.id.description)).getText().toString());
      // Thumbnails come from the first page, loaded in the background.
      for (int i = 0; i < 200 && !df.adapter.thumbsDone; i++)
         Thread.sleep(10);
      // The loop above waits up to 200 x 10 ms for the loader; idle then delivers its posted
      // results, and thumbnails are looked up by the row's item id.
      idle();
      assertNotNull(df.adapter.thumbnails.get((int)df.adapter.getItemId(inv)));

      // Search through the action bar's search field.
      df.searchView.setQuery("march", false);
      // The lowercase query still finds "Invoice March", so matching ignores case.
      idle();
      assertEquals(1, lv.getCount());

      // With the filter on, row 0 is the only match; tapping it loads that document into the
      // session and starts the page list.
      clickRow(lv, 0);
      Intent open = shadowOf(df.getActivity()).getNextStartedActivity();
      assertEquals(PagesListActivity.class.getName(), open.getComponent().getClassName());
      assertEquals("Invoice March", AppSession.getInstance().getTitle());
      assertEquals(2, AppSession.getInstance().countPages());
   }

   @Test
   public void documentActionsRenameAndDelete() throws Exception
   {
      makeDoc("Home", "A", 1);
      makeDoc("Home", "B", 1);
      makeDoc("Home", "C", 1);
      makeDoc("Home", "D", 1);
      DocsFragment df = openDocuments("Home");
      ListView lv = df.getListView();

      // Renaming works on the row found by title, since rows are ordered newest first rather than
      // as created.
      contextAction(df, rowOf(df, "A"), R.id.rename_doc);
      typeIntoDialog("Alpha");
      answer(AlertDialog.BUTTON_POSITIVE);
      // The list is reloaded before titles are read, so they include the new name.
      df.reloadAdapter();
      assertTrue(titles(df).contains("Alpha"));

      contextAction(df, rowOf(df, "B"), R.id.delete_doc);
      answer(AlertDialog.BUTTON_POSITIVE);
      assertFalse(titles(df).contains("B"));

      // Swipe a row off the list: the same question, then the delete.
      int c = rowOf(df, "C");
      // A slide from near the left edge to near the right edge along the row's middle counts as a
      // swipe.
      slide(lv, 10, centerY(lv, c), lv.getWidth() - 10, centerY(lv, c));
      assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
      answer(AlertDialog.BUTTON_POSITIVE);
      // Alpha and D remain once B and C are gone.
      assertEquals(2, lv.getCount());
      assertFalse(titles(df).contains("C"));

      // Edit mode: select all, none, then one, and delete the selection.
      df.handleMenuItem(R.id.menu_edit);
      // In edit mode, selecting all covers the two documents left after the deletes above.
      df.handleMenuItem(R.id.selectall);
      assertEquals(2, df.adapter.getSelectedFiles().size());
      df.handleMenuItem(R.id.selectnone);
      assertFalse(df.adapter.hasSelection());
      // In edit mode a row tap toggles the selection instead of opening the document.
      clickRow(lv, rowOf(df, "D"));
      df.handleMenuItem(R.id.delete_doc);
      answer(AlertDialog.BUTTON_POSITIVE);
      // Deletion of the selection runs as a task, so it must finish before the list and the disk
      // are checked.
      finishTasks();
      assertEquals("[Alpha]", titles(df).toString());
      assertEquals(1, FolderStore.listScans(host, "Home").size());
   }

   @Test
   public void documentActionsMergeAndMove() throws Exception
   {
      // A has two pages, so the merged document is expected to have three.
      makeDoc("Home", "A", 2);
      makeDoc("Home", "B", 1);
      makeDoc("Home", "C", 1);
      DocsFragment df = openDocuments("Home");
      ListView lv = df.getListView();

      df.handleMenuItem(R.id.menu_edit);
      clickRow(lv, rowOf(df, "A"));
      clickRow(lv, rowOf(df, "B"));
      df.handleMenuItem(R.id.merge_docs);
      typeIntoDialog("AB");
      answer(AlertDialog.BUTTON_POSITIVE);
      finishTasks();
      // The two sources are replaced by the merged document: three documents before, two after (AB
      // and C).
      assertEquals(2, FolderStore.listScans(host, "Home").size());
      int ab = rowOf(df, "AB");
      assertEquals(3, AppSession.getPageCount(host, "Home", (String)df.adapter.getItem(ab)));

      // Cancelling a merge leaves no new document behind.
      df.handleMenuItem(R.id.menu_edit);
      // Edit mode is entered again so that the row taps below select rows rather than open them.
      clickRow(lv, rowOf(df, "AB"));
      clickRow(lv, rowOf(df, "C"));
      df.handleMenuItem(R.id.merge_docs);
      // The negative button cancels the title prompt, and the document count stays at 2.
      answer(AlertDialog.BUTTON_NEGATIVE);
      assertEquals(2, FolderStore.listScans(host, "Home").size());

      // Move C to Office.
      df.handleMenuItem(R.id.selectnone);
      // Only C is selected, so only C moves.
      clickRow(lv, rowOf(df, "C"));
      df.handleMenuItem(R.id.move_to_folder);
      Dialog d = ShadowDialog.getLatestDialog();
      Spinner sp = (Spinner)d.findViewById(R.id.spinner);
      // The spinner lists folder labels, so Office is found by its label string, not by its id.
      int office = -1;
      for (int i = 0; i < sp.getCount(); i++)
         if (host.getString(R.string.office).equals(sp.getItemAtPosition(i)))
            office = i;
      sp.setSelection(office);
      d.findViewById(R.id.ok).performClick();
      finishTasks();
      assertEquals(1, FolderStore.listScans(host, "Home").size());
      // After the move the fragment switches to the target folder, where C is the only document.
      assertEquals("Office", df.folderId);
      assertEquals("[C]", titles(df).toString());
   }

   @Test
   public void documentActionsPasteAndPreview() throws Exception
   {
      makeDoc("Trip", "Tickets", 1);
      makeDoc("Trip", "Hotel", 2);
      DocsFragment df = openDocuments("Trip");

      // A second session object on Hotel, separate from the global instance; its pages must be
      // loaded before getPage works.
      AppSession hotel = new AppSession(host, "Trip", (String)df.adapter.getItem(rowOf(df, "Hotel")));
      hotel.loadPages(hotel.readPageNames());
      Clipboard.clearItems();
      // The clipboard holds just Hotel's second page.
      Clipboard.addItem(hotel.getPage(1));
      contextAction(df, rowOf(df, "Tickets"), R.id.paste);
      // Pasting adds the clipboard page to Tickets, giving it 2 pages.
      assertEquals(2, AppSession.getPageCount(host, "Trip", (String)df.adapter.getItem(rowOf(df, "Tickets"))));

      contextAction(df, rowOf(df, "Tickets"), R.id.preview);
      // Preview is expected to show a toast.
      assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
   }

   @Test
   public void sharingTwoDocumentsOfOneTitleSendsBoth() throws Exception
   {
      // Two documents with the same title, one page and two pages.
      makeDoc("Common", "Notes", 1);
      makeDoc("Common", "Notes", 2);
      DocsFragment df = openDocuments("Common");

      df.handleMenuItem(R.id.menu_edit);
      df.handleMenuItem(R.id.selectall);
      df.handleMenuItem(R.id.share);
      finishTasks();
      // The PDF cache path is built from a title (see getPdfCachePath below), yet sharing both
      // must still yield two distinct files.
      ArrayList<Uri> uris = shadowOf(df.getActivity()).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      assertFalse(uris.get(0).equals(uris.get(1)));
   }

   @Test
   public void shareFromTheList() throws Exception
   {
      makeDoc("Common", "One", 1);
      makeDoc("Common", "Two", 1);
      DocsFragment df = openDocuments("Common");
      ListView lv = df.getListView();

      // Two rows tapped in edit mode make the selection that is shared.
      df.handleMenuItem(R.id.menu_edit);
      clickRow(lv, 0);
      clickRow(lv, 1);
      df.handleMenuItem(R.id.share);
      finishTasks();
      Intent many = shadowOf(df.getActivity()).getNextStartedActivity();
      // Several documents go out as one multiple-send with a stream for each document, and the
      // first file is not empty.
      assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
      ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      assertEquals(2, uris.size());
      assertTrue(new File(uris.get(0).getPath()).length() > 0);
      // Leaves edit mode, so the following context actions act on single rows.
      df.handleMenuItem(R.id.done);

      Preferences.setHomeMail(host, "me@example.com");
      // Quick mail needs the stored home address; it becomes the recipient of a send-to intent,
      // and the subject starts with the title.
      contextAction(df, rowOf(df, "One"), R.id.quickmail);
      finishTasks();
      Intent mail = shadowOf(df.getActivity()).getNextStartedActivity();
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertEquals("me@example.com", mail.getData().getSchemeSpecificPart());
      assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("One"));

      contextAction(df, rowOf(df, "Two"), R.id.share);
      finishTasks();
      // Sharing a single document from its context menu writes a non-empty PDF at the cache path
      // for its title.
      assertTrue(new File(AppUtils.getPdfCachePath(host, "Two")).length() > 0);
   }

   @Test
   public void newScanFromTheList() throws Exception
   {
      // The camera feature plus the system-camera preference make the camera item hand the capture
      // to the system camera.
      shadowOf(host.getPackageManager()).setSystemFeature("android.hardware.camera", true);
      Preferences.setSystemCamera(host, true);
      DocsFragment df = openDocuments("Common");
      df.handleMenuItem(R.id.menu_camera);
      assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(df.getActivity()).getNextStartedActivity().getAction());

      // Loading from storage goes through a chooser that wraps a get-content intent.
      df.handleMenuItem(R.id.action_load);
      Intent pick = shadowOf(df.getActivity()).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
      assertEquals(Intent.ACTION_GET_CONTENT, ((Intent)pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
   }

   // ---- rules ----

   @Test
   public void storedSortOrderIsKept() throws Exception
   {
      // Created in the order b, c, a, with 1, 3 and 2 pages, so the name order, the date order and
      // the page order all differ.
      makeDoc("Home", "b", 1);
      makeDoc("Home", "c", 3);
      makeDoc("Home", "a", 2);
      DocsFragment df = openDocuments("Home");
      ListView lv = df.getListView();
      // New documents come first, newest first.
      assertEquals("[a, c, b]", titles(df).toString());

      // Drag the first row by its grabber onto the last one.
      df.handleMenuItem(R.id.menu_edit);
      // Edit mode must be laid out before the grabber views exist.
      idle();
      View grabber = row(lv, 0).findViewById(R.id.grabber);
      Rect r = new Rect();
      // The grabber's rectangle is mapped into list coordinates, so the slide starts on the
      // grabber and ends on row 2's middle, moving a from first to last.
      grabber.getDrawingRect(r);
      lv.offsetDescendantRectToMyCoords(grabber, r);
      slide(lv, r.centerX(), r.centerY(), r.centerX(), centerY(lv, 2));
      assertEquals("[c, b, a]", titles(df).toString());
      // A freshly opened list shows the same order, so the drag is stored.
      assertEquals("[c, b, a]", titles(openDocuments("Home")).toString());

      df.handleMenuItem(R.id.done);
      // The first name sort is ascending, and pressing it again reverses it.
      df.handleMenuItem(R.id.sort_name);
      finishTasks();
      assertEquals("[a, b, c]", titles(df).toString());
      df.handleMenuItem(R.id.sort_name);
      finishTasks();
      assertEquals("[c, b, a]", titles(df).toString());
      df.handleMenuItem(R.id.sort_num_pages);
      finishTasks();
      // Sorting by page count gives b (1), a (2), c (3); it is read from a reopened list, so this
      // sort is stored too.
      assertEquals("[b, a, c]", titles(openDocuments("Home")).toString());
   }

   @Test
   public void searchFilterMatchesTitleAndDateAndActsOnTheShownRow() throws Exception
   {
      makeDoc("Home", "Alpha", 1);
      makeDoc("Home", "Beta", 1);
      makeDoc("Home", "Gamma", 1);
      DocsFragment df = openDocuments("Home");
      ListView lv = df.getListView();

      // Mixed-case "gAM" matches only Gamma, as a case-insensitive part of the title.
      df.adapter.setFilter("gAM");
      df.adapter.notifyDataSetChanged();
      idle();
      assertEquals("[Gamma]", titles(df).toString());

      // All three were modified today, so today's date string keeps every row.
      df.adapter.setFilter(DateFormat.getDateInstance().format(new Date()));
      df.adapter.notifyDataSetChanged();
      assertEquals(3, df.adapter.getCount());

      // Swiping the one shown row deletes that document, not another.
      df.adapter.setFilter("alp");
      // Only Alpha is shown, at row 0, while Gamma is row 0 of the unfiltered list.
      df.adapter.notifyDataSetChanged();
      idle();
      // The swipe must map filtered row 0 to Alpha; the remaining [Gamma, Beta] proves it did not
      // delete Gamma.
      slide(lv, 10, centerY(lv, 0), lv.getWidth() - 10, centerY(lv, 0));
      assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
      answer(AlertDialog.BUTTON_POSITIVE);
      df.adapter.setFilter("");
      df.adapter.notifyDataSetChanged();
      assertEquals("[Gamma, Beta]", titles(df).toString());
   }

   @Test
   public void onlyAnEmptyFolderIsDeleted() throws Exception
   {
      makeDoc("Trip", "Map", 1);
      FoldersActivity fa = Robolectric.buildActivity(FoldersActivity.class).setup().get();
      idle();
      FoldersFragment ff = (FoldersFragment)fa.getSupportFragmentManager().findFragmentById(R.id.folders_list);
      ListView fl = ff.getListView();
      for (String name : new String[] { "Trip", "Office" })
      {
         // Folder rows are found by id, skipping the "all" row at position 0.
         int pos = -1;
         for (int i = 1; i < ff.adapter.getCount(); i++)
            if (name.equals(ff.adapter.getItem(i)))
               pos = i;
         ff.contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row(fl, pos), pos, pos);
         ff.handleMenuItem(R.id.delete);
         idle();
      }
      // Trip still holds Map, so its directory stays and the alert says the folder is not empty.
      assertTrue(new File(projects(fa) + "/Trip").exists());
      assertEquals(fa.getString(R.string.cantdeletenotemptyfolder),
                   shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      assertFalse(new File(projects(fa) + "/Office").exists());
      // Only Office is gone, leaving the "all" row and three folders.
      assertEquals(4, fl.getCount());
   }
}
