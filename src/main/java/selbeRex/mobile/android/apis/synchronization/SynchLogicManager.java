/*
 * Keeps the local SQLite sync store in step with the server through static methods that all reach
 * the database via the shared GlobalInfo DataProvider. initLogic seeds ML_PDADownloadLogic, and
 * getDownloadTable and getUploadTable read the download and upload plans back as cursors.
 * GenerateXMLFile and GenerateXMLFileWithArgs write query rows to a stream as pipe-joined rows in
 * t and r tags. ProcessData parses downloaded blocks of the same shape, whose headers also carry a
 * field list and a timestamp, and upserts them by the key names that getTableKeys reads from
 * ML_PDADownloadLogic. Per-visit upload results live in SYNC_STATUS, and DIRTY flags are reset
 * after upload.
 */
package selbeRex.mobile.android.apis.synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.db.DataProvider;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.LogUtil;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.smartPhone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 业务处理,包含上传和下载的业务逻辑处理
 * 
 */
public class SynchLogicManager {
	
	private static final String TAG = "SynchLogicManager";

	/**
	 * 初始化下载逻辑
	 */
	public static void initLogic(SyncProcess process, SynchConfig config)
	{
		//清除下载逻辑表
		GlobalInfo.getGlobalInfo().getDataProvider().execute("DELETE FROM ML_PDADownloadLogic");
				
		//获取初始化下载逻辑
		HashMap<String, String> map = process.getLogic(SyncProcess.INIT_DOWNLOAD);
		
		// The table was already emptied above, so a null logic map leaves ML_PDADownloadLogic with
		// no rows.
		if(map == null)
			return;
		
		// Positional insert, so it depends on the table's column order: four values are bound and
		// three are the constants 0, 1 and 0.
		String SQL = "INSERT INTO ML_PDADownloadLogic VALUES(?,?,0,?,1,0,?)";
		
		for(String tableName:map.keySet())
		{
			// Each map value must hold at least two comma-separated parts: "A,B" binds A second
			// and B last, any further parts are dropped, and a value with no comma throws
			// ArrayIndexOutOfBoundsException.
			String[] values = map.get(tableName).split(",");
			Object[] bindArgs=new Object[]{tableName,values[0],GlobalInfo.getGlobalInfo().getVERSION_NUM(), values[1]};
			
			GlobalInfo.getGlobalInfo().getDataProvider().execute(SQL, bindArgs);
		}
	}
	
	/**
	 * 清空数据库
	 */
	public static void cleanDataBase()
	{
		Log.v(TAG, "before cleanDataBase " + System.currentTimeMillis());
		// Every DELETE below runs in one transaction, so if one throws, endTransaction rolls back
		// the deletes already made because setTransactionSuccessful was never reached.
		SQLiteDatabase db = GlobalInfo.getGlobalInfo().getDataProvider().getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Lists every table except the config table and the two logic tables, so the sync plan
			// survives while the data is wiped.
			Cursor reader = GlobalInfo.getGlobalInfo().getDataProvider().getCursor("sqlite_master", new String[]{"name"}, "type='table' and NAME NOT IN ('ML_SynchConfig','ML_PDADownloadLogic','ML_PDAUploadLogic')", null, null, null, null);
			while(reader.moveToNext())
			{
				GlobalInfo.getGlobalInfo().getDataProvider().execute("DELETE FROM " + reader.getString(0));
			}
			reader.close();
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		Log.v(TAG, "finish cleaning dataBase " + System.currentTimeMillis());
	}

