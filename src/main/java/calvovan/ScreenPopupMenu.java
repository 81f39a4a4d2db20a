/*
 * Popup menu that reports itself as able to take keyboard focus and grabs focus while shown. After
 * showing, it moves itself so that it stays inside the screen area.
 */
package calvovan;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;

public final class ScreenPopupMenu extends JPopupMenu {
    
    public final boolean isManagingFocus() {
        return true;
    }
    
    public final boolean isFocusTraversable() {
        return true;
    }
    
    public final boolean isRequestFocusEnabled() {
        return true;
    }
    
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) super.getComponent().requestFocus();
    }
    
    //stabil pozícionálás, amely betartja a képernyő szélét
    public final void show(Component component, int x, int y) {
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        
        //a képernyő alján két betűsornyi helyet kihagy
        screenSize.height -= this.getFont().getSize() * 2;
        
        //a menü bal felső sarka képernyő-koordinátákban
        Point screenOrigin = component.getLocationOnScreen();
        int left = screenOrigin.x + x;
        int top = screenOrigin.y + y;
        
        // The menu is shown before the edge checks so that getWidth and getHeight below give its
        // realised size.
        super.show(component,x,y);
        
        // Example: screen width 1024, left 1000, menu width 120; 1120 exceeds 1024, so left
        // becomes 1024 - 120 - 5 = 899. The bottom is checked against a height already reduced by
        // two font heights, and a 15-pixel margin is kept there.
        if (screenSize.getWidth() < left + this.getWidth()) {
            left = (int)screenSize.getWidth() - this.getWidth() - 5;
        }
        if (screenSize.getHeight() < top + this.getHeight()) {
            top = (int)screenSize.getHeight() - this.getHeight() - 15;
        }
        
        super.setLocation(left,top);
        
        super.requestFocus();
        super.grabFocus();
    }
}
