/*
 * Checks whether an AudioManager stream is muted by calling isStreamMute reflectively.
 */
package com.samsung.android.reflectwrapper;

import android.media.AudioManager;

public class AudioManagerWrap {

    public static boolean isStreamMute(AudioManager mAudioManager, int streamType) {
        return (boolean)ReflectUtil.callMethod(mAudioManager, "isStreamMute", streamType);
    }
}
