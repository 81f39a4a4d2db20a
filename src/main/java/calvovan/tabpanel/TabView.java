/*
 * Contract for a tab's view: title, dirty, busy and task state, closability, focus and closing;
 * SimpleTab implements it with fixed answers, inheriting requestFocus from Component.
 */
package calvovan.tabpanel;

public interface TabView {

    public void refresh();

    public void setDirty(boolean dirty);

    public void setTitle(String title);

    public String getTitle();

    public boolean equals(Object obj);

    public boolean isClosable();

    public void requestFocus();

    public void close();

    public int getPanelCount();

    public boolean isBusy();

    public void reset();

    public boolean isDirty();

    public boolean hasTask();

    public boolean isStarted();

    public boolean isSelectable();

    public String toString();
}
