/*
 * Requests RFC 3161 time-stamp tokens through a TimeStamping client built from the supplied
 * properties. It attaches them to raw data, an XAdES Signature or a PKCS#7 SignerInfo. Each path
 * first hashes its input with the configured digest algorithm, then asks for a token and reports
 * the outcome in a TimeStampingResultWrapper. The XAdES and PKCS#7 paths change the given
 * signature objects in place, so a caller then uses one of the saveSignature overloads to
 * serialize the updated document or SignedData, either to a URI or to a byte array. Listener
 * notifications for TIMESTAMPING and FILESAVING go through the inherited beginAction and
 * endAction.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStampAbstractType;
import pl.com.galmelix.xml.xades.HashDataInfo;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.newversion.Include;
import pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.XMLObject;

/**
 * Implementacja adaptera odpowiedzialna za uzyskanie znacznika czasu (RFC 3161) dla danych,
 * podpisu XAdES lub podpisu PKCS#7.
 *
 */
public class TimeStampingAdapter extends AbstractAdapter {

    /**
     * Client created once in the constructor and reused by the data and XAdES paths; the PKCS#7
     * path builds its own instance from the same properties.
     */
    private TimeStamping timeStamping;
    /**
     * Source of the digest algorithm and of the public provider used here for hashing and Base64
     * encoding.
     */
    private TimeStampingProperties timeStampingProperties;
    /**
     * Certificate cache passed on, together with caCacheFactory, whenever a token or its result
     * wrapper is built.
     */
    private LocalStore localStore;

    /**
     * Konstruktor obiektu.
     *
     * @param timeStampingProperties parametry potrzebne do uzyskania znacznika czasu.
     * @param localStore cache certyfikatów.
     * @param passwordHandler obiekt, który sluzy do pobrania hasla od uzytkownika dla klucza prywatnego u danego providera
     * @param logger obiekt sluzacy do logowania akcji.
     */
    public TimeStampingAdapter(TimeStampingProperties timeStampingProperties, LocalStore localStore, IPasswordHandler passwordHandler, ILogger logger) {
        this.timeStampingProperties = timeStampingProperties;
        this.localStore = localStore;
        this.timeStamping = new TimeStamping(timeStampingProperties);
        // Called only for its side effect of registering the handler; the returned container is
        // not kept.
        PasswordContainer.getInstance(passwordHandler);
        // Static setter, so the logger is held by ApplicationLogger and not by this adapter.
        ApplicationLogger.setLogger(logger);
    }

    /**
     * Metoda dodaje obiekt nasluchujacy.
     *
     * @param l obiekt nasluchujacy
     */
    public void addActionListener(IAdapterActionListener l) {
        // Registration is delegated to the inherited setListener.
        setListener(l);
    }

    /**
     * Metoda do pobierania znacznika czasu dla danych wskazanych przez URI.
     *
     *
     * @param in lokalizacja danych, dla ktorych pobierany jest znacznik czasu
     * @param out lokalizacja, pod ktora ma zostac zapisany znacznik czasu
     * @return obiekt reprezentujacy wynik dzialania metody
     */
    public TimeStampingResultWrapper getTimeStampForData(URI in, URI out) {
        // Wraps both URIs in transport objects and delegates, so both overloads share the same
        // error handling.
        return getTimeStampForData(new InputData(in), new OutputData(out));
    }


