/*
 * Handler for the pad's delayed auto-advance: the touch listener arms it and posts message 1 on
 * release. handleMessage then shifts the box right according to the furthest recorded x and
 * refreshes the pad. Once the box reaches the screen's right edge at maximum delta, it sets button
 * state 8 instead.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class SpenNotePad$MoveHandler extends Handler {
    private static final int MOVING_DELAY = 600;
    private static final int MOVING_MESSAGE = 1;
    private float mLastX = 0.0f;
    private boolean mIsMoving = false;
    /**
     * Held weakly so pending messages don't keep the pad alive; a cleared reference or a missing
     * listener makes the message do nothing.
     */
    private final WeakReference<SpenNotePad> mSpenNotePad;

    SpenNotePad$MoveHandler(SpenNotePad spenNotePad) {
        this.mSpenNotePad = new WeakReference<>(spenNotePad);
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                SpenNotePad notePad = (SpenNotePad) this.mSpenNotePad.get();
                if (notePad != null && notePad.mActionListener != null) {
                    if (notePad.mBoxStartX + notePad.mScreenStartX + (notePad.mBoxHeight * notePad.mBoxRate) >= notePad.mScreenWidth - notePad.mScreenStartX && notePad.mDeltaX == notePad.mMaxDeltaX) {
                        notePad.setButtonState(8);
                        return;
                    }
                    // Example: with pad width 1000, mLastX 900 and a box width (mBoxHeight times
                    // mBoxRate) of 400, the box moves by (900 - 100) * 400 / 1000 = 320.
                    notePad.mBoxStartX += ((this.mLastX - (notePad.mPadRect.width() / 10.0f)) * (notePad.mBoxHeight * notePad.mBoxRate)) / notePad.mPadRect.width();
                    this.mIsMoving = false;
                    float f = (notePad.mBoxStartX + (notePad.mBoxHeight * notePad.mBoxRate)) - notePad.mScreenWidth;
                    Log.d("ZoomPad", "move panning" + f);
                    notePad.checkBox();
                    notePad.updateBox(false, f);
                    notePad.updatePad();
                    notePad.invalidate();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public boolean isMovingEnabled() {
        return this.mIsMoving;
    }

    /**
     * Enabling keeps the larger of the stored and the new x; disabling resets it to 0.
     */
    public void setMovingEnabled(boolean enabled, float lastX) {
        this.mIsMoving = enabled;
        if (this.mIsMoving) {
            if (this.mLastX < lastX) {
                this.mLastX = lastX;
            }
        } else {
            this.mLastX = 0.0f;
        }
    }
}
