/*
 * Shows an ImageCanvas in a scroll pane, with a size label, a zoom slider, a percent label and a
 * background colour button, and prints the image on one page. The canvas sits in imageHolder,
 * which is both the viewport's view and the container the canvas centres against. Slider changes
 * set the canvas scale from 10 to 200 percent and then lay the scroll pane out again. The colour
 * button changes the canvas background, which printing reuses. The path is the tab title and
 * equality key, and most TabView methods return fixed values.
 */
package calvovan.kep;

import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import calvovan.szoveg.TextLayout;
import calvovan.tabpanel.TabView;
import zalrerix.PagePrintable;

/**
 * Képmegjelenítő panel nagyítással és háttérszín választással
 */
public final class ImagePanel extends JPanel implements TabView, PagePrintable, ActionListener, ChangeListener {
   BorderLayout mainLayout = new BorderLayout();
   JPanel scrollContainer = new JPanel();
   BorderLayout scrollLayout = new BorderLayout();
   JPanel bottomPanel = new JPanel();
   BorderLayout bottomLayout = new BorderLayout();
   JPanel sliderPanel = new JPanel();
   BorderLayout sliderLayout = new BorderLayout();
   JPanel imageHolder = new JPanel();
   BorderLayout holderLayout = new BorderLayout();
   JLabel sizeLabel = new JLabel();
   JSlider zoomSlider = new JSlider();
   JLabel zoomLabel = new JLabel();
   JPanel buttonPanel = new JPanel();
   JButton colorButton = new JButton();
   JScrollPane scrollPane = new JScrollPane();
   private String path;
   private ImageCanvas imageCanvas;

