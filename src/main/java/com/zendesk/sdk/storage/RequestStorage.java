package com.zendesk.sdk.storage;

import java.util.List;

/**
 * RequestStorage provides access to storage functions for Zendesk requests and associated data
 */
public interface RequestStorage extends SdkStorage.UserStorage {

    /**
     * Returns the amount of comments for a given request
     *
     * @param requestId to fetch the count for
     * @return Integer count storage
     */
    Integer getCommentCount(final String requestId);

    /**
     * Returns the last read update time for a given request.
     *
     * @param requestId to fetch the timestamp for
     * @return Long timestamp of the read
     */
    @Deprecated
    Long getLastReadTimestamp(final String requestId);

    /**
     * Returns all stored requestIds from local store.
     *
     * @return List of stored request ids
     */
    List<String> getStoredRequestIds();

    /**
     * Store a request id if it is not stored already.
     *
     * @param requestId that needs to be stored.
     */
    void storeRequestId(final String requestId);

    /**
     * Stores the comment count for the given request id.
     *
     * @param requestId requestId to reference the count to
     * @param commentCount amount of comments on a request
     */
    void setCommentCount(final String requestId, final int commentCount);

    /**
     * Stores the last read timestamp for a request.
     *
     * @param requestId the request id to use for reference
     * @param updatedTimestamp timestamp of the readup
     */
    @Deprecated
    void setLastReadTimestamp(final String requestId, final long updatedTimestamp);
}
