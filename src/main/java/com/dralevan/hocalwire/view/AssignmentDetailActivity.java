/*
 * Shows one assignment's details and lets the user act on it. The item comes from the "itemId"
 * intent extra: it is looked up in the assignment model, or fetched with a synchronous network
 * request when it is not there. initActivity then fills the text views, picks the bottom button
 * frame from the user state and embeds a checklist view. The click handlers open confirm dialogs
 * whose positive action asks the assignment model to change state. The results come back as
 * ASSIGNMENT_UPDATED, ASSIGNMENT_UPDATE_FAILED and MODEL_CHANGE events to onNotify, which
 * refreshes the screen, shows a message or finishes. Sharing hides some views, captures the parent
 * view as a bitmap after the next layout, restores the hidden views from a shared list and passes
 * the image to other apps.
 */
package com.dralevan.hocalwire.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDLinkedChecklistModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDMessageHandler;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener for every button it wires and as the Observer for model and
 * connection events, so both onClick and onNotify branch on an id or an event name.
 */
@SuppressWarnings("synthetic-access")
public class AssignmentDetailActivity extends BaseFragmentActivity
    implements View.OnClickListener,
        Observer {
  private static final String TAG = "AssignmentDetailActivity";
  /**
   * Looked up in onCreate only when a valid itemId is present; on the error paths they stay null.
   */
  private TextView heading,
      description,
      location,
      assignmentState,
      rewardAmount,
      endTime,
      direction;
  /**
   * The assignment on screen. It is set in onCreate from the model cache or later in the fetch
   * callback, and most methods below dereference it without a null check.
   */
  private RDItem currentItem;
  private FrameLayout frameAssignmentNew;
  private FrameLayout frameAssignmentInProgress;
  private FrameLayout frameAssignmentCompleted;
  private RDChecklistView checklistView;
  private LinearLayout assignmentTopHeadingWrapperForShare;
  private ImageView shareBtn;
  /**
   * True only after onCreate got a valid itemId, and cleared in onDestroy; onClick drops every
   * click while it is false.
   */
  private boolean isActivityRunning = false;
  /**
   * Views hidden for a share screenshot. hideAllViewForShare and hideViewForShare fill it, and
   * showViewForShare makes each one visible again and empties it.
   */
  private ArrayList<View> visibleList = new ArrayList<View>();
  private TextView workingCount;
  /**
   * Serves both as the dialog text and as the key onNotify matches against a dialog's description
   * to close the screen, so changing it changes both.
   */
  private static String ErrorMessage = "Error in opening details. Try again later.";

  @Override
  protected void onDestroy() {
    super.onDestroy();
    isActivityRunning = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_assignment_details);
    Bundle b = getIntent().getExtras();

    // Registered before the extras are checked, so onNotify also sees DIALOG_BTN_CLICKED1 events
    // on the error paths and can finish when the dialog description equals ErrorMessage.
    RDConnectionManager.getInstance()
        .addListener(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);

    // With no extras or an invalid itemId, only the error dialog is shown: no views are looked up,
    // no model listeners are added and isActivityRunning stays false.
    if (b == null) {
      CommonUtils.showValidationDialogue(this, ErrorMessage);
    } else {
      String itemId = b.getString("itemId");

      if (!CommonUtils.isValidString(itemId)) {
        CommonUtils.showValidationDialogue(this, ErrorMessage);
      } else {
        heading = (TextView) findViewById(R.id.assignment_heading);

        description = (TextView) findViewById(R.id.assignment_description);

        location = (TextView) findViewById(R.id.assignment_location);

        assignmentState = (TextView) findViewById(R.id.assignment_state);
        endTime = (TextView) findViewById(R.id.assignment_end_time);

        direction = (TextView) findViewById(R.id.assignment_view_direction);

        rewardAmount = (TextView) findViewById(R.id.assignment_amount);

        workingCount = (TextView) findViewById(R.id.working_count);

        frameAssignmentNew = (FrameLayout) findViewById(R.id.framelayout_assignment_new);
        frameAssignmentInProgress =
            (FrameLayout) findViewById(R.id.framelayout_assignment_in_progress);
        frameAssignmentCompleted =
            (FrameLayout) findViewById(R.id.framelayout_assignment_completed);
        shareBtn = (ImageView) findViewById(R.id.share_assignment);

        checklistView =
            (RDChecklistView) findViewById(R.id.checklist_view);

        assignmentTopHeadingWrapperForShare =
            (LinearLayout) findViewById(R.id.assignment_heading_number);

        // Only the direction view is wired here. The bottom buttons get their listeners in
        // setupBottomButtons and the share button in initActivity, once the state is known.
        direction.setOnClickListener(this);

        // onNotify tells these events apart by name: update results for this assignment, and
        // checklist model changes that rebuild the checklist.
        RDAssignmentModel.getModel().addListener(
            CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATED, this);
        RDAssignmentModel.getModel().addListener(
            CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATE_FAILED, this);

        RDLinkedChecklistModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE,
            this);

        // The cached model is tried first. On a miss the synchronous fetch sets currentItem and
        // calls initActivity itself once it succeeds.
        currentItem = RDAssignmentModel.getModel().getItem(itemId);

        if (currentItem == null) {
          loadAssignmentDataSync(itemId);
        } else {

          this.initActivity();
        }

        // Set once the views exist, whether the item came from the cache or is still being
        // fetched.
        isActivityRunning = true;
      }
    }
  }

  /**
   * Builds a GET_NEWS_ASSIGNMENT_BY_ID message carrying sendSync and the item id as uid, and sends
   * it through the network handler. The handler below stores the result and posts the screen setup
   * to the UI thread.
   */
  public void loadAssignmentDataSync(String itemId) {
    RDM rdm = new RDM(CommonConstants.GET_NEWS_ASSIGNMENT_BY_ID);
    rdm.setRDMProperty("sendSync", "true");
    rdm.setRDMProperty("uid", itemId);
    RDNetworkHandler
        .getInstance()
        .sendRDMSync(
            rdm,
            new RDMessageHandler() {
              @Override
              public void updateMessageState(final MESSAGE_STATE state,
                                             String message) {
                switch (state) {
                  case SUCCESS:

                    // On success the message holds one RDM per line. Each line is parsed,
                    // converted to items and written into the model with both flags set to true.
                    String[] resultStringArray = message.split("\n");

                    for (int i = 0; i < resultStringArray.length; i++) {
                      RDM rdm = RDM.parseRDMMessage(resultStringArray[i]);
                      ArrayList<RDItem> items =
                          RDAssignmentModel.getModel().getItemFromRDM(rdm);

                      RDAssignmentModel.getModel().createOrUpdateModelItem(
                          items, true, true);

                      // Each line that yields items replaces currentItem with its first item and
                      // posts a setup. For example, two lines with one item each post initActivity
                      // twice, and because the runnable reads the field when it runs, both runs
                      // may use the second item.
                      if (items != null && items.size() > 0) {
                        AssignmentDetailActivity.this.currentItem = items
                            .get(0);

                        AssignmentDetailActivity.this
                            .runOnUiThread(new Runnable() {
                              @Override
                              public void run() {

                                if (AssignmentDetailActivity.this.currentItem != null) {

                                  AssignmentDetailActivity.this.initActivity();

                                  // After the screen is set up, the model is asked to reload the
                                  // user's assignment list.
                                  RDAssignmentModel.getModel()
                                      .getMyAssignments();
                                }
                              }
                            });
                      }

                    }
                    break;
                  // Any state other than SUCCESS is ignored: no dialog is shown and the views keep
                  // their layout defaults.
                  default:
                    break;
                }
              }
            });
  }

  /**
   * Sends READ for an unread assignment; onNotify ignores the READ update that comes back. The
   * share button is changed only when assignment_state is IN_PROGRESS: it is wired and shown for
   * common board assignments and hidden otherwise. For any other state it keeps its layout
   * visibility. The header id, content and checklist are then filled.
   */
  public void initActivity() {
    if (RDAssignmentModel.isUnreadAssignment(currentItem
        .getValueString("user_state"))) {
      updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES.READ);
    }

    // This local String hides the assignmentState TextView field within this method; setupContent
    // uses the field.
    String assignmentState = currentItem.getValueString("assignment_state");

    if (assignmentState != null && assignmentState.equals("IN_PROGRESS")) {
      if (RDAssignmentModel.getModel().isCommonBoardAssignment(currentItem)) {
        shareBtn.setOnClickListener(this);
        shareBtn.setVisibility(View.VISIBLE);
      } else {
        shareBtn.setVisibility(View.GONE);
      }
    }

    ((TextView) assignmentTopHeadingWrapperForShare
        .findViewById(R.id.assignment_number))
        .setText("Hocalwire Assignment Id: " + currentItem.getItemId());

    setupContent();
    addCheckList();
  }

  /**
   * Reacts only to hardware keyboard changes: a toast for visible or hidden, and nothing for any
   * other value of hardKeyboardHidden.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.debug(TAG, "Inside onConfigurationChanged : "
        + newConfig.hardKeyboardHidden);

    if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
      Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
    } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
      Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Asks the linked checklist model for the items that match this item id and its linkedchecklist
   * value, and initialises checklistView with them. Whether editing is allowed comes from
   * isEditableAssignment. This method runs again on every MODEL_CHANGE, so init is called
   * repeatedly on the same view.
   */
  private void addCheckList() {
    String linkedchecklist = currentItem.getValueString("linkedchecklist");

    Logger.debug(TAG, "Inside addCheckList : "
        + RDLinkedChecklistModel.getModel() + " : " + currentItem);

    ArrayList<RDItem> items = RDLinkedChecklistModel.getModel()
        .getAssignmentChecklistItems(currentItem.getItemId(), linkedchecklist);

    checklistView.init(this, items, currentItem.getItemId(),
            CommonConstants.NEWS_TYPE.ASSIGNMENT,
        RDAssignmentModel.isEditableAssignment(currentItem));
  }

  /**
   * Hides a view whose value is not a valid string, so empty fields take no space instead of
   * showing blank text.
   */
  private void populateValue(TextView view, String value) {
    if (CommonUtils.isValidString(value)) {
      view.setText(value);
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * If any step throws, the rest are skipped silently. A failure before setupBottomButtons
   * therefore leaves the button frames and the accepted count as the layout had them.
   */
  public void setupContent() {
    if (currentItem != null) {
      try {
        String headingString = currentItem.getValueString("heading");
        String locationString = currentItem.getValueString("location");
        String state = currentItem.getValueString("user_state");
        String stateString = "";

        // Checks run in the order completed, in progress, new, and the first match wins. If none
        // matches, stateString stays empty and the state view keeps its earlier text.
        if (RDAssignmentModel.getModel().isCompletedAssignment(state)) {
          stateString = "Completed";
        } else if (RDAssignmentModel.getModel().isInProgressAssignment(state)) {
          stateString = "In Progress";
        } else if (RDAssignmentModel.getModel().isNewAssignment(state)) {
          stateString = "New";
        }
        if (CommonUtils.isValidString(stateString)) {
          assignmentState.setText(stateString);
        }

        String descriptionString = currentItem.getValueString("description");
        String reward = NewsUtils.getAssignmentRewardAmount(currentItem
            .getValueString("reward_amount"));

        populateValue(heading, headingString);
        populateValue(description, descriptionString);
        populateValue(location, locationString);
        populateValue(endTime, NewsUtils.getAssignmentDate(currentItem, false));

        // Unlike the other fields, the reward view is only touched when a reward string exists;
        // otherwise it keeps its layout visibility.
        if (CommonUtils.isValidString(reward)) {
          populateValue(rewardAmount, "Reward: " + reward);
        }

        direction.setText(NewsUtils.getDistanceFromMe(currentItem,
            RDUserModel.getModel().getMyUserItem()));

        setupBottomButtons();
        populatedynamicValues();
      } catch (Exception e) {

      }
    }
  }

  /**
   * Parses acceptedCount and shows it with a singular or plural label. "3" gives "3 Others working
   * on it", "1" gives "1 Other working on it", and a null result or 0 hides the view. It is also
   * rerun on MODEL_CHANGE.
   */
  public void populatedynamicValues() {
    Integer acceptedCount = CommonUtils.getInteger(currentItem.getValueString
        ("acceptedCount"));

    if (acceptedCount != null && acceptedCount.intValue() > 0) {
      String countText;
      if (acceptedCount.intValue() > 1) {
        countText = acceptedCount + " Others working on it";
      } else {
        countText = acceptedCount + " Other working on it";
      }
      workingCount.setText(countText);
      workingCount.setVisibility(View.VISIBLE);
    } else {
      workingCount.setVisibility(View.GONE);
    }
  }

  /**
   * Shows exactly one of the three frames and wires only that frame's buttons. A null or new
   * state, or any common board assignment, gets the accept and reject frame, even if the user
   * state is in progress. Any state that matches no branch leaves the frames unchanged. onNotify
   * calls this again after setting user_state to ACCEPTED.
   */
  private void setupBottomButtons() {
    String state = currentItem.getValueString("user_state");

    if (state == null || RDAssignmentModel.isNewAssignment(state)
        || RDAssignmentModel.getModel().isCommonBoardAssignment(currentItem)) {
      frameAssignmentNew.setVisibility(View.VISIBLE);
      frameAssignmentInProgress.setVisibility(View.GONE);
      frameAssignmentCompleted.setVisibility(View.GONE);

      findViewById(R.id.assignment_new_accept).setOnClickListener(this);
      findViewById(R.id.assignment_new_reject).setOnClickListener(this);

    } else if (RDAssignmentModel.isInProgressAssignment(state)) {
      frameAssignmentNew.setVisibility(View.GONE);
      frameAssignmentInProgress.setVisibility(View.VISIBLE);
      frameAssignmentCompleted.setVisibility(View.GONE);

      findViewById(R.id.assignment_in_progress_delete)
          .setOnClickListener(this);
      findViewById(R.id.assignment_in_progress_submit).setOnClickListener(
          this);

    } else if (RDAssignmentModel.isCompletedAssignment(state)) {
      frameAssignmentNew.setVisibility(View.GONE);
      frameAssignmentInProgress.setVisibility(View.GONE);
      frameAssignmentCompleted.setVisibility(View.VISIBLE);

      findViewById(R.id.assignment_completed_delete)
          .setOnClickListener(this);

    }
  }

  /**
   * Adds one clickable thumbnail for items[index] to the given layout. A click stores the whole
   * list in GalleryActivity through its static setter and opens it at this index through the
   * "position" extra.
   */
  private void addImageInView(final ArrayList<GalleryItem> items,
                              final int index,
                              LinearLayout mediaPreviewLayout) {
    ImageView imageView = new ImageView(this);

    GalleryItem item = items.get(index);

    Logger.debug(TAG, "addImageInView : " + item.getPath() + " : "
        + item.getThumbPath() + " : " + item.getType());

    String imageURL = null;

    // 0 is an image; 1 and 2 are media with a thumbnail
    switch (item.getType()) {
      case 0:
        Logger.debug(TAG, "Image Type:");
        imageURL = item.getPath();
        break;
      case 1:
      case 2:
        imageURL = item.getThumbPath();

        // With no thumbnail, a bundled play icon is used instead. The view is then only sized
        // here, because imageURL stays null and the loading block below is skipped.
        if (imageURL == null) {
          imageView.setImageBitmap(BitmapFactory.decodeResource(
              this.getResources(), R.drawable.play_video));
          CommonUtils.setSmallImageScrollDimensions(imageView);
        }

        break;

    }

    Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);

    // For any type other than 0, 1 or 2, imageURL stays null and an empty, unsized ImageView is
    // still added and made clickable.
    if (imageURL != null) {
      CommonUtils.setSmallImageScrollDimensions(imageView);
      CommonUtils.setImageInView(this, imageView, imageURL);
    }

    Logger.debug(TAG, "addImageInView : Adding item to layout.");

    mediaPreviewLayout.addView(imageView);

    imageView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                        .open, "gallery");
        Logger.info(TAG, "image clicked for play");
        GalleryActivity.setItems(items);
        Intent i = new Intent(AssignmentDetailActivity.this,
            GalleryActivity.class);
        i.putExtra("position", index);
        AssignmentDetailActivity.this.startActivity(i);
      }
    });
  }


  /**
   * State changes chosen here run only from the positive button of a confirm dialog. Their outcome
   * arrives later through onNotify rather than as a return value.
   */
  @Override
  public void onClick(View v) {
    // Drops clicks that arrive before a valid item id was found, or after onDestroy.
    if (!isActivityRunning) {
      return;
    }

    switch (v.getId()) {
      case R.id.assignment_new_reject:
        CommonUtils.showConfirmDialogue(this, getResources().getString(
            R.string.confirm_reject_assignment), "Accept", "Cancel",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                                .clicked, "reject");
                AssignmentDetailActivity.this.updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES.REJECTED);
              }
            });
        break;
      case R.id.assignment_new_accept:
        CommonUtils.showConfirmDialogue(this, getResources().getString(
            R.string.confirm_accept_assignment), "Accept", "Cancel",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                                .clicked, "accept");
                updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES.ACCEPTED);
              }
            });
        break;

      case R.id.share_assignment:
        shareAssignment();
        break;

      // Passes the raw latitude and longitude strings of the item to the navigation helper.
      case R.id.assignment_view_direction:
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                        .clicked, "view-directions");
        CommonUtils.openNavigation(this,
            currentItem.getValueString("point_lat"),
            currentItem.getValueString("point_long"));
        break;

      case R.id.assignment_in_progress_delete:
        CommonUtils.showConfirmDialogue(this, getResources().getString(
            R.string.confirm_delete_assignment), "Delete", "Cancel",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                                .clicked, "inprogress-delete");
                updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES.DELETED);
              }
            });
        break;

      // Submission needs checklistView.cansubmit() first; otherwise a validation dialog explains
      // that the checklist is incomplete. After confirmation, the screen finishes only if
      // submitAllChecklist(false) returns true; otherwise it stays open.
      case R.id.assignment_in_progress_submit:
        if (!checklistView.cansubmit()) {
          AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                  AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action.submit, "checklist-incomplete");
          CommonUtils.showValidationDialogue(this, getResources()
              .getString(R.string.message_checklist_incomplete));
        } else {

          CommonUtils.showConfirmDialogue(this, getResources().getString(
              R.string.confirm_submit_assignment), "Submit", "Cancel",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  boolean isSubmitted =
                      checklistView.submitAllChecklist(false);

                  if (isSubmitted) {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                            AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action.submit, "checklist-complete");
                    finish();
                  }
                }
              });

        }
        break;

      case R.id.assignment_completed_delete:
        CommonUtils.showConfirmDialogue(this, getResources().getString(
            R.string.confirm_delete_assignment), "Delete", "Cancel",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                                .clicked, "complete-delete");
                updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES.DELETED);
              }
            });
        break;
      case R.id.imageViewBack:
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                AnalyticsTrackerUtils.Feature.assignmentDetail, AnalyticsTrackerUtils.Action
                        .clicked, "menu");
        finish();
        break;
    }
  }

  /**
   * Paints the parent white, then hides the share and direction views if they are visible and
   * records them for restoring. The checklist holder's children are handled next.
   */
  private void hideAllViewForShare(ViewGroup view) {
    view.setBackgroundColor(getResources().getColor(R.color.white));
    View shareView = view.findViewById(R.id.share_assignment);
    if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
      shareView.setVisibility(View.GONE);
      visibleList.add(shareView);
    }
    View assignmentDirectionView =
        view.findViewById(R.id.assignment_view_direction);
    if (assignmentDirectionView != null
        && assignmentDirectionView.getVisibility() == View.VISIBLE) {
      assignmentDirectionView.setVisibility(View.GONE);
      visibleList.add(assignmentDirectionView);
    }
    ViewGroup checkList =
        (ViewGroup) view
            .findViewById(R.id.feeds_checklist_view_holder);
    recursiveViewHide(checkList);
  }

  /**
   * Visits only the direct children of the holder; a child that is not a ViewGroup is skipped
   * through the ClassCastException. Each ViewGroup child is passed to hideViewForShare, which
   * searches its subtree by id.
   */
  private void recursiveViewHide(ViewGroup view) {
    for (int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      try {
        ViewGroup viewGroup = (ViewGroup) child;
        hideViewForShare(viewGroup);
      } catch (ClassCastException e) {

      }
    }
  }

  /**
   * findViewById returns only the first match for each id, so at most one view per id is hidden in
   * each child. A view is recorded only when it was VISIBLE, so views that were already hidden
   * stay hidden after restoring. The result is true if anything was hidden.
   */
  private boolean hideViewForShare(View view) {
    view.setBackgroundColor(getResources().getColor(R.color.white));
    boolean anyHidden = false;
    View mediaView = view.findViewById(R.id.layout_checklist_edit_media);
    View inputView = view.findViewById(R.id.layout_checklist_edit_input);
    View booleanView = view.findViewById(R.id.layout_checklist_text_boolean);
    View layoutTextView = view.findViewById(R.id.layout_checklist_text_view);

    View tickView = view.findViewById(R.id.checklist_tick);

    if (mediaView != null && mediaView.getVisibility() == View.VISIBLE) {
      Logger.info(TAG, "VISIBLE MEDIA FOUND*****");
      mediaView.setVisibility(View.GONE);
      visibleList.add(mediaView);
      anyHidden = true;
    }
    if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
      inputView.setVisibility(View.GONE);
      visibleList.add(inputView);
      anyHidden = true;
    }
    if (booleanView != null && booleanView.getVisibility() == View.VISIBLE) {
      booleanView.setVisibility(View.GONE);
      visibleList.add(booleanView);
      anyHidden = true;
    }
    if (layoutTextView != null
        && layoutTextView.getVisibility() == View.VISIBLE) {
      layoutTextView.setVisibility(View.GONE);
      visibleList.add(layoutTextView);
      anyHidden = true;
    }
    if (tickView != null && tickView.getVisibility() == View.VISIBLE) {
      tickView.setVisibility(View.GONE);
      visibleList.add(tickView);
      anyHidden = true;
    }

    Logger.info(TAG, "Visible list is :" + visibleList);
    return anyHidden;
  }

  /**
   * Clearing after restoring means the next share starts with an empty list, so earlier views are
   * not re-shown.
   */
  private void showViewForShare() {
    for (View hiddenView : visibleList) {
      Logger.info(TAG, "Showing VIEW" + hiddenView);
      hiddenView.setVisibility(View.VISIBLE);
    }
    visibleList.clear();
  }

  /**
   * The order matters. The layout listener is added first; then views are hidden and the header id
   * row is shown, which triggers a new layout. The listener then removes itself so it captures
   * only once, takes the bitmap, restores the views, shares, and hides the header row again. If
   * the ViewTreeObserver is not alive, nothing is hidden or shared.
   */
  private void shareAssignment() {
    Logger.info(TAG, "Share assignment is called");
    final View parentView =
        AssignmentDetailActivity.this
            .findViewById(R.id.assignment_view_parent);
    final ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
              Logger.info(TAG, "All views are hidden now for share");
              parentView.getViewTreeObserver()
                  .removeOnGlobalLayoutListener(this);
              Bitmap bitmap = CommonUtils.getViewBitmap(parentView);
              showViewForShare();
              String shareMessage =
                  AssignmentDetailActivity.this.getResources().getString(
                      R.string.download_hocalwire_assignment_share);

              CommonUtils.shareMultipleContentOnOtherApps(
                  AssignmentDetailActivity.this,
                  AssignmentDetailActivity.this.getResources().getString(
                      R.string.news_assignment_heading), shareMessage, bitmap);

              parentView.findViewById(R.id.assignment_heading_number)
                  .setVisibility(View.GONE);
            }

          });

      hideAllViewForShare((ViewGroup) parentView);
      parentView.findViewById(R.id.assignment_heading_number)
          .setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sends the item's "assignmentId" value. onNotify compares event ids with getItemId(), so the
   * screen reacts only when the two values are equal.
   */
  private void updateAssignmentState(RDAssignmentModel.ASSIGNMENT_STATES state) {
    if (currentItem != null) {
      RDAssignmentModel.getModel().updateAssignmentState(
          currentItem.getValueString("assignmentId"), state.name());
    }
  }

  /**
   * The dialog check is a separate if statement; the three model events form one chain.
   * currentItem is dereferenced in the logging of both update branches.
   */
  @Override
  public void onNotify(EventData data) {
    Logger.debug(TAG, "Inside onNotify : AssignmentDetails : "
        + data.getEventName());

    if (data.getEventName().equals(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1)) {
      String heading = (String) data.getProps("description");
      Logger.info(TAG, "Dialog heading is:" + heading + "error message is:" +
          ErrorMessage);
      // Only the dialog whose text equals ErrorMessage closes the screen; the failure messages
      // shown through showMessage do not.
      if (CommonUtils.isValidString(heading) && heading.equals(ErrorMessage)) {
        this.finish();
      }
    }
    if (data.getEventName().equals(CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATED)) {
      String assignmentId =
          (String) data.getProps("assignmentId");
      String state =
          (String) data.getProps("state");

      Logger.debug(TAG, "Assignemnt updated: " + assignmentId + " : "
          + currentItem.getItemId() + " : state = " + state);

      if (assignmentId != null && assignmentId.equals(currentItem.getItemId())) {

        // Any update for this assignment other than ACCEPTED or READ (sent when it is opened),
        // such as REJECTED or DELETED, closes the screen. A null state throws here.
        if (state.equals("ACCEPTED")) {
          showMessage("Assignment has been accepted. Start working on it");

          // The local item is updated directly, so setupBottomButtons sees the new state without a
          // refetch. assigned_userId is written only when the user id is known.
          this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              checklistView.setEditable(true);
              checklistView.setupCheckList();
              currentItem.addValue("user_state",
                  RDAssignmentModel.ASSIGNMENT_STATES.ACCEPTED.name());

              if (RDUserModel.getModel().getMyUserId() != null) {
                currentItem.addValue("assigned_userId", RDUserModel.getModel()
                    .getMyUserId());
              }

              setupBottomButtons();
            }
          });
        } else if (!RDAssignmentModel.ASSIGNMENT_STATES.READ.name().equals(state)) {
          this.finish();
        }
      }
    } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.ASSIGNMENT_UPDATE_FAILED)) {
      String assignmentId =
          (String) data.getProps("assignmentId");
      String state =
          (String) data.getProps("state");

      Logger.debug(TAG, "Assignemnt updated: " + assignmentId + " : "
          + currentItem.getItemId() + " : state = " + state);

      // Only failed ACCEPTED and REJECTED updates show a message. A failed DELETED or READ update
      // shows nothing and leaves the screen as it is.
      if (assignmentId != null && assignmentId.equals(currentItem.getItemId())) {

        if (RDAssignmentModel.ASSIGNMENT_STATES.ACCEPTED.name().equals(state)) {
          showMessage("Unable to accept the assignment");
        } else if (RDAssignmentModel.ASSIGNMENT_STATES.REJECTED.name().equals(state)) {
          showMessage("Unable to reject");
        }
      }

    } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)) {
      // Rebuilds the checklist and the accepted count on the UI thread, since both read
      // currentItem again after a model change.
      Logger.showCallStack();

      this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          addCheckList();

          populatedynamicValues();
        }
      });

    }
  }

  /**
   * Posts the dialog to the UI thread, so event callbacks can call it whatever thread they run on.
   */
  private void showMessage(final String message) {
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CommonUtils.showValidationDialogue(AssignmentDetailActivity.this,
            message);
      }
    });
  }

  /**
   * Every result is forwarded to checklistView, whatever the request code, and checklistView
   * decides what to do with it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent i) {
    Logger.debug(TAG, "Inside onActivityResult : " + requestCode + " : " +
        resultCode);
    checklistView.onActivityResult(requestCode, resultCode, i);
  }

}
