package auto.move.to.sd.card.quick.transfer;

public final class R {
  private R() {}

  public static final class anim {
    public static final int appcompany_fade_in = 0x7f01000c;

    public static final int appcompany_fade_out = 0x7f01000d;

    public static final int appcompany_slide_no = 0x7f01000e;

    public static final int appcompany_slide_up = 0x7f01000f;

    private anim() {}
  }

  public static final class color {
    public static final int black = 0x7f050021;

    public static final int black_transparent = 0x7f050022;

    public static final int blue = 0x7f050023;

    public static final int dark_grey = 0x7f050040;

    public static final int grey = 0x7f050071;

    public static final int light_dark_grey = 0x7f050075;

    public static final int native_ad_text_bg = 0x7f05024f;

    public static final int native_ad_txt_border_color = 0x7f050250;

    public static final int native_bg_color = 0x7f050251;

    public static final int native_border_color = 0x7f050252;

    public static final int native_install_btn_color = 0x7f050253;

    public static final int native_install_btn_press_color = 0x7f050254;

    public static final int native_off_white_color = 0x7f050255;

    public static final int native_rating_empty_color = 0x7f050256;

    public static final int native_rating_fill_color = 0x7f050257;

    public static final int native_text_color_summery = 0x7f050258;

    public static final int native_text_color_title = 0x7f050259;

    public static final int purple_200 = 0x7f050265;

    public static final int purple_500 = 0x7f050266;

    public static final int purple_700 = 0x7f050267;

    public static final int teal_200 = 0x7f050276;

    public static final int teal_700 = 0x7f050277;

    public static final int text_black = 0x7f05027b;

    public static final int text_grey = 0x7f05027c;

    public static final int text_white = 0x7f05027d;

    public static final int white = 0x7f050281;

    public static final int yellow = 0x7f050282;

    private color() {}
  }

  public static final class drawable {
    public static final int baseline_settings_applications_24 = 0x7f070065;

    public static final int blue_bordered_bg = 0x7f070066;

    public static final int blue_round_bg = 0x7f070067;

    public static final int btn_exit_no = 0x7f07006c;

    public static final int close_btn = 0x7f070071;

    public static final int custom_progress = 0x7f070085;

    public static final int custom_seekbar = 0x7f070086;

    public static final int dark_round_bg = 0x7f070087;

    public static final int dark_rounded_bg = 0x7f070088;

    public static final int folder_bg = 0x7f07008e;

    public static final int green_round_bg = 0x7f070091;

    public static final int grey_rounded_bg = 0x7f070092;

    public static final int ic_add = 0x7f070093;

    public static final int ic_ads = 0x7f070094;

    public static final int ic_apk_files = 0x7f070095;

    public static final int ic_apk_thumb = 0x7f070096;

    public static final int ic_arrow = 0x7f070097;

    public static final int ic_arrow_main = 0x7f070098;

    public static final int ic_audio = 0x7f070099;

    public static final int ic_audio_files = 0x7f07009a;

    public static final int ic_baseline_arrow_back_24 = 0x7f07009b;

    public static final int ic_close = 0x7f07009f;

    public static final int ic_copy = 0x7f0700a0;

    public static final int ic_delete = 0x7f0700a1;

    public static final int ic_delete_dialog = 0x7f0700a2;

    public static final int ic_details = 0x7f0700a3;

    public static final int ic_doc = 0x7f0700a4;

    public static final int ic_document_files = 0x7f0700a5;

    public static final int ic_document_thumb = 0x7f0700a6;

    public static final int ic_document_thumb_selected = 0x7f0700a7;

    public static final int ic_duplicate_files = 0x7f0700a8;

    public static final int ic_fill_folder = 0x7f0700aa;

    public static final int ic_image = 0x7f0700ab;

    public static final int ic_image_files = 0x7f0700ac;

    public static final int ic_image_thumb = 0x7f0700ad;

    public static final int ic_internal_storage_dia = 0x7f0700af;

    public static final int ic_large_files = 0x7f0700b1;

