// Stand-in for Firebase App's FirebaseOptions (com.google.firebase:firebase-common), not served here.
// fromResource reads the app's google_app_id / google_api_key / project_id strings, and answers
// null when google_app_id is not defined, as the library does.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String projectId;

    private FirebaseOptions(String applicationId, String apiKey, String projectId) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.projectId = projectId;
    }

    public static FirebaseOptions fromResource(Context context) {
        String appId = read(context, "google_app_id");
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        return new FirebaseOptions(appId, read(context, "google_api_key"), read(context, "project_id"));
    }

    private static String read(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getProjectId() {
        return projectId;
    }
}
