/*
 * Lists the payment details for one payment type and swaps to an empty-state message when there
 * are none. The type arrives as the paymentType intent extra and selects both the heading and the
 * rows fetched from RDPaymentsModel. The activity then listens for PAYMENT_UPDATED, and each such
 * event reloads the rows on the UI thread.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.adapter.PaymentAdapter;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener , Observer
{
  private ListView                listView;
  private TextView                noitemMessage;
  private static final String     TAG = "PaymentsActivity";
  private ArrayList<RDItem>       items;
  /**
   * Stays null when the extra is missing or empty; neither heading is set then, and
   * getPaymentDetails receives null.
   */
  private CommonConstants.PAYMENT_TYPE paymentType;
  private ArrayAdapter<RDItem>    adapter;
  
  @Override
  protected void onCreate (Bundle savedInstanceState )
  {
    super.onCreate ( savedInstanceState );
    setContentView ( R.layout.activity_payment_details );
    Bundle b = getIntent ( ).getExtras ( );
    String paymentTypeString = "";
    if ( b != null )
    {
      paymentTypeString = b.getString ( "paymentType" );
    }
    if ( CommonUtils.isValidString ( paymentTypeString ) )
    {
      // valueOf throws IllegalArgumentException for a name that is not a PAYMENT_TYPE constant.
      paymentType = CommonConstants.PAYMENT_TYPE.valueOf ( paymentTypeString );
    }
    if ( paymentType == CommonConstants.PAYMENT_TYPE.ASSIGNMENTS )
    {
      ( (TextView)findViewById ( R.id.earning_details_heading ) ).setText ( getResources ( ).getString ( R.string.heading_earnings_assignments ) );
    }
    else if ( paymentType == CommonConstants.PAYMENT_TYPE.FEEDS )
    {
      ( (TextView)findViewById ( R.id.earning_details_heading ) ).setText ( getResources ( ).getString ( R.string.heading_earnings_stories ) );
    }
    noitemMessage = (TextView)findViewById ( R.id.empty_message );
    listView = (ListView)findViewById ( R.id.listView );
    ImageView imageViewBack = (ImageView)findViewById ( R.id.imageViewBack );
    imageViewBack.setOnClickListener ( this );
    items = RDPaymentsModel.getModel ( ).getPaymentDetails ( paymentType );
    adapter = new PaymentAdapter ( this , android.R.layout.simple_list_item_1 , items );
    listView.setAdapter ( adapter );
    if ( null != items && items.size ( ) != 0 )
    {
      showhideListView ( true );
    }
    else
    {
      showhideListView ( false );
    }


    // Changes made after this point reach onNotify.
    RDPaymentsModel.getModel ( ).addListener (CommonConstants.ALL_EVENTS.PAYMENT_UPDATED , this );
  }
  
  /**
   * Only replaces the stored intent; the heading and the list are not rebuilt for a new
   * paymentType.
   */
  @Override
  protected void onNewIntent ( Intent intent )
  {
    super.onNewIntent ( intent );
    setIntent ( intent );
    Logger.info ( TAG , "new Intent is recieved:" + intent );
  }
  
  @Override
  public void onClick ( View v )
  {
    Logger.debug ( TAG , "View Clicked : " + v );
    switch ( v.getId ( ) )
    {
    case R.id.imageViewBack:
      finish ( );
      break;
    default:
      break;
    }
  }
  
  @Override
  public void onNotify ( EventData data )
  {
    Logger.debug ( TAG , "onNotify : " + data.getEventName ( ) + " : " + data.getModelName ( ) );
    if ( CommonConstants.ALL_EVENTS.PAYMENT_UPDATED == data.getEventName ( ) )
    {
      // The adapter and the visibility changes run inside runOnUiThread, which executes them on
      // the main thread.
      runOnUiThread ( new Runnable ( )
      {
        @Override
        public void run ( )
        {
          ArrayList<RDItem> items = RDPaymentsModel.getModel ( ).getPaymentDetails ( paymentType );
          // When no rows come back, the adapter keeps its previous contents, hidden behind the
          // empty message.
          if ( null != items && items.size ( ) > 0 )
          {
            adapter.clear ( );
            adapter.addAll ( items );
            showhideListView ( true );
          }
          else
          {
            showhideListView ( false );
          }
        }
      } );
    }
  }
  
  /**
   * Makes exactly one of the list and the empty message visible.
   */
  private void showhideListView ( boolean isShow )
  {
    if ( isShow )
    {
      listView.setVisibility ( View.VISIBLE );
      noitemMessage.setVisibility ( View.GONE );
    }
    else
    {
      listView.setVisibility ( View.GONE );
      noitemMessage.setVisibility ( View.VISIBLE );
    }
  }
}
