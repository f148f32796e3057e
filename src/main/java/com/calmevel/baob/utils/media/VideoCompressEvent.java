/*
 * Event that carries one flag telling whether a video compression succeeded.
 */
package com.calmevel.baob.utils.media;

import com.calmevel.baob.utils.eventbus.IEvent;

public class VideoCompressEvent implements IEvent{
    public boolean success; // 压缩是否成功
    public VideoCompressEvent(boolean success){
        this.success = success;
    }
}
