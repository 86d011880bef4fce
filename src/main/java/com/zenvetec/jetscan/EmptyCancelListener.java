/*
 * Cancel handler of the rename dialog; it does nothing, so the dialog simply closes and the name
 * stays as it was.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnClickListener
{
   final DocsFragment owner;
   
   EmptyCancelListener(DocsFragment owner)
   {
      this.owner = owner;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int id) { }
}
