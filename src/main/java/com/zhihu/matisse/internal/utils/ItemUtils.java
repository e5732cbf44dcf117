/*
 * Converts path strings to Item objects through `PathUtils.a`. Null input gives an empty list, and
 * any path for which that call returns null is left out.
 */
package com.zhihu.matisse.internal.utils;

import android.content.Context;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemUtils {

    public static List<Item> convertPathsToItems(Context context, List<String> paths) {
        List<Item> result = new ArrayList<>();
        if (paths == null) {
            return result;
        }
        for (String path : paths) {
            Item item = PathUtils.a(context, path);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}
