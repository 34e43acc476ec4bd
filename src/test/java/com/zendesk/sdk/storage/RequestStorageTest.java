/*
 * Robolectric tests for the RequestStorage that StorageInjector builds from the application
 * context, checking each stored value both through the storage API and, in two tests, in the raw
 * SharedPreferences it writes. They cover the request-id list, per-request comment counts,
 * last-read timestamps, clearUserData wiping all three, and an instance built with a null context.
 */
package com.zendesk.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RequestStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so every test gets its own storage object
     * from the injector.
     */
    private final RequestStorage storage = StorageInjector.injectRequestStorage(context);

    @Test
    public void storesEachRequestIdOnceAsCsv() {
        storage.storeRequestId("7");
        storage.storeRequestId("9");
        storage.storeRequestId("7");
        // A blank id is dropped, as is the repeated "7", so the list keeps first-seen order: "7",
        // "9".
        storage.storeRequestId(" ");
        assertEquals(Arrays.asList("7", "9"), storage.getStoredRequestIds());
        // The persisted form is one comma-joined string under "stored_requests" in the
        // "zendesk-authorization" preferences file.
        assertEquals("7,9", context.getSharedPreferences("zendesk-authorization", Context.MODE_PRIVATE).getString("stored_requests", null));
    }

    @Test
    public void keepsCommentCountsRefusingNegativesAndEmptyIds() {
        storage.setCommentCount("7", 3);
        // The negative count is refused, so 3 stays stored; the empty id on the next line is also
        // ignored.
        storage.setCommentCount("7", -1);
        storage.setCommentCount("", 2);
        assertEquals(Integer.valueOf(3), storage.getCommentCount("7"));
        // Counts live under "request-id-cc-" plus the id; a single key proves neither refused call
        // wrote anything, which relies on the preferences starting empty in this test.
        assertEquals(Collections.singleton("request-id-cc-7"),
                context.getSharedPreferences("zendesk-authorization", Context.MODE_PRIVATE).getAll().keySet());
        // An id never given a count reads as null, not 0.
        assertNull(storage.getCommentCount("9"));
    }

    @Test
    public void keepsLastReadTimestamps() {
        storage.setLastReadTimestamp("7", 1234L);
        assertEquals(Long.valueOf(1234L), storage.getLastReadTimestamp("7"));
        assertNull(storage.getLastReadTimestamp("9"));
    }

    @Test
    public void clearUserDataRemovesEverything() {
        storage.storeRequestId("7");
        storage.setCommentCount("7", 3);
        storage.setLastReadTimestamp("7", 1234L);
        storage.clearUserData();
        assertTrue(storage.getStoredRequestIds().isEmpty());
        assertNull(storage.getCommentCount("7"));
        assertNull(storage.getLastReadTimestamp("7"));
    }

    @Test
    public void doesNothingWithoutContext() {
        // With a null context every write does nothing and reads give an empty list or null,
        // without throwing.
        RequestStorage noContext = StorageInjector.injectRequestStorage(null);
        noContext.storeRequestId("7");
        noContext.setCommentCount("7", 3);
        noContext.clearUserData();
        assertTrue(noContext.getStoredRequestIds().isEmpty());
        assertNull(noContext.getCommentCount("7"));
        assertNull(noContext.getLastReadTimestamp("7"));
    }
}
