/*
 * Static helpers that read and update the app's local SQLite tables: customers and route plans,
 * visits, orders, promotions, product, price and sales lists, competitor products and questions,
 * messages, dictionary items and an error log. Each method builds a SQL string, often logs or
 * prints it, and passes it with any bind arguments to the data provider from GlobalInfo, so all of
 * them share that one provider and the class keeps no other state. Methods returning SQLiteCursor
 * hand the cursor back unread and leave closing it to the caller, while those returning
 * Organization, String, List or boolean read their cursor and close it themselves. Some methods
 * append caller-supplied SQL fragments or numbers straight into the text; others bind values to
 * '?' placeholders, whose order in the argument array must match their order in the SQL.
 */
package selbeRex.mobile.android.db;

import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.model.Organization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Used only through its static methods; the one field is a log tag.
 */
public class DBHelper {

	/**
	 * Log tag used by the promotion methods; most other methods pass their own literal tag or
	 * print to standard output.
	 */
	private static final String TAG = "DBHelper";

	/**
	 * Lists distinct route customers with their class name. cByConditon is appended verbatim after
	 * the final LEFT JOIN, so it must be valid SQL at that point, such as a WHERE or ORDER BY
	 * clause with its leading keyword. An empty string returns every route customer, and a null
	 * argument throws at length() before any query runs.
	 */
	public static SQLiteCursor queryCustomerByCon(String cByConditon) {
		String sql = "select distinct c.name as NAME ,cl.name as CUST_CLASS_NAME,"
				+ "c.address_line as ADDRESS_LINE,c.telephone as TELEPHONE,rc.customer_id as CODE,c.id as _id,IDENTITY1,IDENTITY2 from route_customers rc inner join customer c on c.id=rc.customer_id  "
				+

				" left join customer_class cl on c.cust_class_code=cl.code  ";

		if (cByConditon.length() > 0) {
			sql += cByConditon;
		}
		Log.v("DBHelper", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Returns today's planned customers from ROUTEDETAILS with their contact and class names. The
	 * DATE column is compared as text for exact equality, so only plan rows stored as today's date
	 * followed by 00:00:00 in the same layout are returned.
	 */
	public static SQLiteCursor getTodayCustomer() {
		Date nowbDate = new Date();
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Digits and colons are not pattern letters, so 00:00:00 is copied literally and the
		// result is today's date in the default time zone followed by midnight.
		SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String beginTime = template.format(nowbDate);
		Log.v("planTime", beginTime);
		// Each customer yields one row per matching customercontact row, since there is no
		// DISTINCT or GROUP BY here.
		String sql = "select c.name as NAME ,cl.name as CUST_CLASS_NAME,"
				+ "ct.address_line as ADDRESS_LINE,ct.telephone as TELEPHONE,rc.customer_id as CODE,c.id as _id from ROUTEDETAILS rc inner join customer c on c.id=rc.customer_id "
				+ " left join  customercontact ct on c.id=ct.customer_id"
				+ " left join customer_class cl on c.cust_class_code=cl.code"
				+ " where rc.DATE='" + beginTime + "'";

		Log.v("visit line sql", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}


   /**
    * Lists customers that own asset rows. The inner join on ASSETCUSTOMER gives one row per asset,
    * so a customer with three assets appears three times unless the appended condition groups
    * them. cByConditon is appended verbatim, as in queryCustomerByCon.
    */
   public static SQLiteCursor queryCustomerAssetByCon(String cByConditon) {
		String sql = "select c.name as NAME ,cl.name as CUST_CLASS_NAME,"
				+ "c.address_line as ADDRESS_LINE,c.id as _id,c.ID as CODE from  customer c " 
 + " left join customer_class cl on c.cust_class_code=cl.code  inner join ASSETCUSTOMER ac on ac.CUSTOMERID=c.ID  ";

		if (cByConditon.length() > 0) {
			sql += cByConditon;
		}
		Log.v("DBHelper", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}
   
   /**
    * Counts a customer's ASSETCUSTOMER rows per type, highest type first. String.valueOf binds a
    * null id as the text null rather than SQL NULL.
    */
   public static SQLiteCursor getCustomerAsset(String customer_id) {
		String sql = "select count(*) as asset,type from ASSETCUSTOMER where CUSTOMERID=?"
				+ " group by type order by type desc";
		Log.v("DBHelper", "getCustomerAssetSql:" + sql);
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(customer_id) });
	}



	/**
	 * Returns class codes and names for one customer flag, in sequence order, for building a class
	 * picker or list.
	 */
	public static SQLiteCursor getCustomerShow(String custom_flag) {
		String sql = "select code,name from customer_class where customer_flag =?"
				+ " order by sequence";

		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(custom_flag) });
	}

