/*
 * Adapts http and https Uris for a model loader that works on GlideUrl. Each accepted Uri is
 * turned into its string form, wrapped in a GlideUrl and handed to that loader, and the loader's
 * LoadData is returned as is. The factory asks the MultiModelLoaderFactory for the
 * GlideUrl-to-InputStream loader when it builds one.
 */
package loader;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Loads {@link InputStream}s for http and https Uris. */
public class HttpUriLoader implements ModelLoader<Uri, InputStream> {

  /** Schemes handled by this loader. */
  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  /**
   * Does the actual loading; this class only converts the model type before delegating to it.
   */
  private final ModelLoader<GlideUrl, InputStream> uriLoader;

  public HttpUriLoader(ModelLoader<GlideUrl, InputStream> uriLoader) {
    this.uriLoader = uriLoader;
  }

  @Override
  public boolean handles(Uri model) {
    return canHandleUri(model);
  }

  @Override
  public LoadData<InputStream> buildLoadData(
      Uri model, int width, int height, load.Options options) {
    return buildLoadDataForUri(model, width, height, options);
  }

  public LoadData<InputStream> buildLoadDataForUri(
      Uri model, int width, int height, load.Options options) {
    // A new GlideUrl is built from the Uri's string on every call, so the key and the fetch come
    // entirely from the wrapped loader.
    GlideUrl url = new GlideUrl(model.toString());
    return uriLoader.buildLoadData(url, width, height, options);
  }

  public boolean canHandleUri(Uri uri) {
    // The comparison is exact, so only the lowercase schemes http and https match; a Uri with no
    // scheme gives null and is rejected.
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /** Factory for loading {@link InputStream}s from Urls. */
  public static class HttpUrlLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    public ModelLoader<Uri, InputStream> build(
        MultiModelLoaderFactory multiFactory) {
      // The GlideUrl loader is looked up each time build runs, keyed by GlideUrl and InputStream.
      return new HttpUriLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }
  }
}
