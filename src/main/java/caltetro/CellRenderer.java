package caltetro;

import tellanex.TellaNex;
import calvovan.szoveg.Diagnostic;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Listacella-megjelenítő. A Diagnostic elemeket ikonnal jeleníti meg.
 */
public final class CellRenderer
extends JLabel
implements ListCellRenderer
{
private static Border blankBorder=new EmptyBorder(1,1,1,1);

/**
 * Konstruktor. Átlátszatlanná teszi a címkét, és beállítja az üres keretet.
 */
public CellRenderer(){
  // Opaque so the background colors set for selection are actually painted.
  setOpaque(true);
  setBorder(blankBorder);
}//ctor

/**
 * A lista egy cellájának megjelenítését valósítja meg.
 * @param list A megjelenítendő lista.
 * @param value Aktuális cella tartalma.
 * @param index A cella indexe.
 * @param isSelected Ha a cella ki van jelölve akkor igaz, különben hamis.
 * @param cellHasFocus Ha ehhez a cellához áll a fókusz te igaz, különben hamis.
 * @return Az elkészített cella.
 */
public final Component getListCellRendererComponent(JList list,Object value,
		int index,boolean isSelected,boolean cellHasFocus){

	// One instance draws every cell, so each call resets icon, colors and border; otherwise the
	// previous cell's values would carry over.
	setComponentOrientation(list.getComponentOrientation());
  if(isSelected) {
  	setBackground(list.getSelectionBackground());
  	setForeground(list.getSelectionForeground());
  }else{ setBackground(list.getBackground());
  	setForeground(list.getForeground());
  }//if-else isSelected
  // value must not be null.
  setText(value.toString());
  Diagnostic item=null;
  if(value instanceof Diagnostic){
      item=(Diagnostic)value;
      // Deprecated items get a warning icon. Others get an error icon, and red text only when
      // unselected, so the selection colors stay readable.
      if(item.isDeprecated()) setIcon(TellaNex.warningIcon);
      else{
          setIcon(TellaNex.errorIcon);
          if(!isSelected)setForeground(Color.red);
        }//else
    }else setIcon(null);
	setEnabled(list.isEnabled());
	setFont(list.getFont());
	setBorder((cellHasFocus)
      ?UIManager.getBorder("List.focusCellHighlightBorder")
      :blankBorder);
	return(this);
}//getListCellRendererComponent

}//class CellRenderer
