/*
 * Maps a sync step code to the tables that step handles and the text needed to process each.
 * getLogic picks the builder. The download map pairs each table with an order number and its key
 * columns. The upload, customer, message, log and photo maps pair tables with SQL read from string
 * resources. Those SQL maps are LinkedHashMaps, so callers iterating them see tables in insertion
 * order, and every resource lookup goes through the Context captured at construction.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.Context;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**进行同步或下载时，同步及下载的步骤
 * <li>逻辑的执行是按该类的xxxLogic()进行添加或更改</li>
 *
 */
public class SyncProcess {

   
    /**
     * 同步第一步
     */
    public final static byte INIT_DOWNLOAD = 1;
    /**
     * 同步第二步
     */
    public final static byte DOWNLOAD = 2;
    /**
     * 同步第三步
     */
    public final static byte CALL_UPLOAD = 3;
    /**
     * Step codes accepted by getLogic alongside INIT_DOWNLOAD, CALL_UPLOAD and VISIT_PHOTO;
     * DOWNLOAD has no case there.
     */
    public final static byte CUSTOMER = 4;
    public final static byte SEND_MESSAGE = 6;
    public final static byte LOG = 7;

    /**
     * 拍照步骤
     */
    public final static byte VISIT_PHOTO = 9;
    
    private Context context;

    public SyncProcess() {
        // Taken from GlobalInfo's root context when the object is built; it must be set by then,
        // because every SQL builder reads resources through it.
        this.context = GlobalInfo.getGlobalInfo().getROOT_CONTEXT();
    }

    /**
     * Any step without a case, including DOWNLOAD, returns null, so callers must check the result.
     * For example, getLogic(CALL_UPLOAD) returns the seven base upload tables from the no-argument
     * getUploadTables, without any CPR tables.
     */
    public HashMap getLogic(byte step) {
        HashMap logic = null;
        switch (step) {
            case INIT_DOWNLOAD:
                logic = getDownloadLogic();
                break;
            case CALL_UPLOAD:
                logic = getUploadTables();
                break;
            case CUSTOMER:
                logic = getCustomerLogic();
                break;
            case SEND_MESSAGE:
                logic = getMessageLogin();
                break;
            case LOG:
                logic = getLogLogic();
                break;
            case VISIT_PHOTO:
                logic = getVisitPhotoLogic();
                break;
        }
        return logic;
    }
    
    /**
     * 下载的列表顺序
     * @return
     */
    private HashMap<String,String> getDownloadLogic() {
        HashMap<String, String> param;
        // Plain HashMap, so iteration order does not follow these puts. Each value is the leading
        // number, a comma, then the key column; composite keys are joined by semicolons, as
        // PRICE's four columns show. Some numbers repeat, for instance 26 for both CRC_FORM
        // tables.
        param = new HashMap<>();
        param.put("CUSTOMER", "3,ID");
        param.put("ROUTEDETAILS", "4,ID");
        param.put("DICTIONARYITEMS","5,DictionaryItemID");
        param.put("PRODUCT", "6,ID");
        param.put("CUSTOMER_PROD_LIST_ITEMS","7,ID");
        param.put("CUSTOMER_PRODUCT_LISTS", "8,ID");
        param.put("Measure", "9,ID");
        param.put("MEASUREDETAIL", "10,ID");
        param.put("MEASUREPROFILEDETAIL", "11,ID");
        param.put("PRODUCT_UOMS", "12,ID");
        param.put("CATEGORY","13,ID");
        param.put("BRAND", "14,ID");
        param.put("FORM","15,ID");
        param.put("MOBILEUSER", "16,UserID");
        param.put("OUT_MESSAGE", "17,ID");
        param.put("MEASURE_PROFILE_ROLE", "18,MEASURE_DETAILS_ID");
        param.put("SYS_USER_ROLES", "19,SEQUENCE_NO");
        param.put("SystemConfig", "20,ID");
        param.put("CPR_Config", "21,ID");
        param.put("UOMS", "22,ID");
        param.put("ORG_CONFIG", "23,ID");
        param.put("USER_SCORECARDS", "24,USER_ID");
        param.put("MDM_WHITE_LIST", "25,ID");
        param.put("CRC_FORM_FORMCATEGORY", "26,CategoryID");
        param.put("CRC_FORM_FORMINFO", "26,FormID");
        param.put("PRICE", "27,ORG_ID;CUST_CLASS_CODE;TONG_JIA_CODE;BUSSINESS_CIRCLE_ID");
        param.put("Volume", "28,ID");
        param.put("CUSTOMER_CLASS", "29,CODE");
        param.put("PACKAGE", "30,ID");
        param.put("AVAILABLE_SALES", "31,ID");
        param.put("AVAILABLE_SALES_LIST_ITEMS", "32,ID");
		param.put("MASTER_SALES", "33,ID");
		param.put("MASTER_SALES_LIST_ITEMS", "34,ID");
		param.put("CHAIN", "35,ID");
		param.put("ROUTE_CUSTOMERS", "35,ID");

        param.put("ORDERHEADER", "36,ORDER_NO");
        param.put("ORDERLINE", "37,GUID");
        param.put("PROMOTION_CUST_CLASS", "38,ID");
        param.put("PROMOTION_FORM", "39,ID");
        param.put("PROMOTION_ORG", "40,ID");
        param.put("PROMOTION_PRESENT", "41,PROMOTION_ID;PRODUCT_ID");
        param.put("PROMOTION_PRODUCT", "42,PROMOTION_ID;PRODUCT_ID");
        param.put("PromotionType", "43,ID");
        param.put("DSMP_OBJECT_KEY_SKU", "44,ID");
        param.put("ASSETTYPE", "45,ID");
        param.put("ASSETCUSTOMER", "46,ID");
        param.put("ORGANIZATION", "47,ORGANIZATIONID");
        param.put("COMPET_QUESTIONS", "48,ID");
        param.put("COMPET_QUESTIONS_MAPPING", "49,ID");
        param.put("COMPET_PRODUCTS_MAPPING", "50,ID");
        param.put("MANUFACTURERS", "51,ID");
        param.put("CUSTOMERS_CUSTOMERS", "52,ID");
        param.put("PROMOTION_BUSSINESS_CIRCLE", "53,ID");
        param.put("SizeClass", "54,ID");
        param.put("Taste", "54,ID");

        param.put("VISIT", "55,VISIT_ID");
        return param;
    }
    
