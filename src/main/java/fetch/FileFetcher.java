/*
 * Wraps a File in a ValueResource by passing it straight to the superclass.
 */
package fetch;

import java.io.File;

import resource.ValueResource;

public class FileFetcher extends ValueResource {
    public FileFetcher(File model) {
        super(model);
    }
}
