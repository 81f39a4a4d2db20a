/*
 * A TabContent holding only a title, with no task, so OutputTabbedPane closes it without asking;
 * refresh, clear and requestFocus do nothing.
 */
package calvovan.tabpanel;

import java.awt.Component;

import caltetro.ProcessRunner;

public final class TitledTab extends Component implements TabContent {

    public TitledTab(String title) {
        this.title = title;
    }

    public final void refresh() {
    }

    public final ProcessRunner getTask() {
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final void requestFocus() {
    }

    /**
     * Equality goes by title against any TabContent, so two tabs of different classes can be
     * equal.
     */
    public final boolean equals(Object obj) {
        if(obj instanceof TabContent) {
            return title.equals(((TabContent)obj).getTitle());
        } else {
            return false;
        }
    }

    /**
     * Equal titles give equal hash codes, as equals requires.
     */
    public final int hashCode() {
        return title.hashCode();
    }

    public final void clear() {
    }

    private String title;
}
