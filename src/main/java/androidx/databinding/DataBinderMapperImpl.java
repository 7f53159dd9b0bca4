package androidx.databinding;

/**
 * The root binder mapper that the data binding compiler generates for this app and that
 * DataBindingUtil loads: it hands each layout to the app's own mapper,
 * com.dalnotix.android.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalnotix.android.DataBinderMapperImpl());
    }
}
