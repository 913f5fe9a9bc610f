/*
 * Stand-in for com.sun.rsajca.Provider, an old JDK-era RSA JCA provider no registry serves. Its
 * callers only ask for the provider's name to pick RSA signatures; the name given is that of the
 * JDK's own RSA signature provider, SunRsaSign, which does that work.
 */
package com.sun.rsajca;

public class Provider {

	public String getName() {
		return java.security.Security.getProvider("SunRsaSign").getName();
	}
}
