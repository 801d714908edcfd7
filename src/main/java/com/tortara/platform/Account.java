/*
 * Declares integer codes one to four for account providers; the static Login method takes such a
 * code as its second argument.
 */
package com.tortara.platform;

public class Account {
    public static final String TAG = "Account";
    //账号类型
    public static final int ACCOUNT_TYPE_GOOGLE   = 1;
    public static final int ACCOUNT_TYPE_FACEBOOK = 2;
    public static final int ACCOUNT_TYPE_HUAWEI = 3;
    public static final int ACCOUNT_TYPE_AMAZON = 4;
    public static void Login(int accountI, int acountType,String Token){

    }
}
