package com.brisavan.tuneframe;

public final class R {
    private R() {
    }

    public static final class array {
        public static int aspect_ratios = 2130903040;
        public static int audio_formats = 2130903041;
        public static int font_options = 2130903043;
        public static int video_formats_output = 2130903044;
        public static int video_qualities = 2130903045;

        private array() {
        }
    }

    public static final class color {
        public static int backgroundDark = 2131099677;
        public static int dark_violet = 2131099711;
        public static int gradientPurple = 2131099765;
        public static int ic_launcher_background = 2131099768;
        public static int magenta = 2131100204;
        public static int neon_white = 2131100424;
        public static int primaryBlue = 2131100427;
        public static int primaryPink = 2131100428;
        public static int semi_transparent_blue = 2131100443;
        public static int semi_transparent_glass = 2131100444;
        public static int semi_transparent_white = 2131100445;
        public static int textWhite = 2131100452;
        public static int vibrant_blue = 2131100455;
        public static int violet = 2131100456;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_app_gradient = 2131230845;
        public static int bg_card_gradient_left = 2131230846;
        public static int bg_card_gradient_right = 2131230847;
        public static int circular_progress_bar = 2131230856;
        public static int glassmorphic_background = 2131230962;
        public static int glow_card_blue = 2131230963;
        public static int glow_card_pink = 2131230964;
        public static int glow_card_purple = 2131230965;
        public static int glowing_button_background = 2131230966;
        public static int glowing_card_background = 2131230967;
        public static int glowing_edittext_background = 2131230968;
        public static int glowing_premium_button_background = 2131230969;
        public static int glowing_selectable_button_background = 2131230970;
        public static int glowing_spinner_background = 2131230971;
        public static int glowing_spinner_dropdown_background = 2131230972;
        public static int ic_arrow_forward = 2131230976;
        public static int ic_audio = 2131230977;
        public static int ic_fast_forward = 2131230986;
        public static int ic_launcher_background = 2131230988;
        public static int ic_launcher_foreground = 2131230989;
        public static int ic_options = 2131230997;
        public static int ic_rewind = 2131230998;
        public static int ic_video = 2131231000;
        public static int ic_video_placeholder = 2131231001;
        public static int icon = 2131231002;
        public static int indicator_active_dot = 2131231004;
        public static int indicator_inactive_dot = 2131231005;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_delete = 2131361853;
        public static int action_rename = 2131361861;
        public static int adView = 2131361865;
        public static int aspectRatioCard = 2131361880;
        public static int aspectRatioSpinner = 2131361881;
        public static int audioFileNameTextView = 2131361883;
        public static int audioSelectionCard = 2131361884;
        public static int audioTitleTextView = 2131361885;
        public static int audioToVideoCard = 2131361886;
        public static int backgroundPreview = 2131361892;
        public static int backgroundSelectionCard = 2131361893;
        public static int cardContainer = 2131361915;
        public static int contentLayout = 2131361940;
        public static int conversionProgressBar = 2131361944;
        public static int conversionProgressText = 2131361945;
        public static int convertButton = 2131361946;
        public static int currentTimeTextView = 2131361952;
        public static int deleteButton = 2131361962;
        public static int emptyTextView = 2131361996;
        public static int fastForwardButton = 2131362056;
        public static int glBackground = 2131362078;
        public static int guideline_center = 2131362086;
        public static int imageViewOptions = 2131362102;
        public static int logo = 2131362125;
        public static int mainScrollView = 2131362127;
        public static int nextButton = 2131362197;
        public static int noVideosTextView = 2131362200;
        public static int onboardingViewPager = 2131362213;
        public static int onboarding_description = 2131362214;
        public static int onboarding_image = 2131362215;
        public static int onboarding_title = 2131362216;
        public static int pageIndicators = 2131362236;
        public static int playAudioButton = 2131362248;
        public static int playPauseButton = 2131362249;
        public static int progressBar = 2131362254;
        public static int recyclerViewAudioList = 2131362260;
        public static int rewindButton = 2131362263;
        public static int rootView = 2131362268;
        public static int seekBar = 2131362291;
        public static int selectAudioButton = 2131362292;
        public static int selectBackgroundButton = 2131362293;
        public static int selectVideoButton = 2131362294;
        public static int skipButton = 2131362305;
        public static int slogan = 2131362309;
        public static int textOverlayCard = 2131362359;
        public static int textOverlayInput = 2131362360;
        public static int textViewAudioName = 2131362365;
        public static int toolbar = 2131362381;
        public static int toolbarAudioList = 2131362382;
        public static int toolbarVideoList = 2131362383;
        public static int totalTimeTextView = 2131362386;
        public static int videoDuration = 2131362406;
        public static int videoItemContainer = 2131362407;
        public static int videoPreview = 2131362408;
        public static int videoQualityCard = 2131362409;
        public static int videoQualitySpinner = 2131362410;
        public static int videoRecyclerView = 2131362411;
        public static int videoSize = 2131362412;
        public static int videoThumbnail = 2131362413;
        public static int videoTitle = 2131362414;
        public static int videoToAudioCard = 2131362415;
        public static int videoView = 2131362416;
        public static int viewButton = 2131362418;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_audio_player = 2131558428;
        public static int activity_audio_to_video = 2131558429;
        public static int activity_conversion_progress = 2131558430;
        public static int activity_generated_audio_list = 2131558431;
        public static int activity_main = 2131558432;
        public static int activity_onboarding = 2131558433;
        public static int activity_video_list = 2131558434;
        public static int activity_video_player = 2131558435;
        public static int activity_video_to_audio = 2131558436;
        public static int item_audio_file = 2131558468;
        public static int item_onboarding_page = 2131558469;
        public static int video_list_item = 2131558532;

