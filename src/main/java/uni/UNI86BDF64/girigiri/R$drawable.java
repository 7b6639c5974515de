/*
 * Maps drawable resource names to integer IDs that the Android resource system uses to look up
 * images.
 */
package uni.UNI86BDF64.girigiri;

public final class R$drawable {
  public static int background = 0x7f080069;

  public static int ic_bg_service_small = 0x7f08011c;

  public static int ic_launcher_foreground = 0x7f080124;

  public static int ic_listen_video = 0x7f080125;

  public static int launch_background = 0x7f08027d;

  public static int splash = 0x7f0802aa;

  private R$drawable() {
  }
}
