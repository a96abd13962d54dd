/*
 * Holds integer resource identifiers as public static final fields that other classes read by
 * name, never through an instance, since the class is abstract and declares no members besides
 * these fields. Two blocks assign literal numbers to letter-coded names: an uppercase series and a
 * lowercase series. A third block copies layout identifiers from R under the names callers use,
 * and its last field copies one view id from R.id. There are no methods and no shared mutable
 * state, so no call order is involved.
 */
package app.context;

// Generated resource identifiers.
public abstract class PrimaryResourceIds {

    /**
     * Each uppercase letter has a base field and a _0 field. The base values run from 2131558476
     * to 2131558528 and the _0 values run from 2131558556 to 2131558608, so the two sets never
     * overlap. Every field in this block is a static final int with a literal initializer, which
     * makes it a compile-time constant that javac copies into each class reading it. A changed
     * value only reaches callers that are recompiled.
     */
    public static final int RES_A   = 2131558476;
    public static final int RES_A_0 = 2131558556;
    public static final int RES_B   = 2131558477;
    public static final int RES_B_0 = 2131558557;
    /**
     * Neighbouring letters are not always one apart. RES_B is 2131558477, so RES_B + 1 gives
     * 2131558478, which no field in this class holds, while RES_C is 2131558479. Look fields up by
     * name instead of deriving one from another by arithmetic.
     */
    public static final int RES_C   = 2131558479;
    public static final int RES_C_0 = 2131558558;
    public static final int RES_D   = 2131558480;
    public static final int RES_D_0 = 2131558559;
    public static final int RES_E   = 2131558481;
    public static final int RES_E_0 = 2131558560;
    public static final int RES_F   = 2131558483;
    public static final int RES_F_0 = 2131558561;
    public static final int RES_G   = 2131558484;
    public static final int RES_G_0 = 2131558562;
    public static final int RES_H   = 2131558485;
    /**
     * The _0 series jumps here. RES_G_0 is 2131558562 and RES_H_0 is 2131558590, a step of 28,
     * after which the series climbs by exactly one per letter up to RES_Z_0.
     */
    public static final int RES_H_0 = 2131558590;
    public static final int RES_I   = 2131558486;
    public static final int RES_I_0 = 2131558591;
    public static final int RES_J   = 2131558487;
    public static final int RES_J_0 = 2131558592;
    public static final int RES_K   = 2131558488;
    public static final int RES_K_0 = 2131558593;
    public static final int RES_L   = 2131558490;
    public static final int RES_L_0 = 2131558594;
    public static final int RES_M   = 2131558491;
    public static final int RES_M_0 = 2131558595;
    public static final int RES_N   = 2131558492;
    public static final int RES_N_0 = 2131558596;
    public static final int RES_O   = 2131558498;
    public static final int RES_O_0 = 2131558597;
    public static final int RES_P   = 2131558499;
    public static final int RES_P_0 = 2131558598;
    public static final int RES_Q   = 2131558500;
    public static final int RES_Q_0 = 2131558599;
    public static final int RES_R   = 2131558501;
    public static final int RES_R_0 = 2131558600;
    public static final int RES_S   = 2131558502;
    public static final int RES_S_0 = 2131558601;
    public static final int RES_T   = 2131558503;
    public static final int RES_T_0 = 2131558602;
    public static final int RES_U   = 2131558504;
    public static final int RES_U_0 = 2131558603;
    public static final int RES_V   = 2131558505;
    public static final int RES_V_0 = 2131558604;
    public static final int RES_W   = 2131558506;
    public static final int RES_W_0 = 2131558605;
    /**
     * The base series also jumps here. RES_W is 2131558506 and RES_X is 2131558526, a step of 20,
     * and then RES_X, RES_Y and RES_Z run consecutively.
     */
    public static final int RES_X   = 2131558526;
    public static final int RES_X_0 = 2131558606;
    public static final int RES_Y   = 2131558527;
    public static final int RES_Y_0 = 2131558607;
    public static final int RES_Z   = 2131558528;
    public static final int RES_Z_0 = 2131558608;