        private layout() {
        }
    }

    public static final class menu {
        public static int audio_options_menu = 2131689472;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_monochrome = 2131755011;
        public static int ic_launcher_round = 2131755012;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int aspect_ratio = 2131886110;
        public static int background_image = 2131886111;
        public static int bottom = 2131886112;
        public static int browse = 2131886119;
        public static int center = 2131886127;
        public static int conversion_banner_description = 2131886150;
        public static int conversion_channel_name = 2131886151;
        public static int conversion_notification_failure = 2131886152;
        public static int conversion_notification_in_progress = 2131886153;
        public static int conversion_notification_preparing = 2131886154;
        public static int conversion_notification_success = 2131886155;
        public static int conversion_notification_title = 2131886156;
        public static int conversion_started_notification = 2131886157;
        public static int convert_to_video = 2131886158;
        public static int converting_audio_message = 2131886159;
        public static int customize_your_video = 2131886161;
        public static int enter_text = 2131886162;
        public static int error_accessing_audio = 2131886164;
        public static int error_audio_decoding_interrupted = 2131886165;
        public static int error_audio_uri_not_received = 2131886166;
        public static int error_decoding_audio = 2131886167;
        public static int error_encoding_video = 2131886168;
        public static int error_no_audio_track = 2131886170;
        public static int error_processing_audio = 2131886171;
        public static int error_setting_up_audio_decoder = 2131886172;
        public static int font = 2131886231;
        public static int next = 2131886338;
        public static int no_audio_selected = 2131886339;
        public static int no_image_selected = 2131886340;
        public static int notification_permission_required = 2131886341;
        public static int placement = 2131886358;
        public static int please_select_audio_first = 2131886359;
        public static int ratio_16_9 = 2131886360;
        public static int ratio_1_1 = 2131886361;
        public static int ratio_9_16 = 2131886362;
        public static int resolution = 2131886363;
        public static int resolution_1080p = 2131886364;
        public static int resolution_720p = 2131886365;
        public static int select_audio_file = 2131886377;
        public static int selected_audio = 2131886378;
        public static int slogan_amazing_happening = 2131886381;
        public static int spectrum_analyzer = 2131886382;
        public static int text_color = 2131886384;
        public static int text_overlay = 2131886385;
        public static int text_size = 2131886386;
        public static int top = 2131886387;
        public static int visualizer = 2131886388;
        public static int visualizer_color = 2131886389;
        public static int waveform = 2131886391;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int FullWidthButtonStyle = 2131951939;
        public static int GlassmorphicCardStyle = 2131951940;
        public static int GlowingButtonStyle = 2131951941;
        public static int GlowingCardStyle = 2131951942;
        public static int GlowingEditTextStyle = 2131951943;
        public static int GlowingPremiumButtonStyle = 2131951944;
        public static int GlowingSelectableButtonStyle = 2131951945;
        public static int GlowingSpinnerStyle = 2131951946;
        public static int GlowingTextStyle = 2131951947;
        public static int GradientCardStyle = 2131951948;
        public static int Theme_TuneFrame = 2131952288;
        public static int ToolbarTitleStyle = 2131952403;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;

        private xml() {
        }
    }
}
