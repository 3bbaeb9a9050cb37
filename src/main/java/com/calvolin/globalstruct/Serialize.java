/*
 * Holds a data input or output stream, a flag for which direction is in use (reading by default)
 * and a file position counter.
 */
package com.calvolin.globalstruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Serialize {

	public DataInputStream inFile = null;
	public DataOutputStream outFile = null;
	public Boolean bIsRead = true;
	public long lFilePos = 0;
}
