package calvovan.szoveg;

/**
* 
* Frissíthető objektum.
*
*/
public interface Refreshable
{
	/**
	* Frissítést kér.
	*/
	public void refresh2();
}
