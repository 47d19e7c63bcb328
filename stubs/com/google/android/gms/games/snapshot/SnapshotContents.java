/*
 * Part of the Play Games stand-in: the bytes of an open saved game.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] mBytes;

    public SnapshotContents(byte[] bytes) {
        mBytes = bytes.clone();
    }

    public byte[] readFully() {
        return mBytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        mBytes = content.clone();
        return true;
    }
}
