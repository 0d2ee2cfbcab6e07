/*
 * Shows the comments for one news item named in the launching intent and lets the user add, delete
 * and report comments and open a comment's media in a gallery. onCreate reads newsId and
 * newsHeading, sizes the list, registers this activity as an Observer for nine events of the
 * shared RDCommentsModel, shows any cached comments at once and then asks the model to fetch
 * comments. Results come back through onNotify, and every UI change made there is posted with
 * runOnUiThread. The static instance field points to the live activity from the end of onCreate
 * until onDestroy and serves as the context for result dialogs.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDCommentsModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;

import java.util.ArrayList;

/**
 * Acts both as the click listener for its own back button, add-comment footer and heading and as
 * the Observer handed to the comments model, so onClick and onNotify are its two entry points.
 */
public class CommentsActivity extends BaseActivity  implements View.OnClickListener,Observer {

    /**
     * Created once in setupAdapter and set to null in onDestroy, which is why each posted update
     * in onNotify checks it before use.
     */
    private CommentsAdapter adapter;
    private ListView commentsView;
    /**
     * Read from the launching intent's extras and stays null if there are none; then no comments
     * are fetched, and model add events are ignored because each add compares this id with the
     * item's newsId value.
     */
    private String newsId;
    private TextView addComment;
    /**
     * Starts as an empty string in onCreate and is replaced from the extras when they exist; it is
     * forwarded to both the comment composer and the login screen.
     */
    private String newsHeading;
    /**
     * Set at the end of onCreate and cleared in onDestroy; loadCommentFailed checks it before
     * showing a dialog, and the status dialogs use it as their context.
     */
    public static CommentsActivity instance = null;
    private LinearLayout headingWrapper;
    private LinearLayout noCommentsFoundWrapper;
    /**
     * Loading frame that setListViewHeight sizes to the same height as the list.
     */
    FrameLayout loadingView ;
    /**
     * Inner loading part that every hideLoading call hides, whether or not comments were found.
     */
    private LinearLayout loadingCommentLinearLayout;
    private static final String TAG = "CommentsActivity";
    private View.OnClickListener deleteCommentListener;
    private View.OnClickListener reportCommentListener;
    private View.OnClickListener imageClickListener;
    /**
     * Builds the one listener shared by the delete buttons; the clicked view's tag must hold the
     * comment id as a String. The click is logged, then deleteComment asks for confirmation before
     * anything is removed.
     */
    private void setDeleteCommentListener() {
        deleteCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                String commentId = (String) viewClicked.getTag();
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                        AnalyticsTrackerUtils.Action.clicked, "delete-" + newsId + "-" + commentId);

