package tallabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// This class is the actual main class of the TallaBex package,
// it basically implements a graphics panel that contains a list of 
// Drawables and puts them onto the screen.
// It also holds the Transformation t, which has all the information
// about current zoom and offset. (Converting model units to screen units).
public class TallaBexPanel extends JPanel implements 
  ActionListener, MouseListener, MouseMotionListener, KeyListener {
  
  private int height;
  private int width;
  
 
  // Frame that will be displayed in a window
  protected JFrame frame; 
  // List of Drawables
  private LinkedList<Drawable> drawables;  
  // List of Drawables before the last Delete Selected, for Undo
  private LinkedList<Drawable> undoDrawables;
  // The transformation
  protected Transformation t;     
  // Lock to prevent multithreading side effects      
  private ReentrantLock lock;            
  // Handle of the corresponding figure
  private int handle; 
  // True if hold is on
  protected boolean hold;                
  // Remembers location of mouse press on the screen
  private int mousePressedX;
  private int mousePressedY;
  // Remembers location of mouse press in map coordinates
  private double mousePressedXMap;
  private double mousePressedYMap;
  private int mouseCurrentX;
  private int mouseCurrentY;
  private int mousePreviousX;
  private int mousePreviousY;
  
  // To display mouse coordinates
  private JLabel text;
  
  // If mouse was dragged this will be true. Important to differentiate 
  // between drag events and pure clicking
  private boolean mouseDragged = false;
  
  // Listeners that get informed if user works with the PlotPanel (e.g. clicks).
  // Useful e.g. in panel annotation mode
  private LinkedList<TallaBexPanelListener> listeners;
  
  // Current status of the panel
  private int panelStatus;
  /**
   * These values are only compared with panelStatus. The constructor starts at STATUSMOVE,
   * which matches the Move button being selected.
   */
  private final int STATUSMOVE=0; // Move panel
  private final int STATUSEDIT=1; // Edit things
  private final int STATUSINTERACT=2; // Interactive things like annotations
  private final int STATUSZOOM=3; // Zoom into panel
  
  // False if zoom window was set manually
  protected boolean autoscale = true;
  
  private JRadioButton customRadioButton;
  
  // Constructor. Initializes and shows Panel/Window
  protected TallaBexPanel() {
    this(500,500);
  }
  
  protected TallaBexPanel(int height, int width) {
    // Different states for different mouse reactions
    panelStatus=STATUSMOVE;
    // Drawables is the actual list of stuff that will be displayed
    drawables = new LinkedList<Drawable>();
    // Standard transformation. Will be replaced with autoscaling
    t = new Transformation(width,height,1,1,1,1);
    
    // Work lock to ensure that no thread will access drawable list while 
    // another tries to add something
    lock = new ReentrantLock();
    // Get handle of the current figure
    handle = TallaBex.currentFigure;   
    // These fields are overwritten with the real component size on every paint. Before the first
    // paint they hold the constructor arguments, which createAutoscaleTransformation uses.
    this.height=height; this.width=width;
    setPreferredSize(new Dimension(width,height));
    // Construct JFrame/Window and add all panels/objects/buttons
    text = new JLabel("TallaBexPanel V1.1");
    
    customRadioButton = new JRadioButton("Custom Switch", false);
    customRadioButton.setActionCommand("customRadioButton");
    JButton b = new JButton("Custom Button");
    b.setActionCommand("customButton");
    
    JPanel southPanel = new JPanel();
    southPanel.setLayout(new BorderLayout());
    southPanel.add(text, BorderLayout.NORTH);
    JPanel dummyPanel = new JPanel();
    dummyPanel.setLayout(new GridLayout(1,2));
    dummyPanel.add(customRadioButton);
    customRadioButton.addActionListener(this);
    dummyPanel.add(b);
    southPanel.add(dummyPanel,BorderLayout.SOUTH);
    b.addActionListener(this);
    
    JMenuBar menuBar = new JMenuBar();
    
      JMenu menuFile = new JMenu("File");
      JMenuItem itemSave = new JMenuItem("Save");
      itemSave.setActionCommand("itemSave");
      itemSave.addActionListener(this);
      menuFile.add(itemSave);
    menuBar.add(menuFile);
      
      JMenu menuEdit = new JMenu("Edit");
      JMenuItem itemSelectAll = new JMenuItem("Select All");
      itemSelectAll.setActionCommand("itemSelectAll");
      itemSelectAll.addActionListener(this);
      menuEdit.add(itemSelectAll);
      JMenuItem itemUnselectAll = new JMenuItem("Unselect All");
      itemUnselectAll.setActionCommand("itemUnselectAll");
      itemUnselectAll.addActionListener(this);
      menuEdit.add(itemUnselectAll);
      JMenuItem itemDeleteSelected = new JMenuItem("Delete Selected");
      itemDeleteSelected.setActionCommand("itemDeleteSelected");
      itemDeleteSelected.addActionListener(this);
      menuEdit.add(itemDeleteSelected);
      JMenuItem itemUndo = new JMenuItem("Undo");
      itemUndo.setActionCommand("itemUndo");
      itemUndo.addActionListener(this);
      menuEdit.add(itemUndo);
    menuBar.add(menuEdit);
    
    JPanel northPanel = new JPanel();
    northPanel.setLayout(new GridLayout(1,5));
      JButton bAutoscale = new JButton("Reset View");
      bAutoscale.setActionCommand("buttonReset");
      JRadioButton editButton=new JRadioButton("Edit");
      JRadioButton moveButton=new JRadioButton("Move");
      JRadioButton zoomButton=new JRadioButton("Zoom");
      JRadioButton interactButton=new JRadioButton("Interactive");
      editButton.setActionCommand("buttonEdit");
      moveButton.setActionCommand("buttonMove");
      zoomButton.setActionCommand("buttonZoom");
      interactButton.setActionCommand("buttonInteract");
    northPanel.add(bAutoscale);
    northPanel.add(moveButton);
    northPanel.add(zoomButton);
    northPanel.add(editButton);
    northPanel.add(interactButton);
    ButtonGroup bg=new ButtonGroup();
    bg.add(editButton); bg.add(moveButton); bg.add(zoomButton); bg.add(interactButton);
    moveButton.setSelected(true);
    bAutoscale.addActionListener(this);
    editButton.addActionListener(this);
    moveButton.addActionListener(this);
    zoomButton.addActionListener(this);
    interactButton.addActionListener(this);
    
    frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setFocusable(true);
    frame.addKeyListener(this);
    frame.setLayout(new BorderLayout());
    frame.setJMenuBar(menuBar);
    frame.add(this, BorderLayout.CENTER);
    frame.add(southPanel,BorderLayout.SOUTH);
    frame.add(northPanel,BorderLayout.NORTH);
    frame.setTitle("Figure "+handle);
    frame.pack();
    frame.setVisible(true);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    
    listeners = new LinkedList<TallaBexPanelListener>();
  }
  
  public void addTallaBexPanelListener(TallaBexPanelListener pl) {
    listeners.add(pl);
  }
  
  // Add one new drawable to the queue of things to be plotted
  protected void addDrawable(Drawable d) {
    // The lock is reentrant, so the nested lock() in createAutoscaleTransformation on the same
    // thread does not block. While autoscale is true, the view is refitted after every added
    // drawable.
    lock.lock();      // Get lock (other threads can't access)
    drawables.add(d); // Operate on shared ressource
    if (autoscale)
      createAutoscaleTransformation();  // Automatically calculate needed view
    lock.unlock();    // Release lock
  }
  
  // Clear/Delete all elements from the list of things to be plotted
  protected void clear() {
    lock.lock();      // Get lock
    drawables.clear();// operate on shared ressource
    lock.unlock();    // Release lock
  }
  
  // Get the list of all elements that will be plotted
  protected LinkedList<Drawable> getDrawables() {
    lock.lock();
    // Shallow copy: callers may add to or remove from the returned list without touching the
    // panel's list, but the Drawable objects are shared.
    LinkedList<Drawable> newList = (LinkedList<Drawable>) drawables.clone();
    lock.unlock();      // Release lock
    return newList;
  }
  
  // Replace old list of drawables
  protected void setDrawables(LinkedList<Drawable> d) {
    lock.lock();            // Get lock
    // The given list itself becomes the panel's list, so later changes by the caller show up in
    // drawing.
    drawables = d;          // Operate on shared ressource
    if (autoscale)
      createAutoscaleTransformation();  // Automatically calculate needed view
    lock.unlock();          // Release lock
  }
  
  // This Method does the actual drawing
  public void paintComponent(Graphics g) {
    // Size is read on every paint so the white background covers the panel after a resize.
    height=this.getSize().height; width=this.getSize().width;
    g.setColor(Color.white);
    g.fillRect(0,0,width,height);
    // Held while drawing so no drawable is added or removed mid-iteration.
    lock.lock();
      // Iterate through all Drawable objects and call each draw() function
      for (Drawable d : drawables) {
        d.draw(t,g);
      }
      
    lock.unlock();
    
    // Draw the anchor points of every unselected editable object
    if (panelStatus==STATUSEDIT) {
      g.setColor(Color.gray);
      LinkedList<Editable> ed = getAllEditables();
      for (Editable e : ed) {
        if (!e.isSelected()) {
          double[] p = e.getPivotPoint();
          int[] scrCoord = t.transform(p[0],p[1]);
          // A 4x4 pixel square centred on the pivot's screen position.
          g.drawRect(scrCoord[0]-2,scrCoord[1]-2,4,4);
        }
      }
     }
     
    // If mouse was moved while pressed: draw a line from position pressed
    // to current position
    if (mouseDragged && (panelStatus==STATUSINTERACT)) {
      // The line runs from the press point to the latest drag point in screen pixels. mouseDragged
      // is cleared on release, so the line disappears with the repaint that follows.
      g.setColor(Color.blue);
      g.drawLine(mousePressedX,mousePressedY,mouseCurrentX,mouseCurrentY);
    }
  }
    
    public void drawGrid(Graphics g) {
        
    }
    
  // Saves the drawablelist to a text file
  private void save() {
    JFileChooser fc = new JFileChooser(".");
    ExtensionFileFilter eff = new ExtensionFileFilter("Text File", new String[] {"txt"});
    fc.addChoosableFileFilter(eff);
    // Get filename
    int returnVal = fc.showOpenDialog(null);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String filename = fc.getSelectedFile().getAbsolutePath();
      // The lock is held for the whole write so the saved list cannot change midway. Each drawable
      // is written as its toString() on its own line.
      lock.lock();
      // If no error occurs, create and write to file; the file is closed either way
      try (FileWriter saveFile = new FileWriter(filename)) {
        for (Drawable d : drawables) {
          String s = d.toString();
          saveFile.write(s+"\n");
        }
      } catch (Exception e) {
          // Any failure, including opening the file, ends the save and is shown in the label below
          // the plot. The finally block still releases the lock.
          text.setText("Could not save "+filename+": "+e.getMessage());
          return;
      } finally { 
        lock.unlock();
      }
    }
  }
  
  // Creates a transformation object that fits all the drawables on the screen
  private void createAutoscaleTransformation() {
    lock.lock();
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;
   
       // If the list is empty the loop never runs and t keeps its previous value. Bounding boxes
       // are read as x, y, width, height, so the far edges are bb[0]+bb[2] and bb[1]+bb[3].
       for (Drawable d : drawables) {
         double[] bb = d.getBoundingBox();
         if (bb[0]<minX) minX = bb[0];
         if (bb[1]<minY) minY = bb[1];
         if (bb[0]+bb[2]>maxX) maxX = bb[0]+bb[2];
         if (bb[1]+bb[3]>maxY) maxY = bb[1]+bb[3];

         t = new Transformation(width, height, minX, minY, maxX, maxY);
       }
    lock.unlock();
  }
  
  // React to button clicks and menu items
    @Override
  public void actionPerformed( ActionEvent ae ) {
    if (ae.getActionCommand().equals("itemSave")) {
      save();
    } else if (ae.getActionCommand().equals("buttonMove")) {
      panelStatus = STATUSMOVE;
    } else if (ae.getActionCommand().equals("buttonEdit")) {
      panelStatus = STATUSEDIT;
    } else if (ae.getActionCommand().equals("buttonInteract")) {
      panelStatus = STATUSINTERACT;
    } else if (ae.getActionCommand().equals("buttonReset")) {
      // Refits to all drawables even when autoscale is false.
      createAutoscaleTransformation();
    } else if (ae.getActionCommand().equals("buttonZoom")) {
      panelStatus = STATUSZOOM;
    } else if (ae.getActionCommand().equals("itemSelectAll")) {
      setAllSelected(true);
    } else if (ae.getActionCommand().equals("itemUnselectAll")) {
      setAllSelected(false);
    } else if (ae.getActionCommand().equals("itemDeleteSelected")) {
      deleteSelectedEditables();
    } else if (ae.getActionCommand().equals("itemUndo")) {
      // Brings back the drawables as they were before the last Delete Selected
      if (undoDrawables!=null) setDrawables(undoDrawables);
    } else if (ae.getActionCommand().equals("customRadioButton")) {
        // Custom commands reach listeners as {2.0, 1.0 or 0.0} for the switch state and {3.0} for
        // the button. Mouse data from mouseReleased has length 7 and starts with 0 or 1, so
        // listeners tell them apart by length and first element.
        double on = customRadioButton.isSelected()?1.0:0.0;
        double command[] = {2.0, on};
        sendCommand(command);
    } else if (ae.getActionCommand().equals("customButton")) {
        double command[] = {3.0};
        sendCommand(command);
    }
    // Every command ends in a repaint, so a mode switch shows or hides the edit markers at once.
    frame.repaint();
  }
  
  // Sends a command to connected listeners
  private void sendCommand(double[] paneldata) {
    for (TallaBexPanelListener pl : listeners) {
      pl.reactToPanel(paneldata);
    }
  }
  
  // Get nearest editable object to current mouse click location
  private Editable getNearestEditable() {
    Editable drMin=null;
    double distMin = Double.POSITIVE_INFINITY;
    lock.lock();
      LinkedList<Editable> ed = getAllEditables();
      for (Editable e : ed) {
        double[] xy = e.getPivotPoint();
        int[] xyi = t.transform(xy[0],xy[1]);
        // Distance is in screen pixels from the press location, not from the current mouse
        // position.
        double dx=mousePressedX-xyi[0]; double dy=mousePressedY-xyi[1];
        // Squared distances avoid a square root per element; the root is taken once for the
        // 10-pixel limit. With no editables distMin stays infinite and null is returned.
        double dist = dx*dx+dy*dy;
        if (dist<distMin) {
          distMin = dist;
          drMin = e;
        }
      }
    lock.unlock();
    // Get rid of element if it is too far away (mouse click not precise enough)
    if (Math.sqrt(distMin)>10) drMin=null;
    return drMin;
  }
  
  // Returns a list of all editable objects in the Panel
  private LinkedList<Editable> getAllEditables() {
    // Holds the lock while copying, so painting and mouse handlers may iterate the returned list
    // while other threads add drawables. The lock is reentrant, so callers may already hold it.
    LinkedList<Editable> ed=new LinkedList<Editable>();
    lock.lock();
      for (Drawable d : drawables) {
        if (d instanceof Editable) ed.addLast((Editable) d);
      }
    lock.unlock();
    return ed;
  }

  // Selects or unselects all editable objects
  private void setAllSelected(boolean selected) {
    for (Editable e : getAllEditables()) e.setSelected(selected);
  }

  // Deletes all elements that are selected
  private void deleteSelectedEditables() {
    lock.lock();
      undoDrawables = getDrawables();
      LinkedList<Editable> ed = getAllEditables();
      // Iterating a separate list lets elements be removed from drawables without a
      // ConcurrentModificationException.
      Iterator<Editable> it = ed.iterator();
      while (it.hasNext()) {
        Editable e = it.next();
        if (e.isSelected()) drawables.remove(e);
      }
    lock.unlock();
    repaint();
  }
  
  // Implementation of MouseListener, to handle mouse press and release behaviour
    @Override
  public void mousePressed( MouseEvent e ) {
    // Get mouse coordinates
    mousePressedX = e.getX();
    mousePressedY = e.getY();
    // Resets the current point so the first drag delta is measured from the press location.
    mouseCurrentX=mousePressedX;
    mouseCurrentY=mousePressedY;
    double mt[] = t.inverseTransform(mousePressedX,mousePressedY);
    // The press point is kept in map units so zoom mode can recentre on it even after t changes.
    mousePressedXMap = mt[0]; mousePressedYMap=mt[1];
    String s = "x:"+mt[0]+" y:"+mt[1];
    text.setText(s);
  }
  
    @Override
  public void mouseReleased( MouseEvent e ) { 
    mouseCurrentX = e.getX();
    mouseCurrentY = e.getY();
    
    // React to panel status
    switch (panelStatus) {
      case STATUSEDIT:
        // Iterate through all editables and let selected ones undrag
        LinkedList<Editable> edl = getAllEditables();
        for (Editable ed : edl) {
          if (ed.isSelected())
            ed.undrag();
        }
        break;
      case STATUSINTERACT:
        // If mouse was just clicked, paneldata[0]=1, if mouse was dragged, paneldata[0]=0
        double[] paneldata = new double[7];
        // paneldata layout: [0] is 1 for a plain click and 0 after a drag. [1],[2] are the press
        // point and [3],[4] the release point, in map units. [5] is the distance between them and
        // [6] the direction in degrees from atan2, in (-180,180]. Example: press (0,0) and release
        // (1,1) give 1.414 and 45.
        if (mouseDragged) paneldata[0] = 0;
        else paneldata[0] = 1;
        // Send mouse data to the listeners via paneldata
        double[] mp = t.inverseTransform(mousePressedX,mousePressedY);
        double[] mc = t.inverseTransform(mouseCurrentX,mouseCurrentY);
        double dx=mc[0]-mp[0];
        double dy=mc[1]-mp[1];
        paneldata[1]=mp[0]; paneldata[2]=mp[1];
        paneldata[3]=mc[0]; paneldata[4]=mc[1];
        paneldata[5]=Math.sqrt(dx*dx+dy*dy);
        paneldata[6]=Math.atan2(dy,dx)/Math.PI*180;
        for (TallaBexPanelListener pl : listeners) {
          pl.reactToPanel(paneldata);
        }
        break;
      default:
    }
    
    // Set dragged to false, since the mouse is released now
    mouseDragged=false;
    repaint();
  }
  
  // Displays number with 4 digits after decimal
  private String sFormat(double d) {
    return String.format("%.4f",d);
  }
  
 
  
  // Distinguish between different modes and react accordingly
    @Override
  public void mouseDragged (MouseEvent e) {
    mouseDragged = true;
    // The previous point is the last drag event, so move and zoom apply small deltas per event
    // rather than the total since the press.
    mousePreviousX = mouseCurrentX;
    mousePreviousY = mouseCurrentY;
    mouseCurrentX = e.getX();
    mouseCurrentY = e.getY();
    switch (panelStatus) {
      case STATUSMOVE:
        int dX=mouseCurrentX-mousePreviousX;
        int dY=mouseCurrentY-mousePreviousY;
        t.centerOffsetX+=dX;
        // The offset is applied before transform() flips y, while screen y grows downwards, hence
        // the opposite sign.
        t.centerOffsetY-=dY;
        break;
      case STATUSEDIT:
        // Create a vector of different mouse locations, let relevant editables handle it
        LinkedList<Editable> edl = getAllEditables();
        double[] mp = t.inverseTransform(mousePressedX,mousePressedY);
        double[] mc = t.inverseTransform(mouseCurrentX,mouseCurrentY);
        // Layout: press point and current point in map units, then the same two in screen pixels.
        // Both are measured from the press point, not from the previous event.
        double drg[] = {mp[0], mp[1], mc[0], mc[1],
                        mousePressedX,mousePressedY,
                        mouseCurrentX,mouseCurrentY};

        for (Editable ed : edl) {
          if (ed.isSelected())
            ed.drag(drg, t);
        }

        break;
      case STATUSINTERACT:
        // Calculate map coordinates and show them with the distance
        mp = t.inverseTransform(mousePressedX,mousePressedY);
        mc = t.inverseTransform(mouseCurrentX,mouseCurrentY);
        String s = sFormat(mp[0])+" / "+sFormat(mp[1])+" ==> "+sFormat(mc[0])+" / "+sFormat(mc[1]);
        // The same distance as paneldata[5] in mouseReleased, but shown live while dragging.
        double dx=mp[0]-mc[0];
        double dy=mp[1]-mc[1];
        double d=Math.sqrt(dx*dx+dy*dy);
        s=s+"  | d:"+sFormat(d);
        text.setText(s);
        break;
      case STATUSZOOM:
        dY=mouseCurrentY-mousePreviousY;
        // Dragging up by 5 pixels raises scale by 1. The floor keeps scale positive, so
        // inverseTransform never divides by zero and the picture never flips.
        t.scale-=dY/5.0;
        if (t.scale<0.0000000001)
          t.scale=0.0000000001;
        // Keeps the map point first pressed in the panel centre while zooming.
        t.setCenter(mousePressedXMap,mousePressedYMap);
        break;
      default:
    }
    repaint();
  }
  
    @Override
  public void mouseMoved(MouseEvent e) {
    // Do nothing
  }
  
    @Override
  public void mouseClicked(MouseEvent e) {
    switch (panelStatus) {
      case STATUSEDIT:
        // Get nearest editable to click position and select/unselect it
        Editable ed = getNearestEditable();
        // AWT fires mouseClicked only when press and release happen at the same spot, so drags do
        // not toggle selection.
        if (ed!=null)
          ed.setSelected(!ed.isSelected());
        break;
      default:
    }
  }
  
    @Override
  public void mouseEntered(MouseEvent e) { }
  
    @Override
  public void mouseExited(MouseEvent e) { }
  
    @Override
  public void keyTyped(KeyEvent ke) { 
      
  }
  
    @Override
  public void keyPressed(KeyEvent ke) {
    
  }
  
    @Override
  public void keyReleased(KeyEvent ke) {
    
  }
  
}
