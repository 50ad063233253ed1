// Stand-in for androidx.viewbinding.ViewBinding (Android Gradle plugin library, not served here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    // The binding's top-level view.
    View getRoot();
}
