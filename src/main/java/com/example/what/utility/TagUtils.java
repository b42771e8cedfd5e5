/*
 * Holds shared constants for the app: the web service base address, short key strings such as the
 * token, login and user-id names, and several Thai-language text values.
 */
package com.example.what.utility;

public class TagUtils {
    /**
     * The address ends with a slash, so paths appended to it need no leading separator.
     */
    public static final String WEBSERVICEURI = "https://foods-api.example/foods/";
    public static final String TAG_TOKEN = "Token";
    public static final String TAG_TOKENAPP = "TokenApp";
    public static final String TAG_LOGIN = "TagLogin";
    public static final String TAG_LOGIN_NAME = "UserName";
    public static final String TAG_LOGIN_USERTYPE = "UserType";
    public static final String TAG_LOGIN_USERID = "UserID";
    public static final String TAG_LOGIN_FName = "FnameLname";
    /**
     * These Thai values sit among plain ASCII keys, so the file's encoding must keep the Thai
     * characters intact.
     */
    public static final String TAG_MENUUSER = "สวัสดี คุณ";
    public static final String TAG_MENUADMIN = "ยินดีต้อนรับผู้ดูแลระบบ";
    public static final String TAG_WAIT = "กำลังโหลดข้อมูล กรุณารอสักครู่...";
    public static final String TAG_BACKMAINMENU = "เมนูหลัก";
    public static final String TAG_NUM_FOOD = "numfood";
    public static final String TAG_TEXTSYSTEM = "ข้อความจากระบบ";
    public static final String TAG_UNIQUE_ID = "uniqueId";
}
