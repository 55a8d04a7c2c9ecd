package androidx.databinding;

/**
 * The component that bound layouts hand to their binding adapters. The app's binding adapters are
 * all static, so it has no members (normally written by the data-binding compiler).
 */
public interface DataBindingComponent {
}
