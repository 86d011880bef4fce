/*
 * Follows one touch at a time. ACTION_DOWN records the row under the finger and starts a velocity
 * tracker. MOVE turns into a swipe once the motion is clearly sideways, then slides and fades that
 * row. UP decides whether to dismiss the row. Every gesture ends in reset, which puts the row back
 * and frees the tracker. The listener returns false unless a swipe is under way, so the list keeps
 * handling scrolls, clicks and long presses.
 */
package com.zenvetec.jetscan;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Swipe-to-delete for a list. A row dragged sideways past half the list's width, or flung
 * sideways, is handed to the callback; any other swipe slides the row back. While swiping is
 * disabled (the swipe-to-delete preference is off, or a row is being dragged to a new place) touches
 * pass through untouched.
 */
public class DragSortController implements View.OnTouchListener
{
   final AbsListView               listView;
   final ListItemLongClickCallback callback;

   private boolean swipeDisabled = false;

   private final int touchSlop;
   private final int minFlingVelocity;

   private float          downX;
   private float          downY;
   private int            downPosition = AbsListView.INVALID_POSITION;
   private View           downView = null;
   private boolean        swiping = false;
   private VelocityTracker velocityTracker = null;

   public DragSortController(AbsListView listView, ListItemLongClickCallback callback, DragSortMode mode)
   {
      this.listView = listView;
      this.callback = callback;

      ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
      touchSlop        = vc.getScaledTouchSlop();
      // Sixteen times the system minimum, so only a hard sideways flick counts as a fling.
      minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;

      listView.setOnTouchListener(this);
   }

   public void setSwipeDisabled(boolean disabled)
   {
      swipeDisabled = disabled;
      // Disabling in the middle of a swipe puts the half-moved row back at once.
      if (disabled)
         reset();
   }

   private void reset()
   {
      if (downView != null)
      {
         downView.setTranslationX(0);
         downView.setAlpha(1);
      }
      if (velocityTracker != null)
         velocityTracker.recycle();
      velocityTracker = null;
      downView = null;
      downPosition = AbsListView.INVALID_POSITION;
      swiping = false;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event)
   {
      // Returning false hands every event to the list's own handling.
      if (swipeDisabled)
         return false;

      switch (event.getActionMasked())
      {
         case MotionEvent.ACTION_DOWN:
            // Clears any state left by a gesture that never got its UP or CANCEL.
            reset();
            downX = event.getX();
            downY = event.getY();
            downPosition = listView.pointToPosition((int)downX, (int)downY);
            if (downPosition != AbsListView.INVALID_POSITION)
            {
               // Child views are indexed from the first visible row, so the adapter position is
               // converted first.
               downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
               velocityTracker = VelocityTracker.obtain();
               velocityTracker.addMovement(event);
            }
            // False leaves the DOWN to the list, so pressing and scrolling still start normally.
            return false;

         case MotionEvent.ACTION_MOVE:
            // A DOWN outside any row set no view or tracker, so the touch is ignored.
            if (downView == null)
               return false;
            velocityTracker.addMovement(event);
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // A swipe starts only when the move is clearly sideways; vertical moves scroll the
            // list.
            if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2)
            {
               swiping = true;
               listView.requestDisallowInterceptTouchEvent(true);
               // The list drops its own press and long-press for this touch.
               MotionEvent cancel = MotionEvent.obtain(event);
               cancel.setAction(MotionEvent.ACTION_CANCEL);
               listView.onTouchEvent(cancel);
               cancel.recycle();
            }
            if (swiping)
            {
               downView.setTranslationX(dx);
               // Fades to nothing at half the width: with a width of 1000, dx 250 gives alpha 0.5
               // and dx 500 or more gives 0.
               downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / Math.max(1, listView.getWidth())));
               return true;
            }
            return false;

         case MotionEvent.ACTION_UP:
            if (swiping)
            {
               velocityTracker.addMovement(event);
               velocityTracker.computeCurrentVelocity(1000);
               float deltaX = event.getX() - downX;
               float vx = velocityTracker.getXVelocity();
               float vy = velocityTracker.getYVelocity();
               // Dismisses past half the width, or on a fling that is mostly horizontal and points
               // the same way as the drag. With a width of 1000, dx 300 and a slow release, the
               // row slides back.
               boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 2
                     || (Math.abs(vx) >= minFlingVelocity && Math.abs(vy) < Math.abs(vx) && (vx > 0) == (deltaX > 0));
               // Kept before reset, which clears downPosition.
               int position = downPosition;
               // The row is restored before the callback runs, so a callback that changes the list
               // finds no shifted or faded view.
               reset();
               if (dismiss)
                  callback.onItemSwiped(listView, position);
               return true;
            }
            // A touch that never became a swipe clears its state and returns false, so the list's
            // click still happens.
            reset();
            return false;

         case MotionEvent.ACTION_CANCEL:
            reset();
            return false;
      }
      return false;
   }
}
