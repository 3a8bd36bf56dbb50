/*
 * Holds the data of an editable table: column headers, an input type per column, rows of cell
 * strings, and a string-to-string map. List arguments are copied into new arrays, while array
 * arguments are kept as the same references, so later edits by the caller show through.
 */
package selbeRex.mobile.android.apis.common.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class TableData {
	
	/**
	 * 表头
	 */
	private String[] head;
	/**
	 * 用户定义的输入结果
	 */
	private int[] inputType;
	
	/**
	 * 表格行的具体内容
	 */
	private RowValue[] rowvalues;
	
	/**
	 * 原值和修改值
	 */
	private HashMap<String, String> mutipleItems;

	public TableData(String[] head) {
		this.head = head;
	}
	
	public TableData(ArrayList<String> head) {
		this.head = new String[head.size()];
		head.toArray(this.head);
	}
	
	public TableData(ArrayList<String> head, RowValue[] rowvalues, int[] inputType) {
		this(head);
		
		setRowvalues(rowvalues);
		setInputType(inputType);
	}

	
	public String[] getHead() {
		return head;
	}

	public void setHead(String[] head) {
		this.head = head;
	}
	
	public int[] getInputType() {
		return inputType;
	}

	public void setInputType(int[] inputType) {
		this.inputType = inputType;
	}
	
	public void setInputType(ArrayList<Integer> inputType) {
		// Each Integer is unboxed into the new array, so elements must be non-null.
		int len = inputType.size();
		this.inputType = new int[len];
		for(int i=0;i<len;i++){
			this.inputType[i] = inputType.get(i);
		}
	}

	public RowValue[] getRowvalues() {
		return rowvalues;
	}

	public void setRowvalues(RowValue[] rowvalues) {
		this.rowvalues = rowvalues;
	}
	
	public void setMutipleItems(HashMap<String, String> mutipleItems) {
		this.mutipleItems = mutipleItems;
	}

	public HashMap<String, String> getMutipleItems() {
		return mutipleItems;
	}
	
	/**
	 * 行表的具体值
	 */
	public static class RowValue{
		/**
		 * 行ID 相当于row id
		 */
		private long rowID;
		
		private String[] values;
		
		private boolean popReason = true;
		
		private boolean checkAvailable = true;
		
		public int uomNum;
		
		public RowValue(long rowID, ArrayList<String> values) {
			super();
			this.rowID = rowID;
			
			this.values = new String[values.size()];
			values.toArray(this.values);
		}
		
		public RowValue(long rowID, String[] values) {
			super();
			this.rowID = rowID;
			this.values = values;
		}
		
		public String[] getValues() {
			return values;
		}

		public long getRowID() {
			return rowID;
		}
		
		/**
		 * Recomputed on each call and the field overwritten: false only when the row has more than
		 * two values and the second is "CHECKED"; {"a","CHECKED","b"} gives false while
		 * {"a","CHECKED"} gives true.
		 */
		public boolean getPopReason(){
			Log.v("getPopReason", "this.values[1] "+(values.length > 1 ? values[1] : null));
			if(values.length>2&&"CHECKED".equals(values[1])){
				popReason = false;
			}
			else{
				popReason = true;
			}
			return popReason;
		}
		
		/**
		 * Recomputed on each call: false only when there are more than two values and the third is
		 * non-empty; values[2] must be non-null when the row is that long.
		 */
		public boolean getCheckAvailable(){
			if(values.length>2&&values[2].length()>0){
				checkAvailable = false;
			}
			else{
				checkAvailable = true;
			}
			return checkAvailable;
		}
	}
}
