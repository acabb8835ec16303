/*
 * Fetches a post page on an AsyncTask background thread and turns it into a DownloadItem for a
 * listener. doInBackground downloads the HTML with a GET request and parses it with Jsoup, giving
 * up unless a meta element named "medium" is present. It reads the owner name and caption from
 * og:title and the path and fileName from og:description, then cuts the JSON assigned to
 * window._sharedData out of an inline script. fillPost reads dimensions, caption, hashtags,
 * preview, media files and owner from shortcode_media, using parseMedia for a single image or
 * video and parseNode for carousel children. onPostExecute delivers the possibly partial or null
 * result on the main thread to a weakly held listener.
 */
package com.tellavio.utility.instadownloader.task

import android.os.AsyncTask
import com.tellavio.utility.instadownloader.model.DownloadFile
import com.tellavio.utility.instadownloader.model.DownloadItem
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

class PostLoader : AsyncTask<String, Int, DownloadItem?>() {

    /**
     * Weak so a pending task does not keep the listener alive; if the listener is collected first,
     * the result is dropped.
     */
    private var listener: WeakReference<OnPostLoadedListener>? = null

    /**
     * Returns this for chaining; it must run before execute, because onPostExecute reads the
     * field.
     */
    fun setListener(listener: OnPostLoadedListener): PostLoader {
        this.listener = WeakReference(listener)
        return this
    }

