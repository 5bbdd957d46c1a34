header {
package ncsa.d2k.gui.editors.module.parser;
}

/**
 * Recognizes a Java source file for the module editor: the package, the
 * imports and the type declarations with their members. Bodies of methods and
 * initialisers are matched as balanced braces and kept out of the tree; a
 * method keeps only the token of its opening brace.
 */
class JavaRecognizer extends Parser;
options {
	k = 2;
	importVocab = JavaBase;
	exportVocab = Java;
	buildAST = true;
	defaultErrorHandler = false;
}

compilationUnit
	: (packageDef)? (importDef)* (typeDef | SEMI!)* EOF!
	;

packageDef
	: "package"^ name SEMI!
	;

importDef
	: "import"^ importName SEMI!
	;

importName
	: IDENT (DOT^ IDENT)* (DOT^ STAR)?
	;

/** A dotted name: #(DOT #(DOT a b) c). */
name
	: IDENT (DOT^ IDENT)*
	;

typeDef
	: m:modifiers! classOrInterface[#m]
	;

classOrInterface[AST m]
	: "class"! IDENT superClass interfaces classBlock
		{## = #(#[CLASS_DEF,"CLASS_DEF"], m, ##);}
	| "interface"! IDENT ("extends" name (COMMA! name)*)? classBlock
		{## = #(#[INTERFACE_DEF,"INTERFACE_DEF"], m, ##);}
	;

superClass
	: ("extends"! name)?
		{## = #(#[EXTENDS_CLAUSE,"EXTENDS_CLAUSE"], ##);}
	;

interfaces
	: ("implements"! name (COMMA! name)*)?
		{## = #(#[IMPLEMENTS_CLAUSE,"IMPLEMENTS_CLAUSE"], ##);}
	;

classBlock
	: LCURLY! (member)* RCURLY!
		{## = #(#[OBJBLOCK,"OBJBLOCK"], ##);}
	;

member
	: m:modifiers!
		( classOrInterface[#m]
		| IDENT parameters throwsClause body
			{## = #(#[CTOR_DEF,"CTOR_DEF"], #m, ##);}
		| typeSpec IDENT
			( parameters throwsClause (body | SEMI!)
				{## = #(#[METHOD_DEF,"METHOD_DEF"], #m, ##);}
			| rest SEMI!
				{## = #(#[VARIABLE_DEF,"VARIABLE_DEF"], #m, ##);}
			)
		| body
			{## = #(#[INIT_BLOCK,"INIT_BLOCK"], #m, ##);}
		)
	| SEMI!
	;

modifiers
	: ("public" | "protected" | "private" | "static" | "final" | "abstract"
	  | "native" | "synchronized" | "transient" | "volatile" | "strictfp")*
		{## = #(#[MODIFIERS,"MODIFIERS"], ##);}
	;

typeSpec
	: ("void" | "boolean" | "byte" | "char" | "short" | "int" | "long"
	  | "float" | "double" | name) (LBRACK RBRACK!)*
		{## = #(#[TYPE,"TYPE"], ##);}
	;

parameters
	: LPAREN! (parameter (COMMA! parameter)*)? RPAREN!
		{## = #(#[PARAMETERS,"PARAMETERS"], ##);}
	;

parameter
	: modifiers typeSpec IDENT (LBRACK RBRACK!)*
		{## = #(#[PARAMETER_DEF,"PARAMETER_DEF"], ##);}
	;

throwsClause!
	: ("throws" name (COMMA name)*)?
	;

/** A block: its opening brace, the rest matched as balanced braces. */
body
	: LCURLY balanced RCURLY!
	;

balanced!
	: (LCURLY balanced RCURLY | ~(LCURLY | RCURLY))*
	;

/** The rest of a field declaration up to its semicolon. */
rest!
	: (~(SEMI | LCURLY | RCURLY | LPAREN)
	  (LCURLY balanced RCURLY | ~(SEMI | LCURLY | RCURLY))*)?
	;


/**
 * Splits Java source into tokens, skipping white space and comments. A tab
 * counts as one column, so a column is the place of a character in its line.
 */
class JavaLexer extends Lexer;
options {
	k = 2;
	exportVocab = Java;
	charVocabulary = '\u0000'..'\u00FF';
	defaultErrorHandler = false;
}

{
	{ setTabSize(1); }
}

LCURLY : '{' ;
RCURLY : '}' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACK : '[' ;
RBRACK : ']' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
STAR : '*' ;

/** Any other operator character. */
OP
	: '+' | '-' | '%' | '=' | '<' | '>' | '!' | '~' | '?' | ':' | '&' | '|'
	| '^' | '@'
	;

/** A comment, or the division operator. */
SLASH
	: '/'
		( '/' (~('\n' | '\r'))* {$setType(Token.SKIP);}
		| '*' (options {greedy=false;} : NL | ~('\n' | '\r'))* "*/"
			{$setType(Token.SKIP);}
		| {$setType(OP);}
		)
	;

WS
	: (' ' | '\t' | '\f' | NL)+ {$setType(Token.SKIP);}
	;

protected NL
	: ('\n' | '\r' (options {greedy=true;} : '\n')?) {newline();}
	;

IDENT
	options {testLiterals=true;}
	: ('a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\u00FF')
	  ('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u0080'..'\u00FF')*
	;

NUMBER
	: '0'..'9' ('0'..'9' | 'a'..'z' | 'A'..'Z' | '_' | '.')*
	;

STRING
	: '"' ('\\' ~('\n' | '\r') | ~('"' | '\\' | '\n' | '\r'))* '"'
	;

CHAR
	: '\'' ('\\' ~('\n' | '\r') | ~('\'' | '\\' | '\n' | '\r'))+ '\''
	;
