/*
 * Holds integer identifiers for drawable images: sign-in button images in dark and light themes
 * and in several states, four sizes of plus-one icons, and two powered-by-Google badges; callers
 * pass these numbers to Android resource lookups instead of naming image files.
 */
package com.google.android.gms;

/**
 * Final, so it cannot be subclassed, and every member is a static constant that callers read
 * directly.
 */
public final class R$drawable
{
  /**
   * The icon-only sign-in images run from 2130837629 to 2130837640 in steps of one, and each ID
   * differs from every other ID in this class.
   */
  public static final int common_signin_btn_icon_dark = 2130837629;
  public static final int common_signin_btn_icon_disabled_dark = 2130837630;
  public static final int common_signin_btn_icon_disabled_focus_dark = 2130837631;
  public static final int common_signin_btn_icon_disabled_focus_light = 2130837632;
  public static final int common_signin_btn_icon_disabled_light = 2130837633;
  public static final int common_signin_btn_icon_focus_dark = 2130837634;
  public static final int common_signin_btn_icon_focus_light = 2130837635;
  public static final int common_signin_btn_icon_light = 2130837636;
  public static final int common_signin_btn_icon_normal_dark = 2130837637;
  public static final int common_signin_btn_icon_normal_light = 2130837638;
  public static final int common_signin_btn_icon_pressed_dark = 2130837639;
  public static final int common_signin_btn_icon_pressed_light = 2130837640;
  /**
   * The text sign-in images continue the run from 2130837641 to 2130837652, with the same variant
   * names as the icon group.
   */
  public static final int common_signin_btn_text_dark = 2130837641;
  public static final int common_signin_btn_text_disabled_dark = 2130837642;
  public static final int common_signin_btn_text_disabled_focus_dark = 2130837643;
  public static final int common_signin_btn_text_disabled_focus_light = 2130837644;
  public static final int common_signin_btn_text_disabled_light = 2130837645;
  public static final int common_signin_btn_text_focus_dark = 2130837646;
  public static final int common_signin_btn_text_focus_light = 2130837647;
  public static final int common_signin_btn_text_light = 2130837648;
  public static final int common_signin_btn_text_normal_dark = 2130837649;
  public static final int common_signin_btn_text_normal_light = 2130837650;
  public static final int common_signin_btn_text_pressed_dark = 2130837651;
  public static final int common_signin_btn_text_pressed_light = 2130837652;
  /**
   * The values jump here from 2130837652 to 2130837704, so the IDs are not contiguous across the
   * class and one ID cannot be found by adding an offset to another.
   */
  public static final int ic_plusone_medium_off_client = 2130837704;
  public static final int ic_plusone_small_off_client = 2130837705;
  public static final int ic_plusone_standard_off_client = 2130837706;
  public static final int ic_plusone_tall_off_client = 2130837707;
  /**
   * The two badge IDs differ only by theme and are consecutive, 2130837731 and 2130837732.
   */
  public static final int powered_by_google_dark = 2130837731;
  public static final int powered_by_google_light = 2130837732;
}