    /**
     * Only args[0] is used. A non-200 response gives null HTML, and the result is then null either
     * through the catch or through the medium check. Once post exists, a later exception returns
     * the partly filled post instead of null.
     */
    override fun doInBackground(vararg args: String): DownloadItem? {
        var post: DownloadItem? = null
        try {
            val postUrl = args[0]
            val html = fetchHtml(postUrl)

            val doc = Jsoup.parse(html)
            val mediums = doc.getElementsByAttributeValue("name", "medium")
            if (mediums?.isNotEmpty() != true) {
                return null
            }

            post = DownloadItem()
            post.originalUrl = postUrl

            mediums.attr("content")

            //Extract media properties from the post page
            val titleText = selectAttribute(doc, "property", "og:title", "content")
            val descriptionText = selectAttribute(doc, "property", "og:description", "content")

            if (titleText != null) {
                // Example: "alice on Instagram: 'Hello'" gives ownerName "alice" and caption
                // "'Hello'". Dropping the first and last characters gives "Hello"; for an empty or
                // one-character caption, substring throws and the text is kept as is.
                val split = titleText.split("on Instagram:")
                if (split.size > 0) {
                    post.ownerName = split[0].trim()
                }

                if (split.size > 1) {
                    val captionText = split[1].trim()
                    try {
                        val length = captionText.length - 1
                        post.description = captionText.substring(1, length)
                    } catch (e: Exception) {
                        post.description = captionText
                    }

                }
            }

            // path keeps the whole og:description text; fileName is the part before the first
            // comma, so "12 Likes, 3 Comments" gives "12 Likes".
            post.path = descriptionText

            if (post.path != null) {
                val split = post.path?.split(",")
                if (split != null && split.size > 0) {
                    post.fileName = split[0]
                }
            }

            val jsElements = doc.getElementsByAttributeValue("type", "text/javascript")
            //JavaScript containing media information
            var sharedDataJs: String? = null

            for (scriptElem in jsElements) {
                // Only the first matching script is used. The JSON is taken from its first "{" to
                // the end of the script. A script with no "{" makes substring(-1) throw, which
                // returns the post without shared data.
                if (scriptElem.data().startsWith("window._sharedData")) {
                    val content = scriptElem.data()
                    val startIndex = content.indexOf("{")
                    val endIndex = content.length
                    sharedDataJs = content.substring(startIndex, endIndex)
                    break
                }
            }

            val sharedData = sharedDataJs

            if (sharedData != null) {
                val mediaPost = parseSharedData(sharedData)
                fillPost(post, mediaPost)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return post
    }

    /**
     * Follows entry_data, then PostPage[0], then graphql, then shortcode_media. Any missing step
     * fails on a null value inside the try, as does an empty PostPage, and the result is null.
     */
    private fun parseSharedData(sharedData: String): JSONObject? {
        try {
            val sharedDataJson = JSONObject(sharedData)
            val entryData = sharedDataJson.optJSONObject("entry_data")
            val postPages = entryData.optJSONArray("PostPage")
            if (postPages.length() > 0) {
                val mediaData = postPages.getJSONObject(0)
                val mediaGraph = mediaData.optJSONObject("graphql")
                return mediaGraph.optJSONObject("shortcode_media")
            }

        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Jsoup's Elements.attr returns the value from the first matching element, or an empty string
     * when none has it. A missing tag therefore usually yields "" rather than null.
     */
    private fun selectAttribute(doc: Document, linkType: String, typeAttr: String, attribute: String): String? {
        try {
            return doc.getElementsByAttributeValue(linkType, typeAttr).attr(attribute)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Each section has its own try, so a failure in one keeps the fields already set and lets the
     * later sections run.
     */
    private fun fillPost(post: DownloadItem, obj: JSONObject?) {
        if (obj == null) return

        //Fill post dimension
        try {
            val dimens = obj.optJSONObject("dimensions")
            if (dimens != null) {
                post.width = dimens.optInt("width")
                post.height = dimens.optInt("height")
            }
        } catch (e: Exception) {
        }

        //Fill caption
        try {
            val mediaToCaption = obj.optJSONObject("edge_media_to_caption")
            if (mediaToCaption != null) {
                val edges = mediaToCaption.optJSONArray("edges")
                if (edges != null && edges.length() > 0) {
                    val node = edges.optJSONObject(0).optJSONObject("node")
                    val captionText = node.optString("text")
                    post.fullDescription = captionText
                    // tags stays null when the caption has no hashtag.
                    post.tags = extractHashtags(captionText)
                }
            }

        } catch (e: Exception) {
        }

        //Get media type and media info
        try {
            val displayResources = obj.optJSONArray("display_resources")
            // The first display resource becomes the preview; a missing array throws and leaves
            // previewUrl unset.
            if (displayResources.length() > 0) {
                val mediaResource = displayResources.getJSONObject(0)
                post.previewUrl = mediaResource.getString("src")
            }
        } catch (e: Exception) {

        }

        try {
            // parseMedia returns null for any type other than GraphImage or GraphVideo, so only
            // then are carousel children read. They are read only when there are more than one, so
            // a single-child sidecar adds no files.
            val file = parseMedia(obj)
            if (file != null) {
                post.addFile(file)
            } else {
                val postFiles = ArrayList<DownloadFile>()
                val edgeSidecarToChildren = obj.optJSONObject("edge_sidecar_to_children")
                if (edgeSidecarToChildren != null) {
                    val sidecarEdges = edgeSidecarToChildren.optJSONArray("edges")
                    if (sidecarEdges.length() > 1) {
                        var j = 0
                        val ni = sidecarEdges.length()

                        while (j < ni) {
                            val pf = parseNode(sidecarEdges.getJSONObject(j))
                            if (pf != null) {
                                postFiles.add(pf)
                            }
                            j++
                        }
                    }
                }

                if (!postFiles.isEmpty()) {
                    for (df in postFiles) {
                        post.addFile(df)
                    }
                }

            }
        } catch (e: Exception) {
        }

        try {
            // -1 when the id is missing or not numeric.
            post.mediaId = obj.optLong("id", -1)
            val owner = obj.optJSONObject("owner")
            if (owner != null) {
                post.fullName = owner.optString("full_name")
                post.userName = owner.optString("username")
                post.profilePicUrl = owner.optString("profile_pic_url")
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Example: "Sun #beach #sun_set!" gives ["#beach", "#sun_set"]; the "#" is kept, and the
     * result is null, not empty, when nothing matches.
     */
    private fun extractHashtags(text: String?): ArrayList<String>? {
        if (text == null) return null
        var hashtags: ArrayList<String>? = null

        try {
            val regex = "(#\\w+)"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                val tag = matcher.group(1)

                if (hashtags == null) {
                    hashtags = ArrayList()
                }

                hashtags.add(tag)
            }
        } catch (e: Exception) {
        }

        return hashtags
    }

    /**
     * Each carousel edge wraps its media in "node"; a null edge gives null.
     */
    private fun parseNode(obj: JSONObject?): DownloadFile? {
        if (obj != null) {
            val node = obj.optJSONObject("node")
            return parseMedia(node)
        }
        return null
    }

    /**
     * A video takes video_url as its file and display_url as its display image. An image downloads
     * the last display_resources entry and displays the first. A missing is_video makes getBoolean
     * throw, which drops every file in fillPost's media section.
     */
    private fun parseMedia(node: JSONObject): DownloadFile? {
        val type = node.optString("__typename")
        if (type != "GraphImage" && type != "GraphVideo") {
            return null
        }
        val id = node.optLong("id")
        val displayResources = node.optJSONArray("display_resources")

        if (displayResources.length() > 0) {
            val isVideo = node.getBoolean("is_video")
            val postFile: DownloadFile

            if (isVideo) {
                postFile = DownloadFile(id, node.optString("video_url"), null, -1, null, null, null)
            } else {
                val url = displayResources.getJSONObject(displayResources.length() - 1)
                postFile = DownloadFile(id, url.optString("src"), null, -1, null, null, null)
            }

            postFile.mediaType = if (isVideo) DownloadFile.FileMediaType.VIDEO else DownloadFile.FileMediaType.IMAGE
            val mediaResource = displayResources.getJSONObject(0)
            postFile.displayUrl = if (isVideo) node.optString("display_url") else mediaResource.optString("src")

            return postFile
        }

        return null
    }

    /**
     * A malformed URL or an I/O error throws up into doInBackground's catch; a non-200 response
     * returns null. Lines are joined without separators, and both the response code and the whole
     * body are printed.
     */
    private fun fetchHtml(postUrl: String): String? {
        val obj = URL(postUrl)
        val con = obj.openConnection() as HttpURLConnection
        con.requestMethod = "GET"
        val responseCode = con.responseCode
        println("GET Response Code :: $responseCode")
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val inputReader = BufferedReader(InputStreamReader(con.inputStream))
            val responseBuffer = StringBuffer()
            var inputLine: String?
            while (true) {
                inputLine = inputReader.readLine()
                if (inputLine == null) break

                responseBuffer.append(inputLine)
            }
            inputReader.close()

            val htmlString = responseBuffer.toString()
            println(htmlString)
            return htmlString
        }
        return null
    }

    /**
     * Runs on the main thread after doInBackground, including for a null result; AsyncTask skips
     * it for a cancelled task.
     */
    override fun onPostExecute(result: DownloadItem?) {
        super.onPostExecute(result)
        if (listener != null) {
            val postListener = listener!!.get()
            postListener?.onPostLoaded(result)
        }
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    interface OnPostLoadedListener {
        fun onPostLoaded(post: DownloadItem?)
    }
}
