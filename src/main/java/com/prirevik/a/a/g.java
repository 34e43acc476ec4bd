package com.prirevik.a.a;

/**
 * Thrown when a message listener cannot be registered.
 */
public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
