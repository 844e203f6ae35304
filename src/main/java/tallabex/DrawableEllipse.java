package tallabex;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Ellipse with center (x,y), half-axes a1 and a2, rotated by alpha degrees.
 */
public class DrawableEllipse implements Drawable{

	double x;
	double y;
	double a1;
	double a2;
	double alpha;
	Color color;
	
	protected DrawableEllipse(){
	}
	
	public DrawableEllipse(double x,double y,double a1,double a2,double alpha,Color color){
		this.x = x;
		this.y = y;
		this.a1= a1;
		this.a2 = a2;
		
		while(alpha < 0) alpha += 360;
		// Keeps alpha in [0, 360); e.g. -450 becomes 270. getBoundingBox relies on this range to
		// pick one of its four cases.
		this.alpha = alpha%360;
		this.color = color;
	}
		
	public DrawableEllipse(double x,double y,double a1,double a2,double alpha) {
		this(x,y,a1,a2,alpha,Color.BLACK);
	}
	
	
	@Override
	public void draw(Transformation t, Graphics g) {
		
		g.setColor(color);
		
		//first, transform center
		int[] xs = t.transform(x, y);
		
		
		//now, we scale the axis - the angles aren't affected
		double a1s = a1*t.scale;
		double a2s = a2*t.scale;
		
		//rotation angle, with 0 <= alpha < 360
		double beta = -alpha/180*Math.PI;
		double sinb = Math.sin(beta);
		double cosb = Math.cos(beta);
		int xold=0,yold=0,xe=0,ye=0,x0=0,y0=0;
		
		//now, draw the outline as a polygon of short line segments
		for(double al=0.0;al<2*Math.PI;al+=Math.PI/20.0){
			xold=xe;
			yold=ye;
			//now in screen coordinates...
			double sina = Math.sin(al);
			double cosa = Math.cos(al);
			xe = (int)Math.round(xs[0] + (a1s*cosa*cosb - a2s*sina*sinb));
			ye = (int)Math.round(xs[1] + (a1s*cosa*sinb + a2s*sina*cosb));
			
			// The first vertex has no predecessor, so it is only remembered for closing the
			// outline.
			if(al>0)
				g.drawLine(xold, yold, xe, ye);
			else {
				x0=xe;
				y0=ye;
			}
		}
		g.drawLine(xe, ye, x0, y0);
	}//draw

	@Override
	public double[] getBoundingBox() {
		double sin = Math.sin(alpha/180*Math.PI);
		double cos = Math.cos(alpha/180*Math.PI);
		
		//4 points which define the bounding box for the non-rotated ellipse
		//they're going to be rotated and translated...
		double p1x = -a1*cos -sin*a2 + x;		
		double p1y = -a1*sin + cos*a2 + y;
		double p2x = -a1*cos -sin*-a2 + x;		
		double p2y = -a1*sin + cos*-a2 + y;
		double p3x =  a1*cos -sin*-a2 + x;
		double p3y =  a1*sin + cos*-a2 + y;
		double p4x =  a1*cos -sin*a2 + x;
		double p4y =  a1*sin + cos*a2 + y;
		
		// Quadrant of alpha, 0 to 3, decides which rotated corners supply the minimum x and y and
		// the extents; any other value returns null.
		int rotseg = (int)(alpha/90);
		
		switch(rotseg){
		case 0:
			double[] d0 = {p1x, p2y, p3x-p1x, p4y-p2y};
			return d0;
		case 1:
			double[] d1 = {p4x, p1y, p2x-p4x, p3y-p1y};
			return d1;
		case 2:
			double[] d2 = {p3x, p4y, p1x-p3x, p2y-p4y};
			return d2;	
		case 3:
			double[] d3 = {p2x, p3y, p4x-p2x, p1y-p3y};
			return d3;
		default: return null;	
		}
	}//getBoundingBox

	public void setColor(Color c) {
		color = c;
	}
	
	public String toString(){
		String s = "Ellipse: " + x + " " + y + " " + a1 + " " + a2 + " " + alpha;
		return s;
	}
	
	/**
	 * Returns {mu[0], mu[1], ax1, ax2, alpha in degrees}; the half-axes are square roots of the
	 * singular values of sigma. E.g. sigma {{400.5,0},{0,4}} gives half-axes of about 20.01 and 2.
	 */
	protected static double[] getEllipseParametersFromGaussDistribution(double[] mu,double[][] sigma){
		Matrix m = new Matrix(sigma);
		SingularValueDecomposition svd = new SingularValueDecomposition(m);
		
		Matrix S = svd.getS();
		Matrix U = svd.getU();
		
		double ax1,ax2;
		ax1 = Math.sqrt(S.get(0, 0));
		ax2 = Math.sqrt(S.get(1, 1));
		
		//U-values are: | 0 1 | and the angle should range in [0,180]
		//              | 2 3 |
		double alph;
		double cos = U.get(0, 0);
		double sin = U.get(1, 0);
		
		// A near-zero off-diagonal entry of U is taken as axis-aligned, with angle 0.
		if(Math.abs(U.get(0, 1)) < 1e-15){
			//data is 'perfectly' vertical
			alph=0;
		} else {
			//data is other than vertical
			if(Math.signum(U.get(0, 1))==Math.signum(U.get(0, 1))){
				cos = -cos;
				sin = -sin;
			}
			alph = Math.atan2(sin, cos)*180/Math.PI;
			// Java % keeps the sign, so e.g. -30 stays -30; the ellipse constructor later shifts
			// negatives into [0, 360).
			alph = alph%180;
		}
		
		double[] r = {mu[0],mu[1],ax1,ax2,alph};
		return r;
	}//getEllipseParametersFromGaussDistribution
	
}
