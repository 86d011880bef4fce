/*
 * Swipe-removal callback: passes the item at the removed row position to the adapter's ignore
 * method.
 */
package com.zenvetec.jetscan;

class RemoveListener implements IndexListener
{
   final DocsFragment owner;
   
   RemoveListener(DocsFragment owner)
   {
      this.owner = owner;
   }
   
 
	@Override
	public void onRemove(int sel)
	{
		owner.adapter.ignore(owner.adapter.getItem(sel));
	}
}
