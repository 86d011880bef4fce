/*
 * Shows an image file as a short toast at a given screen point. show inflates the preview layout,
 * adds a PreView holding a subsampled decode of the file, and places the toast relative to the
 * top-left corner. Touching the image hides it and cancels its toast.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PreView extends ImageView {
    Toast parent;

    public PreView(Context context, Toast toast) {
        super(context);
        parent = toast;
    }

    /*
     * set the image / thumbnail
     */
    public void setImageBitmap(String fileName, int wantedSize) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileName, opt);
        int w = opt.outWidth;
        int h = opt.outHeight;
        int subsample = 1;
        // The sample size grows by one until both sides divided by it fit within wantedSize, up to
        // 16; for 4000x3000 with wantedSize 500, the loop stops at 8, because 4000/8 = 500.
        while (subsample < 16 && (w/subsample > wantedSize || h/subsample > wantedSize)) {
            subsample++;
        }

        opt.inJustDecodeBounds = false;
        opt.inSampleSize = subsample;

        Bitmap bm = BitmapFactory.decodeFile(fileName, opt);

        setImageBitmap(bm);
    }

    /*
     * close the preview on touch
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.setVisibility(GONE);
        // Cancelling the toast removes the preview before its timeout ends.
        parent.cancel();
        return true;
    }

    /*
     * show the preview
     */
    public static void show(Activity parent, String fileName, int wantedSize, int x, int y) {
        LayoutInflater inflater = parent.getLayoutInflater();
        LinearLayout prevImg = (LinearLayout) inflater.inflate(R.layout.preview, (ViewGroup) parent.findViewById(R.id.preview_layout_root));

        Toast toast = new Toast(parent);
        PreView preView = new PreView(parent, toast);
        prevImg.addView(preView);
        preView.setImageBitmap(fileName, wantedSize);

        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(prevImg);
        toast.show();
    }
}
