/*
 * Tests that a task scheduled during a TaskScheduler race still fires promptly. Also tests that
 * PolyRandom with a low bound of zero produces every value in its range.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.admin.FrameHarness;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The task scheduler's wake-up and the shift-register generator. */
public class UtilRulesTest {

    @Test
    public void taskScheduledWhileTheSchedulerGoesToWaitFiresAtOnce() throws Exception {
        final CountDownLatch fired = new CountDownLatch(1);
        DelayedTask task = new DelayedTask(fired::countDown, 0);
        TaskScheduler scheduler = new TaskScheduler();
        Thread thread = (Thread) FrameHarness.field(scheduler, "thread");
        // schedules while the scheduler thread has scanned its tasks and waits for the lock to sleep
        boolean caught = false;
        // Holds the scheduler's lock and polls until its thread is blocked in run waiting for that
        // lock; the task is then scheduled, and notify wakes a thread that is already waiting.
        for (int i = 0; i < 100000 && !caught; i++) {
            synchronized (scheduler) {
                StackTraceElement[] stack = thread.getStackTrace();
                caught = thread.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getMethodName().equals("run");
                if (caught) {
                    scheduler.schedule(task);
                }
                scheduler.notify();
            }
        }
        assertTrue(caught);
        // The task has a delay of 0, so it must fire within five seconds once the scheduler gets
        // the lock.
        assertTrue(fired.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void zeroLowBoundStillDrawsEveryValue() {
        PolyRandom rng = new PolyRandom(0, 10);
        Set<Long> drawn = new TreeSet<Long>();
        for (int i = 0; i < 10; i++) {
            drawn.add(rng.next());
        }
        // Ten draws give ten different values, so each of 0 to 9 appears exactly once.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", drawn.toString());
    }
}
