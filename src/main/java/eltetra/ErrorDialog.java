/*
 * Startup check that warns in a modal AWT dialog when the running Java specification version is
 * not exactly "1.3" or the OS name lacks "windows". warnIfUnsupported gathers the warning text
 * and, only if there is some, builds the dialog and calls showMessage, which blocks in setVisible
 * until OK disposes it or Exit ends the process. The checkbox is read only on OK: unticking it
 * clears AppSettings.showStartupWarnings and saves, so later startups return early.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.Messages;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public final class ErrorDialog
  extends Dialog
  implements ActionListener
{
  Panel mainPanel = new Panel();
  BorderLayout mainLayout = new BorderLayout();
  Panel buttonPanel = new Panel();
  Button okButton = new Button();
  Button exitButton = new Button();
  Panel checkboxPanel = new Panel();
  BorderLayout checkboxLayout = new BorderLayout();
  Checkbox startupCheckbox = new Checkbox();
  Panel warningsPanel = new Panel();
  GridLayout warningsLayout = new GridLayout();
  Label warningLabel = new Label();
  Label errorLabel = new Label();
  TextArea messageArea = new TextArea();


  private ErrorDialog(Frame owner)
  {
    super(owner, Messages.translate("ErrorDialog.Title", "Free Java"),
          true);
    // Enabling window events lets processWindowEvent receive open and close events without a
    // registered listener.
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    try
    {
      buildUi();
      add(mainPanel);
      pack();

      // center window on screen
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centering uses the packed size, so pack must run first; e.g. a 400x300 dialog on a
      // 1280x1024 screen lands at (440, 362).
      this.setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void buildUi()
    throws Exception
  {
    mainPanel.setLayout(mainLayout);

    okButton.setLabel(Messages.translate("ErrorDialog.Okay"));
    okButton.addActionListener(this);
    exitButton.setLabel(Messages.translate("ErrorDialog.Exit"));
    exitButton.addActionListener(this);
    checkboxPanel.setLayout(checkboxLayout);
    startupCheckbox.setLabel(Messages.translate("ErrorDialog.StartUpWarning"));
    // Ticked by default, so pressing OK without touching it keeps the warnings on.
    startupCheckbox.setState(true);

    warningsPanel.setLayout(warningsLayout);
    warningsLayout.setRows(2);
    warningsLayout.setColumns(1);
    warningLabel.setAlignment(Label.CENTER);
    warningLabel.setForeground(Color.red);
    warningLabel.setText(Messages.translate("ErrorDialog.Warning"));
    errorLabel.setText(Messages.translate("ErrorDialog.Error"));
    messageArea.setEditable(false);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(exitButton, null);
    mainPanel.add(checkboxPanel, BorderLayout.CENTER);
    checkboxPanel.add(startupCheckbox, BorderLayout.SOUTH);
    checkboxPanel.add(warningsPanel, BorderLayout.NORTH);
    warningsPanel.add(warningLabel, null);
    warningsPanel.add(errorLabel, null);
    checkboxPanel.add(messageArea, BorderLayout.CENTER);
  }

  public static void warnIfUnsupported(Frame owner)
  {
    // ezen a gepen a jelenlegi Java 1.3?

    if (!AppSettings.showStartupWarnings)
      return; // nem kell figyelmeztetni

    // Both checks append to one buffer, so a single dialog can show both warnings.
    StringBuffer messages = new StringBuffer();

    // A missing property defaults to "1.3" and gives no warning; any other string, such as "1.4",
    // differs under compareTo and adds the warning.
    if (System.getProperty("java.specification.version", "1.3").
         compareTo("1.3") != 0)
    {
      // nem 1.3-as verzio
      messages.append(
          Messages.translate(
          "ErrorDialog.Warning.1",
          "Free Java", "1.3",
          System.getProperty("java.specification.version",
                             Messages.translate("Unknown"))));
    }

    // The match is a case-insensitive substring test, so "Windows XP" passes; a missing os.name
    // defaults to "windows" and also passes.
    if (System.getProperty("os.name", "windows").toLowerCase().indexOf(
        "windows") < 0)
    {
      messages.append(
          Messages.translate(
          "ErrorDialog.Warning.2",
          System.getProperty("os.name", Messages.translate("Unknown"))));
    }

    if (messages.length() > 0)
    {
      (new ErrorDialog(owner)).showMessage(messages.toString());
    }
  }

  private void showMessage(String msg)
  {
    messageArea.setText(msg);
    messageArea.setCaretPosition(0);

    // The dialog is modal, so this call returns only after dispose or exit.
    this.setVisible(true);
  }

  public final void actionPerformed(ActionEvent ae)
  {
    Object source;
    if ((source = ae.getSource()) == okButton)
    {
      // Only OK saves the checkbox state; closing the window disposes the dialog without changing
      // the setting.
      if (!startupCheckbox.getState())
      {
        AppSettings.showStartupWarnings = false;
        AppSettings.saveSettingsIfChanged();
      }

      // bezar, es felszabaditja a belso osszetevoit
      dispose();
    }
    else if (source == exitButton)
    {
      // Ends the whole application with status -1, not just the dialog.
      System.exit( -1);
    }
  }

  protected final void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_OPENED)
    {
      // Puts keyboard focus on OK when the dialog first opens.
      okButton.requestFocus();
    }
    else if (e.getID() == WindowEvent.WINDOW_CLOSING)
      dispose();

    // Every event still reaches Dialog after this handling.
    super.processWindowEvent(e);
  }
}
