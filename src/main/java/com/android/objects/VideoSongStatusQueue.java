package com.android.objects;

/**
 * A video waiting for its download, with what follows it: 2 the share chooser, 3 WhatsApp,
 * 4 Instagram, 5 Facebook, any other value only a message.
 */
public class VideoSongStatusQueue {
    public VideoSongStatusData videoSongStatusData;
    /**
     * Values 0, 1 and anything above 5 fall to the message-only case.
     */
    public int share_type;
}
