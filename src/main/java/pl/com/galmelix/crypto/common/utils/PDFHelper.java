/*
 * Wraps a PdfReader over a PDF held in memory or read from a file, and serves two flows. For
 * verification, a signature is found by field name or by a numeric index counted from the last
 * name. Its /ByteRange is read, and the bytes it covers are fed into a MessageDigest or a
 * Signature; an in-memory copy is used directly, while a file is read in 2,000,000-byte chunks.
 * For signing, openSignatureField writes an appended revision to a temporary file and returns the
 * bytes to sign, then closeSignatureField puts the caller's signature into the reserved /Contents.
 * The appearance and temp file stay in fields between those two calls, and close deletes the file.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.tasks.padesserialsignature.PDFDescription;

public class PDFHelper {
    private PdfReader pdfReader;
    /**
     * Non-null only when the whole PDF is held in memory; both update methods branch on this to
     * choose between slicing the array and reading the file.
     */
    private byte[] internalPdfData = null;
    private String internalFilePath = null;
    /**
     * Overwritten by every signature lookup, so it always reflects the most recent call rather
     * than a cached list.
     */
    private ArrayList signatureNames;
    private static final int CHUNK_SIZE = 2000000;
    /**
     * Size in raw bytes of the signature slot; it becomes twice as many hex characters in the
     * file.
     */
    private static final int Signature_SIZE = 8192;

    /**
     * The reader parses the given array, and the update methods later slice the same array by byte
     * range.
     */
    public PDFHelper(byte[] data) throws IOException {
        internalPdfData = data;
        pdfReader = new PdfReader(internalPdfData);
        internalFilePath = null;
    }

    public PDFHelper(URI uri) throws IOException, TransportException {
        InputData input = new InputData(uri);
        // Server-stored content is read fully into memory, while any other URI is opened by its
        // path as a local random-access file.
        if (input.isServerStorage()) {
            internalPdfData = DataReader.readData(uri);
            pdfReader = new PdfReader(internalPdfData);
            internalFilePath = null;
        } else {
            pdfReader = new PdfReader(new RandomAccessFileOrArray(uri.getPath()), null);
            internalFilePath = uri.getPath();
        }
    }

    /**
     * File-backed, so internalPdfData stays null and byte ranges are later read from disk in
     * chunks.
     */
    public PDFHelper(String fileName) throws IOException {
        internalFilePath = fileName;
        pdfReader = new PdfReader(new RandomAccessFileOrArray(internalFilePath), null);
    }

    /**
     * Returns the signature dictionary for a field name, or for a numeric index when no field has
     * that name; returns null for a name that matches nothing and is not a number.
     */
    public PdfDictionary getSignatureDictionary(String name) {
        int revision = -1;
        try {
            revision = Integer.parseInt(name);
        } catch (NumberFormatException nfe) {
            revision = -1;
        }

        AcroFields acroFields = pdfReader.getAcroFields();
        signatureNames = acroFields.getSignatureNames();
        String sigName = null;

        for (int k = 0; k < signatureNames.size(); ++k) {
            String sigName2 = (String) signatureNames.get(k);
            // The match ignores case, and a field whose name happens to be numeric is found here
            // before the name is ever treated as an index.
            if (sigName2.toLowerCase().equalsIgnoreCase(name)) {
                sigName = sigName2;
                return acroFields.getSignatureDictionary(sigName);
            }
        }
        if (sigName == null) {
            if (revision == -1) {
                return null;
            }
            // a numeric name is an index into the signature names in reverse order
            ArrayList out = new ArrayList();
            for (int k = signatureNames.size() - 1; k >= 0; --k) {
                out.add((String) signatureNames.get(k));
            }
            // With names [A, B, C], "0" selects C and "2" selects A; an index outside the list
            // makes ArrayList.get throw IndexOutOfBoundsException.
            sigName = (String) out.get(revision);
            return acroFields.getSignatureDictionary(sigName);
        }
        return null;
    }

    /**
     * Resolves the signature exactly as getSignatureDictionary does and returns a stream over the
     * document revision that signature covers.
     */
    public InputStream extractRevision(String name) throws IOException {
        int revision = -1;
        try {
            revision = Integer.parseInt(name);
        } catch (NumberFormatException nfe) {
            revision = -1;
        }
        try {
            AcroFields acroFields = pdfReader.getAcroFields();
            signatureNames = acroFields.getSignatureNames();
            String sigName = null;
            for (int k = 0; k < signatureNames.size(); ++k) {
                String sigName2 = (String) signatureNames.get(k);
                if (sigName2.toLowerCase().equalsIgnoreCase(name)) {
                    sigName = sigName2;
                    acroFields.getSignatureDictionary(sigName);
                    return acroFields.extractRevision(sigName);
                }
            }
            if (sigName == null) {
                if (revision == -1) {
                    return null;
                }
                ArrayList out = new ArrayList();
                for (int k = signatureNames.size() - 1; k >= 0; --k) {
                    out.add((String) signatureNames.get(k));
                }
                sigName = (String) out.get(revision);
                acroFields.getSignatureDictionary(sigName);
                return acroFields.extractRevision(sigName);
            }
            return null;
        } catch (IOException e) {
            // The IOException is printed and then rethrown unchanged, so callers still see it.
            e.printStackTrace();
            throw e;
        }
    }

    public ArrayList getSignatureNames() {
        return pdfReader.getAcroFields().getSignatureNames();
    }

    /**
     * Returns the raw bytes of the /Contents string for the named field, which carry the PKCS#7
     * signature.
     */
    public byte[] getPKCS7Bytes(String sigName) {
        String name = sigName;
        AcroFields af = pdfReader.getAcroFields();
        PdfDictionary v = af.getSignatureDictionary(name);
        PdfString contents = v.getAsString(PdfName.CONTENTS);
        return contents.getOriginalBytes();
    }

    /**
     * Decodes /Contents as a PKCS#7 ContentInfo and returns the octet string embedded in its
     * SignedData; any failure, including a missing embedded content, yields null.
     */
    public byte[] getRSAData(PdfDictionary pdfDictionary) {
        try {
            PdfString contents = pdfDictionary.getAsString(PdfName.CONTENTS);
            ContentInfo ci = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),
                    contents.getOriginalBytes());
            SignedData sd = (SignedData) ci.getInterpretedContent();
            OCTET_STRING os = (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
            byte[] signatureData = os.toByteArray();
            return signatureData;
        } catch (Exception e) {
            return null;
        }
    }

    // Feeds both signed byte ranges of the document into the digest, reading a file in chunks
    public void updateDigest(MessageDigest digest, PdfDictionary pdfDictionary) {
        // After getByteRanges this holds [offset1, length1, offset2, length2]: the signed bytes
        // before and after the /Contents value.
        int pdfData[] = null;
        RandomAccessFileOrArray raf = pdfReader.getSafeFile();
        try {
            MessageDigestUpdaterOutputStream mgdout = new MessageDigestUpdaterOutputStream(digest);
            // A dictionary without /ByteRange yields null, and nothing is fed into the digest.
            pdfData = getByteRanges(pdfDictionary);
            if (pdfData != null) {
                int offset1 = pdfData[0];
                int length1 = pdfData[1];
                int offset2 = pdfData[2];
                int length2 = pdfData[3];

                if (internalPdfData == null) {
                    // For length1 = 4,500,000 this gives 2 full chunks at offset1 and offset1 +
                    // 2,000,000, then a 500,000-byte remainder at offset1 + 4,000,000.
                    int blockCount = length1 / CHUNK_SIZE;

                    int remainder = length1 % CHUNK_SIZE;

                    byte b[] = new byte[CHUNK_SIZE];

                    int readedBytesCount = 0;
                    // The safe file must be reopened before seeking; the finally block closes it
                    // again.
                    raf.reOpen();
                    for (int i = 0; i < blockCount; i++) {
                        raf.seek(offset1 + i * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, CHUNK_SIZE);
                        mgdout.write(b);
                    }

                    if (remainder != 0) {
                        b = new byte[CHUNK_SIZE];
                        raf.seek(offset1 + blockCount * CHUNK_SIZE);
                        readedBytesCount = raf.read(b, 0, remainder);
                        mgdout.write(b, 0, remainder);
                    }

                    // The second range is chunked the same way from offset2, reusing the buffer.
                    blockCount = length2 / (CHUNK_SIZE);
                    remainder = length2 % CHUNK_SIZE;
                    readedBytesCount = 0;
                    for (int i = 0; i < blockCount; i++) {
                        raf.seek(offset2 + i * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, (CHUNK_SIZE));
                        mgdout.write(b);
                    }

                    if (remainder != 0) {
                        b = new byte[CHUNK_SIZE];
                        raf.seek(offset2 + blockCount * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, remainder);
                        mgdout.write(b, 0, readedBytesCount);
                    }
                    return;
                }

                // In-memory case: both ranges are passed straight from the array, with no
                // chunking.
                mgdout.write(internalPdfData, offset1, length1);
                mgdout.write(internalPdfData, offset2, length2);
            }
        } catch (Exception al) {
            // Read and digest errors surface unchecked, so callers need no checked exception
            // handling.
            throw new RuntimeException(al);
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
            }
        }
    }

    // Feeds both signed byte ranges of the document into the signature, reading a file in chunks
    public void updateSignatureToVerify(Signature sgnt, PdfDictionary pdfDictionary) {
        // Same byte-range walk as updateDigest, but the bytes go into a Signature already
        // initialised for verification, whose verify call must follow.
        int pdfData[] = null;
        RandomAccessFileOrArray raf = pdfReader.getSafeFile();
        try {
            pdfData = getByteRanges(pdfDictionary);
            if (pdfData != null) {
                int offset1 = pdfData[0];
                int length1 = pdfData[1];
                int offset2 = pdfData[2];
                int length2 = pdfData[3];

                if (internalPdfData == null) {
                    int blockCount = length1 / CHUNK_SIZE;

                    int remainder = length1 % CHUNK_SIZE;

                    byte b[] = new byte[CHUNK_SIZE];

                    int readedBytesCount = 0;
                    raf.reOpen();
                    for (int i = 0; i < blockCount; i++) {
                        raf.seek(offset1 + i * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, CHUNK_SIZE);
                        sgnt.update(b);
                    }

                    if (remainder != 0) {
                        raf.seek(offset1 + blockCount * CHUNK_SIZE);
                        readedBytesCount = raf.read(b, 0, remainder);
                        sgnt.update(b, 0, readedBytesCount);
                    }

                    blockCount = length2 / (CHUNK_SIZE);
                    remainder = length2 % CHUNK_SIZE;
                    readedBytesCount = 0;
                    for (int i = 0; i < blockCount; i++) {
                        raf.seek(offset2 + i * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, (CHUNK_SIZE));
                        sgnt.update(b);
                    }

                    if (remainder != 0) {
                        raf.seek(offset2 + blockCount * (CHUNK_SIZE));
                        readedBytesCount = raf.read(b, 0, remainder);
                        sgnt.update(b, 0, readedBytesCount);
                    }
                    return;
                }

                sgnt.update(internalPdfData, offset1, length1);
                sgnt.update(internalPdfData, offset2, length2);
            }
        } catch (Exception al) {
            throw new RuntimeException(al);
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies /ByteRange into an int array in document order; returns null when the key is absent.
     */
    public int[] getByteRanges(PdfDictionary pdfDictionary) {
        int[] pdfData = null;
        PdfArray pdfArray = pdfDictionary.getAsArray(PdfName.BYTERANGE);
        if (pdfArray != null) {
            pdfData = new int[pdfArray.size()];
            for (int i = 0; i < pdfArray.size(); ++i) {
                int pdfDataVal = pdfArray.getAsNumber(i).intValue();
                pdfData[i] = pdfDataVal;
            }
            return pdfData;
        }
        return pdfData;
    }

    /**
     * Deletes the signed temp file, so the File returned by closeSignatureField must be used
     * before this is called.
     */
    public void close() {
        if (pdfReader != null)
            pdfReader.close();
        if (signedPDFFile != null)
            signedPDFFile.delete();
    }

    /**
     * Set by openSignatureField and required by closeSignatureField; it links the two halves of
     * one signing operation.
     */
    private PdfSignatureAppearance sap = null;

    private File signedPDFFile = null;

    /**
     * First half of signing: the caller must sign the returned range stream and pass the result to
     * closeSignatureField on this same instance.
     */
    public InputStream openSignatureField(String signatureName, PDFDescription pdfDescription) throws IOException, DocumentException {
        signedPDFFile = File.createTempFile("kir", "_TEMP", new File(System.getProperty("java.io.tmpdir")));
        // The final argument selects append mode, so the new signature goes into an incremental
        // revision and earlier revisions are kept.
        PdfStamper stp = PdfStamper.createSignature(pdfReader, null, '\0', signedPDFFile, true);
        if (pdfDescription != null) {
            HashMap moreInfo = pdfReader.getInfo();
            // Empty strings leave the existing Info entry untouched; only non-empty values replace
            // Author, Subject or Title.
            if (!"".equals(pdfDescription.getAuthor())) moreInfo.put("Author", pdfDescription.getAuthor());

            if (!"".equals(pdfDescription.getSubject())) moreInfo.put("Subject", pdfDescription.getSubject());

            if (!"".equals(pdfDescription.getTitle())) moreInfo.put("Title", pdfDescription.getTitle());

            stp.setMoreInfo(moreInfo);
        }
        sap = stp.getSignatureAppearance();
        sap.setSignDate(new GregorianCalendar());

        // A detached PKCS#7 dictionary signed by the current time and carrying the given name.
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);

        dic.setDate(new PdfDate(sap.getSignDate()));
        dic.setName(signatureName);
        sap.setCryptoDictionary(dic);

        // space reserved for the hex encoded signature plus its delimiters
        HashMap exc = new HashMap();
        exc.put(PdfName.CONTENTS, new Integer(Signature_SIZE * 2 + 2));
        // With 8192 bytes this reserves 16,386 characters for /Contents and fixes the byte ranges
        // around it.
        sap.preClose(exc);

        // Streams every byte of the prepared file except the reserved /Contents, which is exactly
        // what gets signed.
        return sap.getRangeStream();
    }

    public File closeSignatureField(byte[] signedBytes) throws DocumentException, IOException {
        if (sap == null) throw new IOException("SignatureField not opened");
        PdfDictionary dic2 = new PdfDictionary();
        // A signature of exactly 8192 bytes is accepted; one byte more is rejected before anything
        // is written.
        if (Signature_SIZE < signedBytes.length) throw new IOException("Not enough space in signature dictionary");
        // Zero-padding to the full 8192 bytes makes the hex string fill the reserved space
        // exactly.
        byte[] paddedSig = new byte[Signature_SIZE];
        System.arraycopy(signedBytes, 0, paddedSig, 0, signedBytes.length);
        dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
        // Writes /Contents into the reserved gap and finishes the temp file, which is then
        // returned.
        sap.close(dic2);
        return signedPDFFile;
    }

    /**
     * Demo that lists each signature, writes its revision to a separate file and verifies it.
     */
    public static void main(String args[]) throws Exception {
        PdfPKCS7.loadCacertsKeyStore();
        File pdfFile = new File("C:/testy/faza3/DC24_PADES/DC24.pdf");
        PdfReader reader = new PdfReader("C:/testy/faza3/DC24_PADES/DC24.pdf");
        AcroFields af = reader.getAcroFields();
        ArrayList names = af.getSignatureNames();
        for (int k = 0; k < names.size(); ++k) {
            String name = (String) names.get(k);
            System.out.println("Signature name: " + name);
            System.out.println("Signature covers whole document: " + af.signatureCoversWholeDocument(name));
            System.out.println("Document revision: " + af.getRevision(name) + " of " + af.getTotalRevisions());
            FileOutputStream out = new FileOutputStream("c:\\testy\\revision_" + af.getRevision(name) + ".pdf");
            byte bb[] = new byte[8192];
            InputStream ip = af.extractRevision(name);
            int n = 0;
            while ((n = ip.read(bb)) > 0)
                out.write(bb, 0, n);
            out.close();
            ip.close();
            PdfPKCS7 pkcs7 = af.verifySignature(name);

            System.out.println(pkcs7.getHashAlgorithm());

            Calendar cal = pkcs7.getSignDate();
            System.out.println("Subject: " + PdfPKCS7.getSubjectFields(pkcs7.getSigningCertificate()));
            // verify() is true for intact content, so the negation prints true when the document
            // was changed.
            System.out.println("Document modified: " + !pkcs7.verify());
        }
    }
}
