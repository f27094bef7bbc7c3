/*
 * An empty Fragment subclass whose only member is an empty inner class.
 */
package com.talrivex.magnifier.fragment.features;

import android.support.v4.app.Fragment;

/**
 * 单纯的合约支付类型页
 */
public class FuturesPayConfigFragment extends Fragment {

	class ViewHolder {
	}
}
