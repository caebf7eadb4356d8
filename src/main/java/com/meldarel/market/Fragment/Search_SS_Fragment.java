/*
 * Lists past searches and copies a tapped one into the activity's search box. The history is one
 * comma-separated string in SharedPreferences under "search_history", read once in setContentView.
 * setControl splits it into history_arr, which both the adapter and the item click handler index.
 * The clear button sits in a separately inflated footer; it empties the stored string and hides
 * the list.
 */
package com.meldarel.market.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.market.R;
import com.meldarel.market.adapter.Search_SS_FragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;

/**
 * 搜索历史Fragment
 */
public class Search_SS_Fragment extends BaseFragment {


    EditText keyWord_et;
    View footview;
    private ListView mlistview;
    private LayoutInflater mInflater;
    Search_SS_FragmentAdapter adapter;
    TextView ls_hint_tv;
    Button search_clear_bt;


    SharedPreferences sf;
    SharedPreferences.Editor editor;
    String search_history = ""; //搜索历史的

    String[] history_arr;

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_ss_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent so that it can be attached later with addFooterView; the clear
        // button is looked up inside it, not in the fragment layout.
        footview = mInflater.inflate(R.layout.search_ss_fragment_foot, null);
        sf = SPFUtil.getSharedPreferences(getActivity());
        editor = sf.edit();
        search_history = sf.getString("search_history", "");

        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mlistview = (ListView) view.findViewById(R.id.mlistview);
        ls_hint_tv = (TextView) view.findViewById(R.id.ls_hint_tv);
        // The same activity-level search box the product fragment reads its keyword from.
        keyWord_et = (EditText) getActivity().findViewById(R.id.keyWord_et);
        search_clear_bt = (Button) footview.findViewById(R.id.search_clear_bt);

    }

    @Override
    protected void setListener() {
        search_clear_bt.setOnClickListener(this);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the box with the tapped entry and moves the cursor to its end; this does
                // not start a search by itself.
                keyWord_et.setText(history_arr[position]);
                Editable etext = keyWord_et.getText();
                keyWord_et.setSelection(etext.length());
            }
        });
    }

    @Override
    protected void setControl() {

        // An empty stored string means no history, and then no footer or adapter is attached, so
        // the clear button never shows.
        if ("".equals(search_history)) {
            ls_hint_tv.setText("暂时没有搜索记录");
        } else {
            ls_hint_tv.setText("历史搜索");
            // "a,b,c" yields three entries, and String.split drops trailing empty strings, so
            // "a,b," yields two.
            history_arr = search_history.split(",");

            mlistview.addFooterView(footview);
            adapter = new Search_SS_FragmentAdapter(getActivity(), history_arr);
            mlistview.setAdapter(adapter);

        }

    }

    @Override
    public void onClick(View v) {
        if (TimeCommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.search_clear_bt:
                cleanHistory();
                break;
            default:
                break;

        }
    }

    /**
     * Commits an empty string synchronously, clears the box and hides the list; history_arr and
     * the adapter keep the old entries until setControl runs again.
     */
    public void cleanHistory() {
        keyWord_et.setText("");
        editor.putString("search_history", "");
        editor.commit();
        ls_hint_tv.setText("暂时没有搜索记录");
        mlistview.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
    }

}
