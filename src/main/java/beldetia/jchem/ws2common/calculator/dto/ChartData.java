package beldetia.jchem.ws2common.calculator.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A named series of (x, y) points with the names of its axes.
 */
public class ChartData {

    private final String name;
    private final String xAxis;
    private final String yAxis;
    /**
     * Each point is a two-element array: x, then y.
     */
    private final List<double[]> values = new ArrayList<>();

    public ChartData(String name, String xAxis, String yAxis) {
        this.name = name;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void addDataPoint(double x, double y) {
        values.add(new double[]{x, y});
    }
}
