/*
 * Represents a tree item whose text is its value followed by a parenthesised list of its parameter
 * items, shown as simple name then value, unless its flags hide parameters.
 */
package calvovan.strukturapanel;

import java.util.Vector;

public class MethodNode
	extends AttributeItem
{
	Vector parameters = new Vector(0, 2);
	
	public MethodNode(AccessFlags flags, String name, String value, int offs)
	{
		super(flags, name, value, offs);
	}
	
	public final String getKind()
	{
		return "Metodus";
	}
	
	public final void setParameters(Vector v)
	{
		this.parameters = v;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		if (!flags.hidesParameters())
		{
			buf.append('(');
			
			for (int i=0; i<parameters.size(); i++)
			{
				if (i>0) { buf.append(", "); }
				// Every element of parameters must be an AttributeItem, or this cast throws.
				buf.append(((AttributeItem)parameters.get(i)).getSimpleName()+" "+((AttributeItem)parameters.get(i)).getValue());
			}
			
			buf.append(')');
		}
		
		return value+buf.toString();
	}
}
