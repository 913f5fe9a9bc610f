/*
 * Decodes a SchemeInformation DOM element into a mutable value object whose fields mirror that
 * element's children. decode first checks the root's local name. It then walks the direct children
 * once, in document order, and dispatches on each child's local name: simple text children are
 * stored as strings, structured children are handed to the matching type's own decode, and
 * PointersToOtherTSL, NextUpdate, DistributionPoints and SchemeExtensions are unwrapped into
 * lists. Children with unknown names are ignored, and a field whose child is absent keeps its
 * initial value. The getters and setters then give callers plain access to the result.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.MultiLangStringType;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeInformation extends XMLComplexElement {
    /**
     * Public so a parent decoder can compare child names against it, the same way decode here
     * compares against SchemeOperatorName.name and the other nested types' name constants.
     */
    public static final String name="SchemeInformation";
    /**
     * Local names of the expected children; only getLocalName is compared, so a namespace prefix
     * or namespace URI never affects matching.
     */
    private static final String tslversionIdentifierName="TSLVersionIdentifier";
    private static final String tslSequenceNumberName="TSLSequenceNumber";
    private static final String statusDeterminationApproachName="StatusDeterminationApproach";
    private static final String schemeTerritoryName="SchemeTerritory";
    /**
     * Container element; its TSLPolicy and TSLLegalNotice children are split into the two language
     * maps below.
     */
    private static final String PolicyOrLegalNoticeName="PolicyOrLegalNotice";
    private static final String tSLPolicyName="TSLPolicy";
    private static final String tSLLegalNoticeName="TSLLegalNotice";
    private static final String tsLHistoricalInformationPeriod="HistoricalInformationPeriod";
    private static final String tslListIssueDateTimeName="ListIssueDateTime";
    private static final String nextUpdateName="NextUpdate";
    /**
     * Local name of each entry inside NextUpdate; every such entry is collected, not just the
     * first.
     */
    private static final String dateTimeName="dateTime";
    private static final String distributionPointsName="DistributionPoints";
    private static final String pointersToOtherTSLName="PointersToOtherTSL";
    private static final String schemeExtensionsName="SchemeExtensions";

    /**
     * Text fields keep their initial values if the matching child never appears in the element.
     */
    private String tslVersionIdentifier="";
    private String tslSequenceNumber="";
    /**
     * Nested objects stay null unless decode meets the matching child or a setter is called, so
     * callers must check for null before use.
     */
    private TSLType tsltype;
    private SchemeTerritory schemeTerritory;
    private SchemeOperatorName schemeOperatorName;
    private SchemeName schemeName;
    private SchemeInformationURI schemeInformationURI;
    private SchemeTypeCommunityRules schemeTypeCommunityRules;
    /**
     * Maps language to text; when two entries share a language, the later one in document order
     * wins because HashMap.put overwrites.
     */
    private HashMap<String, String> tslPolicies=new HashMap<>();
    private HashMap<String, String> tslLegalNotices=new HashMap<>();
    private String historicalInformationPeriod="";
    /**
     * Kept in the document order of the OtherTSLPointer children.
     */
    private ArrayList<OtherTSLPointer> otherTSLPointers=new ArrayList<>();
    private String listIssueDateTime="";
    /**
     * Date-time values stay as the raw text from the XML; no parsing or validation happens in this
     * class.
     */
    private ArrayList<String> nextUpdateList=new ArrayList<>();
    private ArrayList<String> distributionPointsList=new ArrayList<>();
    private ArrayList<Extension> schemeExtensions=new ArrayList<>();

    private SchemeOperatorAddress schemeOperatorAddress=null;
    private String statusDeterminationApproach="";

    /**
     * Collection getters return the stored list or map itself, and setters keep the caller's
     * reference, so changes made on either side are visible through this object.
     */
    public ArrayList<Extension> getSchemeExtensions() {
        return schemeExtensions;
    }

    public void setSchemeExtensions(ArrayList<Extension> schemeExtensions) {
        this.schemeExtensions = schemeExtensions;
    }

    public ArrayList<String> getDistributionPointsList() {
        return distributionPointsList;
    }

    public void setDistributionPointsList(ArrayList<String> distributionPointsList) {
        this.distributionPointsList = distributionPointsList;
    }

    public String getListIssueDateTime() {
        return listIssueDateTime;
    }

    public void setListIssueDateTime(String listIssueDateTime) {
        this.listIssueDateTime = listIssueDateTime;
    }

    public ArrayList<String> getNextUpdateList() {
        return nextUpdateList;
    }

    public void setNextUpdateList(ArrayList<String> nextUpdateList) {
        this.nextUpdateList = nextUpdateList;
    }

    public ArrayList<OtherTSLPointer> getOtherTSLPointers() {
        return otherTSLPointers;
    }

    public void setOtherTSLPointers(ArrayList<OtherTSLPointer> otherTSLPointers) {
        this.otherTSLPointers = otherTSLPointers;
    }

    public String getHistoricalInformationPeriod() {
        return historicalInformationPeriod;
    }

    public void setHistoricalInformationPeriod(String historicalInformationPeriod) {
        this.historicalInformationPeriod = historicalInformationPeriod;
    }

    public HashMap<String, String> getTslLegalNotices() {
        return tslLegalNotices;
    }

    public void setTslLegalNotices(HashMap<String, String> tslLegalNotices) {
        this.tslLegalNotices = tslLegalNotices;
    }

    public HashMap<String, String> getTSLPolicies() {
        return tslPolicies;
    }

    public void setTSLPolicies(HashMap<String, String> tslPolicies) {
        this.tslPolicies = tslPolicies;
    }

    public SchemeTerritory getSchemeTerritory() {
        return schemeTerritory;
    }

    public void setSchemeTerritory(SchemeTerritory schemeTerritory) {
        this.schemeTerritory = schemeTerritory;
    }

    public SchemeTypeCommunityRules getSchemeTypeCommunityRules() {
        return schemeTypeCommunityRules;
    }

    public void setSchemeTypeCommunityRules(SchemeTypeCommunityRules schemeTypeCommunityRules) {
        this.schemeTypeCommunityRules = schemeTypeCommunityRules;
    }

    public String getStatusDeterminationApproach() {
        return statusDeterminationApproach;
    }

    public void setStatusDeterminationApproach(String statusDeterminationApproach) {
        this.statusDeterminationApproach = statusDeterminationApproach;
    }

    public SchemeInformationURI getSchemeInformationURI() {
        return schemeInformationURI;
    }

    public void setSchemeInformationURI(SchemeInformationURI schemeInformationURI) {
        this.schemeInformationURI = schemeInformationURI;
    }

    public SchemeName getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(SchemeName schemeName) {
        this.schemeName = schemeName;
    }

    public SchemeOperatorAddress getSchemeOperatorAddress() {
        return schemeOperatorAddress;
    }

    public void setSchemeOperatorAddress(SchemeOperatorAddress schemeOperatorAddress) {
        this.schemeOperatorAddress = schemeOperatorAddress;
    }

    public SchemeOperatorName getSchemeOperatorName() {
        return schemeOperatorName;
    }

    public void setSchemeOperatorName(SchemeOperatorName schemeOperatorName) {
        this.schemeOperatorName = schemeOperatorName;
    }

    public String getTslVersionIdentifier() {
        return tslVersionIdentifier;
    }

    public void setTslVersionIdentifier(String tslVersionIdentifier) {
        this.tslVersionIdentifier = tslVersionIdentifier;
    }

    public String getTslSequenceNumber() {
        return tslSequenceNumber;
    }

    public void setTslSequenceNumber(String tslSequenceNumber) {
        this.tslSequenceNumber = tslSequenceNumber;
    }

    public TSLType getTsltype() {
        return tsltype;
    }

    public void setTsltype(TSLType tsltype) {
        this.tsltype = tsltype;
    }

    /**
     * Leaves every field at its initializer; decode is the path that fills them from XML.
     */
    public SchemeInformation() {

    }

    /**
     * The DOM should come from a namespace-aware parser, since getLocalName returns null for
     * elements built without namespace support; here that null makes the equals call throw
     * NullPointerException, whereas a wrong element name produces XMLDecoderException.
     */
    public static SchemeInformation decode(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            SchemeInformation schemeInformation=new SchemeInformation();
            schemeInformation.setNode(node);
            NodeList elements=node.getChildNodes();
            // Loops over direct children only; nested elements are reached solely through the
            // delegated decode calls and the inner loops below.
            for(int i=0; i<elements.getLength(); i++) {
                // Text, whitespace and comment nodes between elements have no local name and are
                // skipped here.
                if(elements.item(i).getLocalName()!=null) {
                    // Most branches end with continue, so no further names are compared once a
                    // child is handled; a repeated child of a single-valued kind calls the setter
                    // again and replaces the earlier value.
                    if (elements.item(i).getLocalName().equals(tslversionIdentifierName)) {
                        // Reads the value of the first child node, normally the text; an empty
                        // element has no first child, so item(0) is null and this throws
                        // NullPointerException.
                        schemeInformation.setTslVersionIdentifier(elements.item(i).getChildNodes().item(0).getNodeValue());
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(tslSequenceNumberName)) {
                        // Kept as text, so no numeric range check is applied to the sequence
                        // number here.
                        schemeInformation.setTslSequenceNumber(elements.item(i).getChildNodes().item(0).getNodeValue());
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals("TSLType")) {
                        // Parsing of the nested structure is delegated; any exception from the
                        // nested decode, including XMLDecoderException, propagates out of this
                        // method.
                        schemeInformation.setTsltype(TSLType.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(SchemeOperatorName.name)) {
                        schemeInformation.setSchemeOperatorName(SchemeOperatorName.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(SchemeOperatorAddress.name)) {
                        schemeInformation.setSchemeOperatorAddress(SchemeOperatorAddress.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(SchemeName.name)) {
                        schemeInformation.setSchemeName(SchemeName.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(SchemeInformationURI.name)) {
                        schemeInformation.setSchemeInformationURI(SchemeInformationURI.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(statusDeterminationApproachName)) {
                        schemeInformation.setStatusDeterminationApproach(elements.item(i).getChildNodes().item(0).getNodeValue());
                    }
                    if(elements.item(i).getLocalName().equals(SchemeTypeCommunityRules.name)) {
                        schemeInformation.setSchemeTypeCommunityRules(SchemeTypeCommunityRules.decode(elements.item(i)));
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(schemeTerritoryName)) {
                        // SchemeTerritory.decode reads only the first child node of this element.
                        schemeInformation.setSchemeTerritory(SchemeTerritory.decode(elements.item(i)));
                        continue;
                    }
                    // Fresh maps are built for each PolicyOrLegalNotice element and replace both
                    // fields, so a second such element discards the first one's entries; e.g.
                    // children TSLPolicy(en,"A") and TSLPolicy(en,"B") leave policies as {en=B}.
                    if(elements.item(i).getLocalName().equals(PolicyOrLegalNoticeName)) {
                        HashMap<String, String> tslPolicies=new HashMap<>();
                        HashMap<String, String> tslLegalNotices=new HashMap<>();
                        NodeList policyOrLeglaNoticeNode=elements.item(i).getChildNodes();
                        for(int k=0; k<policyOrLeglaNoticeNode.getLength(); k++) {
                            Node node1 = policyOrLeglaNoticeNode.item(k);
                            // Same null filter as the outer loop, skipping whitespace text between
                            // the policy and notice entries.
                            if (node1.getLocalName() != null) {
                                if (node1.getLocalName().equals(tSLPolicyName)) {
                                    MultiLangStringType multilangtype = MultiLangStringType.decode(node1);
                                    // Keyed by the decoded entry's language, so one value per
                                    // language survives.
                                    tslPolicies.put(multilangtype.getLanguage(), multilangtype.getValue());
                                    continue;
                                }
                                if (node1.getLocalName().equals(tSLLegalNoticeName)) {
                                    MultiLangStringType multilangtype = MultiLangStringType.decode(node1);
                                    tslLegalNotices.put(multilangtype.getLanguage(), multilangtype.getValue());
                                    continue;
                                }
                            }
                        }
                        schemeInformation.setTslLegalNotices(tslLegalNotices);
                        schemeInformation.setTSLPolicies(tslPolicies);
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(tsLHistoricalInformationPeriod)) {
                        // Stored as raw text with no numeric conversion.
                        schemeInformation.setHistoricalInformationPeriod(elements.item(i).getChildNodes().item(0).getNodeValue());
                        continue;
                    }
                    // Only OtherTSLPointer children are decoded and appended in document order;
                    // e.g. three pointers give a three-element list, and a container with none
                    // sets an empty list rather than null.
                    if(elements.item(i).getLocalName().equals(pointersToOtherTSLName)) {
                        NodeList pointersToOtherTslNode=elements.item(i).getChildNodes();
                        ArrayList<OtherTSLPointer> otherTSLPointer=new ArrayList<>();
                        for(int k=0; k<pointersToOtherTslNode.getLength(); k++) {
                            Node node1 = pointersToOtherTslNode.item(k);
                            if(node1.getLocalName()!= null) {
                                if(node1.getLocalName().equals("OtherTSLPointer")) {
                                    otherTSLPointer.add(OtherTSLPointer.decode(node1));
                                }
                            }
                        }
                        // Replaces the whole list, so a second PointersToOtherTSL element
                        // overrides the first.
                        schemeInformation.setOtherTSLPointers(otherTSLPointer);
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(tslListIssueDateTimeName)) {
                        schemeInformation.setListIssueDateTime(elements.item(i).getChildNodes().item(0).getNodeValue());
                        continue;
                    }
                    // Each dateTime child contributes the value of its first child node; a
                    // NextUpdate with no dateTime children sets an empty list, and an empty
                    // dateTime element throws NullPointerException like the text fields above.
                    if(elements.item(i).getLocalName().equals(nextUpdateName)) {
                        NodeList nextUpdate=elements.item(i).getChildNodes();
                        ArrayList<String> nextUpdateTList=new ArrayList<>();
                        for(int k=0; k<nextUpdate.getLength(); k++) {
                            if(nextUpdate.item(k).getLocalName()!=null) {
                                if(nextUpdate.item(k).getLocalName().equals(dateTimeName)) {
                                    nextUpdateTList.add(nextUpdate.item(k).getChildNodes().item(0).getNodeValue());
                                }
                            }
                        }
                        schemeInformation.setNextUpdateList(nextUpdateTList);
                        continue;
                    }
                    if(elements.item(i).getLocalName().equals(distributionPointsName)) {
                        NodeList distributionPoints=elements.item(i).getChildNodes();
                        ArrayList<String> distributionPointList=new ArrayList<>();
                        for(int k=0; k<distributionPoints.getLength(); k++) {
                            if(distributionPoints.item(k).getLocalName()!=null) {
                                if(distributionPoints.item(k).getLocalName().equals("URI")) {
                                    // Only the getValue() string of each decoded URI is kept, in
                                    // document order.
                                    distributionPointList.add(URI.decode_2(distributionPoints.item(k)).getValue());
                                }
                            }
                        }
                        schemeInformation.setDistributionPointsList(distributionPointList);
                        continue;
                    }
                    // Only Extension children become entries; this is the last branch, so nothing
                    // follows it in the loop body.
                    if(elements.item(i).getLocalName().equals(schemeExtensionsName)) {
                        ArrayList<Extension> extensions=new ArrayList<>();
                        NodeList schemeExtension = elements.item(i).getChildNodes();
                        for(int k=0; k<schemeExtension.getLength(); k++) {
                            if(schemeExtension.item(k).getLocalName()!=null) {
                                 if(schemeExtension.item(k).getLocalName().equals("Extension")) {
                                     extensions.add(Extension.decode(schemeExtension.item(k)));
                                 }
                            }
                        }
                        schemeInformation.setSchemeExtensions(extensions);
                    }

                }

            }
            // Returned even when no child was recognised; the object then holds only initial
            // values.
            return schemeInformation;
        } else {
            // No partial object is returned for a mismatched element; the caller gets this
            // exception instead.
            throw new XMLDecoderException("XML Decoding Error =>No SchemeInformation node");
        }
    }

}
