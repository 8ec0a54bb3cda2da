/*
 * Request body holding an ordered list of checker entries; each entry names a checker id, a fixer
 * id and a free-form JSON parameters element whose shape depends on that checker or fixer.
 */
package beldetia.jchem.ws2base.structurechecker.dto;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import java.util.List;

public class StructureCheckerRequest {

    public static class StructureCheckerElement {
        private String checkerId;
        private String fixerId;
        /**
         * Structure check/fix parameters. Schema is checker/fixer related.
         */
        private JsonElement parameters;

        public String getCheckerId() {
            return checkerId;
        }

        public void setCheckerId(String checkerId) {
            this.checkerId = checkerId;
        }

        public String getFixerId() {
            return fixerId;
        }

        public void setFixerId(String fixerId) {
            this.fixerId = fixerId;
        }

        public JsonElement getParameters() {
            return parameters;
        }

        public void setParameters(JsonElement parameters) {
            this.parameters = parameters;
        }
    }

    /**
     * Starts as an empty list, so a request built without setCheckers has no entries rather than
     * null; setCheckers can still replace it with any list, null included.
     */
    private List<StructureCheckerElement> checkers = Lists.newArrayList();

    public List<StructureCheckerElement> getCheckers() {
        return checkers;
    }

    public void setCheckers(List<StructureCheckerElement> checkers) {
        this.checkers = checkers;
    }

}
