package com.velralio.velralio;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int notification_types = 0x7f030000;
    public static final int pref_catalog_titles = 0x7f030001;
    public static final int pref_catalog_values = 0x7f030002;
    public static final int pref_switch_from_titles = 0x7f030003;
    public static final int pref_switch_from_values = 0x7f030004;
    public static final int pref_switch_set_type_titles = 0x7f030005;
    public static final int pref_switch_set_type_values = 0x7f030006;
    public static final int pref_title_interval_list_titles = 0x7f030007;
    public static final int pref_title_interval_list_values = 0x7f030008;
    public static final int report_items = 0x7f030009;
  }

  public static final class color {
    private color() {}

    public static final int backgroundColor = 0x7f06001d;
    public static final int colorAccent = 0x7f060032;
    public static final int colorBlack = 0x7f060033;
    public static final int colorButtonAdd = 0x7f060034;
    public static final int colorPrimary = 0x7f060035;
    public static final int colorPrimaryDark = 0x7f060036;
    public static final int colorSeparator = 0x7f060037;
    public static final int colorWhite = 0x7f060038;
    public static final int commentButton = 0x7f060039;
    public static final int commentGray = 0x7f06003a;
    public static final int greyBG = 0x7f06007e;
    public static final int greySort = 0x7f06007f;
    public static final int markGray = 0x7f060232;
    public static final int setWallpaperColorBG = 0x7f06033c;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f070051;
    public static final int activity_vertical_margin = 0x7f070052;
    public static final int button_padding = 0x7f070056;
    public static final int design_fab_image_size = 0x7f07007d;
    public static final int design_navigation_icon_padding = 0x7f070083;
    public static final int marginAds = 0x7f070269;
    public static final int padding0pd = 0x7f0703e3;
    public static final int padding10pd = 0x7f0703e4;
    public static final int padding16pd = 0x7f0703e5;
    public static final int padding18pd = 0x7f0703e6;
    public static final int padding5pd = 0x7f0703e7;
    public static final int padding7pd = 0x7f0703e8;
    public static final int padding8pd = 0x7f0703e9;
    public static final int padding9pd = 0x7f0703ea;
  }

  public static final class drawable {
    private drawable() {}

    public static final int background_splash = 0x7f08007b;
    public static final int below_shadow = 0x7f08007c;
    public static final int border_buttom = 0x7f08007d;
    public static final int color_lens_menu_icon = 0x7f080087;
    public static final int comment_mark_down = 0x7f080088;
    public static final int comment_mark_up = 0x7f080089;
    public static final int favorite_grey = 0x7f0800a5;
    public static final int favorite_menu_icon = 0x7f0800a6;
    public static final int favorite_red = 0x7f0800a7;
    public static final int ic_delete = 0x7f0800ae;
    public static final int ic_download = 0x7f0800af;
    public static final int ic_menu_facebook = 0x7f0800b4;
    public static final int ic_menu_google = 0x7f0800b5;
    public static final int ic_menu_telegram = 0x7f0800b6;
    public static final int ic_menu_twitter = 0x7f0800b7;
    public static final int ic_notification = 0x7f0800bd;
    public static final int ic_pause = 0x7f0800be;
    public static final int ic_ring = 0x7f0800bf;
    public static final int ic_search_black_24dp = 0x7f0800c1;
    public static final int ic_start = 0x7f0800c2;
    public static final int ic_tune_24dp = 0x7f0800c3;
    public static final int ic_zoom_out_map = 0x7f0800c4;
    public static final int instagram_menu_icon = 0x7f0800c5;
    public static final int mark_down = 0x7f0800d1;
    public static final int mark_down_grey = 0x7f0800d2;
    public static final int mark_down_white = 0x7f0800d3;
    public static final int mark_up = 0x7f0800d4;
    public static final int mark_up_grey = 0x7f0800d5;
    public static final int mark_up_white = 0x7f0800d6;
    public static final int menu_exit = 0x7f0800e1;
    public static final int my_buttom_bg = 0x7f080164;
    public static final int my_buttom_down = 0x7f080165;
    public static final int oval = 0x7f080174;
    public static final int oval_border = 0x7f080175;
    public static final int progress_animation = 0x7f080178;
    public static final int set_fixed = 0x7f080179;
    public static final int set_full = 0x7f08017a;
    public static final int set_save_as = 0x7f08017b;
    public static final int share = 0x7f08017c;
    public static final int signin_menu_icon = 0x7f08017d;
    public static final int stat_download = 0x7f08017e;
    public static final int stat_favorite = 0x7f08017f;
    public static final int vk_menu_icon = 0x7f080184;
  }

  public static final class id {
    private id() {}

    public static final int BottomBanner = 0x7f0a0003;
    public static final int action_autochange_settings = 0x7f0a0033;
    public static final int action_notifications = 0x7f0a0044;
    public static final int action_pause = 0x7f0a0045;
    public static final int action_pref_for_17day = 0x7f0a0046;
    public static final int action_pref_for_alltime = 0x7f0a0047;
    public static final int action_pref_for_month = 0x7f0a0048;
    public static final int action_pref_for_week = 0x7f0a0049;
    public static final int action_pref_six_month = 0x7f0a004a;
    public static final int action_search = 0x7f0a004b;
    public static final int action_set = 0x7f0a004c;
    public static final int action_settings = 0x7f0a004d;
    public static final int action_start = 0x7f0a004e;
    public static final int activity_grid = 0x7f0a0052;
    public static final int adView = 0x7f0a0053;
    public static final int app_bar = 0x7f0a0064;
    public static final int bottom_buttons = 0x7f0a0076;
    public static final int catalog_recyclerView = 0x7f0a0080;
    public static final int collection_recyclerView = 0x7f0a0092;
    public static final int colorPicker = 0x7f0a0093;
    public static final int color_block = 0x7f0a0094;
    public static final int color_buttons = 0x7f0a0095;
    public static final int color_scroll_block = 0x7f0a0097;
    public static final int comment = 0x7f0a009a;
    public static final int commentAuthReqLayout = 0x7f0a009b;
    public static final int commentBlockLayout = 0x7f0a009c;
    public static final int commentLayout = 0x7f0a009d;
    public static final int comment_answer = 0x7f0a009e;
    public static final int comment_form = 0x7f0a009f;
    public static final int comment_mark_block = 0x7f0a00a0;
    public static final int comment_mark_down = 0x7f0a00a1;
    public static final int comment_mark_txt = 0x7f0a00a2;
    public static final int comment_mark_up = 0x7f0a00a3;
    public static final int comment_post = 0x7f0a00a4;
    public static final int comment_text = 0x7f0a00a5;
    public static final int comments = 0x7f0a00a6;
    public static final int comments_block = 0x7f0a00a7;
    public static final int comments_cnt = 0x7f0a00a8;
    public static final int count = 0x7f0a00b1;
    public static final int download_wallpaper = 0x7f0a00dc;
    public static final int downloads = 0x7f0a00dd;
    public static final int drawer_layout = 0x7f0a00e4;
    public static final int email = 0x7f0a00ec;
    public static final int email_sign_in_button = 0x7f0a00ed;
    public static final int empty = 0x7f0a00ef;
    public static final int favorite = 0x7f0a00f9;
    public static final int favorites = 0x7f0a00fa;
    public static final int filter_buttons = 0x7f0a0100;
    public static final int fit_fixed = 0x7f0a0107;
    public static final int friend_linerLayout = 0x7f0a010f;
    public static final int fullImageLoad = 0x7f0a0110;
    public static final int fullImageView = 0x7f0a0111;
    public static final int fullRelativeLayoutView = 0x7f0a0112;
    public static final int grid_linear = 0x7f0a011a;
    public static final int grid_progress_bar = 0x7f0a011b;
    public static final int grid_swiperefresh = 0x7f0a011c;
    public static final int grid_view = 0x7f0a011d;
    public static final int imageFilter = 0x7f0a0130;
    public static final int imageFilterButtons = 0x7f0a0131;
    public static final int imageLoad = 0x7f0a0132;
    public static final int imageView = 0x7f0a0133;
    public static final int imageZoom = 0x7f0a0134;
    public static final int img = 0x7f0a0137;
    public static final int login = 0x7f0a0152;
    public static final int login_form = 0x7f0a0153;
    public static final int login_progress = 0x7f0a0154;
    public static final int markBlock = 0x7f0a0156;
    public static final int markBlockDown = 0x7f0a0157;
    public static final int markBlockUp = 0x7f0a0158;
    public static final int markText = 0x7f0a0159;
    public static final int menu_colors = 0x7f0a0174;
    public static final int menu_downloads = 0x7f0a0175;
    public static final int menu_favorite = 0x7f0a0176;
    public static final int menu_last = 0x7f0a0177;
    public static final int menu_signin = 0x7f0a0178;
    public static final int menu_signout = 0x7f0a0179;
    public static final int menu_user = 0x7f0a017a;
    public static final int name = 0x7f0a019d;
    public static final int nav_facebook = 0x7f0a019f;
    public static final int nav_instagram = 0x7f0a01a0;
    public static final int nav_telegram = 0x7f0a01a1;
    public static final int nav_view = 0x7f0a01a2;
    public static final int nav_vk = 0x7f0a01a3;
    public static final int nested_scroll = 0x7f0a01ab;
    public static final int password = 0x7f0a01ce;
    public static final int progress_bar = 0x7f0a01d9;
    public static final int rate = 0x7f0a01dd;
    public static final int remove = 0x7f0a01e5;
    public static final int resetAll = 0x7f0a01e7;
    public static final int rss_url = 0x7f0a01f4;
    public static final int saveResetButton = 0x7f0a01f5;
    public static final int seekBar = 0x7f0a020a;
    public static final int seekBarA = 0x7f0a020b;
    public static final int send_report = 0x7f0a0211;
    public static final int set_wallpaper = 0x7f0a0212;
    public static final int share = 0x7f0a0213;
    public static final int similar = 0x7f0a0218;
    public static final int similar_block = 0x7f0a0219;
    public static final int size = 0x7f0a021b;
    public static final int stat = 0x7f0a0239;
    public static final int stat_download = 0x7f0a023a;
    public static final int stat_favorite = 0x7f0a023b;
    public static final int tabs = 0x7f0a0247;
    public static final int tags = 0x7f0a0255;
    public static final int toolbar = 0x7f0a026e;
    public static final int uploads = 0x7f0a0280;
    public static final int url = 0x7f0a0281;
    public static final int user_agreement = 0x7f0a0283;
    public static final int user_block = 0x7f0a0284;
    public static final int user_block_avatar = 0x7f0a0285;
    public static final int user_block_date = 0x7f0a0286;
    public static final int user_block_name = 0x7f0a0287;
    public static final int user_copyright = 0x7f0a0288;
    public static final int viewpager = 0x7f0a0295;
    public static final int vote = 0x7f0a0298;
    public static final int vote_down = 0x7f0a0299;
    public static final int vote_up = 0x7f0a029a;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_catalog = 0x7f0d001c;
    public static final int activity_collection = 0x7f0d001d;
    public static final int activity_color = 0x7f0d001e;
    public static final int activity_download = 0x7f0d001f;
    public static final int activity_favorite = 0x7f0d0020;
    public static final int activity_last = 0x7f0d0021;
    public static final int activity_login = 0x7f0d0022;
    public static final int activity_main = 0x7f0d0023;
    public static final int activity_main_top = 0x7f0d0024;
    public static final int activity_search = 0x7f0d0025;
    public static final int activity_set_wallpaper = 0x7f0d0026;
    public static final int activity_sub_catalog = 0x7f0d0027;
    public static final int activity_tag = 0x7f0d0028;
    public static final int activity_user = 0x7f0d0029;
    public static final int activity_wallpaper = 0x7f0d002a;
    public static final int ad_banner = 0x7f0d002b;
    public static final int app_bar_catalog = 0x7f0d002d;
    public static final int app_bar_main = 0x7f0d002e;
    public static final int app_bar_search = 0x7f0d002f;
    public static final int app_bar_user = 0x7f0d0030;
    public static final int catalog = 0x7f0d0033;
    public static final int collection = 0x7f0d0034;
    public static final int collection_mark = 0x7f0d0035;
    public static final int color_item = 0x7f0d0037;
    public static final int comment_form = 0x7f0d003b;
    public static final int comment_item = 0x7f0d003c;
    public static final int comment_mark_block = 0x7f0d003d;
    public static final int download_block = 0x7f0d004e;
    public static final int favorite_img = 0x7f0d0050;
    public static final int favorite_txt = 0x7f0d0051;
    public static final int fragment_about = 0x7f0d0052;
    public static final int fragment_catalog = 0x7f0d0053;
    public static final int fragment_collection = 0x7f0d0054;
    public static final int fragment_friends = 0x7f0d0055;
    public static final int fragment_grid = 0x7f0d0056;
    public static final int fragment_wallpaper = 0x7f0d0057;
    public static final int friend = 0x7f0d0058;
    public static final int grid = 0x7f0d0059;
    public static final int grid_item = 0x7f0d005a;
    public static final int remove_grid_item = 0x7f0d00b8;
    public static final int similar_image = 0x7f0d00bc;
    public static final int stat_block = 0x7f0d00bd;
    public static final int suggest_item = 0x7f0d00be;
    public static final int tag = 0x7f0d00c0;
    public static final int tag_separator = 0x7f0d00c1;
    public static final int user_block = 0x7f0d00c2;
  }

  public static final class menu {
    private menu() {}

    public static final int activity_main_drawer = 0x7f0f0000;
    public static final int catalog = 0x7f0f0001;
    public static final int main = 0x7f0f0002;
    public static final int menu_setwallpaper = 0x7f0f0003;
    public static final int onair = 0x7f0f0004;
    public static final int search = 0x7f0f0005;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f100000;
    public static final int ic_launcher_round = 0x7f100001;
    public static final int logo_bar = 0x7f100002;
    public static final int user_anonim = 0x7f100003;
  }

  public static final class string {
    private string() {}

    public static final int action_settings = 0x7f13001b;
    public static final int action_sign_in = 0x7f13001c;
    public static final int action_sign_in_short = 0x7f13001d;
    public static final int action_sign_out = 0x7f13001e;
    public static final int ad_attribution = 0x7f13001f;
    public static final int app_name = 0x7f130021;
    public static final int autochange_notice_message = 0x7f130023;
    public static final int autochange_notice_off = 0x7f130024;
    public static final int autochange_notice_skip = 0x7f130025;
    public static final int base_url = 0x7f130026;
    public static final int blur = 0x7f130027;
    public static final int brightness = 0x7f13002e;
    public static final int color = 0x7f130033;
    public static final int color_activity_tag = 0x7f130034;
    public static final int com_crashlytics_android_build_id = 0x7f130035;
    public static final int comment_reply = 0x7f130036;
    public static final int comment_write = 0x7f130037;
    public static final int comments_auth = 0x7f130038;
    public static final int comments_block = 0x7f130039;
    public static final int comments_hint_message = 0x7f13003a;
    public static final int comments_wallpaper = 0x7f13003b;
    public static final int contrast = 0x7f13004e;
    public static final int copyright = 0x7f130050;
    public static final int date_format_at = 0x7f130051;
    public static final int date_format_now = 0x7f130052;
    public static final int default_notification_channel_id = 0x7f130058;
    public static final int default_notification_channel_name = 0x7f130059;
    public static final int default_web_client_id = 0x7f13005c;
    public static final int download = 0x7f13005d;
    public static final int download_already = 0x7f13005e;
    public static final int download_complite = 0x7f13005f;
    public static final int download_dialog_message = 0x7f130060;
    public static final int download_error = 0x7f130061;
    public static final int empty = 0x7f130062;
    public static final int error_field_required = 0x7f130064;
    public static final int error_incorrect_password = 0x7f130066;
    public static final int error_invalid_password = 0x7f130067;
    public static final int facebook_app_id = 0x7f13006c;
    public static final int favored_by = 0x7f130070;
    public static final int favorite = 0x7f130071;
    public static final int fb_login_protocol_scheme = 0x7f130072;
    public static final int firebase_database_url = 0x7f130074;
    public static final int fixed = 0x7f130075;
    public static final int fragment_about = 0x7f130076;
    public static final int fragment_about_comments = 0x7f130077;
    public static final int fragment_about_downloads = 0x7f130078;
    public static final int fragment_about_favorites = 0x7f130079;
    public static final int fragment_about_rate = 0x7f13007a;
    public static final int fragment_about_rate_value = 0x7f13007b;
    public static final int fragment_about_rss_url = 0x7f13007c;
    public static final int fragment_about_uploads = 0x7f13007d;
    public static final int fragment_about_url = 0x7f13007e;
    public static final int fragment_best = 0x7f13007f;
    public static final int fragment_category = 0x7f130080;
    public static final int fragment_collection = 0x7f130081;
    public static final int fragment_downloads = 0x7f130082;
    public static final int fragment_favorites = 0x7f130083;
    public static final int fragment_friends = 0x7f130084;
    public static final int fragment_new = 0x7f130085;
    public static final int fragment_random = 0x7f130086;
    public static final int fragment_relevant = 0x7f130087;
    public static final int fragment_votings = 0x7f130088;
    public static final int fragment_wallpapers = 0x7f130089;
    public static final int gcm_defaultSenderId = 0x7f13008a;
    public static final int google_api_key = 0x7f13008b;
    public static final int google_app_id = 0x7f13008c;
    public static final int google_crash_reporting_api_key = 0x7f13008d;
    public static final int google_storage_bucket = 0x7f13008e;
    public static final int google_web_client_id = 0x7f13008f;
    public static final int grayscale = 0x7f130090;
    public static final int menu_agreement = 0x7f1300ba;
    public static final int menu_downloads = 0x7f1300bb;
    public static final int menu_favorite = 0x7f1300bc;
    public static final int menu_last = 0x7f1300bd;
    public static final int menu_signin = 0x7f1300be;
    public static final int menu_subscribe = 0x7f1300bf;
    public static final int navigation_drawer_close = 0x7f13011d;
    public static final int navigation_drawer_open = 0x7f13011e;
    public static final int notification_new_collection = 0x7f13011f;
    public static final int notification_wallpaper = 0x7f130120;
    public static final int oauth_error = 0x7f130124;
    public static final int other = 0x7f13012c;
    public static final int pause = 0x7f130132;
    public static final int pref_auto_switch_on_lock = 0x7f130133;
    public static final int pref_cache = 0x7f130134;
    public static final int pref_catalog_from = 0x7f130135;
    public static final int pref_for_17day = 0x7f130136;
    public static final int pref_for_alltime = 0x7f130137;
    public static final int pref_for_month = 0x7f130138;
    public static final int pref_for_week = 0x7f130139;
    public static final int pref_header_autochange = 0x7f13013a;
    public static final int pref_header_notifications = 0x7f13013b;
    public static final int pref_header_notifications_best_day = 0x7f13013c;
    public static final int pref_header_notifications_best_week = 0x7f13013d;
    public static final int pref_header_notifications_collection = 0x7f13013e;
    public static final int pref_header_notifications_new = 0x7f13013f;
    public static final int pref_six_month = 0x7f130140;
    public static final int pref_title_avto_change = 0x7f130141;
    public static final int pref_title_interval = 0x7f130142;
    public static final int pref_title_switch_from = 0x7f130143;
    public static final int pref_title_switch_set_type = 0x7f130144;
    public static final int pref_version = 0x7f130145;
    public static final int pref_wallpaper_size = 0x7f130146;
    public static final int pref_wifi = 0x7f130147;
    public static final int project_id = 0x7f130148;
    public static final int prompt_email = 0x7f130149;
    public static final int prompt_password = 0x7f13014a;
    public static final int report = 0x7f13014b;
    public static final int report_cancel = 0x7f13014c;
    public static final int report_submit = 0x7f13014d;
    public static final int report_submit_ok = 0x7f13014e;
    public static final int report_title = 0x7f13014f;
    public static final int reset_all = 0x7f130150;
    public static final int search_hint = 0x7f130158;
    public static final int set_as = 0x7f13015d;
    public static final int set_on_lock = 0x7f13015e;
    public static final int set_wal_cancel = 0x7f13015f;
    public static final int set_wal_change = 0x7f130160;
    public static final int set_wal_select = 0x7f130161;
    public static final int set_wallpaper = 0x7f130162;
    public static final int set_wallpaper_button = 0x7f130163;
    public static final int set_wallpaper_dialog = 0x7f130164;
    public static final int set_wallpaper_err = 0x7f130165;
    public static final int set_wallpaper_suss = 0x7f130166;
    public static final int share_text = 0x7f130167;
    public static final int share_title = 0x7f130168;
    public static final int sign_in_registration = 0x7f13016b;
    public static final int similar_wallpaper = 0x7f13016c;
    public static final int star_cancel_improve_app = 0x7f13016d;
    public static final int star_mail_improve_app = 0x7f13016e;
    public static final int star_message = 0x7f13016f;
    public static final int star_message_improve_app = 0x7f130170;
    public static final int star_not_now_button_text = 0x7f130172;
    public static final int star_rate_button_text = 0x7f130173;
    public static final int star_title = 0x7f130174;
    public static final int star_title_improve_app = 0x7f130175;
    public static final int start = 0x7f130176;
    public static final int through_social_networks = 0x7f130179;
    public static final int title_activity_catalog = 0x7f13017a;
    public static final int title_activity_login = 0x7f13017b;
    public static final int title_activity_settings = 0x7f13017c;
    public static final int title_activity_tag = 0x7f13017d;
    public static final int update_error = 0x7f13017e;
    public static final int user_copyright_body = 0x7f13017f;
    public static final int user_copyright_ok = 0x7f130180;
    public static final int user_copyright_title = 0x7f130181;
    public static final int yandexAdd = 0x7f130185;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme = 0x7f14000b;
    public static final int AppTheme_ActionBar_SetWallpaper = 0x7f14000c;
    public static final int AppTheme_AdAttribution = 0x7f14000d;
    public static final int AppTheme_AppBarOverlay = 0x7f14000e;
    public static final int AppTheme_NoActionBar = 0x7f14000f;
    public static final int AppTheme_PopupOverlay = 0x7f140010;
    public static final int SplashTheme = 0x7f1401cf;
  }

  public static final class xml {
    private xml() {}

    public static final int autochange_settings = 0x7f160000;
    public static final int file_paths = 0x7f160001;
    public static final int notification_settings = 0x7f160004;
    public static final int searchable = 0x7f160005;
    public static final int settings = 0x7f160006;
  }
}
