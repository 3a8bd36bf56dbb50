/*
 * Static helpers that read and write the app's local SQLite store, all through the single data
 * provider held by GlobalInfo. Most methods build an SQL string by concatenating their arguments
 * and either return the provider's cursor for the caller to read and close, or walk the cursor
 * themselves, close it, and return a count, string, list or set. Writes go through execute, either
 * as a finished statement or with ? placeholders bound from an Object[] whose element order must
 * match the placeholders. getMeasureDetailContent and getPendingCprValue consume what they read by
 * deleting the pending rows afterwards. Date-scoped queries depend on DateUtil producing text in
 * the same format the tables store, because dates are compared as strings.
 */
package selbeRex.mobile.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.smartPhone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Holds no fields; getVisitPlan and getVisitDate are instance methods, so only they need an
 * instance, while every other member is static.
 */
public class DBManager {

	/**
	 * Returns distinct code/name pairs of categories flagged for the order page, ordered by
	 * sequence; the caller owns and must close the cursor.
	 */
	public static SQLiteCursor getProductName() {
		String sql = "select distinct code,name from category where in_order_page=1 order by sequence";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * The left join on Volume keeps products without a volume row, giving them a null Description,
	 * while the inner join on MANUFACTURERS drops products whose manufacturer code has no match;
	 * only valid, non-contender products of the category are returned, in sequence2 order.
	 */
	public static SQLiteCursor getProductPhoto(int code) {
		String sql = "select short_description,product_photo,b.Description,package_id,a.REC_TIME_STAMP,a.LocCreateDate,a.ID from product a left join Volume b on a.Volume_ID=b.id inner join MANUFACTURERS c on a.MANUFACTURER_CODE=c.code  where a.valid=1 and c.contender=0 and category_code ="
				+ code + " order by a.sequence2";
		System.out.println(sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * No valid filter is applied here, so package ids of invalid products are included too.
	 */
	public static SQLiteCursor getPackageID(int code) {
		String sql = "select distinct package_id from product where category_code ="
				+ code;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Columns come back as ContentUri, MODIFYDATE, LOCCREATEDATE for the rows whose form name
	 * equals the fixed literal.
	 */
	public static SQLiteCursor getMainHoldPhoto() {
		String sql = "select ContentUri,MODIFYDATE,LOCCREATEDATE from CRC_Form_FormInfo where FormName='主货架陈列标准图' order by sequence";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Same column layout as getMainHoldPhoto, filtered on a different fixed form name.
	 */
	public static SQLiteCursor getIceDisplayPhoto() {
		String sql = "select ContentUri,MODIFYDATE,LOCCREATEDATE from CRC_Form_FormInfo where FormName='冰箱陈列标准图' order by sequence ";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getVolume(int id) {
		String sql = "select distinct Description from package where id ="+ id;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * The WHERE on p.package_id drops price rows with no matching product, and ordering by
	 * case_price descending with limit 1 leaves at most one row: if the matching classes price a
	 * case at 48 and 52, only the 52 row with its piece price is returned.
	 */
	public static SQLiteCursor getFirstOrSecondOrder(int package_id,
			int customer_flag) {
		String sql = "select pc.case_price,pc.piece_price from price pc left join product p on pc.TONG_JIA_CODE=p.TONG_JIA_CODE inner join customer_class c on c.code=pc.CUST_CLASS_CODE inner join dictionaryitems d on c.customer_flag=d.dictionaryitemid and c.customer_flag ="
				+ customer_flag + " where p.package_id =" + package_id+ " order by pc.case_price desc limit 1";
		System.out.println(sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * The join on PRODUCT_UOMS yields one row per valid UOM of a product, so a product with two
	 * valid UOMs appears twice; the list id is inserted unquoted and must be numeric text.
	 */
	public static SQLiteCursor getCustomerList(String customer_pdtlist_ID) {
		String sql = "SELECT T1.PRODUCT_ID, CODE, SHORT_DESCRIPTION, CATEGORY_CODE, BRAND_CODE, FORM_CODE, DENOMINATOR, T1.PIECE_PRICE, T1.lowest_piece_price, T2.sku_type, T1.master_sku, T2.ean_code FROM CUSTOMER_PROD_LIST_ITEMS T1 INNER JOIN PRODUCT T2 ON T1.PRODUCT_ID = T2.ID INNER JOIN PRODUCT_UOMS ON T2.ID = PRODUCT_UOMS.PRODUCT_ID WHERE T1.VALID = 1 AND PRODUCT_UOMS.VALID = 1 AND CUSTOMER_PRODUCT_LIST_ID = "
				+ customer_pdtlist_ID
				+ " ORDER BY T1.PRODUCT_ID ASC";
		Log.v("getCustomerList product list ", sql);
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		Log.v("finish querying ", "" + System.currentTimeMillis());
		return cursor;
	}

	/**
	 * Uses the same joins and filters as getCustomerList, so the count matches that cursor's row
	 * count; COUNT without GROUP BY returns a single row, which the loop reads, and the result
	 * stays 0 only if no row comes back.
	 */
	public static int getCustomerListCount(String customer_pdtlist_ID) {
		String sql = "SELECT COUNT(T1.PRODUCT_ID)"
				+ "FROM CUSTOMER_PROD_LIST_ITEMS T1 "
				+ "INNER JOIN PRODUCT T2 " + "ON T1.PRODUCT_ID = T2.ID "
				+ "INNER JOIN PRODUCT_UOMS "
				+ "ON T2.ID = PRODUCT_UOMS.PRODUCT_ID "
				+ "WHERE T1.VALID = 1 AND PRODUCT_UOMS.VALID = 1 AND CUSTOMER_PRODUCT_LIST_ID = "
				+ customer_pdtlist_ID + " ORDER BY T1.PRODUCT_ID ASC";
		int countNum = 0;
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		while (cursor.moveToNext()) {
			countNum = cursor.getInt(0);
		}
		cursor.close();
		return countNum;
	}

	/**
	 * Fills the caller's maps in place without clearing them; put replaces the name for a code
	 * already present, so repeated calls merge results.
	 */
	public static void setFilterOptionByCategory(String categoryCode, HashMap<String, String> brands, HashMap<String, String> forms){
		String sqlBrand = "select code, name from brand where category_Code = '"+ categoryCode + "'";
		SQLiteCursor brandCursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sqlBrand);
		while (brandCursor.moveToNext()) {
			String code = brandCursor.getString(0);
			String name = brandCursor.getString(1);
			brands.put(code, name);
		}
		brandCursor.close();

		// The form table's category column is spelled categorie_code, unlike the brand table's
		// category_Code.
		String sqlForm = "select code, name from form where categorie_code = '"+ categoryCode + "'";
		SQLiteCursor formCursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sqlForm);
		while (formCursor.moveToNext()) {
			String code = formCursor.getString(0);
			String name = formCursor.getString(1);
			forms.put(code, name);
		}
		formCursor.close();
	}
	public static void setFilterOptionByBrand(String brandCode, HashMap<String, String> category, HashMap<String, String> forms){
		
	}
	public static void setFilterOptionByForm(String formCode, HashMap<String, String> category, HashMap<String, String> brands){
	
	}
	/**
	 * Unlike getProductName this also requires VALID = 1 and orders by code rather than sequence.
	 */
	public static SQLiteCursor getCategoryList() {
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT CODE, NAME FROM CATEGORY WHERE VALID =1 AND in_order_page=1 order by code");
	}

	/**
	 * Returns every brand row with no valid filter and no ordering.
	 */
	public static SQLiteCursor getBrandList() {
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query("SELECT CODE, NAME FROM BRAND");
	}

	/**
	 * Returns every form row with no valid filter and no ordering.
	 */
	public static SQLiteCursor getFormList() {
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query("SELECT CODE, NAME FROM FORM");
	}

	/**
	 * The inner join on CUSTOMERCONTACT means a customer without a contact row yields an empty
	 * cursor.
	 */
	public static SQLiteCursor getCustomerDetail(long customerID) {
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT CUSTOMER_ID AS _ID, NAME, SLOG_CODE, ADDRESS_LINE, TELEPHONE, FAX, E_MAIL, org_id, MEASURE_PROFILE_ID, CUSTOMER_PRODUCT_LIST_ID, IDENTITY1, IDENTITY2  FROM CUSTOMER T1 INNER JOIN CUSTOMERCONTACT T2 ON T1.ID=T2.CUSTOMER_ID WHERE CUSTOMER_ID = "
						+ customerID);
	}

	/**
	 * Returns CallResult of the last row read, or null when the customer has no row.
	 */
	public static String getCustomerReview(long customerID) {
		String sql = "SELECT CallResult FROM CUSTOMERCALLREVIEW_LASTTIME WHERE CUSTOMERID = "
				+ customerID;
		String review = null;
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		while (cursor.moveToNext()) {
			review = cursor.getString(0);
		}
		cursor.close();
		return review;
	}

	/**
	 * Longitude goes into IDENTITY1 and latitude into IDENTITY2, and DIRTY is set to 1 in the same
	 * statement; the doubles are concatenated through their Java text form.
	 */
	public static void updateCustomerLocation(String customerID,
			double longitude, double latitude) {
		String sql = "UPDATE CUSTOMER SET IDENTITY1 = " + longitude
				+ " , IDENTITY2 = " + latitude + " , DIRTY = 1 WHERE ID = "
				+ customerID;
		Log.v("update customer ", "sql = " + sql);
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}

	public static SQLiteCursor getKpiInfo(String measure_profile_id,
			String SEQUENCE_P, String userId, String measureListId) {
		// When a list id is given the filter becomes " = 7" for id 7; otherwise it becomes " = ''
		// " and matches rows whose measure_list is empty text.
		StringBuffer measureListSql = new StringBuffer(" and measure_list ");
		if (measureListId != null && !measureListId.equals("")) {
			measureListSql.append(" = " + measureListId);
		} else {
			measureListSql.append(" = '' ");
		}
		// Only an empty SEQUENCE_P is turned into ''; any other value, including null, is written
		// into the SQL as its text.
		String sql = "SELECT MEASURE_PROFILE_ID,MEASURE_ID, NAME, ANSWER_TYPE, PAGETYPE, SEQUENCE, SEQUENCE_P, SHORT_NAME, REQUIRED, FORCED_PHOTO,MEASURE.CODE,MEASURE.photo_type FROM  MEASUREPROFILEDETAIL as DETAIL INNER JOIN MEASURE ON MEASURE.ID=DETAIL.MEASURE_ID INNER JOIN measure_profile_role ON measure_profile_role.measure_details_id=DETAIL.[ID] INNER JOIN sys_user_roles ON sys_user_roles.role_no = measure_profile_role.group_id  WHERE DETAIL.[VALID] = 1 AND MEASURE.[VALID] = 1 AND measure_profile_role.VALID = 1 and sys_user_roles.is_active = 'True' AND MEASURE_PROFILE_ID = "
				+ measure_profile_id
				+ " AND SEQUENCE_P = "
				+ ("".equals(SEQUENCE_P) ? "''" : SEQUENCE_P)
				+ measureListSql.toString()
				+ " and user_id = "
				+ userId
				+ " ORDER BY SEQUENCE ASC";
		Log.v("getKpiInfo sql ", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getKpiSequenec_p(String measure_profile_id,
			String measure_list_id, String userId) {
		// Builds the same measure_list filter as getKpiInfo so the per-page counts agree with the
		// rows getKpiInfo returns.
		StringBuffer measureListSql = new StringBuffer(" and measure_list ");
		if (measure_list_id != null && !measure_list_id.equals("")) {
			measureListSql.append(" = " + measure_list_id);
		} else {
			measureListSql.append(" = '' ");
		}
		// Grouping by sequence_p returns one row per page value with the number of measures on it
		// for this user.
		String sql = "select sequence_p,count(measure_id) from MEASUREPROFILEDETAIL AS DETAIL INNER JOIN MEASURE ON  DETAIL.[MEASURE_ID] = MEASURE.ID INNER JOIN  measure_profile_role on  measure_profile_role.measure_details_id=DETAIL.[ID]  INNER JOIN  sys_user_roles on sys_user_roles.role_no = measure_profile_role.group_id  where DETAIL.[VALID] = 1 AND MEASURE.[VALID] = 1 AND measure_profile_role.VALID = 1  and sys_user_roles.is_active = 'True' and  DETAIL.[measure_profile_id] = "
				+ measure_profile_id
				+ " and user_id = "
				+ userId
				+ measureListSql.toString() + " group by sequence_p";
		Log.v("getKpiSequenec_p", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getMeasurePhotoType(String measureID) {
		String sql = "SELECT PHOTO_TYPE FROM MEASURE WHERE ID = " + measureID;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Only valid detail rows are returned, ordered by ID ascending.
	 */
	public static SQLiteCursor getMeasureDetail(String measure_id) {
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT MEASURE_ID, DETAILS, ID FROM MEASUREDETAIL WHERE MEASURE_ID = "
						+ measure_id + " AND VALID = 1 ORDER BY ID ASC");
	}

	/**
	 * Reads and then deletes the pending answers for one visit and measure detail, so a second
	 * call for the same pair returns "" unless rows were written again.
	 */
	public static String getMeasureDetailContent(String measure_detail_id,
			String visitID) {
		String sql = "select hit_miss, text, value from pending_measuretransaction where visit_id = "
				+ visitID + " and measure_detail_id = " + measure_detail_id;
		String content = "";
		boolean existRecord = false;
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		while (cursor.moveToNext()) {
			String choice = cursor.getString(0);
			String text = cursor.getString(1);
			String value = cursor.getString(2);
			Log.v("getMeasureDetailContent", "choice = " + choice + " text = "
					+ text + " value = " + value);
			// The hit_miss choice is preferred, then non-empty text, then value; with several rows
			// the last row holding any of them wins, and a row with all three empty leaves the
			// earlier content in place.
			if (choice != null) {
				content = choice;
			} else if (text != null && !"".equals(text)) {
				content = text;
			} else if (value != null) {
				content = value;
			}
			existRecord = true;
		}
		cursor.close();
		if (existRecord) {
			// delete exist record
			String deleteSql = "delete from pending_measuretransaction where visit_id = "
					+ visitID + " and measure_detail_id = " + measure_detail_id;
			Log.v("delete existing record", deleteSql);
			GlobalInfo.getGlobalInfo().getDataProvider().execute(deleteSql);
		}
		return content;
	}

	/**
	 * Restricted to the current user's roles; grouping collapses duplicate measure_list/name pairs
	 * produced by the role joins.
	 */
	public static SQLiteCursor getMeasureList(String measure_profile_id) {
		String sql = "select measure_list, dictionaryItems.name from measureprofiledetail left join dictionaryItems on measureprofiledetail.[MEASURE_LIST]= dictionaryItems.[DictionaryItemID]  inner join measure_profile_role on  measure_profile_role.measure_details_id = measureprofiledetail.ID inner join sys_user_roles on sys_user_roles.role_no = measure_profile_role.group_id where measure_profile_id = "
				+ measure_profile_id
				+ " and user_id = "
				+ GlobalInfo.getGlobalInfo().getCurrentUser().UserID
				+ " and measureprofiledetail.valid = 1 "
				+ " group by measure_list, dictionaryItems.name order by measure_list ";
		Log.v("getMeasureList", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getVisitLine(String queryDate) {
		Date date = new Date();
		Calendar.getInstance(Locale.CHINA);
		// Pattern letters format only the date part; the "00:00:00" digits and colons are literal,
		// so the default is today's date followed by midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String planTime = format.format(date);
		// A supplied queryDate replaces the default and must match the stored DATE text exactly,
		// time part included.
		if (queryDate != null) {
			planTime = queryDate;
		}
		Log.v("planTime", planTime);
		String sql = "SELECT DISTINCT T2.NAME AS NAME, T1.CUSTOMER_ID AS _id, FAX, ADDRESS_LINE, VISITED, IDENTITY1, IDENTITY2 , T3.SLOG_CODE AS SLOG_CODE, T3.TELEPHONE AS TELEPHONE, T4.NAME AS CUST_CLASS_CODE"
				+ " FROM ROUTEDETAILS T1"
				+ " INNER JOIN CUSTOMER T2"
				+ " ON T1.CUSTOMER_ID=T2.ID"
				+ " INNER JOIN CUSTOMERCONTACT T3"
				+ " ON T1.CUSTOMER_ID=T3.CUSTOMER_ID "+
				" INNER JOIN DICTIONARYITEMS T4 ON T4.DICTIONARYITEMID=T2.CUST_CLASS_CODE"
				+ " WHERE DATE = '"
				+ planTime
				+ "' AND T1.VALID = 1 AND T2.valid = 1 ORDER BY SEQUENCE";
		Log.v("visit line sql", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getPendingOrder(String visitID) {
		// CREATED_DATE is matched against today's yyyy-MM-dd text, so only orders created today
		// are returned.
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		String sql = "SELECT PRODUCT_ID, CASE_NUM, EACH_NUM FROM PENDING_ORDER WHERE VISITID = "
				+ visitID + " AND CREATED_DATE = '" + date + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getPendingVisit(String customerID) {
		// Also filtered by the current user's id, so another user's pending visit for the same
		// customer is not returned.
		String sql = "SELECT VISITID, STARTDATE FROM PENDING_VISIT WHERE CUSTOMERID = "
				+ customerID + " AND USERID = "+ GlobalInfo.getGlobalInfo().getCurrentUser().UserID;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public SQLiteCursor getVisitPlan(Date date) {
		// The formatter's own calendar is moved to the given day plus one so both bounds share its
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = format.getCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String endTime = format.format(calendar.getTime());
		// BETWEEN compares text and is inclusive, so for day D the range 'D' to 'D+1' includes 'D
		// 08:00:00' as well as a row whose PLANTIME is exactly the bare 'D+1' string.
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT NAME FROM VISITPLAN T1 INNER JOIN CUSTOMER T2 ON T1.CUSTOMERID=T2.ID WHERE PLANTIME between '"
						+ format.format(date)
						+ "' and '"
						+ endTime
						+ "' and T1.ISACTIVE='True' ORDER BY SEQUENCE");
	}

	public SQLiteCursor getVisitDate() {
		// Returns one row per distinct PLANTIME with its plan count, earliest first.
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT PLANTIME,count(*) FROM VISITPLAN GROUP BY PLANTIME ORDER BY PLANTIME ASC");
	}

	public static SQLiteCursor queryOrderLine(String order_id) {
		// The order number is inserted unquoted, so it must be numeric text.
		String sql = "SELECT CUSTOMER_ID, ORDER_NO, TOTAL_AMOUNT, TOTAL_QUANTITY, ORDER_DATE FROM ORDERHEADER WHERE ORDER_NO = "
				+ order_id;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor queryOrderPdts(String order_id) {
		String sql = "SELECT SHORT_DESCRIPTION, UOM_CODE, QUANTITY_ORDERED FROM ORDERLINE INNER JOIN PRODUCT ON ORDERLINE.PRODUCT_ID = PRODUCT.ID WHERE ORDER_NO = "
				+ order_id;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor queryOrder(String customerName, String startTime,
			String endTime) {
		StringBuilder sql = new StringBuilder();
		// Visits must start strictly after startTime and end before the end of endTime's day,
		// since " 23:59:59" is appended to it; a visit starting exactly at startTime is excluded.
		sql.append("SELECT VISIT_ID FROM VISIT WHERE START_TIME > '"
				+ escapeLiteral(startTime) + "' AND End_Time < '" + escapeLiteral(endTime) + " 23:59:59'");
		// The name filter is added only for non-empty input; % and _ typed by the user are not
		// escaped and act as LIKE wildcards.
		if (customerName != null && customerName.length() > 0) {
			sql.append(" AND CUSTOMER_ID IN (SELECT ID FROM CUSTOMER WHERE NAME LIKE '%"
					+ escapeLiteral(customerName) + "%')");
		}
		
		// The visit query becomes a subquery, so orders are selected by the visits that pass the
		// time and name filters.
		String sqlHeader = "SELECT ORDER_NO AS _id, NAME, ORDER_DATE, TOTAL_QUANTITY AS TOTAL, REQ_DELIVERY_DATE FROM ORDERHEADER INNER JOIN CUSTOMER ON ORDERHEADER.CUSTOMER_ID = CUSTOMER.ID WHERE VISIT_ID IN ("
						+ sql.toString() + ")";
		Log.v("queryOrder", "sqlHeader = " + sqlHeader);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sqlHeader);
	}

	/**
	 * Expects name, id and address at positions 0, 1 and 2; fewer than three elements throws
	 * IndexOutOfBoundsException and a null element throws on toString.
	 */
	public static SQLiteCursor queryCustomer(ArrayList arrayList, boolean allCustomer) {
		return queryCustomer(arrayList.get(0).toString(), arrayList.get(1).toString(),
				arrayList.get(2).toString(), allCustomer);
	}

	/**
	 * FAX is aliased as VISITED, giving the result the same column name as getVisitLine's visited
	 * flag.
	 */
	public static SQLiteCursor queryCustomer(String name, String id, String address, boolean allCustomer) {
		StringBuilder sb = new StringBuilder(
				"SELECT T2.NAME, T2.ID AS _id, FAX AS VISITED, ADDRESS_LINE, SLOG_CODE,TELEPHONE, T4.NAME AS CUST_CLASS_CODE ");
		sb
				.append("FROM CUSTOMER T2 INNER JOIN DICTIONARYITEMS T4 ON T4.DICTIONARYITEMID=T2.CUST_CLASS_CODE ");
		sb
				.append(" WHERE 1=1 ");
		// Tracks whether a condition has already been written after the single leading AND, so
		// each later one is joined with its own AND.
		boolean hasQueryCondition = false;
		// The leading AND is written once whenever at least one condition will follow; with
		// allCustomer true and no filters the query stays "WHERE 1=1" and returns all customers.
		if ((name != null && name.length() > 0)
				|| (id != null && id.length() > 0)
				|| (address != null && address.length() > 0)) {
			sb.append(" AND ");
		}else if(!allCustomer){
			sb.append(" AND ");
		}
		
		// Excludes customers already on today's route; for allCustomer false and name "A" the tail
		// reads "1=1 AND NOT EXISTS (...) AND T2.NAME LIKE '%A%'".
		if(!allCustomer){
			sb
			.append(" NOT EXISTS (SELECT * FROM ROUTEDETAILS WHERE ROUTEDETAILS.CUSTOMER_ID = T2.ID AND ROUTEDETAILS.DATE = '"+DateUtil.getFormatTime("yyyy-MM-dd 00:00:00")+"')");
			hasQueryCondition = true;
		}
		if (name != null && name.length() > 0) {
			if(hasQueryCondition)sb.append(" AND ");
			sb.append(" T2.NAME LIKE '%" + escapeLiteral(name) + "%' ");
			hasQueryCondition = true;
		}
		if (id != null && id.length() > 0) {
			if(hasQueryCondition)sb.append(" AND ");
			sb.append("T2.CODE LIKE '%" + escapeLiteral(id) + "%' ");
			hasQueryCondition = true;
		}
		// Address is last, so the flag is not set afterwards.
		if (address != null && address.length() > 0) {
			if(hasQueryCondition)sb.append(" AND ");
			sb
					.append(" T2.ADDRESS_LINE LIKE '%" + escapeLiteral(address) + "%'");
		}
		Log.v("DBManager ", "sql = " + sb.toString());
		System.out.println(sb.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sb.toString());
	}

	/**
	 * Doubles each single quote so the value stays one SQL string literal: "O'Neil" becomes
	 * "O''Neil"; null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Newest messages first by descending ID, with ID aliased as _id.
	 */
	public static SQLiteCursor getMessages() {
		String sql = "SELECT CONTENT ,START_TIME,NAME,ID as _id,READED FROM OUT_MESSAGE ORDER BY ID DESC";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Counts rows with READED = 0 through getCount; getUnreadMessage returns the same number by a
	 * narrower SELECT.
	 */
	public static int getUnreadMessageNum() {
		String sql = "SELECT * FROM OUT_MESSAGE WHERE READED = 0";
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		int unreadNum = cursor.getCount();
		cursor.close();
		return unreadNum;
	}

	/**
	 * Numbers each message from 1 with no separator between entries, so two messages give "1. A2.
	 * B"; an empty table gives "", and a null content appends the text "null".
	 */
	public static String getAllMessages() {
		StringBuffer content = new StringBuffer();
		String sql = "SELECT CONTENT FROM OUT_MESSAGE";
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		int i = 1;
		while (cursor.moveToNext()) {
			content.append(i + ". ");
			content.append(cursor.getString(0));
			i++;
		}
		cursor.close();
		return content.toString();
	}

	public static int getUnreadMessage() {
		String sql = "SELECT CONTENT FROM OUT_MESSAGE WHERE READED = 0";
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}

	public static SQLiteCursor getMessagesDetail(String id) {
		String sql = "SELECT CONTENT,NAME,ID as _id,READED,START_TIME,STOP_TIME,MESSAGE_TYPE FROM OUT_MESSAGE WHERE ID = "
				+ id;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * The state is written as given; 0 is the value the unread counters look for.
	 */
	public static void modifyMessageState(String messageId, int state) {
		String sql = "UPDATE OUT_MESSAGE SET READED=" + state
				+ " WHERE ID = " + messageId;
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}

	public static SQLiteCursor getMobileUsers() {
		String sql = "SELECT USERNAME as _uname,USERID as _id FROM MOBILEUSER";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static void sendMessage(Object[] data) {
		// The five values fill the table's first columns in its column order, and the sixth is
		// fixed at 1.
		String sql = "INSERT INTO IN_MESSAGE VALUES(?,?,?,?,?,1)";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, data);
	}

	public static SQLiteCursor getPhotoType() {
		String sql = "SELECT * FROM DICTIONARYITEMS WHERE DICTIONARYCODE = 'Photo_Type'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static void insertCallReview(Object[] data) {
		// A fresh UUID is generated per call and placed into the SQL text, while data supplies
		// VISIT_ID, CUSTOMERID, CALLRESULT, CALLDATE and then ID in that order.
		String uuid = StringUtil.getUUID();
		String sql = "INSERT INTO CustomerCallReview(VISIT_ID,CUSTOMERID,CALLRESULT,CALLDATE,DIRTY,UUID,ID) VALUES(?,?,?,?,1,'"
				+ uuid + "',?)";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, data);
	}

	/**
	 * data is [customerId, callDate, callResult]; the insert binds it as is, while the update
	 * reorders it to match its SET and WHERE placeholders.
	 */
	public static void updateCallReviewLastTime(Object[] data) {
		String querySql = "SELECT * FROM CUSTOMERCALLREVIEW_LASTTIME WHERE CUSTOMERID = "
				+ data[0];
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(querySql);
		int num = cursor.getCount();
		if (num == 0) {
			String insertSql = "INSERT INTO CUSTOMERCALLREVIEW_LASTTIME(CUSTOMERID,CallDate,CallResult) VALUES(?,?,?)";
			GlobalInfo.getGlobalInfo().getDataProvider().execute(insertSql,
					data);
		} else {
			String updateSql = "UPDATE CUSTOMERCALLREVIEW_LASTTIME SET CallDate = ? , CallResult = ? WHERE CUSTOMERID = ?";
			GlobalInfo.getGlobalInfo().getDataProvider().execute(updateSql,
					new Object[] { data[1], data[2], data[0] });
		}
		// The cursor is only used for its count and is closed after the write.
		cursor.close();
	}

	public static SQLiteCursor getMessageType(String msgType) {
		String sql = "SELECT DictionaryItemID as _id,name FROM DICTIONARYITEMS WHERE DICTIONARYCODE = '"
				+ msgType + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static void insertCustomerContactModify(String id) {
		// SELECT * copies whole rows, so CUSTOMERCONTACT_MODIFIED must have the same columns in
		// the same order.
		String sql = "INSERT INTO CUSTOMERCONTACT_MODIFIED SELECT * FROM CUSTOMERCONTACT WHERE CUSTOMER_ID="
				+ id;
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}

	public static void modifyCustomerContact(Object[] data) {
		// data order is SLOG_CODE, TELEPHONE, ADDRESS_LINE, E_MAIL, FAX, then CUSTOMER_ID for the
		// WHERE.
		String sql = "UPDATE CUSTOMERCONTACT SET SLOG_CODE=?,TELEPHONE=?,ADDRESS_LINE=?,E_MAIL=?,FAX=?,DIRTY=1 WHERE CUSTOMER_ID=?";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, data);
	}

	public static void addCustomer(Object[] data) {
		String uuid = StringUtil.getUUID();
		// data binds ID, IDENTITY1, IDENTITY2, code and NAME; valid, ORG_ID from the current user,
		// dirty and a new UUID are fixed in the SQL text.
		String sql = "INSERT INTO CUSTOMER_MODIFIED (ID,IDENTITY1,IDENTITY2,code,valid,NAME,ORG_ID,dirty,UUID) VALUES(?,?,?,?,'1',?,"
				+ GlobalInfo.getGlobalInfo().getCurrentUser().OrganizationID + ",1,'" + uuid + "')";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, data);
	}

	public static void addCustomerContact(Object[] data) {
		String uuid = StringUtil.getUUID();
		// data binds the first six columns; district, state, country code, postal code and city
		// are written as empty strings.
		String sql = "INSERT INTO CUSTOMERCONTACT_MODIFIED (CUSTOMER_ID,PERSON_NAME,TELEPHONE,CUSTOMER_ADDRESS,PERSON_EMAIL,FAX,DISTRICT,STATE,COUNTRY_CODE,POSTAL_CODE,CITY,dirty,UUID) VALUES(?,?,?,?,?,?,'','','','','',1,'"
				+ uuid + "')";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, data);
	}

	public static SQLiteCursor getCustomerContactCount(String id) {
		// Returns a one-row cursor whose column 0 holds the count.
		String sql = "SELECT COUNT(*) FROM CUSTOMERCONTACT_MODIFIED WHERE CUSTOMER_ID="
				+ id;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static void insertSyncLog(ArrayList logs) {
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		String sql = "INSERT INTO SYNC_LOG VALUES(NULL, ?, ?)";
		// Each log entry becomes its own row stamped with today's date; the first column receives
		// NULL.
		for (Object log : logs) {
			Object[] args = { log, date };
			GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, args);
		}
	}

	public static void insertSyncLog(String log) {
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		String sql = "INSERT INTO SYNC_LOG VALUES(NULL, ?, ?)";
		Object[] args = { log, date };
		Log.v("insertSyncLog", "current " + System.currentTimeMillis());
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, args);
	}

	public static void delectDailySyncLog() {
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		// Removes only today's rows, matched by exact date text.
		String sql = "DELETE FROM SYNC_LOG WHERE CREATEDTIME = '" + date + "'";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}

	public static void delectLastSyncLog() {
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		// String comparison works because zero-padded yyyy-MM-dd text sorts in date order, so
		// every row from before today is removed.
		String sql = "DELETE FROM SYNC_LOG WHERE CREATEDTIME < '" + date + "'";
		Log.v("delectLastSyncLog", "delete");
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}

	public static SQLiteCursor getSyncLog() {
		String date = DateUtil.getFormatTime("yyyy-MM-dd");
		// Returns only today's entries, in storage order.
		String sql = "SELECT CONTENT FROM SYNC_LOG WHERE CREATEDTIME = '"
				+ date + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getGPSConfig() {
		String sql = "select value from systemConfig where code='GPS_SWITCH'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	
	public static SQLiteCursor getUOMSByCode(String code) {
		// SELECT * makes callers depend on the UOMS column order; getUMOSDescriptionByCode reads
		// column index 2.
		String sql = "select * from UOMS where code = '" + code + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	
	/**
	 * Returns column 2 of the first matching row, or "" when the code matches nothing.
	 */
	public static String getUMOSDescriptionByCode(String code){
		SQLiteCursor cursor = getUOMSByCode(code);
		String description = "";
		if(cursor != null && cursor.moveToNext()){
			description = cursor.getString(2);
		}
		cursor.close();
		return description;
	}
	
	public static SQLiteCursor getGpsDistance(String orgID) {
		Log.v("orgID", "" + orgID);
		// The org id is inserted unquoted, so it must be numeric text.
		String sql = "select GPS from ORG_CONFIG where id = " + orgID;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getAchievement(String userId) {
		// One cursor row per scorecard for the user, with columns in the listed order.
		String sql = "SELECT WORK_DAYS, DIS_TARGET, ORDER_AMOUNT, CONFIRMED_AMOUNT, FINISH_DIS, PROD_VISIT, PROD_VISIT_PERCENT, ACTIVE_CUSTOMER, ACTIVE_CUSTOMER_PERCENT FROM USER_SCORECARDS WHERE USER_ID = "
				+ userId;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getCprConfig() {
		String sql = "select MeasurementName, InputType, pdatype, weekly, monthly from cpr_config where IsActive = 'True' order by Sequence";
		Log.v("getCprConfig ", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static ArrayList<String> getCprTableNames(String visit_id) {
		// Grouping by tablename gives each CPR table used in the visit once.
		String sql = "select tablename  from cpr_details,cpr_config  where cpr_details.cpr_name = cpr_config.[MeasurementName] and  visit_id = "
				+ visit_id + " group by tablename";
		ArrayList<String> tableNames = new ArrayList<String>();
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
		while(cursor.moveToNext()){
			tableNames.add(cursor.getString(0));
		}
		cursor.close();
		return tableNames;
	}

	public static SQLiteCursor getLastTimeCprValue(String customerID,
			String productID, String cprName) {
		// The CPR name is quoted as text while customer and product ids are inserted unquoted.
		String sql = "select value from CPR_Details_LastTime where CUSTOMERID = "
				+ customerID
				+ " and PRODUCTID = "
				+ productID
				+ " and CPR_Name = '" + cprName + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Returns the distinct product ids as strings in an untyped list.
	 */
	public static ArrayList getLastTimeProductList(String customerID) {
		String sql = "select distinct productID from CPR_Details_LastTime where CUSTOMERID = "
				+ customerID;
		ArrayList productList = new ArrayList();
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		while (cursor.moveToNext()) {
			productList.add(cursor.getString(0));
		}
		cursor.close();
		return productList;
	}

	/**
	 * Reads and then deletes the pending CPR value for the customer, product and name; the last
	 * row's value wins, "" is returned when none exists, and a second call returns "".
	 */
	public static String getPendingCprValue(String customerID, String productID,
			String cprName) {
		boolean existRecord = false;
		String value = "";
		String sql = "select value from PENDING_CPR_DETAIL where CUSTOMERID = "
				+ customerID
				+ " and PRODUCTID = "
				+ productID
				+ " and CPR_Name = '" + cprName + "'";
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		while (cursor.moveToNext()) {
			value = cursor.getString(0);
			existRecord = true;
		}
		cursor.close();
		if (existRecord) {
			// delete exist record
			String deleteSql = "delete from PENDING_CPR_DETAIL where CUSTOMERID = "
					+ customerID
					+ " and PRODUCTID = "
					+ productID
					+ " and CPR_Name = '" + cprName + "'";
			GlobalInfo.getGlobalInfo().getDataProvider().execute(deleteSql);
		}
		return value;
	}
	
	/**
	 * Runs the four clearing statements stored as string resources, in this order; the Context is
	 * needed only to resolve those resources.
	 */
	public static void clearHistoryPendingData(Context context){
		// clear pending tables
		GlobalInfo.getGlobalInfo().getDataProvider().execute(context.getString(R.string.CLEAR_PENDING_VISIT));
		GlobalInfo.getGlobalInfo().getDataProvider().execute(context.getString(R.string.CLEAR_PENDING_MEASURETRANSACTION));
		GlobalInfo.getGlobalInfo().getDataProvider().execute(context.getString(R.string.CLEAR_PENDING_ORDER));
		GlobalInfo.getGlobalInfo().getDataProvider().execute(context.getString(R.string.CLEAR_PENDING_CPR_DETAIL));
	}

	/**
	 * The set drops duplicate package names from the valid rows.
	 */
	public static HashSet<String> getWhiteList() {
		HashSet<String> whitelist = new HashSet<String>();
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query("SELECT APP_PACKAGE_NAME FROM MDM_WHITE_LIST WHERE VALID=1");
		while (cursor.moveToNext()) {
			whitelist.add(cursor.getString(0));
		}
		cursor.close();
		return whitelist;
	}
	
	public static SQLiteCursor getCatalogs(){
		// CONTENTURI is selected twice, so columns 3 and 4 hold the same value; the left join
		// keeps categories without forms, whose form columns are null.
		String sql = "SELECT MFFC.CATEGORYID,FORMNAME,UPPER(CONTENTTYPE),CONTENTURI,CONTENTURI,MFF.MODIFYDATE,MFF.LocCreateDate FROM CRC_FORM_FORMCATEGORY MFFC LEFT JOIN CRC_FORM_FORMINFO MFF ON MFF.CATEGORYID = MFFC.CATEGORYID";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static void modifyCrcFileCreateDate(String date, String uri) {
		// Matches forms by exact content URI and sets LocCreateDate to the given text.
		String sql = "UPDATE CRC_FORM_FORMINFO SET LocCreateDate='" + date
				+ "' WHERE CONTENTURI='" + uri + "'";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
	}
	
	public static SQLiteCursor getDictionaryItemsByCode(String code) {
		String sql = "SELECT * FROM DICTIONARYITEMS WHERE DICTIONARYCODE='"+ code + "'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	public static SQLiteCursor getCustomerClassByBusinessCircleLevel(String businessCircleLevel){
		// distinct removes classes repeated across several available-sales rows for the same
		// circle id.
		String sql= "SELECT distinct t1.code,t1.NAME,t1.CUSTOMER_FLAG FROM CUSTOMER_CLASS t1 inner join available_sales t2 on t1.code=t2.cust_class_code  WHERE t2.bussinessCircleID="+businessCircleLevel+" order by t1.Sequence";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	public static SQLiteCursor getCustomerClassNeed(String CustomerFlag){
		// The flag is inserted unquoted here, unlike getCustomerClass, which quotes it.
		String sql="select code,name from customer_class where customer_flag ="+CustomerFlag +" order by Sequence";
		Log.v("DB Manager", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	public static SQLiteCursor getAvailableSales(String con) {
		// 根据可售提供数据
		StringBuilder sb = new StringBuilder();
		// The con argument is appended verbatim after the base conditions and before ORDER BY, so
		// it must be empty or begin with AND.
		sb.append("SELECT distinct T4.DESCRIPTION,T3.CATEGORY_CODE FROM AVAILABLE_SALES T1 ");
		sb.append("inner JOIN AVAILABLE_SALES_LIST_ITEMS T2 ON T1.ID=T2.AVAILABLE_SALES_ID ");
		sb.append("LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID ");
		sb.append(" inner join MANUFACTURERS e on T3.MANUFACTURER_CODE=e.code "
				+ "inner join Taste t4 on t4.Code=t3.Taste_code ");
		sb.append(" where  e.contender=0 and t2.valid=1  ");
		sb.append(con);
		sb.append(" order by t3.sequence2");
		System.out.println(sb.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sb.toString());
	}
	public static SQLiteCursor getMasterSales(String con) {
		// 根据可售提供数据
		String sql="select  p.description,p.category_code,pu.denominator,p.code from Master_Sales ms  inner join Master_Sales_List_Items mss on ms.id=mss.MASTER_SALES_ID and mss.valid=1 left join product p on mss.product_id=p.id left join product_uoms pu on p.id=pu.product_id inner join MANUFACTURERS e on p.MANUFACTURER_CODE=e.code  where e.contender=0  "+con+" order by p.sequence2 ";
		Log.v("getMasterSales", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);

	}
	public static SQLiteCursor getCustomerForm(){
		// Starting from customer_class with a left join and distinct on class columns, each class
		// appears once whether or not any customer uses it.
		String sql="select distinct cc.name,cc.code from customer_class cc left join  customer c on c.cust_class_code=cc.code";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	public static SQLiteCursor getCustomerNumber(String code){
		// Returns a one-row cursor whose column 0 holds the number of customers in the class.
		String sql="select count(cust_class_code) from customer where cust_class_code ='"+code+"'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	public static SQLiteCursor getCustomerRoll(String num){
		//查询表中的客户路线
		String sql="select c.name,cl.name,ct.address_line,ct.telephone,cl.code from route_customers rc inner join customer c on c.id=rc.customer_id and route_number ="+num+" left join  customercontact ct on c.id=ct.customer_id left join customer_class cl on c.cust_class_code=cl.code";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}															
	public static SQLiteCursor getCustomerClass(String customerFlag){
		// The inner join on CUSTOMER means classes with no customers are left out, and count is
		// the number of customers in each class.
		String sql="select a.name as name,a.code as _id,count(*) as count from customer_class a inner join CUSTOMER b on a.CODE=b.CUST_CLASS_CODE inner join dictionaryItems c on a.customer_flag=c.dictionaryitemid "
				+ "where a.customer_flag='"+customerFlag+"'"
						+ "  group by a.code,a.name ";
		Log.v("getCustomerClass", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
	
	
	public static void deleteSessionData(String key) {
		// A null key clears the whole SESSION table; otherwise only the row with that key is
		// deleted, the key bound as a parameter.
		if(key == null)
			GlobalInfo.getGlobalInfo().getDataProvider().execute("DELETE FROM SESSION");
		else
			GlobalInfo.getGlobalInfo().getDataProvider().execute("DELETE FROM SESSION WHERE KEY=?",
					new Object[] { key });
	}
}
