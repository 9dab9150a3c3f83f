/*
 * Shows import and export buttons. Each opens a new `ImportAndExportDisplayFragment` in the host
 * activity's `R.id.right` container, passing the text of the matching label under
 * "import_export_info". The display fragment chooses the direction by checking whether that text
 * contains "Import" or "Export", so the two label texts must contain those words.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnefen.staros.R;

public class ImportAndExportFragment extends Fragment implements View.OnClickListener {

	private Button bt_import;
	private Button bt_export;
	private TextView tv_import;
	private TextView tv_export;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_import_and_export,container,false);
		//找到对应的按钮
		tv_import = (TextView) view.findViewById(R.id.tv_import);
		tv_export = (TextView) view.findViewById(R.id.tv_export);
		bt_import = (Button) view.findViewById(R.id.bt_import);
		bt_export = (Button) view.findViewById(R.id.bt_export);
		bt_import.setOnClickListener(this);
		bt_export.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A new target fragment, bundle and transaction are built on every click, and `replace`
		// removes whatever fragment `R.id.right` held.
		ImportAndExportDisplayFragment importAndExportDisplayFragment = new ImportAndExportDisplayFragment();
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		//创建Bundle对象，主要为了跳转fragment时之间数据传递
		Bundle data = new Bundle();
		// Only the two button ids reach a commit; any other id leaves the transaction uncommitted.
		switch (v.getId()) {
			case R.id.bt_import:
				data.putString("import_export_info", tv_import.getText().toString());
				importAndExportDisplayFragment.setArguments(data);
				transaction.replace(R.id.right, importAndExportDisplayFragment).commit();
				break;
			case R.id.bt_export:
				data.putString("import_export_info", tv_export.getText().toString());
				importAndExportDisplayFragment.setArguments(data);
				transaction.replace(R.id.right, importAndExportDisplayFragment).commit();
				break;

			default:
				break;
		}
	}
}
