package com.zenvetec.jetscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * List whose rows can be dragged to a new place by their grabber (R.id.grabber, shown only while
 * it holds an image, that is in edit mode). The dragged row floats under the finger; on release
 * the drop listener gets the old and the new position. The drag listener hears of each move
 * (onItemMoved), of the start (onStartDrag) and of the end (onStopDrag); a fast fling to
 * the right during a drag hands the row to the remove listener (SwipeGestureListener).
 */
public class DragDropListView extends ListView
{
   PositionListener  dropListener = null;
   IndexListener     removeListener = null;
   ScanStateListener dragListener = null;

   /**
    * Picture of the dragged row, drawn under the finger; null when no drag is in progress.
    */
   View       dragView = null;
   final Rect tempRect = new Rect();
   /**
    * Row the dragged item would drop on now.
    */
   int        dragPosition = INVALID_POSITION;
   private int srcPosition = INVALID_POSITION;
   private int dragOffsetY;
   private int dragY;

   private final GestureDetector gestureDetector;

   public DragDropListView(Context context, AttributeSet attrs)
   {
      this(context, attrs, android.R.attr.listViewStyle);
   }

   public DragDropListView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
   }

   public void setDropListener(PositionListener l)
   {
      dropListener = l;
   }

   public void setRemoveListener(IndexListener l)
   {
      removeListener = l;
   }

   public void setDragListener(ScanStateListener l)
   {
      dragListener = l;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev)
   {
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dropListener != null)
      {
         int x = (int)ev.getX();
         int y = (int)ev.getY();
         int pos = pointToPosition(x, y);
         if (pos != INVALID_POSITION)
         {
            View row = getChildAt(pos - getFirstVisiblePosition());
            View grabber = (row == null) ? null : row.findViewById(R.id.grabber);
            // setImageBitmap(null) leaves an empty drawable, so only one with a size counts as shown.
            if ((grabber instanceof ImageView) && ((ImageView)grabber).getDrawable() != null
                  && ((ImageView)grabber).getDrawable().getIntrinsicWidth() > 0)
            {
               // The grabber's bounds in list coordinates.
               grabber.getDrawingRect(tempRect);
               offsetDescendantRectToMyCoords(grabber, tempRect);
               if (tempRect.contains(x, y))
               {
                  startDragging(row, pos, y);
                  return true;
               }
            }
         }
      }
      return super.onInterceptTouchEvent(ev);
   }

   private void startDragging(View row, int pos, int y)
   {
      int w = Math.max(1, row.getWidth());
      int h = Math.max(1, row.getHeight());
      Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      row.draw(new Canvas(picture));

      ImageView iv = new ImageView(getContext());
      iv.setImageBitmap(picture);
      iv.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
      iv.layout(0, 0, w, h);
      dragView = iv;

      dragOffsetY = y - row.getTop();
      dragY = y;
      srcPosition = dragPosition = pos;
      hideDraggedRow();

      if (dragListener != null)
         dragListener.onStartDrag();
   }

   /**
    * The floating picture stands in for the dragged row, so the row itself is hidden.
    */
   private void hideDraggedRow()
   {
      int first = getFirstVisiblePosition();
      for (int i = 0; i < getChildCount(); i++)
         getChildAt(i).setVisibility((first + i == srcPosition) ? View.INVISIBLE : View.VISIBLE);
   }

   void stopDragging()
   {
      if (dragView != null)
      {
         ((ImageView)dragView).setImageBitmap(null);
         dragView = null;
         if (dragListener != null)
            dragListener.onStopDrag();
      }
      invalidate();
   }

   /**
    * Shows every row again; after a removal the rows are bound afresh, as the adapter may have
    * changed.
    */
   void resetViews(boolean removed)
   {
      for (int i = 0; i < getChildCount(); i++)
         getChildAt(i).setVisibility(View.VISIBLE);
      srcPosition = INVALID_POSITION;
      if (removed)
         invalidateViews();
      else
         requestLayout();
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev)
   {
      if (dragView == null)
         return super.onTouchEvent(ev);

      gestureDetector.onTouchEvent(ev);
      // A fling may have removed the row and ended the drag.
      if (dragView == null)
         return true;

      switch (ev.getActionMasked())
      {
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            int from = srcPosition;
            int to = dragPosition;
            stopDragging();
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null
                  && to != INVALID_POSITION && from != to)
               dropListener.onPositionChanged(from, to);
            resetViews(false);
            break;

         default:
            dragY = (int)ev.getY();
            int pos = pointToPosition(getWidth() / 2, dragY);
            if (pos != INVALID_POSITION && pos != dragPosition)
            {
               if (dragListener != null)
                  dragListener.onItemMoved(dragPosition, pos);
               dragPosition = pos;
            }
            // Near the top or bottom edge the list scrolls on.
            if (dragY < getHeight() / 6)
               smoothScrollBy(-getHeight() / 8, 50);
            else if (dragY > getHeight() * 5 / 6)
               smoothScrollBy(getHeight() / 8, 50);
            invalidate();
            break;
      }
      return true;
   }

   @Override
   protected void layoutChildren()
   {
      super.layoutChildren();
      if (dragView != null)
         hideDraggedRow();
   }

   @Override
   protected void dispatchDraw(Canvas canvas)
   {
      super.dispatchDraw(canvas);
      if (dragView != null)
      {
         canvas.save();
         canvas.translate(0, dragY - dragOffsetY);
         dragView.draw(canvas);
         canvas.restore();
      }
   }
}
