package tallabex;

public interface TallaBexPanelListener {
  /**
   * The array layout depends on the sender; see paneldata and the custom commands in TallaBexPanel.
   */
  public void reactToPanel(double[] paneldata);  
}
