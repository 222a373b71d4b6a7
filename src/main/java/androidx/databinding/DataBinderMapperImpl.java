package androidx.databinding;

/**
 * The mapper that DataBindingUtil starts from, as data binding generates it for an app: it joins
 * the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obnevio.lightnote.DataBinderMapperImpl());
    }
}
