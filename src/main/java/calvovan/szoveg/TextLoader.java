/*
 * Loads text into an editor on its own thread, which starts in the constructor. After a 200 ms
 * pause, it moves the editor so its bottom lines up with the viewport. interrupt also aligns the
 * view.
 */
package calvovan.szoveg;

import java.awt.Point;

import javax.swing.JEditorPane;
import javax.swing.JViewport;

/**
* 
* A TextLoader külön szálon betölti a szöveget a szerkesztőbe,
* 	majd a szerkesztő helyzetét a nézethez igazítja.
*
*/
public final class TextLoader extends Thread 
{
	private JEditorPane ed;
	private String text;
	private JViewport view;
	
	private static Point org = new Point(0,0);
	private Point pos = org;
	
	public TextLoader(JViewport vw,JEditorPane ed,String s)
	{
		view = vw;
		this.ed = ed;
		text = s;
		start();
	}
	
	public final void run()
	{
		try
		{
			pos = ed.getLocation();
			ed.setText(text);
			try
			{
				Thread.sleep(200);
			}catch(Exception unused) { }
			alignView();
		}catch(Exception unused) { }
	}
	
	public final void interrupt()
	{
		alignView();
		try
		{
			super.interrupt();
		}catch(Exception unused) { }
	}

	private void alignView()
	{
		// For example, an editor of height 1000 in a view of height 300 gets y = -700, which shows
		// its bottom.
		if (view != null) pos.y = 0 - (ed.getHeight() - view.getHeight());
		
		ed.setLocation(pos);
	}
}
