package pl.com.galmelix.xml.tsl;

/**
 * Kolejne elementy w jednej strukturze:
 * <ServiceInformation>
 * 		<ServiceTypeIdentifier>value</ServiceTypeIdentifier>
 * 		<ServiceName>
 * 			<Name xml:lang="language">Service Name 1</Name>
 * 		</ServiceName>
 * 		<ServiceDigitalIdentity>
 * 			<DigitalId>
 * 				<X509Certificate>BASE64 Certificate</X509Certificate>
 * 			</DigitalId>
 * 	
 * 			<DigitalId>
 * 				<X509SubjectName>X509 Subject Name</X509SubjectName>			
 * 			<DigitalId>
 * 			
 * 			<DigitalId>
 * 				<X509SKI>X509 Subject Key Identifier</X509SKI>
 * 			</DigitalId>–
 * 		</ServiceDigitalIdentity>
 * 		<ServiceStatus>http://uri.etsi.org/TrstSvc/…/StatusInforation/…</ServiceStatus>
 * 		<StatusStartingTime>time and date in UTC</StatusStartingTime>
 * 		<ServiceInformationExtensions>
 * 			<Extension Critical=“Boolean”>Certification Practice and/or Policy Statements (CPS)</Extension>
 * OR	<Extension Critical=“Boolean”>PDS (PKI Disclosure Statements)</Extension>
 * OR	<Extension Critical=“Boolean”>any other presumably machine-processable data formats (e.g. audit reports, etc.)</Extension>
 * 		</ServiceInformationExtensions>
 * </ServiceInformation> 
 */
public interface ServiceInformationInterface {

	/**
	 * Common read view of ServiceInformation and ServiceHistoryInstance, so callers can treat
	 * current and historical service entries alike. Any getter may return null when the element
	 * was absent.
	 */
	public ServiceDigitalIdentity getServiceDigitalIdentity();
	
	public ServiceTypeIdentifier getServiceTypeIdentifier();
	
	public ServiceName getServiceName();
	
	public ServiceStatus getServiceStatus();
	
	public StatusStartingTime getStatusStartingTime();
	
	public ServiceInformationExtensions getServiceInformationExtensions();
	
	/**
	 * ServiceHistoryInstance always returns null for this getter and the next two, since only
	 * ServiceInformation decodes these elements.
	 */
	public SchemeServiceDefinitionURI getSchemeServiceDefinitionURI();
	
	public ServiceSupplyPoints getServiceSupplyPoints();
	
	public TSPServiceDefinitionURI getTspServiceDefinitionURI();
}
