// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final NotificationOptions notificationOptions;
    private final String expandedControllerActivityClassName;

    CastMediaOptions(Builder b) {
        notificationOptions = b.notificationOptions;
        expandedControllerActivityClassName = b.expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() { return notificationOptions; }

    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }

    public static final class Builder {
        private NotificationOptions notificationOptions;
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions options) { notificationOptions = options; return this; }

        public Builder setExpandedControllerActivityClassName(String className) { expandedControllerActivityClassName = className; return this; }

        public CastMediaOptions build() { return new CastMediaOptions(this); }
    }
}
