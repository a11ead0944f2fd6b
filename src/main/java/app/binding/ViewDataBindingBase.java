/*
 * The abstract base of a data binding for one file row: a subclass passes the binding component,
 * the root and the thirteen row views to the constructor, which hands the root to ViewDataBinding
 * and keeps each view in a final field. fileInfo is the only field that is not final, so code
 * holding the binding can set the row's model after construction.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import com.code.app.downloader.model.FileInfo;

/**
 * Views of a file row of the link input dialog (list_item_file_info, bound by FileInfoBinding).
 * Only fileInfo changes after construction.
 */
public abstract class ViewDataBindingBase extends ViewDataBinding {
    public final CheckBox checkBox;
    public final EditText fileNameEdit;
    public final ImageButton actionButton;
    public final ImageView actionIcon;
    public final ImageView previewImage;
    public final EditText durationEdit;
    public final EditText downloadedEdit;
    public final LinearLayout detailsLayout;
    public final AppCompatSpinner dimensionSpinner;
    public final TextView nameText;
    public final TextView dimensionText;
    public final TextView sizeText;
    public final TextView progressText;
    /**
     * Null until something assigns it, and nothing in this class refreshes the views when it
     * changes.
     */
    public FileInfo fileInfo;

    /**
     * The views must be passed in exactly this order, because each parameter lands in the field of
     * the same position. obj is the binding component, and view is the row's root.
     */
    public ViewDataBindingBase(Object obj, View view, CheckBox checkBox, EditText fileNameEdit,
            ImageButton actionButton, ImageView actionIcon, ImageView previewImage, EditText durationEdit,
            EditText downloadedEdit, LinearLayout detailsLayout, AppCompatSpinner dimensionSpinner,
            TextView nameText, TextView dimensionText, TextView sizeText, TextView progressText) {
        // The 0 is the number of observable local fields the base class tracks, so this binding
        // registers none.
        super(obj, view, 0);
        this.checkBox = checkBox;
        this.fileNameEdit = fileNameEdit;
        this.actionButton = actionButton;
        this.actionIcon = actionIcon;
        this.previewImage = previewImage;
        this.durationEdit = durationEdit;
        this.downloadedEdit = downloadedEdit;
        this.detailsLayout = detailsLayout;
        this.dimensionSpinner = dimensionSpinner;
        this.nameText = nameText;
        this.dimensionText = dimensionText;
        this.sizeText = sizeText;
        this.progressText = progressText;
    }
}
