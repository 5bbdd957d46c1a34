/*
 * AST node that also keeps the lexer token it was built from, so callers can read its line and
 * column; toString appends that token, or "(null)".
 */
package ncsa.d2k.gui.editors.module.parser;

import antlr.CommonAST;
import antlr.Token;

public class TokenHolderAST extends CommonAST {
	/**
	 * Stays null until initialize(Token) is called.
	 */
	private Token streamToken = null;

	public TokenHolderAST() { super(); }

	public Token getNodeToken() { return streamToken; }

	public void initialize(Token tok) {
		super.initialize(tok);
		streamToken = tok;
		}

	public String  toString() {
		if (streamToken==null)
		  return super.toString()+"(null)";
		return super.toString()+
                       "("+streamToken.toString()+")";
		}
	}
