package caltetro;

import calvovan.szoveg.SourceEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

/**
 * Ez az osztály írja ki a folyamat kimenetét. Billentyű,
 * egérfigyelést valósít meg.
 */
public final class ConsoleArea
extends JTextArea
{
ActionListener listener=null;
/**
 * Offset where user input starts; everything before it is output. setText, append and Enter move
 * it to the end of the text.
 */
private int inputStart=0;
private boolean editable=true;

public ConsoleArea(){
    super();
    setTabSize(SourceEditor.getTabSize());
}//ctor

/**
 * A navigációs billentyűk és a másolás mindig működnek, a többi
 * billentyű csak engedélyezett bevitel esetén, a bevitel kezdete után.
 * @param e Az esemény.
 */
protected final void processKeyEvent(KeyEvent e){
    int caret=getCaretPosition();
    if(e.getID()==KeyEvent.KEY_PRESSED){
        // These keys, and Ctrl+C with no other modifier, pass even when input is disabled, so
        // output can be browsed and copied.
        if (e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN
                || e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_HOME
                || e.getKeyCode() == KeyEvent.VK_END
                || e.getKeyCode() == KeyEvent.VK_PAGE_UP
                || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                || e.getKeyCode() == KeyEvent.VK_SHIFT
                || e.getKeyCode() == KeyEvent.VK_CONTROL
                ||
                (e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == InputEvent.CTRL_MASK)
                ) super.processKeyEvent(e);
        else if (editable == false)
            return;
        else {
            // beillesztés és kivágás nem megengedett
            if(e.getKeyCode()==KeyEvent.VK_V&&e.getModifiers()==InputEvent.CTRL_MASK||
                    e.getKeyCode()==KeyEvent.VK_X&&e.getModifiers()==InputEvent.CTRL_MASK);
            else{
                // Backspace works after the input start unless the character before the caret is
                // a line break. Otherwise the key is consumed and a space is appended, and setText
                // moves the caret and input start to the end.
                if(e.getKeyCode()==KeyEvent.VK_BACK_SPACE){
                    int prev=getCaretPosition();
                    String txt=getText();
                    if(--prev<0)prev=0;
                    if(caret>inputStart&&(txt.length()==0||(txt.charAt(prev)!='\r'&&txt.charAt(prev)!='\n'))){
                        super.processKeyEvent(e);
                    }else{
                        e.setKeyCode(KeyEvent.VK_LEFT);
                        e.consume();
                        txt=getText();
                        setText(txt+" ");
                    }//caretPosition
                }else{
                    // A key pressed before the input start first moves the caret to the end, so
                    // edits land in the input region.
                    if(caret<inputStart)setCaretPosition(getText().length());
                    if(e.getKeyCode()==KeyEvent.VK_ENTER)caret=getCaretPosition();
                    super.processKeyEvent(e);
                    // The superclass has already inserted the newline, which takeInput uses as the
                    // end of the line. ID 1 marks an entered line for ProcessRunner.
                    if(e.getKeyCode()==KeyEvent.VK_ENTER){
                        String command=takeInput();
                        inputStart=getText().length();
                        if(listener!=null) listener.actionPerformed(new ActionEvent(this,
                                1,command));
                    }//if ENTER
                }//else caretPosition
            }//else
        }//else
   }else if(e.getID()==KeyEvent.KEY_TYPED){
        if (editable == false)
            return;
        if(caret<inputStart)setCaretPosition(getText().length());
        super.processKeyEvent(e);
   }//else if
}//processKeyEvent

/**
 * Eseménykezelő. Bal egérgombos kattintáskor a kurzor alatti
 * sort elküldi a figyelőnek.
 * @param e Az esemény.
 */
protected final void processMouseEvent(MouseEvent e){
    // The superclass runs first so the caret is at the click point when currentLine reads it.
    super.processMouseEvent(e);
    if(e.getID()==MouseEvent.MOUSE_CLICKED
            &&e.getClickCount()==1&&e.getModifiers()==InputEvent.BUTTON1_MASK)
        if(listener!=null)listener.actionPerformed(new ActionEvent(this,
            2,currentLine()));
}//processMouseEvent

/**
 * Engedélyezi, vagy letiltja a szerkesztést. Amikor a beviteli
 * periódus befejeződik, akkor tiltani kell.
 * @param e Ha true akkor engedélyezi a szerkesztést.
 */
public final void setInputEnabled(boolean e){editable=e;}

/**
 * Visszaadja a kurzor alatti sort.
 * @return A sor szövege, vagy üres sztring.
 */
private String currentLine(){
    // Example: text "ab\ncd" with caret 4 scans back to 3, just after the '\n', and forward to 5,
    // giving "cd".
    char elem;
    String cp=getText();
    int i, caret, len=cp.length();
    caret=i=getCaretPosition();
      while(i>0&&(elem=cp.charAt(i-1))!='\r'&&elem!='\n')i--;
      while(caret<len&&(elem=cp.charAt(caret))!='\r'&&elem!='\n')caret++;
      String s="";
      try{
        s=cp.substring(i, caret);
      }catch(Exception ex){;}
      return(s);
}//currentLine
      
/**
 * Visszaadja a legutóbb bevitt sort, újsor karakterrel lezárva.
 * @return A bevitt sor.
 */
private String takeInput(){
    int i, lineEnd, len;
    char elem;
    String sor;
    String cp=getText();
     len=cp.length();

    // Example: text "out\nhi\n" with input start 4 is cut from 4 to the last '\n' at 6, so "hi\n"
    // is returned.
    i=inputStart;
    lineEnd=cp.lastIndexOf(10);
    if(lineEnd<0)lineEnd=0;
    if(i>lineEnd+1){
      i=cp.lastIndexOf(10,lineEnd);
      if(i<0)i=0;
      }//if
    // Steps back only from a start found above, never from the input start into the output.
    if(i!=inputStart&&i>1&&((elem=cp.charAt(i-1))!=10&&elem!=13)&&
          ((elem=cp.charAt(i-2))==10||elem==13)){
      i--;
      }//if
    if(cp.charAt(i)==10)i++;
    inputStart=len;
    sor="\n";
      try{
        sor=cp.substring(i, lineEnd) + "\n";
      }catch(Exception e){;}
      return sor;
}//takeInput


/**
 * Beállítja a szöveget, és a bevitel kezdetét a végére teszi.
 * @param s Az új szöveg.
 */
public final void setText(String s){
    // s must not be null.
    super.setText(s);
    this.inputStart=s.length();
    setCaretPosition(inputStart);
  }//metódus

//Hozzáfűzi a szöveget, és a bevitel kezdetét a végére teszi.
public final void append(String s){
    // Each output chunk moves the input start, so text typed before it falls into the output
    // region and is left out of the next entered line.
    super.append(s);
    inputStart=getText().length();
    setCaretPosition(inputStart);
  }//metódus

/**
 * A bevitelt és a kattintásokat fogadó figyelő beállítása.
 * @param listener A figyelő objektum.
 */
public final void setListener(ActionListener listener){
    this.listener=listener;
}//metódus

}//class ConsoleArea
