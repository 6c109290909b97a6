/*
 * The result values of a SOS GetResult response (text encoding): blocks separated by "@@",
 * values within a block separated by ",". DataPTreeVisitor takes each block as one row and
 * each TEXT token (type 3) as one value, so the token order below must stay as it is. An empty
 * value leaves its row short, and the visitor drops such rows.
 */
grammar DataP;

data  : block (BLOCK_SEP block)* EOF ;
block : TEXT? (TOKEN_SEP TEXT?)* ;

TOKEN_SEP : ',' ;
BLOCK_SEP : '@@' ;
TEXT      : ~[,@]+ ;
