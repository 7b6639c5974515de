package com.zj.adlib;

/**
 * Marks an iterator or collection as read-only.
 */
public interface MappedMarker {
}
