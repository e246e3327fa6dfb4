package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, which the data-binding compiler generates for each app: it
 * hands over to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torvitor.gardaza.DataBinderMapperImpl());
    }
}