    public static final int ic_launcher_background = 0x7f0700b2;

    public static final int ic_launcher_foreground = 0x7f0700b3;

    public static final int ic_move = 0x7f0700b7;

    public static final int ic_music_screen = 0x7f0700bc;

    public static final int ic_music_thumb = 0x7f0700bd;

    public static final int ic_no_data = 0x7f0700be;

    public static final int ic_other = 0x7f0700bf;

    public static final int ic_pause = 0x7f0700c0;

    public static final int ic_pdf = 0x7f0700c1;

    public static final int ic_play = 0x7f0700c2;

    public static final int ic_ppt = 0x7f0700c3;

    public static final int ic_privacy_policy = 0x7f0700c4;

    public static final int ic_quick_transfer = 0x7f0700c5;

    public static final int ic_rate_now = 0x7f0700c6;

    public static final int ic_right = 0x7f0700c7;

    public static final int ic_round_down_arrow = 0x7f0700c8;

    public static final int ic_sd_card_dia = 0x7f0700c9;

    public static final int ic_sd_card_root = 0x7f0700ca;

    public static final int ic_send = 0x7f0700cb;

    public static final int ic_share = 0x7f0700cc;

    public static final int ic_txt = 0x7f0700cd;

    public static final int ic_video = 0x7f0700ce;

    public static final int ic_video_files = 0x7f0700cf;

    public static final int ic_video_thumb = 0x7f0700d0;

    public static final int ic_xls = 0x7f0700d1;

    public static final int icon128 = 0x7f0700d2;

    public static final int light_dark_top_rounded_bg = 0x7f0700d3;

    public static final int loading_gif = 0x7f0700d4;

    public static final int main_media_bg = 0x7f0700dd;

    public static final int main_title_bg = 0x7f0700de;

    public static final int native_ad_background = 0x7f0700f3;

    public static final int native_ad_text_bg = 0x7f0700f4;

    public static final int native_ad_text_border = 0x7f0700f5;

    public static final int native_install_btn_normal = 0x7f0700f6;

    public static final int native_install_btn_press = 0x7f0700f7;

    public static final int native_install_btn_selector = 0x7f0700f8;

    public static final int path = 0x7f070108;

    public static final int premium_image = 0x7f070109;

    public static final int privacy_bg = 0x7f07010a;

    public static final int quic_explain = 0x7f07010b;

    public static final int red_round_bg = 0x7f07010c;

    public static final int select = 0x7f07010d;

    public static final int sky_round_bg = 0x7f07010e;

    public static final int small_arrow = 0x7f07010f;

    public static final int splash_icon = 0x7f070110;

    public static final int tab_bg = 0x7f070111;

    public static final int unselect = 0x7f070117;

    public static final int video_pause_unpress = 0x7f070118;

    public static final int video_play_unpress = 0x7f070119;

    public static final int white_bordered_bg = 0x7f07011a;

    public static final int white_round_bg = 0x7f07011b;

    public static final int zoom_btn = 0x7f07011c;

    private drawable() {}
  }

  public static final class font {
    public static final int roboto_bold = 0x7f080000;

    public static final int roboto_italic = 0x7f080001;

    public static final int roboto_light = 0x7f080002;

    public static final int roboto_medium = 0x7f080003;

    public static final int roboto_regular = 0x7f080004;

    private font() {}
  }

  public static final class id {
    public static final int adView = 0x7f090046;

    public static final int ad_advertiser = 0x7f090047;

    public static final int ad_app_icon = 0x7f090048;

    public static final int ad_attribution = 0x7f090049;

    public static final int ad_body = 0x7f09004a;

    public static final int ad_call_to_action = 0x7f09004b;

    public static final int ad_headline = 0x7f09004c;

    public static final int ad_media = 0x7f09004d;

    public static final int ad_price = 0x7f09004e;

    public static final int ad_stars = 0x7f09004f;

    public static final int ad_store = 0x7f090050;

    public static final int bottomLargeMenu = 0x7f09006b;

