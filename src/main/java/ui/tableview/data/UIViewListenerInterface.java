/*
 * Callbacks a table view raises when a cell's text changes or a cell is clicked. Each receives the
 * cell's column and row index and the table itself.
 */
package ui.tableview.data;

import ui.tableview.UIBaseTableView;

public interface UIViewListenerInterface {
    boolean onTableViewTextChanged(int colIndex, int rowIndex, String newText, String cellValue, UIBaseTableView curTableView, boolean back);
    void onCellClicked(int inputType, int colIndex, int rowIndex, String cellValue, UIBaseTableView curTableView);
}
