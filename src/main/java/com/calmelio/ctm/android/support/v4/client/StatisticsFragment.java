/*
 * Shows the stats layout in a dialog run by a StatisticsViewController on the host activity.
 * onCreateDialog takes the dialog built by the superclass and only adds the statistics title.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.StatisticsViewController;
import com.calmelio.ctm.android.client.views.StatisticsView;
import com.calmelio.oem.orange.client.R;

/**
 * Fragment for statistics dialog.
 */
public class StatisticsFragment extends AbstractDialogFragment<StatisticsView> {

	@Override
	protected AbstractViewController<StatisticsView> createViewController() {
		return new StatisticsViewController(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title is set on the superclass's dialog, so any setup done there is kept.
		dialog.setTitle(R.string.str_statistics);
		return dialog;
	}

	@Override
	protected StatisticsView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (StatisticsView) inflater.inflate(R.layout.stats, container, false);
	}

}
