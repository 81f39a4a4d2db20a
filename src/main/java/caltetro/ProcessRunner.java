package caltetro;

import tellanex.TellaNex;
import tellanex.Messages;
import calvovan.tabpanel.OutputTabbedPane;

import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Ebben a szálban fut egy JDK művelet (pl. JVM indítása vagy fordítás).
 * A szálhoz egy fül tartozik, amelyben megjelennek
 * a kimenet (szabvány, vagy hibakimenet, szabványos bemenet) karakterei.
 */
public class ProcessRunner
extends Thread
implements ActionListener
{
/** A JDK által indított fő folyamat. Ez az eljárás el tudja indítani
    a javac-ot, is vagy a JVM-t. */
private Process process;
protected boolean running=true, failed=false;
private BufferedReader errorReader, outputReader;
private BufferedWriter inputWriter;
private int errorChar, outputChar;
protected String command, title;
/** The command and its arguments one by one, for exec; command joins them for the header. */
private String []commandArgs;
private String []environment;
private String directory, suffix;
protected String label;
protected JMenu menu;
protected JLabel statusLabel;
private ConsoleArea console;
protected OutputTabbedPane tabPanel;
private FocusableTab panel=null;
protected JMenuItem menuItem;
private ActionListener listener;
protected TellaNex tellaNex;
private int mode=0;
/**
 * Shared registry of live runners: each adds itself at the start of run and removes itself in
 * run's finally block.
 */
protected static Vector threads=new Vector(6,2);

/**
 * Konstruktor. Nincs hatása.
 */
public ProcessRunner(){}

/**
 * Konstruktor. Felkészíti a szálat, és elindítja.
 * @param command A végrehajtandó parancs és argumentumai, egyenként.
 * @param environment A folyamat környezeti változói, vagy null.
 * @param title A művelet címe, amely a menüpont és a fül szövege.
 * @param dir A munkakönyvtár.
 * @param label A menüpont súgója, illetve az állapotsor szövege.
 * @param suffix A kattintott sorhoz fűzött szöveg.
 * @param menu A futó folyamatok menüje.
 * @param progress A statussáv címke komponense.
 * @param tabs A lapfüleket tartalmazó calvovan.
 * @param listener Ahhoz a komponenshez rendelt eseményfigyelő,
 * amely a szál eseményeit fel tudja dolgozni.
 */
public ProcessRunner(String []command, String []environment, String title,
        String dir, String label, String suffix, JMenu menu,
        JLabel progress, OutputTabbedPane tabs, TellaNex listener){
    super();
    StringBuffer shown=new StringBuffer(command[0]);
    for(int i=1;i<command.length;i++)shown.append(' ').append(command[i]);
    this.command=shown.toString();
    this.commandArgs=command;
    this.environment=environment;
    this.title=title;
    this.directory=dir;
    this.label=label;
    this.suffix=suffix;
    this.menu=menu;
    this.statusLabel=progress;
    this.tabPanel=tabs;
    this.listener=this.tellaNex=listener;
    // The thread starts here, so every field above must already be assigned.
    start();
}//constructor

/**
 * Megállítja az összes futó alfolyamatot, ha jelen vannak.
 *
 */
public static void stopAll(){
    try{
        // Loops until the list is empty. terminate only stops the process, and removal happens in
        // that runner's own finally block, so this spins until each run thread has finished.
        while(threads.size()>0){
            if(((ProcessRunner)threads.get(0)).isRunning())
                    ((ProcessRunner)threads.get(0)).terminate();
            }//while
        }//try
    catch(Exception ex){;}
}//metódus

/**
 * Ezt a szálat indítjuk. Az a célja, hogy megvárja a folyamat
 * befejeződését. Közben folyamatosan olvassa a kimenetet és a
 * hibakimenetet, hogy az alfolyamat adatai a fül konzolablakában jelenjenek meg.
 */
public void run(){
    threads.add(this);
    statusLabel.setText(Messages.get("JavaThread.Start",label));
    menuItem=new JMenuItem(title);
    menuItem.setToolTipText(label);
    menuItem.addActionListener(this);

    // Reuses the first tab with the same title whose runner has stopped. A tab with a live runner
    // is never taken, so parallel runs of one title get separate tabs.
    for(int i=0;i<tabPanel.getTabCount()&&panel==null;i++){
        if(tabPanel.getComponentAt(i) instanceof FocusableTab){
            FocusableTab tab=(FocusableTab)tabPanel.getComponentAt(i);
            if(tabPanel.getTitleAt(i).equals(title)&&!tab.isThreadRunning()){
                this.panel=tab;
                panel.setThread(this);
                tabPanel.setSelectedIndex(i);
              }//if
          }//if
      }//for
    if(panel==null){
      tabPanel.add(title,panel=new FocusableTab(this,tabPanel));
      tabPanel.setSelectedComponent(panel);
    }//if
    if(tabPanel.isOutputPanelVisible()==false)
            tabPanel.setOutputPanelVisible(true);
    // The icon goes to the selected index, which after the selection above is this runner's tab.
    tabPanel.setIconAt(tabPanel.getSelectedIndex(),TellaNex.runningIcon);
    console=panel.getConsole();
    console.setInputEnabled(true);
    console.setListener(this);
    console.requestFocus();
    console.grabFocus();
    panel.setStopEnabled(true);
    menu.add(menuItem);
    // The running-processes menu is enabled when its first item appears and disabled in finally
    // when the last one goes.
    if(menu.getMenuComponentCount()==1)tellaNex.setRunningMenuEnabled(true);
    try{
      try{
          // The header is written before exec so it comes first; printHeader also clears text left
          // in a reused tab.
          printHeader();
          // A null environment makes the child inherit this
          // process's environment.
          process=Runtime.getRuntime().exec(commandArgs, environment, new File(directory));
          // Stopped at once if terminate came while exec was still starting it.
          if(!running)process.destroy();
          errorReader=new BufferedReader(new InputStreamReader(
                  process.getErrorStream()));
          outputReader=new BufferedReader(new InputStreamReader(
                  process.getInputStream()));
          inputWriter=new BufferedWriter(new OutputStreamWriter(
                  process.getOutputStream()));

          // Polls every 120 ms. exitValue throws until the child ends; then the streams are
          // drained once more, the exit code is printed, e.g. ">>0", and cleanup clears running,
          // which ends the loop.
          while(running){
            try{
              pumpStreams();
              Thread.sleep(120);
            }catch(Exception ex){;}
            try{
              // exitValue() kivételt dob, amíg a folyamat fut
              int val=process.exitValue();
              pumpStreams();
              appendText("\n>>"+val);
              cleanup();
              // In mode 1 a zero exit notifies the listener with event ID 1 and the working
              // directory as the command.
              if(mode==1&&val==0)
                listener.actionPerformed(new ActionEvent(this, mode, directory));
            }catch(Exception ex){;}
          }//while
          if (failed) statusLabel.setText(Messages.get("JavaThread.Error",label));
      else statusLabel.setText(Messages.get("JavaThread.End",label));
        }//try
      catch(Exception ex){
          // Reached when exec or stream setup fails. The status text is set after cleanup so it
          // replaces any close error that cleanup wrote.
          cleanup();
          statusLabel.setText(Messages.get("JavaThread.Error",label)
                  +" "+"Free Java"+" Exception");
          Panel p=new Panel();
          p.setSize(Toolkit.getDefaultToolkit().getScreenSize());
          JOptionPane.showConfirmDialog(p,
                  Messages.get("JavaThread.ErrorText"),
                  Messages.get("JavaThread.ErrorTitle"),
                  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }//catch
    }finally{
        // Runs on every exit path, including a failed exec.
        menu.remove(menuItem);
      threads.remove(this);
      if(menu.getMenuComponentCount()==0)tellaNex.setRunningMenuEnabled(false);
      // In mode 1 the focus stays where it is.
      if(mode!=1)tellaNex.editor.requestFocus();
    }//finally
  }//run

/**
 * Karakteres kiírás. A folyamat kimenetének karakterét a
 * ConsoleArea objektumba fűzzük.
 * @param c A kiírandó karakter.
 */
private void appendChar(int c){console.append(""+((char)c));}

/**
 * Szöveges kiírás. A szöveget a ConsoleArea objektumába fűzzük.
 * @param txt A kiírandó szöveg.
 */
private void appendText(String txt){console.append(txt);}

/**
 * A szöveget az alfolyamat szabványos bemenetére írja.
 * @param input A beírt szöveg.
 */
private void writeInput(String input){
    try{
        // Flushing makes each entered line reach the child at once instead of waiting in the
        // buffer.
        inputWriter.write(input);
        inputWriter.flush();
    }catch(IOException ex){
       statusLabel.setText(Messages.get("JavaThread.ErrorInput",label));
   }//catch
 }//metódus

/**
 * A kimenet és a hibakimenet olvasása. A kész karaktereket
 * az appendChar metódusnak továbbítja.
 * @throws Exception BufferedReader ready és read metódusa. Generikus.
 */
private void pumpStreams()throws Exception{
        // ready keeps reading non-blocking, so a silent stream never stalls the loop. All pending
        // standard output is copied before standard error, so the order between the two streams is
        // not kept.
        while(outputReader.ready()){
          outputChar=outputReader.read();
          if(outputChar!=-1)appendChar(outputChar);
        }//while
      while(errorReader.ready()){
          errorChar=errorReader.read();
          if(errorChar!=-1)appendChar(errorChar);
        }//while
    }//metódus

/**
 * Visszadja, hogy fut az alfolyamat.
 * @return Ha fut a folyamat akkor igaz. A folyamat megállásakor hamis lesz.
 */
public final boolean isRunning(){return running;}

/**
 * A folyamat befejezésekor itt állítjuk helyre
 * az alap beállításokat, és lezárjuk a csatornákat.
 */
private void cleanup(){
    // Clearing running first ends the poll loop and stops console lines from being written to the
    // child.
    running=false;
    // The tab is reselected so the stopped icon lands on this runner's tab.
    tabPanel.setSelectedComponent(panel);
    tabPanel.setIconAt(tabPanel.getSelectedIndex(),TellaNex.stoppedIcon);
    console.setInputEnabled(false);
    panel.setStopEnabled(false);
    try{ inputWriter.close();
      }catch(Exception ex){
        statusLabel.setText(Messages.get("JavaThread.ErrorInputEnd",label));
      }//catch
    try{ outputReader.close();
      }catch(Exception ex){
        statusLabel.setText(Messages.get("JavaThread.ErrorOutputEnd",label));
      }//catch
    try{ errorReader.close();
      }catch(Exception ex){
        statusLabel.setText(Messages.get("JavaThread.ErrorErrorEnd",label));
      }//catch
  }//cleanup

/**
 * Elpusztítja az alfolyamatot, majd a cleanup metódussal
 * helyreállítja az alap beállításokat.
 */
public void terminate(){
    // process is assigned only once exec in run has returned; before that run destroys it after
    // exec. This is called from the UI thread while run's loop may also reach cleanup.
    if(process!=null)process.destroy();
    cleanup();
  }//terminate

/**
 * Visszaadja a menüpont súgószövegét.
 * @return A szöveg.
 */
public final String getLabel(){return label;}

/**
 * Megjeleníti a végrehajtott parancsot és a környezetet.
 */
public void printHeader(){

    console.setText(">>"+command+"\n");
    // Only the first environment entry is shown.
    console.append(environment!=null?">>"+environment[0]+"\n"
            :">>CLASSPATH= Operating System default settings\n");

  }//printHeader

/**
 * Beállítja ennek a szálnak a módját.
 * @param m Mód. Ha 1, sikeres befejezéskor értesíti a figyelőt.
 */
public final void setMode(int m){mode=m;}

/**
 * Eseménykezelő. Ha a konzolablakban sor érkezik, akkor
 * azt a folyamat bemenetére írja; kattintáskor a sort továbbítja
 * a figyelőnek.
 * @param e A beérkező esemény.
 */
public void actionPerformed(ActionEvent e){
    Object comp=e.getSource();
    if(comp==menuItem)terminate();
    else if(comp==console){
      // ID 1 is an entered line, written only while running. ID 2 is a click, forwarded with the
      // suffix on a new line even after the process ended.
      if(e.getID()==1&&running){
          writeInput(e.getActionCommand());
      }else if(e.getID()==2)
        listener.actionPerformed(new ActionEvent(this,2,
            e.getActionCommand()+"\n"+suffix));
  }//if
}//actionPerformed
}//class ProcessRunner
