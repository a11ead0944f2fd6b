// Stand-in for the Google Cast framework (play-services-cast-framework), which is not served here.
// Plain: no Cast devices are ever found, so no session is ever started.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/** The full-screen Cast controller. Without a session it has nothing to control. */
public class ExpandedControllerActivity extends AppCompatActivity {
}
