/*
 * Checks that ToastUtil.show called on a worker thread still puts up a toast with the given text.
 */
package com.calmevel.baob.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void toastAskedForOnAWorkerIsShown() throws Exception {
        Thread worker = new Thread(() -> ToastUtil.show("Saved"));
        worker.start();
        worker.join();
        // Runs work queued on the main looper, so the latest toast's text is read only after it
        // has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
