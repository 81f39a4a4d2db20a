/*
 * Modal dialog that reads a line number and passes it to a TextEditorPanel's selectRange. The
 * constructor builds the UI, stores the editor and shows itself, so it blocks until the dialog is
 * hidden. OK, Enter in the field, Cancel, help, Escape and the close box are routed through
 * actionPerformed, processKeyEvent and processWindowEvent, and these handlers only hide the
 * dialog, never dispose it.
 */
package eltetra;

import tellanex.TellaNex;
import tellanex.Messages;

import calvovan.szoveg.TextEditorPanel;
import calvovan.tabpanel.TabView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class GotoLineDialog
  extends JDialog
  implements ActionListener
{
    // BOTTOM PANEL
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JTextField lineField = new JTextField();
    // TOP PANEL
  GridLayout inputLayout = new GridLayout();
  JPanel inputPanel = new JPanel();
  JLabel promptLabel = new JLabel();
  
  
    // the target javatextarea
  TextEditorPanel textArea;
  
  
    // HELP BUTTON
  JButton helpButton = new JButton();
  
    // CONSTRUCTOR
  public GotoLineDialog(Frame owner, TabView textArea)
    throws ClassCastException
  {
    super(owner, Messages.translate("GotoLineDialog.Title"), true);
    // Any tab that is not a TextEditorPanel, including null, is rejected with ClassCastException
    // before any UI is built.
    if (!(textArea instanceof TextEditorPanel))
      throw new ClassCastException("Sorra ugorni csak JavaTextArea-ban lehet!");
    
    try
    {
      buildUi();
      pack();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    // Must be assigned before setVisible, because the modal show blocks and gotoLine uses this
    // field while the dialog is open.
    this.textArea = (TextEditorPanel)textArea;
    
    setLocationRelativeTo(owner);
    // Modal, so the constructor returns only after the dialog is hidden.
    setVisible(true);
  }
  
  public GotoLineDialog()
  {
      this(null, null);
  }
  
  private void buildUi() throws Exception
  {
        // arrange frame
      mainPanel.setLayout(mainLayout);
      Messages.translate(okButton, "Ok");
      Messages.translate(cancelButton, "Cancel");
      
      helpButton.setIcon(TellaNex.helpIcon);
      helpButton.setMargin(new Insets(0, 0, 0, 0));
      helpButton.addActionListener(this);
      
        // InputLayout
      inputLayout.setRows(2);
      inputPanel.setLayout(inputLayout);
      promptLabel.setText(Messages.translate("GotoLineDialog.NewLine") + " ");

        // arrange locator panel
      getContentPane().add(mainPanel);
      mainPanel.add(buttonPanel,  BorderLayout.SOUTH);
      buttonPanel.add(okButton, null);
      buttonPanel.add(cancelButton, null);
      buttonPanel.add(helpButton, null);
      mainPanel.add(inputPanel,  BorderLayout.NORTH);
      inputPanel.add(promptLabel, null);
      inputPanel.add(lineField, null);      
      
        // all listeners to current object
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // Pressing Enter in the text field fires an action event, so it works like OK.
      lineField.addActionListener(this);
      
  }
  
  private void gotoLine()
  {
      int line = 0;
      try
      {
          // Non-numeric, empty or below-1 input all land in the catch, e.g. "abc", "" or "0"; any
          // exception thrown by selectRange shows the same error.
          if((line = Integer.parseInt(lineField.getText())) < 1)
              throw new Exception();
            
          textArea.selectRange(1, line, true);
          // Hides the dialog first, then returns focus to the editor.
          setVisible(false);
          textArea.requestFocus();
      }
      catch(Exception e)
      {
          JOptionPane.showConfirmDialog(this, 
                                        Messages.translate("GotoLineDialog.ErrorText", lineField.getText()),
                                        Messages.translate("GotoLineDialog.ErrorTitle"),
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.ERROR_MESSAGE);
          // Focus goes back to the field so the user can correct the number; the dialog stays
          // open.
          lineField.requestFocus();
      }
  }
  
  public final void actionPerformed(ActionEvent ae)
  {
      Object source;
      // The help button opens a help dialog on gotoline.html under html/index.html.
      if ((source = ae.getSource()) == okButton || source == lineField)
        gotoLine();
      else if (source == cancelButton)
        setVisible(false);
      else if (source == helpButton)
          new HtmlViewDialog(this, "html/index.html", "gotoline.html");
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
    
    // Focus starts in the line field when the dialog opens, so typing goes there.
    if (e.getID() == WindowEvent.WINDOW_OPENED )
    {
      lineField.requestFocus();
    }
    else if (e.getID() == WindowEvent.WINDOW_CLOSING )
      setVisible(false);
  }
}