	/**
	 * Returns customers whose class carries customer_flag 98; the flag value is fixed in the SQL
	 * and no argument changes it.
	 */
	public static SQLiteCursor getCorresponding() {
		String sql = "select ID,name,cust_class_code from customer where cust_class_code in "
				+ "(select code from customer_class where customer_flag = 98)";

		System.out.println(sql);

		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Loads one customer's base row with its class name. rowID is concatenated into the text as a
	 * number. Because ROUTE_CUSTOMERS is left-joined but none of its columns are selected, a
	 * customer linked to two routes yields two identical rows.
	 */
	public static SQLiteCursor getCustomerEquityBaseInfo(long rowID) {
		String sql = "SELECT t1.id AS _ID, T1.NAME as NAME,T1.code as CODE,CUSTOMER_FLAG,FREQUENCE,"
				+ "SLOG_CODE, ADDRESS_LINE, TELEPHONE,T3.Name as CUST_CLASS_NAME "
				+ " FROM CUSTOMER T1 " + " left join customer_class T3 "
				+ "on t1.cust_class_code=t3.code"
				+ " left join ROUTE_CUSTOMERS t4"
				+ " on t1.id=t4.customer_id  " + " WHERE t1.id = " + rowID;
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Returns the route customers planned for one day, each with the id of a visit that started
	 * inside a time window, or null in VISITED if none did. With date null the window runs from
	 * today 00:00:00 to the end-of-day value from DateUtil. Otherwise date is both window start
	 * and plan day, and must have at least ten characters, as substring(0, 10) shows; for example
	 * yyyy-MM-dd 08:30:00 gives a window from 08:30:00 to 23:59:59 that day, so earlier visits
	 * that day are not counted.
	 */
	public static SQLiteCursor getVisitLine(String date) {

		Date nowbDate = new Date();
		SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String beginTime = template.format(nowbDate);
		if (date!=null) {
			beginTime=date;
		}
		String finishTime = DateUtil.getFormatTime("yyyy-MM-dd 23:59:59");
		if (date!=null) {
			// The window ends with the plan day, not today.
			finishTime=date.substring(0, 10) + " 23:59:59";
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT T2.NAME AS NAME, T1.CUSTOMER_ID AS _id, ");
		sql.append("FAX, ADDRESS_LINE, T3.VISIT_ID AS VISITED, IDENTITY1, IDENTITY2 , ");
		sql.append("SLOG_CODE AS SLOG_CODE, TELEPHONE AS TELEPHONE, T4.NAME AS CUST_CLASS_CODE ");
		sql.append("FROM ROUTEDETAILS T1 ");
		sql.append("INNER JOIN CUSTOMER T2 ON T1.CUSTOMER_ID=T2.ID ");
		sql.append("left JOIN CUSTOMER_CLASS T4 ON T4.CODE=T2.CUST_CLASS_CODE ");
		// The time window sits in the LEFT JOIN's ON clause rather than in WHERE, so customers
		// without a visit in that window still appear, with VISITED null. Both bounds are strict,
		// so a visit starting exactly at beginTime is excluded.
		sql.append("LEFT JOIN VISIT T3 ON T1.CUSTOMER_ID=T3.CUSTOMER_ID AND START_TIME >");
		sql.append("?");
		sql.append(" AND START_TIME <");
		sql.append("?");
		// SQLite's date() keeps only the calendar day on both sides, so a time part in the DATE
		// column or in beginTime does not affect which plan rows match.
		sql.append(" WHERE date(DATE) = date(?) ");
		// GROUP BY collapses several plan rows or visits for one customer into a single row, and
		// only plan rows with VALID = 1 are kept.
		sql.append("AND T1.VALID = 1 GROUP BY T1.CUSTOMER_ID ");
		sql.append(" ORDER BY T1.SEQUENCE");
		// start of day, end of day, plan day
		String[] param = new String[] { beginTime, String.valueOf(finishTime), beginTime };
		System.out.println("visit line sql = " + sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), param);
	}

	/**
	 * Searches route customers who are not on today's route. Calendar.DAY_OF_WEEK runs from 1 for
	 * Sunday to 7 for Saturday, so week is 0 on Sunday through 6 on Saturday; on a Wednesday week
	 * is 3 and rows with ROUTE_NUMBER 3 are left out along with ROUTE_NUMBER 0. On Sunday week is
	 * 0, so only ROUTE_NUMBER 0 is excluded.
	 */
	public static SQLiteCursor getOutVisitLine(String name, String address,
			String tel) {
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT T2.NAME AS NAME, T1.CUSTOMER_ID AS _id, ");
		// VISITED is the constant '0' here, so rows have the same column layout as getVisitLine's
		// but no visit lookup is made.
		sql.append("FAX, ADDRESS_LINE, '0' AS VISITED, IDENTITY1, IDENTITY2 , ");
		sql.append(
				"SLOG_CODE AS SLOG_CODE, TELEPHONE AS TELEPHONE, T4.NAME AS CUST_CLASS_CODE ");
		sql.append("FROM ROUTE_CUSTOMERS T1  ");
		sql.append("INNER JOIN CUSTOMER T2 ON T1.CUSTOMER_ID=T2.ID ");
		sql.append(
				"left JOIN CUSTOMER_CLASS T4 ON T4.CODE=T2.CUST_CLASS_CODE ");
		sql.append("WHERE T1.VALID = 1 AND ");
		sql.append("T1.ROUTE_NUMBER != 0 AND T1.ROUTE_NUMBER!=").append(week);
		sql.append(" AND T2.NAME LIKE ? AND ADDRESS_LINE LIKE ? AND TELEPHONE LIKE ? ");
		// Each filter is wrapped in % on both sides, so an empty string matches any non-null value
		// and a null argument becomes the pattern %null%. Rows whose name, address or telephone is
		// NULL never satisfy LIKE and are dropped.
		String[] param = new String[] { "%" + name + "%", "%" + address + "%",
				"%" + tel + "%" };

		System.out.println("visit line sql = " + sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), param);
	}

	/**
	 * Loads the full detail row for one customer, including measure profile, shelf and
	 * refrigerator counts and business circle level. customer_id is appended as a number.
	 */
	public static SQLiteCursor getCustomerDetail(long customer_id) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT t1.ID AS _ID, T1.NAME,t1.code as CODE,T3.NAME as CLASS, ");
		sql.append("SLOG_CODE, ADDRESS_LINE, ");
		sql.append("TELEPHONE,FREQUENCE, FAX, E_MAIL, org_id, MEASURE_PROFILE_ID, ");
		sql.append(" IDENTITY1, IDENTITY2, T1.CUST_CLASS_CODE,t1.DX_VALUE,t1.TG_VALUE,t1.CLJ_VALUE");
		sql.append(",SIZE,DRINK_SHELF_COUNT,DRINK_SKU_COUNT,CHECKOUT_COUNT,REFRIGERATORY_COUNT,ADD_REFRIGERATORY_COUNT ");
		sql.append(",T1.Bussiness_Circle_Level FROM CUSTOMER T1 ");
		sql.append("left JOIN CUSTOMER_CLASS T3 ON T3.CODE=T1.CUST_CLASS_CODE ");
		sql.append("left join ROUTE_CUSTOMERS t4 on t1.id=t4.CUSTOMER_ID ");
		// Although ROUTE_CUSTOMERS is left-joined, this test discards customers with no route link
		// and those whose links all carry another route number, so such a customer yields an empty
		// cursor.
		sql.append("WHERE t4.route_number=0 ");
		sql.append(" and t1.id = ");
		sql.append(customer_id);

		System.out.println(sql.toString());

		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString());
	}

	/**
	 * Lists order headers with the customer name, newest ORDER_DATE first. orderCon is inserted
	 * between the joins and the ORDER BY, so it may be a WHERE clause but must not carry its own
	 * ORDER BY. ORDER_NO is exposed as _id, the column name Android's CursorAdapter looks for.
	 */
	public static SQLiteCursor getOrderListByCon(String orderCon) {
		String sql = "select c.name as NAME, TOTAL_AMOUNT,TOTAL_QUANTITY,ORDER_DATE,oh.status as STATUS,ORDER_NO"
				+ " as _id from ORDERHEADER oh left join customer c on oh.CUSTOMER_ID=c.id  ";
		if (orderCon.length() > 0) {
			sql += orderCon;
		}
		sql += " ORDER BY ORDER_DATE DESC";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);

	}

	/**
	 * Returns one order's lines with product short description and unit code; only lines whose
	 * product exists in PRODUCT appear, because of the inner join.
	 */
	public static SQLiteCursor queryOrderLines(String order_id) {

		String sql = "select p.short_description as NAME,QUANTITY_ORDERED,Quantity_Received,LINE_PRICE,a.id as _id,"
				+ " a.UOM_CODE "
				+ "from ORDERLINE a inner join product p on a.product_id=p.id where order_no=?";
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(order_id) });
	}

	/**
	 * Returns one order header; date() trims ORDER_DATE to its yyyy-MM-dd part.
	 */
	public static SQLiteCursor queryOrderHeader(String order_id) {
		String sql = "select order_no,c.name as NAME, TOTAL_AMOUNT,TOTAL_QUANTITY,"
				+ "date(ORDER_DATE) as ORDER_DATE  from ORDERHEADER oh left join customer c on oh.CUSTOMER_ID=c.id  where order_no=? ";
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(order_id) });

	}

	/**
	 * Returns products on a customer class's availability list with code, category, brand, form,
	 * denominator, NEW_SKU flag and case price, one row per product through GROUP BY. Columns are
	 * read by position, and CASE_PRICE is at index 8 here. PRICE is joined on TONG_JIA_CODE alone,
	 * without a class filter.
	 */
	public static SQLiteCursor getAvailableSales(String cust_class_code) {

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT T2.PRODUCT_ID, T3.CODE, T3.SHORT_DESCRIPTION, CATEGORY_CODE, ");
		sql.append("BRAND_CODE, FORM_CODE, T4.DENOMINATOR, T2.NEW_SKU, T5.CASE_PRICE ");
		sql.append("FROM AVAILABLE_SALES T1 ");
		sql.append("LEFT JOIN AVAILABLE_SALES_LIST_ITEMS T2 ON T1.ID=T2.AVAILABLE_SALES_ID ");
		sql.append("LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID ");
		sql.append("LEFT JOIN PRODUCT_UOMS T4 ON T2.PRODUCT_ID = T4.PRODUCT_ID ");
		sql.append("LEFT JOIN PRICE T5 ON T5.TONG_JIA_CODE = T3.TONG_JIA_CODE  ");
		sql.append("WHERE T1.CUST_CLASS_CODE=? GROUP BY T2.PRODUCT_ID");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { String.valueOf(cust_class_code) });
	}

	/**
	 * Same shape as getAvailableSales but reads the Master_Sales lists and has no NEW_SKU column,
	 * so CASE_PRICE sits at index 7 rather than 8.
	 */
	public static SQLiteCursor getMasterSales(String cust_class_code) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT T2.PRODUCT_ID, T3.CODE, T3.SHORT_DESCRIPTION, CATEGORY_CODE, ");
		sql.append("BRAND_CODE, FORM_CODE, T4.DENOMINATOR, T5.CASE_PRICE ");
		sql.append("FROM Master_Sales T1 ");
		sql.append("LEFT JOIN Master_Sales_List_Items T2 ON T1.ID=T2.Master_SALES_ID ");
		sql.append("LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID ");
		sql.append("LEFT JOIN PRODUCT_UOMS T4 ON T2.PRODUCT_ID = T4.PRODUCT_ID ");
		sql.append("LEFT JOIN PRICE T5 ON T5.TONG_JIA_CODE = T3.TONG_JIA_CODE  ");
		sql.append("WHERE T1.CUST_CLASS_CODE=? GROUP BY T2.PRODUCT_ID");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { String.valueOf(cust_class_code) });
	}

	/**
	 * Returns all messages with their read flag and type, highest ID first.
	 */
	public static SQLiteCursor getMessages() {
		String sql = "SELECT CONTENT ,START_TIME,NAME,ID as _id,READED,MESSAGE_TYPE FROM OUT_MESSAGE "
				+ "ORDER BY ID DESC";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Same columns and order as getMessages, restricted to one MESSAGE_TYPE.
	 */
	public static SQLiteCursor queryMessageByType(String type) {
		String sql = "select CONTENT ,START_TIME,NAME,ID as _id,READED,MESSAGE_TYPE"
				+ " FROM OUT_MESSAGE where MESSAGE_TYPE=?"
				+ " ORDER BY ID DESC";
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(type) });
	}

	/**
	 * Returns the measure items of one profile that the current user's roles may see, joined to
	 * dictionary names. The user id is read from GlobalInfo's current user at call time. The
	 * square brackets quote column names, which SQLite accepts. GROUP BY merges an item reachable
	 * through several roles into one row.
	 */
	public static SQLiteCursor getMeasureList(String measure_profile_id) {
		StringBuilder sql = new StringBuilder();

		sql.append("select measure_list, dictionaryItems.name ");
		sql.append("from measureprofiledetail ");
		sql.append("inner join dictionaryItems on measureprofiledetail.[MEASURE_LIST]= dictionaryItems.[DictionaryItemID] ");
		sql.append("inner join measure_profile_role on  measure_profile_role.measure_details_id = measureprofiledetail.ID ");
		sql.append("inner join sys_user_roles on sys_user_roles.role_no = measure_profile_role.group_id ");
		sql.append("where measure_profile_id = ?");
		sql.append(" and user_id = ?");
		sql.append("  and measureprofiledetail.valid = 1  group by measure_list, ");
		sql.append("dictionaryItems.name order by measure_list");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql.toString(),
				new String[] { String.valueOf(measure_profile_id),
						String.valueOf(GlobalInfo.getGlobalInfo().getCurrentUser().UserID) });
	}

	// 获取相应code下的档期
	public static SQLiteCursor getCrcFromByCode(String code) {
		// UPPER on both sides makes the code comparison case-insensitive for ASCII letters. Rows
		// are ordered by SEQUENCE and carry the local create date that modifyCrcFileCreateDate
		// writes.
		String sql = "SELECT CONTENTURI, MODIFYDATE, LOCCREATEDATE FROM CRC_FORM_FORMINFO WHERE UPPER(CODE)=UPPER(?) ORDER BY SEQUENCE ";
		System.out.println(sql);
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(code) });
	}

	/**
	 * Sets LocCreateDate on every CRC_FORM_FORMINFO row with the given CONTENTURI; the date string
	 * is stored as passed, and getCrcFromByCode reads it back.
	 */
	public static void modifyCrcFileCreateDate(String date, String uri) {
		String sql = "UPDATE CRC_FORM_FORMINFO SET LocCreateDate=?"
				+ " WHERE CONTENTURI=?";
		GlobalInfo.getGlobalInfo().getDataProvider()
				.execute(sql, new Object[] { String.valueOf(date), String.valueOf(uri) });
	}

	/**
	 * Sets LOCCREATEDATE on the PRODUCT row with the given ID, storing the date string as passed.
	 */
	public static void modifyProductFileCreateDate(String date, String ID) {
		String sql = "UPDATE PRODUCT SET LOCCREATEDATE = ?"
				+ " WHERE ID=?";
		System.out.println(sql);
		GlobalInfo.getGlobalInfo().getDataProvider()
				.execute(sql, new Object[] { String.valueOf(date), String.valueOf(ID) });
	}

	/**
	 * Lists type 5 promotion forms with each product's description and quantity and each present's
	 * quantity. Products and presents are joined independently, so a form with 2 products and 3
	 * presents yields up to 6 rows before DISTINCT removes exact repeats. The WHERE on f.ID drops
	 * forms whose TYPE has no PromotionType row.
	 */
	public static SQLiteCursor getSinglePromotionList() {
		StringBuilder promotionListSql = new StringBuilder();
		promotionListSql.append("select distinct a.code,a.START_DATE,a.STOP_DATE,d.SHORT_DESCRIPTION,e.QUANTITY as present_quant,");
		promotionListSql.append("c.QUANTITY as prod_quant,a.id from PROMOTION_FORM a ");
		promotionListSql.append(" left join PROMOTION_PRODUCT c on a.id=c.Promotion_ID ");
		promotionListSql.append("left join PRODUCT d on c.PRODUCT_ID=d.ID ");
		promotionListSql.append(" left join PROMOTION_PRESENT e on a.ID=e.Promotion_ID");
		promotionListSql.append(" left join PromotionType f ");
		promotionListSql.append(" on a.TYPE=f.ID where f.ID=5 ");
		Log.v(TAG, "getSinglePromotionList:" + promotionListSql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(promotionListSql.toString());

	}

	/**
	 * Lists type 6 promotion forms by code, description and dates; DISTINCT merges forms that
	 * share all four values.
	 */
	public static SQLiteCursor getPackagePromotionList() {
		StringBuilder promotionList = new StringBuilder();
		promotionList.append("select distinct a.code,a.description,start_date,stop_date ");
		promotionList.append(" from promotion_form a ");
		promotionList.append(" left join PromotionType c on a.type=c.id where c.id=6 ");
		Log.v(TAG, "getPackagePromotionList:" + promotionList.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(promotionList.toString());

	}

	/**
	 * Returns null without querying when code is null, so callers must check for null. Otherwise
	 * lists the form ids sharing that code with their HOM_TYPE dictionary name, in ascending
	 * HOM_TYPE order.
	 */
	public static SQLiteCursor getAllPackagePromotion(String code) {
		SQLiteCursor cursor = null;
		StringBuilder sql = new StringBuilder();
		if (code != null) {
			sql.append(" select a.id,b.name from promotion_form a ");
			sql.append("left join dictionaryitems b on a.HOM_TYPE=b.dictionaryitemID ");
			sql.append(" where a.code=? order by a.hom_type asc");
			Log.v(TAG, "getAllPackagePromotion:" + sql.toString());
			cursor = GlobalInfo.getGlobalInfo().getDataProvider()
					.query(sql.toString(), new String[] { code });
		}

		return cursor;
	}

	/**
	 * Returns the products and quantities of one promotion, with short descriptions from PRODUCT.
	 */
	public static SQLiteCursor getPackagePromotionProducts(String promotionId) {

		StringBuilder sQuery = new StringBuilder();
		sQuery.append(" select a.product_id,b.short_description as name ,a.quantity "
				+ "from promotion_product a "
				+ "left join product b on a.product_id= b.id where a.promotion_id=?");
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sQuery.toString(), new String[] { String.valueOf(promotionId) });
	}

	/**
	 * Returns the presents of one promotion with their quantity and UOM; the row shape matches
	 * getPackagePromotionProducts plus the UOM column.
	 */
	public static SQLiteCursor getPackagePromotionPresents(String promotionId) {
		StringBuilder sQuery = new StringBuilder();
		sQuery.append(" select a.product_id,b.short_description as name ,a.quantity,a.UOM "
				+ "from PROMOTION_PRESENT a "
				+ "left join product b on a.product_id= b.id where a.promotion_id=?");
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sQuery.toString(), new String[] { String.valueOf(promotionId) });
	}

	/**
	 * Returns the id and description of one promotion form.
	 */
	public static SQLiteCursor getPromotionHeaderInfo(String promotionId) {
		StringBuilder headersql = new StringBuilder();
		headersql
				.append("select a.id,a.DESCRIPTION from promotion_form a where a.id=?");
		Log.v(TAG, "getPromotionHeaderInfo:" + headersql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(headersql.toString(), new String[] { String.valueOf(promotionId) });
	}

	/**
	 * Returns valid categories flagged for the order page, in sequence order.
	 */
	public static SQLiteCursor getCategoryList() {
		String sql = "SELECT CODE, NAME FROM CATEGORY WHERE IN_ORDER_PAGE=1 AND VALID=1 ORDER BY sequence";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	
	/**
	 * Reads every row of USER_SCORECARDS with daily and monthly sales, visit and customer-activity
	 * figures; no user or date filter is applied.
	 */
	public static SQLiteCursor getTotalAchievement() {

		String sql = "select sales_day,amount_day,Prod_Visit,active_customer,Active_Customer_Percent,sales_target_month,"
				+ "sales_month,sales_receipt_percent,SALES_AMOUNT_TARGET_MONTH,SALES_AMOUNT_MONTH,SALES_MONTH_PERCENT from USER_SCORECARDS ";

		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Returns one user's key SKU objectives and results from the start of the current month
	 * onward.
	 */
	public static SQLiteCursor getVipProductInfo(String usercode) {
		Log.v(TAG, "getVipProductInfo:" + usercode);
		// The pattern prints the current year and month but the literal 01 and 00:00:00, so any
		// day of a month yields the first of that month at midnight as beginTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01 00:00:00");
		String beginTime = sdf.format(new Date());
		StringBuffer sql = new StringBuffer(
				"select a.SHORT_DESCRIPTION,b.OBJECTIVE_NUM,b.SALES_AMOUNT,b.FACT_NUM,b.FACT_AMOUNT,b.id " +
								"from  DSMP_OBJECT_KEY_SKU b left join PRODUCT a on a.id=b.PRODucT_ID");
		
		sql.append(" where b.USER_ID=?");

		sql.append(" and b.date>=?");
		Log.v("getVipProductInfo", sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { String.valueOf(usercode), beginTime });
	}



	/**
	 * Returns a customer's asset rows with the asset type name from AssetType. customerId is
	 * concatenated into the WHERE clause as a number.
	 */
	public static SQLiteCursor getCustomerEquityDetailsInfo(long customerId) {
		String condition = " where CUSTOMERID=" + customerId;
		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("select a.CODE,a.IDENTITY4,a.IDENTITY1,a.IDENTITY2,a.IDENTITY3,a.model,b.NAME,a.QTY from AssetCustomer a left join AssetType b on a.MODEL=b.ID"
						+ condition);
	}

	/**
	 * Returns type 6 promotion forms; the third column joins DESCRIPTION and the HOM_TYPE name
	 * with ||, which yields NULL in SQLite if either part is NULL. The inner join drops forms
	 * whose HOM_TYPE has no dictionary item.
	 */
	public static SQLiteCursor getPromotionForm() {
		String sql = "SELECT ID as _id, T1.CODE, DESCRIPTION||T2.NAME,LIMITS,T2.NAME "
				+ "FROM PROMOTION_FORM T1 INNER JOIN DICTIONARYITEMS T2 ON T2.DICTIONARYITEMID = T1.HOM_TYPE "
				+ "WHERE TYPE=6 ";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Returns the products of one promotion form with quantity, code and case price. The PRICE
	 * conditions are in WHERE, so products with no price row for the given class and business
	 * circle are dropped. Arguments bind in the order form id, class code, circle id; null values
	 * are passed as they are, not converted to text.
	 */
	public static SQLiteCursor getPromotionProductByFormId(
			String promotionFormId, String custClassCode,
			String businessCircleId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T1.ID, T3.SHORT_DESCRIPTION, T2.QUANTITY,T3.CODE,T4.CASE_PRICE,T3.ID FROM PROMOTION_FORM T1 ");
		sql.append("LEFT JOIN PROMOTION_PRODUCT T2 ON T2.PROMOTION_ID=T1.ID ");
		sql.append("LEFT JOIN PRODUCT T3 ON T2.PRODUCT_ID=T3.ID ");
		sql.append("LEFT JOIN PRICE T4 ON T4.TONG_JIA_CODE = T3.TONG_JIA_CODE ");
		sql.append("WHERE T1.ID=? ");
		sql.append("AND T4.CUST_CLASS_CODE=? AND T4.BUSSINESS_CIRCLE_ID=? ");

		sql.append("GROUP BY T3.ID");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo()
				.getDataProvider().query(
				sql.toString(),
				new String[] { promotionFormId, custClassCode,
						businessCircleId });
	}

	/**
	 * Returns the presents of one promotion form. The first six columns follow
	 * getPromotionProductByFormId's layout, with the constant '0' where that method returns
	 * CASE_PRICE, and UOM is a seventh column.
	 */
	public static SQLiteCursor getPromotionPresentByFormId(
			String promotionFormId) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT T1.ID, T3.SHORT_DESCRIPTION, T2.QUANTITY,T3.CODE,'0',T3.ID,T2.UOM FROM PROMOTION_FORM T1 ");
		sql.append("LEFT JOIN PROMOTION_PRESENT T2 ON T2.PROMOTION_ID=T1.ID ");
		sql.append("LEFT JOIN PRODUCT T3 ON T2.PRODUCT_ID=T3.ID ");
		sql.append("WHERE T1.ID=? ");

		sql.append("GROUP BY T3.ID");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { String.valueOf(promotionFormId) });
	}

	/**
	 * Returns product ids, promotion tips and product and present quantities for type 5 promotions
	 * linked to a customer class. Products and presents are joined independently, so one promotion
	 * yields a row for each product and present pair.
	 */
	public static SQLiteCursor getPromotionProductByCustClassCode(
			String custClassCode) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT T3.PRODUCT_ID, T2.PROMOTION_TIP, T3.QUANTITY,T4.QUANTITY FROM PROMOTION_CUST_CLASS T1 ");
		sql.append("INNER JOIN PROMOTION_FORM T2 ON T1.PROMOTION_ID=T2.ID ");
		sql.append("LEFT JOIN PROMOTION_PRODUCT T3 ON T3.PROMOTION_ID=T2.ID ");
		sql.append("LEFT JOIN PROMOTION_PRESENT T4 ON T4.PROMOTION_ID=T2.ID ");
		sql.append("LEFT JOIN PRODUCT T5 ON T4.PRODUCT_ID=T5.ID ");
		sql.append("WHERE T1.CUST_CLASS_CODE=? AND T2.TYPE=5 ");
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { String.valueOf(custClassCode) });
	}

	/**
	 * Reads the first matching organization row by column position: indexes 0, 1, 4 and 5 of
	 * select *, so the constructor arguments depend on the table's column order. Returns null when
	 * the cursor is null or no row matches, and closes the cursor.
	 */
	public static Organization getOrganization(String org_id) {
		String sql = "select * from organization where ORGANIZATIONID=?";

		Log.v("getOrganization", sql);
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(org_id) });
		Organization orgInfo = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				orgInfo = new Organization(cursor.getString(0),
						cursor.getInt(1), cursor.getInt(4), cursor.getInt(5));
			}
			cursor.close();
		}
		return orgInfo;
	}

	/**
	 * Returns, for one category, the highest piece price per package and volume pair of
	 * non-competitor products (contender 0), in product sequence order. id is quoted into the
	 * text, so 3 becomes category_code='3'.
	 */
	public static SQLiteCursor getCategoryPrice(int id) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.description as packageName,d.description as volume,b.package_id,");
		sql.append("max(c.piece_price) piece_price,b.volume_id from package a ");
		sql.append(" inner join product b on a.id=b.package_id ");

		sql.append(" inner join volume d on b.volume_id=d.id ");
		sql.append(" inner join price   c on b.tong_jia_code=c.tong_jia_code ");
		sql.append("inner join MANUFACTURERS e on b.MANUFACTURER_CODE=e.code ");
		sql.append(" where e.contender=0 and b.category_code=").append("'" + id + "'");
		sql.append(" group by b.package_id,b.volume_id order by b.Sequence");
		
		Log.v("getCategoryPrice", sql.toString());
		
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString());
	}

	/**
	 * Returns price rows per package and volume description for one category and customer flag,
	 * grouped by that combined description. PROFIT_MARGIN is multiplied by 100, so a stored 0.25
	 * comes back as 25. id is quoted into the SQL text, as in getCategoryPrice.
	 */
	public static SQLiteCursor getProductPrice(int id, String customer_flag) {
		String condition = "WHERE T5.CONTENDER=0 AND T1.CATEGORY_CODE = '" + id
				+ "' AND T6.CUSTOMER_FLAG=? "
				+ "GROUP BY DES ";

		return GlobalInfo
				.getGlobalInfo()
				.getDataProvider()
				.query("SELECT T3.DESCRIPTION||T4.DESCRIPTION AS DES,"
						+ "T2.CASE_PRICE,T2.PIECE_PRICE,"
						+ "T2.PROFIT,T2.PROFIT_MARGIN*100 FROM PRODUCT T1 "
						+ "INNER JOIN PRICE T2 ON T2.TONG_JIA_CODE = T1.TONG_JIA_CODE "
						+ "INNER JOIN PACKAGE T3 ON T3.ID=T1.PACKAGE_ID "
						+ "INNER JOIN VOLUME T4 ON T4.ID=T1.VOLUME_ID "
						+ "INNER JOIN MANUFACTURERS T5 ON T5.CODE = T1.MANUFACTURER_CODE "
						+ "INNER JOIN CUSTOMER_CLASS T6 ON T6.CODE=T2.CUST_CLASS_CODE "
						+ condition, new String[] { String.valueOf(customer_flag) });
	}

	/**
	 * Returns the value of the GPS_SWITCH row in systemConfig; callers read the single column of
	 * the first row.
	 */
	public static SQLiteCursor getGPSConfig() {

		String sql = "select value from systemConfig where code='GPS_SWITCH'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	// 获取供竞品使用的基本产品
	public static SQLiteCursor getAllAvailableSales() {

		// Returns description and category of non-competitor products on valid availability list
		// items, limited to lists whose class at least one local customer has.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T3.DESCRIPTION,T3.CATEGORY_CODE FROM AVAILABLE_SALES T1 ");
		sql.append(" inner JOIN AVAILABLE_SALES_LIST_ITEMS T2 ON T1.ID=T2.AVAILABLE_SALES_ID ");
		sql.append("LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID ");
		sql.append(" inner join MANUFACTURERS e on T3.MANUFACTURER_CODE=e.code ");
		sql.append(" where e.contender=0  and  t2.valid=1 and T1.CUST_CLASS_CODE in(select distinct CUST_CLASS_CODE from CUSTOMER)");
		//返回：产品 品类
		System.out.println(sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString());

	}

	//获取供竞品使用的基本产品
	public static SQLiteCursor getAllMasterSales() {
		// Mirrors getAllAvailableSales for the Master_Sales lists and adds denominator and product
		// code. mss.valid=1 sits in the inner join's ON clause, so it filters rows just as a WHERE
		// test would.
		StringBuilder sql = new StringBuilder();
		sql.append("select  p.description,p.category_code,pu.denominator,p.code from Master_Sales_List_Items mss ");
		sql.append(" inner join  Master_Sales ms on ms.id=mss.MASTER_SALES_ID and mss.valid=1 ");
		sql.append("left join product p on mss.product_id=p.id ");
		sql.append("left join product_uoms pu on p.id=pu.product_id");
		sql.append(" inner join MANUFACTURERS e on p.MANUFACTURER_CODE=e.code ");
		sql.append(" where e.contender=0  and ms.cust_class_code ");
		sql.append("in (select distinct CUST_CLASS_CODE from CUSTOMER)");
		Log.v("getAllMasterSales",sql.toString());
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql.toString());
	}

	/**
	 * Returns valid competitor manufacturers, contender 1, where the product queries above keep
	 * contender 0.
	 */
	public static SQLiteCursor getVenders() {
		String sql = "select code,name from MANUFACTURERS where valid=1 and contender=1";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Filters by category and manufacturer only when both codes are non-null; if either is null,
	 * every valid mapped product is returned and the other code is ignored.
	 */
	public static SQLiteCursor getProducts(String categoryCode, String venderCode) {
		String sql = "select a.id,short_description from product a inner join COMPET_PRODUCTS_MAPPING b on a.id=b.PRODUCT_ID where b.valid=1 ";
		String[] args = null;
		if(categoryCode!=null&&venderCode!=null){

			sql+=" and CATEGORY_CODE=? and MANUFACTURER_CODE=?";
			args = new String[] { categoryCode, venderCode };
		}
		Log.v("getProducts", sql);
		if (args == null) {
			return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
		}
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql, args);
	}

	/**
	 * Returns valid questions mapped to the competitor entries of one product; productCode is
	 * compared with PRODUCT_ID.
	 */
	public static SQLiteCursor getCompetQuestions(String productCode) {
		String sql = "select name,a.id from COMPET_QUESTIONS a inner join COMPET_QUESTIONS_MAPPING b on a.id=b.QUESTION_ID inner join COMPET_PRODUCTS_MAPPING c on b.COMPET_ID=c.COMPET_ID" +
				" where b.valid=1 and a.valid=1 and  c.PRODUCT_ID=?";
		Log.v("getCompetQuestions",sql);
		return  GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(productCode) });
	}

	/**
	 * Returns every COMPET_TRANSACTION row for a valid question, ordered by product and then
	 * question, so rows for one product are adjacent.
	 */
	public static SQLiteCursor getQuestionMap() {
		String sql = "select a.* from COMPET_TRANSACTION a " +
				"inner join COMPET_QUESTIONS b on a.question_id=b.id " +
				"where b.valid=1 order by a.product_id,b.id ";
		Log.v("getQuestionMap", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	/**
	 * Joins the class names linked to one promotion into a comma-separated string, for example
	 * rows A and B give A,B. A NULL name from the left joins is appended as the text null. Returns
	 * an empty string when there are no rows or the cursor is null.
	 */
	public static String getPromotionClassInfo(int id) {
		StringBuffer sql = new StringBuffer(
				"select d.name as class from promotion_form a"
						+ " left join dictionaryitems b on a.HOM_TYPE=b.dictionaryitemID "
						+ "left join PROMOTION_CUST_CLASS c on a.id=c.promotion_id"
						+ " left join CUSTOMER_CLASS d on d.CODE=c.CUST_CLASS_CODE");
		sql.append(" where   a.id=").append(id);

		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString());
		StringBuffer sb = new StringBuffer("");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String classInfo = cursor.getString(0);
				sb.append(classInfo + ",");
			}
			if (sb.length() > 0) {

				// Removes the last character, which is the comma after the final name.
				sb = sb.replace(sb.length() - 1, sb.length(), "");
			}
			cursor.close();
		}

		Log.v("packagePromotion", sb.toString());
		return sb.toString();

	}

	// 获取父customer
	public static SQLiteCursor getParentCustomers(String _id) {
		// Returns id and name of the customers recorded as valid parents of the given customer in
		// customers_customers.
		String sql = "select id,name from customer where id in"
				+ "(select parent_customer_id from customers_customers where customer_id=?"
				+ " and valid=1)";
		Log.v("getParentCustomers", sql);
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(_id) });
	}

	/**
	 * Joins the names of the business circles linked to one promotion id into a comma-separated
	 * string, in the same way as getPromotionClassInfo; promotionId is concatenated as a number.
	 */
	public static String getBusinessCircleNameByPromotionID(long promotionId) {

		String sql = "select name from DictionaryItems where DictionaryItemID in"
				+ " (select BUSSINESS_CIRCLE_ID from PROMOTION_BUSSINESS_CIRCLE where PROMOTION_ID="
				+ promotionId + " )";
		Log.v("getBusinessCircleNameByPromotionID", sql);
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql);
		StringBuffer sb = new StringBuffer();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String data = cursor.getString(0);
				sb.append(data).append(",");
			}
			if (sb.length() > 0) {

				sb.replace(sb.length() - 1, sb.length(), "");
			}
			cursor.close();
		}
		Log.v("businessCircleString=", sb.toString());
		return sb.toString();
	}

	/**
	 * Same as getBusinessCircleNameByPromotionID but collects the distinct circles of every form
	 * that shares the given code.
	 */
	public static String getBusinessCircleNameByPromotionCode(String promotionFormCode) {
		String sql = "select name from DictionaryItems where DictionaryItemID in"
				+ " (select distinct a.BUSSINESS_CIRCLE_ID from PROMOTION_BUSSINESS_CIRCLE a" +
						" inner join promotion_form b on a.promotion_id=b.id where b.code=?"
				+ " )";
		Log.v("getBusinessCircleNameByPromotionCode", sql);
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(promotionFormCode) });
		StringBuffer sb = new StringBuffer();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String data = cursor.getString(0);
				sb.append(data).append(",");
			}
			if (sb.length() > 0) {

				sb.replace(sb.length() - 1, sb.length(), "");
			}
			cursor.close();
		}
		Log.v("businessCircleString=", sb.toString());
		return sb.toString();
	}

	/**
	 * 获取梯度价
	 */

	public static List<String> getStagePrice(String volumeId, String packageId, String customerFlag){

		List<String> data = null;
		StringBuffer sql = new StringBuffer();

		sql.append("select max(pc.case_price) first_case_price,");
		sql.append("max(pc.profit) profit,max(pc.profit_margin) profit_margin from price pc  ");
		sql.append(" left join product p on pc.TONG_JIA_CODE=p.TONG_JIA_CODE  ");
		sql.append(" inner join customer_class c on c.code=pc.CUST_CLASS_CODE ");
		sql.append(" inner join dictionaryitems d on c.customer_flag=d.dictionaryitemid ");
		sql.append("inner join volume e on e.id=p.volume_id ");
		sql.append(" where c.customer_flag =? and volume_id=? and package_id=?");
		Log.v("getStagePrice",sql.toString());
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sql.toString(),
				new String[] { String.valueOf(customerFlag), String.valueOf(volumeId),
						String.valueOf(packageId) });
		if(cursor != null){
			if (cursor.moveToNext()) {
				data = new ArrayList<String>();
				for(int i = 0;i< cursor.getColumnCount();i ++)
					data.add(cursor.getString(i));
			}
			cursor.close();
		}
		return data;
	}





	/**
	 * params must hold three values in the order name, address line, SLOG_CODE. Returns true when
	 * at least one customer matches all three, and closes the cursor.
	 */
	public static boolean checkCustomerExist(String [] params) {
		String sql = "select * from customer where name=? " +
				"and ADDRESS_LINE=? and SLOG_CODE=? ";
		SQLiteCursor cursor  = GlobalInfo.getGlobalInfo()
				.getDataProvider().query(sql,params);
		boolean isExit = false;
		if(cursor != null&& cursor.getCount()>0){
			isExit = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExit;
	}


	/**
	 * Returns the first valid parent id of a customer. limit 0,1 caps the result at one row, so
	 * the loop appends at most one value. Returns an empty string when no row matches, the text
	 * null when the stored id is NULL, and null only if the cursor is null.
	 */
	public static String getChainID(Object CUSTOMER_ID) {
		String sql = "select PARENT_CUSTOMER_ID from CUSTOMERS_CUSTOMERS where CUSTOMER_ID=? and "+"VALID =1  limit 0,1";
		Log.v("getChainID",sql );
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(CUSTOMER_ID) });
		String resultStr = null;
		if(cursor != null){
			StringBuffer result = new StringBuffer();
			while(cursor.moveToNext()){
				result.append(cursor.getString(0));
			}
			cursor.close();
			Log.v("getChainID",result.toString() );
			resultStr = result.toString();
			return resultStr;
		}
		return resultStr;
		}

	/**
	 * Builds the sale product list for one class and business circle as a UNION of two parts:
	 * must-sell items (must 1, new_sku 0) from Master_Sales that are also on the class's valid
	 * availability list, and availability-list items (must 0, their own NEW_SKU). UNION drops only
	 * rows equal in every column, so a product in both parts appears twice, once with must 1 and
	 * once with must 0. The outer query drops null product ids and sorts by product sequence.
	 */
	public static SQLiteCursor getSaleProducts(String custClassCode,String BusinessCircleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select product_ID,CODE, SHORT_DESCRIPTION, CATEGORY_CODE, BRAND_CODE, FORM_CODE,DENOMINATOR,")
		.append (" new_sku,CASE_PRICE,volume_id,must,sizaClassId,bussinessCircleID,UP_FLOAT,DOWN_FLOAT from  (") 
				
		.append( "SELECT T2.PRODUCT_ID, T3.CODE, T3.SHORT_DESCRIPTION, CATEGORY_CODE, BRAND_CODE, FORM_CODE, T4.DENOMINATOR,")
		.append("0 as new_sku,T5.CASE_PRICE,volume_id,1 as must,T3.sequence as sequence,T3.SizaClassID,bussinessCircleID,UP_FLOAT,DOWN_FLOAT FROM Master_Sales T1 LEFT JOIN Master_Sales_List_Items T2 ON T1.ID=T2.Master_SALES_ID")
		.append(" LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID LEFT JOIN PRODUCT_UOMS T4 ON T2.PRODUCT_ID = T4.PRODUCT_ID ");
		// The class and circle tests on PRICE sit in the LEFT JOIN's ON clause, so a product
		// without a matching price still appears, with CASE_PRICE null. UPPER makes the
		// TONG_JIA_CODE match case-insensitive.
		sql.append(" LEFT JOIN PRICE T5 ON UPPER(T5.TONG_JIA_CODE) = UPPER(T3.TONG_JIA_CODE)" +
				" AND T5.CUST_CLASS_CODE=? AND T5.BUSSINESS_CIRCLE_ID =?" +
				" WHERE T1.CUST_CLASS_CODE=?")
		.append(" AND bussinessCircleID = ?")
		.append(" AND " +
				"T2.VALID=1 AND T3.VALID=1  AND T2.PRODUCT_ID IN " )
		.append("(SELECT T2.PRODUCT_ID FROM AVAILABLE_SALES T1 LEFT JOIN " +
				"AVAILABLE_SALES_LIST_ITEMS  T2 ON T1.ID=T2.AVAILABLE_SALES_ID WHERE "+
				"T2.VALID=1 AND "+
				"T1.CUST_CLASS_CODE=? AND T1.bussinessCircleID = ?")
				.append(")")
				.append(" GROUP BY T2.PRODUCT_ID  union ")
		.append(" SELECT T2.PRODUCT_ID, T3.CODE, T3.SHORT_DESCRIPTION, CATEGORY_CODE, BRAND_CODE, FORM_CODE, T4.DENOMINATOR,  ")
		.append("T2.NEW_SKU,T5.CASE_PRICE,volume_id,0 as must,T3.sequence,T3.SizaClassID,bussinessCircleID,UP_FLOAT,DOWN_FLOAT FROM AVAILABLE_SALES T1 LEFT JOIN AVAILABLE_SALES_LIST_ITEMS T2 ")
		.append(" ON T1.ID=T2.AVAILABLE_SALES_ID LEFT JOIN PRODUCT T3 ON T3.ID=T2.PRODUCT_ID LEFT JOIN PRODUCT_UOMS T4  ")
		.append(" ON T2.PRODUCT_ID = T4.PRODUCT_ID LEFT JOIN PRICE T5 ON UPPER(T5.TONG_JIA_CODE) = UPPER(T3.TONG_JIA_CODE)" +
			" AND T5.CUST_CLASS_CODE=? AND T5.BUSSINESS_CIRCLE_ID =?");
		sql.append(" WHERE T1.CUST_CLASS_CODE=?")
				.append(" AND")
				.append(" " + " bussinessCircleID = ?")
				.append(" AND T2.VALID=1 AND T3.VALID=1 GROUP BY T2.PRODUCT_ID) a where product_id is not null and " +
						" bussinessCircleID = ?");


		sql.append ("  order by sequence");

		Log.v("getSaleProducts", sql.toString());
		String classCode = String.valueOf(custClassCode);
		String circleId = String.valueOf(BusinessCircleID);
		// Eleven arguments fill the placeholders in text order: class and circle for the first
		// price join, master list and availability subquery; class and circle for the second price
		// join and the availability list; then circle for the outer filter. String.valueOf turns
		// null inputs into the text null.
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql.toString(), new String[] { classCode, circleId,
						classCode, circleId, classCode, circleId,
						classCode, circleId, classCode, circleId, circleId });
	}
