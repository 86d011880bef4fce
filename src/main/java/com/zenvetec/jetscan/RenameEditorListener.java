/*
 * Finishes an inline rename when the keyboard's Done action is pressed. As in the dialog path, an
 * empty name becomes "untitled", and the row's title view then gets the document summary. The
 * method also calls exitRenameMode to restore the row views.
 */
package com.zenvetec.jetscan;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RenameEditorListener implements TextView.OnEditorActionListener
{
   final DocsFragment owner;
   
   RenameEditorListener(DocsFragment owner)
   {
      this.owner = owner;
   }

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
	    	{
	    		String n = owner.titleEdit.getText().toString();
            if (n.length() == 0)
               n = owner.getActivity().getString(android.R.string.untitled);
	    	  
	    		AppSession.renameDocument(owner.getActivity(), owner.folderId, 
	    										    (String)owner.adapter.getItem(owner.renamePosition), n);
	    		
	    		n = AppSession.getDocumentSummary(owner.getActivity(), owner.folderId, 
           				    (String)owner.adapter.getItem(owner.renamePosition));
	    		
	    		owner.titleView.setText(n);
	    		owner.exitRenameMode();
	    	}
	    	// Returning false leaves the action unconsumed, so the default editor handling still
	    	// runs.
	    	return false;
		}
	}
