// Stand-in for Fetch2 (com.tonyodev.fetch2), which is not served here: what to do when a request's
// file is already queued or on disk. Only the members the app calls.
package com.tonyodev.fetch2;

public enum EnqueueAction {
    REPLACE_EXISTING(0),
    INCREMENT_FILE_NAME(1),
    DO_NOT_ENQUEUE_IF_EXISTING(2),
    UPDATE_ACCORDINGLY(3);

    private final int value;

    EnqueueAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
