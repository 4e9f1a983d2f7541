package com.jalberen.darban;

public final class R {
    private R() {}

    public static final class anim {
        public static int dot_blink = 2130771996;

        private anim() {}
    }

    public static final class array {
        public static int auto_close_values = 2130903040;

        private array() {}
    }

    public static final class attr {
        public static int backgroundColor = 2130968648;
        public static int barHeight = 2130968675;
        public static int bgColor = 2130968692;
        public static int boxColor = 2130968707;
        public static int boxHeightRatio = 2130968712;
        public static int circle_color = 2130968790;
        public static int circle_fill = 2130968791;
        public static int circle_progress_color = 2130968792;
        public static int circle_stroke_width = 2130968793;
        public static int circle_x_radius = 2130968794;
        public static int circle_y_radius = 2130968795;
        public static int colorAt0Percent = 2130968829;
        public static int colorAt100Percent = 2130968830;
        public static int colorAt50Percent = 2130968831;
        public static int currentValue = 2130968939;
        public static int disabledColor = 2130968968;
        public static int dividerColor = 2130968971;
        public static int dotColor = 2130968978;
        public static int endAngle = 2130969009;
        public static int end_angle = 2130969018;
        public static int labelColor = 2130969206;
        public static int labelTextSize = 2130969208;
        public static int linearMax = 2130969292;
        public static int linearProgress = 2130969293;
        public static int lock_enabled = 2130969310;
        public static int mainText = 2130969315;
        public static int maintain_equal_circle = 2130969316;
        public static int max = 2130969368;
        public static int maxValue = 2130969377;
        public static int move_outside_circle = 2130969442;
        public static int pointerColor = 2130969494;
        public static int pointer_alpha_ontouch = 2130969495;
        public static int pointer_color = 2130969496;
        public static int pointer_halo_border_width = 2130969497;
        public static int pointer_halo_color = 2130969498;
        public static int pointer_halo_color_ontouch = 2130969499;
        public static int pointer_halo_width = 2130969500;
        public static int pointer_radius = 2130969501;
        public static int progress = 2130969512;
        public static int progressColor = 2130969515;
        public static int rsb_majorColor = 2130969542;
        public static int rsb_majorHeight = 2130969543;
        public static int rsb_majorLabels = 2130969544;
        public static int rsb_minorColor = 2130969545;
        public static int rsb_minorHeight = 2130969546;
        public static int rsb_selectedColor = 2130969547;
        public static int rsb_showLabels = 2130969548;
        public static int rsb_strokeWidth = 2130969549;
        public static int rsb_subCounts = 2130969550;
        public static int rsb_thumbRadius = 2130969551;
        public static int rsb_vibrateMs = 2130969552;
        public static int selectorColor = 2130969566;
        public static int selectorRadius = 2130969567;
        public static int selectorTextColor = 2130969569;
        public static int showMainLabels = 2130969588;
        public static int showSubText = 2130969591;
        public static int showThumb = 2130969593;
        public static int startAngle = 2130969623;
        public static int start_angle = 2130969631;
        public static int strokeWidth = 2130969645;
        public static int subText = 2130969647;
        public static int subTextColor = 2130969648;
        public static int subTextSize = 2130969649;
        public static int textColor = 2130969744;
        public static int textSize = 2130969762;
        public static int thumbColor = 2130969770;
        public static int thumbRadius = 2130969776;
        public static int use_custom_radii = 2130969848;
        public static int vibrationDuration = 2130969852;

        private attr() {}
    }

    public static final class color {
        public static int background = 2131099677;
        public static int black = 2131099682;
        public static int colorAccent = 2131099695;
        public static int colorButtonDisable = 2131099696;
        public static int colorButtonNormal = 2131099697;
        public static int colorButtonPress = 2131099698;
        public static int colorButtonText = 2131099699;
        public static int colorPrimary = 2131099700;
        public static int colorRadiobuttonInside = 2131099701;
        public static int colorRadiobuttonOutside = 2131099702;
        public static int colorSubText = 2131099703;
        public static int colorText = 2131099704;
        public static int colorTitleText = 2131099705;
        public static int deepOrange = 2131099706;
        public static int gray = 2131099753;
        public static int gray1 = 2131099754;
        public static int green = 2131099755;
        public static int orange = 2131100384;
        public static int red = 2131100393;
        public static int surface = 2131100400;
        public static int white = 2131100409;
        public static int yellow = 2131100410;

