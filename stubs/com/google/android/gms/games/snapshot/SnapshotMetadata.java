/*
 * Part of the Play Games stand-in: the name of a saved game.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String mUniqueName;

    public SnapshotMetadata(String uniqueName) {
        mUniqueName = uniqueName;
    }

    public String getUniqueName() {
        return mUniqueName;
    }
}
