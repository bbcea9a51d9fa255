package com.galmera.android.utils;

import android.content.Context;

import com.galmera.ghomecore.util.ResourceFinder;

/**
 * 根据当前资源目录获取color
 */
public class ColorHelper {


    /**
     * 根据color的id获取
     * @param context
     * @param attrID
     * @return
     */
    public static int getColor(Context context, int attrID){
        // Context.getColor needs API 23 or later.
        return context.getColor(attrID);
    }

    /**
     * 根据color的名称获取
     * @param context
     * @param arrName
     * @return
     */
    public static int getColor(Context context, String arrName){

        // Goes through the resource name, so a missing name resolves to whatever id ResourceFinder
        // returns for it.
        int clrID = ResourceFinder.getColorId(context, arrName);
        return getColor(context, clrID);
    }

}
