package tallabex;

// Transformation object
public class Transformation {
  double scale;
  public double dx,dy;
  public double centerOffsetX, centerOffsetY;
  int panelWidth,panelHeight;
  
  // Constructor. Calculates transformation for a given set of minX, maxX, minY, maxY
  // and a given panel size.
  // Scale is calculated to maximize drawing area on screen
  protected Transformation(int panelW,int panelH, double minX,double minY,double maxX,double maxY) {
    // 20 pixels are reserved, 10 on each side. A zero extent gives an infinite factor, so min
    // picks the other axis. Example: panelW 500 and x from 0 to 48 give scaleX 10.
    double scaleX = (panelW-20) / (maxX-minX);
    double scaleY = (panelH-20) / (maxY-minY);
    scale=Math.min(scaleX,scaleY);
    
    // Center the drawing area on the panel
    centerOffsetX = (panelW-scale*(maxX-minX))/2;
    // Continuing the example: (500-10*48)/2 = 10 pixels of margin on the left and right.
    centerOffsetY = (panelH-scale*(maxY-minY))/2;
    
    dx=minX; dy=minY;
    panelWidth=panelW; panelHeight=panelH;
  }
  
  // Changes transformation by changing offset, so that a certain coordinate pair (in map coordinates)
  // lies in the center of the screen
  protected void setCenter(double x,double y) {
    // Offsets are in unflipped coordinates, so the same formula serves y; transform() flips
    // afterwards.
    centerOffsetX = panelWidth/2-(x-dx)*scale;
    centerOffsetY = panelHeight/2-(y-dy)*scale;
  }
  
  // Transforms from model units to screen units
  public int[] transform(double x, double y) {
    double outX = (x-dx)*scale + centerOffsetX;
    double outY = (y-dy)*scale + centerOffsetY;
    // Screen y is flipped so model y grows upwards. Example: scale 2, dy 0, centerOffsetY 10,
    // panelHeight 500: y=5 maps to 500-20=480.
    int[] result = { (int) Math.round(outX), panelHeight - (int) Math.round(outY) };
    return result;
  }
    
    // Transforms from screen units to model units
    protected double[] inverseTransform(int x, int y) {
        // Undoes the flip first: 480 goes back to 20, then (20-10)/2 = 5.
        double outY = panelHeight-y;
        double outX = (x-centerOffsetX)/scale+dx;
        outY = (outY-centerOffsetY)/scale+dy;
        double[] result = {outX, outY};
        return result;
    }
}
