/*
 * Holds named constants for a face package: an ID for the package description string, an ID for
 * the face-count array, and, for each face number from 0000 to 0040, a description ID, a tag
 * string and a drawable ID. FaceAccessor.initData reads FACE_RESPKG_DESC_ID and FACE_NUM_ID from
 * the loaded package's Resources. The tags here use the same "/ma`fg_" plus four-digit format that
 * initData builds for its tag list.
 */
package calbelia.mafamily.facesystem;

import com.ant.liao.R;

/**
 * Every field is public static final, so other classes read the values through the class name
 * without an instance, and nothing here holds mutable state.
 */
public class FaceDictionary {

	/**资源包相关描述字符ID*/
	public final static int FACE_RESPKG_DESC_ID = R.string.hello;
	/**资源包相关描述表情总数ID*/
	public final static int FACE_NUM_ID = com.calbelia.love.R.anim.abc_fade_in;
	
	/**表情描述字符ID所代表的最小的ID--默认是标识-标签的第一个*/
	public final static int FACE_0000_DES = R.string.app_name ;
	/**最小表情标签字符--默认是最小描述字符ID相匹配的标识*/
	public final static String FACE_0000_TAG = "/ma`fg_0000";
	/**表情资源ID所代表的最小的ID--默认是描述标识-标签的第一个*/
	public final static int FACE_0000_RES = R.drawable.icon ;
	
	//////	表情描述所代表的资源ID--以下描述从第2个开始都是按顺序排列	///////
	
	public final static int FACE_0001_DES = com.calbelia.love.R.layout.abc_action_bar_decor_overlay;
	/**
	 * Each TAG string is "/ma`fg_" followed by the face number padded to four digits. That is the
	 * string FaceAccessor.initData puts into tagList at the same index, so FACE_0001_TAG equals
	 * tagList.get(1).
	 */
	public final static String FACE_0001_TAG = "/ma`fg_0001";
	/**
	 * Each group of three fields shares one number: the DES field names that tag's description and
	 * the RES field names its image. This mirrors the two tag-keyed maps in FaceAccessor.
	 */
	public final static int FACE_0001_RES = com.calbelia.love.R.drawable.abc_ab_bottom_solid_light_holo;
	
	public final static int FACE_0002_DES = com.calbelia.love.R.layout.abc_action_bar_home;
	/**
	 * For index 2, initData takes the i < 10 branch and prefixes "000" to the single digit, which
	 * gives this same string.
	 */
	public final static String FACE_0002_TAG = "/ma`fg_0002";
	public final static int FACE_0002_RES = com.calbelia.love.R.drawable.abc_ab_bottom_transparent_dark_holo;
	
	public final static int FACE_0003_DES = com.calbelia.love.R.layout.abc_action_bar_tab;
	public final static String FACE_0003_TAG = "/ma`fg_0003";
	public final static int FACE_0003_RES = com.calbelia.love.R.drawable.abc_ab_bottom_transparent_light_holo;
	
	public final static int FACE_0004_DES = com.calbelia.love.R.layout.abc_action_bar_tabbar;
	/**
	 * FaceAccessor looks tags up in a HashMap, which compares strings with equals, so a tag
	 * matches only when every character agrees, including the leading slash and the backtick.
	 */
	public final static String FACE_0004_TAG = "/ma`fg_0004";
	public final static int FACE_0004_RES = com.calbelia.love.R.drawable.abc_ab_share_pack_holo_dark;
	
	public final static int FACE_0005_DES = com.calbelia.love.R.layout.abc_action_bar_title_item;
	public final static String FACE_0005_TAG = "/ma`fg_0005";
	public final static int FACE_0005_RES = com.calbelia.love.R.drawable.abc_ab_share_pack_holo_light;
	
	public final static int FACE_0006_DES = com.calbelia.love.R.layout.abc_action_bar_view_list_nav_layout;
	public final static String FACE_0006_TAG = "/ma`fg_0006";
	public final static int FACE_0006_RES = com.calbelia.love.R.drawable.abc_ab_solid_dark_holo;
	
	public final static int FACE_0007_DES = com.calbelia.love.R.layout.abc_action_menu_item_layout;
	public final static String FACE_0007_TAG = "/ma`fg_0007";
	public final static int FACE_0007_RES = com.calbelia.love.R.drawable.abc_ab_solid_light_holo;
	
	public final static int FACE_0008_DES = com.calbelia.love.R.layout.abc_action_menu_layout;
	public final static String FACE_0008_TAG = "/ma`fg_0008";
	public final static int FACE_0008_RES = com.calbelia.love.R.drawable.abc_ab_stacked_solid_dark_holo;
	
	public final static int FACE_0009_DES = com.calbelia.love.R.layout.abc_action_mode_bar;
	/**
	 * Index 9 is the last one built by the i < 10 branch in initData; from here on, the face
	 * number has two digits.
	 */
	public final static String FACE_0009_TAG = "/ma`fg_0009";
	public final static int FACE_0009_RES = com.calbelia.love.R.drawable.abc_ab_stacked_solid_light_holo;
	
