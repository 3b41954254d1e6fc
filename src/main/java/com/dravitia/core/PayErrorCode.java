package com.dravitia.core;

/**
 * Pay result codes. Receivers see the ordinal, so keep the order.
 */
public enum PayErrorCode {
    PAY_SUCCESS,
    DEPENDENCE_APP_NOT_INSTALLED,
    INVALID_PARAMS,
    PAY_RESULT_UNKNOWN
}
