/*
 * Base activity that keeps the visit flow alive across interruptions and lost logins. On each
 * lifecycle step it asks GlobalInfo whether the session is broken and, if so, sends the user back
 * to Login. While a visit step is active (GlobalInfo.STEP > 0), onStart registers a receiver for
 * three system broadcasts and onStop removes it. On any of those broadcasts, saveData serializes
 * the shared CallProcessControl.callProcessModel, the current user and the step into the SESSION
 * table in one transaction. onCreate calls getData, which restores these before the subclass
 * builds its screen; subclasses hook in through saveDataCallBack and getDataCallBack.
 */
package selbeRex.mobile.android.apis.baseActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.model.User;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.control.CallProcessModel;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.visit.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

/**
 * 基础Activity
 */
public class BaseActivity extends Activity {

    // 判断是否已登录
    protected boolean IS_QUIT = false;

    // 持久化数据类型
    protected String SESSION_VISIT = "visit";
    /**
     * With SESSION_VISIT these are TYPE column values in the SESSION table; saveData writes and
     * getData reads the visit, user and step types, so changing one orphans rows already stored on
     * a device.
     */
    protected String SESSION_USER = "user";
    protected String SESSION_UI = "ui";
    protected String SESSION_STEP = "step";

    /**
     * Tracks whether mBroadcastReceiver is registered, so onStop and the receiver never unregister
     * twice, which Android rejects with IllegalArgumentException.
     */
    private boolean isRegister = false;

