package loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Loads paths and Uri Strings using a wrapped {@link ModelLoader} for {@link Uri}s.
 *
 * @param <Data> The type of data returned by the wrapped ModelLoader.
 */
public class StringUriLoader<Data> implements ModelLoader<String, Data> {
  private final ModelLoader<Uri, Data> uriLoader;

  public StringUriLoader(ModelLoader<Uri, Data> uriLoader) {
    this.uriLoader = uriLoader;
  }

  /**
   * Returns null for null or empty input, which makes buildLoadDataForString yield no load.
   */
  private static Uri parseUri(String model) {
    // Strings starting with a slash, and strings without a scheme, are treated as file paths.
    Uri uri = null;
    if (TextUtils.isEmpty(model)) {
      return null;
    }
      // charAt(0) cannot fail here because the empty case has already returned.
      if (model.charAt(0) == '/') {
          uri = toFileUri(model);
      } else {
          uri = Uri.parse(model);
          if (uri.getScheme() == null) {
              uri = toFileUri(model);
          }
      }

    return uri;
  }

  private static Uri toFileUri(String model) {
    return Uri.fromFile(new File(model));
  }

  @Override
  public boolean handles(String model) {
    return canHandleString(model);
  }

  @Override
  public LoadData<Data> buildLoadData(
      String model, int width, int height, load.Options options) {
    return buildLoadDataForString(model, width, height, options);
  }

  /**
   * Returns null when the string is empty or the wrapped loader does not handle the resulting Uri.
   * The wrapped loader is never asked to build data for a Uri it rejects.
   */
  public LoadData<Data> buildLoadDataForString(
      String model, int width, int height, load.Options options) {
    Uri uri = parseUri(model);
    if (uri == null || !uriLoader.handles(uri)) {
      return null;
    }
    return uriLoader.buildLoadData(uri, width, height, options);
  }

  public boolean canHandleString(String url) {
    return true;
  }

  /** Loads {@link InputStream}s using {@link android.net.Uri}s or Strings that can be parsed. */
  public static class InputStreamStringFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public ModelLoader<String, InputStream> build(
        MultiModelLoaderFactory multiFactory) {
      return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
    }
  }

  /**
   * Loads {@link ParcelFileDescriptor}s using {@link android.net.Uri}s or Strings that can be
   * parsed.
   */
  public static class ParcelFileDescriptorStringFactory
      implements ModelLoaderFactory<String, ParcelFileDescriptor> {

    @Override
    public ModelLoader<String, ParcelFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      return new StringUriLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  /**
   * Loads {@link AssetFileDescriptor}s using {@link android.net.Uri}s or Strings that can be
   * parsed.
   */
  public static final class AssetFileDescriptorStringFactory
      implements ModelLoaderFactory<String, AssetFileDescriptor> {

    @Override
    public ModelLoader<String, AssetFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      return new StringUriLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }
  }
}