	public final static int FACE_0010_DES = com.calbelia.love.R.layout.abc_action_mode_close_item;
	/**
	 * From index 10 on, initData switches to the "00" prefix, so "00" + "10" still gives four
	 * digits and equals this tag.
	 */
	public final static String FACE_0010_TAG = "/ma`fg_0010";
	public final static int FACE_0010_RES = com.calbelia.love.R.drawable.abc_ab_stacked_transparent_dark_holo;
	
	public final static int FACE_0011_DES = com.calbelia.love.R.layout.abc_activity_chooser_view;
	public final static String FACE_0011_TAG = "/ma`fg_0011";
	public final static int FACE_0011_RES = com.calbelia.love.R.drawable.abc_ab_stacked_transparent_light_holo;

	public final static int FACE_0012_DES = com.calbelia.love.R.layout.abc_activity_chooser_view_include;
	/**
	 * Every tag here is eleven characters long: the seven-character "/ma`fg_" prefix plus four
	 * digits, as in "/ma`fg_0012".
	 */
	public final static String FACE_0012_TAG = "/ma`fg_0012";
	public final static int FACE_0012_RES = com.calbelia.love.R.drawable.abc_ab_transparent_dark_holo;
	
	public final static int FACE_0013_DES = com.calbelia.love.R.layout.abc_activity_chooser_view_list_item;
	public final static String FACE_0013_TAG = "/ma`fg_0013";
	public final static int FACE_0013_RES = com.calbelia.love.R.drawable.abc_ab_transparent_light_holo;
	
	public final static int FACE_0014_DES = com.calbelia.love.R.layout.abc_expanded_menu_layout;
	public final static String FACE_0014_TAG = "/ma`fg_0014";
	public final static int FACE_0014_RES = com.calbelia.love.R.drawable.abc_cab_background_bottom_holo_dark;
	
	public final static int FACE_0015_DES = com.calbelia.love.R.layout.abc_list_menu_item_checkbox;
	public final static String FACE_0015_TAG = "/ma`fg_0015";
	public final static int FACE_0015_RES = com.calbelia.love.R.drawable.abc_cab_background_bottom_holo_light;
	
	public final static int FACE_0016_DES = com.calbelia.love.R.layout.abc_list_menu_item_icon;
	/**
	 * The groups run in ascending order with no gaps from 0001 upward. This is the same order in
	 * which initData fills tagList and getAllFace returns faces.
	 */
	public final static String FACE_0016_TAG = "/ma`fg_0016";
	public final static int FACE_0016_RES = com.calbelia.love.R.drawable.abc_cab_background_top_holo_dark;
	
	public final static int FACE_0017_DES = com.calbelia.love.R.layout.abc_list_menu_item_layout;
	public final static String FACE_0017_TAG = "/ma`fg_0017";
	public final static int FACE_0017_RES = com.calbelia.love.R.drawable.abc_cab_background_top_holo_light;
	
	public final static int FACE_0018_DES = com.calbelia.love.R.layout.abc_list_menu_item_radio;
	public final static String FACE_0018_TAG = "/ma`fg_0018";
	public final static int FACE_0018_RES = com.calbelia.love.R.drawable.abc_ic_ab_back_holo_dark;
	
	public final static int FACE_0019_DES = com.calbelia.love.R.layout.abc_popup_menu_item_layout;
	public final static String FACE_0019_TAG = "/ma`fg_0019";
	public final static int FACE_0019_RES = com.calbelia.love.R.drawable.abc_ic_ab_back_holo_light;
	
	public final static int FACE_0020_DES = com.calbelia.love.R.layout.abc_search_dropdown_item_icons_2line;
	public final static String FACE_0020_TAG = "/ma`fg_0020";
	public final static int FACE_0020_RES = com.calbelia.love.R.drawable.abc_ic_cab_done_holo_dark;
	
	public final static int FACE_0021_DES = com.calbelia.love.R.layout.abc_search_view;
	public final static String FACE_0021_TAG = "/ma`fg_0021";
	public final static int FACE_0021_RES = com.calbelia.love.R.drawable.abc_ic_cab_done_holo_light;
	
	public final static int FACE_0022_DES = com.calbelia.love.R.layout.act_about;
	public final static String FACE_0022_TAG = "/ma`fg_0022";
	public final static int FACE_0022_RES = com.calbelia.love.R.drawable.abc_ic_clear;
	
	public final static int FACE_0023_DES = com.calbelia.love.R.layout.act_acountsetting;
	public final static String FACE_0023_TAG = "/ma`fg_0023";
	public final static int FACE_0023_RES = com.calbelia.love.R.drawable.abc_ic_clear_disabled;

	public final static int FACE_0024_DES = com.calbelia.love.R.layout.act_addfriendguide;
	public final static String FACE_0024_TAG = "/ma`fg_0024";
	public final static int FACE_0024_RES = com.calbelia.love.R.drawable.abc_ic_clear_holo_light;
	
