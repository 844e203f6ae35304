/*
 * Holds a line segment in world coordinates that can be painted, selected and dragged by either
 * endpoint or by its midpoint. draw paints the segment. While it is selected, draw adds red
 * circles on the endpoints and a blue one on the midpoint. While a drag is active, draw also
 * paints a red preview line. The first drag call picks the handle within 5 screen pixels of the
 * press, and later calls move only the preview copy. undrag copies the preview into the real
 * coordinates and ends the drag.
 */
package tallabex;

import java.awt.Color;
import java.awt.Graphics;

public class DrawableSegment implements Drawable,Editable {

	private double x1,y1,x2,y2;
	private Color color;
	
	private boolean selected = false;
	private boolean dragging = false;
	private double dragX1,dragY1,dragX2,dragY2;
	
	/**
	 * dragMode 0 = drag first point
	 * dragMode 1 = drag second point
	 * dragMode 2 = drag both points
	 */
	private int dragMode=-1;
	
	protected DrawableSegment(double x1,double y1,double x2,double y2,Color c){
		this.x1=x1;
		this.x2=x2;
		this.y1=y1;
		this.y2=y2;
		this.color = c;
	}
	
	protected DrawableSegment(double x1,double y1,double x2,double y2){
		this(x1,y1,x2,y2,Color.BLACK);
	}
	
	
	public void draw(Transformation t, Graphics g) {
		
		int[] start = t.transform(x1,y1);
		int[] end = t.transform(x2,y2);
		
		g.setColor(color);
		g.drawLine(start[0],start[1],end[0],end[1]);
	
		if(selected){
			DrawablePoint p1 = new DrawablePoint(x1,y1,Color.red,2);
			DrawablePoint p2 = new DrawablePoint(x2,y2,Color.red,2);
			double[] p = this.getPivotPoint();
			DrawablePoint p3 = new DrawablePoint(p[0],p[1],Color.blue,2);
			
			//make them bigger
			p1.drawSelected(t, g);
			p2.drawSelected(t, g);
			p3.drawSelected(t, g);
		}
		
		if(dragging){
			
			g.setColor(Color.red);
			start = t.transform(dragX1,dragY1);
			end = t.transform(dragX2,dragY2);			
			g.drawLine(start[0],start[1],end[0],end[1]);
		}
		
	}//draw

	
	public double[] getBoundingBox() {
		double[] bb = new double[4];
		
		bb[0] = x1<x2 ? x1 : x2;
		bb[1] = y1<y2 ? y1 : y2;
		bb[2] = Math.abs(x2-x1);
		bb[3] = Math.abs(y2-y1);
		
		return bb;
	}

	public void setColor(Color c) {
		color = c;
	}

	public String toString(){
		String s = "Segment: " + x1 + " " + y1 + " " + x2 + " " + y2;
		return s;
	}
	
	public double[] getPivotPoint() {
		double[] pivot = {(x1+x2)/2.0,(y1+y2)/2.0};
		return pivot;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	
	
	/**
	 * d holds the press point in d[0],d[1] and the current pointer in d[2],d[3], both in world
	 * units.
	 */
	public void drag(double[] d, Transformation t) {
		// Only the first call of a drag copies the endpoints and picks the handle; on ties the
		// first endpoint wins, then the second.
		if(!dragging){
			dragX1=x1; dragX2=x2;
			dragY1=y1; dragY2=y2;
			
			double[] p = getPivotPoint();
			double dragPivotX = p[0];
			double dragPivotY = p[1];
			
			//distances of points to mouse pressed point
			double dx1 = x1 - d[0];
			double dy1 = y1 - d[1];
			double dx2 = x2 - d[0];
			double dy2 = y2 - d[1];
			double dxp = dragPivotX - d[0];
			double dyp = dragPivotY - d[1];
			double dp1 = Math.sqrt(dx1*dx1+dy1*dy1);
			double dp2 = Math.sqrt(dx2*dx2+dy2*dy2);
			double dpp = Math.sqrt(dxp*dxp+dyp*dyp);
			
			// World distances times t.scale give screen pixels; e.g. a press at (1,0) on segment
			// (0,0)-(10,0) at scale 1 gives 1, 9 and 4, so dragMode becomes 0.
			double scrdp1 = dp1*t.scale;
			double scrdp2 = dp2*t.scale;
			double scrdpp = dpp*t.scale;
			
			//I am moving pt.1
			if(scrdp1 < 5 && dp1 <= dp2 && dp1 <= dpp)dragMode=0;
			//I am moving pt. 2
			else if(scrdp2 < 5 && dp2 <= dp1 && dp2 <= dpp)dragMode=1;
			//I am moving the pivot
			else if(scrdpp < 5 && dpp <= dp1 && dpp <= dp2)dragMode=2;
			
			dragging=true;
		}
		
		
		switch(dragMode){
		case 0: dragX1=d[2]; dragY1=d[3];break;
		case 1: dragX2=d[2]; dragY2=d[3];break;
		case 2: 
			//how much to move?
			double dx = d[2] - d[0];
			double dy = d[3] - d[1];
			dragX1 = x1 + dx;
			dragY1 = y1 + dy;
			dragX2 = x2 + dx;
			dragY2 = y2 + dy;
			break;
		// With dragMode -1 no handle was near the press, so the preview stays on the original
		// segment and undrag leaves it unchanged.
		default:
			break;
		}
		
		System.out.println(dragX1 + " " + dragX2);
	}//drag

	public void undrag() {
		
		if(dragging){
			x1 = dragX1;
			y1 = dragY1;
			x2 = dragX2;
			y2 = dragY2;
		}
		
		dragging=false;
		// Reset so the next drag chooses its handle afresh.
		dragMode=-1;
	}
	
}//class
