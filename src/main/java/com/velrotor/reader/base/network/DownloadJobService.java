/*
 * The static helpers schedule or cancel one periodic JobScheduler job under a fixed id. The job's
 * network rule comes from the reader's download_on_mobile_network setting. The system then runs
 * onStartJob about once a day.
 */
package com.velrotor.reader.base.network;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.Logging;

import java.util.concurrent.TimeUnit;

/**
 * The daily auto-download job: it runs on any network when the reader allows downloads on mobile
 * data, and only on unmetered networks otherwise.
 */
public class DownloadJobService extends JobService {
    /**
     * The single id under which the job is scheduled, replaced and cancelled.
     */
    static final int AUTO_DOWNLOAD_JOB_ID = 1;

    /**
     * Schedules the job, or replaces the scheduled one so it follows the current network choice.
     */
    public static void scheduleAutoDownload(Context context) {
        // An unset preference falls back to the build's resource: when MOBILE_DOWNLOAD_DISABLED is
        // true, mobile data is off by default.
        boolean onMobile = ReaderPreferenceUtilities.getBoolean("download_on_mobile_network",
                !context.getResources().getBoolean(R.bool.MOBILE_DOWNLOAD_DISABLED));
        // Scheduling under an id already in use replaces the earlier job, so calling this again
        // applies a changed setting.
        JobInfo job = new JobInfo.Builder(AUTO_DOWNLOAD_JOB_ID, new ComponentName(context, DownloadJobService.class))
                .setRequiredNetworkType(onMobile ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .build();
        scheduler(context).schedule(job);
    }

    public static void cancelAutoDownload(Context context) {
        // Cancels only this job's id; cancelling when nothing is scheduled does nothing.
        scheduler(context).cancel(AUTO_DOWNLOAD_JOB_ID);
    }

    private static JobScheduler scheduler(Context context) {
        // The system scheduler service, looked up on each call.
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * The app holds no code that downloads an issue, so the job only logs that it ran.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Logging.debug(this, "Auto download job started.");
        // false tells the system the work is done, so no background work holds the job open.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule a run that was stopped early.
        return false;
    }
}
