package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calmelio.ctm.android.client.graphics.BackgroundDrawable;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.meeting.Helper;

/**
 * Entry activity. It shows the server's splash image, as saved by the welcome screen, for a while
 * when the web app URL matches the one cached, otherwise it goes straight to the welcome screen.
 */
public class SplashScreenActivity extends Activity {
    
    private String url;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i("SplashScreenActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // An already running task was brought forward, so this instance finishes instead of
        // starting a second welcome screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish();
            return;
        }

        // on phones, lock the orientation to portrait
        if (!MobileApp.isRunningOnTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final String scheme = getIntent().getScheme(); 
        if (scheme != null) {
            Uri uri = getIntent().getData();
            String data = uri.toString();
            // Strips "scheme:" from the launch URI. For example, with scheme "abc",
            // "abc:host/path" becomes "host/path".
            this.url = data.substring(scheme.length() + 1);
        }

        loadSplashScreen();
    }

    @Override
    protected void onDestroy() {
        Log.i("SplashScreenActivity", "onDestroy");
        super.onDestroy();
    }

    void launchMainActivity() {
        // Once a touch or the delay has opened the welcome screen, the other one does nothing.
        if (isFinishing()) {
            return;
        }
        final Intent launchIntent = CompatibilityHelper.createWelcomeScreenActivityIntent(getApplicationContext());
        if (this.url != null && this.url.length() > 0) {
            launchIntent.putExtra("URL", this.url);
        }
        startActivity(launchIntent);
        finish();
    }

    void loadSplashScreen() {

        final SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        String selectedWebApp = preferences.getString("webApp", "scopia");

        String currentWebappURL;
        if (this.url == null) {
            currentWebappURL = preferences.getString("webappURL", "");
            currentWebappURL = Helper.buildWebAppURL(currentWebappURL, selectedWebApp, preferences.getBoolean("preferHTTPS", false));
        }
        else {
            // A URL from the launch intent ignores the stored HTTPS preference.
            currentWebappURL = Helper.buildWebAppURL(this.url, selectedWebApp, false);
        }

        // The splash is shown only when a non-empty URL matches the cached splash URL.
        if (currentWebappURL.length() > 0 && currentWebappURL.equals(preferences.getString("cachedSplashURL", ""))) {
            try {
                // The image that WelcomeScreenViewController saved for this device and orientation;
                // the bundled one when it can't be read.
                String fileName = WelcomeScreenViewController.SPLASH_IMAGE;
                if (MobileApp.isRunningOnTablet()) {
                    fileName = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            ? WelcomeScreenViewController.PORTRAIT_HD_TABLET_SPLASH_IMAGE : WelcomeScreenViewController.HD_TABLET_SPLASH_IMAGE;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(getFileStreamPath(fileName).getPath());
                if (bitmap == null && MobileApp.isRunningOnTablet()) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.splash_tablet);
                }
                else if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.splash);
                }
                final BackgroundDrawable background = new BackgroundDrawable(bitmap);
                background.setScaleAspectFitWidth(true);
                setContentView(R.layout.splash);
                final View splashView = findViewById(R.id.splashView);
                // setContentView must come first, so that splashView exists.
                splashView.setBackgroundDrawable(background);
                
                // lets the splash screen be displayed for 2 seconds
                splashView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchMainActivity();
                    }
                }, 2000L);
            }
            catch (final Exception e) {
                Log.e("SplashScreenActivity", "Could not open file with splash screen image", e);
                // On any failure to show the splash, it moves on at once instead of staying on a
                // blank screen.
                launchMainActivity();
            }
        }
        else {
            launchMainActivity();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching skips the delay. The delayed runnable may still fire afterwards, but
            // launchMainActivity then does nothing.
            launchMainActivity();
        }
        return true;
    }
}
