import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScheduledTaskTest {

	@Test
	public void dueTimesFarApartCompareWithoutOverflow() {
		// 3 s in nanoseconds: the difference does not fit an int
		ScheduledTask soon = task(0L);
		ScheduledTask later = task(3000000000L);
		assertTrue(soon.compareDueTime(later) < 0);
		assertTrue(later.compareDueTime(soon) > 0);
		assertEquals(0, later.compareDueTime(task(3000000000L)));
	}

	private static ScheduledTask task(long dueTime) {
		return new ScheduledTask(dueTime, null) {
			public void execute() {
			}
		};
	}
}