        private color() {}
    }

    public static final class drawable {
        public static int back = 2131230842;
        public static int bottomshet_line = 2131230843;
        public static int copy_24 = 2131230852;
        public static int custom_button = 2131230853;
        public static int dot_shape = 2131230859;
        public static int garanty_background = 2131230860;
        public static int ic_launcher_background = 2131230865;
        public static int ic_launcher_foreground = 2131230866;
        public static int ic_moon = 2131230870;
        public static int ic_sun = 2131230876;
        public static int input_background = 2131230877;
        public static int language_radio_button = 2131230878;
        public static int left_button_custom = 2131230879;
        public static int left_normal = 2131230880;
        public static int left_pressed = 2131230881;
        public static int logo = 2131230882;
        public static int logo_splash = 2131230883;
        public static int power_button_custom = 2131230956;
        public static int power_normal = 2131230957;
        public static int power_pressed = 2131230958;
        public static int right_button_custom = 2131230959;
        public static int right_normal = 2131230960;
        public static int right_pressed = 2131230961;
        public static int rounded_top_corners = 2131230962;
        public static int setting_section_background = 2131230963;
        public static int share_24 = 2131230964;
        public static int theme_toggle_bg = 2131230966;
        public static int theme_toggle_icon = 2131230967;
        public static int theme_toggle_selector = 2131230968;
        public static int wifi_off = 2131230971;

        private drawable() {}
    }

    public static final class id {
        public static int alarmDetailLayout = 2131296327;
        public static int alarmDisableRadio = 2131296328;
        public static int alarmEnableRadio = 2131296329;
        public static int alarmGroup = 2131296330;
        public static int alarmRadio1 = 2131296331;
        public static int alarmRadio2 = 2131296332;
        public static int alarmRadio3 = 2131296333;
        public static int alarmRadio4 = 2131296334;
        public static int alarmRadio5 = 2131296335;
        public static int alarmRadio6 = 2131296336;
        public static int arabicBtn = 2131296346;
        public static int autoCloseDisableRadio = 2131296351;
        public static int autoCloseEnableRadio = 2131296352;
        public static int autoCloseGroup = 2131296353;
        public static int autoCloseLiearSeekbar = 2131296354;
        public static int autoCloseTextlayout = 2131296355;
        public static int autoCloseTimeText = 2131296356;
        public static int backRadio = 2131296360;
        public static int buttonActionLayout = 2131296372;
        public static int buttonBottomSheet = 2131296373;
        public static int buttonBottomSheetWifi = 2131296374;
        public static int buttonsActionGroup = 2131296376;
        public static int calibrationBtn = 2131296378;
        public static int closeBtn = 2131296398;
        public static int closingDoorAlarmGroup = 2131296400;
        public static int configOkBtn = 2131296403;
        public static int copyPairingCodeBtn = 2131296412;
        public static int dayUsageProgress = 2131296421;
        public static int descBtn = 2131296428;
        public static int deviceActionAutoRadio = 2131296434;
        public static int deviceActionCoilRadio = 2131296435;
        public static int deviceActionHandRadio = 2131296436;
        public static int deviceActionTypeGroup = 2131296437;
        public static int doorSensorGroup = 2131296446;
        public static int dot11 = 2131296447;
        public static int dot22 = 2131296448;
        public static int dot33 = 2131296449;
        public static int dualButtonRadio = 2131296459;
        public static int englishBtn = 2131296470;
        public static int factoryResetBtn = 2131296476;
        public static int garantyProgress = 2131296494;
        public static int homeBtn = 2131296507;
        public static int languageGroup = 2131296527;
        public static int learnBtn = 2131296529;
        public static int main = 2131296539;
        public static int mainLoadingView = 2131296540;
        public static int messageDescBottomSheet = 2131296567;
        public static int messageDescBottomSheetWifi = 2131296568;
        public static int messageTitleBottomSheet = 2131296569;
        public static int messageTitleBottomSheetWifi = 2131296570;
        public static int mixBtn = 2131296573;
        public static int mixButtonRadio = 2131296574;
        public static int noInternetLayout = 2131296616;
        public static int oneButtonRadio = 2131296628;
        public static int openBtn = 2131296629;
        public static int openingDoorAlarmGroup = 2131296644;
        public static int openingDoorPercentLiearSeekbar = 2131296645;
        public static int openingDoorPercentText = 2131296646;
        public static int pairingCodeEnterDialogBtn = 2131296651;
        public static int pairingCodeShowDialogBtn = 2131296652;
        public static int pairingCodetext = 2131296653;
        public static int pairingPinEdt = 2131296654;
        public static int persianBtn = 2131296665;
        public static int profileLoadingDots = 2131296670;
        public static int responceText = 2131296677;
        public static int selectLanguageButton = 2131296705;
        public static int settingBtn = 2131296709;
        public static int settingLoadingView = 2131296710;
        public static int settingTitleText = 2131296711;
        public static int sharePairingCodeBtn = 2131296712;
        public static int ssidEdt = 2131296739;
        public static int ssidPasswordEdt = 2131296740;
        public static int stopRadio = 2131296749;
        public static int themeBtn = 2131296784;
        public static int updateBtn = 2131296805;

