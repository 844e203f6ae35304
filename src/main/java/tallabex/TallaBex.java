package tallabex;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static plotting front end over up to 200 figure panels; every call acts on the figure chosen
 * last by figure().
 */
public class TallaBex {
	
	/**
	 * Fixed table with indexes 0 to 199; figure() takes the first empty slot.
	 */
	private static TallaBexPanel[] panels = new TallaBexPanel[200];
	protected static int currentFigure = 0;
	/**
	 * Only lock() and unlock() touch this lock; the plotting methods never take it. Being
	 * reentrant, it must be unlocked once for each lock().
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	
	public static void plotSegment(double[] s,Color c){
		plotSegment(s,c,true);
	}
		
	public static void plotSegment(double[] s) {
		plotSegment(s,Color.BLACK,true);
	}
	
	public static void plotSegments(double[][] segs, Color c) {
		
		int handle = getCurrentFigureHandle();
		if (panels[handle] == null) {
			panels[currentFigure] = new TallaBexPanel();
		}
		boolean hold = panels[handle].hold;
		if (!hold) {
			// Cleared once up front, before hold is forced on for the loop.
			panels[handle].clear();
		}
		//temporarily enable hold so all segments are kept;
		//the previous hold setting is restored after plotting
		panels[handle].hold=true;
		for (double[] s : segs) {
			plotSegment(s, c,false);
		}
		panels[handle].hold = hold;
		//otherwise, plotSegments would be telling the awt to repaint
		//once per segment
		repaintCurrentPanel();
	}
	
	public static void plotSegments(double[][] segs){
		plotSegments(segs, Color.BLACK);
	}
	
	public static void plotSegmentF(float[] s, Color c) {
		// Float values are widened to double; s needs at least four elements.
		double[] sd = {s[0],s[1],s[2],s[3]};
		plotSegment(sd,c,true);
	}
	
	public static void plotSegmentF(float[] s) {
		double[] sd = {s[0],s[1],s[2],s[3]};
		plotSegment(sd,Color.BLACK,true);
	}

	public static void plotSegmentsF(float[][] segs, Color c) {

		int handle = getCurrentFigureHandle();
		if (panels[handle] == null) {
			panels[currentFigure] = new TallaBexPanel();
		}
		boolean hold = panels[handle].hold;
		if (!hold) {
			panels[handle].clear();
		}
		//temporarily enable hold so all segments are kept;
		//the previous hold setting is restored after plotting
		panels[handle].hold=true;
		for (float[] s : segs) {
			double[] sd = {s[0],s[1],s[2],s[3]};
			plotSegment(sd, c, false);
		}
		panels[handle].hold = hold;
		//otherwise, plotSegments would be telling the awt to repaint
		//once per segment
		repaintCurrentPanel();
	}

	public static void plotSegmentsF(float[][] segs){
		plotSegmentsF(segs, Color.BLACK);
	}
	
	/**
	 * Creates the current figure's panel on demand; with hold off, each call replaces everything
	 * drawn before.
	 */
	private static void plotSegment(double[] s, Color c,boolean repaint) {
		if (panels[currentFigure] == null) {
			panels[currentFigure] = new TallaBexPanel();
		}
		TallaBexPanel p = panels[currentFigure];
		if (!p.hold) {
			p.clear();
		}
		
		// s is {x1, y1, x2, y2}.
		DrawableSegment ds = new DrawableSegment(s[0], s[1], s[2], s[3], c);
		p.addDrawable(ds);
		if(repaint) p.repaint();
	}//plotSegment(s)
	
	
	public static void plot(double x,double y) {
		double[] p={x,y};
		plotPoint(p,Color.BLACK,0,true);
	}
	
	public static void plot(double x,double y, Color c) {
		double[] p={x,y};
		plotPoint(p,c,0,true);
	}
	
	public static void plot(double x,double y,Color c,int radius) {
		double[] p={x,y};
		plotPoint(p,c,radius,true);
	}
	
	public static void plot(double x,double y,int radius) {
		double[] p={x,y};
		plotPoint(p,Color.BLACK,radius,true);
	}
	
	public static void plot(double[] p) {
		plotPoint(p,Color.BLACK,0,true);
	}
	
	public static void plot(double[] p,Color c) {
		plotPoint(p,c,0,true);
	}
	
	public static void plot(double[] p,Color c,int radius) {
		plotPoint(p,c,radius,true);
	}
	
