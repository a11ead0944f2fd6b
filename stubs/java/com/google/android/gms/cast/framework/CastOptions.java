// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final String receiverApplicationId;
    private final boolean resumeSavedSession;
    private final CastMediaOptions castMediaOptions;

    CastOptions(Builder builder) {
        receiverApplicationId = builder.receiverApplicationId;
        resumeSavedSession = builder.resumeSavedSession;
        castMediaOptions = builder.castMediaOptions;
    }

    public String getReceiverApplicationId() { return receiverApplicationId; }

    public boolean getResumeSavedSession() { return resumeSavedSession; }

    public CastMediaOptions getCastMediaOptions() { return castMediaOptions; }

    public static final class Builder {
        private String receiverApplicationId = "";
        /**
         * This defaults to false here, whereas the Cast framework's builder resumes a saved
         * session by default.
         */
        private boolean resumeSavedSession;
        private CastMediaOptions castMediaOptions;

        public Builder setReceiverApplicationId(String id) { receiverApplicationId = id; return this; }

        public Builder setResumeSavedSession(boolean resume) { resumeSavedSession = resume; return this; }

        public Builder setCastMediaOptions(CastMediaOptions options) { castMediaOptions = options; return this; }

        public CastOptions build() { return new CastOptions(this); }
    }
}
