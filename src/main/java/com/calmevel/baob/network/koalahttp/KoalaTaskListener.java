package com.calmevel.baob.network.koalahttp;

import com.calmevel.baob.network.response.BaseResponse;

/**
 * Receives the result of one request, success or failure (respCode != 0). The response class is
 * read from the subclass's type argument. By default the result arrives on the main thread; with
 * MODE.BACKGROUND it arrives on a worker thread.
 */
public abstract class KoalaTaskListener<T extends BaseResponse> {

    public enum MODE {
        MAIN, BACKGROUND
    }

    private final MODE mode;

    public KoalaTaskListener() {
        this(MODE.MAIN);
    }

    public KoalaTaskListener(MODE mode) {
        this.mode = mode;
    }

    MODE getMode() {
        return mode;
    }

    protected abstract void onResponse(T result);
}
