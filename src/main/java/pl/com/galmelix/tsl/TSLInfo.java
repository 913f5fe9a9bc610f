/*
 * Collects, as plain strings and flags, what was read from a trusted list (TSL) and from one of
 * its service entries, together with the outcome of checking a signature against that list, so it
 * can be shown to an end user. Callers fill it through the setters in any order. Nothing is
 * validated or parsed, so dates, URIs and identifiers stay exactly as passed in. Apart from the
 * getters, only toHTMLString reads the fields back, and it uses just the provider name, service
 * name, verification time, service status and the current flag.
 */
package pl.com.galmelix.tsl;

import java.util.ArrayList;

/**
 * One instance describes one list plus one service of one provider: the provider and service
 * fields hold single values, not collections, so each service needs its own object.
 */
public class TSLInfo {

	// wyciągnięte dane do formularza wynikowego dla użytkownika końcowego
	private String language; // <ts:TSL TSLTag
	/**
	 * signed, statusVer and additionalMSG are not used by toHTMLString and reach callers only
	 * through their getters; signed reads as false until it is set.
	 */
	private boolean signed;
	private String statusVer;
	private String additionalMSG;
	/**
	 * Kept as text. toHTMLString prints it verbatim as the verification time, or the word null if
	 * it was never set.
	 */
	private String verificationDate;

	private String sequenceNumber; // ts:TSPsList/ts:TSPListInfo/ts:ListSequenceNumber
	private String typ; // ts:TSPsList/ts:TSPListInfo/ts:ListType - identyfikator wersji specyfikacji oraz
					// typ usługi, np.:
					// - http://uri.etsi.org/TrstSvc/TSLType/TrustServiceProviderList
					// - http://uri.etsi.org/TrstSvc/TrustedList/TSLType/

	private String schemeOperatorName; // ts:TSPsList/ts:TSPListInfo/ts:SchemeOperatorName/ts:Name
	/**
	 * Holds whatever PostalAddress the caller sets. It stays null until
	 * setSchemeOperatorPostalAddress is called and is not printed by toHTMLString.
	 */
	private PostalAddress schemeOperatorPostalAddress; // ts:TSPsList/ts:TSPListInfo/ts:SchemeOperatorName/ts:PostalAddress
	private String schemeOperatorElectronicAddress; // ts:TSPsList/ts:TSPListInfo/ts:SchemeOperatorName/ts:ElectronicAddress

	private String schemeName; // ts:TSPsList/ts:TSPListInfo/ts:SchemeName/ts:Name
	private String schemeInformationURI; // ts:TSPsList/ts:TSPListInfo/ts:SchemeInformationURI/ts:URI - adres strony
											// opisowej schematu
	private String schemeTerritory; // ts:TSPsList/ts:TSPListInfo/ts:SchemeTerritory - skrót nazwy kraju
	private String legalNotice; // ts:TSPsList/ts:TSPListInfo - informacja prawna
	/**
	 * Stored as the text given, with no conversion to a duration.
	 */
	private String historicalInfoPeriod; // ts:TSPsList/ts:TSPListInfo/ts:HistoricalInformationPeriod -
											// okres przechowywania TSL
	private String listIssueDate; // ts:TSPsList/ts:TSPListInfo/ts:ListIssueDateTime - data opublikowania TSL
	/**
	 * Like the other date fields, stored as supplied and never compared here with the verification
	 * date or the issue date.
	 */
	private String listNextUpdateDate; // ts:TSPsList/ts:TSPListInfo/ts:NextUpdate/ts:dateTime - data przewidywanej następnej publikacji
										// TSL
	private ArrayList<String> distributionPoints = new ArrayList<String>(); // ts:TSPsList/ts:TSPListInfo/ts:DistributionPoints - miejsca publikacji
									// TSL
	/////////////////////////////////////////////////////////////////////////////
// ts:TSPsList/ts:TSPs - lista TSP
	private String serviceProviderName; // Service Providers Name: ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPInformation/ts:TSPName/ts:Name
	/**
	 * The provider's counterparts of the scheme operator address fields above. Neither is printed
	 * by toHTMLString.
	 */
	private PostalAddress serviceProviderPostalAddress;
	private String serviceProviderElectronicAddress;
	private String serviceInformationURI; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPInformation/ts:TSPInformationURI/ts:URI
	/////////////////////////////////////////////////////////////////////////////
// ts:TSPsList/ts:TSPs - lista usług
	private String serviceIdentifier; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceTypeIdentifier
	private String serviceName; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceName/ts:Name
	/**
	 * Held as a string, so the certificate is not decoded here. serviceX509Subject is set
	 * separately and is not derived from it.
	 */
	private String serviceX509; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceDigitalIdentity/ts:DigitalId/ts:X509Certificate
	private String serviceX509Subject; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceDigitalIdentity/ts:DigitalId/ts:X509SubjectName
	/**
	 * Printed by toHTMLString as the service status at verification time. The class does not check
	 * it against serviceStatusStartDate or the verification date.
	 */
	private String serviceStatus; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceStatus
	private String serviceStatusStartDate; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:StatusStartingTime
	private String serviceSupplyPoints; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformation/ts:ServiceSupplyPoints
	/**
	 * Tells whether the status came from the service's current entry. When it is false,
	 * toHTMLString reports the status as coming from historical data. The default of false means
	 * an unset flag reads as historical.
	 */
	private boolean current;
	/**
	 * Exposed as getQualifications and setQualifications rather than under the field's own name.
	 */
	private QualificationElementSingle qualificationElementSingle; // ts:TSPsList/ts:TSPs/ts:TSP/ts:TSPServices/ts:TSPService/ts:ServiceInformationExtensions
//////////////////////////////////////////////////////////////////////////////////////

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public String getStatusVer() {
		return statusVer;
	}