    public static final int bottom_menu = 0x7f09006c;

    public static final int bottom_menu_holder = 0x7f09006d;

    public static final int btnAll = 0x7f090077;

    public static final int btnContact = 0x7f090078;

    public static final int btnDaily = 0x7f090079;

    public static final int btnDeselectAll = 0x7f09007a;

    public static final int btnPremium = 0x7f09007b;

    public static final int btnPrivacy = 0x7f09007c;

    public static final int btnRate = 0x7f09007d;

    public static final int btnShare = 0x7f09007e;

    public static final int btnWeekly = 0x7f09007f;

    public static final int btn_time = 0x7f090080;

    public static final int constraintLayout4 = 0x7f0900a0;

    public static final int daySelected = 0x7f0900af;

    public static final int editnewfolder = 0x7f0900d3;

    public static final int externalPregress = 0x7f0900de;

    public static final int icClose = 0x7f090100;

    public static final int imageView2 = 0x7f090108;

    public static final int imgAll = 0x7f090109;

    public static final int imgApk = 0x7f09010a;

    public static final int imgAudio = 0x7f09010b;

    public static final int imgBack = 0x7f09010c;

    public static final int imgDocument = 0x7f09010d;

    public static final int imgFile = 0x7f09010e;

    public static final int imgFolder = 0x7f09010f;

    public static final int imgImage = 0x7f090110;

    public static final int imgLogo = 0x7f090111;

    public static final int imgNoData = 0x7f090112;

    public static final int imgPremium = 0x7f090113;

    public static final int imgSelect = 0x7f090114;

    public static final int imgSelectAll = 0x7f090115;

    public static final int imgSettings = 0x7f090116;

    public static final int imgShare = 0x7f090117;

    public static final int imgVideo = 0x7f090118;

    public static final int img_cancel = 0x7f090119;

    public static final int img_close = 0x7f09011a;

    public static final int img_copy = 0x7f09011b;

    public static final int img_delete = 0x7f09011c;

    public static final int img_details = 0x7f09011d;

    public static final int img_folder = 0x7f09011e;

    public static final int img_fri = 0x7f09011f;

    public static final int img_mon = 0x7f090120;

    public static final int img_move = 0x7f090121;

    public static final int img_path = 0x7f090122;

    public static final int img_permission = 0x7f090123;

    public static final int img_play_pause = 0x7f090124;

    public static final int img_privacy = 0x7f090125;

    public static final int img_sat = 0x7f090126;

    public static final int img_send = 0x7f090127;

    public static final int img_sun = 0x7f090128;

    public static final int img_thu = 0x7f090129;

    public static final int img_tue = 0x7f09012a;

    public static final int img_wed = 0x7f09012b;

    public static final int imgdelete = 0x7f09012c;

    public static final int in_time = 0x7f09012e;

    public static final int internalProgres = 0x7f090131;

    public static final int largeBottomHolder = 0x7f090139;

    public static final int layoutContent = 0x7f09013b;

    public static final int linAudio = 0x7f090140;

    public static final int linCreate = 0x7f090141;

    public static final int linImage = 0x7f090142;

    public static final int linOther = 0x7f090143;

    public static final int linVideo = 0x7f090144;

    public static final int lin_apk = 0x7f090145;

    public static final int lin_audio = 0x7f090146;

    public static final int lin_auto_transfer = 0x7f090147;

    public static final int lin_doc = 0x7f090148;

    public static final int lin_duplicate_files = 0x7f090149;

    public static final int lin_external = 0x7f09014a;

    public static final int lin_external_no = 0x7f09014b;

    public static final int lin_image = 0x7f09014c;

    public static final int lin_in_storage = 0x7f09014d;

    public static final int lin_internal = 0x7f09014e;

    public static final int lin_large_files = 0x7f09014f;

    public static final int lin_main_data = 0x7f090150;

    public static final int lin_media_files = 0x7f090151;

    public static final int lin_no = 0x7f090152;

