/*
 * Binds a sponsored Talk into a feed row showing the author, a "Sponsored" label, the title,
 * truncated description and an optional image gallery. When the talk's first external link has a
 * URL, that URL is stored as a view tag on the call-to-action and the description, and is set as
 * the gallery adapter's common URL. Clicking any of these three sends the URL to onSponsorClick.
 * onSponsorClick checks the network, records analytics and opens the URL. openDetail picks between
 * handing the intent to the host activity with a transition flag or starting the detail screen
 * directly.
 */
package com.rentavik.clinical.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.rentavik.clinical.DailyRoundApplication
import com.rentavik.clinical.analytics.Analytics
import com.rentavik.clinical.content.model.Talk
import com.rentavik.clinical.content.model.Thumbnail
import com.rentavik.clinical.kt.util.UrlBuilder
import com.rentavik.clinical.rounds.viewholder.RoundsActionViewHolder
import com.rentavik.clinical.services.ImageHelper
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager
import com.rentavik.clinical.ui.customviews.CircleImageView
import com.rentavik.clinical.ui.customviews.SnappyRecyclerView
import com.rentavik.clinical.ui.helper.GlideRequestHelper
import com.rentavik.clinical.util.AppUtils
import com.rentavik.clinical.util.NetworkUtils
import com.rentavik.clinical.util.RoundsViewHelper
import com.rentavik.clinical.util.TextFormatter
import com.rentavik.clinical.util.TimeFormatter
import com.rentavik.pedrounds.R

/**
 * ViewHolder for displaying a sponsor talk item.
 */
class SponsorViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RoundsActionViewHolder(
        inflater.inflate(R.layout.view_holder_sponsor, parent, false)) {

    private val userImage: CircleImageView = itemView.findViewById(R.id.rounds_user_image)
    private val userName: TextView = itemView.findViewById(R.id.rounds_user_name)
    private val publishedInfo: TextView = itemView.findViewById(R.id.rounds_user_published_info)
    private val specialty: TextView = itemView.findViewById(R.id.rounds_user_specialty)
    private val moreButton: ImageButton = itemView.findViewById(R.id.rounds_user_more_button)

    private val title: TextView = itemView.findViewById(R.id.tvTitle)
    private val description: TextView = itemView.findViewById(R.id.tvDescription)

    private val badge: View = itemView.findViewById(R.id.rounds_user_badge)
    private val sponsorLink: TextView = itemView.findViewById(R.id.tvSponsorLink)
    private val galleryRecycler: SnappyRecyclerView = itemView.findViewById(R.id.layout_rounds_gallery)

    /**
     * The adapter is created once per holder and reused across binds; bind resets its common URL
     * and images for each talk.
     */
    private val galleryAdapter: ImagePagerAdapter = ImagePagerAdapter(itemView.context)

    init {
        // Initialize gallery
        galleryRecycler.layoutManager = SnappyLinearLayoutManager(itemView.context)
        galleryRecycler.adapter = galleryAdapter
    }

    /**
     * Views are recycled, so the link state is reset on each call: the gallery common URL is
     * cleared first and the description tag is cleared when there is no usable link.
     */
    override fun bind(talk: Talk) {
        // Store talk ID for "More" button
        moreButton.tag = talk.id

        // Badge is hidden for sponsored items
        badge.visibility = View.GONE

        // Sponsor Link (CTA)
        // Show CTA if we have extLinks
        val links = talk.extLinks
        galleryAdapter.setCommonUrl(null)
        // Only the first external link is used; any further links are ignored.
        if (links != null && links.isNotEmpty()) {
            val url = links[0].url
            if (!url.isNullOrEmpty()) {
                sponsorLink.tag = url
                description.tag = url
                sponsorLink.visibility = View.VISIBLE

                // Use title if available, otherwise fallback to default string
                sponsorLink.text = if (!TextUtils.isEmpty(links[0].title)) links[0].title else context.getText(R.string.btn_sponsor_link_default)

                galleryAdapter.setCommonUrl(url)
                // The listeners capture the current talk, so they are re-registered on every bind
                // to keep the talk id in sync with the row.
                galleryAdapter.setOnItemClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The gallery listener reads the URL from the tag_common_url tag of the
                        // clicked view, not from the plain tag used by the other two listeners.
                        val url = view.getTag(R.id.tag_common_url)
                        if (url != null) {
                            onSponsorClick(talk.id, url.toString())
                        }
                    }
                })

                sponsorLink.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val url = view.tag
                        if (url != null) {
                            onSponsorClick(talk.id, url.toString())
                        }
                    }
                })

                description.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val url = view.tag
                        if (url != null) {
                            onSponsorClick(talk.id, url.toString())
                        }
                    }
                })

            } else {
                sponsorLink.visibility = View.GONE
                description.tag = null
            }
        } else {
            sponsorLink.visibility = View.GONE
            description.tag = null
        }

        // Status Indicator
        bindPublishedStatus(talk)

        // Author Info (User Image, Name)
        val userDetails = talk.userDetails
        // With null user details the avatar and name are left untouched.
        if (userDetails != null) {
            ImageHelper.loadUserAvatar(GlideRequestHelper.getRequestManager(context),
                    userDetails.firstName, userDetails.lastName, userDetails.profilePic,
                    userImage)
            userName.text = TextFormatter.getSummaryName(userDetails)
        }

        // Override specialty text
        specialty.text = "Sponsored"
        publishedInfo.text = TimeFormatter.timeAgo(talk.publishedOn)

        // Title, description and gallery
        RoundsViewHelper.bindTitle(title, talk)
        val images = talk.thumbnails
        // A null or empty thumbnail list counts as no gallery.
        val hasGallery = !(images == null || images.isEmpty())
        RoundsViewHelper.bindTruncatedText(description, talk)
        if (hasGallery) {
            galleryRecycler.visibility = View.VISIBLE
            val maxHeight = itemView.resources.getDimensionPixelSize(R.dimen.gallery_image_max_height)
            val widthPixels = itemView.resources.displayMetrics.widthPixels
            // Only the first thumbnail sets the height, so the whole gallery takes the first
            // image's aspect ratio.
            val image = Thumbnail.getFirstThumbnail(images)
            if (image != null) {
                // Scale the gallery to the image's aspect ratio at full screen width
                galleryRecycler.layoutParams.height = if (image.height != 0) (widthPixels.toFloat() * image.height / image.width).toInt() else maxHeight
            }
            galleryAdapter.setImages(images)
        } else {
            galleryRecycler.visibility = View.GONE
        }

        // "More" button for contextual actions
        RoundsViewHelper.setShareOnClick(moreButton, talk)

        // Action row and tooltip
        bindActions(talk)
    }

    private fun onSponsorClick(talkId: String, url: String) {
        // Offline, only a toast is shown; no analytics event is recorded and no URL is opened.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.please_check_internet_settings), Toast.LENGTH_SHORT).show()
            return
        }
        Analytics.trackSponsorClick(talkId, 0)
        // The link is rebuilt through UrlBuilder with the current user id and 0 before opening.
        AppUtils.getInstance().openUrl(UrlBuilder.buildUrl(url, DailyRoundApplication.getInstance().currentUserId, 0))
    }

    /**
     * When a host activity is available, it receives the intent with has_transition set to true.
     * Otherwise the intent is started from the given context without that extra.
     */
    override fun openDetail(context: Context, talk: Talk, hasGallery: Boolean) {
        val handler = activity
        if (handler != null) {
            val intent = TalkDetailActivity.createIntentWithTapped(context, talk.id, hasGallery, talk.title)
            intent.putExtra("has_transition", true)
            handler.onIntentReady(intent)
        } else {
            context.startActivity(TalkDetailActivity.createIntentWithTapped(context, talk.id, hasGallery, talk.title))
        }
    }
}
