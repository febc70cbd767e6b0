/*
 * Declares two fixed string identifiers as implicitly public static final fields.
 */
package com.xh.common.constants;

public interface ParamConfig {
    String APP_ID = "CA104050";
    String SERVER_TYPE_BUSINESS = "SA104031";
}
