package ui.tableview.data;

import ui.tableview.UIBaseTableView;

/**
 * Callbacks for text changes and cell clicks on a UIBaseTableView.
 */
public interface UIViewListenerInterface {
    boolean onTableViewTextChanged(int x, int y, String text, String oldtext, UIBaseTableView curTableView, boolean ismutilval);
    void onCellClicked(int x, int y, int column, String text, UIBaseTableView curTableView);
}
