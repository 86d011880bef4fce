/*
 * Shows the documents of one folder as a list and turns menu choices, row clicks, long presses,
 * swipes and drags into dialogs, background tasks and activity launches. handleMenuItem is the
 * single dispatcher for both the options menu and the row context menu. contextInfo is non-null
 * only while a context-menu choice is being handled, which is how each action tells a single
 * long-pressed row from the edit-mode selection. editMode switches clicks between opening a
 * document and toggling its selection. The small listener and task classes keep a reference to the
 * fragment and read or replace its package fields (folderId, adapter, editMode, renamePosition,
 * titleView) directly.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DocsFragment extends BaseMenuListFragment implements MenuProvider
{
   /**
    * Comes from the "folder_id" argument in onResume, and MoveToFolderTask replaces it with the
    * destination folder after a move. A null or empty value gives the "all" title instead of a
    * folder label.
    */
   String folderId;
   
   /**
    * Set in onAttach; it guards every cast of the host activity to FoldersActivity, here and in
    * MoveToFolderTask.
    */
   boolean attachedToFolders = false;
   
   /**
    * While true, row clicks toggle selection, the adapter shows grab handles and the edit menu
    * group replaces the normal and folder groups. The done item, handleBack, onStop and a finished
    * move each set it back to false.
    */
   boolean editMode;
   
   /**
    * Static, so the value outlives this fragment instance; onResume scrolls back to it when it is
    * still below the adapter's count.
    */
   public static int lastClickedPosition = -1;
   
   /**
    * Rebuilt in onResume and after a move; the listener classes call it directly through this
    * field.
    */
   FileListAdapter adapter = null;

   /**
    * The row the current context-menu action targets. onContextItemSelected sets it before
    * dispatch and clears it afterwards, so options-menu actions always see null and act on the
    * selection instead.
    */
   AdapterView.AdapterContextMenuInfo contextInfo = null;
   
   /**
    * Built in setupDragDrop once the list view exists.
    */
   DragSortController dragController = null;
   
   /**
    * Taken from the custom action-bar view inflated in onResume; prepareMenu hides it in edit
    * mode.
    */
   SearchView searchView;
	
	/**
	 * These views belong to the row being renamed. renameCurrent looks them up, and the rename
	 * listeners write the new summary into titleView.
	 */
	EditText titleEdit = null;
	TextView  titleView = null;
	
	/**
	 * Hidden together with sizeView during inline rename and shown again by exitRenameMode.
	 */
	private TextView       descriptionView = null;
	private TextView       sizeView = null;
	
	/**
	 * Holds -1 when no rename is in progress; otherwise it is the adapter position that the rename
	 * listeners rename.
	 */
	int renamePosition = -1;
	
	/**
	 * Requires renamePosition to be set first, because the field is pre-filled from that row and
	 * RenameConfirmListener renames the document at that same position.
	 */
	private void showRenameDialog()
	{
	   AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getString(R.string.rename));
	
		final EditText input = new EditText(getActivity());
		String s = AppSession.getDocumentTitle(getActivity(), folderId, (String)adapter.getItem(renamePosition));
		input.setText(s);
		alert.setView(input);
		
		// The OK listener reads the text from this EditText when pressed, so the input is not read
		// here.
		alert.setPositiveButton(getString(android.R.string.ok), new RenameConfirmListener(this, input));
		
		alert.setNegativeButton(getString(android.R.string.cancel), new EmptyCancelListener(this));
		alert.show();
		
   }
   
	private boolean isInlineRenameEnabled()
	{
		return false;
	}
	
	/**
	 * Runs only for a context-menu choice. It reads and loads the row's pages before EmailDialog
	 * receives the session.
	 */
	private void sendByEmail()
	{
	   if (contextInfo != null)
	   {
    		AppSession doc = new AppSession(getActivity(), folderId, (String)adapter.getItem(contextInfo.position));
    		String[] pageNames  = doc.readPageNames();
    		doc.loadPages(pageNames);
    		
    		new EmailDialog(getActivity(), doc, false);
    		
	    }
	}
	
	private void shareCurrent()
	{
	   
	   if (contextInfo != null)
	   {
	      // In edit mode with something selected, a context-menu share covers the whole selection
	      // rather than just the long-pressed row.
	      if (editMode && adapter.hasSelection())
	         shareMultiple();
	      else
			{
		    	exportDocument(contextInfo.position);
			}
	   }
	}
	
	/**
	 * Passes ShareTask2 the selected document names and an empty URI list, which the task fills
	 * with one PDF per document.
	 */
	private void shareMultiple()
	{
	   if (checkHasSelection())
	   {
    	   ArrayList<Uri>      uris = new ArrayList<Uri>();
    	   ArrayList<String> files = adapter.getSelectedFiles();
    	   new ShareTask2(this, getActivity(), files, uris);
	   }
	   
	}
	
	/**
	 * Shows the edit group only in edit mode, and the paste group only when Clipboard holds copied
	 * pages.
	 */
	private void configureMenu(Menu menu)
	{
	   if (editMode)
	   {
	      menu.setGroupVisible(R.id.group_edit, true);
	   }
	   else
	   {
	      menu.setGroupVisible(R.id.group_edit, false);
	   }
	   
	   menu.setGroupVisible(R.id.group_paste, Clipboard.hasItems());

	}
	
	/**
	 * sel is an adapter position; the document's pages are loaded before it is shared as a PDF.
	 */
	private void exportDocument(int sel)
	{
      AppSession doc = new AppSession(getActivity(), folderId, (String)adapter.getItem(sel));
      String[] pageNames  = doc.readPageNames();
      doc.loadPages(pageNames);
		doc.shareAsPdf(getActivity());
	}
   
   private void registerContextMenu()
   {
      registerForContextMenu(getListView());
   }
	
   /**
    * When nothing is selected, shows a cancelable message and returns false, and the callers then
    * do nothing.
    */
   private boolean checkHasSelection()
   {
      if (!adapter.hasSelection())
      {
   		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   		builder.setMessage(getString(R.string.projnotsel)).setCancelable(true);
   		builder.create().show();
   		return false;
      }
      return true;
   }
   

	/**
	 * Shows the "can't merge" message and returns false unless the adapter reports several
	 * selected documents.
	 */
	private boolean checkCanMerge()
	{
		
	   if (!adapter.hasMultipleSelected())
	   {
   		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   		builder.setMessage(getString(R.string.cantmerge)).setCancelable(true);
   		builder.create().show();
   		return false;
      }
      return true;
	}
	

   /**
    * The dialog is not cancelable, so the user has to press Yes or No to close it.
    */
   private void confirmDeleteSelected()
   {
      if (checkHasSelection())
      {
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
   
   		String text1= getString(R.string.askdeletescans);
   		String text2= getString(R.string.yes);
   		String text3= getString(R.string.no);
   		
   		// set dialog message
   		alertDialogBuilder
   		.setMessage(text1)
   		.setCancelable(false)
   		.setPositiveButton(text2,	new BackupClickListener(this))
   			.setNegativeButton(text3,new DismissClickListener(this));
   
   		// create alert dialog
   		AlertDialog alertDialog = alertDialogBuilder.create();
   
   		// show it
   		alertDialog.show();
      }
   }
   
   /**
    * Builds a session from the adapter's selected path and pre-fills the name field with its
    * title. OK passes the session and field to RenameClickListener; Cancel hands the session to
    * MergeConfirmListener, which deletes it by folder and directory name.
    */
   private void mergeSelected()
   {
      if (checkCanMerge())
      {
   		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
   
   		alert.setTitle(getString(R.string.mergenewname));
   	
   		final EditText input = new EditText(getActivity());
         AppSession doc = new AppSession(getActivity(), adapter.getSelectedPath(getActivity()));
         input.setText(doc.getTitle());
   		alert.setView(input);
   		
   		alert.setPositiveButton(getString(android.R.string.ok), new RenameClickListener(this, doc, input));
   
   		alert.setNegativeButton(getString(android.R.string.cancel), new MergeConfirmListener(this, doc));
   
   		alert.show();
      }
   }

   /**
    * Lists every folder except the one all the selected documents share, so that folder cannot be
    * picked as the destination. selectedIndex records where that folder sat in the full list, so
    * MoveToFolderTask can map the spinner position back to a folder index.
    */
   private void moveToFolderDialog()
   {
      if (checkHasSelection())
      {
         final Dialog dialog = new FolderPickerDialog(this, getActivity());

           dialog.setTitle(R.string.selectfoldername);
          dialog.setContentView(R.layout.selfolder);
          Spinner spinnerBox = (Spinner) dialog.findViewById(R.id.spinner);
      
          // Null when the selection does not share one path; in that case no entry is removed and
          // selectedIndex stays -1.
          String dest = adapter.getCommonSelectedPath(getActivity());
          
          ArrayList<String> items = FolderStore.listFolders(getActivity());
         
          int selectedIndex = -1;
          
          if (dest != null)
          {
             // The last path segment is the folder name; for example "x/y/b" gives "b".
             String[] la = dest.split("/");
             String label = dest;
             if ((la != null) && (la.length > 0))
                label = la[la.length-1];
             
             
             // Example: folders [a, b, c] with the current folder b gives selectedIndex 1, and the
             // spinner shows [a, c].
             selectedIndex = items.indexOf(label);
             if (selectedIndex != -1)
             {
                items.remove(selectedIndex);
             }
          }
     
          int size = items.size();
          // Names are swapped for display labels only after the removal, so positions still follow
          // folder order with one gap.
          for (int i = 0; i < size; i++)
          {
             String filename = items.get(i);             
             String newName = FolderStore.readFolderLabel(getActivity(), filename);
             items.set(i, newName);             
          }
          
          
           // This local variable hides the field; the fragment's adapter is not touched here.
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                  android.R.layout.simple_list_item_1, items);
           
           
           spinnerBox.setAdapter(adapter);
            
           Button ok = (Button) dialog.findViewById(R.id.ok);
           ok.setOnClickListener(new FolderOkListener(this, dialog, spinnerBox, selectedIndex));
           dialog.show();
           
      }
   }
   
   
   
	/**
	 * Does nothing unless a rename is active. Otherwise it restores the row's normal views, hands
	 * focus back to the list and clears renamePosition.
	 */
	final void exitRenameMode()
	{
		if (renamePosition != -1)
		{
			titleEdit.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.VISIBLE);
	      
	      ListView l = getListView();
	      if (!l.isFocused())
	      {
	         // Reverses the FOCUS_AFTER_DESCENDANTS set for inline rename, so the list can take
	         // focus ahead of the row's EditText.
	         l.setDescendantFocusability(AdapterView.FOCUS_BEFORE_DESCENDANTS);
            l.requestFocus();
	      }
	      
	      renamePosition = -1;
		}
	}
	

	
   /**
    * The preference decides between the system camera and the in-app one; the result returns
    * through onActivityResult.
    */
   private void startCameraCapture()
   {
   	boolean systemCamera = Preferences.getSystemCamera(getActivity());

   	CameraLauncher.startCameraFromFragment(this, systemCamera, false);
   }

	/**
	 * Only a FoldersActivity host is cast, so no other activity ever receives the call.
	 */
	final void refreshFolders()
	{
	   if (attachedToFolders)
	   {
	       FoldersActivity a = (FoldersActivity)getActivity();
	       a.refreshFolders();
	   }
	}

   /**
    * sel is an adapter position. It comes from the context menu and from a swipe via
    * DragStartRunnable, and the prompt reads as the question text, a space, the document title and
    * "?".
    */
   void confirmDeleteOne(int sel)
   {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
   
		String text1= getString(R.string.askdeleteonescan);
		text1 +=" " + AppSession.getDocumentTitle(getActivity(), folderId, (String)adapter.getItem(sel));
		text1 += "?";
		String text2= getString(android.R.string.yes);
		String text3= getString(android.R.string.no);
		
		// set dialog message
		alertDialogBuilder
		.setMessage(text1)
		.setCancelable(false)
		.setPositiveButton(text2,	new DeleteItemClickListener(this, sel))
			.setNegativeButton(text3,new CancelClickListener(this));
   
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
   
		// show it
		alertDialog.show();
   }
   

   
   
   /**
    * Returns true only when nothing was consumed, so the caller can perform the normal back
    * action. Leaving edit mode takes priority over leaving rename mode.
    */
   boolean handleBack()
   {
      boolean ret = false;
      
      if (editMode)
      {
         editMode = false;
         refreshAdapter();
         refreshList();
      }
      else if (renamePosition != -1)
      {
        exitRenameMode();
      }
      else
      {
         ret = true;
      }
      
      return ret;
   }

   @Override
   public void onPickStarted() 
   {

      Intent i = new Intent(getActivity(), PagesListActivity.class);
      // Tells the pages screen not to ask about processing the newly picked pages.
      i.putExtra(PagesListFragment.extraDontAskProcess, true);
      // FLAG_ACTIVITY_CLEAR_TOP - If set, and the activity being launched is already running in the current task, 
      //then instead of launching a new instance of that activity, 
      //all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent. 
      //For example, consider a task consisting of the activities: A, B, C, D. 
      //If D calls startActivity() with an Intent that resolves to the component of activity B, then C and D will be finished and B receive the given Intent, 
      //resulting in the stack now being: A, B.

      //The currently running instance of activity B in the above example will either receive the new intent you are starting here in its 
      //onNewIntent() method, or be itself finished and restarted with the new intent. 
      //If it has declared its launch mode to be "multiple" (the default) and you have not set FLAG_ACTIVITY_SINGLE_TOP in the same intent, 
      //then it will be finished and re-created; for all other launch modes or if FLAG_ACTIVITY_SINGLE_TOP is set then this Intent will be delivered to the current instance's onNewIntent().
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);      
   }

   /**
    * Follows the same path as a successful camera result in onActivityResult: optional
    * auto-select, then the area selection screen.
    */
   @Override
   public void onPickFinished() 
   {
      if (Preferences.getAutoSelect(getActivity()))
      {
         // When auto-select is on, the primary controller starts in bounds-calculation mode before
         // SelectAreaActivity opens.
         DeviceInfo.initPrimaryController(getActivity(), ProcessType.PROCESS_CALCBOUNDS, false, false);
      }
     
      
      Intent i = new Intent(getActivity(), SelectAreaActivity.class);
      startActivity(i);      
   }
   
   protected void refreshList()
   {
      refreshActivity();
   }

   @Override
   public int getMenuResId() 
   {
     return R.menu.docs;
   }

   @Override
   public int getToolbarMenuResId() 
   {
     return R.menu.docs_tbar;
   }

   @Override
   public int getActionBarMenuResId() 
   {
     return R.menu.docs_abar;
   }
   
   /**
    * A null menu is ignored. Edit mode shows only the edit group and hides the search box; normal
    * mode does the reverse.
    */
   @Override
   public void prepareMenu(Menu menu)
   {
      
      if (menu == null)
         return;
      
      if (editMode)
      {
         menu.setGroupVisible(R.id.group_normal, false);
         menu.setGroupVisible(R.id.group_folder, false);
         menu.setGroupVisible(R.id.group_edit, true);
         
         if (searchView != null)
            searchView.setVisibility(View.INVISIBLE);
      }
      else
      {
         menu.setGroupVisible(R.id.group_normal, true);
         menu.setGroupVisible(R.id.group_folder, true);
         menu.setGroupVisible(R.id.group_edit, false);   
         
         if (searchView != null)
            searchView.setVisibility(View.VISIBLE);
      }
      
   }
   
   /**
    * Shared by the options menu and the context menu. It returns false for ids it does not know,
    * so each caller can pass them to super. Delete and share choose between the single row and the
    * selection by whether contextInfo is set, and quickmail acts only on a row.
    */
   @SuppressWarnings("deprecation")
   @Override 
   public boolean handleMenuItem(int sel) 
   { 
      switch (sel)
      { 
         case R.id.preview:
            previewCurrent();
            break;

         case R.id.action_load_pdf:
    			PDFUtils.openPDF(this, true, folderId);
    			break;
         case R.id.action_load:
            ImportHandler.startImagePickerFromFragment(this);
            break;
            
         // refreshAdapter clears the search filter when entering edit mode, so every document can
         // be selected and dragged.
         case R.id.menu_edit:
            editMode = true;
            refreshAdapter();
            refreshList();
            break;
            
         case R.id.done:
            editMode = false;
            refreshAdapter();
            refreshList();
            break;
            
         case R.id.menu_camera:
            startCameraCapture();
            break;
         
          case R.id.delete_doc:
            if (contextInfo != null)
               deleteCurrent();
            else
               confirmDeleteSelected();
            break;

         case R.id.share:
            if (contextInfo != null)
               shareCurrent();
            else
               shareMultiple();
            break;
            
        case R.id.merge_docs:
            mergeSelected();
            break;
            
          case R.id.move_to_folder:
               moveToFolderDialog();
               break;

         case R.id.paste:
            pasteClipboard();
            break;
   
         case R.id.selectall:
            selectAll();
            break;
            
         case R.id.selectnone:
            selectNone();
            break;
            
         case R.id.quickmail:
            if (contextInfo != null)
               sendByEmail();
            break;
            
         case R.id.rename_doc:
            renameCurrent();
            break;


            
         // Each sort is applied by the adapter itself; the fragment keeps no sort state.
         case R.id.sort_name:
            adapter.sortByName(getActivity());
            break;
         case R.id.sort_date_create:
            adapter.sortByCreationDate(getActivity());
            break;
         case R.id.sort_date_modif:
            adapter.sortByModificationDate(getActivity());
            break;
         case R.id.sort_num_pages:
            adapter.sortByPageCount(getActivity());
            break;
         case R.id.sort_size:
            adapter.sortBySize(getActivity());
            break;
         default:
            return false;
      } 
      
      return true; 
   } 
   
   /**
    * Keeps the first visible row after the grab-handle switch, clamped to the last row. Example:
    * first visible 12 with 5 items gives 4; an empty list gives -1, which the guarded call skips.
    */
   void refreshAdapter()
   {
      if (editMode)
         adapter.setFilter("");
      
      int pos = getListView().getFirstVisiblePosition();
      adapter.setGrabEnabled(editMode);
      pos = Math.min(pos, adapter.getCount() - 1);
      if (pos >= 0)
      {
         getListView().setSelectionFromTop(pos, 0);
      }
      getListView().setSelectionFromTop(pos, 0);
   }
   
   
   /**
    * Works only from the context menu and with a non-empty Clipboard. It loads the long-pressed
    * document, appends the pages, then refreshes the list at the same scroll position using the
    * same clamping as refreshAdapter.
    */
   protected void pasteClipboard()
   {
	   if (contextInfo == null)
	   {
		   return;
		}
		   
	   int count = Clipboard.getCount();
	   if (count == 0)
	      return;


		AppSession doc = new AppSession(getActivity(), folderId, (String)adapter.getItem(contextInfo.position));
		String[] pageNames  = doc.readPageNames();
		doc.loadPages(pageNames);
		
		// Pages are appended in Clipboard order after the document's existing pages.
		for (int i = 0; i < count; i++)
		{
			doc.addPage(Clipboard.getItem(i));
		}
	      
         int pos = getListView().getFirstVisiblePosition();
         adapter.refresh();
         pos = Math.min(pos, adapter.getCount() - 1);
         if (pos >= 0)
         {
            getListView().setSelectionFromTop(pos, 0);
         }
         getListView().setSelectionFromTop(pos, 0);
     }
   
   /**
    * Closes any earlier rename first, so only one row is ever in rename mode, then records that
    * row's views from the context menu's target view.
    */
   protected void renameCurrent()
   {
       if (contextInfo != null)
       {
    	   exitRenameMode();
    	   
    	   {		   
    		   renamePosition =contextInfo.position;
    		   
    		   titleView = (TextView)contextInfo.targetView.findViewById(R.id.title);
    	       titleEdit = (EditText)contextInfo.targetView.findViewById(R.id.editTitle);
    	       descriptionView = (TextView)contextInfo.targetView.findViewById(R.id.description); 
    	       sizeView = (TextView)contextInfo.targetView.findViewById(R.id.size); 
    	       
    		   // isInlineRenameEnabled returns false, so the dialog path runs.
    		   if (!isInlineRenameEnabled())
    		   {
    			   showRenameDialog();
    		   }
    		   else
    		   {		   
    		   
	    		   renamePosition = contextInfo.position;
	    		   
	    		   
	    		   if (titleEdit != null)
	    		   {
	    		   
		    		   String n = AppSession.getDocumentTitle(getActivity(), folderId, (String)adapter.getItem(renamePosition));
		    		   titleEdit.setText(n);	    			 
		    		   titleEdit.setVisibility(View.VISIBLE);
		    		   titleView.setVisibility(View.INVISIBLE);
		    		   descriptionView.setVisibility(View.INVISIBLE);
		    		   sizeView.setVisibility(View.INVISIBLE);
		       
	    			   // FOCUS_AFTER_DESCENDANTS lets the EditText inside the row take focus ahead
	    			   // of the list.
	    			   getListView().setDescendantFocusability(AdapterView.FOCUS_AFTER_DESCENDANTS);		    		   
		    		   titleEdit.requestFocus();
		    		   
		               InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		               // Forces the soft keyboard open for the edit field; exitRenameMode does not
		               // hide it.
		               keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				       
				       titleEdit.setOnEditorActionListener(new RenameEditorListener(this));   		    			    		   
	    		   }
    		   }
    	   }	   
       }
   }
   

   /**
    * In edit mode with a selection, a row delete becomes a delete of the whole selection.
    */
   protected void deleteCurrent()
   {
      if (contextInfo != null)
      {
         if (editMode && adapter.hasSelection())
         {
            confirmDeleteSelected();
         }
         else
            confirmDeleteOne(contextInfo.position);
      }
   }

   /**
    * Shows the first page of the long-pressed document at the row's width, offset 46 pixels from
    * the row's left and top. Nothing is shown when the row view is null.
    */
   protected void previewCurrent()
   {
      if (contextInfo != null)
      {
         View v = contextInfo.targetView;
         String imagePath = AppSession.getFirstPagePath(getActivity(), folderId, (String)adapter.getItem(contextInfo.position));
         
         if (v != null)
         {
            PreviewImageView.showPreview(getActivity(), imagePath, v.getWidth(), v.getLeft()+46, v.getTop()+46);
         }
      }
   }

   /**
    * notifyDataSetChanged redraws the rows so the new selection state becomes visible.
    */
   protected void selectAll()
   {
      adapter.selectAll();
      adapter.notifyDataSetChanged();
   }

   protected void selectNone()
   {
      adapter.clearSelection();
      adapter.notifyDataSetChanged();
   }

   /**
    * Only RESULT_OK results are handled. The PDF request is checked first, then the camera
    * handler, then the import handler, and each handler returns true when it consumed the result.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      if (resultCode == Activity.RESULT_OK && requestCode == DeviceInfo.requestOpenPdf)
      {
         PDFUtils.ProcessOpenPDFResult(getActivity(), requestCode, resultCode, data, true, folderId);
      }
      else if (resultCode == Activity.RESULT_OK && CameraLauncher.handleResult(getActivity(), requestCode, resultCode, data, true, folderId))
      {
         if (Preferences.getAutoSelect(getActivity()))
         {
            DeviceInfo.initPrimaryController(getActivity(), ProcessType.PROCESS_CALCBOUNDS, false, false);
         }
         startActivity(new Intent(getActivity(), SelectAreaActivity.class));
      }
      else if (resultCode == Activity.RESULT_OK && ImportHandler.handleFragmentResult(this, requestCode, resultCode, data, true, folderId))
      {
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      ContextMenu.ContextMenuInfo info = item.getMenuInfo();
      // Menus opened on other views carry no row, and contextInfo stays null for them.
      if (info instanceof AdapterView.AdapterContextMenuInfo)
         contextInfo = (AdapterView.AdapterContextMenuInfo)info;
      if (!handleMenuItem(item.getItemId()))
      {
         contextInfo = null;
         return super.onContextItemSelected(item);
      }
      // Cleared after every dispatch, so a later options-menu action never acts on a stale row.
      contextInfo = null;
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (!handleMenuItem(item.getItemId()))
      {
         return super.onOptionsItemSelected(item);
      }
      return true;
   }

   /**
    * The context menu shows the paste group only when Clipboard has items, and the edit group only
    * in edit mode.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      MenuInflater inflater = getActivity().getMenuInflater();
      inflater.inflate(R.menu.docs_context, menu);
      
      configureMenu(menu);

      // Only list rows give AdapterContextMenuInfo; the row is taken from the chosen item in
      // onContextItemSelected, so a menu dismissed without a choice leaves no row behind.
      if (v == getListView())
         contextInfo = null;

   }

   /**
    * Rebuilds the adapter on every resume from the "folder_id" argument, installs the search box
    * in the action bar, sets the title, and restores the last clicked row.
    */
   @Override
   public void onResume()
   {
      super.onResume();

      if (getArguments().containsKey("folder_id"))
      {
         folderId = getArguments().getString("folder_id");
         setListAdapter(adapter = new FileListAdapter(getActivity(), folderId));
      }

      ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
      if (actionBar != null)
      {
         actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                                     | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
         // The themed action-bar context is used from API level 14 on; older versions inflate with
         // the activity.
         View v = View.inflate(Build.VERSION.SDK_INT >= 14 ? actionBar.getThemedContext() : getActivity(),
                               R.layout.search, null);
         actionBar.setCustomView(v, new ActionBar.LayoutParams(Gravity.RIGHT));
         searchView = (SearchView)v.findViewById(R.id.searchView);
         searchView.setOnQueryTextListener(new SearchQueryListener(this));
      }

      String title;
      if ((folderId != null) && (folderId.length() != 0))
         title = FolderStore.readFolderLabel(getActivity(), folderId);
      else
         title = getActivity().getString(R.string.all);
      getActivity().setTitle(title);

      // The bounds check covers a list that shrank since the click, for example after a delete.
      if (lastClickedPosition >= 0 && lastClickedPosition < adapter.getCount())
      {
         getListView().setSelectionFromTop(lastClickedPosition, 0);
      }
   }

	/**
	 * Leaves edit mode when stopped, so the fragment always comes back in normal mode.
	 */
	@Override
	public void onStop() 
	{
		super.onStop();
		
		if (editMode)
		{
		   editMode = false;
		   refreshAdapter();
		   refreshList();
		}
	}
	
   @SuppressLint("NewApi")
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      editMode = false;
      this.setHasOptionsMenu(true);
   }
   
	/**
	 * Records whether the host is a FoldersActivity, which later casts depend on.
	 */
	@Override
	public void onAttach(Activity activity)
   {
		super.onAttach(activity);
		if (activity instanceof FoldersActivity)
		{
		   attachedToFolders = true;
		}
		else
		{
         attachedToFolders = false;
		}
	}


   /**
    * The list view exists by this point, so drag and drop can be attached to it.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      
      super.onActivityCreated(savedInstanceState);
      setupDragDrop();
   }
   
   /**
    * In edit mode a click only toggles selection. Otherwise the document session is opened and the
    * pages list is started with CLEAR_TOP.
    */
   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      if (editMode)
         adapter.toggleSelection(position);
      else
      {
         lastClickedPosition = position;
         AppSession.openDocument(getActivity(), folderId, (String)adapter.getItem(position));
         Intent i = new Intent(getActivity(), PagesListActivity.class);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(i);
      }
   }
  
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      View v = inflater.inflate(R.layout.cust_drop_list_content, container, false);
      
      // The ad slot stays visible only when the opt-out check passes and adsMode is non-zero; in
      // every other case it is hidden.
      if (AppConfig.isPaid(getActivity(), R.id.opt_out_ads_watermarks) && (AppSettings.adsMode != 0))
      {
      }
      else
      {
         if (v.findViewById(R.id.adsplace) != null)
         {
            v.findViewById(R.id.adsplace).setVisibility(View.GONE);
         }
      }
      
      return v;
   }

   
   /**
    * The context menu is registered once the list view exists.
    */
   @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
      
      if (AppConfig.watermarkOptOut)
      {
         
         AppSettings.init(getActivity());
      }
		
      registerContextMenu();
	}
	
	
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      inflateMenu(menu, inflater);
      
      refreshList();
   }
   
   public void reloadAdapter()
   {
      adapter.refresh();
   }
   
   
	/**
	 * Requires the list to be a DragDropListView. A drop reorders documents through
	 * ReorderListener, a removal goes to RemoveListener, and swipe-to-delete works only when its
	 * preference is on.
	 */
	void setupDragDrop()
	{
		ListView l = getListView();
		
		if (l != null)
      {
         dragController = new DragSortController(l, new DragStartListener(this), DragSortMode.SINGLE_UNDO);
         dragController.setSwipeDisabled(!Preferences.getSwipeToDel(getActivity()));
      }
      else
      {
         dragController = null;
      }
	   DragDropListView dl = (DragDropListView)l;

      dl.setDropListener(new ReorderListener(this, dl));
      dl.setRemoveListener(new RemoveListener(this));
      dl.setDragListener(new ConnectivityListener(this));
	}
	
}
