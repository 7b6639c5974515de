/*
 * Looks up the host app's resource values by name at runtime. getStyleableId reflects over the
 * generated R class, and the other methods ask Resources.getIdentifier for one resource type each.
 * Those wrappers return -1 for a null context, an empty name or missing resources, and
 * getIdentifier itself returns 0 when nothing matches, so callers must treat both -1 and 0 as not
 * found.
 */
package com.zj.adx.sdk.feature;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceUtils {
  /**
   * Loads the class named after the package plus ".R", finds its nested styleable class and reads
   * the static int named styleableName_attrName. For example, "MyView" and "color" read
   * MyView_color, which is the attribute's index within the styleable array. Any reflection
   * failure returns 0.
   */
  public static int getStyleableId(Context context, String styleableName, String attrName) {
    String rClassName = context.getPackageName() + ".R";
    String fieldName = styleableName + "_" + attrName;
    try {
      for (Class<?> cls : Class.forName(rClassName).getClasses()) {
        if (cls.getSimpleName().equals("styleable")) {
          for (Field field : cls.getFields()) {
            if (field.getName().equals(fieldName)) {
              return (Integer)field.get(null);
            }
          }
        }
      }
    } catch (Throwable throwable) {
    }
    return 0;
  }

  public static int getDrawableId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // The name is the bare entry name, without the R.drawable prefix. It is looked up in the
    // context's own package only.
    return resources.getIdentifier(name, "drawable", context.getPackageName());
  }

  public static int getIdId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // Same lookup with the resource type "id", for view IDs declared in layouts or in id
    // resources.
    return resources.getIdentifier(name, "id", context.getPackageName());
  }

  public static int getLayoutId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // Same lookup with the resource type "layout". The result can be passed to a LayoutInflater
    // only when it is greater than 0.
    return resources.getIdentifier(name, "layout", context.getPackageName());
  }

  public static int getStringId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // Same lookup with the resource type "string".
    return resources.getIdentifier(name, "string", context.getPackageName());
  }

  public static int getStyleId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // Same lookup with the resource type "style". A style name containing dots is looked up
    // exactly as written.
    return resources.getIdentifier(name, "style", context.getPackageName());
  }

  public static int getColorId(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) return -1;
    Resources resources = context.getResources();
    if (resources == null) {
      return -1;
    }
    // Same lookup with the resource type "color". It returns the resource ID, not the color value.
    return resources.getIdentifier(name, "color", context.getPackageName());
  }
}
