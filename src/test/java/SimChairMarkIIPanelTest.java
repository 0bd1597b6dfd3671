/*
 * Exercises the SimChairMarkIIPanel sketch with no window, reading its public fields after each
 * stimulus. Before each test the fixture gives the sketch an offscreen 1024x600 Java2D renderer
 * and swaps millis() for a clock the test sets, so timers move only when now changes. Tests press
 * keys through keyPressed, render with frame and compare pixel rectangles with changed. One test
 * sends serial lines through a socat pseudo-terminal pair.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ddf.minim.ugens.Oscil;
import ddf.minim.ugens.Waves;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.awt.PGraphicsJava2D;
import processing.serial.Serial;

class SimChairMarkIIPanelTest {

	/**
	 * Clock returned by the overridden millis(); timer tests set it before each press or timer
	 * call to fix the elapsed time exactly.
	 */
	int now;
	SimChairMarkIIPanel sketch;

	// The host's part: the window's renderer, and the drawing modes and the Oscil that setup()
	// sets. The clock is the test's, so that timers can be stepped.
	@BeforeEach
	void host() {
		// Anonymous subclass, so every timer read inside the sketch sees now instead of wall time.
		sketch = new SimChairMarkIIPanel() {
			public int millis() {
				return now;
			}
		};
		// Offscreen renderer, not tied to a window; its 1024 width is the row stride that changed
		// and the pixel lookups hard-code.
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(sketch);
		g.setPrimary(false);
		g.setSize(1024, 600);
		sketch.g = g;
		// Drawing is opened before the mode calls so they set their state on this renderer.
		g.beginDraw();
		sketch.rectMode(SimChairMarkIIPanel.CENTER);
		sketch.strokeCap(SimChairMarkIIPanel.SQUARE);
		sketch.wave = new Oscil(440, 0.5f, Waves.SINE);
	}

	/**
	 * Runs one draw() and returns a copy of the pixels, so a later frame cannot change a snapshot
	 * still being compared.
	 */
	int[] frame() {
		sketch.g.beginDraw();
		sketch.draw();
		sketch.g.loadPixels();
		return sketch.g.pixels.clone();
	}

	/**
	 * Scans the half-open rectangle x0..x1-1, y0..y1-1 and stops at the first differing pixel;
	 * pixel (904,128) is index 128*1024+904 = 131976.
	 */
	static boolean changed(int[] a, int[] b, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if (a[y * 1024 + x] != b[y * 1024 + x]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * keyPressed reads the key field, so it must be set before the call.
	 */
	void press(char key) {
		sketch.key = key;
		sketch.keyPressed();
	}

	@Test
	void sensorLineMovesTheInstrumentsAndOtherLinesAreIgnored() throws Exception {
		// socat links two pseudo-terminals: Serial opens the panel end and the test writes the
		// board end as if it were the device.
		File dir = Files.createTempDirectory("pty").toFile();
		File panel = new File(dir, "panel"), board = new File(dir, "board");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + panel,
				"pty,raw,echo=0,link=" + board).start();
		try {
			// Waits at most 100 × 50 ms = 5 s for both links to appear.
			for (int i = 0; i < 100 && !(panel.exists() && board.exists()); i++) {
				Thread.sleep(50);
			}
			Serial port = new Serial(sketch, panel.getPath(), 38400);
			// Hands data to the sketch one newline-terminated line at a time.
			port.bufferUntil('\n');
			try (FileOutputStream out = new FileOutputStream(board)) {
				// The first line has 18 values and the second 19; only the second may reach the
				// fields.
				out.write(("9 9 9 9 9 9 9 9 9 9 9 9 9 9 9 9 9 9\n"
						+ "0.1 -0.2 1.5 4000 -4000 3000 2.5 250 30 600 -12 0 0 0 0 0 0 0 0\n")
						.getBytes(StandardCharsets.US_ASCII));
			}
			// Polls for up to 5 s until vs leaves its -1000 start value, meaning the second line
			// was handled.
			for (int i = 0; i < 100 && sketch.vs == -1000.0f; i++) {
				Thread.sleep(50);
			}
			// The port is closed before socat is killed, so reading stops before its
			// pseudo-terminal disappears.
			port.stop();
		} finally {
			socat.destroy();
		}
		assertEquals(0.1f, sketch.Phi);
		assertEquals(-0.2f, sketch.Theta);
		assertEquals(1.5f, sketch.Psi);
		assertEquals(0.48f, sketch.accel_x);
		assertEquals(-0.48f, sketch.accel_y);
		assertEquals(0.73f, sketch.accel_z);
		assertEquals(2.5f, sketch.mag_hdg);
		assertEquals(250f, sketch.alt_abs);
		assertEquals(30f, sketch.alt_rel);
		assertEquals(600f, sketch.vario);
		assertEquals(-12f, sketch.vs);
		// only the 19-value line reached the altitude buffer
		assertEquals(1, sketch.alt_buffer_counter);
	}

	@Test
	void frameDrawsEveryGaugeFromTheValuesAndSetsTheTone() {
		// The first frame must push vario into the oscillator frequency and amp into its
		// amplitude.
		sketch.vario = 600;
		sketch.amp = 1.2f;
		sketch.alt_abs = 250;
		sketch.alt_rel = 30;
		sketch.vs = 20;
		int[] before = frame();
		assertEquals(600f, sketch.wave.frequency.getLastValue());
		assertEquals(1.2f, sketch.wave.amplitude.getLastValue());

		// Each step changes one input and compares against the previous frame, so only that
		// gauge's rectangle is tested.
		sketch.Phi = 0.3f;
		int[] after = frame();
		assertTrue(changed(before, after, 440, 20, 680, 250), "horizon");
		before = after;
		sketch.accel_y = 0.25f;
		after = frame();
		assertTrue(changed(before, after, 460, 275, 660, 315), "clinometer");
		before = after;
		sketch.Psi = 1.0f;
		after = frame();
		assertTrue(changed(before, after, 440, 330, 680, 570), "compass");
		// a yaw past PI turns the card as far as the same yaw one turn lower
		sketch.Psi = 3.5f;
		before = frame();
		// 3.5 − 2π ≈ −2.78 must draw identical compass pixels.
		sketch.Psi = 3.5f - SimChairMarkIIPanel.TWO_PI;
		after = frame();
		assertFalse(changed(before, after, 440, 330, 680, 570), "compass past PI");
		before = after;
		sketch.alt_abs = 320;
		after = frame();
		assertTrue(changed(before, after, 760, 20, 970, 240), "altimeter");
		before = after;
		sketch.vs = -30;
		after = frame();
		assertTrue(changed(before, after, 760, 310, 970, 520), "vsi");

		// engine_panel's own values: right 30 A, left 7 A, rear 16 A; rear 85 C, the others below 80
		assertArrayEquals(new float[] {1, 0, 0}, sketch.ovc);
		assertArrayEquals(new float[] {0, 0, 1}, sketch.ovh);
	}

	@Test
	void keysSetVolumeCorrectionCompassSourceAndAltimeter() {
		// Thirty presses overshoot both ends, so the asserts show amp held at 2 and at 0.
		for (int i = 0; i < 30; i++) {
			press('e');
		}
		assertEquals(2f, sketch.amp);
		for (int i = 0; i < 30; i++) {
			press('d');
		}
		assertEquals(0f, sketch.amp);

		// in mag mode the card follows mag_hdg, so only the course shown moves
		press('s');
		assertEquals("mag", sketch.compass_driver);
		int[] before = frame();
		// 'w' steps correction down one and wraps to 359.
		press('w');
		assertEquals(359, sketch.correction);
		assertTrue(changed(before, frame(), 440, 330, 680, 570), "course");
		sketch.correction = 360;
		// 'q' from 360 wraps to 1.
		press('q');
		assertEquals(1, sketch.correction);
		press('a');
		assertEquals("acc", sketch.compass_driver);

		// the tens needle points east at 25 m and west at 75 m; 904,128 lies on the east one
		sketch.alt_abs = 75;
		sketch.alt_rel = 25;
		// After 'f' the pixel is white, so the tens needle shows 25 (alt_rel); after 'r' it is
		// not.
		press('f');
		assertEquals(0xFFFFFFFF, frame()[128 * 1024 + 904]);
		press('r');
		assertNotEquals(0xFFFFFFFF, frame()[128 * 1024 + 904]);
	}

	@Test
	void flightTimerCountsUpAndDown() {
		// Starts at 1000 and reads 4000 at 5000; the second 'z' pauses, so 9000 still reads 4000;
		// 'x' resets.
		now = 1000;
		press('z');
		now = 5000;
		sketch.timer_inc();
		assertEquals(4000, sketch.inc_timer);
		press('z');
		now = 9000;
		sketch.timer_inc();
		assertEquals(4000, sketch.inc_timer);
		press('x');
		assertEquals(0, sketch.inc_timer);

		// 'c' sets a 300000 ms countdown; 'v' takes 30000 off and each 'b' adds 30000: 270000 →
		// 330000.
		press('c');
		assertEquals(sketch.COUNTDOWN, sketch.timer_type);
		assertEquals(300000, sketch.dec_timer);
		press('v');
		assertEquals(270000, sketch.dec_timer);
		press('b');
		press('b');
		assertEquals(330000, sketch.dec_timer);
		press('z');
		now = 19000;
		sketch.timer_dec();
		assertEquals(320000, sketch.dec_timer);
		// While running, 'v' leaves the length alone: 320000 at 19000 becomes 310000 at 29000.
		press('v');
		now = 29000;
		sketch.timer_dec();
		assertEquals(310000, sketch.dec_timer);

		sketch.fill(255);
		// In countdown the fill stays as set at 125000 and changes at 90000 and at 30000; after
		// 'c' again, 30000 leaves it unchanged.
		sketch.timer_parse(125000);
		assertEquals(0xFFFFFFFF, sketch.g.fillColor);
		sketch.timer_parse(90000);
		assertEquals(0xFFFFFF00, sketch.g.fillColor);
		sketch.timer_parse(30000);
		assertEquals(0xFFEB1515, sketch.g.fillColor);
		press('c');
		sketch.fill(255);
		sketch.timer_parse(30000);
		assertEquals(0xFFFFFFFF, sketch.g.fillColor);
	}

	@Test
	void stoppedIncrementalTimerGoesOnFromTheValueShown() {
		// Runs 3000–7000 (4000), paused until 9000, so at 10000 it shows 5000 and the pause is not
		// counted.
		now = 3000;
		press('z');
		now = 7000;
		sketch.timer_inc();
		press('z');
		now = 9000;
		press('z');
		now = 10000;
		sketch.timer_inc();
		assertEquals(5000, sketch.inc_timer);
		press('z');
		now = 20000;
		press('z');
		now = 21000;
		sketch.timer_inc();
		assertEquals(6000, sketch.inc_timer);
	}

	@Test
	void stoppedCountdownGoesOnFromTheValueShown() {
		// Runs 1000–11000 and 21000–31000, 20 s in all: 300000 → 280000.
		press('c');
		now = 1000;
		press('z');
		now = 11000;
		press('z');
		now = 21000;
		press('z');
		now = 31000;
		sketch.timer_dec();
		assertEquals(280000, sketch.dec_timer);
		press('z');
		now = 41000;
		press('z');
		now = 51000;
		sketch.timer_dec();
		assertEquals(270000, sketch.dec_timer);

		// a length step while stopped starts from the value shown
		press('z');
		press('b');
		assertEquals(300000, sketch.dec_timer);
		now = 61000;
		press('z');
		now = 71000;
		sketch.timer_dec();
		assertEquals(290000, sketch.dec_timer);

		// stopped past zero, it goes on below zero
		now = 371000;
		sketch.timer_dec();
		press('z');
		now = 381000;
		press('z');
		now = 391000;
		sketch.timer_dec();
		assertEquals(-20000, sketch.dec_timer);
	}
}
