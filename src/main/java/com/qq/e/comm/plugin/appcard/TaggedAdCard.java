/*
 * Builds a white, 88dp-tall horizontal ad card. It has a 64dp icon on the left and an 82dp action
 * button on the right. Between them sit a single-line title, a description and a row of tag pills.
 * The tags come from the ad's full-screen tag list. Each tag becomes a gray one-line TextView, and
 * a tag with an icon URL has its icon loaded asynchronously and drawn before the text by IconSpan.
 * A layout listener hides any tag whose text has to be cut short, so the row shows only whole
 * tags. setupViews adds the children in a fixed order and makes the whole card clickable.
 */
package com.qq.e.comm.plugin.appcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.image.ImageCallback;
import com.qq.e.comm.plugin.image.ImageLoader;
import com.qq.e.comm.plugin.image.ImageResult;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.model.FullScreenTag;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.DrawableUtil;
import com.qq.e.comm.plugin.widget.ActionButton;
import com.qy.msjgf.vivo.R;

import java.io.File;
import java.util.List;

public class TaggedAdCard extends BaseCardView
{

  private static final int BACKGROUND_COLOR = Color.parseColor( "#EFF3F9" );
  private static final int TEXT_COLOR = Color.parseColor( "#7F7F7F" );

  /**
   * Package-private, so only code in this package can create the card.
   */
  TaggedAdCard( Context context, View parentView, BaseAdInfo info, int viewNum, boolean isWide ) {
    super( context, parentView, info, viewNum, isWide );
  }

