/*
 * Supplies a ViewPager with one full-screen image page per MediaData entry, and a null list gives
 * zero pages. instantiateItem inflates a page, adds it to the container and returns the page view
 * itself as its key. isViewFromObject compares views against that key by equality, and destroyItem
 * removes it. The image address comes from urlAt, which prefers the entry's path over its url, and
 * Glide loads it in a posted runnable.
 */
package com.tellavio.utility.instadownloader.adapters

import com.bumptech.glide.Glide

class ImagePagerAdapter : androidx.viewpager.widget.PagerAdapter {
    private var context: android.content.Context? = null
    private var inflater: android.view.LayoutInflater? = null
    private var items: ArrayList<com.tellavio.utility.instadownloader.model.MediaData>?

    constructor(context: android.content.Context, items: ArrayList<com.tellavio.utility.instadownloader.model.MediaData>?) {
        this.context = context
        this.items = items
        inflater = android.view.LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any {
        val imageLayout: android.view.View = this.inflater!!.inflate(com.tellavio.utility.instadownloader.R.layout.layout_image_pager_full_screen, container, false)!!
        val imageView = imageLayout.findViewById<android.view.View>(com.tellavio.utility.instadownloader.R.id.image) as android.widget.ImageView

        if (items != null) {
            // The position is resolved inside the runnable, so a failed lookup, or a null path and
            // url, leaves the page without an image.
            imageView.post(object : Runnable {
                override fun run() {
                    val url = urlAt(position)
                    if (url != null)
                        Glide.with(imageView).load(url).into(imageView)
                }
            })
        }

        container.addView(imageLayout, 0)
        return imageLayout
    }

    /**
     * Any exception during lookup, such as a position past the end of the list, returns null
     * instead of failing.
     */
    private fun urlAt(position: Int): String? {
        if (null != items) {
            return try {
                var link: String? = items!![position].path
                if (null == link)
                    link = items!![position].url
                link
            } catch (e: Exception) {
                null
            }
        }

        return null
    }

    override fun destroyItem(container: android.view.ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as android.view.View)
    }

    override fun isViewFromObject(view: android.view.View, `object`: Any): Boolean {
        return view == `object`
    }
}
