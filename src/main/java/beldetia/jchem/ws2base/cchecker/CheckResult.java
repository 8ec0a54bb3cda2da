/*
 * Carries the check response: one inner list of result items for each structure checked.
 */
package beldetia.jchem.ws2base.cchecker;

import java.util.List;

public class CheckResult {

    private List<List<CheckResultItem>> simpleResponses;

    public List<List<CheckResultItem>> getSimpleResponses() {
        return simpleResponses;
    }

    public void setSimpleResponses(List<List<CheckResultItem>> simpleResponses) {
        this.simpleResponses = simpleResponses;
    }
}
