/*
 * Moves the selected documents to the folder picked in the spinner, then switches the fragment to
 * that folder. process maps the spinner position back to a full-list folder index and moves the
 * files. postprocess either shows the stored exception as a toast or rebuilds the adapter for the
 * destination, leaves edit mode, clears the selection, refreshes the folder list and resets the
 * title. The order of these steps matters, because the new adapter has to be in place before
 * refreshAdapter and clearSelection run on it.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.widget.Toast;

class MoveToFolderTask extends TaskWithProgress
{
   final FolderOkListener listener;
   
   MoveToFolderTask(FolderOkListener listener, Activity context)
   {
      super(context);
      this.listener = listener;
   }
   
   int    newIndex;
   String newFolder;
   Exception error;
   
   @Override
   void process()
   {

      // Any exception is kept and reported to the user; the fragment then keeps its current
      // folder.
      try
      {
   
          newIndex = listener.spinner.getSelectedItemPosition();
       
          // the current folder was removed from the spinner list
          if (listener.selectedIndex != -1)
          {
             // Undoes the gap left by the removal. Example: folders [a, b, c] with b removed at
             // index 1; picking c at spinner position 1 gives 1 >= 1, so the index becomes 2.
             if (newIndex >= listener.selectedIndex)
             {
                newIndex++;
             }
              
          }
          
          // The adjusted index is a position in FolderStore's full folder list.
          String label = FolderStore.getFolderName(listener.owner.getActivity(), newIndex);
          
          newFolder = label;
          AppSession.moveDocuments(listener.owner.getActivity(), listener.owner.folderId,
                                     listener.owner.adapter.getSelectedFiles(), label, true);
       }
       catch (Exception e){ error = e; }
       
   }
   
   @Override
   void postprocess()
   {
       if (error != null)
       {
          Toast.makeText(listener.owner.getActivity(), error.toString(), Toast.LENGTH_LONG).show();
          return;
       }
       
       if (listener.owner.attachedToFolders)
       {
          ((FoldersActivity)listener.owner.getActivity()).selectFolder(newIndex+1);
       }
       
       
       // From here on the fragment shows the destination folder instead of the source folder.
       listener.owner.folderId = newFolder;
       listener.owner.setListAdapter(listener.owner.adapter = new FileListAdapter(listener.owner.getActivity(), listener.owner.folderId));
       
       listener.owner.editMode = false;
       listener.owner.refreshAdapter();
       listener.owner.refreshList();
       listener.owner.adapter.clearSelection(); 
       listener.owner.refreshFolders();


       String title = null;
       
       if ((listener.owner.folderId == null) || (listener.owner.folderId.length() == 0))
          title = listener.owner.getActivity().getString(R.string.all);
       else
         title = FolderStore.readFolderLabel(listener.owner.getActivity(), listener.owner.folderId);

       listener.owner.getActivity().setTitle(title);

   }
}
