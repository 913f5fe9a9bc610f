/*
 * Filter kinds for getAllValidCertificates: qualified, non-qualified, or any known qualification.
 */
package pl.com.galmelix.crypto.library;

public enum CertificateType {
	QUALIFIED("QUALIFIED"), 
	NONQUALIFIED("NONQUALIFIED"), 
	ALL("ALL");		

    private String name;

    CertificateType(String name) { 
    	this.name = name; 
    } 
}
