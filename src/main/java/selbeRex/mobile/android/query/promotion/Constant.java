/*
 * Maps tab titles to the activity classes shown under them. LinkedHashMap keeps insertion order,
 * which sets the tab order.
 */
package selbeRex.mobile.android.query.promotion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 促销管理 模块
 *
 */
public class Constant {
	public static final Map<String, Class> modules = new LinkedHashMap<String, Class>();
	static {
		modules.put("单双品促销", SingleProductPromotion.class);
		modules.put("套餐促销", PackagePromotion.class);
	}
}
