import static org.junit.Assert.*;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AppContextTest {

	@Test
	public void sendsOneLineAMessageToTheServerOfTheOptions() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		AppContext app = new AppContext("alice");
		app.serverName = "localhost";
		app.setOption("port", String.valueOf(server.getLocalPort()));
		app.connect();
		Socket peer = server.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		app.sendInput("alice", "hello w\u00f6rld");
		app.sendCommand("who");
		app.sendMessage("a\u00f5two\nlines", false, 7);
		assertEquals("input alice hello w\u00f6rld", in.readLine());
		assertEquals("command who", in.readLine());
		assertEquals("call 7 a\u00f5two\\nlines", in.readLine());
		peer.close();
		server.close();
		// a record's line breaks and backslashes survive the one-line form
		String text = "a\nb\\n\rc\\";
		assertEquals(-1, AppContext.escape(text).indexOf('\n'));
		assertEquals(text, AppContext.unescape(AppContext.escape(text)));
	}

	@Test
	public void clientCommandsAreTakenOnlyByTheirWord() {
		AppContext app = new AppContext("alice");
		assertFalse(AppContext.dispatchCommand(app, null, null, null, "hello there", true));
		assertTrue(AppContext.dispatchCommand(app, null, null, null, "close Some title", true));
	}

	@Test
	public void anItemNameHasOneEffectAtATime() {
		AppContext app = new AppContext("alice");
		assertTrue(app.handle("effect glow bob", null));
		assertTrue(app.glowItems.containsKey("bob"));
		app.handle("effect fire bob", null);
		assertFalse(app.glowItems.containsKey("bob"));
		assertTrue(app.fireItems.containsKey("bob"));
		app.handle("effect none bob", null);
		assertFalse(app.fireItems.containsKey("bob") || app.paintedItems.containsKey("bob"));
	}

	@Test
	public void aMissingImageHasTheSizeOfThePlaceholder() {
		// tiled fills step by an image's width, so it must not be 0 or -1
		ImageProperties p = new AppContext("alice").loadResource("/no-such-image.gif");
		assertEquals(1, p.getImageWidth(null));
	}

	@Test
	public void observersGetOneTickAndStayOnlyByRegisteringAgain() throws Exception {
		final AppContext app = new AppContext("alice");
		final int[] once = new int[1];
		final CountDownLatch ticks = new CountDownLatch(3);
		app.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				assertTrue(arg instanceof Long);
				once[0]++;
			}
		});
		app.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				ticks.countDown();
				app.addObserver(this);
			}
		});
		assertTrue(ticks.await(5, TimeUnit.SECONDS));
		assertEquals(1, once[0]);
	}

	@Test
	public void propertiesUnderAPrefixLoseThePrefixAndNumbersBecomeIntegers() {
		AppContext app = new AppContext("alice");
		app.setOption("skin.frame.outset", "3");
		app.setOption("skin.frame.name", "oak");
		app.setOption("skinny", "1");
		Hashtable p = AppContext.getProperties("skin.frame.");
		assertEquals(2, p.size());
		assertEquals(Integer.valueOf(3), p.get("outset"));
		assertEquals("oak", p.get("name"));
	}

	@Test
	public void aSlotGivesItsLastTextWithItsTime() {
		Vector[] times = { new Vector(), null }, values = { new Vector(), null };
		assertNull(AppContext.getSlot(times, values, 0, 0));
		AppContext.putSlot(times, values, "first", 0);
		AppContext.putSlot(times, values, "second", 0);
		String s = AppContext.getSlot(times, values, 0, 0);
		assertTrue(s, s.matches("\\d\\d:\\d\\d second"));
		String later = AppContext.getSlot(times, values, 0, 3600000L);
		int h = Integer.parseInt(s.substring(0, 2));
		assertEquals((h + 1) % 24, Integer.parseInt(later.substring(0, 2)));
	}

	@Test
	public void activationIsRecentOnlyWithinTheDelay() throws Exception {
		AppContext app = new AppContext("alice");
		Component c = new Component() {
		};
		assertFalse(AppContext.isWithinDelay(c, 2000));
		app.activateWindow(c);
		assertTrue(AppContext.isWithinDelay(c, 2000));
		Thread.sleep(30);
		assertFalse(AppContext.isWithinDelay(c, 10));
	}

	@Test
	public void everyTextTheWindowsAskForIsInTheTable() {
		AppContext app = new AppContext("alice");
		int[] ids = { 17, 19, 20, 50, 51, 52, 53, 54, 55, 56, 69, 71, 72, 73, 74, 76, 77, 78, 79,
				80, 81, 87, 88, 99, 100, 101, 102, 103, 104, 105, 106, 111, 118 };
		for (int i = 0; i < ids.length; i++) {
			assertNotNull("text " + ids[i], app.getString(ids[i]));
		}
	}
}
