/*
 * Static Base64 utilities built around one lazily created pair of lookup tables. Byte arrays and
 * strings are encoded and decoded in memory with strict checks. The stream methods delegate to
 * Base64EncodeReader and Base64DecodeInputStream, which get the same tables through the package
 * getters. encodeObject and decodeObject add Java serialization on top of the in-memory encode and
 * decode.
 */
package pl.com.galmelix.util.base64;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import pl.com.galmelix.util.ParameterValidator;

public class Base64Helper {

    // buffer size for encoding and decoding
    static final int ENCODE_BUFFER_SIZE = 262144;
    static final int DECODE_BUFFER_SIZE = 2097152;

    // Base 64 dictionary
    private static char mapToB64[] = null;
    /**
     * Reverse table indexed by ASCII code, with -1 for every character outside the alphabet, '='
     * included.
     */
    private static byte mapFromB64[] = null;

    private Base64Helper() {
    }

    // *****************************************************************
    // *** static private methods ***************************************
    // *****************************************************************
    private static synchronized void initMaps() {
        // After the first call, the null check makes later calls return at once, and the lock
        // keeps two threads from building the tables at the same time.
        if (mapToB64 == null) {
            mapToB64 = new char[64];

            int idx = 0;

            // Standard alphabet order: A to Z take values 0 to 25, a to z take 26 to 51, the
            // digits take 52 to 61, then '+' is 62 and '/' is 63.
            for (int i = 'A'; i <= 'Z'; i++) {
                mapToB64[idx++] = (char) i;
            }
            for (int i = 'a'; i <= 'z'; i++) {
                mapToB64[idx++] = (char) i;
            }
            for (int i = '0'; i <= '9'; i++) {
                mapToB64[idx++] = (char) i;
            }

            mapToB64[idx++] = '+';
            mapToB64[idx++] = '/';

            mapFromB64 = new byte[128];

            for (int i = 0; i < mapFromB64.length; i++) {
                mapFromB64[i] = -1;
            }

            for (int i = 0; i < 64; i++) {
                // Inverts the forward table; e.g. 'a' (code 97) maps back to 26.
                mapFromB64[mapToB64[i]] = (byte) i;
            }
        }
    }

    // *****************************************************************
    // *** static package methods ***************************************
    // *****************************************************************
    static char[] getMapToB64() {
        initMaps();

        // Returns the shared array itself, so a write to it would change every encoder and decoder
        // that uses these tables.
        return mapToB64;
    }

    static byte[] getMapFromB64() {
        initMaps();

        return mapFromB64;
    }

    // *****************************************************************
    // *** static public methods ****************************************
    // *****************************************************************
    public static String encode(byte bytesToEncode[]) {
        // validate arguments
        ParameterValidator.assertNotNull("value", bytesToEncode);

        initMaps();

        // calculate maximum result length
        int maxLen = ((bytesToEncode.length * 4) + 2) / 3;

        // allocate result buffer
        char result[] = new char[((bytesToEncode.length + 2) / 3) * 4];
        // The padded length is always a multiple of 4, and an empty array yields an empty string.
        int resultIdx = 0;

        // encode to Base 64 the input binary data
        int dataIdx = 0;

        while (dataIdx < bytesToEncode.length) {
            int b0 = bytesToEncode[dataIdx++] & 0xff;
            // Missing bytes in the last group count as 0, and padding then replaces any characters
            // built only from them.
            int b1 = dataIdx < bytesToEncode.length ? bytesToEncode[dataIdx++] & 0xff : 0;
            int b2 = dataIdx < bytesToEncode.length ? bytesToEncode[dataIdx++] & 0xff : 0;

            int c0 = b0 >>> 2;
            int c1 = ((b0 & 3) << 4) | (b1 >>> 4);
            int c2 = ((b1 & 0x0f) << 2) | (b2 >>> 6);
            int c3 = b2 & 0x3f;

            result[resultIdx++] = mapToB64[c0];
            result[resultIdx++] = mapToB64[c1];
            result[resultIdx] = resultIdx < maxLen ? mapToB64[c2] : '=';
            resultIdx++;
            result[resultIdx] = resultIdx < maxLen ? mapToB64[c3] : '=';
            resultIdx++;
        }

        // prepare and return result
        return new String(result);
    }