	public final static int FACE_0025_DES = com.calbelia.love.R.layout.act_addmemberbyacount;
	public final static String FACE_0025_TAG = "/ma`fg_0025";
	public final static int FACE_0025_RES = com.calbelia.love.R.drawable.abc_ic_clear_normal;
	
	public final static int FACE_0026_DES = com.calbelia.love.R.layout.act_capture;
	public final static String FACE_0026_TAG = "/ma`fg_0026";
	public final static int FACE_0026_RES = com.calbelia.love.R.drawable.abc_ic_clear_search_api_disabled_holo_light;

	public final static int FACE_0027_DES = com.calbelia.love.R.layout.act_change_pn;
	public final static String FACE_0027_TAG = "/ma`fg_0027";
	public final static int FACE_0027_RES = com.calbelia.love.R.drawable.abc_ic_clear_search_api_holo_light;
	
	public final static int FACE_0028_DES = com.calbelia.love.R.layout.act_change_pwd;
	public final static String FACE_0028_TAG = "/ma`fg_0028";
	public final static int FACE_0028_RES = com.calbelia.love.R.drawable.abc_ic_commit_search_api_holo_dark;
	
	public final static int FACE_0029_DES = com.calbelia.love.R.layout.act_change_tel_new;
	public final static String FACE_0029_TAG = "/ma`fg_0029";
	public final static int FACE_0029_RES = com.calbelia.love.R.drawable.abc_ic_commit_search_api_holo_light;

	public final static int FACE_0030_DES = com.calbelia.love.R.layout.act_changeresults;
	public final static String FACE_0030_TAG = "/ma`fg_0030";
	public final static int FACE_0030_RES = com.calbelia.love.R.drawable.abc_ic_go;
	
	public final static int FACE_0031_DES = com.calbelia.love.R.layout.act_codeadd_member;
	public final static String FACE_0031_TAG = "/ma`fg_0031";
	public final static int FACE_0031_RES = com.calbelia.love.R.drawable.abc_ic_go_search_api_holo_light;
	
	public final static int FACE_0032_DES = com.calbelia.love.R.layout.act_coinmall;
	public final static String FACE_0032_TAG = "/ma`fg_0032";
	public final static int FACE_0032_RES = com.calbelia.love.R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark;
	
	public final static int FACE_0033_DES = com.calbelia.love.R.layout.act_dialog_new;
	public final static String FACE_0033_TAG = "/ma`fg_0033";
	public final static int FACE_0033_RES = com.calbelia.love.R.drawable.abc_ic_menu_moreoverflow_normal_holo_light;
	
	public final static int FACE_0034_DES = com.calbelia.love.R.layout.act_help;
	public final static String FACE_0034_TAG = "/ma`fg_0034";
	public final static int FACE_0034_RES = com.calbelia.love.R.drawable.abc_ic_menu_share_holo_dark;
	
	public final static int FACE_0035_DES = com.calbelia.love.R.layout.act_help_detail_webview;
	public final static String FACE_0035_TAG = "/ma`fg_0035";
	public final static int FACE_0035_RES = com.calbelia.love.R.drawable.abc_ic_menu_share_holo_light;
	
	public final static int FACE_0036_DES = com.calbelia.love.R.layout.act_help_faq;
	/**
	 * A tag is a literal string independent of the int fields beside it, so changing a DES or RES
	 * value leaves unchanged the key FaceAccessor would look up for that face.
	 */
	public final static String FACE_0036_TAG = "/ma`fg_0036";
	public final static int FACE_0036_RES = com.calbelia.love.R.drawable.abc_ic_search;

	public final static int FACE_0037_DES = com.calbelia.love.R.layout.act_help_safesettingactivity;
	public final static String FACE_0037_TAG = "/ma`fg_0037";
	public final static int FACE_0037_RES = com.calbelia.love.R.drawable.abc_ic_search_api_holo_light;
	
	public final static int FACE_0038_DES = com.calbelia.love.R.layout.act_help_stupid;
	public final static String FACE_0038_TAG = "/ma`fg_0038";
	public final static int FACE_0038_RES = com.calbelia.love.R.drawable.abc_ic_voice_search;
	
	public final static int FACE_0039_DES = com.calbelia.love.R.layout.act_help_stupid_lvitem;
	public final static String FACE_0039_TAG = "/ma`fg_0039";
	public final static int FACE_0039_RES = com.calbelia.love.R.drawable.abc_ic_voice_search_api_holo_light;

	public final static int FACE_0040_DES = com.calbelia.love.R.layout.act_history_time;
	/**
	 * The highest face number defined here is 40, so a package whose count array starts with 41
	 * makes initData build tags from 0000 through 0040, each with a matching name in this class.
	 */
	public final static String FACE_0040_TAG = "/ma`fg_0040";
	public final static int FACE_0040_RES = com.calbelia.love.R.drawable.abc_item_background_holo_dark;

}
