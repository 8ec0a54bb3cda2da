/*
 * Plain mutable holder: each property has its own getter and setter, and none checks its value or
 * ties it to another, so callers keep bytes, link, size and type consistent themselves.
 */
package beldetia.jchem.ws2base.mapping.dto;

/**
 * An image of a molecule: the bytes, or a link to them, with the size and type.
 */
public class MoleculeImage {

    private byte[] image;
    /**
     * Stays 0 until set, and so does height.
     */
    private int width;
    private int height;
    private String type;
    private String imageUrl;

    public byte[] getImage() {
        return image;
    }

    /**
     * Stores the array reference as given, so later changes to that array show through getImage.
     */
    public void setImage(byte[] image) {
        this.image = image;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
