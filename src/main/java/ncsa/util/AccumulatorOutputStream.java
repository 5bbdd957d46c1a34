package ncsa.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/** A class designed to help us track std_err when accumulation is
  the best way to deal with errors **/
public class AccumulatorOutputStream extends OutputStream {

  ArrayList accumulator;
  static final int INIT_SIZE = 256;
  byte[] current;
  int position;

  /** Backups of std_out and std_err for restoring redirected streams **/
  public static PrintStream std_out = System.out;
  public static PrintStream std_err = System.err;
  private boolean echo = false;

  public AccumulatorOutputStream() {
    accumulator = new ArrayList();
    current = new byte[INIT_SIZE];
    position = 0;
  }

  public static void restoreStreams() {
    if(std_out != null) 
      System.setErr(std_err);
    if(std_out != null) 
      System.setOut(std_out);
  }

  public void write(int b) throws IOException {
    synchronized(this) {
      // position never rests at INIT_SIZE, because a full buffer moves to the accumulator at once,
      // so the next write always has room.
      current[position++] = (byte)b;
      if(position==INIT_SIZE) alloc();
    }
    // The echo happens outside the lock, so echoed bytes from several threads may interleave
    // differently from the accumulated order.
    if (echo) std_err.write(b);
  }

  private void alloc() {
    accumulator.add(current);
    position = 0;
    current = new byte[INIT_SIZE];
  }

  // Return all of the Bufers and replace the existing
  // buffers with new ones.
  // **************************************************
  // WARNING: The return value will contain multiple
  // byte[] objects and some may be full of NULL.
  // The byte[] do not have the same size most of the
  // time
  // **************************************************
  // WARNING: this need to be done quickly because
  // the return does not perform a deep copy. 
  // This method will be to called quickly, take the
  // data, then get out of the way.
  // **************************************************
  public ArrayList getOutput() {
    ArrayList output = null;
    synchronized(this) {
      // Only the filled part is copied. After 300 bytes the output holds one full 256-byte array
      // and one 44-byte array.
      if(position != 0) {
	byte[] tmp = new byte[position];
	// Only use real data in output stream
	System.arraycopy(current, 0, tmp, 0, position);
	accumulator.add(tmp);
	position = 0;
      }

      // Returns null when nothing was written since the last call.
      if(accumulator.size() != 0) {
	output = accumulator;
	// The old list is handed over and a new one started, so later writes never touch the returned
	// arrays.
	accumulator = new ArrayList();
      }
    }

    return output;
  }

}
