package ncsa.d2k.gui.editors.module.parser;

import antlr.ASTFactory;
import antlr.BaseAST;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.debug.misc.ASTFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The result of parsing a particular class.
 */

public class SourceParseTree {
	/**
	 * These values double as the names stored in each ConstructLocation. IMPORTS is also matched
	 * against AST node text and IMPLEMENTS against token text, so changing either value breaks
	 * those searches.
	 */
	public static final String PACKAGE   = "package";
	public static final String IMPORTS   = "import";
	public static final String CLASSNAME = "classname";
	public static final String SUPERCLASS  = "superclass";
	public static final String IMPLEMENTS  = "implements";

	/**
	 * Every token the parser pulled from the lexer, in order. Each IndexedToken's index equals its
	 * position in this list.
	 */
	ArrayList  tokens = null;
	AST        t      = null;
	String[]   tokenNames = null;

	/**
	 * Wrap the parse-tree in a nice enclosing object.
	 */

	private SourceParseTree(ArrayList tokens, AST t, String[] tokenNames) {
		this.tokens = tokens;
		this.t = t;
		this.tokenNames = tokenNames;
	}


	/**
	 * Produce parse tree from file name.
	 * @param filename the java file to parse.
	 * @return null on failure.
	 */
	public static SourceParseTree create(String filename) {
		try {
			return doFile(new File(filename));
			}
		// Alert the user to any errors that occur
		catch (Exception e) {
			System.err.println("exception: "+e);
			e.printStackTrace(System.err);   // so we can get stack trace
			return null;
			}
	}

	
	/**
	 * If files end in ".java" create a parse tree for <code>f</code>, ignore
	 * otherwise.
	 * @return null if file does not end in .java; otherwise, the parse tree.
	 */
	public static SourceParseTree doFile(File f) throws Exception 
	{
		// If the file is a java file, parse it
		if (f.getName().length()>5 && 
			f.getName().substring(f.getName().length()-5).equals(".java")) {
			FileInputStream in = new FileInputStream(f);
			try {
				return parseFile( f.getName(), in);
			} finally {
				in.close();
			}
		}
		// Otherwise, ignore it
		else {
			return null;
		}
	}

	
	/**
	 * Parse the given file.
	 */
	public static SourceParseTree parseFile(String fileName, InputStream stream) throws Exception
	{
		// Set up the lexer
		JavaLexer lexer = new JavaLexer(stream);
		// The accumulator casts every token to IndexedToken, so the lexer must create that class.
		lexer.setTokenObjectClass("ncsa.d2k.gui.editors.module.parser.IndexedToken");
		lexer.setFilename(fileName);
		 
		// Records every token handed to the parser, numbered by position
		class TokenAccumulator implements TokenStream {
			ArrayList     tokenList = new ArrayList();
			JavaLexer     lexer     = null;

			public TokenAccumulator(JavaLexer lex) {
				lexer = lex;
				}

			public Token nextToken() throws TokenStreamException {
				IndexedToken  token = (IndexedToken) lexer.nextToken();
				token.setIndex(tokenList.size());
				tokenList.add(token);
				return token;
				}
			}
		TokenAccumulator  accumulator = new TokenAccumulator(lexer);
		JavaRecognizer    parser      = new JavaRecognizer(accumulator);
		// Nodes must be TokenHolderAST, because the location lookups below cast to it to recover
		// the line, column and index of the source token.
		parser.setASTNodeType("ncsa.d2k.gui.editors.module.parser.TokenHolderAST");
		if (fileName!=null) {
			parser.setFilename(fileName);
			}

		// Parse the input expression
		parser.compilationUnit();
		
		// The token list holds everything the parser read, which includes lookahead past the last
		// tree node.
		return new SourceParseTree(accumulator.tokenList, parser.getAST(), parser.getTokenNames());
	}

