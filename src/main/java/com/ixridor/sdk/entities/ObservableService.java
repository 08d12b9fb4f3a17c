package com.ixridor.sdk.entities;

import android.os.AsyncTask;
import android.os.Handler;

import com.ixridor.sdk.tasks.FullContractNetworkTask;
import com.ixridor.sdk.utils.LogUtils;

import java.io.Serializable;
import java.util.Observable;

/**
 * A service with states STOPPED, RUNNING, PAUSED and FROZEN. Scheduled requests run only while
 * RUNNING, and observers are notified through triggerObservers.
 */
public abstract class ObservableService extends Observable implements Serializable {

    public enum Status {
        STOPPED(0), RUNNING(1), PAUSED(2), FROZEN(3);
        private int value;

        private Status(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0 to 3 maps to STOPPED.
         */
        public static Status parseType(int val) {
            switch (val) {
                case 0:
                    return STOPPED;
                case 1:
                    return RUNNING;
                case 2:
                    return PAUSED;
                case 3:
                    return FROZEN;
                default:
                    return STOPPED;
            }
        }

        public int getValue() {
            return value;
        }
    }

    protected Status mStatus;
    /**
     * Both fields are transient and are null after deserialization. getScheduler recreates the
     * Handler when it is needed.
     */
    protected transient Handler mScheduler;
    protected transient FullContractNetworkTask mRunningTask;
    protected int requestSequenceNumber;


    protected ObservableService() {
        mStatus = Status.STOPPED;
        // new Handler() binds to the Looper of the constructing thread, so construction needs a
        // thread that has one.
        mScheduler = new Handler();
        mStatus = Status.STOPPED;
    }

    /**
     * called right before a scheduled task is executed, allows changing or replacing the task
     *
     * @param passedTask which task to check/modify before execution
     * @return task to be executed, or null to skip execution
     */
    protected abstract FullContractNetworkTask doBeforeExecution(FullContractNetworkTask passedTask);

    /**
     * get current time for the service; override to change time calculations.
     *
     * @return current time in millis
     */
    protected long getCurrent() {
        return System.currentTimeMillis();
    }


    /**
     * called after the service was paused and its scheduled tasks were stopped
     */
    protected abstract void onPauseService();

    /**
     * called after a paused service was set running again
     */
    protected abstract void onResumeService();

    /**
     * called after the service was set running
     */
    protected abstract void onStartService();

    /**
     * called after the service was stopped and its scheduled tasks were stopped
     */
    protected abstract void onStopService();


    /**
     * called after a running service was frozen
     */
    protected abstract void onFreezeService();

    /**
     * freezes a running service; a frozen service can only be started again with startService.
     */
    public void freezeService() {
        log("freeze service");
        if (mStatus == Status.RUNNING) {
            log("freezing...");
            this.mStatus = Status.FROZEN;
            // Pending callbacks are not removed. They remain posted but do nothing when they fire,
            // because the status is no longer RUNNING.
            onFreezeService();
        } else {
            log("ignoring freeze, service is not running");
        }
    }

    public Handler getScheduler() {
        if (mScheduler == null)
            mScheduler = new Handler();

        return mScheduler;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * pauses a running service and stops its scheduled and running tasks.
     */
    public void pauseService() {
        log("pause service");
        if (mStatus == Status.RUNNING) {
            this.mStatus = Status.PAUSED;
            stopCurrentTask();
            onPauseService();
        } else {
            log("service not running nothing to pause");
        }
    }

    /**
     * resumes a paused service.
     */
    public void resumeService() {
        log("resume service");
        if (mStatus == Status.PAUSED) {
            log("resuming...");
            this.mStatus = Status.RUNNING;
            // Pausing removed every pending callback, so nothing runs after resuming unless
            // onResumeService schedules it again.
            onResumeService();
        } else if (mStatus == Status.FROZEN) {
            log("ignoring resume, service is frozen. To start again, use startService.");
        } else {
            log("ignoring resume, service not started yes");
        }

    }

    /**
     * schedules FullContractNetworkTask request to be executed after provided time
     */
    public void scheduleRequest(final FullContractNetworkTask task, long scheduleTimeInMillis) {
        if (task == null)
            return;
        // The number is logged before it is incremented, so the first request after startService
        // is #0.
        log("#" + requestSequenceNumber + " scheduleRequest: " + task.getRequest().getUrl() + " in " + scheduleTimeInMillis + "millis");
        requestSequenceNumber++;
        getScheduler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The status is checked when the callback fires, not when it is posted. A request
                // posted while paused runs only if the service is RUNNING by then.
                if (mStatus == Status.RUNNING) {
                    // The returned task, possibly a replacement, is kept so that stopCurrentTask
                    // can cancel it. A null return skips this run.
                    mRunningTask = doBeforeExecution(task);

                    if (mRunningTask != null)
                        mRunningTask.execute();
                }
            }
        }, scheduleTimeInMillis);
    }

    /**
     * sets the service running and resets the request sequence number.
     */
    public void startService() {
        log("start service");
        // Works from any state, including FROZEN. Callbacks that are still posted, for example
        // from before a freeze, are not cleared and will run once the status is RUNNING.
        this.mStatus = Status.RUNNING;
        requestSequenceNumber = 0;
        onStartService();
    }

    protected void stopCurrentTask() {
        // A null token removes every pending callback and message on this Handler, not only those
        // posted by scheduleRequest.
        getScheduler().removeCallbacksAndMessages(null);
        if (mRunningTask != null) {
            mRunningTask.cancel(true);
            mRunningTask = null;
        }
    }

    /**
     * stops the service and its scheduled and running tasks.
     */
    public void stopService() {
        log("stop service");
        requestSequenceNumber = 0;
        this.mStatus = Status.STOPPED;
        stopCurrentTask();
        onStopService();
    }


    /**
     * notifies all observers of this service about a change, with or without an object.
     *
     * @param objectToSend object passed to the observers, may be null
     */
    public void triggerObservers(Object objectToSend) {
        // Observable only notifies after setChanged, so without this call no observer would be
        // called.
        setChanged();

        if (objectToSend != null)
            notifyObservers(objectToSend);
        else
            notifyObservers();
    }

    private void log(String msg) {
        LogUtils.d("Ad Service: " + msg);
    }


}
