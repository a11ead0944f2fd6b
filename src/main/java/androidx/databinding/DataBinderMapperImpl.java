package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads: it hands every layout on to the app's own mapper,
 * com.code.app.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's own mapper, as the generated root mapper adds it.
        addMapper(new com.code.app.DataBinderMapperImpl());
    }
}
