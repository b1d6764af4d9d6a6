/*
 * Serializes access to Play Games snapshots by name, so a snapshot is reopened only after its
 * earlier open has been closed. Each open registers the name with a pending completion source
 * before asking the client. A failed open, or the completion of a commit or discard, removes the
 * name and completes that source. The intended call order is waitForClosed, then open, then
 * commitAndClose or discardAndClose. The map is shared by every caller of the single instance and
 * is guarded by this object's monitor.
 */
package com.jallerio.gms.savegame;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the snapshots that are open, so that a snapshot is opened again only after its
 * last open has been closed (committed or discarded, or the open failed).
 */
public class SnapshotCoordinator {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object every time.
     */
    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    /**
     * Open snapshot names, each with the task that completes when it closes.
     */
    private final Map<String, TaskCompletionSource<Void>> opened = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return instance;
    }

    /**
     * A name with no entry yields an already completed task, so a caller can chain its open onto
     * this result whether or not the snapshot is open.
     */
    public synchronized Task<Void> waitForClosed(String name) {
        TaskCompletionSource<Void> closed = opened.get(name);
        return closed == null ? Tasks.forResult(null) : closed.getTask();
    }

    public synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name,
                                                                             boolean createIfNotFound, int conflictPolicy) {
        // Registered before the client call and under the same lock as waitForClosed, so a waiter
        // that arrives while the open is still in flight already sees the pending close.
        opened.put(name, new TaskCompletionSource<>());
        return client.open(name, createIfNotFound, conflictPolicy)
                .addOnFailureListener(e -> setClosed(name));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // The name is read from the snapshot's metadata, so it must equal the name passed to open
        // for the waiting task to be released. The listener runs on success and on failure alike.
        return client.commitAndClose(snapshot, change)
                .addOnCompleteListener(task -> setClosed(snapshot.getMetadata().getUniqueName()));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return client.discardAndClose(snapshot)
                .addOnCompleteListener(task -> setClosed(snapshot.getMetadata().getUniqueName()));
    }

    /**
     * Removing the entry before completing it makes a second close of the same name a no-op, and
     * trySetResult does not throw if the task was already completed.
     */
    private synchronized void setClosed(String name) {
        TaskCompletionSource<Void> closed = opened.remove(name);
        if (closed != null) {
            closed.trySetResult(null);
        }
    }
}
