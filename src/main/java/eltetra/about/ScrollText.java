/*
 * Paints one line of text in a fixed 10 pt Arial, shifted left by a pixel offset. A 140 ms Swing
 * timer advances the offset in speeding and slowing bursts and wraps it to zero once it reaches
 * the text's width. removeNotify stops the timer.
 */
package eltetra.about;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class ScrollText extends JComponent implements ActionListener
{
	int offset = 0;
	String text;
	Timer timer;
	Font font = new Font("Arial", Font.PLAIN, 10);
	int ascent = 0;
	int textWidth = -1;
	int step = 1;
	boolean movingForward = true;
	int direction = 1;
	int cycleCount = 0;

  public ScrollText(String text)
  {
    this.text = text;
    textWidth = this.getFontMetrics(font).stringWidth(text);
    ascent = this.getFontMetrics(font).getAscent();

    timer = new Timer(140, this);
    timer.setRepeats(true);
    timer.start();
  }

  /**
   * Released with its window: the timer stops, so it no longer holds the marquee.
   */
  public final void removeNotify()
  {
    timer.stop();
    super.removeNotify();
  }

  public final void actionPerformed(ActionEvent ae)
  {
    // Skips ticks until the component has been laid out with a width.
    if(this.getWidth() < 1)
      return;

    // Each burst adds steps 1 to 7 while speeding up and 8 down to 2 while slowing, 63 px over 14
    // ticks; after the first eleven bursts, every tenth burst runs backward.
    offset += step * direction;

    if(movingForward)
    {
      step++;
      if(step > 7)
        movingForward = false;
    }
    else
    {
        step--;
        if(step < 2)
        {
          direction = (cycleCount < 10) ? 1 : -1;

          if(cycleCount > 9)
            cycleCount = 0;
          cycleCount++;

          movingForward = true;
        }
    }

    if(offset >= textWidth)
      offset = 0;

    repaint();
  }

  public final void paint(Graphics g)
  {
    g.setColor(this.getParent().getBackground());
    g.drawRect(0, 0, this.getWidth(), this.getHeight());

    g.setColor(Color.darkGray);
    g.drawString(text, 0 - offset, this.getHeight()/2 + ascent/2);
  }
}