	/**
	 * 更新指定表的指定业务对象的DIRTY状态为同步
	 * @param nameSqlMap 表名与其外键的map
	 * @param visitID 指定的业务对象
	 */
	@SuppressWarnings("unchecked")
	public static void updateDirtyStatus(HashMap nameSqlMap,String visitID, int status){
		// Only the keys are used; the map values are ignored.
		Set<Object> keys = nameSqlMap.keySet();
		for(Object key:keys){
			String tableName = key.toString();
			// Any key containing "CPR_" is redirected to CPR_Details, so several such keys update
			// that one table repeatedly.
			if(tableName.indexOf("CPR_") != -1)
				tableName = "CPR_Details";
			
			// visitID is inserted unquoted, so it must be a numeric literal for the WHERE clause
			// to match.
			String sql = "UPDATE " + tableName + " SET DIRTY = "+ status +" WHERE VISIT_ID = " + visitID;

			// Tables that are absent or have no VISIT_ID column are skipped without any log entry.
			if(GlobalInfo.getGlobalInfo().getDataProvider().tableIsExist(tableName)){
				if(GlobalInfo.getGlobalInfo().getDataProvider().columnIsExist("VISIT_ID",tableName)){
					String time = DateUtil.getFormatTime("yyyy-MM-dd hh:mm:ss");
					LogUtil.writeLog(" [SynchLogicManager]  更新Dirty状态:" + sql + " 执行时间:" + time,
							GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
					GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
				}
			}
		}
	}
	
	/**
	 * 更新所有指定表的指定字段为指定值
	 * @param nameSqlMap 表名与指定字段的map
	 * @param status 指定字段的值
	 */
	@SuppressWarnings("unchecked")
	public static void updateDirtyStatus(HashMap nameSqlMap, int status){
		Set<Object> keys = nameSqlMap.keySet();
		for(Object key:keys){
			String tableName = key.toString();
			// No WHERE clause, so every row of each keyed table gets the new DIRTY value.
			String sql = "UPDATE " + tableName + " SET DIRTY = "+ status;
			
			GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
		}
	}
	
	/**
	 * 取得今天需要上传的详价单列表
	 * 
	 * @return 上传的详评单列表
	 */
	public static ArrayList getAllUploadVisitData()
	{
		ArrayList visitIdList = new ArrayList();
		// date('now','localtime') yields only a date, so when UPLOADTIME is stored as text in the
		// form 'yyyy-MM-dd HH:mm:ss' it compares as greater, and every upload from the start of
		// today onward matches, whatever its status.
		String sqlQuery = "SELECT VISIT_ID FROM SYNC_STATUS WHERE UPLOADTIME >= date('now','localtime')";
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo()
				.getDataProvider().query(sqlQuery);
		while (cursor.moveToNext())
		{
			visitIdList.add(cursor.getString(0)) ;
		}
		cursor.close();
		
		// Adds the earlier days not covered above: rows before today, within the past three days,
		// whose status is not 12; the two date ranges do not overlap.
		String sqlQueryHistory = "SELECT VISIT_ID FROM SYNC_STATUS WHERE STATUS <> 12 AND "
			+"UPLOADTIME >= date('now','-3 DAY') AND" +
					" UPLOADTIME < date('now','localtime')";
		
		SQLiteCursor cursorFail = GlobalInfo.getGlobalInfo()
		.getDataProvider().query(sqlQueryHistory);
		while (cursorFail.moveToNext())
		{
			visitIdList.add(cursorFail.getString(0)) ;
		}
		cursorFail.close();
		return visitIdList;
	}
	
	/**
	 * 取得非同步成功的Visit列表
	 */
	public static ArrayList getNotUploadVisitData(){
		ArrayList visitIdList = new ArrayList();
		// DATETIME keeps the time of day, so the window is exactly three days back from now rather
		// than from midnight, and today's rows are included too.
		String sqlQuery = "SELECT VISIT_ID FROM SYNC_STATUS WHERE STATUS <> 12 AND "
			+"UPLOADTIME > DATETIME('NOW', '-3 DAY')";
		
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo()
		.getDataProvider().query(sqlQuery);
		while (cursor.moveToNext())
		{
			visitIdList.add(cursor.getString(0)) ;
		}
		
		cursor.close();
		return visitIdList;
	}
	
	/**
	 * 保存上传结果
	 * 
	 * @param visit_ID
	 * @param customerName
	 * @param status
	 */
	public static void saveUploadRecordStatus(String visit_ID,
			String customerName, byte status) {
		// The timestamp comes from server time, not the device clock, and is also the UPLOADTIME
		// that the list queries filter on.
		String syncTime = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
		String sqlQuery = "SELECT * FROM SYNC_STATUS WHERE VISIT_ID = " + visit_ID;
		SQLiteCursor cursor = GlobalInfo.getGlobalInfo().getDataProvider().query(sqlQuery);
		if (cursor.getCount() != 0) // 主键已存在，进行更新
		{
			// Stops on the first row whose third column equals SUCCESSSYNC; if none matches, the
			// cursor ends after the last row, so the isAfterLast check tells the two cases apart.
			while (cursor.moveToNext()) // 重试同步成功后不再反复更新
				if (cursor.getInt(2) == SyncInstance.SUCCESSSYNC) 
					break;
			// Once a success is recorded for this visit, later calls with any status leave the row
			// unchanged.
			if (!cursor.isAfterLast()){
				String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
				String s = " 此同步对象已经同步成功VISITID="+visit_ID;
				LogUtil.writeLog(" [SynchLogicManager] " + s +"  " + time,
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
				cursor.close();
				return;
			}

			Log.v(TAG, "this is SYNC_STATUS update");
			// Only status and time change; the stored customer name is kept from the first insert.
			String sql = "UPDATE SYNC_STATUS SET STATUS = " + status +
					" , UPLOADTIME = '" + syncTime + "' WHERE VISIT_ID = " + visit_ID;
			Log.v(TAG, "this is SYNC_STATUS update" + sql);
			GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
			cursor.close();
			return;
		}

		Log.v(TAG, "this is SYNC_STATUS insert, status" + status);
		// The customer name is bound as a parameter, while the visit id and status are
		// concatenated, so the id must be numeric.
		String sql = "INSERT INTO SYNC_STATUS(VISIT_ID,CUSTOMERNAME,STATUS,UPLOADTIME) "
				+ "VALUES(" + visit_ID + ", ?, " 
				+ status + ",'" + syncTime + "')";

		Log.v(TAG, "this is SYNC_STATUS insert, status " + sql);
		GlobalInfo.getGlobalInfo().getDataProvider().execute(sql, new Object[]{customerName});
		cursor.close();
	}
	
	/**
	 * 取得清除数据SQL列表并逐条执行
	 */
	public static void cleanCallTable(){
		// Runs the clear statements one by one in list order, with no enclosing transaction.
		ArrayList<String> sqlList = getDBClearSql();
		
		for (String sql : sqlList) {
			GlobalInfo.getGlobalInfo().getDataProvider().execute(sql);
		}
	}
	
	/**
	 * 需要清除的表
	 */
	private static ArrayList<String> getDBClearSql() {
		// Fourteen statements, each read from a string resource, so the actual SQL lives in the
		// app resources.
		ArrayList<String> sqlList = new ArrayList<String>();
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_visit_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_orderheader_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_orderline_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_measure_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_routes_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_customerPhoto_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_in_message_sql));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_CUSTOMER_MODIFIED));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_customercontact_modified));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_SYNC_STATUS));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_Detail));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.clear_CustomerCallReview));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.CLEAR_COMPET_TRANSACTION));
		sqlList.add(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getResources().getString(R.string.CLEAR_COMPET_EXCEPTIONLOG));
		
		return sqlList;
	}
	
	/**
	 * 取得上传的逻辑表
	 */
	public static Cursor getUploadTable(int version)
	{
		// Columns come back as AGGREGATION_SQL then TABLENAME, in TABLEORDER order; the caller
		// owns the cursor and must close it.
		return GlobalInfo.getGlobalInfo().getDataProvider().getCursor("ML_PDAUploadLogic", new String[]{"AGGREGATION_SQL","TABLENAME"},"isactive=1",null,null,null,"TABLEORDER ASC");
	}
	
	/**
	 * 取得下载的逻辑表
	 * @param version
	 */
	public static Cursor getDownloadTable(int version)
	{
		// Only active rows for the given version, with TIMESTAMP at index 0 and TABLENAME at index
		// 1, ordered by TABLE_ORDER.
		return GlobalInfo.getGlobalInfo().getDataProvider().getCursor("ML_PDADownloadLogic", new String[]{"TIMESTAMP","TABLENAME"},"IsActive=1 and Version=?",new String[]{String.valueOf(version)},null,null,"TABLE_ORDER ASC");
	}
	
	/**
	 * Same as GenerateXMLFile but binds args into strSQL; null or empty SQL returns false without
	 * writing anything.
	 */
	public static boolean GenerateXMLFileWithArgs(OutputStream writer,String strSQL, String strUploadTableName, String[] args, Context mContext) throws Exception
	{
		boolean GenerateSuccessful = false;
		DataProvider dp = GlobalInfo.getGlobalInfo().getDataProvider();
		if (strSQL != null && strSQL.length() > 0)
		{
			Cursor dataReader = null;
			try{
				dataReader = dp.query(strSQL, args);
				GenerateSuccessful = buildContentWithDataReader(writer,
						strSQL, strUploadTableName,
						dataReader);
			}catch (Exception ex)
			{
				// The original exception type is lost; only its message survives behind the
				// "GenerateXMLFile:" prefix.
				throw new Exception("GenerateXMLFile:" + ex.getMessage());
			}finally{
				// Closed even when building the output fails, so the cursor never outlives the
				// call.
				if(dataReader != null)
					dataReader.close();
			}
		}
		return GenerateSuccessful;
	}
	public static boolean GenerateXMLFile(OutputStream writer,String strSQL,String strUploadTableName) throws Exception
	{
		boolean GenerateSuccessful = false;
		DataProvider dp = GlobalInfo.getGlobalInfo().getDataProvider();
		if (strSQL != null && strSQL.length() > 0)
		{
			Cursor dataReader = null;
			try{
				dataReader = dp.query(strSQL);
				GenerateSuccessful = buildContentWithDataReader(writer,
						strSQL, strUploadTableName,
						dataReader);
			}catch (Exception ex)
			{
				throw new Exception("GenerateXMLFile:" + ex.getMessage());
			}finally{
				if(dataReader != null)
					dataReader.close();
			}
		}
		return GenerateSuccessful;
	}
	private static boolean buildContentWithDataReader(OutputStream writer,
			String strSQL, String strUploadTableName, Cursor dataReader)
			throws IOException {
		boolean GenerateSuccessful = false;
		// With no rows, nothing at all is written, not even the table tag, and false is returned.
		if (dataReader != null && dataReader.moveToNext()) {
			GenerateSuccessful = true;
			writer.write("<t n=\"".getBytes());
			writer.write(strUploadTableName.getBytes());
			writer.write("\">".getBytes());
			do {
				writer.write("<r>".getBytes());
				StringBuilder sbRow = new StringBuilder();

				// Output example: a row ("a|b", null, "x&y") builds "a;b||x&y|", the last pipe is
				// cut, and escaping gives "a;b||x&amp;y"; a '|' inside a value becomes ';' so it
				// cannot be mistaken for a separator.
				int intCount = dataReader.getColumnCount();
				for (int i = 0; i < intCount; i++) {
					if (!dataReader.isNull(i))// 判断其值是否为NULL
					{
						sbRow.append(dataReader.getString(i).replace('|', ';'));
					}
					sbRow.append("|");
				}
				// Escaping runs after the join, so only & and < are escaped; the bytes use the
				// platform default charset.
				writer.write(sbRow.toString().substring(0, sbRow.length() - 1)
						.replace("&", "&amp;").replace("<", "&lt;").getBytes());
				writer.write("</r>".getBytes());
				String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
				LogUtil.writeLog(" [SynchLogicManager]   " + strSQL + 
						"    一行数据获取完成:" + sbRow.toString()+ " 时间:" + time,
						GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
			} while (dataReader.moveToNext());
			writer.write("</t>".getBytes());
			return GenerateSuccessful;
		}else{
			String time = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			LogUtil.writeLog(" [SynchLogicManager]  此sql查询出来数据为空:" + 
					strSQL + 
					" row data len:" +  ((ByteArrayOutputStream)writer).toByteArray().length +
					" 查询出来为空的sql时间:" + time,
					GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
		}
		return GenerateSuccessful;
	}

	/**
	 * 解析返回的数据
	 * @param content   数据内容
	 * @param isInit    是否为初始化,不是初始化则为数据下载
	 */
	public static void ProcessData(String content, SyncInstance instance, boolean isInit)
	throws Exception
	{
		try
		{
			String str;
			int StartIndex = 0;
			while(true){
				// Each table block ends at "</t>"; text after the last such tag is ignored.
				int EndIndex = content.indexOf("</t>", StartIndex);
				if(EndIndex ==-1)
					break;
				
				Date begin = Calendar.getInstance().getTime();
				Log.d("Synch", "Start Process Data Begin:" + begin.getTime());
				
				// The block keeps its "</t>" (4 characters), and StartIndex moves past it to the
				// next block.
				str = content.substring(StartIndex, EndIndex + 4);
				StartIndex = EndIndex + 4;
				String TableDefine = str.substring(0, str.indexOf(">") + 1);
				//解析出表头标签，以'"'为分隔符
				String[] strs = TableDefine.split("\"");
				
				// Splitting the header on '"' puts the quoted values at odd indexes: [1] table
				// name, [3] comma-separated field list, [5] timestamp, so each header needs at
				// least three quoted values.
				String tableName = strs[1];
				SQLiteCursor reader = null;
				//判断表是否存在
				try{
					// Case-insensitive lookup in sqlite_master, so the server's table name may
					// differ in case from the local one.
					reader = GlobalInfo.getGlobalInfo().getDataProvider().getCursor("sqlite_master",new String[]{"name"},"type='table' and lower(NAME)=lower(?) ",new String[]{tableName},null,null,null);
					if(!reader.moveToNext()){
						throw new Exception(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getString(R.string.ERR_1_TABLE_NOT_EXIST).replace("{0}", tableName));
					}
				}finally{
					if (reader != null) reader.close();
				}
				String[] FieldList = strs[3].split(",");
				String TimeStamp = strs[5];
				//去掉表头
				str = str.substring(str.indexOf('>') + 1).replace("</t>", "");
				//去掉最后的换行符
				if(str.endsWith("\n"))
				{
					str = str.substring(0, str.length() - 1);
				}
				// An empty block skips the rest of the loop body, so that table's TIMEStamp and
				// Transferred are not updated.
				if(str.length()<=0)
					continue;
				
				Date d1 = Calendar.getInstance().getTime();
				List<Integer> keyindexs = new ArrayList<Integer>();
					
				// This cursor spans the whole table but is used only for its column names.
				reader= GlobalInfo.getGlobalInfo().getDataProvider().getCursor(tableName,null,null,null,null,null,null);

				//取得此表的业务主键   如SKUID -> 表名
				String[] keyNames = getTableKeys(tableName).split(";");
				//生成关键字判断条件
				String selection = "";
				for(String key:keyNames){
					selection += key + "=? and ";
				}
				// Drops the trailing "and ": keys "SKUID;STOREID" give "SKUID=? and STOREID=? ".
				selection = selection.substring(0, selection.length() - 4);
				int i=0;
				
				String[] localColumns = reader.getColumnNames();
				// Every incoming field must exist locally, compared case-insensitively, or the
				// whole parse fails; keyindexs collects the key fields' positions in FieldList
				// order.
				for(String column:FieldList)
				{
					boolean exist = false;
					for(String val:localColumns){
						if(val.equalsIgnoreCase(column)){
							exist = true;
							break;
						}
					}
					for(String key:keyNames){
						if(column.equalsIgnoreCase(key)){
							keyindexs.add(Integer.valueOf(i));
						}
					}
					if(!exist)
					{
						throw new Exception("表'" + tableName + "'不存在字段'" + column + "'");
					}
					i++;
				}
				int RowEnd = 0;
				SQLiteCursor cursor = null;
				ContentValues contentvalues = new ContentValues();
				int count = 0;
				Log.v("ProcessData", tableName);
				// Each row runs from the '>' after the next '<' up to the following "</r>"; the
				// loop ends when no '<' remains.
				while (true){
					int RowStart = str.indexOf('<', RowEnd);
					if(RowStart==-1) break;
					count++;
					RowStart++;
					RowStart = str.indexOf('>', RowStart)+1;
					RowEnd = str.indexOf("</r>", RowStart);
					RowEnd = RowEnd + "</r>".length();
					String rowStr = str.substring(RowStart, RowEnd-"</r>".length());
					String[] Values = StringUtil.split(rowStr,"|");
					String[] objes = new String[keyindexs.size()];
					for (int l = 0; l < keyindexs.size(); l++)
					{
						// Key values are unescaped for &gt; and &lt; only, matching the unescape
						// applied to the stored values below.
						objes[l] = Values[keyindexs.get(l)].replace("&gt;", ">").replace("&lt;", "<");	
					}
					
					if (Values.length > 25)
					{
						System.out.println(Values);
					}
					contentvalues.clear();
					for (int v = 0; v < Values.length; v++) {
						// Value v is stored under field v, so a row with more values than header
						// fields throws ArrayIndexOutOfBoundsException.
						contentvalues.put(FieldList[v], Values[v]
										.replace("&gt;", ">").replace("&lt;", "<"));
					}
					
					if(isInit)
					{
						// Initial load inserts blindly, with no existence check against the
						// business keys.
						GlobalInfo.getGlobalInfo().getDataProvider().insert(tableName,null,contentvalues);
					}else{
						// 复用同一个游标，按业务主键判断记录是否已存在
						if(cursor == null)
							cursor = GlobalInfo.getGlobalInfo().getDataProvider().getCursor(tableName,null,selection,objes, null, null, null);
						else {
							// One cursor is reused for every row by swapping its selection
							// arguments and requerying, instead of opening a cursor per row.
							cursor.setSelectionArguments(objes);
							cursor.requery();						
						}
						if(cursor.moveToNext())
						{
							// An existing match is updated by the business keys; otherwise the row
							// is inserted.
							GlobalInfo.getGlobalInfo().getDataProvider().update(tableName, contentvalues, selection, objes);					
						}
						else{
							GlobalInfo.getGlobalInfo().getDataProvider().insert(tableName,null,contentvalues);
						}
					}
					for(int k =0; k <Values.length; k++)	
					{
						Values[k] = null;
					}
				}

				reader.close();
				if (cursor != null) cursor.close();
				ContentValues values = new ContentValues();
				values.put("TIMEStamp", TimeStamp);
				values.put("Transferred", 1);
				// Records the block's timestamp and marks the table transferred once all its rows
				// are applied, through the DataProvider obtained for the root context.
				GlobalInfo.getGlobalInfo().getDataProvider(GlobalInfo.getGlobalInfo().getROOT_CONTEXT()).update("ml_pdadownloadlogic", values, "tablename=?", new String[]{tableName});
				instance.updateMessage(GlobalInfo.getGlobalInfo().getROOT_CONTEXT().getString(R.string.GENERAL_PROCESS) + " " + tableName);
			}
		}catch(SQLiteException ex)
		{
			ex.printStackTrace();
			throw ex;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			// All other failures, including the missing-table and missing-field errors, are
			// rethrown with a parse-error prefix and only the original message.
			throw new Exception("解析数据异常："+ex.getMessage());
		}
	}
	
	private static String getTableKeys(String tableName) 
	{
		String key = null;
		Cursor cursor = null;
		try{
			// Returns the Keys column of the first matching row, or null when the table has no
			// logic row.
			cursor = GlobalInfo.getGlobalInfo().getDataProvider().query("SELECT Keys from ML_PDADownloadLogic where TableName=?", new String[]{tableName});
			if(cursor.moveToNext())
			{
				key = cursor.getString(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return key;
	}
	
	/**
	 * 此方法用户上传完成后，更新各表Dirty状态
	 * @param sql 语句为update tableName set dirty = status
	 * @param context 用户在子线程中操作，所以此方法必须要求传入创建DataProvide的环境，否则会抛出异常
	 */
	public static void updateDirtyStatusWithSql(String sql, Context context) {
		// Obtains the DataProvider for the given context and runs the statement as given, logging
		// it first.
		DataProvider dp = GlobalInfo.getGlobalInfo().getDataProvider(context);
		String time = DateUtil.getFormatTime("yyyy-MM-dd hh:mm:ss");
		LogUtil.writeLog(" [SynchLogicManager]  更新Dirty状态1:" + sql + " 执行时间:" + time,
				GlobalInfo.getGlobalInfo().LOG_FILE_NAME);
		dp.execute(sql);
	}
}
