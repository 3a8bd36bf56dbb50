/*
 * Serializable model for a table: header names, an array of row objects, and one input-type code
 * per column. Constructors fill any mix of these, so fields left out stay null until a setter
 * supplies them. The codes are the int constants below, which callers read back through
 * getInputTypes. clean releases everything at once.
 */
package ui.tableview.data;

import java.io.Serializable;
import java.util.ArrayList;

public class UITableData implements Serializable {
    public final static int ACTION_MUL = 0;

    /**
     * Single marker character that getPlaceHolderByCount repeats.
     */
    public static final String PLACEHOLDER = "∮";
    public static final int ANSWER_TYPE_SINGLE = 0;
    public static final int ANSWER_TYPE_MULTIPLE = 1;
    public static final int ANSWER_TYPE_TEXT = 2;
    public static final int ANSWER_TYPE_NUMBER = 3;
    public static final int ANSWER_TYPE_DATE = 4;
    public static final int ANSWER_TYPE_LIST = 5;
    /**
     * The codes are not contiguous, because 8 and 9 are taken by the label and image types below.
     */
    public static final int ANSWER_TYPE_FLOAT = 10;

    public static final int TYPE_LABEL = 8;
    public static final int TYPE_IMAGE = 9;

    private ArrayList<String> mHeadNames;
    private UIRowValue[] mRowValues;
    private int[] mInputTypes;

    public UITableData(ArrayList<String> headNames) {
        this.mHeadNames = headNames;
    }

    public UITableData(ArrayList<String> headNames, UIRowValue[] rowvalues) {
        this.mHeadNames = headNames;
        this.mRowValues = rowvalues;
    }

    public UITableData(ArrayList<String> headNames, int[] inputTypes) {
        this.mHeadNames = headNames;
        this.mInputTypes = inputTypes;
    }

    public UITableData(ArrayList<String> headNames, UIRowValue[] rowvalues, int[] inputTypes) {
        this.mHeadNames = headNames;
        this.mRowValues = rowvalues;
        this.mInputTypes = inputTypes;
    }

    /**
     * Unboxes each Integer into a primitive array, so a null element throws NullPointerException.
     * An empty list gives a zero-length array.
     */
    public UITableData(ArrayList<String> headNames, UIRowValue[] rowvalues, ArrayList<Integer> inputTypes) {
        this.mHeadNames = headNames;
        this.mRowValues = rowvalues;
        mInputTypes = new int[inputTypes.size()];
        for (int i = 0; i < mInputTypes.length; i++) {
            mInputTypes[i] = inputTypes.get(i);
        }
    }

    public UITableData(ArrayList<String> headNames, ArrayList<Integer> inputTypes) {
        this.mHeadNames = headNames;
        mInputTypes = new int[inputTypes.size()];
        for (int i = 0; i < mInputTypes.length; i++) {
            mInputTypes[i] = inputTypes.get(i);
        }
    }

    public UIRowValue[] getRowValues() {
        return mRowValues;
    }

    /**
     * Swaps the headers together with the rows so that a new row set keeps matching column names.
     */
    public void setRowValues(UIRowValue[] rowvalues, ArrayList<String> headNames) {
        this.mRowValues = rowvalues;
        this.mHeadNames=headNames;
    }

    public void setRowValues(UIRowValue[] rowvalues) {
        this.mRowValues = rowvalues;
    }

    public ArrayList<String> getHeadNames() {
        return mHeadNames;
    }

    /**
     * May be null when the object was built without input types.
     */
    public int[] getInputTypes() {
        return mInputTypes;
    }

    public void setInputTypes(int[] inputTypes){
        this.mInputTypes=inputTypes;
    }


    /**
     * Clears the header list itself before dropping it, which also empties the list for any caller
     * that still holds the same reference passed to a constructor.
     */
    public void clean() {
        if (mHeadNames != null) {
            mHeadNames.clear();
            mHeadNames = null;
        }
        mInputTypes = null;
        mRowValues=null;
    }

    /**
     * Repeats the marker count times, so count 3 gives three markers; zero or a negative count
     * gives an empty string.
     */
    public static String getPlaceHolderByCount(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(PLACEHOLDER);
        }
        return builder.toString();
    }
}
