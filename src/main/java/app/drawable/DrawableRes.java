/*
 * Holds a table of named int identifiers, one public static final field per name, that other code
 * reads to refer to each entry by number. Almost every field has a constant initializer, so the
 * Java compiler copies its value straight into any class that uses it. The two exceptions,
 * mr_group_collapse and mr_group_expand, are blank finals that the static initializer at the
 * bottom fills in, so callers read those two from this class at run time. The class has no methods
 * and no mutable state. Values rise strictly down the list, in the alphabetical order of the
 * names, with gaps between some neighbours.
 */
package app.drawable;

/**
 * Being final, the class cannot be subclassed, and since every member is static, code reaches the
 * values as DrawableRes.name without creating an instance.
 */
public final class DrawableRes {
  /**
   * Every value in the table shares the upper half 0x7f08, and only the low part changes from
   * entry to entry; each shown value is distinct, so a new entry needs a low part not already
   * taken, or two names would resolve to the same number.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080008;
  public static final int abc_action_bar_item_background_material = 0x7f080009;
  public static final int abc_btn_borderless_material = 0x7f08000a;
  public static final int abc_btn_check_material = 0x7f08000b;
  /**
   * The number 0x7f08000c is skipped between abc_btn_check_material and this entry, so the list
   * does not fill every slot; neighbouring names cannot be assumed to differ by exactly one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000d;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000e;
  public static final int abc_btn_colored_material = 0x7f08000f;
  public static final int abc_btn_default_mtrl_shape = 0x7f080010;
  public static final int abc_btn_radio_material = 0x7f080011;
  /**
   * Another skipped slot, 0x7f080012, sits between abc_btn_radio_material and this entry,
   * following the same pattern as the check-button pair above.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080013;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080014;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080015;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080016;
  public static final int abc_cab_background_internal_bg = 0x7f080017;
  public static final int abc_cab_background_top_material = 0x7f080018;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080019;
  public static final int abc_control_background_material = 0x7f08001a;
  public static final int abc_dialog_material_background = 0x7f08001b;
  public static final int abc_edit_text_material = 0x7f08001c;
  public static final int abc_ic_ab_back_material = 0x7f08001d;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001e;
  public static final int abc_ic_clear_material = 0x7f08001f;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080020;
  public static final int abc_ic_go_search_api_material = 0x7f080021;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080022;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080023;
  public static final int abc_ic_menu_overflow_material = 0x7f080024;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080025;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080026;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080027;
  public static final int abc_ic_search_api_material = 0x7f080028;
  public static final int abc_ic_voice_search_api_material = 0x7f080029;
  public static final int abc_item_background_holo_dark = 0x7f08002a;
  public static final int abc_item_background_holo_light = 0x7f08002b;
  public static final int abc_list_divider_material = 0x7f08002c;
  public static final int abc_list_divider_mtrl_alpha = 0x7f08002d;
  public static final int abc_list_focused_holo = 0x7f08002e;
  public static final int abc_list_longpressed_holo = 0x7f08002f;
  public static final int abc_list_pressed_holo_dark = 0x7f080030;
  public static final int abc_list_pressed_holo_light = 0x7f080031;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080032;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080033;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080034;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080035;
  public static final int abc_list_selector_holo_dark = 0x7f080036;
  public static final int abc_list_selector_holo_light = 0x7f080037;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080039;
  public static final int abc_popup_background_mtrl_mult = 0x7f08003a;
  public static final int abc_ratingbar_indicator_material = 0x7f08003b;
  public static final int abc_ratingbar_material = 0x7f08003c;
  public static final int abc_ratingbar_small_material = 0x7f08003d;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003e;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003f;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080040;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080041;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080042;
  public static final int abc_seekbar_thumb_material = 0x7f080043;
  public static final int abc_seekbar_tick_mark_material = 0x7f080044;
  public static final int abc_seekbar_track_material = 0x7f080045;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080046;
  public static final int abc_spinner_textfield_background_material = 0x7f080047;
  /**
   * The low part jumps from 0x47 to 0x4a here, leaving two unused numbers between the spinner and
   * switch entries.
   */
  public static final int abc_switch_thumb_material = 0x7f08004a;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08004b;
  public static final int abc_tab_indicator_material = 0x7f08004c;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004d;
  public static final int abc_text_cursor_material = 0x7f08004e;
  /**
   * Three numbers, 0x4f to 0x51, are left unused between abc_text_cursor_material and this entry.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080052;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080053;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080054;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080055;
  public static final int abc_textfield_search_material = 0x7f080056;
  public static final int abc_vector_test = 0x7f080057;
  /**
   * A large jump from 0x7f080057 to 0x7f0800ff separates the abc_ names from the ic_ names, and
   * every abc_ value is below every ic_ value because "abc_" sorts first.
   */
  public static final int ic_audiotrack_dark = 0x7f0800ff;
  public static final int ic_audiotrack_light = 0x7f080100;
  public static final int ic_dialog_close_dark = 0x7f080108;
  public static final int ic_dialog_close_light = 0x7f080109;
  /**
   * The sixteen collapse entries are consecutive, so entry n has value 0x7f080112 + n; for
   * example, ic_group_collapse_15 is 0x7f080112 + 15 = 0x7f080121.
   */
  public static final int ic_group_collapse_00 = 0x7f080112;
  public static final int ic_group_collapse_01 = 0x7f080113;
  public static final int ic_group_collapse_02 = 0x7f080114;
  public static final int ic_group_collapse_03 = 0x7f080115;
  public static final int ic_group_collapse_04 = 0x7f080116;
  public static final int ic_group_collapse_05 = 0x7f080117;
  public static final int ic_group_collapse_06 = 0x7f080118;
  public static final int ic_group_collapse_07 = 0x7f080119;
  public static final int ic_group_collapse_08 = 0x7f08011a;
  public static final int ic_group_collapse_09 = 0x7f08011b;
  public static final int ic_group_collapse_10 = 0x7f08011c;
  public static final int ic_group_collapse_11 = 0x7f08011d;
  public static final int ic_group_collapse_12 = 0x7f08011e;
  public static final int ic_group_collapse_13 = 0x7f08011f;
  public static final int ic_group_collapse_14 = 0x7f080120;
  public static final int ic_group_collapse_15 = 0x7f080121;
  /**
   * The expand series starts directly after collapse_15, so ic_group_expand_n is 0x7f080122 + n;
   * for example, expand_15 is 0x7f080131.
   */
  public static final int ic_group_expand_00 = 0x7f080122;
  public static final int ic_group_expand_01 = 0x7f080123;
  public static final int ic_group_expand_02 = 0x7f080124;
  public static final int ic_group_expand_03 = 0x7f080125;
  public static final int ic_group_expand_04 = 0x7f080126;
  public static final int ic_group_expand_05 = 0x7f080127;
  public static final int ic_group_expand_06 = 0x7f080128;
  public static final int ic_group_expand_07 = 0x7f080129;
  public static final int ic_group_expand_08 = 0x7f08012a;
  public static final int ic_group_expand_09 = 0x7f08012b;
  public static final int ic_group_expand_10 = 0x7f08012c;
  public static final int ic_group_expand_11 = 0x7f08012d;
  public static final int ic_group_expand_12 = 0x7f08012e;
  public static final int ic_group_expand_13 = 0x7f08012f;
  public static final int ic_group_expand_14 = 0x7f080130;
  public static final int ic_group_expand_15 = 0x7f080131;
  /**
   * In every dark/light pair in this table, the dark entry is one below its light partner because
   * "dark" sorts before "light"; here pause_dark is 0x7f080144 and pause_light is 0x7f080145.
   */
  public static final int ic_media_pause_dark = 0x7f080144;
  public static final int ic_media_pause_light = 0x7f080145;
  public static final int ic_media_play_dark = 0x7f080146;
  public static final int ic_media_play_light = 0x7f080147;
  public static final int ic_media_stop_dark = 0x7f080148;
  public static final int ic_media_stop_light = 0x7f080149;
  /**
   * The connected series interleaves dark and light for n from 00 to 30, so the dark value is
   * 0x7f08014c + 2n and the light value is one more; for example, n = 07 gives 0x7f08014c + 14 =
   * 0x7f08015a for dark and 0x7f08015b for light.
   */
  public static final int ic_mr_button_connected_00_dark = 0x7f08014c;
  public static final int ic_mr_button_connected_00_light = 0x7f08014d;
  public static final int ic_mr_button_connected_01_dark = 0x7f08014e;
  public static final int ic_mr_button_connected_01_light = 0x7f08014f;
  public static final int ic_mr_button_connected_02_dark = 0x7f080150;
  public static final int ic_mr_button_connected_02_light = 0x7f080151;
  public static final int ic_mr_button_connected_03_dark = 0x7f080152;
  public static final int ic_mr_button_connected_03_light = 0x7f080153;
  public static final int ic_mr_button_connected_04_dark = 0x7f080154;
  public static final int ic_mr_button_connected_04_light = 0x7f080155;
  public static final int ic_mr_button_connected_05_dark = 0x7f080156;
  public static final int ic_mr_button_connected_05_light = 0x7f080157;
  public static final int ic_mr_button_connected_06_dark = 0x7f080158;
  public static final int ic_mr_button_connected_06_light = 0x7f080159;
  public static final int ic_mr_button_connected_07_dark = 0x7f08015a;
  public static final int ic_mr_button_connected_07_light = 0x7f08015b;
  public static final int ic_mr_button_connected_08_dark = 0x7f08015c;
  public static final int ic_mr_button_connected_08_light = 0x7f08015d;
  public static final int ic_mr_button_connected_09_dark = 0x7f08015e;
  public static final int ic_mr_button_connected_09_light = 0x7f08015f;
  public static final int ic_mr_button_connected_10_dark = 0x7f080160;
  public static final int ic_mr_button_connected_10_light = 0x7f080161;
  public static final int ic_mr_button_connected_11_dark = 0x7f080162;
  public static final int ic_mr_button_connected_11_light = 0x7f080163;
  public static final int ic_mr_button_connected_12_dark = 0x7f080164;
  public static final int ic_mr_button_connected_12_light = 0x7f080165;
  public static final int ic_mr_button_connected_13_dark = 0x7f080166;
  public static final int ic_mr_button_connected_13_light = 0x7f080167;
  public static final int ic_mr_button_connected_14_dark = 0x7f080168;
  public static final int ic_mr_button_connected_14_light = 0x7f080169;
  public static final int ic_mr_button_connected_15_dark = 0x7f08016a;
  public static final int ic_mr_button_connected_15_light = 0x7f08016b;
  public static final int ic_mr_button_connected_16_dark = 0x7f08016c;
  public static final int ic_mr_button_connected_16_light = 0x7f08016d;
  public static final int ic_mr_button_connected_17_dark = 0x7f08016e;
  public static final int ic_mr_button_connected_17_light = 0x7f08016f;
  public static final int ic_mr_button_connected_18_dark = 0x7f080170;
  public static final int ic_mr_button_connected_18_light = 0x7f080171;
  public static final int ic_mr_button_connected_19_dark = 0x7f080172;
  public static final int ic_mr_button_connected_19_light = 0x7f080173;
  public static final int ic_mr_button_connected_20_dark = 0x7f080174;
  public static final int ic_mr_button_connected_20_light = 0x7f080175;
  public static final int ic_mr_button_connected_21_dark = 0x7f080176;
  public static final int ic_mr_button_connected_21_light = 0x7f080177;
  public static final int ic_mr_button_connected_22_dark = 0x7f080178;
  public static final int ic_mr_button_connected_22_light = 0x7f080179;
  public static final int ic_mr_button_connected_23_dark = 0x7f08017a;
  public static final int ic_mr_button_connected_23_light = 0x7f08017b;
  public static final int ic_mr_button_connected_24_dark = 0x7f08017c;
  public static final int ic_mr_button_connected_24_light = 0x7f08017d;
  public static final int ic_mr_button_connected_25_dark = 0x7f08017e;
  public static final int ic_mr_button_connected_25_light = 0x7f08017f;
  public static final int ic_mr_button_connected_26_dark = 0x7f080180;
  public static final int ic_mr_button_connected_26_light = 0x7f080181;
  public static final int ic_mr_button_connected_27_dark = 0x7f080182;
  public static final int ic_mr_button_connected_27_light = 0x7f080183;
  public static final int ic_mr_button_connected_28_dark = 0x7f080184;
  public static final int ic_mr_button_connected_28_light = 0x7f080185;
  public static final int ic_mr_button_connected_29_dark = 0x7f080186;
  public static final int ic_mr_button_connected_29_light = 0x7f080187;
  public static final int ic_mr_button_connected_30_dark = 0x7f080188;
  public static final int ic_mr_button_connected_30_light = 0x7f080189;
  /**
   * The connecting series starts right after connected_30_light (0x7f080189) because "connected"
   * sorts before "connecting". The dark value is 0x7f08018a + 2n, so n = 30 gives 0x7f08018a + 60
   * = 0x7f0801c6.
   */
  public static final int ic_mr_button_connecting_00_dark = 0x7f08018a;
  public static final int ic_mr_button_connecting_00_light = 0x7f08018b;
  public static final int ic_mr_button_connecting_01_dark = 0x7f08018c;
  public static final int ic_mr_button_connecting_01_light = 0x7f08018d;
  public static final int ic_mr_button_connecting_02_dark = 0x7f08018e;
  public static final int ic_mr_button_connecting_02_light = 0x7f08018f;
  public static final int ic_mr_button_connecting_03_dark = 0x7f080190;
  public static final int ic_mr_button_connecting_03_light = 0x7f080191;
  public static final int ic_mr_button_connecting_04_dark = 0x7f080192;
  public static final int ic_mr_button_connecting_04_light = 0x7f080193;
  public static final int ic_mr_button_connecting_05_dark = 0x7f080194;
  public static final int ic_mr_button_connecting_05_light = 0x7f080195;
  public static final int ic_mr_button_connecting_06_dark = 0x7f080196;
  public static final int ic_mr_button_connecting_06_light = 0x7f080197;
  public static final int ic_mr_button_connecting_07_dark = 0x7f080198;
  public static final int ic_mr_button_connecting_07_light = 0x7f080199;
  public static final int ic_mr_button_connecting_08_dark = 0x7f08019a;
  public static final int ic_mr_button_connecting_08_light = 0x7f08019b;
  public static final int ic_mr_button_connecting_09_dark = 0x7f08019c;
  public static final int ic_mr_button_connecting_09_light = 0x7f08019d;
  public static final int ic_mr_button_connecting_10_dark = 0x7f08019e;
  public static final int ic_mr_button_connecting_10_light = 0x7f08019f;
  public static final int ic_mr_button_connecting_11_dark = 0x7f0801a0;
  public static final int ic_mr_button_connecting_11_light = 0x7f0801a1;
  public static final int ic_mr_button_connecting_12_dark = 0x7f0801a2;
  public static final int ic_mr_button_connecting_12_light = 0x7f0801a3;
  public static final int ic_mr_button_connecting_13_dark = 0x7f0801a4;
  public static final int ic_mr_button_connecting_13_light = 0x7f0801a5;
  public static final int ic_mr_button_connecting_14_dark = 0x7f0801a6;
  public static final int ic_mr_button_connecting_14_light = 0x7f0801a7;
  public static final int ic_mr_button_connecting_15_dark = 0x7f0801a8;
  public static final int ic_mr_button_connecting_15_light = 0x7f0801a9;
  public static final int ic_mr_button_connecting_16_dark = 0x7f0801aa;
  public static final int ic_mr_button_connecting_16_light = 0x7f0801ab;
  public static final int ic_mr_button_connecting_17_dark = 0x7f0801ac;
  public static final int ic_mr_button_connecting_17_light = 0x7f0801ad;
  public static final int ic_mr_button_connecting_18_dark = 0x7f0801ae;
  public static final int ic_mr_button_connecting_18_light = 0x7f0801af;
  public static final int ic_mr_button_connecting_19_dark = 0x7f0801b0;
  public static final int ic_mr_button_connecting_19_light = 0x7f0801b1;
  public static final int ic_mr_button_connecting_20_dark = 0x7f0801b2;
  public static final int ic_mr_button_connecting_20_light = 0x7f0801b3;
  public static final int ic_mr_button_connecting_21_dark = 0x7f0801b4;
  public static final int ic_mr_button_connecting_21_light = 0x7f0801b5;
  public static final int ic_mr_button_connecting_22_dark = 0x7f0801b6;
  public static final int ic_mr_button_connecting_22_light = 0x7f0801b7;
  public static final int ic_mr_button_connecting_23_dark = 0x7f0801b8;
  public static final int ic_mr_button_connecting_23_light = 0x7f0801b9;
  public static final int ic_mr_button_connecting_24_dark = 0x7f0801ba;
  public static final int ic_mr_button_connecting_24_light = 0x7f0801bb;
  public static final int ic_mr_button_connecting_25_dark = 0x7f0801bc;
  public static final int ic_mr_button_connecting_25_light = 0x7f0801bd;
  public static final int ic_mr_button_connecting_26_dark = 0x7f0801be;
  public static final int ic_mr_button_connecting_26_light = 0x7f0801bf;
  public static final int ic_mr_button_connecting_27_dark = 0x7f0801c0;
  public static final int ic_mr_button_connecting_27_light = 0x7f0801c1;
  public static final int ic_mr_button_connecting_28_dark = 0x7f0801c2;
  public static final int ic_mr_button_connecting_28_light = 0x7f0801c3;
  public static final int ic_mr_button_connecting_29_dark = 0x7f0801c4;
  public static final int ic_mr_button_connecting_29_light = 0x7f0801c5;
  public static final int ic_mr_button_connecting_30_dark = 0x7f0801c6;
  public static final int ic_mr_button_connecting_30_light = 0x7f0801c7;
  /**
   * The disabled and disconnected entries continue the count after connecting_30_light with no
   * gap, and ic_mr_button_grey at 0x7f0801cc closes the ic_mr_button run.
   */
  public static final int ic_mr_button_disabled_dark = 0x7f0801c8;
  public static final int ic_mr_button_disabled_light = 0x7f0801c9;
  public static final int ic_mr_button_disconnected_dark = 0x7f0801ca;
  public static final int ic_mr_button_disconnected_light = 0x7f0801cb;
  public static final int ic_mr_button_grey = 0x7f0801cc;
  /**
   * Alphabetical order decides the placement within this group: speaker_dark (0x7f0801f4) comes
   * before speaker_group_dark (0x7f0801f5) because "d" sorts before "g", and speaker_group_light
   * comes before speaker_light.
   */
  public static final int ic_vol_type_speaker_dark = 0x7f0801f4;
  public static final int ic_vol_type_speaker_group_dark = 0x7f0801f5;
  public static final int ic_vol_type_speaker_group_light = 0x7f0801f6;
  public static final int ic_vol_type_speaker_light = 0x7f0801f7;
  public static final int ic_vol_type_tv_dark = 0x7f0801f8;
  public static final int ic_vol_type_tv_light = 0x7f0801f9;
  /**
   * The mr_ names begin at 0x7f08026b after another gap, and their values keep the same sorted,
   * dark-before-light layout as the ic_ names.
   */
  public static final int mr_button_connected_dark = 0x7f08026b;
  public static final int mr_button_connected_light = 0x7f08026c;
  public static final int mr_button_connecting_dark = 0x7f08026d;
  public static final int mr_button_connecting_light = 0x7f08026e;
  public static final int mr_button_dark = 0x7f08026f;
  public static final int mr_button_light = 0x7f080270;
  public static final int mr_dialog_close_dark = 0x7f080271;
  public static final int mr_dialog_close_light = 0x7f080272;
  public static final int mr_dialog_material_background_dark = 0x7f080273;
  public static final int mr_dialog_material_background_light = 0x7f080274;
  /**
   * This field is a blank final with no initializer, so the compiler requires that it be assigned
   * exactly once in the static block below. It is not a compile-time constant, so it cannot be
   * used as a switch case label or inside another constant expression, and any read of it first
   * triggers initialization of this class.
   */
  public static final int mr_group_collapse;
  /**
   * The static block gives this field 0x7f080276, one above mr_group_collapse, which keeps the run
   * 0x7f080274, 0x7f080275, 0x7f080276, 0x7f080277 free of gaps and in name order.
   */
  public static final int mr_group_expand;
  /**
   * The numbering resumes at 0x7f080277, straight after the two values set in the static block, so
   * the alphabetical sequence is unbroken across them.
   */
  public static final int mr_media_pause_dark = 0x7f080277;
  public static final int mr_media_pause_light = 0x7f080278;
  public static final int mr_media_play_dark = 0x7f080279;
  public static final int mr_media_play_light = 0x7f08027a;
  public static final int mr_media_stop_dark = 0x7f08027b;
  public static final int mr_media_stop_light = 0x7f08027c;
  public static final int mr_vol_type_audiotrack_dark = 0x7f08027d;
  public static final int mr_vol_type_audiotrack_light = 0x7f08027e;
  /**
   * The notification entries skip 0x7f080285 and later 0x7f08028c to 0x7f08028e, so their values
   * are not a contiguous block.
   */
  public static final int notification_action_background = 0x7f080284;
  public static final int notification_bg = 0x7f080286;
  public static final int notification_bg_low = 0x7f080287;
  public static final int notification_bg_low_normal = 0x7f080288;
  public static final int notification_bg_low_pressed = 0x7f080289;
  public static final int notification_bg_normal = 0x7f08028a;
  public static final int notification_bg_normal_pressed = 0x7f08028b;
  public static final int notification_icon_background = 0x7f08028f;
  public static final int notification_template_icon_bg = 0x7f080290;
  public static final int notification_template_icon_low_bg = 0x7f080291;
  public static final int notification_tile_bg = 0x7f080292;
  /**
   * This entry sorts after every notification_ name because "notifi" comes before "notify", which
   * is why it holds the highest value in this group, 0x7f080293.
   */
  public static final int notify_panel_notification_icon_bg = 0x7f080293;
  /**
   * The tooltip pair holds the two highest values in the table, after a gap from 0x7f080293; as
   * elsewhere, dark (0x7f0802d9) is one below light (0x7f0802da).
   */
  public static final int tooltip_frame_dark = 0x7f0802d9;
  public static final int tooltip_frame_light = 0x7f0802da;

  static {
    // This block runs once, when the class is first initialized. It makes the only assignment to
    // each of the two blank finals, so removing either line fails compilation. Because these two
    // values are not inlined, a change here reaches callers without recompiling them, while a
    // change to any constant above reaches a caller only after that caller is recompiled.
    mr_group_collapse = 0x7f080275;
    // This assignment must stay in the same static block as the one above, because a blank static
    // final may be assigned only in a static initializer of its own class.
    mr_group_expand = 0x7f080276;
  }
}
