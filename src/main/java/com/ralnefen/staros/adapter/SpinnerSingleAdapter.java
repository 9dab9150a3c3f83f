/*
 * Supplies spinner drop-down rows for WifiBean entries, each showing the network name above a
 * divider line that the last row hides. The closed spinner keeps ArrayAdapter's default view from
 * the given resource.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.WifiBean;

import java.util.List;

public class SpinnerSingleAdapter extends ArrayAdapter<WifiBean> {
    private Context context;
    private List<WifiBean> wifiList;

    public SpinnerSingleAdapter(Context context, int resource, List<WifiBean> data) {
        super(context, resource, data);
        this.context = context;
        this.wifiList = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the spinner offers no recycled view to reuse.
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.spinner_drop_down,parent,false);
        }
        TextView tv_name=convertView.findViewById(R.id.tv_type);
        tv_name.setText(wifiList.get(position).getWifiName());
        View type_line=convertView.findViewById(R.id.type_line);
        // With three networks only position 2 hides the line; the else branch matters because a
        // recycled view may arrive with its line hidden.
        if (position==wifiList.size()-1){
            type_line.setVisibility(View.GONE);
        }else {
            type_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
