/*
 * Receives the save thread's message on the looper of the thread that created it, then notifies
 * the view's rotationListener if one is set.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class RotationHandler extends Handler 
{
	final RotationController owner;

	RotationHandler(RotationController owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		if (this.owner.view.rotationListener != null)
		     this.owner.view.rotationListener.onRotationFinished();
	}
}
