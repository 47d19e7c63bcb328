/*
 * Part of the Play Games stand-in: the metadata that a commit sets.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    public static final class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}
