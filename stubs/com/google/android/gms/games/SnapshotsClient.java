/*
 * Part of the Play Games stand-in: this player's saved games, each the bytes last committed under
 * its name. A saved game that is open can't be opened again until it is committed or discarded.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient extends PlayGamesClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    SnapshotsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /** A snapshot with the name's saved bytes; a new empty one where it is unknown and createIfNotFound. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        byte[] saved = mServer.saves.get(key(fileName));
        if (saved == null && !createIfNotFound) {
            return new Task<DataOrConflict<Snapshot>>(null, new Exception("Snapshot not found: " + fileName));
        }
        if (mServer.openSaves.contains(key(fileName))) {
            return new Task<DataOrConflict<Snapshot>>(null, new Exception("Snapshot already open: " + fileName));
        }
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(fileName),
                new SnapshotContents(saved == null ? new byte[0] : saved));
        Task<DataOrConflict<Snapshot>> task = task(new DataOrConflict<Snapshot>(snapshot));
        if (task.isSuccessful()) {
            mServer.openSaves.add(key(fileName));
        }
        return task;
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().getUniqueName();
        Task<SnapshotMetadata> task = task(new SnapshotMetadata(name));
        if (task.isSuccessful()) {
            mServer.saves.put(key(name), snapshot.getSnapshotContents().readFully());
            mServer.openSaves.remove(key(name));
        }
        return task;
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        Task<Void> task = task(null);
        if (task.isSuccessful()) {
            mServer.openSaves.remove(key(snapshot.getMetadata().getUniqueName()));
        }
        return task;
    }

    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }
}
