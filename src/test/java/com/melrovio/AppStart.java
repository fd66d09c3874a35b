/*
 * Runs the app from its first screen inside Robolectric, outside any device. loadSampleData writes
 * the JSON sample into FirebaseAuth claims and Firestore documents before SplashScreen starts.
 * After the splash delay, start follows the intent the splash fired, builds that activity with the
 * same intent, and prints all of its visible text depth-first. It then draws the activity at
 * 720x1280 and saves the result as a PNG named after the screen class.
 */
package com.melrovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: does the host's part of launching the app. Loads stubs/sample-data.json into the
 * stand-ins, launches SplashScreen, lets the splash delay pass, then prints the screen that shows
 * and saves its picture to target/screens. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        loadSampleData();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The wait has to outlast the splash delay; idling the main looper afterwards runs the
        // tasks that are now due.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        // The splash must have started an activity by now; otherwise next is null and the next
        // line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The same intent is passed in, so the activity receives whatever extras the splash put in
        // it.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("  " + text);

        // The size is forced so the picture always has the same dimensions, whatever size
        // Robolectric gives the window.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + screen.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Walks the views depth-first, in child order. A view that is not VISIBLE is skipped together
     * with all of its children, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Writes every document and custom claim of the sample data through the stand-ins' API. */
    static void loadSampleData() throws Exception {
        // The path is relative to the working directory, so the test has to run from the project
        // root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
        JSONObject claims = data.getJSONObject("claims");
        // Claims are keyed by uid, and each uid's object becomes that user's claim map.
        for (Iterator<String> uids = claims.keys(); uids.hasNext(); ) {
            String uid = uids.next();
            FirebaseAuth.setCustomUserClaims(uid, toMap(claims.getJSONObject(uid)));
        }
        JSONObject documents = data.getJSONObject("documents");
        for (Iterator<String> paths = documents.keys(); paths.hasNext(); ) {
            String path = paths.next();
            // Paths alternate collection and document names. For "Togo/Distributeur/List/<uid>",
            // the code uses collection Togo, document Distributeur, collection List and document
            // <uid>, so every path needs an even number of segments.
            String[] parts = path.split("/");
            CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
            for (int i = 1; i < parts.length - 1; i += 2) collection = collection.document(parts[i]).collection(parts[i + 1]);
            // The write result is not awaited, so the documents are read later, after the main
            // looper has been idled.
            collection.document(parts[parts.length - 1]).set(toMap(documents.getJSONObject(path)));
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        // JSONObject.NULL becomes a real null so the stored field is null rather than a JSON
        // marker object.
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        // Strings, booleans and numbers are passed through as org.json parsed them, so whole
        // numbers stay Integer or Long.
        return value;
    }
}
