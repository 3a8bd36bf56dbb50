/*
 * Composes and sends an outgoing message. onCreate opens a cursor of "Up_Message_Type" rows that
 * stays open until onDestroy, and the type picker dialog lists that cursor and records the chosen
 * id in messageTypeId. The send button checks, in order, that a type is chosen, that the network
 * is available and that the text is not empty. It then stores the message through
 * DBManager.sendMessage and starts an upload sync. isSend blocks repeat sends until the sync
 * reports back, and success closes the screen.
 */
package selbeRex.mobile.android.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gui.LinerView;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.apis.util.AndroidUtils;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SendMessage extends BaseActivity {
    private Button buttonSend;
    private ImageButton buttonBack;
    private EditText message;
    private SQLiteCursor cursor;
    private LinerView messageType;
    /**
     * -1 means no type has been chosen yet; sending is refused until the dialog sets a real id.
     */
    private int messageTypeId = -1;
    private String expireTime;
    /**
     * True from the start of an upload sync until its callback runs.
     */
    boolean isSend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IS_QUIT) {
            finish();
        } else {
            setTheme(R.style.Theme_Default);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.send_message);

            String choiceMesssageType = getString(R.string.SENDMESSAGE_CHOICE_MESSAGET_YPE);
            // Kept open as the dialog's item source and closed only in onDestroy.
            cursor = DBManager.getMessageType("Up_Message_Type");
            messageType = (LinerView) findViewById(R.id.messageType);
            // Shows the choose-a-type prompt until a type is picked.
            messageType.setValues(choiceMesssageType);

            TextView title = (TextView) findViewById(R.id.common_title_id);
            title.setText(R.string.message_send_title);
            ImageButton nextButton = (ImageButton) findViewById(R.id.common_next_id);
            nextButton.setVisibility(View.INVISIBLE);

            buttonSend = (Button) findViewById(R.id.right_id);
            buttonSend.setText(R.string.MESSAGELIST_SEND);
            buttonSend.setOnClickListener(listener);
            buttonBack = (ImageButton) findViewById(R.id.common_back_id);
            buttonBack.setOnClickListener(listener);

            Button leftButton = (Button) findViewById(R.id.left_id);
            leftButton.setVisibility(View.INVISIBLE);
            Button midBtn = (Button) findViewById(R.id.middle_id);
            midBtn.setVisibility(View.INVISIBLE);
            messageType.setOnClickListener(messageTypeOnClickListener);
            message = (EditText) findViewById(R.id.message_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * index persists across clicks, so the dialog reopens with the last choice checked; curStr is
     * cleared on each open.
     */
    public View.OnClickListener messageTypeOnClickListener = new View.OnClickListener() {
        String curStr = null;
        int index = 0;
        String mType = null;
        @Override
        public void onClick(View view) {
            String choiceMesssageType = getString(R.string.SENDMESSAGE_CHOICE_MESSAGET_YPE);
            mType = getString(R.string.SENDMESSAGE_MESSAGET_YPE);
            curStr = null;
            AlertDialog.Builder dialog = new AlertDialog.Builder(SendMessage.this);
            dialog.setTitle(choiceMesssageType);
            // The "NAME" column gives the labels (SQLiteCursor column names are case-sensitive).
            // Column 0 is read as the type id and column 1 as the name shown after the prefix.
            dialog.setSingleChoiceItems(cursor, index, "NAME", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    index = which;
                    // Moves the cursor to the clicked row before reading. For example, which = 2
                    // reads the third type row's id and name.
                    cursor.moveToPosition(which);
                    messageTypeId = cursor.getInt(0);
                    curStr = cursor.getString(1);
                    if (curStr != null) {
                        // The label becomes the type prefix followed by the name; a null name
                        // leaves the previous label in place.
                        messageType.setValues(mType + curStr);
                    }
                    dialog.cancel();
                }
            }).show();
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.right_id:
                String choiceMesssageType = getString(R.string.SENDMESSAGE_CHOICE_MESSAGET_YPE);
                String checkContent = getString(R.string.SENDMESSAGE_CHECK_CONTENT);
                String sendSuccess = getString(R.string.SENDMESSAGE_SEND_SUCCESS);
                
                // Each failed check shows a toast and leaves the switch, so nothing is stored.
                if(messageTypeId == -1){
                    Toast.makeText(SendMessage.this, choiceMesssageType, Toast.LENGTH_SHORT).show();
                    break;
                }
                
                if (!AndroidUtils.isNetworkAvailable(SendMessage.this)) {
                    Toast.makeText(SendMessage.this, "网络未连接,请先连接网络!", Toast.LENGTH_SHORT).show();
                    break;
                }
                
                // Only exactly empty text is rejected; text made of spaces passes.
                if (message.getText().toString().equals("")) {
                    Toast.makeText(SendMessage.this, checkContent, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Stops a second tap from storing and uploading the message again while a sync is
                // pending.
                if (!isSend) {
                    // The guid is the current time formatted by DateUtil.
                    String guid = DateUtil.getFormatTime("yyyyMMddhhmmss");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Keeps today's date with hour, minute and second set to 0; milliseconds are
                    // not in the pattern, so expireTime is the start of the current day in
                    // yyyy-MM-dd HH:mm:ss form.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);

                    expireTime = sdf.format(cal.getTime());
                    Log.v("messageDate", expireTime);
                    // Field order passed to sendMessage: user id, type id, text, expire time,
                    // guid.
                    Object object[] = {GlobalInfo.getGlobalInfo().getCurrentUser().UserID, messageTypeId, message.getText().toString(), expireTime, guid};
                    DBManager.sendMessage(object);

                    // Starts a sync with byte code 6; its result comes back through uploadSuccess.
                    SyncInstance sync = new SyncInstance((byte) 6, SendMessage.this);
                    sync.setActionListener(uploadSuccess);
                    sync.start();
                    isSend = true;
                }
                break;
            case R.id.common_back_id:
                // Back finishes without storing anything typed so far.
                finish();
            default:
                break;
            }
        }
    };

    private SyncInstance.ListenerAction uploadSuccess= new SyncInstance.ListenerAction(){

        @Override
        public void failedAction() {
            // Clears the guard so the user can tap send again; the screen stays open.
            isSend = false;
        }

        @Override
        public void successAction() {
            // Closing the screen returns to MessageTable, whose onActivityResult reloads the list.
            finish();
            isSend=false;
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
