package com.pelsaria.aagapp.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate data between activities.
 */
public final class  CommonUtilities {

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must register for this exact action string and read the text from the
        // "message" extra.
        Intent intent = new Intent("com.pelsaria.aonaface.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
