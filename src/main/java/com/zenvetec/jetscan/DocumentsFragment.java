/*
 * Shows the documents of one folder as a list that can be opened, searched, sorted, reordered by
 * dragging and swiped away, and lets the user select several documents in edit mode to delete,
 * merge or move them. Options-menu and context-menu commands both go through processCommand. The
 * context menu stores the long-pressed row in contextMenuInfo, which the row-only actions read and
 * which is cleared after every command. Whenever editMode changes, updateList and updateMenu are
 * called so the adapter, list position and visible menu groups follow it. Work on several
 * documents runs in TaskWithProgress subclasses, where process does the change and postprocess
 * refreshes the adapter, scroll position and the two-pane folder list.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A fragment representing a single Document List screen. This fragment may be
 * contained in a {@link FoldersActivity} in two-pane mode.
 */
public class DocumentsFragment extends ListFragment implements ImageFileUtils.Callbacks {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "folder_id";

	/**
	 * Replaced in onResume and after a move, and every list action reads documents through it, so
	 * it stays null until onResume finds the folder argument.
	 */
	DocumentsAdapter		mAdapter = null;
	/**
	 * A null or empty value makes the title show the "all" string instead of a folder name.
	 */
	private String 			mFolder; // currently shown folder
	/**
	 * True only when the host is a FoldersActivity, and it guards the casts to FoldersActivity in
	 * numDocsChanged and moveToFolder.
	 */
	private boolean 		twoPaneMode=false;
	/**
	 * Decides whether a list click selects or opens, which menu groups are visible, and whether
	 * the adapter shows selection state; onStop and canBack reset it.
	 */
	boolean					editMode=false;
	/**
	 * Kept from onCreateOptionsMenu so updateMenu can switch groups later; while it is null,
	 * updateMenu does nothing.
	 */
	Menu 					menu=null;
	/**
	 * Created in onResume inside the action bar's custom view.
	 */
	SearchView				searchView;
	// Item the context menu was opened for
	AdapterView.AdapterContextMenuInfo contextMenuInfo=null;
	/**
	 * Built in setSwypeDrop; the drag listener turns its swipe off while a drag is running.
	 */
	private DragSortController 	swipeList=null;
	/**
	 * These views belong to the row view of the long-pressed item and are looked up again by each
	 * rename.
	 */
	private EditText 			renameEditText=null;
	private TextView 			renameTitleView=null;
	private TextView 			renameDescriptionView=null;
	private TextView 			renameSizeView=null;
	/**
	 * -1 means no rename is in progress, and canBack and stopRename test for that value.
	 */
	private int 				renamePosition = -1; // position of the renamed document

	/**
	 * Edit mode is reset so a recreated fragment starts in normal mode, and setHasOptionsMenu is
	 * needed for onCreateOptionsMenu to be called.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editMode=false;
		setHasOptionsMenu(true);
	}

    /**
     * The host type alone decides two-pane mode.
     */
    @Override
    public void onAttach (Activity activity) {
    	super.onAttach(activity);
        if (activity instanceof FoldersActivity) {
        	twoPaneMode=true;
        } else {
        	twoPaneMode=false;
        }    		
    }

    /**
     * Ads start only when AppConfig.watermarkOptOut is set, and context-menu registration waits
     * until the list view exists.
     */
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        if (AppConfig.watermarkOptOut) 
        	AdsManager.startAdsInView(getActivity());
        
