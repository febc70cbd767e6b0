// Stand-in for the platform's user store (com.zalnerex.provider): the logged-in user, which a run
// or a test puts there; none until then.
package com.zalnerex.provider.core.db;

import android.content.Context;

import com.zalnerex.provider.core.dto.CPVDUser;

public class CPVDUserData {
    private static volatile CPVDUser sUser;

    public static CPVDUser getUser(Context context) {
        return sUser;
    }

    public static void setUser(CPVDUser user) {
        sUser = user;
    }
}
