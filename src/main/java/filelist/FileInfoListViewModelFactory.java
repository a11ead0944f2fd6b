package filelist;

import com.code.app.view.download.filelist.FileInfoListViewModel;

import dagger.internal.Factory;

/**
 * Builds the input dialog's file-list view model (it has no dependencies); the component shares
 * the one instance of this factory.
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