        // --- attach context menu to list view
        registerContextMenu();
    }
    
	private void registerContextMenu() {
    	registerForContextMenu(getListView());
    }

   /**
    * Inflates the document context menu, hides the edit group outside edit mode and the paste
    * group when the clipboard cannot paste, and remembers which row was pressed.
    */
   @Override
	public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo  menuInfo){
			super.onCreateContextMenu(menu, v, menuInfo);

    		MenuInflater inflater = getActivity().getMenuInflater();
    		inflater.inflate(R.menu.docs_context, menu);
    		
    		if (!editMode)
    			menu.setGroupVisible(R.id.group_edit, false);
    		
    		if (!Clipboard.canPaste())
    			menu.setGroupVisible(R.id.group_paste, false);
    		

    	// Only the list view produces AdapterContextMenuInfo, so the cast is made only for it.
    	if (v==getListView()) {
    			contextMenuInfo=(AdapterView.AdapterContextMenuInfo)menuInfo;
    		}
    	}

	/**
	 * Both branches clear contextMenuInfo after processCommand has used it, so a later
	 * options-menu command cannot act on a stale row.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean bResult;

	     // Sort commands return false here after sorting, so the item is also passed to the
	     // superclass.
	     if (processCommand(id) == false) {
				contextMenuInfo = null;
				bResult = super.onContextItemSelected(item);
			} else {
				contextMenuInfo = null;
				bResult = true;
		}

		return bResult;
	}
	
    /**
     * In edit mode a tap toggles selection; otherwise the tapped document is loaded before the
     * page list activity starts with CLEAR_TOP.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
    	
    	if (editMode) {
    		mAdapter.select(position);
    	} else {
    		Document.loadDocument(getActivity(), mFolder, (String) mAdapter.getItem(position));
    	  	Intent documentIntent = new Intent(getActivity(), PagesListActivity.class);
    	  	documentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(documentIntent);
    	}
    }
   
    /**
     * The ads area is hidden unless the layout is the lite one and AdsManager.useAds is non-zero.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.cust_drop_list_content, container, false);
        if ((!AppConfig.isLiteLayout(getActivity(), 0))||(AdsManager.useAds==0)) {
        	if (rootView.findViewById(R.id.adsplace)!=null) {
        		((View)rootView.findViewById(R.id.adsplace)).setVisibility(View.GONE);
        	}
        }
        return rootView;
    }
    
	/**
	 * Stores the menu and applies the current edit mode to it immediately.
	 */
	@Override
    public void onCreateOptionsMenu(Menu oMenu, MenuInflater oInflater){
    	oInflater.inflate(R.menu.docs, oMenu);
    	menu = oMenu;
    	updateMenu();
    }
	
	
	/**
	 * contextMenuInfo is cleared first, so a delete chosen here goes to the multi-selection delete
	 * rather than contextDelete.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
		boolean bResult;
		int id = oItem.getItemId();
		contextMenuInfo = null;
	     if (processCommand(id) == false)
	        bResult = super.onOptionsItemSelected(oItem);
	     else
	        bResult=true;

	     return bResult;
    }
    
	/**
	 * The swipe and drag handlers need the list view, which exists by this point.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setSwypeDrop();
	}
	
	/**
	 * Leaving the screen ends edit mode, so it is shown in normal mode when it comes back.
	 */
	@Override
	public void onStop() {
        super.onStop();
		if (editMode) {
			editMode=false;
			updateList();
		    updateMenu(); 
		}
	}
	
	/**
	 * Returns true only when there is nothing to undo. Otherwise one press either leaves edit mode
	 * or ends a rename and returns false, so the host can keep the back press.
	 */
	boolean canBack(){
		if (editMode) {
			editMode=false;
			updateList();
		    updateMenu();
		} else if  (renamePosition!=-1) {
			stopRename();
		} else 
			return true;

		return false;
	}
    
	/**
	 * Lets the list itself take focus again ahead of its rows.
	 */
	public void onNothingSelected(AdapterView<?> listView) {
		listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
	}

	/**
	 * Returns true when the command is fully handled. Sort commands sort the adapter but return
	 * false, and unknown ids return false, so callers pass them on to the superclass.
	 */
	private boolean processCommand(int  id) {
		switch (id) {
			case R.id.action_load:
				ImageFileUtils.getImage(this);
				break;

			case R.id.action_load_pdf:
				PDFUtils.openPDF(getActivity(),true,mFolder);
				break;

			case R.id.menu_camera:
				camera();
				break;

			case R.id.menu_edit:
				editMode=true;
				updateList();
			    updateMenu(); 
				break;
	
			case R.id.done:
				editMode=false;
				updateList();
			    updateMenu(); 
			    break;
				
			case R.id.rename_doc:
				rename();
				break;
	
			case R.id.preview:
				preview();
				break;
				
			case R.id.selectall:
				selectAll();
				break;
				
			case R.id.selectnone:
				selectNone();
				break;
				
			case R.id.paste:
				paste();
				break;
	
			// From the context menu the info is still set and the pressed row or the selection is
			// deleted; from the options menu it was cleared, so only the selection is deleted.
			case R.id.delete_doc:
				if (contextMenuInfo!=null)
					contextDelete();
				else 
					delete();

				break;
	
			case R.id.merge_docs:
				merge();
				break;
				
			case R.id.move_to_folder:
				moveToFolder();
				break;

			case R.id.sort_name:
				mAdapter.sortByName(getActivity());
				return false;

			case R.id.sort_date_create:
				mAdapter.sortByCreate(getActivity());
				return false;

			case R.id.sort_date_modif:
				mAdapter.sortByModif(getActivity());
				return false;

			case R.id.sort_num_pages:
				mAdapter.sortNumPages(getActivity());
				return false;

			case R.id.sort_size:
				mAdapter.sortSize(getActivity());
				return false;

			default:
				return false;
		}
		return true;
	}
    
	/**
	 * In edit mode only group_edit is visible and the search view is made invisible; normal mode
	 * reverses both.
	 */
	private void updateMenu() {
		if (menu!= null) {
			if (editMode) {
				menu.setGroupVisible(R.id.group_normal, false);
				menu.setGroupVisible(R.id.group_folder, false);
				menu.setGroupVisible(R.id.group_edit, true);
				if (searchView!=null)
					searchView.setVisibility(View.INVISIBLE);
			} else {
				menu.setGroupVisible(R.id.group_normal, true);
				menu.setGroupVisible(R.id.group_folder, true);
				menu.setGroupVisible(R.id.group_edit, false);
				if (searchView!=null)
					searchView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Entering edit mode clears the search filter before the adapter switches mode. The first
	 * visible position is clamped to the last index, for example 12 with 5 items becomes 4, so the
	 * list keeps about the same scroll place.
	 */
	void updateList() {
		if (editMode)
			mAdapter.setSearchString("");
		
		int fvp = this.getListView().getFirstVisiblePosition();
		mAdapter.setEditMode(editMode);
		fvp=Math.min(fvp, mAdapter.getCount()-1);
         if (fvp>=0)
        	 this.getListView().setSelectionFromTop(fvp, 0);
		
         this.getListView().setSelectionFromTop(fvp, 0);
	}

	
	/**
	 * Wires swipe-to-delete through DragSortController and drag-to-reorder through
	 * DragDropListView. A swipe only asks for confirmation through deleteContent, while a drop
	 * moves the item and saves the new order.
	 */
	void setSwypeDrop() {
		final AbsListView v = this.getListView();
		if (v != null) {
			ListItemLongClickCallback callback = new ListItemLongClickCallback() {
				public ListSelectionResult onItemSwiped(
						AbsListView listView, final int position) {

					// The swipe position is passed on as is, because deleteContent uses it as an
					// adapter position for getItem.
					final int posToDel= position;
					// The confirmation dialog is built on the UI thread by posting it with
					// runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							deleteContent(posToDel);
						}
					});
					return null;
				}
			};

			final DragSortMode mode = DragSortMode.SINGLE_UNDO;

			swipeList = new DragSortController(v, callback, mode);
			
			// Swipe stays disabled unless the swipe-to-delete preference is on.
			swipeList.setSwipeDisabled(!Prefs.getSwipeToDel(getActivity()));
		} else {
			swipeList=null;
		}
		
		// The cast requires the layout's list to be a DragDropListView.
		final DragDropListView listView = (DragDropListView) v;

		listView.setDropListener(new PositionListener() {
			public void onPositionChanged(int from, int to) {
				// The item is moved in the adapter, the list scrolls to its new place, and only
				// then is the order saved.
				mAdapter.drop(from, to);
				listView.setSelection(to);
				mAdapter.saveSortOrder();
			}
			
		});
		listView.setRemoveListener(new IndexListener() {
			public void onRemove(int which) {
				mAdapter.remove(mAdapter.getItem(which));
			}
		});
		
		listView.setDragListener(new ScanStateListener() {

			public void onItemMoved(int previousPosition, int currentPosition) {
			}

			// The preference is read again when a drag ends, so swipe returns only if it is still
			// enabled.
			public void onStopDrag() {
				swipeList.setSwipeDisabled(!Prefs.getSwipeToDel(getActivity()));
			}
			
			public void onStartDrag() {
				swipeList.setSwipeDisabled(true);
			}
			
		});
		
		
	}
	
	/**
	 * Asks whether to delete the document at posToDel, showing its title. On yes it deletes the
	 * document, refreshes the adapter, keeps the clamped scroll position and updates the two-pane
	 * folder list.
	 */
	void deleteContent(final int posToDel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.askdeleteonescan);
        message +=" " + Document.getProjectTitle(getActivity(), mFolder,  (String) mAdapter.getItem(posToDel) );
        message += "?";
    	String strYes =  getString(android.R.string.yes);
    	String strNo =   getString(android.R.string.no);
    	
    	
    	builder.setMessage(message)
       .setCancelable(false)
       .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {

       	    ((FragmentActivityMDScan)getActivity()).backAsUpFlag=true;
       	    // The document name is read from the adapter again when yes is pressed, so posToDel
       	    // must still point at the same item.
       	    Document.delete(getActivity(), mFolder,  (String) mAdapter.getItem(posToDel));
       	   
       		// Clamped against the new count, because the list is one item shorter after the
       		// delete.
       		int fvp = getListView().getFirstVisiblePosition();
       		mAdapter.listChanged();  
       		fvp=Math.min(fvp, mAdapter.getCount()-1);
	        if (fvp>=0)
	       		 getListView().setSelectionFromTop(fvp, 0);
			
	         getListView().setSelectionFromTop(fvp, 0);
       		numDocsChanged();

           }
       })
       .setNegativeButton(strNo, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	 	
           }
       });
	    	
    	AlertDialog alert = builder.create();
    	alert.show();
    	
	}
    
	/**
	 * Returns true when the adapter has a selection; otherwise it shows a "not selected" dialog
	 * and returns false, and the caller then stops.
	 */
	private boolean checkIsSelected() {
	    if (mAdapter.isSelected()) {
	    	return true;
	    } else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        String message = getString(R.string.projnotsel);
	    	
	    	
	    	builder.setMessage(message)
	       .setCancelable(true);
	    	
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	return false;
	    }
	}

	/**
	 * Uses the adapter's isSelectedTwo check to decide whether a merge may go ahead, and shows a
	 * "can't merge" message when it fails.
	 */
	private boolean checkIsSelectedTwo() {
	    if (mAdapter.isSelectedTwo()) {
	    	return true;
	    } else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        String message = getString(R.string.cantmerge);
	    	
	    	
	    	builder.setMessage(message)
	       .setCancelable(true);

	    	
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	return false;
	    }
	}

	/**
	 * After a selection check and a confirmation, process deletes every selected document and
	 * postprocess refreshes the list, clears the selection, restores the clamped scroll position
	 * and updates the folder list.
	 */
	private void delete() {
	    if (!checkIsSelected())
	    	return;

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.askdeletescans);
    	String strYes =  getString(R.string.yes);
    	String strNo =   getString(R.string.no);
    	
    	
    	builder.setMessage(message)
       .setCancelable(false)
       .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
        	   ((FragmentActivityMDScan)getActivity()).backAsUpFlag=true;
               new TaskWithProgress(getActivity()) {

           	   		@Override
           	   		void process(){
           	       	    Document.deleteDocs(getActivity(), mFolder, mAdapter.getSelected());
           	       	    
           			}

           	   		@Override 
           	   		void postprocess(){
           		       	number = getListView().getFirstVisiblePosition();
           		       	mAdapter.listChanged();
           		       	mAdapter.deselectAll();
           		       	number=Math.min(number, mAdapter.getCount()-1);
           		        if (number>=0)
           		       		 getListView().setSelectionFromTop(number, 0);
           				
           		        numDocsChanged(); 
           	   		}

           	   		// Holds the first visible position while postprocess clamps it.
           	   		int number=0;
            	};

           }
       })
       .setNegativeButton(strNo, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           }
       });
	    	
    	AlertDialog alert = builder.create();
    	alert.show();
	}
    
	/**
	 * Merges the selected documents into a new document whose default name fills the text field.
	 * OK runs a task that adds each selected document, renames and saves the result, then deletes
	 * the originals. Cancel deletes the new document again.
	 */
	private void merge() {
	    if (!checkIsSelectedTwo())
	    	return;
    
	    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    alert.setTitle(getString(R.string.mergenewname));

	    final EditText input = new EditText(getActivity());
	    
	    // The document is created before the dialog opens so its name can be suggested, and that
	    // is why cancel has to remove it.
	    Document doc=new Document(mAdapter.getselectedFolder(getActivity()));
	    final Document NewDoc=doc;
	    
	    String newDoc=NewDoc.getProjectName();	    
	    input.setText(newDoc);
	    
	    alert.setView(input);
	    alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    
	    		((FragmentActivityMDScan)getActivity()).backAsUpFlag=true;
    	   	    new TaskWithProgress(getActivity()) {
    	   	    	
    	   	    	@Override
    	   	    	void process(){
    	   	    		try {
    	   	    			int i;
    	   	    			boolean addingFirst=false;
						    ArrayList<String> sel =mAdapter.getSelected();

						    int l=sel.size();
						    for (i=0;i<l;i++){
						    	NewDoc.addProject(getActivity(), mFolder, sel.get(i), addingFirst);
						    	addingFirst=false;
						    }
						    // The chosen name is applied only after all pages are added. If any
						    // step throws, the later steps, including deleting the originals, are
						    // skipped and the exception is shown in postprocess.
						    NewDoc.setProjectName(input.getText().toString());
						    NewDoc.save();

						    Document.deleteDocs(getActivity(), mFolder, mAdapter.getSelected());						    
    	   				} catch (Exception e) {
    	   					error=e;
    	   				}		
    	   			}
    	   	    	
    	   	    	@Override 
    	   	    	void postprocess() {
    			   	       	mAdapter.listChanged();  
    		       	   		numDocsChanged(); 
    		       	   		// The list is refreshed before the error dialog, so documents changed
    		       	   		// before the failure are already shown.
    		       	   		if (error!=null)
    		       	   			showError(error);
    			   } 

    	   	    	Exception error=null;
    	   	    };
	    			
	    	}
	    });

	    alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	// Removes the document created when the dialog opened.
	    	Document.delete(getActivity(), NewDoc.getDocsFolder(), NewDoc.getProjectName());
	    }
	    });

	    alert.show();
	}

    
	/**
	 * Offers every folder except the current one in a spinner. On OK it copies the selection to
	 * the chosen folder and then shows that folder in this fragment.
	 */
	private void moveToFolder() {
		if (checkIsSelected()) {
	        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	        alert.setTitle(getString(R.string.selectfoldername));

	    	final Spinner spinner = new Spinner(getActivity());
	    	String strFolder=mAdapter.strongGetselectedFolder(getActivity());
	    	ArrayList<String>folders = Folder.allFolders(getActivity());
	    	int removedIndex=-1;
	    	
	    	if (strFolder!=null) {
	    		// Only the last path segment of the folder string is compared with the entries in
	    		// the folder list.
	    		String[] parts = strFolder.split("/");
	    		if (parts!=null) {
	    			if (parts.length>0)
	    				strFolder= parts[parts.length-1];
	    		}

	    		// The first matching folder is removed and its index is kept so spinner positions
	    		// can be mapped back.
	    		for (int index=0;index<folders.size(); index++) {
	    			if (strFolder.equals(folders.get(index))) {
	    				folders.remove(index);
	    				removedIndex=index;
	    				break;
	    			}
	    		}	    		
	    	}
    		
	    	int i;
	    	int l;
	    	String s;
	    	
	    	// Ids are replaced by display names in place, so spinner positions still match the
	    	// reduced list order.
	    	for (i=0, l=folders.size();i<l;i++) {
    			s=Folder.getFolderName(getActivity(),folders.get(i));
    			folders.set(i,s );
    		}

	    	final int removedIndex1=removedIndex;
	        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	            getActivity(), android.R.layout.simple_list_item_1, folders);
	        spinner.setAdapter(adapter);
	        
		    alert.setView(spinner);
		    
	        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	    	    new TaskWithProgress(getActivity()) {

	    	   	    	int pos;
	    	   	    	String str;
	    	   	    	Exception error=null;
	    	   	    	
	    	   	    	@Override
	    	   	    	void process(){
	    	   	    		try {
	    	   	    			// Positions at or after the removed index are shifted up by one.
	    	   	    			// For example, with folders A, B and C and current folder B
	    	   	    			// removed at 1, picking C at spinner position 1 gives pos 2.
	    	   	    			pos=spinner.getSelectedItemPosition();
	    	   	    			// the current folder was left out of the list
	    	   	    			if ((removedIndex1!=-1)&&(pos>=removedIndex1))
	    	   	    				pos++;
	    	   	    			
	    	   	    			str =Folder.folderFromPosition(getActivity(),pos);
	    	   	    			
	    	   	    			Document.copyDocs(getActivity(), mFolder, mAdapter.getSelected(), str, true);
	    	   				} catch (Exception e) {
	    	   					error=e;
	    	   				}		
	    	   			}
	    	   	    	
	    	   	    	@Override 
	    	   	    	void postprocess() {
								// On failure the fragment stays on the current folder, refreshes
								// it and shows the error.
								if (error!=null) {
									mAdapter.listChanged();
									numDocsChanged();
									showError(error);
									return;
								}

								// In two-pane mode the host's folder list is told to select the
								// destination, using pos+1.
								if (twoPaneMode)
									((FoldersActivity) getActivity()).selectFolder(pos+1);
								
								// The fragment switches to the destination folder with a new
								// adapter, leaves edit mode and updates the title just as onResume
								// does.
								mFolder=str;
								setListAdapter(mAdapter= new DocumentsAdapter(getActivity(), mFolder));
								editMode=false;
								updateList();
								updateMenu();
								mAdapter.deselectAll();
								numDocsChanged();
		            
								String title=null;
								if ((mFolder==null)||(mFolder.length()==0)) {
									title=getActivity().getString(R.string.all);
								} else {
									title = Folder.getFolderName(getActivity(), mFolder);
								}
								
								getActivity().setTitle(title);
						    }
	    	   	    };

	    	    }
	        });

	        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        });


	        alert.show();
		}
	    
	}
   
	/**
	 * In edit mode with a selection it deletes the whole selection; otherwise it deletes only the
	 * long-pressed row, after confirmation.
	 */
	protected void contextDelete() {
 		if (contextMenuInfo!=null) {
			if ((editMode)&&(mAdapter.isSelected())) 
				delete();
			else
				deleteContent(contextMenuInfo.position);
 		}
	}
    

	/**
	 * Shows the long-pressed document's bitmap file, sized to the row width and placed at the
	 * row's left and top shifted by 46.
	 */
	protected void preview() {
 		if (contextMenuInfo!=null) {
			View v = contextMenuInfo.targetView;
	        
	        String fileName=Document.getDocBitmapFile(getActivity(), mFolder, (String) mAdapter.getItem(contextMenuInfo.position));
	        
	        if (v!=null)
	        	PreView.show(getActivity(),fileName, v.getWidth(), v.getLeft()+46,v.getTop()+46);
 		}
	}
    
	/**
	 * Appends every clipboard page to the long-pressed document. The header and existing pages are
	 * read first so the new pages are added after them, and an empty clipboard returns before
	 * anything is opened.
	 */
	protected void paste() {
 		if (contextMenuInfo!=null) {
			
			int l=Clipboard.size();
			int i;
			
			if (l==0)
				return;
			
			Document doc=new Document(getActivity(), mFolder, (String) mAdapter.getItem(contextMenuInfo.position));
			doc.readPages(doc.readHeader());
			
			for (i=0;i<l;i++) {
				doc.addPage(Clipboard.get(i));
			}
			// Same clamped scroll restore as in updateList.
			int fvp = this.getListView().getFirstVisiblePosition();
			mAdapter.listChanged();
			fvp = Math.min(fvp, mAdapter.getCount()-1);
	        if (fvp>=0)
	       		 this.getListView().setSelectionFromTop(fvp, 0);			
			this.getListView().setSelectionFromTop(fvp, 0);
		} 
      		
	}

	/**
	 * Puts the row's title, description and size back, gives focus back to the list and marks no
	 * rename active; it does nothing when none is running.
	 */
	private void stopRename(){
	  	if (renamePosition!=-1) {
	  		renameEditText.setVisibility(View.INVISIBLE);
	  		renameTitleView.setVisibility(View.VISIBLE);
	  		renameDescriptionView.setVisibility(View.VISIBLE);
	  		renameSizeView.setVisibility(View.VISIBLE);
	           
            final ListView listView = this.getListView();
            if (! listView.isFocused()) {
            	listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
            	listView.requestFocus();
            }
            
	  		renamePosition =-1;
	  	}
	  	
	}
	
	/**
	 * Ends any earlier rename, remembers the pressed row and its views, and then uses
	 * canRenameInplace to choose between the dialog and editing inside the row.
	 */
	protected void rename() {
 		if (contextMenuInfo!=null) {
			stopRename();
 	        // ---- start editing -----
 			renamePosition =contextMenuInfo.position;
 	  		View targetView= contextMenuInfo.targetView; 
 	  		
 	  		renameTitleView=(TextView )targetView.findViewById(R.id.title);
 	  		renameEditText=(EditText)targetView.findViewById(R.id.editTitle);
 	  		renameDescriptionView=(TextView )targetView.findViewById(R.id.description);
 	  		renameSizeView=(TextView )targetView.findViewById(R.id.size);
	  		
 	  		if (!canRenameInplace()) {
 	  			renameDlg();
 	  		} else {
 	  			renamePosition =contextMenuInfo.position;
 	  			if (renameEditText!=null) {
 	  				renameEditText.setText(Document.getProjectTitle(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition)));
 	  				renameEditText.setVisibility(View.VISIBLE);
 	  				renameTitleView.setVisibility(View.INVISIBLE);
 	  				renameDescriptionView.setVisibility(View.INVISIBLE);
 	  				renameSizeView.setVisibility(View.INVISIBLE);
		           
 	  				// let the edit field inside the list item take the focus
 		            this.getListView().setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		            
 	  				renameEditText.requestFocus();
 	  				((InputMethodManager) getActivity().getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
 	  				renameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

 						@Override
 						public boolean onEditorAction(TextView view, int actionId,
 								KeyEvent event) {
 	 	  				  // On Done an empty title becomes the platform's "untitled" string, and
 	 	  				  // the row's title view then shows the stored description.
 	 	  				  if (actionId == EditorInfo.IME_ACTION_DONE) {
 	 	  					  String newTitle = renameEditText.getText().toString();
 	 	  					  
 	 	  					  if (newTitle.length()==0)
 	 	  						  newTitle=getActivity().getString(android.R.string.untitled);
 	 	  					  
 	 	  					Document.setProjectName(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition), newTitle);
 	 	  					newTitle = Document.getProjectDescription(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition));
 	 	  					renameTitleView.setText(newTitle);
 	 		       		  	stopRename();
 	 	  				  }
 	 					return false;
 						}
 		            	
 		            });
 	  				
 	  			} 
 	  		}   			
		} 
	}

	/**
	 * notifyDataSetChanged redraws the rows so their selection marks update.
	 */
	protected void selectAll() {
		mAdapter.selectAll();
        mAdapter.notifyDataSetChanged();
	}


	protected void selectNone() {
		mAdapter.deselectAll();
        mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Whether the system camera is used comes from preferences, and results come back through
	 * onActivityResult or the Callbacks methods.
	 */
	private void camera(){
		CameraUtils.camera(this,Prefs.useSystemCamera(getActivity()),false);
	}
	
	@Override
    public void onActivityResult (int requestCode, int resultCode,Intent data) {
			// A camera result is stored into the current folder. It optionally starts bounds
			// calculation when auto-select is on, then opens area selection. Image-picker results
			// are only processed.
			if ((resultCode==Activity.RESULT_OK)&&(CameraUtils.ProcessResult(getActivity(), requestCode, resultCode, data, true, mFolder))) {

	            if (Prefs.getAutoSelect(getActivity()))
				       Globals.startProcess(getActivity(), Processor.PROCESS.PROCESS_CALCBOUNDS, false, false);

		        Intent documentIntent  = new Intent(getActivity(), SelectAreaActivity.class);
	        	startActivity(documentIntent);					

	        } else if ((resultCode==Activity.RESULT_OK)&&(ImageFileUtils.ProcessResult(this, requestCode, resultCode, data, true, ""))) {
		}
	} 

	/**
	 * Opens the page list with extraDontAskProcess set, replacing activities above it.
	 */
	@Override
	public void onMultiplePicturesTaken() {
            Intent documentIntent = new Intent(getActivity(), PagesListActivity.class);
            documentIntent.putExtra(PagesListFragment.extraDontAskProcess,true);
            documentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(documentIntent);
	}

	/**
	 * Follows the same path as a single camera result in onActivityResult.
	 */
	@Override
	public void onPictureTaken() {
		if (Prefs.getAutoSelect(getActivity()))
			Globals.startProcess(getActivity(), Processor.PROCESS.PROCESS_CALCBOUNDS, false, false);

			Intent documentIntent  = new Intent(getActivity(), SelectAreaActivity.class);
			startActivity(documentIntent);
	}
	
	/**
	 * The folder argument and a new adapter are set on every resume. The action bar gets a custom
	 * search view, which uses the themed context on API 14 and later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mFolder = getArguments().getString(ARG_ITEM_ID);
			setListAdapter(mAdapter=new DocumentsAdapter(getActivity(), mFolder));
		}
  
    	ActionBarActivity ab = ((ActionBarActivity)getActivity());
    	ActionBar bar = ab.getSupportActionBar();
    	
    	if (bar!=null) {
    		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |ActionBar.DISPLAY_HOME_AS_UP
    				|ActionBar.DISPLAY_SHOW_TITLE |ActionBar.DISPLAY_SHOW_CUSTOM);
    		Context oContext;

    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			oContext = bar.getThemedContext();
    		} else {
    			oContext = getActivity();
    		}
    				
    		View v=View.inflate(oContext, R.layout.search, null);
    		
    	    bar.setCustomView(v
    					,new ActionBar.LayoutParams(Gravity.RIGHT));
    	    searchView = (SearchView)v.findViewById(R.id.searchView);
    	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                	// Each change of query text refilters the adapter. Returning false leaves the
                	// default SearchView handling in place.
                	if (mAdapter!=null) {
                		mAdapter.setSearchString(newText);
                		mAdapter.notifyDataSetChanged();
                	}
                    return false;
                }
    	    });
    	    
    	}
            
		String title=null;
		if ((mFolder==null)||(mFolder.length()==0)) {
			title=this.getActivity().getString(R.string.all);
		} else {
			title = Folder.getFolderName(getActivity(), mFolder);
		}
		getActivity().setTitle(title);
	}

	/**
	 * In two-pane mode the host refreshes its folder list after documents are added, removed or
	 * moved.
	 */
	private void numDocsChanged() {
		if (twoPaneMode)
			((FoldersActivity)getActivity()).refreshFolders();
	}
	
	/**
	 * Prefills the current title of the row at renamePosition. OK stores the new name, or
	 * "untitled" if it is empty, and shows the description in the row; cancel changes nothing.
	 */
	private void renameDlg() {
	    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    alert.setTitle(getString(R.string.rename));

	    final EditText input = new EditText(getActivity());
	    
	    String newDoc=Document.getProjectTitle(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition));	    
	    input.setText(newDoc);
	    
	    alert.setView(input);
	    alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	      String newTitle = input.getText().toString();
	      if (newTitle.length()==0)
	    	  newTitle=getActivity().getString(android.R.string.untitled);
	      	Document.setProjectName(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition), newTitle);
	      	newTitle = Document.getProjectDescription(getActivity(), mFolder, (String) mAdapter.getItem(renamePosition));
	        renameTitleView.setText(newTitle);
	        }
	    });

	    alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	            }
	    });

	    alert.show();
	}

	private boolean canRenameInplace(){
		return false;
	}

	/**
	 * The message is the exception's toString.
	 */
	private void showError(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(e.toString()).setCancelable(true);
		builder.create().show();
	}
	
	/**
	 * Lets the host make the adapter reload its documents.
	 */
	public void listChanged(){
		mAdapter.listChanged();
	}

}
