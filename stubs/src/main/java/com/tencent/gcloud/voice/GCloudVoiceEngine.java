/*
 * Stand-in for the GCloud voice chat engine (a voice chat service, not available here): the shell
 * only starts it, so it records that it was initialised and answers success (0).
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        Log.i("GCloudVoice", "init for " + context.getPackageName());
        return 0;
    }
}