    /**
     * 所有上传的列表
     * @param visit_id 用于查询CPR表名，CPR表的SQL末尾附加VISIT_ID条件
     * @return
     */
    public HashMap<String, String> getUploadTables(String visit_id) {
        // Starts from the seven base tables and appends one entry per CPR table name found for the
        // visit; a name equal to a base table would replace its SQL but keep its place.
        HashMap<String, String> param = getUploadTables();
        ArrayList<String> cprTables = DBManager.getCprTableNames(visit_id);
        for (String cprTab : cprTables) {
            // The value ends with VISIT_ID = so the caller appends the visit ID: for table T it is
            // the CPR_Details text, then 'T', then AND VISIT_ID = .
            param.put(cprTab,getResource(R.string.CPR_Details)+"'"+cprTab+"' AND VISIT_ID = ");
        }
        return param;
    }
    /**
     * 上传全部
     * @return
     */
    private HashMap<String, String> getUploadTables() {
        // Insertion order is kept, so VISIT comes first, then ORDERHEADER and ORDERLINE, before
        // MEASURETRANSACTION, CUSTOMER, CustomerCallReview and COMPET_TRANSACTION.
        HashMap<String, String> param = new LinkedHashMap<>();
        param.put("VISIT", getResource(R.string.VISIT_SQL));
        param.put("ORDERHEADER", getResource(R.string.ORDERHEADER_SQL));
        param.put("ORDERLINE", getResource(R.string.ORDERLINE_SQL));
        param.put("MEASURETRANSACTION", getResource(R.string.MEASURETRANSACTION_SQL));
        param.put("CUSTOMER",getResource(R.string.CUSTOMER_SQL));
        param.put("CustomerCallReview",getResource(R.string.CUSTOMERCALLREVIEW));
        param.put("COMPET_TRANSACTION",getResource(R.string.COMPETTRANSACTION));
        
        return param;
    }
    
    /**
     * 发送CUSTOMER相关数据
     * @return
     */
    private HashMap<String,String> getCustomerLogic() {
        HashMap<String,String> param;
        // CUSTOMER, CUSTOMERS_CUSTOMERS, then CUSTOMER_PHOTO, in that order.
        param =  new LinkedHashMap<String, String>();
        param.put("CUSTOMER",getResource(R.string.CUSTOMER_SQL));
        param.put("CUSTOMERS_CUSTOMERS", getResource(R.string.CUSTOMERS_CUSTOMERS));
        param.put("CUSTOMER_PHOTO", getResource(R.string.CUSTOMER_PHOTO_SQL));
        return param;
    }
     
    /**
     * 订单部分
     * @return
     */
    private HashMap<String,String> getOrderLogic() {
        return null;
    } 
    
    /**
     * 同步Message
     * @return
     */
    private HashMap<String,String> getMessageLogin() {
        HashMap<String,String> param;
        // A single IN_MESSAGE table for the SEND_MESSAGE step.
        param =  new LinkedHashMap<String, String>();
        param.put("IN_MESSAGE",getResource(R.string.IN_MESSAGE));
        return param;
    }
   
    /**
     * 上传Log
     * @return
     */
    private HashMap<String,String> getLogLogic() {
        HashMap<String,String> param;
        // A single ExceptionLog table for the LOG step.
        param =  new LinkedHashMap<String, String>();
        param.put("ExceptionLog",getResource(R.string.UPLOAD_LOG));
        return param;
    }
    
    /**
     * 拍照上传
     * @return
     */
    private HashMap<String,String> getVisitPhotoLogic() {
        HashMap<String,String> param;
        // Uses VISIT_CUSTOMER_PHOTO_SQL, not the CUSTOMER_PHOTO_SQL of the customer map, for the
        // same table name.
        param =  new LinkedHashMap<String, String>();
        param.put("CUSTOMER_PHOTO",getResource(R.string.VISIT_CUSTOMER_PHOTO_SQL));
        
        return param;
    }


    private String getResource(int resourceId){
        // Resources.getString throws if the resource ID is not defined.
        return  context.getResources().getString(resourceId);
    }
    
}
