/*
 * Runs one background thread that fires each listed DelayedTask once its deadline is less than 10
 * ms away. The thread then sleeps until the nearest remaining deadline, or for at most a minute.
 * schedule() adds a task and wakes the thread. A fired task is dropped from the list unless its
 * listener scheduled it again.
 */
package app.util;

import java.util.Enumeration;
import java.util.Vector;

public class TaskScheduler implements Runnable {
    private Vector tasks = new Vector();
    private Vector expired = new Vector();
    private Thread  thread;
    /**
     * Set by schedule(), so a task added during a scan gets another scan instead of a sleep.
     */
    private boolean   pending = false;

    public TaskScheduler() {
        thread = new Thread(this,"RefThread");

        thread.start();
    }

    final public synchronized void schedule(DelayedTask task) {
        if (!tasks.contains(task))
            tasks.addElement(task);

        pending = true;
        notify();
    }

    // Fires every task that is due and returns the delay until the next one
    // (at most one minute).
    private long processDueTasks() {
        boolean done = false;
        long    nextStart = 0;

        // Scans repeat while a task fired in the last pass or one was scheduled, because firing
        // can re-arm tasks.
        while(!done || pending) {
            pending   = false;
            nextStart = 60 * 1000;
            done = true;


            DelayedTask task;

            for (Enumeration taskIter = tasks.elements() ; taskIter.hasMoreElements() ;) {
                task = (DelayedTask)taskIter.nextElement();

                long remaining = task.remainingMillis();

                if (remaining < 10) {
                    // time out;
                    task.expire();
                    expired.addElement(task);
                    done = false;
                } else
                if (remaining < nextStart) {
                    nextStart = remaining;
                }
            }

            synchronized (this) {
                for (Enumeration taskIter = expired.elements() ; taskIter.hasMoreElements() ;) {
                    task = (DelayedTask)taskIter.nextElement();
                    // A task whose listener called schedule() during expire is pending again, so
                    // it stays listed.
                    if (!task.isPending())
                        tasks.removeElement(task);
                }
            }

            expired.removeAllElements();
        }

        return nextStart;
    }

    final public void run() {
        long wait;

        while (thread != null)
        try {
            wait = processDueTasks();

            synchronized (this) {
                // sleeps until the next deadline, or until a task is scheduled; not at all when
                // one was scheduled after the scan
                if (!pending)
                    wait(wait);
            }
        } catch (InterruptedException ie)
        {}
    }
}
