/*
 * Lists stored messages and lets the user filter them by type, open one, write a new one or run a
 * sync. onCreate fills a UIDropDownWindow from the "Down_Message_Type" rows, with an all item
 * (code "-1") first and an edit item (code "-2") last, and then getMessages loads every message
 * through DBHelper. Picking a type replaces mCursor with a per-type query, and displayCursor
 * rebinds a SimpleCursorAdapter whose MessageViewBinder trims dates and turns type ids into icons
 * via messageTypes. Returning from MessageDetail or SendMessage, or a successful sync posted
 * through handler, reloads the full list.
 */
package selbeRex.mobile.android.message;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;

import java.util.LinkedHashMap;
import java.util.Map;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;

public class MessageTable extends BaseListActivity {
    private static final String TAG = "messageTable";
    // store message types
    Map<String,String> messageTypes = new LinkedHashMap<String, String>();

    /**
     * Current list cursor, replaced on each reload or filter and closed in onDestroy.
     */
    SQLiteCursor mCursor = null;
    /**
     * Type category whose rows feed both the filter menu and the messageTypes map.
     */
    private String messageType = "Down_Message_Type";
    /**
     * Title shown whenever the full, unfiltered list is loaded.
     */
    private String title_default = "全部";

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IS_QUIT) {
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.message_list);

            title = (TextView) findViewById(R.id.common_title_id);
            title.setVisibility(View.VISIBLE);
            title.setOnClickListener(listener);
            ImageButton edit = (ImageButton) findViewById(R.id.common_edit_id2);
            edit.setVisibility(View.VISIBLE);
            ImageButton refreshBtn = (ImageButton) findViewById(R.id.common_refresh_id);
            refreshBtn.setVisibility(View.VISIBLE);
            ImageButton buttonBack = (ImageButton) findViewById(R.id.common_back_id);
            ImageButton showMore = (ImageButton) findViewById(R.id.show_more);
            showMore.setOnClickListener(listener);
            showMore.setVisibility(View.VISIBLE);

            buttonBack.setOnClickListener(listener);
            edit.setOnClickListener(listener);
            refreshBtn.setOnClickListener(listener);

            // The window must exist before initMessageType adds items to it; title is looked up
            // earlier because getMessages writes to it.
            dropdownWindow = new UIDropDownWindow(this);
            
            initMessageType();
            getMessages();
        }
    }

    /**
     * Adds items in this order: all ("-1"), one item per type row with its id as code, then edit
     * ("-2") with a button layout. The same loop fills messageTypes, keyed by the id as text, so
     * the view binder can later map a row's MESSAGE_TYPE to a name. A null cursor adds nothing.
     */
    private void initMessageType() {
        SQLiteCursor cursor = DBManager.getMessageType(messageType);
        if (cursor != null) {
            ItemClickListener listener = new ItemClickListener(dropdownWindow);
            DropDownItem ddItem = new DropDownItem(null,"全部","-1",listener);
            dropdownWindow.addDropDownItem(ddItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
            while (cursor.moveToNext()) {
                long messageId = cursor.getLong(0);
                String typeName = cursor.getString(1);
                messageTypes.put(String.valueOf(messageId), typeName);
                DropDownItem ddItem1 = new DropDownItem(null,typeName,String.valueOf(messageId),listener);
                dropdownWindow.addDropDownItem(ddItem1, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
            }
            // This item overrides onClick, so picking it opens SendMessage instead of filtering.
            DropDownItem ddItem2 = new DropDownItem(null,"编辑","-2",new ItemClickListener(dropdownWindow) {
                @Override
                public void onClick(View v) {
                    startEdit();
                }
            });
            dropdownWindow.addDropDownItem(ddItem2,R.layout.cus_ui_drop_btn_item,R.id.view_icon,R.id.view_title);
            cursor.close();
        }
    }

    UIDropDownWindow dropdownWindow;
    /**
     * Filter handler for drop-down items. It relies on the clicked view's tag holding its
     * DropDownItem.
     */
    public class ItemClickListener implements View.OnClickListener{
        private UIDropDownWindow sender;
        public ItemClickListener(UIDropDownWindow sender){
            this.sender = sender;
        }

        @Override
        public void onClick(View v) {
            DropDownItem item = (DropDownItem)v.getTag();
            // Acts only for items that belong to this activity's own drop-down.
            if(sender == dropdownWindow){
                // Code "-1" reloads everything and resets the title. Any other code is a type id:
                // code "3", for example, queries messages of type 3 and shows that type's name as
                // the title.
                if(item.getCode().equals("-1")){
                    getMessages();
                }else{
                    mCursor = DBHelper.queryMessageByType(item.getCode());
                    title.setText(item.getTitle());
                    displayCursor(mCursor);
                }
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @SuppressWarnings("static-access")
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
            case R.id.common_back_id:
                // Because onBackPressed does nothing, this is the way out of the screen: it closes
                // through GlobalInfo, finishes, and opens Main explicitly.
                GlobalInfo.getGlobalInfo().closeActivity();
                finish();
                System.gc();
                intent = new Intent(MessageTable.this, Main.class);
                startActivity(intent);
                break;
            case R.id.common_title_id:
            // The title and the more button both open the type drop-down, anchored under the
            // title.
            case R.id.show_more:
                dropdownWindow.show(title);
                break;
            case R.id.common_refresh_id:
                // 同步
                SyncInstance instance = new SyncInstance((byte) 2, MessageTable.this);
                instance.setActionListener(listenerAction);
                instance.start();
                break;
            case R.id.common_edit_id2:
                startEdit();
            default:
                break;
            }
        }
    };

    /**
     * Uses request code 0; whatever SendMessage returns, onActivityResult reloads the list.
     */
    protected void startEdit(){
        Intent intent = new Intent(MessageTable.this,SendMessage.class);
        startActivityForResult(intent, 0);
    }

    SyncInstance.ListenerAction listenerAction = new SyncInstance.ListenerAction() {
        @Override
        public void successAction() {
            // Posts to handler rather than reloading directly, so the reload runs on the thread
            // that built the handler; that is the UI thread, because the field is initialized with
            // the activity.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void failedAction() {
            Toast.makeText(MessageTable.this, "同步失败", 1000).show();
        }
    };

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getMessages();
        }
    };

    /**
     * Reloads all messages and resets the title to title_default. If DBHelper returns null, the
     * current list and title stay as they are.
     */
    public void getMessages() {
        mCursor = DBHelper.getMessages();
        if (mCursor != null) {
            title.setText(title_default);
            displayCursor(mCursor);
        }
    }

    /**
     * Maps START_TIME, CONTENT and MESSAGE_TYPE to each row's date, body and type icon.
     * SimpleCursorAdapter also needs an _id column in the cursor, and its value becomes the id
     * passed to onListItemClick.
     */
    public void displayCursor(SQLiteCursor cursor) {
        if(cursor != null) {
            startManagingCursor(cursor);
            SimpleCursorAdapter adapter =
                    new SimpleCursorAdapter(this, R.layout.message_item, cursor, new String[] {"START_TIME", "CONTENT", "MESSAGE_TYPE"},
                            new int[] {R.id.message_title, R.id.message_detail, R.id.message_type_flag});
            adapter.setViewBinder(new MessageViewBinder());
            setListAdapter(adapter);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.v("TAG", "position = " + position + " id = " + id);
        Intent intent = new Intent(this, MessageDetail.class);
        // The row's _id is sent as a long, matching getLongExtra in MessageDetail.
        intent.putExtra("messageId", id);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }

    public class MessageViewBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // setViewValue returns true for every column, so the adapter's default binding never
            // runs; a view whose id is not in the switch is left unset.
            String value = cursor.getString(columnIndex);
            System.out.println(columnIndex + value);
            Drawable messagetype;
            switch (view.getId()) {
            case R.id.message_title:
                // format date
                if (value != null && value.length() > 0) {
                    // Keeps the text before the first space, so only the day part of START_TIME is
                    // shown.
                    value = value.substring(0, value.indexOf(" "));
                }
                ((TextView) view).setText(value);
                break;
            case R.id.message_type_flag:
                // For this column, value is the type id as text, which is looked up in
                // messageTypes.
                messagetype = getMessageTypeDrawables(value);
                ((ImageView) view).setImageDrawable(messagetype);
                break;
            case R.id.message_detail:
                value = transform(value);
                ((TextView) view).setText(value);
                break;
            }
            return true;
        }
    }

    // different drawables to corresponds different message types
    public Drawable getMessageTypeDrawables(String messageTypeStr) {
        // Starts from the message_type_cn icon, which stays in place for unknown ids and for names
        // that match none of the five fixed names.
        Drawable d = getResources().getDrawable(R.drawable.message_type_cn);
        String message_type_name = messageTypes.get(messageTypeStr);
        if (message_type_name == null) {
            return d;
        }
        if (message_type_name.equals("行销通知")) {
            d = getResources().getDrawable(R.drawable.message_type_sn);
        } else if (message_type_name.equals("领导指示")) {
            d = getResources().getDrawable(R.drawable.message_type_su);
        } else if (message_type_name.equals("工作日报")) {
            d = getResources().getDrawable(R.drawable.message_type_wd);
        } else if (message_type_name.equals("紧急汇报")) {
            d = getResources().getDrawable(R.drawable.message_type_re);
        } else if (message_type_name.equals("公司通知")) {
            d = getResources().getDrawable(R.drawable.message_type_cn);
        }
        return d;
    }

    /**
     * Returns the content unchanged before it is shown.
     */
    public String transform(String value) {
        return value;
    }

    /**
     * System back is swallowed on this screen; leaving goes through the back button handler.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu id 1 is handled, and it finishes the activity; every item still reaches the
        // super implementation.
        switch (item.getItemId()) {
        case 1:
            finish();
            break;
        default:
            break;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request or result code, so a newly sent message or a state change made
        // in MessageDetail shows up.
        getMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last list cursor; earlier ones were registered through startManagingCursor.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

}
