package com.melrovio;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: for an app that targets SDK 29 Android gives it a view whose
 * android.R.id.message shows the text (Robolectric's own shadow gives none); from target 30 on it
 * gives none.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        // The branch follows the app's targetSdkVersion, not the SDK level the test runs on.
        if (context.getApplicationInfo().targetSdkVersion < 30) {
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
        }
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
