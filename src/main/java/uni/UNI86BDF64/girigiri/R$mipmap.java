/*
 * Maps launcher icon mipmap names to their integer Android resource IDs.
 */
package uni.UNI86BDF64.girigiri;

public final class R$mipmap {
  public static int ic_launcher = 0x7f0e0016;

  public static int launcher_icon = 0x7f0e0017;

  private R$mipmap() {
  }
}
