/*
 * Runs device discovery on two background threads: a single-thread executor runs the ReceiveTask
 * loop, and a one-thread scheduler repeats a DiscoveryTask at a fixed rate. The scheduler
 * remembers the last task and period given to startDiscovery, so start can re-arm them. stop ends
 * the receiver and cancels the schedule.
 */
package net.evsato;

import com.zentalia.wiimu.common.utils.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DiscoveryScheduler {
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledTask;

    private DiscoveryTask discoveryTask;
    private int intervalMillis;
    private ReceiveTask receiveTask;

    /**
     * start runs here, before any task is set, so only the receiver is launched; sending begins
     * once startDiscovery is called.
     */
    public DiscoveryScheduler(ReceiveTask receiveTask) {
        this.executor = Executors.newSingleThreadExecutor();
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.receiveTask = receiveTask;
        this.start();
    }

    /**
     * Any previous schedule is cancelled first, so at most one runs. With no network, a null task
     * or a period of zero or less, nothing new is scheduled.
     */
    private void scheduleTask(DiscoveryTask task, int period) {
        cancelScheduled();
        if (!NetworkUtils.isNetworkConnected()) return;
        if (task == null || period <= 0) return;
        this.scheduledTask = scheduler.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS);
    }

    private void runDiscoveryOnce() {
        if (!NetworkUtils.isNetworkConnected()) return;
        if (receiveTask.isRunning()) {
            return;
        }
        receiveTask.markRunning();
        executor.execute(receiveTask);
    }

    private void restartSchedule() {
        scheduleTask(discoveryTask, intervalMillis);
    }

    private void stopReceiver() {
        if (!receiveTask.isRunning()) return;
        receiveTask.stop();
    }

    public void startDiscovery(DiscoveryTask task, int period) {
        scheduleTask(task, period);
        this.discoveryTask = task;
        this.intervalMillis = period;
    }

    public void start() {
        runDiscoveryOnce();
        restartSchedule();
    }

    public void stop() {
        stopReceiver();
        cancelScheduled();
    }

    public void cancelScheduled() {
        Future task = scheduledTask;
        if (task != null) {
            task.cancel(true);
        }
        scheduledTask = null;
    }

}
