/*
 * Builds a Swing outline tree from the characters of a Java source text. parse walks the top level
 * and hands each class or interface to parseClass or parseInterface; these read the header and
 * then call parseMembers, which turns nested types, initializers, constructors, methods and fields
 * into DefaultMutableTreeNodes under the StructurePanel's root. The smaller scanners
 * (skipSpaceAndComments, scanWord, scanUntil, scanTypeList, skipBlock, findMemberEnd) each return
 * the next offset into the same array, so every caller resumes exactly where the scanner it called
 * stopped. Modifiers collect in the shared flags object until a declaration clones them and resets
 * it, and problems gather under an error header kept above the imports header. The JTree's
 * expansion state is recorded before the rebuild and re-applied afterwards by matching node labels
 * along each path.
 */
package calvovan.strukturapanel;

import tellanex.TellaNex;
import tellanex.Messages;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

   /**
    * Per-parse state lives in instance fields (flags, the header nodes, typeToken, parameters and
    * the cursor fields). parse resets it at its start, and the helper methods read and overwrite
    * it as they go.
    */
   public class JavaStructureParser {

	/**
	 * Keyword spellings that matchesKeyword compares words against; a word matches only when its
	 * length equals the array's length and every character is equal.
	 */
	private static char    packageKeyword[] = new char[] {};
	private static char    classKeyword[]   = new char[] {};
	private static char[]  importKeyword = new char[] {};
	private static char[]  throwsKeyword = new char[] {};
	private static char[]  interfaceKeyword = new char[] {};
	private static char[]  implementsKeyword = new char[] {};
	private static char[]  extendsKeyword = new char[] {};

	// modifier words grouped by their length
	private static char[][][] modifierKeywords = 
	new char[][][] {new char[0][], new char[0][], new char[0][], new char[0][], new char[0][],
					new char[][] { "final".toCharArray() }, new char[0][],
					new char[][] { "private".toCharArray() }, new char[0][], new char[0][],
					new char[0][], new char[0][], new char[0][] };
	
	// flag values of the modifier words, same layout as modifierKeywords
	private static int[][] modifierFlags = 
	new int[][] {new int[0], new int[0], new int[0],  new int[0], new int[0], new int[] { 16 }, 
			  	new int[] { 256, 1, 8 },  new int[] { 2 }, new int[] { 0x400, 64 }, new int[] { 4, 128 },
			  	new int[0], new int[0], new int[] { 32 } };
		
	/**
	 * Set to 3 by parseParameters before it asks scanUntil to read a parameter type; 3 is the
	 * scanUntil mode that leaves the type it read in typeToken.
	 */
	protected int scanMode = 0;


	
	  /**
	   * Icons for the outline, assigned once in the static initializer. The loads run one after
	   * another inside a single try, so if one throws, that icon and every icon assigned after it
	   * stay null.
	   */
	  public static ImageIcon emptyIcon;	
	  public static ImageIcon defaultIcon; 

	  public static ImageIcon importIcon; 

	  public static ImageIcon secondaryIcon;	

	  public static ImageIcon extendsIcon;	

	  public static ImageIcon placeholderIcon;

	  public static ImageIcon classPackageIcon;	
	  public static ImageIcon classProtectedIcon;	
	  public static ImageIcon classPrivateIcon;   

	  public static ImageIcon implementsIcon;

	  public static ImageIcon interfacePublicIcon;
	  public static ImageIcon interfacePackageIcon;
	  public static ImageIcon interfaceProtectedIcon;
	  public static ImageIcon interfacePrivateIcon;

	  public static ImageIcon constructorPublicIcon;
	  public static ImageIcon constructorPackageIcon;
	  public static ImageIcon constructorProtectedIcon;
	  public static ImageIcon constructorPrivateIcon;

	  public static ImageIcon methodPublicIcon;
	  public static ImageIcon methodPackageIcon;
	  public static ImageIcon methodProtectedIcon;
	  public static ImageIcon methodPrivateIcon;
	  public static ImageIcon methodStaticPublicIcon;
	  public static ImageIcon methodStaticPackageIcon;
	  public static ImageIcon methodStaticProtectedIcon;
	  public static ImageIcon methodStaticPrivateIcon;

	  public static ImageIcon fieldPublicIcon;
	  public static ImageIcon fieldPackageIcon;
	  public static ImageIcon fieldProtectedIcon;
	  public static ImageIcon fieldPrivateIcon;
	  public static ImageIcon fieldStaticPublicIcon;
	  public static ImageIcon fieldStaticPackageIcon;
	  public static ImageIcon fieldStaticProtectedIcon;
	  public static ImageIcon fieldStaticPrivateIcon;

	  public static ImageIcon finalClassIcon;
	  public static ImageIcon abstractClassIcon;
	  public static ImageIcon publicClassIcon;
	  public static ImageIcon errorIcon;
	  public static ImageIcon warningIcon;
	  public static ImageIcon publicItemIcon;

	  	
	 /**
	  * Expansion memory of the tree. Each element is a Vector whose first item is a Boolean
	  * (expanded or not), followed by the TreeNode path from the root to a non-leaf node.
	  * recordExpanded fills it, parse may add defaults on its first run, and restoreExpanded
	  * consumes the entries it matches.
	  */
	 protected Vector expandedPaths = new Vector(16, 16);

	 static {

	  	  char[][][] statementKeywords = new char[][][] { new char[0][], new char[0][],
	  	  		new char[][] { "do".toCharArray(), "if".toCharArray() },
	  	  		new char[0][], new char[0][], new char[0][], new char[0][], new char[0][], new char[0][],
	  	  		new char[0][], new char[0][], new char[0][], new char[0][] };
	  	  char[][][] primitiveKeywords = new char[][][] { new char[0][], new char[0][], new char[0][],
	  	  		new char[][] { "int".toCharArray() },
	  	  		new char[0][], new char[0][], new char[0][], new char[0][], new char[0][], new char[0][],
	  	  		new char[0][], new char[0][], new char[0][] };

	  	  try {
	  	  
	     	   emptyIcon = TellaNex.loadIcon("");
	                      defaultIcon = TellaNex.defaultIcon;	  	    
	  	    
	  	     importIcon = TellaNex.loadIcon("javaelemzoimport.png");
	  	    
	  	     secondaryIcon = TellaNex.secondaryIcon;	  	    
	  	    
	  	     extendsIcon = TellaNex.loadIcon("javaelemzoextends.png");
	  	    
	  	    
	  	     placeholderIcon = TellaNex.loadIcon("");

	  	     	     classPackageIcon = TellaNex.loadIcon("javaelemzoosztalypackage.png");	  	 
	  	     	     classProtectedIcon = TellaNex.loadIcon("javaelemzoosztalyprotected.png");	  	   
	  	     	     classPrivateIcon = TellaNex.loadIcon("javaelemzoosztalyprivate.png");      

	  	     
	  	     implementsIcon = TellaNex.loadIcon("javaelemzoimplements.png");

	  	     
	  	     interfacePublicIcon = TellaNex.loadIcon("javaelemzointerfeszpublic.png");
	  	     interfacePackageIcon = TellaNex.loadIcon("javaelemzointerfeszpackage.png");
	  	     interfaceProtectedIcon = TellaNex.loadIcon("javaelemzointerfeszprotected.png");
	  	     interfacePrivateIcon = TellaNex.loadIcon("javaelemzointerfeszprivate.png");

	  	     constructorPublicIcon = TellaNex.loadIcon("javaelemzokonstruktorpublic.png");
	  	     constructorPackageIcon = TellaNex.loadIcon("javaelemzokonstruktorpackage.png");
	  	     constructorProtectedIcon = TellaNex.loadIcon("javaelemzokonstruktorprotected.png");
	  	     constructorPrivateIcon = TellaNex.loadIcon("javaelemzokonstruktorprivate.png");

	  	     methodPublicIcon = TellaNex.loadIcon("javaelemzometoduspublic.png");
	  	     methodPackageIcon = TellaNex.loadIcon("javaelemzometoduspackage.png");
	  	     methodProtectedIcon = TellaNex.loadIcon("javaelemzometodusprotected.png");
	  	     methodPrivateIcon = TellaNex.loadIcon("javaelemzometodusprivate.png");
	  	     methodStaticPublicIcon = TellaNex.loadIcon("javaelemzometodusstaticpublic.png");
	  	     methodStaticPackageIcon = TellaNex.loadIcon("javaelemzometodusstaticpackage.png");
	  	     methodStaticProtectedIcon = TellaNex.loadIcon("javaelemzometodusstaticprotected.png");
	  	     methodStaticPrivateIcon = TellaNex.loadIcon("javaelemzometodusstaticprivate.png");

	  	     fieldPublicIcon = TellaNex.loadIcon("javaelemzovaltozopublic.png");
	  	     fieldPackageIcon = TellaNex.loadIcon("javaelemzovaltozopackage.png");
	  	     fieldProtectedIcon = TellaNex.loadIcon("javaelemzovaltozoprotected.png");
	  	     fieldPrivateIcon = TellaNex.loadIcon("javaelemzovaltozoprivate.png");
	  	     fieldStaticPublicIcon = TellaNex.loadIcon("javaelemzovaltozostaticpublic.png");
	  	     fieldStaticPackageIcon = TellaNex.loadIcon("javaelemzovaltozostaticpackage.png");
	  	     fieldStaticProtectedIcon = TellaNex.loadIcon("javaelemzovaltozostaticprotected.png");
	  	     fieldStaticPrivateIcon = TellaNex.loadIcon("javaelemzovaltozostaticprivate.png");

	  	     finalClassIcon = TellaNex.loadIcon("javaelemzoosztalyfinal.png");
	  	     abstractClassIcon = TellaNex.loadIcon("javaelemzoosztalyabstract.png");
	  	     publicClassIcon = TellaNex.loadIcon("javaelemzoosztalypublic.png");
	  	     errorIcon = TellaNex.loadIcon("javaelemzohibak.png");
	  	     warningIcon = TellaNex.loadIcon("javaelemzofigyelmeztetes.png");
	  	     publicItemIcon = TellaNex.loadIcon("javaelemzoelempublic.png");
	  	     
	  	  } catch (Exception e) {
	  	  	
	  	  	System.out.println(""+e.getMessage()+" ikon a "+"Free Java"+"");
	  	  	
	  	  }	  	  
	  	
	 }  
		

	/**
	 * Header node for error messages, created by the first reportError of a parse and inserted at
	 * index 0 of the root; parse sets it back to null, so each parse starts a fresh header.
	 */
	protected DefaultMutableTreeNode errorNode = null ;

	/**
	 * Set when a package clause is added; a second package clause in the same parse is reported
	 * and not added.
	 */
	private DefaultMutableTreeNode packageNode = null;

	/**
	 * Header holding the package and import entries. addPackageOrImport creates it on first use
	 * and appends it to the root; reorderRoot later moves it to sit just below the error header.
	 */
	private DefaultMutableTreeNode importsNode = null;

	/**
	 * Modifiers met so far for the next declaration. matchModifier adds to it; parseClass,
	 * parseInterface and parseMembers clone it into the node they create and then reset it, and
	 * addPackageOrImport reports anything left in it.
	 */
	private AccessFlags flags = new AccessFlags();

	/**
	 * Cleared by parse once a class or interface keyword has been handled; after that, package and
	 * import words are reported instead of parsed.
	 */
	private boolean packageAllowed = true;

	/**
	 * Text of the last message added under errorNode. reportError skips a message equal to it, so
	 * the same error raised several times in a row appears once.
	 */
	protected String lastError = null;
	
   /**
    * Output slot of scanUntil in mode 3, holding the type text it read. It is set to null at the
    * start of each mode 3 call, so callers clone it before the next such call replaces it.
    */
   private TextBuffer typeToken = null;

   /**
    * Parameter list of the method being parsed, as AttributeItems built by parseParameters.
    * parseParameters empties it on every call, so parseMembers gives each MethodNode a clone.
    */
   private Vector parameters = new Vector();

   public JavaStructureParser() {

   }

    
   /**
    * Tests whether the length characters at offset spell word exactly. It rejects unequal lengths
    * first, then a range running past the array, then zero length, so the loop runs only when both
    * sides have the same positive length. i ends below length only if the loop broke on a
    * differing character. Example: in "int x" with offset 0 and length 3, the word "int" gives
    * true, while "if" already fails the length test.
    */
   private static boolean matchesKeyword( char[] array, int offset, int length, char[] word ) {
   	
   		if (length != word.length) {
   			
   			return false ;			
   			
   		}

   		if (offset+length > array.length) {
   			
   			return false ;
   		
   		}

   		if (length == 0) {
   			
   			return false ;

   		}
   		
   		int i ;
   		for (i = 0 ; i < length ; offset++, i++) {
   			
   				if (array[offset] != word[i]) {
   				
   					break ;
   				
   				}
   			
   		}

   		if (i < length) {
   			
   			return false ;
   		
   		}
   		
   		return true ;
   }   

   /**
    * Looks the word up among modifierKeywords[length], the modifier words of exactly that length.
    * On a match it passes the flag at the same indexes of modifierFlags to flags, with offset as
    * the order position, and returns true. A true result therefore changes flags, so the call
    * records as well as tests. Example: "final" has length 5, matches modifierKeywords[5][0] and
    * records 16.
    */
   private boolean matchModifier( char[] array, int offset, int length ) {

   		if (length >= modifierKeywords.length || modifierKeywords[length] == null) {
   			
   			return false ;			
   			
   		}

   		if (length == 0) {
   			
   			return false ;

   		}

   		int i = 0 ; int j = 0 ;
   		// The outer loop stops as soon as one candidate matched fully (j reached length). j
   		// restarts at 0 for each candidate and stays below length after a mismatch. With no
   		// candidates of this length the loop never runs, j stays 0, and the method returns false.
   		for (i = 0 ; i < modifierKeywords[length].length && j < length ; i++ ) {
   			
   				j = 0 ;
   				for (int k = offset ; j < length ; k++, j++) {
   			
   					if (array[k] != modifierKeywords[length][i][j]) {
   				
   						break ;
   				
   					}
   				
   				}
   			
   		}

   		if (j < length) {
   			
   			return false ;
   		
   		}

   		// the loop has already stepped past the matching word
   		flags.withFlagAndOrder( modifierFlags[length][--i], offset );
   		
   		return true ;
   }
   
   /**
    * Adds message as a child of the error header. The header is created on first use at index 0 of
    * the root, and lastError is cleared at that moment. A message equal to the previous one is
    * dropped; any other is stored with offset, and the panel is refreshed right away.
    */
   private void reportError(  StructurePanel root, String message, int offset ) {
   	
   		if (errorNode == null) {
   			
   			errorNode = new DefaultMutableTreeNode( new StructureItem( new AccessFlags(4096), Messages.getString("JavaAnalytic.Errors"), -1 ) );
   			root.getRootNode().insert( errorNode, 0  );  
   			
   			lastError = null ;
   			
   		}	

   		if (lastError == null || message.equals(lastError) == false ) {
   			
   			lastError = message ;
   			errorNode.add( new DefaultMutableTreeNode( new StructureItem( new AccessFlags(8192), message, offset ) ) );
   			root.refresh();
   			
   		}

   }   

   /**
    * Files a package or import name under the imports header, which it creates on first use. name
    * arrives with the end character that scanUntil appended. A trailing ';' is cut off; without
    * one, a missing-';' error is placed just past the name. Leftover modifiers are reported at
    * their recorded order and cleared, since neither clause can carry them.
    */
   private void addPackageOrImport( StructurePanel root, String name, int offset, boolean isPackage ) {

	   	if (importsNode == null) {

	   		root.getRootNode().add( importsNode = new DefaultMutableTreeNode( new StructureItem( new AccessFlags(32768), Messages.getString("JavaAnalytic.Imports"), -1 ) ) );
		}
   	
   		boolean hasSemi = name.endsWith(";");
   				
   		if (hasSemi) {
   			
   				name = name.substring(0, name.length()-1) ;
   			
   		} else {
   			
   				reportError(root, Messages.getString("JavaAnalytic.WantEnd;", name), offset+name.length());
   		}

   		if (flags.isEmpty() == false) {
   			
   			reportError(root, Messages.getString("JavaAnalytic.InvalidModifies"), flags.getOrder());

   			flags.reset();
   			
   		}

   		DefaultMutableTreeNode node = null;   		
   		// A package entry gets 16384 and is refused when one already exists. Import entries get
   		// 32768, the same value the imports header uses.
   		if (isPackage == true)
   		{
   			
   				if (packageNode != null ) {
   			
   						reportError(root, Messages.getString("JavaAnalytic.Only1Package", name), offset);
   				
   						return ;
   				
   				}
   				
   				packageNode = node = new DefaultMutableTreeNode( new StructureItem( new AccessFlags(16384), name, offset ) );
   				importsNode.add(node);
   				
   		} else {
   			
   				node = new DefaultMutableTreeNode( new StructureItem( new AccessFlags(32768), name, offset ) );
   				importsNode.add(node);   			
   			
   		}
   	
   }   
   
   /**
    * Working fields of parse and restoreExpanded. cursor and limit walk the text in parse (and
    * later the root's children), wordLength and wordEnd describe the word at cursor, and
    * segmentIndex and pathIndex index entries of expandedPaths.
    */
   protected int cursor ;
   protected int pendingCount ; 
   protected int segmentIndex ,  pathIndex;
   /**
    * Reused with different meanings: in parse it tells whether the word ends at an identifier
    * boundary; in recordExpanded and restoreExpanded it tells whether a node is, or should be,
    * expanded.
    */
   protected boolean expanded ; 
   protected boolean leftBoundary ;
   protected int wordLength;
   protected int wordEnd; 
   protected int mark; 
   protected int limit;

   private int scanWord( char[] text, int offset ) {
   	
   		return scanWord(text, offset, null );
   }

   /**
    * Returns the end of the token starting at offset. If the first character is an identifier
    * part, the token is a run of Java identifier characters; otherwise it is a run of characters
    * that are neither identifier parts nor whitespace. A stop character ends the run and is not
    * included, so a token that starts on one has zero length. Examples: "int a" from 0 gives 3,
    * "(){" from 0 gives 3, and "a,b" with stops {',', ')'} gives 1.
    */
   private int scanWord( char[] text, int offset, char[] stops ) {
   	
   		int end = text.length ;
   		if (offset >= end) {
   			
   			return offset ;
   			
   		}
   		
   		boolean identifier = Character.isUnicodeIdentifierPart( text[offset] );

   		while (offset < end) {
   			
   			if (containsChar( text[offset], stops )) {
   				
   					break ;
   				
   			}
   			
   			if (identifier && Character.isJavaIdentifierPart( text[offset]  ) ) {
   				
   					offset++ ;
   					
   			} else if (identifier == false && Character.isJavaIdentifierPart( text[offset]  ) == false
   				&& Character.isWhitespace( text[offset] ) == false ) {
   				
   					offset ++ ;   				
   					
   			} else {
   				
   					break ;
   				
   			}
   			
   		}
   		
   		return offset ;
   }

   /**
    * True when text from offset to end starts with a Java identifier start and continues with
    * identifier parts only; parse uses it to tell names from runs such as "9abc". offset must lie
    * inside the array, because text[offset] is read before any bounds check.
    */
   private static boolean isIdentifier( char[] text, int offset, int end  ) {

	   	if (!Character.isJavaIdentifierStart( text[offset]  )) {
	   		
	   		return false ;
	   		
	   	}

	   	while ( ++offset < end ) {
	   		
	   			if (!Character.isJavaIdentifierPart( text[offset]  )) {
	   				
	   				return false ;
	   			
	   			}
		
	   	}
		
	   	return true ;
	   	
    }      
   
   private static int skipSpaceAndComments( char[] text, int offset, boolean literals) {

	   	int end = text.length ;

	   	while (offset < end) {

	   		// A line comment is skipped up to its newline; the shared increment at the end of the
	   		// loop then steps over that newline as whitespace.
	   		if (text[offset] == '/' && offset+1 < end && text[offset+1] == '/') {
	   			
	   			offset += 2 ;

	   			while (offset < end && text[offset] != '\n') {
	   				
	   				offset ++ ;	   				
	   				
	   			}
	   			
	   		} else if (text[offset] == '/' && offset+1 < end && text[offset+1] == '*') {

	   			offset += 2 ;
	   			
	   			while (offset+1 < end && (text[offset] != '*' || text[offset+1] != '/') || offset + 1 == end) {
	   				
	   				offset ++ ;	   				
	   				
	   			}

	   			// When offset sits on the closing '*', it moves to the '/', and the shared
	   			// increment then moves past it.
	   			boolean correct =  (offset - 2 > 0 && text[offset - 2] == '*' && text[offset - 1] == '/') || (offset + 1 < end && text[offset] == '*' && text[offset+1] == '/' );

	   			if (correct) {
	   				
	   					if (correct) {
	   						
	   							offset ++ ;
	   					
	   					}
	   				
	   			}	   		
	
	   		} else if (literals && text[offset]  == '"') {

	   			// a quote after a single backslash does not close the literal
	   			while (++offset < end
	   					&& (text[offset] != '"' || text[offset-1] == '\\' && text[offset] == '"' && offset-2 >= 0 && text[offset-2] != '\\')
	   					&& text[offset] != '\n') {
	   			}

	   			// The scan stopped on the closing quote or on a newline, which the shared
	   			// increment steps over. If the text ran out, end-1 makes that increment land
	   			// exactly on end.
	   			if (offset >= end) {
	   				
	   					offset = end-1 ;
	   				
	   			}	   			
	   				
	   		} else if ( literals && text[offset] == '\''  ) {

	   			while (++offset < end
	   					&& (text[offset] != '\'' || text[offset-1] == '\\' && text[offset] == '\'' && offset-2 >= 0 && text[offset-2] != '\\')
	   					&& text[offset] != '\n') {
	   			}

	   			if (offset >= end) {
	   				
	   					offset = end-1 ;
	   				
	   			}	   			
	   				   				   				   			
	   		} else {	   		
   			
   				if (Character.isWhitespace(text[offset]) == false) {
   					
   						return offset ;
   					
   				}
   			
   			}
   			
   			offset ++ ;
   		
   		}
   	
   		return end ;	   	
   	}  

   /**
    * Linear membership test. A null or empty chars array contains nothing; the two-argument
    * scanWord passes null to mean "no stop characters".
    */
   private static boolean containsChar( char c, char[] chars ) {

	   	if (chars == null) {
	   		
	   		return false ;   		
	   		
	   	}
	   	
	   	for (int i = 0 ; i < chars.length ; i++ ) {
	   		
	   			if (chars[i] == c)  {
	   					   				
	   				return true ;
	   				
	   			}
	   		
	   	}
	   	
	   	return false ;
	    
   }
   
   /**
    * Reads a name made of words and separator characters, starting at offset, and acts on it by
    * mode. Mode 3 puts the type text in typeToken. Modes -1 and -2 pass the text, up to and
    * including a character of end, to addPackageOrImport as a package or import. Mode -4 adds the
    * last segment as a TextItem under node, and -8 only finds the end character. Comments are
    * skipped in place. Returns where scanning stopped; for -1 and -2 that is one past the end
    * character.
    */
   private int scanUntil( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node, int mode, char[] end, char[] separators ) {
   	
   		boolean afterNewline = false ;

   		int offEnd = text.length ;

   		// buff keeps everything read: words, separators, '*' and the end character. vert keeps
   		// only the current segment and is emptied at each separator, so an empty vert means a
   		// separator or end character came with no word before it.
   		StringBuffer buff = new StringBuffer();   				
   		StringBuffer vert = new StringBuffer();   		
   		   		
   		// offBeginWord is the first identifier character of the name, offEndWord2 the last
   		// identifier character read, and offEndWord the last separator. typeToken and most error
   		// positions are derived from them. leftWord records that whitespace followed the last
   		// character.
   		int offEndWord2 = 0 ;
   		int offEndWord = -1;
   		int offBeginWord = -1 ;   		
   		boolean leftWord = false ;

   		if (mode == 3) {
   		
   			typeToken = null ;
   			
   		}
   		
   		while (offset < offEnd) {

   				if (text[offset] == '/' && offset+1 < offEnd && text[offset+1] == '/') {

   					offset += 2 ;

   					while (offset < offEnd && text[offset] != '\n') {
   				
   						offset ++ ;	   				
   				
   					}
   			
   				} else if (text[offset] == '/' && offset+1 < offEnd && text[offset+1] == '*') {

   					// Same comment skipping as skipSpaceAndComments, done inline. A comment
   					// neither ends the name nor counts as whitespace, so words on both sides of it
   					// join.
   					offset += 2 ;

   					while (offset+1 < offEnd && (text[offset] != '*' || text[offset+1] != '/') || offset + 1 == offEnd) {
   				
   						offset ++ ;	   				
   				
   					}

   					boolean correct =  (offset - 2 > 0 && text[offset - 2] == '*' && text[offset - 1] == '/') || (offset + 1 < offEnd && text[offset] == '*' && text[offset+1] == '/' );
   				
   					if (correct) {
   				
   						if (correct) {
   					
   								offset ++ ;
   					
   						}
   				
   					}	   		
	   				   			   				   			
	   			} else if (Character.isJavaIdentifierPart( text[offset] ) ) { 

	   					if (offBeginWord == -1) {
				   			
	   						offBeginWord = offset ;
	   						
	   						leftWord = false ;
	   						
	   					}

	   					// After whitespace or a newline, a new word may continue the name only if
	   					// the last character read was a separator; otherwise the name is over.
	   					// Mode 3 takes that as the end of the type, and the other modes report a
	   					// missing separator. Example in mode 3: for "String name", whitespace
	   					// follows "String", so at 'n' typeToken is built over "String" and the
	   					// offset of 'n' is returned.
	   					if (leftWord || afterNewline) {

	   						leftWord = false ;	   					
			   				afterNewline = false ;
	   					
	   						if (buff.length() > 0) {
		   				
	   							if (containsChar( buff.toString().charAt(buff.length()-1), separators ) == false) {
		   					
	   								if (mode == 3) {
	   									
	   									typeToken = new TextBuffer( text, offBeginWord, offEndWord2+1 ) ;
	   									
	   									return offset ;
	   									
	   								}
	    	   						
	   								reportError( root, Messages.getString("JavaAnalytic.FaultSeparate", ""+separators[0]) , offEndWord2+1 );	    	   						    	   						
		   					
	   								return offset ;
	   				
	   							}		   				
	   					
	   						}	   					
	   					
	   					}
	   					
	   					buff.append(text[offset]);
	   					vert.append(text[offset]);
	   						   				
	   					offEndWord2 = offset;
	   						   				
	   			} else if (containsChar(text[offset], separators )) {   				

	   					// A separator with no word since the previous one is reported just past
	   					// that previous separator. With '.' as a separator, "a..b" is reported at
	   					// index 2, the second '.'.
	   					if (vert.length() == 0) {
	   						
	   							reportError(root, Messages.getString("JavaAnalytic.NoDefine"), offEndWord+1);
	   						
	   							return offset ;	   						
	   						
	   					}

	   					vert.setLength(0);	   					
	   					buff.append(text[offset]);
	   				
	   					offEndWord = offset ;
	   								   					
	   					leftWord = false ;
	   						   					
	   			} else if ( ( mode == -1 || mode == -2 ) && text[offset] == '*' )  {

	   					if (vert.length() > 0) {

	   						reportError(root, Messages.getString("JavaAnalytic.WantPointAfore"), offset );

	   						return offset ;
	   						
			   			}
	   					
	   					vert.append(text[offset]);	   					
	   					buff.append(text[offset]);   					

	   			} else if (text[offset] == '\n') {

	   					afterNewline = true ;

	   					if (vert.length() > 0) {

	   						if (mode == -1 || mode == -2) {

	   							reportError(root, Messages.getString("JavaAnalytic.WantEnd", end[0]+""), offEndWord2+1 );
		    	   		
	   							return offset ;   	
	   						}
	   						
			   			}

	   			} else if (containsChar( text[offset], end )) {

	   					if (vert.length() == 0) {

	   						reportError(root, Messages.getString("JavaAnalytic.NoDefine"), offEndWord );	    	   						    	   						
		   					
	   						return offset ;   		
	   						
			   			}
	   					
	   					if (mode == -4) {
	    	   						
	   						node.add( new DefaultMutableTreeNode( new TextItem( new AccessFlags(131072), vert.toString(), offBeginWord ) ) );	    	   			
	    	   							    	   						
	   						return offset ;	    	   						
	   					
	   					}	   					
	   					
	   					if (mode == -8) {
	    	   						
	   						return offset ;	    	   						
	   					
	   					}	   					
	   					
	   					// For -1 and -2 the end character stays in buff, which addPackageOrImport
	   					// checks for a trailing ';'; the returned offset is one past it.
	   					buff.append(text[offset]);
	   					vert.append(text[offset]);

	   					if (mode == -1 ) {
	   				
	   						addPackageOrImport(root, buff.toString(), offBeginWord, true );
	   					
	   					} else if (mode == -2 ) {
	   				
	   						addPackageOrImport(root, buff.toString(), offBeginWord, false );
	   					
	   					}		   															
	   							   					
	   					return offset+1 ;
	   					
	   			} else if (Character.isWhitespace( text[offset] )) {	   					

	   					leftWord = true ;
	   						
	   			} else {

	   					if (mode == 3) {   
	   		
	   						if (offBeginWord == -1) {

	   							return offset ;
	   							
	   						}

	   						typeToken = new TextBuffer( text, offBeginWord, offEndWord2+1 ) ;
	   						return offset ;
	   						
	   					}

	   					String inv = "" ;

	   					if (end.length > 0) {

	   						inv = ""+end[0]+"" ;
	   						
	   					}
	   					
	   					reportError( root, Messages.getString("JavaAnalytic.WantEnd", inv), offEndWord2+1 );
	    	   						   		
			   			return offset ;	   						

	   			}
	   			
	   			offset ++ ;
   		
   		}	   	
   		
   		// a type running to the end of the text is still the type read
   		if (mode == 3 && offBeginWord != -1) {
   			
   			typeToken = new TextBuffer( text, offBeginWord, offEndWord2+1 ) ;
   			
   		}
   		
   		return offset ;	   	
   }    

   /**
    * Reads a class header starting just after the class keyword: the name, an optional extends
    * clause, an optional implements list, and then the body through parseMembers. The class node
    * takes a clone of the pending modifiers, gets 16384 when none of them gives access, and is
    * added to node before flags is reset. Returns the offset after the body, or the position where
    * an error stopped it; parse subtracts one because its loop adds one back.
    */
   private int parseClass( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node ) {
   
   			int end = text.length ;   			
   			
   			offset = skipSpaceAndComments( text, offset, false );   			   			

   			if (offset >= end || Character.isJavaIdentifierStart(text[offset]) == false) {

   				reportError( root, Messages.getString("JavaAnalytic.WantClassName"), offset );
    	   		
			   	return offset ;   			
   				
   			}   		
   			
   			int ss = offset ;
   				
   			
   			offset = scanWord( text, offset );

			String clsName = new String(text, ss, offset-ss);
			
			AccessFlags access = (AccessFlags)flags.clone();
			if (access.hasAccess() == false ) {
				
					// 16384 marks the case with no written access modifier; parseMembers uses the
					// same value for class members, where interface members get PUBLIC instead.
					access.withFlagAndOrder( 16384, ss );
							
			}
			
			DefaultMutableTreeNode clsNode = new DefaultMutableTreeNode(new TextItem( access, clsName, ss ));
			node.add( clsNode );

			flags.reset();
			
   			ss = skipSpaceAndComments( text, offset, false );   			   			
   			
   			if (ss < end && Character.isJavaIdentifierStart(text[ss])) {
   			
   				int word = scanWord(text, ss );
   					
   				if (matchesKeyword( text , ss, word-ss, extendsKeyword )) {

   					int superStart = skipSpaceAndComments( text, word, false );  				
   					// The supertype is read with scanUntil's type mode. superNode covers the text
   					// from superStart up to where that scan stopped, and it is added only when
   					// that text starts like an identifier.
   					offset = scanUntil(root, text, superStart, node, 3, new char[0], new char[] {} );
   					
   					if (offset - superStart > 0 && Character.isJavaIdentifierStart(text[superStart])) {
   						
   							DefaultMutableTreeNode superNode = new DefaultMutableTreeNode( new TextItem( ((AccessFlags)flags.clone()).withFlag(65536), new String( text, superStart, offset-superStart ) , superStart ) );
   			   				clsNode.add( superNode );
		   			} 
   				
   				} else {
   					// Not extends: rewind to the start of the word so that the implements check
   					// below reads it.
   					offset = ss ;   					
   				}
   			}

   			ss = skipSpaceAndComments( text, offset, false );

   			if (ss < end && Character.isJavaIdentifierStart(text[ss])) {
   				
   				offset = scanWord(text, ss);

   				// Any word other than implements after the header is reported, and parsing of this
   				// class stops there.
   				if (matchesKeyword( text , ss, offset-ss, implementsKeyword ) == false) {

	   				reportError( root, Messages.getString("JavaAnalytic.NotImplements"), ss );

	   				return offset ;

   				}

   				// Each implemented name is added under clsNode by scanTypeList in mode -4.
   				ss = scanTypeList(root, text, offset, clsNode, -4, new char[] {}, new char[] { ',' } );

   			}
   			
   			offset = skipSpaceAndComments( text, ss, false );
   			
			// parseMembers receives ss; when ss sits on the '{', the body parser steps over it
			// first. A missing '}' is reported only when parseMembers returned exactly text.length
			// and the last character of the text is not '}'.
			if (ss < end && text[offset] == '{') {

				int close = parseMembers(root, text, ss, clsNode, false );
				
				if (close >= end && close-1 < end && text[close-1] != '}') {

					reportError( root, Messages.getString("JavaAnalytic.WantEnd", "}"), close );
					
				}

				return close ;				
				
			}   				

			reportError( root, Messages.getString("JavaAnalytic.WantFront", "{"), ss );
			
			return offset ;
			
   }
   
   /**
    * Walks a comma-separated list of type names. Each name goes to scanUntil in mode -4, which
    * adds it under node, or in mode -8, which only skips it (node may then be null). The walk
    * stops at a non-whitespace character of end; two names without a separator between them are
    * reported. Comments between entries are skipped, and other characters are passed over. Returns
    * where it stopped, or text.length.
    */
   private int scanTypeList( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node, int mode, char[] end, char[] separators ) {

	   	int offEnd = text.length ;
	
	   	// 'j' stands for a type name, 'e' for a separator
	   	StringBuffer kinds = new StringBuffer();   				
	   	   					
	   	while (offset < offEnd) {

   			if (text[offset] == '/' && offset+1 < offEnd && text[offset+1] == '/') {

   				offset += 2 ;

   				while (offset < offEnd && text[offset] != '\n') {
   				
   					offset ++ ;	   				
   				
   				}
   			
   			} else if (text[offset] == '/' && offset+1 < offEnd && text[offset+1] == '*') {

   				offset += 2 ;

   				while (offset+1 < offEnd && (text[offset] != '*' || text[offset+1] != '/') || offset + 1 == offEnd) {
   				
   					offset ++ ;	   				
   				
   				}

   				boolean correct =  (offset - 2 > 0 && text[offset - 2] == '*' && text[offset - 1] == '/') || (offset + 1 < offEnd && text[offset] == '*' && text[offset+1] == '/' );
   				
   				if (correct) {
   				
   					if (correct) {
   					
   						offset ++ ;
   					
   					}
   				
   				}	   		
	   				   			   				   			
	   		} else if (Character.isJavaIdentifierPart( text[offset] ) ) {

	   				if (kinds.length() > 0 && kinds.charAt(kinds.length()-1) == 'j') { // two names without a separator
	   					
	   					reportError( root, Messages.getString("JavaAnalytic.FaultSeparate", "" + separators[0]), offset );

	   					return offset ;	   						
	   					
	   				} else if ( mode == -4 ) {

	   					offset = scanUntil(root, text, offset, node, -4, new char[] { ',', '{' }, new char[] {} );
	   					
	   				} else if ( mode ==  -8 ) {

	   					offset = scanUntil(root, text, offset, node, -8, new char[] { ',', '{', ';' }, new char[] {} );

	   				}
	   				
	   				// scanUntil returns on the character that ended the name; stepping back one
	   				// cancels the increment below, so this loop examines that character next.
	   				offset -- ;
	   				kinds.append('j');

	   		} else if (containsChar(text[offset], separators )) {   				

	   				kinds.append('e');	   					
	   						   					
	   		} else if (Character.isWhitespace(text[offset]) == false && containsChar( text[offset], end )) {
	   			   			   					
	   			return offset ;
   		
	   		}
   			
	   		offset ++ ;
	   	
	   	}
	   	
	   	return offset ;
   }    
   
   /**
    * Interface counterpart of parseClass, with the same name and default-access handling. The node
    * also gets Modifier.INTERFACE, only an extends list may follow the name, and its entries go
    * under the node through scanTypeList. The body is parsed with group set to true, so members
    * receive interface defaults.
    */
   private int parseInterface( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node ) {
   
			int end = text.length ;   			
   			
   			offset = skipSpaceAndComments( text, offset, false );   			   			

   			if (offset >= end || Character.isJavaIdentifierStart(text[offset]) == false) {

   				reportError( root, Messages.getString("JavaAnalytic.WantInterfaceName"), offset );
    	   		
			   	return offset ;   			
   				
   			}   		
   			
   			int ss = offset ;
   				
   			
   			offset = scanWord( text, offset );

			String clsName = new String(text, ss, offset-ss);

			AccessFlags access = (AccessFlags)flags.clone();
			if (access.hasAccess() == false ) {
				
					access.withFlagAndOrder( 16384, ss );
							
			}
			
			DefaultMutableTreeNode clsNode = new DefaultMutableTreeNode(new TextItem( access.withFlag( Modifier.INTERFACE ), clsName, ss ));
			
			node.add( clsNode );

			flags.reset();
			
   			ss = skipSpaceAndComments( text, offset, false );   			   			
   			
   			if (ss < end && Character.isJavaIdentifierStart(text[ss])) {
   			
   				offset = scanWord(text, ss );
   					
   				// Any word other than extends after an interface name is reported, and parsing of
   				// this interface stops there.
   				if (matchesKeyword( text , ss, offset-ss, extendsKeyword ) == false) {

	   					reportError( root, Messages.getString("JavaAnalytic.NotExtends"), ss );

	   					return offset ;
	   				
	   			}   					

   				ss = scanTypeList(root, text, offset, clsNode, -4, new char[] {}, new char[] { ',' } );

   			}

   			offset = skipSpaceAndComments( text, ss, false );
   			
			if (ss < end && text[offset] == '{') {

				int close = parseMembers(root, text, ss, clsNode, true );

				if (close >= end && close-1 < end && text[close-1] != '}') {

					reportError( root, Messages.getString("JavaAnalytic.WantEnd", "}"), close );
					
				}
								
				
				return close ;				
				
			}   				

			reportError( root, Messages.getString("JavaAnalytic.WantFront", "{"), ss );

			return offset ;
			
   }
   

   /**
    * Starting on an opening brace, returns the offset just past the brace that closes it. Nested
    * braces are counted, while comments and string or char literals are passed over so that braces
    * inside them do not count. Returns text.length if the block never closes. Example: for "{ if
    * (a) { b(); } } x" from 0 it returns the index just past the outer '}'.
    */
   private int skipBlock( char[] text, int offset ) {
   	
   		int end = text.length, counter= 0;
   		
	   	while (offset < end) {

	   		if (text[offset] == '/' && offset+1 < end && text[offset+1] == '/') {
	   			
	   			offset += 2 ;

	   			while (offset < end && text[offset] != '\n') {
	   				
	   				offset ++ ;	   				
	   				
	   			}
	   			
	   		} else if (text[offset] == '/' && offset+1 < end && text[offset+1] == '*') {

	   			offset += 2 ;
	   			
	   			while (offset+1 < end && (text[offset] != '*' || text[offset+1] != '/') || offset + 1 == end) {
	   				
	   				offset ++ ;	   				
	   				
	   			}

	   			boolean correct =  (offset - 2 > 0 && text[offset - 2] == '*' && text[offset - 1] == '/') || (offset + 1 < end && text[offset] == '*' && text[offset+1] == '/' );

	   			if (correct) {
	   				
	   					if (correct) {
	   						
	   							offset ++ ;
	   					
	   					}
	   				
	   			}	   		

	   		} else if (text[offset]  == '"') {

	   			while (++offset < end
	   					&& (text[offset] != '"' || text[offset-1] == '\\' && text[offset] == '"' && offset-2 >= 0 && text[offset-2] != '\\')
	   					&& text[offset] != '\n') {
	   			}

	   			if (offset >= end) {
	   				
	   					offset = end-1 ;
	   				
	   			}	   			
	   				   				   				
	   		} else if ( text[offset] == '\''  ) {

	   			while (++offset < end
	   					&& (text[offset] != '\'' || text[offset-1] == '\\' && text[offset] == '\'' && offset-2 >= 0 && text[offset-2] != '\\')
	   					&& text[offset] != '\n') {
	   			}

	   			if (offset >= end) {
	   				
	   					offset = end-1 ;
	   				
	   			}	   			
	   				   				   				   			
	   		} else if ( text[offset] == '{' ) {
	   			
	   			counter ++ ;
	   			
	   		} else if ( text[offset] == '}' && --counter == 0 ) {
	   			
   				return offset+1 ;
	   			
	   		}
   			
   			offset ++ ;
   		
	   	}
	   	
	   	return end ;
   		   	
   }   
   
   /**
    * Parses what follows a member name from its '(': the parameter list through parseParameters
    * (which refills the parameters field), an optional throws list skipped by scanTypeList in mode
    * -8, and then either a body skipped whole by skipBlock or a terminating ';'. Returns the
    * offset after the body or the ';', or the offset of the character that was reported when
    * neither follows.
    */
   private int parseMethod( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node ) {

	   	int end = text.length ;
		   			   	
	   			offset = parseParameters( root, text, offset, node );

	   			offset = skipSpaceAndComments( text, offset, true ); 
  			
	   			if (offset < end && Character.isJavaIdentifierStart( text[offset] ) ) { /* a throws clause may follow */
  			
	   					int keywordEnd = scanWord(text, offset);

	   					// Only the throws keyword may follow the parameter list as a word; any
	   					// other word is reported and left in place for the check below.
	   					if (matchesKeyword( text , offset, keywordEnd-offset, throwsKeyword ) ) {

	   						offset = scanTypeList( root, text, keywordEnd, null, -8, new char[] {}, new char[]{ ','} );

	   					} else {  			
  				
	   						reportError( root, Messages.getString("JavaAnalytic.NotThrows"), offset );	   						
			            
	   					}
	   			
	   			} 
	   			   			
	   			offset = skipSpaceAndComments( text, offset, true );  			

	   			if (offset >= end || ( text[offset] != '{' && text[offset] != ';' ) ){
	   						   				
	   				reportError( root, Messages.getString("JavaAnalytic.WantEndMethod"), offset );
	   						            						
	   			} else {
	   				
	   					if (text[offset] == '{') {  		
  				
	   						offset = skipBlock( text, offset );

	   					} else {
  				
	   						offset ++ ;
  				
	   					}
	   					   			 			
	   			}
 		
	   	return offset ;
   }   

   /**
    * Reads a parameter list starting on its '(' and rebuilds the parameters field from it. vert
    * collects the type of the current parameter (read through scanUntil's type mode) and then its
    * name; a ',' or the final ')' turns a complete pair into an AttributeItem positioned at the
    * name. depth counts parentheses, so only the ')' that matches the first '(' ends the list.
    * Returns the offset after that ')', or text.length.
    */
   private int parseParameters( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node ) {
   			
	   	int end = text.length ;
	   	int ss = offset ;
	   	int depth = 0 ;
	   	Vector vert = new Vector(2) ;
	   	char[] stops = new char[] { ',', ')' };
	   			
	   	parameters.removeAllElements();
	    	
	   	while (offset < end) {

	   		// Each round restarts from ss, the end of what the previous round used. scanWord stops
	   		// at ',' and ')', so each of them comes back as a token of its own.
	   		offset = skipSpaceAndComments( text, ss, true );
	   			
	   		ss = scanWord( text, offset, stops );

	   		if (offset >= end) {

	   			return end ;
	   			
	   		} else if (text[offset] == '(') { 

	   			depth ++ ;
	   			
	   			ss = offset + 1 ;
	   					   						   						    				    		    								
	   			continue ;
	   			
	   		} else if (text[offset] == ')') {

	   			depth -- ;

	   			ss = offset + 1 ;

	   			// Example: "(int a, String b)" gives int a at the ',' and String b here, and the
	   			// returned offset is just past the ')'.
	   			if (depth == 0) {

	   				if (vert.size() == 2) {
	   			
	   					parameters.add(new AttributeItem( new AccessFlags(), vert.get(0).toString(), vert.get(1).toString(), ((TextBuffer)vert.get(1)).getOffset() ) );
	   				
	   				}
	   				
	   				return offset + 1 ;
	   				
	   			}
	   				    				    				    		    								
	   			continue ;
	   			
	   		} else if (Character.isJavaIdentifierStart( text[offset]  ) && ss - offset > 0 ) {

	   				this.scanMode = 3 ;
	   				
	   				if (vert.size() == 0) {
	   						
	   						// ss becomes the position where the type scan stopped: the start of
	   						// the name when whitespace separated them, or the character that ended
	   						// the type.
	   						ss = scanUntil( root, text, offset, node, this.scanMode, new char[0], new char[] {});
	   						
		   					vert.add(typeToken.clone());
		   					
		   					continue ;
		   					
	   				}
	   				
	   				// Only the first word after the type is kept as the name; further words are
	   				// ignored until the next ',' or ')'.
	   				if (vert.size() == 1) {

	   					vert.add( new TextBuffer( text, offset, ss ) );
	   					
	   				}
	   				 				    				    				    		    								
	   				continue ;
	   				
	   		} else if (text[offset] == ',') {	   			

	   			if (vert.size() == 2) {
    	   			
	   				parameters.add(new AttributeItem( new AccessFlags(), vert.get(0).toString(), vert.get(1).toString(), ((TextBuffer)vert.get(1)).getOffset() ) );
    	   			
    	   		}

	   			vert.removeAllElements();
	   			
	   			ss = offset + 1 ;
	   			
	   			continue ;
	   			
           } else {

	   				    				    				    		    								
	   			if (vert.size() > 0 && containsChar( text[offset], new char[] { } ) ) {

	   				TextBuffer element = (TextBuffer)vert.get(vert.size()-1);

	   				element.append( text[offset] );

	   				ss = offset + 1 ;
	   					
	   				continue ;

	   			}

	   			// Any other token is reported. For "int[] a", the "[]" is reported at '[', and
	   			// because ss already points past it, parsing continues with the name a.
	   			reportError( root, Messages.getString("JavaAnalytic.NoDefine"), offset );	   						
            	
           }
	            	
	   	}
   			
	   	return end ;
   	
   } 
   

   /**
    * Finds the ',' or ';' that ends a field initializer. Ones nested in braces or parentheses are
    * ignored, and so are ones inside comments or literals, since skipSpaceAndComments is called
    * with literals true. Returns text.length if none is found. Example: in "= f(a, b), c;" it
    * returns the index of the ',' after the ')'.
    */
   private int findMemberEnd( char[] text, int offset ) {

	   	int end = text.length ;
	
	   	int brackets = 0 ;
	   	int parens = 0 ;
	   	
	   	while (offset < end) {
   			
   			offset = skipSpaceAndComments( text, offset, true );            
   
   			if (offset >= end) {
   				
   					break ;
   				
   			} else if (text[offset] == '{') {
   				
   					brackets ++ ;
   				
   			} else if (text[offset] == '}') {
   				
   					brackets -- ;
   			
   			} else if (text[offset] == '(') {
   				
	   				parens ++ ;
   					
   			} else if (text[offset] == ')') {
   				
	   				parens -- ;
   				
   			} else if (brackets == 0 && parens == 0 ) { 
			
   				if (text[offset] == ',' || text[offset] == ';' ) {
   				
   					return offset ;
   				
   				}	    	   		
   			
   			}
   			
	   		offset ++ ;
   		
	   	} 
   		
	   	return end ;
   		
   }      
   

   /**
    * Parses a class or interface body until its closing '}' and adds nested types, initializers,
    * constructors, methods and fields under node. vert holds the words of the current declaration.
    * One word before '(' is a constructor, two words before '(' are a method, and two words before
    * ';', ',' or '=' are a field. group is true for interface bodies. Returns the offset after the
    * closing '}', or text.length.
    */
   private int parseMembers( StructurePanel root, char[] text, int offset, DefaultMutableTreeNode node, boolean group ) {

	   	int end = text.length ;	
	   	int ss = offset ;		
	   	int lastWord = -5 ;
	   	Vector vert = new Vector(4, 4) ;
	   	
	   	// Characters that end a declaration or start an initializer. scanWord stops on them, so
	   	// each comes back as a zero-length token that the member branches handle.
	   	char[] stops = new char[] { ';', ',', '=' }; 
   
	   	flags.reset();		   		
   		
	   	// false while the current character (opening brace or delimiter) still has to be stepped over
	   	boolean stepped ;
	   	// A body entered on its '{' must step over it before reading members; otherwise reading
	   	// starts at ss directly.
	   	if (text[offset] == '{') {
   		
	   		stepped = false ;		   			
	   		   		
	   	} else {
	   		
	   			stepped = true ;
	   				   		
	   	}
	   	
	   	while ( true )	 {

	   		// Stepping moves ss by one character. A zero-length token at a stop character would
	   		// otherwise be read again on every round without end.
	   		if (!stepped) {

	   			ss++ ;
	   			stepped = true ;

	   			continue ;

	   		}
	   		
	   			if (offset >= end || ss >= end) {
	   				
	   				return end ;
	   				
	   			}
	   		
	   			offset = skipSpaceAndComments( text, ss, true ); 
	   			ss = scanWord( text, offset, stops );
	   				   					
	   			if (offset >= end) {
	   				
	   					return end ;
	   				
	   			} else if (matchesKeyword( text , offset, ss-offset, classKeyword )) {

	   				ss = parseClass( root, text, ss, node );

	   				// flags is reset again because the nested body can leave modifiers recorded
	   				// that belong to none of this body's members.
	   				flags.reset();

	   			} else if (matchesKeyword( text , offset, ss-offset, interfaceKeyword )) {

	   	   				ss = parseInterface( root, text, ss, node );

	   					flags.reset();

	   			} else if (matchModifier( text , offset, ss-offset ) ) { 

	   					// the modifier has been recorded in flags
	   							   					
	   			} else if ( vert.size() == 0 && text[offset] == '{' ) {

	   				// A '{' with no declaration words pending is an initializer block and is
	   				// skipped whole. Written access modifiers are cleared and PRIVATE is put in
	   				// their place (plus ABSTRACT inside an interface). The block is listed with
	   				// the extra flags 1310720 under a localised label in angle brackets.
	   				int blockStart = offset ;
	   				ss = skipBlock( text, blockStart );

	   				AccessFlags access = (AccessFlags)flags.clone();

	   				if (group) {
	   					
	   						access.withFlagAndOrder( Modifier.ABSTRACT, blockStart );
	   					
	   				}
	   				
	   				if (access.hasAccess()) {
	   				
	   					access.clearAccess();
	   					
	   				}
	   					
   					access.withFlagAndOrder( Modifier.PRIVATE, blockStart );
   					
	   				node.add(new DefaultMutableTreeNode( new MethodNode( access.withFlag(1310720), "", "< " + Messages.getString("JavaAnalytic.initializer") + " >", blockStart ) ));
	   				
	   				flags.reset();

	   			} else {

	   					if (text[offset] == '}') {
	   						
	   							// A '}' here closes this body; returning one past it lets the
	   							// caller carry on after the type.
	   							return offset+1 ;
	   						
	   					}
	   				   					
	   					// An identifier that is not a modifier is a declaration word. The first
	   					// one goes through scanUntil's type mode, so ss moves to where the type
	   					// ends; later ones are taken as scanWord read them. The matchModifier call
	   					// repeats a test that already failed above with the same arguments, so it
	   					// records nothing.
	   					if (Character.isJavaIdentifierStart( text[offset]  ) && ss - offset > 0 &&  matchModifier( text , offset, ss-offset ) == false) {
	        	   
	   						lastWord = 3 ;
	        	   	   				
	   						if (vert.size() == 0) {
	   							
	   								ss = scanUntil( root, text, offset, node, 3, new char[0], new char[] {});	   								
	   								vert.add(typeToken.clone());
	   								
	   						} else {
	   			
	   								vert.add( new TextBuffer( text, offset, ss ) );
	   						
	   						}
	        	   	   				
	   					} else if (vert.size() == 1 && text[offset] == '(') { // constructor 

	   							// With a single word before '(', the word is the constructor's
	   							// name, and its offset orders the node. Flags take the pending
	   							// modifiers, ABSTRACT inside an interface, and PUBLIC (interface)
	   							// or 16384 (class) when no access was written. The constructor
	   							// gets 262144 when the word equals the enclosing type's name;
	   							// otherwise an error naming the word is reported. The node's type
	   							// text is "this".
	   							ss = parseMethod( root, text, offset, node );
	   				
	   							int order = ((TextBuffer)vert.get(0)).getOffset();

	   							AccessFlags access = (AccessFlags)flags.clone();

	   							if (group) {
	   								
	   									access.withFlagAndOrder( Modifier.ABSTRACT, order );
	   								
	   							}
	   							
	   			   				if (access.hasAccess() == false ) {
	   				
		   							if (group) {

		   								access.withFlagAndOrder( Modifier.PUBLIC, order );
		   							
		   							} else {
		   								
	   									access.withFlagAndOrder( 16384, order );
		   								
		   							}

	   							}
	   				
	   							if (node.getUserObject() instanceof TextItem) {

	   								String value = ((TextItem)node.getUserObject()).getValue();
	   								if (value.equals(vert.get(0).toString())) {
	   							
	   									access.withFlag(262144);
	   						
	   								} else {

	   									reportError( root, Messages.getString("JavaAnalytic.NoDefineText", vert.get(0).toString() ), ((TextBuffer)vert.get(0)).getOffset() );
	   							
	   								}

	   							}
	   				 	   					
	   							MethodNode method;
	   							node.add(new DefaultMutableTreeNode( method = new MethodNode( access, "this", vert.get(0).toString(), order ) ) );
	   							// parameters is cloned because the next parseParameters call
	   							// empties the shared vector.
	   							method.setParameters( (Vector)parameters.clone() );
	   					
	   							flags.reset();

	   							vert.removeAllElements();

	   							lastWord = -5 ;

	   					} else if (vert.size() == 2) { // method or field
	   					
	   						if ( text[offset] == '(') {

	   							// Two words followed by '(' form a method: vert[0] is the return
	   							// type and vert[1] the name, whose offset orders the node. Flags
	   							// follow the same interface and default-access rules as for
	   							// constructors.
	   							ss = parseMethod( root, text, offset, node );
	   					
	   							int order = ((TextBuffer)vert.get(1)).getOffset();	   						   				
	   						
	   							AccessFlags access = (AccessFlags)flags.clone();

   								if (group) {
   								
   										access.withFlagAndOrder( Modifier.ABSTRACT, order );
   								
   								}
   							
	   							if (access.hasAccess() == false ) {
	   							
	   								if (group) {

	   									access.withFlagAndOrder( Modifier.PUBLIC, order );
	   							
	   								} else {
	   								
	   									access.withFlagAndOrder( 16384, order );			
	   								
	   								}
	  					   								   				
	   							}
	   						
		   						MethodNode method;
		   						node.add(new DefaultMutableTreeNode( method = new MethodNode( access, vert.get(0).toString(), vert.get(1).toString(), order ) ));	   						
		   						method.setParameters( (Vector)parameters.clone() );
		   					
		   						flags.reset();
		   					
		   						vert.removeAllElements();

		   						lastWord = -5;
	   							   							   				
	   						} else if (containsChar( text[offset], new char[] { } ) ) {

	   							TextBuffer element = (TextBuffer)vert.get(1);

	   							element.append( text[offset] );

	   							ss = offset + 1 ;
	        	   	   				
	   						} else if (text[offset] == ';' || text[offset] == ',' || text[offset] == '=') {	        	   	   				 	        	   	 	
 	
	        	   	   			// Two words before ';', ',' or '=' declare a field. Interface
	        	   	   			// fields get STATIC and FINAL and default to PUBLIC; class fields
	        	   	   			// default to 16384. After a ',' only the name is dropped, so the
	        	   	   			// type and modifiers carry over to the next declarator: "int a,
	        	   	   			// b;" yields int a and int b with the same flags.
	        	   	   			int order = ((TextBuffer)vert.get(1)).getOffset();
				   				
	   							AccessFlags access = (AccessFlags)flags.clone();	        	   	   				
				   
	   							if (group) {
		   								
		   							access.withFlagAndOrder( Modifier.STATIC | Modifier.FINAL, order );
	   								
	   							}
   					
								if (access.hasAccess() == false ) {
						
									if (group) {
										
										access.withFlagAndOrder( Modifier.PUBLIC, order );
										
									} else {
										
			   							access.withFlagAndOrder( 16384, order );			
										
									}
							  					   								   				
								}     		

	   							node.add(new DefaultMutableTreeNode( new AttributeItem( access, vert.get(0).toString(), vert.get(1).toString(), order ) ) );

	   							if (text[offset] == ';') {

	   								flags.reset();	    	   		
	   								vert.removeAllElements();
	   						
	   							} else if (text[offset] == ',') {
	   						
	   								vert.removeElementAt(1);
	   											   						
	   							} else if (text[offset] == '=') {	   							   						
	   						
	   								// The initializer is skipped by findMemberEnd, which leaves ss
	   								// on the ',' or ';' after it. In "int a = f(1, 2), b;" ss
	   								// lands on the ',' before b, the type int is kept, and b
	   								// becomes a second field. Only a ';' there ends the
	   								// declaration.
	   								ss = findMemberEnd( text, offset ); 	        	   	   				
	   						
	   								vert.removeElementAt(1);
	   						
	   								if (ss < end && text[ss] == ';' ) {

	   									flags.reset();
	   									vert.removeAllElements();

	   								}
	   						
	   							}

	   							lastWord = 4 ;
	        	   	   				
           					}

	   					}
	   		
	   			}
	   			
	   			// When this round's token was a stop character, the next round first steps ss
	   			// forward by one. After an '=' that steps over the ',' or ';' on which
	   			// findMemberEnd left ss.
	   			if (containsChar( text[offset], stops)) {
	   			
	   				stepped = false ;
	   				
	   			} else {
	   				
	   				stepped = true ;
	   				
	   			}
	   	
	   	}
   		
   } 


   /**
    * Walks the subtree of node and appends one entry to expandedPaths for each non-leaf child: its
    * expansion state (Boolean first) followed by its TreeNode path. Only expanded children are
    * descended into, so descendants of a collapsed node are not recorded.
    */
   protected final void recordExpanded(  JTree tree, DefaultMutableTreeNode node ) {

   		Enumeration enumeration = node.children();
   		while (enumeration.hasMoreElements()) {

   			DefaultMutableTreeNode node2 = (DefaultMutableTreeNode)enumeration.nextElement();

   			if (!node2.isLeaf()) {

   				TreeNode[] id = node2.getPath(); 

   				Vector paths = new Vector(id.length);
   				for (int i = 0 ; i < id.length ; i++ ) { 
   					
   					paths.add(id[i]);      
   					
   				}
   				if ( expanded = tree.isExpanded(new TreePath(node2.getPath())) ) {

   					paths.add( 0, new Boolean(true) );   					
   					
   				} else {

   					paths.add( 0, new Boolean(false) );   					
   					
   				}
   				
   				expandedPaths.add( paths );
                    
                if (expanded) {
   				
   					recordExpanded( tree, node2 );
                    
                }
	   				
   			}
   		
   		}

   }	   
    

   /**
    * Re-applies the recorded state to the rebuilt tree. For each non-leaf child it looks for an
    * entry with a path of the same length whose elements have the same toString text at every
    * level, because the rebuilt tree is made of new node objects. The first match decides between
    * expanding and collapsing and is removed, so two siblings with the same label use up two
    * entries in order. A child with no match is collapsed; expanded children are processed
    * recursively.
    */
   protected final void restoreExpanded(  JTree tree, DefaultMutableTreeNode node ) {

    	Enumeration enumeration = node.children(); 
    	while (enumeration.hasMoreElements()) {
    		   			
    		DefaultMutableTreeNode node2 = (DefaultMutableTreeNode)enumeration.nextElement();
        			
    		if (!node2.isLeaf()) {
           			    				   			
    			pathIndex = 0;
    			TreeNode[] id = node2.getPath();
           		   			
    			expanded = false ;
    			
           		while (pathIndex < expandedPaths.size()) {

           			if ( ((Vector)expandedPaths.get(pathIndex)).size() == id.length + 1) {           		 

           				segmentIndex = 0 ;
           				while ( segmentIndex < id.length ) {       			
           					
           					String segment = ((Vector)expandedPaths.get(pathIndex)).get(segmentIndex+1).toString();           					
           					if (segment.equals(id[segmentIndex].toString()) == false) { 
           						
           						break ;
           					
           					}
           					
           					segmentIndex ++ ;
           				
           				}
                   		
           				if (segmentIndex == id.length) {

           					expanded = ( (Boolean)((Vector)expandedPaths.get(pathIndex)).get(0) ).booleanValue();
           					
           					expandedPaths.remove(pathIndex);
           					// Setting pathIndex to the size ends the search once the increment
           					// below has run.
           					pathIndex = expandedPaths.size();
           					
           				}	  
           			
           			}
           		
           			pathIndex ++ ;
           		
           		}

           		if (expanded) {
           		   	
           			tree.expandPath(new TreePath(id));
           		    // The recursive call overwrites pathIndex, segmentIndex and expanded, which
           		    // this level does not read again afterwards.
           		    restoreExpanded(tree, node2); 
           			
           		} else {
           		   	
           			tree.collapsePath(new TreePath(id));           
           			
           		}	                
    				
    		}    			
    		
    	}    		

   }      
   
   /**
    * Stays true until the first parse that leaves children under the root; that parse adds
    * expanded entries for top-level structure nodes so that they open on first display.
    */
   protected boolean needsRefresh = true ;
   
   /**
    * Sorts the children of node recursively in NodeComparator order. Children whose user object is
    * not a StructureItem, and superclass or superinterface entries, are neither sorted nor moved
    * nor descended into. The rest are removed and re-appended in sorted order, which places them
    * after the unmoved ones. Moving waits until the enumeration has ended, since moving children
    * during it would change the list being enumerated.
    */
   private void sortChildren( DefaultMutableTreeNode node ) {

    	Vector elements = new Vector();
    	
    	Enumeration enumeration = node.children();
    	while (enumeration.hasMoreElements()) {
    		   			
    		DefaultMutableTreeNode node2 = (DefaultMutableTreeNode)enumeration.nextElement();

    		Object userObject =  node2.getUserObject();
    		if (userObject instanceof StructureItem == false) continue ;
    		StructureItem item = (StructureItem)userObject;
    		AccessFlags access = item.getFlags();

    		if (access.isSuperinterface() || access.isSuperclass()) continue ;
    		
    		elements.add( new NodeComparator( node2 ) );			    				      
   			
    		if (!node2.isLeaf()) {
    				
    				sortChildren(node2);
    			
    		}
    	
    	}    		

    	Collections.sort(elements);

    	Iterator iterator = elements.iterator();

    	DefaultMutableTreeNode node2 ;
    	while (iterator.hasNext()) {

    		NodeComparator value = (NodeComparator)iterator.next();

    		node.remove( node2 = value.getNode() );

    		node.add( node2 );
    		    		    		        		
    	}
    	
    }
    
   /**
    * Takes the error and imports headers out so that they are not sorted with the types.
    * Afterwards the imports header is inserted at index 0 and then the error header at index 0, so
    * errors come first and imports second.
    */
   private void reorderRoot( StructurePanel root  ) {
   	
   		DefaultMutableTreeNode rootNode = root.getRootNode();

   		if (errorNode != null) {

   			rootNode.remove( errorNode  );           		
   			
   		}

   		if (importsNode != null) {

   			rootNode.remove( importsNode   );
   			
   		}
   		
		sortChildren(rootNode);

   		if (importsNode != null) {

   			rootNode.insert( importsNode, 0   );
   			
   		}
   		
   		if (errorNode != null) {
   			
	    	rootNode.insert( errorNode, 0  );           		   			
   			
   		}
        
   } 
   
    /**
     * Rebuilds the structure tree of root from file. It records the current expansion, clears the
     * root, and scans top-level words for package, import, class, interface and modifiers. It then
     * reorders the result, reloads the model and re-applies the expansion state.
     */
    public void parse  
    (char[] file, StructurePanel root) {

    	errorNode = null ;
    	packageNode = null ;
    	importsNode = null ;
    	packageAllowed = true ;

    	flags.reset();

    	DefaultTreeModel model = root.getTreeModel();
	    DefaultMutableTreeNode rootNode = root.getRootNode();

    	expandedPaths.removeAllElements();
    	// Recording has to come before removeAllChildren, because it reads the old nodes and their
    	// expansion in the tree.
    	recordExpanded( root.getTree() , rootNode);    	
    	
    	rootNode.removeAllChildren();
    	
    	limit = file.length ;
    	pendingCount = 0 ;    	    	

    	 	
    	cursor = 0 ;
    	
    	// Each round skips to the next word, checks that the word stands alone, and dispatches on
    	// it. The cursor++ at the end of the round moves one more character, which is why the
    	// class and interface results are reduced by one.
    	main: while (cursor < limit) {
		
    		cursor = skipSpaceAndComments( file, cursor, false );
    		
    		wordEnd = cursor ;
    		wordLength = 0 ;    		
    		while (wordEnd < limit && Character.isJavaIdentifierPart( file[wordEnd] ) ) {
    				
    			wordEnd ++ ;
    			wordLength ++ ;    				
    			
    		}
    		
    		// A character that starts no word, such as a brace or semicolon at top level, is
    		// stepped over one at a time.
    		if (wordLength <= 0) {
    			
    			cursor ++ ;
    			
    			continue main;
    			
    		}

    		main2: do {
    			
	    		// The word counts only when the characters on both sides of it are not identifier
	    		// parts. This matters once single-character steps land inside a word. In "2class",
	    		// the whole run fails isIdentifier, cursor moves to 'c', and "class" is then
	    		// rejected because '2' precedes it.
	    		leftBoundary = true ;
	    		expanded = true ;
	    						    		
    			if (cursor > 0) {
    				
    				leftBoundary = Character.isUnicodeIdentifierPart( file[cursor-1] ) == false ;
    				    				
    			}
    			
    			if (cursor + wordLength < limit ) {

    				expanded = Character.isUnicodeIdentifierPart( file[cursor+wordLength] ) == false ;
    				    				
    			}    			

    			
	    		break;
	    		
	    	} while (true);

    		if (!(leftBoundary && expanded)) {
    			
    			cursor ++ ;
    			
    			continue main;
    			
    		}

    		do {

    			if (matchesKeyword( file, cursor, wordLength, packageKeyword )) {

    				// A package or import word after a class or interface is only reported. cursor
    				// is not moved past it, so the single-character steps and the boundary check
    				// pass over the rest of the word.
    				if (packageAllowed == false) {

        		    	reportError( root, Messages.getString("JavaAnalytic.NoWritePackage"), cursor );
    				    
    				} else {
    				
    		    	 	// Scanning starts at wordEnd, just after the keyword, and scanUntil
    		    	 	// returns one past the end character.
    		    	 	cursor = scanUntil(root, file, wordEnd, null, -1, new char[] {}, new char[] {});
    			
    				}
    				
    			} else if (matchesKeyword( file, cursor, wordLength, importKeyword)) {

    				if (packageAllowed == false) {

    		    		reportError( root, Messages.getString("JavaAnalytic.NoWriteImport"), cursor );
    				
    				} else {

    		    		cursor = scanUntil(root, file, wordEnd, null, -2, new char[] {}, new char[] {});
    		    				    			 
    				}

    			} else if (matchesKeyword( file, cursor, wordLength, classKeyword )) {	    

    				packageAllowed = false ;    				
    				// Subtracting one offsets the cursor++ at the end of the round, so scanning
    				// resumes exactly where parseClass stopped.
    				cursor = parseClass( root, file, wordEnd, root.getRootNode() ) -1 ;

    			} else if (matchesKeyword( file, cursor, wordLength, interfaceKeyword )) {	    

    				packageAllowed = false ;    				
    				cursor = parseInterface( root, file, wordEnd, root.getRootNode() ) -1 ;

    			} else if (matchModifier( file, cursor, wordLength)) {	    
	    		    	
    				// Top-level modifiers stay in flags for the next class or interface; a package
    				// or import clause that comes after them reports them.
    				cursor += wordLength ;

    			} else {

    				// Any other identifier at top level is reported as needing a class or
    				// interface; runs that are not identifiers, such as digits, are passed over
    				// silently.
    				if (isIdentifier(file, cursor, cursor+wordLength)) {
			    		
    					reportError( root, Messages.getString("JavaAnalytic.WriteClassInterface"), cursor );
    			    	
    					cursor += wordLength ;
	    				
    				}

    			}
    		        		
    			break ;
    			
    		} while (true);
    		    		
    		cursor ++ ;
    		
    	}
    	
		reorderRoot( root );
    	
		// On the first parse that has root children, each top-level child that allows children,
		// holds a StructureItem and fails hasFlag(36864) gets an expanded entry. 36864 is 32768
		// plus 4096, the imports and error header values. No entry is added when expandedPaths
		// already holds the same path in either state.
		if (needsRefresh) {

			if (rootNode.getChildCount() > 0 ) {

				// cursor and limit are reused here to count the root's children instead of text
				// positions.
				limit = rootNode.getChildCount();
    	    				
				cursor = 0 ;
	    		
				for (;cursor < limit ;cursor ++) {
	
					if (rootNode.getChildAt(cursor).getAllowsChildren() == false) continue ;
	                if (!(((DefaultMutableTreeNode)rootNode.getChildAt(cursor)).getUserObject() instanceof StructureItem)) continue ;
					if (((StructureItem)((DefaultMutableTreeNode)rootNode.getChildAt(cursor)).getUserObject()).getFlags().hasFlag(36864) ) continue ; 

					TreeNode[] id = ((DefaultMutableTreeNode)rootNode.getChildAt(cursor)).getPath(); 

					Vector paths = new Vector(id.length+1);
					for (pathIndex = 0 ; pathIndex < id.length ; pathIndex++ ) { 
					
						paths.add(id[pathIndex]);      
					
					}
    				
					Vector paths2 = (Vector)paths.clone();
				
					paths.add( 0, new Boolean(true) );   					
				 					
					paths2.add( 0, new Boolean(false) );

					if ( !expandedPaths.contains(paths) && !expandedPaths.contains(paths2)) {
						
						expandedPaths.add( paths );	
									
					}					
    				
				}		

				needsRefresh = false ;		

			}
			
		}    
		
    	// reload tells the JTree that the structure changed, so the recorded expansion state is
    	// applied only after it.
    	model.reload();
		restoreExpanded( root.getTree() , rootNode);

    }
}
