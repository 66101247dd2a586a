import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Wraps an image with a property table that converts mismatched types on read.
 */
public class ImageProperties {

    public static final ImageProperties EMPTY = new ImageProperties(null, new Hashtable());

    private final Image image;
    private Hashtable properties;

    public ImageProperties(final Image image, final Hashtable properties) {
        this.image = image;
        this.properties = properties;
    }

    public Image getImage() {
        // A null image is drawn with the shared placeholder, while its width and height still
        // report 0.
        return (image == null) ? AppContext.placeholder.image : image;
    }

    public static ImageProperties wrapNullable(final Image image) {
        return (image == null) ? null : new ImageProperties(image, new Hashtable());
    }

    public static ImageProperties wrapImage(final Image image) {
        return new ImageProperties(image, new Hashtable());
    }

    public static ImageProperties copyOf(ImageProperties source) {
        return new ImageProperties(source.getImage(), new Hashtable());
    }

    public ImageProperties recreate() {
        // Throws when the image is null; the property table is shared with the copy, not
        // duplicated.
        Image newImage = Toolkit.getDefaultToolkit().createImage(image.getSource());
        return new ImageProperties(newImage, properties);
    }

    public void setProperties(final Hashtable properties) {
        this.properties = properties;
    }

    public String getString(final String propertyName) {
        return getStringOr(propertyName, null);
    }

    public String getStringOr(String propertyName, String defaultValue) {
        Object value;

        if (properties != null && (value = properties.get(propertyName)) != null) {
            try {
                return (String) value;
            } catch (ClassCastException cce) {
                // A value that is not a String is replaced in the table by its toString form.
                defaultValue = value.toString();
                properties.put(propertyName, defaultValue);
            }
        }

        return defaultValue;
    }

    public int getInt(final String propertyName) {
        return getIntOr(propertyName, 0);
    }

    public int getIntOr(final String propertyName, int defaultValue) {
        Object value;

        if (properties != null && (value = properties.get(propertyName)) != null) {
            try {
                return ((Integer) value).intValue();
            } catch (ClassCastException cce) {
                try {
                    // A value that is not an Integer is parsed, stored back when it parses, and
                    // otherwise the default is returned.
                    defaultValue = Integer.parseInt(value.toString());
                    properties.put(propertyName, new Integer(defaultValue));
                } catch (NumberFormatException nfe) {}
            }
        }

        return defaultValue;
    }

    public int getImageWidth(final ImageObserver imageObserver) {
        return (image == null) ? 0 : image.getWidth(imageObserver);
    }

    public int getImageHeight(final ImageObserver imageObserver) {
        return (image == null) ? 0 : image.getHeight(imageObserver);
    }

    public static boolean sameImage(Object image1, Object image2) {
        if (image1 == image2) return true;
        if (image1 == null || image2 == null) return false;
        if (image1 instanceof ImageProperties) image1 = ((ImageProperties)image1).getImage();
        if (image2 instanceof ImageProperties) image2 = ((ImageProperties)image2).getImage();
        return image1 == image2;
    }

    public void putInt(final String propertyName, final int value) {
        properties.put(propertyName, new Integer(value));
    }
}
