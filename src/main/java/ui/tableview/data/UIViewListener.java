package ui.tableview.data;

import ui.tableview.UIBaseTableView;

/**
 * Default listener: onTableViewTextChanged always returns true and onCellClicked does nothing.
 */
public class UIViewListener implements UIViewListenerInterface {
    @Override
    public boolean onTableViewTextChanged(int x, int y, String text, String oldtext, UIBaseTableView curTableView, boolean ismutilval) {
        return true;
    }

    @Override
    public void onCellClicked(int x, int y, int column, String text, UIBaseTableView curTableView) {

    }
}
