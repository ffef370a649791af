/*
 * Hosts the layout picker shown in the tablet panel. It gives its ScreenSelectionView to the
 * hosting MeetingContainer when the view is created and tells it when the view is destroyed, so
 * the activity can push orientation and layout changes into the picker only while it exists.
 */
package com.calmelio.ctm.android.client.tablet;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.views.ScreenSelectionView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScreenSelectionFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ScreenSelectionView view = (ScreenSelectionView)inflater.inflate(R.layout.tablet_disposition_selector, container, false);
        ((MeetingContainer)getActivity()).onScreenSelectionViewCreated(view);
        
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        ((MeetingContainer)getActivity()).onScreenSelectionViewDestroyed();
    }
    
}
