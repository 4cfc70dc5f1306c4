// Stand-in for UnicornFilePicker of the abhishekti7 unicorn file picker library (no registry serves
// it): the builder the caller uses. forResult(requestCode) opens UnicornFilePickerActivity, which
// lets the system file picker choose and returns RESULT_OK with the "filePaths" extra
// (ArrayList<String>) holding readable copies of the chosen files.
package abhishekti7.unicorn.filepicker;

import android.app.Activity;
import android.content.Intent;

public class UnicornFilePicker {

    static final String EXTRA_MULTIPLE = "unicorn.multiple";
    static final String EXTRA_FILTERS = "unicorn.filters";

    private final Activity activity;
    private final Intent intent;

    private UnicornFilePicker(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, UnicornFilePickerActivity.class);
    }

    public static UnicornFilePicker from(Activity activity) {
        return new UnicornFilePicker(activity);
    }

    public ConfigBuilder addConfigBuilder() {
        return new ConfigBuilder();
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public class ConfigBuilder {

        public ConfigBuilder selectMultipleFiles(boolean multiple) {
            intent.putExtra(EXTRA_MULTIPLE, multiple);
            return this;
        }

        /** File extensions (e.g. "pdf", "png") the picker offers. */
        public ConfigBuilder setFilters(String[] filters) {
            intent.putExtra(EXTRA_FILTERS, filters);
            return this;
        }

        // The next three shape a file browser of the library's own; the system picker shows its
        // own roots, never hidden files, and its own list, so they change nothing here.
        public ConfigBuilder setRootDirectory(String rootDirectory) {
            return this;
        }

        public ConfigBuilder showHiddenFiles(boolean show) {
            return this;
        }

        public ConfigBuilder addItemDivider(boolean divider) {
            return this;
        }

        public UnicornFilePicker build() {
            return UnicornFilePicker.this;
        }
    }
}