                deleteComment(commentId);
            }
        };
    }

    /**
     * Same pattern as the delete listener: the view's tag holds the comment id as a String, the
     * click is logged, then reportComment sends the report.
     */
    private void setReportCommentListener() {
        reportCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                String commentId = (String) viewClicked.getTag();
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                        AnalyticsTrackerUtils.Action.clicked, "report-" + newsId + "-" + commentId);
                reportComment(commentId);
            }
        };
    }

    /**
     * Returns null until onCreate has reached its set...Listener calls, which come after the
     * adapter has been created.
     */
    public View.OnClickListener getDeleteCommentListener() {
        return deleteCommentListener;
    }

    public View.OnClickListener getReportCommentListener() {
        return reportCommentListener;
    }

    /**
     * Opens the gallery at the tapped media item of a comment. For a tag such as "c12##2" the
     * split gives comment id "c12" and index 2; that comment's mediaItems list is handed to
     * GalleryActivity through its static setter, and 2 is passed as the position extra.
     */
    private void setImageClickListener(){
        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                String tag = (String) viewClicked.getTag();
                Logger.info(TAG, "tag for click is" + tag);
                // tag holds the comment id and the clicked media index, separated by "##"
                String[] tagData = tag.split("##");
                String commentId = tagData[0];
                String clickedIndex = tagData[1];
                Logger.info(TAG, "index is:" + clickedIndex);
                // The tag must contain "##" followed by a number; otherwise tagData[1] or
                // Integer.valueOf throws.
                int clickedItem = Integer.valueOf(clickedIndex);
                RDItem currentItem = RDCommentsModel.getModel().getItem(commentId);
                if (currentItem != null) {
                    // The unchecked cast expects the model to have stored an ArrayList of
                    // GalleryItem under mediaItems; with no such entry the value is null and the
                    // gallery does not open.
                    ArrayList<GalleryItem> mediaObjs = (ArrayList<GalleryItem>) currentItem.getValueObject("mediaItems");
                    if (mediaObjs != null && mediaObjs.size() >= (clickedItem - 1)) {

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.clicked, "gallery-" + newsId + "-" + tag);

                        // The list is set statically before the activity starts, because the
                        // intent carries only the position.
                        GalleryActivity.setItems(mediaObjs);
                        Intent intent = new Intent(CommentsActivity.this, GalleryActivity.class);

                        intent.putExtra("position", clickedItem);
                        startActivity(intent);

                    }
                }
            }
        };
    }


    public View.OnClickListener getImageClickListener(){
        return imageClickListener;
    }


    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is not found, so the result then stays at 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Gives the list and the loading frame the same fixed pixel height; both views must already be
     * found, which onCreate does before it calls this.
     */
    public void setListViewHeight(int height)
    {
        ViewGroup.LayoutParams params = commentsView.getLayoutParams();
        params.height =height;
        commentsView.setLayoutParams(params);

        ViewGroup.LayoutParams loadingParams = loadingView.getLayoutParams();
        loadingParams.height = height;
        loadingView.setLayoutParams(loadingParams);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        addComment = (TextView) findViewById(R.id.add_comment);
        commentsView = (ListView) findViewById(R.id.comments_list);
        addComment.setOnClickListener(this);
        // setupAdapter needs commentsView, so it has to follow the findViewById above; called
        // earlier, the adapter would stay null.
        setupAdapter();
        Bundle b = getIntent().getExtras();
        // Empty default for when the intent carries no extras.
        newsHeading="";
        if (b != null) {
            newsId = b.getString("newsId");
            newsHeading=b.getString("newsHeading");
            Logger.info(TAG,"news heading passed is:"+newsHeading);

        }
        loadingView = (FrameLayout) findViewById(R.id.comment_loading);
        noCommentsFoundWrapper = (LinearLayout) findViewById(R.id.no_comments_found_wrapper);
        loadingCommentLinearLayout = (LinearLayout) findViewById(R.id.loadingCommentLinearLayout);
        headingWrapper= (LinearLayout) findViewById(R.id.heading_wrapper);
        TextView headingCommentText=(TextView) findViewById(R.id.news_heading_comment_data);
        // A heading that fails the validity check hides the heading text view entirely instead of
        // leaving an empty line.
        if(CommonUtils.isValidString(newsHeading)) {
            headingCommentText.setText(newsHeading);
        }
        else {
            headingCommentText.setText("");
            headingCommentText.setVisibility(View.GONE);
        }


        TextView hText = (TextView) findViewById(R.id.news_heading_comment_data);
        // Sends heading taps to onClick, whose case for this id is empty, so a tap on the heading
        // does nothing.
        hText.setOnClickListener(this);

        int headingViewheight = headingWrapper.getHeight();


        int screenHeightTotal = RDAppManager.getInstance().getScreenHeight();
        int statusBarHeight = getStatusBarHeight();
         RelativeLayout headerRelLayout =  (RelativeLayout) findViewById(R.id.comment_headerLayout_elem);
        int headerHeight = headerRelLayout.getHeight();

        LinearLayout footer = (LinearLayout) findViewById(R.id.comment_footerLayout_elem);
        int footerHeight = footer.getHeight();

        // The list gets what is left of the screen after the status bar, header, footer and
        // heading; for example 1920 - 63 - 150 - 120 - 100 = 1487 pixels.
        int listviewHeight = screenHeightTotal - statusBarHeight -headerHeight-footerHeight-headingViewheight;
        Logger.info(TAG,"heights :  screen"+screenHeightTotal+" status bar"+statusBarHeight+" header"+headerHeight+"heading height"+headingViewheight+" fotter"+footerHeight+"final height"+listviewHeight);
        setListViewHeight(listviewHeight);


        findViewById(R.id.imageViewBack).setOnClickListener(this);
        // Listeners are registered before the fetch below, so the events that fetch produces reach
        // onNotify.
        addModelListeners();
        if(CommonUtils.isValidString(newsId))
        {
            // Comments already held by the model are shown at once; with none, the loading frame
            // stays up until a model event calls hideLoading.
            ArrayList<RDItem> currentComments = RDCommentsModel.getModel().getCommentItems(newsId);
            if(currentComments!=null && currentComments.size()!=0)
            {

               hideLoading();
                adapter.initViews(currentComments);


            }
            else
            {
                showLoading();
            }
            // Requests a fresh load whenever newsId is valid, even after cached comments have been
            // shown.
            RDCommentsModel.getModel().getComments(newsId);
        }
        // The click listeners are built here, so the getters return null before this point.
        setImageClickListener();
        setDeleteCommentListener();
        setReportCommentListener();
        instance = this;


    }

    /**
     * Subscribes to nine events on the shared model; onNotify tells them apart by event name, and
     * by model name for the list updates.
     */
    public void addModelListeners()
    {
        Logger.info(TAG,"Model listeners are added");
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_ADD,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_ADD_MULTIPLE,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.ADD_COMMENT_STATUS,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.REPORT_COMMENT_STATUS,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.DELETE_COMMENT_STATUS,this);
        RDCommentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.LOAD_COMMENT_STATUS,this);


    }

    /**
     * Creates the adapter once and only when the list view exists; repeated calls keep the first
     * adapter.
     */
    public void setupAdapter() {
        if (adapter == null && commentsView != null) {
            adapter = CommentsAdapter.getAdapter(this, commentsView);

        }
    }

    /**
     * Swaps the list out for the loading frame; hideLoading reverses this once the model reports.
     */
    private void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        commentsView.setVisibility(View.GONE);
    }
    /**
     * Hides the inner loading part, then decides from the model's current items for newsId: with
     * none it shows the no-comments message and hides the list, leaving the loading frame as it
     * was; with some it hides the loading frame and shows the list.
     */
    private void hideLoading()
    {
        loadingCommentLinearLayout.setVisibility(View.GONE);
        ArrayList<RDItem> currentItems = RDCommentsModel.getModel().getCommentItems(newsId);
        Logger.debug(TAG, "hideLoading: " + currentItems);
        if(currentItems==null || currentItems.size()==0) {
            noCommentsFoundWrapper.setVisibility(View.VISIBLE);
            if (commentsView != null) {
                commentsView.setVisibility(View.GONE);
            }
        }
        else {
            loadingView.setVisibility(View.GONE);
            if (commentsView != null) {
                commentsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the adapter, the list and the static instance, so posted updates that check the
     * adapter skip their work and loadCommentFailed shows nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        commentsView = null;
        instance = null;

    }

    /**
     * Handles the composer started by addComment with request code 100, and only on RESULT_OK. The
     * composer returns a temporary uploadId and the message text, which the model's addComment
     * sends along with newsId; the outcome arrives later as ADD_COMMENT_STATUS in onNotify.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG,"on activity result");
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK) {
            if (requestCode == 100) {
                Logger.info(TAG,"myComments activity on result");
                String tempId = data.getStringExtra("uploadId");
                String commentData=data.getStringExtra("message");
                Logger.info(TAG,"News ID passed for add comment is:"+newsId);

                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                        AnalyticsTrackerUtils.Action.submit, "add-" + newsId);

                RDCommentsModel.getModel().addComment(tempId,commentData,newsId);
            }
        }
    }

    /**
     * Logged-in users go to SelectDataActivity for a result with request code 100, which
     * onActivityResult matches. Other users get a confirm dialog whose Login button opens
     * LoginActivity with this news's id, heading and the COMMENTS screen name, then finishes this
     * activity.
     */
    private void addComment() {

        if(RDConnectionManager.getInstance().isLoggedInUser()) {

            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                    AnalyticsTrackerUtils.Action.clicked, "add-comment-logged-in");

            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                    AnalyticsTrackerUtils.Action.clicked, "add-" + newsId);

            Intent intent = new Intent(this, SelectDataActivity.class);
            intent.putExtra("newsId",newsId);
            intent.putExtra("page_heading","Write Comment");
            intent.putExtra("newsHeading",newsHeading);
            // uploadType is sent as a string built by concatenating the constant.
            intent.putExtra("uploadType",""+CommonConstants.IMAGE_TYPE_COMMENTS);
            Logger.info(TAG,"Starting activity for result");
            startActivityForResult(intent, 100);
            // Slides the composer in from the bottom.
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
        }
        else {
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                    AnalyticsTrackerUtils.Action.clicked, "add-comment-not-logged-in");
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment_dialog,
                    AnalyticsTrackerUtils.Action.viewed, "login-" + newsId);
            CommonUtils.showConfirmDialogue(this, "Please login to add comment", "Login", "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(CommentsActivity.this, LoginActivity.class);
                            intent.putExtra("newsId",newsId);
                            intent.putExtra("activity", CommonConstants.SCREEN.COMMENTS.name());
                            intent.putExtra("newsHeading",newsHeading);
                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment_dialog,
                                    AnalyticsTrackerUtils.Action.fail, "login-" + newsId);
                            startActivity(intent);
                            // Finishes this screen after starting login, so the login screen is
                            // handed the news id, heading and COMMENTS screen name.
                            CommentsActivity.this.finish();
                        }
                    }
            );
        }
    }
    /**
     * Posts to the UI thread and does nothing when instance is null, which is the state after
     * onDestroy; otherwise it logs the failure and shows the load error dialog.
     */
    private void loadCommentFailed(){
         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 if(instance!=null) {

                     AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                             AnalyticsTrackerUtils.Action.fail, "load-timeout-" + newsId);

                     CommonUtils.showValidationDialogue(CommentsActivity.instance, CommentsActivity.this.getResources().getString(R.string.load_comment_error));

                 }
             }
         });
    }
    /**
     * Only the dialog's Delete button asks the model to delete; the result comes back as
     * DELETE_COMMENT_STATUS in onNotify.
     */
    private void deleteComment(final String commentId) {

        CommonUtils.showConfirmDialogue(this, "Are you sure you want to delete comment?", "Delete", "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        Logger.debug(TAG, "On Positive dialogue");

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment_dialog,
                                AnalyticsTrackerUtils.Action.clicked, "delete-" + commentId + "-" + newsId);

                        RDCommentsModel.getModel().deleteComment(commentId);
                    }
                });
    }

    /**
     * Passes the model's item for this id to NewsUtils as a report-comment user action; getItem
     * can give null when the id is not in the model.
     */
    private void reportComment(final String commentId) {
        RDItem currentItem = RDCommentsModel.getModel().getItem(commentId);
        NewsUtils.updateFeedUserAction(this, currentItem, CommonConstants.USER_ACTION_TYPE.REPORT_COMMENT);
    }

    /**
     * Dispatches by view id: back finishes, the add-comment footer runs addComment, the heading
     * does nothing, and any other id finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.imageViewBack:
                finish();
                    break;
            case R.id.add_comment:
                 addComment(); break;
            case R.id.news_heading_comment_data:
                break;
            default:
                CommentsActivity.this.finish();
        }
    }

    /**
     * Works in two stages: the status events first get their dialogs and analytics, then any event
     * from the comments model updates the adapter and ends by refreshing the loading state. An
     * errorCode of "0" means success.
     */
    @Override
    public void onNotify(final EventData data) {
        Logger.info(TAG,"OnNotify in Comments Activity"+data.getEventName());
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.ADD_COMMENT_STATUS)) {
            final String errorCode = (String) data.getProps("errorCode");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the shared dialog before the result is shown or logged.
                    CommonUtils.hideDialog();
                    if(!errorCode.equals("0"))
                    {

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.fail, "submit-" + newsId);

                        CommonUtils.showValidationDialogue(CommentsActivity.instance, CommentsActivity.this.getResources().getString(R.string.post_comment_error));

                    }
                    else {

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.success, "submit-" + newsId);
                    }
                }
            });
        }
        else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.DELETE_COMMENT_STATUS)) {
            final String errorCode = (String) data.getProps("errorCode");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(errorCode.equals("0")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.success, "delete-" + newsId);
                    }
                    else {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.fail, "delete-" + newsId);
                        CommonUtils.showValidationDialogue(CommentsActivity.instance, CommentsActivity.this.getResources().getString(R.string.delete_comment_error));
                    }


                }
            });
        }
        else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.REPORT_COMMENT_STATUS)) {
            final String errorCode = (String) data.getProps("errorCode");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(errorCode.equals("0")) {

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.success, "report-" + newsId);

                        CommonUtils.showValidationDialogue(CommentsActivity.instance, CommentsActivity.this.getResources().getString(R.string.report_comment_success));
                    }
                    else {

                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment,
                                AnalyticsTrackerUtils.Action.fail, "report-" + newsId);

                        CommonUtils.showValidationDialogue(CommentsActivity.instance, CommentsActivity.this.getResources().getString(R.string.report_comment_error));

                    }
                }
            });
        }
        else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.LOAD_COMMENT_STATUS)) {
            final String errorCode = (String) data.getProps("errorCode");
            // The literal is compared first, so a missing errorCode also counts as a failure here.
            if(!"0".equals(errorCode)){
                loadCommentFailed();

            }
        }

        // Only events from the comments model change the list, and only comments of this news are
        // added to it (the model also gets those of other news). Status events such as
        // ADD_COMMENT_STATUS are handled above and then also reach this check, so one event can
        // both show a dialog and refresh the list.
        if(data.getModelName().equals(RDCommentsModel.getModel().modelName))
        {
            // For single add and remove events this is the affected item; the multiple-add branch
            // still requires it to be non-null before walking getAddedItems.
            final RDItem changedItem = data.getAddedItem();
            if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The item's newsId value is compared with equals on this screen's id, so
                        // an item with no newsId fails the match and is not added.
                        if(adapter!=null && changedItem!=null && newsId!=null && newsId.equals(changedItem.getValueObject("newsId")))
                        adapter.addView(changedItem);
                    }
                });
            }
            else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD_MULTIPLE)) {
                final ArrayList<RDItem>items = data.getAddedItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter!=null && changedItem!=null)
                        for(int i=0;i<items.size();i++) {
                            // Each item goes through the same newsId match as a single add; of
                            // three items with two for this news, two are added.
                            if(newsId!=null && newsId.equals(items.get(i).getValueObject("newsId")))
                            adapter.addView(items.get(i));
                        }
                    }
                });
            }
            else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removal is not filtered by newsId; the adapter gets the item as it is.
                        if(adapter!=null && changedItem!=null)
                        adapter.removeView(changedItem);
                    }
                });
            }
            else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A clear is passed to the adapter as removeView with null instead of an
                        // item.
                        if(adapter!=null)
                            adapter.removeView(null);
                    }
                });
            }
            else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reload rebuilds the adapter from the model's full list for newsId
                        // instead of using the event's items.
                        if(adapter!=null)
                            adapter.initViews(RDCommentsModel.getModel().getCommentItems(newsId));
                    }
                });
            }
            // Runs after every event of this model, status events included, so the empty-message
            // or list state is updated after each change.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     hideLoading();
                }
            });



        }
    }

}
