/*
 * Shows short or long Toast messages, either centred or at the platform's default position. Each
 * variant accepts literal text or a string resource id.
 */
package com.ralnefen.staros.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Centred, but offset 50 pixels downward from the exact centre.
     */
    public static void toastPopupPassword(Context context,String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    public static void toastCenterText(Context context,String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        //设置Toast显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The int is looked up as a string resource, so an id that does not exist throws
     * Resources.NotFoundException.
     */
    public static void toastCenterText(Context context,int resText) {
        Toast toast = Toast.makeText(context, resText, Toast.LENGTH_SHORT);
        //设置Toast显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLongCenterText(Context context,String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        //设置Toast显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLongCenterText(Context context,int resText) {
        Toast toast = Toast.makeText(context, resText, Toast.LENGTH_LONG);
        //设置Toast显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * No gravity is set, so the toast appears at the platform's default position.
     */
    public static void toastBottomText(Context context,String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastBottomText(Context context,int resText) {
        Toast.makeText(context,resText, Toast.LENGTH_SHORT).show();
    }
}
