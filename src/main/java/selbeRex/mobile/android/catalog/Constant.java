/*
 * Static lookup tables for the catalog screens, kept in the nested ConValue class.
 * productCatalogText and productCatalog are parallel: index i pairs a tab label with the activity
 * class CatalogActivity launches for it, so both need the same six entries in the same order.
 */
package selbeRex.mobile.android.catalog;

public class Constant {
	/**
	 * 默认值
	 */
	public static final class ConValue {
		/**
		 * Starts null, like productText, catagroy_code and customer; code must assign these before
		 * reading them.
		 */
		public static int mImageViewArray[] = null;
		//ProductActivity tab index text
		public static String[] productCatalogText =  {"产品目录","产品价格","商圈可售","通路必售","货架陈列","冰箱陈列"};
		public static String[] productText = null;
		//sub intent text of ProductActivity
		public static Class[] productCatalog = 
		{
			ProductActivity.class,
			ProductActivity.class,
			SalesItems.class,
			SalesItems.class,
			MainHold.class,
			MainHold.class
		};
		/**
		 * Holds 16 entries, all ProductGridView; price holds nine entries and customerManager
		 * four.
		 */
		public static Class[] product = 
		{
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class,
			ProductGridView.class
		};
		public static Class[] price = 
		{
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
			PriceManage.class,
		};
		public static Class[] customerManager = 
		{
			SalesItems.class,
			SalesItems.class,
			SalesItems.class,
			SalesItems.class,
		};
		
		//Product catagroy code
		public static int[] catagroy_code = null;
		//CustomerManage tab index text
		public static String[] customerManage =  {"客户业种别","客户名册","地略图","客户资产"};
		//sub intent text of CustomerActivity
		public static Class[] customer = null;
	}
}
