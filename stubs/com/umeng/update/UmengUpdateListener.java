package com.umeng.update;

/**
 * Replacement for Umeng's update callback: status 0 update, 1 none, 2 not on wifi, 3 source not read.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
