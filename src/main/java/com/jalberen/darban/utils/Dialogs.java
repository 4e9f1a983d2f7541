/*
 * Builds and shows the app's dialogs, one per static call on the calling Activity. Three bottom
 * sheets show a title and a message with caller-chosen gravity and cannot be cancelled; two
 * restart at SplashActivity and finish the caller, the third only closes. pinShowDialog shows a
 * pairing code with copy and share actions, while pairingDialog sends an entered code through
 * Esp8266ApiClient, writes the returned tokens into the first saved Device row, and moves on to
 * MainActivity. No state is kept between calls; each call inflates fresh views.
 */
package com.jalberen.darban.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.jalberen.darban.Esp8266ApiClient;
import com.jalberen.darban.MainActivity;
import com.jalberen.darban.R;
import com.jalberen.darban.SplashActivity;
import com.jalberen.darban.models.PairingResponse;
import com.jalberen.darban.tables.Device;

import java.util.List;

public class Dialogs {


    /**
     * Non-cancelable sheet whose only button restarts at SplashActivity and finishes the caller;
     * textAlign is a Gravity value for the message.
     */
    public static void wifiOffError(Activity activity, String messageTitle, String message, int textAlign) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        // Back press and outside taps are ignored, so the button is the only way out.
        bottomSheetDialog.setCancelable(false);
        // Inflate the bottom sheet layout
        View bottomSheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_error_wifi_off, null);
        bottomSheetView.setBackgroundResource(R.drawable.rounded_top_corners);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Find views and set click listener
        Button bottomSheetButton = bottomSheetView.findViewById(R.id.buttonBottomSheetWifi);
        TextView messageTitleTextView = bottomSheetView.findViewById(R.id.messageTitleBottomSheetWifi);
        TextView messageDescTextView = bottomSheetView.findViewById(R.id.messageDescBottomSheetWifi);
        messageTitleTextView.setText(messageTitle);
        messageDescTextView.setText(message);
        // setGravity takes Gravity flags, for example Gravity.CENTER or Gravity.RIGHT.
        messageDescTextView.setGravity(textAlign);
        bottomSheetButton.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
        });

        // Show the bottom sheet dialog
        bottomSheetDialog.show();

    }
    /**
     * The only sheet here whose button just dismisses, leaving the caller running.
     */
    public static void messageBottomsheet(Activity activity, String messageTitle, String message, int textAlign) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setCancelable(false);
        // Inflate the bottom sheet layout
        View bottomSheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        bottomSheetView.setBackgroundResource(R.drawable.rounded_top_corners);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Find views and set click listener
        Button bottomSheetButton = bottomSheetView.findViewById(R.id.buttonBottomSheet);
        TextView messageTitleTextView = bottomSheetView.findViewById(R.id.messageTitleBottomSheet);
        TextView messageDescTextView = bottomSheetView.findViewById(R.id.messageDescBottomSheet);
        messageTitleTextView.setText(messageTitle);
        messageDescTextView.setText(message);
        messageDescTextView.setGravity(textAlign);
        bottomSheetButton.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Show the bottom sheet dialog
        bottomSheetDialog.show();

    }


    /**
     * Same layout, views and restart button as wifiOffError; the two differ only in the text
     * callers pass.
     */
    public static void notConnectToEspOffError(Activity activity, String messageTitle, String message, int textAlign) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setCancelable(false);
        // Inflate the bottom sheet layout
        View bottomSheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_error_wifi_off, null);
        bottomSheetView.setBackgroundResource(R.drawable.rounded_top_corners);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Find views and set click listener
        Button bottomSheetButton = bottomSheetView.findViewById(R.id.buttonBottomSheetWifi);
        TextView messageTitleTextView = bottomSheetView.findViewById(R.id.messageTitleBottomSheetWifi);
        TextView messageDescTextView = bottomSheetView.findViewById(R.id.messageDescBottomSheetWifi);
        messageTitleTextView.setText(messageTitle);
        messageDescTextView.setText(message);
        messageDescTextView.setGravity(textAlign);
        bottomSheetButton.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
        });

        // Show the bottom sheet dialog
        bottomSheetDialog.show();

    }

    /**
     * Shows pairingCode in a non-cancelable dialog with copy, share and OK buttons; OK restarts at
     * SplashActivity and finishes the caller.
     */
    public static void pinShowDialog(Activity activity, String pairingCode) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_show_pin, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);
        AlertDialog pinShowDialog = dialogBuilder.create();
        pinShowDialog.setCancelable(false);
        TextView pairingCodeText = dialogView.findViewById(R.id.pairingCodetext);
        ImageButton copyCodeBtn = dialogView.findViewById(R.id.copyPairingCodeBtn);
        ImageButton shareCodeBtn = dialogView.findViewById(R.id.sharePairingCodeBtn);
        AppCompatButton okBtn = dialogView.findViewById(R.id.pairingCodeShowDialogBtn);
        pairingCodeText.setText(pairingCode);
        copyCodeBtn.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // "label" is the clip's description; only pairingCode is pasted.
            ClipData clip = ClipData.newPlainText("label", pairingCode);
            clipboard.setPrimaryClip(clip);
            // The toast repeats the copied code after a fixed prefix.
            Toast.makeText(activity, "متن کپی شد: " + pairingCode, Toast.LENGTH_SHORT).show();
        });
        shareCodeBtn.setOnClickListener(view -> {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, pairingCode);
            // createChooser shows the app picker on each share instead of a remembered default.
            activity.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری از طریق"));
        });

        okBtn.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
            pinShowDialog.dismiss();
        });
        // getWindow() is non-null once create() has run; the transparent window lets the layout's
        // own shape show without the default dialog frame.
        pinShowDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinShowDialog.show();
    }

    /**
     * Non-cancelable dialog that takes a pairing code, sends it to the device through
     * Esp8266ApiClient, and on success stores the returned tokens and opens MainActivity.
     */
    public static void pairingDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_pairing, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);
        AlertDialog pairingDialog = dialogBuilder.create();
        pairingDialog.setCancelable(false);
        TextInputEditText pairingCodeEdt = dialogView.findViewById(R.id.pairingPinEdt);
        AppCompatButton okBtn = dialogView.findViewById(R.id.pairingCodeEnterDialogBtn);

        // One client serves every OK press of this dialog, so a retry after an error reuses it.
        Esp8266ApiClient apiClient = new Esp8266ApiClient(activity);

        okBtn.setOnClickListener(view -> {
            // A true result sends the typed code; false shows the empty-code toast and sends
            // nothing.
            if (Utility.checkEmptyOrNullEditText(pairingCodeEdt)) {
                // The callbacks touch views only through runOnUiThread, so they work whether the
                // client calls back on the main thread or a background one.
                apiClient.pairingDevice(pairingCodeEdt.getText().toString(), new Esp8266ApiClient.ApiCallback<PairingResponse>() {
                    @Override
                    public void onSuccess(PairingResponse response) {
                        // Every Device row is read but only the first is updated; with no rows,
                        // success does nothing visible and the dialog stays open.
                        List<Device> listDevice = Device.listAll(Device.class);
                        if (listDevice != null && !listDevice.isEmpty()) {
                            Device device = listDevice.get(0);
                            device.setPaired(true);
                            device.setAccessToken(response.getAccessToken());
                            device.setRefreshToken(response.getRefreshToken());
                            // Epoch seconds; for example, 1,700,000,000,123 ms becomes
                            // 1,700,000,000. AccessExpiresIn is the expiry, counted from here, as
                            // TokenManager reads it.
                            long currentTimestamp = System.currentTimeMillis() / 1000;
                            device.setCreatedAt(currentTimestamp);
                            // Stores an absolute expiry: if currentTimestamp is 1,700,000,000 and
                            // expires_in is 3600, it holds 1,700,003,600.
                            device.setAccessExpiresIn(currentTimestamp + response.getExpiresIn());
                            // One save writes all fields set above; RefreshExpiresIn is left
                            // unchanged.
                            device.save();
                            // The new screen starts before this activity finishes, then the dialog
                            // is dismissed.
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "Success pairing", Toast.LENGTH_SHORT).show();
                                activity.startActivity(new Intent(activity, MainActivity.class));
                                activity.finish();
                                pairingDialog.dismiss();
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "Error! " + error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }else{
                // Runs inside the click listener, already on the main thread, so no runOnUiThread
                // is needed.
                Toast.makeText(activity, "Error! Empty pairing code", Toast.LENGTH_SHORT).show();
            }
        });
        // Same transparent window as in pinShowDialog.
        pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pairingDialog.show();
    }

}
