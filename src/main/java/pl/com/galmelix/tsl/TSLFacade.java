/*
 * Finds, for a signing certificate, the trust service entry in the trusted list of the issuer's
 * country and packs scheme and service details into a TSLInfo. A single shared instance comes from
 * getInstance. init must load the main list of lists first, because getTSLInfo returns null while
 * the static active flag is false. getTSLInfo looks up the country list location, downloads and
 * decodes that list or takes it from tslCache, and passes it to getEntry. getEntry fills scheme
 * data, then searches providers and services for a certificate matching the signer's issuer at the
 * signing time. Failures are logged or printed and become a null result rather than a thrown
 * exception.
 */
package pl.com.galmelix.tsl;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tsl.Extension;
import pl.com.galmelix.xml.tsl.OtherInformation;
import pl.com.galmelix.xml.tsl.OtherTSLPointer;
import pl.com.galmelix.xml.tsl.Qualifications;
import pl.com.galmelix.xml.tsl.SchemeInformation;
import pl.com.galmelix.xml.tsl.ServiceHistoryInstance;
import pl.com.galmelix.xml.tsl.ServiceInformationInterface;
import pl.com.galmelix.xml.tsl.TSPService;
import pl.com.galmelix.xml.tsl.TrustServiceProvider;
import pl.com.galmelix.xml.tsl.TrustServiceStatusList;
import pl.com.galmelix.xml.xmldsig.X509Certificate;

public class TSLFacade {
	/**
	 * Static, so once any init succeeds it stays true for every caller. It gates getTSLInfo.
	 */
	private static boolean active = false;
	/**
	 * Default source of the main list of lists, used when the system property ixsalor.tslAddress
	 * is not set.
	 */
	private static String mpTSLAddress = "https://ec.europa.eu/information_society/policy/esignature/trusted-list/tl-mp.xml";
	
	/**
	 * getTSLInfo compares entries with the issuer country in lower case, so entries must be stored
	 * in lower case to match.
	 */
	private static ArrayList<String> excludedCountriesList = new ArrayList<String>();
	
	/**
	 * Decoded main list whose OtherTSLPointers give each country's list location. It stays null
	 * until init or getTSLInfo loads it.
	 */
	private TrustServiceStatusList listOfList = null;

    /**
     * Fallback language used whenever the scheme operator name has no entry in the requested
     * language.
     */
    private static String defaultTSLLanguage = "en";
	
	static SimpleCache mainTSLCache = new SimpleCache(100, 1000 * 120);
	/**
	 * Keyed by country list location and holding decoded TrustServiceStatusList objects, so
	 * repeated lookups for one country skip the download and parse.
	 */
	static SimpleCache tslCache = new SimpleCache(100, 1000 * 120);
	
    private static PublicProvider publicProvider = new PublicProvider();
	
	/**
	 * Created lazily by getInstance with no locking.
	 */
	private static TSLFacade facade = null;

	public boolean isActive(){
		return active;
	}
	
	public static TSLFacade getInstance(){
		if (facade == null)
			facade = new TSLFacade();
		
		return facade;
	}
	
	/**
	 * Does nothing if the main list is already loaded. The document's first child can be a
	 * non-element node such as a comment, so the loop advances to the first element before
	 * decoding. active is set only after decoding succeeds, so a failed init leaves getTSLInfo
	 * returning null.
	 */
	public void init() throws Exception {
		if (listOfList == null){
		    byte[] mainTrustedListData = DataReader.readData(new URI(System.getProperty("ixsalor.tslAddress", mpTSLAddress)));
		    Node mainListNode = new XMLDecoder().parseDocument(mainTrustedListData).getFirstChild();
		    while (mainListNode.getNodeType() != Node.ELEMENT_NODE){
		    	mainListNode = mainListNode.getNextSibling();
		    }
		    listOfList = TrustServiceStatusList.decode(mainListNode);
		    active = true;
		    ApplicationLogger.writeToLog("Main TSL initialized");
		}
	}
	
