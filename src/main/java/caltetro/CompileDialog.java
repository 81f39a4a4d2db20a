package caltetro;

import tellanex.TellaNex;
import tellanex.Messages;
import calvovan.tabpanel.OutputTabbedPane;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Ebben az ablakban végzed a fordítást. Az ablak mutatja az eltelt időt,
 * hogy lássa a felhasználó, hogy történik valami, és a fordítás
 * megszakítható.
 */
public final class CompileDialog
extends JDialog
implements ActionListener, Runnable
{
JPanel contentPanel=new JPanel();
BorderLayout layout=new BorderLayout();
JPanel buttonPanel=new JPanel();
JButton cancelButton=new JButton();
JLabel messageLabel=new JLabel();
JLabel fileLabel=new JLabel();
OutputTabbedPane tabPanel;
TellaNex tellaNex;
JavacThread compileTask=null;
String file;
JLabel progressLabel;
volatile boolean cancelled=false, succeeded=false;
Thread worker;
/**
 * Fires every second on the event thread and drives the elapsed-seconds counter.
 */
private Timer timer=new Timer(1000,this);
private int seconds=0;
JPanel timePanel=new JPanel();
JLabel timeTitle=new JLabel();
BorderLayout timeLayout=new BorderLayout();
JLabel timeValue=new JLabel();

/**
 * Konstruktor. Felépíti a dialógust, elindítja a fordító szálat és
 * megjeleníti az ablakot.
 * @param tellaNex Törzsobjektum.
 * @param file A fordítandó fájl.
 * @param panel A fülek panel, amely a belső füleket tartalmazza.
 * @param progress Az állapotsor címkéje.
 * @see #run
 */
public CompileDialog(TellaNex tellaNex, String file,
        OutputTabbedPane panel, JLabel progress){
    // The dialog is modal, so the final setVisible(true) blocks this constructor until the dialog
    // is hidden; getResult is meaningful once it returns.
    super(tellaNex, Messages.get("JavacThreadDialog.Compiling"),true);
    this.tellaNex=tellaNex;
    this.file=file;
    this.tabPanel=panel;
    this.progressLabel=progress;
    try{ buildUi(); pack();
    }catch(Exception ex){ex.printStackTrace();}
    setLocationRelativeTo(tellaNex);
    setResizable(false);
    // The window's close button is ignored; only Cancel or the end of compiling hides the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    timer.setRepeats(true);
    worker=new Thread(this);
    // Worker and timer start before setVisible, since nothing after it runs until the dialog
    // closes.
    worker.start();
    timer.start();
    setVisible(true);
    timer.stop();
}//ctor

/**
 * Paraméter nélküli konstruktor, üres értékekkel.
 */
public CompileDialog(){
    this(null, "", null, null);
}//ctor

/**
 * Az összes vezérlő elkészítéséért felelős metódus. Elhelyezi a
 * dialógusban. Állít szöveget egyesre, állít ikont másokhoz.
 * @throws Exception Setter függvények. 
 */
private void buildUi()throws Exception {
   contentPanel.setLayout(layout);
  messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
  messageLabel.setIcon(TellaNex.workingIcon);
  cancelButton.setText(Messages.get("Cancel"));
  messageLabel.setText(Messages.get("JavacThreadDialog.Working"));
  // The path is shortened to at most half the screen width.
  fileLabel.setText(Messages
          .get("JavacThreadDialog.FileCompiling",
          tellanex.SwingUtil.shortenPathMiddle(getFontMetrics(
          fileLabel.getFont()), file,Toolkit.getDefaultToolkit()
          .getScreenSize().width/2)));
  timeTitle.setText(Messages
          .get("JavacThreadDialog.Time")+"  ");
  timePanel.setLayout(timeLayout);
  // The trailing spaces widen the label at pack time so larger counts still fit.
  timeValue.setText("0           ");

  getContentPane().add(contentPanel);
  contentPanel.add(buttonPanel, BorderLayout.EAST);
  buttonPanel.add(cancelButton, null);
  contentPanel.add(messageLabel, BorderLayout.CENTER);
  contentPanel.add(fileLabel, BorderLayout.NORTH);
  contentPanel.add(timePanel, BorderLayout.SOUTH);
  timePanel.add(timeTitle, BorderLayout.WEST);
  timePanel.add(timeValue, BorderLayout.CENTER);
    cancelButton.addActionListener(this);
  }//buildUi

/**
 * Ez a metódus fordítja le a forrásokat egy JavacThread
 * példánnyal. A szálat a konstruktor indítja el.
 */
public final void run(){
    compileTask=new JavacThread(tellaNex, file, tabPanel, progressLabel);
    // A cancel before this point leaves the compiler unstarted.
    succeeded=!cancelled&&compileTask.compile();
    // After cancel the result stays false even if compile returned true, and the label text and
    // hiding done by cancel are kept.
    if(!cancelled){
      progressLabel.setText(progressLabel.getText()+" ("+seconds+" sec)");
      this.setVisible(false);
    }else succeeded=false;
}//metódus

/**
 * A fordítás után megkérdezhető, hogy sikerült-e a fordítás.
 *
 * @return Ha sikerült a fordítás akkor igaz, különben hamis.
 */
public final boolean getResult(){return succeeded;}

/**
 * Megszakítja a fordítást, az eredményt hamisra állítja,
 * és bezárja az ablakot.
 */
private void cancel(){
    // Set before the compiler is stopped, so that run, finishing then, neither overwrites the
    // label nor reports success.
    cancelled=true;
    succeeded=false;
    if(compileTask!=null)compileTask.cancel();
    progressLabel.setText(Messages.get("JavacThread.End",
            file,(compileTask!=null?compileTask.getErrorCount():0)+"",
            (compileTask!=null?compileTask.getWarningCount():0)+"")
            +" "+Messages.get("JavacThreadDialog.Break")
            + " ("+seconds+" sec)");
    this.setVisible(false);
}//metódus

public final void actionPerformed(ActionEvent e){
    Object obj=e.getSource();
    if(obj==timer)timeValue.setText(++seconds+"");
    else if(obj==cancelButton)cancel();
}//metódus
}//class CompileDialog