	/**
	 * Pop up a window and show me the tree.
	 */
	public void doTreeAction() {
		BaseAST.setVerboseStringConversion(true, tokenNames);
		// Create a factory
		ASTFactory  factory = new ASTFactory();
		// Create a tree node with imaginary token type & text
		AST r = factory.create(0,"AST ROOT");
		// Tell the root of the tree is r
		r.setFirstChild(t);
		// Open a frame with a tree image inside
		ASTFrame    frame = new ASTFrame("Java AST", r);

		frame.setVisible(true);

		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.setVisible(false);
                    frame.dispose();
					}
				}
			);
		}
	

	/**
	 * Returns node's text joined with its next sibling's text, recursing through DOT nodes. For
	 * a.b.c, the tree DOT(DOT(a,b),c) yields "a.b.c". The start line and column are set from the
	 * leftmost identifier.
	 */
	private String assembleQualifiedName(AST node, ConstructLocation cl) {
		if (node.getText().equals(".")) {
			String tmp = assembleQualifiedName(node.getFirstChild(),cl);
			if (node.getNextSibling()!=null)
				return tmp+"."+(node.getNextSibling()).getText();
			else
				return tmp;
			}
		else if (node.getNextSibling()!=null) {
			Token tok = ((TokenHolderAST)node).getNodeToken();
			cl.setStartLine(tok.getLine());
			cl.setStartColumn(tok.getColumn());
			return node.getText()+"."+node.getNextSibling().getText();
			}
		else {
			Token tok = ((TokenHolderAST)node).getNodeToken();
			cl.setStartLine(tok.getLine());
			cl.setStartColumn(tok.getColumn());
			return node.getText();
			}
	}

	/**
	 * Only the first top-level CLASS_DEF is found; later classes in the file are ignored.
	 */
	private AST findClassDef() {
		AST node = t;
		while ((node!=null) && (!node.getText().equals("CLASS_DEF"))) {
			node = node.getNextSibling();
			}
		// return null on failure.
		return node;
		}

	/**
	 * Returns the first member inside the first class body, or null if there is no class or no
	 * body.
	 */
	private AST findObjBlock() {
		AST node = t;
		while ((node!=null) && (!node.getText().equals("CLASS_DEF"))) {
			node = node.getNextSibling();
			}
		if (node==null)
			return null;
		node = node.getFirstChild();
		while ((node!=null) && (!node.getText().equals("OBJBLOCK"))) {
			node = node.getNextSibling();
			}
		if (node==null)
			return null;
		node = node.getFirstChild();
		// return null on failure.
		return node;
		}

	/**
	 * Scans sibling members for the first METHOD_DEF whose last IDENT child matches methodName, so
	 * with overloads the first one wins. It returns that method's "{" child, or null. cl's
	 * parameter name is overwritten for every method scanned, and the matched method is scanned
	 * last.
	 */
	private TokenHolderAST findMethodBlock(AST node, String methodName, ConstructLocation cl) {
		while (node!=null) {
			if (node.getText().equals("METHOD_DEF")) {
				AST child = node.getFirstChild();
				AST tmp = null;
				while (child!=null) {
					if (child.getType()==JavaTokenTypes.IDENT) {
						tmp = child;
					}
					if (child.getText().equals("PARAMETERS")) {
						cl.setParamName(findParamName(child));
					}
					child = child.getNextSibling();
				}
				if (tmp==null) {
					continue;
				}
				else
					child = tmp;
				if (child.getText().equals(methodName)) {
					child = child.getNextSibling();
					while ((child!=null) && (!child.getText().equals("{"))) {
						child = child.getNextSibling();
						}
					return (TokenHolderAST) child;
					}
				}
			node = node.getNextSibling();
			}
		// return null on failure.
		return null;
		}

	/**
	 * Only the first parameter's name is returned. The result is null when there are no
	 * parameters.
	 */
	private String findParamName(AST node) {
		node = node.getFirstChild();
		while (node!=null) {
			if (node.getText().equals("PARAMETER_DEF")) {
				break;
			}
			node = node.getNextSibling();
		}
		if (node==null)
			return null;
		AST child = node.getFirstChild();
		while ((child!=null) && (child.getType()!=JavaTokenTypes.IDENT)) {
			child = child.getNextSibling();
		}
		if (child.getType()==JavaTokenTypes.IDENT) {
			return child.getText();
		}
		return null;
	}
	
	/**
	 * tok is a method's opening brace, so depth starts at 1. Each "{" adds one and each "}"
	 * subtracts one. For "{ { } }" depth goes 1, 2, 1, 0, and the final "}" is returned.
	 */
	private Token findEndMethodBlock(Token tok) {
		IndexedToken   token = (IndexedToken)tok;
		int			 which = token.getIndex()+1;
		int			 count = 1;
		token = (IndexedToken) tokens.get(which);
		while (count>0) {
			if (token.getText().equals("{")) {
				count++;
				}
			else if (token.getText().equals("}")) {
				count--;
				if (count==0)
					return token;
				}
			token = (IndexedToken)tokens.get(++which);
			}
		// return null on failure.
		return null;
		}

	/**
	 * Get location information for the package declaration.
	 */
	public ConstructLocation getPackage() {
		AST node = t;
		while ((node!=null) && (!node.getText().equals("package"))) {
			node = node.getNextSibling();
			}
		if (node==null)
			return null;
			
		ConstructLocation cl = new ConstructLocation();
		cl.setName(PACKAGE);

		// End column is one past the last character: a last token "util" at column 12 gives 16.
		// For a.b.c the last name sits under the first child's first child. For a single name the
		// child itself is the end token.
		AST child = node.getFirstChild();
		AST sib = null;
		if (child.getNextSibling()!=null) {
			sib = child.getNextSibling();
			Token tok = ((TokenHolderAST)sib).getNodeToken();
			cl.setEndLine(tok.getLine());
			cl.setEndColumn(tok.getColumn()+tok.getText().length());
            }
		else {
			sib = child.getFirstChild() == null ? child : child.getFirstChild().getNextSibling();
			Token tok = ((TokenHolderAST)sib).getNodeToken();
			cl.setEndLine(tok.getLine());
			cl.setEndColumn(tok.getColumn()+tok.getText().length());
			}
		cl.setConstruct(assembleQualifiedName(node.getFirstChild(), cl));
		return cl;
		}


	/**
	 * Get location information for the import statements.
	 * The returned location points to an ArrayList of import names.
	 */
	public ConstructLocation getImports() {
		// Scan for starting element
		AST node = t;
		// Imports are taken as one contiguous run of sibling nodes starting at the first one, and
		// the run stops at any non-import node.
		while ((node!=null) && (!node.getText().equals(IMPORTS))) {
			node = node.getNextSibling();
			}
		if (node==null)
			return null;

		ArrayList imports = new ArrayList();
		ConstructLocation cl = new ConstructLocation();
		cl.setName(IMPORTS);

		// Node tokens here are the "import" keywords themselves.
		Token firstImport = ((TokenHolderAST)node).getNodeToken();
		Token lastImport = null;
		while ((node!=null) && (node.getText().equals(IMPORTS))) {
			imports.add(assembleQualifiedName(node.getFirstChild(), cl));
			lastImport = ((TokenHolderAST)node).getNodeToken();
			node = node.getNextSibling();
			}
		cl.setStartLine(firstImport.getLine());
		// The range always starts at column 1 of the first import line.
		cl.setStartColumn(1);
		
		int line = lastImport.getLine();
		int index = ((IndexedToken) lastImport).getIndex();
		// The end extends over every token on the last import's line, so the semicolon and
		// anything else on that line are included.
		for (int iii=index; iii<tokens.size(); iii++) {
			IndexedToken  tok = (IndexedToken) tokens.get(iii);
			if (tok.getLine()!=line)
				break;
			cl.setEndLine(tok.getLine());
			cl.setEndColumn(tok.getColumn()+tok.getText().length());
			}
		
		cl.setConstruct(imports);
		return cl;
		}


	/**
	 * Get name and location information for this class.
	 */
	public ConstructLocation getClassName() {
		AST node = findClassDef();
		if (node==null)
			return null;

    	// The class name is the first IDENT child of CLASS_DEF.
    	node = node.getFirstChild();
    	while ((node!=null) && (node.getType()!=JavaTokenTypes.IDENT) ) {
       		node = node.getNextSibling();
    		}
		if (node==null)
			return null;
		Token tk = ((TokenHolderAST)node).getNodeToken();
        ConstructLocation cl = new ConstructLocation(
           CLASSNAME, node.getText(),
           tk.getLine(), tk.getColumn(),
           tk.getLine(), tk.getColumn()+node.getText().length());
        return cl;
		}

	/**
	 * Is the superclass a fully qualified name or is it just
	 * the node type minus the class name???
	 * Also, if its fully qualified, what are the location offsets?
	 * Currently, we have no way of telling the start of the
	 * name from this. 
	 * Possibly should make it return all the information as in imports
	 * or perhaps always return the bounded name; i.e. split inner classes
	 * into a set of names.
	 */
	public ConstructLocation getExtends() {
		AST node = findClassDef();
		if (node==null)
			return null;

    	node = node.getFirstChild();
    	while ((node!=null) && (!node.getText().equals("EXTENDS_CLAUSE")) ) {
       		node = node.getNextSibling();
    		}
		AST extendsClause = node;
    	node = node.getFirstChild();
    	while ((node!=null) && (node.getType()!=JavaTokenTypes.IDENT)) {
       		node = node.getNextSibling();
    		}
        
		// No plain IDENT means the superclass is either a qualified name under a DOT node or
		// absent. Absent gives null.
		if (node==null) {
			ConstructLocation cl = new ConstructLocation();
			cl.setName("superclass");
			node = extendsClause;
			AST child = node.getFirstChild();
			if ((child==null) || (child.getType()!=JavaTokenTypes.DOT ))
				return null;
				
			AST sib = null;
			// Same end-token rule as in getPackage.
			if (child.getNextSibling()!=null) {
				sib = child.getNextSibling();
				Token tok = ((TokenHolderAST)sib).getNodeToken();
				cl.setEndLine(tok.getLine());
				cl.setEndColumn(tok.getColumn()+tok.getText().length());
        		}
			else {
				sib = child.getFirstChild().getNextSibling();
				Token tok = ((TokenHolderAST)sib).getNodeToken();
				cl.setEndLine(tok.getLine());
				cl.setEndColumn(tok.getColumn()+tok.getText().length());
				}
			cl.setConstruct(assembleQualifiedName(node.getFirstChild(), cl));
			return cl;
    		}
		else {
			Token tk = ((TokenHolderAST)node).getNodeToken();
			ConstructLocation cl = new ConstructLocation(
			   SUPERCLASS, node.getText(),
			   tk.getLine(), tk.getColumn(),
			   tk.getLine(), tk.getColumn()+node.getText().length());
			return cl;
			}
		}


	/**
	 * Get location information for the implements clause.  The construct
	 * is a list of classes implemenented.
	 */
	public ConstructLocation getImplements() {
		AST node = findClassDef();
		if (node==null)
			return null;

    	node = node.getFirstChild();
    	while ((node!=null) && (!node.getText().equals("IMPLEMENTS_CLAUSE")) ) {
       		node = node.getNextSibling();
    		}
		if (node==null)
			return null;

    	node = node.getFirstChild();
		if (node==null)
			return null;
        
		ArrayList imports = new ArrayList();
		ConstructLocation cl = new ConstructLocation();
		cl.setName(IMPLEMENTS);

		// Each entry is either a simple IDENT or a DOT tree. Entries of any other type are
		// reported and skipped, and do not move the end position. The end ends up at the last
		// recognised entry.
		while (node!=null) {
			switch (node.getType()) {
				case JavaTokenTypes.IDENT : {
					Token tok = ((TokenHolderAST)node).getNodeToken();
					cl.setEndLine(tok.getLine());
					cl.setEndColumn(tok.getColumn()+tok.getText().length());
					imports.add(node.getText());
					break;
					}
				case JavaTokenTypes.DOT : {
					AST start = node.getFirstChild().getNextSibling();
					Token tok = ((TokenHolderAST)start).getNodeToken();
					cl.setEndLine(tok.getLine());
					cl.setEndColumn(tok.getColumn()+tok.getText().length());
					imports.add(assembleQualifiedName(node.getFirstChild(), cl));
					break;
					}
				default : {
					System.out.println("Uknown token in implements clause????");
					}
				}
			node = node.getNextSibling();
			}

		// The start is the first token with text "implements" anywhere in the file.
		for (int iii=0; iii<tokens.size(); iii++) {
			IndexedToken  tok = (IndexedToken) tokens.get(iii);
			if (tok.getText().equals(IMPLEMENTS)) {
				cl.setStartLine(tok.getLine());
				cl.setStartColumn(tok.getColumn());
				break;
				}
			}

		cl.setConstruct(imports);
		return cl;
		}


	/**
	 * Get location information for the body of the named method.
	 */
	public ConstructLocation getMethodBody(String methodName) {
		AST node = findObjBlock();

		ConstructLocation cl = new ConstructLocation();
		TokenHolderAST ast = findMethodBlock(node, methodName, cl);
		if (ast==null)
			return null;
		Token tk = ast.getNodeToken();

		cl.setName(methodName);
		cl.setConstruct(methodName);
		// The range runs from the opening brace to the matching closing brace. Unlike other
		// locations, the end column is the brace's own column, not one past it.
		cl.setStartLine(tk.getLine());
		cl.setStartColumn(tk.getColumn());
	
		tk = findEndMethodBlock(tk);
		if (tk==null)
			return null;
		cl.setEndLine(tk.getLine());
		cl.setEndColumn(tk.getColumn());
		return cl;
		}


	/**
	 * return -1 on failure.
	 */
	public int getCloseClassBlockLine() {
		// Searches backwards for the last "}" in the file. Tokens with null text are skipped, so a
		// trailing end-of-file token is passed over.
		for (int iii=tokens.size()-1; iii>-1; iii--) {
			Token   tk = (Token) tokens.get(iii);
			String txt = tk.getText();
			if (txt==null)
				continue;
			if (txt.equals("}"))
				return tk.getLine();
		}
		return -1;
	}

