/*
 * Screen for adding a new store customer or editing an existing one, chosen by the "isAdd" intent
 * extra. In edit mode it loads the record named by the "customer_id" extra and locks several
 * fields. On save it updates the counts and phone in the local customer table, then syncs. In add
 * mode it validates the form, requests GPS coordinates and opens the camera for a required photo.
 * Only when the "com.kpi.captured" broadcast arrives does it insert the customer and its parent
 * link. Each local write is followed by an upload and then a download sync, whose results reach
 * the handler as message codes that either close the screen or re-enable the save button.
 */
package selbeRex.mobile.android.query;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gps.LocationHelper;
import selbeRex.mobile.android.apis.synchronization.SyncInstance;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.PhotoType;
import selbeRex.mobile.android.visit.VisitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户新增，编辑
 */
public class CustomerOperate extends BaseActivity {
    /**
     * Intent extra key, read as a long; a missing extra yields 0, which is then passed to the
     * detail query.
     */
    public static final String SELECTED_CUSTOMER_ID = "customer_id";
    EditText name;
    EditText person_mobile;
    EditText person_address;
    EditText person_name;
    EditText sqrt_rice;
    EditText drink_sku;
    EditText accept_sliver;
    EditText ice_number;
    EditText able_number;
    EditText shelfnumber_text;
    TextView text_able;
    TextView text_sqrt;
    TextView text_ice;
    TextView text_sliver;
    TextView text_sku;
    TextView shelfnumber_lable; //货架数量
    TextView storesclassification_lable; // 门店分类
    TextView corresponding_lable;
    Button btnClass;//选择类别
    Button btnCorresponding; //所对应的门店上层
    //新增商圈按钮
    Button bussinessCircle;
    ImageButton modifyBtn;
    /**
     * Ordered insert arguments for the customer table, built by the add-mode save. Its last two
     * slots start as null and are filled with longitude and latitude by the location callback
     * before the receiver writes the row.
     */
    Object[] customerData;
    /**
     * Two-element argument array for the customers_customers insert: the new customer's UUID and
     * the chosen parent ID.
     */
    Object[] customers_customers_data;
    /**
     * 新增标志
     */
    boolean isAdd;
    /**
     * 上层对应的List的值
     */
    private ArrayList<Integer> listCode;
    /**
     * 下拉框索引
     */
    private int index = 0;
    private int DictionaryItemID;
    private ArrayList<Integer> listDistrict;
    private int districtname_code;
    private String CUST_CLASS_CODE;
    /**
     * Customer class codes parallel to the labels last returned by getCustomers, so dialog
     * position i maps to custCode.get(i); stays null until that method gets a cursor.
     */
    private ArrayList<String> custCode = null;
    /**
     * 城市，商圈
     */
    private ArrayList<Integer> district_code;
    /**
     * Business-circle IDs parallel to the labels from getBussinessCircleListData, rebuilt on each
     * call.
     */
    private ArrayList<Integer> busCircleCode;
    /**
     * -1 means no business circle has been chosen; the add-mode save refuses to proceed while it
     * is still -1.
     */
    private int bussinessCircleId = -1;
    private ProgressDialog progress;
    /**
     * Drawn during the add-mode save; written as name2 of the customer row and as name of the
     * customers_customers row, and passed to the camera screen so the photo belongs to the same
     * record.
     */
    private String uuid;
    /**
     * 0 is the int default and is treated as "nothing chosen" by the add-mode save, so a parent
     * whose ID is 0 counts as no selection.
     */
    private int Parent_Customer_Id;//上层门店ID
    /**
     * Checked positions of the parent and business-circle dialogs, so reopening a dialog
     * preselects the last choice.
     */
    private int index1 = 0;
    private int index2 = 0;
    private int index3 = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IS_QUIT is inherited state; when it is set the activity closes at once and no views or
        // listeners are wired.
        if (IS_QUIT) {
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customer_modify);


            // Only meaningful in edit mode; it is the key for the detail query.
            long customerID = getIntent().getLongExtra(SELECTED_CUSTOMER_ID, 0);

