/*
 * Builds and shows the app's modal dialogs as static helpers, each inflating its own layout,
 * wiring click listeners and showing an AlertDialog or Dialog on the given context. Most store
 * their result through PreferenceUtils, and some chain: the about dialog opens the removal prompt,
 * which opens a password check that installs a bundled Launcher.apk and reboots. globalExitPop and
 * lockDialog work together: tapping the lock screen asks for the PIN, and a correct PIN clears the
 * lock preference, dismisses the lock and shows the guide. The static FloatService.isShow flag is
 * shared across calls so globalExitPop shows no new prompt while one is open, and MyApplication
 * flags and LiveDataBus events carry results to other screens.
 */
package com.ralnefen.staros.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.GuideEndActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.adapter.BaseRecyclerAdapter;
import com.ralnefen.staros.adapter.BaseRecyclerHolder;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.List;
import java.util.Set;

/**
 * Holds no state of its own; every method is static and builds a new dialog on each call.
 */
public class DialogUtil {

    /**
     * Runs the exit actions either at once or, after a matching PIN, from the dialog's button. A
     * non-null lockDialog means unlock; otherwise activityType picks the exit: M or MX returns to
     * MainActivity in a new task, A restarts MainActivity and finishes the caller, and anything
     * else just finishes it. Every branch that finishes casts context to Activity.
     */
    public static void globalExitPop(Context context, Dialog lockDialog, String activityType) {
        // Returns while an exit prompt is showing. The flag is set after show and cleared by
        // cancel or a correct PIN, so a wrong PIN keeps blocking new prompts while the dialog
        // stays open.
        if (FloatService.isShow)
            return;
        // Read once when the prompt is built, so a password changed while the dialog is open is
        // not seen; the default applies when none was saved.
        final String savedPassword = PreferenceUtils.getString("password", "0000");
        // With pin_options equal to 2 the exit needs no PIN: the same actions a correct PIN
        // triggers run here, and neither the dialog nor the guard flag is touched.
        if (PreferenceUtils.getInt("pin_options", 0) == 2) {
            if (lockDialog != null) {
                // The lock preference is cleared before the lock dialog is dismissed, then
                // showGuide is called with alwaysShow false for guide1.
                PreferenceUtils.putBoolean("lock", false);
                lockDialog.dismiss();
                DialogUtil.showGuide((Activity) context, "guide1", false);
            } else if (activityType.equals("M") || activityType.equals("MX")) {
                // The force-stop runs only when the configured app is the default package; any
                // other configured package is left running.
                String openAppPackageName = PreferenceUtils.getString("open_app_package_name", "com.fenravio.tauri");
                if (openAppPackageName.equals("com.fenravio.tauri")) {
                    String command = "am force-stop " + openAppPackageName;
                    try {
                        // Any Throwable from the root helper is caught and printed, so the return
                        // to MainActivity still happens.
                        Rootcommands.runRootCommand(command);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.sendBroadcast(new Intent("off"));
                // When rotate_180 is set, a refresh is posted on the startScreenRotation channel
                // and the flag is cleared, so the refresh fires once per exit; rotate is set true
                // on every M or MX exit.
                if (MyApplication.rotate_180) {
                    LiveDataBus.get().with("startScreenRotation").postValue("refresh");
                    MyApplication.rotate_180 = false;
                }
                MyApplication.rotate = true;
            } else if (activityType.equals("A")) {
                // Started without NEW_TASK, so context must be an Activity here, which the finish
                // cast also requires.
                context.startActivity(new Intent(context, MainActivity.class));
                ((Activity) context).finish();
            } else {
                ((Activity) context).finish();
            }
            return;
        }
        View view;
        // A null activityType is allowed at this point and gets the default layout; only MX uses
        // the orientation variant.
        if (activityType != null && activityType.equals("MX")) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_orienation, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        }
        Button button = view.findViewById(R.id.bt_enter);
        TextView textView = view.findViewById(R.id.tv_cancel);
        EditText edit_pin = view.findViewById(R.id.edit_pin);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        // setCancelable(false) leaves the two buttons as the only way to close the prompt.
        final AlertDialog alertDialog = builder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = edit_pin.getText().toString();
                // Empty input is ignored and the dialog stays open; a non-matching PIN shows a
                // toast and also keeps it open.
                if (!TextUtils.isEmpty(pin)) {
                    if (savedPassword.equals(pin)) {
                        // The prompt is dismissed first, then the same exit actions as the no-PIN
                        // path run, and the guard flag is cleared last.
                        alertDialog.dismiss();
                        if (lockDialog != null) {
                            PreferenceUtils.putBoolean("lock", false);
                            lockDialog.dismiss();
                            DialogUtil.showGuide((Activity) context, "guide1", false);
                        } else if (activityType.equals("M") || activityType.equals("MX")){
                            String openAppPackageName = PreferenceUtils.getString("open_app_package_name", "com.fenravio.tauri");
                            if (openAppPackageName.equals("com.fenravio.tauri")) {
                                String command = "am force-stop " + openAppPackageName;
                                try {
                                    Rootcommands.runRootCommand(command);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            context.sendBroadcast(new Intent("off"));
                            if (MyApplication.rotate_180) {
                                LiveDataBus.get().with("startScreenRotation").postValue("refresh");
                                MyApplication.rotate_180 = false;
                            }
                            MyApplication.rotate = true;
                        }else if (activityType.equals("A")) {
                            context.startActivity(new Intent(context, MainActivity.class));
                            ((Activity) context).finish();
                        } else {
                            ((Activity) context).finish();
                        }
                        FloatService.isShow = false;
                    } else {
                        ToastUtil.toastBottomText(context, context.getString(R.string.confirm_password));
                    }
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancel clears the guard so a later call can show a new prompt.
                FloatService.isShow = false;
            }
        });
        // The system alert window type lets the prompt appear when context is not an Activity
        // window; showing it needs the overlay permission.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame; the other dialogs do the same.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        // The flag is set only after show, so the guard covers the visible prompt.
        FloatService.isShow = true;
    }


    /**
     * Queues eleven full-screen pages in the order added: four welcome, five install and two
     * revert layouts. label names this guide to the NewbieGuide library, which uses it together
     * with alwaysShow to decide whether to show the guide again.
     */
    public static void showGuide(final Activity activity, String label, boolean alwaysShow) {
        NewbieGuide.with(activity)
                .setLabel(label)
                .alwaysShow(alwaysShow)//每次应用启动时，是否都显示引导页面
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_welcome_1))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_welcome_2))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_welcome_3))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_welcome_4))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_install_1))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_install_2))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_install_3))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_install_4))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_install_5))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_revert_1))
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_revert_2))
                .show();

    }

    /**
     * about STAROS
     */
    public static void aboutDialog(final Context context, String starosVer, String firmwareVer, String androidVer, String serialNum) {
        // Fills four text fields from the arguments and the WebView version from VersionInfoUtil,
        // then shows a non-cancelable dialog that bt_close dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bout, null);
        TextView tv_staros_version = view.findViewById(R.id.tv_staros_version);
        TextView tv_firmware_version = view.findViewById(R.id.tv_firmware_version);
        TextView tv_android_version = view.findViewById(R.id.tv_android_version);
        TextView tv_webview_version = view.findViewById(R.id.tv_webview_version);
        TextView tv_serialnumber = view.findViewById(R.id.tv_serialnumber);
        TextView tv_dont_like = view.findViewById(R.id.tv_dont_like);
        TextView close = view.findViewById(R.id.bt_close);

        tv_staros_version.setText(starosVer);
        tv_firmware_version.setText(firmwareVer);
        tv_android_version.setText(androidVer);
        tv_serialnumber.setText(serialNum);
        tv_webview_version.setText(VersionInfoUtil.getWebviewVersionInfo(context));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dont-like link starts the removal chain: removeStarosDialog opens its prompt and
        // this dialog closes.
        tv_dont_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStarosDialog(context);
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

    }


    /**
     * delete staros
     */
    public static void removeStarosDialog(final Context context) {
        // Keep just closes. Remove opens verifyAdminDialog and closes this prompt, so nothing is
        // removed without the password step.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_staros, null);
        TextView bt_keep_staros = view.findViewById(R.id.bt_keep_staros);
        TextView bt_remove_staros = view.findViewById(R.id.bt_remove_staros);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        bt_keep_staros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bt_remove_staros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAdminDialog(context);
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }


    /**
     * remove staros and verify admin
     */
    public static void verifyAdminDialog(final Context context) {
        // Compared with the entered text exactly as typed.
        final String savedPassword = PreferenceUtils.getString("password", "0000");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_verify, null);
        TextView tv_cancel = view.findViewById(R.id.tv_verify_cancel);
        TextView tv_remove_staros = view.findViewById(R.id.tv_remove_staros);
        EditText edit_pw = view.findViewById(R.id.edit_verify_admin);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_remove_staros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edit_pw.getText().toString();
                // On a match, Launcher.apk is copied from assets into the cache directory and
                // installed with pm install -r, which replaces an existing install. Only when both
                // steps report success are the bars shown, uninstall_staros set and the system
                // rebooted.
                if (savedPassword.equals(password)) {
                    String launcherPath = "Launcher.apk";
                    String launcherOutPath = context.getCacheDir().getPath() + "/" + launcherPath;
                    if (FileUtil.copyFileFromAssets(context, launcherPath, launcherOutPath)) {
                        if (Rootcommands.installOrUninstallApk(launcherOutPath, "pm install -r ")) {
                            StatusNaviBarUitl.show(context);
                            PreferenceUtils.putBoolean("uninstall_staros", true);
                            SystemOperate systemOperate = new SystemOperate();
                            systemOperate.rebootSystem();
                        }
                    }
                } else {
                    ToastUtil.toastBottomText(context, "Password error");
                }
                // The dialog closes after every attempt, right or wrong; a failed copy or install
                // closes it with no message.
                alertDialog.dismiss();
            }

        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

    }

    /**
     * screensaver Dialog
     */
    public static void screensaverDialog(Context context) {
        // Shows a fixed notice that only bt_screen_close can close.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_screensaver, null);
        TextView bt_screen_close = view.findViewById(R.id.bt_screen_close);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        bt_screen_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * page refresh interval setting
     */
    public static void refreshPageDialog(Context context, String key) {

        // key is the preference key. The stored value is the number of seconds, and value minus 1
        // is used as the spinner index. For example, the default 2 selects index 1, and a stored 5
        // selects index 4. This assumes spinner_time_sec lists consecutive integers starting at 1.
        int loadCurrent = PreferenceUtils.getInt(key, 2) - 1;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_refresh_setting, null);
        TextView cancel = view.findViewById(R.id.tv_refresh_cancel);
        Spinner sp_second = view.findViewById(R.id.sp_refresh_second);
        Button bt_refresh_save = view.findViewById(R.id.bt_refresh_save);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // Items are strings from spinner_time_sec, drawn with the spinner_item layout.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.spinner_time_sec));
        sp_second.setAdapter(spinnerAdapter);
        sp_second.setSelection(loadCurrent);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bt_refresh_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label is parsed back to an int and stored under key. Picking 10
                // stores 10, and the next open selects index 9.
                String sec = sp_second.getSelectedItem().toString();
                PreferenceUtils.putInt(key, Integer.valueOf(sec));
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * schedule reminder
     */
    public static void reminderDialog(Context context) {
        // A single-button notice; tv_okay is the only way to close it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_reminder, null);
        TextView okay = view.findViewById(R.id.tv_okay);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * lock the screen
     */
    public static void lockDialog(final Activity context) {
        // Stays null if the window or drawing cache is unavailable; the dismiss listener checks
        // for that.
        Bitmap blurBg = null;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lock, null);
        LinearLayout linearLayout = view.findViewById(R.id.linear_lock);
        TextView textView = view.findViewById(R.id.tv_launch);
        // A plain Dialog styled with LockDialogStyle, not built through AlertDialog.Builder.
        final Dialog dialog = new Dialog(context, R.style.LockDialogStyle);
        Window window = context.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // destroyDrawingCache before buildDrawingCache forces a fresh snapshot of the current
            // screen instead of an earlier cached frame.
            decorView.setDrawingCacheEnabled(true);
            decorView.destroyDrawingCache();
            decorView.buildDrawingCache();
            Bitmap bg = decorView.getDrawingCache();
            if (bg != null) {
                // The snapshot is blurred into blurBg, and the original is recycled once blur
                // returns.
                blurBg = BitmapUtil.blur(context, bg);
                bg.recycle();
            }
            // The blurred screenshot becomes the dialog's background, so the lock screen shows a
            // blurred copy of the activity behind it.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBg));
        }
        final Bitmap finalBlurBg = blurBg;
        // The blurred bitmap is in use as the background until dismiss, so it is recycled only
        // then; the isRecycled check stops a second dismiss from recycling it twice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finalBlurBg != null && !finalBlurBg.isRecycled()) {
                    finalBlurBg.recycle();
                }
            }
        });
        // Tapping the lock layout passes this dialog to globalExitPop, which takes its unlock
        // branch: after a correct PIN, or at once when pin_options is 2, the lock preference is
        // cleared and this dialog dismissed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalExitPop(context, dialog, null);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches whatever is stored as select_mode_item, clearing backApp first; with no
                // selection the tap does nothing and the lock stays.
                String selectedItem = PreferenceUtils.getString("select_mode_item", "");
                if (!selectedItem.isEmpty()) {
                    MyApplication.backApp = false;
                    MainActivity.startApplicationSelectedItem(context, selectedItem, false);
                }
            }
        });
        dialog.setContentView(view);
        // The back button does not dismiss the lock; the unlock path in globalExitPop does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Cancel closes and inverts the switch's current checked state. Connect closes and reboots
     * through SystemOperate, leaving the switch unchanged.
     */
    public static void starDialog(Context context, Switch sw_control) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_connect_star, null);
        TextView cancel = view.findViewById(R.id.tv_connect_cancel);
        Button connect = view.findViewById(R.id.bt_connect_yes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sw_control.setChecked(!sw_control.isChecked());
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SystemOperate systemOperate = new SystemOperate();
                systemOperate.rebootSystem();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }


    /**
     * The view is set on the dialog after create, and listeners added after show still work
     * because clicks arrive later on the UI thread. Confirm opens GuideEndActivity and finishes
     * the caller, so context must be an Activity; cancel only closes.
     */
    public static void confirmOfflineDialog(final Context context, String title, String message, String confirm, String cancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_popup, null);
        TextView textView_title = view.findViewById(R.id.tv_dialog_title);
        TextView textView_message = view.findViewById(R.id.tv_dialog_tip);
        textView_title.setText(title);
        textView_message.setText(message);
        Button confirmButton = view.findViewById(R.id.bt_dialog_yes);
        Button cancelButton = view.findViewById(R.id.bt_dialog_no);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        AlertDialog confirmDialog = builder.create();
        confirmDialog.setView(view);
        confirmDialog.show();
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GuideEndActivity.class));
                confirmDialog.dismiss();
                ((Activity) context).finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

            }
        });
    }


    /**
     * Customize Silent Install APP Package Name Dialog
     */
    public static void enterSilentAppPackageNameDialog(final Context context, final Set<String> set) {
        // Adds a typed package name to the caller's set and stores the whole set under
        // all_silent_app_update_reboot; the set is changed in place, so the caller sees the
        // addition.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_name, null);
        TextView bt_cancel = view.findViewById(R.id.tv_pk_cancel);
        Button bt_save = view.findViewById(R.id.bt_save);
        EditText edt_name = view.findViewById(R.id.edit_pk_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString();
                // Empty input keeps the dialog open and stores nothing; a name already in the set
                // is not added twice, but the set is still saved.
                if (!TextUtils.isEmpty(name)) {
                    set.add(name);
                    PreferenceUtils.putSet("all_silent_app_update_reboot", set);
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

    }

    /**
     * Lists appList with a check mark on each selected entry. Taps flip selection, and save merges
     * the selected packages into set and selectSet, stores both and posts selectSet.
     */
    public static void selectSilentAppDialog(final Context context, final List<AppInfo> appList, final Set<String> set, final Set<String> selectSet) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_select_app, null);
        TextView app_save = dialogView.findViewById(R.id.tv_app_save);
        RecyclerView dialog_app_recyclerView = dialogView.findViewById(R.id.recycler_dialog_app);
        AlertDialog.Builder dialog_app_Builder = new AlertDialog.Builder(context);
        dialog_app_Builder.setView(dialogView);
        // Unlike the other dialogs this one stays cancelable, so back closes it without saving,
        // while the flipped flags remain in appList.
        final AlertDialog dialog = dialog_app_Builder.create();
        final BaseRecyclerAdapter<AppInfo> appAdapter = new BaseRecyclerAdapter<AppInfo>(context, appList, R.layout.app_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, AppInfo item, int position, boolean isScrolling, int layoutType) {
                ImageView app_iocn = holder.getView(R.id.app_iocn);
                TextView app_name = holder.getView(R.id.app_name);
                TextView app_version = holder.getView(R.id.app_version);
                ImageView viwe_clic = holder.getView(R.id.viwe_clic);
                // icselect drives the check mark; GONE rather than INVISIBLE also removes the
                // space it takes in the row.
                if (item.icselect) {
                    viwe_clic.setVisibility(View.VISIBLE);
                } else {
                    viwe_clic.setVisibility(View.GONE);
                }
                app_iocn.setImageDrawable(item.drawable);
                app_name.setText(item.appName);
                app_version.setText(item.verName);
            }
        };
        dialog_app_recyclerView.setAdapter(appAdapter);
        appAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<AppInfo>() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, AppInfo item, int position) {
                if (item.icselect) {
                    // Each tap replaces the entry with a new AppInfo that has the opposite
                    // icselect and the same other four fields, so appList must support set;
                    // notifyDataSetChanged then redraws every row.
                    appList.set(position, new AppInfo(item.appName, item.drawable, item.packageName, item.verName, false));
                } else {
                    appList.set(position, new AppInfo(item.appName, item.drawable, item.packageName, item.verName, true));
                }
                appAdapter.notifyDataSetChanged();
            }
        });
        app_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only adds: a package deselected here but already in set or selectSet stays
                // there. For example, with three apps and the first and third selected, both of
                // those packages are added to each set.
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).icselect) {
                        set.add(appList.get(i).packageName);
                        selectSet.add(appList.get(i).packageName);
                    }
                }

                // Both sets are saved, then selectSet is posted on the silentSelectApp channel and
                // the dialog closes.
                PreferenceUtils.putSet("all_silent_app_update_reboot", set);
                PreferenceUtils.putSet("select_silent_app_update_reboot", selectSet);
                LiveDataBus.get().with("silentSelectApp").postValue(selectSet);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Mode Dialog of no selected mode
     */
    public static void modeNoSelectDialog(Context context) {
        // Notice shown when no mode is selected; only the OK text closes it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mode_tip, null);
        TextView tv_ok = view.findViewById(R.id.bt_mode_no_select_ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * A message in the middle of the screen, closed with OK
     */
    public static void dialogCenter(Context context, int resourceId) {
        // Uses the framework's stock dialog: the OK button has no listener and simply dismisses,
        // and the dialog stays cancelable.
        new AlertDialog.Builder(context)
                .setMessage(resourceId)
                .setPositiveButton("OK", null)
                .show();
    }
}
