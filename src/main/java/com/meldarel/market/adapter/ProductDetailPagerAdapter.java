/*
 * Backs the product detail ViewPager with one center-cropped ImageView per product image. Each
 * view is created when the pager asks for that page and removed when the pager drops it.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldarel.market.bean.entity.ProductImage;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

/**
 * The product's images in the detail page's ViewPager, one ImageView each.
 */
public class ProductDetailPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<ProductImage> images;

    public ProductDetailPagerAdapter(Context context, List<ProductImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null image list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(context, images.get(position).getImage_url(), iv);
        // The view is added to the container at full size before it is returned, because the pager
        // expects instantiateItem to attach the page itself.
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
