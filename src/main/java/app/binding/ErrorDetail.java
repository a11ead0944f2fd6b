/*
 * Holds four values in Object fields, filled one of two ways. From a Throwable it records the
 * localized message, the class name, the stack trace after the given trimming strategy, and a
 * nested ErrorDetail for the cause. From views it stores a layout, two image buttons and a text
 * view in those same four fields, in order.
 */
package app.binding;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ErrorDetail {
    public final Object message;
    public final Object className;
    public final Object stackTrace;
    public final Object cause;

    public ErrorDetail(Throwable throwable, com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy stackTraceFilter) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = stackTraceFilter.getTrimmedStackTrace(throwable.getStackTrace());
        Throwable innerCause = throwable.getCause();
        // Recurses once for each link in the cause chain and stops where getCause returns null.
        this.cause = innerCause != null ? new ErrorDetail(innerCause, stackTraceFilter) : null;
    }

    /**
     * The fields keep the view references as given, with no conversion.
     */
    public ErrorDetail(ConstraintLayout layout, ImageButton button, ImageButton button2, TextView textView) {
        this.message = layout;
        this.className = button;
        this.stackTrace = button2;
        this.cause = textView;
    }
}
