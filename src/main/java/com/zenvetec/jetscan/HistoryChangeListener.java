/*
 * Copies the page's undo and redo availability into the tool's undoable and redoable flags and
 * asks for a menu refresh, so updateMenu can set the icons from them.
 */
package com.zenvetec.jetscan;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

class HistoryChangeListener implements
	SpenPageDoc.HistoryListener {
	final SpenDrawTool tool;

	HistoryChangeListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@Override
	public void onCommit(SpenPageDoc pageDoc) {
	}

	@Override
	public void onRedoable(SpenPageDoc pageDoc, boolean redoable) {
		tool.redoable = redoable;
		tool.refreshMenu();
	}

	@Override
	public void onUndoable(SpenPageDoc pageDoc, boolean undoable) {
		tool.undoable = undoable;
		tool.refreshMenu();
	}
}