        private id() {}
    }

    public static final class layout {
        public static int activity_config_device = 2131492892;
        public static int activity_description = 2131492893;
        public static int activity_language = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_setting = 2131492896;
        public static int activity_splash = 2131492897;
        public static int dialog_error_wifi_off = 2131492914;
        public static int dialog_message = 2131492915;
        public static int dialog_pairing = 2131492916;
        public static int dialog_show_pin = 2131492917;
        public static int dot_loading_layout = 2131492918;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static int Calibration = 2131755008;
        public static int alarm = 2131755036;
        public static int alarm1 = 2131755037;
        public static int alarm2 = 2131755038;
        public static int alarm3 = 2131755039;
        public static int alarm4 = 2131755040;
        public static int alarm5 = 2131755041;
        public static int alarm6 = 2131755042;
        public static int allUsage = 2131755043;
        public static int app_name = 2131755045;
        public static int autoAction = 2131755047;
        public static int autoCloseSetting = 2131755048;
        public static int backRadio = 2131755049;
        public static int buttonsAction = 2131755056;
        public static int closingAlarm = 2131755061;
        public static int coilSpringAction = 2131755062;
        public static int dayUsage = 2131755063;
        public static int descBtn = 2131755064;
        public static int deviceActionType = 2131755065;
        public static int disable = 2131755066;
        public static int dualBtn = 2131755067;
        public static int enable = 2131755068;
        public static int enterPairingPin = 2131755069;
        public static int enter_ssid = 2131755070;
        public static int enter_wifi_password = 2131755071;
        public static int factoryReset = 2131755077;
        public static int guaranty = 2131755078;
        public static int handAction = 2131755079;
        public static int homeBtn = 2131755081;
        public static int missingWifi = 2131755122;
        public static int missingWifiDescription = 2131755123;
        public static int mixBtn = 2131755124;
        public static int okBtn = 2131755187;
        public static int oneBtn = 2131755188;
        public static int openDuration = 2131755189;
        public static int openPercent = 2131755190;
        public static int openingAlarm = 2131755191;
        public static int pin = 2131755197;
        public static int resetMessage = 2131755198;
        public static int savePinMessage = 2131755199;
        public static int secounds = 2131755204;
        public static int selectLanguageBtn = 2131755205;
        public static int send = 2131755206;
        public static int sensorDoor = 2131755207;
        public static int settingTitle = 2131755208;
        public static int stopRadio = 2131755212;
        public static int valueOpeninig = 2131755213;
        public static int wifiTurnOff = 2131755214;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_Darban = 2131820633;
        public static int CustomButtonStyle = 2131820835;
        public static int CustomRadioButton = 2131820836;
        public static int RithButtonCustomStyle = 2131820871;
        public static int Theme_Darban = 2131821093;

        private style() {}
    }

