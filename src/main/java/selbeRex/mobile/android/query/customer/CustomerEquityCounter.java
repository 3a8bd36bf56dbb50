/*
 * Sums fridge quantities into buckets for the model names "1000", "700", "400" and any other name,
 * then encodes the sums as four underscore-separated fields for the choice row in
 * CustomerEquityDetails; isNull reports whether all buckets are zero.
 */
package selbeRex.mobile.android.query.customer;

import android.util.Log;

public class CustomerEquityCounter {

	int type1_counter;

	int type2_counter;

	int type3_counter;

	int type_default_counter;

	String type1 = "1000";
	String type2 = "700";
	String type3 = "400";

	private final static String TAG = "CustomerEquityCounter";
	String counterStr;

	/**
	 * Only the model name picks the bucket, e.g. count("700",..,2) then count("X",..,1) makes
	 * getCounterStr return " _2_ _1".
	 */
	public void count(String typeName,int typeID,int quantity) {
		if(typeName.equals(type1)){
			type1_counter+=quantity;
		}else if (typeName.equals(type2))
			type2_counter+=quantity;
		else if (typeName.equals(type3))
			type3_counter+=quantity;
		else
			type_default_counter+=quantity;
	}

	public String getCounterStr() {
		StringBuilder sb = new StringBuilder();
		// Zero counts are written as a space rather than left empty, so split("_") keeps all four
		// entries even when the trailing counts are zero.
		if (type1_counter > 0)
			sb.append(type1_counter);
		else
			sb.append(" ");
		sb.append("_");
		if (type2_counter > 0)
			sb.append(type2_counter);
		else
			sb.append(" ");
		sb.append("_");
		if (type3_counter > 0)
			sb.append(type3_counter);
		else
			sb.append(" ");
		sb.append("_");

		if (type_default_counter > 0)
			sb.append(type_default_counter);
		else
			sb.append(" ");

		String[] data = sb.toString().split("_");
		Log.v(TAG, "split size="+data.length);
		Log.v(TAG, "counterstr="+sb.toString());
		return sb.toString();
	}

	public boolean isNull() {
		return type1_counter==0 && type2_counter==0 && type3_counter==0 && type_default_counter==0;
	}
}
