package com.evsavio.android;

public final class R {
	
	public static final class anim {
		public static final int pc_decrement_tokens = 2130968576;
	}
	
	public static final class attr {
	}
	
	public static final class color {
		public static final int pc_installer_permission_prompt_dark_divider_color = 2131165189;
		public static final int pc_installer_permission_prompt_dark_text_color = 2131165187;
		public static final int pc_installer_permission_prompt_default_text_color = 2131165185;
		public static final int pc_installer_permission_prompt_light_divider_color = 2131165188;
		public static final int pc_installer_permission_prompt_light_text_color = 2131165186;
		public static final int pc_installer_permission_prompt_list_marker_color = 2131165184;
	}
	
	public static final class dimen {
		public static final int pc_installer_permission_prompt_half_text_size = 2131230721;
		public static final int pc_installer_permission_prompt_small_text_size = 2131230722;
		public static final int pc_installer_permission_prompt_text_size = 2131230720;
	}
	
	public static final class drawable {
		public static final int pc_added_tokens_container = 2130837504;
		public static final int pc_gifted_tokens_container = 2130837505;
		public static final int pc_installer_permission_list_item_marker = 2130837506;
		public static final int pc_installer_permission_prompt_gradient = 2130837507;
		public static final int pc_installer_permission_prompt_icon = 2130837508;
		public static final int pc_out_of_tokens_animation = 2130837509;
		public static final int pc_out_of_tokens_container0 = 2130837510;
		public static final int pc_out_of_tokens_container1 = 2130837511;
		public static final int pc_tokens_added_animation = 2130837512;
		public static final int pc_tokens_container = 2130837513;
		public static final int pc_transparent_container = 2130837514;
		public static final int pc_unlocked_game = 2130837515;
	}
	
	public static final class id {
		public static final int pcBank = 2131361792;
		public static final int pcGiftedTokenCountText = 2131361793;
		public static final int pcTokenCountText = 2131361794;
		public static final int pc_installer_permission_list_header = 2131361809;
		public static final int pc_installer_permission_list_item_container = 2131361795;
		public static final int pc_installer_permission_list_item_label = 2131361797;
		public static final int pc_installer_permission_list_item_marker = 2131361796;
		public static final int pc_installer_permission_list_item_permissions_list = 2131361798;
		public static final int pc_installer_permission_prompt_cancel_button = 2131361807;
		public static final int pc_installer_permission_prompt_container = 2131361799;
		public static final int pc_installer_permission_prompt_footer = 2131361806;
		public static final int pc_installer_permission_prompt_footer_divider = 2131361805;
		public static final int pc_installer_permission_prompt_header = 2131361800;
		public static final int pc_installer_permission_prompt_header_divider = 2131361802;
		public static final int pc_installer_permission_prompt_icon = 2131361801;
		public static final int pc_installer_permission_prompt_install_button = 2131361808;
		public static final int pc_installer_permission_prompt_intro_text = 2131361803;
		public static final int pc_installer_permission_prompt_permission_list = 2131361804;
	}
	
	public static final class layout {
		public static final int pc_bank = 2130903040;
		public static final int pc_gifted_token_counter = 2130903041;
		public static final int pc_installer_permission_list_item = 2130903042;
		public static final int pc_installer_permission_prompt = 2130903043;
		public static final int pc_installer_permission_prompt_permission_list_header = 2130903044;
		public static final int pc_token_counter = 2130903045;
	}
	
	public static final class raw {
		public static final int settings = 2131034112;
	}
	
