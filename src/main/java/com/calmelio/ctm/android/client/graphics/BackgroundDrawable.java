/*
 * Draws one bitmap scaled to keep its aspect ratio. The scaled image fills either the width or the
 * height of the bounds, covering that side fully and possibly running past the other. The
 * destination rectangle is computed on each bounds change and reused by every draw, and the shared
 * Paint carries alpha, color filter and bitmap filtering.
 */
package com.calmelio.ctm.android.client.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundDrawable extends Drawable {
	private Paint m_paint = new Paint();
	private Rect m_dstRect;
	private Bitmap m_bitmap;
	private float m_srcRatio;
	private boolean m_fitWidth = false;

	public BackgroundDrawable(Bitmap bitmap) {
		m_bitmap = bitmap;
		m_srcRatio = (float)m_bitmap.getWidth() / m_bitmap.getHeight();
		m_paint.setFilterBitmap(true);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		final float dstWidth = bounds.width();
		final float dstHeight = bounds.height();
		final float dstRatio = dstWidth / dstHeight;

		final int x, y, w, h;
		// Example: a 100x200 bitmap (ratio 0.5) in 300x300 bounds (ratio 1) takes this branch and
		// gets 300x600. A 200x100 bitmap (ratio 2) takes the else branch and gets 600x300 at x =
		// -150.
		if (m_fitWidth || m_srcRatio < dstRatio) {
			// match width
			x = 0;
			y = 0;
			w = Math.round(dstWidth);
			h = Math.round(dstWidth / m_srcRatio);
		} else {
			// match height, centered horizontally
			y = 0;
			h = Math.round(dstHeight);
			w = Math.round(dstHeight * m_srcRatio);
			x = (bounds.width() - w) / 2;
		}

		m_dstRect = new Rect(x, y, x + w, y + h);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(m_bitmap, null, m_dstRect, m_paint);
	}

	@Override
	public void setAlpha(int alpha) {
		m_paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		m_paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
	
	/**
	 * Only read in onBoundsChange, so a new value takes effect at the next bounds change.
	 */
	public void setScaleAspectFitWidth(boolean fitWidth) {
		m_fitWidth = fitWidth;
	}
}
