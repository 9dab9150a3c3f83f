/*
 * Inflates the about page and fills two text views. The first gets "Android version " followed by
 * the app version name from `VersionInfoUtil`. The second gets `Build.SERIAL`, or the `no_address`
 * string when that is null.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.VersionInfoUtil;

public class AboutFragment extends Fragment {

	private String appVersion;
	private String phoneSerial;
	private TextView tv_version;
	private TextView tv_mac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about,container,false);
		//获取应用版本号
		appVersion = VersionInfoUtil.getVerName(getActivity());
		//获取手机序列号
		phoneSerial = Build.SERIAL;
		//获取组件实例
		tv_version = (TextView) view.findViewById(R.id.text_second);
		tv_mac = (TextView) view.findViewById(R.id.text_fourth);
		//更新组件
		tv_version.setText("Android version "+appVersion);
		if(phoneSerial != null){
			tv_mac.setText(phoneSerial);
		}else {
			tv_mac.setText(R.string.no_address);
		}
		return view;
	}
}
