/*
 * Groups resource and class names as string constants, each named after its own value. Resources
 * are found at run time by these names, so nothing at compile time ties a constant to a real
 * resource. Changing a value, or renaming a resource file entry without it, shows up only when the
 * lookup runs.
 */
package com.pritatix.sdk.constant;

/**
 * 资源名常量，运行时通过 ResUtil 按名称查找资源；clazz 为反射加载的服务类名
 */
public final class ResId {

    /** 字符串资源名 */
    public static final class string {
        /**
         * Each value must match the string resource's name exactly. lt_ask_pay_try_again_msg and
         * lt_ask_pay_try_again_msg2 are two separate resources; the trailing 2 is part of the
         * name.
         */
        public static final String lt_ask_pay_try_again_msg = "lt_ask_pay_try_again_msg";
        public static final String lt_ask_pay_try_again_msg2 = "lt_ask_pay_try_again_msg2";
        public static final String lt_cancel_text = "lt_cancel_text";
        public static final String lt_confirm_text = "lt_confirm_text";
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_delete_msg = "lt_delete_msg";
        public static final String lt_delete_text = "lt_delete_text";
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_input_activate_msg = "lt_input_activate_msg";
        public static final String lt_login_error_msg = "lt_login_error_msg";
        public static final String lt_login_fail_msg = "lt_login_fail_msg";
        public static final String lt_login_success_msg = "lt_login_success_msg";
        public static final String lt_login_verify_text = "lt_login_verify_text";
        public static final String lt_logout_success_msg = "lt_logout_success_msg";
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_order_fail_msg = "lt_order_fail_msg";
        public static final String lt_pay_fail_msg = "lt_pay_fail_msg";
        public static final String lt_pay_order_text = "lt_pay_order_text";
        public static final String lt_pay_success_msg = "lt_pay_success_msg";
        public static final String lt_product_name = "lt_product_name";
        public static final String lt_quit_success_msg = "lt_quit_success_msg";
        public static final String lt_state_permission_name = "lt_state_permission_name";
        public static final String lt_storage_permission_name = "lt_storage_permission_name";
        public static final String lt_wait_login_msg = "lt_wait_login_msg";
        public static final String lt_wait_no_finish_order_msg = "lt_wait_no_finish_order_msg";
        public static final String lt_wait_order_msg = "lt_wait_order_msg";
        public static final String lt_wait_query_balance_msg = "lt_wait_query_balance_msg";
    }

    /** 控件 id 及样式资源名 */
    public static final class id {
        /**
         * View ids used with findViewById after a lookup by name, so each must exist in the layout
         * being searched, not only somewhere in the app.
         */
        public static final String alertdialog_message = "alertdialog_message";
        public static final String alertdialog_title_text = "alertdialog_title_text";
        public static final String btn_negative = "btn_negative";
        public static final String btn_next = "btn_next";
        public static final String btn_positive = "btn_positive";
        public static final String btn_single = "btn_single";
        public static final String btn_two = "btn_two";
        public static final String grid_view = "grid_view";
        public static final String id_card_number_input_view = "id_card_number_input_view";
        public static final String item_icon = "item_icon";
        public static final String item_name = "item_name";
        public static final String lt_activate_edit = "lt_activate_edit";
        public static final String lt_btn_negative = "lt_btn_negative";
        public static final String lt_btn_positive = "lt_btn_positive";
        public static final String lt_common_close = "lt_common_close";
        /**
         * This one names a style even though it sits among the ids, so it must be looked up as a
         * style resource, not as an id.
         */
        public static final String lt_common_dialog_style = "lt_common_dialog_style";
        public static final String lt_common_submit = "lt_common_submit";
        public static final String radio_btn = "radio_btn";
        public static final String real_name_authority_cancel_button = "real_name_authority_cancel_button";
        public static final String real_name_authority_submit_button = "real_name_authority_submit_button";
        public static final String real_name_input_view = "real_name_input_view";
        public static final String recommend_img = "recommend_img";
    }

    /** 布局资源名 */
    public static final class layout {
        /**
         * Layout names passed to the inflater after lookup; the value is the layout file's name
         * without its extension.
         */
        public static final String custom_scale_dialog = "custom_scale_dialog";
        public static final String image_text = "image_text";
        public static final String lt_activate_dialog = "lt_activate_dialog";
        public static final String lt_layout_real_name_authority = "lt_layout_real_name_authority";
    }

    /** 图片资源名 */
    public static final class mipmap {
        /**
         * Image names looked up in the mipmap resource type.
         */
        public static final String icon_equipment = "icon_equipment";
        public static final String icon_storage = "icon_storage";
    }

    /** 反射加载的服务类，pritatix_service 为本版本未附带的官方完整服务 */
    public static final class clazz {
        /**
         * Fully qualified class names for loading by reflection, so moving or renaming any of
         * these classes means changing the string as well.
         */
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
        public static final String pritatix_service = "com.pritatix.sdk.channel.pritatix.PritatixService";
        public static final String pritatix_service_lite = "com.pritatix.sdk.channel.pritatix.PritatixServiceLite";
    }
}
