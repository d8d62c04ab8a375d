/*
 * Writes PEM text in four parts: a BEGIN line with the type, optional "key: value" header lines
 * closed by a blank line, the Base64 content wrapped at 64 characters, and an END line. All output
 * goes through the BufferedWriter, so callers must flush or close it before the text reaches the
 * wrapped Writer.
 */
package org.belratro;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.bouncycastle.util.encoders.Base64;

public final class PemWriter extends BufferedWriter {
    private char[] buffer = new char[64];
    /**
     * Length of the platform line separator, set to 2 when the system property is missing.
     */
    private final int lineSeparatorLength;

    public PemWriter(Writer out) {
        super(out);
        String separator = System.getProperty("line.separator");
        if (separator != null) {
            this.lineSeparatorLength =  separator.length();
        } else {
            lineSeparatorLength = 2;
        }
    }

    public final void writeObject(PemConvertible o) throws IOException {
        PemObject obj = o.toPemObject();

        write("-----BEGIN " + obj.type + "-----");
        newLine();
        if (!obj.headers.isEmpty()) {
            for (Iterator it = obj.headers.iterator(); it.hasNext();) {
                // Each header entry must be a StringPair; any other element fails this cast with
                // ClassCastException.
                StringPair hdr = (StringPair) it.next();

                write(hdr.key);
                write(": ");
                write(hdr.value);
                newLine();
            }
            // This blank line separates the headers from the Base64 body and is written only when
            // headers exist.
            newLine();
        }

        writeEncoded(obj.content);
        write("-----END " + obj.type + "-----");
        newLine();
    }

    // Writes the encoded content in lines of at most buffer.length characters.
    private void writeEncoded(byte[] bytes) throws IOException {
        bytes = Base64.encode(bytes);

        // For 100 encoded bytes, passes start at 0 and 64 and write lines of 64 and 36 characters.
        // Empty content writes no body line at all.
        for (int i = 0; i < bytes.length; i += buffer.length) {
            int index = 0;

            while (index != buffer.length) {
                if ((i + index) >= bytes.length) {
                    break;
                }
                // Base64 output is ASCII, so casting each byte to char keeps the value.
                buffer[index] = (char) bytes[i + index];
                index++;
            }
            write(buffer, 0, index);
            newLine();
        }
    }
}
