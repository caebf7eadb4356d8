/*
 * Runs a search screen that shows one fragment at a time in content_layout, chosen by now_point.
 * Point 1 shows Search_DP_Fragment and point 2 shows Search_SP_Fragment with category_id as an
 * argument. While the keyword box has focus, Search_SS_Fragment replaces the current one. Choosing
 * an item in the popup changes now_point, and submitting a keyword saves it to the history in
 * SharedPreferences before the point fragment is shown again.
 */
package com.meldarel.market.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldarel.market.Fragment.Search_DP_Fragment;
import com.meldarel.market.Fragment.Search_SP_Fragment;
import com.meldarel.market.Fragment.Search_SS_Fragment;
import com.meldarel.market.R;
import com.meldarel.market.base.BaseFragmentActivity;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    ImageView back_icon;

    LinearLayout content_layout;
    TextView product_or_shop;
    TextView cancel_tv;
    EditText keyWord_et;


    private View view;
    private Context context;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    /**
     * Each fragment switch creates a new instance, and the replace drops the fragment that was
     * shown before.
     */
    Fragment tab1, tab2, tab3;

    /**
     * Used by save to write the history string.
     */
    SharedPreferences.Editor editor;

    /**
     * Mode read from the intent, 1 by default. setControl shows point 1 for any other value, while
     * selectFragment does nothing for values other than 1 and 2.
     */
    int now_point;
    private String category_id = "";

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.search_activity, null);
        setContentView(view);
        context = this;
        editor = SPFUtil.getEditor(this);
        fragmentManager = getSupportFragmentManager();
        now_point = getIntent().getIntExtra("now_point", 1);
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        product_or_shop = (TextView) findViewById(R.id.product_or_shop);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        keyWord_et = (EditText) findViewById(R.id.keyWord_et);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        product_or_shop.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        keyWord_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps in Search_SS_Fragment and shows cancel_tv. Losing focus
                // hides the soft keyboard and cancel_tv.
                if (hasFocus) {
                    cancel_tv.setVisibility(View.VISIBLE);
                    //搜索fragment
                    fragmentTransaction = fragmentManager.beginTransaction();
                    tab3 = new Search_SS_Fragment();
                    fragmentTransaction.replace(R.id.content_layout, tab3);
                    fragmentTransaction.commit();
                } else {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keyWord_et.getWindowToken(), 0);
                    cancel_tv.setVisibility(View.GONE);
                }
            }
        });
        keyWord_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either the IME send action or an Enter key event submits. Clearing focus first
                // runs the focus listener, which hides the keyboard. save then stores the keyword,
                // and selectFragment replaces Search_SS_Fragment.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyWord_et.clearFocus();
                    save();
                    selectFragment(now_point);
                    handled = true;
                }

                // Returning true consumes the action, so the editor does not also apply its
                // default handling.
                return handled;
            }
        });
    }

    @Override
    protected void setControl() {
        switch (now_point) {
            case 1:
                category_id = "";
                selectFragment(now_point);
                break;
            case 2:
                // category_id is null here if the intent has no such extra, and it is passed that
                // way into the fragment's arguments.
                category_id = getIntent().getStringExtra("category_id");
                Log.i("market", "搜索界面获得的category_id" + category_id);
                selectFragment(now_point);
                break;
            default:
                selectFragment(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_icon:
                    finish();
                    break;
                case R.id.product_or_shop:
                    showPopUpWindow(product_or_shop);
                    break;
                case R.id.cancel_tv:
                    //重置搜索
                    keyWord_et.setText("");
                    keyWord_et.clearFocus();

                    selectFragment(now_point);
                    cancel_tv.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Replaces the content area with the fragment for point and updates the product_or_shop label
     * to match. Only point 2 passes category_id.
     */
    private void selectFragment(int point) {

        switch (point) {
            case 1:
                product_or_shop.setText("店铺");
                fragmentTransaction = fragmentManager.beginTransaction();
                tab1 = new Search_DP_Fragment();
                fragmentTransaction.replace(R.id.content_layout, tab1);
                fragmentTransaction.commit();
                break;
            case 2:
                product_or_shop.setText("商品");
                fragmentTransaction = fragmentManager.beginTransaction();
                tab2 = new Search_SP_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", category_id);
                tab2.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_layout, tab2);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }


    }

    private void showPopUpWindow(View view) {
        //加载弹出框的布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_pos, null);
        LinearLayout product_l = (LinearLayout) contentView.findViewById(R.id.product_l);
        LinearLayout shop_l = (LinearLayout) contentView.findViewById(R.id.shop_l);

        // The last argument makes the popup focusable, which together with the background set
        // below lets a touch outside it close it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());    //要为popupWindow设置一个背景才有效

        //设置popupWindow显示的位置
        popupWindow.showAsDropDown(view);

        //设置popupWindow里的按钮的事件

        product_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord_et.setText("");
                keyWord_et.clearFocus();
                cancel_tv.setVisibility(View.GONE);
                product_or_shop.setText("商品");
                // now_point is stored so that later cancel and submit actions return to this mode.
                now_point = 2;
                selectFragment(now_point);
                popupWindow.dismiss();
            }
        });

        shop_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord_et.setText("");
                keyWord_et.clearFocus();
                cancel_tv.setVisibility(View.GONE);
                product_or_shop.setText("店铺");
                now_point = 1;
                selectFragment(now_point);
                popupWindow.dismiss();
            }
        });

    }

    //保存历史搜索记录
    public void save() {
        // Commas are stripped from the keyword because the history uses commas as separators.
        String keyWord = keyWord_et.getText().toString().trim().replaceAll(",", "");
        if (!"".equals(keyWord)) {
            String search_history = SPFUtil.getString(mActivity, "search_history");
            // The history is stored newest first with a comma after each entry. With history
            // "a,b,c," and keyword "b", ",a,b,c," contains ",b,", the replace gives ",a,c,",
            // substring(1) gives "a,c,", and the new value is "b,a,c,".
            if (("," + search_history).contains("," + keyWord + ",")) {
                search_history = ("," + search_history).replace("," + keyWord + ",", ",").substring(1);
            }
            StringBuilder builder = new StringBuilder(keyWord + ",");
            builder.append(search_history);
            editor.putString("search_history", builder.toString());
            // commit writes synchronously, so the history is on disk before the fragment switch
            // that follows in the editor listener.
            editor.commit();
        }
    }

    /**
     * Only forwards to the superclass; this screen handles no results of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
