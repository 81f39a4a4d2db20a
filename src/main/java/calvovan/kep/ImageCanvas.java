/*
 * Loads an image from a URL or a file path and paints it scaled on a solid background. When the
 * scaled image is smaller than the given container, it is centred inside that container. The scale
 * sets the preferred size, and that size decides both the centring and whether a parent JViewport
 * stretches the canvas or scrolls it. A scroll unit is a tenth of the visible extent and a block
 * is half of it.
 */
package calvovan.kep;

import tellanex.SwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import calvovan.szoveg.TextLayout;

/**
 * Kép calvovan
 */
public final class ImageCanvas extends JPanel implements Scrollable {

   private Image image; /** Kép */
   /**
    * Starts as TextLayout's shared background; setImageBackground replaces it for this canvas
    * only.
    */
   private Color background = TextLayout.background;
   private double scale = 1.0d;
   /**
    * Used only for centring: its width and height, not the canvas's, set the paint offsets.
    */
   private Component container;

   public ImageCanvas(Component container, String path){
      try {
        if (SwingUtil.isUrl(path))
           image = Toolkit.getDefaultToolkit().getImage(new URL(path));
        else
           image = Toolkit.getDefaultToolkit().getImage(path);

      } catch (Exception e) {}
      this.container = container;
      // az ImageIcon megvárja a kép betöltődését
      new ImageIcon(image);
      // This depends on that wait, because Image.getWidth and getHeight return -1 while the size
      // is still unknown.
      this.setPreferredSize(new Dimension(image.getWidth(this),image.getHeight(this)));
   }

   /**
    * Kép rajzolása
    */
   public final void paint(Graphics g) {
      // super.paint runs first; the fill and the image then paint over whatever it drew.
      super.paint(g);
      g.setColor(background);
      g.fillRect(0, 0, getWidth(), getHeight());
      // The background is also passed to drawImage, so transparent pixels show it.
      g.drawImage(image,getOffsetX(),getOffsetY(),(int)(image.getWidth(this) * scale), (int)(image.getHeight(this) * scale),background,this);
   }

   public final void setScale(double scale){
      this.scale = scale;
      // Both dimensions are truncated, so 300 x 201 at 0.5 gives 150 x 100. revalidate lets the
      // enclosing layout pick up the new size.
      setPreferredSize(new Dimension((int)(image.getWidth(this)*scale),(int)(image.getHeight(this)*scale)));
      revalidate();
      repaint();
   }

   public final double getScale(){
      return scale;
   }

   public final void setImageBackground(Color background){
      this.background = background;
      repaint();
   }

   public final Color getImageBackground(){
      return background;
   }

   public final String getSizeText(){
      return image.getWidth(this) + " x " + image.getHeight(this);
   }

   public final Image getImage(){
      return image;
   }

   private int getOffsetY(){
      int prefHeight = getPreferredSize().height;
      // Centres only while the scaled image is shorter than the container: a 400-high container
      // and a 100-high image at 1.5 (150) give 200 - 75 = 125. Otherwise the image stays at the
      // top edge.
      if (prefHeight < container.getHeight()){
         int realHeight = (int)(image.getHeight(this)*scale);
         return container.getHeight()/2 - realHeight/2;
      }
      return 0;
   }


   private int getOffsetX(){
      int prefWidth = getPreferredSize().width;
      // The same rule applies horizontally, using the container's width and the scaled image
      // width.
      if (prefWidth < container.getWidth()){
         int realWidth = (int)(image.getWidth(this)*scale);
         return container.getWidth()/2 - realWidth/2;
      }
      return 0;
   }

   // implements Scrollable
   public final Dimension getPreferredSize(){
      // Computed from the scale on every call, so any value given to setPreferredSize is ignored
      // here.
      return new Dimension((int)(image.getWidth(this)*scale),(int)(image.getHeight(this)*scale));
   }

   public final Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
   }

   public final int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      switch (orientation) {
         case SwingConstants.HORIZONTAL:
            // A tenth of the visible width, so a 500-pixel view scrolls by 50.
            return visibleRect.width / 10;
         case SwingConstants.VERTICAL:
            return visibleRect.height / 10;
         default:
            return 10;
      }
   }

   public final int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      switch (orientation) {
         case SwingConstants.HORIZONTAL:
            // Half the visible width, so a 500-pixel view pages by 250.
            return visibleRect.width / 2;
         case SwingConstants.VERTICAL:
            return visibleRect.height / 2;
         default:
            return 10;
      }
   }

   public final boolean getScrollableTracksViewportWidth() {
      // Stretches to the viewport only while the viewport is wider than the scaled image. When the
      // image is wider, this returns false and the viewport scrolls it.
      if(getParent() instanceof JViewport)
         if (((JViewport)getParent()).getWidth() > getPreferredSize().width)
            return true;

            return false;
   }

   public final boolean getScrollableTracksViewportHeight() {
      // The same rule applies to height.
      if(getParent() instanceof JViewport)
         if (((JViewport)getParent()).getHeight() > getPreferredSize().height)
            return true;

            return false;
   }

   //End implements Scrollable

 }
