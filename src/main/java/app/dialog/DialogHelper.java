/*
 * Shows short styled toasts and builds a non-cancelable progress dialog from the
 * simple_progress_dialog layout. Both methods take the calling context and keep no state, so one
 * shared instance can serve the whole app.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melrovio.R;

import app.helpers.ViewIds;

public class DialogHelper {
    public void showToast(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        View toast_view = toast.getView();
        // A text toast has no view on Android 11 and later for an app that targets them; it is then
        // shown with the system's colours.
        if (toast_view != null) {
            // When the toast still has a view, its background gets colorPrimary and its message
            // text view gets myWhite.
            toast_view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            ((TextView) toast_view.findViewById(android.R.id.message)).setTextColor(context.getResources().getColor(R.color.myWhite));
        }
        toast.show();
    }
    public AlertDialog createProgressDialog (Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because the view is inflated with a null parent, the layout root's own layout params are
        // dropped and the dialog window decides the size.
        View dialogView = inflater.inflate(R.layout.simple_progress_dialog, null);
        TextView tv_message = dialogView.findViewById(ViewIds.tv_message);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        tv_message.setText(message);

        // Back presses and outside taps will not close it, so the caller must show it and later
        // dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
