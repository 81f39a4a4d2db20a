package calvovan.strukturapanel;

/**
 * Csomópont, amely csak a szövegét jeleníti meg.
 */ 
public final class TextItem
	extends MethodNode
{
	public TextItem(AccessFlags flags, String value, int offs)
	{
		super(flags, "", value, offs);
	}
	
	/**
	 * Shows only the value, without the parameter list MethodNode would append.
	 */
	public final String toString()
	{
		return value;
	}
}
