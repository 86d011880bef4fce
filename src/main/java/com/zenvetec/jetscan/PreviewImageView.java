/*
 * Shows an image file briefly as a toast placed at a top-left offset (x, y). showPreview inflates
 * the preview layout and adds a new PreviewImageView to it. It then loads a downsampled bitmap
 * into the view before showing the toast. Each view keeps its own toast, so a touch on the image
 * hides the view and cancels that toast.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PreviewImageView extends ImageView {

    Toast toast;

    public PreviewImageView(Context context,Toast toast) {
        super(context);
        this.toast = toast;
    }
    
    public static void showPreview(Activity activity,String path, int previewSize, int x, int y) {
        LinearLayout layout;
        PreviewImageView preview;
        Toast toast;

        layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.preview, 
                (ViewGroup) activity.findViewById(R.id.preview_layout_root));

        toast = new Toast(activity);
        preview = new PreviewImageView(activity, toast);
       
        layout.addView(preview);
        preview.loadSampledBitmap(path, previewSize);

        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y );
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void loadSampledBitmap(String pathName, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first decode reads only the width and height, without allocating pixels.
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, o);

        int width = o.outWidth;
        int height = o.outHeight;
        int size = 1;

        // Finds the smallest sample factor from 1 to 15 that fits both sides within maxSize, else
        // ends at 16 even if the image is still too large. Example: 3000×2000 with maxSize 800
        // gives 3000/3 = 1000 (too large), then factor 4 gives 750×500.
        while(size < 16){
            if(width / size <= maxSize && height / size <= maxSize) break;

            size ++;
        }

        o.inJustDecodeBounds = false;
        o.inSampleSize = size;

        setImageBitmap(BitmapFactory.decodeFile(pathName, o));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        setVisibility(GONE);
        toast.cancel();

        // Returning true consumes the touch so it does not reach views underneath.
        return true;
    }
}
