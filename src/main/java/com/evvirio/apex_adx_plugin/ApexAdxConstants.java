/*
 * Holds plugin-wide constants; SDK_SETTINGS_CONFIG is the only one.
 */
package com.evvirio.apex_adx_plugin;

/**
 * 常量定义
 */
public class ApexAdxConstants {
  public static final String SDK_SETTINGS_CONFIG = "";

}
