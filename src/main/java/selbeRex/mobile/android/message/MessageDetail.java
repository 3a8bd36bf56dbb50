/*
 * Shows one message's details. onCreate reads the "messageId" long extra, sets that message's
 * stored state to 1 through DBManager, loads its detail row and hands it to retrieveDetail, which
 * fills the details map with sender, start and end days, content and type name. The filled map
 * then goes to the LinerView in one call. The type name comes from the "Down_Message_Type" rows,
 * keyed by the id held in column 6 of the detail row. When the inherited IS_QUIT flag is set,
 * onCreate and onResume finish the activity instead.
 */
package selbeRex.mobile.android.message;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.gui.LinerView;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;

public class MessageDetail extends BaseActivity {
    private ImageButton messageDetailBack;
    // map adapted to LinerView
    private HashMap<String, String> details = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is checked before any layout or database work, so a screen opened after a quit
        // request closes without touching either.
        if (IS_QUIT) {
            finish();
        } else {
            setTheme(R.style.Theme_Default);
            // requestWindowFeature has to run before setContentView, because the platform rejects
            // feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.message_detail);

            TextView title = (TextView) findViewById(R.id.common_title_id);
            title.setText(R.string.message_detail_title);
            ImageButton nextButton = (ImageButton) findViewById(R.id.common_next_id);
            nextButton.setVisibility(View.INVISIBLE);
            messageDetailBack = (ImageButton) findViewById(R.id.common_back_id);
            TextView titleText = (TextView) findViewById(R.id.common_title_id);
            titleText.setText(R.string.message_detail_title);
            ImageButton buttonBack = (ImageButton) findViewById(R.id.common_back_id);
            buttonBack.setOnClickListener(listener);

            // get message details info
            Intent intent = getIntent();
            // A missing extra yields -1, which is passed on as the string "-1". For example, id 42
            // becomes "42", which is the string form DBManager is given.
            String messageId = String.valueOf(intent.getLongExtra("messageId", -1));
            // modify message state
            DBManager.modifyMessageState(messageId, 1);
            SQLiteCursor cursor = DBManager.getMessagesDetail(messageId);
            startManagingCursor(cursor);
            retrieveDetail(cursor);
            // The row's values have already been copied into details, so the cursor is closed
            // right away rather than kept for the view.
            cursor.close();

            LinerView linerView = (LinerView) findViewById(R.id.linerviewid);
            linerView.setValues(details);
        }
    }

    /**
     * Builds an id-to-name map from the type cursor (column 0 id, column 1 name), then stores five
     * label-keyed entries per detail row. The keys repeat, so with several rows the last row wins.
     * A null or empty cursor leaves details empty.
     */
    private void retrieveDetail(SQLiteCursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            SQLiteCursor msc = DBManager.getMessageType("Down_Message_Type");
            HashMap<Object, String> msgType = new HashMap<Object, String>();
            while (msc.moveToNext()) {
                msgType.put(msc.getString(0), msc.getString(1));
            }
            msc.close();
            while (cursor.moveToNext()) {
                String content = cursor.getString(0);
                String sender = cursor.getString(1);
                String startTime = cursor.getString(4);
                String stopTime = cursor.getString(5);
                String messageType = cursor.getString(6);
                // format date
                if (startTime != null && startTime.length() > 0) {
                    // Keeps only the text before the first space, dropping the time-of-day part of
                    // the stored timestamp.
                    startTime = startTime.substring(0, startTime.indexOf(" "));
                }
                if (stopTime != null && stopTime.length() > 0) {
                    stopTime = stopTime.substring(0, stopTime.indexOf(" "));
                }
                details.put(getString(R.string.message_detail_sender), sender);
                details.put(getString(R.string.message_detail_startDate), startTime);
                details.put(getString(R.string.message_detail_endDate), stopTime);
                details.put(getString(R.string.message_detail_content), content);
                // msgType is keyed by column 0 read as text, so column 6 must hold the same text
                // form of the id; an unmatched id stores null as the type.
                details.put(getString(R.string.message_detail_type), msgType.get(messageType));
            }

        }
    }
    /**
     * Reads the "Down_Message_Type" rows into a local map in the same way retrieveDetail does; the
     * map is kept in no field.
     */
    public void getMessageType(){

        SQLiteCursor msc = DBManager.getMessageType("Down_Message_Type");
        HashMap<Object, String> msgType = new HashMap<Object, String>();
        while (msc.moveToNext()) {
            msgType.put(msc.getString(0), msc.getString(1));
        }
        msc.close();
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back button is wired to this listener, and it closes the screen.
            switch (v.getId()) {
            case R.id.common_back_id:
                finish();
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on resume so the screen closes if the flag was set after it was created.
        if (IS_QUIT) {
            finish();
        }
    }

}
