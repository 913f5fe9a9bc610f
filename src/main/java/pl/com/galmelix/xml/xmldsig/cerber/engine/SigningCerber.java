/*
 * Signs an XML document with an enveloped XML-DSig signature and appends it to the last "Zestaw"
 * element. createSignatureFromXML_SaveToInputXML parses the input and hashes the canonical
 * document into the Reference digest. It then builds SignedInfo through
 * createSignatureWithSignedInfo, hashes SignedInfo in document context and passes that hash to
 * signSiganture, which adds SignatureValue and an issuer-serial KeyInfo. Both createSignature
 * overloads must run first, because they set the signingProperties field that these steps read.
 * They also set the shared Namespace prefix back to "ds:" after the empty prefix that
 * createSignatureWithSignedInfo sets.
 */
package pl.com.galmelix.xml.xmldsig.cerber.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractSigning;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;
import pl.com.galmelix.xml.xmldsig.DigestMethod;
import pl.com.galmelix.xml.xmldsig.DigestValue;
import pl.com.galmelix.xml.xmldsig.Namespace;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.SignatureMethod;
import pl.com.galmelix.xml.xmldsig.SignatureValue;
import pl.com.galmelix.xml.xmldsig.SignedInfo;
import pl.com.galmelix.xml.xmldsig.Transforms;
import pl.com.galmelix.xml.xmldsig.XPathTransform;

/**
 * Creates an enveloped xmldsig signature inside the last "Zestaw" element
 */
public class SigningCerber extends AbstractSigning {

    private boolean storeToBuffer = false;

    /**
     * @return the storeToBuffer
     */
    public boolean isStoreToBuffer() {
        return storeToBuffer;
    }

    /**
     * @param storeToBuffer the storeToBuffer to set
     */
    public void setStoreToBuffer(boolean storeToBuffer) {
        this.storeToBuffer = storeToBuffer;
    }

