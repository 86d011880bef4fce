/*
 * When AppConfig.adsOptOut is set, the constructor draws the DeviceInfo watermark text into the
 * lower right of the given bitmap. Each line is drawn twice, first white offset by one pixel, then
 * black, which gives a shadow.
 */
package com.zenvetec.jetscan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Watermark {
	public Watermark (Bitmap bm) {
		
		if (AppConfig.adsOptOut) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | 
					Paint.FILTER_BITMAP_FLAG |
					Paint.DITHER_FLAG);

			Canvas canvas = new Canvas(bm);

	
			// Text size scales with the bitmap; for example, a bitmap 2400 pixels high gives 50.
			int ptsize = bm.getHeight() / 48;

			paint.setTextSize(ptsize);
			Rect bounds = new Rect();
			String msg = DeviceInfo.getWatermark();
		
			int h=0;
			int w=0;
			int lineH=0;

			String[] msgs;
		
			msgs = msg.split("\n");
			for ( String s : msgs) {
				paint.getTextBounds(s, 0, s.length(), bounds);
				lineH = bounds.height();
				// Each line adds 1.5 times its measured height to the block, so a height of 20
				// adds 30. The drawing loops reuse the last line's height for spacing.
				h += lineH * 3 / 2;
				w = Math.max(w,  bounds.width());
			}

			// The widest line ends ptsize from the right edge. The first baseline sits half the
			// block height plus ptsize above the bottom.
			int x = bm.getWidth() - w - ptsize;
			int y = bm.getHeight() - h/2 - ptsize;

			int c = Color.rgb(255, 255, 255);
			paint.setColor(c);

			msgs = msg.split("\n");
			for ( String s : msgs) {
				canvas.drawText(s, x+1, y+1, paint);
				y+=lineH * 3 / 2;
			}


			c = Color.rgb(0, 0, 0);
			paint.setColor(c);

			y = bm.getHeight() - h/2 - ptsize;
			msgs = msg.split("\n");
			for ( String s : msgs) {
				canvas.drawText(s, x, y, paint);
				y+=lineH * 3 / 2;
			}
		}

	}
	

}
