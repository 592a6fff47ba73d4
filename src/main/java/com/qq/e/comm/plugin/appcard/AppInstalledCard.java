/*
 * Builds the ad card shown when the app is already installed, in one of two layouts picked by the
 * inherited isWide flag. The wide form is a fixed-size vertical card, and the compact form is a
 * full-width horizontal row. The base class supplies the icon, title, description, logo and button
 * factories. This class positions their views with RelativeLayout rules that refer to one another
 * by id. The same flag also picks the card size in createLayoutParams and the entry animation in
 * createAnimation, so all three stay in step. setupViews builds the layout, then makes both the
 * button and the whole card report clicks to this card.
 */
package com.qq.e.comm.plugin.appcard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.DrawableUtil;
import com.qq.e.comm.plugin.widget.ActionButton;
import com.qy.msjgf.vivo.R;

public class AppInstalledCard extends BaseCardView
{
  public AppInstalledCard( Context context, View parentView, BaseAdInfo info, int viewNum, boolean isWide ) {
    super( context, parentView, info, viewNum, isWide );
  }

  @Override
  protected int getLayoutType() {
    return 3;
  }

  @Override
  protected int getBottomOffset() {
    return 12;
  }

  /**
   * Makes the small gray 10sp hint line used at the bottom of both layouts. Every call sets the
   * same id, R.string.MEDIA_ID, and the wide button's ABOVE rule finds the hint by that id, so
   * each card should hold only one such view.
   */
  private TextView createTextView() {
    TextView textView = new TextView( getContext() );
    textView.setId( R.string.MEDIA_ID );
    textView.setTextColor( 0xffb3b3b3 );
    textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10 );
    return textView;
  }

  /**
   * Vertical stack in a 144 × 295dp card: icon, title and description from the top, then the
   * button and hint line pinned to the bottom.
   */
  private void buildWideLayout() {
    int dp10pt = DisplayUtil.dpToPx( getContext(), 10 );
    int dp60pt = DisplayUtil.dpToPx( getContext(), 60 );
    int dp1pt = DisplayUtil.dpToPx( getContext(), 1 );
    int dp8pt = DisplayUtil.dpToPx( getContext(), 8 );
    // The 22.5dp margin goes through a float conversion and is rounded to whole pixels; the other
    // sizes are whole dp values.
    int dp22Dot5pt = Math.round( DisplayUtil.dpToPx( getContext(), 22.5f ) );
    int dp42pt = DisplayUtil.dpToPx( getContext(), 42 );
    int dp20pt = DisplayUtil.dpToPx( getContext(), 20 );
    // Uses a white rounded background with a 10dp corner radius, the same as the compact layout.
    setBackgroundDrawable( DrawableUtil.createRoundRectDrawable( dp10pt, Color.WHITE, 230 ) );
    ImageView iconView = createIconView( 10 );
    LayoutParams iconParams = new LayoutParams( dp60pt, dp60pt );
    iconParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
    iconParams.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
    // The icon is centered horizontally, and its 42dp side margins plus its 60dp width add up to
    // exactly the 144dp card width (42 + 60 + 42 = 144).
    iconParams.leftMargin = dp42pt;
    iconParams.topMargin = dp20pt;
    iconParams.rightMargin = dp42pt;
    addView( iconView, iconParams );
    TextView titleView = createTitleView();
    titleView.setMaxLines( 2 );
    LayoutParams titleParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    // The title is centered below the view with id R.string.DATA_CENTER, and its 22.5dp side
    // margins leave about 99dp of the 144dp width for wrapping up to two lines.
    titleParams.topMargin = dp22Dot5pt;
    titleParams.leftMargin = dp22Dot5pt;
    titleParams.rightMargin = dp22Dot5pt;
    titleParams.addRule( RelativeLayout.BELOW, R.string.DATA_CENTER );
    titleParams.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
    addView( titleView, titleParams );
    TextView descView = createDescriptionView();
    descView.setMaxLines( 3 );
    LayoutParams descParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    // The description has no CENTER_HORIZONTAL rule, so it starts from the left margin under the
    // view with id R.string.DEBUG.
    descParams.addRule( RelativeLayout.BELOW, R.string.DEBUG );
    descParams.topMargin = dp10pt;
    descParams.leftMargin = dp22Dot5pt;
    descParams.rightMargin = dp22Dot5pt;
    addView( descView, descParams );
    ImageView ivLogo = createLogoView( 15 );
    // Reuses the layout params that createLogoView already attached and only changes the bottom
    // margin. The cast needs those params to be this layout's LayoutParams type, or it throws.
    LayoutParams logoParams = (LayoutParams) ivLogo.getLayoutParams();
    logoParams.bottomMargin = dp1pt;
    addView( ivLogo, logoParams );
    ActionButton.Config params = createButtonConfig( adInfo.getButtonText(),
        LayoutParams.MATCH_PARENT );
    // The layout params below are built from the config's width and height, so this 28dp height is
    // the height the button actually gets.
    params.setHeight( DisplayUtil.dpToPx( getContext(), 28 ) );
    ActionButton openAppButton = createActionButton( params );
    LayoutParams openAppButtonParams = new LayoutParams( params.getWidth(),
        params.getHeight() );
    // Forwards raw touch events on the button to the base card's onButtonTouch handler.
    openAppButton.setTouchListener( new ActionButton.TouchListener() {

      @Override
      public void onTouch( MotionEvent e ) {
        onButtonTouch( e );
      }
    } );
    openAppButtonParams.addRule( CENTER_HORIZONTAL, TRUE );
    // The button sits 8dp above the hint line, which has id R.string.MEDIA_ID and is pinned 20dp
    // above the card bottom. Together these stack the button and hint against the bottom edge,
    // whatever the text above takes.
    openAppButtonParams.addRule( ABOVE, R.string.MEDIA_ID );
    openAppButtonParams.rightMargin = dp20pt;
    openAppButtonParams.leftMargin = dp20pt;
    openAppButtonParams.bottomMargin = dp8pt;
    addView( openAppButton, openAppButtonParams );
    TextView safetyView = createTextView();
    safetyView.setSingleLine( true );
    // The fixed hint says that an installed app will be opened directly.
    safetyView.setText( "已安装应用将直接打开" );
    LayoutParams safetyParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    safetyParams.bottomMargin = dp20pt;
    safetyParams.addRule( ALIGN_PARENT_BOTTOM, TRUE );
    safetyParams.addRule( CENTER_HORIZONTAL, TRUE );
    addView( safetyView, safetyParams );
    // The listener is set on the button after it is added. Clicks go to the same handler as the
    // whole-card click set in setupViews.
    openAppButton.setOnClickListener( this );
  }

  /**
   * Horizontal row filling the parent width at 131dp tall. A 50dp icon sits at the top left, with
   * the single-line title and description to its right. Under them come a full-width button, a
   * hint line at the bottom center and a 39 × 18dp logo in the bottom-right corner.
   */
  private void buildCompactLayout() {
    int dp10pt = DisplayUtil.dpToPx( getContext(), 10 );
    int dp50pt = DisplayUtil.dpToPx( getContext(), 50 );
    int dp12pt = DisplayUtil.dpToPx( getContext(), 12 );
    int dp8pt = DisplayUtil.dpToPx( getContext(), 8 );
    int dp3pt = DisplayUtil.dpToPx( getContext(), 3 );
    int dp22Dot5pt = Math.round( DisplayUtil.dpToPx( getContext(), 22.5f ) );
    int dp4pt = DisplayUtil.dpToPx( getContext(), 4 );
    setBackgroundDrawable( DrawableUtil.createRoundRectDrawable( dp10pt, Color.WHITE, 230 ) );
    ImageView iconView = createIconView( 10 );
    LayoutParams iconParams = new LayoutParams( dp50pt, dp50pt );
    iconParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
    iconParams.leftMargin = dp12pt;
    iconParams.topMargin = dp12pt;
    iconParams.rightMargin = dp8pt;
    addView( iconView, iconParams );
    TextView titleView = createTitleView();
    titleView.setSingleLine( true );
    LayoutParams titleParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    titleParams.addRule( RelativeLayout.RIGHT_OF, R.string.DATA_CENTER );
    // The title lines up with the top of the view with id R.string.DATA_CENTER, pushed 3dp lower,
    // and sits to its right.
    titleParams.addRule( RelativeLayout.ALIGN_TOP, R.string.DATA_CENTER );
    titleParams.topMargin = dp3pt;
    titleParams.rightMargin = dp22Dot5pt;
    addView( titleView, titleParams );
    TextView descView = createDescriptionView();
    descView.setSingleLine( true );
    LayoutParams descParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    descParams.addRule( RelativeLayout.RIGHT_OF, R.string.DATA_CENTER );
    descParams.addRule( RelativeLayout.BELOW, R.string.DEBUG );
    // The 1.5dp gap under the title is rounded to whole pixels before use.
    descParams.topMargin = Math.round( DisplayUtil.dpToPx( getContext(), 1.5f ) );
    descParams.rightMargin = dp22Dot5pt;
    addView( descView, descParams );
    ImageView ivLogo = createLogoView( 15 );
    LayoutParams logoParams = new LayoutParams(
        DisplayUtil.dpToPx( getContext(), 39 ),
        DisplayUtil.dpToPx( getContext(), 18 ) );
    logoParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
    logoParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
    logoParams.leftMargin = dp4pt;
    logoParams.topMargin = dp4pt;
    logoParams.bottomMargin = dp3pt;
    addView( ivLogo, logoParams );
    ActionButton.Config params = createButtonConfig( adInfo.getButtonText(),
        LayoutParams.MATCH_PARENT );
    // A larger 16sp label and a 35dp height make the compact button taller than the wide one's
    // 28dp.
    params.setTextSize( 16 );
    params.setHeight( DisplayUtil.dpToPx( getContext(), 35 ) );
    ActionButton openAppButton = createActionButton( params );
    openAppButton.setTouchListener( new ActionButton.TouchListener() {

      @Override
      public void onTouch( MotionEvent e ) {
        onButtonTouch( e );
      }
    } );
    LayoutParams openAppButtonParams = new LayoutParams( params.getWidth(),
        params.getHeight() );
    openAppButtonParams.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
    // Here the button sits below the view with id R.string.DATA_CENTER, rather than above the hint
    // line as in the wide layout.
    openAppButtonParams.addRule( RelativeLayout.BELOW, R.string.DATA_CENTER );
    openAppButtonParams.rightMargin = dp12pt;
    openAppButtonParams.topMargin = dp8pt;
    openAppButtonParams.leftMargin = dp12pt;
    addView( openAppButton, openAppButtonParams );
    openAppButton.setOnClickListener( this );
    TextView safetyView = createTextView();
    safetyView.setSingleLine( true );
    // Unlike the wide layout's fixed hint, this line shows the ad's app details as formatted by
    // AppCardTexts.
    safetyView.setText( AppCardTexts.formatAppInfo( adInfo.getAppInfo() ) );
    LayoutParams safetyParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    safetyParams.topMargin = dp4pt;
    safetyParams.bottomMargin = dp8pt;
    safetyParams.addRule( ALIGN_PARENT_BOTTOM, TRUE );
    safetyParams.addRule( CENTER_HORIZONTAL, TRUE );
    addView( safetyView, safetyParams );
  }

  @Override
  protected LayoutParams createLayoutParams( boolean isWide ) {
    // Wide cards are fixed at 144 × 295dp. Compact cards match the parent width at 131dp tall.
    if ( isWide ) {
      return new LayoutParams( DisplayUtil.dpToPx( getContext(), 144 ), DisplayUtil.dpToPx(
          getContext(), 295 ) );
    } else {
      return new LayoutParams( LayoutParams.MATCH_PARENT,
          DisplayUtil.dpToPx( getContext(), 131 ) );
    }
  }

  @Override
  protected TranslateAnimation createAnimation() {
    // Only the wide card gets its own slide. The compact card keeps the base class animation.
    if ( this.isWide ) {
      // Slides in from the right by its own width.
      return new TranslateAnimation( Animation.RELATIVE_TO_SELF, 1.0F,
          Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
          0.0F, Animation.RELATIVE_TO_SELF, 0.0F );
    } else {
      return super.createAnimation();
    }
  }

  @Override
  protected void setupViews() {
    // Both builders add their views straight to this card, so setupViews must run only once per
    // card or the views would be added twice.
    if ( this.isWide ) {
      buildWideLayout();
    } else {
      buildCompactLayout();
    }
    // The whole card is also clickable, in addition to the button that each layout wires up.
    setOnClickListener( this );
    setupViewById( R.string.DEBUG_HOLIDAY );
  }
}
