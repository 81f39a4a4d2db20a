/*
 * A TabView that is only a title: most methods do nothing or return fixed answers (one panel, not
 * busy, dirty, started or closable, no task, selectable), and requestFocus comes from Component.
 */
package calvovan.tabpanel;

import java.awt.Component;

public final class SimpleTab extends Component implements TabView {
    private String title;

    public SimpleTab(String title) {
        this.title = title;
    }
    
    /**
     * Copies only the title of another view.
     */
    public SimpleTab(TabView view) {
    	this(view.getTitle());
    }
    
    public final void refresh() {
    }
    
    /**
     * The flag is ignored, so isDirty stays false.
     */
    public final void setDirty(boolean isDirty) {
    }
    
    public final void setTitle(String title) {
    	this.title = title;
    }
    
    public final String getTitle() {
        return title;
    }
    
    public final String toString() {
    	return title;
    }
    
    public final void close() {
    }
    
    /**
     * Equal to any TabView with the same title, including ones of other classes.
     */
    public final boolean equals(Object obj) {
        if(obj instanceof TabView) {
            return title.equals(((TabView)obj).getTitle());
        } else {
            return false;
        }
    }

    public final int getPanelCount() {
        return 1;
    }

    public final boolean isBusy() {
        return false;
    }

    public final void reset() {
    }

    public final boolean isDirty() {
        return false;
    }

    public final boolean hasTask() {
        return false;
    }

    public final boolean isStarted() {
        return false;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final boolean isClosable() {
        return false;
    }

}
