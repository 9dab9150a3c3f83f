/*
 * Runs the import or export of the app's settings file. The direction comes from the title passed
 * in the "import_export_info" argument. The user picks a storage root, browses folders one level
 * at a time and presses select on a file. After confirming, the app's
 * `shared_prefs/staros_settings.xml` is copied to or from that file, and only a file with that
 * exact name is accepted. A successful import schedules a restart and exits the process; an export
 * just reports success after a delay.
 */
package com.ralnefen.staros.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.FilePathAdapter;
import com.ralnefen.staros.adapter.FilesAdapter;
import com.ralnefen.staros.utils.FileUtil;
import com.ralnefen.staros.utils.StartAndCancelRebootUtil;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportAndExportDisplayFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String title;
	private ListView lv_path;
	private ListView lv_files;
	private Button bt_select;
	private AlertDialog dialog;
	private String srcPath;
	private String destPath;
	private String content;
	/**
	 * Created with the fragment, and used to delay the completion toasts by three seconds.
	 */
	private Handler mHandler = new Handler();
	private TextView tv_title;
	private String appDataPath;
	private String xmlfilePath;
	private FilePathAdapter filePathAdapter;
	private FilesAdapter filesAdapter;
	private List<File> mList;
	private String settingPath = "/shared_prefs/staros_settings.xml";
	private StartAndCancelRebootUtil startAndCancelRebootUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_import_and_export_display, container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title stored under "import_export_info" decides the direction later, through
		// `contains("Import")` and `contains("Export")`.
		Bundle bundle = getArguments();
		//获取应用文件目录路径
		appDataPath = getActivity().getFilesDir().toString();
		//截掉最后一级目录，得到应用数据目录
		xmlfilePath = appDataPath.substring(0,appDataPath.lastIndexOf("/"));
		//查找组件实例
		lv_path = (ListView) view.findViewById(R.id.listview_path);
		lv_files = (ListView) view.findViewById(R.id.listview_file);
		tv_title = (TextView) view.findViewById(R.id.import_export_title);
		bt_select = (Button) view.findViewById(R.id.bt_xml_select);
		//获取传递过来的数据
		if (bundle != null) {
			title = bundle.getString("import_export_info");
			tv_title.setText(title);
		}
		//判断是否是导出，并且检测xml
		if (title.contains("Export")) {
			// For export, when no `staros_settings.xml` is found at the external-storage root,
			// `FileUtil.createFile` is called with that name.
			if (!FileUtil.isFileExists(Environment.getExternalStorageDirectory()+"/staros_settings.xml")) {
				FileUtil.createFile("staros_settings.xml");
			}
		}
		//获取内置存储,SD卡路径，并配置适配器
		filePathAdapter = new FilePathAdapter(getActivity(), DataInitialization.getStoragePath(getActivity()));
		lv_path.setAdapter(filePathAdapter);
		lv_path.setOnItemClickListener(this);
	}
	/**
	 * The message names the selected file, for example "Import from /sdcard/staros_settings.xml"
	 * when the title is "Import". `TYPE_SYSTEM_ALERT` lets the dialog appear as a system-level
	 * window.
	 */
	private void	showConfigDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		if (title.contains("Import")) {
			content = title+" from " + filesAdapter.getPath().getAbsolutePath();
		}else {
			content = title+" to " + filesAdapter.getPath().getAbsolutePath();
		}
		builder.setMessage(content);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		//配置确定按钮功能
		dialog.setButton(AlertDialog.BUTTON_POSITIVE,"CONFIRM", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ImportAndExportFile();
			}
		});
		//配置取消按钮功能
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// `AlertDialog.getButton` returns the buttons only once the dialog is shown, so the width
		// and button colours are set after `show()`.
		int width = getResources().getDimensionPixelSize(R.dimen.x400);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorBlue));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorBlue));
	}
	/**
	 * Copies in one direction chosen by the title. Import copies the selected file (`destPath`)
	 * over the app's preferences file (`srcPath`); export copies the preferences file out to the
	 * selected path.
	 */
	private void ImportAndExportFile() {
		startAndCancelRebootUtil = new StartAndCancelRebootUtil();
		destPath = filesAdapter.getPath().getAbsolutePath();
		// Example: a files dir of "/data/data/app/files" gives `xmlfilePath` "/data/data/app", so
		// the source is "/data/data/app/shared_prefs/staros_settings.xml".
		srcPath = xmlfilePath + settingPath;
		//先判断选择的文件是不是配置文件
		if (filesAdapter.getPath().getName().equals("staros_settings.xml")) {
			//判断是导入还是导出，同时执行相应的文件复制任务
			if (title.contains("Import")) {
				//执行复制文件，同时判断执行结果
				if (FileUtil.copySaveFile(destPath,srcPath)) {
					// On success, the feedback waits 3000 ms. It then dismisses the dialog, shows
					// the toast, schedules a restart 3000 ms out and kills the process. The
					// restart makes the app read the replaced preferences file, since
					// `SharedPreferences` keep loaded values in memory.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							//减慢完成的提示
							ToastUtil.toastCenterText(getActivity(), R.string.import_success);
							//取消和开启重启任务
							startAndCancelRebootUtil.startRebootReceiver(getActivity(),3000);
							//增加退出逻辑，需要实现重启软件
							System.exit(0);
						}
					}, 3000);
				}else {
					dialog.dismiss();
					ToastUtil.toastCenterText(getActivity(), R.string.import_error);
				}
			}else {
				//判断要导出到的目标路径和文件是否存在
				if (FileUtil.createOrExistsFile(destPath)) {
					//执行复制文件，同时判断执行结果
					if (FileUtil.copySaveFile(srcPath,destPath)) {
						//减慢完成的提示
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								ToastUtil.toastCenterText(getActivity(), R.string.export_success);
							}
						}, 3000);
					}else {
						dialog.dismiss();
						ToastUtil.toastCenterText(getActivity(), R.string.export_error);
					}
				}
			}
		}else {
			// A selected file with any other name shows the `import_tips` hint and copies nothing.
			ToastUtil.toastCenterText(getActivity(), R.string.import_tips);
		}
	}
	/**
	 * Each tap on a storage root builds a new `FilesAdapter` for that root. It also re-registers
	 * the select-button and file-list listeners, replacing the earlier ones. The listeners read
	 * the `filesAdapter` field, so they always use whichever adapter is current.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//实例化文件信息
		filesAdapter = new FilesAdapter(getActivity(), filePathAdapter.filesList(position));
		lv_files.setAdapter(filesAdapter);
		//选定按钮配置，先判断文件是否可读，如果为文件，弹出提示对话框
		bt_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `getPath()` is the adapter's current selection. With nothing selected the tap
				// does nothing, and a folder gets the `select_xnl_file` hint.
				if (filesAdapter.getPath() != null) {
					if (filesAdapter.getPath().isFile()) {
						showConfigDialog();
					}else {
						ToastUtil.toastCenterText(getActivity(), R.string.select_xnl_file);
					}
				}
			}
		});
		//点击某个文件夹浏览文件夹下的所有文件
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a readable folder replaces the adapter with that folder's contents.
				// Plain files and unreadable entries are ignored here.
				File dir = (File) filesAdapter.getItem(position);
				if (dir.canRead()) {
					if (dir.isDirectory()) {
						filesAdapter = new FilesAdapter(getActivity(), listFolderContents(dir));
						lv_files.setAdapter(filesAdapter);
					}
				}
			}
		});
	}
	//遍历文件夹所有的文件
	public  List<File> listFolderContents(File folder){
		mList  = new ArrayList<>();
		File[] fileArr = folder.listFiles();
		listFolderAddList(fileArr);
		return mList;
	}
	//把文件夹下的所有文件放到集合中
	private void listFolderAddList(File[] fileArr) {
		if (fileArr != null &&fileArr.length > 0) {
			for (File file : fileArr) {
				if (!file.equals(null)) {
					mList.add(file);
				}
			}
		}
	}
}