	/**
	 * Requires listOfList to be loaded. Within one pointer, each OtherInformation supplies either
	 * a MIME type or, failing that, a territory, and the last value of each kind wins. A pointer
	 * matches when its MIME type contains xml after the first character and its territory equals
	 * the country, ignoring case. The first match is returned, or null when none matches.
	 */
	public String getTSLLocationForCountry(String country){
		ArrayList<OtherTSLPointer> otherPointers = listOfList.getSchemeInformation().getOtherTSLPointers();
		for (int i=0;i<otherPointers.size();i++){
			
			OtherTSLPointer otherpointer = otherPointers.get(i);
			String mimeType = "";
			String schemeTerroritory = "";
			
			ArrayList<OtherInformation> informations = otherpointer.getOtherInformations();
			for (int j=0;j<informations.size();j++){
				
				OtherInformation info = informations.get(j);
				if (info.getMimeType() != null)
					mimeType = info.getMimeType().getValue();
				else if (info.getSchemeTerritory() != null)
					schemeTerroritory = info.getSchemeTerritory().getValue();
			}
			
			// indexOf greater than zero rejects both a missing xml and a MIME type that starts
			// with xml.
			if (mimeType.indexOf("xml") > 0)
				if (schemeTerroritory.equalsIgnoreCase(country)){
					return otherpointer.getTslLocation();
				}
		}
		return null;
	}
	
	/**
	 * Returns null when support is inactive, when the issuer country is excluded, when the main
	 * list cannot be read, or when anything in the country lookup fails.
	 */
	public TSLInfo getTSLInfo(String language, Certificate signingCertificate, Date signingTime){
		TrustServiceStatusList serviceStatusList=null;
		if (!active){
			ApplicationLogger.writeToLog("TSL support not active");
			return null;
		}
			
		String countyOfIssuer = null;
		try{
			// pobranie nazwy kraju wystawcy z certyfikatu
			Name issuer = signingCertificate.getInfo().getIssuer();
			// The trusted list is chosen by the country of the certificate's issuer, not its
			// subject.
			countyOfIssuer = issuer.getCountryName();
			
			if (excludedCountriesList.contains(countyOfIssuer.toLowerCase())){
				ApplicationLogger.writeToLog("Country: "+countyOfIssuer+" is on TSL excluded list");
				return null;
			}
			// Loads the main list again if this instance has none yet, which repeats the loading
			// steps of init without setting active.
			if (listOfList == null){
			    byte[] mainTrustedListData = DataReader.readData(new URI(System.getProperty("ixsalor.tslAddress", mpTSLAddress)));
			    Node mainListNode = new XMLDecoder().parseDocument(mainTrustedListData).getFirstChild();
			    while (mainListNode.getNodeType() != Node.ELEMENT_NODE){
			    	mainListNode = mainListNode.getNextSibling();
			    }
			    listOfList = TrustServiceStatusList.decode(mainListNode);
			}
			
		}
		catch (InvalidBERException e) {
			// InvalidBERException is caught before the general Exception, so a country decoding
			// failure is reported separately from a main list read failure.
			ApplicationLogger.writeToLog("ERROR: Cannot decode country Name from certificate");
			ApplicationLogger.writeToLog(e.getMessage());
			return null;
		}
		catch (Exception e) {
			ApplicationLogger.writeToLog("ERROR: Cannot read Main Trusted List");
			ApplicationLogger.writeToLog(e.getMessage());
			return null;
		}
		
		try {
			// A null location from an unknown country makes the URI construction throw, which the
			// catch below turns into null.
			String tslLocation = getTSLLocationForCountry(countyOfIssuer);
			
			
			// Only a cache miss downloads and decodes. The decoded list is stored under its
			// location for later calls.
			if (tslCache.get(tslLocation) == null){
				byte[] tslData = DataReader.readData(new URI(tslLocation));
				Node serviceStatusListNode = new  XMLDecoder().parseDocument(tslData).getFirstChild();
				while (serviceStatusListNode.getNodeType() != Node.ELEMENT_NODE){
					serviceStatusListNode = serviceStatusListNode.getNextSibling();
				}
				serviceStatusList = TrustServiceStatusList.decode(serviceStatusListNode);
				tslCache.put(tslLocation, serviceStatusList);
			}		
			else serviceStatusList = (TrustServiceStatusList)tslCache.get(tslLocation);

			return getEntry(serviceStatusList, signingCertificate, signingTime, language);
			
		} catch (Exception e) {
			// Every failure in fetching, parsing or matching yields null without logging.
			return null;
		}
	}
	