//冰柜型号信息
	public static SQLiteCursor getFridgeTypes() {
			// Returns id and name of the dictionary items whose DictionaryCode is Asset_Type.
			String sql = "select DictionaryItemID,Name from DictionaryItems " +
						 "where DictionaryCode='Asset_Type'";
			
			Log.v("getFridgeType", sql);
			
			return GlobalInfo.getGlobalInfo().getDataProvider()
			.query(sql);
	}

	public static SQLiteCursor getSizeClass(){
		// Returns all SizeClass rows in sequence order; columns are whatever the table defines.
		String sql = "select * from SizeClass order by sequence";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getBussinessCircle(){
		// Returns all dictionary items of the BUSSINESS_CIRCLE dictionary, with every column.
		String sql = "select * from DictionaryItems where DictionaryCode='BUSSINESS_CIRCLE'";
		return GlobalInfo.getGlobalInfo().getDataProvider().query(sql);
	}

	public static SQLiteCursor getDictionaryItemsByItemId(String DictionaryItemID) {
		// Returns every column of the dictionary item with the given id; a null id is bound as the
		// text null.
		String sql ="SELECT * FROM DICTIONARYITEMS WHERE DictionaryItemID=?";
		return GlobalInfo.getGlobalInfo().getDataProvider()
				.query(sql, new String[] { String.valueOf(DictionaryItemID) });
	}



	/**
	 * params must supply guid, log time and log content in that order; Dirty is fixed at 1 on each
	 * inserted row.
	 */
	public static void insertErrorLog(Object[] params) {
		String sql = "insert into ExceptionLog(guid,log_time," +
				"log_content,Dirty) values(?,?,?,1)";
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql,params);

	}
}
