package cn.talretia.lib.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Place holder shown while the host {@link RequestActivity} loads: a loading, an empty and an
 * error frame, each with its tip text, and the default texts of those tips.
 */
public abstract class AbsRequestHolderFragment extends Fragment {

    protected View mLoadingFrame;
    protected View mEmptyFrame;
    protected View mErrorFrame;

    protected TextView tvLoadTip;
    protected TextView tvEmptyTips;
    protected TextView tvErrorSceneTips;

    protected String defaultLoadTips;
    protected String defaultEmptyTips;
    protected String defaultSceneError;
    protected String defaultErrorSolution;

    /**
     * The host activity, which must be a RequestActivity.
     */
    public RequestActivity getRequestActivity() {
        // Throws ClassCastException when the host is any other activity. Returns null while the
        // fragment is not attached, as getActivity() does.
        return (RequestActivity) getActivity();
    }
}
