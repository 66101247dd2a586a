import java.util.Vector;

/**
 * Runs scheduled tasks at their due time, in due-time order, on one daemon thread.
 */
public class AudioScheduler {
	// pending tasks, earliest due time first
	private final Vector tasks = new Vector();

	public AudioScheduler () {
		Thread thread = new Thread () {
			public void run () {
				runTasks();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Tasks with the same due time run in the order they were scheduled.
	 */
	public synchronized void schedule (ScheduledTask task) {
		int index = 0;
		while (index < tasks.size() && ((ScheduledTask) tasks.elementAt(index)).compareDueTime(task) <= 0) {
			index++;
		}
		tasks.insertElementAt(task, index);
		notifyAll();
	}

	/**
	 * Cancels and drops all pending tasks.
	 */
	public synchronized void flush () {
		for (int i = 0; i < tasks.size(); i++) {
			((ScheduledTask) tasks.elementAt(i)).cancel();
		}
		tasks.removeAllElements();
	}

	private final synchronized ScheduledTask nextDueTask () throws InterruptedException {
		while (true) {
			if (tasks.isEmpty()) {
				wait();
				continue;
			}
			ScheduledTask task = (ScheduledTask) tasks.firstElement();
			long remaining = task.getRemainingTime();
			if (remaining <= 0) {
				tasks.removeElementAt(0);
				return task;
			}
			wait(remaining / 1000000, (int) (remaining % 1000000));
		}
	}

	// The task runs outside the lock, so it may schedule further tasks.
	private final void runTasks () {
		try {
			while (true) {
				nextDueTask().runIfNotCancelled();
			}
		} catch (InterruptedException e) {
		}
	}
}
