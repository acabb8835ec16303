/*
 * Supplies a ViewPager with one small image page per DownloadFile, loaded by Glide from the file's
 * display URL. The constructor's click listener is set on each page's ImageView, with no tag or
 * position attached. Each page is keyed by its own root view: instantiateItem adds and returns it,
 * destroyItem removes it, and isViewFromObject matches it by equality. A null list gives zero
 * pages.
 */
package com.tellavio.utility.instadownloader.adapters

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SmallImagePagerAdapter : androidx.viewpager.widget.PagerAdapter {
    private var context: android.content.Context? = null
    private var inflater: android.view.LayoutInflater? = null
    private var onClickListener: android.view.View.OnClickListener?
    private var files: ArrayList<com.tellavio.utility.instadownloader.model.DownloadFile>?

    constructor(context: android.content.Context, items: ArrayList<com.tellavio.utility.instadownloader.model.DownloadFile>?, onclickListener: android.view.View.OnClickListener) {
        this.context = context
        this.files = items
        this.onClickListener = onclickListener
        this.inflater = android.view.LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return if (files != null) files!!.size else 0
    }

    override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any {
        val imageLayout: android.view.View = this.inflater!!.inflate(com.tellavio.utility.instadownloader.R.layout.layout_image_pager_small, container, false)!!
        val imageView = imageLayout.findViewById<android.view.View>(com.tellavio.utility.instadownloader.R.id.image) as android.widget.ImageView
        imageView.setOnClickListener(onClickListener)

        if (files != null) {
            // The file is read right away, so the list must hold an entry at this position; only
            // the Glide load is deferred to the posted runnable.
            val downloadFile = files!![position]

            imageView.post(object : Runnable {
                override fun run() {
                    // centerCrop scales the image to fill the small page and trims whatever
                    // overflows, rather than leaving empty bands.
                    Glide.with(imageView).load(downloadFile.displayUrl).apply(RequestOptions().centerCrop()).into(imageView)
                }
            })
        }

        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun destroyItem(container: android.view.ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as android.view.View)
    }

    override fun isViewFromObject(view: android.view.View, `object`: Any): Boolean {
        return view == `object`
    }
}
