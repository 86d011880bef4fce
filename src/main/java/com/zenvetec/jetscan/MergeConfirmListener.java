package com.zenvetec.jetscan;

import android.content.DialogInterface;

import java.io.File;

/**
 * Cancel handler of the merge dialog: deletes the new, still empty document made for the merge.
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
      // The document lives in <projects>/<folder>/<dirName>; deleteDocument takes the folder name.
      AppSession.deleteDocument(owner.getActivity(), new File(document.getFolderPath()).getName(), document.dirName);
   }
}
