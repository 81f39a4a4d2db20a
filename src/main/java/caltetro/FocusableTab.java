package caltetro;

import tellanex.Messages;
import calvovan.ScreenPopupMenu;
import calvovan.tabpanel.OutputTabbedPane;
import calvovan.tabpanel.TabContent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Fül a JDK művelet kimenetének megjelenítéséhez.
 */
public final class FocusableTab
extends JPanel
implements TabContent, ActionListener, MouseListener
{
private ProcessRunner thread;
BorderLayout layout=new BorderLayout();
JScrollPane scrollPane=new JScrollPane();
ConsoleArea console=new ConsoleArea();
JMenuItem removeItem=new JMenuItem(), removeAllItem=new JMenuItem(),
        stopItem=new JMenuItem();
private ScreenPopupMenu popupMenu;

/**
 * Konstruktor. Felépíti a felhasználói felületet.
 * @see #initComponents
 * @param thread Egy JDK művelet, melyet be kell mutatni. Jelenleg, ez a
 * JDK kimenetét mutató fülekre vonatkozik (fordítás, JVM indítása...).
 * @param pane A lapokat tartalmazó calvovan.
 */
public FocusableTab(ProcessRunner  thread, JTabbedPane pane){
    super();
    // The runner must be set before initComponents, because the menu tooltips are read from it
    // through getTitle.
    setThread(thread);
      try {initComponents();
      }catch(Exception ex){ex.printStackTrace();
      }//try
}//constructor

/**
 * Frissíti a feliratokat, menüpontokat, súgókat a hívás pillanatában
 * aktuális nyelven.
 */
public final void refresh(){
    removeItem.setText(Messages.get("JavaThreadPanel.Remove"));
    removeAllItem.setText(Messages.get("JavaThreadPanel.RemoveAll"));
    stopItem.setText(Messages.get("JavaThreadPanel.Stop"));
}//refresh

/**
 * Komponensek inicializálása. Betölti a szöveget, létrehozza a
 * konzolablakot és a felugró menüt.
 *
 * @throws Exception Konkrétan nem. Generikus.
 */
private void initComponents()throws Exception {
    refresh();
    this.setLayout(layout);
    // A tab size of 2 replaces the one ConsoleArea takes from SourceEditor in its own
    // constructor.
    console.setTabSize(2);
    console.setFont(new Font("Courier",Font.PLAIN,12));
    this.add(scrollPane,BorderLayout.CENTER);
    scrollPane.getViewport().add(console, null);
    popupMenu=new ScreenPopupMenu();
    // Tooltips are copied from the runner's label once, here; a later setThread does not update
    // them.
    removeItem.setToolTipText(getTitle());
    removeItem.addActionListener(this);
    removeAllItem.addActionListener(this);
    stopItem.setToolTipText(getTitle());
    stopItem.addActionListener(this);
    popupMenu.add(removeItem);
    popupMenu.add(removeAllItem);
    popupMenu.addSeparator();
    popupMenu.add(stopItem);
    popupMenu.pack();
    console.addMouseListener(this);
  }//initComponents

/**
 * Beállítja a fül mögött dolgozó taszkot. Ez egy külön szálban futó JDK művelet.
 * @param thread Az új taszk.
 */
public final void setThread(ProcessRunner  thread){
    this.thread=thread;
  }//metódus

/**
 * Visszaadja a fül mögött futó JDK taszkot.
 * @return A taszk.
 */
public final ProcessRunner getTask(){return thread;}

/**
 * Engedélyezi vagy tiltja a taszk megszakítását.
 * @param enable Ha true akkor megengedett a Stop. Ha false akkor tiltott.
 *
 */
public final void setStopEnabled(boolean enable){
    stopItem.setEnabled(enable);
  }//metódus

/**
 * Visszadja, hogy fut a dolgozó szál.
 * @return Ha a JDK taszk a háttérben fut akkor true, különben false.
 */
public final boolean isThreadRunning(){
    // Requires a runner to be set. ProcessRunner.run reuses a tab only when this returns false.
    return thread.isRunning();
}//metódus

/**
 * Visszaadja a fül címét.
 * @return A cím.
 */
public final String getTitle(){return thread.getLabel();}

/**
 * Visszaadja a taszk kimenetét.
 * @return A konzolablak.
 */
public final ConsoleArea getConsole(){return console;}

/**
 * Ráállítja a bevitelre a fókuszat.
 */
public final void requestFocus(){console.requestFocus();}

/**
 * Újraírja a konzolablakot a fejléccel.
 */
public final void clear(){thread.printHeader();}

/**
 * Megjeleníti a felugró menüt a kattintás helyén.
 * @param e Egérkattintó esemény.
 * Ez csak a jobb egérgombra működik.
 */
public final void mouseClicked(MouseEvent e){
    int mod=e.getModifiers();
    // Equality means only a plain right click opens the menu; a right click with Shift or Ctrl
    // held does nothing.
    if(mod==InputEvent.BUTTON3_MASK)
            popupMenu.show(e.getComponent(),e.getX(),e.getY());
  }//metódus
/**
 * Metódus a definiálatlan események számára. Nincs hatása.
 * @param e Az esemény.
 */
public final void mousePressed(MouseEvent e){}

/**
 * Metódus a definiálatlan események számára. Nincs hatása.
 * @param e Az esemény.
 */
public final void mouseEntered(MouseEvent e){
  }//metódus

/**
 * Metódus a definiálatlan események számára. Nincs hatása.
 * @param e Az esemény.
 */
public final void mouseExited(MouseEvent e){ }

/**
 * Metódus a definiálatlan események számára. Nincs hatása.
 * @param e Az esemény.
 */
public final void mouseReleased(MouseEvent e){  }

/**
 * Esemény kezelő metódus. A felugró menü pontjait kezeli.
 * @param e Az esemény.
 */
public final void actionPerformed(ActionEvent e){
    Object obj=e.getSource();
    // The tab must sit directly in an OutputTabbedPane, otherwise this cast fails.
    if(obj==removeItem) ((OutputTabbedPane)getParent()).closeCurrentTab();
    else if(obj==removeAllItem)
            ((OutputTabbedPane)getParent()).closeAllTabs();
    // Stop is enabled only between the runner's start in run and its cleanup, so the process
    // exists when this is reached.
    if(obj==stopItem)thread.terminate();
  }//actionPerformed

}//class FocusableTab
