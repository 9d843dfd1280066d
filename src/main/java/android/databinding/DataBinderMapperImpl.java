package android.databinding;

/**
 * The merged mapper that DataBindingUtil creates: the app's mapper and, through it, its
 * dependencies.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evtaro.infotech.romanticphotoeditor.DataBinderMapperImpl());
    }
}
