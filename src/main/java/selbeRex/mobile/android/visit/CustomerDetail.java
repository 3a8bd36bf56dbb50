/*
 * Shows one customer's details from the local database and starts a planned or unplanned visit of
 * one of three kinds. onCreate reads the customer id and plan flags from the intent, fills
 * listData and the header texts through initContent and retrieveDetail, and wires the back button
 * and three visit buttons to one shared listener. onStart attaches a CallProcessModel, reusing the
 * one held statically in CallProcessControl when present. Normal and phone visits load products on
 * a background thread and continue through the handler. A normal visit may check GPS and fall back
 * to the camera. An abnormal visit goes through the camera to VisitBack.
 */
package selbeRex.mobile.android.visit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gps.LocationHelper;
import selbeRex.mobile.android.apis.gui.UIRoundedListView;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.control.CallProcessModel;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.model.Customer;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * desc:主要功能为客户拜访
 */
public class CustomerDetail extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the customer id as a long; when the extra is
     * absent, onCreate finishes the activity.
     */
    public static final String SELECTED_CUSTOMER_ID = "customer_id";
    private static final String TAG = "CustomerDetail";
    private int type = 1;
    public static final String broadcastCaptured = "com.customer.captured";
    private static final int REQUEST_NO_MEASURELIST = 9;
    /**
     * Request code for the camera started by startCamera after a GPS deviation or lost signal; its
     * result leads to MeasureList only when the photo info flags match.
     */
    private static final int REQUEST_TAKE_PICUTRE = 10;
    /**
     * Request code for the camera started by the abnormal-visit button; onActivityResult uses it
     * to decide whether to go on to VisitBack.
     */
    private static final int REQUEST_UNNORMAL_VISIT = 11;
    private Customer customer;
    private Intent mChannelChangeListenerIntent = null;
    /**
     * Copy of PhotoType.isObligedPhoto taken just before the abnormal-visit camera starts;
     * onActivityResult compares it with the value on return.
     */
    private boolean isObligatePhoto = false;

    private boolean isPlan;
    private boolean canVisit;
    private boolean isPending;
    private long customerID;
    private Button visitNormal, visitAbnormal, visitPhone;
    /**
     * One map per displayed row, with "title" and "detail" keys that match the from array given to
     * the rounded list.
     */
    ArrayList<Map<String, String>> listData = null;
    private CallProcessModel callProcessModel;
    private ProgressDialog progressDialog;
    SQLiteCursor mCursor = null;
    private UIRoundedListView roundedListView;
    /**
     * Set after the first accepted visit click so further taps are ignored; cleared again in
     * onResume and when the location helper is dismissed.
     */
    private boolean isNext = false;

    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            // Builds the two-digit visit type: first digit 0 for planned, 1 for unplanned, second
            // digit the visit kind, e.g. an unplanned phone visit gives "12".
            StringBuilder sb = new StringBuilder();
            if (isPlan) {
                sb.append(0); // 默认visitMode = 0 为计划内
            } else {
                sb.append(1); // visitMode = 1 为计划外
            }
            // Runs on every click, the back button included, before the time check and before the
            // clicked view is examined.
            DBManager.deleteSessionData(null);
            callProcessModel.startTime = TickTimeUtil
                    .getServerTime("yyyy-MM-dd HH:mm:ss");
            // A null server time means the time service failed: the tick timer is stopped, Login
            // is opened with CLEAR_TOP and this screen finishes, so even the back button takes
            // this path.
            if (callProcessModel.startTime == null) {
                TickTimeUtil.stop(CustomerDetail.this);
                Toast.makeText(CustomerDetail.this, "时间服务错误,请重新登录!",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(CustomerDetail.this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                CustomerDetail.this.finish();
            } else {

                switch (v.getId()) {
                // Back also clears the shared CallProcessControl state, so the next customer gets
                // a fresh model in onStart.
                case R.id.common_back_id:
                    CustomerDetail.this.finish();
                    CallProcessControl.clear();
                    break;
                case R.id.visit_normal:
                    if (!isNext) {
                        if (checkCustomer()) {
                            // Planned normal visit becomes "01", unplanned "11".
                            sb.append(1); // 计划内的正常拜访为01
                            callProcessModel.visitType = sb.toString();
                            // The dialog stays up until the handler receives R.id.visit_normal
                            // from the loading thread.
                            showLoadingCallProcessModel(R.id.visit_normal, v);
                            isNext = true;
                        }
                    }
                    break;
                case R.id.visit_abnormal:
                    if (!isNext) {
                        if (checkCustomer()) { // 判断是否能够跳转
                            // Planned abnormal visit becomes "03", unplanned "13".
                            sb.append(3); // 计划内的非正常拜访为03
                            callProcessModel.visitType = sb.toString();
                            Intent intent = new Intent(CustomerDetail.this,
                                    CameraPreView.class);
                            // The photo is marked obligatory and restricted to the abnormal-visit
                            // type code before the camera starts, and the flag is copied for the
                            // later comparison.
                            PhotoType.isObligedPhoto = true;
                            ArrayList<String> buffer = new ArrayList<String>();
                            buffer.add(getString(R.string.abnormal_visit_photo_type_code));
                            PhotoType.setToConfigurable(buffer);
                            isObligatePhoto = PhotoType.isObligedPhoto;
                            startActivityForResult(intent,
                                    REQUEST_UNNORMAL_VISIT);
                            isNext = true;
                        }
                    }
                    break;
                case R.id.visit_phone:
                    if (!isNext) {
                        if (checkCustomer()) {
                            // Planned phone visit becomes "02", unplanned "12".
                            sb.append(2);
                            callProcessModel.visitType = sb.toString();
                            showLoadingCallProcessModel(R.id.visit_phone, v);
                            isNext = true;
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The step counter is reset before the base class runs its own onCreate.
        GlobalInfo.STEP = 0;
        super.onCreate(savedInstanceState);
        // IS_QUIT comes from BaseActivity; when set, onCreate, onStart and onResume all finish the
        // activity at once.
        if (IS_QUIT == true) {
            finish();
        } else {
            // 不显示应用的标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.visit_customer_detail);
            Intent intent = getIntent();

            if (intent.hasExtra(SELECTED_CUSTOMER_ID)) {
                customerID = intent.getLongExtra(SELECTED_CUSTOMER_ID, 0);
                // Missing extras default to planned, visitable and not pending.
                isPlan = intent.getBooleanExtra("isPlan", true);
                canVisit = intent.getBooleanExtra("canVisit", true);
                isPending = intent.getBooleanExtra("visitFlag", false);
                // Must run before initComponent, because it builds the listData the list is bound
                // to.
                initContent();
                roundedListView = (UIRoundedListView) this
                        .findViewById(R.id.roundedListView);
                // Each map's "title" and "detail" values are shown in R.id.title and R.id.detail
                // of the rounded row layout.
                roundedListView.initComponent(listData,
                        R.layout.listview_rounded_item, new String[] { "title",
                                "detail" }, new int[] { R.id.title,
                                R.id.detail });

                ImageButton backButton = (ImageButton) this
                        .findViewById(R.id.common_back_id);
                backButton.setOnClickListener(listener);

                findViewById(R.id.visit_normal).setOnClickListener(listener);

                findViewById(R.id.visit_abnormal).setOnClickListener(listener);

                findViewById(R.id.visit_phone).setOnClickListener(listener);

            } else {
                finish();
            }
        }
    }

    protected void onStart() {
        super.onStart();
        if (IS_QUIT == true) {
            finish();
        } else {
            // customer is still null here when retrieveDetail found no row, because only its loop
            // assigns the field.
            callProcessModel = null;
            if (CallProcessControl.callProcessModel == null) {
                callProcessModel = new CallProcessModel(customer);
                callProcessModel.isPlan = isPlan;
                Log.v(TAG, "this is onStart");
                // Stored statically so later screens and later onStart calls reuse the same model
                // until CallProcessControl.clear() runs.
                CallProcessControl.callProcessModel = callProcessModel;
            } else {
                callProcessModel = CallProcessControl.callProcessModel;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IS_QUIT == true) {
            finish();
        } else {
            // Returning to this screen re-enables the visit buttons.
            isNext = false;
        }
    }

    /**
     * Each branch issues the same detail query for customerID; the cursor is kept in mCursor so
     * onDestroy can close it.
     */
    protected void initContent() {
        if (isPlan) {
            if (isPending) {
                mCursor = DBHelper.getCustomerDetail(customerID);
                retrieveDetail(mCursor);
            } else {
                mCursor = DBHelper.getCustomerDetail(customerID);
                retrieveDetail(mCursor);
            }
        } else {
            mCursor = DBHelper.getCustomerDetail(customerID);
            retrieveDetail(mCursor);
        }
    }

    /**
     * 数据库取数据
     * 
     * @param cursor
     */
    private void retrieveDetail(SQLiteCursor cursor) {
        // A null cursor leaves listData null; an empty cursor gives an empty list and leaves
        // customer null, so checkCustomer blocks every visit. Each row adds seven list entries and
        // overwrites the header texts and customer, so two rows would give 14 entries with the
        // customer taken from the second row.
        if (cursor != null) {
            listData = new ArrayList<Map<String, String>>();
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String code = cursor.getString(2);
                String address = cursor.getString(5);
                String linkMan = cursor.getString(4);
                String fax = cursor.getString(6);
                String frequence = cursor.getString(7);
                String orgId = cursor.getString(10);// org_id
                String measureProfileId = cursor.getString(11);//measure_profile
                // 经度、 纬度
                double longitude = cursor.getDouble(12);
                double latitude = cursor.getDouble(13);
                String cusClassCode = cursor.getString(14);
                int cutomer_dx = cursor.getInt(15);
                int customer_dt = cursor.getInt(16);
                int customer_CLJ = cursor.getInt(17);
                // 经营级别
                String bussinessLevel = cursor.getString(24);
                String cusClassName = cursor.getString(3);
                Map<String, String> map0 = new HashMap<String, String>();
                map0.put("title", "地址:");
                map0.put("detail", address);
                listData.add(map0);

                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("title", "联系人:");
                map1.put("detail", linkMan);
                listData.add(map1);
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("title", "电话:");
                map2.put("detail", fax);
                listData.add(map2);

                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("title", "拜访频率:");
                map3.put("detail", frequence);
                listData.add(map3);
                
                Map<String, String> map4 = new HashMap<String, String>();
                map4.put("title", getString(R.string.CUSTOMERDETAIL_CUSTOMER_DX));
                map4.put("detail", String.valueOf(cutomer_dx));
                listData.add(map4);
                Map<String, String> map5 = new HashMap<String, String>();
                map5.put("title", getString(R.string.CUSTOMERDETAIL_CUSTOMER_DT));
                map5.put("detail", String.valueOf(customer_dt));
                listData.add(map5);
                Map<String, String> map6 = new HashMap<String, String>();
                map6.put("title",getString(R.string.CUSTOMERDETAIL_CUSTOMER_DISPLAY));
                map6.put("detail", String.valueOf(customer_CLJ));
                listData.add(map6);
                
                ((TextView) findViewById(R.id.customer_name_info))
                        .setText(name);
                ((TextView) findViewById(R.id.customer_code_info))
                        .setText("编　　码:" + code);
                ((TextView) findViewById(R.id.customer_class_info))
                        .setText("客户形态:" + cusClassName);

                // The fifth constructor argument is passed as null.
                customer = new Customer(id, name, orgId, // 第三个参数为组织id
                        measureProfileId, null,
                        longitude, latitude, cusClassName,
                        cusClassCode, bussinessLevel);
            }
        }
    }

    /**
     * Guards all three visit buttons: without a loaded customer only a toast is shown and isNext
     * stays false.
     */
    private boolean checkCustomer() {
        if (customer == null) {
            Toast.makeText(CustomerDetail.this, "客户信息不存在!", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private void showLoadingCallProcessModel(final int viewID, final View view) {
        // The dialog is not cancelable, so the user waits until the background loading posts its
        // message.
        progressDialog = new ProgressDialog(CustomerDetail.this);
        progressDialog.setMessage(this.getString(R.string.GENERAL_LOADING));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Product and promotion loading run off the main thread; the message's what is the clicked
        // button id, which the handler uses to pick the next screen.
        new Thread() {
            public void run() {
                callProcessModel.loadProduct();
                callProcessModel.loadPromotionProduct();
                handler.sendEmptyMessage(viewID);
                view.setClickable(true);
            }
        }.start();
    }

    /**
     * Created during field initialization, so it handles messages on the thread that constructed
     * the activity and can safely touch views and the dialog.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == R.id.visit_normal) {
                progressDialog.dismiss();
                normalVisitAction();
            } else {
                if (msg.what == R.id.visit_phone) {
                    progressDialog.dismiss();
                    phoneVisitAction();
                }else if(msg.what  == 8){
                    progressDialog.dismiss();
                    Intent intentBack = new Intent(CustomerDetail.this, VisitBack.class);
                    intentBack.putExtra("customerID", customerID);
                    startActivity(intentBack);
                }
                Log.v(TAG, "msg.what " + msg.what);
            }
        };
    };

    /**
     * When the GPS config's first column is 1, location is checked through GpsLocationListener
     * before MeasureList; otherwise, or when the config has no row, MeasureList opens directly. A
     * null config cursor starts nothing.
     */
    private void normalVisitAction() {
        SQLiteCursor sc = DBHelper.getGPSConfig();
        if (sc != null) {
            if (sc.moveToNext()) {
                if (sc.getInt(0) == 1) {
                    LocationHelper lh = new LocationHelper(this,
                            new GpsLocationListener());

                    lh.start();
                } else {
                    startMeasureList();
                }
            } else {
                startMeasureList();
            }
            sc.close();
        }
    }

    private void phoneVisitAction() {
        Intent intent = new Intent(CustomerDetail.this, OrderManager.class);
        startActivity(intent);
    }

    /**
     * Marks the photo obligatory and starts the camera under REQUEST_TAKE_PICUTRE, whose result is
     * handled in onActivityResult.
     */
    public void startCamera() {
        Intent intent = new Intent(CustomerDetail.this, CameraPreView.class);
        PhotoType.isObligedPhoto = true;
        startActivityForResult(intent, REQUEST_TAKE_PICUTRE);
    }

    private void startMeasureList() {
        Intent intent = new Intent(CustomerDetail.this, MeasureList.class);
        startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Since the copy must be true, this branch is taken only when the abnormal-visit camera
        // returns with PhotoType.isObligedPhoto now false; any other result goes through the model
        // check below.
        if (requestCode == REQUEST_UNNORMAL_VISIT
                && isObligatePhoto != PhotoType.isObligedPhoto
                && isObligatePhoto == true) {
            startAbnormalVisit();
        } else {
            boolean res = CallProcessControl
                    .testCallProcessModelData(CustomerDetail.this);
            // When the model check fails, the screen is closed.
            if (res == false) {
                finish();
            } else {
                // MeasureList opens only for a camera started by startCamera and only when the
                // photo result flag equals customerMenu.
                if (CallProcessControl.callProcessModel.getTakePhotoInfo() != null
                        && CallProcessControl.callProcessModel
                                .getTakePhotoInfo().resultFlag == CallProcessControl.callProcessModel
                                .getTakePhotoInfo().customerMenu) {
                    if (requestCode == REQUEST_TAKE_PICUTRE) {
                        startMeasureList();
                    }
                }
            }
        }

    }

    /**
     * 销访
     */
    protected void startAbnormalVisit() {

        // Opens VisitBack with the customer id and normal set to false.
        Intent intentBack = new Intent(CustomerDetail.this, VisitBack.class);
        intentBack.putExtra("customerID", customerID);
        intentBack.putExtra("normal", false);
        startActivity(intentBack);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor that initContent kept open.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a loading dialog still shown when the activity stops.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The hardware back key clears the shared call state just as the back button does.
        CallProcessControl.clear();
    }

    /**
     * Receives location results for a normal visit and decides between MeasureList and a
     * compulsory photo.
     */
    class GpsLocationListener implements
            selbeRex.mobile.android.apis.gps.LocationHelper.GpsLocationListener {

        @Override
        public void locationListener(double longitude, double latitude) {
            // NaN coordinates skip every check, yet are still passed to setLocation below.
            if(!Double.isNaN(longitude) && !Double.isNaN(latitude)){
            // The first fix is saved as the reference location and the visit proceeds; later fixes
            // are compared against it.
            if (CallProcessControl.isFirstLocation()) {
                CallProcessControl.intLocation(latitude, longitude);
                startMeasureList();
            } else {
                boolean isRegular = CallProcessControl.judgeLocationRegular(
                        latitude, longitude);
                if (isRegular) {
                    startMeasureList();
                } else {
                    // 拍照
                    String strPlan;
                    if (isPlan) { // visitMode = 0 则为计划内
                        strPlan = "0";
                    } else {
                        strPlan = "1";
                    }

                    // A deviating position sets visit type "05" for planned or "15" for unplanned,
                    // then opens the camera with the deviated photo type.
                    String visitType = new StringBuilder(strPlan)
                            .append("5")
                            .toString();
                    CallProcessControl.setVisitType(visitType);
                    Toast.makeText(CustomerDetail.this,
                            (getString(R.string.ORIENTATION_DEVIATION)),
                            Toast.LENGTH_SHORT).show();
                    PhotoType.setToDeviatedType();
                    startCamera();
                }
            }
        }
            // Runs for every callback, NaN coordinates included.
            CallProcessControl.setLocation(latitude, longitude);
        }

        // 判断是否需要重新拍照
        @Override
        public void needTakePicture(boolean take) {
            Log.v("needTakePicture", "take " + take);
            if (take) {
                PhotoType.setToNoSignalType();
                startCamera();
                String strPlan;
                if (isPlan) { // visitMode = 0 则为计划内
                    strPlan = "0";
                } else {
                    strPlan = "1";
                }
                String visitType = new StringBuilder(strPlan)
                        .append("4").toString();
                CallProcessControl.setVisitType(visitType);
            } else {
                startMeasureList();
            }
        }

        @Override
        public void onDismiss() {
            isNext = false;
        }
    }

}
