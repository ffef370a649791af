/*
 * Lets the user pick a video layout (geometry) for the call. A horizontal strip holds a fixed
 * automatic button plus one inflated button per supported layout name. Each button reports its
 * name to the listener, and the automatic button reports null. A GeometryView draws the chosen
 * geometry. updateGeometryList rebuilds the strip when the count changes and otherwise only moves
 * the selection. The no-layouts message hides the drawing and the strip. init must run before
 * setListener, which also hands the listener to the GeometryView.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.gui.GeometryView;

public class ParticipantVideoLayoutView extends RelativeLayout implements IControlledView {

	/**
	 * Extends GeometryView.Listener, so one object receives both this view's callbacks and the
	 * GeometryView's callbacks.
	 */
	public interface Listener extends GeometryView.Listener {
		public void onGeometrySelected(String geometry);
		public void onStatisticsButtonClicked();
	}
	
	Listener listener;
	private GeometryView geometryView;
	private HorizontalScrollView geometryListView;
	private LinearLayout geometryList;
	private Button automaticGeometryButton;
	/**
	 * Slot 0 holds automaticGeometryButton, followed by the created layout buttons in geometryList
	 * order. It is null until the first updateGeometryList. Removal relies on slot i matching
	 * child i of geometryList.
	 */
	private Button[] geometryButtons;
	private Button statsButton;
	private TextView noVideoLayoutsAvailableView;
    private ProgressBar progressBar;
	
	public ParticipantVideoLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParticipantVideoLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParticipantVideoLayoutView(Context context) {
		super(context);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void init() {
		geometryView = (GeometryView)findViewById(R.id.geometryView);
		// Starts with no geometry, and the drawing and strip stay hidden until drawRectangles
		// shows them.
		geometryView.setCurrentGeometry(null);
		geometryView.setVisibility(View.GONE);
		geometryListView = (HorizontalScrollView) findViewById(R.id.participantVideoGeometryListView);
		geometryListView.setVisibility(View.GONE);
		geometryList = (LinearLayout) findViewById(R.id.participantVideoGeometryList);
		automaticGeometryButton = (Button)findViewById(R.id.videoGeometryAutomatic);
		automaticGeometryButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.onGeometrySelected(null);
				}
			}
		});
		
		noVideoLayoutsAvailableView = (TextView)findViewById(R.id.participantNoVideoLayoutAvailable);
		progressBar = (ProgressBar)findViewById(R.id.participantVideoLayoutProgressBar);
		statsButton = (Button)findViewById(R.id.statsbutton);
        statsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatisticsButtonClicked();
                }
            }
        });
	}
	
	public void setListener(Listener listener) {
		// Stores the listener and forwards it to the GeometryView in one expression. geometryView
		// must already be set by init.
		this.geometryView.setListener(this.listener = listener);
	}
	
	public void hideNoVideoLayoutsAvailableView() {
		noVideoLayoutsAvailableView.setVisibility(View.GONE);
	}
	
	/**
	 * The drawing and strip are hidden before the message is shown.
	 */
	public void showNoVideoLayoutsAvailableView(String text) {
		clearRectangles();
		noVideoLayoutsAvailableView.setText(text);
		noVideoLayoutsAvailableView.setVisibility(View.VISIBLE);
	}
	
	public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void updateGeometryList(boolean displayAsAutomatic, String geometryUsed, String[] supportedLayouts) {
		if (geometryButtons != null) {
			final int listCount = geometryButtons.length;
			// The array holds one entry more than the layouts because of the automatic button.
			// Only the count is compared: with 3 buttons and 2 layouts the method returns early
			// and reuses the existing buttons and tags.
			if (listCount == ((supportedLayouts != null ? supportedLayouts.length : 0) + 1)) {
				updateGeometrySelection(displayAsAutomatic, geometryUsed);
				return; // No need for update, same list of geometries
			}
			// Remove all buttons other than the first (automatic geometry) one
			for (int i = listCount - 1; i > 0; --i) {
				geometryList.removeViewAt(i);
			}
		}		
		// Update the automatic geometry button
		automaticGeometryButton.setSelected(displayAsAutomatic);
		if (supportedLayouts != null) {
			final Context context = getContext();
			final int numGeoms = supportedLayouts.length;
			// Sized for every layout plus the automatic button. Slots left empty by failed
			// creations are trimmed below.
			final Button[] geometryButtons = new Button[numGeoms + 1];			
			geometryButtons[0] = automaticGeometryButton;
			// Add new geometry buttons
			int toAdd = 0;
			for (int geom = 0; geom < numGeoms; ++geom) {
				final Button button = createGeometryButton(context, geometryList, supportedLayouts[geom], 
						(!displayAsAutomatic && supportedLayouts[geom].equals(geometryUsed)));
				if (button != null) {
					geometryList.addView(button);					
					// Pre-increment puts the first created button in slot 1, after the automatic
					// button.
					geometryButtons[++toAdd] = button;
				}
			}
			// The array is kept when every button was created, and otherwise the first toAdd+1
			// slots are copied. Example: 4 layouts with one icon missing gives toAdd 3 and a new
			// array of length 4.
			if (toAdd == numGeoms) {
				this.geometryButtons = geometryButtons;
			} else {
				this.geometryButtons = new Button[toAdd + 1];				
				System.arraycopy(geometryButtons, 0, this.geometryButtons, 0, this.geometryButtons.length);
			}
		} else {
			// Without layouts only the automatic button remains, and its selection was already set
			// above.
			geometryButtons = new Button[] {automaticGeometryButton};
		}
		
		drawRectangles(geometryUsed);
	}

	public void updateGeometrySelection(boolean displayAsAutomatic, String geometryUsed) {
		automaticGeometryButton.setSelected(displayAsAutomatic);
		if (geometryButtons != null) {
			for (int geom = 1; geom < geometryButtons.length; ++geom) {
				// A layout button is selected only when automatic is off and its tag equals
				// geometryUsed, so a null geometryUsed deselects all of them.
				geometryButtons[geom].setSelected(!displayAsAutomatic && geometryUsed != null && geometryUsed.equals(geometryButtons[geom].getTag()));
			}
		}
		drawRectangles(geometryUsed);
	}
	
	private void clearRectangles() {
		geometryView.destroyDrawingCache();
		geometryView.setVisibility(View.GONE);
		geometryListView.setVisibility(View.GONE);
	}
	
	private Button createGeometryButton(Context context, ViewGroup parent, final String geometry, boolean selected) {
		// The icon is found by reflection as the R.drawable field named "geometry_" plus the
		// layout name. A missing field throws, which is logged, and the method returns null so the
		// caller skips that layout.
		String buttonDrawableName = "geometry_" + geometry; // Figure out the appropriate geometry icon
		try {
			// Initialize the button
			Button button = (Button)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.geometry_button, parent, false);
			button.setTag(geometry); // In order to fetch it later easily by geometry ID
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.class.getField(buttonDrawableName).getInt(null), 0, 0);
	
			// Make button appear selected
			if (selected) {
				button.setSelected(true);
			}			
						
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onGeometrySelected(geometry);
					}
				}
			});
	
			return button;
		} catch (Throwable t) {
			Log.e("ParticipantLayoutView", "Error while creating button for geometry " + geometry, t);
			return null;
		}
	}
	
	/**
	 * The reverse of clearRectangles. The cached drawing is discarded before the new geometry is
	 * set and both views are shown.
	 */
	private void drawRectangles(String geometry) {
		geometryView.destroyDrawingCache();
		geometryView.setCurrentGeometry(geometry);
		geometryView.setVisibility(View.VISIBLE);
		geometryListView.setVisibility(View.VISIBLE);
	}
}
