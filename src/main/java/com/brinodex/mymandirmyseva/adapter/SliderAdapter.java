/*
 * Pages through attachment images in a ViewPager, one zoomable image per AttachmentModel. Each
 * page is inflated when the pager asks for it. Its getImg() URL is handed to the shared
 * ImageLoader with the attachment display options. The inflated view itself is returned as the
 * page key, which isViewFromObject and destroyItem depend on.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.AttachmentModel;
import com.brinodex.mymandirmyseva.widget.ZoomableImageView;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    ArrayList<AttachmentModel> attachmentList = new ArrayList<>();
    LayoutInflater layoutInflater;
    Context context;
    ImageLoader imageLoader;

    public SliderAdapter(Context context, ArrayList<AttachmentModel> slide_list) {
        this.context = context;
        this.attachmentList = slide_list;
    }

    @Override
    public int getCount() {
        return attachmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the inflated root view, so pages are matched by identity; the cast
        // expects the layout's root to be a FrameLayout.
        return view == ((FrameLayout) o);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_zoom_photo, container,  false);
      ZoomableImageView photoView = view.findViewById(R.id.img_zoom_attachment);

        imageLoader = ImageLoader.getInstance();
        // The loader is configured here, before displayImage, which needs an initialised instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        imageLoader.displayImage(attachmentList.get(position).getImg(), photoView, Utility.getAttachmentOption());


        // The page has to be added to the container here; returning it alone doesn't attach it.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }
}
