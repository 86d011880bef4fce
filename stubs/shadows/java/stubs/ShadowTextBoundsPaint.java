// Stand-in for the font metrics that Robolectric's legacy graphics lack: Paint.getTextBounds gives
// the box that ShadowPaint's own text measure implies (the measured width, the text size high),
// where the legacy Paint leaves the bounds empty (CameraActivity sizes its "top of page" label by
// them). Native graphics keep their own Paint.
package stubs;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

@Implements(value = Paint.class, shadowPicker = ShadowTextBoundsPaint.Picker.class)
public class ShadowTextBoundsPaint extends ShadowPaint {
    @RealObject private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, -(int) Math.ceil(paint.getTextSize()),
                (int) Math.ceil(paint.measureText(text, start, end)), 0);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowTextBoundsPaint.class, ShadowNativePaint.class);
        }
    }
}
