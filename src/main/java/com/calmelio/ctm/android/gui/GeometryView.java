/*
 * Draws the cells of a named geometry inside a centered 4:3 area and lets the user drag one cell
 * onto another. Geometries supplies each cell as text on a 12x12 grid, and onLayout turns these
 * into pixel Rects. onDraw paints the Rects with drag and drop highlights, and onTouchEvent tracks
 * the gesture; on release over a different cell it reports both cell indices to the Listener.
 * Changing the geometry clears the Rects so that the next layout rebuilds them.
 */
package com.calmelio.ctm.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class GeometryView extends View {

	public interface Listener {

		/**
		 * Both indices are positions in the geometry's string list, not in the drawn Rect list.
		 */
		void processUpdateLayout(int fromIndex, int toIndex);

	}

	private Geometries m_geometries;
	private Listener m_listener;

	private String m_geometry;
	private List<Rect> m_rects;

	private float m_aspectRatio = 4 / 3.f;
	private Paint m_paintFill = new Paint(), m_paintStroke = new Paint(), m_paintDrag = new Paint(), m_paintDrop = new Paint();

	private Rect m_rectDrag, m_rectDrop;
	private int m_indexDrag, m_indexDrop;
	private int m_border = 2, m_margin = 3;

	private void init(Context context) {
		try {
			// If loading throws, m_geometries stays null, and each later layout catches the
			// resulting exception and builds no cells.
			m_geometries = new Geometries(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_rects = new ArrayList<Rect>(28);
		m_geometry = "280";

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics.density > 1.f) {
			// Compound assignment truncates, so at density 1.5 the margin becomes 4 and the border
			// 3.
			m_margin *= metrics.density;
			m_border *= metrics.density;
		}

		m_paintFill.setColor(0xffaaaaaa);
		m_paintFill.setStyle(Paint.Style.FILL);
		m_paintStroke.setColor(0xff555555);
		m_paintStroke.setStyle(Paint.Style.STROKE);
		m_paintStroke.setStrokeWidth(m_border);
		m_paintDrag.setColor(0x3f00ff00);
		m_paintDrag.setStyle(Paint.Style.FILL_AND_STROKE);
		m_paintDrag.setStrokeWidth(m_border);
		m_paintDrop.setColor(0x3f0000ff);
		m_paintDrop.setStyle(Paint.Style.FILL_AND_STROKE);
		m_paintDrop.setStrokeWidth(m_border);
	}

	private void setStyledAttributes(TypedArray a) {
		int id = a.getResourceId(R.styleable.GeometryView_geometryViewBackground, 0);
		if (id != 0) {
			setBackgroundResource(id);
		}
	}

	public GeometryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GeometryView, defStyle, 0);
		setStyledAttributes(a);
		a.recycle();
	}

	public GeometryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GeometryView(Context context) {
		super(context);
		init(context);
		TypedArray a = context.obtainStyledAttributes(R.styleable.GeometryView);
		setStyledAttributes(a);
		a.recycle();
	}

	public void setListener(Listener listener) {
		m_listener = listener;
	}

	public void setCurrentGeometry(String geometry) {
		// A null id always clears. Clearing the Rects forces onLayout to rebuild them even when
		// the bounds are unchanged.
		if (geometry == null || !geometry.equals(m_geometry)) {
			m_geometry = geometry;
			m_rects.clear();
			requestLayout();
			invalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed || m_rects.isEmpty()) {
			m_rects.clear();
			int w = r - l, h = b - t, top = 0, left = 0;

			// Fits the largest 4:3 area into the bounds and centers it on the spare axis.
			if (w / (float) h > m_aspectRatio) {
				w = Math.round(h * m_aspectRatio);
				left = (r - l - w) / 2;
			} else {
				h = Math.round(w / m_aspectRatio);
				top = (b - t - h) / 2;
			}

			// The grid then ends one margin short of the right and bottom edges, matching the
			// margin each cell leaves on its left and top.
			w -= m_margin;
			h -= m_margin;

			try {
				if (m_geometry != null) {
					List<String> list = m_geometries.getGeometry(m_geometry);

					if (list != null) {
						// geometry cells are given on a 12x12 grid
						for (ListIterator<String> iti = list.listIterator(list.size()); iti.hasPrevious();) {
							// Each entry holds x, y, width and height in grid units, separated by
							// braces, commas or spaces. The list is walked backwards, so the
							// list's first cell is drawn last, on top.
							StringTokenizer st = new StringTokenizer(iti.previous(), "{, }");
							float x = Float.parseFloat(st.nextToken()) * w / 12;
							float y = Float.parseFloat(st.nextToken()) * h / 12;
							int cx = (int) x;
							int cy = (int) y;
							// The width keeps the fraction dropped from x so that adjacent cells
							// meet, and .001 stops a value like 599.9999 from truncating a pixel
							// short. For example, w=1200 and grid width 6 give 600-3-2=595 with
							// margin 3 and border 2.
							int cw = (int) (x - cx + Float.parseFloat(st.nextToken()) * w / 12 + .001f) - m_margin - m_border;
							int ch = (int) (y - cy + Float.parseFloat(st.nextToken()) * h / 12 + .001f) - m_margin - m_border;
							cx += left + m_margin + m_border / 2;
							cy += top + m_margin + m_border / 2;
							Rect rect = new Rect(cx, cy, cx + cw, cy + ch);
							m_rects.add(rect);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onDraw(Canvas c) {
		for (Rect rect : m_rects) {
			c.drawRect(rect, m_paintFill);
			c.drawRect(rect, m_paintStroke);
		}

		if (m_rectDrag != null) {
			c.drawRect(m_rectDrag, m_paintDrag);
		}
		if (m_rectDrop != null) {
			c.drawRect(m_rectDrop, m_paintDrop);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Counting down from the size turns a position in m_rects back into the index in the
			// geometry list.
			int to = m_rects.size();
			for (Rect rect : m_rects) {
				to--;
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					m_indexDrag = to;
					m_rectDrag = rect;
					invalidate();
					return true;
				}
			}
			// Returning false on a miss means the rest of this gesture is not delivered to the
			// view.
			break;
		case MotionEvent.ACTION_MOVE:
			to = m_rects.size();
			for (Rect rect : m_rects) {
				to--;
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					// Passing over the dragged cell or the current target keeps the current
					// target. Leaving all cells clears it below.
					if (rect != m_rectDrag && rect != m_rectDrop) {
						m_indexDrop = to;
						m_rectDrop = rect;
						invalidate();
					}
					return true;
				}
			}
			if (m_rectDrop != null) {
				m_rectDrop = null;
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (m_rectDrag != null && m_rectDrop != null) {
				// The drop cell is never the dragged cell, so the two indices always differ.
				m_listener.processUpdateLayout(m_indexDrag, m_indexDrop);
			}
			// fall through to reset the drag state
		case MotionEvent.ACTION_CANCEL:
			if (m_rectDrag != null || m_rectDrop != null) {
				m_rectDrag = null;
				m_rectDrop = null;
				invalidate();
				return true;
			}
			break;
		}
		return false;
	}
}
