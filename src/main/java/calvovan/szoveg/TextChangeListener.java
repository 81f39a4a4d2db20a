package calvovan.szoveg;

/**
* 
* A szerkesztő szövegének változását figyeli.
*
*/
public interface TextChangeListener
{
	/**
	* A szöveg megváltozott.
	*/
	public void textChanged();
}
