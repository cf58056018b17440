/*
 * Sets up ACRA crash reporting for the whole app: reports carry version, Android version, phone
 * model, stack trace and logcat, and the user sees a toast.
 */
package ru.drarinia.monitor;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
                ReportField.STACK_TRACE, ReportField.LOGCAT },
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.error,
        formKey = "")
public class MonitorApplication extends Application {
    @Override
    public void onCreate() {
        ACRA.init(this);
        // The sender can only be swapped after ACRA.init has created the error reporter.
        ErrorReporter.getInstance().setReportSender(new MonitorReportSender());
        super.onCreate();
    }
}
