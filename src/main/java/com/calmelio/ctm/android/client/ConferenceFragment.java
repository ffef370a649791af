/*
 * Conference tab fragment that shows a no-video poster and creates a ConferenceViewController,
 * which hands its video plane back through setVideoPlane. The plane is drawn in a PlaneViewGroup
 * owned by the hosting activity and fetched in onCreate, so the activity must implement
 * MeetingTabContainer.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.VideoPlane;
import com.calmelio.ctm.android.call.gui.VideoPlaneHolder;
import com.calmelio.ctm.android.client.views.PosterView;

/**
 * The Class ConferenceFragment.
 *
 * The conference fragment UI. Supports a video plane.
 */
@TargetApi(11)
public class ConferenceFragment extends AbstractFragment<PosterView> implements VideoPlaneHolder
{
    private PlaneViewGroup planeViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MeetingTabContainer tabContainer = (MeetingTabContainer) getActivity();
        planeViewGroup = tabContainer.getPlaneViewGroup();
    }

    @Override
    protected PosterView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PosterView posterView = new PosterView(getActivity());
        posterView.setText(getString(R.string.str_novideo));
        return posterView;
    }

    @Override
    protected ConferenceViewController createViewController()
    {
        return new ConferenceViewController(getActivity(), this);
    }

    /**
     * Called with a plane when the controller resumes and with null when it pauses; ignored when
     * the activity supplied no group.
     */
    public void setVideoPlane(VideoPlane plane)
    {
        if (planeViewGroup != null)
        {
            planeViewGroup.setPlane(plane);
        }
    }
}
