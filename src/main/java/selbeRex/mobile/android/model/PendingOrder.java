/*
 * Holds a product id with its case quantity and gift quantity.
 */
package selbeRex.mobile.android.model;

public class PendingOrder {
	private String productID;//产品ID
	public int caseNum;//大箱数量
	public int eachNum;//赠送量
	public PendingOrder(String productID,int caseNum,int eachNum){
		this.productID = productID; 
		this.caseNum = caseNum;
		this.eachNum = eachNum;
	}
}
