/*
 * Decodes Base64 text read from a character source into a stream of bytes. Characters first pass
 * through a Base64FilterReader, so fillBuffer sees only alphabet characters and '='. fillBuffer
 * decodes one chunk of up to 65536 characters into the inner byte buffer, and both read methods
 * drain that buffer, refilling it only once it is empty. End of stream is reported when a refill
 * leaves the buffer still empty.
 */
package pl.com.galmelix.util.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.util.ParameterValidator;

public class Base64DecodeInputStream extends InputStream {

    // buffer sizes
    private static final int READ_BUFFER_SIZE = 65536;
    /**
     * Three bytes come from every four characters, so 65536 * 3 / 4 = 49152 bytes always holds the
     * decoded form of one full read buffer.
     */
    private static final int RESULT_BUFFER_SIZE = 49152;

    // Base 64 dictionary
    private byte mapFromB64[] = null;

    private Reader reader = null;
    private char readBuffer[] = new char[READ_BUFFER_SIZE];
    private ByteMagicBuffer resultBuffer = new ByteMagicBuffer(RESULT_BUFFER_SIZE);

    // *****************************************************************
    // *** constructors ************************************************
    // *****************************************************************
    public Base64DecodeInputStream(Reader reader) {
        super();

        ParameterValidator.assertNotNull("reader", reader);

        // Filtering drops line breaks, spaces and non-ASCII characters, which also keeps every
        // index into mapFromB64 below 128.
        this.reader = new Base64FilterReader(reader);
        mapFromB64 = Base64Helper.getMapFromB64();
    }

    // *****************************************************************
    // *** implements methods *******************************************
    // *****************************************************************
    @Override
    public void close() throws IOException {
        // do nothing
    }

    @Override
    public synchronized void mark(int readAheadLimit) {
        throw new RuntimeException("Method not implemented.");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if (resultBuffer.getDataSize() == 0) {
            fillBuffer();

            if (resultBuffer.getDataSize() == 0) {
                return -1;
            }
        }

        // return the byte as an unsigned value so that 0xFF is not taken for end of stream
        return resultBuffer.read() & 0xff;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int count = 0;

        for (int i = 0; i < len; i++) {
            if (resultBuffer.getDataSize() == 0) {
                fillBuffer();

                if (resultBuffer.getDataSize() == 0) {
                    // Once input ends, a short count is returned; -1 comes back only when nothing
                    // at all was copied in this call.
                    return (count == 0) ? -1 : count;
                }
            }

            bytes[off + i] = (byte) resultBuffer.read();
            count++;
        }

        return count;
    }

    @Override
    public synchronized void reset() throws IOException {
        reader.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        throw new RuntimeException("Method not implemented.");
    }

    // *****************************************************************
    // *** private methods **********************************************
    // *****************************************************************
    private void fillBuffer() throws IOException {
        int dataLen = 0;

        // When the reader returns 0 or -1, nothing is changed, so the buffer stays empty and
        // callers report end of stream.
        if ((dataLen = reader.read(readBuffer)) > 0) {
            // Padding is stripped so that the byte count can be derived from the remaining
            // characters alone.
            while ((dataLen > 0) && (readBuffer[dataLen - 1] == '=')) {
                dataLen--;
            }

            // calculate maximum result length
            int maxLen = (dataLen * 3) / 4;

            int dataIdx = 0;
            int resultIdx = 0;

            while (dataIdx < dataLen) {
                int c0 = readBuffer[dataIdx++];
                int c1 = readBuffer[dataIdx++];
                // A missing character is replaced by 'A', whose value is 0, so it adds only zero
                // bits that the maxLen checks then drop.
                int c2 = dataIdx < dataLen ? readBuffer[dataIdx++] : 'A';
                int c3 = dataIdx < dataLen ? readBuffer[dataIdx++] : 'A';

                int b0 = mapFromB64[c0];
                int b1 = mapFromB64[c1];
                int b2 = mapFromB64[c2];
                int b3 = mapFromB64[c3];

                // r0 takes all 6 bits of b0 and the top 2 of b1, r1 the low 4 of b1 and the top 4
                // of b2, and r2 the low 2 of b2 and all of b3.
                int r0 = (b0 << 2) | (b1 >>> 4);
                int r1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
                int r2 = ((b2 & 3) << 6) | b3;

                resultBuffer.buffer[resultIdx++] = (byte) r0;

                // In the 4-byte example, the second group writes r0 at index 3 and then skips r1
                // and r2, because resultIdx has reached maxLen.
                if (resultIdx < maxLen) {
                    resultBuffer.buffer[resultIdx++] = (byte) r1;
                }
                if (resultIdx < maxLen) {
                    resultBuffer.buffer[resultIdx++] = (byte) r2;
                }
            }

            resultBuffer.beginIndex = 0;
            // endIndex is inclusive, and an empty decode leaves it at -1, which getDataSize treats
            // as empty.
            resultBuffer.endIndex = resultIdx - 1;
        }
    }

    /**
     * Read cursor over a fixed array in which the bytes from beginIndex to endIndex inclusive are
     * unread; fillBuffer writes the array and both indexes directly.
     */
    private class ByteMagicBuffer {

        private byte buffer[] = null;
        private int beginIndex = 0;
        private int endIndex = -1;

        public ByteMagicBuffer(int bufferSize) {
            buffer = new byte[bufferSize];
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
