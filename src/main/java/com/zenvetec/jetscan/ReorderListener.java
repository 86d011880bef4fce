/*
 * Drop callback: moves the item in the adapter, selects its new row and saves the list order so
 * the reordering is kept.
 */
package com.zenvetec.jetscan;

class ReorderListener implements PositionListener
{
   final DocsFragment      owner;
   final DragDropListView  listView;
   
   ReorderListener(DocsFragment owner, DragDropListView listView)
   {
      this.owner    = owner;
      this.listView = listView;
   }
   
	        @Override
			public void onPositionChanged(int from, int to)
	        {
			   owner.adapter.moveItem(from, to);
				listView.setSelection(to);
				owner.adapter.saveFileList();
			}
	    }
