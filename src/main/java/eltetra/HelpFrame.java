/*
 * Help browser window with three modes chosen by the filename: the application's own help
 * ("html/index.html" or "MAGYARHELP"), the JDK documentation ("JDKHELP") with a file tree beside
 * the page, and any other page, sized and placed over the calling component. A static list of open
 * frames lets a request for a help window that is already open restore and refresh that window
 * instead of showing a second one. Bounds for the first two modes come from AppSettings, with
 * Integer.MIN_VALUE meaning unsaved, and close writes them back, along with the JDK divider
 * position and selected page, then saves the settings.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class HelpFrame
    extends JFrame
{
  BorderLayout layout = new BorderLayout();
  JScrollPane treeScroll = new JScrollPane();
  JSplitPane splitPane = new JSplitPane();

  /**
   * equals and toString delegate to this panel, so openWindows lookups compare frames through it.
   */
  HtmlViewPanel helpPanel;
  /**
   * Created only in JDK mode and null in the others.
   */
  FileTree tocTree = null;

  /**
   * Records the mode for buildLayout and close; it stays null in the plain-page mode, so close
   * saves nothing there.
   */
  String pageKey = null;

  /**
   * Shared by all frames; a frame is added when first shown and removed in close.
   */
  private static Vector openWindows = new Vector(4, 2);

  // KONSTRUKTOROK
  public HelpFrame(Component owner, String filename)
  {
      this(owner, filename, null);               
  }
  
  public HelpFrame(Component owner, String filename, String helpFileName)
  {
    helpPanel = new HtmlViewPanel(this, filename, helpFileName);

    setIconImage(TellaNex.appIcon);

    // Free Java sugo
    if (filename.equals("html/index.html") || filename.equals("MAGYARHELP"))
    {
      pageKey= filename;
      // Saved bounds are used only when all four were saved; if any one is still MIN_VALUE the
      // default size and place are used.
      if (AppSettings.helpX != Integer.MIN_VALUE &&
          AppSettings.helpY != Integer.MIN_VALUE &&
          AppSettings.helpWidth != Integer.MIN_VALUE &&
          AppSettings.helpHeight != Integer.MIN_VALUE)
      {
        // mentett ablakhatarok
        setLocation(AppSettings.helpX, AppSettings.helpY);
        setSize(AppSettings.helpWidth, AppSettings.helpHeight);
      }
      else
      {
        // default frame
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // 2/3-ra lehuzzuk
        dim.height = (int)(dim.height / 1.5);
        // Example: a 1920x1080 screen gives 1280x720, placed at (610, 330), 30 pixels in from the
        // bottom-right corner.
        dim.width = (int)(dim.width / 1.5);

        // az alapmeret beallitasa
        setSize(dim);

        // jobbra-lent elhelyezes
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(dim.width - getWidth() - 30, dim.height - getHeight() - 30);
      }
    }
    else if (filename.equals("JDKHELP"))
    {
      // JDK alap HELP
      tocTree = new FileTree(helpPanel);

      pageKey = "JDKHELP";

      if (AppSettings.jdkHelpX != Integer.MIN_VALUE &&
          AppSettings.jdkHelpY != Integer.MIN_VALUE &&
          AppSettings.jdkHelpWidth != Integer.MIN_VALUE &&
          AppSettings.jdkHelpHeight != Integer.MIN_VALUE)
      {
        // mentett ablakhatarok
        setLocation(AppSettings.jdkHelpX, AppSettings.jdkHelpY);
        setSize(AppSettings.jdkHelpWidth, AppSettings.jdkHelpHeight);
      }
      else
      {
        // default frame
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // 2/3-ra lehuzzuk
        dim.height = (int)(dim.height / 1.5);
        dim.width = (int)(dim.width / 1.5);

        // az alapmeret beallitasa
        setSize(dim);

        // jobbra-lent elhelyezes
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(dim.width - getWidth() - 30, dim.height - getHeight() - 30);
      }

      // The last JDK page is reopened only if its saved path still exists as a file.
      if (AppSettings.jdkHelpUrl != null &&
          (new File(AppSettings.jdkHelpUrl)).exists())
      {
        // a legutobb nezett lap megnyitasa es a fa kibontasa
        try
        {
          // Paths starting with "/" get "file:", others such as drive-letter paths get "file:/",
          // so the URL always has a leading slash.
          showPage( (AppSettings.jdkHelpUrl.startsWith("/")) ?
                   new URL("file:" + AppSettings.jdkHelpUrl) :
                   new URL("file:/" + AppSettings.jdkHelpUrl) , 
                   true);
          
          // Any exception in this block is swallowed and the frame opens without a restored page
          // or expanded tree.
          File treeRoot = new File(AppSettings.jdkHelpPath);
          String parentPath = treeRoot.getParent();
          String absPath;
          // Swaps the doc root's parent prefix for "root": with jdkHelpPath "/docs/api" and page
          // "/docs/api/java/lang/String.html" this gives "root/api/java/lang/String.html", which
          // is split at the separator and expanded in tocTree; pages outside that parent leave the
          // tree as it is.
          if ((absPath = AppSettings.jdkHelpUrl.toString()).startsWith(parentPath))
          {
            String linkPath = "root" +
              absPath.substring(parentPath.length(), absPath.length());

            // a fa kibontasa a lap utvonala alapjan
            Vector path = 
              SwingUtil.splitToTreeNodes(linkPath, File.separatorChar, false);
            SwingUtil.applyTreePathAction(tocTree, path, true, 1);                  
          }
        }
        catch (Exception ex)
        {}

      }
    }
    else
    {
      // a hivo calvovan helyen es mereteben
      setLocation(owner.getLocationOnScreen());
      // This mode needs an owner that is showing on screen, since getLocationOnScreen fails
      // otherwise.
      setSize(owner.getSize());
    }

    // help window reuse
    // ha ez a bongeszo mar nyitva volt, aktivizaljuk
    int n;
    // indexOf calls equals on this frame, which compares through helpPanel, so an equal window
    // already listed is reused.
    if ( (n = openWindows.indexOf(this)) != -1)
    {
      // ha ikon volt, kitesszuk
      if ( ( (JFrame) openWindows.get(n)).getState() == JFrame.ICONIFIED)
        ( (JFrame) openWindows.get(n)).setState(JFrame.NORMAL);

      // frissitjuk a tartalmat
      ( (HelpFrame) openWindows.get(n)).refreshPanel();

      // helpFileName names a page under html/ to show in the reused window.
      if (helpFileName != null)
        ( (HelpFrame) openWindows.get(n)).showPage(TellaNex.class.
            getResource("html/" + helpFileName), true);

      ( (JFrame) openWindows.get(n)).setVisible(true);

      // Returning here leaves this new frame unlisted and never shown; the listed window takes its
      // place.
      return;
    }

    // uj ablak felvetele a listaba
    openWindows.add(this);

    // megjelenites
    try
    {
      // buildLayout relies on pageKey and tocTree being set above.
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    setVisible(true);
    show();
    toFront();
  }

  private void buildLayout()
    throws Exception
  {
    getContentPane().setLayout(layout);
    // The split layout is used only in JDK mode, the one mode where tocTree is non-null.
    if (pageKey != null && pageKey.equals("JDKHELP"))
    {
      // a szetvalaszto elem beallitasa
      splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setDividerLocation(AppSettings.jdkHelpSplit);
      splitPane.setOneTouchExpandable(true);
      treeScroll.getViewport().add(tocTree);
      splitPane.add(treeScroll, JSplitPane.LEFT);
      splitPane.add(helpPanel, JSplitPane.RIGHT);

      getContentPane().add(splitPane, "Center");
    }
    else
    {
      getContentPane().add(helpPanel, "Center");
    }
  }

  private void showPage(URL url, boolean select)
  {
    helpPanel.showPage(url, select);
  }

  public final boolean equals(Object o)
  {
    return helpPanel.equals(o);
  }

  public final String toString()
  {
    return helpPanel.toString();
  }

  private void refreshPanel()
  {
    helpPanel.resetView();
  }

  public final void close()
  {
    setVisible(false);

    // eltavolitjuk a listabol
    openWindows.remove(this);

    if (pageKey != null)
    {
      // The two application-help keys share one set of saved bounds.
      if (pageKey.equals("html/index.html") || pageKey.equals("MAGYARHELP"))
      {
        // Free Java sugo ablakhatarai
        AppSettings.helpX = getX();
        AppSettings.helpY = getY();
        AppSettings.helpWidth = getWidth();
        AppSettings.helpHeight = getHeight();

      }
      else if (pageKey.equals("JDKHELP"))
      {
        // JDK help
        // view bounds
        AppSettings.jdkHelpX = getX();
        AppSettings.jdkHelpY = getY();
        AppSettings.jdkHelpWidth = getWidth();
        AppSettings.jdkHelpHeight = getHeight();
        AppSettings.jdkHelpSplit = splitPane.getDividerLocation();
        // When the selected file is the doc root itself, an empty string is stored instead of its
        // path.
        if (tocTree != null && tocTree.getSelectedFile() != null)
          AppSettings.jdkHelpUrl =
              (tocTree.getSelectedFile().getPath().equals(AppSettings.jdkHelpPath)) ?
              "" : tocTree.getSelectedFile().getPath();
      }
      else
        return;
    }
    else
      return;

    // Reached only in the two modes with saved bounds.
    AppSettings.saveSettingsIfChanged();
  }

  protected final void processKeyEvent(KeyEvent e)
  {
    super.processKeyEvent(e);

    if (e.getID() == KeyEvent.KEY_PRESSED &&
        e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      // Escape and the close box both close the view before close stores the bounds.
      helpPanel.closeView();
      close();
    }
  }

  protected final void processWindowEvent(WindowEvent e)
  {

    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      helpPanel.closeView();
      close();
    }
  }

}
