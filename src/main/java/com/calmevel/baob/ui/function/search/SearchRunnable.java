/*
 * Debounces search keywords. Each pushKeyWord stores the word, cancels any pending run and
 * schedules a new run 350 ms ahead on a Handler. That Handler is tied to the thread that created
 * the object. When run fires and isHub is false, it posts a SearchEditEvent with the latest word.
 */
package com.calmevel.baob.ui.function.search;

import android.os.Handler;

import com.calmevel.baob.controller.SearchEditEvent;
import com.calmevel.baob.utils.eventbus.EventBus;

public class SearchRunnable implements Runnable {

    private boolean isHub;
    private String keyWord;
    private Handler handler = new Handler();

    public SearchRunnable(boolean isHub) {
        this.isHub = isHub;
    }

    // debounce: only the last keyword within 350 ms is posted
    public void pushKeyWord(String keyWord) {
        this.keyWord = keyWord;
        handler.removeCallbacks(this);
        handler.postDelayed(this, 350);
    }

    @Override
    public void run() {
        if (!isHub) EventBus.getDefault().post(new SearchEditEvent(keyWord));
    }
}
