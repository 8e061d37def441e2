// Stand-in for Firebase's instance id service, which is not rebuilt here: the token lookup (d())
// completes on the main thread with one token for this install.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.hd.fashion.videosong.dpstatus.storyvideo.tasks.TaskResult;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /**
     * Made anew each time the process starts here; the real token persists across launches.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public TaskResult d() {
        TaskResult task = new TaskResult();
        new Handler(Looper.getMainLooper()).post(() -> task.setResult(new a(token)));
        return task;
    }
}
