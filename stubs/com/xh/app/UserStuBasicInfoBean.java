// Stand-in for the platform's student info (com.xh.app): initUserInfo takes the logged-in student
// from the platform's user store (CPVDUserData) and keeps their ids; false when nobody with a user
// and a school id is logged in.
package com.xh.app;

import android.content.Context;

import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;

public class UserStuBasicInfoBean {
    private static long sUserId;
    private static long sSchoolId;

    public static boolean initUserInfo(Context context) {
        CPVDUser user = CPVDUserData.getUser(context);
        if (user == null || user.getUserId() <= 0 || user.getSchoolId() <= 0) {
            return false;
        }
        sUserId = user.getUserId();
        sSchoolId = user.getSchoolId();
        return true;
    }

    public static long getUserId() {
        return sUserId;
    }

    public static long getSchoolId() {
        return sSchoolId;
    }
}
