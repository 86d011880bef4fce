package com.zenvetec.jetscan;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Swipe to dismiss for a list: a fast fling to the right across a row hands that row's position to
 * the callback, unless swiping is disabled.
 */
class SwipeDismissList implements View.OnTouchListener {

	interface OnDismissCallback {
		Undoable onDismiss(AbsListView listView, int position);
	}

	// What a dismiss hands back to be undone.
	abstract static class Undoable {
		abstract void undo();
	}

	enum UndoMode { SINGLE_UNDO, MULTI_UNDO, COLLAPSED_UNDO }

	final AbsListView listView;
	final OnDismissCallback callback;
	final UndoMode mode;
	boolean swipeDisabled = false;
	private final GestureDetector detector;

	SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
		this.listView = listView;
		this.callback = callback;
		this.mode = mode;
		detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (swipeDisabled || e1 == null || velocityX <= Math.abs(velocityY)
						|| e2.getX() - e1.getX() < SwipeDismissList.this.listView.getWidth() / 3)
					return false;
				int position = SwipeDismissList.this.listView.pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == AbsListView.INVALID_POSITION)
					return false;
				SwipeDismissList.this.callback.onDismiss(SwipeDismissList.this.listView, position);
				return true;
			}
		});
		listView.setOnTouchListener(this);
	}

	void setSwipeDisabled(boolean disabled) {
		swipeDisabled = disabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
