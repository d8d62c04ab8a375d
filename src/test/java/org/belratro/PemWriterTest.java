/*
 * Checks PemWriter's framing: BEGIN and END lines named by the PemObject type, Base64 lines of at
 * most 64 characters, and only the two markers for empty content.
 */
package org.belratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Base64;

import org.junit.Test;

public class PemWriterTest {
    private static String[] write(byte[] content) throws Exception {
        StringWriter out = new StringWriter();
        PemWriter writer = new PemWriter(out);
        writer.writeObject(new PemObject("TEST", content));
        writer.flush();
        // Splitting on the platform separator means the assertions hold only if the writer ends
        // lines with it.
        return out.toString().split(System.lineSeparator());
    }

    @Test
    public void writesBase64InLinesOfAtMost64() throws Exception {
        byte[] content = new byte[75];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        String[] lines = write(content);
        assertEquals(4, lines.length);
        assertEquals("-----BEGIN TEST-----", lines[0]);
        // 75 bytes give 100 Base64 characters, 4 per 3 bytes with no padding, so 64 fill the first
        // line and 36 the second.
        assertEquals(64, lines[1].length());
        assertEquals(36, lines[2].length());
        assertEquals("-----END TEST-----", lines[3]);
        assertArrayEquals(content, Base64.getDecoder().decode(lines[1] + lines[2]));

        assertArrayEquals(new String[] {"-----BEGIN TEST-----", "-----END TEST-----"}, write(new byte[0]));
    }
}
