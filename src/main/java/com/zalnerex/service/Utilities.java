package com.zalnerex.service;

import com.zalnerex.provider.core.db.CPVDAppPermissionData;

/**
 * What the platform on this device offers.
 */
public class Utilities {
    /**
     * @return whether the platform keeps module permissions for the apps (its second version)
     */
    public static boolean isPlatformSupportV2() {
        return CPVDAppPermissionData.isSupported();
    }
}
