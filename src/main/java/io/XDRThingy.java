/*
 * Gives the io package a class with one XDRDataInputStream field and two methods, an instance
 * method and a static one, each declared to return an int. Neither method reads its parameters or
 * the field; each body throws an Error at once, so no caller receives a value.
 */
package io;

/** Incomplete port of the XTC coordinate decompression; its methods always throw. */
public class XDRThingy {
	XDRDataInputStream xfp;

	/**
	 * The Error thrown here is not an Exception, so a caller's catch(Exception) block will not
	 * stop it; only catch(Error) or catch(Throwable) would.
	 */
	public int xdrfile_decompress_coord_float(float f, int i, float lfp) {
		{
			throw new Error("Unresolved compilation problems: \n\tThe method xdrfile_read_int(int, int, XDRDataInputStream) is undefined for the type XDRThingy\n\tSyntax error on token \"&\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tstderr cannot be resolved to a variable\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", { expected\n\tSyntax error on tokens, Expression expected instead\n\tSyntax error on tokens, ( expected instead\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error on token \")\", , expected\n\tSyntax error on tokens, ( expected instead\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on tokens, ( expected instead\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on token \")\", delete this token\n\tSyntax error, insert \"AssignmentOperator Expression\" to complete Assignment\n\tSyntax error, insert \";\" to complete Statement\n\tSyntax error on token \"}\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on token \"&\", delete this token\n\tSyntax error on tokens, Expression expected instead\n\tSyntax error on token \"int\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n");
		}
	}

	/**
	 * Being static, this can be called without an instance, but like the instance method it throws
	 * an Error before touching numIn or nInshort1.
	 */
	static int decodebits(int[] numIn, int nInshort1 ){
		{
			throw new Error("Unresolved compilation problems: \n\tSyntax error, insert \"VariableDeclarators\" to complete LocalVariableDeclaration\n\tSyntax error, insert \";\" to complete LocalVariableDeclarationStatement\n\tunsigned cannot be resolved to a type\n\tunsigned cannot be resolved to a type\n\tSyntax error on tokens, delete these tokens\n\tunsigned cannot be resolved to a type\n\tSyntax error on tokens, delete these tokens\n\tThe method sizeof(int[]) is undefined for the type XDRThingy\n\tSyntax error on token \"*\", delete this token\n\tunsigned cannot be resolved to a type\n\tunsigned cannot be resolved to a type\n\tSyntax error on token \"int\", delete this token\n\tunsigned cannot be resolved to a type\n\tunsigned cannot be resolved to a type\n\tSyntax error on token \"int\", delete this token\n");
		}
	}


}
