/*
 * Calls the static TallaBex API as a user's program would and checks the resulting windows:
 * creating and choosing figures by handle, plotting points, segments and ellipses, hold and clf,
 * autoscale and centring, cloning, key listeners and the lock. Figures are found through their
 * window titles, and their contents compared as the toString of each drawable; TallaBexPanelTest
 * reuses both helpers. Windows from earlier tests stay open in the same run, so tests read handles
 * and counts rather than assume them.
 */
package tallabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The static front end, called as a user's program calls it; needs a display (Xvfb).
 */
public class TallaBexTest {

	/** The panel of figure window "Figure handle", found as it is shown. */
	static TallaBexPanel panel(int handle) {
		// Scans every frame of the application and returns the first panel in a frame titled with
		// the handle, or null when none matches.
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("Figure " + handle)) {
				for (Component c : ((JFrame) f).getContentPane().getComponents()) {
					if (c instanceof TallaBexPanel) return (TallaBexPanel) c;
				}
			}
		}
		return null;
	}

	static List<String> shown(int handle) {
		List<String> l = new ArrayList<String>();
		for (Drawable d : panel(handle).getDrawables()) l.add(d.toString());
		return l;
	}

	@Test
	public void demoDrawsUnitCircleAndContour() {
		TallaBex.figure();
		int h = TallaBex.getCurrentFigureHandle();
		// The demo draws into the current figure; the contour's half-axes match those
		// DrawableEllipseTest gets from variances 400.5 and 4.
		TallaBex.main(new String[0]);
		List<Drawable> ds = panel(h).getDrawables();
		assertEquals(2, ds.size());
		DrawableEllipse circle = (DrawableEllipse) ds.get(0);
		DrawableEllipse contour = (DrawableEllipse) ds.get(1);
		assertEquals(Color.red, circle.color);
		assertEquals("Ellipse: 0.0 0.0 1.0 1.0 0.0", circle.toString());
		assertEquals(20.01, contour.a1, 0.01);
		assertEquals(2.0, contour.a2, 1e-9);
		assertEquals(0.0, contour.alpha, 1e-9);
	}

	@Test
	public void plotPointsKeepsAllAndHoldDecidesWhatStays() {
		TallaBex.figure();
		int h = TallaBex.getCurrentFigureHandle();
		TallaBex.plotPoints(new double[][] {{0, 0}, {1, 2}, {3, 1}}, Color.red);
		assertEquals(List.of("Point: 0.0 0.0", "Point: 1.0 2.0", "Point: 3.0 1.0"), shown(h));
		// Without hold, a plot replaces every drawable shown, not only the last.
		TallaBex.plot(5, 5);
		assertEquals(List.of("Point: 5.0 5.0"), shown(h));
		TallaBex.hold(true);
		TallaBex.plot(new double[] {6, 7}, 3);
		assertEquals(List.of("Point: 5.0 5.0", "Point: 6.0 7.0"), shown(h));
	}

	@Test
	public void plotSegmentsAsFirstCallCreatesTheFigure() {
		// No window has this handle yet, so the first plot creates figure 190; a distinct handle
		// per call keeps the two lists apart.
		TallaBex.currentFigure = 190;
		TallaBex.plotSegments(new double[][] {{0, 0, 1, 1}, {1, 1, 2, 0}});
		assertEquals(List.of("Segment: 0.0 0.0 1.0 1.0", "Segment: 1.0 1.0 2.0 0.0"), shown(190));
		TallaBex.currentFigure = 191;
		TallaBex.plotSegmentsF(new float[][] {{0, 0, 1, 2}, {1, 2, 3, 1}});
		assertEquals(List.of("Segment: 0.0 0.0 1.0 2.0", "Segment: 1.0 2.0 3.0 1.0"), shown(191));
	}

	@Test
	public void figuresAreChosenAndCleared() {
		int n = TallaBex.numberOfFigures();
		TallaBex.figure();
		int first = TallaBex.getCurrentFigureHandle();
		TallaBex.figure();
		assertEquals(first + 1, TallaBex.getCurrentFigureHandle());
		assertEquals(n + 2, TallaBex.numberOfFigures());
		// Choosing a handle with no figure leaves the current figure unchanged.
		TallaBex.figure(200);
		assertEquals(first + 1, TallaBex.getCurrentFigureHandle());
		TallaBex.figure(first);
		assertTrue(TallaBex.currentFigureExists());
		TallaBex.plotSegment(new double[] {0, 0, 1, 1}, Color.blue);
		// clf empties the figure but keeps its window.
		TallaBex.clf(true);
		assertTrue(shown(first).isEmpty());
		assertEquals(n + 2, TallaBex.numberOfFigures());
	}

	@Test
	public void autoscaleOffKeepsTheViewAndSetCenterMovesIt() {
		TallaBex.figure();
		TallaBexPanel p = panel(TallaBex.getCurrentFigureHandle());
		TallaBex.plotSegment(new double[] {0, 0, 10, 10});
		TallaBex.setAutoscale(false);
		double scale = p.t.scale;
		TallaBex.hold(true);
		TallaBex.plotSegment(new double[] {0, 0, 100, 100});
		assertEquals(scale, p.t.scale);
		TallaBex.setCenter(50, 50);
		// The centre maps to half the width and, with y counted from the bottom, height minus half
		// the height, which matters for odd heights.
		assertArrayEquals(new int[] {p.t.panelWidth / 2, p.t.panelHeight - p.t.panelHeight / 2}, p.t.transform(50, 50));
	}

	@Test
	public void cloneFigureShowsTheSameDrawables() {
		TallaBex.figure();
		int h = TallaBex.getCurrentFigureHandle();
		TallaBex.plotSegment(new double[] {0, 0, 4, 2});
		TallaBex.hold(true);
		TallaBex.plotEllipse(1, 1, 2, 1, 45, Color.green);
		TallaBex.cloneFigure(h);
		int c = TallaBex.getCurrentFigureHandle();
		assertNotEquals(h, c);
		// Both panels hold equal drawable lists, and the clone gets a finite scale of its own.
		assertEquals(panel(h).getDrawables(), panel(c).getDrawables());
		assertTrue(Double.isFinite(panel(c).t.scale));
	}

	@Test
	public void keyListenerHearsTheFigureWindow() {
		TallaBex.figure();
		List<KeyEvent> heard = new ArrayList<KeyEvent>();
		TallaBex.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { heard.add(e); }
		});
		JFrame frame = panel(TallaBex.getCurrentFigureHandle()).frame;
		frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		assertEquals(1, heard.size());
	}

	@Test
	public void lockHoldsOffAnotherPlottingThread() throws InterruptedException {
		TallaBex.figure();
		TallaBex.lock();
		Thread other = new Thread(() -> { TallaBex.lock(); TallaBex.plot(1, 1); TallaBex.unlock(); });
		other.start();
		// After 300 ms the other thread is still waiting for the lock; unlock lets it plot and
		// finish within 5 s.
		other.join(300);
		assertTrue(other.isAlive());
		TallaBex.unlock();
		other.join(5000);
		assertFalse(other.isAlive());
	}
}
