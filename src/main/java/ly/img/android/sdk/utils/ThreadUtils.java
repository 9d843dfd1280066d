/*
 * Runs background work on daemon thread pools, one cached pool per priority, and folds tasks by
 * group name. While a group's task waits for a thread, a newer task for that group takes its
 * place, so a burst of calls runs only the last one.
 */
package ly.img.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {

    public enum PRIORITY {
        MAX_PRIORITY(Thread.MAX_PRIORITY), MIN_PRIORITY(Thread.MIN_PRIORITY);

        private final ExecutorService workers;

        PRIORITY(final int threadPriority) {
            workers = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "WorkerThread");
                    thread.setDaemon(true);
                    thread.setPriority(threadPriority);
                    return thread;
                }
            });
        }
    }

    /**
     * The task of each group that waits for its worker; a newer one replaces it.
     */
    private static final HashMap<String, WorkerThreadRunnable> waitingTasks = new HashMap<>();

    public static void replaceTaskOnWorkerGroup(final String group, PRIORITY priority, WorkerThreadRunnable task) {
        synchronized (waitingTasks) {
            // If a task is already waiting, a runnable is queued and will take whatever is stored
            // when it starts. So nothing new is queued, and this call's priority goes unused.
            // Tasks A, B and C sent before a thread is free run only C.
            if (waitingTasks.put(group, task) != null) {
                return;
            }
        }
        priority.workers.execute(new Runnable() {
            @Override
            public void run() {
                WorkerThreadRunnable waitingTask;
                synchronized (waitingTasks) {
                    // Once the task is removed, the next task for the group queues a run of its
                    // own, which may overlap this one.
                    waitingTask = waitingTasks.remove(group);
                }
                waitingTask.run();
            }
        });
    }

    public static abstract class WorkerThreadRunnable implements Runnable {
        protected void runOnUi(MainThreadRunnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static abstract class MainThreadRunnable implements Runnable {
    }
}
