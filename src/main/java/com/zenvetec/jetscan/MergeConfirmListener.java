package com.zenvetec.jetscan;

import android.content.DialogInterface;

/**
 * Cancel handler of the merge dialog: deletes the newly merged document by folder path and title.
 */
class MergeConfirmListener implements DialogInterface.OnClickListener
{
   final DocsFragment owner;
   final AppSession  document;

   MergeConfirmListener(DocsFragment owner, AppSession document)
   {
      this.owner    = owner;
      this.document = document;
   }
   
   @Override
public void onClick(DialogInterface dialog,int id)
   {
      // Deletes by the current title, so it must run before any rename of the merge result.
      AppSession.deleteDocument(owner.getActivity(), document.getFolderPath(), document.getTitle());
   }
}
