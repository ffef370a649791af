/*
 * Sets up process-wide state when the application starts and tears it down at termination.
 * onCreate fills preference defaults, builds the display helper behind the static tablet and
 * density checks, and formats a version string from the package version code. It then redirects
 * logs, decodes a shared background bitmap, creates the one MeetingController, and creates a
 * rotation dispatcher that reports back through onRotationChanged. On devices with few cores it
 * switches off two preference flags. Activities reach the controller and the bitmap through the
 * getters, so those are only valid after onCreate and before onTerminate.
 */
package com.calmelio.ctm.android.client;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calmelio.ctm.android.client.events.RotationEventDispatcher;
import com.calmelio.ctm.android.client.events.RotationEventListener;
import com.calmelio.ctm.android.client.util.LogHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.gui.DisplayMetricsHelper;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.util.SystemCPUHelper;

public class MobileApp extends Application implements RotationEventListener {

    private static final String TAG = "MobileApp";
    public static final String USER_AGENT = "Scopia Mobile Android v3.3";

    /**
     * Set once in onCreate from the package info; it stays null if the package lookup throws
     * NameNotFoundException.
     */
    private static String version;
    /**
     * Created in onCreate, so the static isRunningOnTablet and isHighDensity calls need onCreate
     * to have run first.
     */
    private static DisplayMetricsHelper displayMetricsHelper;

    MeetingController meetingController;
    RotationEventDispatcher rotationEventDispatcher;
    Bitmap backgroundBitmap;

    public static String getVersion() {
        return version;
    }

    public static boolean isRunningOnTablet() {
        return displayMetricsHelper.isRunningOnTablet();
    }

    public static boolean isHighDensity() {
        return displayMetricsHelper.isHighDensity();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        super.onCreate();

        final Context context = this.getApplicationContext();

        // Writes the defaults from R.xml.preferences into the preferences file named after the
        // package; the core-count overrides further down write to that same file afterwards, so
        // their values win over these defaults.
        PreferenceManager.setDefaultValues(context, this.getPackageName(), Context.MODE_PRIVATE, R.xml.preferences,
            true);

        displayMetricsHelper = new DisplayMetricsHelper(context);

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            final int versionCode = info.versionCode;
            // The version code packs three numbers: bits 16 and up, bits 8 to 15, and bits 0 to 7.
            // For example, 0x00030201 gives 3, 2 and 1 and so the suffix " (3.2.1)" after
            // versionName.
            final int subv = (versionCode & 0xff00) >> 8;
            final int subsubv = versionCode & 0xff;
            final StringBuilder sb = new StringBuilder();

            sb.append(info.versionName);
            sb.append(" (");
            sb.append((versionCode & 0xffff0000) >> 16);

            if (subv > 0) {
                sb.append(".");
                sb.append(subv);
            }

            if (subsubv > 0) {
                // When the middle part is zero but the last is not, a zero is inserted, so
                // 0x00030005 gives "(3.0.5)" rather than "(3.5)"; when both parts are zero only
                // "(3)" is written.
                if (subv > 0) {
                    sb.append(".");
                    sb.append(subsubv);
                } else {
                    sb.append(".0.");
                    sb.append(subsubv);
                }
            }

            sb.append(")");

            version = sb.toString();
        } catch (final PackageManager.NameNotFoundException e) {
        }

        Log.i(TAG, "start logs redirecting to file");
        final LogHelper logHelper = new LogHelper(this);
        logHelper.redirectLogsToFile();

        // Decoded once here; getBackgroundBitmap hands out this same object to every caller.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_1280x1280);

        // The single controller for the process: getMeetingController returns it and
        // onRotationChanged forwards rotations to it.
        meetingController = new MeetingController(context);
        meetingController.setUserAgent(USER_AGENT);

        try {
            // A failure here leaves rotationEventDispatcher null, which onTerminate skips.
            rotationEventDispatcher = new RotationEventDispatcher(this);
        } catch (final Exception e) {
            Log.e(TAG, "Error while creating rotation event dispatcher", e);
        }

        final SharedPreferences sharedPreferences = this.getSharedPreferences(getApplicationInfo().packageName,
            MODE_PRIVATE);
        SharedPreferences.Editor edit = null;
        final int numOfCpu = SystemCPUHelper.getNumberOfCores();
        Log.i(TAG, "Number of cores: " + numOfCpu);
        // With 2 or 3 cores only enableHighProfile is turned off; with exactly 1 core enableSVC is
        // turned off too; with 4 or more the editor stays null and nothing is written.
        if (numOfCpu < 4) {
            edit = sharedPreferences.edit();
            edit.putBoolean("enableHighProfile", false);
            if (numOfCpu == 1) {
                edit.putBoolean("enableSVC", false);
            }
        }
        if (edit != null) {
            edit.commit();
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        // The dispatcher built in onCreate receives this object as its listener, and the rotation
        // value is passed unchanged to the meeting controller.
        meetingController.setRotation(rotation);
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate");

        // Tears down in the reverse order of creation: the dispatcher is destroyed before the
        // meeting controller that it feeds.
        NotificationHelper.cancelAllNotifications(this);

        // The dispatcher is null when onCreate failed to create it.
        if (rotationEventDispatcher != null) {
            rotationEventDispatcher.destroy();
        }
        rotationEventDispatcher = null;

        meetingController.destroy();
        meetingController = null;

        super.onTerminate();
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public MeetingController getMeetingController() {
        return meetingController;
    }

}
