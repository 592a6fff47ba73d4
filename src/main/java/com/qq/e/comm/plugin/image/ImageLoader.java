/*
 * Runs each load on a pool of two worker threads. The worker names the cache file by the SHA-256
 * of the URL and fetches into it only while that file is missing, at most TRIES times, then posts
 * the outcome to the main looper. The callback gets onLoaded whenever the file exists by then,
 * whatever its bytes, and otherwise onFailed with the try count and the last exception.
 * getInstance hands every caller the same loader, so one pool and one cache folder serve them all.
 */
package com.qq.e.comm.plugin.image;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the main thread into files of a cache folder in the system's temp folder,
 * one file a URL. A URL already cached is served from its file. A failed fetch is tried once more.
 */
public class ImageLoader
{
  private static final int TRIES = 2;
  private static final int TIMEOUT_MS = 10000;
  private static ImageLoader instance;

  private final File cacheDir = new File( System.getProperty( "java.io.tmpdir" ), "image_cache" );
  private final ExecutorService executor = Executors.newFixedThreadPool( 2 );

  public static synchronized ImageLoader getInstance() {
    if ( instance == null ) {
      instance = new ImageLoader();
    }
    return instance;
  }

  public void load( String url, ImageCallback callback ) {
    load( url, null, callback );
  }

  public void load( final String url, final ImageView imageView, final ImageCallback callback ) {
    // Made on the calling thread, but it targets the main looper whichever thread calls load.
    final Handler mainHandler = new Handler( Looper.getMainLooper() );
    executor.execute( new Runnable() {

      @Override
      public void run() {
        final File file = new File( cacheDir, fileName( url ) );
        Exception error = null;
        int count = 0;
        // A cached file skips the loop, so count stays 0. A URL answered with a 404 makes two
        // tries and keeps the second exception.
        while ( !file.exists() && count < TRIES ) {
          count++;
          try {
            fetch( url, file );
          } catch ( Exception e ) {
            error = e;
          }
        }
        final Exception exception = error;
        final int tries = count;
        mainHandler.post( new Runnable() {

          @Override
          public void run() {
            if ( file.exists() ) {
              callback.onLoaded( url, imageView, new ImageResult( file ) );
            } else {
              callback.onFailed( url, tries, exception );
            }
          }
        } );
      }
    } );
  }

  private void fetch( String url, File file ) throws IOException {
    cacheDir.mkdirs();
    // The body lands in a uniquely named .part file and is moved into place only once fully read,
    // so a broken download never shows up under the cache name. The finally removes a leftover
    // part; after a move there is nothing left to delete.
    File part = File.createTempFile( file.getName(), ".part", cacheDir );
    try {
      URLConnection connection = new URL( url ).openConnection();
      connection.setConnectTimeout( TIMEOUT_MS );
      connection.setReadTimeout( TIMEOUT_MS );
      try ( InputStream in = connection.getInputStream() ) {
        Files.copy( in, part.toPath(), StandardCopyOption.REPLACE_EXISTING );
      }
      Files.move( part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
    } finally {
      part.delete();
    }
  }

  private static String fileName( String url ) {
    try {
      byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest(
          url.getBytes( StandardCharsets.UTF_8 ) );
      // %064x keeps leading zero digits, so every name has 64 hex digits.
      return String.format( "%064x", new BigInteger( 1, digest ) );
    } catch ( NoSuchAlgorithmException e ) {
      throw new IllegalStateException( e );
    }
  }
}