  // Hides the tag once its text no longer fits and gets ellipsized.
  private void addEllipsisHider( final TextView view ) {
    // The listener is never removed, so it runs after every layout pass. A tag hidden once stays
    // hidden, because nothing here makes it visible again.
    view.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            Layout layout = view.getLayout();
            // The text has no layout before its first measure, so early calls do nothing.
            if ( layout == null ) {
              return;
            }
            int ellipsisCount = layout.getEllipsisCount( layout.getLineCount() - 1 );
            if ( ellipsisCount > 0 ) {
              view.setVisibility( View.GONE );
            }
          }
        } );
  }

  private TextView createTagView() {
    TextView textView = new TextView( getContext() );
    int radius = DisplayUtil.dpToPx( getContext(), 2 );
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor( BACKGROUND_COLOR );
    gradientDrawable.setCornerRadius( radius );
    textView.setLines( 1 );
    // End ellipsizing is what makes getEllipsisCount report trimmed characters, and the hider
    // depends on it.
    textView.setEllipsize( TextUtils.TruncateAt.END );
    textView.setBackgroundDrawable( gradientDrawable );
    textView.setPadding( DisplayUtil.dpToPx( getContext(), 4 ), 0,
        DisplayUtil.dpToPx( getContext(), 4 ), 0 );
    textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 11 );
    textView.setTextColor( TEXT_COLOR );
    addEllipsisHider( textView );
    return textView;
  }

  private void addDescriptionRow() {
    TextView descView = createDescriptionView();
    descView.setSingleLine( true );
    LayoutParams descParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    descParams.addRule( RelativeLayout.RIGHT_OF, R.string.DATA_CENTER );
    // Like the title and tag row, the description is kept between the view with id
    // R.string.DATA_CENTER on the left and the view with id R.string.DEBUG_HOLIDAY on the right.
    descParams.addRule( RelativeLayout.LEFT_OF, R.string.DEBUG_HOLIDAY );
    descParams.addRule( RelativeLayout.BELOW, R.string.DEBUG );
    descParams.topMargin = DisplayUtil.dpToPx( getContext(), 4 );
    addView( descView, descParams );
  }

  private void addIcon() {
    ImageView iconView = createIconView( 15 );
    LayoutParams iconParams = new LayoutParams(
        DisplayUtil.dpToPx( getContext(), 64 ),
        DisplayUtil.dpToPx( getContext(), 64 ) );
    // The 64dp icon is centered in the 88dp card, which leaves 12dp above and below it.
    iconParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
    iconParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
    iconParams.leftMargin = DisplayUtil.dpToPx( getContext(), 11 );
    iconParams.rightMargin = DisplayUtil.dpToPx( getContext(), 10 );
    addView( iconView, iconParams );
  }

  private void addLogo() {
    ImageView logoView = createLogoView( 15 );
    // Added with no explicit params, so it keeps whatever layout params createLogoView attached,
    // or defaults if there are none.
    addView( logoView );
  }

  private void addActionButton() {
    ActionButton.Config params = createButtonConfig( adInfo.getButtonText(),
        DisplayUtil.dpToPx( getContext(), 82 ) );
    params.setTextSize( 14 );
    ActionButton openAppButton = createActionButton( params );
    LayoutParams openAppButtonParams = new LayoutParams( params.getWidth(),
        params.getHeight() );
    // Pinned to the right edge and centered vertically, with 10dp to the card edge and 7dp to the
    // text column.
    openAppButtonParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
    openAppButtonParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
    openAppButtonParams.rightMargin = DisplayUtil.dpToPx( getContext(), 10 );
    openAppButtonParams.leftMargin = DisplayUtil.dpToPx( getContext(), 7 );
    addView( openAppButton, openAppButtonParams );
  }

  private void addTagRow() {
    List<FullScreenTag> tags = adInfo.getFullScreenTags();
    // With no tags at all, no row is added, so nothing takes space under the description.
    if ( tags == null || tags.size() <= 0 ) {
      return;
    }
    LinearLayout linearLayout = new LinearLayout( getContext() );
    LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
    params.addRule( BELOW, R.string.MAIN_CLASS );
    params.addRule( RelativeLayout.RIGHT_OF, R.string.DATA_CENTER );
    params.addRule( RelativeLayout.LEFT_OF , R.string.DEBUG_HOLIDAY );
    params.topMargin = DisplayUtil.dpToPx( getContext(), 8 );
    linearLayout.setOrientation( LinearLayout.HORIZONTAL );
    // One LayoutParams instance is shared by every tag view, so changing it affects all the tags.
    LinearLayout.LayoutParams tagParams =
        new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
    tagParams.rightMargin = DisplayUtil.dpToPx( getContext(), 4 );
    for( final FullScreenTag tag : tags ){
      final TextView tagView = createTagView();
      // A tag with an icon URL starts out with no text. Its text is set only in the loader
      // callback, on success or failure, so it stays empty until the load finishes.
      if( !TextUtils.isEmpty( tag.iconUrl ) ){
        ImageLoader.getInstance().load( tag.iconUrl, new ImageCallback(){
          @Override
          public void onLoaded( String url,
              ImageView imageView,
              ImageResult result ){
            if( result != null && result.getFile() != null ){
              // The leading space is drawn as the tag icon.
              SpannableString spannableString =
                  new SpannableString( " " + tag.text );
              // The span covers only the single leading space at index 0, replacing it with the
              // icon. The tag text follows unchanged.
              spannableString.setSpan( new IconSpan( getContext(), result.getFile() ),
                  0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
              tagView.setText( spannableString );
            } else{
              tagView.setText( tag.text );
            }
          }
          @Override
          public void onFailed( String url,
              int count,
              Exception exception ){
            tagView.setText( tag.text );
          }
        } );
      } else{
        tagView.setText( tag.text );
      }
      linearLayout.addView( tagView, tagParams );
    }
    // Zero is the UNSPECIFIED measure spec, so the row is measured at its natural width before it
    // is added.
    linearLayout.measure( 0, 0 );
    addView( linearLayout, params );
  }

  private void addTitle() {
    TextView titleView = createTitleView();
    titleView.setSingleLine( true );
    LayoutParams titleParams = new LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT );
    titleParams.addRule( RelativeLayout.RIGHT_OF, R.string.DATA_CENTER );
    titleParams.addRule( RelativeLayout.LEFT_OF, R.string.DEBUG_HOLIDAY );
    // The title lines up with the top of the view with id R.string.DATA_CENTER. The description
    // and tag rows then stack below it through their BELOW rules.
    titleParams.addRule( RelativeLayout.ALIGN_TOP, R.string.DATA_CENTER );
    addView( titleView, titleParams );
  }

  @Override
  protected LayoutParams createLayoutParams( boolean isWide ) {
    if ( isWide ) {
      // The wide card is a fixed 359 × 88dp, and the compact card fills the parent width at the
      // same height.
      return new LayoutParams( DisplayUtil.dpToPx( getContext(), 359 ), DisplayUtil.dpToPx(
          getContext(), 88 ) );
    } else {
      return new LayoutParams( LayoutParams.MATCH_PARENT,
          DisplayUtil.dpToPx( getContext(), 88 ) );
    }
  }

  @Override
  protected int getLayoutType() {
    return 2;
  }

  @Override
  protected void setupViews() {
    int dp15pt = DisplayUtil.dpToPx( getContext(), 15 );
    // White rounded background with a 15dp corner radius.
    setBackgroundDrawable( DrawableUtil.createRoundRectDrawable( dp15pt, Color.WHITE, 255 ) );
    // RelativeLayout places children by their rules, not by the order they are added. This order
    // only decides drawing, with later views drawn on top.
    addIcon();
    addTitle();
    addDescriptionRow();
    addLogo();
    addTagRow();
    addActionButton();
    setOnClickListener( this );
  }

  /**
   * Image span that draws a downloaded tag icon from a file, aligned to the text baseline.
   */
  private static class IconSpan extends DynamicDrawableSpan
  {
    private final File iconFile;
    private final Context context;

    private IconSpan( Context context, File iconFile ) {
      super( DynamicDrawableSpan.ALIGN_BASELINE );
      this.context = context;
      this.iconFile = iconFile;
    }

    @Override
    public Drawable getDrawable() {
      // Decodes the whole file on each call, with no size limit.
      Bitmap icon = BitmapFactory.decodeFile( iconFile.getAbsolutePath() );
      if ( icon == null ) {
        // A file that is no image gives an empty, zero-sized icon, so the tag shows its text alone.
        return new GradientDrawable();
      }
      // Trims a 2dp strip off the left and bottom edges, then shows it at 10dp.
      Drawable drawable =
          new BitmapDrawable( Bitmap.createBitmap( icon,
              DisplayUtil.dpToPx( context, 2 ), 0,
              icon.getWidth() - DisplayUtil.dpToPx( context, 2 ),
              icon.getHeight() - DisplayUtil.dpToPx( context, 2 ) ) );
      // The cropped bitmap is forced into a 10dp square whatever its shape. For example, if 2dp is
      // 6px and 10dp is 30px, a 48 × 48 icon is cropped to 42 × 42 and drawn at 30 × 30. The crop
      // needs an image wider and taller than 2dp in pixels.
      drawable.setBounds( 0, 0, DisplayUtil.dpToPx( context, 10 ),
          DisplayUtil.dpToPx( context, 10 ) );
      return drawable;
    }

  }

}
