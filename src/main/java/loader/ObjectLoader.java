/*
 * Model loader that accepts any model and gives it back as its own data. The LoadData is keyed by
 * an ObjectKey of the model, and its fetcher passes that same object straight to the callback. One
 * shared instance is kept for the loader and one for its factory, and the factory always returns
 * the loader instance, so every caller gets the same object.
 */
package loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

/**
 * A {@link ModelLoader} that blindly wraps an arbitrary model in a {@link LoadData}
 * and passes the model itself as the data.
 */
public class ObjectLoader implements ModelLoader<Object, Object> {
  /**
   * Created eagerly; the loader has no fields, so one instance can serve every request.
   */
  private static final ObjectLoader INSTANCE = new ObjectLoader();

  public static ObjectLoader getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean handles(Object model) {
    // Every model, null included, is accepted.
    return true;
  }

  @Override
  public LoadData<Object> buildLoadData(Object model,
      int width, int height, load.Options options) {
    return new LoadData<>(new key.ObjectKey(model),
        new ObjectDataFetcher(model));
  }

  private static class ObjectDataFetcher implements fetcher.DataFetcher<Object> {
    private final Object data;

    ObjectDataFetcher(Object data) {
      this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<Object> getDataClass() {
      // Reports the model's runtime class rather than Object. The unchecked cast is needed because
      // getClass returns a wildcard Class type.
      return (Class<Object>) data.getClass();
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
      // The data is the model object already held in memory, so nothing is read from anywhere.
      return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Object> callback) {
      // Delivers the data synchronously on the calling thread and ignores priority, since there is
      // nothing to fetch.
      callback.onDataReady(data);
    }
  }

  /** Returns {@link ObjectLoader} singleton. */
  public static class ObjectLoaderFactory implements ModelLoaderFactory<Object, Object> {
    private static final ObjectLoaderFactory INSTANCE = new ObjectLoaderFactory();

    public static ObjectLoaderFactory getInstance() {
      return INSTANCE;
    }

    @Override
    public ModelLoader<Object, Object> build(
        MultiModelLoaderFactory multiFactory) {
      // Ignores multiFactory and returns the shared loader, so every build yields the same
      // instance.
      return ObjectLoader.getInstance();
    }
  }

}
