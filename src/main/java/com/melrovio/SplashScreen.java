/*
 * Shows a splash layout and then picks the first screen from the saved "online_user" preferences.
 * If an "autoLogin" value exists, a background thread waits about one second and opens MainMenu.
 * If there is none, it waits about three seconds and opens PaysScreen. The thread does the
 * waiting, and it hands each navigation step back to the UI thread. The splash also finishes
 * itself whenever it is paused.
 */
package com.melrovio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    private String autoLogin;
    private SharedPreferences prefs;

    /**
     * autoLogin stays null until PaysScreenChange (or other code writing the same key) has saved a
     * session.
     */
    private void loadSession() {
        try {
            prefs = getSharedPreferences("online_user", MODE_PRIVATE);
        }catch (Exception ignored){
        }
        autoLogin = prefs.getString("autoLogin", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // This flag lets the splash window extend past the screen's normal layout limits,
        // including under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        loadSession();
        Thread timerThread = new Thread() {

            @Override
            public void run() {
                try {
                    // wait() must run while holding the thread's own monitor, or it throws
                    // IllegalMonitorStateException. Here the timed wait works only as a pause.
                    synchronized (this) {
                        if (autoLogin == null) {
                            wait(3000);
                            // The activity switch is posted to the main thread, so startActivity
                            // and finish run there and not on the timer thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(SplashScreen.this, PaysScreen.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                        else {
                            wait(1000);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(SplashScreen.this, MainMenu.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }
                } catch (InterruptedException ignored) {
                }
            }
        };
        timerThread.start();
    }

    /**
     * Finishing on pause keeps the splash from staying in the back stack once anything covers it,
     * including the activity it starts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
