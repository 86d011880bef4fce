/*
 * A color-picker view that shows a fixed gradation image, lets the user touch or drag a cursor
 * over it, and reports the pixel color under the cursor to a listener. The image bitmap is loaded
 * through mDrawimage in onSizeChanged, or lazily in selectColorForGradiation, and mSpectrum is the
 * bitmap that touches and searches sample from. onTouchEvent moves the cursor to the touch point,
 * and selectColorForGradiation moves it to the first matching pixel; both then redraw. close
 * recycles the bitmaps and drops the listener, so the view should not be drawn or touched
 * afterwards.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
class SpenColorGradationView2 extends ImageView {
    private String mCustom_imagepath = "";
    SPenImageUtil mDrawimage;
    private Bitmap mSpectrum;
    private SpenColorGradationView2$onColorChangedListener mColorPickerColorChangeListener;
    private int mHeight;
    private BitmapDrawable mCursorDrawable;
    private Rect mCursorRect;
    private Paint mBorderPaint;
    private int mWidth;
    private BitmapDrawable mSpectrumDrawable;
    private BitmapDrawable mDrColorShadow;

    public SpenColorGradationView2(Context context, String customImagePath, float ratio) {
        super(context);
        this.mCustom_imagepath = customImagePath;
        this.mDrawimage = new SPenImageUtil(context, this.mCustom_imagepath, ratio);
        this.initView();
    }

    /**
     * Compares the two colors channel by channel, ignoring alpha, and uses a strict less-than, so
     * a tolerance of 0 never matches. For example, 0x102030 and 0x122030 with tolerance 3 match,
     * because the red difference is 2.
     */
    private static boolean equalsColor(int color1, int color2, double tolerance) {
        int r1 = (color1 & 0xff0000) / 65536;
        int g1 = (color1 & 0xff00) / 256;
        int b1 = color1 & 0xff;
        int r2 = (color2 & 0xff0000) / 65536;
        int g2 = (color2 & 0xff00) / 256;
        int b2 = color2 & 0xff;
        return Math.abs(r1 - r2) < tolerance && Math.abs(g1 - g2) < tolerance && Math.abs(b1 - b2) < tolerance;
    }

    private void initView() {
        if (this.mCursorDrawable == null) {
            // The cursor bitmap is loaded only once; its intrinsic size becomes mWidth and
            // mHeight, which later center the cursor on a point.
            this.mCursorDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_select_kit", 15, 17);
        }
        this.mWidth = this.mCursorDrawable.getIntrinsicWidth();
        this.mHeight = this.mCursorDrawable.getIntrinsicHeight();
        this.mCursorRect = new Rect(0, 0, this.mWidth, this.mHeight);
        this.mCursorDrawable.setBounds(this.mCursorRect);
        // The shadow is optional, and onDraw skips it while it stays null.
        if (this.mDrawimage.setDrawableImg("snote_color_box_shadow", 261, 65) != null) {
            this.mDrColorShadow = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_box_shadow", 261, 65);
            Rect colorRect = new Rect(0, 0, mDrColorShadow.getIntrinsicWidth(),
                    mDrColorShadow.getIntrinsicHeight());
            this.mDrColorShadow.setBounds(colorRect);
        }
        // A flag value of 1 is the anti-alias flag; this paint outlines the whole view.
        this.mBorderPaint = new Paint(1);
        this.mBorderPaint.setColor(-7566196);
        this.mBorderPaint.setStrokeWidth(2.0f);
        this.mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void close() {
        if (this.mSpectrum != null) {
            this.mSpectrum.recycle();
            this.mSpectrum = null;
        }
        if (this.mDrColorShadow != null) {
            if (this.mDrColorShadow.getBitmap() != null) {
                this.mDrColorShadow.getBitmap().recycle();
            }

            this.mDrColorShadow = null;
        }
        if (this.mSpectrumDrawable != null) {
            if (this.mSpectrumDrawable.getBitmap() != null) {
                this.mSpectrumDrawable.getBitmap().recycle();
            }

            this.mSpectrumDrawable = null;
        }
        if (this.mCursorDrawable != null) {
            if (this.mCursorDrawable.getBitmap() != null) {
                this.mCursorDrawable.getBitmap().recycle();
            }

            this.mCursorDrawable = null;
        }
        this.mColorPickerColorChangeListener = null;
        this.mCursorDrawable = null;
        this.mCursorRect = null;
        this.mBorderPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters: the image first, then the cursor, the border and finally the shadow
        // on top.
        super.onDraw(canvas);
        this.mCursorDrawable.draw(canvas);
        canvas.drawRect(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight(),
                this.mBorderPaint);
        if (this.mDrColorShadow != null) {
            this.mDrColorShadow.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On a real size change the gradation bitmap is reloaded from resources. mSpectrum is the
        // drawable's own bitmap, so recycling it also releases the previous drawable's pixels.
        if (w != oldw || h != oldh) {
            if (this.mSpectrum != null) {
                this.mSpectrum.recycle();
                this.mSpectrum = null;
            }
            this.mSpectrumDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_box", 261, 65);
            this.mSpectrum = this.mSpectrumDrawable.getBitmap();
            this.setImageBitmap(this.mSpectrum);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color = -1;
        int top = 0;
        if (event.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the user drags the
            // cursor.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touch coordinates are clamped into the bitmap so that getPixel stays in range, even when
        // a drag leaves the view.
        if (x < 0) {
            x = top;
        }

        if (y < 0) {
            y = top;
        }

        if (this.mSpectrum != null) {
            if (this.mSpectrum.getWidth() <= x) {
                x = this.mSpectrum.getWidth() - 1;
            }

            if (this.mSpectrum.getHeight() <= y) {
                y = this.mSpectrum.getHeight() - 1;
            }

            // If mSpectrum is null, color stays -1, which the white rule below turns into
            // near-white.
            color = this.mSpectrum.getPixel(x, y);
        }

        // The cursor rectangle is centered on the clamped point; integer halving can shrink it by
        // a pixel for odd sizes.
        this.mCursorRect.set(x - this.mWidth / 2, y - this.mHeight / 2, x + this.mWidth / 2, y
                + this.mHeight / 2);
        this.mCursorDrawable.setBounds(this.mCursorRect);
        if (this.mColorPickerColorChangeListener != null) {
            // Pure white is reported as a near-white value
            if ((color & 16777215) == 16777215) {
                color = 16711422;
            }

            // Keeps the RGB bits and forces alpha to 0xFE. For example, -1 becomes 0xFFFFFF, then
            // 16711422, then 0xFEFEFEFE.
            color = color & 16777215 | 0xfe000000;
            this.mColorPickerColorChangeListener.onColorChanged(color, x, y);
        }

        this.invalidate();
        // Every touch action is consumed, so this view receives the whole gesture.
        return true;
    }

    /**
     * Loads the bitmap on demand, so this can run before the first layout.
     */
    public void selectColorForGradiation(int color, double tolerance) {
        if (this.mSpectrumDrawable == null) {
            this.mSpectrumDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_box", 261, 65);
        }

        if (this.mSpectrum == null) {
            this.mSpectrum = this.mSpectrumDrawable.getBitmap();
        }

        if (this.getDrawable() == null) {
            this.setImageBitmap(this.mSpectrum);
        }

        // Scans column by column, so the first pixel within tolerance wins: the leftmost column,
        // then the topmost row in it. If nothing matches, the cursor stays where it was.
        for (int i = 0; i < this.mSpectrum.getWidth(); ++i) {
            for (int j = 0; j < this.mSpectrum.getHeight(); ++j) {
                int mSpectrumColor = this.mSpectrum.getPixel(i, j);
                if (equalsColor(color, mSpectrumColor, tolerance)) {
                    this.mCursorRect.set(i - this.mWidth / 2, j - this.mHeight / 2, i + this.mWidth
                            / 2, j + this.mHeight / 2);
                    this.mCursorDrawable.setBounds(this.mCursorRect);
                    this.invalidate();

                    return;
                }
            }
        }

    }

    public void setColorPickerColorChangeListener(SpenColorGradationView2$onColorChangedListener colorPickerColorChangeListener) {
        this.mColorPickerColorChangeListener = colorPickerColorChangeListener;
    }
}
