/*
 * Shows a world map on which a crosshair marker, moved by a Swing timer, walks one pixel per tick
 * toward the fixed point (258, 50). Each tick also flips the blink state of the fixed dot and the
 * place dots. Mouse movement only records the cursor position and sets the info flag, and paint
 * reads that state to draw either a fixed info box or a text box for the Place under the cursor.
 * Double clicks open a modal dialog with the place's text or, while the info box shows, notify the
 * registered listener. A triple left click in the footer sets the flag that isComplete reports.
 */
package eltetra.about;

import tellanex.TellaNex;
import tellanex.Place;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public final class LanguagePanel extends JPanel implements ActionListener, MouseListener, MouseMotionListener {
  private Image worldImage;        // a háttér kép
  private Timer timer;             // animáláshoz
  private Font font = new Font("Dialog", Font.BOLD, 12);
  private boolean blinkOn = false; // a villogó markerhez
  private boolean showGrid = true; // a keresztvonal láthatósága
  private boolean animating = true; // engedély az animálásra

  private int markerX;             // a keresztvonal koordinátái
  private int markerY;
  /**
   * Counts timer ticks spent with the marker on the target, up to 120. It is static, so every
   * panel instance reads and writes the same count.
   */
  private static int stepCount = 0; // a célban töltött lépések számolása
  /**
   * Set only by a triple left click below y 229; nothing in this class clears it again.
   */
  private boolean complete = false;
  private boolean infoVisible = false;
  /**
   * Stays null until setActionListener is called; mouseClicked checks for null before notifying.
   */
  private ActionListener actionListener = null; // a hívó oldal objektuma amely kezeli a változásokat
  /**
   * Holds Place objects. A point whose x or y is 0 or less is neither drawn nor found by
   * findPointAt.
   */
  private Vector points;           // a koordináták
  /**
   * Last cursor position, written by mouseMoved and read by paint to choose the hover box.
   */
  private int mouseX = 0;
  private int mouseY = 0;
  private boolean showCoords = false; // az egér koordinátáinak kiírása
  private JDialog owner;           // az ablak

  public LanguagePanel(JDialog owner, Vector points) {
    super(new BorderLayout());

    worldImage = Toolkit.getDefaultToolkit().getImage(TellaNex.class.getResource("kepek/world.png"));
    // ImageIcon loads the image through a MediaTracker and waits, so the asynchronously fetched
    // map is ready before the first paint.
    new ImageIcon(worldImage); // betölti a képet

    this.owner = owner;
    this.points = points;
    // The start position is random, with x in 100..369 and y in 0..199, so the marker always has
    // some way to travel toward the target.
    markerX = 100 + (int)(Math.random()*270);
    markerY =       (int)(Math.random()*200);

    // Each 260 ms tick calls actionPerformed. Both axes step at once, so the trip takes max(|dx|,
    // |dy|) ticks; from (100, 0) that is 158 ticks, about 41 s.
    timer = new Timer(260, this);
    // The map area is rows 0..229 and the 20-pixel footer starts at y 230.
    setPreferredSize(new Dimension(471,250));
    timer.setRepeats(true);
    timer.start();

    addMouseListener(this);
    addMouseMotionListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    // Clamps every point's y to 228 so its 3-pixel dot stays on the map. This changes the caller's
    // Place objects in place.
    for(int i=0; i<points.size(); i++) {
      // takarítanom kell a pontokat
      if (((Place)points.get(i)).y>228) ((Place)points.get(i)).y = 228 ;
    } // for i
  } // konstruktor

  public final void paint(Graphics g) {
    g.setFont(font);
    g.drawImage(worldImage, 0, 0, this);
    g.setColor(Color.gray);
    g.fillRect(0, 230, 471, 20); // footer

    if (showGrid) {
      // XOR mode keeps the crosshair visible on any map colour. setPaintMode must come before the
      // text is drawn, or the labels would be XORed too.
      g.setXORMode(Color.black);
      g.drawLine(markerX+1, 0, markerX+1, 229); // keresztvonal
      g.drawLine(0, markerY+1, 471, markerY+1);
      g.setPaintMode();
    } // if showGrid

    g.setColor(Color.black);
    g.drawString("This is my location", 215, 244);
    g.drawString("Local translator", 21, 244);

    // When blinkOn is false the colour stays black from the line above, so the own dot and its
    // legend dot alternate between black and cyan.
    if (blinkOn) g.setColor(Color.cyan);
    g.fillOval(258, 50, 3, 3); // magyarország, ahol vagyok
    g.fillOval(210, 238, 3, 3); // jelmagyarázat: saját hely

    // pontok
    g.setColor(blinkOn ? Color.yellow : Color.magenta);
    // Uses the same positive-coordinate rule as findPointAt, so every dot that is drawn can also
    // be hovered and clicked.
    for(int i=0; i<points.size(); i++) {
      if (((Place)points.get(i)).x>0
        && ((Place)points.get(i)).y>0) {
        g.fillOval(((Place)points.get(i)).x, ((Place)points.get(i)).y, 3, 3);
      }
    } // for i
    // The legend dot is drawn after the loop, so it takes the same blinking colour as the place
    // dots.
    g.fillOval(14, 238, 3, 3); // helyi fordító

    if (infoVisible) {
      String[] infoLines = {"Hungary", "Minta Péter", "mobil telefon:", "+36 30 000 00 00"};
      // Picks the line with the most characters to set the box width; the width is then measured
      // in pixels with the panel font.
      String longestString = "";
      for(int i=0; i<infoLines.length; i++) {
        if (infoLines[i].length()>longestString.length()) longestString = infoLines[i];
      } // for
      g.setColor(Color.black);
      // A height of five font sizes, which is 60 px for the 12-point font, covers the four lines
      // drawn at baselines 60 to 96.
      g.fillRect( 273, 50, g.getFontMetrics(font).stringWidth(longestString)+10, font.getSize()*5);
      g.setColor(Color.white);
      g.drawString(infoLines[0], 278, 60);
      g.drawString(infoLines[1], 278, 72);
      g.drawString(infoLines[2], 278, 84);
      g.drawString(infoLines[3], 278, 96);
    } else { // ha nem infoVisible
      int index;
      // The hover box shows only when the info box is off and the cursor is within a point's 2x2
      // hit area.
      if ((index = findPointAt(mouseX, mouseY))>=0) {
        Vector p = new Vector();
        p.add(((Place)points.get(index)).name+" - "+((Place)points.get(index)).summary);
        p.addAll(((Place)points.get(index)).details);
        // The first line is "name - summary" and the details follow. Anything past five lines is
        // dropped.
        if (p.size()>5) p.setSize(5);

        String s;
        for(int i=0; i<p.size(); i++) {
          // 200 pixel-res szűk kell lenjen
          if (g.getFontMetrics(font).stringWidth(s = (String)p.get(i)) > 200) {
            StringBuffer sb = new StringBuffer(s);
            while (g.getFontMetrics(font).stringWidth(sb.toString()) > 200) {
              sb.deleteCharAt(sb.length()-1);
            }
            p.set(i, sb.toString());
          } // ha túl széles volt a szöveg
        } // for i
        // The widest line sets the box width, plus 10 px of padding.
        int maxWidth = 0;
        for(int i=0; i<p.size(); i++) {
          int stringWidth;
          if ((stringWidth=g.getFontMetrics(font).stringWidth((String)p.get(i)))>maxWidth) maxWidth=stringWidth;
        } // for i
        g.setColor(Color.black);
        // ha a lapról kilógna, akkor a másik oldalra tesszük
        int oldal = 0;
        int fel = 0;
        // Flips the box to the left of the dot when it would pass x 470. For example, with x=400
        // and a width of 100, 525 > 470 gives oldal=-125, so the box spans 290..400.
        if (((Place)points.get(index)).x+15+maxWidth+10 > 470) oldal = (15+maxWidth+10) * -1;
        // Lifts the box above the dot when it would pass y 228. For example, with y=200 and five
        // 12-pixel lines, 260 > 228 gives fel=-60.
        if (((Place)points.get(index)).y+font.getSize()*p.size() > 228) fel   = font.getSize() * p.size() * -1;
        g.fillRect( ((Place)points.get(index)).x+15+oldal, ((Place)points.get(index)).y+fel, maxWidth+10, font.getSize()*p.size());
        g.setColor(Color.white);
        for(int i=0; i<p.size(); i++) {
          // Baselines are 12 px apart, starting 10 px below the box top.
          g.drawString((String)p.get(i), ((Place)points.get(index)).x+20+oldal, ((Place)points.get(index)).y+10+i*12+fel);
        } // for i
      } // ha beakadtam valamelyik pontra
    } // ha nem infoVisible
    
    // showCoords is set by a double click while the info box shows, and nothing here turns it off
    // again.
    if (showCoords) {
      g.setColor(Color.white);
      g.drawString(""+mouseX+" : "+mouseY, 400, 244);
    } // ha kettő kattintás után vagyunk
  } // paint

  public final boolean isComplete() {
    return complete;
  } // isComplete

  public final void setActionListener(ActionListener actionListener) {
    this.actionListener = actionListener;
  } // setActionListener

  // Az ablak felszabadításakor az animáció leáll, így az időzítő nem tartja tovább a panelt.
  public final void removeNotify() {
    timer.stop();
    super.removeNotify();
  } // removeNotify

  public final void mouseEntered(MouseEvent e) {}
  public final void mouseExited(MouseEvent e) {}
  public final void mousePressed(MouseEvent e) {}
  public final void mouseReleased(MouseEvent e) {}
  /**
   * The modifiers must equal BUTTON1_MASK exactly, so a click made while Shift or Ctrl is held
   * does nothing.
   */
  public final void mouseClicked(MouseEvent e) {

    if (e.getModifiers()==InputEvent.BUTTON1_MASK) {
      // A single click moves the crosshair to the click point, with y clamped to 229, shows the
      // grid and resets the shared tick count. The marker then travels back to the target and
      // hides the grid after 120 ticks there.
      if (e.getClickCount()==1) {
        showGrid = true;
        stepCount = 0;
        markerX = e.getX();
        if (e.getY()>229) markerY = 229;  else markerY = e.getY();
        return;
      } // if 1*
      if (e.getClickCount()==2) {
        if (infoVisible) {
          showCoords = true;
          if (actionListener!=null) {
            // The event has id 0 and an empty command, so the listener learns only the source
            // panel.
            actionListener.actionPerformed(new ActionEvent(this, 0,""));
          } // if actionListener is ok
          return;
        } // infoVisible?

        int index;
        // A double click away from every point returns here, before the triple-click check below.
        if ((index = findPointAt(e.getX(), e.getY()))<0) return;

        // The dialog is modal, so setVisible(true) below returns only when it is closed. It is
        // placed over the panel at the panel's size.
        JDialog newDialog = new JDialog(owner, ""+((Place)points.get(index)).name+" - "+((Place)points.get(index)).title, true);
        newDialog.getContentPane().setLayout(new BorderLayout());
          JLabel newLabel = new JLabel(((Place)points.get(index)).heading);
          newLabel.setHorizontalAlignment(SwingConstants.CENTER);
          newDialog.getContentPane().add(newLabel, BorderLayout.NORTH);

          JTextArea newTextArea = new JTextArea();
          newTextArea.setText(((Place)points.get(index)).text);
          newTextArea.setEditable(false);
          newTextArea.setLineWrap(true);
          newTextArea.setWrapStyleWord(true);
          JScrollPane newScrollPane = new JScrollPane(newTextArea);
          newDialog.getContentPane().add(newScrollPane, BorderLayout.CENTER);
        newDialog.setLocation(this.getLocationOnScreen());
        newDialog.setSize(getSize());
        newDialog.setDefaultCloseOperation(newDialog.DISPOSE_ON_CLOSE);
        newDialog.setVisible(true);
      } // if 2*
      // A triple click counts only in the footer strip below the map.
      if (e.getClickCount()==3 && e.getY()>229) {
        complete = true;
      } 
      return;
    } // button 1

    if (e.getModifiers()==InputEvent.BUTTON3_MASK) {
      if (e.getClickCount()==1) {
        // a felső sarkokban
        if (e.getY()<5) {
          if (e.getX()<5) {
            showGrid = !showGrid;
          } else if (e.getX()>465) {
            animating = ! animating;
          } 
        } 
        return;
      }
    } // button 3
  } // mouseClicked

  public final void mouseDragged(MouseEvent e) {}
  
  /**
   * Hits a 2x2 area from the dot's top-left corner; a dot at (300, 100) matches x 300-301 and y
   * 100-101. Returns the first matching index or -1.
   */
  private int findPointAt(int x, int y) {
    for(int i=0; i<points.size(); i++) {
      if (((Place)points.get(i)).x>0
        && ((Place)points.get(i)).y>0
        && x>=((Place)points.get(i)).x && x<((Place)points.get(i)).x+2
        && y>=((Place)points.get(i)).y && y<((Place)points.get(i)).y+2
      ) return i;
    } // for i
    return -1;
  } // findPointAt

  /**
   * No repaint is requested here; the next timer tick, at most 260 ms later, redraws using the new
   * position.
   */
  public final void mouseMoved(MouseEvent e) {
    mouseX = e.getX();
    mouseY = e.getY();

    // This 3x3 area matches the own dot at (258, 50). The place branch below leaves infoVisible
    // unchanged.
    if (e.getX()>=258 && e.getX()<=260
      && e.getY()>=50 && e.getY()<=52) {
      infoVisible = true;
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else if (findPointAt(mouseX, mouseY)>=0) {
      // szöveg miatt
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else {
      infoVisible = false;
      setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    } // if infoVisible
  } // mouseMoved

  public final void actionPerformed(ActionEvent e) {
    blinkOn = !blinkOn; // ez hozza létre a villogást
    // Moves the marker one pixel on each axis toward (258, 50), so it goes diagonally until one
    // coordinate matches.
    if (animating) {

      // x tengely
      if (258>markerX) {
        markerX++;
      } else if (258<markerX) {
        markerX--;
      }
      // y
      if (50>markerY) {
        markerY++;
      } else if (50<markerY) {
        markerY--;
      }

      // Counting stops at 120, about 31 s at the target, so the grid is hidden only once. A later
      // right-click toggle is therefore not undone.
      if (258==markerX && 50==markerY) {
        if (stepCount<120) {
          stepCount++;
          if (stepCount==120) showGrid=false;
        } 
      } // elértem a célt
    } // ha animálás engedélyezve
    // Repaints only the top 244 rows, which cover the map and the footer text.
    repaint (0, 0, 472, 244);
  } // actionPerformed

} // LanguagePanel
