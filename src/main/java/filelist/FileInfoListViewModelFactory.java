package filelist;

import com.code.app.view.download.filelist.FileInfoListViewModel;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link FileInfoListViewModel} (AppComponent's view-model map); each get()
 * builds a new one.
 */
public final class FileInfoListViewModelFactory implements Factory<FileInfoListViewModel> {

    @Override
    public FileInfoListViewModel get() {
        return new FileInfoListViewModel();
    }

    public static final class InstanceHolder {
        public static final FileInfoListViewModelFactory INSTANCE = new FileInfoListViewModelFactory();
    }
}
