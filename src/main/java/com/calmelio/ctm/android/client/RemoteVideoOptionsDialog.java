/*
 * Builds an overlay of remote-video controls for a call: a pause toggle, a self-see toggle, and a
 * horizontal row of layout geometry buttons headed by an automatic one. Every user action first
 * refreshes the overlay's activity timestamp. Layout and self-see changes then pass a moderator
 * check when the meeting requires it, update the button selection at once, and run the server call
 * on a managed background task that puts the selection back and shows the error if it fails. All
 * handlers read the shared controller field, which onStop clears after cancelling pending tasks.
 */
package com.calmelio.ctm.android.client;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IVideoLayout;
import com.calmelio.ctm.android.meeting.MeetingController;

public class RemoteVideoOptionsDialog extends AbstractOverlayDialog {

    /**
     * Holds the automatic button at index 0, then one button for each geometry that got a button,
     * with no null slots. processChangeLayout loops over every entry, so it depends on that.
     */
    Button[] videoGeometryButtons;
    Button selfSeeButton, pauseButton;
    MeetingController meetingController;
    HorizontalScrollView geometryListView;

    public RemoteVideoOptionsDialog(final Context context, final MeetingController meetingController, boolean enableAllGeometries) {
        super(context);
        setContentView(R.layout.remote_video_options);

        this.meetingController = meetingController;

        this.pauseButton = (Button) this.findViewById(R.id.pauseButton);
        // Selected means remote video is paused, because toggleVideo pauses when passed true.
        this.pauseButton.setSelected(this.meetingController.isRemoteVideoPaused());
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes the inverse of the current state, so an unselected button pauses and a
                // selected one resumes.
                toggleVideo(!v.isSelected());
            }
        });

        this.selfSeeButton = (Button) this.findViewById(R.id.selfSeeButton);
        IVideoLayout layout = meetingController.getCallVideoLayout();
        // With no layout, or a layout that can't turn self-see off, the button stays disabled and
        // gets no click listener.
        if (layout == null || !layout.isNoSelfSeeAvailable()) {
            this.selfSeeButton.setEnabled(false);
        }
        else {
            // Selected means self-see is shown, the opposite of isNoSelfSeeOn.
            this.selfSeeButton.setSelected(!layout.isNoSelfSeeOn());
            this.selfSeeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    toggleSelfSee(!view.isSelected());
                }
            });
        }

        this.geometryListView = (HorizontalScrollView)findViewById(R.id.videoGeometryListView);
        this.geometryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                updateLastActivityTS();
                // Returning false lets the scroll view still handle the gesture; the listener only
                // records activity.
                return false;
            }
        });

        // link the button to automatic geometry
        final Button buttonAutomaticGeometry = (Button) findViewById(R.id.videoGeometryAutomatic);
        buttonAutomaticGeometry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A null geometry requests the automatic layout.
                changeLayout(view, null);
            }
        });

        // create a button for each supported geometry
        final LinearLayout videoGeometryList = (LinearLayout) findViewById(R.id.videoGeometryList);
        videoGeometryList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                updateLastActivityTS();
                return false;
            }
        });

        boolean allDynamic = false;
        // The layout is read again and may be null here too; in that case only the automatic
        // button is kept.
        layout = this.meetingController.getCallVideoLayout();
        if (layout != null) {
            allDynamic = layout.isDynamic();
            if (allDynamic) {
                // In dynamic mode the automatic button starts selected, and the !allDynamic test
                // below keeps every geometry button unselected.
                buttonAutomaticGeometry.setSelected(true);
            }
            final String[] geometries = layout.getGeometries();
            if (geometries != null) {
                final String currentGeometry = layout.getCurrentGeometry();
                // Sized for the case where every geometry gets a button; unused tail slots are
                // trimmed after the loop.
                final Button[] buttons = new Button[1 + geometries.length];
                buttons[0] = buttonAutomaticGeometry;
                int i = 0, nbGeometries = 0;
                for (i = 0; i < geometries.length; ++i) {
                    // Unless all geometries are enabled, numeric values above 160 get no button. A
                    // value that isn't an integer is logged, and the catch falls through, so it
                    // still gets a button.
                    if (!enableAllGeometries) {
                        try {
                            int geometry = Integer.parseInt(geometries[i]);
                            if (geometry > 160) {
                                continue;
                            }
                        }
                        catch (Throwable t) {
                            Log.e("RemoteVideoOptionsDialog", "Error while parsing layout geometry", t);
                        }
                    }
                    // A geometry starts selected only when it equals the current one and the
                    // layout is not dynamic.
                    final Button button = createGeometryButton(videoGeometryList, geometries[i], !allDynamic && geometries[i].equals(currentGeometry));
                    if (button != null) {
                        // Pre-increment keeps slot 0 for the automatic button.
                        buttons[++nbGeometries] = button;
                        videoGeometryList.addView(button);
                    }
                }
                // Example: 5 geometries, 2 skipped by the filter and 1 with no drawable, give
                // nbGeometries 2 and a 3-slot array holding the automatic button and the two
                // created ones.
                if (nbGeometries == geometries.length) {
                    this.videoGeometryButtons = buttons;
                }
                else {
                    this.videoGeometryButtons = new Button[nbGeometries + 1];
                    System.arraycopy(buttons, 0, this.videoGeometryButtons, 0, this.videoGeometryButtons.length);
                }
            }
        }
        // Reached when there is no layout or it lists no geometries.
        if (this.videoGeometryButtons == null) {
            this.videoGeometryButtons = new Button[] { buttonAutomaticGeometry };
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After the constructor the array holds at least the automatic button. That button takes
        // focus, and its parents are asked to scroll it into view, so the row opens at its head.
        if (this.videoGeometryButtons.length > 0) {
            final Button firstGeometryButton = this.videoGeometryButtons[0];
            firstGeometryButton.setFocusableInTouchMode(true);
            firstGeometryButton.requestFocus();
            Rect buttonOnScreen = new Rect();
            firstGeometryButton.getDrawingRect(buttonOnScreen);
            firstGeometryButton.requestRectangleOnScreen(buttonOnScreen, true);
        }
    }

    @Override
    protected void onStop() {
        // Tasks registered with this dialog are cancelled before the controller reference they
        // read is cleared.
        AsyncTaskHelper.cancelTasks(this);
        this.meetingController = null;
        super.onStop();
    }

    void changeLayout(final View view, final String geometry) {
        // update last activity TS
        updateLastActivityTS();
        // When the meeting requires moderation, the change waits for ModeratorHelper. A cancel
        // leaves the selection untouched, because nothing has changed yet.
        if (mustModerateToManageLayout()) {
            ModeratorHelper.ensureModerator(context, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
                @Override
                public void onModeratorActionCanceled() {
                }
                
                @Override
                public void onModeratorActionAllowed() {
                    processChangeLayout(view, geometry);
                }
            });
        }
        else {
            processChangeLayout(view, geometry);
        }
    }
    
    /**
     * Selects the clicked button at once and sends the change in the background, so the row reacts
     * before the server answers.
     */
    void processChangeLayout(final View view, final String geometry) {
        // unselect all else select the new one
        Button selectedButton = null;
        // Remembers the button that was selected before the click (the last one, if several were)
        // and selects only the clicked view, which is always one of these buttons.
        for (Button button : this.videoGeometryButtons) {
            if (button.isSelected()) {
                selectedButton = button;
            }
            button.setSelected(button == view);
        }
        final Button oldButton = selectedButton;

        // call the server to make the change
        new AsyncTaskHelper.ManagedTask<String, Void, Throwable>(this) {
            @Override
            protected Throwable doTaskInBackground(final String... params) {
                try {
                    // params[0] is the geometry given to execute, or null for automatic.
                    meetingController.changeMyLayout(params[0]);
                }
                catch (final Throwable t) {
                    return t;
                }
                return null;
            }
            
            @Override
            protected void onResult(final Throwable result) {
                if (result != null) {
                    Log.e("RemoteVideoOptionsDialog", "Error while changing layout geometry", result);
                    ErrorHelper.showError(context, result);
                    // The error is always logged and shown, but the old selection is restored only
                    // while isRunning holds.
                    if (isRunning) {
                        view.setSelected(false);
                        if (oldButton != null) {
                            oldButton.setSelected(true);
                        }
                    }
                }
            };
        }.execute(geometry);
    }
    
    /**
     * Flips the button first and sets it back if the server call fails.
     */
    void processSelfSeeToggle(final boolean enable) {
        // notify the UI
        this.selfSeeButton.setSelected(enable);
        
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {
            @Override
            protected Throwable doTaskInBackground(final Void... params) {
                try {
                    if (enable) {
                        meetingController.enableSelfSee();
                    }
                    else {
                        meetingController.disableSelfSee();
                    }
                }
                catch (final Throwable t) {
                    return t;
                }
                return null;
            }

            @Override
            protected void onResult(final Throwable result) {
                if (result != null) {
                    selfSeeButton.setSelected(!enable);
                    Log.e("RemoteVideoOptionsDialog", "Error while toggling self-see mode", result);
                    ErrorHelper.showError(context, result);
                }
            }
        }.execute();
    }

    /**
     * Uses the same moderator gate as changeLayout; enable is the inverse of the button's current
     * state.
     */
    void toggleSelfSee(final boolean enable) {
        // update last activity TS
        updateLastActivityTS();

        if (mustModerateToManageLayout()) {
            ModeratorHelper.ensureModerator(context, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
                @Override
                public void onModeratorActionCanceled() {
                }
                
                @Override
                public void onModeratorActionAllowed() {
                    processSelfSeeToggle(enable);
                }
            });
        }
        else {
            processSelfSeeToggle(enable);
        }
    }

    /**
     * Unlike the other actions, this calls the controller on the calling thread with no moderator
     * check. Passing true pauses and selects the button.
     */
    void toggleVideo(final boolean enable) {
        // update last activity TS
        updateLastActivityTS();
        this.pauseButton.setSelected(enable);
        try {
            if (enable) {
                this.meetingController.pauseRemoteVideo();
            }
            else {
                this.meetingController.resumeRemoteVideo();
            }
        }
        catch (final Throwable t) {
            // Puts the button back to its previous state when the call throws.
            this.pauseButton.setSelected(!enable);
            if (enable) {
                Log.e("RemoteVideoOptionsDialog", "Error while pausing remote video", t);
            }
            else {
                Log.e("RemoteVideoOptionsDialog", "Error while resuming remote video", t);
            }
            ErrorHelper.showError(context, t);
        }
    }

    /**
     * The top drawable is the R.drawable field named geometry_ plus the geometry string, read by
     * reflection, so geometry "9" needs a field geometry_9. A missing field throws; the error is
     * logged and null is returned, so the caller skips that geometry.
     */
    private Button createGeometryButton(final ViewGroup videoGeometryList, final String geometry, final boolean selected) {
        final String drawableName = "geometry_" + geometry;
        try {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Button button = (Button)inflater.inflate(R.layout.geometry_button, videoGeometryList, false);
            button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.class.getField(drawableName).getInt(null), 0, 0);
            if (selected) {
                button.setSelected(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    changeLayout(v, geometry);
                }
            });
            return button;
        }
        catch (final Throwable t) {
            Log.e("RemoteVideoOptionsDialog", "Error while creating button for geometry " + geometry, t);
        }
        return null;
    }

    private boolean mustModerateToManageLayout() {
        IMeeting meeting = this.meetingController.getMeeting();
        // With no meeting, no moderation is required.
        return meeting != null && meeting.mustModerateToManageLayout();
    }
}
