/*
 * Tests that AccumulatorOutputStream returns what was written as a list of byte-array chunks, in
 * order. `getOutput` hands over what has accumulated and resets, so a second call with nothing new
 * gives null.
 */
package ncsa.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class AccumulatorOutputStreamTest {

    static String text(ArrayList chunks) {
        // Concatenates the chunks in list order and decodes them with the platform charset.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            byte[] b = (byte[]) chunks.get(i);
            all.write(b, 0, b.length);
        }
        return all.toString();
    }

    @Test
    void givesBackWhatWasWrittenInOrderAcrossBuffers() {
        AccumulatorOutputStream acc = new AccumulatorOutputStream();
        PrintStream out = new PrintStream(acc, true);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            out.print("line " + i + "\n");
            expected.append("line " + i + "\n");
        }
        ArrayList chunks = acc.getOutput();
        // About 790 bytes of lines must fill more than two chunks, so the ordering across buffers
        // is actually exercised.
        assertTrue(chunks.size() > 2);
        assertEquals(expected.toString(), text(chunks));
        assertNull(acc.getOutput());
        out.print("x");
        // Writing after a drain starts a fresh accumulation holding only the new bytes.
        assertEquals("x", text(acc.getOutput()));
    }
}