	public static void plot(double[] p,int radius) {
		plotPoint(p,Color.BLACK,radius,true);
	}

	
	/**
	 * Points are added without repainting each one; a single repaint follows the loop.
	 */
	public static void plotPoints(double[][] pts, Color c, int radius) {
		if (panels[currentFigure] == null) {
			panels[currentFigure] = new TallaBexPanel();
		}
		TallaBexPanel panel = panels[currentFigure];
		boolean hold = panel.hold;
		if (!hold) {
			panel.clear();
		}
		//temporarily enable hold so all points are kept
		panel.hold = true;
		for (double[] p : pts) {
			plotPoint(p,c,radius,false);
		}
		panel.hold = hold;
		repaintCurrentPanel();
	}

	public static void plotPoints(double[][] pts){
		plotPoints(pts,Color.BLACK,0);
	}
	
	public static void plotPoints(double[][] pts,Color c){
		plotPoints(pts,c,0);
	}
	
	public static void plotPoints(double[][] pts,int radius){
		plotPoints(pts, Color.BLACK, radius);
	}
	
	/**
	 * Shared by all point overloads; radius is in pixels, with 0 meaning a single pixel.
	 */
	private static void plotPoint(double[] pt, Color c, int radius, boolean repaint) {

		if (panels[currentFigure] == null) {
			panels[currentFigure] = new TallaBexPanel();
		}
		TallaBexPanel p = panels[currentFigure];
		if (!p.hold) {
			p.clear();
		}

		DrawablePoint dp = new DrawablePoint(pt[0], pt[1], c, radius);
		p.addDrawable(dp);
		if (repaint) {
			p.repaint();
		}
	}//plotPoint
	
	/**
	 * Plots an ellipse drawn at (x,y), having half-axis a1 and a2,
	 * rotated with angle alpha - this is equivalent to the function call
	 * plotEllipse(x,y,a1,a2,alpha,Color.BLACK);
	 * @param x X-coordinate of the center
	 * @param y Y-coordinate of the center
	 * @param a1 Half-axis of the first axis
	 * @param a2 Half-axis of the second axis
	 * @param alpha Rotation of the axes system
	 */
	public static void plotEllipse(double x,double y,double a1,double a2, double alpha){	
		plotEllipse(x,y,a1,a2,alpha, Color.BLACK);
	}
	
	/**
	 * Plots an ellipse drawn at (x,y), having half-axis a1 and a2, and rotated with
	 * angle alpha
	 * @param x X-coordinate of the center
	 * @param y Y-coordinate of the center
	 * @param a1 Half-axis of the first axis
	 * @param a2 Half-axis of the second axis
	 * @param alpha Rotation of the axes system
	 * @param c Color
	 */
	public static void plotEllipse(double x,double y,double a1,double a2, double alpha ,Color c){
		
		if(panels[currentFigure]==null)
			panels[currentFigure] = new TallaBexPanel();

		TallaBexPanel p = panels[currentFigure];
		
		if(!p.hold){
			p.clear();
		}
		
		// Negative alpha is brought into [0, 360) by the ellipse constructor.
		DrawableEllipse de = new DrawableEllipse(x,y,a1,a2,alpha,c);
		p.addDrawable(de);
		p.repaint();
		
	}
	
	/**
	 * Draws a 2D-Gaussian image, using the first standard deviation of the distribution, with Color Color.BLACK. 
	 * Note that the area drawn is an ellipse with half-axis equal to the square roots of the singular values of sigma.
	 * @param mu Mean of the Gaussians X and Y coordinates (mu[0],mu[1])
	 * @param sigma Sigma matrix: (sigma^2_x, sigma_xy;sigma_xy, sigma^2_y)
	 */
	public static void plotGaussContour(double[] mu,double[][] sigma){
		plotGaussContour(mu,sigma,Color.black);
	}
	
	/**
	 * Draws a 2D-Gaussian image, using the first standard deviation of the distribution, with Color c. 
	 * Note that the area drawn is an ellipse with half-axis equal to the square roots of the singular values of sigma.
	 * @param mu Mean of the Gaussians X and Y coordinates (mu[0],mu[1])
	 * @param sigma Sigma matrix: (sigma^2_x, sigma_xy;sigma_xy, sigma^2_y)
	 * @param c Color
	 */
	public static void plotGaussContour(double[] mu,double[][] sigma,Color c){
		
		// r is {x, y, a1, a2, alpha} in the order plotEllipse expects.
		double[] r = DrawableEllipse.getEllipseParametersFromGaussDistribution(mu, sigma);
		plotEllipse(r[0],r[1],r[2],r[3],r[4],c);
	}//plotGaussContour
	
	
	/**
	 * Locks the internal plot lock, e.g. for guarding access
	 * to simple plotting functions (i.e. plot(), plotSegment(), plotSegments())
	 * while a loop is executing
	 */
	public static void lock(){lock.lock();}

