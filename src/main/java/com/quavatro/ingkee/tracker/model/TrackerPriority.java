/*
 * Ranks tracked events by how much they are protected; declaration order runs from most to least
 * protected.
 */
package com.quavatro.ingkee.tracker.model;

/**
 * Core events are uploaded at once; when the waiting events grow too large, Normal ones are
 * dropped first, then Important ones.
 */
public enum TrackerPriority {
    Core,
    Important,
    Normal
}
