/*
 * Reads a CryptoProviders element into a hardware list and a software list, writes them back as
 * XML, and turns them into a ProvidersDescription for provider setup. decode keeps document order
 * only within each kind. toXML and toProvidersDecription both emit every hardware entry before any
 * software entry, so the interleaving of mixed entries is lost on a round trip.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.xml.XMLCreator;

/**
 * Dostawcy kryptograficzni z ustawień: dostawcy programowi (pliki kluczy) i sprzętowi (karty).
 */
public class CryptoProviders {

	public static final String name = "CryptoProviders";

	private ArrayList<SoftwareProvider> softwareProviders = new ArrayList<SoftwareProvider>();

	private ArrayList<HardwareProvider> hardwareProviders = new ArrayList<HardwareProvider>();

	/**
	 * toArray gives a fresh array, so changing it leaves the stored list alone; the provider
	 * objects inside are shared, not copied.
	 */
	public SoftwareProvider[] getSoftwareProviderList() {
		return softwareProviders.toArray(new SoftwareProvider[softwareProviders.size()]);
	}

	public HardwareProvider[] getHardwareProviderList() {
		return hardwareProviders.toArray(new HardwareProvider[hardwareProviders.size()]);
	}

	/**
	 * Hardware providers first, then software providers, each in file order.
	 */
	public ProvidersDescription toProvidersDecription() throws Exception {
		ProvidersDescription description = new ProvidersDescription();
		for (HardwareProvider hp : hardwareProviders) {
			// A provider with no Name element passes a null name, and a missing Library element
			// passes a null library.
			description.addHardwareProvider(hp.getName() != null ? hp.getName().getValue() : null,
					hp.getLibrary());
		}
		for (SoftwareProvider sp : softwareProviders) {
			pl.com.galmelix.xml.tasks.URI[] uris = sp.getURI();
			// Each settings-file URI is converted to a java.net.URI index by index, so the key
			// files keep their file order.
			URI[] keyFiles = new URI[uris.length];
			for (int i = 0; i < uris.length; i++)
				keyFiles[i] = uris[i].toURI();
			description.addSoftwareProvider(sp.getName() != null ? sp.getName().getValue() : null,
					keyFiles);
		}
		return description;
	}

	public byte[] toXML(String encoding) throws Exception {
		XMLCreator xmlCreator = new XMLCreator("", encoding);
		xmlCreator.createTag(name, true);
		for (HardwareProvider hp : hardwareProviders)
			xmlCreator.addXML(hp.toXML(encoding));
		// Written here element by element: SoftwareProvider.encodeXML opens with its own XML
		// declaration, which cannot sit inside this element.
		for (SoftwareProvider sp : softwareProviders) {
			xmlCreator.createTag(SoftwareProvider.name, true);
			if (sp.getName() != null)
				xmlCreator.addXML(sp.getName().encodeXML("", encoding));
			for (int i = 0; i < sp.getURI().length; i++)
				xmlCreator.addXML(sp.getURI()[i].encodeXML("", encoding));
			xmlCreator.closeCreatedTag(SoftwareProvider.name);
		}
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}

	/**
	 * Children other than SoftwareProvider and HardwareProvider elements are ignored. An element
	 * with neither kind of child gives two empty lists, not null ones.
	 */
	public static CryptoProviders decode(Node nodeElement) throws Exception {
		CryptoProviders providers = new CryptoProviders();
		NodeList nodes = nodeElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null)
				continue;
			if (nodes.item(i).getLocalName().equals(SoftwareProvider.name))
				providers.softwareProviders.add(SoftwareProvider.decode(nodes.item(i)));
			else if (nodes.item(i).getLocalName().equals(HardwareProvider.name))
				providers.hardwareProviders.add(HardwareProvider.decode(nodes.item(i)));
		}
		return providers;
	}
}