	/**
	 * Unlocks the internal plot lock, allowing other 
	 * plotting operations to draw in this same figure
	 */
	public static void unlock(){lock.unlock();}
	
	/**
	 * Returns the index of the figure in which the next operations will be drawn
	 * @return int - index of current figure
	 */
	public static int getCurrentFigureHandle(){
		return currentFigure;
	}
	
	public static boolean currentFigureExists(){
		return panels[currentFigure]!=null;
	}
	
	/**
	 * Creates and select an empty figure; all future drawing will be made in this figure 
	 */
	public static void figure() {
		// i ends at the first empty slot; if all 200 are used, i is 200 and figure(i) rejects it.
		int i=0;
		for(TallaBexPanel p : panels)
			if(p==null)break; else i++;
		figure(i);
	}

	/**
	 * Creates (if necessary) and selects the i-th figure; all future drawing will be made
	 * in this figure
	 * @param i Figure index
	 */
	public static void figure(int i){
		
		// Indexes of 200 or more are rejected with a message, and the current figure stays as it
		// was.
		if(i>=panels.length){
			System.out.println("Invalid figure index. max available figure index is " + (panels.length-1));
			return;
		}
		
		currentFigure=i;
		if(panels[i]==null)
			panels[i] = new TallaBexPanel();
		
	}
	
	/**
	 * Sets the current hold mode of the figure - i.e. if hold is on, drawables are not deleted
	 * from the figure, but it's added to. Otherwise, the figure is cleared before each drawing.
	 * @param holdOn true to enable hold, false to disable it
	 */
	public static void hold(boolean holdOn) {
		// Without a panel for the current figure, this setter does nothing.
		if(panels[currentFigure]!=null)
			panels[currentFigure].hold = holdOn;
	}

	/**
	 * Clears the figure, but does not repaint (necessary for activities within a loop)
	 * To clear the figure and repaint, call clf(true)
	 */
	public static void clf(){
		clf(false);
	}
	
	/**
	 * Clears the figure and may repaint it, according to the value of flgrepaint
	 * @param flgrepaint true to repaint the figure, false otherwise
	 */
	public static void clf(boolean flgrepaint){
		if(panels[currentFigure]!=null){
			panels[currentFigure].clear();
			if(flgrepaint) panels[currentFigure].repaint();
		}
	}
	
	/**
	 * Enables autoscale for the figure. To change the scale
	 * or translate the objects use {@link #setCenter(double, double)}
	 * @param atOn true to enable autoscale, false to disable autoscale
	 */
	public static void setAutoscale(boolean atOn) {
		if(panels[currentFigure]!=null)
			panels[currentFigure].autoscale = atOn;
	}
	
	/**
	 * Sets the center of the figure to another position
	 * @param cx X-coordinate of the new center
	 * @param cy Y-coordinate of the new center
	 */
	public static void setCenter(double cx,double cy) {
		if(panels[currentFigure]!=null)
			panels[currentFigure].t.setCenter(cx, cy);
	}

	/**
	 * Only when both figures exist, the source figure's drawable list is handed to a new figure
	 * opened in the first empty slot.
	 */
	public static void cloneFigure(int figureHandle) {
		if(panels[figureHandle]==null) return;
		if(panels[currentFigure]!=null){
			// figure() moves currentFigure to the new slot, so the next lines target the new
			// figure.
			TallaBex.figure();
			LinkedList<Drawable> ll = panels[figureHandle].getDrawables();
			panels[currentFigure].setDrawables(ll);
			panels[currentFigure].repaint();
		}
	}
	
	public static int numberOfFigures(){
		int counter=0;
		for(TallaBexPanel j : panels)
			if(j!=null)
				counter++;
		return counter;
	}
	
	public static void addListener(TallaBexPanelListener pl){
		if(panels[currentFigure]!=null){
			System.out.println("TallaBex: registered PanelListener " + pl);
			panels[currentFigure].addTallaBexPanelListener(pl);
		}
	}
	
	public static void addKeyListener(KeyListener kl){
		if(panels[currentFigure]!=null){
			panels[currentFigure].frame.addKeyListener(kl);
		}
	}
	
	private static void repaintCurrentPanel(){
		try {
			// Any exception, e.g. from a missing panel, is ignored here.
			panels[currentFigure].repaint();
		}catch(Exception e){};
	}
	
	public static void main(String[] args){
		plotEllipse(0,0,1,1,0,Color.red);
		TallaBex.hold(true);
		double[] mu = {0,0};					
		// Gives half-axes of about 20.01 and 2, drawn over the unit circle because hold is on.
		double[][] sigma = {{400.5,0},{0,4.0}};
		plotGaussContour(mu,sigma);
	}
	
	
	
}//TallaBex