    public static void encode(InputStream inputStream, OutputStream outputStream) throws IOException {
        // validate arguments
        ParameterValidator.assertNotNull("in", inputStream);
        ParameterValidator.assertNotNull("out", outputStream);

        initMaps();

        Base64EncodeReader reader = new Base64EncodeReader(inputStream);
        // Characters are written with the platform default charset; the writer is flushed at the
        // end, but neither stream is closed.
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream));

        char buffer[] = new char[ENCODE_BUFFER_SIZE];
        int charsRead = 0;

        // Because the buffer is never empty, read returns 0 only at end of input and otherwise
        // returns a positive count or -1.
        while ((charsRead = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, charsRead);
        }

        writer.flush();
    }

    public static byte[] decode(String value) {
        // validate arguments
        ParameterValidator.assertNotNull("value", value);

        return decode(value.toCharArray());
    }

    public static byte[] decode(char charArray[]) {
        // validate arguments
        ParameterValidator.assertNotNull("charArray", charArray);

        initMaps();

        // input data length
        int dataLen = charArray.length;

        // check if length is multiple of 4
        if ((dataLen % 4) != 0) {
            // No filtering happens here, so line breaks or spaces in the input fail either this
            // check or the character checks below.
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        // remove trailing '=' characters
        while ((dataLen > 0) && (charArray[dataLen - 1] == '=')) {
            // E.g. "QQ==" leaves 2 characters, so resultLen is 2 * 3 / 4 = 1.
            dataLen--;
        }

        // calculate result length
        int resultLen = (dataLen * 3) / 4;

        // allocate result buffer
        byte result[] = new byte[resultLen];
        int resultIdx = 0;

        // decode from Base 64 the input String
        int dataIdx = 0;

        while (dataIdx < dataLen) {
            int c0 = charArray[dataIdx++];
            int c1 = charArray[dataIdx++];
            // Filler 'A' has value 0 and adds only zero bits, which the resultLen checks drop.
            int c2 = dataIdx < dataLen ? charArray[dataIdx++] : 'A';
            int c3 = dataIdx < dataLen ? charArray[dataIdx++] : 'A';

            // check if all characters are in ASCII range
            if ((c0 > 127) || (c1 > 127) || (c2 > 127) || (c3 > 127)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int b0 = mapFromB64[c0];
            int b1 = mapFromB64[c1];
            int b2 = mapFromB64[c2];
            int b3 = mapFromB64[c3];

            // Rejects every character outside the alphabet, including an '=' that appears before
            // the trailing padding.
            if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int r0 = (b0 << 2) | (b1 >>> 4);
            int r1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int r2 = ((b2 & 3) << 6) | b3;

            result[resultIdx++] = (byte) r0;

            // For "QQ==", only r0 is written, because resultIdx has already reached resultLen 1.
            if (resultIdx < resultLen) {
                result[resultIdx++] = (byte) r1;
            }
            if (resultIdx < resultLen) {
                result[resultIdx++] = (byte) r2;
            }
        }

        return result;
    }

    public static void decode(InputStream inputStream, OutputStream outputStream) throws IOException {
        // validate arguments
        ParameterValidator.assertNotNull("in", inputStream);
        ParameterValidator.assertNotNull("out", outputStream);

        initMaps();

        OutputStream out = null;

        // An existing BufferedOutputStream is used as is rather than wrapped a second time.
        if (outputStream instanceof BufferedOutputStream) {
            out = outputStream;
        } else {
            out = new BufferedOutputStream(outputStream);
        }

        // Bytes become characters through the default charset and then pass through
        // Base64FilterReader, so unlike decode(char[]) this path tolerates line breaks and other
        // characters between groups.
        Base64DecodeInputStream decodingStream = new Base64DecodeInputStream(new InputStreamReader(inputStream));

        byte buffer[] = new byte[DECODE_BUFFER_SIZE];
        int bytesRead = 0;

        while ((bytesRead = decodingStream.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }

        // Only flushed; neither the caller's streams nor the added buffer are closed.
        out.flush();
    }

    public static String encodeObject(Object value) throws IOException {
        // validate arguments
        ParameterValidator.assertNotNull("value", value);

        // serialize object to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Uses Java serialization, so writeObject throws NotSerializableException when the object
        // graph holds a class that is not Serializable.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(value);
        oos.flush();
        // Closing the stream ensures all serialized data has reached baos before toByteArray is
        // called.
        oos.close();

        // encode Base 64 serialized object
        return encode(baos.toByteArray());
    }

    public static Object decodeObject(String value) throws IOException, ClassNotFoundException {
        // validate arguments
        ParameterValidator.assertNotNull("value", value);

        // decode string to byte array
        byte data[] = decode(value);

        // de-serialize object from byte array
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);

        try {
            // Reverses encodeObject; malformed Base64 fails in decode with
            // IllegalArgumentException, and an unknown class fails with ClassNotFoundException.
            return ois.readObject();
        } finally {
            if (ois != null) {
                // Closing the object stream also closes the underlying byte array stream.
                ois.close();
            }
        }
    }
}
