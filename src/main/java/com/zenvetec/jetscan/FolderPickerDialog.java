/*
 * Dialog used to pick the destination folder. It holds the fragment, and its onStop adds nothing
 * to Dialog's own behavior.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.content.Context;

class FolderPickerDialog extends Dialog
{
   final DocsFragment owner;
   
   FolderPickerDialog(DocsFragment owner, Context context)
   {
      super(context);
      this.owner = owner;
   }

   @Override
   public void onStop() 
   {
      super.onStop();
   }
}
