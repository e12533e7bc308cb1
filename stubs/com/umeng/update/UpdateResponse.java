package com.umeng.update;

/**
 * Replacement for Umeng's update answer, as read from the update source.
 */
public class UpdateResponse {
    public String version;
    public String path;
    public String target_size;
}
