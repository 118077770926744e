package loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.InputStream;

/**
 * Loads resource id Integers into Android resource Uris and then uses a wrapped {@link
 * ModelLoader} to
 * load those Uris resources.
 *
 * @param <Data> The type of data returned by the wrapped ModelLoader.
 */
public class ResourceUriLoader<Data> implements ModelLoader<Integer, Data> {
  private static final String TAG = "ResourceLoader";

  private final Resources resources;
  /**
   * Does the actual load once the id has been converted to a Uri.
   */
  private final ModelLoader<Uri, Data> uriLoader;

  public ResourceUriLoader(Resources resources, ModelLoader<Uri, Data> uriLoader) {
    this.resources = resources;
    this.uriLoader = uriLoader;
  }

  private Uri getResourceUri(Integer model) {
    Uri uri = null;
      try {
          StringBuilder append = new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(resources.getResourcePackageName(model)).append('/').append(resources
                  .getResourceTypeName(model)).append('/').append(resources.getResourceEntryName(model));
          uri = Uri.parse(append.toString());
    } catch (Resources.NotFoundException e) {
      // Logs only when the tag is loggable at WARN, so the message is not built otherwise.
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Received invalid resource id: " + model, e);
      }
    }

    return uri;
  }

  @Override
  public boolean handles(Integer model) {
    return canHandleId(model);
  }

  @Override
  public LoadData<Data> buildLoadData(
      Integer model, int width, int height, load.Options options) {
    return buildLoadDataForId(model, width, height, options);
  }

  public LoadData<Data> buildLoadDataForId(
      Integer model, int width, int height, load.Options options) {
    Uri uri = getResourceUri(model);
    // A null Uri returns null LoadData without calling the wrapped loader. Otherwise the wrapped
    // loader's LoadData is returned unchanged.
    return uri == null ? null : uriLoader.buildLoadData(uri, width, height, options);
  }

  public boolean canHandleId(Integer id) {
    // Accepts every id. An id that cannot be resolved only shows up in buildLoadDataForId, which
    // then returns null.
    return true;
  }

  /** Loads {@link InputStream}s from Integer resource id using Uris. */
  public static class InputStreamResourceFactory implements ModelLoaderFactory<Integer, InputStream> {
    private final Resources resources;

    public InputStreamResourceFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, InputStream> build(
        MultiModelLoaderFactory multiFactory) {
      // The Uri loader is fetched from multiFactory on each build, keyed by Uri and InputStream.
      return new ResourceUriLoader<>(resources, multiFactory.build(Uri.class, InputStream.class));
    }
  }

  /** Loads {@link ParcelFileDescriptor}s from raw resource ids using Uris. */
  public static class ParcelFileDescriptorResourceFactory
      implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {
    private final Resources resources;

    public ParcelFileDescriptorResourceFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, ParcelFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      // The Uri loader is fetched from multiFactory on each build, keyed by Uri and
      // ParcelFileDescriptor.
      return new ResourceUriLoader<>(
          resources, multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  /** Loads {@link AssetFileDescriptor}s from raw resource ids using Uris. */
  public static final class AssetFileDescriptorResourceFactory
      implements ModelLoaderFactory<Integer, AssetFileDescriptor> {
    private final Resources resources;

    public AssetFileDescriptorResourceFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, AssetFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      // The Uri loader is fetched from multiFactory on each build, keyed by Uri and
      // AssetFileDescriptor.
      return new ResourceUriLoader<>(resources, multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }
  }

  /** Converts resource ids into their resource Uris. */
  public static class ResourceIdLoaderFactory implements ModelLoaderFactory<Integer, Uri> {
    private final Resources resources;

    public ResourceIdLoaderFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ModelLoader<Integer, Uri> build(
        MultiModelLoaderFactory multiFactory) {
      // The raw cast lets the Object-to-Object ObjectLoader serve as a Uri-to-Uri loader, so
      // buildLoadData hands back the built Uri itself as the data.
      return new ResourceUriLoader<>(resources, (ModelLoader) ObjectLoader.getInstance());
    }
  }
}
