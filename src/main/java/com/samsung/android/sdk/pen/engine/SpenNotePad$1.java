/*
 * Turns pad touch events into stroke points: each historical sample and then the current one is
 * mapped from pad to document coordinates, and a point is appended only if it falls inside the
 * absolute stroke box. After the current sample it reports finished gestures to the outer
 * listener. It also drives the outer pad's move handler, arming an automatic box shift when the
 * pen crosses the auto-moving region.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

class SpenNotePad$1 implements SpenNotePadDrawing$ActionListener {
    final /* synthetic */ SpenNotePad this$0;

    SpenNotePad$1(SpenNotePad spenNotePad) {
        this.this$0 = spenNotePad;
    }

    public void onUpdate(SpenObjectBase objectBase, MotionEvent motionEvent) {
        float x;
        float y;
        int action = motionEvent.getAction();
        PointF pointF = new PointF();
        RectF rectF = new RectF();
        // The relative stroke box is made absolute in rectF, the bounds every mapped point is
        // tested against.
        RectF relativeStrokeRectF = this.this$0.getStrokeBoxRectF();
        this.this$0.absoluteCoordinate(rectF, relativeStrokeRectF);
        // Map pad touch points back to document coordinates and keep only those inside the stroke box
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < motionEvent.getHistorySize()) {
                // For example, with getBoxHeight() and mBoxHeight both 100, a pad area 400 high
                // and mRatio 2, an event x of 50 gives x = 400. The point then becomes (100 +
                // mBoxStartX) / 2 + mDeltaX, which is 70 for mBoxStartX 20 and mDeltaX 10.
                x = (motionEvent.getHistoricalX(i2) / this.this$0.getBoxHeight()) * ((float) ((int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()))) * this.this$0.mRatio;
                y = (motionEvent.getHistoricalY(i2) / this.this$0.getBoxHeight()) * ((float) ((int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()))) * this.this$0.mRatio;
                pointF.set((((x * this.this$0.mBoxHeight) / (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height())) + this.this$0.mBoxStartX) / this.this$0.mRatio + this.this$0.mDeltaX, (((y * this.this$0.mBoxHeight) / (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height())) + this.this$0.mBoxStartY) / this.this$0.mRatio + this.this$0.mDeltaY);
                if (rectF.contains(pointF.x, pointF.y)) {
                    ((SpenObjectStroke) objectBase).addPoint(pointF, motionEvent.getHistoricalPressure(i2), (int) motionEvent.getHistoricalEventTime(i2), motionEvent.getHistoricalAxisValue(25, i2), motionEvent.getOrientation());
                }
                i = i2 + 1;
            } else {
                x = (motionEvent.getX() / this.this$0.getBoxHeight()) * ((float) ((int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()))) * this.this$0.mRatio;
                y = (motionEvent.getY() / this.this$0.getBoxHeight()) * ((float) ((int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()))) * this.this$0.mRatio;
                pointF.set((((x * this.this$0.mBoxHeight) / (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height())) + this.this$0.mBoxStartX) / this.this$0.mRatio + this.this$0.mDeltaX, (((y * this.this$0.mBoxHeight) / (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height())) + this.this$0.mBoxStartY) / this.this$0.mRatio + this.this$0.mDeltaY);
                if (rectF.contains(pointF.x, pointF.y) && (objectBase instanceof SpenObjectStroke)) {
                    ((SpenObjectStroke) objectBase).addPoint(pointF, motionEvent.getPressure(), (int) motionEvent.getEventTime(), motionEvent.getAxisValue(25), motionEvent.getOrientation());
                }
                // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, so the outer listener gets the
                // object whenever the gesture ends.
                if ((action == 1 || action == 3) && this.this$0.mActionListener != null) {
                    this.this$0.mActionListener.onUpdate(objectBase);
                }
                // ACTION_DOWN clears the auto-move state and cancels any pending move message left
                // from the previous stroke.
                if (action == 0) {
                    this.this$0.mMoveHandler.setMovingEnabled(false, 0.0f);
                    this.this$0.mMoveHandler.removeMessages(1);
                }
                // Passing the auto-moving region's left edge, measured from the pad's left, arms
                // moving; setMovingEnabled keeps the largest x seen.
                x = (motionEvent.getX() / this.this$0.mBoxHeight) * ((float) ((int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()))) * this.this$0.mRatio;
                if (this.this$0.mAutoMovingRect.left - this.this$0.mPadRect.left < x) {
                    this.this$0.mMoveHandler.setMovingEnabled(true, x);
                }
                // A release with moving armed posts message 1, which the move handler runs after
                // 600 ms.
                if (action == 1 && this.this$0.mMoveHandler.isMovingEnabled()) {
                    this.this$0.mMoveHandler.sendEmptyMessageDelayed(1, 600);
                    return;
                }
                return;
            }
        }
    }
}
