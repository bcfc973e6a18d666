/*
 * Calls a listener's onExpire once a delay has passed after schedule(). Timing is done by one
 * TaskScheduler thread, shared by every DelayedTask and created on the first schedule().
 */
package app.util;

public class DelayedTask {
   private ExpiryListener listener;
   private int            delayMillis;
   private long           deadline;
   private static TaskScheduler  scheduler;
   private boolean        pending = false;
   
   public DelayedTask(ExpiryListener listener, int delayMillis) {
      this.listener = listener;
      this.delayMillis  = delayMillis;
      }
   
   final public void schedule() {
      synchronized (this) {
         pending  = true;
         deadline = System.currentTimeMillis() + delayMillis;
         }   
      
      synchronized (DelayedTask.class) {
         if (scheduler == null)
            scheduler = new TaskScheduler();
         }
     
      // Scheduling a task that is already listed only moves its deadline, since the scheduler
      // keeps one entry per task.
      scheduler.schedule(this);
      }

   final synchronized long remainingMillis() {
      return deadline - System.currentTimeMillis();
      }
   
   final public void expire() {
      // Cleared before the callback, so a listener that calls schedule() again keeps the task
      // listed.
      pending = false;
      listener.onExpire();
      }
   
   final boolean isPending() {
      return pending;
      }
   }
