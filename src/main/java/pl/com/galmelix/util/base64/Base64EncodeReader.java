/*
 * Encodes bytes read from an InputStream into Base64 characters and serves them through the Reader
 * interface. fillBuffer reads a chunk of up to 49152 bytes and keeps reading until the count is a
 * multiple of three or input ends. It then encodes the chunk into the character buffer, which read
 * drains and refills whenever it is empty. Every chunk except the last is a multiple of three
 * bytes, so '=' padding can appear only at the very end of the output.
 */
package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.util.ParameterValidator;

public class Base64EncodeReader extends Reader {

    // buffer sizes
    private static final int READ_BUFFER_SIZE = 49152;
    /**
     * 49152 bytes * 4 / 3 = 65536 characters, exactly the encoded size of one full read buffer.
     */
    private static final int RESULT_BUFFER_SIZE = 65536;

    // Base 64 dictionary
    private char mapToB64[] = null;

    private InputStream input = null;
    private byte readBuffer[] = new byte[READ_BUFFER_SIZE];
    private CharMagicBuffer resultBuffer = new CharMagicBuffer(RESULT_BUFFER_SIZE);

    // *****************************************************************
    // *** constructors ************************************************
    // *****************************************************************
    public Base64EncodeReader(InputStream inputStream) {
        super();

        ParameterValidator.assertNotNull("inputStream", inputStream);

        this.input = inputStream;
        mapToB64 = Base64Helper.getMapToB64();
    }

    // *****************************************************************
    // *** implements methods *******************************************
    // *****************************************************************
    @Override
    public void close() throws IOException {
        // Closing this reader also closes the wrapped input stream.
        input.close();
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
        if (resultBuffer.getDataSize() > 0) {
            return true;
        }

        // Refilling may block on the input stream until data or end of stream arrives.
        fillBuffer();

        if (resultBuffer.getDataSize() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int count = 0;

        for (int i = 0; i < len; i++) {
            if (resultBuffer.getDataSize() == 0) {
                fillBuffer();

                if (resultBuffer.getDataSize() == 0) {
                    // A short count is returned once input ends, and -1 only when no character was
                    // copied in this call.
                    return (count == 0) ? -1 : count;
                }
            }

            cbuf[off + i] = (char) resultBuffer.read();
            count++;
        }

        return count;
    }

    @Override
    public void reset() throws IOException {
        input.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        throw new RuntimeException("Method not implemented.");
    }

    // *****************************************************************
    // *** private methods **********************************************
    // *****************************************************************
    private void fillBuffer() throws IOException {
        int dataLen = input.read(readBuffer);
        int n;

        // Without this loop, a 4-byte chunk in the middle of the stream would end in "==" padding.
        // READ_BUFFER_SIZE is a multiple of three, so a full buffer ends the loop before a
        // zero-length read could be asked for.
        while (dataLen > 0 && dataLen % 3 != 0
                && (n = input.read(readBuffer, dataLen, READ_BUFFER_SIZE - dataLen)) > 0) {
            dataLen += n;
        }

        if (dataLen > 0) {
            // Number of unpadded characters, rounded up; e.g. 4 bytes give (16 + 2) / 3 = 6.
            int maxLen = ((dataLen * 4) + 2) / 3;

            int resultIdx = 0;
            int dataIdx = 0;

            while (dataIdx < dataLen) {
                int b0 = readBuffer[dataIdx++] & 0xff;
                // Missing bytes count as 0, so the last partial group still yields its leading
                // characters.
                int b1 = dataIdx < dataLen ? readBuffer[dataIdx++] & 0xff : 0;
                int b2 = dataIdx < dataLen ? readBuffer[dataIdx++] & 0xff : 0;
                int c0 = b0 >>> 2;
                int c1 = ((b0 & 3) << 4) | (b1 >>> 4);
                int c2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
                int c3 = b2 & 0x3f;

                resultBuffer.buffer[resultIdx++] = mapToB64[c0];
                resultBuffer.buffer[resultIdx++] = mapToB64[c1];
                // With 4 bytes and maxLen 6, the second group writes two real characters and then
                // '=' at indexes 6 and 7, giving 8 characters in all.
                resultBuffer.buffer[resultIdx] = resultIdx < maxLen ? mapToB64[c2] : '=';
                resultIdx++;
                resultBuffer.buffer[resultIdx] = resultIdx < maxLen ? mapToB64[c3] : '=';
                resultIdx++;
            }

            resultBuffer.beginIndex = 0;
            // endIndex is inclusive; the buffer stays empty unless at least one byte was read.
            resultBuffer.endIndex = resultIdx - 1;
        }
    }

    /**
     * Read cursor over a fixed array in which the characters from beginIndex to endIndex inclusive
     * are unread; fillBuffer sets the array and both indexes directly.
     */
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
