/*
 * Shows short Android toast messages in a few fixed layouts. Each static method builds a Toast
 * from a Context, sets its duration, position and in some cases a custom view, and then shows it.
 * Each text method is overloaded for a literal String or a string resource id.
 */
package com.ralnefen.staros.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnefen.staros.R;

public class ToastUtil {

    /**
     * CENTER gravity with a y offset of 50 places this toast 50 pixels below the spot where
     * toastCenterText would put it.
     */
    public static void toastPopupPassword(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    public static void toastCenterText(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The int is passed to Toast.makeText as a string resource id, not as a number to display.
     */
    public static void toastCenterText(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLongCenterText(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLongCenterText(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shares the layout-building code of toastCenterRichText and differs only in using
     * LENGTH_LONG.
     */
    public static void toastLongCenterRichText(Context context, String message,int iconId) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the root layout params of toast_connect, so the view is
        // sized by the toast.
        View layoutView = inflater.inflate(R.layout.toast_connect, null);
        TextView tv = layoutView.findViewById(R.id.tv_connect);
        ImageView view = layoutView.findViewById(R.id.iv_connect);
        view.setImageResource(iconId);
        // The text set on the layout view is what appears, because setView replaces the toast's
        // default view that makeText filled.
        tv.setText(message);
        toast.setView(layoutView);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    public static void toastCenterRichText(Context context, String message, int iconId) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(R.layout.toast_connect, null);
        TextView tv = layoutView.findViewById(R.id.tv_connect);
        ImageView view = layoutView.findViewById(R.id.iv_connect);
        view.setImageResource(iconId);
        tv.setText(message);
        toast.setView(layoutView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * No setGravity call, so the toast keeps the platform's default position.
     */
    public static void toastBottomText(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void toastBottomText(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
