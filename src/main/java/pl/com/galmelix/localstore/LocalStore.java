/*
 * Holds a list of CA certificates, as CACert entries, used to find the issuer of a certificate by
 * subject name and key identifier. Entries come from CACert factories, from a LocalStore XML
 * element via decode, or from the unsigned properties of a XAdES signature via prepareLocalStore.
 * Each add method and decode end in addCACert(CACert), which drops an entry whose subject name and
 * key identifier are already present and flags the configured qualifying roots. The discStore flag
 * only selects which error a failed lookup reports: it is true by default and false for stores
 * built by prepareLocalStore. toXML writes the list back in the form decode reads.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.CRLValues;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.EncapsulatedCRLValue;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.newversion.TimeStampValidationData;
import pl.com.galmelix.xml.xmldsig.X509Data;

@SuppressWarnings ("unchecked")
public class LocalStore
{
    public final static String name = "LocalStore";
    // Loaded when the class initialises; the constructor reads the two qualifying root identifiers
    // from it as hex strings.
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("pl/com/galmelix/resources/crypto_common");
    // Digest used for comparing certificate bytes while a store is built from a signature.
    private static SupportedDigestAlgorithm internalDigestAlgo = SupportedDigestAlgorithm.SHA1;

    // Raw Vector of CACert entries in insertion order; lookups return the first match, so order
    // decides which entry wins among several that share a name.
    private Vector elements = null;
    
    
    
    // Subject key identifiers that mark a CA as a qualifying root; see addCACert.
    private byte[] qualifyingRoot = null;
    private byte[] qualifyingRoot_1 = null;
    
    private boolean discStore = true;

    /**
	 * @return the discStore
	 */
	public boolean isDiscStore() {
		return discStore;
	}

	/**
	 * @param discStore the discStore to set
	 */
	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	public LocalStore()
    {
        elements = new Vector();
        // ResourceBundle.getString throws MissingResourceException if either key is missing, so
        // construction fails rather than leaving these identifiers null.
        qualifyingRoot = CommonUtils.hexToBin(resourceBundle.getString("QualifyingRoot"));
        qualifyingRoot_1 = CommonUtils.hexToBin(resourceBundle.getString("QualifyingRoot_1"));
        this.setDiscStore(true);
    }

    public Vector getElements()
    {
        return elements;
    }

    // Replaces the list without the duplicate check or the qualifying-root flags that addCACert
    // applies.
    public void setElements(Vector elements)
    {
        this.elements = elements;
    }

    // An entry equal in subject name (ignoring case) and key identifier to one already held is
    // discarded. The first one added stays, and the newcomer's qualifyingRoot flag is left
    // untouched.
    public void addCACert(CACert cert)
    {

        // czy taki cert CA już jest
        for (int i = 0; i < elements.size(); i++)
        {
            CACert actualCert = (CACert) elements.get(i);
            if (actualCert.getRFC1485().equalsIgnoreCase(cert.getRFC1485()) && CommonUtils.compareBuffers(actualCert.getSubjectKeyIdentifier(), cert.getSubjectKeyIdentifier()))
                return;
        }
        
        // oznaczenie kwalifikowanych rootów
        if (CommonUtils.compareBuffers(cert.getSubjectKeyIdentifier(),qualifyingRoot))
        {
        	cert.setQualifyingRoot(true);
        } 
        else if (CommonUtils.compareBuffers(cert.getSubjectKeyIdentifier(),qualifyingRoot_1))
        {
        	cert.setQualifyingRoot(true);
        }
        elements.add(cert);
    }

    
    public void addCACert(byte[] cert, String crlAddress, ArrayList<String> historicalCrlsAddresses) throws Exception
    {
        this.addCACert(CACert.generateCACert(cert, crlAddress, historicalCrlsAddresses));
    }
    
    // Same as the three-argument form with no historical addresses, which leaves that list empty.
    public void addCACert(byte[] cert, String crlAddress) throws Exception
    {
        this.addCACert(CACert.generateCACert(cert, crlAddress, null));
    }

    public void addCACert(byte[] cert, byte[] crl) throws CRLException, CertificateException, InvalidBERException, ProviderException
    {
        this.addCACert(CACert.generateCACert(cert, crl));
    }
    public void addCACert(Certificate cert, byte[] crl) throws CertificateException, CRLException, InvalidBERException, ProviderException
    {
        this.addCACert(CACert.generateCACert(cert, crl));
    }

    // Requires both a case-insensitive subject name match and an exact key identifier match; the
    // message of the NoSuchFieldException depends on discStore.
    public CACert getCACert(String issuer, byte[] aki) throws NoSuchFieldException
    {
        for (int i = 0; i < elements.size(); i++)
        {
            CACert actualCert = (CACert) elements.get(i);
            if (actualCert.getRFC1485().equalsIgnoreCase(issuer) && CommonUtils.compareBuffers(actualCert.getSubjectKeyIdentifier(), aki))
                return actualCert;
        }
        if (this.isDiscStore())
        {        
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage("NO_CERTIFICATE_IN_LOCAL_STORE"), issuer));
        }
        else
        {
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage("NO_CERT_ATTACHED_TO_SIG"), issuer));
        }

    }

    public CACert getCACert(Certificate cert) throws InvalidBERException, EngineException
    {
        String issuer = cert.getInfo().getIssuer().getRFC1485();
        byte[] aki = null;
        // Reads the key identifier from the extension decoded as AuthorityKeyIdentifier. If the
        // extension or its keyIdentifier field is absent, aki stays null and the issuer name alone
        // decides.
        Extension ex = cert.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.35"));
        if(ex!=null)
        {
            AuthorityKeyIdentifier x = (AuthorityKeyIdentifier) ASN1Util.decode(AuthorityKeyIdentifier.getTemplate(),
                    ex.getExtnValue().toByteArray());
            if (x.getKeyIdentifier() != null)
                aki = x.getKeyIdentifier().toByteArray();
        }

        for (int i = 0; i < elements.size(); i++)
        {
            CACert actualCert = (CACert) elements.get(i);
            if (actualCert.getRFC1485().equalsIgnoreCase(issuer))
            {
                // Without a key identifier, the first entry with the issuer name is returned, even
                // if several CAs share that name.
                if(aki==null)
                {
                    return actualCert;
                }
                else
                {
                    if (CommonUtils.compareBuffers(actualCert.getSubjectKeyIdentifier(), aki))
                        return actualCert;
                }
            }
        }
        // Error codes 1036 and 1037 separate a default store from one built by prepareLocalStore.
        if (this.isDiscStore())
        {        
        	throw new EngineException(MessageFormat.format(MessageManager.getMessage("NO_CERTIFICATE_IN_LOCAL_STORE"), issuer),1036);
        }
        else
        {
        	throw new EngineException(MessageFormat.format(MessageManager.getMessage("NO_CERT_ATTACHED_TO_SIG"), issuer),1037);
        }
    }

    // Walks the CRL references in order. For each, it hashes every encapsulated CRL with the
    // reference's digest algorithm and returns the first CRL whose digest equals the referenced
    // value. A reference without a digest aborts with an exception. If no pair matches, including
    // when there are no references, a NoSuchFieldException is thrown. For example, references R1,
    // R2 and CRLs C1, C2 are tested as R1-C1, R1-C2, R2-C1, R2-C2.
    public static byte[] getCRLFromRevocationValues(CompleteRevocationRefs crefs, RevocationValues rvalues, IPublicProvider provider) throws ProviderException, NoSuchFieldException
    {
     for(int i=0;i<crefs.getCRLRefs().getElements().size();i++)
     {
      CRLRef cref = (CRLRef) crefs.getCRLRefs().getElements().get(i);
      if(cref.getDigestAlgAndValue()==null)
      {
          throw new NoSuchFieldException(MessageManager.getMessage("SIG_DOES_NOT_CONTAIN_REQUIRED_CRLS_REFS"));
      }
      
      CRLValues clrValues = rvalues.getCRLValues();
      for(int i2=0;i2<clrValues.getElements().size();i2++)
      {
          EncapsulatedCRLValue ecrlValue = (EncapsulatedCRLValue) clrValues.getElements().get(i2);
          byte[] trustedCRLHash = provider.b64ToBin(cref.getDigestAlgAndValue().getDigestValue().getValue());
          SupportedDigestAlgorithm trustedCRLHashAlgo = SupportedDigestAlgorithm.getFromXMLDSIGConstant(cref.getDigestAlgAndValue().getDigestMethod().getAlgorithm());
          byte[] crl = provider.b64ToBin(ecrlValue.getValue());
          if(CommonUtils.compareBuffers(provider.hashMessage(crl,trustedCRLHashAlgo),trustedCRLHash))
          {
              return crl;
          }
      }
     }
     throw new NoSuchFieldException(MessageManager.getMessage("SIG_DOES_NOT_CONTAIN_REQUIRED_CRLS"));
    }
    
    // Picks the first encapsulated CRL whose RFC 2253 name string equals the certificate's
    // subject, so a CRL is matched to a CA certificate by name only. Returns null when rvalues is
    // null, when nothing matches, or when any decoding or name step throws, since the catch
    // swallows every exception.
    public static byte[] getCRLFromRevocationValues(RevocationValues rvalues, Certificate cert, IPublicProvider provider)
    {
    	if(rvalues==null) return null;
		CRLValues clrValues = rvalues.getCRLValues();
		try
		{
	    	String subject = cert.getInfo().getSubject().getRFC2253(); 
	        for(int i2=0;i2<clrValues.getElements().size();i2++)
	        {
	            EncapsulatedCRLValue ecrlValue = (EncapsulatedCRLValue) clrValues.getElements().get(i2);
	            byte[] crl = provider.b64ToBin(ecrlValue.getValue());
	            if( X509CRL.decode(crl).getRFC2253().equals(subject))
	            {
	                return crl;
	            }
	        }
		}
		catch (Exception e) 
		{
			// niepoprawne dane - brak pasującego CRL
		}
	    return null;
    }
    
    // Builds a store from a signature's unsigned properties, with discStore false so failed
    // lookups report a missing attached certificate. Timestamp validation data is read first; then
    // either the certificate references path runs or, when CompleteCertificateRefs is absent, the
    // plain CertificateValues with RevocationValues. A certificate enters only if a matching CRL
    // is found for it. Missing unsigned properties throw; missing unsigned signature properties
    // give an empty store.
    public static LocalStore prepareLocalStore(QualifyingProperties qproperties,X509Data x509data, IPublicProvider provider, byte[] signature) throws ProviderException, InvalidBERException, CertificateException, CRLException, NoSuchFieldException, CertVerifierException, IOException 
    {
        LocalStore lstore = new LocalStore();
        lstore.setDiscStore(false);
        
        if(qproperties.getUnsignedProperties()!=null)
        {
            if(qproperties.getUnsignedProperties().getUnsignedSignatureProperties()!=null)
            {
                // ArchiveTimeStamps Validation Data
                if(qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData()!=null)
                {
                    ArrayList tsvd = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData();
                    for(int i=0;i<tsvd.size();i++)
                    {
                        // Each validation data entry is handled in its own try, so a faulty one is
                        // printed and skipped without affecting the others.
                        try
                        {
                              
                            TimeStampValidationData tsvdo = (TimeStampValidationData) tsvd.get(i);
                            RevocationValues rvalues = null;
                    
                            if(tsvdo.getRevocationValues()!=null)
                                rvalues = tsvdo.getRevocationValues();

                            if(tsvdo.getCertificateValues()!=null) if(tsvdo.getCertificateValues().getEncapsulatedX509Certificates()!=null)
                            {
                                for(int i3=0;i3<tsvdo.getCertificateValues().getEncapsulatedX509Certificates().size();i3++)
                                {
                                    byte[] cert = provider.b64ToBin(((EncapsulatedX509Certificate) tsvdo.getCertificateValues().getEncapsulatedX509Certificates().get(i3)).getValue());
                                    provider.hashMessage(cert,internalDigestAlgo);
                                    // rvalues may be null here; then no CRL is found and the
                                    // certificate is not added.
                                    byte[] crl = getCRLFromRevocationValues(rvalues,(Certificate)Certificate.getTemplate().decode(new ByteArrayInputStream(cert)),provider);
                                    if(crl!=null)lstore.addCACert(cert,crl);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                        	e.printStackTrace();
                        }
                    }
                }
                
                //Certificates
                CompleteCertificateRefs crefs = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
                
                // When CompleteCertificateRefs is present but holds no cert refs, nothing below
                // runs, and the store returned at the end holds only certificates from timestamp
                // data.
                if (crefs!=null) {
                	
	                if (crefs.getCertRefs()!=null) 
	                {
		                // Parallel lists: certs.get(i) and certsHashes.get(i) describe the same
		                // certificate. CertificateValues entries come first, then X509Data
		                // entries.
		                ArrayList<byte[]> certs = new ArrayList<byte[]>();
		                ArrayList<byte[]> certsHashes = new ArrayList<byte[]>();
		                
		                CertificateValues cvalues = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
		                if(cvalues!=null)
		                {
		                    for(int i=0;i<cvalues.getEncapsulatedX509Certificates().size();i++)
		                    {
		                        byte[] cert = provider.b64ToBin(((EncapsulatedX509Certificate) cvalues.getEncapsulatedX509Certificates().get(i)).getValue());
		                        byte[] certHash = provider.hashMessage(cert, internalDigestAlgo);
		                        certs.add(cert);
		                        certsHashes.add(certHash);
		                    }
		                }
		                if(x509data!=null) if(x509data.getX509CertificateList()!=null)
		                {
		                	byte[] signatureCert = null;
		                	
		                	// signatureCert stays null when no signature argument is given; it
		                	// holds the digest of the signature bytes, not of a certificate.
		                	if(signature != null)
		                    {
		                        signatureCert = provider.hashMessage(signature, internalDigestAlgo);
		                    }
		                	
		                    for(int i=0;i<x509data.getX509CertificateList().size();i++)
		                    {
		                        byte[] x509c = provider.b64ToBin(x509data.getX509CertificateList().get(i).getValue());
		                        byte[] x509cHash = provider.hashMessage(x509c, internalDigestAlgo);
		                        
		                        // An X509Data certificate whose digest equals that signature
		                        // digest is left out of the list.
		                        if (!CommonUtils.compareBuffers(signatureCert, x509cHash))
		                        {
			                        if(!certsHashes.contains(x509cHash))
			                        {
			                            certs.add(x509c);
			                            certsHashes.add(x509cHash);
			                        }
		                        }
		                    }
		                }
		                
		                CompleteRevocationRefs rrefs = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs(); 
		                
		                // Certificates are added only when both CompleteRevocationRefs and
		                // RevocationValues exist and a CRL with the certificate's subject name is
		                // found; the references themselves are not consulted here.
		                for(int i = 0; i<certsHashes.size();i++)
		                {
		                    byte[] certO = certs.get(i);
		                    Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certO);
		                          if(rrefs!=null)
		                          {
		                              RevocationValues rvalues = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
		                              if(rvalues!=null)
		                              {
		                                  byte[] crl = getCRLFromRevocationValues(rvalues, cert, provider);
		                                  if(crl!=null)
		                                  {
		                                      lstore.addCACert(cert, crl);
		                                  }
		                              } else continue;
		                          }
		                }
		                
		                return lstore;
	                	
	                }
                
                }
                else
                {	// bez CompleteCertificateRefs
                	// Without certificate references, both CertificateValues and RevocationValues
                	// must be present for any certificate to be added.
                	CertificateValues cvalues = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
                	RevocationValues rvalues = qproperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues()  ;
	                if(cvalues!=null && rvalues!=null)
	                    for(int i=0;i<cvalues.getEncapsulatedX509Certificates().size();i++)
		                    {
		                        byte[] cert = provider.b64ToBin(((EncapsulatedX509Certificate) cvalues.getEncapsulatedX509Certificates().get(i)).getValue());
		                        provider.hashMessage(cert, internalDigestAlgo);
		                        byte[] crl = getCRLFromRevocationValues(rvalues, (Certificate)Certificate.getTemplate().decode(new ByteArrayInputStream(cert)), provider);
		                        if (crl!=null)
		                        {
		                            lstore.addCACert(cert,crl);
		                        }
		                    }
	                return lstore;
                }
                
            }
            return lstore;
        }
    	// Reached only when the signature has no unsigned properties.
    	throw new NoSuchFieldException(MessageManager.getMessage("SIG_DOES_NOT_CONTAIN_CA_PATH"));

    }

    // Each CACert writes its own XML, which is inserted inside one LocalStore element.
    public byte[] toXML(String encoding) throws Exception
    {
        XMLCreator xmlC = new XMLCreator("", encoding);
        xmlC.createTag(name, true);
        for (int i = 0; i < elements.size(); i++)
        {
            CACert actualCert = (CACert) elements.get(i);
            xmlC.addXML(actualCert.toXML(encoding));
        }
        xmlC.closeCreatedTag(name);
        return xmlC.toXMLString();
    }

    // Only children named CACertificate are read. They go through addCACert, so duplicates are
    // dropped and qualifying roots are flagged again, and the store keeps the default discStore of
    // true.
    public static LocalStore decode(Node node) throws Exception
    {
        LocalStore res = new LocalStore();

        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++)
        {
            if (nl.item(i).getLocalName() != null)
                if (nl.item(i).getLocalName().equals(CACert.name))
                {
                    res.addCACert(CACert.decode(nl.item(i)));
                }
        }

        return res;

    }
}
