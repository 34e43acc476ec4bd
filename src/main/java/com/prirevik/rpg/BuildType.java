/*
 * Build kind from system property rpg.build, DEVELOPER when unset.
 */
package com.prirevik.rpg;

public enum BuildType {
    DEVELOPER,
    RELEASE
}