    public static final class styleable {
        public static int CircularSeekBar_circle_color = 0;
        public static int CircularSeekBar_circle_fill = 1;
        public static int CircularSeekBar_circle_progress_color = 2;
        public static int CircularSeekBar_circle_stroke_width = 3;
        public static int CircularSeekBar_circle_x_radius = 4;
        public static int CircularSeekBar_circle_y_radius = 5;
        public static int CircularSeekBar_end_angle = 6;
        public static int CircularSeekBar_lock_enabled = 7;
        public static int CircularSeekBar_maintain_equal_circle = 8;
        public static int CircularSeekBar_max = 9;
        public static int CircularSeekBar_move_outside_circle = 10;
        public static int CircularSeekBar_pointer_alpha_ontouch = 11;
        public static int CircularSeekBar_pointer_color = 12;
        public static int CircularSeekBar_pointer_halo_border_width = 13;
        public static int CircularSeekBar_pointer_halo_color = 14;
        public static int CircularSeekBar_pointer_halo_color_ontouch = 15;
        public static int CircularSeekBar_pointer_halo_width = 16;
        public static int CircularSeekBar_pointer_radius = 17;
        public static int CircularSeekBar_progress = 18;
        public static int CircularSeekBar_start_angle = 19;
        public static int CircularSeekBar_use_custom_radii = 20;
        public static int CustomRulerView_boxColor = 0;
        public static int CustomRulerView_boxHeightRatio = 1;
        public static int CustomRulerView_dividerColor = 2;
        public static int CustomRulerView_labelColor = 3;
        public static int CustomRulerView_labelTextSize = 4;
        public static int CustomRulerView_selectorColor = 5;
        public static int CustomRulerView_selectorRadius = 6;
        public static int CustomRulerView_showMainLabels = 7;
        public static int DotLoadingView_dotColor = 0;
        public static int LinearSeekBar_backgroundColor = 0;
        public static int LinearSeekBar_barHeight = 1;
        public static int LinearSeekBar_disabledColor = 2;
        public static int LinearSeekBar_linearMax = 3;
        public static int LinearSeekBar_linearProgress = 4;
        public static int LinearSeekBar_progressColor = 5;
        public static int LinearSeekBar_showThumb = 6;
        public static int LinearSeekBar_thumbColor = 7;
        public static int LinearSeekBar_thumbRadius = 8;
        public static int RulerSeekBar_rsb_majorColor = 0;
        public static int RulerSeekBar_rsb_majorHeight = 1;
        public static int RulerSeekBar_rsb_majorLabels = 2;
        public static int RulerSeekBar_rsb_minorColor = 3;
        public static int RulerSeekBar_rsb_minorHeight = 4;
        public static int RulerSeekBar_rsb_selectedColor = 5;
        public static int RulerSeekBar_rsb_showLabels = 6;
        public static int RulerSeekBar_rsb_strokeWidth = 7;
        public static int RulerSeekBar_rsb_subCounts = 8;
        public static int RulerSeekBar_rsb_thumbRadius = 9;
        public static int RulerSeekBar_rsb_vibrateMs = 10;
        public static int RulerSeekBar_selectorTextColor = 11;
        public static int RulerSeekBar_vibrationDuration = 12;
        public static int SpeedometerView_bgColor = 0;
        public static int SpeedometerView_colorAt0Percent = 1;
        public static int SpeedometerView_colorAt100Percent = 2;
        public static int SpeedometerView_colorAt50Percent = 3;
        public static int SpeedometerView_currentValue = 4;
        public static int SpeedometerView_endAngle = 5;
        public static int SpeedometerView_mainText = 6;
        public static int SpeedometerView_maxValue = 7;
        public static int SpeedometerView_pointerColor = 8;
        public static int SpeedometerView_showSubText = 9;
        public static int SpeedometerView_startAngle = 10;
        public static int SpeedometerView_strokeWidth = 11;
        public static int SpeedometerView_subText = 12;
        public static int SpeedometerView_subTextColor = 13;
        public static int SpeedometerView_subTextSize = 14;
        public static int SpeedometerView_textColor = 15;
        public static int SpeedometerView_textSize = 16;
        public static int[] CircularSeekBar = new int[]{
                2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130969018, 2130969310,
                2130969316, 2130969368, 2130969442, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499,
                2130969500, 2130969501, 2130969512, 2130969631, 2130969848
        };
        public static int[] CustomRulerView = new int[]{2130968707, 2130968712, 2130968971, 2130969206, 2130969208, 2130969566, 2130969567, 2130969588};
        public static int[] DotLoadingView = new int[]{2130968978};
        public static int[] LinearSeekBar = new int[]{2130968648, 2130968675, 2130968968, 2130969292, 2130969293, 2130969515, 2130969593, 2130969770, 2130969776};
        public static int[] RulerSeekBar = new int[]{2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969569, 2130969852};
        public static int[] SpeedometerView = new int[]{2130968692, 2130968829, 2130968830, 2130968831, 2130968939, 2130969009, 2130969315, 2130969377, 2130969494, 2130969591, 2130969623, 2130969645, 2130969647, 2130969648, 2130969649, 2130969744, 2130969762};

        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {}
    }
}
