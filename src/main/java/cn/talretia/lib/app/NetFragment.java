package cn.talretia.lib.app;

import android.support.v4.app.Fragment;

/**
 * Base of the library's fragments that send network requests (see {@link RequestFragment}).
 */
public class NetFragment extends Fragment {
}