    /**
     * Hashes the input, requests a token for that digest, DER-encodes the returned ContentInfo and
     * writes those bytes to out, then builds the result wrapper from the same bytes. No exception
     * escapes: every caught exception becomes a wrapper with RESULT_NONE and a failure message.
     */
    public TimeStampingResultWrapper getTimeStampForData(InputData in, OutputData out) {

        TimeStampingResultWrapper resultWrapper;
        OutputStream os;
        byte[] timeStampToken;

        try {
            // Only the digest of the input is sent for stamping, not the data itself.
            byte[] data = in.toHash(timeStampingProperties.getDigestAlgorithm());

            ContentInfo contentInfo = timeStamping.getTimeStampToken(data, timeStampingProperties.getDigestAlgorithm());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encoding into memory first lets the same token bytes be both written out and parsed
            // into the result.
            contentInfo.encode(bos);
            timeStampToken = bos.toByteArray();

            // Server-side targets are written by DataWriter through their URI; anything else is
            // opened as a local stream.
            if (out.isServerStorage()) DataWriter.writeData(out.getURI(), timeStampToken);
            else {
                os = out.toStream();
                // The finally closes the stream even if the write fails; the write error then
                // reaches the catch blocks below.
                try {
                    os.write(timeStampToken);
                } finally {
                    os.close();
                }
            }
            // Built only after the write succeeded, so a failed write yields RESULT_NONE even
            // though a token was obtained.
            resultWrapper = ASN1Utils.createTimeStampingWrapper(timeStampToken, localStore, caCacheFactory);
            
            return resultWrapper;
        }catch(TransportException ex){
        	resultWrapper = new TimeStampingResultWrapper();
        	resultWrapper.setResult(TimeStampingResultWrapper.RESULT_NONE);
        	resultWrapper.setFailureString(ex.getMessage(), ex.getCode());
        	return(resultWrapper);
        }catch(ProviderException ex){
        	resultWrapper = new TimeStampingResultWrapper();
        	resultWrapper.setResult(TimeStampingResultWrapper.RESULT_NONE);
        	resultWrapper.setFailureString(ex.getMessage(), ex.getCode());
        	return(resultWrapper);
        }catch(TimeStampingException ex){
        	resultWrapper = new TimeStampingResultWrapper();
        	resultWrapper.setResult(TimeStampingResultWrapper.RESULT_NONE);
        	resultWrapper.setFailureString(ex.getMessage(), ex.getCode());
        	return(resultWrapper);
        }catch(EngineException ex){
        	resultWrapper = new TimeStampingResultWrapper();
        	resultWrapper.setResult(TimeStampingResultWrapper.RESULT_NONE);
        	resultWrapper.setFailureString(ex.getMessage(), ex.getCode());
        	return(resultWrapper);
        }catch(Exception ex){
        	resultWrapper = new TimeStampingResultWrapper();
        	resultWrapper.setResult(TimeStampingResultWrapper.RESULT_NONE);
        	resultWrapper.setFailureString(ex.getMessage(), 1999);
        	return(resultWrapper);
        }
    }

    /**
     * Metoda do pobierania znacznika czasu dla podpisu XAdES.
     *
     *
     * @param signature obiekt Signature reprezentujacy podpis XAdES.
     * @return obiekt reprezentujacy wynik dzialania metody
     */
    public TimeStampingResultWrapper getTimeStampForXAdES(Signature signature) throws Exception {
        // Only the SignatureValue element is canonicalized (C14N without comments) and hashed, so
        // the token binds to the signature value rather than to the signed data.
        String serializedNode = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, signature.getSignatureValue().getNode());
        // The UTF-8 bytes of the canonical form are what gets hashed; another charset would change
        // the digest.
        byte[] encodedNode = serializedNode.getBytes("UTF-8");
        byte[] signatureHashed = timeStampingProperties.getPublicProvider().hashMessage(encodedNode, timeStampingProperties.getDigestAlgorithm());
        // Listeners get TIMESTAMPING only after hashing. If the token request throws, the exception
        // propagates and endAction(TIMESTAMPING) is not called.
        beginAction(IAdapterActionListener.TIMESTAMPING);
        
        TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
        // This overload fills resultWrapper itself using localStore and caCacheFactory, which is
        // why the wrapper is created before the call.
        ContentInfo contentInfo = timeStamping.getTimeStampToken(signatureHashed, timeStampingProperties.getDigestAlgorithm(), resultWrapper, localStore, caCacheFactory);

        endAction(IAdapterActionListener.TIMESTAMPING);

        EncapsulatedTimeStampAbstractType timeStamp;

        // VER_132 signatures get the newversion SignatureTimeStamp with an Include. Other
        // versions get the older xades SignatureTimeStamp with a HashDataInfo. Both point to "#"
        // plus the SignatureValue Id, so that element must carry an Id.
        if(signature.getVersion()==QualifyingProperties.VER_132){
            EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();

            // A fresh UUID gives the EncapsulatedTimeStamp its own Id within the document.
            encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
            // The DER-encoded ContentInfo is stored Base64-encoded as the element value.
            encapsulatedTimeStamp.setValue(timeStampingProperties.getPublicProvider().binToB64(ASN1Utils.ContentInfoToByteArray(contentInfo)));

            Include include = new Include();
            String referenceNode = "#" + signature.getSignatureValue().getId();
            include.setURI(referenceNode);

            SignatureTimeStamp sigSignatureTimeStamp = new SignatureTimeStamp();
            sigSignatureTimeStamp.setInclude(include);
            sigSignatureTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);

