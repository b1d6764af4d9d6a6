/*
 * Stand-in for a Play Games snapshot (see SnapshotsClient).
 */
package com.google.android.gms.games.snapshot;

/**
 * Here a class; Play Games' Snapshot is an interface.
 */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(String uniqueName, byte[] data) {
        metadata = new SnapshotMetadata(uniqueName);
        contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
