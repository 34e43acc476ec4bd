/*
 * Persists per-request comment counts, legacy last-read timestamps and a comma-separated list of
 * request ids in one SharedPreferences file named "zendesk-authorization". When no Context is
 * given, preferences stays null, so every read returns null or an empty list and every write does
 * nothing. storeRequestId reads the current list through getStoredRequestIds, appends the new id
 * and writes the whole CSV string back.
 */
package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An implementation of {@link RequestStorage} utilising shared preferences for storage
 */
class SharedPreferencesRequestStorage implements RequestStorage {

    private static final String TAG = SharedPreferencesRequestStorage.class.getSimpleName();

    private final SharedPreferences preferences;

    SharedPreferencesRequestStorage(final Context context) {
        // A null context leaves preferences null, which every method checks before touching
        // storage.
        this.preferences = (context == null) ? null : context.getSharedPreferences("zendesk-authorization", Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.w(TAG, "Storage was not initialised, requests will not be stored.");
        }
    }

    private static String commentCountKey(final String requestId) {
        // For request "123" this builds the key "request-id-cc-123".
        return String.format(Locale.US, "%s-%s", "request-id-cc", requestId);
    }

    @Deprecated
    private static String lastReadTimestampKey(final String requestId) {
        // For request "123" this builds "request-id-123", which shares its prefix with the
        // comment-count keys but never equals one.
        return "request-id-" + requestId;
    }

    @Override
    public void clearUserData() {
        if (preferences != null) {
            // Clears every key in the file, including the stored request ids, the counts and the
            // timestamps.
            preferences.edit().clear().apply();
        }
    }

    @Override
    public String getCacheKey() {
        return "zendesk-authorization";
    }

    @Override
    public Integer getCommentCount(final String requestId) {
        Integer commentCount = null;

        if(!StringUtils.hasLength(requestId)) {
            Logger.d(TAG, "Invalid requestId provided");
        } else if (preferences != null) {
            String key = commentCountKey(requestId);
            // A stored value of -1 means "absent" and becomes null. setCommentCount rejects
            // negative counts, so a real count never collides with this marker.
            int count = preferences.getInt(key, -1);
            commentCount = count != -1 ? count : null;
        }

        return commentCount;
    }

    @Override
    @Deprecated
    public Long getLastReadTimestamp(final String requestId) {
        Long updatedTimestamp = null;

        // Unlike getCommentCount, an empty id is accepted here and builds the key "request-id-".
        if (null != requestId && preferences != null) {
            String key = lastReadTimestampKey(requestId);
            long timestamp = preferences.getLong(key, -1L);
            updatedTimestamp = timestamp != -1L ? timestamp : null;
        }

        return updatedTimestamp;
    }

    @Override
    public List<String> getStoredRequestIds() {
        List<String> storedRequestIds = new ArrayList<>();

        if (preferences != null) {
            // A missing key defaults to "", which skips CSV parsing and yields an empty list.
            final String storedRequestsString = preferences.getString("stored_requests", "");
            if (StringUtils.hasLength(storedRequestsString)) {
                storedRequestIds.addAll(StringUtils.fromCsv(storedRequestsString));
            }
        }

        return storedRequestIds;
    }

    @Override
    public void storeRequestId(final String requestId) {
        if (preferences != null && StringUtils.hasLength(requestId)) {
            final List<String> storedRequestIds = getStoredRequestIds();
            // An id already in the list is not added again, and new ids are kept in insertion
            // order.
            final boolean storeRequestId = !storedRequestIds.contains(requestId);
            if (storeRequestId) {
                storedRequestIds.add(requestId);
                final String storedRequestIdsString = StringUtils.toCsvString(storedRequestIds);
                preferences.edit().putString("stored_requests", storedRequestIdsString).apply();
            }
        }
    }

    @Override
    public void setCommentCount(final String requestId, final int commentCount) {
        if(!StringUtils.hasLength(requestId) || commentCount < 0) {
            Logger.d(TAG, "Invalid requestId or commentCount provided");
        } else if (preferences != null) {
            String key = commentCountKey(requestId);
            preferences.edit().putInt(key, commentCount).apply();
        }
    }

    @Override
    @Deprecated
    public void setLastReadTimestamp(final String requestId, final long updatedTimestamp) {
        if (preferences != null) {
            // No id check here, so a null id writes under "request-id-null". Storing -1 reads back
            // as null.
            String key = lastReadTimestampKey(requestId);
            preferences.edit().putLong(key, updatedTimestamp).apply();
        }
    }
}