    public static final int lin_pay = 0x7f090153;

    public static final int lin_pp = 0x7f090154;

    public static final int lin_quick = 0x7f090155;

    public static final int lin_sd_storage = 0x7f090156;

    public static final int lin_text = 0x7f090157;

    public static final int lin_video = 0x7f090158;

    public static final int lin_yes = 0x7f090159;

    public static final int ll_start = 0x7f09015f;

    public static final int loadData = 0x7f090160;

    public static final int long_press = 0x7f090161;

    public static final int movefile = 0x7f090183;

    public static final int movingFileProgress = 0x7f090184;

    public static final int privacy_webview = 0x7f0901c6;

    public static final int progress = 0x7f0901c7;

    public static final int rel_cont = 0x7f0901cd;

    public static final int rel_main_data = 0x7f0901ce;

    public static final int rootDialog = 0x7f0901d4;

    public static final int rvData = 0x7f0901d7;

    public static final int rvDuplicate = 0x7f0901d8;

    public static final int rvFolder = 0x7f0901d9;

    public static final int rvLargeData = 0x7f0901da;

    public static final int rvStorage = 0x7f0901db;

    public static final int rv_user_selection_path = 0x7f0901dc;

    public static final int switchCompat = 0x7f09021a;

    public static final int tab_layout = 0x7f09021c;

    public static final int textView2 = 0x7f090235;

    public static final int textView3 = 0x7f090236;

    public static final int time_holder = 0x7f090241;

    public static final int toolBar = 0x7f090249;

    public static final int toolbar = 0x7f09024a;

    public static final int toolbar_text = 0x7f09024b;

    public static final int txtAll = 0x7f090257;

    public static final int txtFrom = 0x7f090258;

    public static final int txtLoadingFolder = 0x7f090259;

    public static final int txtMoveFiles = 0x7f09025a;

    public static final int txtMovePath = 0x7f09025b;

    public static final int txtMovingFileName = 0x7f09025c;

    public static final int txtScan = 0x7f09025d;

    public static final int txtScanFileName = 0x7f09025e;

    public static final int txtSongName = 0x7f09025f;

    public static final int txtStorage = 0x7f090260;

    public static final int txtStoragePath = 0x7f090261;

    public static final int txtTitle = 0x7f090262;

    public static final int txtTo = 0x7f090263;

    public static final int txtTotalFiles = 0x7f090264;

    public static final int txt_avalible_exter = 0x7f090265;

    public static final int txt_avaliblesize_inter = 0x7f090266;

    public static final int txt_cancel = 0x7f090267;

    public static final int txt_create = 0x7f090268;

    public static final int txt_delete = 0x7f090269;

    public static final int txt_details = 0x7f09026a;

    public static final int txt_folder_name = 0x7f09026b;

    public static final int txt_last_modified = 0x7f09026c;

    public static final int txt_last_modified1 = 0x7f09026d;

    public static final int txt_name = 0x7f09026e;

    public static final int txt_ok = 0x7f09026f;

    public static final int txt_path = 0x7f090270;

    public static final int txt_path1 = 0x7f090271;

    public static final int txt_permission = 0x7f090272;

    public static final int txt_prog_exter = 0x7f090273;

    public static final int txt_prog_inter = 0x7f090274;

    public static final int txt_root = 0x7f090275;

    public static final int txt_sd = 0x7f090276;

    public static final int txt_select_title = 0x7f090277;

    public static final int txt_size = 0x7f090278;

    public static final int txt_size1 = 0x7f090279;

    public static final int txt_usespace_exter = 0x7f09027a;

    public static final int txt_usespace_inter = 0x7f09027b;

    public static final int txtcopy = 0x7f09027c;

    public static final int txtcurrentvideoduration = 0x7f09027d;

    public static final int txtdelete = 0x7f09027e;

    public static final int txtinfo = 0x7f09027f;

    public static final int txtmaxvideoduration = 0x7f090280;

    public static final int txtmove = 0x7f090281;

    public static final int txtname = 0x7f090282;

