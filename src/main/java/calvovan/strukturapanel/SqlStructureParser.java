/*
 * parse rebuilds the panel's root from the text by alternating two steps: skipIgnorable steps over
 * whitespace, comments and # lines and turns tellanex: headers into nodes, and parseDefinition
 * turns one statement into nodes. Scan positions live in instance fields shared by these methods,
 * so an instance parses one text at a time. Errors collect through addError under a node at the
 * top of the root. Expanded paths are saved before the rebuild and reapplied after the model
 * reloads.
 */
package calvovan.strukturapanel;

import tellanex.TellaNex;
import tellanex.Messages;
import calvovan.szoveg.SqlHighlighter;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Builds the structure tree of SQL text: a statement starting with a known keyword becomes a node
 * with its lines as children, # tellanex: headers become nodes, and errors gather under one node.
 */
public final class SqlStructureParser
extends JavaStructureParser
{
	/**
	 * Set by skipIgnorable when the span it skipped held a line end; parseDefinition reads it
	 * straight after each call to split a statement into lines.
	 */
	private boolean newLined = false;
	private int n, i, l, j, h, g, counter;
	
	/**
	 * Flags for header nodes, header parts, keyword nodes with their line children, and statement
	 * text nodes.
	 */
	private static final AccessFlags HEADER_FLAGS = new AccessFlags(262156);
	private static final AccessFlags PART_FLAGS = new AccessFlags(516);
	private static final AccessFlags DEFINITION_FLAGS = new AccessFlags(9);
	private static final AccessFlags STATEMENT_FLAGS = new AccessFlags();
	
	private static char[][][] keywords;
	
	static
	{
		// A missing icon only prints a message, so the class still loads.
		try {
			TellaNex.loadIcon("javaelemzohibak.png");
			TellaNex.loadIcon("javaelemzometodusstaticpublic.png");
			TellaNex.loadIcon("javaelemzovaltozostaticpublic.png");
		} catch (Exception ex) {
			System.out.println("Hiányzik a "+ex.getMessage()+" ikon a "+"Free Java".concat(".jar fájlból!"));
		}
		
		keywords = SqlHighlighter.keywords;
	}
	
	/**
	 * parse resets the errors node, and the first error after that creates it at index 0 of the
	 * root; each call then appends one error child and refreshes the panel.
	 */
	private void addError(StructurePanel tree, String item, int offs)
	{
		if (errorNode == null)
		{
			tree.getRootNode().insert(errorNode =
				new DefaultMutableTreeNode(
				new StructureItem(
				new AccessFlags(4096),
				Messages.getString("JavaAnalytic.Errors"), -1)), 0);
			
			lastError = null;
		}
		
		lastError = item;

		errorNode.add(new DefaultMutableTreeNode(
			new StructureItem(
			new AccessFlags(8192), item, offs)));
		
		tree.refresh();
	}
	
	private int skipIgnorable(final char[] source, int i, boolean comments, StructurePanel tree, DefaultMutableTreeNode parent)
	{
		int l,parts;
		boolean space = false;
		
		newLined = false;
		
		int n = source.length;
		
		while (i < n)
		{
			if (source[i] == '-' && i+1 < n && source[i+1] == '-')
			{
				i+=2;
				
				while (i < n && source[i] != '\n')
					i++;
			} else if (source[i] == '#')
			{
				l = i+=1;
				
				// The header is taken only if more text follows "tellanex:", as i+9 must stay
				// below n.
				if (i+9 < n &&	new String(source, i, 9).equalsIgnoreCase("tellanex:"))
				{
					// tellanex: fejléc, a részeit # választja el
					parts=0;
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TextItem(HEADER_FLAGS, new String(source, l, 9), l));
					parent.add(node);
					
					i += 9;
					int ni = i;
					// Each '#' closes the part begun at ni: after the label, a#b#c adds a and b
					// here, and c at the line end below.
					while (i < n && source[i] != '\n')
					{
						if (source[i] == '#')
						{
							node.add(new DefaultMutableTreeNode(new TextItem(PART_FLAGS, new String(source, ni, i-ni), ni)));
							ni = i+1;

							parts++;
						}
						
						i++;
					}
					
					TextItem attribute = null;
					
					if ((i < n && source[i] == '\n') || i == n)
					{
						// An empty last part adds no node and leaves attribute null, but it still
						// counts in parts.
						if (i > ni)
						{
							node.add(new DefaultMutableTreeNode(
								attribute = new TextItem(PART_FLAGS, new String(source, ni, i-ni), ni)));
						}

						parts++;
					}
					
					// parts counts each # plus the line end, so it equals the number of parts:
					// "#tellanex:a#b#c#d" gives 4. Fewer than four is a separator error; more is
					// an error on the last part when that part has text.
					if (parts < 4)
					{
						addError(tree, Messages.format("JavaAnalytic.FaultSeparate", "#"), l);
					} else if (parts > 4 && attribute != null)
					{
						addError(tree, Messages.format("JavaAnalytic.NoDefineText", attribute.getValue()), ni);
					}
				} else
				{
					while (i < n && source[i] != '\n')
						i++;
				}
			} else if (source[i] == '/' && i+1 < n && source[i+1] == '*')
			{
				i += 2;
				
				while ((i + 1 < n && !(source[i] == '*' && source[i+1] == '/')) || i+1 == n) {
					if (++i < n && source[i] == '\n') {
						newLined = true;
					}
				}
				
				boolean lezarva = (i-2 > 0 && source[i-2] == '*' && source[i-1] == '/') || (i+1 < n && source[i] == '*' && source[i+1] == '/');
				
				if (lezarva)
					i++;
			} else if (comments && (source[i] == '"' || source[i] == '\'' || source[i] == '`'))
			{
				space = true;
				
				char c = source[i];
				i++;
				
				while (i < n && (source[i] != c || (source[i-1] == '\\' && source[i] == c && i-2 >= 0 && source[i-2] != '\\')) && source[i] != '\n')
					i++;
				
				if (i >= n)
					i = n-1;
			}
			else if (!Character.isWhitespace(source[i]))
			{
				return i;
			}
			
			// Outside the string branch, space is still false on the first pass, so a line end at
			// the start index does not set newLined.
			if (space && i < n && source[i] == '\n')
				newLined = true;

			space = true;
			
			i++;
		}
		
		return n;
	}
	
	private static int addStatementText(char[] source, int s, DefaultMutableTreeNode parent)
	{
		int n = source.length;
		int start = s;
		
		boolean newLined = false;
		int l = 0;
		StringBuffer buffer = new StringBuffer();
		
		while (s < n)
		{
			if (source[s] == '/' && s+1 < n && source[s+1] == '*')
			{
				s += 2;
				
				while ((s + 2 < n && !(source[s+1] == '*' && source[s+2] == '/')) || s+1 == n)
					s++;

				boolean lezarva = (s-2 >= 0 && source[s-2] == '*' && source[s-1] == '/') || (s+2 < n && source[s+1] == '*' && source[s+2] == '/');
				
				if (lezarva)
					s++;
			} else if (source[s] == '\n')
				newLined = true;
			else if (source[s] == ';')
			{
				s++;
				break;
			}
			else if (!newLined)
			{
				if (l==0)
				{
					buffer.append('"');
				}
				
				buffer.append(source[s]);
				l++;
			}
			
			
			s++;
		}
		
		if (buffer.length() > 0)
		{
			buffer.append('"');
			parent.add(new DefaultMutableTreeNode(new TextItem(STATEMENT_FLAGS, buffer.toString(), start)));
		}
		
		return s;
	}
	
	/**
	 * Reads one statement from i. A first word found in keywords becomes a node whose children are
	 * the statement's lines, and the index past its ';' is returned. Any other first token is
	 * reported as an error, and the statement goes to addStatementText.
	 */
	private int parseDefinition(StructurePanel tree, char[] source, int i, DefaultMutableTreeNode parent)
	{
		DefaultMutableTreeNode node;
		
		n = source.length;
		boolean ok=false;
		
		StringBuffer buffer = new StringBuffer();
		
		while (i < n)
		{
			i = skipIgnorable(source, i, false, tree, parent);
			
			if (i < n)
			{
				// a szó hossza
				this.i = i;
				l = 0;
				while (this.i < n && Character.isLetterOrDigit(source[this.i]))
				{
					this.i++;
					l++;
				}
				
				ok = false;
				// The inherited expanded flag is reused here to mean the word is not followed by
				// an identifier character.
				expanded = true;
				
				// a szó végén nem folytatódhat azonosító
				if (i+l< n)
					expanded = !Character.isUnicodeIdentifierPart(source[i+l]);
				
				if (l > 0 && !Character.isLetterOrDigit(source[i]))
					ok = true;
				
				// megnezi, hogy kulcsszo-e
				if (expanded && !ok)
				{
					h = 0;
					g = 0;
					
					// Only lengths 2 to 17, other than 16, are looked up. A six-letter word is
					// compared in lower case with each entry of keywords[6], and a full match sets
					// ok.
					while (l > 1 && l < 18 && l != 16 && h < keywords[l].length)
					{
						if (keywords[l][h][g] == Character.toLowerCase(source[i]))
						{
							do {
								g++;
							} while (g < keywords[l][h].length && keywords[l][h][g] == Character.toLowerCase(source[i+g]));
							
							if (g == keywords[l][h].length)
							{
								ok = true;
								break;
							}
							
							g=0;
						}
						
						h++;
					}
				}
				
				String word = new String(source, i, l);
				
				// Words are joined by single spaces into buffer. Each line end flushes buffer as a
				// child at offset ni, the first non-ignorable index of that line.
				if (ok)
				{
					node = new DefaultMutableTreeNode(new TextItem(DEFINITION_FLAGS, word, i));
					parent.add(node);
					
					i+=l;
					
					buffer.setLength(0);
					
					int ni = skipIgnorable(source, i, false, tree, parent);
					
					while (i < n && source[i] != ';')
					{
						i = skipIgnorable(source, i, false, tree, parent);
						if (i >= n)
							continue;
						
						if (newLined)
						{
							if (buffer.length() > 0)
								node.add(new DefaultMutableTreeNode(
									new AttributeItem(DEFINITION_FLAGS, "", buffer.toString(), ni)));

							ni = skipIgnorable(source, i, false, tree, parent);
							
							buffer.setLength(0);
						}
						
						this.i = i;
						l= 0;
						// A token ends at whitespace, ';' or a quote; a quote extends it through
						// the quoted text, so name='x y' stays one token.
						while (this.i < n && !Character.isWhitespace(source[this.i]) && source[this.i] != '\n' && source[this.i] != ';' && source[this.i] != '"' && source[this.i] != '\'' && source[this.i] != '`')
						{
							this.i++;
							l++;
						}

						if (this.i < n && (source[this.i] == '"' || source[this.i] == '\'' || source[this.i] == '`'))
						{
							char close = source[this.i];
							
							do
							{
								this.i++;
								l++;
							} while (this.i < n && (source[this.i] != close || (source[this.i-1] == '\\' && source[this.i] == close && this.i-2 >= 0 && source[this.i-2] != '\\')) && source[this.i] != '\n');
							
							// Run off the end, the word already ends at the last char; a closing
							// quote is stepped over even as the last char.
							if (this.i >= n)
							{
								this.i = n-1;
							}
							else if (this.i+1 < n || source[this.i] == close)
							{
								this.i++;
								l++;
							}
						}
						
						if (buffer.length() > 0)
							buffer.append(' ');
						buffer.append(source, i, l);
						
						i+=l;

						// A token that ends right at a line end flushes the line here, since
						// skipIgnorable does not set newLined for a line end at its own start
						// index.
						if (this.i < n && source[this.i] == '\n')
						{
							if (buffer.length() > 0)
							{
								node.add(new DefaultMutableTreeNode(
									new AttributeItem(DEFINITION_FLAGS, "", buffer.toString(), ni)));
							}

							this.i = i;
							ni = skipIgnorable(source, i, false, tree, parent);
							
							l = 0;
							buffer.setLength(0);
						}
					}

					// The last line is added even when empty, and i++ steps past the ';' or end
					// that stopped the loop.
					node.add(new DefaultMutableTreeNode(
						new AttributeItem(DEFINITION_FLAGS, "", buffer.toString(), ni)));
					
					i++;
					return i;
				}
				
				this.i = i;
				l= 0;
				while (this.i < n && !Character.isWhitespace(source[this.i]) && source[this.i] != '\n' && source[this.i] != ';' && source[this.i] != '"' && source[this.i] != '\'' && source[this.i] != '`')
				{
					this.i++;
					l++;
				}

				addError(tree, Messages.format("JavaAnalytic.NoDefineText", new String(source, i, l)), i);

				return addStatementText(source, i, parent);
			}
		}
		
		return i;
	}
	
	/**
	 * comments is true only at top level, so quoted strings are skipped here but kept as tokens
	 * inside parseDefinition.
	 */
	public final void parse(char[] t, StructurePanel tree)
	{
		errorNode = null;
		
		final DefaultTreeModel model = tree.getTreeModel();
		final DefaultMutableTreeNode root = tree.getRootNode();
		
		this.expandedPaths.removeAllElements();
		
		this.recordExpanded(tree.getTree(), root);
		
		root.removeAllChildren();
		
		n = t.length;
		j = 0;
		
		counter = 0;
		
		while (j < n)
		{
			j = skipIgnorable(t, j, true, tree, tree.getRootNode());
			if (j >= n)
				continue;
			
			j = parseDefinition(tree, t, j, tree.getRootNode());
		}
		
		// Runs once per needsRefresh: each top-level node except the errors node, which carries
		// flag 4096 from addError, is queued for expansion unless its path is already saved with
		// either leading Boolean.
		if (needsRefresh && root.getChildCount() > 0)
		{
			n = root.getChildCount();
			for (j = 0; j < n; j++)
			{
				if (root.getChildAt(j).getAllowsChildren() && ((DefaultMutableTreeNode)root.getChildAt(j)).getUserObject() instanceof TextItem &&
					!((TextItem)((DefaultMutableTreeNode)root.getChildAt(j)).getUserObject()).getFlags().hasFlag(4096)) {
					
					// Az aktualis node utja
					TreeNode[] nodes = ((DefaultMutableTreeNode)root.getChildAt(j)).getPath();
					
					// Az uj lista
					Vector path = new Vector(nodes.length+1);
					
					for (h = 0; h < nodes.length; h++)
						path.add(nodes[h]);
					
					Vector path2 = (Vector)path.clone();
					
					path.add(0, new Boolean(true));
					path2.add(0, new Boolean(false));
					
					if (!expandedPaths.contains(path) && !expandedPaths.contains(path2))
						expandedPaths.add(path);
				}
			}
			
			needsRefresh = false;
		}
		
		model.reload();
		
		this.restoreExpanded(tree.getTree(), root);
	}
}
