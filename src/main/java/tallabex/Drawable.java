/*
 * Contract for shapes that paint through a Transformation and report bounds.
 */
package tallabex;

import java.awt.Color;
import java.awt.Graphics;

public interface Drawable {

	public void draw(Transformation t, Graphics g);
	public double[] getBoundingBox();
	
	public void setColor(Color c);
	
}
