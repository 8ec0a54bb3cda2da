package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of a structure image. A size of 0 or less is worked out from the structure.
 */
public class ImageParameters {

    private int width = 200;
    private int height = 200;
    /**
     * The largest scale (pixels per bond length) the structure is drawn at.
     */
    private int scale = 28;
    /**
     * Image format: png, jpeg, svg, or auto to choose between png and svg.
     */
    private String type = "png";
    private boolean autoWidth;
    private boolean autoHeight;
    /**
     * Whether the image itself is made; without it only the size and the link are returned.
     */
    private boolean returnImage = true;
    private int colorDepth = 24;
    private boolean ballStick;
    private Chiral chiral = Chiral.OFF;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAutoWidth() {
        return autoWidth;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public boolean isReturnImage() {
        return returnImage;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public boolean isBallStick() {
        return ballStick;
    }

    public void setBallStick(boolean ballStick) {
        this.ballStick = ballStick;
    }

    public Chiral getChiral() {
        return chiral;
    }

    public void setChiral(Chiral chiral) {
        this.chiral = chiral;
    }

    /**
     * Which chiral centers get a label.
     */
    public enum Chiral {
        OFF, SELECTED, ALL
    }
}
