/*
 * Holds three switches for how objects are printed: values in serialized form, the object id, and
 * metadata.
 */
package io.drareno.utils;

public class PrintConfig {

    private boolean printValuesSerialized = false;

    private boolean printObjectId = false;

    private boolean printMetaData = false;

    /**
     * All three switches stay false with this constructor.
     */
    public PrintConfig() {
    }

    /**
     * Sets every switch at once, in the order serialized values, object id, metadata.
     */
    public PrintConfig(boolean printValuesSerialized, boolean printObjectId, boolean printMetaData) {
        this.printValuesSerialized = printValuesSerialized;
        this.printObjectId = printObjectId;
        this.printMetaData = printMetaData;
    }

    public boolean isPrintValuesSerialized() {
        return printValuesSerialized;
    }

    public void setPrintValuesSerialized(boolean printValuesSerialized) {
        this.printValuesSerialized = printValuesSerialized;
    }

    public boolean isPrintObjectId() {
        return printObjectId;
    }

    public void setPrintObjectId(boolean printObjectId) {
        this.printObjectId = printObjectId;
    }

    public boolean isPrintMetaData() {
        return printMetaData;
    }

    public void setPrintMetaData(boolean printMetaData) {
        this.printMetaData = printMetaData;
    }

}