	public static final class string {
		public static final int pc_bank_insufficient_tokens_dialog_message = 2131099651;
		public static final int pc_bank_loading_dialog_message = 2131099652;
		public static final int pc_bank_network_error_dialog_message = 2131099650;
		public static final int pc_image = 2131099649;
		public static final int pc_installer_error_loading_accounts_dialog_cancel_button = 2131099659;
		public static final int pc_installer_error_loading_accounts_dialog_message = 2131099657;
		public static final int pc_installer_error_loading_accounts_dialog_retry_button = 2131099658;
		public static final int pc_installer_error_loading_accounts_dialog_title = 2131099656;
		public static final int pc_installer_error_retrieving_auth_token_dialog_cancel_button = 2131099666;
		public static final int pc_installer_error_retrieving_auth_token_dialog_message = 2131099664;
		public static final int pc_installer_error_retrieving_auth_token_dialog_retry_button = 2131099665;
		public static final int pc_installer_error_retrieving_auth_token_dialog_title = 2131099663;
		public static final int pc_installer_error_retrieving_permissions_dialog_cancel_button = 2131099670;
		public static final int pc_installer_error_retrieving_permissions_dialog_message = 2131099668;
		public static final int pc_installer_error_retrieving_permissions_dialog_retry_button = 2131099669;
		public static final int pc_installer_error_retrieving_permissions_dialog_title = 2131099667;
		public static final int pc_installer_error_signing_in_dialog_cancel_button = 2131099674;
		public static final int pc_installer_error_signing_in_dialog_message = 2131099672;
		public static final int pc_installer_error_signing_in_dialog_retry_button = 2131099673;
		public static final int pc_installer_error_signing_in_dialog_title = 2131099671;
		public static final int pc_installer_incompatible_device_dialog_cancel_button = 2131099684;
		public static final int pc_installer_incompatible_device_dialog_message = 2131099682;
		public static final int pc_installer_incompatible_device_dialog_ok_button = 2131099685;
		public static final int pc_installer_incompatible_device_dialog_select_alternate_device_button = 2131099683;
		public static final int pc_installer_incompatible_device_dialog_title = 2131099681;
		public static final int pc_installer_install_error_dialog_cancel_button = 2131099689;
		public static final int pc_installer_install_error_dialog_message = 2131099687;
		public static final int pc_installer_install_error_dialog_retry_button = 2131099688;
		public static final int pc_installer_install_error_dialog_title = 2131099686;
		public static final int pc_installer_no_accounts_dialog_message = 2131099654;
		public static final int pc_installer_no_accounts_dialog_ok_button = 2131099655;
		public static final int pc_installer_no_accounts_dialog_title = 2131099653;
		public static final int pc_installer_no_devices_dialog_cancel_button = 2131099679;
		public static final int pc_installer_no_devices_dialog_message = 2131099676;
		public static final int pc_installer_no_devices_dialog_ok_button = 2131099677;
		public static final int pc_installer_no_devices_dialog_select_another_account_button = 2131099678;
		public static final int pc_installer_no_devices_dialog_title = 2131099675;
		public static final int pc_installer_permission_list_item_marker_description = 2131099702;
		public static final int pc_installer_permission_list_uncategorized_permission_group_label = 2131099703;
		public static final int pc_installer_progress_dialog_checking_install_permitted_message = 2131099693;
		public static final int pc_installer_progress_dialog_initiating_install_message = 2131099694;
		public static final int pc_installer_progress_dialog_installing_message = 2131099695;
		public static final int pc_installer_progress_dialog_loading_account_information_message = 2131099690;
		public static final int pc_installer_progress_dialog_retrieving_app_info_message = 2131099691;
		public static final int pc_installer_progress_dialog_signing_in_message = 2131099692;
		public static final int pc_installer_permission_prompt_cancel_button = 2131099700;
		public static final int pc_installer_permission_prompt_icon_description = 2131099696;
		public static final int pc_installer_permission_prompt_install_button = 2131099701;
		public static final int pc_installer_permission_prompt_intro_text = 2131099698;
		public static final int pc_installer_permission_prompt_permission_list_header_text = 2131099699;
		public static final int pc_installer_permission_prompt_title = 2131099697;
		public static final int pc_installer_select_account_dialog_message = 2131099661;
		public static final int pc_installer_select_account_dialog_refresh_button = 2131099662;
		public static final int pc_installer_select_account_dialog_title = 2131099660;
		public static final int pc_installer_select_device_dialog_title = 2131099680;
		public static final int pc_purchasing_progress_dialog_connecting_message = 2131099704;
		public static final int pc_token_counter_container = 2131099648;
	}
	
	public static final class style {
		public static final int PCInstallerPermissionPromptButton = 2131296257;
		public static final int PCInstallerPermissionPromptText = 2131296256;
	}
}
