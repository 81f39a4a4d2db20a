/*
 * Starts itself from the constructor. On its own thread it has the panel load the given source,
 * waits about 200 ms, then puts the panel back at the location read just before loading.
 * Interrupting it also restores that location first.
 */
package calvovan.strukturapanel;

import java.awt.Point;

public final class StructureParser
extends Thread
{
	private StructurePanel panel;
	private char[] source;
	
	private static Point origo = new Point(0,0);
	private volatile Point oldLocation = origo;
	
	public StructureParser(StructurePanel panel, char[] s)
	{
		this.panel = panel;
		source = s;
		oldLocation = panel.getLocation();
		this.start();
	}
	
	public final void run()
	{
		try
		{
			while (source.toString() == null);
			
			oldLocation = panel.getLocation();
			
			panel.loadSource(source);
			
			try {
				this.sleep(200); }
			catch (Exception e) {
			}
			
			restoreLocation();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void interrupt()
	{
		restoreLocation();
		
		try {
			super.interrupt(); }
		catch (Exception e) {
		}
	}
	
	private void restoreLocation()
	{
		panel.setLocation(oldLocation);
	}
}
