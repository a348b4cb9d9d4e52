package com.pelsaria.aagapp.gcm;

/**
 * Alert dialogs of the push registration; Main holds one.
 */
public class AlertDialogManager {
}
