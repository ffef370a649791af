/*
 * Handles knock-on-door requests for a meeting. Registered as a listener on the meeting
 * controller, it asks moderators whether to admit each knocker through a three-button dialog
 * tagged with the knocker ID. Each knock starts a refusal timer kept per knocker. Admitting or
 * refusing cancels that timer, sends the matching request to the server in a background task and
 * closes the dialog. A stopped knock cancels the timer and closes the dialog without sending any
 * request. onDestroy must be called to drop the pending timers and the listener registration.
 */
package com.calmelio.ctm.android.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.views.TripleButtonDialogView;
import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.http.HTTPConnectionHandler;
import com.calmelio.ctm.android.kod.KoDEventListener;
import com.calmelio.ctm.android.kod.http.KoDAdmitKnockerRequest;
import com.calmelio.ctm.android.kod.http.KoDRefuseKnockerRequest;
import com.calmelio.ctm.android.meeting.MeetingController;

public class KoDController implements KoDEventListener {
    
    /**
     * Delay in milliseconds, 30 seconds, before an unanswered knock is refused automatically.
     */
    public static final long DELAY_TIMEOUT = 30000;
    
    private static final String TAG = "KoD";
    /**
     * {@link HTTPConnectionHandler} is used to connect to the SDS server and perform the KoD operations.
     */
    private final HTTPConnectionHandler sdsConnectionHandler;
    private final MeetingController meetingController;
    private final Activity context;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds this
     * controller; the automatic refusals run on that thread.
     */
    private final Handler timeoutHandler;
    /**
     * The pending automatic refusal of each knocker, removed once the knock is answered or ends.
     */
    private final Map<String, Runnable> timeouts = new HashMap<String, Runnable>();
    
    public KoDController(final Activity context, final MeetingController meetingController) {
        this.meetingController = meetingController;
        // From here on, onKoDStarted and onKoDStopped are called for this meeting until onDestroy
        // removes the listener.
        this.meetingController.addKoDEventListener(this);
        this.context = context;
        // The meeting controller's own HTTP API handler, reused for the admit and refuse requests.
        sdsConnectionHandler = this.meetingController.getHTTPAPIHandler();
        this.timeoutHandler = new Handler();
    }
    
