package com.prirevik.a.a;

/**
 * The connection a received message came from; handed to each listener.
 */
public interface e_2 {
}