            // A missing extra means edit mode.
            isAdd = getIntent().getBooleanExtra("isAdd", false);
            name = (EditText) findViewById(R.id.name);
            person_mobile = (EditText) findViewById(R.id.person_mobile);
            person_address = (EditText) findViewById(R.id.person_address);
            text_able = (TextView) findViewById(R.id.text_able);
            text_sqrt = (TextView) findViewById(R.id.text_sqrt);
            text_ice = (TextView) findViewById(R.id.text_ice);
            text_sliver = (TextView) findViewById(R.id.text_sliver);
            text_sku = (TextView) findViewById(R.id.text_sku);
            sqrt_rice = (EditText) findViewById(R.id.edit_sqrt);
            drink_sku = (EditText) findViewById(R.id.edit_sku);
            able_number = (EditText) findViewById(R.id.edit_able);
            accept_sliver = (EditText) findViewById(R.id.edit_sliver);
            person_name = (EditText) findViewById(R.id.edit_people);
            ice_number = (EditText) findViewById(R.id.edit_ice);
            shelfnumber_lable = (TextView) findViewById(R.id.shelfnumber_lable);
            shelfnumber_text = (EditText) findViewById(R.id.shelfnumber_text);
            storesclassification_lable = (TextView) findViewById(R.id.storesclassification);
            btnClass = (Button) findViewById(R.id.btnclass);

            corresponding_lable = (TextView) findViewById(R.id.corresponding_lable);
            btnCorresponding = (Button) findViewById(R.id.btncor);
            bussinessCircle = (Button) findViewById(R.id.btnBussinessCircle);

