/*
 * Keeps one shared pager adapter that holds news items and one inflated page view per item, in two
 * lists meant to stay in the same order. Items come in through initWithViews, addViews or addView,
 * and each gets a page from createViewFromItem that is tagged with the item id. Both lists are
 * then sorted with comparators that delegate to getSortingResult. The pager asks instantiateItem
 * for the stored view at a position, and getItemPosition reports POSITION_NONE when a view's index
 * no longer matches its item's index, so the pager rebuilds that page. The no-argument getAdapter
 * returns null until a getAdapter overload with arguments has run, and clearAdapter drops the
 * shared instance.
 */
package com.dralevan.hocalwire.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.utils.NewsUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewsAdapter extends PagerAdapter
{
  private static final String                                           TAG                = "NewsAdapter";
  /**
   * The single shared adapter, created or rebound by getAdapter and discarded by clearAdapter.
   */
  private static NewsAdapter                                            instance           = null;
  
  private MainActivity                                                  activity;
  private AnimatedViewPager                                             pager              = null;
  private LayoutInflater                                                inflater;
  /**
   * Page views in display order; each view's tag is its item's id, and index i is meant to
   * correspond to index i of items.
   */
  private ArrayList<View>                                               views              = new ArrayList<> ( );
  /**
   * Items in the same order as views; every id lookup scans this list from the start.
   */
  private ArrayList<RDItem>                                             items              = new ArrayList<> ( );
  private ViewComparator                                                 viewComparator;
  private ItemsComparator                                                itemsComparator;
  /**
   * Set by the three-argument getAdapter; getDescViewHeight substitutes 300 while it is zero or
   * negative.
   */
  double                                                                descHeight         = 0;
  private ScrollView                                                    currentPageScrollView = null;
  
  private NewsAdapter ( BaseFragmentActivity act , AnimatedViewPager pager )
  {
    this.activity = (MainActivity)act;
    this.pager = pager;
    this.inflater = (LayoutInflater)activity.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
  }
  
  /**
   * The first call creates the adapter; later calls rebind it to the new activity and pager and
   * rebuild the inflater, keeping the existing items and views. The cast means act must be a
   * MainActivity, or a ClassCastException is thrown.
   */
  synchronized public static NewsAdapter getAdapter ( BaseFragmentActivity act , AnimatedViewPager pager )
  {
    if ( NewsAdapter.instance == null )
    {
      NewsAdapter.instance = new NewsAdapter (act,pager);
    }
    else
    {
      NewsAdapter.instance.activity = (MainActivity)act;
      NewsAdapter.instance.pager = pager;
      NewsAdapter.instance.inflater = (LayoutInflater)NewsAdapter.instance.activity.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
    }
    NewsAdapter.instance.notifyDataSetChanged ( );
    return NewsAdapter.instance;
  }
  
  /**
   * Same as the two-argument form, but it also records descHeight, which is stored after the pager
   * has been notified.
   */
  synchronized public static NewsAdapter getAdapter ( BaseFragmentActivity act , AnimatedViewPager pager , double descHeight )
  {
    if ( NewsAdapter.instance == null )
    {
      NewsAdapter.instance = new NewsAdapter (act,pager);
    }
    else
    {
      NewsAdapter.instance.activity = (MainActivity)act;
      NewsAdapter.instance.pager = pager;
      NewsAdapter.instance.inflater = (LayoutInflater)NewsAdapter.instance.activity.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
    }
    NewsAdapter.instance.notifyDataSetChanged ( );
    NewsAdapter.instance.descHeight = descHeight;
    return NewsAdapter.instance;
  }
  
  public static NewsAdapter getAdapter ( )
  {
    return NewsAdapter.instance;
  }
  
  /**
   * Empties both lists and notifies the old pager, then drops the activity, pager and inflater so
   * the next getAdapter builds a fresh instance.
   */
  synchronized public static void clearAdapter ( )
  {
    if ( NewsAdapter.instance != null )
    {
      Logger.info ( TAG , "clear adapter is called******************" );
      NewsAdapter.instance.items.clear ( );
      NewsAdapter.instance.views.clear ( );
      NewsAdapter.instance.notifyDataSetChanged ( );
      NewsAdapter.instance.activity = null;
      NewsAdapter.instance.pager = null;
      NewsAdapter.instance.inflater = null;
      NewsAdapter.instance = null;
    }
  }
  
  /**
   * The result is the view's index only when it equals its item's index. For example, if a re-sort
   * puts the view at 2 while its item is at 3, POSITION_NONE makes the pager discard and re-create
   * that page. A null object returns -1, the value of PagerAdapter.POSITION_UNCHANGED.
   */
  @Override
  public int getItemPosition ( Object object )
  {
    int index = -1;
    if ( object == null )
    {
      return index;
    }
    index = this.views.indexOf ( object );
    View view = (View)object;
    String id = (String)view.getTag ( );
    RDItem item = getItemFromId ( id );
    int indexItem = this.items.indexOf ( item );
    if ( index == -1 || index != indexItem )
    {
      return PagerAdapter.POSITION_NONE;
    }
    return index;
  }


  
  /**
   * Returns null for an index at or past the end; a negative index is not checked here.
   */
  private View getViewFromIndex ( int index )
  {
    if ( views.size ( ) == 0 || ( index ) >= views.size ( ) )
    {
      return null;
    }
    else
    {
      return views.get ( index );
    }
  }
  
  /**
   * Linear scan that compares the id with each view's tag; returns null when no view carries it.
   */
  private View getViewFromId ( String id )
  {
    for ( View view : views )
    {
      if ( id.equals ( view.getTag ( ) ) )
      {
        return view;
      }
    }
    return null;
  }
  
  /**
   * Reuses the stored view for the position instead of inflating a new one. When no view exists
   * yet, an empty placeholder View is added so the pager still receives an object for that
   * position.
   */
  @Override
  synchronized public Object instantiateItem ( ViewGroup container , int position )
  {
    View view = getViewFromIndex ( position );
    if ( view == null )
    {
      view = new View(RDAppManager.getInstance ( ).getContext ( ));
      try
      {
        container.addView ( view );
      }
      catch ( Exception e )
      {
        Logger.error(e);
      }
    }
    else
    {
      // A view can have only one parent, so it is detached from any earlier container before it is
      // added again below.
      if ( view.getParent ( ) != null )
      {
        ( (ViewGroup)view.getParent ( ) ).removeView ( view );
      }
      pager.setObjectForPosition ( view , position );
      RDItem item = getItemFromView ( view );

      // The image is sized to the full screen width and the common news image height, then loaded
      // here on every instantiation rather than in createViewFromItem. Only pages the pager
      // actually builds fetch their image.
      ImageView imageView = (ImageView)view.findViewById ( R.id.fragment_img );
      imageView.getLayoutParams ( ).width =RDAppManager.getInstance ( ).getScreenWidth ( );
      imageView.getLayoutParams ( ).height =CommonUtils.getNewsImageHeight ( );
      String primaryImageUrl = item.getValueString ( "primaryImageUrl" );
      if ( CommonUtils.isValidString ( primaryImageUrl ) )
      {
        try
        {
          CommonUtils.setImageInView ( activity , imageView , primaryImageUrl );
        }
        catch ( Exception e )
        {
          Logger.error ( "Unable to download image" , e );
        }
      }
      try
      {
        container.addView ( view );
      }
      catch ( Exception e )
      {
        Logger.error(e);
      }
    }
    return view;
  }
  
  /**
   * Removes the page the pager passes in, which after a re-sort may no longer be the view stored
   * at this position.
   */
  @Override
  synchronized public void destroyItem ( ViewGroup container , int position , Object object )
  {
    // Removes the object the pager passed, without looking it up by position.
    View v = (View)object;
    container.removeView ( v );
  }
  
  @Override
  public int getCount ( )
  {
    // The page count follows items, not views, so the two lists must be kept the same length.
    return items == null ? 0 : items.size ( );
  }
  
  @Override
  public boolean isViewFromObject ( View view , Object object )
  {
    // Each page object is the page view itself.
    return view == object;
  }
  
  synchronized private boolean addView ( View v )
  {
    return views.add ( v );
  }
  
  synchronized private boolean addViewsInner ( ArrayList<View> v )
  {
    return views.addAll ( v );
  }
  
  /**
   * The adapter is detached while both lists change, then reattached. The returned index is
   * computed before removal with getItemPosition, so it can be POSITION_NONE or -1. The item is
   * found through the view's id tag.
   */
  synchronized private int removeView ( ViewPager pager , View v )
  {
    this.pager.setAdapter ( null );
    int index = getItemPosition ( v );
    if ( views.remove ( v ) )
    {
      Logger.info ( TAG , "removing view *********************" + v.getTag ( ) );
      items.remove ( getItemFromId ( (String)v.getTag ( ) ) );
    }
    pager.setAdapter ( this );
    return index;
  }
  
  public View getView ( int position )
  {
    return getViewFromIndex ( position );
  }
  
  public View getView ( RDItem item )
  {
    return getViewFromId ( item.getItemId ( ) );
  }
  
  /**
   * Uses the stored descHeight, or 300 when none has been set.
   */
  private double getDescViewHeight ( )
  {
    return descHeight > 0 ? descHeight : 300;
  }
  
  private double getDescViewWidth ( )
  {
    return RDAppManager.getInstance ( ).getScreenWidth ( );
  }

  /**
   * Inflates fragment_home and fills it from the item's fields. If the inflater was cleared, it is
   * rebuilt from the activity, which falls back to MainActivity.instance when it is null. A bare
   * View is returned when no inflater can be obtained.
   */
  synchronized private View createViewFromItem ( RDItem item )
  {
    if ( inflater == null )
    {
      if ( instance != null )
      {
        if ( activity == null )
        {
          activity = MainActivity.instance;
        }
        inflater = (LayoutInflater)instance.activity.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
      }
      if ( inflater == null )
      {
        return new View ( null );
      }
    }
    View view = inflater.inflate ( R.layout.fragment_home , null );

    AutoResizeTextView messageTextView = (AutoResizeTextView)view.findViewById ( R.id.fragment_txt );
    TextView headingTextView = (TextView)view.findViewById ( R.id.news_heading );
    TextView dateView = (TextView)view.findViewById ( R.id.fragment_news_time );
    TextView newsExtraInfo = (TextView)view.findViewById ( R.id.news_extra_info );
    TextView sourceView = (TextView)view.findViewById ( R.id.news_extra_info_1 );

    // Pages without a valid source show the app name as the byline.
    String source = item.getValueString("source");
    if(CommonUtils.isValidString(source)) {
      sourceView.setText("By: " + source);
    }else{
      sourceView.setText("By: Hocalwire");
    }


    // The play overlay appears only for YouTube items; the null check covers layouts without that
    // frame.
    FrameLayout layoutPlayButton = (FrameLayout)view.findViewById(R.id.frarment_img_play);
    if (layoutPlayButton != null)
    {
        if (CommonUtils.isYouTubeVideo(item))
        {
            layoutPlayButton.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutPlayButton.setVisibility(View.GONE);
        }
    }
    dateView.setShadowLayer(2,0,0,Color.BLACK);
    // The id tag links the view back to its item and is read by every id lookup and by
    // ViewComparator.
    view.setTag ( item.getItemId ( ) );
    headingTextView.getLayoutParams ( ).height = CommonUtils.getNewsHeadingHeight ( );

    // A date that cannot be formatted falls back to the current time.
    try
    {
      dateView.setText ( NewsUtils.getNewsDateString ( item.getValueString ( "date_news_local" ) ) );
    }
    catch ( Exception e )
    {
      dateView.setText ( DateTimeUtil.getCurrentTime ( ) );
    }
      ImageView next = (ImageView)view.findViewById(R.id.arrowright);
      ImageView prev = (ImageView)view.findViewById(R.id.arrowleft);
      // The arrow listeners come from the shared instance's activity.
      next.setOnClickListener(instance.activity.getNextClickListener());
      prev.setOnClickListener(instance.activity.getPrevClickListener());

    // The description and the heading are parsed as HTML; missing values show empty text.
    if ( CommonUtils.isValidString ( item.getValueString ( "description" ) ) )
    {
      messageTextView.setText(Html.fromHtml(item.getValueString ( "description" )));
    }
    else
    {
      messageTextView.setText ( "" );
    }
    if (CommonUtils.isValidString(item.getValueString("extra_info"))) {
        newsExtraInfo.setText(item.getValueString ( "extra_info" ));
        newsExtraInfo.setVisibility(View.VISIBLE);
    }else{
        newsExtraInfo.setVisibility(View.GONE);
    }
    if ( CommonUtils.isValidString ( item.getValueString ( "heading" ) ))
    {
      headingTextView.setText ( Html.fromHtml(item.getValueString ( "heading" )) );
    }
    else
    {
      headingTextView.setText ( "" );
    }
    
    activity.setFont ( view );
    return view;
  }
  
  /**
   * Rebuilds the item's page by removing it, appending a fresh view and then re-sorting both
   * lists.
   */
  public void updateView ( RDItem item , int newIndex )
  {
    removeView(item);
    addView(item);
    reSortViews();
  }
  
  /**
   * Appends the item and a freshly built view at the end; the order is restored only by a later
   * reSortViews.
   */
  synchronized public void addView ( RDItem item )
  {
    if ( this.items.add ( item ) )
    {
      addView ( createViewFromItem ( item ) );
    }
    notifyDataSetChanged ( );
  }
  
  /**
   * Sorts the incoming list in place and appends its items and views, without re-sorting the whole
   * list. Afterwards the pager is moved back to the page that was current, since the new pages can
   * shift its position. Nothing happens when the list or the pager is null.
   */
  synchronized public void addViews ( ArrayList<RDItem> items )
  {
    ArrayList<View> views = new ArrayList<> ( );
    if ( items != null && pager != null )
    {
      // The current page is captured before the lists change.
      View v = getView ( pager.getCurrentItem ( ) );
      Collections.sort ( items , new ItemsComparator ( ) );
      if ( this.items.addAll ( items ) )
      {
        for ( int i = 0 ; i < items.size ( ) ; i++ )
        {
          views.add ( createViewFromItem ( items.get ( i ) ) );
        }
        addViewsInner ( views );
      }
      notifyDataSetChanged ( );
      if ( v != null )
      {
        setPagerPositionToItem ( getItemFromView ( v ) );
      }
    }
  }
  
  public void removeView ( RDItem item )
  {
    Logger.debug ( TAG , "PAGER = " + pager + " :: " + instance.pager + " :: " + (pager == instance.pager) );
    removeView ( pager , getViewFromId ( item.getItemId ( ) ) );
    notifyDataSetChanged ( );
  }
  
  /**
   * Moves the pager to the position that getCurrentPosition computes for the item.
   */
  synchronized public void setPagerPositionToItem ( RDItem item )
  {
    pager.setCurrentItem ( getCurrentPosition ( item ) );
  }
  
  synchronized public void setPagerPosition ( int index )
  {
    if ( pager != null )
    {
      pager.setCurrentItem ( index , true );
      pager.invalidate ( );
    }
  }
  
  /**
   * Sorts items and views with the same ordering so their indexes line up again. Any exception
   * from the comparators is ignored, and the pager is still notified.
   */
  synchronized public void reSortViews ( )
  {
    Logger.info ( TAG , "items are"+items );
    if ( views == null || views.size ( ) == 0 )
    {
      Logger.info ( TAG , "no views found, not sorting" );
      return;
    }
    try
    {
      Collections.sort ( items , new ItemsComparator ( ) );
      Collections.sort ( views , new ViewComparator ( ) );
     
    }
    catch ( Exception e )
    {
    }
    notifyDataSetChanged ( );
    Logger.info ( TAG , "items afgter sorting are"+items );
  }
  
  public ScrollView getCurrentViewScroller(){
    ScrollView scrollView=null;
    View v1 = getCurrentView();
    return scrollView;
  }

  
  /**
   * Replaces all content. The adapter is detached, both lists are rebuilt and sorted together, and
   * the adapter is reattached. Then NEWS_PAGE_CHANGE is dispatched with currentPage set to 1.
   * Nothing happens when items or the pager is null.
   */
  synchronized public void initWithViews ( ArrayList<RDItem> items )
  {
    if ( items != null && pager != null )
    {
      Logger.info("NewsAdapter","before initing views, current are*************");
      pager.setAdapter ( null );
      views.clear ( );
      this.items.clear ( );
      for ( int i = 0 ; i < items.size ( ) ; i++ )
      {
        // ArrayList.add always returns true, so every item gets a view.
        if ( this.items.add ( items.get ( i ) ) )
        {
          views.add ( createViewFromItem ( items.get ( i ) ) );
        }
      }
      try
      {
        Collections.sort ( this.items , new ItemsComparator ( ) );
        Collections.sort ( views , new ViewComparator ( ) );
      }
      catch ( Exception e )
      {}
      pager.setAdapter ( this );
      notifyDataSetChanged ( );
      RDCategoriesModel m = RDCategoriesModel.getModel();
      EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE, m.modelName );
      d.setProps("currentPage","1");
      m.dispatchEvent(d);
    }
  }
  
  public View getCurrentView ( )
  {
    return pager.getCurrentItem ( ) == -1 ? null : getView ( pager.getCurrentItem ( ) );
  }
  
  synchronized public void clearAllViews ( )
  {
    if ( pager != null && views != null && this.items != null )
    {
      pager.setCurrentItem ( -1 );
      pager.setAdapter ( null );
      views.clear ( );
      this.items.clear ( );
      pager.setAdapter ( this ); 
      notifyDataSetChanged ( );
    }
  }
  
  /**
   * Returns -1 when no view carries the item's id, because getItemPosition treats the null view
   * that way.
   */
  public int getCurrentPosition ( RDItem item )
  {
    View v = getViewFromId ( item.getItemId ( ) );
    return getItemPosition ( v );
  }
  
  public RDItem getItemFromView ( View v )
  {
    return getItemFromId ( (String)v.getTag ( ) );
  }
  
  /**
   * The first match wins, so duplicate ids resolve to the earliest item; returns null when none
   * match.
   */
  public RDItem getItemFromId ( String id )
  {
    RDItem res = null;
    for ( RDItem item : this.items )
    {
      if ( item.getItemId ( ).equals ( id ) )
      {
        res = item;
        break;
      }
    }
    return res;
  }
  
  /**
   * Returns null for an index at or past the end.
   */
  public RDItem getItemFromIndex ( int index )
  {
    return items == null || index >= items.size ( ) ? null : items.get ( index );
  }

  /**
   * Rotates the current page and the one before it, or only page 0 at the start: -90 degrees for
   * vertical, 0 otherwise. For example, when the current item is 4, views 3 and 4 are rotated.
   */
  public void rotateAllViews(boolean vertical){
    if(pager==null)return;

    int s = 0;
    int e = 1;
    if(pager.getCurrentItem()>0)s = pager.getCurrentItem() - 1;
    if(pager.getCurrentItem()>0)e = 2;
    for (int i = s; i < s + e; i++) {
      if(vertical)views.get(i).setRotation(-90);
      else views.get(i).setRotation(0);
    }
  }


  
  /**
   * Both comparators call getSortingResult, so items and views sort into the same order.
   */
  class ItemsComparator implements Comparator<RDItem>
  {
    @Override
    public int compare ( RDItem o1 , RDItem o2 )
    {
      return getSortingResult ( o1 , o2 );
    }
  }
  
  /**
   * Each view is mapped to its item through its id tag before comparing.
   */
  class ViewComparator implements Comparator<View>
  {
    
    @Override
    public int compare ( View e1 , View e2 )
    {
      if ( e1 == null || e2 == null )
      {
        return -1;
      }
      RDItem o1 = getItemFromView ( e1 );
      RDItem o2 = getItemFromView ( e2 );
      return getSortingResult ( o1 , o2 );
    }
  }
  /**
   * Order from first to last: gcm items, then a higher read state (missing 4, UNREAD 3, VIEWED 2,
   * anything else 1), then breaking items. For items on the same past day, scope follows (LOCAL 3,
   * NATIONAL 2, INTERNATIONAL 1, none 0), then the nearer item. The last keys are the newer
   * date_created_millis and then the larger numeric id. For example, two unread, non-breaking
   * items from the same day, one LOCAL and one NATIONAL, put the LOCAL one first.
   */
  synchronized private int getSortingResult ( RDItem o1 , RDItem o2 )
  {
    if(o1==null || o2==null)
      return -1;
    String o1GCMS = o1.getValueString("gcmItem");
    String o2GCMS = o2.getValueString("gcmItem");
    boolean o1GCM = (o1GCMS!=null && o1GCMS.equals("true"))?true:false;
    boolean o2GCM = (o2GCMS!=null && o2GCMS.equals("true"))?true:false;
    // Two gcm items rank equal, so they keep their order.
    if(o1GCM && o2GCM)
      return 0;
    if(o1GCM)
      return -1;
    if(!o1GCM && o2GCM)
      return 1;
    String isBreaking1 = "false";
    String isBreaking2 = "false";
    int state1 = 0;
    int state2 = 0;
    int scope1 = 0;
    int scope2 = 0;
    long d1 = 0;
    long d2 = 0;
    // If reading any field throws, both dates become 0, so the date step treats them as equal.
    // States and scopes keep the values set before the exception.
    try
    {
      d1 = o1.getValueLong("date_created_millis");
      d2 = o2.getValueLong("date_created_millis");
      String s1 = o1.getValueString("news_state");
      String s2 = o2.getValueString("news_state");

      String sc1 = o1.getValueString("news_scope");
      String sc2 = o2.getValueString("news_scope");

      isBreaking1 = CommonUtils.isValidString(o1.getValueString("isBreaking"))?o1.getValueString("isBreaking"):"false";
      isBreaking2 = CommonUtils.isValidString(o2.getValueString("isBreaking"))?o2.getValueString("isBreaking"):"false";

      if(!CommonUtils.isValidString ( s1 ) )
      {
        state1 = 4;
      }
      else if(s1.equals(RDNewsModel.NEWS_STATE.UNREAD))
      {
        state1 = 3;
      }
      else if(s1.equals(RDNewsModel.NEWS_STATE.VIEWED))
      {
        state1 = 2;
      }
      else
      {
        state1 = 1;
      }

      if(!CommonUtils.isValidString ( s2 ))
      {
        state2 = 4;
      }
      else if(s2.equals(RDNewsModel.NEWS_STATE.UNREAD))
      {
        state2 = 3;
      }
      else if(s2.equals(RDNewsModel.NEWS_STATE.VIEWED))
      {
        state2 = 2;
      }
      else
      {
        state2 = 1;
      }

      if(CommonUtils.isValidString ( sc1 ) && sc1.equals("LOCAL"))
        scope1 = 3;
      else if(CommonUtils.isValidString ( sc1 ) && sc1.equals("NATIONAL"))
        scope1 = 2;
      else if(CommonUtils.isValidString ( sc1 ) && sc1.equals("INTERNATIONAL"))
        scope1 = 1;
      else
        scope1 = 0;

      if(CommonUtils.isValidString ( sc2 ) && sc2.equals("LOCAL"))
        scope2 = 3;
      else if(CommonUtils.isValidString ( sc2 ) && sc2.equals("NATIONAL"))
        scope2 = 2;
      else if(CommonUtils.isValidString ( sc2 ) && sc2.equals("INTERNATIONAL"))
        scope2 = 1;
      else
        scope2 = 0;
    }
    catch ( Exception e )
    {
      d1 = 0;
      d2 = 0;
    }
    if(state1 > state2)
      return -1;
    if(state1 < state2)
      return 1;

    if(isBreaking1.equals("true") && !isBreaking2.equals("true"))
    {
      return -1;
    }
    else if(isBreaking2.equals("true") && !isBreaking1.equals("true"))
    {
      return 1;
    }
      // items created on the same day are ordered by scope, then by distance
        if(DateTimeUtil.getPastDayForTime( d1 )== DateTimeUtil.getPastDayForTime( d2 )) {
          if (scope1 > scope2) {
            return -1;
          }
          if (scope1 < scope2) {
            return 1;
          }
          double r = sortByDistance( o1, o2 ) ;
            // The float distance difference is reduced to its sign; equal distances fall through
            // to date and id.
            if ( r != 0 ) return r > 0 ? 1 : -1;
        }

    // Long.valueOf throws NumberFormatException for an item id that is not numeric.
    long id1 = Long.valueOf ( o1.getItemId ( ) );
    long id2 = Long.valueOf ( o2.getItemId ( ) );
    // Compares by sign instead of returning d2 - d1, which would not fit in an int.
    return d2 - d1 > 0 ? 1 : d2 - d1 < 0 ? -1 : id2 - id1 > 0 ? 1 : id2 - id1 < 0 ? -1 : 0;
  }

  private double distance( double s_latitude, double s_longitude , double d_latitude , double d_longitude ) {

    double radius = 6378137;

    double dLat = d_latitude - s_latitude;

    double dLon = d_longitude - s_longitude;

    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(s_latitude) * Math.cos(d_latitude)

            * Math.sin(dLon / 2) * Math.sin(dLon / 2);

    double c = 2 * Math.asin(Math.sqrt(a));

    return radius * c;
  }

  /**
   * Returns item1's distance to the current location minus item2's, in metres from
   * Location.distanceBetween, so a positive result means item1 is farther away. Returns 0 while no
   * current location is known.
   */
  public float sortByDistance ( RDItem item1 , RDItem item2 )
  {
      if(  RDNewsModel .getModel().getCurrentLatLong() == null )return 0;
      LatLng l = RDNewsModel.getModel().getCurrentLatLong();
      double l1 = item1.getValueDouble("point_lat");
      double lo1 = item1.getValueDouble("point_long");
      double l2 = item2.getValueDouble("point_lat");
      double lo2 = item2.getValueDouble("point_long");

      float [] result1 = new float [3];
      Location.distanceBetween(l1,lo1,l.latitude,l.longitude,result1);
      float [] result2 = new float [3];
      Location.distanceBetween(l2,lo2,l.latitude,l.longitude,result2);

      float d1 =  result1 [ 0 ];
      float d2 =  result2 [ 0 ];

      return  d1 - d2 ;
  }

  public ViewPager getPager ( )
  {
    return pager;
  }
}
