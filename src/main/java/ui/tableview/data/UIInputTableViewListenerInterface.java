/*
 * Extends the table view callbacks with a notification carrying a key and a back flag.
 */
package ui.tableview.data;

public interface UIInputTableViewListenerInterface extends UIViewListenerInterface {
    void onInputValueListener(String key, boolean isBack);
}
