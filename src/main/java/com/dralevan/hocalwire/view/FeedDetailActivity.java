/*
 * Looks up its story by id in RDNewsFeedModel and fills every view through showFeed, which runs
 * again on each event from the feed, linked checklist or payment models. The item field keeps the
 * last story drawn. With it, showFeed tells a first draw from a redraw, and a story that vanished
 * from one not yet loaded. checklistShown and requestedChecklist keep the checklist from being
 * rebuilt or requested again on each redraw; only a checklist model event clears checklistShown.
 * The edit, resubmit and delete buttons are shown or hidden according to the story's state.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDLinkedChecklistModel;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;

import java.util.ArrayList;

/**
 * One of the reporter's own stories (extras itemId, type FEED, forceReload "true"), from
 * RDNewsFeedModel: its text, state and the reviewer's word, its media (opening the gallery), what it
 * earned, and its FEED checklist in an RDChecklistView. Edit opens the story in the create screen;
 * a story reopened by the reviewer is answered and resubmitted (E#resubmitFeed); delete removes it.
 * The screen follows the model: a change of the story redraws it, its removal closes the screen.
 */
public class FeedDetailActivity extends BaseActivity implements Observer, View.OnClickListener {

    private static final String TAG = "FeedDetailActivity";

    private String itemId;
    /**
     * The story as last drawn. It stays null until a draw finds the story, which lets showFeed
     * tell a deleted story from one still loading.
     */
    private RDItem item;
    private RDChecklistView checklistView;
    /**
     * True once the checklist view has been filled with at least one item; while it is true,
     * redraws leave the view alone.
     */
    private boolean checklistShown;
    /**
     * The linkedchecklist value already asked of the checklist model, so that request goes out
     * once for each value.
     */
    private String requestedChecklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        Logger.debug(TAG, "onCreate");
        Bundle extras = getIntent().getExtras();
        itemId = extras == null ? null : extras.getString("itemId");
        // Only the exact string "true" forces a reload. Missing extras or any other value reuse
        // the model's copy when it holds the story.
        boolean forceReload = extras != null && "true".equals(extras.getString("forceReload"));
        checklistView = (RDChecklistView) findViewById(R.id.checklist_view);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.feed_detail_edit).setOnClickListener(this);
        findViewById(R.id.feed_detail_resubmit).setOnClickListener(this);
        findViewById(R.id.feed_detail_delete).setOnClickListener(this);

        RDNewsFeedModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        RDLinkedChecklistModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        RDPaymentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.PAYMENT_UPDATED, this);

        // The listeners are added first so the reply to getMyFeeds is heard. Feeds are fetched
        // when forced, or when the model does not hold this id.
        if (forceReload || RDNewsFeedModel.getModel().getItem(itemId) == null) {
            RDNewsFeedModel.getModel().getMyFeeds();
        }
        // If the story is not there yet, showFeed returns early and the loading view stays until a
        // model event draws it.
        showFeed();
    }

    private void showFeed() {
        RDItem current = itemId == null ? null : RDNewsFeedModel.getModel().getItem(itemId);
        if (current == null) {
            // a story shown before and gone now was deleted
            if (item != null) finish();
            return;
        }
        // True only on the first successful draw; it gates the one-time payment request below.
        boolean first = item == null;
        item = current;
        findViewById(R.id.feed_detail_loading).setVisibility(View.GONE);
        findViewById(R.id.feed_detail_content).setVisibility(View.VISIBLE);

        String state = item.getValueString("state");
        setText(R.id.feed_detail_title, item.getValueString("heading"));
        // The state is lower-cased, its underscores are turned into spaces, and it is passed
        // through CommonUtils.capitalizeFirstLetter before going into the string resource.
        setText(R.id.feed_detail_state, getString(R.string.feed_detail_state, CommonUtils.capitalizeFirstLetter(state.toLowerCase().replace('_', ' '))));
        String comments = item.getValueString("comments");
        // The reviewer line appears only when there are comments. A missing reviewer name is
        // passed as empty text, and the null branch hides the view.
        setText(R.id.feed_detail_reviewer, CommonUtils.isValidString(comments)
                ? getString(R.string.feed_detail_reviewer, CommonUtils.isValidString(item.getValueString("reviewer")) ? item.getValueString("reviewer") : "", comments) : null);
        String time = item.getValueString("date_news_local");
        // The stored local time is preferred; without it, the GMT date_news value is converted for
        // display.
        if (!CommonUtils.isValidString(time)) time = DateTimeUtil.getCurrentTimeStringFromGMT(item.getValueString("date_news"));
        setText(R.id.feed_detail_time, time);
        setText(R.id.feed_detail_location, item.getValueString("location"));
        setText(R.id.feed_detail_tags, item.getValueString("tags"));
        setText(R.id.feed_detail_description, item.getValueString("description"));
        showMedia();
        showEarning();

        // the reporter holds a draft, a rejected story and one sent back; accepted or in review it is the desk's
        boolean withReporter = RDNewsFeedModel.isPending(state) || RDNewsFeedModel.isRejected(state) || RDNewsFeedModel.isReOpened(state);
        findViewById(R.id.feed_detail_edit).setVisibility(withReporter ? View.VISIBLE : View.GONE);
        // Resubmit is offered only for a reopened story; delete is offered in every state except
        // accepted.
        findViewById(R.id.feed_detail_resubmit).setVisibility(RDNewsFeedModel.isReOpened(state) ? View.VISIBLE : View.GONE);
        findViewById(R.id.feed_detail_delete).setVisibility(RDNewsFeedModel.isAccepted(state) ? View.GONE : View.VISIBLE);
        // The checklist is built once, and again only after a checklist model event clears
        // checklistShown, so redraws of the story do not rebuild it.
        if (!checklistShown) showChecklist();

        // For an accepted story, payments are requested once per opening, on the first draw. Their
        // reply arrives as PAYMENT_UPDATED and redraws the earning line.
        if (first && RDNewsFeedModel.isAccepted(state)) {
            RDM rdm = new RDM(CommonConstants.GET_FEED_PAYMENTS);
            rdm.setRDMProperty("feedId", itemId);
            RDConnectionManager.getInstance().sendRDM(rdm);
        }
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so optional lines take no space.
        view.setVisibility(CommonUtils.isValidString(text) ? View.VISIBLE : View.GONE);
    }

    /** items missing from a checklist not asked for yet are asked for; else the ones that came are shown */
    private void showChecklist() {
        String linkedChecklist = item.getValueString("linkedchecklist");
        if (!CommonUtils.isValidString(linkedChecklist)) {
            checklistView.setVisibility(View.GONE);
            return;
        }
        // The two-argument call goes out once for each distinct linkedchecklist value; a repeat of
        // the same value uses the one-argument call instead.
        boolean request = !linkedChecklist.equals(requestedChecklist);
        requestedChecklist = linkedChecklist;
        ArrayList<RDItem> items = request ? RDLinkedChecklistModel.getModel().getFeedChecklistItems(itemId, linkedChecklist)
                : RDLinkedChecklistModel.getModel().getFeedChecklistItems(itemId);
        // With no items yet, checklistShown stays false, so the next redraw calls this method
        // again and shows the items once they are there.
        checklistShown = items.size() > 0;
        checklistView.setVisibility(checklistShown ? View.VISIBLE : View.GONE);
        if (checklistShown) {
            checklistView.init(this, items, itemId, CommonConstants.NEWS_TYPE.FEED, RDNewsFeedModel.isReOpened(item.getValueString("state")));
        }
    }

    private void showMedia() {
        LinearLayout media = (LinearLayout) findViewById(R.id.feed_detail_media);
        media.removeAllViews();
        @SuppressWarnings("unchecked")
        final ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) item.getValueObject("mediaItems");
        for (int i = 0; items != null && i < items.size(); i++) {
            ImageView thumb = new ImageView(this);
            CommonUtils.setSmallImageScrollDimensions(thumb);
            // Type 0 loads the image from its path; every other type shows the fixed play_video
            // picture.
            if (items.get(i).getType() == 0) {
                CommonUtils.setImageInView(this, thumb, items.get(i).getPath());
            } else {
                thumb.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play_video));
            }
            // The index is copied into a final local so each click handler opens the gallery at
            // its own thumbnail.
            final int position = i;
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is handed to GalleryActivity through a static setter before
                    // it starts; only the start position travels in the Intent.
                    GalleryActivity.setItems(items);
                    Intent gallery = new Intent(FeedDetailActivity.this, GalleryActivity.class);
                    gallery.putExtra("position", position);
                    startActivity(gallery);
                }
            });
            media.addView(thumb);
        }
    }

    private void showEarning() {
        String earning = null;
        ArrayList<RDItem> payments = RDPaymentsModel.getModel().getPaymentDetails(CommonConstants.PAYMENT_TYPE.FEEDS);
        // Each FEEDS payment whose extId equals this story's id sets the line, so with several
        // matches the last one in the list wins, and none leaves the line hidden. An amount of
        // "150" with status "PAID" fills the resource with "150" and the capitalised "paid".
        for (RDItem payment : payments) {
            if (itemId.equals(payment.getValueString("extId"))) {
                earning = getString(R.string.feed_detail_earning, payment.getValueString("amount"), CommonUtils.capitalizeFirstLetter(payment.getValueString("status").toLowerCase()));
            }
        }
        setText(R.id.feed_detail_earning, earning);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.feed_detail_edit:
                RDAppNavigation.openEditStory(this, item);
                break;
            case R.id.feed_detail_resubmit:
                // the answers given to the checklist go in first; an unanswered one stops the resubmit
                if (checklistShown && !checklistView.submitAllChecklist(true)) {
                    break;
                }
                RDM rdm = new RDM(CommonConstants.RESUBMIT_FEED);
                rdm.setRDMProperty("feedId", itemId);
                RDConnectionManager.getInstance().sendRDM(rdm);
                break;
            case R.id.feed_detail_delete:
                // Confirming and deleting are left to FeedsActivity. Once the story leaves the
                // model, showFeed closes this screen.
                FeedsActivity.confirmDelete(this, itemId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen starts no activity for a result itself, so every result is passed on to the
        // checklist view.
        checklistView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        // The source model is checked on the notifying thread. A checklist event clears
        // checklistShown so that showFeed rebuilds the checklist from the new items.
        final boolean checklist = RDLinkedChecklistModel.getModel().modelName.equals(data.getModelName());
        runOnUiThread(new Runnable() {
            public void run() {
                if (checklist) checklistShown = false;
                // A screen already finishing, for example one closed by a deletion, is not
                // redrawn.
                if (!isFinishing()) showFeed();
            }
        });
    }
}
