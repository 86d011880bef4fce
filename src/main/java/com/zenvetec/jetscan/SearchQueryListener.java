/*
 * Filters the document list on each change of the search text. The null check covers the case
 * where the adapter has not been built yet. Submitting does nothing extra, and both methods return
 * false so the search view's default handling still runs.
 */
package com.zenvetec.jetscan;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener
{
   final DocsFragment owner;
   
   SearchQueryListener(DocsFragment owner)
   {
      this.owner = owner;
   }
   
   @Override
   public boolean onQueryTextChange(String newText) 
   {
	    if (owner.adapter != null)
	    {
	       owner.adapter.setFilter(newText);
	       owner.adapter.notifyDataSetChanged();
	    }
	    
	    return false;
   }

   @Override
   public boolean onQueryTextSubmit(String query) 
   {
	    return false;
   }	
}
