/*
 * Fragment that carries a name given by newInstance and turns on its options menu when created.
 */
package cn.talretia.lib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class WiseFragment extends Fragment {

    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static WiseFragment newInstance(String name) {
        WiseFragment wiseFragment = new WiseFragment();
        // The name is stored in a plain field rather than in the fragment's arguments, so it is
        // not restored when the system recreates the fragment.
        wiseFragment.name = name;
        return wiseFragment;
    }

    public String getName() {
        return name;
    }
}