    public void onDestroy() {
        // Passing null removes every pending callback and message of this handler, so no automatic
        // refusal fires after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        meetingController.removeKoDEventListener(this);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onKoDStarted(final String knockerID, final String name) {
        // Users without moderation rights get no dialog and no timer; the knock is only logged.
        if (meetingController.getPolicies().canModerate()) {
            
            final Runnable onAdmit = new Runnable() {
                @Override
                public void run() {
                    // Takes this knocker's pending refusal out of the map and cancels it, so the
                    // timer cannot later refuse someone already admitted.
                    timeoutHandler.removeCallbacks(timeouts.remove(knockerID));
                    admit(knockerID);
                    dismissDialog(knockerID);
                }
            };
            final Runnable onRefuse = new Runnable() {
                @Override
                public void run() {
                    // When this runs from the timer, the map entry is this same runnable, so
                    // removing and cancelling it does no harm and the knock ends exactly like a
                    // manual refusal.
                    timeoutHandler.removeCallbacks(timeouts.remove(knockerID));
                    refuse(knockerID);
                    dismissDialog(knockerID);
                }
            };
            // refuse by default
            this.timeoutHandler.postDelayed(onRefuse, DELAY_TIMEOUT);
            // Kept under the knocker ID so that admit, refuse and onKoDStopped can cancel this
            // timer.
            timeouts.put(knockerID, onRefuse);
            
            // Support-library activities get the support dialog fragment; any other activity uses
            // the platform fragment manager through KnockDialogFragment. Both are shown with the
            // knocker ID as the tag that dismissDialog later looks up.
            if (context instanceof FragmentActivity) {
                // create a dialog fragment
                new com.calmelio.ctm.android.support.v4.client.TripleButtonDialogFragment() {
                    @Override
                    public void initDialogView(final com.calmelio.ctm.android.support.v4.client.TripleButtonDialogFragment d, final TripleButtonDialogView dv) {
                        dv.setTitle(context.getString(R.string.str_KOD_AllowUserToJoin, name));
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON1, R.string.str_KOD_Admit, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                onAdmit.run();
                            }
                        });
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON2, R.string.str_KOD_Refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                onRefuse.run();
                            }
                        });
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON3, R.string.str_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Cancel only closes the dialog and leaves the refusal timer
                                // posted, so the knocker is still refused when the delay ends
                                // unless the knock stops first.
                                d.dismiss();
                            }
                        });
                    }
                }.show(((FragmentActivity) context).getSupportFragmentManager(), knockerID);
            } else {
                // create a dialog fragment
                final TripleButtonDialogFragment content = new TripleButtonDialogFragment() {
                    @Override
                    public void initDialogView(final TripleButtonDialogFragment d, final TripleButtonDialogView dv) {
                        dv.setTitle(context.getString(R.string.str_KOD_AllowUserToJoin, name));
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON1, R.string.str_KOD_Admit, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                onAdmit.run();
                            }
                        });
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON2, R.string.str_KOD_Refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                onRefuse.run();
                            }
                        });
                        dv.setButton(TripleButtonDialogView.ButtonType.BUTTON3, R.string.str_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                d.dismiss();
                            }
                        });
                    }
                };
                final KnockDialogFragment dialog = new KnockDialogFragment();
                // Assigned before show, so the buttons can be set up from it when the dialog
                // builds its view.
                dialog.content = content;
                dialog.show(context.getFragmentManager(), knockerID);
            }
        } else {
            Log.d(TAG, "User can't modarate KoD cause he is not authorized");
        }
    }
    
    @Override
    public void onKoDStopped(final String knockerID) {
        // dismiss the dialog when stop knock-on-door was called
        timeoutHandler.removeCallbacks(timeouts.remove(knockerID));
        // Cancels any pending refusal without sending a request; if the dialog is already gone,
        // dismissDialog only logs a warning.
        dismissDialog(knockerID);
    }
    
    private void admit(final String knockerID) {
        // Runs as a managed background task; onResult does nothing, so the outcome appears only in
        // the log.
        new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {
            @Override
            protected void onResult(final Void result) {
            }
            
            @Override
            protected Void doTaskInBackground(final Void... params) {
                try {
                    // create admit request
                    final KoDAdmitKnockerRequest request = new KoDAdmitKnockerRequest(meetingController.getMeeting().getMeetingID(), knockerID);
                    
                    // send the request to the server via http communication
                    final AbstractXMLResponse response = sdsConnectionHandler.sendRequest(request);
                    logResponse(response);
                } catch (final Exception e) {
                    // Failures are printed and swallowed; no error is shown to the user.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
    
    /**
     * Mirrors admit, but sends a refuse request; errors are likewise only printed.
     */
    private void refuse(final String knockerID) {
        new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {
            @Override
            protected void onResult(final Void result) {
            }
            
            @Override
            protected Void doTaskInBackground(final Void... params) {
                try {
                    // create refuse request
                    final KoDRefuseKnockerRequest request = new KoDRefuseKnockerRequest(meetingController.getMeeting().getMeetingID(), knockerID);
                    
                    // send the request to the server via http communication
                    final AbstractXMLResponse response = sdsConnectionHandler.sendRequest(request);
                    logResponse(response);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
    
    // dismiss dialog
    @SuppressLint("NewApi")
    private void dismissDialog(final String knockerID) {
        // Looks the dialog up by the knocker ID tag in the same kind of fragment manager that
        // onKoDStarted used for this activity type.
        if (context instanceof FragmentActivity) {
            final DialogFragment dialogFragment = (DialogFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(knockerID);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            } else {
                // Reached when the dialog was already closed, for example after Cancel followed by
                // the timeout.
                Log.w(TAG, "dismissed dialog has not found, knockerID: " + knockerID);
            }
        } else {
            final android.app.DialogFragment dialogFragment = (android.app.DialogFragment) context.getFragmentManager().findFragmentByTag(knockerID);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            } else {
                Log.w(TAG, "dismissed dialog has not found, knockerID: " + knockerID);
            }
        }
    }
    
    /**
     * The platform's fragment manager shows only public static fragment classes, so the
     * anonymous dialog above lends its buttons to this one.
     */
    public static class KnockDialogFragment extends TripleButtonDialogFragment {
        /**
         * Must be set before the dialog builds its view, because initDialogView calls straight
         * into it.
         */
        TripleButtonDialogFragment content;

        @Override
        public void initDialogView(final TripleButtonDialogFragment tripleButtonDialog, final TripleButtonDialogView tripleButtonDialogView) {
            content.initDialogView(tripleButtonDialog, tripleButtonDialogView);
        }
    }

    private void logResponse(final AbstractXMLResponse response) {
        // Logs the response class name and XML status, adding the error message only when the
        // request did not succeed.
        Log.d(TAG, response.getClass().getSimpleName() + " status: " + response.getXMLStatusCode() + (!response.hasSucceeded() ? ". " + response.getErrorMessage() : ""));
    }
    
}
