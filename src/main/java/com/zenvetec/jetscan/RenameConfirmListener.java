/*
 * OK handler of the rename dialog. An empty name becomes the platform's "untitled" string. The
 * document at owner.renamePosition is renamed, and its row title is then refreshed with the
 * document summary. Both renamePosition and titleView must already be set by renameCurrent.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameConfirmListener implements DialogInterface.OnClickListener
{
   final DocsFragment owner;
   final EditText     nameField;
   
   RenameConfirmListener(DocsFragment owner, EditText nameField)
   {
      this.owner        = owner;
      this.nameField    = nameField;
   }
   
   @Override
   public void onClick(DialogInterface dialog,int id) 
   {
      String n = nameField.getText().toString();
      if (n.length() == 0)
         n = owner.getActivity().getString(android.R.string.untitled);
      
      AppSession.renameDocument(owner.getActivity(), owner.folderId, (String)owner.adapter.getItem(owner.renamePosition), n);
      n = AppSession.getDocumentSummary(owner.getActivity(), owner.folderId, (String)owner.adapter.getItem(owner.renamePosition));
      owner.titleView.setText(n);
   }	
}
