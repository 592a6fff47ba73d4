/*
 * Robolectric tests of AppInstalledCard inside a RelativeLayout that is the Activity's content.
 * They show wide and compact cards and read sizes after the main looper idles. They also check
 * where a shown card sits and how its animation starts, and they check the fields of each recorded
 * click report. Sizes are compared through dpToPx, so the checks hold at any screen density.
 */
package com.qq.e.comm.plugin.appcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.model.AppInfo;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qy.msjgf.vivo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AppInstalledCardTest
{
  private static final AppInfo APP = new AppInfo( "天气", "2.1.0", "晴天工作室" );

  private Activity activity;
  private RelativeLayout parent;
  /**
   * Each report is kept as info, layout type, view number, onActionView, x, y, in that order.
   */
  private final List<Object[]> reports = new ArrayList<>();
  private final BaseCardView.ClickListener listener =
      ( info, layoutType, viewNum, onActionView, x, y ) ->
          reports.add( new Object[] { info, layoutType, viewNum, onActionView, x, y } );

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity( Activity.class ).setup().get();
    parent = new RelativeLayout( activity );
    activity.setContentView( parent );
  }

  private AppInstalledCard show( BaseAdInfo ad, boolean isWide ) {
    // View number 7 lets the report tests check that the value passes through unchanged.
    AppInstalledCard card = new AppInstalledCard( activity, parent, ad, 7, isWide );
    card.setClickListener( listener );
    card.show();
    // Running the main looper's pending work lays the card out, so widths, heights and positions
    // read afterwards are real.
    shadowOf( Looper.getMainLooper() ).idle();
    return card;
  }

  private static BaseAdInfo ad( AppInfo appInfo ) {
    // Null icon and logo URLs start no image load, since createImageView skips an empty URL; the
    // tags are null too.
    return new BaseAdInfo( "标题", "描述", null, null, "打开", appInfo, null );
  }

  private int dp( int dp ) {
    return DisplayUtil.dpToPx( activity, dp );
  }

  private String text( View card, int id ) {
    return ( (TextView) card.findViewById( id ) ).getText().toString();
  }

  @Test
  public void wideCardShowsItsButtonAboveTheFixedHint() {
    AppInstalledCard card = show( ad( APP ), true );
    View button = card.findViewById( R.string.DEBUG_HOLIDAY );
    View hint = card.findViewById( R.string.MEDIA_ID );
    assertEquals( "已安装应用将直接打开", text( card, R.string.MEDIA_ID ) );
    assertEquals( "打开", text( card, R.string.DEBUG_HOLIDAY ) );
    assertEquals( "标题", text( card, R.string.DEBUG ) );
    // The hint's top minus the button's bottom is the gap between them, expected to be 8dp.
    assertEquals( dp( 8 ), hint.getTop() - button.getBottom() );
    assertEquals( dp( 28 ), button.getHeight() );
    assertEquals( dp( 144 ), card.getWidth() );
    assertEquals( dp( 295 ), card.getHeight() );
  }

  @Test
  public void compactCardShowsTheAppInfoLineOrNone() {
    AppInstalledCard card = show( ad( APP ), false );
    assertEquals( AppCardTexts.formatAppInfo( APP ), text( card, R.string.MEDIA_ID ) );
    assertTrue( text( card, R.string.MEDIA_ID ).contains( "晴天工作室" ) );
    assertEquals( dp( 35 ), card.findViewById( R.string.DEBUG_HOLIDAY ).getHeight() );
    // The compact card spans the parent's full width, unlike the wide card's fixed 144dp.
    assertEquals( parent.getWidth(), card.getWidth() );
    assertEquals( dp( 131 ), card.getHeight() );
    // An ad with no app info leaves the line empty, matching formatAppInfo's empty string for
    // null.
    assertEquals( "", text( show( ad( null ), false ), R.string.MEDIA_ID ) );
  }

  @Test
  public void shownCardSitsAtTheParentsBottomAndSlidesIn() {
    AppInstalledCard card = new AppInstalledCard( activity, parent, ad( APP ), 7, true );
    card.show();
    Animation animation = card.getAnimation();
    shadowOf( Looper.getMainLooper() ).idle();
    assertSame( parent, card.getParent() );
    // The card's bottom is 12dp above the parent's bottom edge, so this card's getBottomOffset
    // gives 12dp.
    assertEquals( parent.getHeight() - dp( 12 ), card.getBottom() );
    // The wide card starts one card width to the right.
    animation.initialize( card.getWidth(), card.getHeight(), parent.getWidth(),
        parent.getHeight() );
    // Sampled at time 0, the animation's matrix maps the card's origin (0, 0) to its starting
    // offset, which must equal the card's width within half a pixel.
    Transformation start = new Transformation();
    animation.setStartTime( 0 );
    animation.getTransformation( 0, start );
    float[] origin = new float[2];
    start.getMatrix().mapPoints( origin );
    assertEquals( card.getWidth(), origin[0], 0.5f );
  }

  private void tap( BaseCardView card, int id ) {
    View target = card.findViewById( id );
    float x = target.getLeft() + target.getWidth() / 2f;
    float y = target.getTop() + target.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    card.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, x, y, 0 ) );
    card.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_UP, x, y, 0 ) );
    shadowOf( Looper.getMainLooper() ).idle();
  }

  @Test
  public void tapsOnTheCardAndOnItsButtonGiveOneReportEach() {
    BaseAdInfo ad = ad( APP );
    AppInstalledCard card = show( ad, false );
    // performClick on the card itself gives the first report, with onActionView false.
    card.performClick();
    tap( card, R.string.DEBUG_HOLIDAY );
    assertEquals( 2, reports.size() );
    assertSame( ad, reports.get( 0 )[0] );
    assertEquals( 3, reports.get( 0 )[1] );
    assertEquals( 7, reports.get( 0 )[2] );
    assertFalse( (Boolean) reports.get( 0 )[3] );
    assertTrue( (Boolean) reports.get( 1 )[3] );
    View button = card.findViewById( R.string.DEBUG_HOLIDAY );
    // The reported x is half the button's width. The card hands the event to the button in the
    // button's own coordinates, and the tap was at its centre.
    assertEquals( button.getWidth() / 2f, reports.get( 1 )[4] );
    // The tagged card's button sets no click listener: a tap on it is a tap on the card.
    TaggedAdCard tagged = new TaggedAdCard( activity, parent, ad, 8, false );
    tagged.setClickListener( listener );
    tagged.show();
    shadowOf( Looper.getMainLooper() ).idle();
    tap( tagged, R.string.DEBUG_HOLIDAY );
    // The tap on the tagged card's button adds exactly one report, the card's own, with layout
    // type 2 instead of the installed card's 3.
    assertEquals( 3, reports.size() );
    assertEquals( 2, reports.get( 2 )[1] );
  }
}
