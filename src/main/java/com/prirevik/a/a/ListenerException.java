package com.prirevik.a.a;

/**
 * Thrown when a message listener cannot be registered.
 */
public class ListenerException extends Exception {
    public ListenerException(String message) {
        super(message);
    }
}
