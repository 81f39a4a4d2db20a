/*
 * Contract every OutputTabbedPane tab satisfies: title, refresh, clear and optional task.
 */
package calvovan.tabpanel;

import caltetro.ProcessRunner;

public interface TabContent {
    void refresh();
    String getTitle();
    ProcessRunner getTask();
    boolean equals(Object obj);
    void clear();
}
