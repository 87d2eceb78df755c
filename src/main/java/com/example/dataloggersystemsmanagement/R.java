package com.example.dataloggersystemsmanagement;

/**
 * Public resource IDs.
 */
public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int accent = 2131034137;

    public static int background_light = 2131034144;

    public static int black = 2131034147;

    public static int gray = 2131034208;

    public static int humidity_color = 2131034211;

    public static int light_gray = 2131034212;

    public static int primary = 2131034869;

    public static int primary_dark = 2131034870;

    public static int status_active = 2131034885;

    public static int status_inactive = 2131034886;

    public static int temperature_color = 2131034893;

    public static int text_secondary = 2131034894;

    public static int white = 2131034897;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int active = 2131165304;

    public static int add = 2131165305;

    public static int antenna = 2131165306;

    public static int appicone = 2131165307;

    public static int bottom_nav_background = 2131165310;

    public static int call = 2131165319;

    public static int chat = 2131165320;

    public static int checkbox = 2131165321;

    public static int circle_bg = 2131165322;

    public static int deactive = 2131165323;

    public static int delete = 2131165324;

    public static int dialog_background = 2131165330;

    public static int divider = 2131165331;

    public static int divider_color = 2131165332;

    public static int emptycheckbox = 2131165333;

    public static int fav = 2131165334;

    public static int help = 2131165335;

    public static int ic_add = 2131165336;

    public static int ic_dashboard = 2131165346;

    public static int ic_help = 2131165347;

    public static int ic_home = 2131165348;

    public static int ic_humidity = 2131165349;

    public static int ic_launcher_background = 2131165351;

    public static int ic_launcher_foreground = 2131165352;

    public static int ic_profile = 2131165360;

    public static int ic_refresh = 2131165361;

    public static int ic_system = 2131165363;

    public static int ic_temp = 2131165364;

    public static int ic_temperature = 2131165365;

    public static int info2 = 2131165367;

    public static int logo_back = 2131165368;

    public static int message = 2131165390;

    public static int mybackground = 2131165428;

    public static int mycheckbox = 2131165429;

    public static int myeditbox = 2131165430;

    public static int myeditbox1 = 2131165431;

    public static int myeditbox2 = 2131165432;

    public static int relay = 2131165447;

    public static int relay1 = 2131165448;

    public static int relay2 = 2131165449;

    public static int setting = 2131165450;

    public static int sp_off = 2131165451;

    public static int sp_on = 2131165452;

    public static int spinnerstyle = 2131165453;

    public static int splash_pic = 2131165454;

    public static int status_bg = 2131165455;

    public static int status_indicator = 2131165456;

    public static int system = 2131165457;

    public static int telegram = 2131165458;

    public static int timer = 2131165460;

    public static int upgrade = 2131165463;

    public static int version = 2131165464;

    public static int wbsite = 2131165465;
  }

  public static final class id {
    private id() {
    }

    public static int action_refresh = 2131230788;

    public static int bottom_navigation = 2131230818;

    public static int buttonMinus = 2131230823;

    public static int buttonPlus = 2131230825;

    public static int buttonSend = 2131230826;

    public static int counterLayout = 2131230859;

    public static int etPhoneNumber = 2131230909;

    public static int etSystemName = 2131230910;

    public static int fabAdd = 2131230914;

    public static int helpButton = 2131230941;

    public static int humidityValue = 2131230949;

    public static int imageView = 2131230956;

    public static int muteButton = 2131231038;

    public static int navigation_home = 2131231046;

    public static int navigation_oven = 2131231047;

    public static int navigation_profile = 2131231048;

    public static int nestedScrollView = 2131231049;

    public static int phoneNumber = 2131231092;

    public static int pro1 = 2131231098;

    public static int recyclerView = 2131231104;

    public static int recyclerView_main = 2131231105;

    public static int sensorTitle = 2131231137;

    public static int status = 2131231171;

    public static int statusIndicator = 2131231172;

    public static int swipeRefresh = 2131231178;

    public static int systemName = 2131231179;

    public static int temperatureValue = 2131231194;

    public static int textView = 2131231202;

    public static int textView2 = 2131231203;

    public static int textViewNumber = 2131231204;

    public static int textViewStatus = 2131231205;

    public static int titr = 2131231219;

    public static int toolbar = 2131231221;

    public static int updateButton = 2131231240;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_main = 2131427356;

    public static int custom_dialoge = 2131427358;

    public static int dialog_add_system = 2131427374;

    public static int fragment_help = 2131427375;

    public static int item_sensor = 2131427378;

    public static int item_system = 2131427379;

    public static int oven_check = 2131427437;

    public static int sensor_layout = 2131427441;

    public static int splash_page = 2131427442;
  }

  public static final class menu {
    private menu() {
    }

    public static int bottom_nav_menu = 2131558400;

    public static int sensor_refresh_menu = 2131558401;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {
    }

    public static int add_system = 2131755035;

    public static int app_name = 2131755037;

    public static int todo = 2131755179;
  }

  public static final class style {
    private style() {
    }

    public static int Base_Theme_DataLoggerSystemsManagement = 2131820633;

    public static int CustomDialogStyle = 2131820835;

    public static int DialogButtonStyle = 2131820836;

    public static int FullScreenDialogStyle = 2131820837;

    public static int SystemDialogStyle = 2131820951;

    public static int Theme_DataLoggerSystemsManagement = 2131821094;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;
  }
}
