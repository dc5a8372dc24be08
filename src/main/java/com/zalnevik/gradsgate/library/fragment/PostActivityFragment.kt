/*
 * Shows one post on a single screen. When the view is created, it reads the post id from the host
 * activity's intent, covers the layout with a skeleton placeholder and requests the post over the
 * network. When the response arrives, fillViews binds the stored FeedItem to the layout, hides
 * empty rows and wires the click handlers for applying, liking, comments, likes, profiles, video
 * and the link preview. A like is applied locally first and undone if the request fails. Both the
 * like path and the join-job path give the host activity a result intent with the post's counts
 * and statuses. feedItem is the state every method reads and changes, and fillViews can run again
 * at any time to redraw the screen from it.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CommentsActivity
import com.zalnevik.gradsgate.library.activity.LikesActivity
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.activity.VideoPlayerActivity
import com.zalnevik.gradsgate.library.activity.YoutubeActivity
import com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod
import com.zalnevik.gradsgate.library.model.FeedItem
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat

class PostActivityFragment : Fragment() {
    /**
     * Bound over baseRootView in onViewCreated. getPost shows it before the request, and the
     * response callback hides it whatever the outcome.
     */
    var skeletonScreen: ViewSkeletonScreen? = null
    /**
     * Stays null until getPost succeeds. The apply, like and redraw code then read and change this
     * same object in place, so the screen always reflects its current fields.
     */
    var feedItem : FeedItem? = null
    /**
     * Taken from the host intent's "eventId" extra and passed as is to postRequest. It stays null
     * if the extra is absent.
     */
    var postId : String? = null
    private var sessionManager: SessionManager? = null
    /**
     * True from the moment a like change is sent until its callback runs. fillViews copies its
     * negation into viewLike's enabled state, so a second tap cannot start another request while
     * one is pending.
     */
    var likeButtonDisabled = false
    /**
     * Month abbreviation, two-digit day and four-digit year. No locale is passed, so the month
     * name follows the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Must be set before getPost runs, because every network call here passes this session's
        // user token.
        sessionManager = SessionManager(activity)

        // The transformation is applied when the text is shown, so the post body set later in
        // fillViews is also displayed through it.
        view.findViewById<TextView>(R.id.postTextView)?.transformationMethod = LinkTransformationMethod()


        postId = activity?.intent?.getStringExtra("eventId")
        // The skeleton is bound and shown before the request starts. getPost calls show() again,
        // and that call has no further effect.
        skeletonScreen = Skeleton.bind(view.findViewById<LinearLayout>(R.id.baseRootView))
            .load(R.layout.row_skeleton)
            .show()
        // Runs last, so the session, post id and skeleton it depends on are already in place.
        getPost()
    }

    /**
     * Takes exactly one path per tap, checked in this order: a required resume that is missing,
     * then an email address, then a website, then the in-app join request. If the resume is
     * missing, the upload dialog opens, and on success it calls back into this method with the
     * same view, which runs all the checks again from the top.
     */
    private fun applyJob(v : View){
        if (sessionManager?.resume.isNullOrEmpty() && feedItem?.require_resume == true) {
            uploadResume(v)
            return
        }

        // An email address wins even when a website is also set.
        val to = feedItem?.email
        if (to != null) {
            val emailIntent = Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", to, null)
            )
            startActivity(Intent.createChooser(emailIntent, "Send Email"))
        } else if (feedItem?.website != null) {
            var url = feedItem?.website ?: ""
            if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://$url"
            // Custom tab with the page title shown, the URL bar hiding on scroll and a share menu
            // item. Unlike the link card's tab, no toolbar color is set here.
            val intentBuilder = CustomTabsIntent.Builder()
            intentBuilder.setShowTitle(true)
            intentBuilder.enableUrlBarHiding()
            intentBuilder.addDefaultShareMenuItem()
            val customTabsIntent = intentBuilder.build()
            customTabsIntent.launchUrl(v.context, Uri.parse(url))
        } else {
            // Reached only when the post has neither an email address nor a website.
            joinJob(feedItem?.postId)
        }
    }

    /**
     * Disables the apply button and shows the loading text while the request runs. The callback
     * re-enables the button whatever the outcome. If the fragment's view is gone by then, the view
     * calls are skipped.
     */
    private fun joinJob(postId: String?) {
        view?.findViewById<TextView>(R.id.applyTextView)?.isEnabled = false
        view?.findViewById<TextView>(R.id.applyTextView)?.setText(R.string.loading)

        NetworkController.getInstance().joinJOB(postId, sessionManager?.userToken) { status, e ->
            view?.findViewById<TextView>(R.id.applyTextView)?.isEnabled = true
            if (e == null) {
                // The status returned by the server is stored in both fields, so the result intent
                // and the button label below agree.
                feedItem?.eventStatusTxt = status
                feedItem?.job_status = status
                // Uses the same extras as changeLikePostStatus, so the caller gets a full snapshot
                // of the post, not just the changed status.
                val intent = Intent()
                intent.putExtra("commentsCount", feedItem?.commentsCount)
                intent.putExtra("likesCount", feedItem?.likesCount)
                intent.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
                intent.putExtra("eventStatusText", feedItem?.eventStatusTxt)
                intent.putExtra("job_status", feedItem?.job_status)
                activity?.setResult(Activity.RESULT_OK, intent)
            }
            // This replaces the loading text on success and on failure. On failure, job_status
            // still holds its earlier value, and without one the apply-now label comes back.
            view?.findViewById<TextView>(R.id.applyTextView)?.text = feedItem?.job_status ?: getString(R.string.apply_now)
        }
    }

    /**
     * Shown on childFragmentManager, so the dialog belongs to this fragment. On success the apply
     * flow is retried with the original view. On failure nothing else happens.
     */
    private fun uploadResume(v : View) {
        UploadResumeDialog(object : UploadResumeDialog.UploadResumeDialogDelegate {
            override fun done(success : Boolean) {
                if (success) {
                    applyJob(v)
                }
            }
        }, true).show(childFragmentManager, UploadResumeDialog.TAG)
    }

    /**
     * While loading, dataView is made INVISIBLE rather than GONE, so it keeps its layout space
     * under the skeleton. The callback reveals it again before checking for an error.
     */
    private fun getPost(){
        skeletonScreen?.show()
        view?.findViewById<LinearLayout>(R.id.dataView)?.visibility = View.INVISIBLE
        NetworkController.getInstance().postRequest(postId, "", sessionManager?.userToken) { post, e ->
            skeletonScreen?.hide()
            view?.findViewById<LinearLayout>(R.id.dataView)?.visibility = View.VISIBLE
            if (e == null) {
                feedItem = post
                // A null or empty postType counts as an unusable post, so the host activity closes
                // instead of showing an empty screen. A network error closes it as well.
                if (feedItem?.postType != null && feedItem?.postType != "") {
                    fillViews()
                } else {
                    activity?.finish()
                }
            } else {
                activity?.finish()
            }

        }
    }

    /**
     * Redraws the whole screen from feedItem. Most visibilities are set in both directions, and
     * listeners are reassigned on each call, replacing earlier ones. This is why it can be called
     * again after a like change without leaving stale state behind.
     */
    private fun fillViews() {
        view?.findViewById<TextView>(R.id.applyTextView)?.setOnClickListener { v: View ->
            applyJob(
                v
            )
        }

        // A YouTube id takes precedence over videoUrl. When neither is set, the play overlay is
        // hidden and its listener cleared.
        if (feedItem?.youtubeId != null) {
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener {
                val intent = Intent(activity, YoutubeActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.youtubeId)
                startActivity(intent)
            }
        } else if (feedItem?.videoUrl != null){
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.videoUrl)
                startActivity(intent)
            }
        } else {
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener(null)
        }
        // Post By Views
        view?.findViewById<LinearLayout>(R.id.layoutPostBy)?.visibility = View.GONE
        // The poster row, the job details and the apply button are shown only for postType "2".
        // For every other type, the job details and apply button are hidden, and the poster row
        // stays hidden from the line above.
        if (feedItem?.postType == "2") {
            view?.findViewById<LinearLayout>(R.id.layoutPostBy)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.jobView)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.applyTextView)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.jobView)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.applyTextView)?.visibility = View.GONE
        }
        // Catches anything thrown while starting the load, so a bad value cannot abort the rest of
        // the binding. Failures during the download fall back to the error drawable instead.
        try {
            if (feedItem?.postImage != null) {
                // The post image goes into userImageView, with job_default as both placeholder and
                // fallback.
                Picasso.get().load(feedItem?.postImage).placeholder(R.drawable.job_default)
                    .error(R.drawable.job_default).into(
                    view?.findViewById<CircularImageView>(R.id.userImageView)
                )
            } else {
                view?.findViewById<CircularImageView>(R.id.userImageView)?.setImageResource(
                    R.drawable.job_default
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // postImageView is hidden on every redraw and is not shown anywhere else here.
        view?.findViewById<ImageView>(R.id.postImageView)?.visibility = View.GONE
        try {
            // The poster's avatar is shown only when userImage is set. Otherwise the placeholder
            // is set and the view is hidden.
            if (feedItem?.userImage != null) {
                Picasso.get().load(feedItem?.userImage)
                    .placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder)
                    .into(view?.findViewById<CircularImageView>(R.id.postedByImageView))
                view?.findViewById<CircularImageView>(R.id.postedByImageView)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<CircularImageView>(R.id.postedByImageView)
                    ?.setImageResource(R.drawable.user_placeholder)
                view?.findViewById<CircularImageView>(R.id.postedByImageView)?.visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Formatting with %s turns a null first or last name into the text "null".
        view?.findViewById<TextView>(R.id.postedByName)?.text =
            java.lang.String.format("%s %s", feedItem?.userFirstName, feedItem?.userLastName)
        view?.findViewById<TextView>(R.id.usernameTextView)?.text = feedItem?.jobTitle
        // The label shows jobTitle, but tapping it opens the poster's profile through
        // openOtherUserProfile.
        view?.findViewById<TextView>(R.id.usernameTextView)
            ?.setOnClickListener { openOtherUserProfile(feedItem?.userId) }
        view?.findViewById<TextView>(R.id.dateTextView)?.text =
            dateFormat.format(feedItem?.postDate)
        view?.findViewById<TextView>(R.id.postTextView)?.text = feedItem?.postBody
        view?.findViewById<TextView>(R.id.jobCompanyTextView)?.text = feedItem?.company
        view?.findViewById<TextView>(R.id.jobTitleTextView)?.text = feedItem?.jobTitle
        view?.findViewById<TextView>(R.id.industryTextView)?.text = feedItem?.industryName
        view?.findViewById<TextView>(R.id.jobDegreeTextView)?.text = feedItem?.degree_name
        view?.findViewById<TextView>(R.id.jobFacultyTextView)?.text = feedItem?.faculty_name
        view?.findViewById<TextView>(R.id.majorTextView)?.text = feedItem?.majorName
        view?.findViewById<TextView>(R.id.jobTypeTextView)?.text = feedItem?.jobType
        view?.findViewById<TextView>(R.id.jobLocationTextView)?.text = feedItem?.postLocation
        view?.findViewById<TextView>(R.id.jobGPATextView)?.text = feedItem?.grade
        view?.findViewById<TextView>(R.id.jobWorkingHoursTextView)?.text = feedItem?.working_hours
        view?.findViewById<TextView>(R.id.jobNationalityTextView)?.text = feedItem?.nationality
        view?.findViewById<TextView>(R.id.jobGenderTextView)?.text = feedItem?.gender_name
        view?.findViewById<TextView>(R.id.jobLanguagesTextView)?.text = feedItem?.languages
        view?.findViewById<TextView>(R.id.jobYearsOfExperienceTextView)?.text = feedItem?.years_of_experience
        view?.findViewById<TextView>(R.id.jobNumberOfVacanciesTextView)?.text = feedItem?.number_of_vacancies
        view?.findViewById<TextView>(R.id.jobSalaryTextView)?.text = feedItem?.salary
        view?.findViewById<TextView>(R.id.jobDutiesTextView)?.text = feedItem?.duties
        view?.findViewById<TextView>(R.id.jobSkillsTextView)?.text = feedItem?.skills
        view?.findViewById<TextView>(R.id.jobOtherCompensationTextView)?.text =
            feedItem?.other_compensation
        view?.findViewById<TextView>(R.id.roleTextView)?.text = feedItem?.roleName

        // Hide rows whose value is empty
        view?.findViewById<LinearLayout>(R.id.layoutCompany)?.visibility = if (feedItem?.company.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobTitle)?.visibility = if (feedItem?.jobTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobIndustry)?.visibility = if (feedItem?.industryName.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutDegree)?.visibility = if (feedItem?.degree_name.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutFaculty)?.visibility = if (feedItem?.faculty_name.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutMajor)?.visibility = if (feedItem?.majorName.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobType)?.visibility = if (feedItem?.jobType.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobLocation)?.visibility = if (feedItem?.postLocation.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobGPA)?.visibility = if (feedItem?.grade.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobWorkingHours)?.visibility = if (feedItem?.working_hours.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobNationality)?.visibility = if (feedItem?.nationality.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobGender)?.visibility = if (feedItem?.gender_name.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobLanguages)?.visibility = if (feedItem?.languages.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobYearsOfExperience)?.visibility = if (feedItem?.years_of_experience.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobNumberOfVacancies)?.visibility = if (feedItem?.number_of_vacancies.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobSalary)?.visibility = if (feedItem?.salary.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutDuties)?.visibility = if (feedItem?.duties.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutSkills)?.visibility = if (feedItem?.skills.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutOtherCompensation)?.visibility = if (feedItem?.other_compensation.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutJobRole)?.visibility = if (feedItem?.roleName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Shows the server's job status once known, for example after a join, and the apply-now
        // string otherwise.
        view?.findViewById<TextView>(R.id.applyTextView)?.text = feedItem?.job_status ?: getString(R.string.apply_now)
        var numberOfComments = 0
        try {
            // Counts arrive as strings. A missing count is treated as "0", and a non-numeric one
            // leaves 0 through the swallowed exception. For example, "12" gives "12" plus the
            // comments string, "1" gives one_comment, and "abc" gives 0, which hides the label.
            numberOfComments = (feedItem?.commentsCount ?: "0").toInt()
        } catch (ignored: Exception) {
        }

        // Made visible first, so a count that goes from 0 to a nonzero value on a redraw shows the
        // label again.
        view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.visibility = View.VISIBLE
        when (numberOfComments) {
            0 -> {
                view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.visibility = View.GONE
            }
            1 -> {
                view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.setText(R.string.one_comment)
            }
            else -> {
                view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.text = "$numberOfComments ${getString(R.string.comments)}"
            }
        }
        // Both the comment row and the count label open the same comments screen.
        view?.findViewById<LinearLayout>(R.id.viewComment)
            ?.setOnClickListener { moreComments() }


        var numberOfLikes = 0
        try {
            numberOfLikes = (feedItem?.likesCount ?: "0").toInt()
        } catch (ignored: Exception) {
        }


        // Same reset as for comments, so the likes label reappears when the count rises above zero
        // after a like.
        view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.visibility = View.VISIBLE
        when (numberOfLikes) {
            0 -> {
                view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.visibility = View.GONE
            }
            1 -> {
                view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.setText(R.string.one_like)
            }
            else -> {
                view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.text =
                    "$numberOfLikes ${getString(R.string.likes)}"
            }
        }


        view?.findViewById<TextView>(R.id.numberOfLikesTextView)
            ?.setOnClickListener { openLikes(feedItem?.postId) }


        view?.findViewById<TextView>(R.id.numberOfCommentsTextView)
            ?.setOnClickListener { moreComments() }


        // Both branches set the same icon, and only the tint differs: accent when liked,
        // comment_icon otherwise. SRC_ATOP tints just the icon's opaque pixels.
        view?.findViewById<ImageView>(R.id.likeImageView)?.colorFilter = null
        if (feedItem?.isUserPostLikeStatus == true) {
            view?.findViewById<ImageView>(R.id.likeImageView)?.setImageResource(R.drawable.ic_like)
            view?.findViewById<ImageView>(R.id.likeImageView)?.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorAccent
                ), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            view?.findViewById<ImageView>(R.id.likeImageView)?.setImageResource(R.drawable.ic_like)
            view?.findViewById<ImageView>(R.id.likeImageView)?.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.comment_icon
                ), PorterDuff.Mode.SRC_ATOP
            )
        }

        view?.findViewById<LinearLayout>(R.id.viewLike)?.setOnClickListener {
            // Asks for the opposite of the current status. A null status counts as not liked, so
            // the tap sends a like.
            changeLikePostStatus(feedItem?.isUserPostLikeStatus != true)
        }
        // Stays disabled while a like request is pending, because changeLikePostStatus sets the
        // flag before it redraws.
        view?.findViewById<LinearLayout>(R.id.viewLike)?.isEnabled = !likeButtonDisabled
        view?.findViewById<TextView>(R.id.linkTitleTextView)?.text = feedItem?.linkTitle
        view?.findViewById<TextView>(R.id.linkDescriptionTextView)?.text =
            feedItem?.linkDescription

        // The card appears when feedItem reports a link. Its image is shown only when linkImageUrl
        // is neither null nor empty.
        if (feedItem?.hasLink() == true) {
            view?.findViewById<CardView>(R.id.linkView)?.visibility = View.VISIBLE
            if (feedItem?.linkImageUrl != null && feedItem?.linkImageUrl != "") {
                Picasso.get().load(feedItem?.linkImageUrl)
                    .placeholder(R.drawable.post_placeholder).error(R.drawable.post_placeholder)
                    .into(view?.findViewById<ImageView>(R.id.linkImageView))
                view?.findViewById<ImageView>(R.id.linkImageView)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.linkImageView)?.visibility = View.GONE
            }
            view?.findViewById<CardView>(R.id.linkView)?.setOnClickListener {
                // The card can be visible with a null url. In that case a tap does nothing.
                if (feedItem?.url == null) {
                    return@setOnClickListener
                }
                val intentBuilder = CustomTabsIntent.Builder()
                intentBuilder.setShowTitle(true)
                intentBuilder.enableUrlBarHiding()
                intentBuilder.addDefaultShareMenuItem()
                // Unlike the apply-website tab, this tab's toolbar uses colorPrimary.
                intentBuilder.setToolbarColor(ContextCompat.getColor(it.context, R.color.colorPrimary))
                val customTabsIntent = intentBuilder.build()
                customTabsIntent.launchUrl(it.context, Uri.parse(feedItem?.url))
            }
        } else {
            view?.findViewById<CardView>(R.id.linkView)?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.linkView)?.setOnClickListener(null)
        }
    }

    /**
     * Applies the change locally first: it sets the flag, flips the status, moves the count by one
     * and redraws, which disables the like row, and only then sends the request. The host
     * activity's result is updated right away, and again when the request finishes.
     */
    fun changeLikePostStatus(status: Boolean) {
        likeButtonDisabled = true
        feedItem?.isUserPostLikeStatus = status
        if (status) {
            feedItem?.incrementLikesCount()
        } else {
            feedItem?.decrementLikesCount()
        }
        fillViews()

        val intent = Intent()
        intent.putExtra("commentsCount", feedItem?.commentsCount)
        intent.putExtra("likesCount", feedItem?.likesCount)
        intent.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
        intent.putExtra("eventStatusText", feedItem?.eventStatusTxt)
        intent.putExtra("job_status", feedItem?.job_status)
        activity?.setResult(Activity.RESULT_OK, intent)

        // Captured before the request, so the callback can tell whether feedItem still holds the
        // same post.
        val postId = feedItem?.postId
        // The request carries only the post id and the token, not the chosen status. The callback
        // always clears the flag, rewrites the result and redraws, which re-enables the like row.
        NetworkController.getInstance().changeLikePostStatus(postId, sessionManager?.userToken) { e ->
            likeButtonDisabled = false
            if (e != null) {
                // On failure, the local change is undone only if the same post is still loaded:
                // the status returns to its earlier value and the count moves back the other way.
                if (feedItem?.postId == postId) {
                    feedItem?.isUserPostLikeStatus = !status
                    if (!status) {
                        feedItem?.incrementLikesCount()
                    } else {
                        feedItem?.decrementLikesCount()
                    }
                }
            }
            val intent = Intent()
            intent.putExtra("commentsCount", feedItem?.commentsCount)
            intent.putExtra("likesCount", feedItem?.likesCount)
            intent.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
            intent.putExtra("eventStatusText", feedItem?.eventStatusTxt)
            intent.putExtra("job_status", feedItem?.job_status)
            activity?.setResult(Activity.RESULT_OK, intent)

            fillViews()
        }
    }

    /**
     * Compares against the signed-in user's id. A match opens the user's own profile screen, and
     * any other id, including null, opens the other-profile screen with that id as an extra.
     */
    fun openOtherUserProfile(userId: String?) {
        if (userId != sessionManager?.userId) {
            val intent = Intent(activity, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else {
            startActivity(Intent(activity, MyProfileActivity::class.java))
        }
    }

    /**
     * Reads the post id from feedItem at tap time, while openLikes receives it as an argument.
     */
    fun moreComments() {
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("postId", feedItem?.postId)
        startActivity(intent)
    }

    fun openLikes(postId: String?) {
        val intent = Intent(activity, LikesActivity::class.java)
        intent.putExtra("postId", postId)
        startActivity(intent)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without being attached to the container. onViewCreated then looks
        // up every view inside it.
        return inflater.inflate(R.layout.fragment_post, container, false)
    }
}
