package com.calmevel.baob.utils;

import com.calmevel.baob.topic.TopicTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * Uploads to and downloads from the object store tell their listener once how they went.
 */
@RunWith(RobolectricTestRunner.class)
public class STSUtilsTest extends TopicTestBase {

    private static final String ALICE = "13800000001";

    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    private final STSUtils.STSListener listener = new STSUtils.STSListener() {
        @Override
        public void success() {
            successes.incrementAndGet();
        }

        @Override
        public void failure() {
            failures.incrementAndGet();
        }
    };

    @Test
    public void uploadsWithoutATokenFail() throws Exception {
        login(ALICE);
        // The session has ended on the server, so no upload token is handed out.
        synchronized (s) {
            s.sessions.clear();
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kettle.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        STSUtils.upload(STSUtils.OSS_TOPIC, null, image.getPath(), listener);
        STSUtils.uploadSyncMethod(STSUtils.OSS_TOPIC, image.getPath(), listener);
        assertEquals(2, failures.get());
        assertEquals(0, successes.get());
    }

    @Test
    public void downloadsReportOnceAndFailWhenTheFileIsNotSaved() throws Exception {
        login(ALICE);
        s.objects.put(s.bucket + "/messages/kept.jpg", new byte[]{1});
        s.objects.put(s.bucket + "/messages/2024/new.jpg", new byte[]{2});
        Files.write(new File(SDCardUtil.getMessageCache(), "kept.jpg").toPath(), new byte[]{1});
        // already in the cache
        STSUtils.downLoad(STSUtils.OSS_MESSAGE, "kept.jpg", listener);
        waitFor(() -> successes.get() > 0);
        // in a folder the cache does not have, so it cannot be written
        STSUtils.downLoad(STSUtils.OSS_MESSAGE, "2024/new.jpg", listener);
        waitFor(() -> failures.get() > 0);
        assertEquals(1, successes.get());
        assertEquals(1, failures.get());
    }
}
