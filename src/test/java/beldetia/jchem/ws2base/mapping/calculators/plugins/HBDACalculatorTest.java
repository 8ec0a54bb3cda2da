/*
 * Checks the hydrogen bond donor and acceptor counts of water, and the donor chart across pH.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;

public class HBDACalculatorTest {

    @Test
    public void waterHasTwoDonorAndTwoAcceptorSites() throws Exception {
        // With pHStep 2 the chart from pH 0 to 14 has points at 0, 2, ..., 14, which makes eight
        // values.
        AdvancedFieldResult result = new HBDACalculator().getProcessor(JsonParser.parseString("{\"pHStep\":2}"), null)
                .process(new ChMolecule("O", "smiles"), null);
        // Sites and atoms are counted apart: water's single oxygen gives two donor sites and two
        // acceptor sites.
        assertEquals(2, result.get("donorCount").getResult());
        assertEquals(1, result.get("donorAtomCount").getResult());
        assertEquals(2, result.get("acceptorCount").getResult());
        assertEquals(1, result.get("acceptorAtomCount").getResult());
        // the donor chart: pH 0 to 14 by 2, two sites at each
        List<?> charts = (List<?>) result.get("chartData").getResult();
        // Index 1 of chartData is the donor chart; each of its values is a pair whose second
        // element is the site count.
        JsonArray donorChart = new Gson().toJsonTree(charts.get(1)).getAsJsonObject().getAsJsonArray("values");
        assertEquals(8, donorChart.size());
        // Index 7 is pH 14, where water still has two donor sites.
        assertEquals(2, donorChart.get(7).getAsJsonArray().get(1).getAsDouble(), 0);
    }
}
