package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

/**
 * Receives each message the health app sends, or an error, as a header whose result is set.
 */
public interface IResultLibListener {
    void onResult(WearableMessageLibHeader result);
}
