package ir.belnoren.customer;

public final class R {
  private R() {}

  public static final class color {
    public static int colorPrimary = 0x7f060032;

    public static int iconBackground = 0x7f060075;

    public static int splashscreen_background = 0x7f0603c5;

    private color() {}
  }

  public static final class drawable {
    public static int assets_brand = 0x7f080077;

    public static int ic_launcher_background = 0x7f0800fc;

    public static int rn_edit_text_material = 0x7f0801b5;

    public static int splashscreen_logo = 0x7f0801bc;

    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0b0048;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int assets_fonts_vazirmatnbold = 0x7f110000;

    public static int assets_fonts_vazirmatnregular = 0x7f110001;

    public static int keep = 0x7f110002;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f110003;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f12001d;

    public static int expo_system_ui_user_interface_style = 0x7f1200b1;

    public static int react_native_dev_server_ip = 0x7f120148;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f13000d;

    public static int Theme_App_SplashScreen = 0x7f130280;

    private style() {}
  }
}
