/*
 * Maps XML resource names to integer IDs for Android lookup.
 */
package uni.UNI86BDF64.girigiri;

public final class R$xml {
  public static int file_paths = 0x7f130002;

  public static int gdt_file_path = 0x7f130005;

  public static int network_security_config = 0x7f13000b;

  public static int sigmob_provider_paths = 0x7f13000c;

  public static int update_file_paths = 0x7f13000d;

  /**
   * Private constructor keeps the class from being instantiated.
   */
  private R$xml() {
  }
}
