/*
 * Shows call statistics as a dialog fragment: it inflates the stats layout as its view, pairs the
 * view with a StatisticsViewController that refreshes it, and ignores orientation changes.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.StatisticsView;

public class StatisticsFragment extends AbstractDialogFragment<StatisticsView> {

    public StatisticsFragment() {
        setStyle(STYLE_NORMAL, R.style.StatisticsDialog);
    }

    @Override
    protected StatisticsView createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return (StatisticsView) inflater.inflate(R.layout.stats, container, false);
    }

    @Override
    protected AbstractViewController<StatisticsView> createViewController() {
        return new StatisticsViewController(getActivity());
    }

    /**
     * Left empty and without a super call, so the base class's orientation handling doesn't run.
     */
    @Override
    protected void setOrientation(final int orientation) {
        // do nothing
    }
}
