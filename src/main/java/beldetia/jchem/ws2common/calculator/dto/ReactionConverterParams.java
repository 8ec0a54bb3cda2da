package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the conversion of a structure to a reaction.
 */
public class ReactionConverterParams {

    private AutoMappingStyle autoMappingStyle = AutoMappingStyle.OFF;

    public AutoMappingStyle getAutoMappingStyle() {
        return autoMappingStyle;
    }

    /**
     * Which atoms get atom maps: none (OFF), the changing ones, all, or the matching ones.
     */
    public enum AutoMappingStyle {
        OFF, CHANGING, COMPLETE, MATCHING
    }
}
