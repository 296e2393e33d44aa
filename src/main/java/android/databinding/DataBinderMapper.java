package android.databinding;

/**
 * Made by the data-binding compiler in an app; ViewDataBinding reads the app's minimum SDK here.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 14;
}