    /**
     * In the lowercase block, letters A through K carry three fields (base, _0, _1) and letters L
     * through Z carry only two, so a name such as RES_LC_L_1 does not exist and will not compile.
     * The base values (2131558428 to 2131558475) sit below every uppercase base. The _0 values
     * (2131558529 to 2131558555) fall between RES_Z and RES_A_0, so no two numeric constants in
     * this class share a value.
     */
    public static final int RES_LC_A   = 2131558428;
    public static final int RES_LC_A_0 = 2131558529;
    public static final int RES_LC_A_1 = 2131558609;
    public static final int RES_LC_B   = 2131558429;
    public static final int RES_LC_B_0 = 2131558530;
    public static final int RES_LC_B_1 = 2131558610;
    public static final int RES_LC_C   = 2131558430;
    public static final int RES_LC_C_0 = 2131558531;
    public static final int RES_LC_C_1 = 2131558611;
    public static final int RES_LC_D   = 2131558431;
    public static final int RES_LC_D_0 = 2131558532;
    public static final int RES_LC_D_1 = 2131558612;
    public static final int RES_LC_E   = 2131558432;
    public static final int RES_LC_E_0 = 2131558533;
    public static final int RES_LC_E_1 = 2131558613;
    /**
     * Here the base series skips from RES_LC_E at 2131558432 to RES_LC_F at 2131558453, and then
     * from RES_LC_F to RES_LC_G at 2131558455.
     */
    public static final int RES_LC_F   = 2131558453;
    public static final int RES_LC_F_0 = 2131558534;
    public static final int RES_LC_F_1 = 2131558614;
    public static final int RES_LC_G   = 2131558455;
    public static final int RES_LC_G_0 = 2131558535;
    public static final int RES_LC_G_1 = 2131558615;
    public static final int RES_LC_H   = 2131558456;
    public static final int RES_LC_H_0 = 2131558536;
    /**
     * The _1 series is consecutive from RES_LC_A_1 (2131558609) to RES_LC_G_1 (2131558615) and
     * then spreads out. RES_LC_H_1 is 2131558617, RES_LC_I_1 is 2131558622, RES_LC_J_1 is
     * 2131558626 and RES_LC_K_1 is 2131558628.
     */
    public static final int RES_LC_H_1 = 2131558617;
    public static final int RES_LC_I   = 2131558457;
    public static final int RES_LC_I_0 = 2131558537;
    public static final int RES_LC_I_1 = 2131558622;
    public static final int RES_LC_J   = 2131558458;
    public static final int RES_LC_J_0 = 2131558538;
    public static final int RES_LC_J_1 = 2131558626;
    public static final int RES_LC_K   = 2131558459;
    public static final int RES_LC_K_0 = 2131558539;
    public static final int RES_LC_K_1 = 2131558628;
    public static final int RES_LC_L   = 2131558460;
    public static final int RES_LC_L_0 = 2131558540;
    public static final int RES_LC_M   = 2131558461;
    public static final int RES_LC_M_0 = 2131558541;
    public static final int RES_LC_N   = 2131558462;
    public static final int RES_LC_N_0 = 2131558542;
    public static final int RES_LC_O   = 2131558463;
    public static final int RES_LC_O_0 = 2131558543;
    public static final int RES_LC_P   = 2131558464;
    public static final int RES_LC_P_0 = 2131558544;
    public static final int RES_LC_Q   = 2131558465;
    public static final int RES_LC_Q_0 = 2131558545;
    public static final int RES_LC_R   = 2131558466;
    public static final int RES_LC_R_0 = 2131558546;
    public static final int RES_LC_S   = 2131558467;
    public static final int RES_LC_S_0 = 2131558547;
    public static final int RES_LC_T   = 2131558468;
    public static final int RES_LC_T_0 = 2131558548;
    public static final int RES_LC_U   = 2131558469;
    public static final int RES_LC_U_0 = 2131558549;
    public static final int RES_LC_V   = 2131558470;
    public static final int RES_LC_V_0 = 2131558550;
    /**
     * Both series skip one value here. RES_LC_V is 2131558470 and RES_LC_W is 2131558472, and
     * RES_LC_V_0 is 2131558550 and RES_LC_W_0 is 2131558552.
     */
    public static final int RES_LC_W   = 2131558472;
    public static final int RES_LC_W_0 = 2131558552;
    public static final int RES_LC_X   = 2131558473;
    public static final int RES_LC_X_0 = 2131558553;
    public static final int RES_LC_Y   = 2131558474;
    public static final int RES_LC_Y_0 = 2131558554;
    public static final int RES_LC_Z   = 2131558475;
    public static final int RES_LC_Z_0 = 2131558555;

