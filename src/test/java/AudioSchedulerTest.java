import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AudioSchedulerTest {

	// records its name when it runs, failing the check if that is before its due time
	static class Recording extends ScheduledTask {
		final Vector runs;
		final CountDownLatch done;
		boolean early;

		Recording(long dueTime, String name, Vector runs, CountDownLatch done) {
			super(dueTime, name);
			this.runs = runs;
			this.done = done;
		}

		public void execute() {
			early = getRemainingTime() > 0;
			runs.addElement(getName());
			done.countDown();
		}
	}

	private static long in(long millis) {
		return GraphicsUtil.currentNanos() + millis * 1000000L;
	}

	@Test
	public void runsEachTaskOnceAtItsDueTimeInDueTimeOrder() throws Exception {
		AudioScheduler scheduler = new AudioScheduler();
		Vector runs = new Vector();
		CountDownLatch done = new CountDownLatch(4);
		long base = in(50);
		Recording late = new Recording(base + 40000000L, "late", runs, done);
		Recording early = new Recording(base, "early", runs, done);
		Recording middle = new Recording(base + 20000000L, "middle", runs, done);
		Recording tie = new Recording(base, "tie", runs, done);
		scheduler.schedule(late);
		scheduler.schedule(early);
		scheduler.schedule(middle);
		scheduler.schedule(tie);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		assertEquals("[early, tie, middle, late]", runs.toString());
		assertTrue(!late.early && !early.early && !middle.early && !tie.early);
	}

	@Test
	public void flushedAndCancelledTasksNeverRun() throws Exception {
		AudioScheduler scheduler = new AudioScheduler();
		Vector runs = new Vector();
		CountDownLatch done = new CountDownLatch(1);
		scheduler.schedule(new Recording(in(20), "flushed", runs, new CountDownLatch(1)));
		scheduler.flush();
		Recording cancelled = new Recording(in(30), "cancelled", runs, new CountDownLatch(1));
		scheduler.schedule(cancelled);
		cancelled.cancel();
		scheduler.schedule(new Recording(in(80), "marker", runs, done));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[marker]", runs.toString());
	}

	@Test
	public void taskScheduledFromAnotherTaskRuns() throws Exception {
		final AudioScheduler scheduler = new AudioScheduler();
		final Vector runs = new Vector();
		final CountDownLatch done = new CountDownLatch(1);
		scheduler.schedule(new ScheduledTask(in(20), "first") {
			public void execute() {
				scheduler.schedule(new Recording(in(20), "second", runs, done));
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[second]", runs.toString());
	}
}
