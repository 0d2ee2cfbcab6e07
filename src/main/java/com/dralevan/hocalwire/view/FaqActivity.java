/*
 * Draws the list from whatever the model already holds, then asks the model to fetch, and rebuilds
 * the list in full on each MODEL_RELOAD. The listener is taken off in onDestroy.
 */
package com.dralevan.hocalwire.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDFAQModel;
import com.dralevan.hocalwire.model.RDItem;

import java.util.ArrayList;

/**
 * Answers to common questions from RDFAQModel, grouped by category in sorting order. It asks for
 * the FAQs on opening and redraws when the model reloads them.
 */
public class FaqActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String TAG = "FaqActivity";
    private LinearLayout faqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Logger.debug(TAG, "onCreate");

        faqList = (LinearLayout) findViewById(R.id.faq_list);
        findViewById(R.id.imageViewBack).setOnClickListener(this);

        // The listener is registered before getFaqs, so a reload that completes quickly is still
        // heard.
        RDFAQModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
        // The first draw shows the FAQs the model already holds, or an empty list until the reload
        // arrives.
        showFaqs();
        RDFAQModel.getModel().getFaqs();
    }

    /**
     * The model builds its categories from the items it holds at the first getCategories after a
     * reload, so they are asked for only when there are FAQs.
     */
    private void showFaqs() {
        RDFAQModel model = RDFAQModel.getModel();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Clearing comes before the empty check, so a reload with no items leaves an empty list
        // instead of old rows.
        faqList.removeAllViews();
        synchronized (model.MUTEXOBJECT) {
            if (model.getItems().isEmpty()) {
                return;
            }
            // Each category becomes a heading followed by its question and answer rows, all
            // appended directly to the one LinearLayout.
            for (String category : model.getCategories()) {
                // Passing the parent with attachToRoot false gives the view faqList's layout
                // params, and addView attaches it only once.
                TextView heading = (TextView) inflater.inflate(R.layout.inflat_faq_category, faqList, false);
                heading.setText(category);
                faqList.addView(heading);

                ArrayList<RDItem> faqs = model.getItemsByCategory(category);
                // A category whose item list is null gets a heading with no rows.
                for (int i = 0; faqs != null && i < faqs.size(); i++) {
                    View row = inflater.inflate(R.layout.inflat_faq_item, faqList, false);
                    ((TextView) row.findViewById(R.id.faq_question)).setText(faqs.get(i).getValueString("question"));
                    ((TextView) row.findViewById(R.id.faq_answer)).setText(faqs.get(i).getValueString("answer"));
                    faqList.addView(row);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewBack) {
            finish();
        }
    }

    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        // Other events are logged and ignored.
        if (CommonConstants.ALL_EVENTS.MODEL_RELOAD == data.getEventName()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFaqs();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this screen off every event of the model, so it gets no notifications after it is
        // destroyed.
        RDFAQModel.getModel().removeAllObjectListeners(this);
    }
}
