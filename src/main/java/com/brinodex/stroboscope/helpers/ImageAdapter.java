/*
 * Supplies a ViewPager with one full-page ImageView per drawable, made when the pager asks for a
 * page and removed when it drops one; each page's click turns that same pager forward by one page.
 */
package com.brinodex.stroboscope.helpers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinodex.stroboscope.R;

/**
 * Pages of the splash screen's welcome, one image each; tapping a page turns the pager to the
 * next one.
 */
public class ImageAdapter extends PagerAdapter {

	/**
	 * Its length is the page count, and instantiateItem indexes it by position.
	 */
	private final int[] images = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3 };
	private final Context context;
	private final ViewPager pager;

	public ImageAdapter(Context context, ViewPager pager) {
		this.context = context;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the view itself as the page's key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the last page position + 1 equals the count; ViewPager clamps the item to its
				// last page, so the tap leaves it where it is.
				pager.setCurrentItem(position + 1);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the very view that instantiateItem added, since that view is also the key the
		// pager passes back.
		container.removeView((View) object);
	}
}
