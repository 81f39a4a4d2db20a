/*
 * Null-layout panel that places two components side by side or one above the other, with an
 * 8-pixel divider strip the user drags with the left mouse button. dividerLocation is measured
 * from the first component's edge when style is 3, and otherwise from the far edge of the second.
 * Resizes, validate, setDividerLocation, setVisibleParts and drags all end in layoutComponents,
 * which clamps the location and sets every child's bounds. When only one part is visible, it fills
 * the panel and the divider is removed.
 */
package calvovan;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//két calvovan, köztük egérrel húzható választóval
public final class SplitPanel extends JPanel {
    
    /**
     * Pixels between the measured edge and the divider. Each layout clamps it to between 10 and
     * the panel extent minus 10 and writes the clamped value back.
     */
    private int dividerLocation = 150;
    //2: egymás alatt, különben egymás mellett
    private int orientation = 2;
    //3: a választó helye az első calvovan felől mérve, különben a második felől
    private int style = 4;
    private boolean firstVisible=true;
    private boolean secondVisible=true;
    
    private JComponent first = null;
    private JComponent second = null;
    
    private JPanel divider = new JPanel();
    
    /**
     * Last pointer position during a drag. Each drag event moves the divider by the difference
     * from it and then replaces it, so the movement is incremental.
     */
    private int dragStartX;
    private int dragStartY;
    
    private boolean dragging=false;
    
    public SplitPanel(JComponent first,JComponent second,int orientation,int style) {
        // With a null layout manager, only layoutComponents positions the children.
        super(null);
        
	// Enabling these masks makes the process*Event overrides below receive component and mouse
	// events even when no listeners are registered.
	this.enableEvents(AWTEvent.COMPONENT_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK|AWTEvent.INPUT_METHOD_EVENT_MASK);
        
        this.first = first;
        this.second = second;
        this.orientation = orientation;
        this.style = style;
        
        divider.setCursor(Cursor.getPredefinedCursor(orientation == 2 ? Cursor.S_RESIZE_CURSOR : Cursor.W_RESIZE_CURSOR));
        divider.setSize(new Dimension(8,8));
        this.add(first);
        this.add(second);
        this.add(divider);
    }
    
    public final boolean isFirstVisible() {
        return firstVisible;
    }
    
    /**
     * Adds or removes children so that only the requested parts are in the container, then records
     * the flags that layoutComponents reads.
     */
    public final void setVisibleParts(boolean first,boolean second) {
        if (first && second) {
            super.add(this.first);
            super.add(this.second);
            super.add(divider);
        } else if (first && !second) {
            super.add(this.first);
            super.remove(this.second);
            super.remove(divider);
        } else if (!first && second) {
            super.add(this.second);
            super.remove(this.first);
            super.remove(divider);
        } else if (!first && !second) {
            super.remove(this.first);
            super.remove(this.second);
            super.remove(divider);
        }
        
        firstVisible = first;
        secondVisible = second;
        
        layoutComponents();
    }
    
    public final void setDividerLocation(int value) {
        dividerLocation = value;
        if (super.getSize()!=null) layoutComponents();
    }
    
    public final int getDividerLocation() {
        return dividerLocation;
    }
    
