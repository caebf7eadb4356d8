/*
 * Category picker shown over the caller with a zoom transition: it fetches the category tree,
 * lists the top-level categories in the first column and, when one is tapped, its children in the
 * second. Each of the four exits in this class sets result code 2 with a "category_id" extra and
 * finishes; StoreCommodityActivity reads that extra for request 1001. category_id is the shared
 * state: a top-level tap sets it to the parent, a child tap sets it to the child and returns at
 * once, and "all" in the first column resets it to empty. onClick overrides the handler of
 * BaseActivity, which is the View.OnClickListener that setListener gives the three views.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.ShaiXuanAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Category;
import com.meldarel.market.bean.externalBean.CategoryExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShaiXuanActivity extends BaseActivity {
    private ListView category_list1,category_list2;
    List<Category> categoryList = new ArrayList<>();
    List<Category> categoryList2 = new ArrayList<>();
    private ShaiXuanAdapter adapter,adapter2;
    private ImageView shadow_layout,close_icon;
    private LinearLayout all_fenlei1_ll,all_fenlei2_ll;
    /**
     * Empty means no category filter; the caller passes it straight to the product search.
     */
    private String category_id = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_shai_xuan);
        // Build.VERSION.SDK is the API level as a string; for example "21" parses to 21, which is
        // at least 5, so the zoom animation replaces the default window transition.
        if (Integer.valueOf(Build.VERSION.SDK)>=5) {
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    protected void setFindViewById() {
        shadow_layout = (ImageView) findViewById(R.id.shadow_layout);
        close_icon = (ImageView) findViewById(R.id.close_icon);
        category_list1 = (ListView) findViewById(R.id.category_list1);
        category_list2 = (ListView) findViewById(R.id.category_list2);
        all_fenlei1_ll = (LinearLayout) findViewById(R.id.all_fenlei1_ll);
        all_fenlei2_ll = (LinearLayout) findViewById(R.id.all_fenlei2_ll);
    }

    @Override
    protected void setListener() {
        category_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // categoryList is filled by getCategoryList before the first column gets its
                // adapter, so positions here index that list.
                Category category = categoryList.get(position);
                category_id = category.getCategory_id();
                // The second column gets a fresh adapter on the tapped parent's children.
                // categoryList2 is replaced as well, so the click handler below indexes the same
                // list the adapter shows.
                categoryList2 = category.getChildren();
                adapter2 = new ShaiXuanAdapter(mActivity,categoryList2);
                category_list2.setAdapter(adapter2);
            }
        });
        category_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categoryList2.get(position);
                category_id = category.getCategory_id();
                //用category_id查询产品列表
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", category_id);
                intent.putExtras(bundle);
                // Returns the picked child's id; the caller does not check the code, only that
                // data is present.
                setResult(2,intent);
                finish();
            }
        });
        all_fenlei1_ll.setOnClickListener(this);
        all_fenlei2_ll.setOnClickListener(this);
        close_icon.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // setAlpha takes 0 to 255, so 50 leaves the shadow background about 20% opaque.
        shadow_layout.getBackground().setAlpha(50);
        getCategoryList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Closing returns whatever category_id holds: the last tapped parent, or empty if no
            // parent was tapped.
            case R.id.close_icon:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("category_id", category_id);
                intent.putExtras(bundle);
                setResult(2,intent);
                finish();
                break;
            case R.id.all_fenlei1_ll:
                // "All" in the first column clears the filter before returning.
                category_id = "";
                Intent intent_all = new Intent();
                Bundle bundle_all = new Bundle();
                bundle_all.putString("category_id", category_id);
                intent_all.putExtras(bundle_all);
                setResult(2,intent_all);
                finish();
                break;
            case R.id.all_fenlei2_ll:
                // "All" in the second column returns the selected parent's id, or empty if no
                // parent was tapped.
                Intent intent_all_2 = new Intent();
                Bundle bundle_all_2 = new Bundle();
                bundle_all_2.putString("category_id", category_id);
                intent_all_2.putExtras(bundle_all_2);
                setResult(2,intent_all_2);
                finish();
                break;
        }
    }

    private void getCategoryList() {
        RestClient.getInstance().getCategoryList().enqueue(new Callback<BaseResponse<CategoryExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<CategoryExtBean>> call, Response<BaseResponse<CategoryExtBean>> response) {
                // An HTTP error has no body: it is told as a network failure is.
                if(!response.isSuccessful()){
                    // The throwable is null here; onFailure only shows a toast and does not use
                    // it.
                    onFailure(call, null);
                }else if(response.body().isSuccess()){
                    CategoryExtBean categoryExtBean = response.body().getData();
                    categoryList = categoryExtBean.getCategoryList();
                    adapter = new ShaiXuanAdapter(mActivity,categoryList);
                    category_list1.setAdapter(adapter);
                }else {
                    ToastUtils.showShort(mActivity,response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CategoryExtBean>> call, Throwable t) {
                ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
            }
        });
    }
}
