/*
 * Builds one ad whose icon, logo and first tag icon all point at a blank 48 by 48 PNG written to a
 * temp file. It shows three cards of that ad in one parent and waits for the image loads to end.
 * It then prints the visible texts of each card and fires one click on the wide card's button and
 * one on the tagged card.
 */
package com.qq.e.comm.plugin.appcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.model.AppInfo;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.model.FullScreenTag;
import com.qy.msjgf.vivo.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example the README runs: the caller's part. Shows the wide and the compact installed card
 * and a tagged card in an Activity, taps one, and prints what each card shows and the click
 * report.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class CardExample
{
  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
    RelativeLayout parent = new RelativeLayout( activity );
    activity.setContentView( parent );
    File png = File.createTempFile( "icon", ".png" );
    png.deleteOnExit();
    BufferedImage image = new BufferedImage( 48, 48, BufferedImage.TYPE_INT_RGB );
    ImageIO.write( image, "png", png );
    // A file: URI works here because ImageLoader reads through URLConnection, so no server is
    // needed.
    String url = png.toURI().toString();
    BaseAdInfo ad = new BaseAdInfo( "天气预报", "未来七天的天气", url, url, "打开",
        new AppInfo( "天气", "2.1.0", "晴天工作室" ),
        Arrays.asList( new FullScreenTag( "免费", url ), new FullScreenTag( "热门", null ) ) );
    List<BaseCardView> cards = Arrays.asList(
        new AppInstalledCard( activity, parent, ad, 1, true ),
        new AppInstalledCard( activity, parent, ad, 2, false ),
        new TaggedAdCard( activity, parent, ad, 3, false ) );
    // Every card gets the same listener and goes into the same parent, each at the parent's
    // bottom.
    for ( BaseCardView card : cards ) {
      card.setClickListener( ( info, layoutType, viewNum, onActionView, x, y ) ->
          System.out.println( "click report: " + info.getTitle() + ", layout type " + layoutType
              + ", view " + viewNum + ", on the action view: " + onActionView ) );
      card.show();
    }
    // The icons load off the main thread; their callbacks run when the main looper idles.
    for ( int i = 0; i < 100 && !texts( cards.get( 2 ) ).contains( " 免费" ); i++ ) {
      // This runs at most 100 rounds of 20 ms, about two seconds. It stops early once the tagged
      // card shows " 免费"; the leading space marks that the tag's icon is in place, as
      // TaggedAdCardTest expects of " 图标".
      Thread.sleep( 20 );
      shadowOf( Looper.getMainLooper() ).idle();
    }
    for ( BaseCardView card : cards ) {
      System.out.println( card.getClass().getSimpleName() + " " + card.viewNum + ": "
          + texts( card ) );
    }
    cards.get( 0 ).findViewById( R.string.DEBUG_HOLIDAY ).performClick();
    cards.get( 2 ).performClick();
  }

  /**
   * Collects the texts of visible TextViews depth first. A view that is not VISIBLE hides its
   * whole subtree, so a tag hidden for its width prints nothing, while the ActionButton, being a
   * TextView, prints its label.
   */
  private static List<String> texts( View view ) {
    List<String> texts = new ArrayList<>();
    if ( view.getVisibility() != View.VISIBLE ) {
      return texts;
    }
    if ( view instanceof TextView ) {
      texts.add( ( (TextView) view ).getText().toString() );
    } else if ( view instanceof ViewGroup ) {
      for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ ) {
        texts.addAll( texts( ( (ViewGroup) view ).getChildAt( i ) ) );
      }
    }
    return texts;
  }
}
