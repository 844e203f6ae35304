/*
 * Drives one figure's panel by calling its action and mouse handlers directly on the test thread,
 * then checks the drawables and the view transformation p.t. Each test starts from a new figure
 * holding a segment from (0,0) to (10,10) and the points (2,8) and (8,2). Helpers map plot
 * coordinates to pixels through p.t and build press, drag, release and click events, so positions
 * follow the current view. The tests cover picking and dragging in edit mode, the edit menu,
 * moving and zooming the view, listener events and saving.
 */
package tallabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The figure window, driven through the handlers its buttons, menu items and mouse call; needs a
 * display (Xvfb).
 */
public class TallaBexPanelTest {

	private TallaBexPanel p;

	@BeforeEach
	public void newFigure() throws Exception {
		TallaBex.figure();
		TallaBex.plotSegment(new double[] {0, 0, 10, 10});
		// Hold keeps the segment when the points are plotted, so the list is segment, (2,8), (8,2)
		// in that order.
		TallaBex.hold(true);
		TallaBex.plot(2, 8);
		TallaBex.plot(8, 2);
		p = TallaBexTest.panel(TallaBex.getCurrentFigureHandle());
		// The panel takes its real size on its first paint.
		SwingUtilities.invokeAndWait(() -> p.paintImmediately(p.getBounds()));
	}

