/*
 * One row of the visit's product grid: catalogue data, entered order quantities as strings and a
 * map of CPR check results. initCpr fills that map from pending or previous-visit database values;
 * getRowValue lays the name, CPR cells, quantities and price out as display strings;
 * countOrderLineNum decides how many order lines CallOrder writes and sets uomCode as it goes.
 * Quantity strings are parsed on every check, so they must be empty or numeric.
 */
package selbeRex.mobile.android.model;

import android.database.sqlite.SQLiteCursor;

import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class Product implements Serializable {
	public long _id;
	public String code;
	public String name;
	public String categoryCode;
	public String brandCode;
	public String formCode;
	/**产品转换系数**/
	public int uomNum;
	/**订货数量**/
	public String orderCase = "";
	public String orderGiftCase = "";
	public String orderGiftPc = "";
	/**
	 * LinkedHashMap keeps the insertion order from initCpr, which fixes the CPR column order in
	 * getRowValue.
	 */
	public HashMap cprResult = new LinkedHashMap();
	public int newProduct;
	public float casePrice;//goods_master表中的PRICE字段,订单页面直接显示当前记录的值
	public float plainPrice;//当前产品codes表的plain price, 配比例时使用
	//产品类型
	public static final String PRODUCT_TYPE_OPCS = "OPCS";//赠送的箱为O
	public static final String PRODUCT_TYPE_OPPC = "OPPC";//赠送的瓶为P
	public static final String PRODUCT_TYPE_ORCS = "ORCS";//基本订单为R,UOM=CS的行
	public boolean distribution = false; 
    
    //公式模块的UOM相关
	//订单列表基本订单对应的UOM标识
	public static final String UOM_CASE = "CS";
	//订单列表赠送bottle对应的UOM标识
	public static final String UOM_BOTTLE = "PC";
	//灵动陈列扫描条码对应的UOM
	public static final String UOM_CARDFACE = "CF";
	//价格调研对应的UOM标识
	public static final String UOM_PRICE = "PI";
	//汇报实际达成中产品执行情况对应的UOM标识
	public static final String UOM_GOODSAGE = "GA";
	//汇报实际达成中达成行对应的UOM标识
	public static final String UOM_PROMOTION = "PO";
	//公式模块的UOM相关end
	public String uomCode = null;
	public boolean promotionProduct;//是否是促销产品
	public String barCode = "";
	public boolean mustProduct; //产品是否是必备品
	public String sizaId = null;
	public float up;
	public float down;
	
	/**
	 * 构造方法
	 */
	public Product(long _id, String code, String name, String categoryCode,
			String brandCode, String formCode, int uomNum,
			int newProduct, float casePrice,String sizaID,float up,float down) {
		this._id = _id;
		this.code = code;
		this.name = name;
		this.categoryCode = categoryCode;
		this.brandCode = brandCode;
		this.formCode = formCode;
		this.uomNum = uomNum;
		this.newProduct = newProduct;
		this.casePrice = casePrice;
		this.sizaId = sizaID;
		this.up = up;
		this.down = down;
		this.plainPrice = casePrice;
	}

	/**
	 * For each key in finalCprResult, a pending visit reads the pending value; otherwise only keys
	 * in reviewList load the previous visit's value, and if several rows come back the last one
	 * wins. Type 1 keys become "CHECKED" when the value is "Y", else "UNCHECKED", so an empty
	 * value also reads as unchecked.
	 */
	public void initCpr(HashMap<String,Integer> finalCprResult,String customerID,ArrayList<String> reviewList,boolean isPending){
		Set<String> cprKeys = finalCprResult.keySet();
		for(String k:cprKeys){
			int cprType = finalCprResult.get(k);
			String cprValue = "";
			if(isPending){
				cprValue = DBManager.getPendingCprValue(customerID, String.valueOf(_id), k);
			}else{
				if(reviewList.contains(k)){
					SQLiteCursor curs = DBManager.getLastTimeCprValue(customerID, String.valueOf(_id), k);
					while(curs.moveToNext()){
						cprValue = curs.getString(0);
					}
					curs.close();
				}
			}
			
			if(cprType == 1){
				if("Y".equals(cprValue))
					cprValue = "CHECKED";
				else
					cprValue = "UNCHECKED";
			}
			
			
			cprResult.put(k, cprValue);
		}
	}
	
	/**
	 * 统计有订货量的行数目
	 * @return
	 */
	public int countOrderLineNum(){
		// Counts positive quantities. uomCode ends as the last type counted, e.g. gift case plus
		// gift bottle gives 2 with OPPC; it becomes null when all three count and keeps its
		// previous value when none do.
		int lineNum = 0;
		if(hasOrderCase()){
		     lineNum ++;
		     uomCode = PRODUCT_TYPE_ORCS;
		}if(hasOrderGiftCase()){
		     lineNum ++;
		     uomCode = PRODUCT_TYPE_OPCS;
		}if(hasOrderGiftPc()){
		     lineNum ++;
		     uomCode = PRODUCT_TYPE_OPPC;
		}
		
		if(lineNum >2){
			uomCode = null;
		}
		return lineNum;
	}
	
	/**
	 * Parsed as float, so "0" or "-1" gives false and non-numeric text throws
	 * NumberFormatException.
	 */
	public boolean hasOrderCase(){
		   return orderCase!=null && orderCase.length()>0 
		                 && Float.parseFloat(orderCase)>0;
	}
	public boolean hasOrderGiftCase(){
		return orderGiftCase!=null && orderGiftCase.length()>0 
		                 && Float.parseFloat(orderGiftCase)>0;
	}
	public boolean hasOrderGiftPc(){
		  return orderGiftPc!=null && orderGiftPc.length()>0 
		                 && Float.parseFloat(orderGiftPc)>0;
	}

	public String[] getRowValue(boolean isCPRDone,boolean hasOrder,boolean hasGift,boolean hasPice,HashMap<String,Integer> finalCprResult,boolean hasBottle){
		// CPR columns are counted only when their cells are added. E.g. 3 CPR keys with only
		// hasOrder gives length 5 with CPR cells and 2 without.
		int len = (isCPRDone && finalCprResult != null ? cprResult.size() : 0)+1;
		if(hasOrder)len++;
		if(hasGift)len++;
		if(hasBottle)len++;
		if(hasPice)len++;
		
		String[] prodVal = new String[len];
		
		ArrayList<String> row = new ArrayList<String>();
		row.add(name);
		
		if(isCPRDone){
		    if(finalCprResult!=null){
				Set<String> cprKeys = cprResult.keySet();
				for(String cprName:cprKeys){
					// "Y" shows as CHECKED; type 9 keys show the gift drawable id as text when the
					// current visit lists this product as a promotion, which also sets
					// promotionProduct; other keys show the stored value. Every key of cprResult
					// must exist in finalCprResult, since intValue is called on its entry.
					if("Y".equals(cprResult.get(cprName))){
						row.add("CHECKED");
					}else{
						// 类型9为促销产品列
						if(9 == finalCprResult.get(cprName).intValue()){
							if(CallProcessControl.callProcessModel != null && CallProcessControl.callProcessModel.promotionProduct!=null 
									    && CallProcessControl.callProcessModel.promotionProduct.containsKey(_id)){
								row.add( R.drawable.gift+"");
								promotionProduct = true;
							}else{
								row.add("");
							}
						}else{
							row.add((String)cprResult.get(cprName));
						}
					}
				}
		    }
		}
		
		// Cells follow in this order: order cases, gift cases, gift bottles, then casePrice as
		// Java float text, e.g. 12.5 gives "12.5".
		if(hasOrder){
			row.add(orderCase);
		}
		if(hasGift)
			row.add(orderGiftCase);
		if(hasBottle){
			row.add(orderGiftPc);
		}
		if(hasPice){
			row.add(casePrice+"");
		}
		row.toArray(prodVal);
		return prodVal;
	}
	

	/**
	 * Returns [id, order cases, gift cases]; the gift bottle quantity is not included.
	 */
	public Object[] getPendingOrder(){
		return new Object[]{_id,orderCase,orderGiftCase};
	}
}
