package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * A class being containers of data type values.
 */
public class DataType implements Serializable {
    // <editor-fold defaultstate="collapsed" desc="Public constants">

    private static final int INT_FILES = 0;
    private static final int INT_DIRECTORY = 1;
    private static final int INT_XML = 2;
    private static final int INT_XAdES_FILE = 3;
    private static final int INT_PKCS7_FILE = 4;
    /**
     * The data type for files.
     */
    public static final DataType FILES = new DataType(INT_FILES);
    /**
     * The data type for directory.
     */
    public static final DataType DIRECTORY = new DataType(INT_DIRECTORY);
    /**
     * The data type for XML.
     */
    public static final DataType XML = new DataType(INT_XML);
    /**
     * The data type for XADES.
     */
    public static final DataType XAdES_FILE = new DataType(INT_XAdES_FILE);
    /**
     * The data type for PKCS 7.
     */
    public static final DataType PKCS7_FILE = new DataType(INT_PKCS7_FILE);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private fields">
    private int type = -1;
    private String label = null;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * Basic constructor.
     * <p/>
     * @param type data type
     */
    private DataType(int type) {
        this.type = type;
        switch (type) {
            case INT_FILES:
                this.label = ResourceManager.getString(DataType.class, "FILES");
                break;
            case INT_DIRECTORY:
                this.label = ResourceManager.getString(DataType.class, "DIRECTORY");
                break;
            case INT_XML:
                this.label = ResourceManager.getString(DataType.class, "XML");
                break;
            case INT_XAdES_FILE:
                this.label = ResourceManager.getString(DataType.class, "XAdES");
                break;
            case INT_PKCS7_FILE:
                this.label = ResourceManager.getString(DataType.class, "PKCS7");
                break;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    /**
     * Gets the data type label.
     * <p/>
     * @return the data type label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the data type as an integer.
     * <p/>
     * @return the data type as an integer.
     */
    public int intValue() {
        return type;
    }

    /**
     * Gets the data type value associated with the given argument.
     * <p/>
     * @param type the data type as an integer.
     * @return the data type value
     */
    public DataType valueOf(int type) {
        DataType result = null;

        switch (type) {
            case INT_FILES:
                result = FILES;
                break;
            case INT_DIRECTORY:
                result = DIRECTORY;
                break;
            case INT_XML:
                result = XML;
                break;
            case INT_XAdES_FILE:
                result = XAdES_FILE;
                break;
            case INT_PKCS7_FILE:
                result = PKCS7_FILE;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }

        return result;
    }

    /**
     * Compares this type's object to the specified object. The result is true if and only if the argument represents the same type's value.
     * <p/>
     * @param value The object to compare this type with.
     * @return if the objects are the same, true; otherwise, false.
     */
    public boolean equals(DataType value) {
        return this.type == value.intValue();
    }

    // </editor-fold>

    /**
     * Gets the data type label.
     * <p/>
     * @return the data type label.
     */
    @Override
    public String toString() {
        return getLabel();
    }
}
