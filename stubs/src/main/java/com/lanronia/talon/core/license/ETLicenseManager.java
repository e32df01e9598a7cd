/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.license). */
package com.lanronia.talon.core.license;

import com.lanronia.dbconnection.EnumServerType;

public final class ETLicenseManager {
    private ETLicenseManager() {}

    /** The stand-in holds no licence: transformations are refused for every server type. */
    public static boolean isTransformationLicensed(EnumServerType serverType) {
        return false;
    }
}
