/*
 * Shows a poster view that reads "no content" until content arrives, and hands slider planes to
 * the plane view group of the hosting activity, which must be a MeetingTabContainer. The view
 * controller is built with this fragment. When the configuration changes, the inherited
 * airPairController decides between putting back the no-content text and refreshing the conference
 * and presentation fragments.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.SliderPlane;
import com.calmelio.ctm.android.call.gui.SliderPlaneHolder;
import com.calmelio.ctm.android.client.views.PosterView;

/**
 * The Class PresentationFragment.
 *
 * The presentation fragment UI. Supports a slider plane.
 */
@TargetApi(11)
public class PresentationFragment extends AbstractFragment<PosterView> implements SliderPlaneHolder
{
    private PosterView posterView;
    private PlaneViewGroup planeViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MeetingTabContainer tabContainer =  (MeetingTabContainer) getActivity();
        // Taken in onCreate, so setSliderPlane only forwards planes after this point.
        planeViewGroup = tabContainer.getPlaneViewGroup();
    }

    @Override
    protected PosterView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        posterView = new PosterView(getActivity());
        posterView.setText(getString(R.string.str_nocontent));
        return posterView;

    }

    @Override
    protected PresentationViewController createViewController()
    {
        return new PresentationViewController(getActivity(),this);
    }

    public void setSliderPlane(SliderPlane plane)
    {
        // Before onCreate, or if the activity has no plane group, the plane is dropped.
        if( planeViewGroup != null)
        {
            planeViewGroup.setPlane(plane);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
       super.onConfigurationChanged(config);
       // Without a connection the poster text is set again; with one, the controller updates the
       // fragments, passing false.
       if (!airPairController.isConnected())
       {
           posterView.setText(getString(R.string.str_nocontent));
       }
       else
       {
           airPairController.updateConferenceAndPresentationFragments(false);
       }
    }
}
