/*
 * Holds one customer visit's order: the product grid, totals, dates and promotion sub-orders, and
 * turns it into positional Object arrays for order header, order line and CPR check rows.
 * getOrderHeaderArgs regenerates orderNumber, and getOneOrderLine copies that field into every
 * line, so the header must be built before the lines for them to share one number.
 * getOrderLineArgs asks each Product to count its positive quantities, which also sets
 * Product.uomCode, and then emits one 8-column line per positive quantity. initOrderNo loads the
 * trailing number of today's highest stored ORDER_NO into a counter shared by all instances.
 */
package selbeRex.mobile.android.model;

import android.database.sqlite.SQLiteCursor;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.apis.util.StringUtil;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.db.DBHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

 public class CallOrder implements Serializable {
	 
	private static final long serialVersionUID = -7020619477594468968L;
	//订单类型add_order:0 | normal_order:0| present_order:1
	public static final int ADD_ORDER_TYPE = 0;
	public static final int NORMAL_ORDER_TYPE = 0;
	public static final int PRESENT_ORDER_TYPE = 1;
	//订单状态 normal:3
	public static final int NORMALORDER_STATUS = 3;
	/**
	 * Must be set before getPdtCardFace, getOrderHeaderArgs or getCprLineArgs, which read its
	 * fields without a null check.
	 */
	public Customer customer;
	
	/**
	 * Server time captured at construction; the order header and every promotion header reuse this
	 * same value.
	 */
	private String orderDate;
	public String deliveryDate = null;
	public String remark;
	/**
	 * Once true, hasOrder reports false whatever the products hold.
	 */
	private boolean collectedFlag = false;
    public HashMap<String, PromotionOrder> promotionOrderMap = new HashMap<String, PromotionOrder>();//key:促销SKU值
    
	public long totalQuantity;
	public float totalAmount;
	public String  orderNumber;
	public Product[] products;
	/**
	 * Static, so one value is shared by every CallOrder; initOrderNo resets and reloads it.
	 */
	private static int mOrderNo = 0; //订单行号(order line number)
	
	/**
	 * 构造方法 
	 * @param orderNo
	 * @param pdts
	 */
	
	public CallOrder(String orderNo, Product[] pdts){
		orderNumber = orderNo;
		orderDate = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
		products = pdts;
	}
	
    public boolean isCollectedFlag() {
		return collectedFlag;
	}
     /**
      * True only when not yet collected and at least one product has a positive case, gift-case or
      * gift-bottle quantity; this relies on getOrderProduct returning null rather than an empty
      * array when none do.
      */
     public boolean hasOrder(){
     	Product[] prods = getOrderProduct();
     	return !collectedFlag && prods != null && prods.length > 0;
     }

	public void setCollectedFlag(boolean collectedFlag) {
		this.collectedFlag = collectedFlag;
	}
	
	/**
	 * Maps product name to [orderCase, orderGiftCase] for every product with either string
	 * non-empty, so a "0" still counts here, unlike in getOrderProduct. Products sharing a name
	 * overwrite each other's entry, and products must not be null.
	 */
	public HashMap<String, ArrayList<String>> getOrderData(){
		
		HashMap<String, ArrayList<String>> productInput = new HashMap<String, ArrayList<String>>();
		for(Product prd:products){
		      boolean orderCaseFlag = prd.orderCase!=null && prd.orderCase.length()>0;
              boolean giftOrderCaseFlag = prd.orderGiftCase!=null && prd.orderGiftCase.length()>0;
             
             if(orderCaseFlag || giftOrderCaseFlag){
            	 ArrayList<String> singleProd = new ArrayList<String>();
            	 singleProd.add(prd.orderCase);
            	 singleProd.add(prd.orderGiftCase);
            	 productInput.put(prd.name, singleProd);
             }
		}
		
		return productInput;
	}
	
	 /**
	  * Collects products whose cprResult has at least one non-empty value; the break adds each
	  * product at most once. Returns null, not an empty array, when none qualify or products is
	  * null.
	  */
	 public Product[] getCprProduct() {
		 ArrayList<Product> cprProducts = new ArrayList<Product>();
			if (products != null) {
				int len = products.length;
				for (Product prd : products) {
					HashMap<String, String> cprResult = prd.cprResult;
					if (cprResult != null && cprResult.size() > 0) {
					    Collection<String> values = cprResult.values();
						for(String res:values){
							if(res!=null && res.length()>0){
								cprProducts.add(prd);
								break;
							}
						}
						
					}
					
				}
			}

			Product[] products = null;
			if (cprProducts.size() > 0) {
				products = new Product[cprProducts.size()];
				cprProducts.toArray(products);
			}
			return products;

	    }
	/**
	 * 得订单中已订购的产品
	 * @return
	 */
	public Product[] getOrderProduct() {
		// Quantities are parsed with Integer.valueOf, so each non-empty quantity string must be a
		// whole number or NumberFormatException is thrown; "0" and negative values do not count as
		// ordered.
		ArrayList<Product> prods = new ArrayList<Product>();
		if (products != null) {
			int len = products.length;
			for (int i = 0; i < len; i++) {
				Product prod = products[i];
				boolean isOrdered = true;
				boolean orderCaseFlag = prod.orderCase!=null && prod.orderCase.length()>0
				                       && Integer.valueOf(prod.orderCase) > 0;
				boolean giftOrderCaseFlag = prod.orderGiftCase!=null && prod.orderGiftCase.length()>0 
				                            && Integer.valueOf(prod.orderGiftCase) > 0;
	            boolean giftOrderBottleFlag = prod.orderGiftPc!=null && prod.orderGiftPc.length()>0 
				                            && Integer.valueOf(prod.orderGiftPc) > 0;
				isOrdered = (orderCaseFlag || giftOrderCaseFlag || giftOrderBottleFlag);				
				if (isOrdered) {
					prods.add(prod);
				}
			}
		}

		// Null instead of an empty array when nothing is ordered; hasOrder depends on this.
		Product[] products = null;
		if (prods.size() > 0) {
			products = new Product[prods.size()];
			prods.toArray(products);
		}
		return products;
	}
	
	
	/**
	 * 获得订单首页图片cardface参数
	 * @return
	 */
	public Object[] getPdtCardFace(){
		
		// Only slot 0 is filled; slots 1 to 3 stay null.
		Object[] obj = new Object[4]; 
		obj[0] = customer.customerID;
		return obj;
	}
	
	/**
	 * 获得订单表头参数
	 * @return
	 */
	public Object[] getOrderHeaderArgs(){
		Object[] orderArgs = new Object[13];
		// Overwrites orderNumber with user name, yyMMddHHmmss time and a random suffix from 0 to
		// 98 without padding, so a suffix of 7 adds one digit and 42 adds two; getOneOrderLine
		// then writes this number into each line.
		orderNumber = GlobalInfo.getGlobalInfo().getCurrentUser().userName + DateUtil.getFormatTime("yyMMddHHmmss") + new Random().nextInt(99);
		orderArgs[0] = orderNumber;
		orderArgs[1] = orderDate;
		orderArgs[2] = deliveryDate;
		orderArgs[3] = customer.customerID;
		// Two decimals, e.g. 12.5 becomes "12.50" and 0.5 becomes "0.50".
		orderArgs[4] = new DecimalFormat("##0.00").format(totalAmount);
		orderArgs[5] = totalQuantity;
		orderArgs[6] = NORMALORDER_STATUS;
		orderArgs[7] = ADD_ORDER_TYPE;
		orderArgs[8] = "N";
		orderArgs[9] = customer.orgID;
		orderArgs[10] = "";
		orderArgs[11] = DBHelper.getChainID(customer.customerID);
		orderArgs[12] = remark;
		return orderArgs;
		
	}
	
	/**
	 * 得到CPR检测行参数
	 * @param prodGrid
	 * @return
	 */
	public ArrayList<Object[]> getCprLineArgs(Product[] prodGrid){
		// Emits one row [customerID, product id, value, 1, CPR key] per CPR entry whose value is
		// non-empty and not "N", so an "UNCHECKED" value still yields a row. Each product's
		// cprResult must be non-null.
		ArrayList<Object[]> lstObj = new ArrayList<Object[]>();
		for(Product prd:prodGrid){
			HashMap<String, Object> cprResult = prd.cprResult;
			Set<String> keys = cprResult.keySet();
			for(String k:keys){
				
			     Object v = cprResult.get(k);
			     if(v!=null && v.toString().length()>0 && !"N".equals(v)){
			    	 Object[] obj = new Object[]{customer.customerID,prd._id,v,1,k};
				     lstObj.add(obj);
			     }
		     }	
		}
		return lstObj;
		
	}
	
	/**
	 * 得到订单行参数
	 * @param prodGrid
	 * @return
	 */
	public Object[][] getOrderLineArgs(Product prodGrid) {
		Object[][] orderArgs = null;
		// countOrderLineNum also sets prodGrid.uomCode: to the single line type when exactly one
		// quantity is positive, to null when all three are.
		int lineNum = prodGrid.countOrderLineNum();
		if (lineNum > 0) {
			orderArgs = new Object[lineNum][8];
			 
			int i = 0;
			// With two lines uomCode still names the last type counted, so the lineNum == 1 test
			// is what sends two-line products to the branch below.
			if(lineNum == 1 && prodGrid.uomCode!=null){
				orderArgs[i++] = getOneOrderLine(prodGrid, prodGrid.uomCode);
			}else{
				// Rows follow the fixed order case, gift case, gift bottle; i never passes lineNum
				// because each check here matches one line counted above.
				if(prodGrid.hasOrderCase()){
			        orderArgs[i++] = getOneOrderLine(prodGrid,Product.PRODUCT_TYPE_ORCS);
				}
				if(prodGrid.hasOrderGiftCase()){
				   orderArgs[i++] = getOneOrderLine(prodGrid,Product.PRODUCT_TYPE_OPCS);
				}
				if(prodGrid.hasOrderGiftPc()){
				   orderArgs[i++] = getOneOrderLine(prodGrid,Product.PRODUCT_TYPE_OPPC);
				}
			}
		}
		return orderArgs;
	} 
	
	/**
     * 得到一行订单项数据
     * @param prodGrid
     * @param uomCode
     * @return
     */
    private Object[] getOneOrderLine(Product prodGrid,String uomCode){
	        // Columns: order number, product id, UOM, product code, quantity, flag "N", price,
	        // UUID. Only gift-bottle lines get UOM "PC"; the others get "CS".
	        Object[] obj = new Object[8];
	        obj[0] = orderNumber;
	        obj[1] = prodGrid._id;
	        if(uomCode.equals(Product.PRODUCT_TYPE_OPPC)){
				
			   obj[2] = "PC";
				
			}else{
			   obj[2] = "CS";
			}
			obj[3] = prodGrid.code;
			if(Product.PRODUCT_TYPE_ORCS.equals(uomCode)){
				obj[4] = prodGrid.orderCase;
				// A case price below 0.0001 is written as an empty string rather than "0.00"; gift
				// lines always carry price "0".
				if(prodGrid.casePrice < 0.0001){
					obj[6] = "";
				}else{
					obj[6] = new DecimalFormat("##0.00").format(prodGrid.casePrice);
				}
			}else{
				//同理赠送箱数或瓶数
				if(uomCode.equals(Product.PRODUCT_TYPE_OPPC)){
					obj[4] = prodGrid.orderGiftPc;
				}else if(uomCode.equals(Product.PRODUCT_TYPE_OPCS)){
					obj[4] = prodGrid.orderGiftCase;
				}
				obj[6] = "0";
				
			}
			obj[5] = "N";
			obj[7] = StringUtil.getUUID();
			return obj;
	   }
    
 
    
    /**
	 * 订单行号
	 */
	
	public  void initOrderNo(){
		    //将行号设为0，以便重新统计
		 	mOrderNo = 0;
		 	// Start and end of the current day as text, compared against ORDER_DATE.
		 	String dateStart = DateUtil.getFormatTime("yyyy-MM-dd 00:00:00");
		 	String dateEnd = DateUtil.getFormatTime("yyyy-MM-dd 23:59:59") ;
		 	
		 	String orderN = null;
		 	String lineNum = null;
		 	// Returns at most one row: the highest ORDER_NO dated today, by string ordering.
		 	String sql = "SELECT ORDER_NO FROM ORDERHEADER WHERE ORDER_DATE BETWEEN ? AND ? ORDER BY ORDER_NO DESC  limit 0,1";
		 	SQLiteCursor curs = GlobalInfo.getGlobalInfo().getDataProvider().query(sql,new String[]{dateStart,dateEnd});
		 	
	  		if(curs.getCount()>0){
	  			while (curs.moveToNext()) {
	  				orderN = curs.getString(0);
	  				if(orderN == null || orderN.length() == 0){
	  					break;
	  				}
	  				// The last three characters are parsed as the number, e.g. a number ending in
	  				// "017" sets mOrderNo to 17; they must be digits or parseInt throws, and a
	  				// number of three characters or fewer leaves the counter at 0.
	  				int index = orderN.length()-3;
	  				if(index <=0)
	  					break;
	  				lineNum = orderN.substring(index);
	  				System.out.println("orderNo="+orderN+"   lineNum="+lineNum);
	  				mOrderNo = Integer.parseInt(lineNum);
	  			}
	  		}	
	  	curs.close();
	}
	
	/**
	 * One promotion's sub-order; it builds header and line rows in the CallOrder layouts, stamped
	 * with its own orderNumber.
	 */
	public static class PromotionOrder implements Serializable {

		private String orderNumber;
		public String promotionName =  null;
		public String promotionFormId = null;//促销form id
		public String[][] promotionProducts = null;//该促销中包含的形象产品,key=产品ID value=产品名称
		public String[][] giftProducts = null;//该促销中赠送的产品,key=产品ID value=产品名称
		public float totalAmount;
		public int totalQuantity;
		public int promotionSetCount = 0; //赠送产品时，对应产品的促销数量
		public StringBuffer remark = new StringBuffer();
		/**
		 * Static counter shared by all PromotionOrder instances, so promotions created in the same
		 * second still get distinct constructor numbers.
		 */
		private static int num = 0;
		
		public PromotionOrder(){
		     String torderNo = GlobalInfo.getGlobalInfo().getCurrentUser().UserID + DateUtil.getFormatTime("yyMMddHHmmss") ;
		     orderNumber = torderNo + num;
		     num ++; 
		}
		/**
         * 获得促销表头参数
         * @return
         */
        public Object[] getPromotionOrderHeaderArgs(CallOrder callModel){
  		Object[] orderArgs = new Object[15];
  		// Replaces the constructor's number, so lines built after this call carry the header's
  		// number and lines built before it carry the old one.
  		orderNumber = GlobalInfo.getGlobalInfo().getCurrentUser().userName + DateUtil.getFormatTime("yyMMddHHmmss") + new Random().nextInt(99);
  		orderArgs[0] = orderNumber;
  		orderArgs[1] = callModel.orderDate;
  		orderArgs[2] = callModel.deliveryDate;
  		orderArgs[3] = callModel.customer.customerID;
  		orderArgs[4] = new DecimalFormat("##0.00").format(totalAmount);
  		orderArgs[5] = totalQuantity;
  		orderArgs[6] = NORMALORDER_STATUS;
  		orderArgs[7] = ADD_ORDER_TYPE;
  		orderArgs[8] = "N";
  		orderArgs[9] = callModel.customer.orgID;
  		orderArgs[10] = "";
  		orderArgs[11] = DBHelper.getChainID(callModel.customer.customerID);
  		// Slots 0 to 11 match getOrderHeaderArgs; 12 to 14 add the promotion form id, set count
  		// and the remark StringBuffer object itself.
  		orderArgs[12] = promotionFormId;
  		orderArgs[13] = promotionSetCount;
  		orderArgs[14] = remark;
  		return orderArgs;
  		
  	}
        /**
         * Uses indexes 1 to 4 as quantity, product id, product code and price. Returns null for a
         * null, empty or "0" quantity; a null price becomes "0".
         */
        public Object[] getPromotionOrderLine(String[] paramsName) {
    		if(paramsName[1]!=null && !paramsName[1].equals("0") && !paramsName[1].equals("")){
    		    Object[] obj = new Object[8];
                obj[0] = orderNumber;
                obj[1] = paramsName[2];
                obj[2] = "CS";
                obj[3] = paramsName[3];
                obj[4] = paramsName[1];
                obj[5] = "N";
                obj[6] = paramsName[4]== null ? "0" : paramsName[4];
                obj[7]=UUID.randomUUID();
                return obj;
    		}else{
    			return null;
    		}
    	}

    	/**
    	 * Uses indexes 1, 3, 4, 5 and 6 as quantity, product id, product code, price and UOM, so
    	 * paramsName needs at least seven entries; unlike getPromotionOrderLine it returns a row
    	 * even for a zero quantity.
    	 */
    	public Object[] getPresentPromotionOrderLine(String[] paramsName) {
    		Object[] obj = new Object[8];
            obj[0] = orderNumber;
            obj[1] = paramsName[3];
            obj[2] = paramsName[6];
            obj[3] = paramsName[4];
            obj[4] = paramsName[1];
            obj[5] = "N";
            obj[6] = paramsName[5]== null ? "0" : paramsName[5];
            obj[7]=UUID.randomUUID();
            return obj;
    	}

	}
    
}
