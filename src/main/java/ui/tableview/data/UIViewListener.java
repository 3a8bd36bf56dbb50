/*
 * Listener implementation whose callbacks do nothing. Subclasses can override only the callback
 * they need.
 */
package ui.tableview.data;

import ui.tableview.UIBaseTableView;

public class UIViewListener implements UIViewListenerInterface {
    @Override
    public boolean onTableViewTextChanged(int colIndex, int rowIndex, String newText, String cellValue, UIBaseTableView curTableView, boolean back) {
        return true;
    }

    @Override
    public void onCellClicked(int inputType, int colIndex, int rowIndex, String cellValue, UIBaseTableView curTableView) {

    }
}
