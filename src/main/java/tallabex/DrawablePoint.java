package tallabex;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Point drawn with a fixed pixel radius that does not change with the transformation scale.
 */
public class DrawablePoint implements Drawable,Editable {

	private double x,y;
	private Color color;
	private int radius;
	private boolean selected = false;
	private boolean dragging = false;
	private boolean picked = false;
	private double dragX,dragY;
	
	
	protected DrawablePoint(double x,double y,Color c,int size) {
		this.x = x;
		this.y = y;
		this.color = c;
		radius = size;
	}
	
	protected DrawablePoint(double x,double y,Color c){
		this(x,y,c,0);
	}
	
	protected DrawablePoint(double x,double y){
		this(x,y,Color.BLACK,0);
	}
	
	public void draw(Transformation t, Graphics g) {
		if (selected) {
			drawSelected(t, g);
		} else {
			g.setColor(color);
			int[] xy = t.transform(x, y);

			// Radius 0 draws a single pixel as a zero-length line.
			if (radius == 0) {
				g.drawLine(xy[0], xy[1], xy[0], xy[1]);
			} else {
				g.fillOval(xy[0] - radius, xy[1] - radius, 2 * radius, 2 * radius);
			}
		}
		// The preview is drawn on top of the unchanged point.
		if (dragging) {
			new DrawablePoint(dragX, dragY, Color.red, radius).drawSelected(t, g);
		}
	}

	public void drawSelected(Transformation t, Graphics g) {
		g.setColor(color);
		int[] xy = t.transform(x, y);
		
		//make the selected circle a bit wider than the point
		int radius1 = radius + 2;
		g.drawOval(xy[0] - radius1, xy[1] - radius1, 2 * radius1, 2 * radius1);
	}//drawSelected
	
	/**
	 * Zero-size box at the point itself; the pixel radius is not included.
	 */
	public double[] getBoundingBox() {
		double[] bb = {x,y,0.0,0.0};
		return bb;
	}

	public void setColor(Color c) {
		color = c;
	}

	
	public String toString(){
		String s = "Point: " + x + " " + y; 
		return s;
	}

	public double[] getPivotPoint() {
		double[] pivot = {x,y};
		return pivot;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	

	public boolean isSelected() {
		return selected;
	}

	/**
	 * d holds {pressX, pressY, currentX, currentY} in data coordinates.
	 */
	public void drag(double[] d, Transformation t) {
		// Only the first call of a drag decides whether the press was within 5 pixels of the point.
		if (!dragging) {
			double dx = x - d[0];
			double dy = y - d[1];
			picked = Math.sqrt(dx*dx+dy*dy)*t.scale < 5;
			dragging = true;
		}
		dragX = x; dragY = y;
		if (picked) {
			dragX += d[2] - d[0];
			dragY += d[3] - d[1];
		}
	}

	public void undrag() {
		// Without an active drag, the point stays where it is.
		if (dragging) {
			x = dragX;
			y = dragY;
		}
		dragging = false;
	}
	
}
