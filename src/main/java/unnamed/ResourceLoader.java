/*
 * Loads images and raw bytes. It first looks a bare file name up in the SceneStore bundle, and
 * otherwise falls back to the application resources with a leading slash added. createImage and
 * readResource share this two-step lookup. getCachedImage and loadAndCacheImage both consult
 * Surface.getCache() keyed by the full path, but only loadAndCacheImage stores new images there.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
  public static ResourceLoader instance = new ResourceLoader();
  
  // Looks the bare file name up in the bundled resource store.
  private static byte[] readResourceBytes(final String resourcePath) {
    // With bundleDisabled set, every lookup goes straight to the path fallback.
    if (GameConfig.bundleDisabled) {
      return null;
    } else {
      // Finds the last '/' by repeated indexOf. For example, "img/ui/a.png" leaves idx2 at 6,
      // giving the name "a.png".
      int idx = -1;
      int idx2 = -1;

      do {
        idx = resourcePath.indexOf("/", idx + 1);
        if (idx != -1) {
          idx2 = idx;
        }
      } while (idx != -1);

      String name = null;
      if (idx2 != -1) {
        name = resourcePath.substring(idx2 + 1);
      } else {
        name = resourcePath;
      }

      return SceneStore.hasResource(name) ? SceneStore.getResource(name) : null;
    }
  }

  public static final Image loadImage(String resourcePath) {
    byte[] data = readResourceBytes(resourcePath);
    // Bundled bytes that fail to decode give null without trying the path fallback.
    if (data != null) {
      try {
        return Image.createImage(data, 0, data.length);
      } catch (Exception e) {
        return null;
      }
    } else if (resourcePath != null && !resourcePath.trim().equals("")) {
      // A relative path is made absolute so the resource is looked up from the root, not from this
      // class's package.
      if (!resourcePath.substring(0, 1).equals("/")) {
        resourcePath = "/" + resourcePath;
      }

      Image img = null;
      try {
        img = Image.createImage(resourcePath);
      } catch (Exception e) {
        System.err.println("Image File[" + resourcePath + "] not found");
      }

      return img;
    } else {
      return null;
    }
  }

  public static final Image getCachedImage(String resourcePath) {
    Image cachedImg = (Image) GameContext.getCache().get(resourcePath);
    return cachedImg != null ? cachedImg : loadImage(resourcePath);
  }

  public static final Image loadAndCacheImage(String resourcePath) {
    Image img = (Image) GameContext.getCache().get(resourcePath);
    if (img == null) {
      img = loadImage(resourcePath);
      if (img != null) {
        GameContext.getCache().put(resourcePath, img);
      }
    }
    return img;
  }

  public static final byte[] readAllBytes(DataInputStream dis) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Reads in 1024-byte chunks and adds 3 to the global progress counter per chunk. An empty
      // stream or any read error gives null rather than an empty array.
      byte[] chunk = new byte[1024];
      byte[] allBytes = null;
      int bytesRead = -1;

      while ((bytesRead = dis.read(chunk, 0, chunk.length)) != -1) {
        GameConfig.loadProgress += 3;
        baos.write(chunk, 0, bytesRead);
      }
      dis.close();

      if (baos.size() > 0) {
        allBytes = baos.toByteArray();
      }

      return allBytes;
    } catch (Exception e) {
      return null;
    }
  }

  public static final byte[] loadBytes(String resourcePath) {
    byte[] data = readResourceBytes(resourcePath);
    if (data != null) {
      return data;
    } else if (resourcePath != null && !resourcePath.trim().equals("")) {
      if (!resourcePath.substring(0, 1).equals("/")) {
        resourcePath = "/" + resourcePath;
      }

      // A missing resource gives a null stream, and the read error it causes inside readAllBytes
      // is caught there and returns null.
      DataInputStream dis = new DataInputStream(instance.getClass().getResourceAsStream(resourcePath));
      return readAllBytes(dis);
    } else {
      return null;
    }
  }
}
