/*
 * Renders checklist items as numbered rows, each with a heading, an optional answer (text or image
 * thumbnails) and a tick, and lets the user answer them while the view is editable. Callers run
 * init, which sorts the items by their sort_order value and then builds the rows. A click on a row
 * opens an input panel chosen by that row's input type. Each answer is sent at once as its own
 * message and is also copied into one accumulated resubmit message, which submitAllChecklist sends
 * later. checklistStatus records which item ids carry a tick, and cansubmit reads it. Location
 * answers arrive later through onActivityResult.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.file.RDFileSelector;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Class To Show The Checklist View
 */
public class RDChecklistView extends LinearLayout implements View.OnClickListener, Observer {

    private static final String TAG = "RDChecklistView";

    private Activity activity;
    private ArrayList<RDItem> items;
    /**
     * Last location returned by the place picker. startPlacePickActivity reuses it to seed the
     * next picker before falling back to the user's own location.
     */
    private LatLng selectedLatLng;
    private String address;
    private LinearLayout checkListWrapper, checkListViewHolder;
    private String extId;
    /**
     * Created lazily by getSubmitRDM on the first answer or submit. It then collects every answer
     * given in this view, and submitAllChecklist sends it.
     */
    private RDM resubmitRDM = null;
    private boolean isEditable = true;
    /**
     * Row wrapper of the last clicked row. A location result ticks this row, whichever row opened
     * the picker.
     */
    private View currentChecklistView;
    private CommonConstants.NEWS_TYPE type;
    /**
     * Maps each item id to whether its tick is shown. setupCheckList seeds each item with false,
     * showTick updates the entry, and cansubmit reads it.
     */
    private HashMap<String, Boolean> checklistStatus = new HashMap<String, Boolean>();
    /**
     * Answer text view of the row whose location picker was opened last. onActivityResult writes
     * the returned address into it.
     */
    private TextView currentEditCheckList;

    public RDChecklistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public RDChecklistView(Context context) {
        this(context, null);
    }