    public static final int txtname1 = 0x7f090283;

    public static final int txtpairs = 0x7f090284;

    public static final int videoHolder = 0x7f09028b;

    public static final int videoPlayer = 0x7f09028c;

    public static final int videoseekbar = 0x7f09028d;

    public static final int viewPager = 0x7f09028e;

    public static final int viewpagerData = 0x7f090294;

    public static final int webview = 0x7f090297;

    private id() {}
  }

  public static final class layout {
    public static final int activity_all_data = 0x7f0c001c;

    public static final int activity_auto_transfer = 0x7f0c001d;

    public static final int activity_duplicate_files = 0x7f0c001e;

    public static final int activity_large_files = 0x7f0c001f;

    public static final int activity_large_files_category = 0x7f0c0020;

    public static final int activity_main = 0x7f0c0021;

    public static final int activity_media_files = 0x7f0c0022;

    public static final int activity_open_file = 0x7f0c0023;

    public static final int activity_selection_path = 0x7f0c0024;

    public static final int activity_settings = 0x7f0c0025;

    public static final int activity_song_play = 0x7f0c0026;

    public static final int activity_storage = 0x7f0c0027;

    public static final int dialog_day_select = 0x7f0c003b;

    public static final int dialog_delete = 0x7f0c003c;

    public static final int dialog_explanation = 0x7f0c003d;

    public static final int dialog_file_information = 0x7f0c003e;

    public static final int dialog_new_folder = 0x7f0c003f;

    public static final int dialog_permission = 0x7f0c0040;

    public static final int dialog_sd_card = 0x7f0c0041;

    public static final int dialog_user_select = 0x7f0c0042;

    public static final int exit_dailog = 0x7f0c0043;

    public static final int fragment_auto_transfer = 0x7f0c0044;

    public static final int fragment_gallary = 0x7f0c0045;

    public static final int fragment_schedule_transfer = 0x7f0c0046;

    public static final int item_folder = 0x7f0c0047;

    public static final int item_storage_data = 0x7f0c0048;

    public static final int item_thumb = 0x7f0c0049;

    public static final int layout_native_ad = 0x7f0c004a;

    public static final int move_bottom_layout = 0x7f0c005d;

    public static final int moving_dailog = 0x7f0c005e;

    public static final int permission_dialog = 0x7f0c0084;

    public static final int privacy_dialog = 0x7f0c0085;

    public static final int privacy_policy = 0x7f0c0086;

    public static final int splashactivity = 0x7f0c008a;

    public static final int taptostart_activity = 0x7f0c008c;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f10001c;

    public static final int auto_transfer_explanation = 0x7f10001e;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f100026;

    public static final int gcm_defaultSenderId = 0x7f100042;

    public static final int google_api_key = 0x7f100043;

    public static final int google_app_id = 0x7f100044;

    public static final int google_crash_reporting_api_key = 0x7f100045;

    public static final int google_storage_bucket = 0x7f100046;

    public static final int msg_token_fmt = 0x7f10006e;

    public static final int project_id = 0x7f1000a6;

    public static final int sd_card_description = 0x7f1000ae;

    private string() {}
  }

  public static final class style {
    public static final int CustomBottomSheetDialogTheme = 0x7f110110;

    public static final int CustomBottomSheetStyle = 0x7f110111;

    public static final int DialogTheme = 0x7f110112;

    public static final int MineCustomTabText = 0x7f110127;

    public static final int NativeAdRatingBar = 0x7f110128;

    public static final int SwitchColorChange = 0x7f11017a;

    public static final int Theme_AutoMoveToSDCard = 0x7f110214;

    public static final int ToolbarStyleBlack = 0x7f1102c9;

    public static final int ToolbarStyleWhite = 0x7f1102ca;

    public static final int circleImageView = 0x7f110427;

    private style() {}
  }

  public static final class xml {
    public static final int file_path = 0x7f130001;

    public static final int network_security_config = 0x7f130004;

    private xml() {}
  }
}
