/*
 * Callbacks for when speech of a notification, given by ID, starts and finishes.
 */
package com.samsung.accessory.triathlon.service;

public interface VoiceNotificationSpeakListener {
    void VoiceNotificationSpeakStarted(final int notificationID);
    void VoiceNotificationSpeakCompleted(final int notificationID, final boolean notComplete);
}