    // Layouts, by the names the code reads.
    public static final int activityMain = R.layout.activity_main;
    /**
     * From here on the values come from R rather than from literals. The file has no imports, so R
     * resolves to a type named R in package app.context. These fields are compile-time constants
     * only if the R fields they copy are constants themselves.
     */
    public static final int activityWiki = R.layout.activity_wiki;
    /**
     * Field names follow no single convention: camelCase (activityWiki), upper snake case
     * (ANSWER_ITEM) and the plain resource name (fragment_main) all appear. Callers must spell
     * each name exactly as declared, and the resource a field maps to is shown only by its
     * initializer.
     */
    public static final int ANSWER_ITEM = R.layout.answer_item;
    public static final int appInfoContent = R.layout.app_info_content;
    public static final int confirmDialog = R.layout.confirm_dialog;
    public static final int dailyChallengeLayout = R.layout.daily_challenge_layout;
    public static final int dashboardLayout = R.layout.dashboard_layout;
    public static final int defaultContent = R.layout.default_content;
    public static final int dialogClueContent = R.layout.dialog_clue_content;
    public static final int dialogContent = R.layout.dialog_content;
    public static final int dialogContentWithImage = R.layout.dialog_content_with_image;
    public static final int dialogHintsContent = R.layout.dialog_hints_content;
    public static final int dialogImageCredits = R.layout.dialog_image_credits;
    /**
     * dialogInfo maps to dialog_info, while infoDialog below maps to info_dialog. The names point
     * at two different layouts and cannot be swapped.
     */
    public static final int dialogInfo = R.layout.dialog_info;
    public static final int dialogLogoActionsContent = R.layout.dialog_logo_actions_content;
    public static final int earnHintsHeader = R.layout.earn_hints_header;
    public static final int earnHintsItem = R.layout.earn_hints_item;
    public static final int errorDialog = R.layout.error_dialog;
    /**
     * The fragment_ fields keep the resource name unchanged, while fragmentLogoPager,
     * fragmentLogos and fragmentPlay use camelCase for fragment_logo_pager, fragment_logos and
     * fragment_play.
     */
    public static final int fragment_main = R.layout.fragment_main;
    public static final int fragment_match_wait = R.layout.fragment_match_wait;
    public static final int fragment_mp_play = R.layout.fragment_mp_play;
    public static final int fragment_packs = R.layout.fragment_packs;
    public static final int fragmentLogoPager = R.layout.fragment_logo_pager;
    public static final int fragmentLogos = R.layout.fragment_logos;
    public static final int fragmentPlay = R.layout.fragment_play;
    public static final int friendItem = R.layout.friend_item;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int infoDialogWithImage = R.layout.info_dialog_with_image;
    public static final int inviteDialogLayout = R.layout.invite_dialog_layout;
    public static final int languageSpinnerItem = R.layout.language_spinner_item;
    /**
     * The LAYOUT_ prefix belongs only to the field name. LAYOUT_ANSWER_KEY maps to answer_key, not
     * to a resource named layout_answer_key.
     */
    public static final int LAYOUT_ANSWER_KEY = R.layout.answer_key;
    public static final int LAYOUT_FILLED_HINT_KEY = R.layout.filled_hint_key;
    public static final int LAYOUT_KEYBOARD_KEY = R.layout.keyboard_key;
    public static final int LAYOUT_PUNCTUATION_KEY = R.layout.punctuation_key;
    public static final int layoutChallenge = R.layout.layout_challenge;
    public static final int layoutCompact = R.layout.layout_compact;
    public static final int layoutContentDefault = R.layout.layout_content_default;
    public static final int layoutDefault = R.layout.layout_default;
    /**
     * layoutE, layoutK and layoutL map to layout_e, layout_k and layout_l, following the same
     * pattern as the other layoutX fields in this run.
     */
    public static final int layoutE = R.layout.layout_e;
    public static final int layoutFooter = R.layout.layout_footer;
    public static final int layoutHeader = R.layout.layout_header;
    public static final int layoutK = R.layout.layout_k;
    public static final int layoutL = R.layout.layout_l;
    public static final int layoutLoading = R.layout.layout_loading;
    public static final int layoutOfflineModeStub = R.layout.layout_offline_mode_stub;
    public static final int layoutProgressDialog = R.layout.layout_progress_dialog;
    public static final int layoutRequest = R.layout.layout_request;
    public static final int layoutResult = R.layout.layout_result;
    public static final int layoutStats = R.layout.layout_stats;
    public static final int layoutStatsDialog = R.layout.layout_stats_dialog;
    public static final int layoutStatsItem = R.layout.layout_stats_item;
    public static final int layoutTakedown = R.layout.layout_takedown;
    public static final int layoutWatchVideo = R.layout.layout_watch_video;
    public static final int layoutWithImage = R.layout.layout_with_image;
    /**
     * LOADING_DIALOG_LAYOUT maps to loading_dialog, and the trailing LAYOUT is not part of the
     * resource name. It is a separate resource from layoutLoading (layout_loading) and
     * layoutProgressDialog (layout_progress_dialog).
     */
    public static final int LOADING_DIALOG_LAYOUT = R.layout.loading_dialog;
    public static final int loginDialog = R.layout.login_dialog;
    public static final int LOGO_ITEM = R.layout.logo_item;
    public static final int logoImageDialog = R.layout.logo_image_dialog;
    public static final int logoPagerItem = R.layout.logo_pager_item;
    public static final int logoPagerItemMultipleChoice = R.layout.logo_pager_item_multiple_choice;
    public static final int logosSubheader = R.layout.logos_subheader;
    public static final int matchCancelDialog = R.layout.match_cancel_dialog;
    public static final int matchDetailsDialog = R.layout.match_details_dialog;
    public static final int matchFinishedDialog = R.layout.match_finished_dialog;
    public static final int matchHeaderItem = R.layout.match_header_item;
    public static final int matchInviteDialog = R.layout.match_invite_dialog;
    public static final int matchInviteItem = R.layout.match_invite_item;
    public static final int matchPlayableItem = R.layout.match_playable_item;
    public static final int matchRejectDialog = R.layout.match_reject_dialog;
    public static final int matchResultItem = R.layout.match_result_item;
    /**
     * messageDialog, messageDialogLayout and simpleMessageDialog (further down) map to three
     * distinct resources: message_dialog, message_dialog_layout and simple_message_dialog.
     */
    public static final int messageDialog = R.layout.message_dialog;
    public static final int messageDialogLayout = R.layout.message_dialog_layout;
    public static final int mpLogoLayout = R.layout.mp_logo_layout;
    public static final int pack_retry_dialog = R.layout.pack_retry_dialog;
    public static final int packDialog = R.layout.pack_dialog;
    /**
     * PACK_TYPE_ITEM maps to pack_type_item and pack_type_row maps to pack_type_row, so the two
     * differ in both casing style and resource.
     */
    public static final int PACK_TYPE_ITEM = R.layout.pack_type_item;
    public static final int pack_type_row = R.layout.pack_type_row;
    public static final int packs_list_item = R.layout.packs_list_item;
    public static final int packs_list_item_coming_soon = R.layout.packs_list_item_coming_soon;
    public static final int packs_list_item_completed = R.layout.packs_list_item_completed;
    public static final int packs_list_item_completed_mc = R.layout.packs_list_item_completed_mc;
    public static final int packs_list_item_in_progress_mc = R.layout.packs_list_item_in_progress_mc;
    public static final int packs_list_item_locked = R.layout.packs_list_item_locked;
    public static final int packs_list_item_mc = R.layout.packs_list_item_mc;
    public static final int packs_list_item_progressbar = R.layout.packs_list_item_progressbar;
    public static final int packs_list_subheader = R.layout.packs_list_subheader;
    public static final int pendingPurchaseItem = R.layout.pending_purchase_item;
    public static final int player_score_item = R.layout.player_score_item;
    public static final int playerItem = R.layout.player_item;
    public static final int promptDialogLayout = R.layout.prompt_dialog_layout;
    public static final int resultDialog = R.layout.result_dialog;
    public static final int rewardHintDialog = R.layout.reward_hint_dialog;
    public static final int salesDialogLayout = R.layout.sales_dialog_layout;
    public static final int sessionExpiredLayout = R.layout.session_expired_layout;
    public static final int settingsDialog = R.layout.settings_dialog;
    /**
     * mpSettingsDialog sits directly after settingsDialog instead of in alphabetical order among
     * the m names. It maps to its own resource, mp_settings_dialog.
     */
    public static final int mpSettingsDialog = R.layout.mp_settings_dialog;
    public static final int simpleMessageDialog = R.layout.simple_message_dialog;
    public static final int storeItem = R.layout.store_item;
    public static final int subheader = R.layout.subheader;
    /**
     * This is the last layout field. The one entry after it reads R.id, not R.layout.
     */
    public static final int timed_dialog = R.layout.timed_dialog;
    /** Not a layout: the child container id inside fragment_mp_play (MPPlayFragment). */
    public static final int fragment_container = R.id.fragment_container;
}
