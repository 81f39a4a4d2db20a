/*
 * Non-modal dialog that shows a file browser over .java files under a given path and inserts the
 * browsed text into the editor in the selected tab. The constructor creates the FileViewPanel
 * before buildUi, which lays it out and registers this dialog as its action listener. Insert, or
 * an action from the file panel, normalizes the panel's text, inserts it and hides the dialog,
 * while Cancel, Escape and the close box only hide it.
 */
package eltetra;

import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import calvovan.filenezopanel.FileViewPanel;
import calvovan.szoveg.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public final class MethodInsertDialog
  extends JDialog
  implements ActionListener
{
    // BOTTOM DIALOG PANEL
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton insertButton = new JButton();
  JButton cancelButton = new JButton();
  
  JLabel warningLabel = new JLabel();
  
  
    // MAIN ELEMENT (file view)
  private FileViewPanel filePanel;
    // reference to the tabbed pane of the text editors
  private JTabbedPane tabbedPane = new JTabbedPane();
  
  
    // HELP BUTTON
  JButton helpButton = new JButton();
  
    // CONSTRUCTOR
  public MethodInsertDialog(Frame owner, String title, String path, JTabbedPane tabbedPane)
  {
    // Non-modal, so the constructor returns at once and the editor stays usable while the dialog
    // is open.
    super(owner, title, false);
    this.tabbedPane = tabbedPane;
      try
      {
          // Must exist before buildUi, which adds it to the layout and sets its listener.
          filePanel = new FileViewPanel(this, path, ".java");
          buildUi();
          pack();
          setLocationRelativeTo(owner);
          setVisible(true);
      }
      catch(Exception ex)
      {
          // If any setup step throws, the trace is printed and the dialog may be left unshown.
          ex.printStackTrace();
      }
  }
  
  public MethodInsertDialog()
  {
      this(null, "", null, null);
  }

  private void buildUi()
    throws Exception
  {
        // arrange frame
      mainPanel.setLayout(mainLayout);
      Messages.translate(insertButton, "MethodInsertDialog.Insert");
      Messages.translate(cancelButton, "Cancel");
      
      helpButton.setIcon(TellaNex.helpIcon);
      helpButton.setMargin(new Insets(0, 0, 0, 0));
      helpButton.addActionListener(this);
      
      warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
      warningLabel.setText(Messages.translate("MethodInsertDialog.Warning"));

        // arrange locator panel
      getContentPane().add(mainPanel);
      mainPanel.add(buttonPanel,  BorderLayout.SOUTH);
      mainPanel.add(filePanel,  BorderLayout.CENTER);
      buttonPanel.add(insertButton, null);
      buttonPanel.add(cancelButton, null);
      buttonPanel.add(helpButton, null);      
      mainPanel.add(warningLabel, BorderLayout.NORTH);
      
        // all listeners to current object
      filePanel.setActionListener(this);
      insertButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
  }
  
  private void insertSelectedText()
  {
        TextEditorPanel comp;
        // The selected tab is cast to TextEditorPanel, so another component type throws
        // ClassCastException; with no tab selected nothing is inserted.
        if((comp = ((TextEditorPanel)tabbedPane.getSelectedComponent())) != null)
        {
            // The panel's text goes through normalizeText with both flags false before insertion.
            comp.insertText(SwingUtil.normalizeText(filePanel.getText(), 
                                                    false, false));
        }
  }
  
  public final void actionPerformed(ActionEvent ae)
  {
      Object source;
      if ((source = ae.getSource()) == insertButton || source == filePanel)
      {
          // Okay gomb vagy dupla katt
          
        insertSelectedText();
        // Hides the dialog even when nothing was inserted.
        setVisible(false);
      }
      else if (source == cancelButton)
        setVisible(false);
      else if (source == helpButton)
          new HtmlViewDialog(this, "html/index.html", "methodinsert.html");
  }

  protected final void processKeyEvent(KeyEvent e)
  {
    super.processKeyEvent(e);
    
    if (e.getID() == KeyEvent.KEY_PRESSED &&
        e.getKeyCode() == KeyEvent.VK_ESCAPE )
    {
      // Escape hides the dialog like Cancel, after the superclass has handled the key.
      setVisible(false);      
    }
  }

  protected final void processWindowEvent(WindowEvent e)
  {
    
    if (e.getID() == WindowEvent.WINDOW_OPENED )
    {
      // Focus starts in the file list when the dialog opens, so keyboard selection begins there.
      filePanel.focusList();
    }
    else if (e.getID() == WindowEvent.WINDOW_CLOSING )
      setVisible(false);
  }
}