	/**
	 * Scheme data is filled before the language fallback so that the TSLInfo records the language
	 * actually used. Any exception, including a null map or list along the way, is printed and
	 * null is returned.
	 */
	private TSLInfo getEntry(TrustServiceStatusList serviceStatusList, Certificate signingCertificate, Date signingTime, String language){
		TSLInfo info = new TSLInfo();
		
		try{
			info.setVerificationDate(signingTime.toGMTString());
			
			fillSchemeInformation(info, serviceStatusList, language);
			// fillSchemeInformation reassigns only its own copy of language, so the same fallback
			// has to be repeated here before the service lookup uses it.
			if (serviceStatusList.getSchemeInformation().getSchemeOperatorName().getSchemeOperatorNames().get(language) == null)
				language = defaultTSLLanguage;
			
			fillServiceEntry(info, serviceStatusList, signingCertificate, signingTime, language);
			
			return info;
		}
		catch (Exception e){
		    e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Matches a listed service certificate whose subject equals the signing certificate's issuer,
	 * ignoring case in the RFC 2253 form, and which passes CertVerifier.simpleVerifyCertificate
	 * against the signing certificate. A service whose current status began strictly before
	 * signing is checked directly. Otherwise its history is searched. indexP, indexS and indexSH
	 * locate the match for the fill step after the loops.
	 */
	private void fillServiceEntry(TSLInfo info, TrustServiceStatusList serviceStatusList, Certificate signingCertificate, Date signingTime, String language) throws Exception{
		Name subjectDNSignature = signingCertificate.getInfo().getIssuer(); 
		
		ArrayList<TrustServiceProvider> providers = serviceStatusList.getTrustServiceProviderList().getTrustServiceProviderList();
		int indexP = -1;
		int indexS = -1;
		int indexSH = -1;
		// True only for a match on a service's current information. Such a match ends the search
		// at once, while a history match can still be overwritten by later services.
		boolean current = false;
		
		String subjectName = null;
		
		for (int i=0; i<providers.size(); i++){
			TrustServiceProvider provider = providers.get(i);
                        ArrayList<TSPService> tspServices = provider.getTspServices().getTspServicesList();
			
                        for (int j=0; j<tspServices.size(); j++){
				
                                TSPService tspService = tspServices.get(j);
				ServiceInformationInterface serviceInfo = tspService.getServiceinformation();
					
				String statusStartingTimeStr = serviceInfo.getStatusStartingTime().getValue();
				Date statusStartingTime = statusStartingTimeToDate(statusStartingTimeStr);
				
				// Equal start and signing times also lead to the history search, because the
				// current status must begin strictly before signing.
				if (!statusStartingTime.before(signingTime)){ // aktualny status zaczal obowiazywac po podpisie - nalezy szukac w historii
					ArrayList<ServiceHistoryInstance> serviceHistoryList = tspService.getServiceHistory().getServiceHistoryList();
					ServiceInformationInterface serviceInfoSH = null;
					Date lastKnowDate = null;
					
					// Walks history entries that started before signing and checks a certificate
					// each time a later start date is found. The latest entry before signing gets
					// checked last, but a match recorded from an earlier entry is kept if it does
					// not match.
					for (int c = 0; c < serviceHistoryList.size(); c++){
						String d2 = serviceHistoryList.get(c).getStatusStartingTime().getValue();
						Date statusStartingTime2 = statusStartingTimeToDate(d2);
						if (statusStartingTime2.before(signingTime)){
								if (lastKnowDate == null || statusStartingTime2.after(lastKnowDate)){
									lastKnowDate = statusStartingTime2;
									serviceInfoSH = serviceHistoryList.get(c);
									// A certificate that fails to decode comes back as null and is
									// skipped.
									Certificate x509Certificate = XMLX509CertificateToCertificate((serviceInfoSH.getServiceDigitalIdentity().getX509Certificate()));
	                                if (x509Certificate != null){
	                                    if (x509Certificate.getInfo().getSubject().getRFC2253ForXades().equalsIgnoreCase(subjectDNSignature.getRFC2253ForXades())){
	                                    	if (CertVerifier.simpleVerifyCertificate(signingCertificate, x509Certificate)){
	                                    		indexP = i;
	                                    		indexS = j;
	                                    		indexSH = c;
	                                    		// Clears current so that the history entry at
	                                    		// indexSH is used when filling.
	                                    		current = false;
	                                    		subjectName = x509Certificate.getInfo().getSubject().getRFC2253ForXades();
	                                    	}
	                                    	else
	                                    		ApplicationLogger.writeToLog("Certyfikat na TSL nie weryfikuje się z certyfikatem podpisującego");
	                                    }
	                                }
								}
						}
					}			
				}
				else{ // aktualny status obowiazywal juz w chwili podpisu - wystarczy aktualna wersja uslugi
					Certificate x509Certificate = XMLX509CertificateToCertificate((serviceInfo.getServiceDigitalIdentity().getX509Certificate()));
                                        if (x509Certificate != null){
	                                    if (x509Certificate.getInfo().getSubject().getRFC2253ForXades().equalsIgnoreCase(subjectDNSignature.getRFC2253ForXades())){
	                                    	if (CertVerifier.simpleVerifyCertificate(signingCertificate, x509Certificate)){
	                                    		indexP = i;
	                                    		indexS = j;
	                                    		current = true;
	                                    		subjectName = x509Certificate.getInfo().getSubject().getRFC2253ForXades();
	                                    		// Leaves the service loop. The check on current
	                                    		// below then leaves the provider loop too.
	                                    		break;
	                                    	}
	                                    	else
	                                    		ApplicationLogger.writeToLog("Certyfikat na TSL nie weryfikuje się z certyfikatem podpisującego");
	                                    }
	                                }
				}	
			}
			if (current)
				break;
		}
    	
    	// Without a match the TSLInfo keeps only the scheme data filled earlier.
    	if (indexP != -1 && indexS != -1){
    		TrustServiceProvider provider = providers.get(indexP);
    		TSPService tspService = provider.getTspServices().getTspServicesList().get(indexS);
    		
    		info.setServiceProviderName(provider.getTspInformation().getTspName().getTspNames().get(language));
    		pl.com.galmelix.xml.tsl.PostalAddress ctmPA = provider.getTspInformation().getTspAddress().getPostalAddresses().get(language);
    		// An empty PostalAddress is used when the provider has no address in the chosen
    		// language.
    		PostalAddress postalAddress = null;
    		if (ctmPA != null)
    			postalAddress = new PostalAddress(ctmPA.getStreetAddress(),ctmPA.getPostalCode(),ctmPA.getLocality(),ctmPA.getStateOrProvince(),ctmPA.getCountryName());
    		else
    			postalAddress = new PostalAddress();
    		info.setServiceProviderPostalAddress(postalAddress);
    		// Takes the first electronic address. An empty list throws, and getEntry then returns
    		// null.
    		info.setServiceProviderElectronicAddress(provider.getTspInformation().getTspAddress().getElectronicAddress().getElectronicAddresses().get(0));
    		info.setServiceInformationURI(provider.getTspInformation().getTspInformationURI().getTSPInformationURI().get(language));
    		info.setCurrent(current);
    		
        	if (current)
        		fillServiceInfo(info, tspService.getServiceinformation(), language, subjectName);
        	else if (indexSH != -1)
        		fillServiceInfo(info, tspService.getServiceHistory().getServiceHistoryList().get(indexSH), language, subjectName);
    	}
	}
	
	/**
	 * Copies the service type, name, certificate, status and status start time from either current
	 * or history information. x509StringName is the subject already computed during matching. Only
	 * the first supply point is used. Each Qualifications element inside the extensions is
	 * decoded, and any exception propagates to getEntry.
	 */
	private void fillServiceInfo(TSLInfo info, ServiceInformationInterface serviceInformation, String language, String x509StringName) throws Exception {
		info.setServiceIdentifier(serviceInformation.getServiceTypeIdentifier().getValue());
		info.setServiceName(serviceInformation.getServiceName().getServiceNames().get(language));
		info.setServiceX509(serviceInformation.getServiceDigitalIdentity().getX509Certificate().getValue());
		info.setServiceX509Subject(x509StringName);
		info.setServiceStatus(serviceInformation.getServiceStatus().getValue());
		info.setServiceStatusStartDate(serviceInformation.getStatusStartingTime().getValue());

		if (serviceInformation.getServiceSupplyPoints() != null)
			if (serviceInformation.getServiceSupplyPoints().getServiceSupplyPoints().size()>0){
				info.setServiceSupplyPoints(serviceInformation.getServiceSupplyPoints().getServiceSupplyPoints().get(0).getValue());
			}
		
		if (serviceInformation.getServiceInformationExtensions() != null)
			if (serviceInformation.getServiceInformationExtensions().getServiceInformationExtensions().size()>0){
				ArrayList<Extension> extensionList = serviceInformation.getServiceInformationExtensions().getServiceInformationExtensions();
				for (int i=0;i<extensionList.size();i++){
					Extension ext = extensionList.get(i);
					Node node = ext.getNode();
					NodeList nodeList = node.getChildNodes();
					for (int j=0;j<nodeList.getLength();j++){
						// Skips nodes without a local name, such as text between elements.
						if (nodeList.item(j).getLocalName() == null) 
							continue;
						else if (nodeList.item(j).getLocalName().equals("Qualifications")){
							Qualifications.decode(nodeList.item(j));
						}
					}
				}
			}
	}

	/**
	 * Falls back to defaultTSLLanguage for the operator name and records the language used. The
	 * later language-keyed lookups use that same language, and they are skipped when empty. Only
	 * the first next-update value is copied.
	 */
	private void fillSchemeInformation(TSLInfo info, TrustServiceStatusList serviceStatusList, String language) {
		SchemeInformation schemeInformation = serviceStatusList.getSchemeInformation();
		
		info.setSequenceNumber(schemeInformation.getTslSequenceNumber());
		info.setTyp(schemeInformation.getTsltype().getValue());
		
		if (schemeInformation.getSchemeOperatorName().getSchemeOperatorNames().get(language) != null){
			info.setSchemeOperatorName(schemeInformation.getSchemeOperatorName().getSchemeOperatorNames().get(language));
			info.setLanguage(language);
		}
		else{
			info.setSchemeOperatorName(schemeInformation.getSchemeOperatorName().getSchemeOperatorNames().get(defaultTSLLanguage));
			info.setLanguage(defaultTSLLanguage);
			language = defaultTSLLanguage;
		}
		
		// When addresses exist but none in the chosen language, an empty PostalAddress is stored
		// rather than nothing.
		if (schemeInformation.getSchemeOperatorAddress().getPostalAddresses().size()>0){
			pl.com.galmelix.xml.tsl.PostalAddress ctmPA = schemeInformation.getSchemeOperatorAddress().getPostalAddresses().get(language);
    		PostalAddress postalAddress = null;
    		if (ctmPA != null)
    			postalAddress = new PostalAddress(ctmPA.getStreetAddress(),ctmPA.getPostalCode(),ctmPA.getLocality(),ctmPA.getStateOrProvince(),ctmPA.getCountryName());
    		else
    			postalAddress = new PostalAddress();
			info.setSchemeOperatorPostalAddress(postalAddress);
		}
		
		if (schemeInformation.getSchemeOperatorAddress().getElectronicAddress().getElectronicAddresses().size()>0){
			info.setSchemeOperatorElectronicAddress(schemeInformation.getSchemeOperatorAddress().getElectronicAddress().getElectronicAddresses().get(0));
		}
		
		if (schemeInformation.getSchemeName().getSchemeNames().get(language) != null){
			info.setSchemeName(schemeInformation.getSchemeName().getSchemeNames().get(language));
		}
		
		if (schemeInformation.getSchemeInformationURI().getSchemeInformationURIs().get(language) != null){
			info.setSchemeInformationURI(schemeInformation.getSchemeInformationURI().getSchemeInformationURIs().get(language));
		}
		
		info.setSchemeTerritory(schemeInformation.getSchemeTerritory().getValue());
		
		if (schemeInformation.getTslLegalNotices() != null)
			if (schemeInformation.getTslLegalNotices().get(language) != null){
				info.setLegalNotice(schemeInformation.getTslLegalNotices().get(language));
			}
		
		info.setHistoricalInfoPeriod(schemeInformation.getHistoricalInformationPeriod());
		
		info.setListIssueDate(schemeInformation.getListIssueDateTime());
		
		if (schemeInformation.getNextUpdateList().size()>0){
			info.setListNextUpdateDate(schemeInformation.getNextUpdateList().get(0));
		}
		
		if (schemeInformation.getDistributionPointsList().size()>0){
			info.setDistributionPoints(schemeInformation.getDistributionPointsList());
		}
	}

	/**
	 * wejście: data w formacie yyyy-MM-dd'T'HH:mm:ss'Z' (strefa GMT)
	 * wyjście: obiekt Date
	 */
	private Date statusStartingTimeToDate(String statusStartingTime) throws Exception{
		// Parses a literal trailing Z with the zone forced to GMT. A string with fractional
		// seconds or a numeric offset does not fit this pattern and makes parse throw.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.parse(statusStartingTime);
	}
	
	/**
	 * Removes surrounding whitespace and inner spaces before base64 decoding, then ASN.1 decodes
	 * the bytes as a certificate. On any failure it prints the stack trace and returns null.
	 */
	private Certificate XMLX509CertificateToCertificate(X509Certificate xmlCert){
		Certificate cert = null;
		try{
	        String XMLCertStr = xmlCert.getValue().trim().replace(" ", "");
	  
	        byte[] pkcs = publicProvider.b64ToBin(XMLCertStr);
            cert = (Certificate) ASN1Utils.decode(Certificate.getTemplate(),  pkcs);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return cert;
	}
	
	public static void main(String[] args) throws Exception{
		
	}
}
