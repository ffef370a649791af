/*
 * Shows a row of camera choices (back, front, none) and a toggle for the local video preview, and
 * forwards each tap to a Listener. Call init() after the child views are inflated. It looks up the
 * buttons and wires their click handlers, and every later method uses those fields. When
 * hideCameraButton blanks a button, it also makes that button non-clickable. selectCameraButton
 * then leaves that button's selected state alone, so the hidden button stays untouched when
 * another camera is chosen.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.client.R;

public class CameraSelectionView extends LinearLayout {
	Listener listener;
	private Button noCameraButton;
	private Button frontCameraButton;
	private Button backCameraButton;
	private ToggleButton displayLocalVideoButton;
	 
	public CameraSelectionView(Context context) {
		super(context);
	}
	
	public CameraSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CameraSelectionView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}

	/**
	 * Must run after inflation. Until it does, the button fields are null and selectCameraButton,
	 * enableLocalVideoButton and checkLocalVideoButton fail when they dereference them.
	 */
	public void init() {
		backCameraButton = (Button) findViewById(R.id.backCameraButton);
		backCameraButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCameraButtonClicked(VideoCamera.Back);
				}
			}
		});
		
		frontCameraButton = (Button) findViewById(R.id.frontCameraButton);
		frontCameraButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCameraButtonClicked(VideoCamera.Front);
				}
			}
		});

		noCameraButton = (Button) findViewById(R.id.noCameraButton);
		noCameraButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// A null camera is how the listener is told that no camera was chosen.
					listener.onCameraButtonClicked(null);
				}
			}
		});
		
		displayLocalVideoButton = (ToggleButton) findViewById(R.id.displayLocalVideoButton);
		displayLocalVideoButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener gets the negation of the new checked state: unchecking the
					// toggle reports true and checking it reports false.
					listener.onHideLocalVideoToggled(!((ToggleButton)v).isChecked());
				}
			}
		});
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	

	/**
	 * Only Back and Front map to a button; any other constant leaves button null and nothing
	 * changes. Setting clickable to false is also the marker that selectCameraButton checks to
	 * skip this button.
	 */
	public void hideCameraButton(VideoCamera camera) {
		Button button = null;
		switch (camera) {
		case Back: 
			button = backCameraButton;
			break;
		case Front:
			button = frontCameraButton;
			break;
		}
		if (button != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0); // remove all icons from the button
			button.setText("");
			button.setClickable(false);
		}
	}
	
	/**
	 * Selects exactly one of the visible choices. Example: Front deselects no-camera, selects
	 * front and deselects back. A button made non-clickable by hideCameraButton keeps whatever
	 * state it had.
	 */
	public void selectCameraButton(VideoCamera camera) {
		if (camera == null) {
			noCameraButton.setSelected(true);
			if (frontCameraButton.isClickable()) {
				frontCameraButton.setSelected(false);
			}
			if (backCameraButton.isClickable()) {
				backCameraButton.setSelected(false);
			}
		} else {
			noCameraButton.setSelected(false);
			if (frontCameraButton.isClickable()) {
				frontCameraButton.setSelected(VideoCamera.Front == camera);
			}
			if (backCameraButton.isClickable()) {
				backCameraButton.setSelected(VideoCamera.Back == camera);
			}
		}
		
	}

	public static interface Listener {
		void onCameraButtonClicked(VideoCamera videoCamera);

		/**
		 * The argument is true when the toggle ended up unchecked.
		 */
		void onHideLocalVideoToggled(boolean isChecked);
	}

	public void enableLocalVideoButton(boolean enable) {
		displayLocalVideoButton.setEnabled(enable);
	}
	
	public void checkLocalVideoButton(boolean check) {
		displayLocalVideoButton.setChecked(check);
	}
}
