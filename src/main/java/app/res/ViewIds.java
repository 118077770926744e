/*
 * Holds int identifiers as static final fields; being abstract with only static members, the class
 * is used without an instance.
 */
package app.res;

public abstract class ViewIds {
    /**
     * Fields initialised with a literal are compile-time constants, so Java copies their values
     * into any class that reads them and allows them as switch case labels; changing a value means
     * recompiling those readers.
     */
    public static final int action_bar = 2131361857;
    public static final int action_bar_activity_content = 2131361858;
    public static final int action_bar_container = 2131361859;
    public static final int action_bar_root = 2131361860;
    public static final int action_bar_spinner = 2131361861;
    public static final int action_bar_subtitle = 2131361862;
    public static final int action_bar_title = 2131361863;
    public static final int action_container = 2131361864;
    public static final int action_context_bar = 2131361865;
    public static final int action_divider = 2131361866;
    public static final int action_image = 2131361870;
    public static final int action_menu_divider = 2131361871;
    public static final int action_menu_presenter = 2131361872;
    public static final int action_mode_bar = 2131361873;
    public static final int action_mode_bar_stub = 2131361874;
    public static final int action_mode_close_button = 2131361875;
    public static final int action_text = 2131361881;
    public static final int actions = 2131361884;
    public static final int activity_chooser_view_content = 2131361885;
    public static final int add = 2131361887;
    public static final int alertTitle = 2131361893;
    public static final int async = 2131361921;
    public static final int blocking = 2131361941;
    public static final int buttonPanel = 2131361977;
    public static final int checkbox = 2131362004;
    public static final int chronometer = 2131362007;
    public static final int contentPanel = 2131362052;
    public static final int custom = 2131362080;
    public static final int customPanel = 2131362081;
    public static final int decor_content_parent = 2131362091;
    public static final int default_activity_button = 2131362093;
    /**
     * Blank final: it gets its value in the static block below, so it is not a compile-time
     * constant, is read from this class at run time, and cannot serve as a case label.
     */
    public static final int dialog_view;
    public static final int edit_query = 2131362278;
    public static final int expand_activities_button = 2131362346;
    public static final int expanded_menu = 2131362347;
    public static final int forever = 2131362365;
    public static final int home = 2131362410;
    public static final int icon = 2131362431;
    public static final int icon_group = 2131362432;
    public static final int image = 2131362436;
    public static final int info = 2131362448;
    public static final int italic = 2131362450;
    public static final int lcv_circleload;
    public static final int line1 = 2131362515;
    public static final int line3 = 2131362516;
    public static final int listMode = 2131362518;
    public static final int list_item = 2131362520;
    public static final int loading_text;
    public static final int lv_circularring;
    public static final int message = 2131362572;
    public static final int multiply = 2131362610;
    public static final int none = 2131362627;
    public static final int normal = 2131362628;
    public static final int notification_background = 2131362630;
    public static final int notification_main_column = 2131362631;
    public static final int notification_main_column_container = 2131362632;
    public static final int parentPanel = 2131362673;
    public static final int progress_circular = 2131362776;
    public static final int progress_horizontal = 2131362777;
    public static final int radio = 2131363175;
    public static final int rdv_right;
    public static final int right_icon = 2131363226;
    public static final int right_side = 2131363227;
    public static final int screen = 2131363249;
    public static final int scrollIndicatorDown = 2131363251;
    public static final int scrollIndicatorUp = 2131363252;
    public static final int scrollView = 2131363253;
    public static final int search_badge = 2131363255;
    public static final int search_bar = 2131363256;
    public static final int search_button = 2131363259;
    public static final int search_close_btn = 2131363260;
    public static final int search_edit_frame = 2131363261;
    public static final int search_go_btn = 2131363262;
    public static final int search_mag_icon = 2131363264;
    public static final int search_plate = 2131363265;
    public static final int search_src_text = 2131363266;
    public static final int search_voice_btn = 2131363268;
    public static final int select_dialog_listview = 2131363274;
    public static final int shortcut = 2131363940;
    public static final int spacer = 2131363963;
    public static final int speedOne = 2131363965;
    public static final int speedTwo = 2131363966;
    public static final int split_action_bar = 2131363970;
    public static final int src_atop = 2131363975;
    public static final int src_in = 2131363976;
    public static final int src_over = 2131363977;
    public static final int submenuarrow = 2131363991;
    public static final int submit_area = 2131363992;
    public static final int tabMode = 2131364003;
    public static final int tag_transition_group = 2131364018;
    public static final int text = 2131364023;
    public static final int text2 = 2131364025;
    public static final int textSpacerNoButtons = 2131364026;
    public static final int textSpacerNoTitle = 2131364027;
    public static final int time = 2131364036;
    public static final int title = 2131364055;
    public static final int titleDividerNoCustom = 2131364056;
    public static final int title_template = 2131364068;
    public static final int topPanel = 2131364091;
    public static final int uniform = 2131364144;
    public static final int up = 2131364147;
    public static final int wrap_content = 2131364210;
    public static final int wv_wrong;

    static {
        // Each blank final must be assigned exactly once here, and the assignments run when the
        // class is first initialised; a blank final left unassigned, or assigned twice, will not
        // compile.
        dialog_view = 2131362234;
        lcv_circleload = 2131362511;
        loading_text = 2131362528;
        lv_circularring = 2131362538;
        rdv_right = 2131363178;
        wv_wrong = 2131364213;
    }
}
