/*
 * Lists firmware and software update entries as cards with download and update buttons, a progress
 * bar and a change log. Tapping download registers a broadcast receiver for that card and starts
 * DownloadService with an action chosen by type. The receiver moves the progress bar from percent
 * broadcasts and records the md5 and downloaded file path in fields shared by all cards. At 100
 * percent the update button appears. For firmware it checks the md5 and confirms, then writes a
 * recovery command and reboots into recovery. For software it confirms and opens the package
 * installer on the downloaded file.
 */
package com.ralnefen.staros.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.OverAirData;
import com.ralnefen.staros.bean.SystemUpdateInfo;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.service.DownloadService;
import com.ralnefen.staros.utils.FileUtil;
import com.ralnefen.staros.utils.Rootcommands;
import com.ralnefen.staros.utils.SWfiletosd;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateSystemAdapter extends RecyclerView.Adapter<UpdateSystemAdapter.ViewHolder> {
    private List<SystemUpdateInfo> updateInfoList;
    private Context context;
    /**
     * Most recently created receiver; updateReceivers holds one receiver per position.
     */
    public BroadcastReceiver updateReceiver;
    public Map<Integer, BroadcastReceiver> updateReceivers = new HashMap<>();
    /**
     * Set only by the md5 broadcast; until one arrives, tapping the firmware update button does
     * nothing.
     */
    private String md5 = null;
    /**
     * Overwritten by every APK progress broadcast and read when the install dialog's YES button
     * builds the file URI.
     */
    private String filePath;

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tv_type;
        TextView tv_name;
        TextView tv_version;
        TextView tv_size;
        TextView tv_log;
        TextView tv_download;
        TextView tv_update;
        TextView tv_dismiss;
        TextView tv_percent;
        ImageView iv_icon;
        ProgressBar pb_update;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view;
            tv_type = view.findViewById(R.id.tv_type);
            tv_name = view.findViewById(R.id.tv_name);
            tv_version = view.findViewById(R.id.tv_version);
            tv_log = view.findViewById(R.id.tv_log);
            tv_download = view.findViewById(R.id.tv_download);
            tv_update = view.findViewById(R.id.tv_update);
            tv_dismiss = view.findViewById(R.id.tv_dismiss);
            iv_icon = view.findViewById(R.id.iv_icon);
            pb_update = view.findViewById(R.id.progress_update);
            tv_percent = view.findViewById(R.id.tv_percent);
            tv_size = view.findViewById(R.id.tv_size);
        }
    }

    /**
     * Every registered receiver gets each broadcast, but a card only reacts to progress for its
     * own type, compared by the text shown in tv_type. Example: percent 40 sets the bar to 40 and
     * shows "40%". At 100 the download button hides and the update button appears with its click
     * handler.
     */
    public void registerUpdateReceiver(final ViewHolder holder, final int position) {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.fenravio.intent.UPDATE_PERCENT")) {
                    int percent = intent.getIntExtra("percent", 0);
                    if (holder.tv_type.getText().toString().equals(context.getString(R.string.update_firmware_type))) {
                        holder.pb_update.setProgress(percent);
                        holder.tv_percent.setText(percent + "%");
                        if (percent == 100) {
                            holder.tv_download.setVisibility(View.GONE);
                            holder.tv_update.setVisibility(View.VISIBLE);
                            holder.tv_update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // md5 is read at click time, so a tap after the md5 broadcast
                                    // arrives works even if progress reached 100 first.
                                    if (md5 != null) {
                                        checkMD5(md5, position);
                                    }
                                }
                            });
                        }
                    }
                }
                if (intent.getAction().equals("com.fenravio.intent.APK_UPDATE_PERCENT")) {
                    int percent = intent.getIntExtra("percent", 0);
                    // Stored before the type check, so any APK progress broadcast updates filePath
                    // for all cards.
                    filePath = intent.getStringExtra("filePath");
                    if (holder.tv_type.getText().toString().equals(context.getString(R.string.update_software_type))) {
                        holder.pb_update.setProgress(percent);
                        holder.tv_percent.setText(percent + "%");
                        if (percent == 100) {
                            holder.tv_download.setVisibility(View.GONE);
                            holder.tv_update.setVisibility(View.VISIBLE);
                            holder.tv_update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogCenter(context, R.string.update_apk_tip);
                                }
                            });
                        }
                    }
                }
                if (intent.getAction().equals("com.fenravio.intent.CHECK_MD5")) {
                    md5 = intent.getStringExtra("md5");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenravio.intent.UPDATE_PERCENT");
        intentFilter.addAction("com.fenravio.intent.CHECK_MD5");
        intentFilter.addAction("com.fenravio.intent.APK_UPDATE_PERCENT");
        // Registered with an app-specific permission, so only broadcasts from senders holding that
        // permission are delivered.
        context.registerReceiver(updateReceiver, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        // put returns the previous receiver for this position, which is unregistered, so repeated
        // download taps on one card don't stack receivers.
        BroadcastReceiver old = updateReceivers.put(position, updateReceiver);
        if (old != null) {
            context.unregisterReceiver(old);
        }
    }

    public UpdateSystemAdapter(List<SystemUpdateInfo> updateInfoList) {
        this.updateInfoList = updateInfoList;
    }

    @Override
    public UpdateSystemAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.system_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SystemUpdateInfo info = updateInfoList.get(position);
        holder.tv_type.setText(info.type);
        holder.tv_name.setText(info.sysName);
        holder.tv_version.setText(info.version);
        holder.tv_log.setText(info.changeLog);
        holder.tv_download.setText(info.update);
        holder.tv_dismiss.setText(info.dismiss);
        holder.iv_icon.setImageResource(info.icon);
        // Shows a literal prefix followed by info.size as given.
        holder.tv_size.setText("File size:" + info.size);
        holder.tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tv_download.setText(R.string.updating);
                holder.tv_dismiss.setVisibility(View.GONE);
                holder.pb_update.setVisibility(View.VISIBLE);
                // The receiver is registered before the service starts, so progress broadcasts
                // sent right after startService are not missed.
                registerUpdateReceiver(holder, position);
                Intent intent = new Intent(context, DownloadService.class);
                // info.type holds a string resource id (it is passed to setText), so it is
                // compared with the id itself. Both actions send fullpackage, and only the APK
                // action also sends a name resolved from the sysName resource id.
                if (info.type == R.string.update_firmware_type) {
                    intent.setAction("fenravio.intent.action.DOWNLOAD_PACKAGE");
                    intent.putExtra("downloadUrl", info.fullpackage);
                } else {
                    intent.setAction("fenravio.intent.action.DOWNLOAD_APK");
                    intent.putExtra("downloadUrl", info.fullpackage);
                    intent.putExtra("name", context.getString(info.sysName));
                }
                context.startService(intent);
            }
        });
        holder.tv_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle(R.string.update_details)
                        .setMessage(info.changeLog)
                        .create()
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return updateInfoList.size();
    }

    /**
     * Shared non-cancelable confirmation dialog. On YES, resourceId picks the action:
     * update_system_tip writes the recovery command and reboots into recovery, and any other id
     * installs the APK at filePath. NO only dismisses.
     */
    private void dialogCenter(final Context context, final int resourceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resourceId);
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (resourceId == R.string.update_system_tip) {
                    // The command file must be in place before the reboot so that recovery finds
                    // it.
                    bootCommand();
                    try {
                        Rootcommands.runRootCommand("reboot recovery");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(context, "com.ralnefen.staros.fileProvider", new File(filePath));
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + new File(filePath)), "application/vnd" + ".android.package-archive");
                    }
                    context.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        // setLayout takes pixels, so the width is 360 px on every screen density.
        alertDialog.getWindow().setLayout(360, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.colorWhite);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorBlue));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorBlue));
    }

    /**
     * The confirmation shows only if the file at Url.romDir exists and the entry's md5 equals the
     * broadcast md5, ignoring case ("ABC1" matches "abc1"). Otherwise nothing happens.
     */
    public void checkMD5(String md5, int position) {
        if (FileUtil.fileIsExists(Url.romDir)) {
            if (updateInfoList.get(position).md5.equalsIgnoreCase(md5)) {
                dialogCenter(context, R.string.update_system_tip);
            }
        }
    }

    // Writes the recovery command file so the update package is installed on the next recovery boot
    public void bootCommand() {
        SWfiletosd.savefile("--update_package=/data/media/0/glory_update.zip", OverAirData.CommandPath);
        try {
            // The file is saved to OverAirData.CommandPath first, then copied into
            // /cache/recovery/command after /cache is remounted read-write. All three commands
            // share one try, so a throw skips the remaining steps and is only printed.
            Rootcommands.runRootCommand("mount -o rw,remount /cache");
            Rootcommands.runRootCommand("cp -rf " + OverAirData.CommandPath + " /cache/recovery/command");
            Rootcommands.runRootCommand("chmod 777 /cache/recovery/command");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
