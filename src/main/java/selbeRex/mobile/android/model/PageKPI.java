/*
 * Pairs a measure list id with its table rows of string cells.
 */
package selbeRex.mobile.android.model;

import java.io.Serializable;
import java.util.Vector;

public class PageKPI implements Serializable {
	
	private String measureListID;
    private Vector<String[]> rowsValue = new Vector<String[]>();

    public PageKPI(String measureListID, Vector<String[]> rowsValue) {
        this.measureListID = measureListID;
        // Replaces the default empty Vector with the caller's, which may be null.
        this.rowsValue = rowsValue;
    }

    public Vector<String[]> getRowsValue() {
        return rowsValue;
    }

    public String getMeasureListID() {
        // A null id is replaced by "" and stored, so every later call returns that same empty
        // string.
        if(measureListID == null) measureListID = "";
        return measureListID;
    }

}
