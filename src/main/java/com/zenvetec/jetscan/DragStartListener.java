package com.zenvetec.jetscan;

import android.widget.AbsListView;

/**
 * The callback acts on a row swiped off the list: it asks to delete that row.
 */
class DragStartListener implements ListItemLongClickCallback
{
   final DocsFragment fragment;
   
   DragStartListener(DocsFragment fragment)
   {
	   this.fragment = fragment;
   }
   
		@Override
		public ListSelectionResult onItemSwiped(AbsListView listView, final int pos)
      {
			// The row position goes to the delete prompt, which maps it to the document itself.
			fragment.getActivity().runOnUiThread(new DragStartRunnable(this, pos));

			// Returns null.
			return null;
		}
   }
