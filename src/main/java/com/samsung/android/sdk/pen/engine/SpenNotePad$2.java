/*
 * Runnable that, while the pad is enabled, redoes the box and pad layout, tells the listener about
 * size and pan, and rebuilds the drawing surface to the new pad size.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

class SpenNotePad$2 implements Runnable {
    final /* synthetic */ SpenNotePad this$0;

    SpenNotePad$2(SpenNotePad spenNotePad) {
        this.this$0 = spenNotePad;
    }

    public void run() {
        if (this.this$0.mEnable) {
            if (this.this$0.mActionListener != null) {
                // mDeltaX and mDeltaY are added only while the listener is called and removed
                // afterwards, so the stored box start is left unchanged.
                this.this$0.mBoxStartX += this.this$0.mDeltaX;
                this.this$0.mBoxStartY += this.this$0.mDeltaY;
                this.this$0.mActionListener.onSizeChanged();
                // Example: mBoxStartY 900 plus mDeltaY 100, with mBoxHeight 300 on a screen 1200
                // high, pans by 100.
                if (this.this$0.mBoxStartY + this.this$0.mBoxHeight > this.this$0.mScreenHeight) {
                    this.this$0.mActionListener.onChangePan(this.this$0.mDeltaX, (this.this$0.mBoxStartY + this.this$0.mBoxHeight) - this.this$0.mScreenHeight);
                }
                this.this$0.mBoxStartX -= this.this$0.mDeltaX;
                this.this$0.mBoxStartY -= this.this$0.mDeltaY;
            }
            this.this$0.checkBox();
            this.this$0.updateBox(true, 0.0f);
            this.this$0.updateLayout();
            if (this.this$0.mDrawing != null) {
                this.this$0.mDrawing.setRect(new RectF(0.0f, 0.0f, this.this$0.mPadBarRect.width(), this.this$0.mPadBarRect.height()));
                RectF rectF = new RectF(this.this$0.mAutoMovingRect);
                // The drawing works in pad-relative coordinates, so the auto-moving rect is
                // shifted by the pad's top-left corner.
                rectF.offset(-this.this$0.mPadRect.left, -this.this$0.mPadRect.top);
                this.this$0.mDrawing.updateRect(rectF);
                this.this$0.mDrawing.createBitmap((int) this.this$0.mPadRect.width(), (int) (this.this$0.mPadRect.height() - this.this$0.mPadBarRect.height()));
            }
            this.this$0.updatePad();
            this.this$0.mSaveRatio = this.this$0.mRatio;
            this.this$0.invalidate();
        }
    }
}
