/*
 * Holds the lowercase signal names shared by the plugin's getPluginSignals declarations and the
 * code that emits them, so an emitted name always matches a registered one. GDScript connects to
 * these signals using the same strings, so renaming a value breaks existing script connections.
 */
package com.drarania.godot.unikit;

/** Godot signal names emitted by the plugin. */
public final class UnikitSignals {

    /**
     * ad_init_success carries no arguments; ad_init_error carries the error text.
     */
    public static final String SIG_AD_INIT_SUCCESS = "ad_init_success";
    public static final String SIG_AD_INIT_ERROR = "ad_init_error";

    public static final String SIG_PURCHASE_INIT_SUCCESS = "purchase_init_success";
    public static final String SIG_PURCHASE_INIT_FAIL = "purchase_init_fail";
    public static final String SIG_PURCHASE_RESTORED = "purchase_restored";
    /**
     * purchase_success, purchase_fail and both finish-order signals are declared with two String
     * arguments, while the query signals take one.
     */
    public static final String SIG_PURCHASE_SUCCESS = "purchase_success";
    public static final String SIG_PURCHASE_FAIL = "purchase_fail";
    public static final String SIG_PURCHASE_QUERY_SUCCESS = "purchase_query_success";
    public static final String SIG_PURCHASE_QUERY_FAIL = "purchase_query_fail";
    public static final String SIG_PURCHASE_FINISH_ORDER_SUCCESS = "purchase_finish_order_success";
    public static final String SIG_PURCHASE_FINISH_ORDER_FAIL = "purchase_finish_order_fail";

    public static final String SIG_ABTEST_INIT = "abtest_init";
    /**
     * abtest_updated carries the update type name followed by the values as a JSON string.
     */
    public static final String SIG_ABTEST_UPDATED = "abtest_updated";
    public static final String SIG_ABTEST_REMOTE_CONFIG_READY = "abtest_remote_config_ready";
    public static final String SIG_ABTEST_LOCSRV_RESULT = "abtest_locsrv_result";

    public static final String SIG_AF_CALLBACK_SUCCESS = "af_callback_success";
    public static final String SIG_AF_CALLBACK_FAIL = "af_callback_fail";

    public static final String SIG_CMP_COMPLETED = "cmp_completed";

    public static final String SIG_LUID_READY = "luid_ready";
    public static final String SIG_AF_DATA_RESULT = "af_data_result";
    public static final String SIG_DEEP_LINK_DATA_RESULT = "deep_link_data_result";
    public static final String SIG_USERTAG_DATA_UPDATED = "usertag_data_updated";

    public static final String SIG_AD_LOADED = "ad_loaded";
    public static final String SIG_AD_WILL_SHOW = "ad_will_show";
    public static final String SIG_AD_CLOSED = "ad_closed";
    public static final String SIG_AD_REWARDED = "ad_rewarded";
    public static final String SIG_AD_ERROR = "ad_error";
    public static final String SIG_AD_IMPRESSION = "ad_impression";
    public static final String SIG_AD_IS_READY = "ad_is_ready";
    public static final String SIG_AD_IS_VALID = "ad_is_valid";

    public static final String SIG_LTV_RECEIVED = "ltv_received";

    public static final String SIG_PUSH_PERMISSION_RESULT = "push_permission_result";
    public static final String SIG_PUSH_CMD_RECEIVED = "push_cmd_received";

    /**
     * The private constructor keeps this class a constants holder that is never instantiated.
     */
    private UnikitSignals() {
    }
}
