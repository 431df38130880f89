package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 2130968681;

    public static final int cardCornerRadius = 2130968682;

    public static final int cardElevation = 2130968683;

    public static final int cardMaxElevation = 2130968684;

    public static final int cardPreventCornerOverlap = 2130968685;

    public static final int cardUseCompatPadding = 2130968686;

    public static final int cardViewStyle = 2130968687;

    public static final int contentPadding = 2130968755;

    public static final int contentPaddingBottom = 2130968756;

    public static final int contentPaddingLeft = 2130968757;

    public static final int contentPaddingRight = 2130968758;

    public static final int contentPaddingTop = 2130968759;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131099707;

    public static final int cardview_light_background = 2131099708;

    public static final int cardview_shadow_end_color = 2131099709;

    public static final int cardview_shadow_start_color = 2131099710;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131165280;

    public static final int cardview_default_elevation = 2131165281;

    public static final int cardview_default_radius = 2131165282;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131820558;

    public static final int CardView = 2131820743;

    public static final int CardView_Dark = 2131820744;

    public static final int CardView_Light = 2131820745;

    private style() {}
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    public static final int[] CardView = new int[] {
      0x0101013f /* android:minWidth */,
      0x01010140 /* android:minHeight */,
      0x7f040069 /* cardBackgroundColor */,
      0x7f04006a /* cardCornerRadius */,
      0x7f04006b /* cardElevation */,
      0x7f04006c /* cardMaxElevation */,
      0x7f04006d /* cardPreventCornerOverlap */,
      0x7f04006e /* cardUseCompatPadding */,
      0x7f0400b3 /* contentPadding */,
      0x7f0400b4 /* contentPaddingBottom */,
      0x7f0400b5 /* contentPaddingLeft */,
      0x7f0400b6 /* contentPaddingRight */,
      0x7f0400b7 /* contentPaddingTop */,
    };

    private styleable() {}
  }
}
