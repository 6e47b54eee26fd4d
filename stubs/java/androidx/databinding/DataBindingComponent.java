// Stand-in for the androidx.databinding runtime, which no registry here serves (normally generated per app).
package androidx.databinding;

/** Supplies instance binding adapters. The app's adapters are all static, so it has no members. */
public interface DataBindingComponent {
}
