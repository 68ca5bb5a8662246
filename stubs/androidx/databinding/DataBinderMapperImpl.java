// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the data-binding compiler (not served)
// generates in each app: the mapper DataBindingUtil uses, merging the app's own mapper
// (rthk.news.AppDataBinderMapper) and, through it, the libraries' mappers.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new rthk.news.AppDataBinderMapper());
    }
}
