package io;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads XDR data (as in .xtc and .trr files): 4-byte big-endian integers and IEEE floats, which is
 * the byte order of DataInputStream.
 */
public class XDRDataInputStream extends DataInputStream {

	public XDRDataInputStream(InputStream in) {
		super(in);
	}
}
