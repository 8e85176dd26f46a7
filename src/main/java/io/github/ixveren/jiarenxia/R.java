package io.github.ixveren.jiarenxia;

public final class R {

  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 2131034156;
    public static int splash_background = 2131034159;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_brand_figure = 2131165218;
    public static int ic_launcher_foreground = 2131165225;
    public static int ic_launcher_monochrome = 2131165226;
    public static int ic_stat_notify = 2131165227;
    public static int jrx_widget_loading_bg = 2131165229;

    private drawable() {
    }
  }

  public static final class layout {
    public static int jrx_widget_loading = 2131427922;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131623939;
    public static int tap_aid_desc = 2131624035;
    public static int tap_service_desc = 2131624036;
    public static int widget_affairs_desc = 2131624040;
    public static int widget_affairs_name = 2131624041;
    public static int widget_empty = 2131624042;
    public static int widget_empty_sub = 2131624043;
    public static int widget_error = 2131624044;
    public static int widget_loading = 2131624045;
    public static int widget_locked = 2131624046;
    public static int widget_open_app = 2131624047;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_JiaRenXia = 2131689520;
    public static int Theme_JiaRenXia_Main = 2131689521;

    private style() {
    }
  }

  public static final class xml {
    public static int apduservice = 2131820544;
    public static int backup_rules = 2131820545;
    public static int data_extraction_rules = 2131820546;
    public static int file_paths = 2131820547;
    public static int jrx_widget_info = 2131820548;

    private xml() {
    }
  }
}
