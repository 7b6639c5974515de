/*
 * Maps the app's color resource name to its integer resource ID.
 */
package uni.UNI86BDF64.girigiri;

public final class R$color {
  public static int ic_launcher_background = 0x7f060051;

  private R$color() {
  }
}