    /**
     * Creates signature structure with signedInfo
     *
     * @param digest HashValue of InputXML
     * @return signature structure with signedinfo
     * @throws URISyntaxException
     */
    private Signature createSignatureWithSignedInfo(String digest) throws URISyntaxException {
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO"));
        // Signature
        Signature sig = new Signature();
        // Namespace holds a shared prefix, so every later encodeXML call writes unprefixed tags
        // until a createSignature method sets it back in its finally block.
        Namespace.setNamespace("");

        Reference ref = new Reference();

        // An empty URI makes the Reference cover the whole document that contains the signature.
        ref.setURI(new URI(""));
        XPathTransform xptransform = null;
        try {
            // This is the same XPath that Transform.getTransformObject builds for the
            // enveloped-signature URI, and it drops every node of a ds:Signature from the digested
            // data.
            xptransform = new XPathTransform("not(ancestor-or-self::ds:Signature)");
            xptransform.setAlgorithm("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
        } catch (Exception ex) {
        }
        Transforms trs = new Transforms();
        trs.addTransform(xptransform);
        ref.setTransforms(trs);
        DigestMethod digestMethod = new DigestMethod();


        // Must match the SHA-1 hash that createSignatureFromXML_SaveToInputXML computes for the
        // digest value passed in.
        digestMethod.setAlgorithm("http://www.w3.org/2000/09/xmldsig#sha1");
        DigestValue dig = new DigestValue();
        dig.setValue(digest);
        ref.setDigestMethod(digestMethod);
        ref.setDigestValue(dig);
        CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();

        // Declares C14N with comments, the algorithm used when SignedInfo is canonicalized before
        // hashing for the signature.
        canonicalizationMethod.setAlgorithm(SupportedCanonAlgorithm.C14N_WITH_COMMENTS.toString());
        SignatureMethod signatureMethod = new SignatureMethod();
        // RSA-SHA1 matches the SHA-1 DigestInfo that signSiganture builds before the private-key
        // operation.
        signatureMethod.setAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        SignedInfo signedInfo = new SignedInfo();
        signedInfo.getReferences().add(ref);
        signedInfo.setCanonicalizationMethod(canonicalizationMethod);
        signedInfo.setSignatureMethod(signatureMethod);
        sig.setSignedInfo(signedInfo);
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO_FINISH"));
        return sig;

    }

    /**
     * Signs business data info
     *
     * @param signature signature structure to complete
     * @param digest SHA-1 hash of the canonical SignedInfo
     * @return signature with SignatureValue and KeyInfo set
     * @throws PasswordException
     * @throws java.lang.Exception
     */
    private Signature signSiganture(Signature signature, byte[] digest)
            throws PasswordException, Exception {
        // The raw SHA-1 hash is wrapped in an ASN.1 DigestInfo that names the algorithm, and the
        // private provider signs this structure, not the bare hash.
        byte[] digestInfo = ASN1Utils.createDigestInfo(digest, SupportedDigestAlgorithm.SHA1);
        // beginAction and endAction bracket only the private-key call, so listeners see the
        // signing step separately from file saving.
        beginAction(IAdapterActionListener.SIGNING);

        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));
        byte[] encryptedSignedInfo = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestInfo, signingProperties.getKeyCertInfo());
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));


        endAction(IAdapterActionListener.SIGNING);


        SignatureValue signatureValue = new SignatureValue();
        // The signature bytes are stored Base64-encoded, as SignatureValue text.
        signatureValue.setValue(signingProperties.getPublicProvider().binToB64(encryptedSignedInfo));
        signature.setSignatureValue(signatureValue);
        signature.setKeyInfo(XAdESHelper.createKeyInfo_IssuerSerial(signingProperties.getKeyCertInfo()));
        return signature;
    }

    /**
     * Creates xmldsig signature and adds it to the input XML document.
     * Returns the signed document encoded to byte[]
     *
     * @param inputXMLFile xml data to sign
     * @return signed document
     * @throws java.lang.Exception
     */
    public byte[] createSignatureFromXML_SaveToInputXML(InputData inputXMLFile)
            throws PasswordException, Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setValidating(false);
        // External general and parameter entities and external DTDs are not loaded while the input
        // is parsed.
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document signedDocument = null;
        InputStream is = null;
        String elementAddTo = "Zestaw";
        // A URI input is read through a stream that the finally block closes even when parsing
        // fails. Other inputs are parsed from their bytes.
        if (inputXMLFile.isURI()) {
            is = inputXMLFile.toStream();
            try {
                signedDocument = documentBuilder.parse(is);
            } finally {
                is.close();
            }
        } else {
            signedDocument = documentBuilder.parse(new ByteArrayInputStream(inputXMLFile.toBytes()));
        }
        // getElementsByTagName matches the qualified name in document order, so a prefixed element
        // such as x:Zestaw is not found.
        NodeList nl = signedDocument.getElementsByTagName(elementAddTo);
        if (nl == null) {
            throw new Exception("Nie można odnaleźć elementu o nazwie \"" + elementAddTo + "\"");
        } else if (nl.getLength() == 0) {
            throw new Exception("Nie można odnaleźć elementu o nazwie \"" + elementAddTo + "\"");
        }
        // When there are several Zestaw elements, the last one in document order receives the
        // signature.
        Node rootElement = nl.item(nl.getLength() - 1);


        if (rootElement == null) {
            throw new Exception("Nie można odnaleźć elementu o nazwie \"" + elementAddTo + "\"");
        }
        // The document is hashed before any Signature is attached, so the enveloped-signature
        // transform would not remove anything from it. The UTF-8 bytes of the canonical form are
        // hashed with SHA-1 and Base64-encoded into DigestValue.
        String justifiedDoc = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, signedDocument);
        byte[] h = signingProperties.getPublicProvider().hashMessage(justifiedDoc.getBytes("UTF-8"), SupportedDigestAlgorithm.SHA1);
        Signature sig = createSignatureWithSignedInfo(signingProperties.getPublicProvider().binToB64(h));

        //SIGN PROCESS / PODPISYWANIE

        ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));


        // temporarily attach the signature to get the canonical form of SignedInfo in document context
        Node add = XMLUtils.createAdoptedNode(rootElement, sig.encodeXML("", "UTF-8"));
        // The child at index 1 of the node returned by createAdoptedNode is canonicalized with
        // comments, and its SHA-1 hash becomes the input to signSiganture.
        justifiedDoc = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_WITH_COMMENTS, add.getChildNodes().item(1));
        h = signingProperties.getPublicProvider().hashMessage(justifiedDoc.getBytes("UTF-8"), SupportedDigestAlgorithm.SHA1);
        // The temporary copy is removed so that the Signature appears only once when the completed
        // one is appended below.
        XMLUtils.removeAdoptedNode(rootElement, add);


        ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));

        // SignedInfo already holds the digest, so adding SignatureValue and KeyInfo does not
        // change the bytes hashed above.
        sig = signSiganture(sig, h);
        // The completed Signature is appended as a child of the chosen Zestaw element, and the
        // whole document is then re-encoded.
        XMLUtils.addXMLChildToNode(rootElement, sig.encodeXML("", "UTF-8"));
        byte[] signedBytes = XMLReEncoder.encodeNodeToXML(signedDocument);
        return signedBytes;
    }

    /**
     * @inheritDoc
     */
    public void createSignature(URI inputFile, URI outputFile, SigningProperties signingProperties)
            throws PasswordException, Exception {
        // Sets the field that the signing steps read, so it has to come before
        // createSignatureFromXML_SaveToInputXML.
        this.signingProperties = signingProperties;
        byte[] dataToSend = null;
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
        try {
            dataToSend = createSignatureFromXML_SaveToInputXML(new InputData(inputFile));
        } finally {
            // The prefix is shared with the other signers: Cerber's empty one is set back to ds:.
            Namespace.setNamespace("ds:");
        }
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
        beginAction(IAdapterActionListener.FILESAVING);
        ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
        // The signed bytes are written only after signing succeeds. An exception above leaves the
        // output file unwritten.
        DataWriter.writeData(outputFile, dataToSend);
        ApplicationLogger.writeToLog(MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), CommonUtils.uriToDisplay(outputFile)));
        endAction(IAdapterActionListener.FILESAVING);
    }

    /**
     * @inheritDoc
     */
    public void createSignature(InputData input, OutputData signedData, SigningProperties signingProperties)
            throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
        // The stream is opened before signing and closed in the finally block, including when
        // signing throws.
        OutputStream os = signedData.toStream();
        try {
            byte[] signedBuf = createSignatureFromXML_SaveToInputXML(input);
            os.write(signedBuf);
            os.flush();
        } finally {
            Namespace.setNamespace("ds:");
            os.close();
        }
        // For server storage the written data is then also sent to the output URI through
        // DataWriter.
        if (signedData.isServerStorage()) {
            DataWriter.writeData(signedData.getURI(), signedData.toBytes());
        }
        ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
        beginAction(IAdapterActionListener.FILESAVING);
        endAction(IAdapterActionListener.FILESAVING);
    }
}
