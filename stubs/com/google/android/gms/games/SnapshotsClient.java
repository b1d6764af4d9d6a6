/*
 * Stand-in for Play Games saved games: each account's snapshots live in memory. A test may make
 * opens or commits fail with a games status code (openStatus, commitStatus).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps snapshots in a static in-memory map keyed by account email, a slash and name; the conflict
 * policy is ignored, so unlike Play Games a conflict is never reported, and discarding does
 * nothing.
 */
public class SnapshotsClient {
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    private static final Map<String, byte[]> SAVED = new ConcurrentHashMap<>();
    public static int openStatus = 0;
    public static int commitStatus = 0;

    private final String account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account.getEmail() + "/";
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (openStatus != 0) {
            return Tasks.forException(new ApiException(new Status(openStatus)));
        }
        byte[] saved = SAVED.get(account + name);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, saved == null ? new byte[0] : saved)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (commitStatus != 0) {
            return Tasks.forException(new ApiException(new Status(commitStatus)));
        }
        try {
            SAVED.put(account + snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }
}
