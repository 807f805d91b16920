/*
 * Wraps access to the user-info table from DataBaseHelper in three calls: insert one record,
 * delete every row, and read all rows. Each call fetches the helper through the stored Context,
 * and each one catches any exception and only prints it, so no failure reaches the caller.
 */
package com.zalmenia.buytime_android.db;

import android.content.Context;

import com.zalmenia.buytime_android.model.UserInfo;

import java.util.List;

/**
 * 用户信息dao
 *
 */
public class UserInfoDao {
    private Context mContext;

    public UserInfoDao(Context context) {
        mContext = context;
    }

    /**
     * 添加用户信息
     */
    public void addUserInfo(UserInfo userInfo) {
        try {
            DataBaseHelper.getDataBaseHelper(mContext).getUserInfoDao().create(userInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除用户信息
     */
    public void delAllUserInfo() {
        try {
            // The delete runs through executeRaw. Its result is not read, and any error is only
            // printed.
            DataBaseHelper.getDataBaseHelper(mContext).getUserInfoDao().executeRaw("delete from UserInfo");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 查询用户信息
     */
    public List<UserInfo> queryAllUserInfo() {
        // This stays null when the query throws, so a null return means the read failed and
        // callers must check for it.
        List<UserInfo> userInfos = null;
        try {
            userInfos = DataBaseHelper.getDataBaseHelper(mContext).getUserInfoDao().queryForAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userInfos;
    }
}