	public void setStatusVer(String statusVer) {
		this.statusVer = statusVer;
	}

	public String getAdditionalMSG() {
		return additionalMSG;
	}

	public void setAdditionalMSG(String additionalMSG) {
		this.additionalMSG = additionalMSG;
	}

	public String getVerificationDate() {
		return verificationDate;
	}

	public void setVerificationDate(String verificationDate) {
		this.verificationDate = verificationDate;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	public String getSchemeOperatorName() {
		return schemeOperatorName;
	}

	public void setSchemeOperatorName(String schemeOperatorName) {
		this.schemeOperatorName = schemeOperatorName;
	}

	public PostalAddress getSchemeOperatorPostalAddress() {
		return schemeOperatorPostalAddress;
	}

	public void setSchemeOperatorPostalAddress(PostalAddress schemeOperatorPostalAddress) {
		this.schemeOperatorPostalAddress = schemeOperatorPostalAddress;
	}

	public String getSchemeOperatorElectronicAddress() {
		return schemeOperatorElectronicAddress;
	}

	public void setSchemeOperatorElectronicAddress(String schemeOperatorElectronicAddress) {
		this.schemeOperatorElectronicAddress = schemeOperatorElectronicAddress;
	}

	public String getSchemeName() {
		return schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public String getSchemeInformationURI() {
		return schemeInformationURI;
	}

	public void setSchemeInformationURI(String schemeInformationURI) {
		this.schemeInformationURI = schemeInformationURI;
	}

	public String getSchemeTerritory() {
		return schemeTerritory;
	}

	public void setSchemeTerritory(String schemeTerritory) {
		this.schemeTerritory = schemeTerritory;
	}

	public String getLegalNotice() {
		return legalNotice;
	}

	public void setLegalNotice(String legalNotice) {
		this.legalNotice = legalNotice;
	}

	public String getHistoricalInfoPeriod() {
		return historicalInfoPeriod;
	}

	public void setHistoricalInfoPeriod(String historicalInfoPeriod) {
		this.historicalInfoPeriod = historicalInfoPeriod;
	}

	public String getListIssueDate() {
		return listIssueDate;
	}

	public void setListIssueDate(String listIssueDate) {
		this.listIssueDate = listIssueDate;
	}

	public String getListNextUpdateDate() {
		return listNextUpdateDate;
	}

	public void setListNextUpdateDate(String listNextUpdateDate) {
		this.listNextUpdateDate = listNextUpdateDate;
	}

	/**
	 * Returns the list itself, not a copy, so adding to the result changes this object. The list
	 * starts empty rather than null.
	 */
	public ArrayList<String> getDistributionPoints() {
		return distributionPoints;
	}

	/**
	 * Replaces the list reference. Passing null makes later getDistributionPoints calls return
	 * null instead of the initial empty list.
	 */
	public void setDistributionPoints(ArrayList<String> distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	public String getServiceProviderName() {
		return serviceProviderName;
	}

	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}

	public PostalAddress getServiceProviderPostalAddress() {
		return serviceProviderPostalAddress;
	}

	public void setServiceProviderPostalAddress(PostalAddress serviceProviderPostalAddress) {
		this.serviceProviderPostalAddress = serviceProviderPostalAddress;
	}

	public String getServiceProviderElectronicAddress() {
		return serviceProviderElectronicAddress;
	}

	public void setServiceProviderElectronicAddress(String serviceProviderElectronicAddress) {
		this.serviceProviderElectronicAddress = serviceProviderElectronicAddress;
	}

	public String getServiceInformationURI() {
		return serviceInformationURI;
	}

	public void setServiceInformationURI(String serviceInformationURI) {
		this.serviceInformationURI = serviceInformationURI;
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceX509() {
		return serviceX509;
	}

	public void setServiceX509(String serviceX509) {
		this.serviceX509 = serviceX509;
	}

	public String getServiceX509Subject() {
		return serviceX509Subject;
	}

	public void setServiceX509Subject(String serviceX509Subject) {
		this.serviceX509Subject = serviceX509Subject;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public String getServiceStatusStartDate() {
		return serviceStatusStartDate;
	}

	public void setServiceStatusStartDate(String serviceStatusStartDate) {
		this.serviceStatusStartDate = serviceStatusStartDate;
	}

	public String getServiceSupplyPoints() {
		return serviceSupplyPoints;
	}

	public void setServiceSupplyPoints(String serviceSupplyPoints) {
		this.serviceSupplyPoints = serviceSupplyPoints;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public QualificationElementSingle getQualifications() {
		return qualificationElementSingle;
	}

	public void setQualifications(QualificationElementSingle qualificationElementSingle) {
		this.qualificationElementSingle = qualificationElementSingle;
	}

	/**
	 * Builds one HTML string from a fixed 600px-wide DIV. It holds a centred heading, a numbered
	 * list of five service facts, then a second centred heading. The result depends only on the
	 * five fields named in the list items.
	 */
	public String toHTMLString() {
		StringBuilder html = new StringBuilder();
		html.append("<HTML>");
		html.append("<BODY>");
		html.append("<DIV style=\"WIDTH: 600px; TEXT-ALIGN: justify\">");
		html.append("<blockquote dir=\"ltr\" style=\"MARGIN-RIGHT: 0px\">");
		html.append("<B><CENTER>");
		html.append("Informacja dla o podpisie na podstawie listy TSL");
		html.append("</B></CENTER>");
		html.append("</blockquote>");
		html.append("<blockquote dir=\"ltr\" style=\"MARGIN-RIGHT: 0px\">");
		html.append("<OL>");
		// String concatenation turns an unset field into the text null, and each value follows its
		// label with no space, giving for example Podmiot:null.
		html.append("<LI>Podmiot:"+this.getServiceProviderName()+"</LI>");
		html.append("<LI>Nazwa usługi:"+this.getServiceName()+"</LI>");
		html.append("<LI>Czas weryfikacji:"+this.getVerificationDate()+"</LI>");
		html.append("<LI>Status usługi w czasie weryfikacji:"+this.getServiceStatus()+"</LI>");
		// The item asks whether the status is historical, so it prints the negation of current.
		// With setCurrent(true) it shows false; with current never set it shows true.
		html.append("<LI>Status pochodzi z danych historycznych podmiotu:"+(!this.isCurrent())+"</LI>");
		html.append("</OL>");
		html.append("</blockquote>");
		html.append("<blockquote dir=\"ltr\" style=\"MARGIN-RIGHT: 0px\">");
		html.append("<B><CENTER>");
		html.append("Qualifications");
		html.append("</B></CENTER>");
		html.append("</blockquote>");
		getQualifications();

		// Closes the DIV, BODY and HTML opened at the start, so the page ends straight after the
		// second heading.
		html.append("</DIV>");
		html.append("</BODY>");
		html.append("</HTML>");

		return html.toString();
	}
}
