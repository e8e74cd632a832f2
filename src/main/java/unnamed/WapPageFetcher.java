package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The page check of packet 3008: on a thread of its own it fetches the page address (222), then
 * each of the other addresses (221), over HTTP as the phone (MicroEmulator) offers it, trying
 * each up to the given number of times (223, at least once). The result goes back to the title
 * screen's onDialogResult: 1 when a page answered HTTP 200, 0 when none did. A cancelled fetcher
 * reports nothing.
 */
public final class WapPageFetcher implements Runnable {
  private String message;
  private String[] urls;
  private String url;
  private int retries;
  private GameMainScreen owner;
  private volatile boolean cancelled = false;
  private volatile HttpConnection connection = null;

  public WapPageFetcher(String message, String[] urls, String url, int retries, GameMainScreen owner) {
    this.message = message;
    this.urls = urls;
    this.url = url;
    this.retries = retries;
    this.owner = owner;
  }

  public final void start() {
    new Thread(this).start();
  }

  public final void run() {
    int result = 0;
    if (fetch(this.url)) {
      result = 1;
    } else if (this.urls != null) {
      for (int i = 0; i < this.urls.length && result == 0; i++) {
        if (fetch(this.urls[i])) {
          result = 1;
        }
      }
    }
    if (!this.cancelled) {
      this.owner.onDialogResult(result, this);
    }
  }

  private boolean fetch(String address) {
    if (address == null || address.trim().length() == 0) {
      return false;
    }
    int tries = this.retries > 0 ? this.retries : 1;
    for (int i = 0; i < tries && !this.cancelled; i++) {
      InputStream in = null;
      try {
        this.connection = (HttpConnection) Connector.open(address.trim());
        this.connection.setRequestMethod(HttpConnection.GET);
        if (this.connection.getResponseCode() == HttpConnection.HTTP_OK) {
          in = this.connection.openInputStream();
          byte[] chunk = new byte[512];
          while (!this.cancelled && in.read(chunk) != -1) {
          }
          return true;
        }
      } catch (Exception e) {
        // a failed try counts like a page that did not answer
      } finally {
        closeQuietly(in);
      }
    }
    return false;
  }

  private void closeQuietly(InputStream in) {
    try {
      if (in != null) {
        in.close();
      }
    } catch (Exception e) {
    }
    try {
      if (this.connection != null) {
        this.connection.close();
      }
    } catch (Exception e) {
    }
    this.connection = null;
  }

  /**
   * Stops the fetch; nothing is reported after this.
   */
  public final void cancel() {
    this.cancelled = true;
    closeQuietly(null);
  }
}
