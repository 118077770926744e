/*
 * Model loader that accepts Android Uris with the file, android.resource or content scheme and
 * turns each one into LoadData keyed by the Uri itself. The data fetcher comes from a
 * FetcherFactory. Each of the three nested factories serves as both the ModelLoaderFactory and
 * that FetcherFactory: it passes itself to a new ContentUriLoader, so its own ContentResolver is
 * used to fetch an InputStream, a ParcelFileDescriptor or an AssetFileDescriptor. The loader's
 * data type is therefore fixed by whichever factory built it.
 */
package loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A {@link ModelLoader} for {@link Uri}s with the file, android.resource or content schemes. */
public class ContentUriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * A fixed set that canHandleUri checks against; the unmodifiable wrapper stops it being changed
   * at runtime.
   */
  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList(ContentResolver.SCHEME_FILE,
              ContentResolver.SCHEME_ANDROID_RESOURCE,
              ContentResolver.SCHEME_CONTENT)));

  /**
   * Supplies the DataFetcher for each Uri and so sets the data type this loader yields.
   */
  private final FetcherFactory<Data> fetcherFactory;

  public ContentUriLoader(FetcherFactory<Data> fetcherFactory) {
    this.fetcherFactory = fetcherFactory;
  }

  @Override
  public boolean handles(Uri model) {
    return canHandleUri(model);
  }

  @Override
  public LoadData<Data> buildLoadData(Uri model,
      int width, int height, load.Options options) {
    return buildLoadDataForUri(model, width, height, options);
  }

  /**
   * Width, height and options do not change the result. The key is an ObjectKey of the Uri, so
   * equal Uris share a key, and a new fetcher is created on every call.
   */
  public LoadData<Data> buildLoadDataForUri(Uri model,
      int width, int height, load.Options options) {
    return new LoadData<>(new key.ObjectKey(model), fetcherFactory.createFetcher(model));
  }

  public boolean canHandleUri(Uri uri) {
    // A Uri without a scheme gives null from getScheme, and HashSet.contains(null) is false, so
    // such a Uri is not handled. The match is exact and case-sensitive.
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /** Factory for loading {@link InputStream}s from local Uris. */
  public static class ContentResolverStreamFactory
      implements ModelLoaderFactory<Uri, InputStream>, FetcherFactory<InputStream> {
    /**
     * Shared by every fetcher this factory creates for as long as the factory lives.
     */
    private final ContentResolver contentResolver;

    public ContentResolverStreamFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Passes itself as the FetcherFactory, so the new loader's fetchers use this factory's
      // ContentResolver; multiFactory is not consulted.
      return new ContentUriLoader<>(this);
    }

    @Override
    public fetcher.DataFetcher<InputStream> createFetcher(Uri uri) {
      return new fetcher.StreamUriFetcher(contentResolver, uri);
    }
  }

  /** Factory for loading {@link ParcelFileDescriptor}s from local Uris. */
  public static class ContentResolverParcelFactory
      implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
          FetcherFactory<ParcelFileDescriptor> {

    private final ContentResolver contentResolver;

    public ContentResolverParcelFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public fetcher.DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
      return new fetcher.ParcelFileDescriptorUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      // Passes itself as the FetcherFactory, so fetchers read descriptors through this factory's
      // ContentResolver.
      return new ContentUriLoader<>(this);
    }
  }

  /** Factory for loading {@link AssetFileDescriptor}s from local Uris. */
  public static final class ContentResolverFileDescriptorFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
          FetcherFactory<AssetFileDescriptor> {

    private final ContentResolver contentResolver;

    public ContentResolverFileDescriptorFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public fetcher.DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
      return new fetcher.AssetFileDescriptorUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      // Passes itself as the FetcherFactory, so fetchers open asset descriptors through this
      // factory's ContentResolver.
      return new ContentUriLoader<>(this);
    }
  }

  /**
   * A factory interface for producing {@link fetcher.DataFetcher}s for a given {@link Uri} that
   * targets local content.
   *
   * @param <T> The type of data this loader will provide.
   */
  public interface FetcherFactory<T> {
    fetcher.DataFetcher<T> createFetcher(Uri uri);
  }
}
