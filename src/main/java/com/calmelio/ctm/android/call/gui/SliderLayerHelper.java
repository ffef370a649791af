/*
 * Renders text into bitmaps for the slider: a white bold label centered in a fixed box, and an
 * overlay sized to its text with a black outline under a white fill. Text sizes, stroke width and
 * the label box scale by devicePixelRatio.
 */
package com.calmelio.ctm.android.call.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class SliderLayerHelper
{
	public static Bitmap createTextLabel(String text, float devicePixelRatio, int width, int height)
	{
		// Compound assignment truncates: width 101 at ratio 1.5 becomes 151.
		width *= devicePixelRatio;
		height *= devicePixelRatio;
		Bitmap rv = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(32 * devicePixelRatio);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		
		Canvas canvas = new Canvas(rv);
		// The baseline sits at half of height plus 24*ratio-2; height 60 at ratio 1 gives 41.
		canvas.drawText(text, width / 2, (int) ((height + (24 * devicePixelRatio - 2)) / 2), paint);
		
		return rv;
	}
	
	public static Bitmap createTextOverlay(String text, float devicePixelRatio)
	{
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(24 * devicePixelRatio);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5 * devicePixelRatio);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// top is negative, so this baseline puts the font's highest point at y 0.
		float baseline = -fontMetrics.top;
		float margin = (fontMetrics.ascent - fontMetrics.top) * 2;
		float width = paint.measureText(text) + (2 * margin);
		float height = (fontMetrics.bottom - fontMetrics.top) + margin;
		Bitmap rv = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(rv);
		paint.setColor(Color.BLACK);
		// Stroke first, then fill over it, so the outline only shows around the glyphs.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, margin, baseline, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, margin, baseline, paint);
		
		return rv;
	}
}
