/*
 * Static helpers around the signed-in Personnel held in Session: loading it from shared
 * preferences, mapping its country to a dial code or flag, saving a bitmap to the shared Pictures
 * collection, and sending a push message to another user. loadPersonnel must run before
 * sendNotification and setFlagImage, which dereference Session.user.
 */
package com.melrovio.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.melrovio.R;
import com.melrovio.model.Personnel;
import com.melrovio.notification.FcmApi;
import com.melrovio.notification.PushPayload;
import com.melrovio.notification.RetrofitClient;
import com.melrovio.notification.StatusResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {
    /**
     * Maps the three country keys to dial prefixes, e.g. "Benin" gives "+229"; any other value,
     * including null, gives null because equals is called on the literal.
     */
    public static String getPhoneCode(String pays){
        if ("Togo".equals(pays)){
            return "+228";
        } else if ("Benin".equals(pays)){
            return "+229";
        } else if ("CoteDivoire".equals(pays)){
            return "+225";
        }
        return null;
    }

    public static void loadPersonnel(Context context){
        // Each missing key yields null, so an empty store produces a Personnel with all seven
        // fields null rather than a null user.
        SharedPreferences sharedPref = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);

        String nom = sharedPref.getString("nom", null);
        String phone = sharedPref.getString("phone", null);
        String pays = sharedPref.getString("pays", null);
        String nomCode = sharedPref.getString("nomCode", null);
        String code = sharedPref.getString("code", null);

        String payement = sharedPref.getString("payement", null);

        String origin = sharedPref.getString("origin", null);

        Personnel personnel = new Personnel();

        personnel.setNom(nom);
        personnel.setPhone(phone);
        personnel.setPays(pays);
        personnel.setNomCode(nomCode);
        personnel.setCode(code);

        personnel.setPayement(payement);

        personnel.setOrigin(origin);

        // Replaces any previous user; call again after the preferences change.
        Session.user = personnel;
    }


    public static Uri saveBitmapToGallery(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Bitmap.CompressFormat format, @NonNull String displayName) throws IOException {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is a MediaStore column from API 29 on, placing the image under Pictures in
        // shared storage.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        final ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");
            // try-with-resources closes the stream before the uri is returned, so the written data
            // is complete when the caller gets it.
            try (final OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null)
                    throw new IOException("Failed to open output stream.");
                // Quality 95 affects lossy formats only; compress returns false on failure, which
                // becomes an IOException.
                if (!bitmap.compress(format, 95, stream))
                    throw new IOException("Failed to save bitmap.");
            }
            return uri;
        }
        catch (IOException e) {
            // uri is non-null only if the insert succeeded, so a failed insert leaves nothing to
            // remove.
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }
            throw e;
        }
    }


    /**
     * Returns at once; the token lookup and the push request both finish later on callbacks.
     */
    public static void sendNotification(final String reciever, final String type, final String role, final String target, final String title, final String message){

        FcmApi api = RetrofitClient.getClient("https://fcm.googleapis.com/").create(FcmApi.class);

        // The token is read from <country>/Token/Users/<reciever>, where the country is the
        // sender's, taken from Session.user.
        FirebaseFirestore.getInstance().collection(Session.user.getPays()).document("Token").collection("Users").document(reciever).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                String toKey = documentSnapshot.getString("token");

                // A missing document or a missing token field gives null, and no push is sent.
                if (toKey != null){
                    // The six values go into one string map that PushPayload pairs with the
                    // recipient token.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("title", title);
                    params.put("type", type);
                    params.put("target", target);
                    params.put("message", message);
                    params.put("role", role);
                    params.put("reciever", reciever);

                    final PushPayload payload = new PushPayload(toKey, params);

                    api.sendPush(payload).enqueue(new Callback<StatusResult>() {
                        @Override
                        public void onFailure(Call<StatusResult> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<StatusResult> call, Response<StatusResult> response) {
                            if (response.code() == 200){
                                int value = response.body().value;
                            }
                        }
                    });

                }
            }
        });
    }

    public static void setFlagImage(ImageView flagImage){
        // pays must be non-null, since a switch on a null String throws; an unknown country leaves
        // the image unchanged.
        String pays = Session.user.getPays();
        switch (pays){
            case "Togo":
                flagImage.setImageResource(R.drawable.ic_togo);
                break;

            case "Benin":
                flagImage.setImageResource(R.drawable.ic_benin);
                break;

            case "CoteDivoire":
                flagImage.setImageResource(R.drawable.ic_cote);
                break;
        }
    }
}
