/*
 * A dialog fragment with no title bar, styled as an overlay, that inflates the keypad layout and
 * pairs it with a KeypadViewController. It keeps the same layout in every orientation.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.KeypadView;

public class KeypadFragment extends AbstractDialogFragment<KeypadView> {
	
	public KeypadFragment() {
		super();
		setStyle(STYLE_NO_TITLE, R.style.OverlayDialog);
	}

	@Override
	protected KeypadView createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the returned view is not yet added to the container.
		return (KeypadView)inflater.inflate(R.layout.keypad, container, false);
	}

	@Override
	protected AbstractViewController<KeypadView> createViewController() {
		return new KeypadViewController(getActivity());
	}
	
	@Override
	protected void setOrientation(int orientation)
	{
		// There is no need for orientation change in terms of layout.
	}
	
}
