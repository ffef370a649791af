/*
 * Refreshes the statistics view once a second while the screen is resumed. onResume sets the
 * running flag and draws at once; each refresh reposts itself on the handler; onPause clears the
 * flag and drops the pending refresh.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.calmelio.ctm.android.client.views.StatisticsView;

public class StatisticsViewController extends AbstractViewController<StatisticsView> {

    /**
     * Checked before each refresh, so a run that starts after onPause draws nothing and doesn't
     * repost.
     */
    volatile boolean isRunning;
    
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            updateStats();
        }
    };
    
    /**
     * Bound to the thread that constructs the controller, so refreshes run on that thread.
     */
    private final Handler handler = new Handler();

    public StatisticsViewController(final Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.isRunning = true;
        updateStats();
    }
    
    @Override
    public void onPause() {
        this.isRunning = false;
        this.handler.removeCallbacks(this.refresh);
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        this.handler.removeCallbacks(this.refresh);
        super.onDestroy();
    }

    void updateStats() {
        try {
            if (this.isRunning) {
                this.view.updateStatistics(this.meetingController.getCallDestination(), this.meetingController.getCallStatistics(), this.meetingController.isCallEncrypted());
                this.handler.postDelayed(this.refresh, 1000);
            }
        }
        catch (final Exception e) {
            Log.e("StatisticsViewController", "Error while refreshing statistics", e);
            ///TODO: show error in UI
        }
    }
}