    public RDChecklistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // In a layout editor preview nothing is inflated, so both holder fields stay null.
        if(!isInEditMode()) {
            inflate(getContext(), R.layout.view_checklist, this);
            Logger.debug(TAG, "Inside initViews");

            // get references to the UI elements.
            checkListWrapper = (LinearLayout) findViewById(R.id.feeds_checklist_wrapper);
            checkListViewHolder = (LinearLayout) findViewById(R.id.feeds_checklist_view_holder);
        }
    }

    /**
     * Must run before any other use, because setupCheckList dereferences activity and getSubmitRDM
     * reads type. The list is sorted in place, so the caller's list is reordered as well.
     */
    public void init(Activity _activity, ArrayList<RDItem> _items, String _extId, CommonConstants.NEWS_TYPE type,
            boolean isEditable) {
        items = _items;
        activity = _activity;
        extId = _extId;
        this.isEditable = isEditable;
        this.type = type;
        sortItems();
        setupCheckList();
    }

    private void sortItems() {
        // Collections.sort is stable, so items that compare equal keep their input order.
        Collections.sort(items, new Comparator<RDItem>() {
            @Override
            public int compare(RDItem rdItem1, RDItem rdItem2) {
                int returnValue = 0;
                Integer d1 = rdItem1.getValueInteger("sort_order");
                Integer d2 = rdItem2.getValueInteger("sort_order");
                // An item without a sort_order compares equal to every other item. With both
                // values present, 3 against 5 gives -1 and the 3 comes first.
                if (d1 != null && d2 != null) {
                    returnValue = d1 - d2 > 0 ? 1 : (d1 - d2 < 0 ? -1 : 0);
                }
                return returnValue;
            }
        });
    }

    /**
     * Only the flag changes. Rows that are already built keep or lack their click listeners until
     * setupCheckList runs again.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.checklist_row_wrapper:
                // The tag is built in setupCheckList as item id, '#', input type. For example
                // "42#TEXT" gives id "42" and type "TEXT".
                String tag = (String) v.getTag();
                String[] tokens = tag.split("#");
                String id = tokens[0];
                // This local type shadows the field, so the analytics label below uses this.type
                // for the view's news type.
                String type = tokens[1];
                openChecklistInputBox(v, id, type, tag);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.checklistView,
                        AnalyticsTrackerUtils.Action.clicked, this.type + "-" + tag + "-"
                                + RDUserModel.getModel().getUserLocality());
                break;
        }
    }

    @Override
    public void onNotify(EventData data) {

        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
    }

    public void setupCheckList() {
        // Rows are rebuilt from scratch each call, so a second call does not duplicate them.
        checkListViewHolder.removeAllViews();

        if (items == null || items.size() <= 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            RDItem item = items.get(i);
            // Each item starts out as not done. Only showTick below can mark it done, so cansubmit
            // counts unanswered items as incomplete.
            checklistStatus.put(item.getItemId(), false);
            String heading = item.getValueString("heading");
            String type = item.getValueString("input_type");
            String answer = item.getValueString("answer");

            Logger.debug(TAG, "Inside setupCheckList : " + heading);

            // Each row gets a fresh copy of the row layout. All later findViewById calls look
            // inside this row only.
            View child = activity.getLayoutInflater().inflate(R.layout.inflat_checklist, null);

            LinearLayout rowWrapper = (LinearLayout) child.findViewById(R.id.checklist_row_wrapper);
            TextView headingView = (TextView) child.findViewById(R.id.checklist_heading);
            TextView answerView = (TextView) child.findViewById(R.id.checklist_answer_textview);

            LinearLayout tick = (LinearLayout) child.findViewById(R.id.checklist_tick);
            // The item id is stored on the tick so that showTick can find the checklistStatus key
            // from the row view alone.
            tick.setTag(item.getItemId());

            if (CommonUtils.isValidString(answer)) {
                if(CommonConstants.INPUT_TYPE.IMAGE.name().equals(type)) {
                    answerView.setVisibility(View.GONE);
                    // show images. First make the scroll view visible.

                    child.findViewById(R.id.media_preview_scroll_view_wrapper).setVisibility(View.VISIBLE);
                    child.findViewById(R.id.layout_checklist_text_view).setVisibility(View.VISIBLE);
                    LinearLayout layoutImage = (LinearLayout) child.findViewById(R.id.media_preview_scroll_layout);

                    // An image answer is a comma-separated list of uids. For example "a,b" yields
                    // two URLs and two thumbnails added to the scroll layout.
                    String[] tokens = answer.split(",");
                    for(int k=0;k<tokens.length;k++) {
                        String uid = tokens[k];
                        Logger.debug(TAG, "uid = " + uid);

                        String imageUrl = CommonUtils
                                .getImageUrl(uid, false, CommonConstants.IMAGE_TYPE_CHECKLIST);
                        Logger.debug(TAG, "imageUrl = " + imageUrl);

                        ImageView imageView = new ImageView(activity);
                        CommonUtils.setSmallImageScrollDimensions(imageView);

                        CommonUtils.setImageInView(activity, imageView, imageUrl);
                        layoutImage.addView(imageView);
                    }

                } else {
                    answerView.setText(answer);
                    child.findViewById(R.id.layout_checklist_text_view).setVisibility(View.VISIBLE);
                }
                // A stored answer marks the item done, so a checklist loaded with every answer can
                // be submitted without edits.
                showTick(child, true);
            } else {
                child.findViewById(R.id.layout_checklist_text_view).setVisibility(View.GONE);
                showTick(child, false);
            }

            // This tag carries the item id and input type to onClick and, for locations, on to the
            // place picker.
            final String tag = item.getItemId() + "#" + type;

            TextView countView = (TextView) child.findViewById(R.id.checklist_count);
            headingView.setText(heading);

            rowWrapper.setTag(tag);
            // A row without a listener cannot open an input panel, which makes the row read-only.
            if (isEditable) {
                rowWrapper.setOnClickListener(this);
            }

            // Numbering is 1-based and follows the sorted order, so item index 0 shows "1.".
            countView.setText((i + 1) + ".");

            if (child.getParent() == null) {
                checkListViewHolder.addView(child);
            }
        }

    }

    /**
     * Each input type toggles its panel. A click on an open panel closes it and, where a listener
     * was set, clears it, so answers are only sent while the panel is open. The callbacks below
     * tick the row they were created for, even after another row has been clicked.
     */
    private void openChecklistInputBox(final View wrapperView, final String id, final String type, final String tag) {

        // The raw type string from the tag is mapped to an enum that selects the panel.
        // currentChecklistView is set before the switch so a later location result can find the
        // row.
        CommonConstants.INPUT_TYPE inputType = NewsUtils.getInputType(type);
        currentChecklistView = wrapperView;

        switch (inputType) {
            case TEXT:
                final LinearLayout layoutInput = (LinearLayout) wrapperView
                        .findViewById(R.id.layout_checklist_edit_input);
                final RDEditText editText = (RDEditText) wrapperView
                        .findViewById(R.id.checklist_answer_input);
                // currentChecklistView equals wrapperView here, so this is the clicked row's
                // answer view.
                final TextView answerView = (TextView) currentChecklistView
                        .findViewById(R.id.checklist_answer_textview);
                if(layoutInput.getVisibility() == View.VISIBLE) {
                    layoutInput.setVisibility(View.GONE);

                    editText.setOnEditTextImeBackListener(null);
                    break;
                } else {
                    layoutInput.setVisibility(View.VISIBLE);
                    answerView.setVisibility(View.GONE);
                }
                // set the current value here
                editText.setText(answerView.getText());
                editText.setOnEditTextImeBackListener(new RDEditText.EditTextImeBackListener() {
                    @Override
                    public void onImeBack(RDEditText ctrl, String text) {
                        Logger.debug(TAG, "On Focus changed...." + text);
                        // The shown answer, the sent answer and the tick all come from the editor
                        // text at the moment of the IME back press.
                        answerView.setText(text);
                        sendRDM(id, text, type);
                        answerView.setVisibility(View.VISIBLE);
                        showTick(wrapperView, true);
                        layoutInput.setVisibility(View.GONE);
                    }
                });
                break;
            case DATE:
                final LinearLayout layoutDate = (LinearLayout) wrapperView
                        .findViewById(R.id.layout_checklist_text_view);
                if(layoutDate.getVisibility() == View.VISIBLE) {
                    layoutDate.setVisibility(View.GONE);
                    break;
                }
                layoutDate.setVisibility(View.VISIBLE);
                // The picker receives the row's answer view. Only the selection callback sends the
                // answer and ticks the row.
                final TextView view = (TextView) wrapperView.findViewById(R.id.checklist_answer_textview);
                CommonUtils.startDateTimePicker(activity, view, new CommonUtils.DateTimeSelectedListener(){
                    @Override
                    public void onDateSelected(String date){
                        sendRDM(id, date, type);
                        showTick(wrapperView, true);
                    }
                });
                break;
            case LOCATION:
                final LinearLayout layoutLoc = (LinearLayout) wrapperView
                        .findViewById(R.id.layout_checklist_text_view);
                if(layoutLoc.getVisibility() == View.VISIBLE) {
                    layoutLoc.setVisibility(View.GONE);
                    break;
                }
                layoutLoc.setVisibility(View.VISIBLE);

                // Saved so that onActivityResult can show the returned address in this row, since
                // the result does not carry the view.
                currentEditCheckList = (TextView) wrapperView
                        .findViewById(R.id.checklist_answer_textview);

                // The tag travels through the picker intent as paramsString. That is how the
                // result recovers the item id.
                startPlacePickActivity(tag);
                break;
            case IMAGE:
                final LinearLayout layoutImage = (LinearLayout) wrapperView
                        .findViewById(R.id.layout_checklist_edit_media);
                if(layoutImage.getVisibility() == View.VISIBLE) {
                    layoutImage.setVisibility(View.GONE);
                    break;
                }
                layoutImage.setVisibility(View.VISIBLE);

                RDFileSelectorView fileSelectorView = (RDFileSelectorView) wrapperView
                        .findViewById(R.id.checklist_media);
                HashMap<String, String> params = new HashMap<String, String>();
                // These params link the upload to the feed and to this item's id.
                params.put("feedId", extId);
                params.put("linkedId", id);
                params.put("uploadType", ""+CommonConstants.IMAGE_TYPE_CHECKLIST);
                // The key includes the current time, so each opening of the panel gets a new key.
                // After the upload this key, not the image, is sent as the answer.
                final String tempImageKey = "temp_ck+" + System.currentTimeMillis();
                params.put("tempImageKey", tempImageKey);

                Logger.debug(TAG, "params == " + params);

                fileSelectorView.init(activity, params, new RDFileSelectorView.FileUploadStatusListener(){
                    @Override
                    public void onUploadStatus(RDProgressListener.UPLOAD_STATUS uploadStatus) {
                        Logger.debug(TAG, "Inside onUploadStatus = " + uploadStatus);
                        Logger.showCallStack();

                        if (uploadStatus == RDProgressListener.UPLOAD_STATUS.FINISHED) {
                            // The tick is changed through runOnUiThread so the view is touched on
                            // the UI thread, whatever thread reports the status.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTick(wrapperView, true);
                                }
                            });
                            // Only FINISHED sends the answer and ticks the row. Other statuses are
                            // just logged.
                            sendRDM(id, tempImageKey, type);
                        }
                    }
                });

                break;
            case BOOLEAN:
                final LinearLayout layout = (LinearLayout) wrapperView
                        .findViewById(R.id.layout_checklist_text_boolean);
                RadioGroup radioGroup = (RadioGroup) wrapperView.findViewById(R.id.layout_checklist_radio_group);

                if(layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                    radioGroup.setOnCheckedChangeListener(null);
                    break;
                }
                layout.setVisibility(View.VISIBLE);

                Logger.debug(TAG, "Adding radioGroup onclick = " + radioGroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The answer is the checked button's label text, so the sent value depends
                        // on the layout's button labels.
                        RadioButton button = (RadioButton) group.findViewById(checkedId);
                        String answer = button.getText().toString();
                        Logger.debug(TAG, "Inside onCheckedChanged : " + checkedId +" : " + answer);
                        sendRDM(id, answer, type);
                        showTick(wrapperView, true);
                    }
                });
                break;
        }
    }

    /**
     * Keeps the tick's visibility and checklistStatus in step. The status key comes from the tag
     * that setupCheckList put on the tick.
     */
    private void showTick(View v, boolean isShow) {
        LinearLayout tick = (LinearLayout) v.findViewById(R.id.checklist_tick);

        String id = (tick.getTag()).toString();
        Logger.debug(TAG, "showTick : TAG = " + id);

        if (tick != null) {
            if (isShow) {
                tick.setVisibility(View.VISIBLE);
                checklistStatus.put(id, true);
            } else {
                checklistStatus.put(id, false);
                tick.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each answer is written twice. The one-off message carries only this answer and is sent now,
     * while resubmitRDM keeps it under the item id until submitAllChecklist sends everything
     * together.
     */
    private void sendRDM(String id, String answer, String type) {
        RDM rdm = new RDM(CommonConstants.UPDATE_CHECKLIST_ANSWER);
        rdm.setRDMProperty(id, "answer", answer);
        rdm.setRDMProperty(id, "inputType", type);

        // Lazy creation means the resubmit message carries only answers given since this view was
        // built, plus its attributes.
        if(resubmitRDM == null) {
            resubmitRDM = getSubmitRDM();
        }
        resubmitRDM.setRDMProperty(id, "answer", answer);
        resubmitRDM.setRDMProperty(id, "inputType", type);

        RDConnectionManager.getInstance().sendRDM(rdm);
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                AnalyticsTrackerUtils.Feature.checklistView, AnalyticsTrackerUtils.Action.submit,
                this.type + "-" + type + "-" + id + "-" + RDUserModel.getModel().getUserLocality());
    }

    /**
     * The picker is seeded with the last picked location and address when there is one, and
     * otherwise with the user's own location. The request code 1000 must match the check in
     * onActivityResult.
     */
    public void startPlacePickActivity(String tag) {
        try {
            Intent intent = new Intent(activity, PickPlaceActivity.class);
            intent.putExtra("hasSlider", false);
            if(address!=null){
                intent.putExtra("address",address);
            }
            if(selectedLatLng != null) {
                intent.putExtra("point_lat", "" + selectedLatLng.latitude);
                intent.putExtra("point_long", "" + selectedLatLng.longitude);
            } else {
                RDItem myItem = RDUserModel.getModel().getMyUserItem();
                if(myItem != null) {
                    String lat = myItem.getValueString("point_lat");
                    String lng = myItem.getValueString("point_long");
                    String address = myItem.getValueString("location");

                    // Only the latitude is checked. The longitude is passed as read, even if
                    // empty.
                    if(CommonUtils.isValidString(lat)) {
                        intent.putExtra("point_lat", lat);
                        intent.putExtra("point_long", lng);
                    }

                    if(CommonUtils.isValidString(address)) {
                        intent.putExtra("address", address);
                    }
                }
            }
            // paramsString carries the "id#type" tag that onActivityResult splits to find the
            // item.
            intent.putExtra("paramsString", tag);

            activity.startActivityForResult(intent, 1000);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom,
                    R.anim.stable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the base submit message from the news type and extId given to init. Answers are added
     * to it later by sendRDM and onActivityResult.
     */
    private RDM getSubmitRDM() {
        RDM resubmitRDM = new RDM(CommonConstants.UPDATE_CHECKLIST_ANSWER);
        resubmitRDM.setRDMAttribute("type", type.name());
        resubmitRDM.setRDMAttribute("submit", "true");
        resubmitRDM.setRDMAttribute("extId", extId);
        return resubmitRDM;
    }

    /**
     * Returns false only when validation is requested and some item lacks a tick, in which case a
     * dialog is shown and nothing is sent. Without validation the accumulated message is always
     * sent, even when it holds no answers.
     */
    public boolean submitAllChecklist(boolean doValidation) {
        Logger.debug(TAG, "Inside submitAllChecklist === " + checklistStatus + " : " + resubmitRDM);

        boolean isSubmitted = true;
        if(doValidation && !cansubmit()) {

            CommonUtils.showValidationDialogue(activity, activity.getResources().getString(R.string.message_checklist_incomplete));
            isSubmitted = false;

        } else {
            if(resubmitRDM == null) {
                resubmitRDM = getSubmitRDM();
            }

            RDConnectionManager.getInstance().sendRDM(resubmitRDM);
        }
        return isSubmitted;
    }

    /**
     * True only when every recorded item is ticked. For example {a: true, b: false} gives false,
     * while an empty map, as with no items, gives true.
     */
    public boolean cansubmit() {
        boolean isIncomplete = false;
        Set<String> keyset = checklistStatus.keySet();
        for(Iterator<String> itor = keyset.iterator(); itor.hasNext();) {
            String key = itor.next();
            Boolean val = checklistStatus.get(key);
            if(val == null || val == false) {
                isIncomplete = true;
            }
        }
        return !isIncomplete;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG,
                "onActivityResult ::::: ===================>" + requestCode + " === " + resultCode);
        if ((requestCode == RDFileSelector.ACTIVITY_SELECT_IMAGE)
                || (requestCode == RDFileSelector.PICTURE_RESULT)) {

            Logger.info(TAG,"activity result received *************** passing it on");

            // hand the result over to the file selector
            RDFileSelector.onActivityResult(activity, requestCode, resultCode, data);
        }

        // the call back from the pick location activity request.
        if ((requestCode == 1000)) {
            if (resultCode == Activity.RESULT_OK) {

                // The place picker is started with hasSlider false, so only results with that flag
                // false are handled here.
                boolean hasSlider = data.getBooleanExtra("hasSlider", false);
                if (!hasSlider) {
                    String lat = data.getStringExtra("point_lat");
                    String lng = data.getStringExtra("point_long");
                    String address = data.getStringExtra("address");
                    Logger.info(TAG, "point lat ************" + lat);
                    // The location is stored only when both coordinates are non-empty. It then
                    // seeds the next picker.
                    if (lat != null && !lat.equals("") && lng != null
                            && !lng.equals("")) {
                        selectedLatLng = new LatLng(new Double(lat), new Double(lng));
                    }

                    // An empty address keeps the previous one, yet the message below still sends the
                    // local value, which may be null or empty, as the answer.
                    if(address != null && !"".equals(address)) {
                        this.address = address;
                    }

                    // The first token is the item id from the tag that startPlacePickActivity
                    // passed through the picker.
                    String[] tokens = data.getStringExtra("paramsString").split("#");

                    // As in sendRDM, one message goes out now and the same values are kept in
                    // resubmitRDM for the final submit.
                    RDM rdm = new RDM(CommonConstants.UPDATE_CHECKLIST_ANSWER);

                    if(resubmitRDM == null) {
                        resubmitRDM = getSubmitRDM();
                    }

                    rdm.setRDMProperty(tokens[0], "answer",address );
                    rdm.setRDMProperty(tokens[0], "point_lat", lat);
                    rdm.setRDMProperty(tokens[0], "point_long", lng);
                    rdm.setRDMProperty(tokens[0], "inputType", CommonConstants.INPUT_TYPE.LOCATION.name());

                    resubmitRDM.setRDMProperty(tokens[0], "answer",address );
                    resubmitRDM.setRDMProperty(tokens[0], "inputType", CommonConstants.INPUT_TYPE.LOCATION.name());
                    resubmitRDM.setRDMProperty(tokens[0], "point_lat", lat);
                    resubmitRDM.setRDMProperty(tokens[0], "point_long", lng);

                    RDConnectionManager.getInstance().sendRDM(rdm);

                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                            AnalyticsTrackerUtils.Feature.checklistView, AnalyticsTrackerUtils.Action.submit,
                            type + "-" + CommonConstants.INPUT_TYPE.LOCATION.name() + "-" + tokens[0] + "-" + RDUserModel.getModel().getUserLocality());

                    // The tick goes on the last clicked row and the text goes into the view saved
                    // when the picker opened. This shows the kept address, which may differ from
                    // the address just sent.
                    showTick(currentChecklistView, true);
                    Logger.info(TAG,  "address got from activity is *************" + this.address);
                    currentEditCheckList.setText(this.address);
                }
            }
        }
    }

}
