/*
 * OK handler of the move-to-folder dialog. It closes the dialog and starts MoveToFolderTask, which
 * reads the spinner choice and the index of the removed current folder from this listener.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

class FolderOkListener implements View.OnClickListener
{
   final DocsFragment owner;
   final Dialog       dialog;
   final Spinner      spinner;
   /**
    * The position the current folder had before it was removed from the spinner list, or -1 when
    * none was removed.
    */
   final int          selectedIndex;
   
   FolderOkListener(DocsFragment owner, Dialog dialog, Spinner spinner, int selectedIndex)
   {
      this.owner    = owner;
      this.dialog   = dialog;
      this.spinner  = spinner;
      this.selectedIndex = selectedIndex;
   }
   
      @Override
      public void onClick(View v) 
      {
             dialog.dismiss();
             new MoveToFolderTask(this, owner.getActivity());
      }
   }
