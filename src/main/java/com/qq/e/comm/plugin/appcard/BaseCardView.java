package com.qq.e.comm.plugin.appcard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.image.ImageCallback;
import com.qq.e.comm.plugin.image.ImageLoader;
import com.qq.e.comm.plugin.image.ImageResult;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.DrawableUtil;
import com.qq.e.comm.plugin.widget.ActionButton;
import com.qy.msjgf.vivo.R;

/**
 * Base of the ad cards. A card builds its views in setupViews, goes into its parent view at the
 * bottom on show(), and reports each click on itself or on its action view to its ClickListener.
 */
public abstract class BaseCardView extends RelativeLayout implements View.OnClickListener
{
  private static final int ANIMATION_MILLIS = 300;
  private static final int PLACEHOLDER_COLOR = Color.parseColor( "#E5E5E5" );

  protected final View parentView;
  protected final BaseAdInfo adInfo;
  protected final int viewNum;
  protected final boolean isWide;

  private ClickListener clickListener;
  private View actionView;
  private float touchX;
  private float touchY;

  /**
   * Fills an ImageView handed to the loader with the loaded file.
   */
  private final ImageCallback imageViewFiller = new ImageCallback() {

    @Override
    public void onLoaded( String url, ImageView imageView, ImageResult result ) {
      imageView.setImageBitmap( BitmapFactory.decodeFile( result.getFile().getPath() ) );
    }

    @Override
    public void onFailed( String url, int count, Exception exception ) {
    }
  };

  public BaseCardView( Context context, View parentView, BaseAdInfo info, int viewNum,
      boolean isWide ) {
    super( context );
    this.parentView = parentView;
    this.adInfo = info;
    this.viewNum = viewNum;
    this.isWide = isWide;
    setupViews();
  }

  public void setClickListener( ClickListener clickListener ) {
    this.clickListener = clickListener;
  }

  protected abstract int getLayoutType();

  protected abstract LayoutParams createLayoutParams( boolean isWide );

  protected abstract void setupViews();

  /**
   * Space in dp between the card and the bottom of its parent.
   */
  protected int getBottomOffset() {
    return 0;
  }

  /**
   * Slides the card up from below by its own height.
   */
  protected TranslateAnimation createAnimation() {
    return new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0F,
        Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
        1.0F, Animation.RELATIVE_TO_SELF, 0.0F );
  }

  /**
   * The ad's icon, with corners of radiusDp.
   */
  protected ImageView createIconView( int radiusDp ) {
    ImageView iconView = createImageView( adInfo.getIconUrl() );
    iconView.setId( R.string.DATA_CENTER );
    iconView.setScaleType( ImageView.ScaleType.CENTER_CROP );
    iconView.setBackgroundDrawable( DrawableUtil.createRoundRectDrawable(
        DisplayUtil.dpToPx( getContext(), radiusDp ), PLACEHOLDER_COLOR, 255 ) );
    iconView.setClipToOutline( true );
    return iconView;
  }

  /**
   * The ad's logo, heightDp tall, with LayoutParams for the card's bottom right corner.
   */
  protected ImageView createLogoView( int heightDp ) {
    ImageView logoView = createImageView( adInfo.getLogoUrl() );
    logoView.setAdjustViewBounds( true );
    LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT,
        DisplayUtil.dpToPx( getContext(), heightDp ) );
    params.addRule( ALIGN_PARENT_RIGHT, TRUE );
    params.addRule( ALIGN_PARENT_BOTTOM, TRUE );
    logoView.setLayoutParams( params );
    return logoView;
  }

  private ImageView createImageView( String url ) {
    ImageView imageView = new ImageView( getContext() );
    if ( !TextUtils.isEmpty( url ) ) {
      ImageLoader.getInstance().load( url, imageView, imageViewFiller );
    }
    return imageView;
  }

  protected TextView createTitleView() {
    TextView titleView = createTextView( adInfo.getTitle(), 0xff222222, 15 );
    titleView.setId( R.string.DEBUG );
    return titleView;
  }

  protected TextView createDescriptionView() {
    TextView descView = createTextView( adInfo.getDescription(), 0xff7f7f7f, 12 );
    descView.setId( R.string.MAIN_CLASS );
    return descView;
  }

  private TextView createTextView( String text, int color, int sizeSp ) {
    TextView textView = new TextView( getContext() );
    textView.setText( text );
    textView.setTextColor( color );
    textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, sizeSp );
    textView.setEllipsize( TextUtils.TruncateAt.END );
    return textView;
  }

  /**
   * width is in pixels, or -1 for MATCH_PARENT. The height starts at 32dp.
   */
  protected ActionButton.Config createButtonConfig( String text, int width ) {
    return new ActionButton.Config( text, width, DisplayUtil.dpToPx( getContext(), 32 ) );
  }

  protected ActionButton createActionButton( ActionButton.Config config ) {
    ActionButton button = new ActionButton( getContext(), config );
    button.setId( R.string.DEBUG_HOLIDAY );
    return button;
  }

  /**
   * Keeps where the action button was touched, for the click report.
   */
  protected void onButtonTouch( MotionEvent e ) {
    touchX = e.getX();
    touchY = e.getY();
  }

  /**
   * Names the child with this id as the card's action view.
   */
  protected void setupViewById( int id ) {
    actionView = findViewById( id );
  }

  /**
   * Puts the card into its parent view at the bottom, getBottomOffset() dp above its bottom edge,
   * and plays createAnimation().
   */
  public void show() {
    LayoutParams params = createLayoutParams( isWide );
    params.addRule( ALIGN_PARENT_BOTTOM, TRUE );
    params.bottomMargin = DisplayUtil.dpToPx( getContext(), getBottomOffset() );
    ( (ViewGroup) parentView ).addView( this, params );
    Animation animation = createAnimation();
    animation.setDuration( ANIMATION_MILLIS );
    startAnimation( animation );
  }

  @Override
  public void onClick( View v ) {
    if ( clickListener != null ) {
      clickListener.onCardClick( adInfo, getLayoutType(), viewNum, v == actionView, touchX,
          touchY );
    }
  }

  /**
   * Hears a card's clicks: onActionView tells a click on the action view from one on the card,
   * and x, y are where the action button was last touched.
   */
  public interface ClickListener
  {
    void onCardClick( BaseAdInfo info, int layoutType, int viewNum, boolean onActionView,
        float x, float y );
  }
}
