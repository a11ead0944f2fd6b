package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads: it hands every layout on to the app's own mapper,
 * com.code.app.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // By name: the app's mapper is loaded the first time a layout is looked up.
        addMapper("com.code.app.DataBinderMapperImpl");
    }
}