   public ImagePanel(String path) {
      // processKeyEvent is overridden empty, so key listeners on this panel are never notified.
      enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
      this.path = path;
      // Created before buildLayout, because refresh reads its size text and buildLayout adds it to
      // imageHolder.
      imageCanvas = new ImageCanvas(imageHolder, path);
      try {
         buildLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

    protected final void processKeyEvent(KeyEvent e) {
   }


    /**
     * Újratölti a képernyő szövegeit a beállított nyelv szerint
     */

   public final void refresh() {
      // Shows the unscaled pixel size, for example "640 x 480", formatted into the ImagePanel.Size
      // message.
      sizeLabel.setText(Messages.getFormatted("ImagePanel.Size", imageCanvas.getSizeText()));
      colorButton.setText(Messages.getString("ImagePanel.Color"));
   }

   private void buildLayout() throws Exception {
      refresh();
      this.setLayout(mainLayout);
      this.setMinimumSize(new Dimension(0, 0));
      scrollContainer.setLayout(scrollLayout);
      bottomPanel.setLayout(bottomLayout);
      sliderPanel.setLayout(sliderLayout);
      imageHolder.setLayout(holderLayout);
      zoomSlider.setMajorTickSpacing(10);
      zoomSlider.setMinimum(10);
      // The value 100 is set while the default maximum of 100 still holds; the maximum widens to
      // 200 two lines later.
      zoomSlider.setValue(100);
      zoomSlider.setPaintTicks(true);
      zoomSlider.setMaximum(200);
      zoomSlider.setSnapToTicks(true);
      zoomSlider.setMinorTickSpacing(10);
      zoomSlider.setRequestFocusEnabled(false);
      zoomLabel.setText("100 %");
      // Freezes the label's preferred size at that of "100 %", so later texts do not change the
      // width the layout gives it.
      zoomLabel.setPreferredSize(zoomLabel.getPreferredSize());
      colorButton.setRequestFocusEnabled(false);
      this.add(scrollContainer, BorderLayout.CENTER);
      scrollContainer.add(bottomPanel, BorderLayout.SOUTH);
      bottomPanel.add(sliderPanel,  BorderLayout.CENTER);
      sliderPanel.add(sizeLabel, BorderLayout.WEST);
      sliderPanel.add(zoomSlider,  BorderLayout.CENTER);
      sliderPanel.add(zoomLabel,  BorderLayout.EAST);
      bottomPanel.add(buttonPanel, BorderLayout.EAST);
      buttonPanel.add(colorButton, null);
      scrollContainer.add(scrollPane, BorderLayout.CENTER);
      imageHolder.add(imageCanvas, BorderLayout.CENTER);
      // imageHolder, not the canvas, is the viewport's view; its BorderLayout sizes the canvas,
      // and the canvas's size also drives centring.
      scrollPane.getViewport().add(imageHolder);
      // A scroll-bar click moves a fixed 25 pixels.
      scrollPane.getHorizontalScrollBar().setUnitIncrement(25);
      scrollPane.getVerticalScrollBar().setUnitIncrement(25);
      colorButton.addActionListener(this);
      zoomSlider.addChangeListener(this);
   }

   /**
    * The flag is ignored; the call only repaints.
    */
   public final void setDirty(boolean dirty) {
      repaint();
   }

   public final void setTitle(String s){
      this.path = s;
   }

   public final String getTitle(){
      return this.path;
   }

   public final String toString(){
      return path;
   }

   public final void close(){
   }

   public final boolean equals(Object b){
      // Equal to any TabView with the same title, including views of other classes.
      if (b instanceof TabView)
         return path.equals(((TabView)b).getTitle());
      else
        return false;
   }

   public final int getPanelCount(){
      return 1;
   }

   public final boolean isBusy(){
      return false;
   }

   public final boolean isDirty(){
      return false;
   }

   public final boolean hasTask(){
      return false;
   }

   public final boolean isStarted(){
      return false;
   }

   public final boolean isSelectable(){
      // Selectable only when SwingUtil.isUrl accepts the path.
      return SwingUtil.isUrl(path);
   }

   public final boolean isClosable(){
      return false;
   }

   public final void reset(){
   }

   public final void setPageFormat(PageFormat pageFormat) {
   }

   public final int getPageCount() {
      // Always one page; print returns NO_SUCH_PAGE for any index above 0.
      return 1;
   }


   public final void onPrintEnd() {
   }

   public final int print(Graphics g, PageFormat pageFormat, int pagenum) throws PrinterException {
      if (pagenum > 0)
         return Printable.NO_SUCH_PAGE;

      Font font = TextLayout.getSmallFont();
      FontMetrics fontMetrics = this.getFontMetrics(font);
      g.setFont(font);
      // The start moves in one pixel and the width and height shrink by one, so the right and
      // bottom edges stay at the imageable bounds.
      int x = (int)pageFormat.getImageableX()+1;
      int y = (int)pageFormat.getImageableY()+1;
      int w = (int)pageFormat.getImageableWidth()-1;
      int h = (int)pageFormat.getImageableHeight()-1;

      // Baseline of the title line, one font height below the top of the area.
      int textY = y + fontMetrics.getHeight();

      Image image = imageCanvas.getImage();

      //Skálázás
      int w2 = (int)(image.getWidth(imageCanvas)*imageCanvas.getScale());
      int h2 = (int)(image.getHeight(imageCanvas)*imageCanvas.getScale());

      // Each side is clamped on its own, so the aspect ratio is kept only when neither side
      // overflows. An 800 x 600 image on a 500 x 700 area prints at 500 x 600.
      if (w2>w) w2 = w;
      if (h2>h) h2 = h;
      // Centred in the area: a 500-wide area and a 300-wide image give x + 100.
      g.drawImage(image,x+(w/2-w2/2),y+(h/2-h2/2),w2,h2,imageCanvas.getImageBackground(),imageCanvas);
      //Lábléc
      String shortened = SwingUtil.shortenPathToWidth(fontMetrics,getTitle(),w);
         // The path is shortened to fit width w. A white copy one pixel right and down sits under
         // the black text, so the title stays readable over the image.
         g.setColor(Color.white);
         g.drawString(shortened, x+2, textY+1);

      g.setColor(Color.black);
         g.drawString(shortened, x+1, textY );

      return Printable.PAGE_EXISTS;
   }


   public final void stateChanged(ChangeEvent e) {
      Object src = e.getSource();
      if (src==zoomSlider) {
         // The slider value is a percentage, so 150 gives scale 1.5.
         zoomLabel.setText(zoomSlider.getValue()+" %");
         imageCanvas.setScale((double)zoomSlider.getValue()/100);
         // Lays the scroll pane out at once, then sets the current view position again against the
         // new layout.
         scrollPane.doLayout();
         scrollPane.getViewport().setViewPosition(scrollPane.getViewport().getViewPosition());
         imageCanvas.validate();
         this.doLayout();
         imageCanvas.setSize(imageCanvas.getSize());
      }

   }

   public final void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == colorButton){
         Color iBg = JColorChooser.showDialog(this, Messages.getString("ImagePanel.ColorTitle"),imageCanvas.getImageBackground());
         // showDialog returns null when the dialog is cancelled, and the background is then left
         // as it was.
         if (iBg != null)
            imageCanvas.setImageBackground(iBg);
      }
   }


}
