package com.zenvetec.jetscan;

/**
 * Runs the delete prompt on the UI thread because dialogs must be shown there.
 */
class DragStartRunnable implements Runnable
{
   final DragStartListener outer;
   final int               position;
   
   DragStartRunnable(DragStartListener outer, int position)
   {
	   this.outer                            = outer;
	   this.position                         = position;
   }

   @Override
public void run()
   {
	   // Position is the list row taken at swipe time.
	   outer.fragment.confirmDeleteOne(position);
   }
}