	private void command(String c) {
		p.actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, c));
	}

	private MouseEvent at(int id, int[] xy) {
		return new MouseEvent(p, id, 0, 0, xy[0], xy[1], 1, false);
	}

	private int[] screen(double x, double y) {
		return p.t.transform(x, y);
	}

	private void click(int[] xy) {
		p.mousePressed(at(MouseEvent.MOUSE_PRESSED, xy));
		p.mouseReleased(at(MouseEvent.MOUSE_RELEASED, xy));
		p.mouseClicked(at(MouseEvent.MOUSE_CLICKED, xy));
	}

	private void drag(int[] from, int[] to) {
		p.mousePressed(at(MouseEvent.MOUSE_PRESSED, from));
		p.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, to));
		p.mouseReleased(at(MouseEvent.MOUSE_RELEASED, to));
	}

	/**
	 * Casts every drawable, so a drawable that is not Editable makes the test fail with
	 * ClassCastException.
	 */
	private List<Editable> editables() {
		List<Editable> l = new ArrayList<Editable>();
		for (Drawable d : p.getDrawables()) l.add((Editable) d);
		return l;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			AbstractButton b = k instanceof Container ? button((Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	// Chooses f in the file chooser that File > Save opens, until the save returns.
	private void saveAs(File f) throws Exception {
		// Save blocks while its chooser is open, so a second thread polls every 100 ms for a
		// showing dialog whose first content component is a JFileChooser and approves the file on
		// the event thread; once the save returns, interrupt ends the polling.
		Thread approve = new Thread(() -> {
			while (!Thread.interrupted()) {
				for (Window w : Window.getWindows()) {
					Component c = w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane().getComponent(0) : null;
					if (c instanceof JFileChooser) SwingUtilities.invokeLater(() -> {
						((JFileChooser) c).setSelectedFile(f);
						((JFileChooser) c).approveSelection();
					});
				}
				LockSupport.parkNanos(100000000);
			}
		});
		approve.start();
		command("itemSave");
		approve.interrupt();
		approve.join();
	}

	private static JLabel label(Container c) {
		for (Component k : c.getComponents()) {
			JLabel l = k instanceof JLabel ? (JLabel) k : k instanceof Container ? label((Container) k) : null;
			if (l != null) return l;
		}
		return null;
	}

	@Test
	public void editSelectsAndMovesSegmentsAndPoints() {
		List<Editable> ed = editables();
		Editable segment = ed.get(0), point = ed.get(1), other = ed.get(2);
		command("buttonEdit");
		int[] near = screen(2, 8);
		// 4 px right of the point, so picking works by distance rather than an exact hit.
		near[0] += 4;
		click(near);
		assertTrue(point.isSelected());
		click(near);
		assertFalse(point.isSelected());
		click(near);
		// Clicks add to the selection: the segment joins the point while (8,2) stays unselected.
		click(screen(5, 5));
		assertTrue(segment.isSelected());
		assertFalse(other.isSelected());

		// A press at the segment's end is farther than 5 px from the point: only the end moves.
		drag(screen(10, 10), screen(9, 11));
		// The segment's pivot is its midpoint: with the end moved to (9,11) it is (4.5,5.5); 0.05
		// allows for pixel rounding.
		assertArrayEquals(new double[] {4.5, 5.5}, segment.getPivotPoint(), 0.05);
		assertArrayEquals(new double[] {2, 8}, point.getPivotPoint());
		// A press on the point moves only the point, though the segment is selected too.
		drag(screen(2, 8), screen(3, 6));
		assertArrayEquals(new double[] {3, 6}, point.getPivotPoint(), 0.05);
		assertArrayEquals(new double[] {4.5, 5.5}, segment.getPivotPoint(), 0.05);
		assertArrayEquals(new double[] {8, 2}, other.getPivotPoint());
	}

	@Test
	public void editDragsWhileAnotherThreadPlots() throws Exception {
		// Autoscale off stops the view from rescaling as 100000 points arrive; the test passes if
		// dragging in edit mode during plotting throws nothing.
		TallaBex.setAutoscale(false);
		command("buttonEdit");
		Thread plotter = new Thread(() -> {
			for (int i = 0; i < 100000; i++) TallaBex.plot(i, i);
		});
		plotter.start();
		while (plotter.isAlive()) drag(screen(5, 5), screen(5, 6));
		plotter.join();
	}

	@Test
	public void editMenuSelectsDeletesAndUndoes() {
		List<Editable> ed = editables();
		command("itemSelectAll");
		for (Editable e : ed) assertTrue(e.isSelected());
		command("itemDeleteSelected");
		assertTrue(p.getDrawables().isEmpty());
		command("itemUndo");
		assertEquals(ed, editables());
		command("itemUnselectAll");
		for (Editable e : ed) assertFalse(e.isSelected());
	}

	@Test
	public void moveZoomAndResetView() {
		command("buttonReset");
		double scale = p.t.scale, offX = p.t.centerOffsetX, offY = p.t.centerOffsetY;
		command("buttonMove");
		// Dragging 20 px right and 10 px up raises both centre offsets, so the y offset counts
		// upward.
		drag(new int[] {100, 100}, new int[] {120, 90});
		assertEquals(offX + 20, p.t.centerOffsetX, 1e-9);
		assertEquals(offY + 10, p.t.centerOffsetY, 1e-9);
		command("buttonZoom");
		// A 10 px upward drag in zoom mode raises the scale by 2.
		drag(new int[] {100, 100}, new int[] {100, 90});
		assertEquals(scale + 2, p.t.scale, 1e-9);
		command("buttonReset");
		assertEquals(scale, p.t.scale, 1e-9);
		assertEquals(offX, p.t.centerOffsetX, 1e-9);
		assertEquals(offY, p.t.centerOffsetY, 1e-9);
	}

	@Test
	public void interactiveAndCustomCommandsReachListeners() {
		List<double[]> got = new ArrayList<double[]>();
		TallaBex.addListener(got::add);
		command("buttonInteract");
		click(screen(1, 1));
		drag(screen(1, 1), screen(4, 5));
		button(p.frame.getContentPane(), "Custom Switch").doClick();
		button(p.frame.getContentPane(), "Custom Button").doClick();
		assertEquals(1, got.get(0)[0]);
		// Drag event: 0, start (1,1), end (4,5), then 5, the distance between them, and the
		// direction atan2(4,3) ≈ 53.13°.
		assertArrayEquals(new double[] {0, 1, 1, 4, 5, 5, Math.toDegrees(Math.atan2(4, 3))}, got.get(1), 0.05);
		assertArrayEquals(new double[] {2, 1}, got.get(2));
		assertArrayEquals(new double[] {3}, got.get(3));
		// Four events: the click, the drag, the switch and the button; the drag's press and
		// release add none of their own.
		assertEquals(4, got.size());
	}

	@Test
	public void fileSaveWritesOneLinePerDrawableOrSaysWhyNot(@TempDir Path dir) throws Exception {
		File f = dir.resolve("figure.txt").toFile();
		saveAs(f);
		// The saved file holds each drawable's toString, one per line, in list order.
		assertEquals(TallaBexTest.shown(TallaBex.getCurrentFigureHandle()), Files.readAllLines(f.toPath()));
		// A file in a missing folder cannot be written, so the panel shows a message instead.
		saveAs(dir.resolve("missing").resolve("figure.txt").toFile());
		assertTrue(label(p.frame.getContentPane()).getText().startsWith("Could not save"));
	}
}
