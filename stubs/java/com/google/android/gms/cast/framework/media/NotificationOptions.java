// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private final List<String> actions;
    private final int[] compatActionIndices;
    private final String targetActivityClassName;

    NotificationOptions(Builder b) {
        actions = b.actions;
        compatActionIndices = b.compatActionIndices;
        targetActivityClassName = b.targetActivityClassName;
    }

    public List<String> getActions() { return actions; }

    public int[] getCompatActionIndices() { return compatActionIndices; }

    public String getTargetActivityClassName() { return targetActivityClassName; }

    public static final class Builder {
        /**
         * These start empty here, whereas the Cast framework's builder starts with toggle-playback
         * and stop-casting actions at compact indices 0 and 1.
         */
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];
        private String targetActivityClassName;

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setTargetActivityClassName(String className) { targetActivityClassName = className; return this; }

        public NotificationOptions build() { return new NotificationOptions(this); }
    }
}
