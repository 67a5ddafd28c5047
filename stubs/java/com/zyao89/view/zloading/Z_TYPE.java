/* Replacement for ZLoadingView's Z_TYPE (com.zyao89.view.zloading, not served here): the two animations the app asks for. */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    ELASTIC_BALL, SINGLE_CIRCLE
}
