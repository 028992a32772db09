/*
 * Maps API names to numbers by their position in a fixed list, so the order of NAMES is the
 * numbering. Inserting a name anywhere but the end renumbers every name after it.
 */
package com.bravalio.platform.android;

import java.util.Arrays;
import java.util.List;

/**
 * Numbers the platform's API methods: a request carries its number as "mid", and a response code
 * carries it in its high 16 bits.
 */
public class XinydMid {
	private static final List<String> NAMES = Arrays.asList(
			"get_game_package_info", "tp_user_login", "get_user_tp_info", "tp_user_bind",
			"tp_user_unbind", "get_player_info_by_tp_user_id", "get_fb_token", "update_third_token",
			"create_order", "checkout_order", "get_list_of_help_system", "select_server",
			"create_player", "get_user_played_server", "report_notification_receive",
			"report_notification_click", "upload_game_log_file", "record_share_data", "tracking",
			"get_unbind_friends", "should_push_notification");

	/**
	 * The number of an API name, from 1; 0 for a name the platform does not have.
	 */
	public static int mid(String apiName) {
		// indexOf gives -1 for an unknown name, which becomes 0. For example, tp_user_login is at
		// index 1, so its mid is 2.
		return NAMES.indexOf(apiName) + 1;
	}
}
