/*
 * Stand-in for a snapshot's contents (see SnapshotsClient).
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Writes always succeed; contents here never close.
 */
public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
