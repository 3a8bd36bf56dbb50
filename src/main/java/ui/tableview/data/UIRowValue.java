/*
 * Serializable holder for one table row: an id, its cell strings, an optional backup copy of those
 * strings, and the text colour used to draw them.
 */
package ui.tableview.data;

import android.graphics.Color;

import java.io.Serializable;

public class UIRowValue implements Serializable{
    private long id;
    /**
     * Stays null until setBakValues is called, so callers must check for null before reading it.
     */
    private String[] bakValues=null;
    private String[] values;
    /**
     * Rows draw in black unless setTextColor is given another Android colour int.
     */
    private int textColor=Color.BLACK;

    public long getId(){
        return this.id;
    }


    public UIRowValue() {

    }

    /**
     * The array is stored as given, so later changes to the caller's array show up in this row.
     */
    public UIRowValue(long id, String[] rowValues) {
        this.id=id;
        this.values = rowValues;
    }

    public String[] getBakValues() {
        return bakValues;
    }

    public void setBakValues(String[] bakValues) {
        this.bakValues = bakValues;
    }

    public String[] getValues() {
        return values;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

}
