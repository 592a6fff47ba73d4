package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qq.e.comm.plugin.util.DrawableUtil;

/**
 * A card's action button: the config's text, centred in white on a solid blue pill that the
 * config's height rounds. It is not clickable until a click listener is set, so until then a tap
 * on it reaches the card behind it.
 */
public class ActionButton extends TextView
{
  private static final int BACKGROUND_COLOR = Color.parseColor( "#3185FC" );

  private TouchListener touchListener;

  public ActionButton( Context context, Config config ) {
    super( context );
    setText( config.getText() );
    setGravity( Gravity.CENTER );
    setSingleLine( true );
    setTextColor( Color.WHITE );
    setTextSize( TypedValue.COMPLEX_UNIT_SP, config.getTextSize() );
    setBackgroundDrawable( DrawableUtil.createRoundRectDrawable( config.getHeight() / 2,
        BACKGROUND_COLOR, 255 ) );
  }

  public void setTouchListener( TouchListener touchListener ) {
    this.touchListener = touchListener;
  }

  @Override
  public boolean onTouchEvent( MotionEvent event ) {
    if ( touchListener != null ) {
      touchListener.onTouch( event );
    }
    return super.onTouchEvent( event );
  }

  /**
   * Hears every touch event the button receives.
   */
  public interface TouchListener
  {
    void onTouch( MotionEvent e );
  }

  /**
   * The button's text, its width and height in pixels (or a LayoutParams constant) and its text
   * size in sp.
   */
  public static class Config
  {
    private final String text;
    private final int width;
    private int height;
    private int textSize = 14;

    public Config( String text, int width, int height ) {
      this.text = text;
      this.width = width;
      this.height = height;
    }

    public String getText() {
      return text;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    public void setHeight( int height ) {
      this.height = height;
    }

    public int getTextSize() {
      return textSize;
    }

    public void setTextSize( int textSize ) {
      this.textSize = textSize;
    }
  }
}
