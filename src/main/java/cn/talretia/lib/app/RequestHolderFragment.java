/*
 * Shows a placeholder with loading, empty and error frames, inflated from a layout into fields
 * inherited from AbsRequestHolderFragment. Tapping the error frame asks the host request activity
 * to reload. initViews also finds each frame's tip text view and loads the default tip strings.
 */
package cn.talretia.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talretia.lib.basic_support.R;
import cn.talretia.lib.utils.ResourceUtils;

public class RequestHolderFragment extends AbsRequestHolderFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.univ_request_place_holder, container, false);
        // initViews must run after inflation, because it looks up every view inside rootView.
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        mLoadingFrame = rootView.findViewById(R.id.loading_frame);
        mEmptyFrame = rootView.findViewById(R.id.empty_frame);
        mErrorFrame = rootView.findViewById(R.id.error_frame);
        mErrorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry goes through the host's reloadRequest, so the host decides which
                // request is sent again.
                getRequestActivity().reloadRequest();
            }
        });

        // Each tip view is searched only inside its own frame, so the layout must nest these ids
        // there.
        tvLoadTip = (TextView) mLoadingFrame.findViewById(R.id.tvLoadTip);
        tvEmptyTips = (TextView) mEmptyFrame.findViewById(R.id.tvEmptyTips);
        tvErrorSceneTips = (TextView) mErrorFrame.findViewById(R.id.tvErrorSceneTips);

        // Default texts for each state come from string resources via the attached activity.
        defaultLoadTips = ResourceUtils.ResourceFinder.findString(getActivity(), R.string.loading_tips);
        defaultEmptyTips = ResourceUtils.ResourceFinder.findString(getActivity(), R.string.empty_tips);
        defaultSceneError = ResourceUtils.ResourceFinder.findString(getActivity(), R.string.error_scene_tips);
        defaultErrorSolution = ResourceUtils.ResourceFinder.findString(getActivity(), R.string.error_solution_click_retry);
    }
}