            timeStamp = sigSignatureTimeStamp;


        } else{
            HashDataInfo hashDataInfo = new HashDataInfo();
            hashDataInfo.setUri(new URI("#" + signature.getSignatureValue().getId()));

            // Same token encoding as the VER_132 branch; only the wrapper element and the
            // reference type differ.
            EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();

            encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
            encapsulatedTimeStamp.setValue(timeStampingProperties.getPublicProvider().binToB64(ASN1Utils.ContentInfoToByteArray(contentInfo)));

            pl.com.galmelix.xml.xades.SignatureTimeStamp stamp = new pl.com.galmelix.xml.xades.SignatureTimeStamp();
            stamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);
            // The older type holds a list of HashDataInfo; here it has exactly one entry, pointing
            // at the SignatureValue.
            List<HashDataInfo> hashDataInfos = new ArrayList<HashDataInfo>();
            hashDataInfos.add(hashDataInfo);
            stamp.setHashDataInfos(hashDataInfos);

            timeStamp = stamp;
        }

        // These new property objects are attached whole only when the signature lacks the matching
        // level; otherwise just timeStamp is merged into what already exists.
        UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
        List<EncapsulatedTimeStampAbstractType> timeStamps = new ArrayList<EncapsulatedTimeStampAbstractType>();
        timeStamps.add(timeStamp);
        unsignedSignatureProperties.setSignatureTimeStamp(timeStamps);

        UnsignedProperties unsignedProperties = new UnsignedProperties();
        unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

        // Takes the QualifyingProperties of the first ds:Object that has one; later objects are
        // not inspected.
        QualifyingProperties qualifyingProperties = null;
        for (int i = 0; i < signature.getObjects().size(); i++) {
            qualifyingProperties = signature.getObjects().get(i).getQualifyingProperties();
            if (qualifyingProperties != null) break;
        }


        // Three cases follow: no UnsignedProperties, UnsignedProperties without
        // UnsignedSignatureProperties, or both present. Each case updates the DOM node and the
        // in-memory model together, so later encoding and lookups see the new stamp.
        if (qualifyingProperties.getUnsignedProperties() == null) {
            // The new subtree is encoded in the QualifyingProperties namespace and the document's
            // XML encoding and appended to the DOM. It is then decoded back, so the model object
            // is bound to the inserted node.
            qualifyingProperties.setUnsignedProperties(
                    UnsignedProperties.decode(
                            XMLUtils.addXMLChildToNode(
                                    qualifyingProperties.getNode(),
                                    unsignedProperties.encodeXML(
                                            qualifyingProperties.getNameSpace(),
                                            "",
                                            qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding()
                                    )
                            ),
                            qualifyingProperties.getVersion()
                    )
            );
        } else { //jesli UnsignedProperties juz istnieje
            // Here the prebuilt UnsignedSignatureProperties object is attached directly and then
            // pointed at its new DOM node, instead of being decoded.
            if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
                Node unsignedSignaturePropertiesNode = XMLUtils.addXMLChildToNode(
                        qualifyingProperties.getUnsignedProperties().getNode(),
                        unsignedSignatureProperties.encodeXML(
                                qualifyingProperties.getNameSpace(),
                                "",
                                qualifyingProperties.getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding())
                );

                qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setNode(unsignedSignaturePropertiesNode);
            } else {

                // A missing list is replaced by the one built above; otherwise the stamp is
                // appended to the existing list, keeping earlier time stamps.
                if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp() == null) {
                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamp(timeStamps);
                } else {
                    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().add(timeStamp);
                }

                //dodawanie jako child
                if(timeStamp instanceof pl.com.galmelix.xml.xades.SignatureTimeStamp){
                    pl.com.galmelix.xml.xades.SignatureTimeStamp sigSignatureTimeStamp = (pl.com.galmelix.xml.xades.SignatureTimeStamp)timeStamp;
                    XMLUtils.addXMLChildToNode(
                        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                        sigSignatureTimeStamp.encodeXML(
                            qualifyingProperties.getNameSpace(),
                            "",
                            qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding())
                    );

                } else{
                    SignatureTimeStamp sigSignatureTimeStamp = (SignatureTimeStamp)timeStamp;
                    XMLUtils.addXMLChildToNode(
                            qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                            sigSignatureTimeStamp.encodeXML(
                                    qualifyingProperties.getNameSpace(),
                                    "",
                                    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding())
                    );

                }
            }
        }
        // The wrapper was filled by the token request; the XML changes are only in the in-memory
        // DOM, and saveSignature serializes them.
        return (resultWrapper);
    }

    /**
     * Metoda do pobierania znacznika czasu i dolaczesnia go do SignerInfo PKCS#7.
     *
     *
     * @param signerInfo SignerInfo PKCS#7
     * @return obiekt reprezentujacy wynik dzialania metody
     * @throws PasswordException
     * @throws ProviderException
     * @throws TimeStampingException
     */
    public TimeStampingResultWrapper getTimeStampForPKCS7(SignerInfo signerInfo) throws PasswordException, ProviderException, TimeStampingException {
        // Unlike the data path, exceptions from hashing or from the token request propagate to the
        // caller, and endAction is then skipped.
        TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
        beginAction(IAdapterActionListener.TIMESTAMPING);
        // The stamp covers the signer's encrypted digest, the signature value, hashed with the
        // configured algorithm.
        byte[] signature = signerInfo.getEncryptedDigest();
        TimeStamping timeStamping = new TimeStamping(timeStampingProperties);
        byte[] hashedData = timeStampingProperties.getPublicProvider().hashMessage(signature, timeStampingProperties.getDigestAlgorithm());
        ContentInfo contentInfo = timeStamping.getTimeStampToken(hashedData, timeStampingProperties.getDigestAlgorithm(), resultWrapper, localStore, caCacheFactory);

        SET unsignedAttrs = null;

        // Existing unauthenticated attributes are extended in place; otherwise an empty SET is
        // installed through ASN1Utils before the attribute is added to it.
        if (signerInfo.getUnauthenticatedAttributes() != null) unsignedAttrs = signerInfo.getUnauthenticatedAttributes();
        else {
            unsignedAttrs = new SET();
            ASN1Utils.setUnauthenticatedAttributes(signerInfo, unsignedAttrs);
        }

        // The attribute value is a SET holding the single token ContentInfo.
        SET tsSet = new SET();
        tsSet.addElement(contentInfo);
        // atrybut id-aa-timeStampToken
        unsignedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.14"), tsSet));
        endAction(IAdapterActionListener.TIMESTAMPING);
        return (resultWrapper);
    }

    public void saveSignature(Signature signature, URI out) throws Exception {
        // The whole owner document is re-encoded, not just the Signature element, so a time stamp
        // added into it is included.
        byte[] result = XMLReEncoder.encodeNodeToXML(signature.getNode().getOwnerDocument());
        beginAction(IAdapterActionListener.FILESAVING);
        // Only the write is bracketed by FILESAVING; encoding errors are thrown before listeners
        // are told.
        DataWriter.writeData(out, result);
        endAction(IAdapterActionListener.FILESAVING);
    }

    /**
     * Metoda zwraca wygenerowany byte[] z jeszcze nie zapisanego podpisu.
     *
     *
     * @return podpis w formacie byte[]
     * @throws Exception
     */
    public byte[] saveSignature(Signature signature) throws Exception {
        byte[] result = XMLReEncoder.encodeNodeToXML(signature.getNode().getOwnerDocument());
        // Begin and end of FILESAVING are signalled even though nothing is written here. This keeps
        // listener notifications the same as in the URI overload.
        beginAction(IAdapterActionListener.FILESAVING);
        endAction(IAdapterActionListener.FILESAVING);
        return (result);
    }

    public void saveSignature(SignerInfo signerInfo, URI out) throws Exception {
        // Locates the SignedData that holds this signer, so the output is the full structure,
        // including any attribute added to the signer.
        SignedData signedData = ASN1Utils.getParentSignedData(signerInfo);
        // Wrapping in a ContentInfo gives a standalone PKCS#7 message rather than bare SignedData.
        ContentInfo contentInfo = new ContentInfo(signedData);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        contentInfo.encode(bos);
        byte[] result = bos.toByteArray();
        beginAction(IAdapterActionListener.FILESAVING);
        DataWriter.writeData(out, result);
        endAction(IAdapterActionListener.FILESAVING);
    }

    /**
     * Same encoding as the URI overload; FILESAVING is signalled with no write, as in the XAdES
     * byte-array variant.
     */
    public byte[] saveSignature(SignerInfo signerInfo) throws Exception {
        SignedData signedData = ASN1Utils.getParentSignedData(signerInfo);
        ContentInfo contentInfo = new ContentInfo(signedData);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        contentInfo.encode(bos);
        byte[] result = bos.toByteArray();
        beginAction(IAdapterActionListener.FILESAVING);
        endAction(IAdapterActionListener.FILESAVING);
        return (result);
    }
}