    //elrendezi a komponenseket a választó helye szerint
    private void layoutComponents() {
	Dimension t = super.getSize();
        
        // Until the panel has a real size the layout is skipped, and the next resize event lays it
        // out.
        if (t.height <= 0 || t.width <= 0) return;
        
        if (firstVisible && secondVisible) {
            if (orientation == 2) {
                if (dividerLocation < 10) dividerLocation = 10;
                else if (dividerLocation > t.height - 10) dividerLocation = t.height - 10;
                
                // Example, style 3, height 400, divider 150: the first part is 149 high from the
                // top, the divider fills rows 150 to 157, and the second part starts at 158 with
                // height 242.
                if (style == 3) {
                    first.setLocation(0,0);
                    first.setSize(t.width,dividerLocation-1);
                    divider.setLocation(0,dividerLocation);
                    divider.setSize(t.width,8);
                    second.setLocation(0,dividerLocation+8);
                    second.setSize(t.width,t.height-dividerLocation-8);
                } else {
                    first.setLocation(0,0);
                    first.setSize(t.width,t.height-dividerLocation-8-1);
                    divider.setLocation(0,t.height-dividerLocation-8);
                    divider.setSize(t.width,8);
                    second.setLocation(0,t.height-dividerLocation);
                    second.setSize(t.width,dividerLocation-1);
                }
            } else {
                if (dividerLocation < 10) dividerLocation = 10;
                else if (dividerLocation > t.width - 10) dividerLocation = t.width - 10;
                
                if (style == 3) {
                    first.setLocation(0,0);
                    first.setSize(dividerLocation-1,t.height);
                    divider.setLocation(dividerLocation,0);
                    divider.setSize(8,t.height);
                    second.setLocation(dividerLocation+8,0);
                    second.setSize(t.width-dividerLocation-8,t.height);
                } else {
                    first.setLocation(0,0);
                    first.setSize(t.width-dividerLocation-8-1,t.height);
                    divider.setLocation(t.width-dividerLocation-8,0);
                    divider.setSize(8,t.height);
                    second.setLocation(t.width-dividerLocation,0);
                    second.setSize(dividerLocation-1,t.height);
		}
            }
            
            first.validate();
            divider.validate();
            second.validate();
        } else if (firstVisible && !secondVisible) {
            first.setLocation(0,0);
            first.setSize(t);
            first.validate();
        } else if (!firstVisible && secondVisible) {
            second.setLocation(0,0);
            second.setSize(t);
            second.validate();
        }
    }
    
    public final void validate() {
        layoutComponents();
        super.validate();
    }
    
    protected final void processMouseEvent(MouseEvent e) {
        // Presses and releases over the divider are handled here and do not reach the default
        // mouse processing; every other mouse event passes through.
        if (super.getComponentAt(e.getPoint()) != divider) {
            super.processMouseEvent(e);
            return;
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // A drag starts only when getModifiers equals BUTTON1_MASK exactly, so a press with
            // modifier keys held does not start one.
            if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                Point t = e.getPoint();
                SwingUtilities.convertPointFromScreen(t,this);
                
                dragStartX = t.x;
                dragStartY = t.y;
                dragging = true;
            }
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) dragging = false;
    }
    
    protected final void processMouseMotionEvent(MouseEvent e) {
        Component c = super.getComponentAt(e.getPoint());
        // While dragging, motion over the divider or either part keeps moving the divider. Motion
        // elsewhere, or with no drag under way, gets the default handling.
        if (!dragging || !(c == divider || c == first || c == second)) {
            super.processMouseMotionEvent(e);
            return;
        }
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            Point t = e.getPoint();
            // The press point was converted the same way, so the conversion cancels out in the
            // difference used below.
            SwingUtilities.convertPointFromScreen(t,this);
            
            int mul = 1;
            // With style 4 the value counts from the far edge, so a drag 5 pixels down or right
            // subtracts 5 instead of adding it.
            if (style == 4) mul = -1;
            
            if (orientation == 2) {
                dividerLocation += (t.y-dragStartY)*mul;
            } else {
                dividerLocation += (t.x-dragStartX)*mul;
            }
            layoutComponents();
            
            dragStartX = t.x;
            dragStartY = t.y;
        }
    }
    
    /**
     * After the default dispatch, the children are laid out again whenever the panel itself is
     * resized.
     */
    protected final void processComponentEvent(ComponentEvent e) {
	super.processComponentEvent(e);
        
        if (super.getSize()==null) return;
        
	if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            layoutComponents();
	}
    }
    
    public final void updateUI() {
        try {
            super.updateUI();
            second.updateUI();
            first.updateUI();
            divider.updateUI();
        } catch (Exception e) {
            //a konstruktorból hívva a mezők még nincsenek beállítva
        }
    }
    
    /**
     * A fixed 30x30 minimum, regardless of the children's minimum sizes, so an enclosing layout
     * may shrink the panel below what the children ask for.
     */
    public final Dimension getMinimumSize() {
        return new Dimension(30,30);
    }
}
