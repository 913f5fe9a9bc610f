/*
 * Narrows a character stream down to the Base64 alphabet and '=', dropping every other character,
 * such as line breaks. read refills an internal chunk from the wrapped reader whenever it runs
 * dry. Accepted characters are copied straight into the caller's array until the request is met or
 * input ends.
 */
package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import pl.com.galmelix.util.ParameterValidator;

public class Base64FilterReader extends Reader {

    // Base 64 dictionary
    private byte mapFromB64[] = null;

    private Reader reader = null;
    /**
     * Holds one chunk from the wrapped reader; the indexes mark the part that has not yet been
     * filtered.
     */
    private CharMagicBuffer readBuffer = new CharMagicBuffer(49152);

    // *****************************************************************
    // *** constructors ************************************************
    // *****************************************************************
    public Base64FilterReader(InputStream inputStream) {
        super();

        // validate arguments
        ParameterValidator.assertNotNull("inputStream", inputStream);

        // InputStreamReader turns bytes into characters using the platform default charset.
        this.reader = new InputStreamReader(inputStream);
        this.mapFromB64 = Base64Helper.getMapFromB64();
    }

    public Base64FilterReader(Reader reader) {
        super();

        // validate arguments
        ParameterValidator.assertNotNull("reader", reader);

        this.reader = reader;
        this.mapFromB64 = Base64Helper.getMapFromB64();
    }

    // *****************************************************************
    // *** private methods **********************************************
    // *****************************************************************
    private boolean accept(int c) {
        // Anything outside 0 to 127 is rejected before the 128-entry table is indexed, which also
        // covers the -1 that an empty buffer returns.
        if ((c < 0) || (c > 127)) {
            return false;
        } else {
            // '=' has no value in the table, so it is let through explicitly to keep padding for
            // the decoder.
            if ((mapFromB64[c] < 0) && (c != '=')) {
                return false;
            } else {
                return true;
            }
        }
    }

    // *****************************************************************
    // *** implements methods *******************************************
    // *****************************************************************
    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        throw new RuntimeException("Method not implemented.");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public boolean ready() throws IOException {
        return reader.ready();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int i = 0;

        // Refilling continues until len accepted characters are copied, so a single call can
        // consume several chunks when most of the input is filtered out.
        while (i < len) {
            // if buffer is empty read new bytes
            if (readBuffer.getDataSize() <= 0) {
                int dataSize = reader.read(readBuffer.buffer);
                readBuffer.beginIndex = 0;
                // A result of 0 or -1 leaves endIndex negative, which getDataSize counts as empty.
                readBuffer.endIndex = dataSize - 1;

                if (dataSize <= 0) {
                    // -1 is returned only when the source has ended and nothing was copied; a
                    // zero-length read or a partly filled request returns the count so far.
                    if ((dataSize < 0) && (i == 0)) {
                        return -1;
                    }
                    break;
                }
            }

            // write filtered characters directly to destination buffer
            while (i < len) {
                // The inner loop ends when len is reached or the chunk is drained; in the second
                // case the outer loop refills it.
                if (readBuffer.getDataSize() > 0) {
                    int c = readBuffer.read();

                    if (accept(c)) {
                        cbuf[off + i] = (char) c;
                        i++;
                    }
                } else {
                    break;
                }
            }
        }

        return i;
    }

    private class CharMagicBuffer {

        private char buffer[] = null;
        private int beginIndex = 0;
        private int endIndex = -1;

        public CharMagicBuffer(int bufferSize) {
            buffer = new char[bufferSize];
        }

        public int getDataSize() {
            return (endIndex < 0) ? 0 : (endIndex - beginIndex + 1);
        }

        public int read() {
            int result = -1;

            if (beginIndex <= endIndex) {
                result = buffer[beginIndex];
                beginIndex++;
            }

            return result;
        }
    }
}
