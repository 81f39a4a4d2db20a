/*
 * Loads an audio clip from a URL or a file path, shows the clip's bare file name centred in large
 * cyan text on black, and plays, loops or stops that clip on request. Each control method stops
 * the clip before it acts.
 */
package calvovan.hang;

import tellanex.SwingUtil;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.net.URL;

import javax.swing.JPanel;

/**
 * Hangfájl nevét megjelenítő calvovan
 */
public final class SoundDisplay extends JPanel {
   /**
    * Stays null if building the URL throws; play, loop and stop then do nothing, because their
    * catch blocks swallow the exception.
    */
   private AudioClip clip = null;
   private String fileName; /** Fájl név */


   public SoundDisplay(String path){
      try {
        // A plain path becomes a file URL: "/tmp/a.wav" gives "file:/tmp/a.wav", while "C:\a.wav"
        // gets "file:/" in front.
        if (SwingUtil.isUrl(path))
           clip = Applet.newAudioClip(new URL(path));
        else
           if (path.startsWith("/"))
              clip = Applet.newAudioClip(new URL("file:"+path));
           else
              clip = Applet.newAudioClip(new URL("file:/"+path));

      } catch (Exception e) {}
      fileName = (SwingUtil.isUrl(path))?path.substring(path.lastIndexOf('/') + 1):path.substring(path.lastIndexOf(File.separator) + 1);
      setFont(new Font("Courier",Font.BOLD, 32));
   }


   /**
    * Fájlnév rajzolása
    */
   public final void paint(Graphics g) {
      FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
      //Hely kalkuláció
      int x = this.getWidth() / 2 - fontMetrics.stringWidth(fileName) / 2;
      // The vertical centre is used as the text baseline, so the glyphs sit just above the middle.
      int y = this.getHeight() / 2;

      g.setColor(Color.black);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(Color.cyan);
      g.setFont(this.getFont());
      g.drawString(fileName, x, y);
   }


   public final void play() {
      try {
         // Stopping first makes each call start the clip from the beginning rather than overlap a
         // running play or loop.
         clip.stop();
         clip.play();
      } catch (Exception e) {
      }
   }

   public final void loop() {
      try {
         clip.stop();
         clip.loop();
      } catch (Exception e) {
      }
   }

   public final void stop() {
      try {
         clip.stop();
      } catch (Exception e) {
      }
   }
}
