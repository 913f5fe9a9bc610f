package pl.com.galmelix.tsl;

import java.util.ArrayList;

public class QualificationElementSingle {
	private ArrayList<String> criteria = new ArrayList<String>();
    private String qualifier;
    private String assertion;
    
    /**
     * Adds a criterium unless it is null or already present.
     * @param criterium the criterium to add
     */
    public void addCriterium(String criterium){
        if (criterium != null){
            if (!this.criteria.contains(criterium)){
                criteria.add(criterium);
            }
        }
    }

    /**
     * @return the criteria
     */
    public ArrayList<String> getCriteria() {
        return criteria;
    }

    /**
     * @return the qualifier
     */
    public String getQualifier() {
        return qualifier;
    }

    /**
     * @param qualifier the qualifier to set
     */
    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * @return the assertion
     */
    public String getAssertion() {
        return assertion;
    }

    /**
     * @param assertion the assertion to set
     */
    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
    
}