/**
 * Positions are line and column values from the lexer tokens. -1 means not set.
 */
public class ConstructLocation {
	private String  name = null;
	private String	paramName = null;
	private Object  construct = null;
	private int	startline = -1;
	private int	startcol  = -1;
	private int	endline   = -1;
	private int	endcol    = -1;

	ConstructLocation() {
	}

	ConstructLocation(String name, Object construct, int startLine, int startColumn, int endLine, int endColumn) {
		this.name = name;
		this.construct = construct;
		this.startline = startLine;
		this.startcol = startColumn;
		this.endline = endLine;
		this.endcol = endColumn;
		}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public Object getConstruct() {
		return construct;
	}
	public void setConstruct(Object construct) {
		this.construct = construct;
	}
	public int getStartLine() {
		return startline;
	}
	public void setStartLine(int startLine) {
		this.startline = startLine;
	}
	public int getStartColumn() {
		return startcol;
	}
	public void setStartColumn(int startColumn) {
		this.startcol = startColumn;
	}
	public int getEndLine() {
		return endline;
	}
	public void setEndLine(int endLine) {
		this.endline = endLine;
	}
	public int getEndColumn() {
		return endcol;
	}
	public void setEndColumn(int endColumn) {
		this.endcol = endColumn;
	}

	}
}
