package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads: the app's own mapper and the library's base adapters'
 * (normally written by the data-binding compiler).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.lorbeno.uluc.enterprise.DataBinderMapperImpl());
    }
}