    /**
     * Registered three times, each with a single-action filter; one unregisterReceiver call drops
     * all three registrations.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals("android.intent.action.PHONE_STATE") || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Unregistering first means a second broadcast in a row, such as screen-off right
                // after a dialog close, does not save again; the next onStart registers anew.
                if (isRegister) {
                    BaseActivity.this.unregisterReceiver(this);
                    System.out.println("unregisterReceiver...........................");
                    isRegister = false;
                }
                // 100 表示拜访结束
                if (GlobalInfo.STEP > 0 && GlobalInfo.STEP != Standard.SYSTEM_MAIN) {
                    // STEP > 0 and not SYSTEM_MAIN means a visit is in progress; saving without a
                    // model would only log an error.
                    if (CallProcessControl.callProcessModel != null) {
                        System.out.println("sava data....................................");
                        DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
                        LogUtil.writeLog(" [" + getClass().getName() + "] onReceive开始保存" + " stepId:" + GlobalInfo.STEP, GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
                        saveData();
                    }
                }
            }
        }
    };

    /**
     * getData runs before super.onCreate, so a subclass that calls super first already sees the
     * restored model, user and step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 判断是否保存了数据
        if (GlobalInfo.STEP > 0)
            getData();

        // Screen size is cached globally once; a width of 0 means no activity has filled it yet.
        if (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() == 0) {
            GlobalInfo.getGlobalInfo().setSCREEN_WIDTH(this.getWindow().getWindowManager().getDefaultDisplay().getWidth());
            GlobalInfo.getGlobalInfo().setSCREEN_HEIGHT(this.getWindow().getWindowManager().getDefaultDisplay().getHeight());
            GlobalInfo.getGlobalInfo().setDISPLAY_METRICS(new DisplayMetrics());
            getWindowManager().getDefaultDisplay().getMetrics(GlobalInfo.getGlobalInfo().getDISPLAY_METRICS());
        }

        // 判断是否已登录
        IS_QUIT = GlobalInfo.getGlobalInfo().checkError();
        // super.onCreate is placed before reLogin because startActivity and the Toast need a
        // created activity.
        super.onCreate(savedInstanceState);
        // Login is kept out of the global activity list that every other screen joins.
        if (!getClass().equals(Login.class))
            GlobalInfo.getGlobalInfo().getActivityList().put(this, 1);

        if (IS_QUIT)
            reLogin();
    }

    /**
     * The login check runs before super.onStart, so a broken session is redirected before the
     * receiver is registered.
     */
    @Override
    protected void onStart() {
        // 判断是否已登录
        IS_QUIT = GlobalInfo.getGlobalInfo().checkError();

        if (IS_QUIT)
            reLogin();

        super.onStart();

        // The receiver is only needed during a visit and must not be registered twice.
        if (!isRegister && GlobalInfo.STEP > 0) {
            try {
                registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                registerReceiver(mBroadcastReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
                isRegister = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {

        // 判断是否已登录
        IS_QUIT = GlobalInfo.getGlobalInfo().checkError();

        if (IS_QUIT)
            reLogin();

        super.onResume();
    }

    /**
     * Uses IS_QUIT from the last onCreate/onStart/onResume check instead of asking GlobalInfo
     * again.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // 判断是否已登录
        if (IS_QUIT)
            reLogin();
    }

    /**
     * Closes the tracked activities, then opens Login; FLAG_ACTIVITY_SINGLE_TOP reuses a Login
     * already on top instead of stacking another.
     */
    private void reLogin() {
        Toast.makeText(BaseActivity.this, "登录信息丢失,请重新登录!", Toast.LENGTH_LONG).show();

        GlobalInfo.getGlobalInfo().closeActivity();

        Intent intent1 = new Intent(this, Login.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent1);
    }

    /**
     * A stopped screen must not save on broadcasts; onStart registers again when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isRegister) {
            unregisterReceiver(mBroadcastReceiver);
            System.out.println("onStop() unregisterReceiver...........................");
            isRegister = false;
        }
    }

    // 保存数据
    protected void saveData() {
        // Builds one log line for the whole save and writes it once, either in the finally block
        // or at the end when there is no model.
        String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
        StringBuilder logsb = new StringBuilder();
        logsb.append(" [").append(getClass().getName()).append("] 开始保存");
        logsb.append(" stepId:").append(GlobalInfo.STEP);
        // Customer name is read through selectCustomer, so the model must have a selected customer
        // here.
        if (CallProcessControl.callProcessModel != null) {
            logsb.append(" visitID:").append(CallProcessControl.callProcessModel.visitID);
            logsb.append(" customerName:").append(CallProcessControl.callProcessModel.selectCustomer.customerName);
        }
        if (CallProcessControl.callProcessModel != null) {
            // Deletes, all three inserts and the subclass callback share one transaction, so they
            // commit together or not at all.
            SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
            db.beginTransaction();
            try {
                // Old rows are removed first so each TYPE keeps a single row under the empty key;
                // inside the transaction, so a failed save keeps them.
                DBManager.deleteSessionData(this.getClass().getName());
                DBManager.deleteSessionData("");
                // Java serialization needs CallProcessModel and all it references to be
                // Serializable; otherwise the exception below rolls the save back.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oop = new ObjectOutputStream(bos);
                oop.writeObject(CallProcessControl.callProcessModel);
                oop.close();
                bos.close();
                byte[] callDatas = bos.toByteArray();
                logsb.append("  callProcessModel序列化完成,大小:").append(callDatas.length);
                String sql = "INSERT INTO SESSION(CONTENT,TYPE,KEY) VALUES(?,?,?)";
                db.execSQL(sql, new Object[]{callDatas, SESSION_VISIT, ""});
                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                ObjectOutputStream oop1 = new ObjectOutputStream(bos1);
                oop1.writeObject(GlobalInfo.getGlobalInfo().getCurrentUser());
                oop1.close();
                bos1.close();
                byte[] userDatas = bos1.toByteArray();
                logsb.append("  user序列化完成,大小:").append(userDatas.length);
                db.execSQL(sql, new Object[]{userDatas, SESSION_USER, ""});
                // Step is stored as text; getData reads it with getInt, and SQLite converts it
                // back to a number.
                db.execSQL(sql, new Object[]{GlobalInfo.STEP + "", SESSION_STEP, ""});

                // Subclass rows written here commit or roll back together with the session rows.
                this.saveDataCallBack(db);
                // Reached only without an exception; otherwise endTransaction rolls everything
                // back, the deletes included.
                db.setTransactionSuccessful();
                logsb.append("  saveData()事务提交完成  ");
            } catch (Exception e) {
                e.printStackTrace();
                // The full stack trace is captured as text so the log file shows why the save
                // failed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                e.printStackTrace(ps);
                logsb.append("  保存异常:").append(baos.toString());
                try {
                    baos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                ps.close();
            } finally {
                // Commits if setTransactionSuccessful ran, otherwise rolls back.
                db.endTransaction();
                logsb.append("保存结束        时间:").append(time);
                LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
                // Clearing logsb stops the trailing block from writing the log a second time; that
                // block runs only on the no-model path.
                logsb = null;
            }
        } else
            logsb.append("  保存出错:callProcessModel=null ");
        if (logsb != null) {
            logsb.append("    保存结束时间:").append(time);
            LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
        }
    }

    // 获取用户保存的数据
    private void getData() {
        // Restores the visit model, user and step from SESSION, then calls the subclass hook and
        // clears stored rows unless the restored step came from the main screen.
        String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
        StringBuilder logsb = new StringBuilder();
        logsb.append(" [").append(getClass().getName()).append("] 开始拿数据,当前页面");
        logsb.append(" stepId:").append(GlobalInfo.STEP);
        System.out.println("开始拿数据........");

        ByteArrayInputStream mem_in;
        ObjectInputStream in;
        byte[] bytes = null;
        SQLiteCursor cursor;

        String sql = "SELECT CONTENT FROM SESSION WHERE TYPE=? AND KEY=?";

        // A model already in memory wins; the stored copy is read only after the process lost it.
        if (CallProcessControl.callProcessModel == null) {
            logsb.append(" callProcessModel=null  ");
            cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql, new String[]{SESSION_VISIT, ""});
            // If several rows match, the last one read is used.
            while (cursor.moveToNext()) {
                bytes = cursor.getBlob(0);
            }

            if (bytes != null) {
                mem_in = new ByteArrayInputStream(bytes);
                try {
                    in = new ObjectInputStream(mem_in);
                    // The stored bytes must deserialize to the current CallProcessModel class; a
                    // mismatch throws, is logged, and leaves the model null.
                    CallProcessControl.callProcessModel = (CallProcessModel) in.readObject();
                    in.close();
                    mem_in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    logsb.append("   转换callProcessModel对象异常= " + e.getMessage());
                }
            } else
                logsb.append("  SESSION_VISIT为空 ");

            cursor.close();
        } else {
            logsb.append(" visitID:").append(CallProcessControl.callProcessModel.visitID);
            logsb.append(" customerName:").append(CallProcessControl.callProcessModel.selectCustomer.customerName);
        }
        // 100 表示拜访结束
        if (GlobalInfo.STEP != Standard.SYSTEM_MAIN) {
            logsb.append(" 开始拿 SESSION_USER数据 ");
            cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql, new String[]{SESSION_USER, ""});
            // Reset so a missing user row cannot reuse the visit bytes read above.
            bytes = null;
            while (cursor.moveToNext())
                bytes = cursor.getBlob(0);
            if (bytes != null) {
                mem_in = new ByteArrayInputStream(bytes);
                try {
                    in = new ObjectInputStream(mem_in);
                    GlobalInfo.getGlobalInfo().setUser((User) in.readObject());
                    in.close();
                    mem_in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    logsb.append("   转换User对象异常= " + e.getMessage());
                }
            } else
                logsb.append("  SESSION_USER为空 ");
            cursor.close();

        }

        // Keeps the step from before the restore, because the query below overwrites
        // GlobalInfo.STEP.
        int tmpSession = GlobalInfo.STEP;

        cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql, new String[]{SESSION_STEP, ""});
        while (cursor.moveToNext()) {
            // Without a stored step row, GlobalInfo.STEP keeps its current value.
            GlobalInfo.STEP = cursor.getInt(0);
            logsb.append("   SESSION_STEP= " + GlobalInfo.STEP);
            System.out.println("GlobalInfo.STEP=" + GlobalInfo.STEP);
        }
        cursor.close();

        // Called after model, user and step are restored, so subclasses read the final state.
        getDataCallBack();

        logsb.append("完成拿数据........" + GlobalInfo.getGlobalInfo().getCurrentUser() + "      ====" + CallProcessControl.callProcessModel);
        // Away from the main screen the stored rows have served their purpose and are cleared; on
        // the main screen they stay, so an unfinished visit can still be found.
        if (tmpSession != Standard.SYSTEM_MAIN) {
            DBManager.deleteSessionData("");
            System.out.println("   完成拿数据........" + GlobalInfo.getGlobalInfo().getCurrentUser() + "====" + CallProcessControl.callProcessModel);
        } else {
            if (CallProcessControl.callProcessModel != null)
                logsb.append("  在主页获取到未完成的拜访信息  ");
        }
        logsb.append("时间:").append(time);
        LogUtil.writeLog(logsb.toString(), GlobalInfo.getGlobalInfo().SESSION_LOG_FILE_NAME);
    }

    /**
     * 供子类在Session数据保存事务中追加存储的回调 *
     */
    protected void saveDataCallBack(SQLiteDatabase db) {
    }

    /**
     * 供子类在读取Session数据后调用的回调 *
     */
    protected void getDataCallBack() {
    }

}
