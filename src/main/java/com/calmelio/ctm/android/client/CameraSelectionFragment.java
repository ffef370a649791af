/*
 * Camera panel fragment that copies the meeting controller's camera state into a
 * CameraSelectionView and sends the view's clicks back to the controller. The controller is
 * fetched in onCreate, so it exists before onCreateView hides the buttons of cameras the device
 * lacks and registers this fragment as listener. updateView then mirrors the selected camera and
 * the local video visibility after every resume and every camera click.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.views.CameraSelectionView;
import com.calmelio.ctm.android.meeting.MeetingController;

/**
 * Camera panel: picks the front, back or no camera and shows or hides the local video.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraSelectionFragment extends Fragment implements CameraSelectionView.Listener
{
    private MeetingController meetingController;
    private CameraSelectionView view;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        meetingController = ((MobileApp) getActivity().getApplication()).getMeetingController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = (CameraSelectionView) inflater.inflate(R.layout.camera_selection, container, false);
        view.init();
        // Each VideoCamera value the controller reports as missing loses its button; the others
        // stay as inflated.
        for (VideoCamera camera : VideoCamera.values())
        {
            if (!meetingController.hasVideoCamera(camera))
            {
                view.hideCameraButton(camera);
            }
        }
        // Set once the buttons are hidden; clicks then arrive in onCameraButtonClicked and
        // onHideLocalVideoToggled.
        view.setListener(this);

        return view;
    }

    /**
     * The panel is hidden and shown again with onPause and onResume called by hand, so the state
     * is refreshed here.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        updateView();
    }

    @Override
    public void onCameraButtonClicked(VideoCamera videoCamera)
    {
        // The controller is changed first, so updateView reads the new selection back from it
        // rather than from the click.
        meetingController.useVideoCamera(videoCamera);
        updateView();
        // The camera menu icon follows the selected camera.
        CompatibilityHelper.invalidateOptionsMenu(getActivity());
    }

    @Override
    public void onHideLocalVideoToggled(boolean hide)
    {
        // Only the controller is told; the toggle already shows the new state, and the next
        // updateView reads it back.
        meetingController.setLocalVideoHidden(hide);
    }

    private void updateView()
    {
        // A null camera means none is selected; the local video button is then disabled, while its
        // checked state still follows the hidden flag.
        VideoCamera camera = meetingController.selectedVideoCamera();
        view.selectCameraButton(camera);
        view.enableLocalVideoButton(camera != null);
        view.checkLocalVideoButton(!meetingController.isLocalVideoHidden());
    }
}
