/*
 * Robolectric tests of TaggedAdCard and ImageLoader against a local HTTP server started before
 * each test. The server returns a blank 48 by 48 PNG for paths ending in /icon.png, three bytes
 * that are no image for /bad.png, and a 404 for the rest, counting requests per path. The tests
 * check the card's layout, how each kind of tag renders, the retry after a failed fetch, and that
 * a cached URL is fetched only once.
 */
package com.qq.e.comm.plugin.appcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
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
import com.qy.msjgf.vivo.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class TaggedAdCardTest
{
  private Activity activity;
  private RelativeLayout parent;
  private HttpServer server;
  private String path;
  private String base;
  /**
   * A concurrent map, because server threads count requests while the test thread reads the
   * counts.
   */
  private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity( Activity.class ).setup().get();
    parent = new RelativeLayout( activity );
    activity.setContentView( parent );
    BufferedImage image = new BufferedImage( 48, 48, BufferedImage.TYPE_INT_RGB );
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write( image, "png", png );
    // Port 0 lets the system pick a free port, which getAddress reads back when base is built.
    server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/", exchange -> {
      String requested = exchange.getRequestURI().getPath();
      requests.computeIfAbsent( requested, p -> new AtomicInteger() ).incrementAndGet();
      boolean found = requested.endsWith( "/icon.png" );
      // bad.png is served, but is no image.
      boolean bad = requested.endsWith( "/bad.png" );
      // The second argument is the body length: the PNG's size, 3 for bad.png, or -1 for the 404,
      // which sends no body.
      exchange.sendResponseHeaders( found || bad ? 200 : 404, found ? png.size() : bad ? 3 : -1 );
      try ( OutputStream out = exchange.getResponseBody() ) {
        if ( found ) {
          png.writeTo( out );
        } else if ( bad ) {
          out.write( "bad".getBytes() );
        }
      }
    } );
    server.start();
    // A new folder each run, so that no earlier run's cache answers.
    path = "/" + UUID.randomUUID() + "/";
    base = "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @After
  public void tearDown() {
    server.stop( 0 );
  }

  /**
   * The ad has no app info and null icon and logo URLs, so the only image loads come from the
   * tags; no click listener is set.
   */
  private TaggedAdCard show( List<FullScreenTag> tags ) {
    BaseAdInfo ad = new BaseAdInfo( "标题", "描述", null, null, "下载", null, tags );
    TaggedAdCard card = new TaggedAdCard( activity, parent, ad, 1, false );
    card.show();
    shadowOf( Looper.getMainLooper() ).idle();
    return card;
  }

  /**
   * Polls for up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
   * the loader's posted callbacks run; it fails if the condition never holds.
   */
  private static void await( BooleanSupplier done ) throws InterruptedException {
    for ( int i = 0; i < 1000 && !done.getAsBoolean(); i++ ) {
      Thread.sleep( 10 );
      shadowOf( Looper.getMainLooper() ).idle();
    }
    assertTrue( done.getAsBoolean() );
  }

  /**
   * The tag row is the card's first direct LinearLayout child. Null means there is no row, which
   * the test expects for null tags and for empty tags.
   */
  private static LinearLayout tagRow( View card ) {
    RelativeLayout layout = (RelativeLayout) card;
    for ( int i = 0; i < layout.getChildCount(); i++ ) {
      if ( layout.getChildAt( i ) instanceof LinearLayout ) {
        return (LinearLayout) layout.getChildAt( i );
      }
    }
    return null;
  }

  @Test
  public void titleSitsLeftOfTheButtonAndTagsBelowTheDescription() {
    TaggedAdCard card = show( Arrays.asList( new FullScreenTag( "热门", null ) ) );
    View title = card.findViewById( R.string.DEBUG );
    View button = card.findViewById( R.string.DEBUG_HOLIDAY );
    View icon = card.findViewById( R.string.DATA_CENTER );
    assertEquals( DisplayUtil.dpToPx( activity, 88 ), card.getHeight() );
    assertEquals( DisplayUtil.dpToPx( activity, 64 ), icon.getWidth() );
    assertTrue( title.getLeft() >= icon.getRight() );
    assertTrue( title.getRight() <= button.getLeft() );
    assertTrue( tagRow( card ).getTop() >= card.findViewById( R.string.MAIN_CLASS ).getBottom() );
    assertEquals( null, tagRow( show( null ) ) );
    assertEquals( null, tagRow( show( Collections.<FullScreenTag>emptyList() ) ) );
  }

  @Test
  public void tagsShowTheirIconsOrTextAndTooWideOnesAreHidden() throws Exception {
    // One tag for each case: an icon that loads, a 404, no icon URL, text too long to fit, and a
    // served file that is no image.
    TaggedAdCard card = show( Arrays.asList(
        new FullScreenTag( "图标", base + "icon.png" ),
        new FullScreenTag( "失败", base + "missing.png" ),
        new FullScreenTag( "文本", null ),
        new FullScreenTag( "这是一个非常非常非常非常非常非常非常非常长的标签", null ),
        new FullScreenTag( "损坏", base + "bad.png" ) ) );
    LinearLayout row = tagRow( card );
    TextView withIcon = (TextView) row.getChildAt( 0 );
    TextView failed = (TextView) row.getChildAt( 1 );
    TextView badIcon = (TextView) row.getChildAt( 4 );
    // The wait ends once all three tags that name an icon URL have text.
    await( () -> withIcon.length() > 0 && failed.length() > 0 && badIcon.length() > 0 );
    shadowOf( Looper.getMainLooper() ).idle();
    assertEquals( " 图标", withIcon.getText().toString() );
    // The loaded icon sits as one drawable span over the single leading space, before the text.
    assertEquals( 1, ( (Spanned) withIcon.getText() ).getSpans( 0, 1,
        DynamicDrawableSpan.class ).length );
    assertEquals( "失败", failed.getText().toString() );
    assertFalse( failed.getText() instanceof Spanned );
    // The 404 makes both of ImageLoader's tries fail, so missing.png was requested exactly twice.
    assertEquals( 2, requests.get( path + "missing.png" ).get() );
    assertEquals( "文本", ( (TextView) row.getChildAt( 2 ) ).getText().toString() );
    assertEquals( View.VISIBLE, withIcon.getVisibility() );
    // The over-long tag stays in the row but is GONE, while the tags that fit stay VISIBLE.
    assertEquals( View.GONE, row.getChildAt( 3 ).getVisibility() );
    // A file that is no image draws no icon, and the tag shows its text.
    badIcon.measure( 0, 0 );
    // The measured content width equals the plain text's width rounded up, so neither a span nor a
    // drawable adds room.
    assertEquals( (int) Math.ceil( badIcon.getPaint().measureText( "损坏" ) ),
        badIcon.getMeasuredWidth() - badIcon.getTotalPaddingLeft() - badIcon.getTotalPaddingRight() );
  }

  @Test
  public void aCachedUrlIsNotFetchedAgain() throws Exception {
    String url = base + "icon.png";
    List<File> files = new ArrayList<>();
    // Records the cache file of each successful load; these callbacks run on the main thread
    // during await's idles.
    ImageCallback callback = new ImageCallback() {

      @Override
      public void onLoaded( String url, ImageView imageView, ImageResult result ) {
        files.add( result.getFile() );
      }

      @Override
      public void onFailed( String url, int count, Exception exception ) {
      }
    };
    ImageLoader.getInstance().load( url, callback );
    await( () -> files.size() == 1 );
    ImageLoader.getInstance().load( url, callback );
    await( () -> files.size() == 2 );
    // Only one path was requested, and only once: the second load found the file already cached
    // and never reached the server, and both loads got the same file.
    assertEquals( 1, requests.size() );
    assertEquals( 1, requests.values().iterator().next().get() );
    assertEquals( files.get( 0 ), files.get( 1 ) );
  }
}