            // Edit mode uses its own title bar: the back button finishes the screen and the save
            // button comes from this layout. The class, parent and business-circle buttons get no
            // listener here, so those values cannot be changed while editing.
            if (!isAdd) {
                TextView topTitle = (TextView) findViewById(R.id.common_title_id);
                topTitle.setText(R.string.customer_edit_title);
                ((ImageButton) findViewById(R.id.common_back_id)).setOnClickListener(listener);
                SQLiteCursor cursor = DBHelper.getCustomerDetail(customerID);

                // Fills the form and sets _id, CUST_CLASS_CODE and Parent_Customer_Id; _id later
                // becomes the key of the update statement.
                retrieveDetail(cursor);
                disabledComponent();
                modifyBtn = (ImageButton) findViewById(R.id.common_save_id);
            } else {//新增
                // In add mode the screen sits inside a parent activity that owns the title bar, so
                // the local title is hidden and the save button is taken from the parent.
                findViewById(R.id.title).setVisibility(View.GONE);
                if (getParent() != null) {
                    modifyBtn = (ImageButton) getParent().findViewById(R.id.common_save_id);
                }

                btnClass.setOnClickListener(listener);//新增门店按钮（选择类别）
                btnCorresponding.setOnClickListener(listener);//选择对应的门店上层
                /*新增商圈*/
                bussinessCircle.setOnClickListener(listener);
                // Stays registered until onDestroy, which unregisters it only in add mode,
                // matching this registration.
                registerReceiver(receiver, new IntentFilter("com.kpi.captured"));//图片回调

            }
            // Both modes send the save click to the shared listener, which branches on isAdd.
            modifyBtn.setVisibility(View.VISIBLE);
            modifyBtn.setOnClickListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When hosted in a parent, the parent's title bar is reset on every resume: next is hidden
        // and routed to the listener, the title shows the add-customer text, and save is shown.
        Activity parent = getParent();
        if (parent != null) {
            ImageButton nextButton = (ImageButton) parent
                    .findViewById(R.id.common_next_id);
            nextButton.setVisibility(View.GONE);
            nextButton.setOnClickListener(listener);
            TextView tilte_title = (TextView) getParent().findViewById(R.id.common_title_id);
            tilte_title.setText(R.string.add_customer);
            getParent().findViewById(R.id.common_next_id).setVisibility(View.GONE);
            getParent().findViewById(R.id.common_save_id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Because the back key is ignored, the screen closes only through finish() in the back-button
     * case or in the handler after a successful sync.
     */
    @Override
    public void onBackPressed() {//屏蔽back键
    }

    /**
     * 设置组件设为不可用
     */
    private void disabledComponent() {
        // None of these fields are written by the edit update. The mobile field stays editable
        // because the update does store TELEPHONE.
        setDisabled(name);
        setDisabled(person_address);
        setDisabled(person_name);
        setDisabled(btnCorresponding);//禁止点击所选改门店的上层
    }

    /**
     * 设为不可用
     */
    private void setDisabled(View view) {
        // Both flags are cleared, so the view neither takes input nor reacts to clicks.
        view.setClickable(false);
        view.setEnabled(false);
    }

    /**
     * 获得上层列表
     */
    private String[] getListData() {
        // Column 0 is the parent ID and column 1 its label. The label array and listCode are
        // filled in the same order, so a dialog position maps straight to an ID. Each call
        // rebuilds listCode.
        SQLiteCursor cursor = DBHelper.getCorresponding();
        String[] str = new String[cursor.getCount()];
        listCode = new ArrayList<Integer>();
        int i = 0;
        while (cursor.moveToNext()) {
            str[i] = cursor.getString(1);
            listCode.add(cursor.getInt(0));
            i++;
        }
        return str;
    }

    /**
     * 获得门店类别列表
     */
    private String[] getCustomers() {
        // The class filter comes from the "CustomerFlag" preference in "accountInfo"; if it is
        // missing, null is passed to the query.
        String sharedName = "accountInfo";
        SharedPreferences sp = getSharedPreferences(sharedName,
                Context.MODE_PRIVATE);
        String last_customerFlag = sp.getString("CustomerFlag", null);//获取当前用户的客户类别
        SQLiteCursor cursor = DBHelper.getCustomerShow(last_customerFlag);//查询当前客户类别的门店
        String[] str = null;
        // Without a cursor the method returns null, and custCode keeps its previous contents.
        if (cursor != null) {
            str = new String[cursor.getCount()];
            custCode = new ArrayList<String>();
            int i = 0;
            while (cursor.moveToNext()) {
                str[i] = cursor.getString(1);
                custCode.add(cursor.getString(0));
                i++;
            }
        }
        return str;
    }


    /**
     * 获得商圈列表
     */
    private String[] getBussinessCircleListData() {
        // Same parallel layout as getListData: the label comes from column 1 and the ID from
        // column 0 into busCircleCode.
        SQLiteCursor cursor = DBHelper.getBussinessCircle();
        String[] str = new String[cursor.getCount()];
        busCircleCode = new ArrayList<Integer>();
        int i = 0;
        while (cursor.moveToNext()) {
            str[i] = cursor.getString(1);
            busCircleCode.add(cursor.getInt(0));
            i++;
        }
        return str;
    }


    /**
     * 菜单，单击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the dialog buttons, the back button, the save button and the
            // parent's next button. Ids not matched fall to default and do nothing.
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnclass:
                    AlertDialog.Builder adb = new AlertDialog.Builder(CustomerOperate.this);
                    // The dialog opens with the last chosen position checked. Picking item 2, for
                    // example, stores custCode.get(2) as CUST_CLASS_CODE and labels the button
                    // with entry 2 of a freshly queried list.
                    adb.setSingleChoiceItems(getCustomers(), index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index = which;
                            CUST_CLASS_CODE = custCode.get(which);
                            dialog.cancel();
                            btnClass.setText(getCustomers()[index]);
                        }
                    }).show();
                    break;
                case R.id.btncor:
                    AlertDialog.Builder adb1 = new AlertDialog.Builder(CustomerOperate.this);
                    // Picking a row sets Parent_Customer_Id from listCode, then queries the list
                    // again to read the row's label.
                    adb1.setSingleChoiceItems(getListData(), index1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index1 = which;
                            Parent_Customer_Id = listCode.get(which);
                            dialog.cancel();
                            btnCorresponding.setText(getListData()[index1]);

                        }
                    }).show();
                    break;
                case R.id.btnBussinessCircle:



                    AlertDialog.Builder adb2 = new AlertDialog.Builder(CustomerOperate.this);
                    // Picking a row replaces the -1 sentinel in bussinessCircleId with the chosen
                    // ID.
                    adb2.setSingleChoiceItems(getBussinessCircleListData(), index2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index2 = which;
                            bussinessCircleId = busCircleCode.get(which);
                            dialog.cancel();
                            bussinessCircle.setText(getBussinessCircleListData()[index2]);
                        }
                    }).show();
                    break;
                case R.id.common_back_id:
                    finish();
                    break;
                case R.id.common_save_id://保存功能

                    String address = person_address.getText().toString();
                    String mobile = person_mobile.getText().toString();
                    String personName = person_name.getText().toString();
                    String shelfnumber = shelfnumber_text.getText().toString();
                    String skuNumber = drink_sku.getText().toString();
                    String custClassCode = CUST_CLASS_CODE; //选择的客户分类
                    String silverCount = accept_sliver.getText().toString();
                    String iceCount = ice_number.getText().toString();
                    String ableCount = able_number.getText().toString();
                    String size = sqrt_rice.getText().toString();
                    // Still "-1" if no circle was picked; add mode rejects that case before this
                    // value is added to params.
                    String bussinessId = String.valueOf(bussinessCircleId);

                    String name = CustomerOperate.this.name.getText().toString();
              /*保存错误提示*/
                    String checkCustomerName = getString(R.string.CUSTOMEROPERATE_CHECK_CUSTOMER_NAME);
                    String checkAddress = getString(R.string.CUSTOMEROPERATE_CHECK_ADDRESS);
                    String checkTel = getString(R.string.CUSTOMEROPERATE_CHECK_TEL);
                    String checkPersonName = getString(R.string.CUSTOMEROPERATE_CHECK_PERSONNAME);
                    String checkClass = getString(R.string.CUSTOMEROPERATE_CHECK_CUSTOMER_CLASS);
                    String checkExist = getString(R.string.CUSTOMEROPERATE_CHECK_CUSTOMER_EXIST);
                    String checkTwo = getString(R.string.CUSTOMEROPERATE_CHECK_TWO);

                    // The order of params is fixed by the SQL that consumes it. The six count
                    // values come first, then either the add fields or, for edit, the phone and
                    // _id.
                    List<Object> params = new ArrayList<Object>();
                    SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
                    String message = "";
                    // Empty count fields become null, so the columns get NULL rather than an empty
                    // string; the same applies to the five fields that follow.
                    if (size.equals("")) {
                        size = null;
                    }
                    params.add(size);
                    if (shelfnumber.equals("")) {
                        shelfnumber = null;
                    }
                    params.add(shelfnumber);
                    if (iceCount.equals("")) {
                        iceCount = null;
                    }
                    params.add(iceCount);
                    if (silverCount.equals("")) {
                        silverCount = null;
                    }
                    params.add(silverCount);
                    if (ableCount.equals("")) {
                        ableCount = null;
                    }
                    params.add(ableCount);
                    if (skuNumber.equals("")) {
                        skuNumber = null;
                    }
                    params.add(skuNumber);
                    // Add validation stops at the first failing check with a toast. The break
                    // leaves the switch, so nothing is written and no location is requested.
                    if (isAdd) {
                        if (name.equals("")) {
                            Toast.makeText(CustomerOperate.this, checkCustomerName, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        params.add(name);
                        if (address.equals("")) {
                            Toast.makeText(CustomerOperate.this, checkAddress, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        params.add(address);
                        // Only exactly 11 characters pass, so a 10- or 12-character entry is
                        // rejected; the characters themselves are not checked.
                        if (mobile == null || mobile.equals("")
                                || mobile.length() != 11) {
                            Toast.makeText(CustomerOperate.this, checkTel, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        params.add(mobile);
                        if (personName.equals("")) {
                            Toast.makeText(CustomerOperate.this, checkPersonName, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        params.add(personName);
                        // The duplicate lookup compares the name, address and contact person just
                        // read from the form.
                        if (!uploadFailed) {

                            String[] para = {name, address, personName};
                            boolean existFlag = DBHelper.checkCustomerExist(para);

                            if (existFlag) {//门店名称、地址、客户代表不能重复
                                //当上传失败时不检测客户是否存在
                                Toast.makeText(CustomerOperate.this, checkExist, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        // CUST_CLASS_CODE is set only by the class dialog, which is wired only in
                        // add mode.
                        if (CUST_CLASS_CODE == null) {//门店类型
                            Toast.makeText(CustomerOperate.this, checkClass, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        params.add(CUST_CLASS_CODE);
                        // 0 means no parent was picked in the dialog.
                        if (Parent_Customer_Id == 0) {
                            Toast.makeText(CustomerOperate.this, checkTwo, Toast.LENGTH_SHORT).show();
                            break;
                        } else {

                            // A new UUID is drawn each time validation gets this far, so a save
                            // that then fails the circle check gets a different UUID on the next
                            // try.
                            uuid = StringUtil.getUUID();
                            params.add(uuid);
                            if (bussinessCircleId == -1) {
                                Toast.makeText(CustomerOperate.this, "请选择商圈", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            params.add(bussinessId);
                            params.add(null);// 经度，定位后填入
                            params.add(null);// 纬度，定位后填入
                            // customerData now holds 15 values matching the 15 placeholders of the
                            // receiver's insert: six counts, name, address, mobile, contact person
                            // (SLOG_CODE), class code, uuid (name2), circle ID, longitude and
                            // latitude.
                            customerData = params.toArray();
                            customers_customers_data = new Object[2];
                            customers_customers_data[0] = uuid;
                            customers_customers_data[1] = Parent_Customer_Id;

                            // On the first attempt the chain is location, then photo, then insert
                            // through the broadcast. After an upload failure the local insert
                            // already ran in the earlier attempt, so only the upload is repeated.
                            if (!uploadFailed) {
                                LocationHelper helper = new LocationHelper(getParent(),
                                        new GpsLocationListener());
                                helper.start();
                                break;
                            }
                            uploadData();
                            break;
                        }
                    } else {
                        // Edit writes only the six counts and the phone, sets dirty=1, and keys on
                        // _id. Placeholders in order: size, shelf, ice, silver, able, sku, mobile,
                        // id.
                        String sql = "update customer set Size=?,DRINK_SHELF_COUNT=?," +
                                "REFRIGERATORY_COUNT=?,CHECKOUT_COUNT=?," +
                                "ADD_REFRIGERATORY_COUNT=?,DRINK_SKU_COUNT=?," +
                                "TELEPHONE=?,dirty=1 where id=?";/*更新门店信息*/
                        params.add(mobile);
                        params.add(_id);

                        // uploadFailed is only set after an upload that followed a successful
                        // update, so the update is skipped and only the upload is repeated.
                        if (!uploadFailed) {
                            try {
                                // The transaction always ends in finally; if
                                // setTransactionSuccessful was not reached, the update is rolled
                                // back.
                                db.beginTransaction();
                                db.execSQL(sql, params.toArray());
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                message = "修改失败";
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                        // A failed update shows its error and skips the upload.
                        if (message.length() > 0) {
                            Toast.makeText(CustomerOperate.this, message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        //客户修改成功后,执行上传数据到服务器
                        uploadData();
                        break;
                    }
                default:
                    break;

            }
        }
    };
    /**
     * Record key from column 0 of the detail cursor; stays null in add mode.
     */
    String _id = null;
    /**
     * Set by the upload listener: true after a failed upload, so the next save skips the duplicate
     * check, location and local write; false again after a successful upload.
     */
    boolean uploadFailed = false;

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity, which
     * lets sync callbacks update views. Codes: 3 upload failed, 4 download failed, 10 upload
     * succeeded, 1 download succeeded.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 3) {
                Toast.makeText(CustomerOperate.this, R.string.GENERAL_UPLOD_FAILED,
                        Toast.LENGTH_SHORT).show();
                // Lets the user press save again, which then follows the uploadFailed path.
                if (modifyBtn != null) {
                    modifyBtn.setClickable(true);
                }
            } else if (msg.what == 1) {

                int messageID;
                if (isAdd) {
                    messageID = R.string.GENERAL_ADD_SUCCESS;
                } else {
                    messageID = R.string.GENERAL_EDIT_SUCCESS;
                }
                Toast.makeText(CustomerOperate.this, messageID, 1000).show();

                // Both branches finish; add mode also opens the visit management screen.
                if (!isAdd) {//编辑
                    finish();

                } else {
                    //跳转到拜访管理界面
                    finish();
                    Intent intent = new Intent(CustomerOperate.this, VisitManager.class);
                    startActivity(intent);
                }
            } else if (msg.what == 4) {
                Toast.makeText(CustomerOperate.this, R.string.GENERAL_DOWNLOAD_FAILED,
                        Toast.LENGTH_SHORT).show();
                if (modifyBtn != null) {
                    modifyBtn.setClickable(true);
                }
            }

            // An upload success does not close the screen. It chains a download, and only the
            // download's success (code 1) reports success and finishes.
            if (msg.what == 10) {
                updateDownLoad();
            }

            // Returning false also lets the Handler pass the message to its own handleMessage,
            // which does nothing by default.
            return false;
        }
    });

    /**
     * 定位监听器
     */
    class GpsLocationListener implements LocationHelper.GpsLocationListener {
        @Override
        public void locationListener(double longitude, double latitude) {

            // Fills the two trailing null slots reserved by the save step: longitude goes second
            // to last and latitude last, matching IDENTITY1 and IDENTITY2 in the insert.
            customerData[customerData.length - 2] = longitude;
            customerData[customerData.length - 1] = latitude;
            // The photo step follows the location fix, and the insert then waits for the camera's
            // broadcast.
            startCamera();

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void needTakePicture(boolean b) {
            // The camera can also open from this callback, in which case the coordinate slots keep
            // whatever they held, which is null unless a fix arrived first.
            startCamera();
        }
    }

    /**
     * Runs after the camera broadcasts "com.kpi.captured". Both inserts run between
     * beginTransaction and endTransaction on the provider's writable database.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
            String addFinished = getString(R.string.CUSTOMEROPERATE_ADD_FINISHED);

            try {
                db.beginTransaction();

                // DIRTY and ID are literals, so the 15 placeholders take customerData in order.
                String insertSql = "insert into customer (Size," +
                        "DRINK_SHELF_COUNT,REFRIGERATORY_COUNT," +
                        "CHECKOUT_COUNT,ADD_REFRIGERATORY_COUNT," +
                        "DRINK_SKU_COUNT,name," +
                        "ADDRESS_LINE,TELEPHONE," +
                        "SLOG_CODE,CUST_CLASS_CODE," +
                        "name2,Bussiness_Circle_Level," +
                        "IDENTITY1,IDENTITY2,DIRTY,ID) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1,0)";

                GlobalInfo.getGlobalInfo().getDataProvider().execute(insertSql,
                        customerData);

                // Links the new customer, identified by its UUID, to the chosen parent.
                insertSql = "insert into customers_customers (name," +
                        "parent_customer_id," +
                        "DIRTY) values(?,?,1)";
                GlobalInfo.getGlobalInfo().getDataProvider()
                        .execute(insertSql, customers_customers_data);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                addFinished = "新增失败";
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // The toast shows the failure text if the insert threw, and the upload below runs in
            // either case.
            Toast.makeText(CustomerOperate.this, addFinished, Toast.LENGTH_SHORT).show();
            //客户添加成功后执行上传功能
            uploadData();
        }
    };

    private void startCamera() {
        // Marks the photo as required and limits the camera to the single add-customer photo type
        // before starting it. The uuid extra ties the photo to the new record.
        Intent intent = new Intent(CustomerOperate.this, CameraPreView.class);
        String dic_name_code = getString(R.string.add_customer_photo_type_code);
        ArrayList<String> types = new ArrayList<String>();
        types.add(dic_name_code);
        PhotoType.isObligedPhoto = true;
        PhotoType.setToConfigurable(types);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    private void uploadData() {
        // Starts a sync with code 4 whose outcome reaches the handler through an UPLOAD listener;
        // its progress dialog is kept in progress.
        SyncInstance instance = new SyncInstance((byte) 4, CustomerOperate.this);
        instance.setActionListener(new MySyncListener(MySyncListener.UPLOAD));
        progress = instance.getProgressDialog();
        instance.start();
    }

    /**
     * 同步监听器
     */
    class MySyncListener implements SyncInstance.ListenerAction {
        /**
         * The type picks the handler codes: UPLOAD sends 10 on success and 3 on failure; DOWNLOAD
         * sends 1 on success and 4 on failure.
         */
        public static final int UPLOAD = 0;
        public static final int DOWNLOAD = 2;
        private int type;

        public MySyncListener(int type) {
            this.type = type;
        }

        @Override
        public void successAction() {
            switch (type) {
                case UPLOAD:
                    uploadFailed = false;
                    handler.sendEmptyMessage(10);
                    break;
                case DOWNLOAD:
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void failedAction() {
            switch (type) {
                case UPLOAD:
                    uploadFailed = true;
                    handler.sendEmptyMessage(3);
                    break;
                case DOWNLOAD:
                    handler.sendEmptyMessage(4);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateDownLoad() {
        // Sync with code 2, started only from handler code 10, that is, after an upload succeeded.
        SyncInstance instanceDL = new SyncInstance((byte) 2, CustomerOperate.this);
        instanceDL.setActionListener(new MySyncListener(
                MySyncListener.DOWNLOAD));
        instanceDL.start();
    }

    /**
     * 监听销毁，注销 图片监听回调函数
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the add-mode-only registration in onCreate. unregisterReceiver throws for a
        // receiver that was never registered.
        if (isAdd) {
            unregisterReceiver(receiver);
        }
    }

    /*将门店详情数据显示到界面*/
    private void retrieveDetail(SQLiteCursor cursor) {
        Log.v("custor", cursor.getCount() + "");
        // Only the first row is used; an empty cursor leaves the form blank and _id null.
        if (cursor.moveToNext()) {
            _id = cursor.getString(0);
            String name = cursor.getString(1);//门店名称
            this.name.setText(name);
            String contactName = cursor.getString(4);//客户代表
            this.person_name.setText(contactName);
            String Address = cursor.getString(5);//门店地址
            this.person_address.setText(Address);
            String mobile = cursor.getString(6);//联系电话
            this.person_mobile.setText(mobile);
            String customer_class_name = cursor.getString(3);//门店类别
            // Column 14 holds the class code and column 3 its display name.
            CUST_CLASS_CODE = cursor.getString(14);
            btnClass.setText(customer_class_name);
            String sqrtRice;
            // Nullable count columns 18 to 23 are shown as empty text, which the save step turns
            // back into null.
            if (cursor.getString(18) == null) {
                sqrtRice = "";
            } else {
                sqrtRice = cursor.getString(18);
            }
            this.sqrt_rice.setText(sqrtRice);
            String shelfnumbertext;
            if (cursor.getString(19) == null) {
                shelfnumbertext = "";
            } else {
                shelfnumbertext = cursor.getString(19);
            }
            this.shelfnumber_text.setText(shelfnumbertext);
            String drinkSKU;
            if (cursor.getString(20) == null) {
                drinkSKU = "";
            } else {
                drinkSKU = cursor.getString(20);
            }
            this.drink_sku.setText(drinkSKU);
            String acceptSliver;
            if (cursor.getString(21) == null) {
                acceptSliver = "";
            } else {
                acceptSliver = cursor.getString(21);
            }
            this.accept_sliver.setText(acceptSliver);
            String iceNumber;
            if (cursor.getString(22) == null) {
                iceNumber = "";
            } else {
                iceNumber = cursor.getString(22);
            }
            this.ice_number.setText(iceNumber);
            String ableNumber;
            if (cursor.getString(23) == null) {
                ableNumber = "";
            } else {
                ableNumber = cursor.getString(23);
            }
            this.able_number.setText(ableNumber);
            String bussiness_level = cursor.getString(24);//商圈ID


            // Parent lookup by this customer's ID: column 0 is the parent ID and column 1 its
            // name. A null parent ID leaves Parent_Customer_Id at 0.
            SQLiteCursor hierarchyCursor = DBHelper.getParentCustomers(_id);
            if (hierarchyCursor != null) {
                if (hierarchyCursor.moveToNext()) {
                    String parent_id = hierarchyCursor.getString(0);
                    if (parent_id != null) {
                        Parent_Customer_Id = Integer.parseInt(parent_id);
                    }

                    String parent_name = hierarchyCursor.getString(1);
                    btnCorresponding.setText(parent_name);
                }
                hierarchyCursor.close();
            }

            // The business-circle ID from column 24 is resolved to its name through the dictionary
            // items; a null name is shown as empty text.
            SQLiteCursor tmpCursor = DBHelper.getDictionaryItemsByItemId(bussiness_level);
            if (tmpCursor.moveToNext()) {
                String bussinessName = tmpCursor.getString(1);
                bussinessCircle.setText(bussinessName != null ? bussinessName : "");
            }
            tmpCursor.close();
        }
        cursor.close();
    }
}
