package com.galvano.platform;

import static org.junit.Assert.assertNotNull;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** Waits (bounded), idling the main looper, until an asynchronous answer has arrived. */
public final class Answers {
    public static <T> T await(AtomicReference<T> answer) {
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer arrived", answer.get());
        return answer.get();
    }
}
