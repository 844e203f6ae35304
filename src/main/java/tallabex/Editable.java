/*
 * Contract for selectable shapes moved by repeated drag calls and committed by undrag.
 */
package tallabex;

public interface Editable {
	
	public double[] getPivotPoint();
	public void setSelected(boolean selected);
	public boolean isSelected();
	
	public void drag(double[] d,Transformation t);
	public void undrag();
	
}
