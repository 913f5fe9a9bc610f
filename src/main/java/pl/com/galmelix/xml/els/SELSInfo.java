/*
 * Models the SELSInfo element as seven single-valued children plus two repeatable lists, and moves
 * it between three forms. decode fills the fields from a DOM node by dispatching on each child's
 * local name. decodeFromASN1 fills them from the ASN.1 class of the same name. encodeXML writes
 * them back out as a UTF-8 document in a fixed order. Because encodeXML reads every single-valued
 * field directly, all seven must be set first, whichever way the object was built.
 */
package pl.com.galmelix.xml.els;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SELSInfo extends XMLComplexElement {

	public static final String name = "SELSInfo";

	private Wersja wersja = null;
	private NumerSeryjnyUkladu numerSeryjnyUkladu = null;
	private NazwaUczelni nazwaUczelni = null;
	/**
	 * Raw list of NazwiskoStudenta objects in the order they were added; unlike the single fields
	 * it may hold any number, including none.
	 */
	private ArrayList nazwiskoStudenta = new ArrayList();
	private ArrayList imionaStudenta = new ArrayList();
	private NumerAlbumu numerAlbumu = null;
	private NumerEdycji numerEdycji = null;
	private NumerPesel numerPesel = null;
	private DataWaznosci dataWaznosci = null;

	/**
	 * Copies the list into a typed array sized to match, so an empty list yields a zero-length
	 * array and replacing array slots leaves the list untouched.
	 */
	public NazwiskoStudenta[] getNazwiskoStudenta() {
		NazwiskoStudenta[] result = new NazwiskoStudenta[nazwiskoStudenta.size()];
		return (NazwiskoStudenta[]) nazwiskoStudenta.toArray(result);
	}

	public ImionaStudenta[] getImionaStudenta() {
		ImionaStudenta[] result = new ImionaStudenta[imionaStudenta.size()];
		return (ImionaStudenta[]) imionaStudenta.toArray(result);
	}

	public DataWaznosci getDataWaznosci() {
		return dataWaznosci;
	}

	public void setDataWaznosci(DataWaznosci dataWaznosci) {
		this.dataWaznosci = dataWaznosci;
	}

	/**
	 * Returns the live list itself, so anything a caller adds here is written out by encodeXML
	 * alongside the decoded entries.
	 */
	public ArrayList getImionaStudentaList() {
		return this.imionaStudenta;
	}

	public NazwaUczelni getNazwaUczelni() {
		return nazwaUczelni;
	}

	public void setNazwaUczelni(NazwaUczelni nazwaUczelni) {
		this.nazwaUczelni = nazwaUczelni;
	}

	public ArrayList getNazwiskoStudentaList() {
		return this.nazwiskoStudenta;
	}

	public NumerAlbumu getNumerAlbumu() {
		return numerAlbumu;
	}

	public void setNumerAlbumu(NumerAlbumu numerAlbumu) {
		this.numerAlbumu = numerAlbumu;
	}

	public NumerEdycji getNumerEdycji() {
		return numerEdycji;
	}

	public void setNumerEdycji(NumerEdycji numerEdycji) {
		this.numerEdycji = numerEdycji;
	}

	public NumerPesel getNumerPesel() {
		return numerPesel;
	}

	public void setNumerPesel(NumerPesel numerPesel) {
		this.numerPesel = numerPesel;
	}

	public NumerSeryjnyUkladu getNumerSeryjnyUkladu() {
		return numerSeryjnyUkladu;
	}

	public void setNumerSeryjnyUkladu(NumerSeryjnyUkladu numerSeryjnyUkladu) {
		this.numerSeryjnyUkladu = numerSeryjnyUkladu;
	}

	public Wersja getWersja() {
		return wersja;
	}

	public void setWersja(Wersja wersja) {
		this.wersja = wersja;
	}

	public byte[] encodeXML(String tab, String info) {
		// Each child below is encoded with the same tab and info, and this sequence fixes the
		// element order of the output; both repeated groups come after NazwaUczelni and before
		// NumerAlbumu.
		XMLCreator xmlCreator = new XMLCreator(tab, "UTF-8");
		xmlCreator.addXMLString(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>", true);
		xmlCreator.createTag(name, ENCODINGE_END_LINE);
		xmlCreator.addXML(wersja.encodeXML(tab + "", info));
		xmlCreator.addXML(numerSeryjnyUkladu.encodeXML(tab + "", info));
		xmlCreator.addXML(nazwaUczelni.encodeXML(tab + "", info));
		// One element per list entry, in list order; an empty list writes nothing here.
		for (int i = 0; i < this.getNazwiskoStudenta().length; i++) {
			xmlCreator
					.addXML(this.getNazwiskoStudenta()[i].encodeXML(tab + "",
							info));
		}
		for (int i = 0; i < this.getImionaStudenta().length; i++) {
			xmlCreator.addXML(this.getImionaStudenta()[i].encodeXML(tab + "",
					info));
		}
		xmlCreator.addXML(numerAlbumu.encodeXML(tab + "", info));
		xmlCreator.addXML(numerEdycji.encodeXML(tab + "", info));
		xmlCreator.addXML(numerPesel.encodeXML(tab + "", info));
		xmlCreator.addXML(dataWaznosci.encodeXML(tab + "", info));
		xmlCreator.closeCreatedTag(name);

		return xmlCreator.toXMLString();
	}

	/**
	 * Walks the direct children only: text and other nodes with a null local name are skipped, and
	 * names not listed below are ignored. A repeated single-valued child overwrites the earlier
	 * one, while repeated surname and first-name children accumulate; for example, two
	 * NazwiskoStudenta children give a two-entry list. A child that never appears leaves its field
	 * null.
	 */
	public static SELSInfo decode(Node node) throws XMLDecoderException {
		SELSInfo xmlObj = new SELSInfo();
		xmlObj.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName().equals(Wersja.name)) {
					xmlObj.setWersja(Wersja.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(
						NumerSeryjnyUkladu.name)) {
					xmlObj.setNumerSeryjnyUkladu(NumerSeryjnyUkladu
							.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(NazwaUczelni.name)) {
					xmlObj.setNazwaUczelni(NazwaUczelni.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(
						NazwiskoStudenta.name)) {
					xmlObj
							.addNazwiskoStudenta(NazwiskoStudenta.decode(nl
									.item(i)));
				} else if (nl.item(i).getLocalName().equals(
						ImionaStudenta.name)) {
					xmlObj.addImionaStudenta(ImionaStudenta.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(NumerAlbumu.name)) {
					xmlObj.setNumerAlbumu(NumerAlbumu.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(NumerEdycji.name)) {
					xmlObj.setNumerEdycji(NumerEdycji.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(NumerPesel.name)) {
					xmlObj.setNumerPesel(NumerPesel.decode(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(DataWaznosci.name)) {
					xmlObj.setDataWaznosci(DataWaznosci.decode(nl.item(i)));
				}
			}
		}
		return xmlObj;
	}

	/**
	 * Private appenders shared by decode and decodeFromASN1; outside callers reach the lists only
	 * through the getNazwiskoStudentaList and getImionaStudentaList accessors.
	 */
	private void addNazwiskoStudenta(NazwiskoStudenta nazwiskoStudenta) {
		this.nazwiskoStudenta.add(nazwiskoStudenta);

	}

	private void addImionaStudenta(ImionaStudenta imionaStudenta) {
		this.imionaStudenta.add(imionaStudenta);

	}

	/**
	 * Builds the object from the ASN.1 form by taking toString of each field, creating one list
	 * entry per array element in the same order; no DOM node is attached, unlike decode.
	 */
	public static SELSInfo decodeFromASN1(pl.com.galmelix.asn1.SELSInfo selsInfoASN1) {
		SELSInfo selsInfo = new SELSInfo();
		Wersja wersja = new Wersja();
		wersja.setValue(selsInfoASN1.getWersja().toString());
		selsInfo.setWersja(wersja);
		NumerSeryjnyUkladu numerSeryjnyUkladu = new NumerSeryjnyUkladu();
		numerSeryjnyUkladu.setValue(selsInfoASN1.getNumerSeryjnyUkladu()
				.toString());
		selsInfo.setNumerSeryjnyUkladu(numerSeryjnyUkladu);
		NazwaUczelni nazwaUczelni = new NazwaUczelni();
		nazwaUczelni.setValue(selsInfoASN1.getNazwaUczelni().toString());
		selsInfo.setNazwaUczelni(nazwaUczelni);
		for (int i = 0; i < selsInfoASN1.getNazwiskoStudentaList().length; i++) {
			NazwiskoStudenta nazwiskoStudenta = new NazwiskoStudenta();
			nazwiskoStudenta.setValue(selsInfoASN1.getNazwiskoStudentaList()[i]
					.toString());
			selsInfo.addNazwiskoStudenta(nazwiskoStudenta);
		}

		for (int i = 0; i < selsInfoASN1.getImionaStudentaList().length; i++) {
			ImionaStudenta imionaStudenta = new ImionaStudenta();
			imionaStudenta.setValue(selsInfoASN1.getImionaStudentaList()[i]
					.toString());
			selsInfo.addImionaStudenta(imionaStudenta);
		}
		NumerAlbumu numerAlbumu = new NumerAlbumu();
		numerAlbumu.setValue(selsInfoASN1.getNumerAlbumu().toString());
		selsInfo.setNumerAlbumu(numerAlbumu);
		NumerEdycji numerEdycji = new NumerEdycji();
		numerEdycji.setValue(selsInfoASN1.getNumerEdycji().toString());
		selsInfo.setNumerEdycji(numerEdycji);
		NumerPesel numerPesel = new NumerPesel();
		numerPesel.setValue(selsInfoASN1.getNumerPesel().toString());
		selsInfo.setNumerPesel(numerPesel);
		// DataWaznosci alone is not taken via toString: the ASN.1 value is turned into a Date and
		// then formatted by CommonUtils.generateUTCTime.
		DataWaznosci dataWaznosci = new DataWaznosci();
		dataWaznosci.setValue(CommonUtils.generateUTCTime(selsInfoASN1
				.getDataWaznosci().toDate()));
		selsInfo.setDataWaznosci(dataWaznosci);
		return selsInfo;
	}
}
