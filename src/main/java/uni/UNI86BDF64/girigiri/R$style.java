/*
 * Maps theme style names to integer IDs for Android resource lookup.
 */
package uni.UNI86BDF64.girigiri;

public final class R$style {
  public static int LaunchTheme = 0x7f1100cc;

  public static int NormalTheme = 0x7f1100ce;

  private R$style() {
  }
}
