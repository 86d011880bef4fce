package com.zenvetec.jetscan;

import android.widget.AbsListView;

/**
 * The callback acts on long press: it asks to delete the pressed row.
 */
class DragStartListener implements ListItemLongClickCallback
{
   final DocsFragment fragment;
   
   DragStartListener(DocsFragment fragment)
   {
	   this.fragment = fragment;
   }
   
		@Override
		public ListSelectionResult onItemLongPress(AbsListView listView, final int pos)
      {
			// Uses the adapter's item id, cast to int, as the position passed to the delete
			// prompt.
			final int position = (int)fragment.adapter.getItemId(pos);
			
			fragment.getActivity().runOnUiThread(new DragStartRunnable(this, position));

			// Returns null.
			return null;
		}
   }
