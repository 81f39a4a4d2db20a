package calvovan.strukturapanel;

import java.awt.Point;

public final class StructureParser
extends Thread
{
	private StructurePanel f;
	private char[] source;
	
	private static Point origo = new Point(0,0);
	private volatile Point oldl = origo;
	
	/**
	 * Creating the parser starts the load thread at once.
	 */
	public StructureParser(StructurePanel f, char[] s)
	{
		this.f = f;
		source = s;
		oldl = f.getLocation();
		this.start();
	}
	
	public final void run()
	{
		try
		{
			while (source.toString() == null);
			
			// Saved so restoreLocation can put the panel back after loading, or when interrupted.
			oldl = f.getLocation();
			
			f.loadSource(source);
			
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
		f.setLocation(oldl);
	}
}
