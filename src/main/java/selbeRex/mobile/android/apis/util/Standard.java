/*
 * Shared constants: screen and message codes, Y/N and True/False strings, visit-state codes,
 * control and question-type codes, visit screen ids, chart colors, and the relative data folder
 * that DownLoadFileUtil saves into.
 */
package selbeRex.mobile.android.apis.util;

public interface Standard {
    // 系统相关
    public static final int SYSTEM_MAIN = 100; // 主界面
    public static final int SHOW_NOTE = 2;

    public static final String STANDARD_Y = "Y";
    public static final String STANDARD_N = "N";
    public static final String COL = "∷";
    public static final String ROW = "∫";
    /**
     * Visit states are stored as the strings "0", "1" and "2", not as numbers.
     */
    public static final String UNVISITED = "0";
    public static final String VISITED = "1";
    public static final String PENDING_VISIT = "2";

    // / 控件相关
    public static final byte TYPE_LABEL = 8;
    public static final byte TYPE_TABLE_VIEW = 99; // 表格控件类型
    // / 本地项目题目类型相关常量
    public static final byte ANSWER_TYPE_SINGLE = 0;
    public static final byte ANSWER_TYPE_MULTIPLE = 1;
    public static final byte ANSWER_TYPE_TEXT = 2;
    public static final byte ANSWER_TYPE_NUMBER = 3;// 数字型
    public static final byte ANSWER_TYPE_PHOTO = 5;
    // / 服务器项目题目类型相关常量
    public static final byte PROJECT_ANSWERTYPE_TRUEFALSE = 1; // 是非题型
    public static final byte PROJECT_ANSWERTYPE_SINGLE = 2; // 单选题型
    public static final byte PROJECT_ANSWERTYPE_MULTIPLE = 3; // 多选题型
    public static final byte PROJECT_ANSWERTYPE_NUMBER = 4; // 数字题型
    public static final byte PROJECT_ANSWERTYPE_TEXT = 5; // 文字题型
    // / 本地签到、任务、结果集维护相关常量（业务）
    // 拜访业务 状态 相关常量
    public static final int VISIT_MEASURELIST = 1; // 签到界面
    public static final int VISIT_ORDERTABLE = 2; // 订货界面
    public static final int VISIT_KPI = 3; // KPI界面
    public static final int VISIT_COLLECTORDER = 4; // 终端信息录入
    public static final int VISIT_VISITBACK = 5; // 拜访小结
    public static final int VISIT_HISTORYORDER = 6; // 历史订单查询
    public static final int VISIT_CAMERAPREVIEW = 7; // 拍照
    public static final int VISIT_SHOWIMAGE = 8; // 显示图像
    public static final int VISIT_PHOTOTYPE = 9; // 显示类别
    public static final int VISIT_PROMOTIONORDER = 10; // 促销活动
    public static final int VISIT_COMPETMANAGER = 11; // 竞品表现

    // / 本地签到、任务、结果集维护相关常量（基础表结构）
    public static final String CHECKED = "1";
    public static final String UNCHECKED = "0";
    // / 本地拜访用户信息相关常量（基础表结构）
    public static final String VISITLINE_ISPLAN = "isPlan";
    public static final String VISITLINE_CANVISIT = "canVisit";
    public static final String VISITLINE_VISIT_FLAG = "visitFlag";
    // / 有些表格会用到 由各项目维护
    public static final String TABLEVIEW_NOTE_INDEX = "NOTE_INDEX";
    public static final String TABLEVIEW_NOTE_VALUE = "NOTE_VALUE";

    public static final String TRUE = "True";
    public static final String FALSE = "False";

    /**
     * ARGB values, each with full alpha. As an interface field the array reference is final, but
     * its elements can still be reassigned.
     */
    public static int[] COLORS = new int[]{0xFF0DA7E3, 0xFF1A75BC, 0xFF2A3890,
            0xFF00AEEF, 0xFFA0CEFA};

    /**
     * Relative to the storage root. DownLoadFileUtil saves each entry under it and rejects entries
     * that resolve outside it.
     */
    public static final String DATA_PATH = "ksfyp/data/";
}
