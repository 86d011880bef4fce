/*
 * Holds the paint settings for a stroke and refreshes colour and size from stored preferences
 * according to the selected brush type.
 */
package com.galdatec.painter;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;

import com.zenvetec.jetscan.Preferences;

public class BrushParams {
	enum DRAW_TYPE {
		BRUSH,
		MARKER,
		AIRBRUSH}

	public int color = Color.BLACK;
	public int opasity = Color.BLACK;
	public float brushSize = 10;
	public float blurRadius = 3;
	public BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
	public Paint.Cap brushCap = Cap.BUTT;
	public DRAW_TYPE type = DRAW_TYPE.BRUSH;

	/**
	 * Overrides some field initialisers: opasity becomes 0x7fffffff and the cap becomes ROUND
	 * instead of BUTT.
	 */
	BrushParams()
	{
		color = Color.BLACK;
		opasity = 0x7fffffff;
		brushSize = 10;
		blurRadius = 3;
		blurStyle = BlurMaskFilter.Blur.NORMAL;
		brushCap = Cap.ROUND;
		type = DRAW_TYPE.BRUSH;
	}
	
	/**
	 * Copies every setting except type, which stays at its field default, BRUSH.
	 */
	BrushParams(BrushParams bi)
	{
		color = bi.color;
		opasity = bi.opasity;
		brushSize = bi.brushSize;
		blurRadius = bi.blurRadius;
		blurStyle = bi.blurStyle;
		brushCap = bi.brushCap;
	}	
	
	/**
	 * BRUSH sets opasity to 0xffffffff and MARKER sets it to 0x7fffffff, and each reads its own
	 * colour and size preferences for the suffix. AIRBRUSH leaves every field unchanged.
	 */
	public void resolveType(Context context, String suffix)
	{
		switch(type)
		{
		case BRUSH:
			opasity = 0xff000000  | 0x00ffffff;
			color = Preferences.getGenBrushColor(context, suffix);
			brushSize =  Preferences.getGenBrushSize(context, suffix);
			break;
		case MARKER:
			opasity = 0x7fffffff;
			color = Preferences.getGenMarkerColor(context, suffix);
			brushSize = Preferences.getGenMarkerSize(context, suffix);
			break;
		}

	}
}
