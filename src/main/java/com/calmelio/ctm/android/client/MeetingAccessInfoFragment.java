/*
 * A dialog fragment with no title that inflates the access info layout and pairs it with a
 * MeetingAccessInfoViewController. On an orientation change it applies the base handling and then,
 * when shown as a dialog, clears the view's top margin.
 */
package com.calmelio.ctm.android.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmelio.ctm.android.client.views.MeetingAccessInfoView;

@SuppressLint("NewApi")
public class MeetingAccessInfoFragment extends AbstractDialogFragment<MeetingAccessInfoView> {

	public MeetingAccessInfoFragment() {
		super();
		setStyle(STYLE_NO_TITLE, R.style.NotificationDialog_Holo);
	}
	
	@Override
	protected AbstractViewController<MeetingAccessInfoView> createViewController() {
		return new MeetingAccessInfoViewController(getActivity());
	}

	@Override
	protected MeetingAccessInfoView createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return (MeetingAccessInfoView)inflater.inflate(R.layout.accessinfo, container, false);
	}

	@Override
	protected void setOrientation(int orientation)
	{
		super.setOrientation(orientation);
		
		if(getDialog() != null)
		{
			// no top margin when shown as a dialog
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.topMargin = 0;
			// Setting the params again makes the view apply the changed margin.
			view.setLayoutParams(params);
		}
	}
}
